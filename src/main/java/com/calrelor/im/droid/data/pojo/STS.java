/*
 * Holds five string fields, a status code plus key, secret, token and expiration values, with
 * isSuccessful as its only logic.
 */
package com.calrelor.im.droid.data.pojo;

public class STS {
    private String StatusCode;
    private String AccessKeyId;
    private String AccessKeySecret;
    private String SecurityToken;
    private String Expiration;

    public String getStatusCode() {
        return StatusCode;
    }

    public void setStatusCode(String statusCode) {
        StatusCode = statusCode;
    }

    public String getAccessKeyId() {
        return AccessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        AccessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return AccessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        AccessKeySecret = accessKeySecret;
    }

    public String getSecurityToken() {
        return SecurityToken;
    }

    public void setSecurityToken(String securityToken) {
        SecurityToken = securityToken;
    }

    public String getExpiration() {
        return Expiration;
    }

    public void setExpiration(String expiration) {
        Expiration = expiration;
    }
    /**
     * String.valueOf turns a null StatusCode into "null", so an absent code counts as failure.
     * Only the exact text "200" passes, so " 200" or "200.0" fail.
     */
    public boolean isSuccessful(){
        return "200".equals(String.valueOf(StatusCode));
    }
}
