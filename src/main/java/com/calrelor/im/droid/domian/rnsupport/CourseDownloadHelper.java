/*
 * Bridges React Native course-download requests to the shared DownloadManager and reports progress
 * back as bridge events. Each request map holds a "catalogContent" list whose items carry a
 * contentId and an attachmentPath. addCourseDownload starts downloads, cancelCourseDownload pauses
 * them, and courseCache reports each item's local state. contentMap records which content ids wait
 * on each link, and update, which EventBus calls on the main thread for each DownloadInfo, fans
 * every download event out to those ids.
 */
package com.calrelor.im.droid.domian.rnsupport;

import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.calrelor.im.droid.domian.FileTransfer.FileTransferTask;
import com.calrelor.im.droid.domian.FileTransfer.download.Constant;
import com.calrelor.im.droid.domian.FileTransfer.download.DownloadInfo;
import com.calrelor.im.droid.domian.FileTransfer.download.DownloadManager;
import com.calrelor.im.droid.domian.FileTransfer.download.DownloadObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 负责课程下载Helper
public class CourseDownloadHelper {
    /**
     * The singleton is created eagerly. Because the constructor is public, any other instance also
     * registers with EventBus and receives the same events.
     */
    private static final CourseDownloadHelper instance = new CourseDownloadHelper();
    public static CourseDownloadHelper getInstance(){
        return instance;
    }
    public static final String contentIdKey = "contentId";
    private static final String catalogContentKey = "catalogContent";
    public static final String linkKey = "attachmentPath";
    /**
     * Maps a download link to the content ids that requested it. Several course items sharing one
     * attachment therefore share one download, and each item gets its own events.
     */
    private HashMap<String, HashSet<String>> contentMap = new HashMap<>();

    public CourseDownloadHelper(){
        EventBus.getDefault().register(this);
    }

    public void courseCache(HashMap map, Promise promise) {
        // If the key is missing or the list is empty, the promise is rejected with the bridge enum
        // name as its code and no lookup runs.
        if(!map.containsKey(catalogContentKey)){
            promise.reject(IMDReactBridgeEnum.courseCache.name(), "catalogContent is nil", Arguments.createMap());
            return;
        }
        ArrayList<HashMap> array = (ArrayList)map.get(catalogContentKey);

        if(array.size() <= 0){
            promise.reject(IMDReactBridgeEnum.courseCache.name(), "catalogContent size 0", Arguments.createMap());
            return;
        }

        courseCacheSearch(array, promise);
    }

    public void addCourseDownload(HashMap map, Promise promise) {
        if(!map.containsKey(catalogContentKey)){
            promise.reject(IMDReactBridgeEnum.courseDownload.name(), "catalogContent is nil", Arguments.createMap());
            return;
        }
        ArrayList<HashMap> array = (ArrayList)map.get(catalogContentKey);

        if(array.size() <= 0){
            promise.reject(IMDReactBridgeEnum.courseDownload.name(), "catalogContent size 0", Arguments.createMap());
            return;
        }

        downloadCourse(array);

        WritableMap resultMap = Arguments.createMap();
        resultMap.putBoolean("success", true);

        // Resolves as soon as downloads are queued, not when they finish; completion reaches React
        // Native through update.
        promise.resolve(resultMap);
    }

    public void cancelCourseDownload(HashMap map, Promise promise) {
        if(!map.containsKey(catalogContentKey)){
            // Cancel rejections also use the courseDownload name as their code.
            promise.reject(IMDReactBridgeEnum.courseDownload.name(), "catalogContent is nil", Arguments.createMap());
            return;
        }
        ArrayList<HashMap> array = (ArrayList)map.get(catalogContentKey);

        if(array.size() <= 0){
            promise.reject(IMDReactBridgeEnum.courseDownload.name(), "catalogContent size 0", Arguments.createMap());
            return;
        }

        downloadCancelCourse(array);

        WritableMap resultMap = Arguments.createMap();
        resultMap.putBoolean("success", true);

        promise.resolve(resultMap);
    }

    // 取消下载
    private void downloadCancelCourse(ArrayList<HashMap> array){
        String contentId, link;
        HashSet<String> set;
        for(HashMap map : array){
            contentId = (String)map.get(contentIdKey);
            link = (String)map.get(linkKey);
            if(TextUtils.isEmpty(link))continue;

            // Only links that DownloadManager currently tracks are paused. The content id is
            // removed from its set either way, but the link's set stays in contentMap, even when
            // it becomes empty.
            if(DownloadManager.getInstance().getDownloadUrl(link)){
                DownloadManager.getInstance().pauseDownload(link);
            }
            set = contentMap.get(link);
            if(set != null){ set.remove(contentId); }
        }
    }

    // 添加下载
    private void downloadCourse(ArrayList<HashMap> array){
        String contentId, link;
        HashSet<String> set;
        for(HashMap map : array){
            contentId = (String)map.get(contentIdKey);
            link = (String)map.get(linkKey);
            if(TextUtils.isEmpty(link))continue;

            // Only untracked links start a download, so a list holding the same link for contents
            // A and B starts one download and records both A and B under it.
            if(!DownloadManager.getInstance().getDownloadUrl(link)){
                DownloadManager.getInstance().download(link, new DownloadObserver());
            }
            set = contentMap.get(link);
            if(set == null){ set = new HashSet<>(); }
            set.add(contentId);
            contentMap.put(link, set);
        }
    }

    // 监听下载回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void update(DownloadInfo info)
    {
        int status;
        String statusDes;
        double percent;
        String url = info.getUrl();

        // Every id registered for the link receives the same status, description, file path and
        // percent.
        for(String contentId : contentMap.get(url)){
            status = info.getDownloadStatus().getCode();
            statusDes = info.getDownloadStatus().getDes();
            String filePath = info.getFilePath();
            // For example, progress 512 of total 2048 gives 25.
            percent = (info.getProgress()*100L)/info.getTotal();

            // The Progress state sends a progress event, and every other state sends a status
            // event.
            if(info.getDownloadStatus() == FileTransferTask.FileTransferState.Progress){
                IMDReactBridgeEvent.onEventCourseDownloadProgress(url, contentId, status, statusDes, filePath, percent);
            }else{
                IMDReactBridgeEvent.onEventCourseDownloadStatus(url, contentId, status, statusDes, filePath, percent);
            }
        }
    }

    // 搜索本地课程
    private void courseCacheSearch(ArrayList<HashMap> array, Promise promise){
        WritableMap map = Arguments.createMap();
        WritableArray _array = Arguments.createArray();

        String contentId, link, filePath, statusDes;
        int status;
        for(HashMap item : array){
            contentId = (String)item.get(contentIdKey);
            link = (String)item.get(linkKey);

            // Items without a link are left out of the result array, so the result can be shorter
            // than the request.
            if(TextUtils.isEmpty(link))continue;

            filePath = "";
            status = FileTransferTask.FileTransferState.None.getCode();
            statusDes = FileTransferTask.FileTransferState.None.getDes();

            // An active download reports Progress. Otherwise, the item reports Completed if its
            // file exists and None if it does not.
            if(DownloadManager.getInstance().getDownloadUrl(link)){
                status = FileTransferTask.FileTransferState.Progress.getCode();
                statusDes = FileTransferTask.FileTransferState.Progress.getDes();
            }else{
                DownloadInfo info = DownloadManager.getInstance().createDownInfo(link);
                // createDownInfo is used only to derive the file name, and completion is judged
                // solely by whether the file exists under DOWNLOAD_FILE_PATH.
                File file = new File(Constant.DOWNLOAD_FILE_PATH, info.getFileName());
                if(file.exists()){
                    status = FileTransferTask.FileTransferState.Completed.getCode();
                    statusDes = FileTransferTask.FileTransferState.Completed.getDes();
                    filePath = file.getAbsolutePath();
                }else{
                    status = FileTransferTask.FileTransferState.None.getCode();
                    statusDes = FileTransferTask.FileTransferState.None.getDes();
                }
            }

            // Each returned item keeps every input field and adds filePath, statusDes and status.
            WritableMap _map = Arguments.makeNativeMap(item);
            _map.putString("filePath", filePath);
            _map.putString("statusDes", statusDes);
            _map.putInt("status", status);
            _array.pushMap(_map);
        }

        map.putArray(catalogContentKey, _array);
        map.putBoolean("success", true);
        promise.resolve(map);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Stops EventBus delivery once the object is garbage-collected.
        EventBus.getDefault().unregister(this);
    }
}
