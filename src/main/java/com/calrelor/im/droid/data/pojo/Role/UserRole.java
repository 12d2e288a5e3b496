/*
 * Answers which modules and actions the current user may use. The has... checks look up fixed
 * string keys in the permission map carried by the repository's current team, so each answer
 * follows whatever team is stored at the moment of the call. The per-action methods return a
 * PermissionType. This base class returns Hidden for the personal card and team session and Access
 * for all other actions, and the Member and OutMember subclasses override only those two.
 */
package com.calrelor.im.droid.data.pojo.Role;

import com.calrelor.im.R;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;

import java.util.HashMap;

public class UserRole {

    /**
     * Base instance shared by callers of UserRole.getInstance; each subclass holds its own
     * separate singleton.
     */
    private static final UserRole single = new UserRole();

    //静态工厂方法
    public static UserRole getInstance() {
        return single;
    }

    /**
     * Result of a per-action check; getValue gives the numeric code 0, 1 or 2 in declaration
     * order.
     */
    public enum PermissionType {
        Access(0),
        Hidden(1),
        Refuse(2);
        private int value;

        PermissionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    protected boolean hasWorkBench;
    protected boolean hasNewWorkBench;
    protected boolean hasIM;
    protected boolean hasAddressBook;
    protected boolean hasCalendar;

    protected boolean hasCloudSpace;
    protected boolean hasKMS;
    protected boolean hasMine;
    protected boolean hasTrain;
    protected boolean hasInvestigation;
    protected boolean hasTask;

    protected HashMap<String, Object> permissionDictionary;

    //获取权限集合
    public HashMap<String, Integer> getPermissionDictionary() {
        if (Source.imdRepository.getTeam().getPermissionIds() != null) {
            return Source.imdRepository.getTeam().getPermissionIds();
        }
        return new HashMap<String, Integer>();
    }

    /**
     * Works like the has... checks but also shows the no-permission toast when the key is missing,
     * which suits a check made in response to a user action.
     */
    private boolean getPermissionForKey(String key) {
        if (getPermissionDictionary().containsKey(key)) {
            return true;
        } else {
            AndroidKit.toast(AndroidKit.getString(R.string.no_permission));
            return false;
        }
    }

    /**
     * Each has... check asks only whether its key is present; the Integer stored for the key is
     * ignored, and an empty map makes every check false.
     */
    public boolean hasWorkBench() {
        return getPermissionDictionary().containsKey("103925908112744448");
    }

    public boolean hasNewWorkBench() {
        return getPermissionDictionary().containsKey("103925908112744479");
    }

    public boolean hasIM() {
        return getPermissionDictionary().containsKey("103925908112744449");
    }

    public boolean hasAddressBook() {
        return getPermissionDictionary().containsKey("103925908112744456");
    }

    public boolean hasCalendar() {
        return getPermissionDictionary().containsKey("103925908112744453");
    }

    public boolean hasCloudSpace() {
        return getPermissionDictionary().containsKey("103925908112744454");
    }

    public boolean hasKMS() {
        return getPermissionDictionary().containsKey("103925908112744455");
    }

    public boolean hasMine() {
        return getPermissionDictionary().containsKey("103925908112744457");
    }

    public boolean hasTrain() {
        return getPermissionDictionary().containsKey("103925908112744452");
    }

    public boolean hasTask() {
        return getPermissionDictionary().containsKey("103925908112744450");
    }

    public boolean hasInvestigation() {
        return getPermissionDictionary().containsKey("103925908112744451");
    }

    /**
     * Base answer returned by UserRole.getInstance; Member overrides this and creatTeamSeesion to
     * return Access, while OutMember keeps Hidden.
     */
    public PermissionType personalCard() {
        return PermissionType.Hidden;
    }

    public PermissionType creatTeamSeesion() {
        return PermissionType.Hidden;
    }

    /**
     * This and the remaining action checks return Access for every role shown, since neither
     * subclass overrides them.
     */
    public PermissionType calendarDetail() {
        return PermissionType.Access;
    }

    public PermissionType calendarSetting() {
        return PermissionType.Access;
    }

    public PermissionType openShareFolder() {
        return PermissionType.Access;
    }

    public PermissionType openCloudFile() {
        return PermissionType.Access;
    }

    public PermissionType openKMS() {
        return PermissionType.Access;
    }

    public PermissionType openKMSFile() {
        return PermissionType.Access;
    }

    public PermissionType examDetail() {
        return PermissionType.Access;
    }

    public PermissionType studyDetail() {
        return PermissionType.Access;
    }

    public PermissionType questionnaireDetail() {
        return PermissionType.Access;
    }

    public PermissionType inviteQuestionnaireDetail() {
        return PermissionType.Access;
    }

    public PermissionType taskDetail() {
        return PermissionType.Access;
    }
}
