/*
 * Stand-in for the IM cloud SDK (not served): a team (group chat) as the logged-in account sees it.
 */
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;

import java.io.Serializable;

/**
 * A snapshot taken when queried; query again to see changes.
 */
public interface Team extends Serializable {

    String getId();

    String getName();

    String getIcon();

    /** The owner's account. */
    String getCreator();

    String getIntroduce();

    String getAnnouncement();

    /** Extension set by the app server (JSON text, may be null). */
    String getExtServer();

    /** Extension set by clients (may be null). */
    String getExtension();

    int getMemberCount();

    long getCreateTime();

    /** The logged-in account's own setting for this team. */
    TeamMessageNotifyTypeEnum getMessageNotifyType();
}
