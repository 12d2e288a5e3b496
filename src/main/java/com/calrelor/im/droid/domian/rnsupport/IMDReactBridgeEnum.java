package com.calrelor.im.droid.domian.rnsupport;

/**
 * Constant names are used as strings: CourseDownloadHelper passes name() as the reject code.
 * Renaming or recasing a constant changes the string sent to JS.
 */
public enum IMDReactBridgeEnum {
    // 云盘上传进度通知
    EventCloudUploadProgress,
    // 云盘上传完成通知
    EventCloudUploadFinish,
    // 云盘下载进度通知
    EventCloudDownloadProgress,
    // 云盘下载完成通知
    EventCloudDownloadFinish,
    // 云盘课程下载状态
    EventCourseDownloadStatus,
    // 云盘课程下载进度
    EventCourseDownloadProgress,
    // 云盘课程取消下载
    courseDownloadCancel,
    // 监听个人信息变化
    EventMyInfoChanged,
    // 监听班级信息变化
    EventTeamInfoChanged,
    // 班级成员变化
    EventTeamMemberChanged,
    // RN:云盘uploadFileFromURL
    EventSpaceMakeDirAndUpLoad,
    // RN:日历标题点击
    EventCalendarNavTitleViewClicked,
    // RN::日历页面拉取日历列表
    IMDChangeCalendarList,
    // RN:拉取日历事件列表请求
    IMDChangeCalendarEventList,
    // RN:事件变动异步请求消息
    IMDEventChangedAsync,
    // 修改免打扰之后通知RN
    updateDonotDisturbTime,
    // RN: 主进程转发消息
    IMDEventRNToNativeToRN,
    // RN:通讯录进入
    IMDContactViewWillAppear,
    // RN:页面出现
    IMDViewWillAppear,
    // RN:页面消失
    IMDViewWillDisappear,
    // RN:工作台进入
    IMDWorkbenchViewWillAppear,
    // RN:知识库进入
    IMDKnowledgeViewWillAppear,
    // RN:知识库退出
    IMDKnowledgeViewWillDisappear,
    // 切换班级
    EventChangeTeamYes,
    // 选择弹窗关闭
    EventCloseActionSheet,
    // 用户权限修改错误
    UserPermissionChanged,
    // Socket事件拉取更新
    SocketDashboardOnMsg,
    // 切换班级
    IMDChangeTeam,
    // RN:H5切换到阅读状态通知RN端关闭输入法
    IMDH5BridgeAction,
    // 去审核
    openAuditDetail,
    // 跳转审批表单
    openAppCenterForm,
    // 从app中心拿到免登后调用H5页面
    openAppCenterFormProgress,
    // 拉取团队全量成员
    teamMemberAll,
    // 获取团队信息
    teamInfo,
    // 保存个人信息
    saveMyInfo,
    // 获取个人信息
    myInfo,
    // 执行JS
    H5BridgeAction,
    // 修改标题
    navigationSetTitle,
    // 踢用户下线
    kickLoginClient,
    // 开启聊天(KIT->RN)
    startGroupChat,
    // 选择类型
    typeChooseGroup,
    // 点击头像通知(KIT->RN)
    startPersonalChat,
    // 跳转RN
    navigationPush,
    logout,
    // 切换团队
    changeTeam,
    // 登录成功
    loginSuccess,

    // 选择联系人页面完成操作
    ChooseContactFinish,
    // 修改个人配置
    userLocalSettingsUpdate,
    // 获取个人配置
    userLocalSettings,
    // 打开外部url
    openWebURL,
    // 打开文件选择器
    asyncOpenFilePicker,
    // 打开视频选择器
    asyncOpenVideoPicker,
    sendAudioCall,
    sendVideoCall,
    // 获取api基本信息
    apiBasicInfo,
    // 从RN端获取缓存的文件路径
    fileCache,
    // 从RN端下载文件
    fileDownload,
    // 从RN端上传文件
    fileUpload,
    // 更新用户会话置顶
    topUserSession,
    // 下载课程
    courseDownload,
    // 缓存课程
    courseCache,
    // 更新团队会话费置顶
    topTeamSession,

    // 设置用户通知类型
    updateUserNotifyState,
    // 设置AppDelegate屏幕方向
    setInterfaceOrientationNative,

    // 设置群通知类型
    updateTeamNotifyState,

    // 打开文件
    openOfficeAttachmentNative,
    // 星云打开文件
    openSpaceFile,
    // pdf文件预览
    openPDFWithPath,
    // 知识库打开文件
    OpenKnowledgeFile,
    // 修改日历页面标题
    setCalendarPageTitle,
    // 日历设置页返回, 并刷新当前日历
    calendarSettingBack,
    // 获取免打扰时间
    getDonotDisturbTime,
    // 设置免打扰
    setDonotDisturbTime,
    // 弹窗提示
    alertMessage,
    // 事件消息传递 主线程到RN
    eventRNToNativeToRN,
    // 设置系统日历同步
    setCalendarSyncToSystem,
    // 获取系统日历同步
    getIsCalendarSyncToSystem,
    // 复制到粘贴版
    copyToNativeClipboard,
    // 获取粘贴版
    getNativeClipboard,
    // 上传文件
    androidUploadFileFromNative,
    // 图片浏览
    showPhotoBrowserNative,
    // 发送消息到socket
    sendMessageToSocketNative,

    // 弹窗提示
    alertViewNative,

    // 从URL提取文件名，下载打开
    openFileFromURL,

    // Android原生显示loading框
    showHUDView,
    // Android 快捷方式
    execShortcuts,

    /**
     * Last constant. A new one added after it needs a comma here.
     */
    EventApiBasicInfoChanged
}
