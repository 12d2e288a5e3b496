/*
 * Wraps the JSON payload of a shared-file message and answers every query by reading keys straight
 * from that stored object. parseData keeps the object after the parent ShareAttachment has handled
 * it. packData hands the same object back, so what is read and what is written out are one
 * instance. The getters therefore need parseData to have run first.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nim.uikit.api.NimUIKit;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 共享文件
 */
public class ShareFileAttachment extends ShareAttachment {
    private JSONObject data;

    @Override
    protected void parseData(JSONObject data) {
        super.parseData(data);
        this.data = data;
    }

    @Override
    protected JSONObject packData() {
        return data;
    }

    @Override
    public String getShareName() {
        return data.getString("fileName");
    }

    public String getOwnerId() {
        return data.getString("ownerId");
    }

    public Integer getShare() {
        return data.getInteger("share");
    }
    @Override
    public String getUrl() {
        return data.getString("url");
    }
    @Override
    public String getFileId() {
        return data.getString("fileId");
    }
    @Override
    public String getFileName() {
        return data.getString("fileName");
    }

    public long getFileSize() {
        return data.getLong("fileSize");
    }

    @Override
    public int id() {
        return data.getIntValue("id");
    }

    /**
     * Looks for the current NimUIKit account in the authList array and returns that entry's auth
     * value. When several entries match, the last one wins. When none match, the result is -100:
     * for example, entries for accounts a and b with the user being c give -100.
     */
    public int getAuth() {
        String account = NimUIKit.getAccount();

        JSONArray authJSONList = data.getJSONArray("authList");
        Iterator<Object> iterator = authJSONList.iterator();
        ArrayList<Integer> authList = new ArrayList<>();
        int now = -100;
        while (iterator.hasNext()) {
            JSONObject object = (JSONObject) iterator.next();
            String imid = object.getString("imAccid");
            Integer auth = (Integer)object.get("auth");
            if(imid != null && imid.equals(account)){
                now = auth;
            }
        }
        return now;
    }

    @Override
    public String getDescription() {
        return data.getString("description");
    }
}
