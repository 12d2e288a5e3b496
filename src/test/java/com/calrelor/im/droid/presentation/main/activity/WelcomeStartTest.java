/*
 * Checks WelcomeActivity, the launcher screen, through the AppStart harness. In this harness,
 * launch() starts the screen, next() moves on to the activity it started and returns it, started()
 * lists the intents it started, and open() gives it an intent from outside. Each test gets a fresh
 * harness, which is stopped afterwards. The tests cover the splash and the version check against
 * the harness's server, and the choice between the login page and the main screen by the saved
 * account and token. They also cover how shares, notified messages, pushes and call notifications
 * are copied into the one intent that starts MainActivity.
 */
package com.calrelor.im.droid.presentation.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.calrelor.im.R;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.presentation.AppStart;
import com.calrelor.im.droid.presentation.login.LoginActivity;
import com.calrelor.im.droid.presentation.main.fragment.UpdateFragment;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.netease.nim.avchatkit.constant.AVChatExtras;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.cloud.NimCloud;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher screen: splash, update check, then the login page or the main screen, with what
 * an intent from outside carries passed on to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeStartTest {

    /**
     * The extra key under which a notified message travels, both into WelcomeActivity and on to
     * MainActivity.
     */
    private static final String NOTIFY_CONTENT = "com.netease.nim.EXTRA.NOTIFY_CONTENT";

    private AppStart app;

    @Before
    public void setUp() throws Exception {
        // A new harness for each test, so no server or process state carries over.
        app = new AppStart();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including one that failed.
        app.stop();
    }

    @Test
    public void coldStartShowsTheSplashChecksForUpdatesThenTheLoginPage() {
        WelcomeActivity welcome = app.launch();

        // While the welcome screen shows, the window's background is the splash drawable.
        assertEquals(R.drawable.splash_bg,
                shadowOf(shadowOf(welcome.getWindow()).getBackgroundDrawable()).getCreatedFromResId());
        LoginActivity login = app.next();

        // The version check sends the installed version, 1.0.0, in its request body.
        assertTrue(app.server.lastRequest("/version/info").getBody().readUtf8().contains("\"versionId\":\"1.0.0\""));
        assertTrue(welcome.isDestroyed());
        // Of the login page's texts, only the React Native page names are kept; the login page
        // runs the single page LoginIndex.
        assertEquals(Arrays.asList("CalrelorReactNative(LoginIndex)"), pages(AppStart.visibleTexts(login)));
    }

    @Test
    public void anOutOfDateVersionShowsTheUpdateAndTheBackKeyStaysOnIt() {
        // A newer version on the server than the installed 1.0.0 makes the update fragment appear.
        app.server.setLatestVersion("1.2.0");
        WelcomeActivity welcome = app.launch();
        AppStart.waitFor(() -> welcome.getSupportFragmentManager().findFragmentByTag(UpdateFragment.TAG) != null,
                "no update shown");
        // Settles pending work so the fragment is drawn before the key presses.
        AppStart.idle();

        // Both halves of a back press are sent; the update stays up and the welcome screen does
        // not finish.
        welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppStart.idle();

        assertFalse(welcome.isFinishing());
        assertTrue(AppStart.visibleTexts(welcome).containsAll(
                Arrays.asList("V 1.2.0", "1.2.0 is out; you have 1.0.0", "Cancel", "Update")));
        // No activity was started, so the start halts at the update.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void sharedTextAFileAndANotifiedMessageReachTheMainScreen() throws Exception {
        // A saved login is needed, or the welcome screen would go to the login page and not pass
        // the share on.
        savedLogin();
        app.open(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Minutes"));
        Intent text = app.started().get(0);
        assertEquals(MainActivity.class.getName(), text.getComponent().getClassName());
        // The share's action and MIME type are copied to MainActivity under their own keys, and
        // the text stays under EXTRA_TEXT.
        assertEquals(Intent.ACTION_SEND, text.getStringExtra("APP_APP_ACTION"));
        assertEquals("text/plain", text.getStringExtra("APP_APP_ACTION_TYPE"));
        assertEquals("Minutes", text.getStringExtra(Intent.EXTRA_TEXT));
        app.next();
        // The main screen sends a text share on to a React Native screen and keeps the text in the
        // repository.
        assertEquals(RnActivity.class.getName(), app.started().get(0).getComponent().getClassName());
        assertTrue(Source.imdRepository.getShare().contains("Minutes"));
        app.next(); // the contact chooser

        // The space in the name gives the URI an encoded path, while the assertions below expect
        // the plain file path.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report 1.pdf");
        // An empty file is enough, because only its path and name are passed on.
        new FileOutputStream(file).close();
        Uri uri = Uri.fromFile(file);
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, uri);
        // The URI is also set as the intent's clip data, beside EXTRA_STREAM.
        send.setClipData(ClipData.newRawUri("", uri));
        app.open(send);
        Intent shared = app.started().get(0);
        assertEquals(MainActivity.class.getName(), shared.getComponent().getClassName());
        // A PDF share is typed "file" and carries its path and its name as separate extras.
        assertEquals("file", shared.getStringExtra("APP_APP_ACTION_TYPE"));
        assertEquals(file.getPath(), shared.getStringExtra("APP_APP_ACTION_PATH"));
        assertEquals("report 1.pdf", shared.getStringExtra("APP_FILE_NAME"));
        app.next();
        app.next(); // the contact chooser

        NimCloud.as("bob").sendText(AppStart.ACCOUNT, SessionTypeEnum.P2P, "hi");
        // The whole history is passed as a serializable list, but MainActivity receives a single
        // IMMessage, whose session is Bob's.
        ArrayList<IMMessage> notified = new ArrayList<>(NimCloud.historyOf(AppStart.ACCOUNT));
        app.open(new Intent().setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
                .putExtra(NOTIFY_CONTENT, notified));
        Intent notify = app.started().get(0);
        assertEquals(MainActivity.class.getName(), notify.getComponent().getClassName());
        assertEquals("bob", ((IMMessage) notify.getSerializableExtra(NOTIFY_CONTENT)).getSessionId());
        app.next();
        // Next, the main screen opens Bob's chat for the notified message.
        Intent chat = app.started().get(0);
        assertEquals(P2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("bob", chat.getStringExtra("account"));
    }

    @Test
    public void autoLoginNeedsBothTheSavedAccountAndToken() {
        // Only the account is saved; with no token, the start goes to the login page and no
        // account is cached.
        Preferences.saveUserAccount(AppStart.ACCOUNT);
        app.startProcess();
        app.launch();
        assertEquals(LoginActivity.class, app.next().getClass());
        assertNull(DemoCache.getAccount());

        // The reverse case: a token without an account also leads to the login page.
        Preferences.saveUserAccount("");
        Preferences.saveUserToken(AppStart.IM_TOKEN);
        // The process is started again so that the new preferences are read as on a fresh run.
        app.startProcess();
        app.launch();
        assertEquals(LoginActivity.class, app.next().getClass());
    }

    @Test
    public void anImageShareTakesItsStreamAnUntypedIntentCarriesNothingAndAPushNamesItsChat() throws Exception {
        savedLogin();
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        new FileOutputStream(image).close();
        // An image share is handled like any file: the path and name of its stream are passed on.
        app.open(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image)));
        Intent shared = app.started().get(0);
        assertEquals("file", shared.getStringExtra("APP_APP_ACTION_TYPE"));
        assertEquals(image.getPath(), shared.getStringExtra("APP_APP_ACTION_PATH"));
        assertEquals("photo.jpg", shared.getStringExtra("APP_FILE_NAME"));
        app.next();
        app.next(); // the contact chooser

        // A VIEW intent with data but no share action starts MainActivity without any of the share
        // extras.
        app.open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(image)).setClass(RuntimeEnvironment.getApplication(),
                WelcomeActivity.class));
        Intent plain = app.started().get(0);
        assertEquals(MainActivity.class.getName(), plain.getComponent().getClassName());
        assertFalse(plain.hasExtra("APP_APP_ACTION"));
        app.next();

        // A push intent names its chat, which reaches MainActivity as the IMMessage of the session
        // bob.
        app.open(NimCloud.fcmIntent("bob", SessionTypeEnum.P2P).setClass(RuntimeEnvironment.getApplication(),
                WelcomeActivity.class));
        assertEquals("bob", ((IMMessage) app.started().get(0).getSerializableExtra(NOTIFY_CONTENT)).getSessionId());
    }

    /** A call's or a push's intent is handed to the main screen, which is started once. */
    @Test
    public void aCallOrAPushStartsTheMainScreenOnce() {
        savedLogin();
        app.open(new Intent().setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
                .putExtra(AVChatExtras.EXTRA_FROM_NOTIFICATION, true));
        List<Intent> call = app.started();
        // A call notification starts exactly one activity, the main screen, and the flag is kept.
        assertEquals(1, call.size());
        assertEquals(MainActivity.class.getName(), call.get(0).getComponent().getClassName());
        assertTrue(call.get(0).getBooleanExtra(AVChatExtras.EXTRA_FROM_NOTIFICATION, false));
        app.next();

        app.open(NimCloud.fcmIntent("bob", SessionTypeEnum.P2P).setClass(RuntimeEnvironment.getApplication(),
                WelcomeActivity.class));
        // A push also starts exactly one activity; the chat is opened later by the main screen, as
        // the notified-message case shows.
        assertEquals(1, app.started().size());
    }

    /** The user logged in on an earlier run; the app now starts anew. */
    private void savedLogin() {
        // signIn saves the login, and startProcess starts over so the next launch finds it.
        app.signIn();
        app.startProcess();
    }

    private static List<String> pages(List<String> texts) {
        // Removes in place, so the list passed in is changed and returned.
        texts.removeIf(text -> !text.startsWith("CalrelorReactNative"));
        return texts;
    }
}
