/*
 * Checks how TabBarHelper splits a team's menuLayoutList and notConfigLayouts into shown and
 * hidden tab lists, and how compareTabItems merges a later menu into them. Each case sets the team
 * on a fresh repository and clears TabBarHelper's cache, so the lists are built from that team.
 */
package com.calrelor.im.droid.presentation.utilities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.calrelor.im.R;
import com.calrelor.im.droid.data.repository.IMDRepositoryImpl;
import com.calrelor.im.droid.domian.Source;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

/** TabBarHelper's split of the team's menu into shown and hidden tabs, and its merge of a new menu. */
@RunWith(RobolectricTestRunner.class)
public class TabBarHelperRulesTest {

    /** A team whose menu lists these ids and leaves the others out; the tab lists not loaded yet. */
    private static void team(String menu, String notConfig) {
        Source.imdRepository = new IMDRepositoryImpl();
        Source.imdRepository.setTeam("{\"teamMemberId\":\"m1\",\"menuLayoutList\":" + menu + ",\"notConfigLayouts\":" + notConfig + "}");
        TabBarHelper.clearCache();
    }

    /**
     * Builds a JSON array of id and name objects in the given order, so 111 becomes
     * {"id":111,"name":"m111"}.
     */
    private static String menu(int... ids) {
        return JSON.toJSONString(java.util.Arrays.stream(ids)
                .mapToObj(id -> new com.alibaba.fastjson.JSONObject().fluentPut("id", id).fluentPut("name", "m" + id))
                .collect(Collectors.toList()));
    }

    private static List<Integer> ids(List<TabBarHelper.TabItem> items) {
        return items.stream().map(item -> item.id).collect(Collectors.toList());
    }

    @Test
    public void defaultsShowTheMenuUpToTheMaximumAndHideTheRest() {
        team(menu(101, 111, 777, 121, 131, 141, 151), menu(161)); // 777 has no icon and is dropped
        assertEquals(asList(101, 111, 121, 131), ids(TabBarHelper.getShowItems())); // one slot stays for "More"
        // The two menu ids that did not fit come first, then 161 from notConfigLayouts.
        assertEquals(asList(141, 151, 161), ids(TabBarHelper.getHideItems()));

        team(menu(111, 121), menu(161));
        // A menu shorter than the limit is shown whole.
        assertEquals(asList(111, 121), ids(TabBarHelper.getShowItems()));
        assertEquals(asList(161), ids(TabBarHelper.getHideItems()));
    }

    @Test
    public void newMenuAddsNewTabsToTheHiddenOnesAndDropsRemovedOnes() {
        team(menu(101, 111, 121, 131, 141), menu(161));
        // The tab at index 1, id 111, is passed as the selected tab in the merges below.
        TabBarHelper.TabItem selected = TabBarHelper.getShowItems().get(1);

        // Returns true because the menu changed: 101 and 121 leave the shown list, 161 leaves the
        // hidden list, 141 stays hidden, and the new 181 and 151 follow it in menu order.
        assertTrue(TabBarHelper.compareTabItems(JSON.parseArray(menu(111, 131, 141, 181, 151)), selected));
        assertEquals(asList(111, 131), ids(TabBarHelper.getShowItems()));
        assertEquals(asList(141, 181, 151), ids(TabBarHelper.getHideItems()));
        // The selected tab gets its selected drawable, and the other shown tab gets its plain one.
        assertEquals(R.drawable.tab_item_im_selected, TabBarHelper.getShowItems().get(0).imageID);
        assertEquals(R.drawable.tab_item_calendar, TabBarHelper.getShowItems().get(1).imageID);

        // The same ids in another order count as no change, so the call returns false.
        assertFalse(TabBarHelper.compareTabItems(JSON.parseArray(menu(151, 141, 131, 111, 181)), selected));
        assertEquals(asList(111, 131), ids(TabBarHelper.getShowItems())); // the user's order stays
    }
}
