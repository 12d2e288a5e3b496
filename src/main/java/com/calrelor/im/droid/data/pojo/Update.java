/*
 * Turns the update response text into an Update and publishes the endpoints held in its nested
 * server URL JSON. parserUpdate first reads the outer text as BaseEntity<Update>, then parses the
 * serverUrl string into a ServerUrl, attaches it as urls and copies each endpoint into static
 * Constants fields. getEnv needs urls set first, and getUpdateInfo needs serverTips to hold JSON
 * object text.
 */
package com.calrelor.im.droid.data.pojo;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.calrelor.im.droid.domian.entity.BaseEntity;
import com.calrelor.im.droid.presentation.utilities.Constants;

import java.util.Map;

public class Update {

    private String versionId;
    private String versionName;
    private String downloadUrl;
    private int isForce;
    private String serverTips;
    private int pipeline;
    private String serverUrl;
    private String env;
    /**
     * Stays null until setUrls or a successful parserUpdate fills it.
     */
    private ServerUrl urls;

    private int isLatest;

    /**
     * Reads env from urls rather than from the env field, so it throws NullPointerException while
     * urls is unset.
     */
    public String getEnv() {
        return urls.getEnv();
    }

    public ServerUrl getUrls() {
        return urls;
    }

    public void setUrls(ServerUrl urls) {
        this.urls = urls;
    }

    public int getPipeline() {
        return pipeline;
    }

    public void setPipeline(int pipeline) {
        this.pipeline = pipeline;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getServerTips() {
        return serverTips;
    }

    public void setServerTips(String serverTips) {
        this.serverTips = serverTips;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getIsForce() {
        return isForce;
    }

    public void setIsForce(int isForce) {
        this.isForce = isForce;
    }

    public int getIsLatest() {
        return isLatest;
    }

    public void setIsLatest(int isLatest) {
        this.isLatest = isLatest;
    }

    /**
     * Parses serverTips as a JSON object and writes one line per entry as key, space, value,
     * newline. For example {"v":"1.2"} gives "v 1.2\n". Line order follows the parsed object's
     * iteration order.
     */
    public String getUpdateInfo() {
        StringBuilder stringBuilder = new StringBuilder();
        JSONObject jsonObject = JSON.parseObject(getServerTips());
        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            stringBuilder.append(entry.getKey()).append(" ").append(entry.getValue()).append("\n");
        }
        return stringBuilder.toString();
    }

    // Parses the update response and publishes the contained server URLs to Constants.
    public static Update parserUpdate(String updateStr){
            BaseEntity entity;
            Update update = null;
            try {
                // The anonymous TypeReference keeps the Update type argument, so data is built as
                // an Update rather than a generic map, which lets the cast below succeed.
                entity = JSON.parseObject(updateStr,new TypeReference<BaseEntity<Update>>(){});
                if(entity != null && entity.isSuccessful()){
                    Object object = entity.getData();
                    // If data is null, update becomes null, the getServerUrl call throws, and the
                    // catch then returns null.
                    update = (Update)object;
                    String serverUrl = update.getServerUrl();
                    if (!TextUtils.isEmpty(serverUrl)){
                        // serverUrl is JSON text of its own and needs a second parse. Invalid text
                        // throws here and is caught, so update is returned with urls unset and
                        // Constants untouched.
                        JSONObject json = JSON.parseObject(serverUrl);
                        if (json != null){
                            ServerUrl serverUrlObj = json.toJavaObject(ServerUrl.class);
                            if (serverUrlObj != null){
                                update.setUrls(serverUrlObj);
                                // Constants are written only after ServerUrl is built. Earlier
                                // values are overwritten, with null for any key missing from the
                                // JSON.
                                Constants.CalApi = serverUrlObj.getCalApi();
                                Constants.SpaceApi = serverUrlObj.getSpaceApi();
                                Constants.Form = serverUrlObj.getForm();
                                Constants.UserApi = serverUrlObj.getUserApi();
                                Constants.GApi = serverUrlObj.getgApi();
                                Constants.ToolsApi = serverUrlObj.getToolsApi();
                                Constants.Web = serverUrlObj.getWeb();
                                Constants.Audit = serverUrlObj.getAudit();
                                Constants.mpShop = serverUrlObj.getMpShop();
                                Constants.complianceCheck = serverUrlObj.getCheck();
                                Constants.customer = serverUrlObj.getCustomer();
                                Constants.appcenter = serverUrlObj.getAppcenter();
                                Constants.websocket = serverUrlObj.getWebsocket();
                                Constants.env = serverUrlObj.getEnv();
                            }
                        }
                    }
                }
            }catch (Exception e){
                // Failures are only printed, and the method still returns: null if the failure
                // came before update was assigned.
                e.printStackTrace();
            }

            return update;
    }
}
