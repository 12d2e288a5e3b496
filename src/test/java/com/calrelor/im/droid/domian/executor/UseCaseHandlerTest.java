/*
 * Drives UseCaseHandler end to end with a task that echoes the request's data or reports an error,
 * and records which thread delivered the callback. The run helper builds a request and hands the
 * task and a Recorder to the singleton handler. It then pumps the main looper until the Recorder
 * notes a thread or five seconds pass. Both tests check that success and error each arrive on the
 * main looper's thread and that the other field stays null.
 */
package com.calrelor.im.droid.domian.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UseCaseHandlerTest {

    /** Answers with the request's data, or fails when there is none, from a pool thread. */
    static class EchoTask extends UseCase<UseCaseRequest<String>, UseCaseResponse<String>> {
        @Override
        public void executeUseCase(UseCaseRequest<String> requestValues) {
            if (requestValues.getData() == null) {
                getUseCaseCallback().onError("no data");
            } else {
                getUseCaseCallback().onSuccess(new UseCaseResponse<>(requestValues.getData()));
            }
        }
    }

    /**
     * The fields are volatile so the polling loop in run sees writes made from another thread;
     * thread is written last in both callbacks and acts as the done flag.
     */
    static class Recorder implements UseCase.UseCaseCallback<UseCaseResponse<String>> {
        volatile String value;
        volatile String error;
        volatile Thread thread;

        @Override
        public void onSuccess(UseCaseResponse<String> response) {
            value = response.getData();
            thread = Thread.currentThread();
        }

        @Override
        public void onError(String errorMessage) {
            error = errorMessage;
            thread = Thread.currentThread();
        }
    }

    private static Recorder run(String data) {
        UseCaseRequest<String> request = new UseCaseRequest<>();
        request.setData(data);
        Recorder recorder = new Recorder();
        UseCaseHandler.getInstance().execute(new EchoTask(), request, recorder);
        // The five-second deadline turns a callback that never comes into failing assertions
        // (thread stays null) instead of a hung test.
        long end = System.currentTimeMillis() + 5000;
        while (recorder.thread == null && System.currentTimeMillis() < end) {
            // The callback only runs once the main looper executes what was posted to it, so
            // idling it here is what lets the Recorder fill in; yield gives the pool thread time
            // to post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return recorder;
    }

    @Test
    public void successReachesTheCallbackOnTheMainLooper() {
        Recorder recorder = run("pong");
        assertEquals("pong", recorder.value);
        assertNull(recorder.error);
        // assertSame compares thread identity, so a callback invoked directly on the pool thread
        // would fail this check.
        assertSame(Looper.getMainLooper().getThread(), recorder.thread);
    }

    @Test
    public void errorReachesTheCallbackOnTheMainLooper() {
        Recorder recorder = run(null);
        assertEquals("no data", recorder.error);
        assertNull(recorder.value);
        assertSame(Looper.getMainLooper().getThread(), recorder.thread);
    }
}
