package com.calrelor.im.droid.presentation.main.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrelor.im.R;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.interactor.ApiTestSupport;
import com.calrelor.im.droid.presentation.utilities.TabBarHelper;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.NIMInitManager;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.cloud.NimCloud;

import org.junit.Before;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The API stand-in, "me" logged in to the IM cloud with a team whose menu shows workbench, chat,
 * training and surveys and leaves calendar and mine out, and the tab bar cache as a new process
 * has it.
 */
public abstract class MainTabsTestSupport extends ApiTestSupport {

    @Before
    public void signIn() throws Exception {
        NimCloud.reset();
        NimCloud.registerAccount("me", "t-me", "Me");
        NIMInitManager.getInstance().init(true); // the reset dropped the observers registered at start
        server.addMember("me", "m-me", "Me");
        NimUIKit.login(new LoginInfo("me", "t-me"), null);
        DemoCache.setAccount("me");
        Preferences.saveUserAccount("me");
        Preferences.saveUserToken("t-me");
        Source.imdRepository.setTeam("{\"imAccid\":\"me\",\"imToken\":\"t-me\",\"teamMemberId\":\"m-me\",\"token\":\"tk-me\","
                + "\"menuLayoutList\":[" + menu(101, 111, 171, 191) + "],\"notConfigLayouts\":[" + menu(131, 161) + "]}");
        dropTabCache();
    }

    /** Menu entries as the server lists them. */
    static String menu(int... ids) {
        StringBuilder json = new StringBuilder();
        for (int id : ids) {
            json.append(json.length() == 0 ? "" : ",").append("{\"id\":").append(id).append(",\"name\":\"m").append(id).append("\"}");
        }
        return json.toString();
    }

    /** Forgets the tab lists held in memory, as a restarted process has; what is saved stays. */
    static void dropTabCache() throws Exception {
        for (String name : new String[] {"showItems", "hideItems"}) {
            Field field = TabBarHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds (tasks answer on other threads). */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    /** The titles the tab bar shows, as its adapter binds them ("More" last on the main screen). */
    static List<String> tabTitles(RecyclerView bar) {
        RecyclerView.Adapter adapter = bar.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            titles.add(text(bind(bar, i).itemView));
        }
        return titles;
    }

    @SuppressWarnings("unchecked")
    static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** The text of the cell's title (main bar, sort list) or of its only text (train bar). */
    static String text(View cell) {
        View title = cell.findViewById(R.id.item_title);
        if (title == null) {
            title = cell.findViewById(R.id.item_text);
        }
        if (title == null) {
            title = ((android.view.ViewGroup) cell).getChildAt(1);
        }
        return ((TextView) title).getText().toString();
    }

    /** The title the app gives a tab id. */
    static String title(int id) {
        TabBarHelper.TabItem item = new TabBarHelper.TabItem();
        item.id = id;
        return item.getName();
    }
}
