package com.netease.nim.demo.session;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.calrelor.im.R;
import com.calrelor.im.droid.data.net.ApiModel;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.interactor.ApiTestSupport;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeModule;
import com.calrelor.im.droid.presentation.App;
import com.calrelor.im.droid.presentation.extensions.adapter.PressAdapter;
import com.calrelor.im.droid.presentation.extensions.enums.LongPress;
import com.calrelor.im.droid.presentation.helper.IMHelper;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.NIMInitManager;
import com.netease.nim.demo.session.extension.CustomAttachParser;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.cloud.NimCloud;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The app signed in as "me" (IM cloud and API stand-ins) with the peers "bob" and "carol" and a
 * team of the three; plays the React side through IMDReactBridgeModule, with a plain activity as
 * the page that calls it, and drives the kit's chat screens as a user would.
 */
public abstract class ChatTestSupport extends ApiTestSupport {

    protected static final String ME = "me";
    protected static final String BOB = "bob";
    protected static final String CAROL = "carol";

    protected String teamId;
    protected Activity page;
    protected IMDReactBridgeModule bridge;

    @Before
    public void signIn() {
        NimCloud.reset();
        IMHelper.topSessionModels.clear();
        NimCloud.registerAccount(ME, "t-me", "Me");
        NimCloud.registerAccount(BOB, "t-bob", "Bob");
        NimCloud.registerAccount(CAROL, "t-carol", "Carol");
        teamId = NimCloud.createTeam("Sales", ME, BOB, CAROL);
        SessionHelper.init(); // the reset dropped the parser and observers registered at start
        NIMInitManager.getInstance().init(true);
        NimUIKit.login(new LoginInfo(ME, "t-me"), null);
        DemoCache.setAccount(ME);
        setTeam("");
        server.addMember(ME, "m-me", "Me");
        server.addMember(BOB, "m-bob", "Bob");
        server.signIn("tk-me", ME);

        page = Robolectric.buildActivity(Activity.class).setup().get();
        ReactInstanceManager manager = App.getInstance().getReactNativeHost().getReactInstanceManager();
        manager.createReactContextInBackground();
        manager.onHostResume(page, null);
        bridge = manager.getCurrentReactContext().getNativeModule(IMDReactBridgeModule.class);
    }

    /** Signs "me" in to its team at the app's server, with these more fields of the team. */
    protected static void setTeam(String moreFields) {
        Source.imdRepository.setTeam("{\"imAccid\":\"me\",\"imToken\":\"t-me\",\"teamMemberId\":\"m-me\","
                + "\"teamMemberName\":\"Me\",\"token\":\"tk-me\"" + moreFields + "}");
    }

    @After
    public void signOut() {
        ApiModel.getInstance().setToken(null); // setTeam set it
    }

    /** What a bridge call resolved with. */
    public static class Answer implements Promise {
        public Object value;

        @Override
        public void resolve(Object value) {
            this.value = value;
        }

        @Override
        public void reject(String code, String message) {
            throw new AssertionError(code + ": " + message);
        }

        @Override
        public void reject(String code, String message, WritableMap userInfo) {
            reject(code, message);
        }
    }

    /** A bridge call's body from a JSON object. */
    @SuppressWarnings("unchecked")
    protected static ReadableMap args(String json) {
        return Arguments.makeNativeMap((Map<String, Object>) (Map<?, ?>) JSON.parseObject(json));
    }

    /** A bridge call's body {"data": data}. */
    protected static ReadableMap body(String dataJson) {
        return args("{\"data\":" + dataJson + "}");
    }

    /** The contact picker page answers with these accounts, as its JS does. */
    protected void chooseContacts(String... accounts) {
        StringBuilder members = new StringBuilder();
        for (String account : accounts) {
            members.append(members.length() == 0 ? "" : ",").append("{\"imAccid\":\"").append(account).append("\"}");
        }
        bridge.chooseContactFinish(args("{\"data\":{\"members\":[" + members + "]},\"context\":{\"data\":"
                + "{\"confirmTitle\":\"" + AndroidKit.getString(R.string.choose) + "\"}}}"), new Answer());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the activity started last, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Sends a custom message of the app's JSON form as another account. */
    public static IMMessage sendAs(String account, String to, SessionTypeEnum type, String json) {
        IMMessage message = MessageBuilder.createCustomMessage(to, type, new CustomAttachParser().parse(json));
        int code = NimCloud.as(account).send(message);
        if (code != NimCloud.CODE_OK) {
            throw new AssertionError("refused: " + code);
        }
        return message;
    }

    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, out);
            }
        }
    }

    public static <T extends View> T view(View root, Class<T> type, Predicate<T> which) {
        for (T view : views(root, type)) {
            if (which.test(view)) {
                return view;
            }
        }
        throw new AssertionError("no such " + type.getSimpleName());
    }

    /** The texts shown in the view and its children, one per line. */
    public static String text(View root) {
        StringBuilder builder = new StringBuilder();
        for (TextView view : views(root, TextView.class)) {
            if (view.getVisibility() == View.VISIBLE && view.getText().length() > 0) {
                builder.append(view.getText()).append('\n');
            }
        }
        return builder.toString();
    }

    /** The chat screen's message list. */
    public static RecyclerView list(Activity chat) {
        return view(chat.getWindow().getDecorView(), RecyclerView.class, v -> true);
    }

    /** The row of the list at this position, laid out tall enough to hold every row. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 100000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    public static View row(Activity chat, int position) {
        return row(list(chat), position);
    }

    /** Opens the chat with Bob from the bridge, as a React page does. */
    protected P2PMessageActivity openChatWithBob() {
        bridge.startPersonalChat(body("{\"userId\":\"bob\"}"), new Answer());
        return next(page, P2PMessageActivity.class);
    }

    /** Logs the app in as Bob, as on his phone, and opens his chat with me: its last row. */
    protected View bobsLastRow() {
        NIMClient.getService(AuthService.class).logout();
        NimUIKit.login(new LoginInfo(BOB, "t-bob"), null);
        DemoCache.setAccount(BOB);
        bridge.startPersonalChat(body("{\"userId\":\"me\"}"), new Answer());
        P2PMessageActivity chat = next(page, P2PMessageActivity.class);
        return row(chat, list(chat).getAdapter().getItemCount() - 1);
    }

    /** Long-presses the message at this position; returns the menu that pops up. */
    public static List<LongPress> longPress(Activity chat, int position) {
        PopupWindow before = latestPopup();
        view(row(chat, position), View.class, View::isLongClickable).performLongClick();
        waitFor("the long-press menu", () -> latestPopup() != before && latestPopup().isShowing());
        return ((PressAdapter) menuGrid().getAdapter()).getData();
    }

    /** Taps the item of the menu shown. */
    public static void choose(LongPress item) {
        RecyclerView grid = menuGrid();
        row(grid, ((PressAdapter) grid.getAdapter()).getData().indexOf(item)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static RecyclerView menuGrid() {
        return view(latestPopup().getContentView(), RecyclerView.class, v -> true);
    }

    /** Types the text into the chat's input and taps Send. */
    public static void type(Activity chat, String text) {
        View root = chat.getWindow().getDecorView();
        view(root, EditText.class, v -> true).setText(text);
        view(root, Button.class, b -> "Send".contentEquals(b.getText())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
