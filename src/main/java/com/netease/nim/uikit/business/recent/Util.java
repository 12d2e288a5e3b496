/*
 * Decides whether a recent contact's session should notify on new messages. One-to-one chats ask
 * the friend service, and teams ask the UI kit's team provider.
 */
package com.netease.nim.uikit.business.recent;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

public class Util {

    /**
     * True means notify. A P2P session returns the friend service's answer for the contact id. A
     * team returns true unless its notify type is Mute. An unknown team or any other session type
     * falls through to true. For example, a muted team gives false.
     */
    public static boolean getRecentSessionMute(RecentContact contact) {
        if (contact.getSessionType() == SessionTypeEnum.P2P) {
            return NIMClient.getService(FriendService.class).isNeedMessageNotify(contact.getContactId());
        } else if (contact.getSessionType() == SessionTypeEnum.Team) {
            Team team = NimUIKit.getTeamProvider().getTeamById(contact.getContactId());
            if (team != null) {
                return team.getMessageNotifyType() != TeamMessageNotifyTypeEnum.Mute;
            }
        }

        return true;
    }

}
