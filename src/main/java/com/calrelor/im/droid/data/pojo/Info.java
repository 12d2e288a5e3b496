package com.calrelor.im.droid.data.pojo;

/**
 * Body of the /version/info request sent by UseCaseRequestFactory.buildUpdateRequest. Its keys
 * match the map that buildApiBasicInfoRequest sends to the same endpoint.
 */
public class Info {
    private String softwareId;
    private String versionId;
    private String env;
    private int pipeline;

    public Info() {
    }

    public Info(String versionId) {
        this.versionId = versionId;
    }

    public String getSoftwareId() {
        return softwareId;
    }

    public void setSoftwareId(String softwareId) {
        this.softwareId = softwareId;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public int getPipeline() {
        return pipeline;
    }

    public void setPipeline(int pipeline) {
        this.pipeline = pipeline;
    }
}
