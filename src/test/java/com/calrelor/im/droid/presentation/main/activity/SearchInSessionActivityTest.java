/*
 * Checks in-chat search for my chat with bob, opened through the info page's searchMsgWithSession
 * bridge call. The test receives two texts, two file messages and one picture, types keywords into
 * the screen's search view and reads each tab's list. The tab helper selects a tab, idles, and
 * returns that page's RecyclerView, which is either the page itself or a child of it. The last
 * steps open a text result's action sheet and go to the chat.
 */
package com.calrelor.im.droid.presentation.main.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.main.MessageListTestSupport;
import com.calrelor.im.droid.presentation.main.adapter.SearchInSessionViewPagerAdapter;
import com.calrelor.im.droid.presentation.main.customView.SearchInSessionSearchView;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.google.android.material.tabs.TabLayout;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Search in my chat with bob, opened from its RN info page (bridge searchMsgWithSession). */
@RunWith(RobolectricTestRunner.class)
public class SearchInSessionActivityTest extends MessageListTestSupport {

    private static String file(String name) {
        // A custom message body whose fileName is what the file tab shows; the same name is used
        // as the file id.
        return "{\"type\":1014,\"id\":3,\"fileName\":\"" + name + "\",\"fileId\":\"" + name + "\","
                + "\"fileSize\":10,\"authList\":[]}";
    }

    private SearchInSessionActivity screen;

    /** The list on this tab (text, files, pictures, links), after selecting it. */
    private RecyclerView tab(int position) {
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(position).select();
        idle();
        ViewPager pager = screen.findViewById(R.id.main_tab_pager);
        // The adapter's fragment for the tab gives the page view; some pages are the list itself,
        // others hold it under recyclerView.
        View page = ((SearchInSessionViewPagerAdapter) pager.getAdapter()).getItem(position).getView();
        return page instanceof RecyclerView ? (RecyclerView) page : page.findViewById(R.id.recyclerView);
    }

    private void type(String keyword) {
        ((SearchInSessionSearchView) screen.findViewById(R.id.search_view)).setQuery(keyword, false);
        idle();
    }

    @Test
    public void keywordFindsTextFilesAndPicturesOnTheirTabs() {
        textFromBob("meeting notes");
        textFromBob("lunch at noon");
        customFromBob(file("notes.pdf"));
        customFromBob(file("budget.xls"));
        fromBob(MessageBuilder.createImageMessage("me", SessionTypeEnum.P2P,
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png")));
        openChat();
        openInfoPage().searchMsgWithSession(body("imAccidFrom", "bob", "imTidFrom", ""), PROMISE);
        screen = follow(infoPage, SearchInSessionActivity.class);
        type("notes");
        RecyclerView text = tab(0);
        assertEquals(1, text.getAdapter().getItemCount());
        assertEquals(1, findText(text, "meeting notes").size());
        assertEquals(1, findText(tab(1), "notes.pdf").size());
        assertEquals(1, tab(1).getAdapter().getItemCount());
        assertEquals(1, tab(2).getAdapter().getItemCount()); // pictures are not filtered by keyword

        tab(0);
        type("nothing like it");
        assertEquals(0, tab(0).getAdapter().getItemCount());
        // With no match, the empty background in the list's parent is shown.
        assertEquals(View.VISIBLE, ((View) tab(0).getParent()).findViewById(R.id.emptyBg).getVisibility());

        // An empty keyword filters nothing out: every message of the tab's kind is back.
        type("");
        assertEquals(2, tab(0).getAdapter().getItemCount());
        assertEquals(2, tab(1).getAdapter().getItemCount());

        // The msg_goto item of this text result's action sheet opens the chat with bob.
        tap(findText(tab(0), "lunch at noon").get(0));
        tapSheetItem(AndroidKit.getString(R.string.msg_goto));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(P2PMessageActivity.class.getName(), opened.getComponent().getClassName());
        // The chat screen is opened for bob through the account extra.
        assertEquals("bob", opened.getStringExtra("account"));
    }
}
