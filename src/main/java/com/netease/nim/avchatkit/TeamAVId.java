/*
 * Maps numeric team audio/video notification codes to enum constants, each paired with a localized
 * message from the app's string resources. Callers turn a raw code into a constant with
 * getTeamAVId and read its text with getDesc, which resolves the message from the code at call
 * time.
 */
package com.netease.nim.avchatkit;

public enum TeamAVId {

    /**
     * Every constant calls AVChatKit.getContext() while the enum class initializes, so the kit's
     * context must be set before TeamAVId is first used; code -1 marks the fallback constant
     * returned for unmatched codes.
     */
    UnKnow(AVChatKit.getContext().getString(R.string.unknowns_msg),-1),
    Input(AVChatKit.getContext().getString(R.string.avchat_toast_1),1),
    Undetermined(AVChatKit.getContext().getString(R.string.avchat_toast_2),2),
    IMDSysNtyIdChatMeetingCall(AVChatKit.getContext().getString(R.string.avchat_toast_3),3),
    IMDSysNtyIdChatMeetingKicked(AVChatKit.getContext().getString(R.string.avchat_toast_4),4),
    /**
     * The codes jump from 4 to 7 and later skip 9 and 11 to 13, so 5, 6, 9, 11, 12 and 13 have no
     * constant of their own and resolve to UnKnow.
     */
    OverAndNotify(AVChatKit.getContext().getString(R.string.avchat_toast_7),7),
    IMDSysNtyIdChatMeetingStatus(AVChatKit.getContext().getString(R.string.avchat_toast_8),8),
    IMDSysNtyIdChatMeetingEnded(AVChatKit.getContext().getString(R.string.avchat_toast_10),10),
    IMDSysNtyIdChatEndCalling(AVChatKit.getContext().getString(R.string.avchat_toast_14),14),
    IMDSysNtyIdMeetingCloseCamera(AVChatKit.getContext().getString(R.string.avchat_toast_15),15),
    IMDSysNtyIdMeetingOpenCamera(AVChatKit.getContext().getString(R.string.avchat_toast_16),16),
    IMDSysNtyIdMeetingCloseMic(AVChatKit.getContext().getString(R.string.avchat_toast_17),17),
    IMDSysNtyIdMeetingOpenMic(AVChatKit.getContext().getString(R.string.avchat_toast_18),18),
    IMDSysNtyIdMeetingDisableMic(AVChatKit.getContext().getString(R.string.avchat_toast_19),19),
    IMDSysNtyIdMeetingEnableMic(AVChatKit.getContext().getString(R.string.avchat_toast_20),20),
    IMDSysNtyIdMeetingTransferManager(AVChatKit.getContext().getString(R.string.avchat_toast_21),21),

    ;
    private String desc;
    private int code ;
    TeamAVId(String desc, int code){
        this.desc = desc;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        // Looks the string up again from code on every call instead of returning the stored desc,
        // so the text comes from the context's resources as they are at the time of the call.
        switch (code){
            case 1:
                return AVChatKit.getContext().getString(R.string.avchat_toast_1);
            case 2:
                return AVChatKit.getContext().getString(R.string.avchat_toast_2);
            case 3:
                return AVChatKit.getContext().getString(R.string.avchat_toast_3);
            case 4:
                return AVChatKit.getContext().getString(R.string.avchat_toast_4);
            case 7:
                return AVChatKit.getContext().getString(R.string.avchat_toast_7);
            case 8:
                return AVChatKit.getContext().getString(R.string.avchat_toast_8);
            case 10:
                return AVChatKit.getContext().getString(R.string.avchat_toast_10);
            case 14:
                return AVChatKit.getContext().getString(R.string.avchat_toast_14);
            case 15:
                return AVChatKit.getContext().getString(R.string.avchat_toast_15);
            case 16:
                return AVChatKit.getContext().getString(R.string.avchat_toast_16);
            case 17:
                return AVChatKit.getContext().getString(R.string.avchat_toast_17);
            case 18:
                return AVChatKit.getContext().getString(R.string.avchat_toast_18);
            case 19:
                return AVChatKit.getContext().getString(R.string.avchat_toast_19);
            case 20:
                return AVChatKit.getContext().getString(R.string.avchat_toast_20);
            case 21:
                return AVChatKit.getContext().getString(R.string.avchat_toast_21);
            // Reached only by UnKnow (-1), since every other constant's code has its own case
            // above.
            default:
                return AVChatKit.getContext().getString(R.string.unknowns_msg);
        }
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Scans values() in order and returns the first constant whose code equals the argument; for
     * example 17 gives IMDSysNtyIdMeetingCloseMic, while 5 matches nothing and falls through to
     * UnKnow, so the method never returns null.
     */
    public static TeamAVId getTeamAVId (int code) {
        for (TeamAVId e : values()) {
            if (e.getCode() == code) {
                return e;
            }
        }
        return TeamAVId.UnKnow;
    }
}
