/*
 * Gathers static helpers for app tasks, file opening and link matching. The task helpers tell
 * tasks rooted in MainActivity apart from other tasks, which are treated as mini-apps, and they
 * move or close those tasks. Office files reach a web viewer whose address getURL builds, while
 * other files go to a download screen. The single instance holds only a weak reference to the
 * current activity, which callers set and read; the other members are static and share no state.
 */
package com.calrelor.im.droid.presentation.utilities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.media.MediaPlayer;

import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.presentation.extensions.activity.AgentWebActivity;
import com.calrelor.im.droid.presentation.extensions.enums.FileExt;
import com.calrelor.im.droid.presentation.main.activity.MainActivity;
import com.netease.nim.demo.session.activity.FileDownloadActivity;
import com.netease.nim.uikit.common.util.file.FileUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IMDHelper {

    /**
     * Created at class load, so getInstance never returns null.
     */
    private static IMDHelper sInstance = new IMDHelper();

    private IMDHelper() {
    }

    public static IMDHelper getInstance() {
        return sInstance;
    }

    /**
     * Weak so that a finished activity can still be collected; once it is, getCurrentActivity
     * yields null.
     */
    private WeakReference<Activity> sCurrentActivityWeakRef;

    /**
     * Null if nothing was ever set or the activity has been collected.
     */
    public Activity getCurrentActivity() {

        Activity currentActivity = null;
        if (sCurrentActivityWeakRef != null && sCurrentActivityWeakRef.get() != null) {

            currentActivity = sCurrentActivityWeakRef.get();
        }
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {

        sCurrentActivityWeakRef = new WeakReference<>(activity);
    }

    /**
     * True only when the task with this id has a known root activity other than MainActivity; if
     * no task matches, the result is false.
     */
    public static boolean isMiniApp(int taskId) {

        ActivityManager activityManager = (ActivityManager) AndroidKit.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> miniApp = activityManager.getAppTasks();
        //判断是否是小程序， 要是有不是主界面的， 就认为是小程序
        for (ActivityManager.AppTask at : miniApp) {
            if (at.getTaskInfo().id == taskId) {
                if (at.getTaskInfo().baseActivity != null) {
                    if (!at.getTaskInfo().baseActivity.getClassName().equals(MainActivity.class.getName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    //回到主页
    public static void backHomeFromMiniApp(final Activity activity) {

        // For each task rooted in MainActivity, sends the caller's task to the back and brings
        // that task forward together with the home screen; passing true lets a non-root activity
        // move its task.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityManager activityManager = (ActivityManager) AndroidKit.getContext().getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.AppTask> miniApp = activityManager.getAppTasks();

                for (ActivityManager.AppTask at : miniApp) {
                    if (at.getTaskInfo().baseActivity != null) {
                        if (at.getTaskInfo().baseActivity.getClassName().equals(MainActivity.class.getName())) {
                            //找到主页，移动到前台，并把当前app移到后台
                            activity.moveTaskToBack(true);
                            activityManager.moveTaskToFront(at.getTaskInfo().id, ActivityManager.MOVE_TASK_WITH_HOME);
                        }
                    }
                }
            }
        });
    }

    //后退到主页
    public static void clearMiniApp(final Activity activity) {

        // Removes every task whose known root is not MainActivity, and that can include the
        // caller's own task.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityManager activityManager = (ActivityManager) AndroidKit.getContext().getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.AppTask> miniApp = activityManager.getAppTasks();
                for (ActivityManager.AppTask at : miniApp) {
                    if (at.getTaskInfo().baseActivity != null) {
                        if (!at.getTaskInfo().baseActivity.getClassName().equals(MainActivity.class.getName())) {
                            at.finishAndRemoveTask();
                        }
                    }
                }
            }
        });
    }


    /**
     * Optional ids are appended only when non-null, so an empty string still adds an empty
     * parameter; kbId "k1" with the others null adds only &knowledgeBaseId=k1. The token sent is
     * the current team's token from the repository.
     */
    public static String getURL(String token, String fileId,
                                 String kbId, String kbFileId, String relateFileId) {
        String urlStr;
        urlStr = Constants.Web + "/mobile/office/index.html?fileid=" + fileId
                + "&token=" + Source.imdRepository.getTeam().getToken()
                + "&space_api=" + Constants.SpaceApi + "&user_api=" + Constants.UserApi + "&cal_api=" + Constants.CalApi
                + "&lang=" + Source.imdRepository.getLanguageAPIParam();
        if (kbId != null) {
            urlStr += "&knowledgeBaseId=" + kbId;
        }
        if (kbFileId != null) {
            urlStr += "&knowledgeBaseFileId=" + kbFileId;
        }
        if (relateFileId != null) {
            urlStr += "&relationFileId=" + relateFileId;
        }

        return urlStr;
    }

    /**
     * Opens the file with no knowledge-base or related ids.
     */
    public static void OpenSpaceFile(Context context, String token, String fileId) {
        OpenKnowledgeFile(context, token, fileId, null, null, null);
    }

    public static void OpenAttachmentFile(Context context, String token, String fileId) {
        // For office files the id goes into relationFileId with an empty fileid; other files go to
        // the download screen with the id. The second argument serves as the file name.
        if (!isOfficeFile(token)) {
            FileDownloadActivity.start(context, fileId, token);
            return;
        }
        OpenKnowledgeFile(context, token, "", null, null, fileId);
    }


    /**
     * Lowercases the extension first, so Report.DOCX returns true, while a pdf name falls to
     * default and returns false. The cases fall through in three groups: documents and text,
     * spreadsheets, and presentations.
     */
    public static boolean isOfficeFile(String token) {
        String extension = FileUtil.getExtensionName(token).toLowerCase();
        FileExt fileExt = FileExt.getFileExt(extension);
        switch (fileExt) {
            case doc:
            case docx:
            case docm:
            case dot:
            case dotx:
            case dotm:
            case odt:
            case fodt:
            case ott:
            case rtf:
            case txt:
            case html:
            case htm:
            case mht:
            case djvu:
            case fb2:
            case epub:
            case xps:

            case xls:
            case xlsx:
            case xlsm:
            case xlt:
            case xltx:
            case xltm:
            case ods:
            case fods:
            case ots:
            case csv:

            case pps:
            case ppsx:
            case ppsm:
            case ppt:
            case pptx:
            case pptm:
            case pot:
            case potx:
            case potm:
            case odp:
            case fodp:
            case otp:
                return true;

            default:
                return false;
        }
    }

    /**
     * Office names open the web viewer at the address from getURL; other names open the download
     * screen with the id and name.
     */
    public static void OpenKnowledgeFile(Context context, String fileName, String fileId,
                                         String kbId, String kbFileId, String relateFileId) {

        if (isOfficeFile(fileName)) {
            AgentWebActivity.newInstance(context, getURL(fileName, fileId, kbId, kbFileId, relateFileId), true);
        } else {
            FileDownloadActivity.start(context, fileId, fileName);
        }
    }


    // 根据输入框内容解析出其中的url链接并返回该url链接
     public static String UrlFromInput(final String i)
    {

        String pattern = "((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|((www.)|[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(i);
        StringBuffer url = new StringBuffer();
        while (m.find())
            url.append(m.group());
        return url.toString();
    }

    // 判断是否为URL地址的函数
    public static boolean isURL(String url) {
        String lowerUrl = url.toLowerCase();
        return lowerUrl.matches('^' + getURLRegex() + '$');
    }

    public static boolean isFileLink(String url) {

        // Since .* follows the route group, any lowercased hash route starting with office, such
        // as #/office/openfile?id=1, matches through the first alternative.
        String lowerUrl = url.toLowerCase();
        // Matches calrelor.com links whose hash route is office or office/openFile, with or without
        // a query.
        return lowerUrl.matches("^((https|http|)?://)(?:.+).imsdom.com/#/(office|office/openFile)(?:|\\?).*");
    }

    public static boolean isKMSLink(String url) {
        String lowerUrl = url.toLowerCase();
        // Same shape as isFileLink, but for the knowledgeedit and knowledge/publish routes.
        return lowerUrl.matches("^((https|http|)?://)(?:.+).imsdom.com/#/(knowledgeedit|knowledge/publish)(?:|\\?).*");

    }

    /**
     * Returns whole seconds, truncated, so 2500 ms gives 2. An IOException yields 0, and the
     * player is released either way.
     */
    public static int getAudioDuration(String filePath) {
        MediaPlayer mp = new MediaPlayer();
        int duration = 0;
        try {
            mp.setDataSource(filePath);
            mp.prepare();
            duration = mp.getDuration() / 1000;

        } catch (IOException e) {
            e.printStackTrace();
            duration=0;
        } finally {
            mp.release();
        }
        return duration;
    }

    public static String getIPRegex() {

        // Unanchored pattern: http or https in any letter case, then four dot-separated groups of
        // one to three digits and an optional port.
        return "[hH][tT]{2}[pP]([sS]?)://([0-9]{1,3}\\.){3}[0-9]{1,3}(:[0-9]{1,5})?";
    }

    public static String getURLRegex() {

        // Unanchored, because isURL adds the anchors. Host labels are lowercase only, which
        // matches isURL's lowercased input; an IP host fails because the suffix must be letters.
        return "(([hH][tT]{2}[pP][sS]?|ws|wss|ftp)://)([0-9a-z_!~*'()-]+\\.){1,3}([a-z]{2,20})(:[0-9]{1,5})?"
                + "((/[0-9a-zA-Z_!~*'()×\\.;?:@&=+$,%#,-1]+)+|/)?";
    }
}
