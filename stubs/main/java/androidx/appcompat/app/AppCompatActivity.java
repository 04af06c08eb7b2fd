/*
 * Stand-in for androidx.appcompat's AppCompatActivity, which no registry reachable here serves.
 * It adds nothing to android.app.Activity: NfcConnectActivity uses only inherited Activity members.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
