/*
 * Builds the UseCaseRequest objects that the interactor tasks send to the backend. Each static
 * method picks an endpoint by appending a path to one of the Constants base URLs (AssetApi,
 * SpaceApi, UserApi, CalApi, GApi). It then fills the request body with either a typed pojo (Info,
 * OssConfig, NimBaseMsg, NimPinMsg, NimSyncEvent) or a fresh HashMap keyed by the field names the
 * endpoint expects. No method keeps state: each call returns a new request and sends nothing
 * itself. Some builders read the API environment or the current team's account id from
 * Source.imdRepository, or the app version from AndroidKit, so they depend on that state being
 * available. Several builders set only a URL and no data, and two of them return a request without
 * a body when there is no current team.
 */
package com.calrelor.im.droid.domian.interactor;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calrelor.im.droid.data.pojo.Info;
import com.calrelor.im.droid.data.pojo.SyncCalendar;
import com.calrelor.im.droid.data.pojo.out.NimBaseMsg;
import com.calrelor.im.droid.data.pojo.out.NimMsgConvert;
import com.calrelor.im.droid.data.pojo.out.NimPinMsg;
import com.calrelor.im.droid.data.pojo.out.NimSyncEvent;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.executor.UseCaseRequest;
import com.calrelor.im.droid.domian.oss.OssConfig;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.calrelor.im.droid.presentation.utilities.Constants;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Request Factory for managing the UseCaseRequest
 *
 */
@SuppressWarnings("unused")
public class UseCaseRequestFactory {

    /**
     * Call the updating
     *
     */
    public static UseCaseRequest<Info> buildUpdateRequest() {
        // Version check against the asset service; the body is an Info pojo built from the running
        // app's version name.
        final UseCaseRequest<Info> version = new UseCaseRequest<>();
        final String url = Constants.AssetApi + "/version/info";
        version.setUrl(url);
        final Info info = new Info(AndroidKit.getVersionName());
        // Pipeline is fixed at 0 here and in buildApiBasicInfoRequest, which posts to the same
        // endpoint.
        info.setPipeline(0);
        // The environment is read from the repository each time this is called, so a later change
        // there affects the next request built.
        info.setEnv(Source.imdRepository.getAPIEnvironment());
        info.setSoftwareId("com.calrelor.android");
        version.setData(info);
        return version;
    }

    /**
     * Call the sts endpoint url
     *
     */
    public static UseCaseRequest<OssConfig> buildSTSRequest(OssConfig config) {
        // The STS endpoint is not fixed here; it is whatever URL the caller put into the
        // OssConfig.
        final UseCaseRequest<OssConfig> request = new UseCaseRequest<>();
        request.setUrl(config.getStsServerUrl());
        // TextUtils.isEmpty is true for both null and "", so each of these four params is sent as
        // "" rather than null. The same config object is also kept as the request data.
        request.getParams().put("apiToken", TextUtils.isEmpty(config.getUserToken()) ? "" : config.getUserToken());
        request.getParams().put("objectKey", TextUtils.isEmpty(config.getObjectKey()) ? "" : config.getObjectKey());
        request.getParams().put("sceneName", TextUtils.isEmpty(config.getSceneName()) ? "" : config.getSceneName());
        request.getParams().put("upload", TextUtils.isEmpty(config.getUpload()) ? "" : config.getUpload());
        request.setData(config);
        return request;
    }


    /**
     * 云空间/空间详细信息 Call the getObjectKey endpoint url
     *
     */
    public static UseCaseRequest<Map<String, Object>> buildOssDownloadParamsRequest(final String fileId) {
        // Single-argument overload: it fetches download info for a file alone, while the
        // two-argument overload of the same name targets /file/download/url instead.
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.SpaceApi + "/file/download/info";
        request.setUrl(url);

        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("fileId", fileId);

        request.setData(paramsMap);
        return request;
    }

    /**
     * Same body shape as the download-info request (fileId only), but it asks for the file's ETag
     * information.
     */
    public static UseCaseRequest<Map<String, Object>> buildGetFileETagParamsRequest(final String fileId) {
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.SpaceApi + "/file/etag_info";
        request.setUrl(url);

        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("fileId", fileId);
        request.setData(paramsMap);
        return request;
    }

    /**
     * 在线云盘/知识库分享信息接口 Call the getObjectKey endpoint url
     *
     */
    public static UseCaseRequest<Map<String, Object>> buildDownloadParamsRequest(final String fileId, final String knowledgeBaseId) {
        // Same endpoint as the one-argument buildOssDownloadParamsRequest, with knowledgeBaseId
        // added. A null knowledgeBaseId is still put into the map as a null value rather than left
        // out.
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.SpaceApi + "/file/download/info";
        request.setUrl(url);

        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("fileId", fileId);
        paramsMap.put("knowledgeBaseId", knowledgeBaseId);

        request.setData(paramsMap);
        return request;
    }

    /**
     * The knowledge-base builders that follow all target v2 knowledge paths under SpaceApi; this
     * one sends knowledgeBaseId and nodeId to the structure-update path.
     */
    public static UseCaseRequest<Map<String, Object>> buildKMSChangeStructureRequest(final String knowledgeBaseId, final String nodeId) {
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.SpaceApi + "/knowledge/v2/update/structure";
        request.setUrl(url);

        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("knowledgeBaseId", knowledgeBaseId);
        paramsMap.put("nodeId", nodeId);
        request.setData(paramsMap);
        return request;
    }

    /**
     * The caller's ArrayList is stored in the map itself, not copied, so later changes the caller
     * makes to that list are visible through the request data.
     */
    public static UseCaseRequest<Map<String, Object>> buildKMSCollectNodesRequest(final ArrayList<String> knowledgeBaseFileIds) {
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.SpaceApi + "/knowledge/v2/collect";
        request.setUrl(url);

        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("knowledgeBaseFileIds", knowledgeBaseFileIds);
        request.setData(paramsMap);
        return request;
    }

    public static UseCaseRequest<Map<String, Object>> buildKMSStructureInfoRequest(final String knowledgeBaseId) {
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.SpaceApi + "/knowledge/v2/structure/info";
        request.setUrl(url);

        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("knowledgeBaseId", knowledgeBaseId);
        request.setData(paramsMap);
        return request;
    }

    /**
     * Both id lists go into the body alongside knowledgeBaseId; a null list is sent as a null
     * value rather than omitted.
     */
    public static UseCaseRequest<Map<String, Object>> buildKMSCollectNodesStatesRequest(final String knowledgeBaseId, final ArrayList<String> baseFileIds, final ArrayList<String> fileIds) {
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.SpaceApi + "/knowledge/v2/file/list/ids";
        request.setUrl(url);

        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("knowledgeBaseId", knowledgeBaseId);
        paramsMap.put("baseFileIds", baseFileIds);
        paramsMap.put("fileIds", fileIds);
        request.setData(paramsMap);
        return request;
    }
    /**
     * Sends the given knowledge-base file ids to the v2 recycle endpoint. As with the collect
     * request, the list is stored by reference.
     */
    public static UseCaseRequest<Map<String, Object>> buildKMSDeleteFileToTrashRequest(final ArrayList<String> knowledgeBaseFileIds) {
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.SpaceApi + "/knowledge/v2/recycle/file";
        request.setUrl(url);

        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("knowledgeBaseFileIds", knowledgeBaseFileIds);
        request.setData(paramsMap);
        return request;
    }
    /**
     * 在线云盘、知识库下载地址接口
     *
     */
    public static UseCaseRequest<Map<String, Object>> buildOssDownloadParamsRequest(final String fileId, final String knowledgeBaseId) {
        // Two-argument overload: unlike the one-argument version it calls /file/download/url, so
        // it resolves a download address rather than file info.
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.SpaceApi + "/file/download/url";
        request.setUrl(url);

        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("fileId", fileId);
        paramsMap.put("knowledgeBaseId", knowledgeBaseId);
        request.setData(paramsMap);
        return request;
    }

    /**
     * Thumbnails are requested for a whole batch of file ids in one call.
     */
    public static UseCaseRequest<Map<String, Object>> buildThumbnailPathRequest(final ArrayList<String> fileIds) {
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.SpaceApi + "/knowledge/v2/thumbnail";
        request.setUrl(url);

        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("fileIds", fileIds);
        request.setData(paramsMap);
        return request;
    }

    /**
     * 在线云盘-选择文件上传生成fileId
     *
     */
    public static UseCaseRequest<Map<String, Object>> buildUploadFileParamsRequest(final String fileName, final int uploadType, final HashMap extraParams) {
        // The body starts as a copy of extraParams, or as an empty map when extraParams is null,
        // so the puts and the remove below never modify the caller's map.
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.SpaceApi + "/file/upload";
        request.setUrl(url);

        final Map<String, Object> paramsMap;
        if (extraParams == null) {
            paramsMap = new HashMap<>();
        } else {
            paramsMap = new HashMap<>(extraParams);
        }

        // fileName and uploadType are written after the copy, so they override any keys of the
        // same name that came in through extraParams.
        paramsMap.put("fileName", fileName);
        paramsMap.put("uploadType", uploadType);
        // Any duration copied from extraParams is dropped first, so it can only come back through
        // the positive check below.
        paramsMap.remove("duration");
        //附加音频时长（仅当大于0时）
        try {
            // If extraParams is null, containsKey throws and the empty catch swallows it, leaving
            // no duration. A duration that is not an Integer fails the cast and is skipped the
            // same way. For example, a duration of 45 is kept, while 0 or -1 ends up absent.
            if (extraParams.containsKey("duration")) {
                if ((int) extraParams.get("duration") > 0) {
                    paramsMap.put("duration", extraParams.get("duration"));
                }
            }
        } catch (Exception e) {

        }

        request.setData(paramsMap);
        return request;
    }


    /**
     * Only the theme is sent. It is written into the request's params map, and the map returned by
     * getParams is then passed to setData as the body.
     */
    public static UseCaseRequest<Map<String, String>> buildMeetingCreateRequest(final String theme) {
        final UseCaseRequest<Map<String, String>> request = new UseCaseRequest<>();
        final String url = Constants.UserApi + "/user/create/video";
        request.setUrl(url);
        request.getParams().put("theme", theme);

        request.setData(request.getParams());
        return request;
    }

    /**
     * toList is a raw ArrayList stored as given; its element type is not checked here.
     */
    public static UseCaseRequest<Map<String, Object>> buildMeetingTransmitRequest(final String channelId, final ArrayList toList) {
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.UserApi + "/user/transmit/video";
        request.setUrl(url);
        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("channelId", channelId);
        paramsMap.put("toList", toList);
        request.setData(paramsMap);
        return request;
    }

    /**
     * 会议解散
     *
     */
    public static UseCaseRequest<Map<String, Object>> buildMeetingDismissRequest(final String channelName) {
        // Dismissal is keyed by channelName, while buildMeetingTransmitRequest keys by channelId.
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.UserApi + "/user/end/video";
        request.setUrl(url);
        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("channelName", channelName);
        request.setData(paramsMap);
        return request;
    }

    /**
     * 会议成员控制
     *
     */
    public static UseCaseRequest<Map<String, Object>> buildMeetingControlRequest(final String channelName, final int controlId, final String controlData, String targetAccid) {
        // Single-member control: controlId and controlData are passed through unchanged, and
        // targetAccid names the one member affected.
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.UserApi + "/user/meeting/manager/control";
        request.setUrl(url);
        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("channelName", channelName);
        paramsMap.put("controlId", controlId);
        paramsMap.put("controlData", controlData);
        paramsMap.put("targetAccid", targetAccid);
        request.setData(paramsMap);
        return request;
    }

    /**
     * 批量会议成员控制
     *
     */
    public static UseCaseRequest<Map<String, Object>> buildMeetingControlMultiRequest(final String channelName, final int controlId, final String controlData, List<String> targetAccid, int targetRange) {
        // Batch variant of buildMeetingControlRequest with the same keys, except that targetAccid
        // carries a list and targetRange is added. All values are passed through without checks.
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.UserApi + "/user/meeting/manager/control/multi";
        request.setUrl(url);
        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("channelName", channelName);
        paramsMap.put("controlId", controlId);
        paramsMap.put("controlData", controlData);
        paramsMap.put("targetAccid", targetAccid);
        paramsMap.put("targetRange", targetRange);
        request.setData(paramsMap);
        return request;
    }

    public static UseCaseRequest<Map<String, Object>> buildApiBasicInfoRequest() {
        // Unlike buildUpdateRequest, the environment here is a fixed string rather than a value
        // read from the repository, and the body is a plain map with the same four fields.
        final String env = "release/1.27@production";
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.AssetApi + "/version/info";
        request.setUrl(url);
        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("softwareId", "com.calrelor.android");
        paramsMap.put("versionId", AndroidKit.getVersionName());
        paramsMap.put("env", env);
        paramsMap.put("pipeline", 0);
        request.setData(paramsMap);
        return request;
    }


    /**
     * Every chatmark builder in this class sends chatmarkType 1; this one lists the entries of
     * that type.
     */
    public static UseCaseRequest<Map<String, Object>> buildGetTopSessionsRequest() {
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.UserApi + "/user/chatmark/list";
        request.setUrl(url);

        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("chatmarkType", 1);

        request.setData(paramsMap);
        return request;
    }

    public static UseCaseRequest<Map<String, Object>> buildAddTopSessionsRequest(final String imAccidMark, final String imTidMark) {
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.UserApi + "/user/add/chatmark";
        request.setUrl(url);

        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("chatmarkType", 1);
        // getTeam() is dereferenced here without a null check, so a current team must exist before
        // this is called. The other chatmark builders do not read the team.
        paramsMap.put("imAccid", Source.imdRepository.getTeam().getImAccid());
        paramsMap.put("imAccidMark", imAccidMark);
        paramsMap.put("imTidMark", imTidMark);
        request.setData(paramsMap);
        return request;
    }

    public static UseCaseRequest<Map<String, Object>> buildRemoveTopSessionsRequest(final String imAccidMark, final String imTidMark) {
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.UserApi + "/user/remove/chatmark";
        request.setUrl(url);

        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("chatmarkType", 1);
        // Removal sends only the marks; unlike the add request, it includes no imAccid for the
        // current user.
        paramsMap.put("imAccidMark", imAccidMark);
        paramsMap.put("imTidMark", imTidMark);
        request.setData(paramsMap);
        return request;
    }

    public static UseCaseRequest<Map<String, Object>> buildBeFrontTopSessionsRequest(final String imAccidMark, final String imTidMark) {
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.UserApi + "/user/move/chatmark";
        request.setUrl(url);

        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("chatmarkType", 1);
        // moveType is fixed at 1; no other move type is built in this class.
        paramsMap.put("moveType", 1);
        paramsMap.put("imAccidMark", imAccidMark);
        paramsMap.put("imTidMark", imTidMark);
        request.setData(paramsMap);
        return request;
    }

    /**
     * 解析会话消息中的url的标题与信息
     *
     */
    public static UseCaseRequest<Map<String, Object>> buildUrlRequest(final String msgId, final String toId, final int type, final String url) {
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        // The parameter already uses the name url, so the endpoint goes in interfaceUrl. The url
        // parameter is the link whose title and info are to be resolved.
        final String interfaceUrl = Constants.UserApi + "/user/web/info";
        request.setUrl(interfaceUrl);

        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("msgId", msgId);
        paramsMap.put("toId", toId);
        paramsMap.put("type", type);
        paramsMap.put("url", url);
        request.setData(paramsMap);
        return request;
    }

    public static UseCaseRequest<Map<String, Object>> buildFileUrlRequest(final String msgId, final String receiverId, final int receiverType, final String url, final String fileId) {
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        // Posts to the same parse endpoint as the first buildSetFileAuthRequest overload, but it
        // always flags the file as a cloud file and sends no changeAuth.
        final String interfaceUrl = Constants.SpaceApi + "/file/parse/file/url";
        request.setUrl(interfaceUrl);

        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("msgId", msgId);
        paramsMap.put("receiverId", receiverId);
        paramsMap.put("receiverType", receiverType);
        paramsMap.put("url", url);
        //是否是云盘文件
        paramsMap.put("isCloudFile", true);
        paramsMap.put("fileId", fileId);

        request.setData(paramsMap);
        return request;
    }


    public static UseCaseRequest<Map<String, Object>> buildKMSLinkMsgInfoRequest(final String shortUrl, final String knowledgeBaseId) {
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String interfaceUrl = Constants.SpaceApi + "/knowledge/v2/pub/info";
        request.setUrl(interfaceUrl);

        final Map<String, Object> paramsMap = new HashMap<>();
        // Null arguments are left out of the body instead of being sent as null; when both are
        // null, the body is an empty map.
        if (shortUrl != null)
            paramsMap.put("shortUrl", shortUrl);
        if (knowledgeBaseId != null)
            paramsMap.put("knowledgeBaseId", knowledgeBaseId);

        request.setData(paramsMap);
        return request;
    }

    /**
     * 收藏消息
     *
     */
    public static UseCaseRequest<NimBaseMsg> buildCollectionRequest(final String imAccidFrom, final String imTidFrom, final long bookmarkMsgid, final NimMsgConvert convert) {
        final UseCaseRequest<NimBaseMsg> request = new UseCaseRequest<>();
        // With no current team, the request is returned with neither a URL nor data, so the caller
        // gets back an empty request rather than an exception.
        if (Source.imdRepository.getTeam() != null) {
            final NimBaseMsg nimBaseMsg = new NimBaseMsg();
            final String imAccid = Source.imdRepository.getTeam().getImAccid();
            final String url = Constants.UserApi + "/user/collect/msg";
            request.setUrl(url);
            nimBaseMsg.setImAccid(imAccid);
            nimBaseMsg.setImAccidFrom(imAccidFrom);
            nimBaseMsg.setImTidFrom(imTidFrom);
            nimBaseMsg.setBookmarkMsgid(bookmarkMsgid);
            // fastjson serializes the converted message into a JSON string, so the description
            // field holds text, not a nested object.
            nimBaseMsg.setBookmarkDesc(JSON.toJSONString(convert));
            request.setData(nimBaseMsg);
        }
        return request;
    }

    /**
     * 上线信号
     */
    public static UseCaseRequest<Map<String, Object>> buildOnlineHeartRequest() {
        // The heartbeat carries only the URL; no data is set.
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.UserApi + "/user/heart";
        request.setUrl(url);
        return request;
    }

    /**
     * 群消息消息、账号、会话、来源
     *
     */
    public static UseCaseRequest<NimPinMsg> buildPinRequest(final String imAccidSender, final String imAccidFrom, final String imTidFrom, final long pinMsgid, final long msgTime, final NimMsgConvert convert) {
        final UseCaseRequest<NimPinMsg> request = new UseCaseRequest<>();
        final String url = Constants.UserApi + "/user/pin/msg";
        // The URL is set before the team check, so with no current team the request has a URL but
        // no data. buildCollectionRequest, by contrast, leaves both unset.
        request.setUrl(url);
        if (Source.imdRepository.getTeam() != null) {
            final NimPinMsg nimPinMsg = new NimPinMsg();
            nimPinMsg.setImAccid(Source.imdRepository.getTeam().getImAccid());
            nimPinMsg.setImAccidFrom(imAccidFrom);
            nimPinMsg.setImAccidSender(imAccidSender);
            nimPinMsg.setImTidFrom(imTidFrom);
            nimPinMsg.setPinMsgid(pinMsgid);
            // As with collections, fastjson serializes the converted message into a string field.
            nimPinMsg.setPinDesc(JSON.toJSONString(convert));
            nimPinMsg.setMsgTime(msgTime);
            request.setData(nimPinMsg);
        }
        return request;
    }

    /**
     * 我收藏的消息列表
     *
     */
    public static UseCaseRequest<Map<String, Object>> buildCollectionListRequest() {
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.UserApi + "/user/collect/list";
        request.setUrl(url);
        // An empty map is set as the data so the request still carries a body even though there
        // are no parameters.
        request.setData(new HashMap<String, Object>());

        return request;
    }

    /**
     * 消息来源、账号、账号类型
     *
     */
    public static UseCaseRequest<Map<String, Object>> buildPinListRequest(final String imTidFrom, final String imAccidFrom, final String imAccid) {
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.UserApi + "/user/pin/list";
        request.setUrl(url);

        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("imTidFrom", imTidFrom);
        paramsMap.put("imAccidFrom", imAccidFrom);
        paramsMap.put("imAccid", imAccid);
        request.setData(paramsMap);

        return request;
    }

    public static UseCaseRequest<Map<String, Object>> buildSyncCalendar() {
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.CalApi + "/calendar/my/calendar";
        request.setUrl(url);
        // The calendar list takes no parameters, but an empty map is still sent as the body.
        request.setData(new HashMap<String, Object>());

        return request;
    }

    public static UseCaseRequest<NimSyncEvent> buildSyncEventList(final List<SyncCalendar> items) {
        Source.imdRepository.getLastSyncEventList();
        // The window runs from 7 days before now to 30 days after. 7*24*60*60*1000 is 604,800,000
        // ms and 30 days is 2,592,000,000 ms. The L suffix keeps the arithmetic in long, because
        // 2,592,000,000 exceeds the int maximum of 2,147,483,647.
        final long startTime = TimeUtil.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000;
        final NimSyncEvent nimSyncEvent = new NimSyncEvent();
        nimSyncEvent.setStartTime(startTime);
        // The clock is read separately for the start and the end, so the span can differ from
        // exactly 37 days by the time elapsed between the two calls.
        nimSyncEvent.setEndTime(TimeUtil.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000);
        List<Map<String, Object>> calendarList = new ArrayList<>();
        // items must not be null, because the for-each loop dereferences it; an empty list yields
        // an empty calendarList. Each entry carries only calendarId and type and is marked isMine
        // true.
        for (SyncCalendar item : items) {
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("calendarId", item.getCalendarId());
            paramsMap.put("type", item.getType());
            paramsMap.put("isMine", true);
            calendarList.add(paramsMap);
        }
        nimSyncEvent.setCalendarList(calendarList);

        final UseCaseRequest<NimSyncEvent> request = new UseCaseRequest<>();
        final String url = Constants.CalApi + "/calendar/event/list";
        request.setUrl(url);
        request.setData(nimSyncEvent);

        return request;
    }

    /**
     * 获取云盘文件访问权限
     *
     */
    public static UseCaseRequest<Map<String, Object>> buildGetFileAuthRequest(final String fileId, final String shareId, final int shareType) {
        // fileId, shareId and shareType are passed as given to the file-auth check.
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.SpaceApi + "/file/url/auth";
        request.setUrl(url);

        final Map<String, Object> params = new HashMap<>();
        params.put("fileId", fileId);
        params.put("shareId", shareId);
        params.put("shareType", shareType);
        request.setData(params);

        return request;
    }

    /**
     * 云盘文件加权限/权限审核
     *
     *  file/parse/file/url带权限审核接口
     * */
    public static UseCaseRequest<Map<String, Object>> buildSetFileAuthRequest(final String fileId,
                                                                              final String msgId,
                                                                              final String receiverId,
                                                                              final String url,
                                                                              final int changeAuth,
                                                                              final int receiverType) {

        // This first overload posts to the file-parse endpoint that buildFileUrlRequest also uses,
        // adding changeAuth. The two overloads are told apart only by their parameter lists.
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String apiUrl = Constants.SpaceApi + "/file/parse/file/url";
        request.setUrl(apiUrl);
        final Map<String, Object> params = new HashMap<>();
        params.put("fileId", fileId);
        params.put("msgId", msgId);
        params.put("receiverId", receiverId);
        params.put("url", url);
        params.put("changeAuth", changeAuth);
        params.put("receiverType", receiverType);
        request.setData(params);

        return request;
    }
    /**
     *云盘文件加权限权限审核接口*/
    public static UseCaseRequest<Map<String, Object>> buildSetFileAuthRequest(final String fileId,
                                                                              final String id,
                                                                              final int modeType,
                                                                              final int type) {

        // The second overload posts to a different endpoint, /file/update/session/auth, with id,
        // modeType and type; none of the int values are checked here.
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String apiUrl = Constants.SpaceApi + "/file/update/session/auth";
        request.setUrl(apiUrl);
        final Map<String, Object> params = new HashMap<>();
        params.put("fileId", fileId);
        params.put("id", id);
        params.put("modeType", modeType);
        params.put("type", type);
        request.setData(params);

        return request;
    }
    /**
     * 获取TAB菜单内容配置
     */
    public static UseCaseRequest<Map<String, Object>> buildTabBarConfigRequest() {
        // Only the URL is set; the request has no body data.
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.UserApi + "/user/member_app_menu_layout";
        request.setUrl(url);

        return request;
    }

    /**
     * 获取消息Pin状态
     *
     */
    public static UseCaseRequest<Map<String, Object>> buildIsPinRequest(final long pinMsgid) {
        // pinMsgid is a long here and is stored in the map as a boxed Long.
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.UserApi + "/user/pin/info";

        request.setUrl(url);

        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("pinMsgid", pinMsgid);
        request.setData(paramsMap);
        return request;
    }

    /**
     * 取消Pin消息
     *
     */
    public static UseCaseRequest<Map<String, Object>> buildUnPinRequest(final String imTid, final String imAccid, final String pinMsgid) {
        // Here pinMsgid is a String, unlike buildIsPinRequest, which takes a long, so the type of
        // the body value differs between the two.
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.UserApi + "/user/un/pin";

        request.setUrl(url);

        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("imTid", imTid);
        paramsMap.put("imAccid", imAccid);
        paramsMap.put("pinMsgid", pinMsgid);

        request.setData(paramsMap);
        return request;
    }

    /**
     * 获取考试结果信息
     *
     */
    public static UseCaseRequest<Map<String, Object>> buildGetExamPaperRequest(final String courseMemberExamId) {
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        // Exam results come from the GApi base URL, not from the user or space services.
        final String url = Constants.GApi + "/training/v1/course/exam/member/answer";

        request.setUrl(url);

        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("courseMemberExamId", courseMemberExamId);

        request.setData(paramsMap);
        return request;
    }

    /**
     * 移出收藏消息
     *
     */
    public static UseCaseRequest<Map<String, Object>> buildRmCollectionMsgRequest(final String bookmarkMsgid) {
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        // bookmarkMsgid is taken as a String here, while buildCollectionRequest takes it as a
        // long.
        final String url = Constants.UserApi + "/user/remove/collect";

        request.setUrl(url);

        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("bookmarkMsgid", bookmarkMsgid);

        request.setData(paramsMap);
        return request;
    }

    public static UseCaseRequest<Map<String, Object>> buildForwardMsgRequest(final String msg, final String[] imAccids, final String[] groupIds) {
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.UserApi + "/user/mass/hair";

        request.setUrl(url);

        final Map<String, Object> paramsMap = new HashMap<>();
        // msg must be a JSON object string. fastjson parses it into a HashMap, so the message goes
        // out as a nested object rather than as text.
        paramsMap.put("msg", (HashMap<String, String>) JSON.parseObject(msg, HashMap.class));
        // Arrays.asList throws on a null array, so imAccids and groupIds must be non-null.
        // Wrapping the result in an ArrayList gives a resizable copy instead of a fixed-size view
        // of the array.
        paramsMap.put("imAccids", new ArrayList<>(Arrays.asList(imAccids)));
        paramsMap.put("groupIds", new ArrayList<>(Arrays.asList(groupIds)));
        request.setData(paramsMap);
        return request;
    }

    public static UseCaseRequest<Map<String, Object>> buildGetMemberIdsRequest(final ArrayList<String> imAccids) {
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.UserApi + "/user/member/ids";
        request.setUrl(url);

        final Map<String, Object> paramsMap = new HashMap<>();
        // The list of IM account ids is stored without copying.
        paramsMap.put("imAccids", imAccids);
        request.setData(paramsMap);
        return request;
    }

    public static UseCaseRequest<Map<String, Object>> buildGetTeamInfoRequest() {
        // Team info takes no parameters, so only the URL is set.
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.UserApi + "/user/team_info";
        request.setUrl(url);

        return request;
    }

    /**
     * 发布链接相关：获取链接状态
     *
     */
    public static UseCaseRequest<Map<String, Object>> buildGetPubLinkStatusRequest(final String fileId, final String teamMemberId) {
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        // The link-status request and the approval request below are both keyed by fileId and
        // teamMemberId.
        final String url = Constants.SpaceApi + "/space/apply/link/auth/status";

        request.setUrl(url);

        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("fileId", fileId);
        paramsMap.put("teamMemberId", teamMemberId);

        request.setData(paramsMap);
        return request;
    }

    public static UseCaseRequest<Map<String, Object>> buildVerifyPubLinkStatusRequest(final String fileId, final String teamMemberId, final Integer mode) {
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.SpaceApi + "/space/approve/link/auth";

        request.setUrl(url);

        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("fileId", fileId);
        paramsMap.put("teamMemberId", teamMemberId);
        // mode is an Integer, so null is accepted and put into the map as a null value.
        paramsMap.put("mode", mode);

        request.setData(paramsMap);
        return request;
    }

    /**
     * 获取任务信息
     *
     */
    public static UseCaseRequest<Map<String, Object>> buildGetMissionInfoRequest(final String missionId) {
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        // The mission and audit lookups both use the GApi base URL with a single id in the body.
        final String url = Constants.GApi + "/mission/v2/info";

        request.setUrl(url);

        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("missionId", missionId);

        request.setData(paramsMap);
        return request;
    }

    public static UseCaseRequest<Map<String, Object>> buildGetAuditStatusRequest(final String auditId) {
        final UseCaseRequest<Map<String, Object>> request = new UseCaseRequest<>();
        final String url = Constants.GApi + "/audit/v1/audit/status/info";

        request.setUrl(url);

        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("auditId", auditId);

        request.setData(paramsMap);
        return request;
    }
}
