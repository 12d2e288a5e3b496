/*
 * Holds fourteen endpoint and setting strings with plain accessors. Update.parserUpdate builds one
 * from the JSON text in Update.serverUrl, attaches it to the Update and copies every field into a
 * matching static field of Constants. A field added here therefore reaches Constants only if that
 * copy is extended too.
 */
package com.calrelor.im.droid.data.pojo;

public class ServerUrl {

    private String calApi;
    private String userApi;
    private String spaceApi;
    private String toolsApi;
    private String gApi;
    private String form;
    private String audit;
    private String web;
    /**
     * Also the value Update.getEnv returns, in place of Update's own env field.
     */
    private String env;
    private String mpShop;
    private String appcenter;
    private String customer;
    /**
     * Copied into Constants.complianceCheck, a name unlike this field's, so search for that name
     * when tracing where it is used.
     */
    private String check;
    private  String websocket;

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public String getCustomer() {
        return customer;
    }

    public String getAppcenter() {
        return appcenter;
    }

    public void setAppcenter(String appcenter) {
        this.appcenter = appcenter;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getMpShop() {
        return mpShop;
    }

    public void setMpShop(String mpShop) {
        this.mpShop = mpShop;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getWebsocket() {
        return websocket;
    }

    public void setWebsocket(String websocket) {
        this.websocket = websocket;
    }

    public String getUserApi() {
        return userApi;
    }

    public void setUserApi(String userApi) {
        this.userApi = userApi;
    }

    public String getSpaceApi() {
        return spaceApi;
    }

    public void setSpaceApi(String spaceApi) {
        this.spaceApi = spaceApi;
    }

    public String getCalApi() {
        return calApi;
    }

    public void setCalApi(String calApi) {
        this.calApi = calApi;
    }

    public String getToolsApi() {
        return toolsApi;
    }

    public void setToolsApi(String toolsApi) {
        this.toolsApi = toolsApi;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    /**
     * parserUpdate calls this accessor, with its lowercase g after get, to copy the value into
     * Constants.GApi, so renaming it means changing that call.
     */
    public String getgApi() {
        return gApi;
    }

    public void setgApi(String gApi) {
        this.gApi = gApi;
    }

    public String getAudit() {
        return audit;
    }

    public void setAudit(String audit) {
        this.audit = audit;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }
}
