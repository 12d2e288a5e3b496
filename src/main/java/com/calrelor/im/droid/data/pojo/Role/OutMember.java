/*
 * Gives external users one shared role object whose personal card and team session checks return
 * Hidden, the same answers as the base role.
 */
package com.calrelor.im.droid.data.pojo.Role;

public class OutMember extends UserRole {
    private static final OutMember single = new OutMember();

    //静态工厂方法
    public static OutMember getInstance() {
        return single;
    }

    /**
     * Private so the static instance is the only one, and callers must go through getInstance.
     */
    private OutMember() {
    }

    @Override
    public PermissionType personalCard() {
        return PermissionType.Hidden;
    }

    @Override
    public PermissionType creatTeamSeesion() {
        return PermissionType.Hidden;
    }

}
