package jp.co.galmemex.biz.util.rfid.denso;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothServerSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.IBinder;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v3.ExternalServiceClient;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v3.ExternalServiceClient.Event;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNfcAdapter;

import standin.reader.ReaderData;
import standin.reader.ShadowRfcommAdapter;
import standin.reader.StandInReader;

/**
 * Plays the Android host, the client app and the user around the app under Robolectric: binds
 * MainService and handshakes as a client would, keeps the main looper running in step with time,
 * launches the activities that the app or a reverse call starts, answers the permission request,
 * touches the stand-in reader to the phone while NfcConnectActivity waits for it, and lets the
 * stand-in connect to the phone when the app listens for it.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final StandInReader reader;
    public final ExternalServiceClient client;
    public final int protocolVersion;
    /** Every event the service has posted, in order. */
    public final List<Event> events = new ArrayList<>();

    /** The user's answer to the permission request. */
    public boolean grantPermission = true;
    /** Whether the reader is touched to the phone while NfcConnectActivity waits. */
    public boolean touchNfc = true;
    /** Whether the reader connects when the app listens for it (accept mode). */
    public boolean acceptConnect = true;
    public Consumer<Event> onEvent = e -> { };

    private final ServiceController<MainService> mService;
    private final Intent mServiceIntent;
    private final NfcAdapter mNfcAdapter;
    private final List<ActivityController<? extends Activity>> mActivities = new ArrayList<>();
    private final Map<String, CountDownLatch> mReverseStarts = new ConcurrentHashMap<>();
    private final Set<BluetoothServerSocket> mAnswered = new HashSet<>();
    private int mEventsSeen = 0;

    public Host(ReaderData data, int protocolVersion, String helloParams) {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        mNfcAdapter = NfcAdapter.getDefaultAdapter(app);
        shadowOf(mNfcAdapter).setEnabled(true);
        reader = StandInReader.install(app, data);

        mServiceIntent = new Intent(app, MainService.class);
        mService = Robolectric.buildService(MainService.class, mServiceIntent).create();
        IBinder[] bound = new IBinder[1];
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MainService.class), mService.get().onBind(mServiceIntent));
        app.bindService(mServiceIntent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();

        client = new ExternalServiceClient(bound[0]);
        client.setPump(this::pump);
        client.setReverseInvokeHandler(this::startForClient);
        this.protocolVersion = client.handshake(protocolVersion, helloParams);
    }

    public Object call(String name, Object... args) {
        return client.call(name, args);
    }

    /** Calls a function that is to fail, and returns the service's error message. */
    public String error(String name, Object... args) {
        try {
            call(name, args);
        } catch (ExternalServiceClient.CallException e) {
            return e.getMessage();
        }
        throw new AssertionError(name + " succeeded");
    }

    /** Keeps the host running for ms of real time. */
    public void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        long last = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            pump();
            // As in ExternalServiceClient.call: the host's own turn is not the device's time.
            last = System.currentTimeMillis();
            sleep(2);
        }
    }

    /** Waits up to ms for the next event of that name that no earlier wait took, or null. */
    public Event awaitEvent(String name, long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            for (; mEventsSeen < events.size(); mEventsSeen++) {
                if (events.get(mEventsSeen).name.equals(name)) {
                    return events.get(mEventsSeen++);
                }
            }
            idle(10);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Unbinds as a client does when it is done, and stops the stand-in reader. */
    public void close() {
        mService.get().onUnbind(mServiceIntent);
        idle(50);
        reader.shutdown();
    }

    /**
     * The host's turn on the main thread: deliver events, launch what was started, answer the
     * user's part and retire finished activities.
     */
    private void pump() {
        for (Event e; (e = client.events.poll()) != null; ) {
            events.add(e);
            onEvent.accept(e);
        }
        for (BluetoothServerSocket listening : ShadowRfcommAdapter.LISTENING) {
            if (acceptConnect && mAnswered.add(listening)) {
                new Thread(() -> {
                    try {
                        reader.connectToPhone(1000);
                    } catch (IllegalStateException e) {
                        // The app stopped listening before the reader came.
                    }
                }).start();
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            // The framework's own permission dialog has no component: answer() plays it.
            if (intent.getComponent() != null) {
                launch(intent);
            }
        }
        if (touchNfc && shadowOf(mNfcAdapter).isInReaderMode()) {
            shadowOf(mNfcAdapter).dispatchTagDiscovered(reader.nfcTag());
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(mActivities)) {
            Activity activity = controller.get();
            if (activity.isFinishing()) {
                mActivities.remove(controller);
                controller.pause().stop().destroy();
                CountDownLatch started = mReverseStarts.remove(activity.getClass().getName());
                if (started != null) {
                    started.countDown();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        mActivities.add(controller);
        if (!controller.get().isFinishing()) {
            controller.windowFocusChanged(true);
        }
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        if (request != null) {
            answer(controller.get(), request);
        }
    }

    /** The user answers the permission dialog, delivered the way the framework does. */
    private void answer(Activity activity, ShadowActivity.PermissionsRequest request) {
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grantPermission ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grantPermission) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(request.requestedPermissions);
        }
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).internalCallDispatchActivityResult(
                "@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
    }

    /**
     * The client's side of reverseInvoke("startActivityForResult"): starts the activity named and
     * returns once it has finished.
     */
    private Object startForClient(String name, Map<String, String> params) {
        if (!name.equals("startActivityForResult")) {
            return null;
        }
        CountDownLatch finished = new CountDownLatch(1);
        mReverseStarts.put(params.get("className"), finished);
        app.startActivity(new Intent()
                .setClassName(params.get("packageName"), params.get("className"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        try {
            finished.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
