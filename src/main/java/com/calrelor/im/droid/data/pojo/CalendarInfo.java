/*
 * Describes one calendar's settings as a bean: id, name, description, colour choice, default zone,
 * the viewer's permission level, last update instant and the members it is shared with. Every
 * member is a plain getter/setter pair with no checks or defaults, so object fields stay null and
 * numbers read 0 until set. Sharing entries are kept in a list of the nested SharingMemberList
 * type, one object per member.
 */
package com.calrelor.im.droid.data.pojo;

import java.util.List;

public class CalendarInfo {
    private String calendarId;//日历ID，在组织内唯一（calendarId）
    private String calendarName;//日历名称，默认名，前台可再补充
    private String description;//日历描述
    /**
     * The getter returns this list object itself and the setter stores the caller's list, so both
     * sides see later edits; it is null until set.
     */
    private List<SharingMemberList> sharingMemberList;
    private long updateTime;//变更记录时刻
    private int permissionLevel;//当前用户权限
    /**
     * Stored as text next to defaultColorNo; nothing here keeps the two consistent.
     */
    private String colorRgb;//	日历颜色
    private int defaultColorNo;//	日历默认颜色值：1 无,2 蓝,3 绿,4 紫,5 红,6 橙,7 黄,8 灰 
    private int defaultZoneNo;//	日历默认时区


    public int getDefaultZoneNo() {
        return defaultZoneNo;
    }

    public void setDefaultZoneNo(int defaultZoneNo) {
        this.defaultZoneNo = defaultZoneNo;
    }

    public int getDefaultColorNo() {
        return defaultColorNo;
    }

    public void setDefaultColorNo(int defaultColorNo) {
        this.defaultColorNo = defaultColorNo;
    }

    public String getColorRgb() {
        return colorRgb;
    }

    public void setColorRgb(String colorRgb) {
        this.colorRgb = colorRgb;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public List<SharingMemberList> getSharingMemberList() {
        return sharingMemberList;
    }

    public void setSharingMemberList(List<SharingMemberList> sharingMemberList) {
        this.sharingMemberList = sharingMemberList;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCalendarName() {
        return calendarName;
    }

    public void setCalendarName(String calendarName) {
        this.calendarName = calendarName;
    }

    public String getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
    }

    /**
     * Despite the plural-sounding name, each instance holds one member's sharing record: the
     * member id, the sharing type and level, and the requested operation.
     */
    public static class SharingMemberList {
        private String id;//会员ID
        private int sharingType;//分享类型（1=个人分享/权属分享：2=组织内分享）（NotNull）
        /**
         * Unlike its neighbours it carries no note on its codes; as an int it reads 0 until set.
         */
        private int sharingLevel;
        private int operateType;//操作类型，新增=1，修改=2，删除=3，其它值默认处理为修改


        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getSharingType() {
            return sharingType;
        }

        public void setSharingType(int sharingType) {
            this.sharingType = sharingType;
        }

        public int getSharingLevel() {
            return sharingLevel;
        }

        public void setSharingLevel(int sharingLevel) {
            this.sharingLevel = sharingLevel;
        }

        public int getOperateType() {
            return operateType;
        }

        public void setOperateType(int operateType) {
            this.operateType = operateType;
        }
    }
}
