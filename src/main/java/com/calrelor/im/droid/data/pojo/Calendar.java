/*
 * Carries one schedule entry as a flat bean: event text and place, start and end instants with
 * their zone codes, the owning calendar and member, the attendee list and the current user's
 * sharing level. Apart from accessors, the only logic is in three methods. getRole turns
 * sharingLevel into a localized label through AndroidKit and the app's string resources.
 * getMemberName never returns null, and setCalendarType always stores a non-null string. No field
 * is checked against another, so for example endTime may be set earlier than startTime.
 */
package com.calrelor.im.droid.data.pojo;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;

import java.util.List;

public class Calendar {
    private long truncateTime;//日期的缩影，用于检索当天的日程
    private int repeatType;//重复日程的重复计算方式统一处理，不为0表示父记录
    private int startZoneNo;//日程开始的时区标识码，参见时区表（startZoneNo）
    private String eventAddress;//日程安排的地点
    private String memberName;//会员名称
    private long startTime;//日程开始的时刻
    private int startZoneGmtNum;//日程开始的时区GMT编号，与时区码唯一对位
    private String eventId;//日程ID，需要唯一（eventId）（NotNull）
    private String imAccid;//IM用户ID
    private String ownerMemberId;//日历拥有者ID（ownerId）
    private String calendarName;//日历名称，冗余目的（calendarName）
    private long endTime;//日程结束的时刻
    private String memberId;//会员ID
    private String calendarId;//日历ID，在组织内唯一（calendarId）
    private int endZoneGmtNum;//日程结束的时区GMT编号，与时区码唯一对位
    /**
     * Kept as a String, not an int like the other codes, so compare it with "1" or "2" as text.
     */
    private String calendarType;//日历类型（1=个人，2=组织）（calendarType）
    private String eventRoom;//日程安排的房间号码
    /**
     * No default list is created, so this stays null until setAttenderList runs; the getter hands
     * out the stored list itself, so edits made through it change this entry.
     */
    private List<Attender> attenderList;
    private int endZoneNo;//日程结束的时区标识码，参见时区表（endZoneNo）
    /**
     * Separate from the string eventId; as a primitive it reads 0 until set.
     */
    private int id;
    private String eventTitle;//日程标题，限50字（eventTitle）（NotNull）
    private int sharingLevel;//日历权属分享范围说明，1=拥有者（如果为org,与管理员等价）/2=可读可写/3=可读写/4=只读
    private int type;//	是否消息摘要状态（1=以消息形式通知，2=代表需要回复,3=系统提醒）



    /**
     * Maps sharingLevel to a label: 1 gives calendar_role01, 2 gives role02, 3 gives role03 and 4
     * gives role04. Any other value, including the unset default 0, falls to
     * calendar_role_unknown. Each call resolves the resource again; nothing is cached here.
     */
    public String getRole() {
        switch (sharingLevel) {
            case 1:
                return AndroidKit.getString(R.string.calendar_role01);
            case 2:
                return AndroidKit.getString(R.string.calendar_role02);
            case 3:
                return AndroidKit.getString(R.string.calendar_role03);
            case 4:
                return AndroidKit.getString(R.string.calendar_role04);
            default:
                return AndroidKit.getString(R.string.calendar_role_unknown);
        }
    }

    public int getSharingLevel() {
        return sharingLevel;
    }

    public void setSharingLevel(int sharingLevel) {
        this.sharingLevel = sharingLevel;
    }

    public String getOwnerMemberId() {
        return ownerMemberId;
    }

    public void setOwnerMemberId(String ownerMemberId) {
        this.ownerMemberId = ownerMemberId;
    }


    public String getCalendarType() {
        return calendarType;
    }

    /**
     * String.valueOf(Object) turns a null argument into the four-letter text "null", so after
     * setCalendarType(null) the getter returns "null", not null; any other string is kept as is.
     */
    public void setCalendarType(String calendarType) {
        this.calendarType = String.valueOf(calendarType);
    }

    public String getCalendarName() {
        return calendarName;
    }

    public void setCalendarName(String calendarName) {
        this.calendarName = calendarName;
    }

    public List<Attender> getAttenderList() {
        return attenderList;
    }

    public void setAttenderList(List<Attender> attenderList) {
        this.attenderList = attenderList;
    }

    public String getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getEndZoneGmtNum() {
        return endZoneGmtNum;
    }

    public void setEndZoneGmtNum(int endZoneGmtNum) {
        this.endZoneGmtNum = endZoneGmtNum;
    }

    public int getEndZoneNo() {
        return endZoneNo;
    }

    public void setEndZoneNo(int endZoneNo) {
        this.endZoneNo = endZoneNo;
    }

    public String getEventAddress() {
        return eventAddress;
    }

    public void setEventAddress(String eventAddress) {
        this.eventAddress = eventAddress;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventRoom() {
        return eventRoom;
    }

    public void setEventRoom(String eventRoom) {
        this.eventRoom = eventRoom;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public void setEventTitle(String eventTitle) {
        this.eventTitle = eventTitle;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImAccid() {
        return imAccid;
    }

    public void setImAccid(String imAccid) {
        this.imAccid = imAccid;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    /**
     * Substitutes an empty string for a missing name, so callers can concatenate or measure it
     * without a null check; the field itself stays null.
     */
    public String getMemberName() {
        return memberName == null ? "" : memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getStartZoneGmtNum() {
        return startZoneGmtNum;
    }

    public void setStartZoneGmtNum(int startZoneGmtNum) {
        this.startZoneGmtNum = startZoneGmtNum;
    }

    public int getStartZoneNo() {
        return startZoneNo;
    }

    public void setStartZoneNo(int startZoneNo) {
        this.startZoneNo = startZoneNo;
    }

    public long getTruncateTime() {
        return truncateTime;
    }

    public void setTruncateTime(long truncateTime) {
        this.truncateTime = truncateTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


}
