/*
 * Shows a shared knowledge-base link as a card with a fixed title, the base name with a release
 * suffix when the base is published, and an icon loaded through Glide. bindContentView parses the
 * attachment data into knowledgeLink, and onItemClick later reads that object to decide where the
 * tap goes. Published bases open their "url" in a web page when the url is an http or https link,
 * and unpublished ones open the base catalog by id. The click path depends on a prior bind, since
 * knowledgeLink is only set there.
 */
package com.netease.nim.demo.session.viewholder;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.faceunity.R;
import com.calrelor.im.droid.data.pojo.KnowledgeLink;
import com.calrelor.im.droid.data.pojo.Role.UserRole;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.presentation.extensions.activity.AgentWebActivity;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.netease.nim.demo.session.extension.KMSLinkAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

/**
 * 知识库分享
 */
public class MsgViewHolderKnowledgeLink extends MsgViewHolderBase {

    private TextView title;
    private TextView content;
    private ImageView KMSIcon;
    private KnowledgeLink knowledgeLink;

    private KMSLinkAttachment knowledgeLinkAttachment;

    public MsgViewHolderKnowledgeLink(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void inflateContentView() {
        title = view.findViewById(R.id.title);
        content = view.findViewById(R.id.content);
        KMSIcon = view.findViewById(com.calrelor.im.R.id.kms_icon);
    }

    /**
     * Filled from the given data when not already set; bindContentView clears it first, so a
     * recycled holder shows the link of its new message.
     */
    private void initObject(JSONObject data) {
        if (knowledgeLink == null)
            knowledgeLink = JSON.toJavaObject(data, KnowledgeLink.class);
    }

    @Override
    public void bindContentView() {
        knowledgeLinkAttachment = (KMSLinkAttachment) message.getAttachment();
        JSONObject data = knowledgeLinkAttachment.getData();
        // Clearing the field first makes initObject parse the new message's data.
        knowledgeLink = null;
        initObject(data);

        title.setText(com.calrelor.im.R.string.kms);
        String siloName = knowledgeLink.getKnowledgeBaseName();
        // Published bases get the kms_release string appended. Otherwise the suffix is empty, so a
        // base named "Docs" shows just "Docs".
        String siloPublishName = knowledgeLink.isPublished() ?
                AndroidKit.getString(com.calrelor.im.R.string.kms_release) : "";
        String allName = siloName + siloPublishName;
        content.setText(allName);
        // The icon corners are rounded with a radius of 10 px. Glide shows the placeholder while
        // loading, and loading into the same ImageView replaces any request left over from a
        // recycled bind.
        RequestOptions requestOptions = RequestOptions.bitmapTransform(
                new RoundedCorners(10));
        Glide.with(context).load(knowledgeLink.getKnowledgeBaseIcon())
                .apply(requestOptions)
                .placeholder(com.calrelor.im.R.drawable.msg_kms_link_icon)
                .into(KMSIcon);
    }

    @Override
    public void onItemClick() {
        if (Source.imdRepository.getUserRole().openKMS() !=
                UserRole.PermissionType.Access)
            return;
        knowledgeLinkAttachment = (KMSLinkAttachment) message.getAttachment();
        Bundle bundle = IMDReactBridgeEntryPoint.KnowledgeSilosCatalog.getBundle(true);
        JSONObject data = knowledgeLinkAttachment.getData();
        String knowledgeBaseId = data.getString("knowledgeBaseId");
        // A published link never falls back to the catalog: if its url is not a web url, the tap
        // simply returns.
        if (knowledgeLink.isPublished()) {
            String url = (String) data.get("url");
            if (isWebUrl(url))
                AgentWebActivity.newInstance(context, url);
            return;
        }
        // A missing or empty base id ends the tap with nothing opened.
        if (TextUtils.isEmpty(knowledgeBaseId)) return;
        Bundle param = new Bundle();
        param.putString("knowledgeBaseId", knowledgeBaseId);
        bundle.putBundle("data", param);
        RnActivity.start(context, bundle);
    }

    private static boolean isWebUrl(String url) {
        if (url == null) return false;
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public int getContentResId() {
        return com.calrelor.im.R.layout.nim_message_item_knowledge_link;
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
