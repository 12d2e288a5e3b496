/*
 * Shows a group announcement message as plain text and, on tap, opens the announcement screen
 * filled with the team's details. bindContentView reads "announcement" from the attachment's JSON
 * data and strips its markup with getHTMLStr. onItemClick strips the same text again, looks up the
 * team of the message's session, and hands the text, the team fields and a readOnly flag to
 * RnActivity. The stripped text is what the screen receives, so it never sees the original tags.
 */
package com.netease.nim.demo.session.viewholder;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.faceunity.R;
import com.calrelor.im.droid.data.pojo.KnowledgeLink;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.netease.nim.demo.session.extension.GroupPlacardAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.regex.Pattern;

/**
 * 群公告
 */
public class MsgViewHolderGroupPlacard extends MsgViewHolderBase {

    private TextView contentText;
    private GroupPlacardAttachment groupPlacardAttachment;
    private KnowledgeLink knowledgeLink;

    private ImageView KMSIcon;

    public MsgViewHolderGroupPlacard(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void inflateContentView() {
        contentText = view.findViewById(R.id.content);
    }

    @Override
    public void bindContentView() {
        groupPlacardAttachment = (GroupPlacardAttachment) message.getAttachment();
        JSONObject data = groupPlacardAttachment.getData();
        // The announcement must be present, because getHTMLStr runs a regex matcher on it and a
        // matcher needs a non-null string.
        String announcement = data.getString("announcement");
        contentText.setText(getHTMLStr(announcement));
    }

    /**
     * Turns markup into plain text: each "<br/>" becomes a newline, then every other tag is
     * removed. For example, "A<br/><b>B</b>" becomes "A\nB". The br step must run first or the
     * general tag pattern would drop it without a line break. Only the exact "<br/>" form, in any
     * case, becomes a newline; "<br>" and "<br />" vanish. Entities such as "&amp;" are left as
     * they are.
     */
    private String getHTMLStr(String html) {
        //将标签过滤处理，增加兼容并美化显示
        Pattern p_br = Pattern.compile("<br/>", Pattern.CASE_INSENSITIVE);
        html = p_br.matcher(html).replaceAll("\n");
        // "[^>]+" stops at the first ">", so "<b>x</b>" loses both tags. A lone "<" with no later
        // ">", as in "a < b", is kept.
        Pattern p_html = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
        html = p_html.matcher(html).replaceAll("");
        return html;
    }

    @Override
    public void onItemClick() {
        groupPlacardAttachment = (GroupPlacardAttachment) message.getAttachment();
        // queryTeamBlock is the SDK's blocking local team query. It uses the message's session id
        // as the team id, so it only fits messages from team sessions.
        Team team = NIMClient.getService(TeamService.class).queryTeamBlock(message.getSessionId());
        String description = team.getIntroduce();
        String creator = team.getCreator();
        String teamId = team.getId();
        String name = team.getName();
        String avatar = team.getIcon();
        String content = getHTMLStr(groupPlacardAttachment.getData().getString("announcement"));
        // Only the team creator gets an editable screen. When the creator's account differs from
        // the logged-in account, readOnly is true.
        boolean readOnly = !creator.equals(NimUIKit.getAccount());
        Bundle bundleInit = IMDReactBridgeEntryPoint.GroupPlacard.getBundle();
        Bundle data = new Bundle();
        data.putString("notice", content);
        data.putBoolean("readOnly", readOnly);
        data.putString("teamId", teamId);
        data.putString("name", name);
        data.putString("description", description);
        data.putString("avatar", avatar);
        bundleInit.putBundle("data", data);
        Intent intent = new Intent();
        // The bundle travels under the "launchOptions" extra, the same wrapping used for the other
        // RnActivity launches here.
        intent.putExtra("launchOptions", bundleInit);
        intent.setClass(context, RnActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getContentResId() {
        return com.calrelor.im.R.layout.nim_message_item_group_placard;
    }

    @Override
    protected int leftBackground() {
        return com.calrelor.im.R.drawable.nim_message_left_white_bg;
    }

    @Override
    protected int rightBackground() {
        return com.calrelor.im.R.drawable.nim_message_right_blue_bg;
    }
}
