/*
 * Builds and keeps the tab bar layout: which tabs show in the bar and which sit under "more".
 * Numeric tab ids map to titles and to normal and selected drawables through three switch tables,
 * and a zero drawable drops an id wherever items are built from lists or server menus. Layouts are
 * loaded lazily, first from two static caches, then from per-member preferences, then from the
 * team's menu layout split at tabShowNumMax - 1. compareTabItems reconciles the caches with a
 * fresh server menu, and setUnreadCount puts the chat badge on the cached items. A current team
 * must exist before any call that builds a preference key.
 */
package com.calrelor.im.droid.presentation.utilities;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.R;
import com.calrelor.im.droid.data.pojo.Team;
import com.calrelor.im.droid.domian.Source;

import java.util.ArrayList;
import java.util.HashMap;

public class TabBarHelper {

    /**
     * Named tab ids. getValue gives the same numbers the switch tables use, for example CHAT is
     * 111. The ids 301 to 304 and 401 used by the train and questionnaire builders have no
     * constant here.
     */
    public enum TabBarItemType {
        WORKBENCH(101),
        CHAT(111),
        ADRESSBOOK(121),
        CALENDAR(131),
        CLOUDSPACE(141),
        KNOWLEDGE(151),
        MINE(161),
        TRAIN(171),
        TASK(181),
        INVESTIGATION(191),
        Store(201),
        AUDIT(221),
        StorePre(241),
        StoreCompliance(251),
        CustomerManager(261),
        AppCenter(291),
        MORE(999);

        private Integer value;

        TabBarItemType(int id){
            this.value = id;
        }

        public int getValue(){
            return this.value;
        }
    }

    /**
     * One tab entry. badge starts at 0 and is never persisted, so items reloaded from preferences
     * start with no badge. imageID is overwritten with the selected or normal drawable as the
     * selection changes, so it holds the current state rather than a fixed icon.
     */
    public static class TabItem {

        public TabItem(){
            badge = 0;
        }

        public Integer id;
        public String name;
        public Integer badge;
        public int imageID;             //显示图片id
        public int imageSelectedID;        //选中图片id

        /**
         * Compares only id, so contains and removeAll in compareTabItems match items by id even
         * when their names or images differ.
         */
        @Override
        public boolean equals(Object obj) {
            if(obj == this)
                return true;
            else if(!(obj instanceof TabItem))
                return false;
            else {
                TabItem item = (TabItem)obj;
                return id.equals(item.id);
            }
        }

        /**
         * Returns the localized title for id, not the name field, so a name taken from the server
         * map is not what this getter reports.
         */
        public String getName() {
            return idToTitle(id);
        }
    }

    /**
     * Cached layouts shared by all callers, where null means not loaded yet. The getters fill them
     * from preferences or defaults, and the setters replace them.
     */
    private static ArrayList<TabItem> showItems;
    private static ArrayList<TabItem> hideItems;

    /**
     * Bar size including the "more" slot. The default layout shows at most tabShowNumMax - 1 items
     * from the team menu, and the rest go to the hidden list.
     */
    public static int tabShowNumMax = 5;

    /**
     * Returns the localized title for id, or an empty string when id has no case. The switch
     * unboxes the Integer, so a null id throws NullPointerException.
     */
    private static String idToTitle(Integer id) {
        String title = "";
        switch (id) {

            case 101:   //工作台
            {
                title = AndroidKit.getString(R.string.tab_bar_title_workbench);
                break;
            }

            case 111:   //消息
            {
                title = AndroidKit.getString(R.string.tab_bar_title_im);
                break;
            }

            case 121:   //通讯录
            {
                title = AndroidKit.getString(R.string.tab_bar_title_contacts);
                break;
            }

            case 131:   //考勤
            {
                title = AndroidKit.getString(R.string.tab_bar_title_calendar);
                break;
            }

            case 141:   //云盘
            {
                title = AndroidKit.getString(R.string.tab_bar_title_cloud);
                break;
            }

            case 151:   //知识库
            {
                title = AndroidKit.getString(R.string.tab_bar_title_kms);
                break;
            }

            case 161:   //我的
            {
                title = AndroidKit.getString(R.string.tab_bar_title_mine);
                break;
            }

            case 171:   // 培训
            {
                title = AndroidKit.getString(R.string.tab_bar_title_train);
                break;
            }
            case 181:   // 任务
            {
                title = AndroidKit.getString(R.string.tab_bar_title_task);
                break;
            }
            case 191:   // 调查
            {
                title = AndroidKit.getString(R.string.tab_bar_title_investigation);
                break;
            }

            case 201:   // 巡店
            {
                title = AndroidKit.getString(R.string.tab_bar_title_store);
                break;
            }

            case 221: //审批
            {
                title = AndroidKit.getString(R.string.tab_bar_title_audit);
                break;
            }

            case 241: //巡店预览
            {
                title = AndroidKit.getString(R.string.tab_bar_title_storepre);
                break;
            }

            case 251: //巡店合规
            {
                title = AndroidKit.getString(R.string.tab_bar_title_compliance);
                break;
            }

            case 261: //顾客经理
            {
                title = AndroidKit.getString(R.string.tab_bar_title_customer_manager);
                break;
            }

            case 291: // 应用中心
                title = AndroidKit.getString(R.string.tab_bar_title_app_center);
                break;

            case 301:  //课程
            {
                title = AndroidKit.getString(R.string.tab_bar_title_course);
                break;
            }

            case 302:  //学习
            {
                title = AndroidKit.getString(R.string.tab_bar_title_study);
                break;
            }

            case 303:  //考试
            {
                title = AndroidKit.getString(R.string.tab_bar_title_exam);
                break;
            }

            case 304:  //赚学分
            {
                title = AndroidKit.getString(R.string.tab_bar_title_effort);
                break;
            }

            case 401:  //问卷调查
            {
                title = AndroidKit.getString(R.string.tab_bar_title_questionnaire);
                break;
            }

            case 999:   //更多
            {
                title = AndroidKit.getString(R.string.tab_bar_title_more);
                break;
            }

        }
        return title;
    }

    /**
     * Returns the normal drawable for id, or 0 when id has no case. Callers treat 0 as "no icon"
     * and drop the item. 191 and 401 share the questionnaire icon.
     */
    public static int idToImage(Integer id) {
        int imageId = 0;
        switch (id) {
            case 101:   //工作台
            {
                imageId = R.drawable.tab_item_workbench;
                break;
            }

            case 111:   //消息
            {
                imageId = R.drawable.tab_item_im;
                break;
            }

            case 121:   //通讯录
            {
                imageId = R.drawable.tab_item_contacts;
                break;
            }

            case 131:   //考勤
            {
                imageId = R.drawable.tab_item_calendar;
                break;
            }

            case 141:   //云盘
            {
                imageId = R.drawable.tab_item_cloud;
                break;
            }

            case 151:   //知识库
            {
                imageId = R.drawable.tab_item_knowledge;
                break;
            }

            case 161:   //我的
            {
                imageId = R.drawable.tab_item_mine;
                break;
            }

            case 171:   // 培训
            {
                imageId = R.drawable.tab_item_train;
                break;
            }

            case 181:   // 任务
            {
                imageId = R.drawable.tab_item_task;
                break;
            }

            case 191:
            case 401: {// 调查 问卷调查
                imageId = R.drawable.tab_item_questionnaire;
                break;
            }

            case 201:
            {
                imageId = R.drawable.tab_item_store;
                break;
            }

            case 221:
            {
                imageId = R.drawable.tab_item_audit;
                break;
            }

            case 241:
            {
                imageId = R.drawable.tab_item_storepre;
                break;
            }

            case 251:
            {
                imageId = R.drawable.tab_item_store_compliance;
                break;
            }

            case 261:
                imageId = R.drawable.tab_item_customer_manager;
                break;

            case 291:
                imageId = R.drawable.tab_item_app_center;
                break;

            case 301:
            {
                imageId = R.drawable.tab_item_course;
                break;
            }

            case 302:
            {
                imageId = R.drawable.tab_item_study;
                break;
            }

            case 303:
            {
                imageId = R.drawable.tab_item_exam;
                break;
            }

            case 304:
            {
                imageId = R.drawable.tab_item_effort;
                break;
            }

            case 999:   //更多
            {
                imageId = R.drawable.tab_item_more;
                break;
            }

        }
        return imageId;
    }

    /**
     * Uses the same ids as idToImage but returns the selected drawable. 261 shares the app center
     * selected drawable with 291, and 191 shares one with 401.
     */
    public static int idToImageSelect(Integer id) {
        int imageId = 0;
        switch (id) {
            case 101:   //工作台
            {
                imageId = R.drawable.tab_item_workbench_selected;
                break;
            }

            case 111:   //消息
            {
                imageId = R.drawable.tab_item_im_selected;
                break;
            }

            case 121:   //通讯录
            {
                imageId = R.drawable.tab_item_contacts_selected;
                break;
            }

            case 131:   //考勤
            {
                imageId = R.drawable.tab_item_calendar_selected;
                break;
            }

            case 141:   //云盘
            {
                imageId = R.drawable.tab_item_cloud_selected;
                break;
            }

            case 151:   //知识库
            {
                imageId = R.drawable.tab_item_knowledge_selected;
                break;
            }

            case 161:   //我的
            {
                imageId = R.drawable.tab_item_mine_selected;
                break;
            }

            case 171:   // 培训
            {
                imageId = R.drawable.tab_item_train_selected;
                break;
            }

            case 181:   //任务
            {
                imageId = R.drawable.tab_item_task_selected;
                break;
            }

            case 191:   //调查
            case 401:
            {
                imageId = R.drawable.tab_item_questionnaire_selected;
                break;
            }

            case 201:
            {
                imageId = R.drawable.tab_item_store_selected;
                break;
            }

            case 221:
            {
                imageId = R.drawable.tab_item_audit_selected;
                break;
            }

            case 241:
            {
                imageId = R.drawable.tab_item_storepre_selected;
                break;
            }

            case 251:
            {
                imageId = R.drawable.tab_item_store_compliance_selected;
                break;
            }

            case 261:
            case 291:
                imageId = R.drawable.tab_item_app_center_selected;
                break;

            case 301:
            {
                imageId = R.drawable.tab_item_course_selected;
                break;
            }

            case 302:
            {
                imageId = R.drawable.tab_item_study_selected;
                break;
            }

            case 303:
            {
                imageId = R.drawable.tab_item_exam_selected;
                break;
            }

            case 304:
            {
                imageId = R.drawable.tab_item_effort_selected;
                break;
            }

            case 999:   //更多
            {
                imageId = R.drawable.tab_item_more_selected;
                break;
            }

        }
        return imageId;
    }

    /**
     * 同步下培训数据，自己组装的培训的4个数据
     */
    public static ArrayList<TabItem> getTrainTabItems() {
        // Builds the fixed ids 301 to 304 in order. Each of them has an icon, so all four are
        // kept.
        ArrayList<TabItem> itemsTemp = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            TabItem tabItem = new TabItem();
            tabItem.id = 301 + i;
            tabItem.name = idToTitle(tabItem.id);
            tabItem.imageID = idToImage(tabItem.id);
            tabItem.imageSelectedID = idToImageSelect(tabItem.id);
            if (tabItem.imageID != 0)
                itemsTemp.add(tabItem);
        }
        return itemsTemp;
    }

    /**
     * 同步下问卷数据，自己组装的1个数据
     */
    public static ArrayList<TabItem> getInvestigationTabItems() {
        // Builds the single id 401. Unlike the other builders, it adds the item without checking
        // for a zero icon.
        ArrayList<TabItem> itemsTemp = new ArrayList<>();
        for (int i = 0; i < 1; i++) {
            TabItem tabItem = new TabItem();
            tabItem.id = 401 + i;
            tabItem.name = idToTitle(tabItem.id);
            tabItem.imageID = idToImage(tabItem.id);
            tabItem.imageSelectedID = idToImageSelect(tabItem.id);
            itemsTemp.add(tabItem);
        }
        return itemsTemp;
    }

    /**
     * "id" may be any number: the server's JSON gives an Integer, a team from the React bridge a
     * decimal (JS numbers). name comes from the map, not from idToTitle. Items whose id has no icon
     * are dropped.
     */
    private static ArrayList<TabItem> listToTabItems(ArrayList<HashMap<String, Object>> listItem) {
        ArrayList<TabItem> itemsTemp = new ArrayList<>();
        for (HashMap<String, Object> map : listItem) {
            TabItem tabItem = new TabItem();
            // A map without "id" makes intValue throw NullPointerException. A decimal such as
            // 111.0 truncates to 111.
            tabItem.id = ((Number) map.get("id")).intValue();
            tabItem.name = (String) map.get("name");
            tabItem.imageID = idToImage(tabItem.id);
            tabItem.imageSelectedID = idToImageSelect(tabItem.id);
            if (tabItem.imageID != 0)
                itemsTemp.add(tabItem);
        }
        return itemsTemp;
    }

    private static String localKeyShowItems() {
        // Prefixing the team member id keeps a separate stored layout for each member on the same
        // device.
        return Source.imdRepository.getTeam().getTeamMemberId() + "showTabs";
    }


    private static String localKeyHideItems() {
        return Source.imdRepository.getTeam().getTeamMemberId() + "hideTabs";

    }

    //团队菜单布局中的全部Items
    private static ArrayList<TabItem> getShowItemsDefaultAll() {

        // Takes the team's configured menu layout. A null or empty list gives an empty result
        // rather than null.
        ArrayList<HashMap<String, Object>> showLayoutList =
                Source.imdRepository.getTeam().getMenuLayoutList();

        if (showLayoutList == null || showLayoutList.size() == 0)
            return new ArrayList<>();

        return listToTabItems(showLayoutList);
    }

    /**
     * Drops both caches and both stored layouts for the current member, so the next getShowItems
     * and getHideItems calls rebuild from the team defaults.
     */
    public static void clearCache() {
        showItems = null;
        hideItems = null;
        AndroidKit.setPreference(localKeyHideItems(), null);
        AndroidKit.setPreference(localKeyShowItems(), null);
    }

    /**
     * Sets the badge of every chat tab (id 111) in whichever lists are loaded. Lists that are not
     * loaded yet are skipped, and the value is lost for them because badges are not persisted.
     */
    public static void setUnreadCount(int unreadCount) {
        if (showItems != null) {
            for (TabItem tabItem : showItems) {
                if (tabItem.id == TabBarItemType.CHAT.getValue()) {
                    tabItem.badge = unreadCount;
                }
            }
        }
        if (hideItems != null) {
            for (TabItem tabItem : hideItems) {
                if (tabItem.id == TabBarItemType.CHAT.getValue()) {
                    tabItem.badge = unreadCount;
                }
            }
        }
    }

    /**
     * Reads the chat badge. A match in the hidden list overrides one in the shown list, and the
     * result is 0 when no chat tab is loaded.
     */
    public static int getUnreadCount() {
        int unreadCount = 0;
        if (showItems != null) {
            for (TabItem tabItem : showItems) {
                if (tabItem.id == TabBarItemType.CHAT.getValue()) {
                    unreadCount = tabItem.badge;
                }
            }
        }
        if (hideItems != null) {
            for (TabItem tabItem : hideItems) {
                if (tabItem.id == TabBarItemType.CHAT.getValue()) {
                    unreadCount = tabItem.badge;
                }
            }
        }
        return unreadCount;
    }

    /**
     * Marks position index as selected by swapping its imageID to the selected drawable, and
     * resets every other shown item to its normal drawable. An index outside the list leaves all
     * items unselected. The changes stay in memory until setShowItems persists them.
     */
    public static void setShowSelected(int index) {
        if (showItems == null || showItems.size() == 0)
            return;
        for (int i = 0; i < showItems.size(); i++) {
            TabItem tabItem = showItems.get(i);
            if (i == index) {
                tabItem.imageID = idToImageSelect(tabItem.id);
            } else {
                tabItem.imageID = idToImage(tabItem.id);
            }
        }
    }

    /**
     * Does the same as setShowSelected, but for the hidden list.
     */
    public static void setHideSelected(int index) {
        if (hideItems == null || hideItems.size() == 0)
            return;
        for (int i = 0; i < hideItems.size(); i++) {
            TabItem tabItem = hideItems.get(i);
            if (i == index) {
                tabItem.imageID = idToImageSelect(tabItem.id);
            } else {
                tabItem.imageID = idToImage(tabItem.id);
            }
        }
    }

    //默认的ShowItems
    public static ArrayList<TabItem> getShowItemsDefault() {
        // Returns at most tabShowNumMax - 1 items. With 3 layout items it returns all 3; with 7
        // items it returns the first 4 (subList 0 to 4). The copy keeps the result independent of
        // the full list.
        ArrayList<TabItem> itemsTemp = getShowItemsDefaultAll();
        if (itemsTemp.size() < tabShowNumMax)
            return itemsTemp;
        else {
            return new ArrayList<>(itemsTemp.subList(0, tabShowNumMax - 1));
        }
    }


    //默认的HideItems,更多
    //配置的没配置两种,配置的tab数如果超过更多的最大位置后的tab加以添加
    public static ArrayList<TabItem> getHideItemsDefault() {
        // Starts with the layout items past the shown ones, then appends the team's not-configured
        // layouts. Example with tabShowNumMax 5: 7 layout items put the fifth to seventh items
        // here, followed by every not-configured item that has an icon.
        ArrayList<TabItem> items = new ArrayList<>();
        //首先先把showItemsDefaultAll把最大数剩余的放进Hide部分
        ArrayList<TabItem> itemsTemp = getShowItemsDefaultAll();
        //如果showLayouts 大于最大展示位置，把超出部分的展示在更多里面
        if (itemsTemp.size() > tabShowNumMax - 1) {
            items.addAll(new ArrayList<>(itemsTemp.subList(tabShowNumMax - 1, itemsTemp.size())));
        }
        ArrayList<HashMap<String, Object>> notShowLayoutList =
                Source.imdRepository.getTeam().getNotConfigLayouts();
        if (notShowLayoutList == null || notShowLayoutList.size() == 0)
            return items;

        itemsTemp = listToTabItems(notShowLayoutList);

        items.addAll(itemsTemp);
        return items;
    }

    public static ArrayList<TabItem> getShowItems() {
        // Rebuilds when the cache is null or empty. It prefers the stored JSON for the current
        // member and falls back to getShowItemsDefault, so an empty shown list never sticks.
        if (showItems == null || showItems.size() == 0) {
            String strJson = AndroidKit.getStringPreference(localKeyShowItems(), null);
            if (strJson != null)
                showItems = (ArrayList<TabItem>) JSONArray.parseArray(strJson, TabItem.class);
            else
                showItems = getShowItemsDefault();
        }
        return showItems;
    }

    public static ArrayList<TabItem> getHideItems() {
        // Unlike getShowItems, only a null cache triggers loading, so an empty hidden list stays
        // empty.
        if (hideItems == null) {
            String strJson = AndroidKit.getStringPreference(localKeyHideItems(), null);
            if (strJson != null)
                hideItems = (ArrayList<TabItem>) JSONArray.parseArray(strJson, TabItem.class);
            else
                hideItems = getHideItemsDefault();
        }

        return hideItems;
    }

    public static void setShowItems(ArrayList<TabItem> showItems) {
        // Caches a copy of the list, then stores id, name, imageID and imageSelectedID as JSON
        // under the member's key; badge is left out. The stored imageID keeps whatever selection
        // state the item had.
        TabBarHelper.showItems = new ArrayList<>(showItems);
        JSONArray json = new JSONArray();
        for (TabItem tabItem : showItems) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", tabItem.id);
            jsonObject.put("name", tabItem.name);
            jsonObject.put("imageID", tabItem.imageID);
            jsonObject.put("imageSelectedID", tabItem.imageSelectedID);
            json.add(jsonObject);
        }
        AndroidKit.setPreference(localKeyShowItems(), json.toJSONString());
    }

    public static void setHideItems(ArrayList<TabItem> hideItems) {
        // Mirrors setShowItems for the hidden list and its own preference key.
        TabBarHelper.hideItems = new ArrayList<>(hideItems);
        JSONArray json = new JSONArray();
        for (TabItem tabItem : hideItems) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", tabItem.id);
            jsonObject.put("name", tabItem.name);
            jsonObject.put("imageID", tabItem.imageID);
            jsonObject.put("imageSelectedID", tabItem.imageSelectedID);
            json.add(jsonObject);
        }
        AndroidKit.setPreference(localKeyHideItems(), json.toJSONString());
    }

    /**
     * 比较tabitem,新增tab添加到hide中，删除的从show和hide中删除
     *
     * @param menus       最新的tabitem
     * @param selectItems 手动点击选中的tab
     */

    public static boolean compareTabItems(JSONArray menus, TabItem selectItems) {
        // A null menu array means there is nothing to compare, so no reload is reported.
        if (menus == null)
            return false;
        // Parses the fresh menu into tab items. Entries whose id has no icon are dropped before
        // any comparison.
        ArrayList<TabItem> tabItems = new ArrayList<>();
        for (Object object : menus) {
            JSONObject json = (JSONObject) object;
            TabItem tabItem = new TabItem();
            tabItem.id = json.getInteger("id");
            tabItem.name = json.getString("name");
            tabItem.imageID = idToImage(tabItem.id);
            tabItem.imageSelectedID = idToImageSelect(tabItem.id);
            if (tabItem.imageID != 0)
                tabItems.add(tabItem);
        }

        boolean shouldReload = false;
        //查找新增的menu，放入更多
        for (TabItem item : tabItems) {
            // Each new id is appended to the hidden list and persisted at once. Later iterations
            // therefore see it, and an id repeated in menus is added only once.
            if (!getShowItems().contains(item) && !getHideItems().contains(item)) {
                //TabBar中不包含, 放入更多BarItems
                ArrayList<TabItem> tabItemsTemp = new ArrayList<>(getHideItems());
                tabItemsTemp.add(item);
                setHideItems(tabItemsTemp);
                shouldReload = true;
            }
        }

        //查找菜单中移除的menu,从Showtab中移除
        ArrayList<TabItem> tabItemsTemp = new ArrayList<>();
        // copyShowtab shares its item objects with the cache, so the imageID updates below carry
        // into the list saved by setShowItems. selectItems must be non-null.
        ArrayList<TabItem> copyShowtab = new ArrayList<>(getShowItems());
        for (TabItem item : getShowItems()) {
            if (item.id.equals(selectItems.id))
                item.imageID = idToImageSelect(item.id);
            else {
                item.imageID = idToImage(item.id);
            }

            // Items no longer in the menu are collected here and removed by id after the loop, so
            // the list being iterated is never changed.
            if (!tabItems.contains(item)) {
                tabItemsTemp.add(item);
                shouldReload = true;
            }
        }
        copyShowtab.removeAll(tabItemsTemp);
        setShowItems(copyShowtab);

        //查找菜单中移除的menu,从hidetab中移除
        tabItemsTemp.clear();
        // Runs the same pass for the hidden list, which by now includes any items appended above.
        ArrayList<TabItem> copyhideMenu = new ArrayList<>(getHideItems());
        for (TabItem item : getHideItems()) {
            if (item.id.equals(selectItems.id))
                item.imageID = idToImageSelect(item.id);
            else {
                item.imageID = idToImage(item.id);
            }

            if (!tabItems.contains(item)) {
                tabItemsTemp.add(item);
                shouldReload = true;
            }
        }
        copyhideMenu.removeAll(tabItemsTemp);
        setHideItems(copyhideMenu);

        // True only when an item was added or removed; a change in which tab shows as selected
        // returns false on its own. Example: menu 101, 111, 131 against shown 101, 111, 121 and an
        // empty hidden list appends 131 to hidden, removes 121 and returns true.
        return shouldReload;

    }

    /**
     * 更新tab中的menu
     */
    public static void updateDefaultTabMenu(JSONArray menuArray, JSONArray notConfigs) {
        //更新menus

        ArrayList<HashMap<String, Object>> listMenus = new ArrayList<>();
        // Only id and name are kept. Both arrays must be non-null and hold JSONObjects.
        // listToTabItems later reads "id" as a number.
        for (Object object : menuArray) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("id", ((JSONObject) object).get("id"));
            map.put("name", ((JSONObject) object).get("name"));
            listMenus.add(map);
        }

        //更新
        ArrayList<HashMap<String, Object>> listNotConfig = new ArrayList<>();
        for (Object object : notConfigs) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("id", ((JSONObject) object).get("id"));
            map.put("name", ((JSONObject) object).get("name"));
            listNotConfig.add(map);
        }

        // Writes the new layouts into the team and saves the team as a JSON string. The cached and
        // stored tab layouts are not touched, so the change only shows once those are cleared, for
        // example through clearCache.
        Team teamTemp = Source.imdRepository.getTeam();
        teamTemp.setMenuLayoutList(listMenus);
        teamTemp.setNotConfigLayouts(listNotConfig);
        String teamStr = JSONObject.toJSONString(teamTemp);
        Source.imdRepository.setTeam(teamStr);
    }
}
