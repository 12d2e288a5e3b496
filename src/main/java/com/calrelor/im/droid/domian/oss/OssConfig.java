/*
 * Holds the settings for one OSS file transfer: endpoint, STS credentials, bucket, object key,
 * callback values and local file details, plus integer codes for transfer and token results.
 * BuildConfig fills an instance from a string-keyed map, and all later reads go through the
 * getters. getAuthServerUrl builds a query on the STS server URL from the user token, object key,
 * scene name and upload values. getFileUrl adds a timestamp to the full URL. getRealPathFromUri
 * resolves a content URI to a file path through MediaStore. The class is Serializable, so
 * instances can be passed on whole.
 */
package com.calrelor.im.droid.domian.oss;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.calrelor.im.droid.presentation.utilities.Constants;
import com.netease.nim.demo.kms.MediaNodeType;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class OssConfig implements Serializable {

    /**
     * Result codes 1 to 13 each name one outcome. FAIL is 9999, which lies outside that range.
     */
    public static final int DOWNLOAD_SUC = 1;

    public static final int DOWNLOAD_Fail = 2;

    public static final int UPLOAD_SUC = 3;

    public static final int UPLOAD_Fail = 4;

    public static final int UPLOAD_PROGRESS = 5;

    public static final int LIST_SUC = 6;

    public static final int HEAD_SUC = 7;

    public static final int RESUMABLE_SUC = 8;

    public static final int SIGN_SUC = 9;

    public static final int BUCKET_SUC = 10;

    public static final int GET_STS_SUC = 11;

    public static final int MULTIPART_SUC = 12;

    public static final int STS_TOKEN_SUC = 13;

    public static final int FAIL = 9999;

    public static final int REQUESTCODE_AUTH = 10111;
    /**
     * This evaluates to 10112, one above REQUESTCODE_AUTH, so the two request codes stay distinct.
     */
    public static final int REQUESTCODE_LOCALPHOTOS = REQUESTCODE_AUTH + 1;

    /**
     * This is the default endpoint. BuildConfig replaces it only when the map holds a non-empty
     * "endpointUrl".
     */
    private String ossEndPoint = "http://oss-cn-shanghai.aliyuncs.com";
    private String ossCallbackUrl = "https://space-api.files.example/oss/notify/put/object";

    /**
     * The value is built when the instance is created, from Constants.SpaceApi. It is the base of
     * getAuthServerUrl.
     */
    private String stsServerUrl = Constants.SpaceApi + "/file/oss/sts";


    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * BuildConfig overwrites both values from the map keys "id" and "secret". A missing key gives
     * "".
     */
    private String ossAccessKeyId = "<yourAccessKeyId>";
    private String ossAccessKeySecret = "<yourAccessKeySecret>";

    private String userToken;

    private String sceneName;

    private String fileDir;

    private String fileName;

    private String fileExt;

    private String objectKey;

    private String region;

    private String stsUrlPrefix;

    private String callbackUrl;

    private String callbackVar;

    private String upload;

    /**
     * "false" survives only on instances not built from a map. BuildConfig stores "" when the map
     * has no "needAuth" key.
     */
    private String needAuth = "false";

    /**
     * The ${...} placeholders, including the custom ${x:var1}, stay as literal text. Nothing in
     * this class fills them in.
     */
    private String callbackBody = "{\"bucket\":${bucket},\"object\":${object}," +
            "\"mimeType\":${mimeType},\"size\":${size},\"etag\": ${etag},\"var1\":${x:var1}}";
    private File file;

    /**
     * Defaults to true. Only setDownloadNeedResume changes it.
     */
    private boolean downloadNeedResume = true;

    /**
     * bucketName and bucketname differ only in case. BuildConfig fills bucketName from the
     * "bucketName" key, while bucketname is set only through setBucketname.
     */
    private String bucketName;

    private String bucketname;

    private  long fileSize;

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    private String url;
    private String urlPath;

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    public String getStorageType() {
        return storageType;
    }

    public void setStorageType(String storageType) {
        this.storageType = storageType;
    }

    public String getBucketname() {
        return bucketname;
    }

    public void setBucketname(String bucketname) {
        this.bucketname = bucketname;
    }

    private String fileId;

    private  String fullName;

    private  String fullUrl;

    private  String  storageType;

    public boolean isDownloadNeedResume() {
        return downloadNeedResume;
    }

    public void setDownloadNeedResume(boolean downloadNeedResume) {
        this.downloadNeedResume = downloadNeedResume;
    }

    private String securityToken;
    /**
     * BuildConfig fills securityToken from the map key "token". expiration is set only through its
     * setter.
     */
    private String expiration;

    private String parentId;
    private Integer sortId;

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public Integer getSortId() {
        return sortId;
    }

    public void setSortId(Integer sortId) {
        this.sortId = sortId;
    }

    private String knowledgeBaseId;

    private String knowledgeBaseFileId;

    public String getKnowledgeBaseId() {
        return knowledgeBaseId;
    }

    public String getKnowledgeBaseFileId() {
        return knowledgeBaseFileId;
    }

    public void setKnowledgeBaseFileId(String knowledgeBaseFileId) {
        this.knowledgeBaseFileId = knowledgeBaseFileId;
    }

    public void setKnowledgeBaseId(String knowledgeBaseId) {
        this.knowledgeBaseId = knowledgeBaseId;
    }

    /**
     * There is only one constant. A null transferType means no transfer type was set.
     */
    public enum TransferType {
        TransferTypeFromKMSMediaNode,
    }

    private TransferType transferType;

    public TransferType getTransferType() {
        return transferType;
    }

    public void setTransferType(TransferType transferType) {
        this.transferType = transferType;
    }

    public MediaNodeType getType() {
        return type;
    }

    public void setType(MediaNodeType type) {
        this.type = type;
    }

    private MediaNodeType type;

    /**
     * Defaults to false. BuildConfig leaves it untouched.
     */
    private boolean backgroundTask = false;

    public boolean isBackgroundTask() {
        return backgroundTask;
    }

    public void setBackgroundTask(boolean backgroundTask) {
        this.backgroundTask = backgroundTask;
    }

    public String getOssEndPoint() {
        return ossEndPoint;
    }

    public void setOssEndPoint(String ossEndPoint) {
        this.ossEndPoint = ossEndPoint;
    }

    public String getOssCallbackUrl() {
        return ossCallbackUrl;
    }

    public void setOssCallbackUrl(String ossCallbackUrl) {
        this.ossCallbackUrl = ossCallbackUrl;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public String getStsServerUrl() {
        return stsServerUrl;
    }

    public void setStsServerUrl(String stsServerUrl) {
        this.stsServerUrl = stsServerUrl;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getOssAccessKeyId() {
        return ossAccessKeyId;
    }

    public void setOssAccessKeyId(String ossAccessKeyId) {
        this.ossAccessKeyId = ossAccessKeyId;
    }

    public String getOssAccessKeySecret() {
        return ossAccessKeySecret;
    }

    public void setOssAccessKeySecret(String ossAccessKeySecret) {
        this.ossAccessKeySecret = ossAccessKeySecret;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getFileDir() {
        return fileDir;
    }

    public void setFileDir(String fileDir) {
        this.fileDir = fileDir;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileExt() {
        return fileExt;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getStsUrlPrefix() {
        return stsUrlPrefix;
    }

    public void setStsUrlPrefix(String stsUrlPrefix) {
        this.stsUrlPrefix = stsUrlPrefix;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getCallbackVar() {
        return callbackVar;
    }

    public void setCallbackVar(String callbackVar) {
        this.callbackVar = callbackVar;
    }

    public String getUpload() {
        return upload;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }

    public String getCallbackBody() {
        return callbackBody;
    }

    public void setCallbackBody(String callbackBody) {
        this.callbackBody = callbackBody;
    }

    public String getNeedAuth() {
        return needAuth;
    }

    public void setNeedAuth(String needAuth) {
        this.needAuth = needAuth;
    }

    /**
     * Values are URL-encoded, and a null field shows up as the text "null". Example:
     * "<sts>?apiToken=T&objectKey=a%2Fb.jpg&sceneName=S&upload=U".
     */
    public String getAuthServerUrl() {
        StringBuffer sb = new StringBuffer();
        // The STS server URL is appended without encoding. Only the four parameter values pass
        // through encodeParam, always in the order apiToken, objectKey, sceneName, upload.
        return sb.append(this.getStsServerUrl()).append("?").append("apiToken=").append(encodeParam(this.getUserToken())).append("&objectKey=").append(encodeParam(this.getObjectKey())).append("&sceneName=").append(encodeParam(this.getSceneName())).append("&upload=").append(encodeParam(this.getUpload())).toString();
    }

    /**
     * String.valueOf turns null into the text "null" before encoding, so this never returns null.
     * If the UTF-8 encoding throws, the raw text is returned instead.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }


    /**
     * A null map returns an instance with only the field defaults. Otherwise each key is read
     * through getStringFromMap, so a missing key becomes "" and no field set here is null. Several
     * keys differ from their field names: "id", "secret", "token" and "endpointUrl".
     */
    public static OssConfig BuildConfig(HashMap<String, Object> _map) {
        OssConfig ossConfig = new OssConfig();
        if (_map!=null) {

            ossConfig.userToken = getStringFromMap("userToken", _map);
            ossConfig.sceneName = getStringFromMap("sceneName", _map);
            ossConfig.fileDir = getStringFromMap("fileDir", _map);
            ossConfig.fileName = getStringFromMap("fileName", _map);
            ossConfig.fileExt = getStringFromMap("fileExt", _map);
            ossConfig.objectKey = getStringFromMap("objectKey", _map);
            ossConfig.region = getStringFromMap("region", _map);
            //添加bucketName
            ossConfig.bucketName = getStringFromMap("bucketName", _map);
            ossConfig.callbackUrl = getStringFromMap("callbackUrl", _map);
            ossConfig.callbackVar = getStringFromMap("callbackVar", _map);
            ossConfig.needAuth = getStringFromMap("needAuth", _map);
            // turn a file:/// URI into a plain path
            ossConfig.fileDir = ossConfig.fileDir.replace("file:///", "/");


            // The key is looked up twice. A missing or empty value keeps the default endpoint.
            if ((getStringFromMap("endpointUrl", _map)).length() > 0) {
                ossConfig.ossEndPoint = getStringFromMap("endpointUrl", _map);
            }
            ossConfig.fileId= getStringFromMap("fileId", _map);
            ossConfig.fullName = getStringFromMap("fullName", _map);
            ossConfig.fullUrl = getStringFromMap("fullUrl", _map);
            ossConfig.ossAccessKeyId = getStringFromMap("id", _map);
            ossConfig.ossAccessKeySecret = getStringFromMap("secret", _map);
            ossConfig.storageType = getStringFromMap("storageType", _map);
            ossConfig.securityToken = getStringFromMap("token", _map);
            ossConfig.knowledgeBaseFileId = getStringFromMap("knowledgeBaseFileId", _map);
            // The comparison is case-sensitive. For example, with storageType "oss", region
            // "oss-cn-shanghai" becomes "oss-cn-shanghai.aliyuncs.com". Any other storage type
            // keeps the region as given, and a missing region turns into ".aliyuncs.com".
            if (ossConfig.storageType.equals("oss")) {
                ossConfig.region = ossConfig.region + ".aliyuncs.com";
            }
            ossConfig.url = getStringFromMap("url", _map);
            ossConfig.urlPath = getStringFromMap("urlPath", _map);
        }
        return ossConfig;
    }

    // 根据Uri查询real path
    public static String getRealPathFromUri(Context context, Uri uri) {
        // Returns the DATA column of the first row, or the URI path when there is none. The cursor is closed in finally even when the
        // lookup throws.
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            // A null cursor and a missing DATA column both give -1. The next check treats that the
            // same as an empty result.
            int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // moveToFirst is false for an empty cursor. In that case, and when there is no column,
            // the URI's own path is returned; for a file URI, that is the file path.
            if (column_index < 0 || !cursor.moveToFirst()) {
                return uri.getPath();
            }
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the toString of the stored value, or "" when the key is absent or maps to null. The
     * map itself must not be null.
     */
    public static String getStringFromMap(String key, HashMap<String, Object> map) {
        Object obj = map.get(key);
        return obj != null ? obj.toString() : "";
    }

    /**
     * The timestamp is read anew on each call. For example, fullUrl "a/b.png" at time 1234 gives
     * "a/b.png?t=1234". A null fullUrl gives "null?t=1234".
     */
    public String getFileUrl(){
        long now = System.currentTimeMillis();
        return this.fullUrl+"?t="+now;
    }
    public  String getFileId(){
        return this.fileId;
    }



}
