package jp.co.galmemex.biz.util.rfid;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent activity that asks the user for the runtime permissions the reader link needs and
 * finishes once the user has answered. It is started either by startPermissionRequest or by the
 * client itself.
 */
public class RequestPermissionActivity extends Activity {

    private static final int REQUEST_CODE = 1;

    private static final Object sLock = new Object();
    /** False from startPermissionRequest until the started activity has had its answer. */
    private static boolean sAnswered = true;

    /**
     * Starts the activity from any context, including a non-Activity one.
     */
    public static void startPermissionRequest(Context context) {
        synchronized (sLock) {
            sAnswered = false;
        }
        Intent intent = new Intent(context, RequestPermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Blocks the calling worker thread until the request started by startPermissionRequest has
     * been answered. Never call it on the main thread, which the activity needs.
     */
    public static void waitForPermissionRequested(Context context) {
        synchronized (sLock) {
            while (!sAnswered) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    public static boolean isAllPermissionGranted(Context context) {
        return getMissingPermissions(context).isEmpty();
    }

    /**
     * Runtime permissions the Bluetooth and NFC link needs on this Android version that are not
     * granted yet. NFC is a normal permission, and before Android 12 Bluetooth needs none at run
     * time.
     */
    private static List<String> getMissingPermissions(Context context) {
        List<String> missing = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        return missing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> missing = getMissingPermissions(this);
        if (missing.isEmpty()) {
            finishAnswered();
        } else {
            requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            finishAnswered();
        }
    }

    private void finishAnswered() {
        finish();
        synchronized (sLock) {
            sAnswered = true;
            sLock.notifyAll();
        }
    }
}
