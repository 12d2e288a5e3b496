/*
 * Holds one member's team record: account strings, three separate tokens, status ints, team and
 * department ids, folder ids, and layout and permission maps. It is a plain bean, and its only
 * conversion is getMemberType, which turns the stored Double into an int. Getters hand back the
 * stored collections themselves, so a caller that edits a returned list or map changes this
 * object.
 */
package com.calrelor.im.droid.data.pojo;

import java.util.ArrayList;
import java.util.HashMap;

public class Team {

    private String userEmail;
    private String imAccid;
    private String imToken;
    private String token;
    private String teamMemberName;
    /**
     * Primitive ints read as 0 when never set, unlike defaultWatermark, which is an Integer and
     * may be null.
     */
    private int imStatus;
    private int knowledgeStatus;
    /**
     * Kept apart from token and imToken, so updating one of the three leaves the others as they
     * were.
     */
    private String wsToken;
    //默认团队信息
    private String teamName;
    private String teamMemberId;
    private String departmentName;
    private String departmentId;
    private String teamId;
    private String teamDomain;
    /**
     * Stored as a Double but read back as an int through intValue: 2.0 gives 2, 2.9 truncates to
     * 2, and null gives 0.
     */
    private Double memberType;
    /**
     * The accessors are isExternal and setExternal, so by bean naming the property is external,
     * not isExternal.
     */
    private boolean isExternal;
    private Integer defaultWatermark;
    private String myFolderId;//个人文档目录id
    private String shareFolderId;//共享文档目录id
    /**
     * Values are boxed Integer, so looking up a missing key returns null, and unboxing that into
     * an int throws.
     */
    private HashMap<String,Integer> permissionIds;//协作表单权限列表

    /**
     * Each layout entry is an untyped map from string keys to any value, and nothing here checks
     * the keys or value types.
     */
    private ArrayList<HashMap<String, Object>> menuLayoutList;
    private ArrayList<HashMap<String, Object>> notConfigLayouts;

    /**
     * Null becomes 0 here, so callers see 0 both for an unset value and for a real 0.
     */
    public int getMemberType() {
        return memberType == null ? 0 : memberType.intValue();
    }

    public void setMemberType(Double memberType) {
        this.memberType = memberType;
    }

    public boolean isExternal() {
        return isExternal;
    }

    public void setExternal(boolean external) {
        isExternal = external;
    }

    public String getShareFolderId() {
        return shareFolderId;
    }

    public void setShareFolderId(String shareFolderId) {
        this.shareFolderId = shareFolderId;
    }

    public String getMyFolderId() {
        return myFolderId;
    }

    public void setMyFolderId(String myFolderId) {
        this.myFolderId = myFolderId;
    }

    public ArrayList<HashMap<String, Object>> getMenuLayoutList() {
        return menuLayoutList;
    }

    public void setMenuLayoutList(ArrayList<HashMap<String, Object>> menuLayoutList) {
        this.menuLayoutList = menuLayoutList;
    }

    public ArrayList<HashMap<String, Object>> getNotConfigLayouts() {
        return notConfigLayouts;
    }

    public void setNotConfigLayouts(ArrayList<HashMap<String, Object>> notConfigLayouts) {
        this.notConfigLayouts = notConfigLayouts;
    }

    public HashMap<String, Integer> getPermissionIds() {
        return permissionIds;
    }

    public void setPermissionIds(HashMap<String, Integer> permissionIds) {
        this.permissionIds = permissionIds;
    }

    public String getTeamMemberName() {
        return teamMemberName;
    }

    public void setTeamMemberName(String teamMemberName) {
        this.teamMemberName = teamMemberName;
    }

    public int getImStatus() {
        return imStatus;
    }

    public void setImStatus(int imStatus) {
        this.imStatus = imStatus;
    }

    public String getWsToken() {
        return wsToken;
    }

    public void setWsToken(String wsToken) {
        this.wsToken = wsToken;
    }

    public int getKnowledgeStatus() {
        return knowledgeStatus;
    }

    public void setKnowledgeStatus(int knowledgeStatus) {
        this.knowledgeStatus = knowledgeStatus;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTeamDomain() {
        return teamDomain;
    }

    public void setTeamDomain(String teamDomain) {
        this.teamDomain = teamDomain;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getImAccid() {
        return imAccid;
    }

    public void setImAccid(String imAccid) {
        this.imAccid = imAccid;
    }

    public String getImToken() {
        return imToken;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getTeamMemberId() {
        return teamMemberId;
    }

    public void setTeamMemberId(String teamMemberId) {
        this.teamMemberId = teamMemberId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    /**
     * May return null because the field is a boxed Integer. Auto-unboxing the result into an int
     * throws NullPointerException in that case.
     */
    public Integer getDefaultWatermark() {
        return defaultWatermark;
    }

    public void setDefaultWatermark(Integer defaultWatermark) {
        this.defaultWatermark = defaultWatermark;
    }
}
