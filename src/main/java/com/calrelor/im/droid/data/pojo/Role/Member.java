/*
 * Gives team members one shared role object that, unlike the base role, returns Access for the
 * personal card and team session checks.
 */
package com.calrelor.im.droid.data.pojo.Role;

public class Member extends UserRole {
    private static final Member single = new Member();

    //静态工厂方法
    public static Member getInstance() {
        return single;
    }

    /**
     * Private so the static instance is the only one, and callers must go through getInstance.
     */
    private Member() {
    }

    @Override
    public PermissionType personalCard() {
        return PermissionType.Access;
    }

    @Override
    public PermissionType creatTeamSeesion() {
        return PermissionType.Access;
    }


}
