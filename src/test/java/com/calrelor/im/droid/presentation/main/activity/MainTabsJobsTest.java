/*
 * Tests MainActivity's tab bar and the screens it leads to, on top of MainTabsTestSupport's
 * signed-in team. That team's menu shows ids 101, 111, 171 and 191 and leaves 131 and 161
 * unconfigured. The tests cover four areas: the bar following a new menu from the server, tab
 * sorting that survives a rebuilt activity after dropTabCache, an API environment switch in the
 * developer settings that ends in logout, and the training and survey screens. The private helpers
 * lay views out at 1080 by 1920 so RecyclerView creates its view holders. They also open the sort
 * screen from the More panel, replay a drag through the list's ItemTouchHelper callback, hand a
 * finished screen's result back to the main screen and read the entrypoint of the page on show.
 */
package com.calrelor.im.droid.presentation.main.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.calrelor.im.R;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.presentation.main.fragment.RNMainTabFragment;
import com.calrelor.im.droid.presentation.main.adapter.MainTabPagerAdapter;
import com.calrelor.im.droid.presentation.utilities.Constants;
import com.calrelor.im.droid.presentation.utilities.TabBarHelper;
import com.facebook.react.ReactRootView;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nimlib.sdk.cloud.NimCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.List;

/** The main screen's tab bar, its sorting, the developer settings and the training and survey screens. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsJobsTest extends MainTabsTestSupport {

    /**
     * The title of the last cell on the main bar, which opens the panel of hidden tabs.
     */
    private static final String MORE = "More";

    @Test
    public void tabBarFollowsTheServersNewMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView bar = main.findViewById(R.id.tab_recycler_view);
        // The four configured menus plus More, and the first one, 101, is the current tab.
        assertEquals(asList(title(101), title(111), title(171), title(191), MORE), tabTitles(bar));
        assertEquals(101, (int) main.tabBarCurrentItem.id);

        // Of the first list only 111 and 171, which the bar already showed, stay on it; the new
        // ids 121, 141 and 151 join the hidden items after 161, as the asserts below show.
        server.setMenuLayout(JSON.parseArray("[" + menu(111, 121, 141, 151, 171) + "]"), JSON.parseArray("[" + menu(161) + "]"));
        // The new menu is applied off the main thread, so the test waits until 101 has left the
        // bar before checking.
        await(() -> !tabTitles(bar).contains(title(101)));

        assertEquals(asList(title(111), title(171), MORE), tabTitles(bar));
        assertEquals(asList(161, 121, 141, 151), ids(TabBarHelper.getHideItems())); // new menus go to "More"
        assertEquals(111, (int) main.tabBarCurrentItem.id); // the workbench went, the first page left is shown
    }

    @Test
    public void sortedTabsShowAfterRestartAndCancelLeavesThem() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        TabBarItemSortActivity sort = openSort(first.get());
        drag(sort, 4, 5); // the last shown tab (surveys) onto the "hidden" title
        sort.findViewById(R.id.commit).performClick();
        // The sort screen was built by hand, so its result is handed back to the main screen as
        // the system would on finish.
        returnResult(first.get(), sort);
        // Surveys (191) has left the bar; three tabs remain before More.
        List<String> sorted = asList(title(101), title(111), title(171), MORE);
        assertEquals(sorted, tabTitles(first.get().findViewById(R.id.tab_recycler_view)));

        // Destroying the first activity and dropping the in-memory lists makes the next
        // MainActivity read the order from what was saved.
        first.pause().stop().destroy();
        dropTabCache();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(sorted, tabTitles(again.findViewById(R.id.tab_recycler_view)));
        // The dragged tab 191 now heads the hidden list, before 131 and 161.
        assertEquals(asList(191, 131, 161), ids(TabBarHelper.getHideItems()));

        TabBarItemSortActivity cancelled = openSort(again);
        // Swaps the second and third rows and then cancels, so the result must not be OK and the
        // saved order must stay 101, 111, 171.
        drag(cancelled, 1, 2);
        cancelled.findViewById(R.id.cancel).performClick();
        assertNotEquals(Activity.RESULT_OK, shadowOf(cancelled).getResultCode());
        // Dropping the cache again makes getShowItems read the saved lists, so a cancelled sort
        // that saved anyway would show up here.
        dropTabCache();
        assertEquals(asList(101, 111, 171), ids(TabBarHelper.getShowItems()));
    }

    @Test
    public void anotherEnvironmentIsCheckedThenTheUserIsLoggedOut() {
        // The value has the form branch@environment; the asserts below expect only the part after
        // @ to change.
        Source.imdRepository.setAPIEnvironment("release/1.27@production");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDevSettingActivity.start(main, 1);
        // The settings screen is built from the intent main recorded for a result.
        AppDevSettingActivity settings = Robolectric.buildActivity(AppDevSettingActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView list = settings.findViewById(R.id.recycleView);
        layout(list);
        list.findViewHolderForAdapterPosition(2).itemView.performClick(); // "staging"
        settings.findViewById(R.id.commit).performClick();
        // The logout after commit finishes off the main thread; waiting until the IM account is
        // gone lets the request and stored values below be checked.
        await(() -> NimCloud.currentAccount() == null);

        // The version request carries the new environment and keeps the branch part.
        assertTrue(server.lastRequest("/version/info").getBody().readUtf8().contains("\"release/1.27@staging\""));
        assertEquals("release/1.27@staging", Constants.env);
        assertEquals("", Preferences.getUserToken());
        assertNull(Source.imdRepository.getTeam().getToken());
        Intent next;
        // Skips the other started activities until the welcome screen's intent turns up, or the
        // queue runs out and next is null.
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && !WelcomeActivity.class.getName().equals(next.getComponent().getClassName()));
        // The settings screen must be finishing and the welcome screen must have been started.
        assertTrue(settings.isFinishing() && next != null);
    }

    @Test
    public void trainingAndSurveyTabsOpenScreensWithTheirTabsAndPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView bar = main.findViewById(R.id.tab_recycler_view);
        // Laid out so the adapter's view holders exist for the position lookups below.
        layout(bar);

        // Position 2 is 171 in the bar 101, 111, 171, 191, More, and position 3 further down is
        // 191.
        bar.findViewHolderForAdapterPosition(2).itemView.performClick();
        TrainTabActivity train = Robolectric.buildActivity(TrainTabActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView trainBar = train.findViewById(R.id.tab_recycler_view);
        assertEquals(asList(title(301), title(302), title(303), title(304)), tabTitles(trainBar));
        assertEquals(800, shownEntryPoint(train)); // Course
        layout(trainBar);
        trainBar.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Switching pages posts work to the main looper, so the looper is idled before the
        // entrypoint is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(600, shownEntryPoint(train)); // Exam

        bar.findViewHolderForAdapterPosition(3).itemView.performClick();
        InvestigationTabActivity survey = Robolectric.buildActivity(InvestigationTabActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, survey.findViewById(R.id.tab_recycler_view).getVisibility()); // one tab: no bar
        assertEquals(900, shownEntryPoint(survey)); // Questionnaire
    }

    private static List<Integer> ids(List<TabBarHelper.TabItem> items) {
        // Maps the items to their ids in list order, so the asserts check order as well as
        // membership.
        return items.stream().map(item -> item.id).collect(java.util.stream.Collectors.toList());
    }

    private static void layout(View view) {
        // Exact specs let the RecyclerView measure and lay out its children without a window;
        // until it is laid out, the view holder lookups return null.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The "More" cell, then the edit button of the panel it opens. */
    private static TabBarItemSortActivity openSort(MainActivity main) {
        RecyclerView bar = main.findViewById(R.id.tab_recycler_view);
        layout(bar);
        // The last adapter position is the More cell.
        bar.findViewHolderForAdapterPosition(bar.getAdapter().getItemCount() - 1).itemView.performClick();
        // The panel is the latest popup window; its first child is the header, and the header's
        // second child is the edit button clicked next.
        ViewGroup panel = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup header = (ViewGroup) panel.getChildAt(0);
        ((ImageView) header.getChildAt(1)).performClick();
        // peek rather than get leaves the start queued, so returnResult can take it later with
        // getNextStartedActivityForResult.
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(TabBarItemSortActivity.class, intent).setup().get();
    }

    /** What the list's touch helper does when a row is dragged onto another and let go. */
    private static void drag(TabBarItemSortActivity sort, int from, int to) throws Exception {
        RecyclerView list = sort.findViewById(R.id.sort_recycleView);
        layout(list);
        // ItemTouchHelper keeps its callback in a private field, read here by reflection from the
        // helper, which is the list's first item decoration.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(0));
        RecyclerView.ViewHolder dragged = list.findViewHolderForAdapterPosition(from);
        // onMove followed by clearView replays a row moved onto another and then released.
        callback.onMove(list, dragged, list.findViewHolderForAdapterPosition(to));
        callback.clearView(list, dragged);
    }

    private static void returnResult(MainActivity main, Activity finished) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Delivers the result code and data the finished screen set to main, for the intent main
        // started.
        shadowOf(main).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static int shownEntryPoint(Activity screen) {
        ViewPager pager = screen.findViewById(R.id.main_tab_pager);
        // The adapter's item for the current page is its RN fragment, and the app properties of
        // that fragment's React root view hold the entrypoint the page was started with.
        RNMainTabFragment page = (RNMainTabFragment) ((MainTabPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return ((ReactRootView) page.getReactFragment().getView()).getAppProperties().getInt("entrypoint");
    }
}
