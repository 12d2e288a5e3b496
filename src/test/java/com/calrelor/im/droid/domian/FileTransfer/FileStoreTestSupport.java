package com.calrelor.im.droid.domian.FileTransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.droid.domian.S3.S3Service;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.interactor.ApiTestSupport;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeModule;
import com.calrelor.im.droid.presentation.App;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.calrelor.im.standin.ApiServer;
import com.calrelor.im.standin.ObjectStore;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The API stand-in plus the object store it names, a signed-in team, and the React side: the
 * bridge module is called the way JS calls it, with the current activity a React page.
 */
public abstract class FileStoreTestSupport extends ApiTestSupport {

    /** An OSS endpoint as the API names one; requests to it reach the store as their proxy. */
    protected static final String OSS_ENDPOINT = "http://oss-cn-standin.aliyuncs.com";

    protected ObjectStore store;
    private int eventsBefore;

    /** What JS got back from a bridge call. */
    public static class JsPromise implements Promise {
        public volatile Object value;
        public volatile String rejected;

        @Override
        public void resolve(Object value) {
            this.value = value;
        }

        @Override
        public void reject(String code, String message) {
            rejected = message;
        }

        @Override
        public void reject(String code, String message, WritableMap userInfo) {
            rejected = message;
        }
    }

    @Before
    public void startStore() throws Exception {
        store = openStore(server);
        Source.imdRepository.setTeam("{\"imAccid\":\"me\",\"token\":\"tok-me\"}");
        FileTransferUtil.getTaskList().clear();
        forgetEvents();
    }

    @After
    public void stopStore() throws Exception {
        closeStore(store);
    }

    /** Starts a store and makes the API name it as the OSS endpoint; close it with closeStore. */
    public static ObjectStore openStore(ApiServer server) throws Exception {
        ObjectStore store = new ObjectStore();
        store.start();
        // Hosts that are not an address of this machine are reached through the store.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(store.port()));
        server.setObjectStore(OSS_ENDPOINT, "oss");
        return store;
    }

    public static void closeStore(ObjectStore store) throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        store.shutdown();
    }

    /** From now on the API hands out the store as an S3 store, named by its address. */
    protected void useS3() {
        server.setObjectStore(store.url(), "s3");
    }

    /** Runs the S3 service the app started last, as the system would. */
    protected static void runStartedS3Service() {
        android.content.Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(S3Service.class, intent).create().startCommand(0, 1);
    }

    /** A file the API knows and the store holds: its config as the API answers an upload. */
    protected JSONObject storedFile(String fileName, byte[] content) throws Exception {
        JSONObject config = uploadConfig(fileName);
        config.put("objectKey", config.getString("fullName"));
        if (content != null) {
            store.put("standin", config.getString("fullName"), content);
        }
        return config;
    }

    protected static ReactContext reactContext() {
        ReactInstanceManager manager = App.getInstance().getReactNativeHost().getReactInstanceManager();
        manager.createReactContextInBackground();
        return manager.getCurrentReactContext();
    }

    protected static IMDReactBridgeModule bridge() {
        return reactContext().getNativeModule(IMDReactBridgeModule.class);
    }

    /** A React page in front, as when JS runs in one. */
    protected static RnActivity openReactPage() {
        return Robolectric.buildActivity(RnActivity.class, new android.content.Intent(
                RuntimeEnvironment.getApplication(), RnActivity.class)
                .putExtra("launchOptions", new Bundle())).setup().get();
    }

    /** {"data": data}, as JS passes it. */
    protected static ReadableMap body(Map<String, Object> data) {
        Map<String, Object> body = new HashMap<>();
        body.put("data", data);
        return Arguments.makeNativeMap(body);
    }

    /** Registers an upload with the API as JS does and returns the config it answers. */
    protected JSONObject uploadConfig(String fileName) throws Exception {
        Request request = new Request.Builder().url(server.url() + "/file/upload")
                .post(RequestBody.create(MediaType.get("application/json"),
                        "{\"fileName\":\"" + fileName + "\",\"uploadType\":1}")).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JSON.parseObject(response.body().string()).getJSONObject("data");
        }
    }

    protected static File localFile(String name, byte[] content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    protected static byte[] bytes(int size) {
        byte[] content = new byte[size];
        for (int i = 0; i < size; i++) {
            content[i] = (byte) (i * 31 + 7);
        }
        return content;
    }

    protected static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    /** JS picks a file (asyncOpenFilePicker), then uploads it with the API's config (fileUpload). */
    protected JSONObject uploadPickedFile(Activity page, byte[] content) throws Exception {
        File picked = localFile("notes.txt", content);
        JsPromise pick = new JsPromise();
        bridge().asyncOpenFilePicker(body(new HashMap<>()), pick);
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        await("picked", () -> pick.value != null);
        Map<?, ?> file = (Map<?, ?>) ((ReadableArray) pick.value).toArrayList().get(0);

        JSONObject config = storedFile("notes.txt", null);
        config.put("fileDir", file.get("uri"));
        config.put("sceneName", "file");
        JsPromise promise = new JsPromise();
        bridge().fileUpload(body(config), promise);
        assertNull(promise.rejected);
        return config;
    }

    /** The upload finished for React, the store holds the bytes and a local copy is kept. */
    protected void assertUploadedFromReact(JSONObject config, byte[] content) throws Exception {
        await("upload event", () -> lastEvent("EventCloudUploadFinish") != null);
        assertArrayEquals(content, store.get("standin", config.getString("fullName")));
        ReadableMap event = lastEvent("EventCloudUploadFinish");
        assertEquals(config.getString("fullName"), event.getString("objectKey"));
        assertTrue(event.getBoolean("success"));
        // A copy is kept under the file id plus the name without its extension.
        assertArrayEquals(content, read(new File(StorageUtil.getWritePath(
                config.getString("fileId") + "notes", StorageType.TYPE_FILE))));
    }

    /** Runs the main looper, its clock going with real time, until the condition holds (15 s at most). */
    protected static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** From now on lastEvent sees only events emitted after this call. */
    protected void forgetEvents() {
        eventsBefore = reactContext().getEmittedEvents().size();
    }

    /** The params of the last event of that name React got in this test, or null. */
    protected ReadableMap lastEvent(String name) {
        ReadableMap found = null;
        List<ReactContext.EmittedEvent> events = reactContext().getEmittedEvents();
        for (ReactContext.EmittedEvent event : events.subList(eventsBefore, events.size())) {
            if (event.getName().equals(name)) {
                found = (ReadableMap) event.getParams();
            }
        }
        return found;
    }
}
