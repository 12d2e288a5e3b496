/*
 * Plain data holder for one attendee: an id, a display name and an integer type, each behind a
 * getter and setter with no checks.
 */
package com.calrelor.im.droid.data.pojo;

public class Attender {
    private String id;//会员ID
    private String attenderName;//会员名称
    /**
     * As a primitive it reads 0 until set, which is not one of the listed codes.
     */
    private int attenderType;//会员类型（1=圈子会员，2=组织内部会员，）（NotNull）

    public String getAttenderName() {
        return attenderName;
    }

    public void setAttenderName(String attenderName) {
        this.attenderName = attenderName;
    }

    public int getAttenderType() {
        return attenderType;
    }

    public void setAttenderType(int attenderType) {
        this.attenderType = attenderType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
