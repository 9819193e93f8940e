/*
 * Tests ChainedFuture over a task submitted to the dispatcher's executor. A transform's result
 * must reach listeners added both before and after completion, and a failing source must skip the
 * transform and go to onFailure; in both tests the callbacks must run on the main looper thread.
 * Recorder keeps the callback's value or error and its thread, and its await pumps the main
 * looper, because Robolectric runs posted main-thread work only when the looper is idled.
 */
package app.async.future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.async.MainThreadFactory;

import com.google.common.util.concurrent.FutureCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChainedFutureTest {

    /**
     * Supplies both the executor and the handler factory that each chain under test receives.
     */
    private final FixedPoolExecutor dispatcher = new FixedPoolExecutor(new MainThreadFactory());

    @Test
    public void transformedValueReachesEarlyAndLateListenersOnTheMainThread() throws Exception {
        // The latch holds the source task until the early listener is added, so that listener
        // really is registered before completion.
        final CountDownLatch gate = new CountDownLatch(1);
        ChainedFuture<String> chain = new ChainedFuture<>(dispatcher.executor.submit(() -> {
            gate.await();
            return 20;
        }), dispatcher.executor, dispatcher.handlerFactory).transform(new ComputeTask<Integer, String>() {
            @Override
            public String compute(Integer input) {
                return "n=" + (input + 1);
            }
        });
        Recorder<String> early = new Recorder<>();
        chain.addListener(early);
        gate.countDown();
        // join yields the transformed value: 20 + 1 gives "n=21".
        assertEquals("n=21", chain.join());
        Recorder<String> late = new Recorder<>();
        // Added after completion, this listener must still be called, with the same value.
        chain.addListener(late);

        for (Recorder<String> listener : new Recorder[]{early, late}) {
            listener.await();
            assertEquals("n=21", listener.value);
            assertNull(listener.error);
            assertSame(Looper.getMainLooper().getThread(), listener.thread);
        }
    }

    @Test
    public void failureSkipsTheTransformAndReachesOnFailure() throws Exception {
        final AtomicBoolean transformed = new AtomicBoolean();
        Recorder<Object> listener = new Recorder<>();
        new ChainedFuture<>(dispatcher.executor.submit(() -> {
            // The exception thrown by the task becomes the failure; its message is checked below.
            throw new IllegalStateException("boom");
        }), dispatcher.executor, dispatcher.handlerFactory).transform(new ComputeTask<Object, Object>() {
            @Override
            public Object compute(Object input) {
                transformed.set(true);
                return input;
            }
        }).addListener(listener);

        listener.await();
        assertEquals("boom", listener.error.getMessage());
        assertFalse(transformed.get());
        assertSame(Looper.getMainLooper().getThread(), listener.thread);
    }

    static class Recorder<T> implements FutureCallback<T> {
        /**
         * done is written last in both callbacks, so once it reads true, the value or error and
         * the thread are already set.
         */
        volatile boolean done;
        T value;
        Throwable error;
        Thread thread;

        @Override
        public void onSuccess(T result) {
            value = result;
            thread = Thread.currentThread();
            done = true;
        }

        @Override
        public void onFailure(Throwable t) {
            error = t;
            thread = Thread.currentThread();
            done = true;
        }

        void await() throws InterruptedException {
            // Up to 500 rounds of 10 ms, about five seconds, with the looper idled in each round
            // so posted callbacks can run.
            for (int i = 0; i < 500 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // One more idle catches a callback posted during the last sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (!done) {
                throw new AssertionError("no callback");
            }
        }
    }
}
