/*
 * Holds shared string keys for broadcast actions, event names, intent extras and React Native
 * bridge setup, plus non-final static endpoint fields that can be reassigned while the app runs.
 */
package com.calrelor.im.droid.presentation.utilities;

public class Constants {

    public static final String NetworkStatus = "NetworkStatusChanged";
    public static final String TRANSFER_COUNT_CHANGE = "transfer_count_change";
    public static final String ReLogIn = "relogin";
    public static final String Logout = "logout";
    public static final String RecentSessionsTopChanged = "RecentSessionsTopChanged";
    public static final String RNToH5Bridge = "RNToH5Bridge";
    /**
     * The JS entry module name and the bundle asset file name below share the base "index".
     */
    public static final String JSMainModuleName = "index";

    /**
     * The bridge module and component names are strings the React Native side must match exactly.
     */
    public static final String BridgeModuleName = "ReactBridgeModule";
    public static final String MainComponentName = "CalrelorReactNative";

    public static final String NavigationBarHidden = "navigationBarHidden";
    public static final String NavigationBackGesture = "navigationBackGesture";
    /**
     * Endpoint fields are non-final so they can be set at runtime; AssetApi alone starts with a
     * non-empty default.
     */
    public static String env = "";
    public static String appcenter = "";
    public static String Web = "";
    public static String Form = "";
    public static String AssetApi = "https://i-api.example";
    public static String GApi = "";
    public static String SpaceApi = "";
    public static String CalApi = "";
    public static String ToolsApi = "";
    public static String UserApi = "";
    public static String Audit = "";
    public static String mpShop = "";
    public static String websocket = "";
    public static String customer = "";
    public static String complianceCheck = "";
    public static final String TabBarMenuChanged = "TabBarMenuChanged";
    public static final String BundleAssetName = "index.jsbundle";
    public static final String NavigationTitle = "navigationTitle";
    public static final String ConfirmTitle = "confirmTitle";
    // choose contact activity param
    public static final String NeedGroup = "needGroup";
    // choose department activity param
    public static final String ChooseDepartment = "canChooseDepartment";
    //发送广播相关Key
    public static final String BROADCAST_CHOSE_ACTION = "BROADCAST_CHOSE_ACTION_BroadcastService";
    /**
     * Broadcast action and extra keys are matched by exact text, so changing a value breaks
     * senders or receivers still using the old one.
     */
    public static final String BROADCAST_SHARE_ACTION = "BROADCAST_SHARE_ACTION_BroadcastService";
    public static final String BROADCAST_CALENDAR_PAGE_TITLE = "CalendarPageTitle_BroadcastService";
    public static final String Scene = "Scene";
    public static final String KnowledgeSilos_ChangeFile = "ChangeFile";
    /**
     * The golden-section ratio as a float constant.
     */
    public static final float GoldenSection = 0.618f;

    public static final String CALENDAR_TITLE = "Calendar_Title";
    public static final String CALENDAR_SUBTITLE = "Calendar_SubTitle";
    public static final String BROADCAST_CONTACT_MEMBERS = "BROADCAST_CONTACT_MEMBERS";
    public static final String BROADCAST_CONTACT_GROUPS = "BROADCAST_CONTACT_GROUPS";
    public static final String EntryPoint = "entrypoint";
    public static final String UPDATE_MEDIA_NODES = "updteKMSMediaNodes";
    public static final String Return2TeamAVChat = "retrun2TeamAVChat";

}
