/*
 * Stand-in for the IM cloud SDK (not served): the in-memory cloud itself, shared by the whole process.
 */
package com.netease.nimlib.sdk.cloud;

import com.calrelor.im.standin.ObjectStore;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.mixpush.MixPushMessageHandler;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.settings.SettingsService;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import okhttp3.HttpUrl;

/**
 * Holds the accounts, teams and stored messages of the cloud, and the state of this process's
 * client: which account is logged in and the observers the app registered. Every change goes
 * through here under one lock, and events reach observers on the calling thread before the call
 * returns. Tests and runs use {@link NimCloud}; the SDK classes use this.
 */
public final class Cloud {

    private static final Cloud INSTANCE = new Cloud();
    private static final String FILE_BUCKET = "nos";

    final Map<String, CloudAccount> accounts = new LinkedHashMap<>();
    final Map<String, CloudTeam> teams = new LinkedHashMap<>();
    /** Every accepted message by server id, as it travels (sender's view). */
    private final Map<Long, CloudMessage> stored = new HashMap<>();
    private long lastServerId;
    private int lastTeamId;
    private long lastTime;
    /** Serves the files of the messages sent through the cloud; started at the first one. */
    private ObjectStore files;
    private long lastFile;

    private String current;
    private StatusCode status;
    private SDKOptions options;
    private boolean notificationOn;
    private StatusBarNotificationConfig statusBarConfig;
    private MixPushMessageHandler mixPushHandler;
    private MsgAttachmentParser parser;

    final Observers<List<IMMessage>> receivedMessages = new Observers<>();
    final Observers<IMMessage> messageStatus = new Observers<>();
    final Observers<List<RecentContact>> recentContacts = new Observers<>();
    final Observers<CustomNotification> customNotifications = new Observers<>();
    final Observers<StatusCode> onlineStatus = new Observers<>();
    final Observers<List<OnlineClient>> otherClients = new Observers<>();
    final Observers<List<Team>> teamUpdates = new Observers<>();
    final Observers<List<TeamMember>> memberUpdates = new Observers<>();
    final Observers<List<NimUserInfo>> userInfoUpdates = new Observers<>();

    private final Map<Class<?>, Object> services = new HashMap<>();

    private Cloud() {
        services.put(AuthService.class, new AuthServiceImpl(this));
        services.put(AuthServiceObserver.class, new AuthServiceObserverImpl(this));
        services.put(MsgService.class, new MsgServiceImpl(this));
        services.put(MsgServiceObserve.class, new MsgServiceObserveImpl(this));
        services.put(TeamService.class, new TeamServiceImpl(this));
        services.put(TeamServiceObserver.class, new TeamServiceObserverImpl(this));
        services.put(UserService.class, new UserServiceImpl(this));
        services.put(UserServiceObserve.class, new UserServiceObserveImpl(this));
        services.put(FriendService.class, new FriendServiceImpl(this));
        services.put(SettingsService.class, new SettingsServiceImpl(this));
        services.put(MixPushService.class, new MixPushServiceImpl(this));
        reset();
    }

    public static Cloud get() {
        return INSTANCE;
    }

    /** Accounts are matched without regard to case: this is the form the cloud keeps. */
    public static String key(String account) {
        return account == null ? null : account.toLowerCase(Locale.ROOT);
    }

    public <T> T service(Class<T> service) {
        Object implementation = services.get(service);
        if (implementation == null) {
            throw new IllegalArgumentException("The IM cloud stand-in has no " + service.getName());
        }
        return service.cast(implementation);
    }

    public synchronized void init(LoginInfo loginInfo, SDKOptions sdkOptions) {
        options = sdkOptions;
        if (sdkOptions != null && sdkOptions.statusBarNotificationConfig != null) {
            statusBarConfig = sdkOptions.statusBarNotificationConfig;
        }
        if (loginInfo != null) {
            login(loginInfo);
        }
    }

    public synchronized StatusCode status() {
        return status;
    }

    /** The account logged in here, or null. */
    public synchronized String currentAccount() {
        return current;
    }

    public synchronized void setNotificationOn(boolean on) {
        notificationOn = on;
    }

    synchronized boolean isNotificationOn() {
        return notificationOn;
    }

    public synchronized void setStatusBarConfig(StatusBarNotificationConfig config) {
        statusBarConfig = config;
    }

    synchronized StatusBarNotificationConfig statusBarConfig() {
        return statusBarConfig;
    }

    public synchronized void setMixPushHandler(MixPushMessageHandler handler) {
        mixPushHandler = handler;
    }

    synchronized MixPushMessageHandler mixPushHandler() {
        return mixPushHandler;
    }

    synchronized void setParser(MsgAttachmentParser attachmentParser) {
        parser = attachmentParser;
    }

    /** SDKOptions.sdkStorageRootPath, else a folder in the temp directory. */
    public synchronized String storageRoot() {
        if (options != null && options.sdkStorageRootPath != null) {
            return options.sdkStorageRootPath;
        }
        return new File(System.getProperty("java.io.tmpdir"), "nim-cloud").getPath();
    }

    /** The logged-in account, or null. */
    synchronized CloudAccount me() {
        return current == null ? null : accounts.get(current);
    }

    synchronized CloudAccount account(String account) {
        return accounts.get(key(account));
    }

    synchronized int login(LoginInfo info) {
        if (current != null) {
            current = null;
            changeStatus(StatusCode.UNLOGIN);
        }
        CloudAccount account = info == null ? null : accounts.get(key(info.getAccount()));
        if (account == null) {
            changeStatus(StatusCode.UNLOGIN);
            return info == null ? NimCloud.CODE_BAD_REQUEST : NimCloud.CODE_NOT_FOUND;
        }
        if (!Objects.equals(account.token, info.getToken())) {
            changeStatus(StatusCode.PWD_ERROR);
            return NimCloud.CODE_WRONG_TOKEN;
        }
        current = account.id;
        changeStatus(StatusCode.LOGINED);
        otherClients.fire(new ArrayList<OnlineClient>(account.otherClients));
        List<CustomNotification> waiting = new ArrayList<>(account.pending);
        account.pending.clear();
        for (CustomNotification notification : waiting) {
            customNotifications.fire(notification);
        }
        return NimCloud.CODE_OK;
    }

    synchronized void logout() {
        current = null;
        changeStatus(StatusCode.UNLOGIN);
    }

    synchronized void kickOut(String account) {
        if (current != null && current.equals(key(account))) {
            current = null;
            changeStatus(StatusCode.KICKOUT);
        }
    }

    private void changeStatus(StatusCode newStatus) {
        if (status != newStatus) {
            status = newStatus;
            onlineStatus.fire(newStatus);
        }
    }

    synchronized CloudAccount register(String account, String token, String name) {
        String id = key(account);
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("An account needs a name");
        }
        CloudAccount existing = accounts.get(id);
        if (existing != null) {
            existing.token = token;
            return existing;
        }
        CloudAccount created = new CloudAccount(id, token, name);
        accounts.put(id, created);
        return created;
    }

    synchronized CloudAccount require(String account) {
        CloudAccount found = accounts.get(key(account));
        if (found == null) {
            throw new IllegalArgumentException("No account " + account + " in the cloud");
        }
        return found;
    }

    synchronized CloudTeam requireTeam(String teamId) {
        CloudTeam team = teams.get(teamId);
        if (team == null) {
            throw new IllegalArgumentException("No team " + teamId + " in the cloud");
        }
        return team;
    }

    synchronized CloudTeam createTeam(String name, String owner, String... members) {
        CloudAccount creator = require(owner);
        String id = String.valueOf(10000 + ++lastTeamId);
        CloudTeam team = new CloudTeam(id, name, creator.id, now());
        team.members.put(creator.id, new CloudTeamMember(id, creator.id, TeamMemberType.Owner, team.createTime, creator.id));
        teams.put(id, team);
        for (String member : members) {
            addMember(team, member, creator.id);
        }
        return team;
    }

    synchronized CloudTeamMember addMember(CloudTeam team, String account, String invitor) {
        CloudAccount member = require(account);
        CloudTeamMember existing = team.members.get(member.id);
        if (existing != null) {
            return existing;
        }
        CloudTeamMember added = new CloudTeamMember(team.id, member.id, TeamMemberType.Normal, now(), invitor);
        team.members.put(member.id, added);
        return added;
    }

    /** Tells the logged-in account, when it is in the team, that the team changed. */
    synchronized void teamChanged(CloudTeam team) {
        if (current != null && team.members.containsKey(current)) {
            teamUpdates.fire(Cloud.<Team>one(team.viewFor(current)));
        }
    }

    /** Tells the logged-in account, when it is in the member's team, that the member changed. */
    synchronized void memberChanged(CloudTeam team, CloudTeamMember member) {
        if (current != null && team.members.containsKey(current)) {
            memberUpdates.fire(Cloud.<TeamMember>one(member));
        }
    }

    /** Tells the logged-in account, if any, that the account's profile changed. */
    synchronized void userChanged(CloudAccount account) {
        if (current != null) {
            userInfoUpdates.fire(Cloud.<NimUserInfo>one(account.user));
        }
    }

    synchronized OnlineClient addOnlineClient(String account, String os, int clientType, String customTag) {
        CloudAccount owner = require(account);
        CloudOnlineClient client = new CloudOnlineClient(os, clientType, now(), customTag);
        owner.otherClients.add(client);
        if (owner.id.equals(current)) {
            otherClients.fire(new ArrayList<OnlineClient>(owner.otherClients));
        }
        return client;
    }

    synchronized int kickOtherClient(OnlineClient client) {
        CloudAccount me = me();
        if (me == null) {
            return NimCloud.CODE_NOT_LOGGED_IN;
        }
        for (CloudOnlineClient other : me.otherClients) {
            if (other == client || other.sameAs(client)) {
                me.otherClients.remove(other);
                otherClients.fire(new ArrayList<OnlineClient>(me.otherClients));
                return NimCloud.CODE_OK;
            }
        }
        return NimCloud.CODE_NOT_FOUND;
    }

    /**
     * Stores the message from the sender and delivers one copy to each receiver; see
     * MsgService.sendMessage. fromHere: sent by this process's client, which keeps the message
     * itself as the sender's copy; one sent elsewhere (the server, another device) gives the
     * sender a decoded copy, which the sender's client here receives as a synced message.
     */
    synchronized int send(CloudAccount sender, CloudMessage message, boolean fromHere) {
        // Receivers' copies and every observer event are delivered inside this call, under the
        // lock, before it returns; with the SDK, messages travel through its servers and reach
        // receivers later.
        if (message.getServerId() != 0 && stored.containsKey(message.getServerId())) {
            return NimCloud.CODE_OK;
        }
        SessionTypeEnum type = message.getSessionType();
        String to = type == SessionTypeEnum.P2P ? key(message.getSessionId()) : message.getSessionId();
        message.stamp(to, sender.id, sender.user.getName(), now());
        List<CloudAccount> receivers = new ArrayList<>();
        int code = receiversOf(sender, type, to, receivers);
        if (!sender.history.contains(message)) {
            sender.history.add(message);
        }
        if (code != NimCloud.CODE_OK) {
            message.setStatus(MsgStatusEnum.fail);
            if (sender.id.equals(current)) {
                messageStatus.fire(message);
            }
            return code;
        }
        upload(message.getAttachment());
        message.accepted(++lastServerId);
        CloudMessage wire = message.transported(decode(message));
        stored.put(wire.getServerId(), wire);
        CloudMessage synced = fromHere ? null : wire.transported(decode(wire));
        if (synced != null) {
            sender.history.set(sender.history.indexOf(message), synced);
        }
        CloudRecentContact senderRecent = sender.touchRecent(to, type, synced != null ? synced : message, false);

        CustomMessageConfig config = message.getConfig();
        boolean keep = config == null || config.enableHistory;
        boolean unread = config == null || config.enableUnreadCount;
        String contactId = type == SessionTypeEnum.P2P ? sender.id : to;
        CloudMessage mine = null;
        CloudRecentContact myRecent = null;
        for (CloudAccount receiver : receivers) {
            CloudMessage copy = wire.transported(decode(wire));
            copy.viewAs(MsgDirectionEnum.In, contactId);
            if (keep) {
                receiver.history.add(copy);
            }
            CloudRecentContact recent = receiver.touchRecent(contactId, type, copy, unread);
            if (receiver.id.equals(current)) {
                mine = copy;
                myRecent = recent;
            }
        }
        if (sender.id.equals(current)) {
            if (synced != null) {
                receivedMessages.fire(Cloud.<IMMessage>one(synced));
            } else {
                messageStatus.fire(message);
            }
            recentContacts.fire(Cloud.<RecentContact>one(senderRecent));
        }
        if (mine != null) {
            receivedMessages.fire(Cloud.<IMMessage>one(mine));
            if (notificationOn && (config == null || config.enablePush) && !muted(me(), type, contactId)) {
                MessageNotifier.show(mine, statusBarConfig);
            }
            recentContacts.fire(Cloud.<RecentContact>one(myRecent));
        }
        return NimCloud.CODE_OK;
    }

    /** Whether the account turned off notifications of the session (a person, or a team it is in). */
    private boolean muted(CloudAccount account, SessionTypeEnum type, String contactId) {
        if (type == SessionTypeEnum.Team) {
            CloudTeamMember member = teams.get(contactId).members.get(account.id);
            return member != null && member.notifyType == TeamMessageNotifyTypeEnum.Mute;
        }
        return Boolean.FALSE.equals(account.notifyFrom.get(contactId));
    }

    /** The accepted message with this server id as the viewer sees it, or null. */
    synchronized CloudMessage storedFor(long serverId, String viewer) {
        CloudMessage wire = stored.get(serverId);
        if (wire == null) {
            return null;
        }
        CloudMessage copy = wire.transported(decode(wire));
        if (wire.getFromAccount().equals(viewer)) {
            copy.viewAs(MsgDirectionEnum.Out, wire.getSessionId());
        } else {
            boolean toViewer = wire.getSessionType() == SessionTypeEnum.P2P && viewer.equals(wire.getSessionId());
            copy.viewAs(MsgDirectionEnum.In, toViewer ? wire.getFromAccount() : wire.getSessionId());
        }
        return copy;
    }

    /**
     * Delivers a copy of the notification to each target; see
     * CustomNotification.setSendToOnlineUserOnly. fromHere: sent by this process's client, so the
     * sender's own account here gets no copy; one sent elsewhere (the server, another device)
     * reaches it.
     */
    synchronized int notify(CloudAccount sender, CustomNotification notification, boolean fromHere) {
        SessionTypeEnum type = notification.getSessionType();
        String to = type == SessionTypeEnum.P2P ? key(notification.getSessionId()) : notification.getSessionId();
        List<CloudAccount> targets = new ArrayList<>();
        int code = receiversOf(sender, type, to, targets);
        if (code != NimCloud.CODE_OK) {
            return code;
        }
        if (type == SessionTypeEnum.P2P && targets.isEmpty()) {
            // Sent to oneself: meant for the account's other devices.
            targets.add(sender);
        }
        notification.setFromAccount(sender.id);
        notification.setTime(now());
        for (CloudAccount target : targets) {
            boolean here = target.id.equals(current) && !(fromHere && target == sender);
            boolean online = here || !target.otherClients.isEmpty();
            if (!online && notification.isSendToOnlineUserOnly()) {
                continue;
            }
            CustomNotification copy = copyOf(notification);
            target.inbox.add(copy);
            if (here) {
                customNotifications.fire(copy);
            } else if (!online) {
                target.pending.add(copy);
            }
        }
        return NimCloud.CODE_OK;
    }

    private int receiversOf(CloudAccount sender, SessionTypeEnum type, String to, List<CloudAccount> out) {
        if (type == SessionTypeEnum.P2P) {
            CloudAccount receiver = accounts.get(to);
            if (receiver == null) {
                return NimCloud.CODE_NOT_FOUND;
            }
            if (receiver != sender) {
                out.add(receiver);
            }
            return NimCloud.CODE_OK;
        }
        if (type == SessionTypeEnum.Team) {
            CloudTeam team = teams.get(to);
            if (team == null) {
                return NimCloud.CODE_NOT_FOUND;
            }
            if (!team.members.containsKey(sender.id)) {
                return NimCloud.CODE_FORBIDDEN;
            }
            for (String member : team.members.keySet()) {
                if (!member.equals(sender.id)) {
                    out.add(accounts.get(member));
                }
            }
            return NimCloud.CODE_OK;
        }
        return NimCloud.CODE_BAD_REQUEST;
    }

    /**
     * The attachment as the receiving side gets it: a custom one goes through toJson(true) and the
     * registered parser; any other is copied whole.
     */
    private MsgAttachment decode(IMMessage message) {
        MsgAttachment attachment = message.getAttachment();
        if (attachment == null) {
            return null;
        }
        if (message.getMsgType() == MsgTypeEnum.custom && parser != null) {
            return parser.parse(attachment.toJson(true));
        }
        return copyOf(attachment);
    }

    /**
     * Uploads a file attachment: the cloud keeps a copy of the file's bytes and serves it over
     * HTTP on this machine under an address of its own, which becomes the attachment's url.
     */
    private void upload(MsgAttachment attachment) {
        if (!(attachment instanceof FileAttachment)) {
            return;
        }
        FileAttachment file = (FileAttachment) attachment;
        if (file.getUrl() == null && file.getPath() != null) {
            File local = new File(file.getPath());
            file.setUrl(serve(local));
            if (file.getSize() == 0 && local.isFile()) {
                file.setSize(local.length());
            }
            if (file.getMd5() == null) {
                file.setMd5(md5(local));
            }
        }
    }

    /** The address at which the cloud now serves a copy of the file; null when it can't be read. */
    private String serve(File local) {
        try {
            byte[] content = Files.readAllBytes(local.toPath());
            if (files == null) {
                files = new ObjectStore();
                files.start();
            }
            String key = ++lastFile + "/" + local.getName();
            files.put(FILE_BUCKET, key, content);
            return HttpUrl.get(files.url()).newBuilder().addPathSegment(FILE_BUCKET)
                    .addPathSegments(key).build().toString();
        } catch (IOException unreadable) {
            return null;
        }
    }

    /** The cloud no longer serves the file at this address. */
    synchronized void removeFile(String url) {
        List<String> path = HttpUrl.get(url).pathSegments();
        files.remove(FILE_BUCKET, String.join("/", path.subList(1, path.size())));
    }

    /** Strictly increasing milliseconds, so messages keep their order. */
    synchronized long now() {
        // Message and notification times come from this machine's clock, not from a server.
        long time = Math.max(System.currentTimeMillis(), lastTime + 1);
        lastTime = time;
        return time;
    }

    synchronized void reset() {
        accounts.clear();
        teams.clear();
        stored.clear();
        lastServerId = 0;
        lastTeamId = 0;
        lastTime = 0;
        current = null;
        status = StatusCode.UNLOGIN;
        options = null;
        notificationOn = true;
        statusBarConfig = null;
        mixPushHandler = null;
        parser = null;
        receivedMessages.clear();
        messageStatus.clear();
        recentContacts.clear();
        customNotifications.clear();
        onlineStatus.clear();
        otherClients.clear();
        teamUpdates.clear();
        memberUpdates.clear();
        userInfoUpdates.clear();
    }

    static <T> List<T> one(T item) {
        List<T> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    /**
     * A deep copy made by serializing, as the value would travel; the value itself when it cannot
     * be serialized.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T copyOf(T value) {
        if (value == null) {
            return null;
        }
        final ClassLoader loader = value.getClass().getClassLoader();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(value);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    try {
                        return Class.forName(desc.getName(), false, loader);
                    } catch (ClassNotFoundException notThere) {
                        return super.resolveClass(desc);
                    }
                }
            }) {
                return (T) in.readObject();
            }
        } catch (IOException | ClassNotFoundException | RuntimeException notSerializable) {
            return value;
        }
    }

    /** Fills path, size, md5, extension and display name (the file's name when null) from the file. */
    public static void describeFile(FileAttachment attachment, File file, String displayName) {
        if (file == null) {
            return;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        attachment.setPath(file.getAbsolutePath());
        attachment.setSize(file.isFile() ? file.length() : 0);
        attachment.setMd5(md5(file));
        attachment.setExtension(dot > 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : null);
        attachment.setDisplayName(displayName != null ? displayName : name);
    }

    /** Width and height of a picture file, {0, 0} when they cannot be read. */
    public static int[] imageSize(File file) {
        try {
            BufferedImage image = javax.imageio.ImageIO.read(file);
            if (image != null) {
                return new int[] {image.getWidth(), image.getHeight()};
            }
        } catch (Throwable unreadable) {
            // No size.
        }
        return new int[] {0, 0};
    }

    /** Lower-case hex MD5 of the file's bytes, null when it cannot be read. */
    static String md5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception unreadable) {
            return null;
        }
    }
}
