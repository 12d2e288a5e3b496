/*
 * Stand-in for the IM cloud SDK (not served): an account's profile as the in-memory cloud keeps it.
 */
package com.netease.nimlib.sdk.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.HashMap;
import java.util.Map;

final class CloudUser implements NimUserInfo {

    private final String account;
    private String name;
    private String avatar;
    private String signature;
    private GenderEnum gender = GenderEnum.UNKNOWN;
    private String email;
    private String birthday;
    private String mobile;
    private String extension;

    CloudUser(String account, String name) {
        this.account = account;
        this.name = name;
    }

    /**
     * Sets each given field. GENDER takes a GenderEnum or its int value; EXTEND takes a Map (kept
     * as JSON text) or text; the other fields take text.
     */
    void update(Map<UserInfoFieldEnum, Object> fields) {
        for (Map.Entry<UserInfoFieldEnum, Object> field : fields.entrySet()) {
            Object value = field.getValue();
            String text = value == null ? null : String.valueOf(value);
            switch (field.getKey()) {
                case NAME:
                    name = text;
                    break;
                case AVATAR:
                    avatar = text;
                    break;
                case SIGNATURE:
                    signature = text;
                    break;
                case GENDER:
                    gender = genderOf(value);
                    break;
                case EMAIL:
                    email = text;
                    break;
                case BIRTHDAY:
                    birthday = text;
                    break;
                case MOBILE:
                    mobile = text;
                    break;
                case EXTEND:
                    extension = value instanceof Map ? JSON.toJSONString(value) : text;
                    break;
                default:
                    break;
            }
        }
    }

    private static GenderEnum genderOf(Object value) {
        if (value instanceof GenderEnum) {
            return (GenderEnum) value;
        }
        if (value instanceof Number) {
            for (GenderEnum gender : GenderEnum.values()) {
                if (gender.getValue() == ((Number) value).intValue()) {
                    return gender;
                }
            }
        }
        return GenderEnum.UNKNOWN;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getSignature() {
        return signature;
    }

    @Override
    public GenderEnum getGenderEnum() {
        return gender;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getBirthday() {
        return birthday;
    }

    @Override
    public String getMobile() {
        return mobile;
    }

    @Override
    public String getExtension() {
        return extension;
    }

    @Override
    public Map<String, Object> getExtensionMap() {
        Map<String, Object> map = new HashMap<>();
        if (extension != null && !extension.isEmpty()) {
            try {
                JSONObject json = JSON.parseObject(extension);
                if (json != null) {
                    map.putAll(json);
                }
            } catch (RuntimeException notAnObject) {
                // The map stays empty.
            }
        }
        return map;
    }

    @Override
    public String toString() {
        return "NimUserInfo{" + account + ", " + name + "}";
    }
}
