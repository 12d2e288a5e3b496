/*
 * Stand-in for the IM cloud SDK (not served): a team and its members as the in-memory cloud keeps them.
 */
package com.netease.nimlib.sdk.cloud;

import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.LinkedHashMap;
import java.util.Map;

final class CloudTeam {

    final String id;
    final String creator;
    final long createTime;
    String name;
    String icon;
    String introduce;
    String announcement;
    String extServer;
    String extension;
    /** By account, owner first. */
    final Map<String, CloudTeamMember> members = new LinkedHashMap<>();

    CloudTeam(String id, String name, String creator, long createTime) {
        this.id = id;
        this.name = name;
        this.creator = creator;
        this.createTime = createTime;
    }

    /** The team as this member sees it now. */
    Team viewFor(String account) {
        CloudTeamMember member = members.get(account);
        return new View(this, member == null ? TeamMessageNotifyTypeEnum.All : member.notifyType);
    }

    private static final class View implements Team {

        private final String id;
        private final String name;
        private final String icon;
        private final String creator;
        private final String introduce;
        private final String announcement;
        private final String extServer;
        private final String extension;
        private final int memberCount;
        private final long createTime;
        private final TeamMessageNotifyTypeEnum notifyType;

        View(CloudTeam team, TeamMessageNotifyTypeEnum notifyType) {
            id = team.id;
            name = team.name;
            icon = team.icon;
            creator = team.creator;
            introduce = team.introduce;
            announcement = team.announcement;
            extServer = team.extServer;
            extension = team.extension;
            memberCount = team.members.size();
            createTime = team.createTime;
            this.notifyType = notifyType;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getIcon() {
            return icon;
        }

        @Override
        public String getCreator() {
            return creator;
        }

        @Override
        public String getIntroduce() {
            return introduce;
        }

        @Override
        public String getAnnouncement() {
            return announcement;
        }

        @Override
        public String getExtServer() {
            return extServer;
        }

        @Override
        public String getExtension() {
            return extension;
        }

        @Override
        public int getMemberCount() {
            return memberCount;
        }

        @Override
        public long getCreateTime() {
            return createTime;
        }

        @Override
        public TeamMessageNotifyTypeEnum getMessageNotifyType() {
            return notifyType;
        }

        @Override
        public String toString() {
            return "Team{" + id + ", " + name + ", " + memberCount + " members}";
        }
    }
}
