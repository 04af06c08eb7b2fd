/*
 * These tests check how RequestPermissionActivity blocks on BLUETOOTH_CONNECT. A worker thread
 * starts the request, waits on it, then reads whether every permission is granted. Meanwhile the
 * test thread takes the started Intent, builds the activity and, when the permission is missing,
 * delivers the user's answer as the framework's result. A grant makes the worker return true and a
 * denial false. With the permission already held, the activity finishes at once without asking.
 * Every wait is bounded at five seconds, so a hang fails the test instead of stalling it.
 */
package jp.co.galmemex.biz.util.rfid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
// The activity needs nothing from DensoSp2Application, so a plain Application hosts it.
@Config(application = Application.class)
public class RequestPermissionActivityTest {

    /**
     * The same Application the worker and activity use, so permissions set on its shadow are what
     * isAllPermissionGranted reads.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void aGrantEndsTheWaitAndReportsAllGranted() throws Exception {
        assertTrue(requestAndAnswer(PackageManager.PERMISSION_GRANTED));
    }

    @Test
    public void aDenialEndsTheWaitAndReportsNotAllGranted() throws Exception {
        assertFalse(requestAndAnswer(PackageManager.PERMISSION_DENIED));
    }

    @Test
    public void nothingMissingFinishesAtOnceWithoutAsking() throws Exception {
        // Granted before the worker starts, so the activity finds nothing missing.
        shadowOf(mApp).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        FutureTask<Boolean> worker = startWorker();
        Activity activity = Robolectric.buildActivity(RequestPermissionActivity.class, awaitStartedIntent()).setup().get();

        assertTrue(worker.get(5, TimeUnit.SECONDS));
        assertTrue(activity.isFinishing());
        // Null means the activity never called requestPermissions.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    /**
     * A worker starts the request and waits, as HardwareController does; the test thread plays the
     * framework: it launches the started activity and delivers the user's answer.
     */
    private boolean requestAndAnswer(int answer) throws Exception {
        FutureTask<Boolean> worker = startWorker();
        Activity activity = Robolectric.buildActivity(RequestPermissionActivity.class, awaitStartedIntent()).setup().get();

        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, req.requestedPermissions);
        // While no answer has arrived, the worker must still be blocked and the activity still
        // open; this shows the wait really depends on the answer.
        assertFalse(worker.isDone());
        assertFalse(activity.isFinishing());

        // The grant state changes before the result goes out, because the worker reads permissions
        // as soon as it wakes.
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(mApp).grantPermissions(req.requestedPermissions);
        } else {
            shadowOf(mApp).denyPermissions(req.requestedPermissions);
        }
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, req.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{answer});
        // The "@android:requestPermissions:" target routes the result to the activity's
        // permission-result handling, not to onActivityResult.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", req.requestCode, Activity.RESULT_OK, data);

        boolean granted = worker.get(5, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
        return granted;
    }

    private FutureTask<Boolean> startWorker() {
        // Order matters: the request must be started before waiting on it, and the check runs only
        // after the wait returns.
        FutureTask<Boolean> worker = new FutureTask<>(() -> {
            RequestPermissionActivity.startPermissionRequest(mApp);
            RequestPermissionActivity.waitForPermissionRequested(mApp);
            return RequestPermissionActivity.isAllPermissionGranted(mApp);
        });
        new Thread(worker).start();
        return worker;
    }

    private Intent awaitStartedIntent() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        Intent intent;
        // The worker starts the activity from its own thread, so this polls every 5 ms until an
        // Intent shows up or 5 s pass.
        while ((intent = shadowOf(mApp).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertNotNull(intent);
        // Checks that the started activity is the permission activity.
        assertEquals(RequestPermissionActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
