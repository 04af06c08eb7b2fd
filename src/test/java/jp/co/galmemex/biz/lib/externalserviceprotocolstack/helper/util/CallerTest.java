/*
 * These tests run Caller.call from the JUnit thread against a Handler on a HandlerThread. The
 * callable runs on the handler's thread and its result comes back to the caller, and a nested call
 * made from that thread runs in place. An InvocationTargetException reaches the caller as its
 * cause, and a SuspendInvokeException makes the call go on with the callable its future completes
 * with.
 */
package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// The library helper needs no part of the app, so a plain Application hosts it.
@Config(application = Application.class)
public class CallerTest {
    private HandlerThread mThread;
    private Handler mHandler;

    @Before
    public void setUp() {
        // Each test gets a fresh thread, so none sees work queued by another.
        mThread = new HandlerThread("caller");
        mThread.start();
        // The Handler is built only after start(), since getLooper waits for the started thread's
        // looper.
        mHandler = new Handler(mThread.getLooper());
    }

    @After
    public void tearDown() {
        // quitSafely lets messages already due run before the looper stops.
        mThread.quitSafely();
    }

    @Test
    public void runsOnTheHandlerThreadFromAnotherThreadAndDirectlyOnIt() throws Throwable {
        // Called from the test thread, the callable runs on mThread, so currentThread there is the
        // HandlerThread itself.
        assertSame(mThread, Caller.call(mHandler, Thread::currentThread));
        // Called again from inside the handler's thread, the nested call runs in place instead of
        // posting and blocking on itself.
        Callable<Object> nested = () -> Caller.call(mHandler, Thread::currentThread);
        assertSame(mThread, Caller.call(mHandler, nested));
    }

    @Test
    public void anExceptionFromAReflectiveCallReachesTheCallerUnwrapped() throws Throwable {
        // Checked below by identity, so the caller must get this very object back.
        IllegalStateException thrown = new IllegalStateException("ERR004");
        try {
            Caller.call(mHandler, () -> {
                throw new InvocationTargetException(thrown);
            });
            // Reached only if call returned normally instead of throwing.
            fail();
        } catch (IllegalStateException e) {
            assertSame(thrown, e);
        }
    }

    @Test
    public void aSuspendedInvocationResumesWithTheNextCallable() throws Throwable {
        // Already completed, so resuming does not wait on it.
        CompletableFuture<Callable<Object>> next = CompletableFuture.completedFuture(() -> "resumed");
        // The outer callable never returns; the result comes from the callable carried by the
        // exception.
        assertEquals("resumed", Caller.call(mHandler, () -> {
            throw new SuspendInvokeException(next);
        }));
    }
}
