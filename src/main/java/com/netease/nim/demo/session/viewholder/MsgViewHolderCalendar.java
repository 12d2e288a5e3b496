/*
 * Renders a chat message carrying a calendar attachment either as a full event card or as a single
 * line of text, and opens a React Native screen when the message is tapped. inflateContentView
 * looks up the views once, bindContentView reads the attachment, maps its id to a CalendarIdEnum
 * type and picks one of the two layouts through showTextStyle before filling in text, and
 * onItemClick re-reads the attachment, checks a role permission and passes ids to RnActivity in a
 * nested "data" bundle. The attachment field is overwritten on every bind and every click.
 */
package com.netease.nim.demo.session.viewholder;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrelor.im.R;
import com.calrelor.im.droid.data.pojo.Calendar;
import com.calrelor.im.droid.data.pojo.Role.UserRole;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.netease.nim.avchatkit.common.util.TimeUtil;
import com.netease.nim.demo.session.extension.CalendarAttachment;
import com.netease.nim.demo.session.extension.enums.CalendarIdEnum;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderCalendar extends MsgViewHolderBase {

    ImageView bg;
    ImageView line;
    TextView invite;
    TextView title;
    TextView line1;
    TextView line2;
    TextView line3;
    TextView line4;
    TextView line5;
    TextView line6;

    /**
     * Reassigned from the current message on each bind and each click, so it holds the attachment
     * last seen rather than one fixed per holder.
     */
    CalendarAttachment attachment;

    public MsgViewHolderCalendar(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    // Shows either the single text line or the full calendar card.
    private void showTextStyle(boolean showTextOnly) {
        // line6 is the text-only view and the other nine views are set to the opposite state, so
        // each call leaves just one of the two layouts visible.
        line6.setVisibility(showTextOnly ? View.VISIBLE : View.GONE);
        bg.setVisibility(showTextOnly ? View.GONE : View.VISIBLE);
        line.setVisibility(showTextOnly ? View.GONE : View.VISIBLE);
        invite.setVisibility(showTextOnly ? View.GONE : View.VISIBLE);
        title.setVisibility(showTextOnly ? View.GONE : View.VISIBLE);
        line1.setVisibility(showTextOnly ? View.GONE : View.VISIBLE);
        line2.setVisibility(showTextOnly ? View.GONE : View.VISIBLE);
        line3.setVisibility(showTextOnly ? View.GONE : View.VISIBLE);
        line4.setVisibility(showTextOnly ? View.GONE : View.VISIBLE);
        line5.setVisibility(showTextOnly ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_calendar;
    }

    @Override
    public void inflateContentView() {
        bg = (ImageView) findViewById(R.id.headBg);
        line = (ImageView) findViewById(R.id.line);
        invite = (TextView) findViewById(R.id.invite);
        title = (TextView) findViewById(R.id.title);
        line1 = (TextView) findViewById(R.id.line1);
        line2 = (TextView) findViewById(R.id.line2);
        line3 = (TextView) findViewById(R.id.line3);
        line4 = (TextView) findViewById(R.id.line4);
        line5 = (TextView) findViewById(R.id.line5);
        line6 = (TextView) findViewById(R.id.line6);
    }

    @Override
    public void bindContentView() {

        attachment = (CalendarAttachment) message.getAttachment();
        CalendarIdEnum type = CalendarIdEnum.getCalendarEnum(attachment.id());
        // Without a calendar payload only the type description can be shown.
        if (attachment.getCalendar() == null) {
            showTextStyle(true);
            line6.setText(type.getDesc());
            return;
        }
        // Event-card types share one layout; the later cases put a single sentence into line6.
        switch (type) {
            case nil:
            case invite:
            case modifyTime:
            case modifyPlace:
            case modifyRoom:
            case transfer:
            case cancel: {
                // Must come before the per-field checks below, because it makes line2 to line5
                // visible again and those checks then hide the ones left empty.
                showTextStyle(false);

                String attenders = attachment.getAttenders();
                line5.setText(attenders);
                line5.setVisibility(TextUtils.isEmpty(attenders) ? View.GONE : View.VISIBLE);

                // The heading is the member name followed directly by the type description, with
                // no separator between them.
                invite.setText(attachment.getCalendar().getMemberName() + type.getDesc());
                title.setText(attachment.getCalendar().getEventTitle());

                line1.setText(attachment.getTime());

                String address = attachment.getCalendar().getEventAddress();
                line3.setText(address);
                line3.setVisibility(TextUtils.isEmpty(address) ? View.GONE : View.VISIBLE);

                String room = attachment.getCalendar().getEventRoom();
                line4.setText(room);
                line4.setVisibility(TextUtils.isEmpty(room) ? View.GONE : View.VISIBLE);

                // When a repeat description exists, line2 shows it, then a full-width comma, the
                // until string and the truncate time formatted by TimeUtil; with no description
                // the row is hidden.
                String repeatDesc = attachment.getRepeatTypeStr();
                if (!TextUtils.isEmpty(repeatDesc)) {
                    line2.setVisibility(View.VISIBLE);
                    line2.setText(
                            repeatDesc + "，" + AndroidKit.getString(R.string.until) +
                                    TimeUtil.getNowDatetime(attachment.getCalendar().getTruncateTime(), null));
                } else {
                    line2.setVisibility(View.GONE);
                }
                // Cancelled events get the closed header background; every other card type uses
                // the normal header.
                bg.setImageResource(
                        type == CalendarIdEnum.cancel
                                ? R.drawable.calendar_head_close_bg
                                : R.drawable.calendar_head_bg);
                break;
            }
            case calendarReply:
            case replyCalendar: {
                showTextStyle(true);
                line6.setText(type.getDesc());
                break;
            }
            case share: {
                showTextStyle(true);
                // Member name, calendar name and role are HTML-escaped before being formatted in,
                // while the click_open text is wrapped in colour markup (#5258DD) and left
                // unescaped, so Html.fromHtml turns only that part into styling.
                String content = AndroidKit.getString(
                        R.string.calendar_msg_content_8,
                        htmlText(attachment.getCalendar().getMemberName()),
                        htmlText(attachment.getCalendar().getCalendarName()),
                        htmlText(attachment.getCalendar().getRole()),
                        AndroidKit.toColorHtml(AndroidKit.getString(R.string.click_open), "#5258DD", false));
                line6.setText(Html.fromHtml(content));
                break;
            }
            case orderFail:
            case stopAccount: {
                showTextStyle(true);
                line6.setText(attachment.getCalendar().getMemberName() + type.getDesc());
                break;
            }
            case refuse: {
                showTextStyle(true);
                String cName = attachment.getCalendar().getCalendarName();
                String eName = attachment.getCalendar().getEventTitle();
                // Fallback chain: an empty event title becomes the no-title string, and an empty
                // calendar name falls back to that title; for example an empty calendar name with
                // an empty title still shows the no-title text.
                eName = TextUtils.isEmpty(eName) ? AndroidKit.getString(R.string.calendar_msg_no_title) : eName;
                cName = TextUtils.isEmpty(cName) ? eName : cName;
                line6.setText(AndroidKit.getString(R.string.calendar_msg_content_11, attachment.getCalendar().getMemberName(), cName));
                break;
            }
            case cancelShare: {
                showTextStyle(true);
                line6.setText(AndroidKit.getString(R.string.calendar_msg_content_9, attachment.getCalendar().getMemberName(), attachment.getCalendar().getCalendarName()));
                break;
            }
        }
    }

    /**
     * String.valueOf accepts any object, so the role value can be passed too, and a null value
     * turns into the text "null" before it is escaped.
     */
    private static String htmlText(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    @Override
    protected boolean isMiddleItem() {
        // Returning false makes the base class draw this as a sided bubble using the left and
        // right backgrounds below.
        return false;
    }

    @Override
    protected int leftBackground() {
        return R.drawable.nim_message_left_white_bg;
    }

    @Override
    protected int rightBackground() {
        return R.drawable.nim_message_right_blue_bg;
    }


    @Override
    public void onItemClick() {
        super.onItemClick();

        // Reads the attachment again from the message instead of relying on the bind, and a tap
        // does nothing more than the base click when there is no calendar payload.
        attachment = (CalendarAttachment) message.getAttachment();
        Calendar calendar = attachment.getCalendar();
        if (calendar == null) {
            return;
        }

        if (CalendarIdEnum.getCalendarEnum(attachment.id()) == CalendarIdEnum.share) {
            // Share messages open the calendar settings screen, but only when the role's
            // calendarSetting permission is Access.
            if (Source.imdRepository.getUserRole().calendarSetting() != UserRole.PermissionType.Access) {
                return;
            }
            final Bundle props = IMDReactBridgeEntryPoint.CalendarSetting.getBundle();
            // The screen's props come from the entry-point bundle, and the calendar values are
            // nested under the "data" key.
            props.putBoolean("navigationBarHidden", true);

            Bundle data = new Bundle();
            data.putString("calendarId", calendar.getCalendarId());
            data.putInt("isChecked", 1);
            data.putString("calendarType", calendar.getCalendarType());
            data.putString("ownerMemberId", calendar.getOwnerMemberId());
            data.putInt("sharingLevel", calendar.getSharingLevel());
            // The type flag comes from the sharing level: level 2 or below sends 2 and anything
            // higher sends 1, so for example sharingLevel 3 gives type 1.
            data.putInt("type", calendar.getSharingLevel() <= 2 ? 2 : 1);

            props.putBundle("data", data);
            RnActivity.start(context, props);
        } else {

            // All other types open the event detail screen, gated by the calendarDetail permission
            // and by a non-empty calendar type; eventId and calendarId are passed on even when
            // they are empty.
            if (Source.imdRepository.getUserRole().calendarDetail() != UserRole.PermissionType.Access) {
                return;
            }

            String eventId = calendar.getEventId();
            String calendarId = calendar.getCalendarId();
            String calendarType = calendar.getCalendarType();
            if (TextUtils.isEmpty(calendarType)) {
                return;
            }

            final Bundle props = IMDReactBridgeEntryPoint.CalendarDetail.getBundle();
            props.putBoolean("navigationBarHidden", true);
            Bundle data = new Bundle();
            data.putString("scheduleId", eventId);
            data.putString("calendarId", calendarId);
            data.putString("calendarType", calendarType);
            props.putBundle("data", data);
            RnActivity.start(context, props);
        }
    }
}
