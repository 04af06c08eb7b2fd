package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v3;

import static org.robolectric.Shadows.shadowOf;

import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The client end of the protocol that ExternalServiceStub serves (its KDoc gives the wire format),
 * for tests under Robolectric.
 */
public class ExternalServiceClient {

    // Client to stub.
    private static final int TRANSACTION_HANDSHAKE = 1;
    private static final int TRANSACTION_INVOKE = 2;
    // Stub to client.
    private static final int TRANSACTION_EVENT = 1;
    private static final int TRANSACTION_REVERSE_INVOKE = 2;

    private static final int REPLY_RESULT = 0;

    /** The service's error message for a call. */
    public static class CallException extends RuntimeException {
        public CallException(String message) {
            super(message);
        }
    }

    public static class Event {
        public final String name;
        public final String detail;

        Event(String name, String detail) {
            this.name = name;
            this.detail = detail;
        }

        @Override
        public String toString() {
            return name + " " + detail;
        }
    }

    public interface ReverseInvokeHandler {
        Object onReverseInvoke(String name, Map<String, String> params);
    }

    /** Events posted by the service, in order. */
    public final BlockingQueue<Event> events = new LinkedBlockingQueue<>();

    private final IBinder mService;
    private final String mDescriptor;
    private volatile ReverseInvokeHandler mReverseInvokeHandler;
    private volatile Runnable mPump;

    private final Binder mCallback = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            if (code == TRANSACTION_EVENT) {
                events.add(new Event(data.readString(), data.readString()));
                return true;
            }
            if (code == TRANSACTION_REVERSE_INVOKE) {
                String name = data.readString();
                Map<String, String> params = new HashMap<>();
                for (int i = data.readInt(); i > 0; i--) {
                    params.put(data.readString(), data.readString());
                }
                ReverseInvokeHandler handler = mReverseInvokeHandler;
                reply.writeValue(handler == null ? null : handler.onReverseInvoke(name, params));
                return true;
            }
            return false;
        }
    };

    public ExternalServiceClient(IBinder service) {
        mService = service;
        try {
            mDescriptor = service.getInterfaceDescriptor();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs on the thread that the stub's reverseInvoke comes in on. */
    public void setReverseInvokeHandler(ReverseInvokeHandler handler) {
        mReverseInvokeHandler = handler;
    }

    /** Run repeatedly, on the caller's thread, while a call waits. */
    public void setPump(Runnable pump) {
        mPump = pump;
    }

    /** Returns the protocol version the service will use. */
    public int handshake(int protocolVersion, String helloParamsJson) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(mDescriptor);
            data.writeInt(protocolVersion);
            data.writeString(helloParamsJson);
            data.writeStrongBinder(mCallback);
            mService.transact(TRANSACTION_HANDSHAKE, data, reply, 0);
            return reply.readInt();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * Calls a function by name and returns its result, or throws CallException with the service's
     * error message. The transact runs on a worker while this thread keeps the main looper running
     * in step with real time.
     */
    public Object call(String name, Object... args) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(mDescriptor);
            data.writeString(name);
            data.writeInt(args.length);
            for (Object arg : args) {
                data.writeValue(arg);
            }
            FutureTask<Boolean> task = new FutureTask<>(
                    () -> mService.transact(TRANSACTION_INVOKE, data, reply, 0));
            new Thread(task, "ExternalServiceClient " + name).start();

            long last = System.nanoTime();
            while (!task.isDone()) {
                long ms = (System.nanoTime() - last) / 1_000_000;
                last += ms * 1_000_000;
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
                Runnable pump = mPump;
                if (pump != null) {
                    pump.run();
                    // The pump's own time (a first activity launch takes seconds here) is kept off
                    // the clock: one jump of it timed out the app's 5 s accept wait at once.
                    last = System.nanoTime();
                }
                Thread.sleep(2);
            }
            task.get();

            if (reply.readInt() == REPLY_RESULT) {
                return reply.readValue(getClass().getClassLoader());
            }
            throw new CallException(reply.readString());
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException(e);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
