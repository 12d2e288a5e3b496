/*
 * Wraps the JSON payload of a service notification and renders it as HTML-colored tip text.
 * parseData and setData both replace the stored object, and packData and getData return it
 * unchanged. getHtmlStyleTip maps the "id" field to a ServiceNotify value, then fills the matching
 * string resource with parts of the payload. These are the @-joined member names, a source label
 * from ServiceNotifyFromType, the sender name, license or shop names and a formatted reminder
 * time. AndroidKit.toColorHtml wraps the names in the theme color, or in the gray color for some
 * types.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.extensions.enums.ServiceNotify;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.calrelor.im.droid.presentation.utilities.IMDColorHelper;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

public class ServiceNotifyAttachment extends CustomAttachment {

    private JSONObject data;


    public ServiceNotifyAttachment() {
        super(1057);
    }


    @Override
    protected void parseData(JSONObject data) {
        this.data = data;
    }


    public JSONObject getData() {
        return data;
    }

    /**
     * Replaces the payload used by every getter; parseData writes the same field.
     */
    public void setData(JSONObject data) {
        this.data = data;
    }

    @Override
    protected JSONObject packData() {
        return data;
    }


    /**
     * Resolves the "id" field through ServiceNotify.getServiceNotify; getHtmlStyleTip branches on
     * the result.
     */
    public ServiceNotify getServiceNotify() {
        return ServiceNotify.getServiceNotify(data.getInteger("id"));
    }

    /**
     * An absent "fromType" is read as 0, which resolves to the Null entry, and so does a value
     * with no matching entry.
     */
    public ServiceNotifyFromType getFromType() {
        return ServiceNotifyFromType.getServiceNotifyFromType(data.containsKey("fromType")? data.getInteger("fromType"): 0);
    }

    private Integer getDataType() {
        return  data.getInteger("dataType");
    }

    private String getFromName() {
        return  data.getString("fromName");
    }

    public String getFromID() {
        return data.getString("fromId");
    }

    public String getTargetID() {
        return data.getString("targetId");
    }

    public String getFileUrl() {
        return  data.getString("fileUrl");
    }

    public String getAuditId() {
        return  data.getString("auditId");
    }

    public String getTeamMemberName() {
        return data.getString("teamMemberName");
    }

    public String getQuestionnaireName() {
        return data.getString("questionnaireName");
    }

    public String getLicenseName() {
        return data.getString("licenseName");
    }

    public String getShopName() {
        return data.getString("shopName");
    }


    public String getFromTypeString() {
        return  getFromType().getDesc();
    }

    private String getMemberNames() {

        StringBuilder builder = new StringBuilder(data.containsKey("memberName")? "@" + data.getString("memberName"): "");
        if (data.containsKey("members")) {
            JSONArray members = data.getJSONArray("members");
            for (Object object: members) {
                if (object instanceof JSONObject) {
                    JSONObject member = (JSONObject) object;
                    builder.append("@");
                    builder.append(member.getString("memberName"));
                    builder.append(" ");
                }
            }
        }

        return builder.toString();
    }

    /**
     * May return null when the key is absent; notify type 1 checks for null before comparing.
     */
    private Integer getTotalNum() {
        return data.getInteger("totalNum");
    }

    /**
     * Falls back to 0 when neither key checked here is present, so type 6 then formats a time of
     * 0.
     */
    private Long getReminderTime() {
        if (data.containsKey("reminderTime"))
            return data.getLong("reminderTime");
        else if (data.containsKey("reminderTime "))
            return data.getLongValue("reminderTime ");

        return 0L;
    }


    /**
     * Chooses one template per notify type. The argument order differs between cases: types 10 and
     * 11 put the sender before the member names, while most others put the members first. Any type
     * without a case gives an empty string.
     */
    public String getHtmlStyleTip() {

        String content;
        switch (getServiceNotify()) {

            case IMDServiceNotify_1: {

                // A missing "totalNum" uses content_1. Above 3
                // uses content_0; 3 or fewer uses content_1.
                Integer totalNum = getTotalNum();
                content = AndroidKit.getString(totalNum != null && totalNum > 3? R.string.service_notify_type_content_0 :R.string.service_notify_type_content_1,
                        AndroidKit.toColorHtml(getMemberNames(), IMDColorHelper.getThemeColor(), false),
                        getFromTypeString(),
                        AndroidKit.toColorHtml(getFromName(), IMDColorHelper.getThemeColor(), false)
                );
                break;
            }

            // Takes the same three arguments as type 1, but uses a single template whatever the
            // member count.
            case IMDServiceNotify_2: {
                content = AndroidKit.getString(R.string.service_notify_type_content_2,
                        AndroidKit.toColorHtml(getMemberNames(), IMDColorHelper.getThemeColor(), false),
                        getFromTypeString(),
                        AndroidKit.toColorHtml(getFromName(), IMDColorHelper.getThemeColor(), false)
                );
                break;
            }

            // Uses no member names, and the sender is shown in gray instead of the theme color.
            case IMDServiceNotify_3: {
                content = AndroidKit.getString(R.string.service_notify_type_content_3,
                        getFromTypeString(),
                        AndroidKit.toColorHtml(getFromName(), IMDColorHelper.getGrayColor(), false)
                );
                break;
            }

            // Member names use the theme color and the sender uses gray.
            case IMDServiceNotify_4: {
                content = AndroidKit.getString(R.string.service_notify_type_content_4,
                        AndroidKit.toColorHtml(getMemberNames(), IMDColorHelper.getThemeColor(), false),
                        getFromTypeString(),
                        AndroidKit.toColorHtml(getFromName(), IMDColorHelper.getGrayColor(), false)
                );
                break;
            }

            // Same argument shape as type 2, with all names in the theme color.
            case IMDServiceNotify_5: {
                content = AndroidKit.getString(R.string.service_notify_type_content_5,
                        AndroidKit.toColorHtml(getMemberNames(), IMDColorHelper.getThemeColor(), false),
                        getFromTypeString(),
                        AndroidKit.toColorHtml(getFromName(), IMDColorHelper.getThemeColor(), false)
                );
                break;
            }


            // TimeUtil converts the reminder timestamp to display text, which fills the third
            // slot.
            case IMDServiceNotify_6: {

                String timeStr = TimeUtil.getTimeShowString(getReminderTime(), false);

                content = AndroidKit.getString(R.string.service_notify_type_content_6,
                        getFromTypeString(),
                        AndroidKit.toColorHtml(getFromName(), IMDColorHelper.getThemeColor(), false),
                        timeStr
                );
                break;
            }

            // Same argument shape as type 5, with its own template.
            case IMDServiceNotify_7: {
                content = AndroidKit.getString(R.string.service_notify_type_content_7,
                        AndroidKit.toColorHtml(getMemberNames(), IMDColorHelper.getThemeColor(), false),
                        getFromTypeString(),
                        AndroidKit.toColorHtml(getFromName(), IMDColorHelper.getThemeColor(), false)
                );
                break;
            }

            // Leaves out the source label and passes only the member names and the sender.
            case IMDServiceNotify_8: {
                content = AndroidKit.getString(R.string.service_notify_type_content_8,
                        AndroidKit.toColorHtml(getMemberNames(), IMDColorHelper.getThemeColor(), false),
                        AndroidKit.toColorHtml(getFromName(), IMDColorHelper.getThemeColor(), false)
                );
                break;
            }

            // Only the colored sender name fills this template; types 12 and 13 follow the same
            // pattern.
            case IMDServiceNotify_9: {
                content = AndroidKit.getString(R.string.service_notify_type_content_9,
                        AndroidKit.toColorHtml(getFromName(), IMDColorHelper.getThemeColor(), false)
                );
                break;
            }

            // The sender comes before the member names here and in type 11.
            case IMDServiceNotify_10: {
                content = AndroidKit.getString(R.string.service_notify_type_content_10,
                        AndroidKit.toColorHtml(getFromName(), IMDColorHelper.getThemeColor(), false),
                        AndroidKit.toColorHtml(getMemberNames(), IMDColorHelper.getThemeColor(), false)
                );
                break;
            }

            case IMDServiceNotify_11: {
                content = AndroidKit.getString(R.string.service_notify_type_content_11,
                        AndroidKit.toColorHtml(getFromName(), IMDColorHelper.getThemeColor(), false),
                        AndroidKit.toColorHtml(getMemberNames(), IMDColorHelper.getThemeColor(), false)
                );
                break;
            }

            case IMDServiceNotify_12: {
                content = AndroidKit.getString(R.string.service_notify_type_content_12,
                        AndroidKit.toColorHtml(getFromName(), IMDColorHelper.getThemeColor(), false)
                );
                break;
            }

            case IMDServiceNotify_13: {
                content = AndroidKit.getString(R.string.service_notify_type_content_13,
                        AndroidKit.toColorHtml(getFromName(), IMDColorHelper.getThemeColor(), false)
                );
                break;
            }

            // The resource text takes no arguments, so the whole string is colored with the theme
            // color afterwards.
            case IMDServiceNotify_14: {
                content = AndroidKit.getString(R.string.service_notify_type_content_14);
                content = AndroidKit.toColorHtml(content, IMDColorHelper.getThemeColor(), false);
                break;
            }

            // dataType 1 selects the _15_1 template and filename text, and any other value selects
            // _15_2. The colored filename comes from a string resource, not from the payload.
            case IMDServiceNotify_15: {

                int dataType = getDataType();

                if (dataType == 1) {
                    content = AndroidKit.getString(R.string.service_notify_type_content_15_1,
                            AndroidKit.toColorHtml(AndroidKit.getString(R.string.service_notify_type_content_15_1_filename), IMDColorHelper.getThemeColor(), false)
                    );
                } else {
                    content = AndroidKit.getString(R.string.service_notify_type_content_15_2,
                            AndroidKit.toColorHtml(AndroidKit.getString(R.string.service_notify_type_content_15_2_filename), IMDColorHelper.getThemeColor(), false)
                    );
                }
                break;
            }

            // Types 31 to 33 name the members and the license, both in the theme color.
            case IMDServiceNotify_31:
                content = AndroidKit.getString(R.string.service_notify_type_content_31, AndroidKit.toColorHtml(getMemberNames(), IMDColorHelper.getThemeColor(), false), AndroidKit.toColorHtml(getLicenseName(),IMDColorHelper.getThemeColor(), false));
                break;
            case IMDServiceNotify_32:
                content = AndroidKit.getString(R.string.service_notify_type_content_32, AndroidKit.toColorHtml(getMemberNames(), IMDColorHelper.getThemeColor(), false), AndroidKit.toColorHtml(getLicenseName(), IMDColorHelper.getThemeColor(), false));
                break;
            case IMDServiceNotify_33:
                content = AndroidKit.getString(R.string.service_notify_type_content_33, AndroidKit.toColorHtml(getMemberNames(), IMDColorHelper.getThemeColor(), false), AndroidKit.toColorHtml(getLicenseName(), IMDColorHelper.getThemeColor(), false));
                break;

            // Types 34 to 36 reuse the templates of 31 to 33, but put the uncolored shop name
            // where the member names go.
            case IMDServiceNotify_34:
                content = AndroidKit.getString(R.string.service_notify_type_content_31, getShopName(), AndroidKit.toColorHtml(getLicenseName(),IMDColorHelper.getThemeColor(), false));
                break;
            case IMDServiceNotify_35:
                content = AndroidKit.getString(R.string.service_notify_type_content_32, getShopName(), AndroidKit.toColorHtml(getLicenseName(), IMDColorHelper.getThemeColor(), false));
                break;
            case IMDServiceNotify_36:
                content = AndroidKit.getString(R.string.service_notify_type_content_33, getShopName(), AndroidKit.toColorHtml(getLicenseName(), IMDColorHelper.getThemeColor(), false));
                break;

            // Any other notify type yields an empty tip.
            default:
                content = "";
                break;
        }

        return content;

    }


    /**
     * Source codes of a notification, resolved from the payload's "fromType".
     */
    public enum ServiceNotifyFromType  {

        Null(0, AndroidKit.getString(R.string.unknowns)),
        IMDServiceNotifyFromType_1(1, "考试"),
        IMDServiceNotifyFromType_2(2, "学习"),
        IMDServiceNotifyFromType_3(3, "调查"),
        IMDServiceNotifyFromType_4(4, "稽核"),
        IMDServiceNotifyFromType_5(5, "证件"),
        IMDServiceNotifyFromType_6(6, "表单"),
        IMDServiceNotifyFromType_7(7, "表单"),
        IMDServiceNotifyFromType_8(8, "表单"),
        IMDServiceNotifyFromType_9(9, "表单"),
        IMDServiceNotifyFromType_10(10, "表单"),
        IMDServiceNotifyFromType_11(11, "表单"),
        IMDServiceNotifyFromType_12(12, "表单"),
        IMDServiceNotifyFromType_13(13, "表单");

        /**
         * The code that getServiceNotifyFromType matches against the payload value.
         */
        private int value;
        private String desc;

        ServiceNotifyFromType(int value, String desc) {
            this.value = value;
            this.desc = desc;
        }

        public int getValue() {
            return value;
        }
        /**
         * Looks up text by value in string resources. Values 1 to 3 have their own strings, 4
         * gives audit, 5 gives credentials and 6 to 10 give the smart-form string. Any other
         * value, including 0, returns an empty string.
         */
        public String getDesc() {

            switch (value) {
                case 1:
                    return AndroidKit.getString(R.string.service_notify_from_type1);
                case 2:
                    return AndroidKit.getString(R.string.service_notify_from_type2);
                case 3:
                    return AndroidKit.getString(R.string.service_notify_from_type3);
                case 4:
                    return AndroidKit.getString( R.string.audit);
                case 5:
                    return AndroidKit.getString(R.string.credentials);
                case 6:
                    return AndroidKit.getString(R.string.smart_form);
                case 7:
                    return AndroidKit.getString(R.string.smart_form);
                case 8:
                    return AndroidKit.getString(R.string.smart_form);
                case 9:
                    return AndroidKit.getString(R.string.smart_form);
                case 10:
                   return AndroidKit.getString(R.string.smart_form);
                default:
                    return  "";
            }
        }


        /**
         * Scans all entries in order and returns the first whose value matches; an unmatched value
         * returns Null.
         */
        public static ServiceNotifyFromType getServiceNotifyFromType(int value) {
            for (ServiceNotifyFromType type : ServiceNotifyFromType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }

            return Null;
        }
    }



}
