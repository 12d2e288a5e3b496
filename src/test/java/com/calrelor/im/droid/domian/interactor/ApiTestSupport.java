package com.calrelor.im.droid.domian.interactor;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calrelor.im.droid.data.net.ApiModel;
import com.calrelor.im.droid.data.repository.IMDRepositoryImpl;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseHandler;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.calrelor.im.droid.presentation.utilities.Constants;
import com.calrelor.im.standin.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the API stand-in, points the app's API bases at it and sets up what the application
 * class sets up (AndroidKit, the repository), then runs tasks the way the screens do: through
 * UseCaseHandler, waiting on the main looper for the callback.
 */
public abstract class ApiTestSupport {

    protected ApiServer server;

    /** What a task's callback received. */
    public static class Result<R> implements UseCase.UseCaseCallback<R> {
        public volatile R response;
        public volatile String error;
        volatile boolean done;

        @Override
        public void onSuccess(R response) {
            this.response = response;
            done = true;
        }

        @Override
        public void onError(String errorMessage) {
            error = errorMessage;
            done = true;
        }
    }

    @Before
    public void startServer() throws Exception {
        AndroidKit.init(RuntimeEnvironment.getApplication());
        Source.imdRepository = new IMDRepositoryImpl();
        server = new ApiServer();
        server.start();
        String url = server.url();
        Constants.AssetApi = url;
        Constants.UserApi = url;
        Constants.SpaceApi = url;
        Constants.CalApi = url;
        Constants.ToolsApi = url;
        Constants.GApi = url;
        Constants.websocket = server.wsUrl();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        ApiModel.getInstance().setToken(null); // Source.imdRepository.setTeam sets it from the team
    }

    /** The data of a task that succeeded; fails with its error otherwise. */
    protected static <T> T ok(Result<UseCaseResponse<T>> result) {
        assertNull(result.error, result.error);
        return result.response.getData();
    }

    /** Runs the task with the request and waits for its callback on the main looper. */
    protected static <Q extends UseCase.RequestValues, R extends UseCase.ResponseValue> Result<R> run(
            UseCase<Q, R> task, Q request) {
        Result<R> result = new Result<>();
        UseCaseHandler.getInstance().execute(task, request, result);
        long end = System.currentTimeMillis() + 10000;
        while (!result.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        if (!result.done) {
            throw new AssertionError("no callback from " + task.getClass().getSimpleName());
        }
        return result;
    }
}
