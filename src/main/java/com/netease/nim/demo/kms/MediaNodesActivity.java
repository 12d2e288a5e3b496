/*
 * Shows the media files under one knowledge-base node as a three-column grid and lets the user
 * add, select, download, collect, delete and reorder them. A caller opens it through start, which
 * packs the node, its child list and the knowledge base id into extras. onCreate then finds views,
 * reads those extras, builds the toolbar, registers listeners and fetches edit and download
 * rights, and later steps read fields that earlier ones set. The childNodes list is shared by the
 * adapter, the drag helper, the gallery provider and loader and the broadcast receiver, so it is
 * changed in place rather than replaced. selectNodesArray holds the selection that the bulk
 * actions work on, and the gallery's bottom buttons reuse those actions by pushing one node into
 * it first.
 */
package com.netease.nim.demo.kms;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.github.iielse.imageviewer.ImageViewerActionViewModel;
import com.github.iielse.imageviewer.ImageViewerBuilder;
import com.github.iielse.imageviewer.core.DataProvider;
import com.github.iielse.imageviewer.core.ImageLoader;
import com.github.iielse.imageviewer.core.Photo;
import com.github.iielse.imageviewer.core.Transformer;
import com.github.iielse.imageviewer.widgets.video.ExoVideoView2;
import com.hb.dialog.myDialog.ActionSheetDialog;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.calrelor.im.R;
import com.calrelor.im.droid.domian.FileTransfer.FileTransferListActivity;
import com.calrelor.im.droid.domian.FileTransfer.FileTransferUtil;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseHandler;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.domian.interactor.CommonTask;
import com.calrelor.im.droid.domian.interactor.GetDownloadURLTask;
import com.calrelor.im.droid.domian.interactor.UseCaseRequestFactory;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.presentation.common.ui.rn.IDMReactFragment;
import com.calrelor.im.droid.presentation.main.fragment.RNMainTabFragment;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.calrelor.im.droid.presentation.utilities.ActivityUtils;
import com.netease.nim.uikit.business.session.helper.SendImageHelper;
import com.netease.nim.uikit.business.session.helper.VideoMessageHelper;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.media.imagepicker.ImagePickerLauncher;
import com.netease.nim.uikit.common.media.imagepicker.option.DefaultImagePickerOption;
import com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption;
import com.netease.nim.uikit.common.ui.drop.DropFake;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class MediaNodesActivity extends UI implements DefaultHardwareBackBtnHandler {

    /**
     * Extra keys written by start and read back by parseIntent; the two must use the same
     * constants.
     */
    private static final String EXTRA_CHILD_NODES = "childNodes";
    private static final String EXTRA_NODE_INFO = "nodeInfo";
    private static final String EXTRA_KNOWLEDGE_BASEID = "knowledgeBaseId";
    private RecyclerView recyclerView;
    private TextView fileCountText;
    private TextView fileChooseCountText;
    /**
     * Node whose children are listed; its title heads the toolbar, its node id filters incoming
     * broadcasts, and uploads and structure changes are made under it.
     */
    private IMDMediaNodeInfo currentNodeInfo;
    /**
     * Shared list backing the grid adapter, gallery and drag helper; adapter positions index
     * straight into it.
     */
    private ArrayList<IMDMediaNodeInfo> childNodes;
    public String knowledgeBaseId;
    private Button chooseStyleBtn;
    private Button selectAllBtn;
    private Button addBtn;
    private ImageButton downloadBtn;
    private ImageButton collectBtn;
    private ImageButton deleteBtn;
    private ImageButton fileTransferBtn;
    public DropFake transferCount;

    private MediaNodesAdapter adapter;
    /**
     * Current selection for bulk actions; each node's isSelected flag is kept in step with
     * membership here so the adapter can draw checkboxes.
     */
    private ArrayList<IMDMediaNodeInfo> selectNodesArray = new ArrayList<>();
    private Group chooseStyleShowGroup;
    private Group defaultShowGroup;
    /**
     * While true, item taps toggle selection instead of opening the gallery.
     */
    private boolean chooseStyle = false;
    private GridLayoutManager layoutManager;

    /**
     * Listener and receiver are kept in fields so onDestroy can remove the same instances it
     * registered.
     */
    FileTransferUtil.TaskListListener taskListListener;
    BroadcastReceiver receiver;
    LocalBroadcastManager localBroadcastManager;
    /**
     * Viewer from the most recent showGallery; collectNode reads its current position to decide
     * whether to mark the shown item as collected.
     */
    MyViewerEx viewerEx;

    protected transient VideoMessageHelper videoMessageHelper;

    /**
     * Creates the video helper on first use, so it exists both for picking and for the results
     * routed through onActivityResult.
     */
    private VideoMessageHelper videoHelper() {
        if (videoMessageHelper == null) {
            initVideoMessageHelper();
        }
        return videoMessageHelper;
    }

    /**
     * Both rights stay false until getStructureInfo succeeds; the buttons themselves are only
     * enabled or dimmed once that response arrives.
     */
    private boolean canDownload;
    private boolean canEdit;

    /**
     * Both lists and the node go in as Serializable extras, so the activity receives deserialized
     * copies, not the caller's objects.
     */
    public static void start(Context context, String knowledgeBaseId, IMDMediaNodeInfo nodeInfo, ArrayList<IMDMediaNodeInfo> nodesArray) {
        Intent intent = new Intent();
        intent.setClass(context, MediaNodesActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_NODE_INFO, nodeInfo);
        bundle.putSerializable(EXTRA_CHILD_NODES, nodesArray);
        bundle.putString(EXTRA_KNOWLEDGE_BASEID, knowledgeBaseId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public boolean isCanDownload() {
        return this.canDownload;
    }

    public boolean isCanEdit() {
        return this.canEdit;
    }

    /**
     * Returns 0 when no child list was passed in, instead of failing on a null list.
     */
    public int getChildNodesSize() {
        if (this.childNodes != null) {
            return this.childNodes.size();
        } else {

            return 0;
        }
    }

    public ArrayList<IMDMediaNodeInfo> getChildNodes() {
        return this.childNodes;
    }

    /**
     * Sort id counter for new uploads, seeded from the first child's sortId in parseIntent and
     * raised by 100 per upload.
     */
    private int firstSortId = 0;

    /**
     * Adds 100 before returning, so with a first child at sortId 500 the next two uploads get 600
     * and 700, both above every existing item.
     */
    private int getInsertFirstSortId() {
        return firstSortId += 100;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kms_media_nodes_layout);
        // findViews must run before parseIntent, which attaches the adapter to recyclerView;
        // parseIntent must run before initToolBar, which reads the node title, and before
        // getStructureInfo, which sends the knowledge base id.
        findViews();
        parseIntent();
        initToolBar();
        initReceiver();
        getStructureInfo();
        initRNSpace();
    }

    /**
     * Hosts a React Native fragment, created with the Empty entry point, in the spaceRN container,
     * replacing any fragment already there under the same class-name tag.
     */
    private void initRNSpace() {
        IDMReactFragment rnFragment = RNMainTabFragment.createReactFragment(IMDReactBridgeEntryPoint.Empty);
        ActivityUtils.replaceFragmentToActivity(
                getSupportFragmentManager()
                , rnFragment
                , R.id.spaceRN
                , rnFragment.getClass().getName());
    }

    private View space;

    /**
     * Sets up a vertical grid with three columns and attaches the drag helper, which is created as
     * a field initializer and so already exists here.
     */
    private void findViews() {
        recyclerView = (RecyclerView) findView(R.id.media_nodes_recycler_view);
        layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        helper.attachToRecyclerView(recyclerView);
        fileCountText = (TextView) findView(R.id.file_count_text);
        fileChooseCountText = (TextView) findView(R.id.file_choose_count);
        chooseStyleBtn = (Button) findView(R.id.choose_style_btn);
        chooseStyleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choose mode can only be entered when there is at least one child; an empty list
                // gets a prompt to add media instead.
                if (childNodes.size() > 0) {
                    setChooseStyle(!chooseStyle);
                } else {
                    toastShow(getString(R.string.toast_add_media));
                }

            }
        });
        selectAllBtn = (Button) findView(R.id.select_all_btn);
        selectAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's selected state is the current all-selected state, which
                // updateSelectCount keeps in sync, so each tap flips it.
                selectAllNodes(!selectAllBtn.isSelected());
            }
        });
        transferCount = (DropFake) findView(R.id.transfer_count);
        fileTransferBtn = (ImageButton) findView(R.id.file_transfer);
        fileTransferBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileTransferListActivity.start(MediaNodesActivity.this);
            }
        });
        addBtn = (Button) findView(R.id.add_btn);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers three sources: video from the album, pictures from the album, and import
                // from cloud storage.
                new ActionSheetDialog(MediaNodesActivity.this).builder()
                        .addSheetItem(getString(R.string.kms_media_add_album_video), null, i -> addVideoFromAlbum())
                        .addSheetItem(getString(R.string.kms_media_add_album_pic), null, i -> addPicFromAlbum())
                        .addSheetItem(getString(R.string.kms_media_add_from_cloud), null, i -> addFromCloud()).show();
            }
        });
        downloadBtn = (ImageButton) findView(R.id.download_btn);
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadFiles();
            }
        });
        collectBtn = (ImageButton) findView(R.id.collect_btn);
        collectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectNodes();
            }
        });
        deleteBtn = (ImageButton) findView(R.id.delete_btn);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteNodes();
            }
        });
        defaultShowGroup = (Group) findView(R.id.default_show_group);
        // Both groups are raised so that their views draw above the grid.
        defaultShowGroup.bringToFront();
        chooseStyleShowGroup = (Group) findView(R.id.choose_style_show_group);
        chooseStyleShowGroup.bringToFront();

        // Sets the transfer badge from the current task count before any change notification
        // arrives.
        updateTransferCount();
    }

    /**
     * The transfer button and its badge are visible only while transfer tasks exist; the badge
     * text is capped by unreadCountShowRule.
     */
    private void updateTransferCount() {
        int count = FileTransferUtil.getTaskListCount();
        if (count > 0) {
            fileTransferBtn.setVisibility(View.VISIBLE);
            transferCount.setVisibility(View.VISIBLE);
            transferCount.setText(unreadCountShowRule(count));
        } else {
            fileTransferBtn.setVisibility(View.INVISIBLE);
            transferCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * getExtras is read without a null check, so the activity expects to be opened through start.
     * The adapter and firstSortId are set only when the child list extra is present.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        ArrayList<IMDMediaNodeInfo> nodesArray = (ArrayList<IMDMediaNodeInfo>) getIntent().getExtras().getSerializable(EXTRA_CHILD_NODES);
        if (nodesArray != null) {
            // Copies the passed list, so later in-place changes work on the activity's own list.
            setChildNodes(new ArrayList<>(nodesArray));
            adapter = new MediaNodesAdapter(this, childNodes);
            adapter.setOnItemClickListener(new MediaNodesAdapter.MyItemClickListener() {
                @Override
                public void onItemClick(View view, int position, boolean checkBox) {
                    // In choose mode the checkBox argument carries the new checked state; the node
                    // joins or leaves the selection and its flag follows.
                    if (chooseStyle) {
                        IMDMediaNodeInfo node = childNodes.get(position);
                        if (checkBox) {
                            selectNodesArray.add(node);
                            node.isSelected = true;
                        } else {
                            selectNodesArray.remove(childNodes.get(position));
                            node.isSelected = false;
                        }
                        updateSelectCount();
                    } else {
                        // Outside choose mode a tap opens the gallery at the tapped position.
                        showGallery(position);
                    }
                }
            });
            recyclerView.setAdapter(adapter);

            if (nodesArray.size() > 0) {
                firstSortId = nodesArray.get(0).sortId;
            }
        }
        IMDMediaNodeInfo nodeInfo = (IMDMediaNodeInfo) getIntent().getExtras().getSerializable(EXTRA_NODE_INFO);
        if (nodeInfo != null) {
            setCurrentNodeInfo(nodeInfo);
        }
        String knowledgeBaseId = getIntent().getExtras().getString(EXTRA_KNOWLEDGE_BASEID);
        if (knowledgeBaseId != null) {
            setKnowledgeBaseId(knowledgeBaseId);
        }
    }

    private void initToolBar() {
        ToolBarOptions options = new ToolBarOptions();
        options.isNeedNavigate = true;
        options.navigateId = R.drawable.nim_actionbar_dark_back_icon;
        options.logoId = 0;
        // Reads currentNodeInfo, which parseIntent has to have set from the extras.
        options.titleString = currentNodeInfo.title;
        setToolBar(R.id.toolbar, options);
    }

    /**
     * Listens on the local broadcast action below; the action string must match the sender's
     * exactly for updates to arrive.
     */
    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intentFilter.addAction("updteKMSMediaNodes");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Payload layout: extras "data" is a map whose own "data" entry holds "nodeId" and
                // "list". Anything other than a map is ignored.
                Object obj = intent.getExtras().get("data");
                if (obj instanceof HashMap) {
                    HashMap data = (HashMap) intent.getExtras().get("data");
                    HashMap response = (HashMap) data.get("data");
                    String receiveNodeId = (String) response.get("nodeId");
                    ArrayList array = (ArrayList) response.get("list");

                    // Only updates for the node on screen are applied. Each list entry is turned
                    // into a node by a fastjson round trip, map to JSON string to object.
                    if (receiveNodeId.equals(currentNodeInfo.getNodeId())) {
                        childNodes.clear();
                        ArrayList<IMDMediaNodeInfo> nodes = new ArrayList<>();
                        for (HashMap dic : (ArrayList<HashMap>) array) {
                            String jsonStr = JSONObject.toJSONString(dic);
                            IMDMediaNodeInfo node = JSONObject.parseObject(jsonStr, IMDMediaNodeInfo.class);
                            nodes.add(node);
                        }
                        updateData(nodes);
                    }
                }
            }
        };
        localBroadcastManager.registerReceiver(receiver, intentFilter);

        // The listener runs updateTransferCount on the UI thread through runOnUiThread, because it
        // changes view visibility and text.
        FileTransferUtil.addTaskListListener(taskListListener = new FileTransferUtil.TaskListListener() {
            @Override
            public void taskListCountChanged() {
                MediaNodesActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTransferCount();
                    }
                });
            }
        });
    }

    /**
     * Fetches the edit and download rights for the knowledge base; the Boolean values are unboxed
     * straight from the response map.
     */
    private void getStructureInfo() {
        UseCaseHandler.getInstance().execute(new CommonTask(), UseCaseRequestFactory.buildKMSStructureInfoRequest(knowledgeBaseId),
                new UseCase.UseCaseCallback<UseCaseResponse<JSONObject>>() {
                    @Override
                    public void onSuccess(UseCaseResponse<JSONObject> response) {
                        canEdit = (boolean) response.getData().get("canEdit");
                        canDownload = (boolean) response.getData().get("canDownload");
                        downloadAuth(canDownload);
                        editAuth(canEdit);
                    }

                    @Override
                    public void onError(String message) {
                        toastShow(message);
                    }
                });
    }

    /**
     * A disabled button is dimmed to 30% opacity; an enabled one is fully opaque.
     */
    private void downloadAuth(boolean downloadAuth) {
        downloadBtn.setEnabled(downloadAuth);
        downloadBtn.setAlpha(downloadAuth ? 1.0f : 0.3f);
    }

    /**
     * Edit rights gate both adding and deleting; collecting has no gate here.
     */
    private void editAuth(boolean editAuth) {

        addBtn.setEnabled(editAuth);
        addBtn.setAlpha(editAuth ? 1.0f : 0.3f);

        deleteBtn.setEnabled(editAuth);
        deleteBtn.setAlpha(editAuth ? 1.0f : 0.3f);
    }


    public void setKnowledgeBaseId(String knowledgeBaseId) {
        this.knowledgeBaseId = knowledgeBaseId;
    }

    public void setCurrentNodeInfo(IMDMediaNodeInfo currentNodeInfo) {
        this.currentNodeInfo = currentNodeInfo;
    }

    /**
     * Replaces the list reference; the count text is only set if findViews has already found it.
     */
    public void setChildNodes(ArrayList<IMDMediaNodeInfo> childNodes) {
        this.childNodes = childNodes;
        if (this.fileCountText != null) {
            this.fileCountText.setText(getString(R.string.media_file_count, childNodes.size()));
        }
    }

    /**
     * Leaving choose mode empties the selection and clears every node's flag. The adapter is then
     * told the new mode and redrawn in full, and the count is refreshed.
     */
    public void setChooseStyle(boolean chooseStyle) {
        this.chooseStyle = chooseStyle;
        chooseStyleBtn.setText(getString(chooseStyle ? R.string.cancel : R.string.kms_media_choose));
        chooseStyleShowGroup.setVisibility(chooseStyle ? View.VISIBLE : View.INVISIBLE);
        defaultShowGroup.setVisibility(chooseStyle ? View.INVISIBLE : View.VISIBLE);
        if (!chooseStyle) {
            selectNodesArray.clear();
            for (IMDMediaNodeInfo info : childNodes) {
                info.isSelected = false;
            }
        }
        adapter.canChoose = chooseStyle;
        adapter.notifyDataSetChanged();
        updateSelectCount();
    }

    /**
     * Selecting all copies every child into the selection and flags them; deselecting empties it
     * and clears the flags. Either way the whole grid is redrawn.
     */
    private void selectAllNodes(boolean isCheck) {
        selectAllBtn.setSelected(isCheck);
        if (isCheck) {
            selectNodesArray.clear();
            selectNodesArray.addAll(childNodes);
            for (IMDMediaNodeInfo info : childNodes) {
                info.isSelected = true;
            }
        } else {
            selectNodesArray.clear();
            for (IMDMediaNodeInfo info : childNodes) {
                info.isSelected = false;
            }
        }
        adapter.notifyDataSetChanged();
        updateSelectCount();
    }

    /**
     * The select-all button shows as selected whenever the two sizes match, for example 3 of 3;
     * with no children and nothing selected, 0 equals 0 and it also shows selected.
     */
    private void updateSelectCount() {
        fileChooseCountText.setText(getString(R.string.kms_media_choose_count, selectNodesArray.size()));
        selectAllBtn.setSelected(selectNodesArray.size() == childNodes.size());
    }

    /**
     * Caps the badge at 99, so a count of 150 shows "99".
     */
    private String unreadCountShowRule(int unreadCount) {
        return String.valueOf(Math.min(unreadCount, 99));
    }

    /**
     * Posts to the UI thread so request callbacks can call it from any thread.
     */
    private void toastShow(String message) {
        MediaNodesActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.showToast(MediaNodesActivity.this, message);
            }
        });
    }

    /**
     * Asks for confirmation, showing the number selected. Cancel empties the selection and leaves
     * choose mode. The dialog cannot be dismissed any other way.
     */
    private void downloadFiles() {
        if (selectNodesArray.size() > 0) {
            //提示弹窗
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setTitle(R.string.alert_tip)
                    .setMessage(getString(R.string.alert_kms_media_download_to_album, selectNodesArray.size()))
                    .setPositiveButton(R.string.alert_commit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloadFromCloud();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectNodesArray.clear();
                            setChooseStyle(false);
                        }
                    }).setCancelable(false);
            ab.show();
        } else {
            toastShow(getString(R.string.toast_kms_media_not_choose));
        }
    }

    /**
     * The selection is copied first, because setChooseStyle(false) below empties it before the
     * permission callback runs.
     */
    private void downloadFromCloud() {

        ArrayList<IMDMediaNodeInfo> downloadNodes = new ArrayList<>(selectNodesArray);
        XXPermissions.with(this)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // Downloads start only if every requested permission was granted; a
                        // partial grant shows the failure toast and downloads nothing.
                        if (all) {
                            for (IMDMediaNodeInfo info : downloadNodes) {
                                FileTransferUtil.downloadFileFromKMS(info.getFileName(), info.getFileId(), info.getMediaType(), knowledgeBaseId);
                            }
                        } else {
                            ToastHelper.showToast(MediaNodesActivity.this, R.string.permission_fail);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastHelper.showToast(MediaNodesActivity.this, R.string.permission_fail);
                    }
                });
        // Leaves choose mode at once, without waiting for the permission result.
        setChooseStyle(false);
    }

    /**
     * Sends the knowledge-base file ids of all selected nodes in one collect request. Success
     * leaves choose mode. An error empties the selection list while choose mode stays on.
     */
    private void collectNodes() {
        if (selectNodesArray.size() > 0) {
            ArrayList<String> knowledgeBaseFileIdsArray = new ArrayList<>();
            for (IMDMediaNodeInfo info : selectNodesArray) {
                knowledgeBaseFileIdsArray.add(info.getKnowledgeBaseFileId());
            }
            UseCaseHandler.getInstance().execute(new CommonTask(), UseCaseRequestFactory.buildKMSCollectNodesRequest(knowledgeBaseFileIdsArray),
                    new UseCase.UseCaseCallback<UseCaseResponse<JSONObject>>() {
                        @Override
                        public void onSuccess(UseCaseResponse<JSONObject> response) {
                            toastShow(getString(R.string.collect_success));
                            setChooseStyle(false);
                        }

                        @Override
                        public void onError(String message) {
                            toastShow(message);
                            selectNodesArray.clear();
                        }
                    });
        } else {
            toastShow(getString(R.string.toast_kms_media_not_choose));
        }
    }

    /**
     * Collects the single item shown in the gallery. The position is one-based here, so childNodes
     * is read at position - 1. The non-empty check passes because collectBtnClicked adds the node
     * before calling this.
     */
    private void collectNode(int position) {
        if (selectNodesArray.size() > 0) {
            ArrayList<String> knowledgeBaseFileIdsArray = new ArrayList<>();
            IMDMediaNodeInfo node = childNodes.get(position - 1);
            knowledgeBaseFileIdsArray.add(node.getKnowledgeBaseFileId());
            UseCaseHandler.getInstance().execute(new CommonTask(), UseCaseRequestFactory.buildKMSCollectNodesRequest(knowledgeBaseFileIdsArray),
                    new UseCase.UseCaseCallback<UseCaseResponse<JSONObject>>() {
                        @Override
                        public void onSuccess(UseCaseResponse<JSONObject> response) {
                            toastShow(getString(R.string.collect_success));
                            // The viewer is told only if it still shows the same position when the
                            // response arrives.
                            if (viewerEx != null && viewerEx.currentPosition == position) {
                                viewerEx.collectSuccess();
                            }
                        }

                        @Override
                        public void onError(String message) {
                            toastShow(message);
                        }
                    });
        } else {
            toastShow(getString(R.string.toast_kms_media_not_choose));
        }
    }

    /**
     * Deleting takes two requests in sequence: the files move to the trash, then the structure
     * change for the current node is sent. Only after both succeed are the node ids passed to
     * SocketTool, choose mode left and the gallery closed.
     */
    private void deleteNodes() {
        if (selectNodesArray.size() > 0) {
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setTitle(R.string.alert_tip)
                    .setMessage(R.string.alert_kms_media_delete)
                    .setPositiveButton(R.string.alert_commit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Ids are gathered at confirmation time, so they reflect the selection
                            // as it stands when the user confirms.
                            ArrayList<String> knowledgeBaseFileIdsArray = new ArrayList<>();
                            ArrayList<String> nodeIdsArray = new ArrayList<>();
                            for (IMDMediaNodeInfo info : selectNodesArray) {
                                knowledgeBaseFileIdsArray.add(info.getKnowledgeBaseFileId());
                                nodeIdsArray.add(info.getNodeId());
                            }

                            UseCaseHandler.getInstance().execute(new CommonTask(), UseCaseRequestFactory.buildKMSDeleteFileToTrashRequest(knowledgeBaseFileIdsArray),
                                    new UseCase.UseCaseCallback<UseCaseResponse<JSONObject>>() {
                                        @Override
                                        public void onSuccess(UseCaseResponse<JSONObject> response) {
                                            UseCaseHandler.getInstance().execute(new CommonTask(), UseCaseRequestFactory.buildKMSChangeStructureRequest(knowledgeBaseId, currentNodeInfo.getNodeId()),
                                                    new UseCase.UseCaseCallback<UseCaseResponse<JSONObject>>() {
                                                        @Override
                                                        public void onSuccess(UseCaseResponse<JSONObject> response) {
                                                            SocketTool.deleteNodeIds(nodeIdsArray);
                                                            setChooseStyle(false);
                                                            dissmissGallery();
                                                        }

                                                        @Override
                                                        public void onError(String message) {
                                                            toastShow(message);
                                                            selectNodesArray.clear();
                                                        }
                                                    });
                                        }

                                        @Override
                                        public void onError(String message) {
                                            toastShow(message);
                                            selectNodesArray.clear();
                                        }
                                    });
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling empties the selection and clears the nodes' flags but
                            // keeps choose mode.
                            selectAllNodes(false);
                        }
                    }).setCancelable(false);
            ab.show();
        } else {
            toastShow(getString(R.string.toast_kms_media_not_choose));
        }
    }

    /**
     * Each picked video is uploaded as a video node under the current node with the next insert
     * sort id.
     */
    private void initVideoMessageHelper() {
        videoMessageHelper = new VideoMessageHelper(this, new VideoMessageHelper.VideoMessageHelperListener() {
            @Override
            public void onVideoPicked(File video, String displayName) {
                FileTransferUtil.uploadKMSMediaFile(video, MediaNodeType.Video, currentNodeInfo.getNodeId(), getInsertFirstSortId(), knowledgeBaseId);
            }
        });
    }

    // 从相册中添加视频
    private void addVideoFromAlbum() {
        // The two request codes come back through onActivityResult, where 2 is routed to the
        // local-video result and 1 to the capture result.
        videoHelper().showVideoSource(2, 1);
    }

    /**
     * Multi-select picker for up to 10 images with a camera option; results arrive under request
     * code 4.
     */
    private void addPicFromAlbum() {
        ImagePickerOption option = DefaultImagePickerOption.getInstance().setShowCamera(true)
                .setPickType(ImagePickerOption.PickType.Image)
                .setMultiMode(true)
                .setSelectMax(10);
        ImagePickerLauncher.selectImage(this, 4, option);
    }

    /**
     * Opens the React Native cloud-import screen with the target node id, knowledge base id, a
     * media filter and the current top sort id. The sort id falls back to 100 when the list is
     * empty.
     */
    private void addFromCloud() {
        Bundle sourceBundle = IMDReactBridgeEntryPoint.KnowledgeMediaImportFromCloud.getBundle(true);

        Bundle paramsBundle = new Bundle();
        Bundle oldNodeInfo = new Bundle();
        oldNodeInfo.putString("nodeId", currentNodeInfo.getNodeId());
        paramsBundle.putBundle("oldNodeInfo", oldNodeInfo);
        paramsBundle.putString("knowledgeBaseId", knowledgeBaseId);
        paramsBundle.putString("filterType", "media");
        paramsBundle.putInt("maxSortId", childNodes.size() > 0 ? childNodes.get(0).getSortId() : 100);
        sourceBundle.putBundle("data", paramsBundle);

        RnActivity.start(this, sourceBundle);
    }

    /**
     * Refills the shared list in place rather than replacing it, because the adapter and gallery
     * hold this same list object.
     */
    private void updateData(ArrayList<IMDMediaNodeInfo> nodes) {
        childNodes.clear();
        childNodes.addAll(nodes);
        adapter.notifyDataSetChanged();
        fileCountText.setText(getString(R.string.media_file_count, nodes.size()));
    }

    /**
     * Gets the viewer's action ViewModel scoped to this activity, the same one the open gallery
     * observes, and asks it to dismiss.
     */
    private void dissmissGallery() {
        ViewModelProvider viewModelProvider = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()));
        ImageViewerActionViewModel model = viewModelProvider.get(ImageViewerActionViewModel.class);
        model.dismiss();
    }

    /**
     * Builds the viewer over the whole child list, starting at the tapped index. The data provider
     * uses list indices as photo ids, and the loader and transformer read them back as childNodes
     * indices.
     */
    private void showGallery(int index) {

        ImageViewerBuilder builder = new ImageViewerBuilder(this,
                new MyImageLoader(),
                new MyDataProvider(),
                new MyTransformer(),
                index);

        viewerEx = new MyViewerEx(this);
        viewerEx.attach(builder);
        viewerEx.setListener(new MyViewerEx.MediaItemBottomBtnListener() {
            @Override
            public void deleteBtnClicked(int position) {
                // The bottom-bar callbacks pass a one-based position. Delete puts that node into
                // the selection and reuses the confirmation flow of deleteNodes.
                selectNodesArray.add(childNodes.get(position - 1));
                deleteNodes();
            }

            @Override
            public void collectBtnClicked(int position) {
                selectNodesArray.add(childNodes.get(position - 1));
                collectNode(position);
                // Cleared right after the request is started; collectNode has already built its id
                // list by then.
                selectNodesArray.clear();
            }

            @Override
            public void downloadBtnClicked(int position) {
                selectNodesArray.add(childNodes.get(position - 1));
                // Reuses the bulk download confirmation for the single node.
                downloadFiles();
            }
        });

        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null data is ignored in every case, so a cancelled pick does nothing.
        switch (requestCode) {
            case 2: {
                if (data != null) {
                    videoHelper().onGetLocalVideoResult(data);
                }
                break;
            }
            case 1: {
                if (data != null) {
                    videoHelper().onCaptureVideoResult(data);
                }
                break;
            }
            case 4: {
                if (data != null) {
                    onPickImageActivityResult(requestCode, data);
                }
                break;
            }
        }
    }

    /**
     * Each file the picker returns is uploaded as an image node, each taking its own next sort id.
     */
    private void onPickImageActivityResult(int requestCode, Intent data) {
        SendImageHelper.sendImageAfterSelfImagePicker(this, data, new SendImageHelper.Callback() {
            @Override
            public void sendImage(File file, boolean isOrig) {
                FileTransferUtil.uploadKMSMediaFile(file, MediaNodeType.Image, currentNodeInfo.getNodeId(), getInsertFirstSortId(), knowledgeBaseId);
            }
        });

    }

    /**
     * Reorders items by long-press drag in any grid direction; swipe is off. The list is
     * rearranged live during the drag, and sort ids are rewritten and sent once the item is
     * released.
     */
    ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

        // Start position of the current drag and a snapshot of every node's sortId, taken in list
        // order when the drag begins.
        private int moveStart = -1;
        private ArrayList<Integer> oldSortIds = new ArrayList<>();

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Grids allow all four directions and linear lists only up and down; any other layout
            // manager gives no drag at all.
            int dragFlag = 0;
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                        | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }

            return makeMovementFlags(dragFlag, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

            // Moves the item by adjacent swaps. Going from 1 to 4 swaps (1,2), (2,3) and (3,4), so
            // the item lands at 4 and the items that were at 2 to 4 each move back one slot.
            int fromPosition = viewHolder.getAbsoluteAdapterPosition();
            int toPosition = target.getAbsoluteAdapterPosition();
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(childNodes, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(childNodes, i, i - 1);
                }
            }
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // When a drag starts, the device vibrates for 50 ms, the start position is recorded
            // and the sort ids are snapshotted before any swap happens.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(50);
                moveStart = viewHolder.getLayoutPosition();
                oldSortIds.clear();
                for (IMDMediaNodeInfo node : childNodes) {
                    oldSortIds.add(node.sortId);
                }
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            adapter.notifyDataSetChanged();

            // A negative end position or an unchanged position skips the update.
            int moveEnd = viewHolder.getLayoutPosition();
            if (moveEnd >= 0 && moveEnd != moveStart) {
                // Example: sortIds 500, 400, 300, 200 for A, B, C, D, and A is dragged from 0 to
                // 2. The order becomes B, C, A, D, and slots 0 to 2 take 500, 400 and 300, so
                // B=500, C=400, A=300. Only those three nodes are sent.
                int minSort = Math.min(moveStart, moveEnd);
                int maxSort = Math.max(moveStart, moveEnd);

                // the moved range keeps the original sort ids in their slots, then is synced
                for (int i = minSort; i < maxSort + 1; i++) {
                    IMDMediaNodeInfo node = childNodes.get(i);
                    node.setSortId(oldSortIds.get(i));
                }

                ArrayList<IMDMediaNodeInfo> changeNodes = new ArrayList<>(childNodes.subList(minSort, maxSort + 1));
                SocketTool.sortNodes(changeNodes);
            }
            // Reset so the next drag starts from a clean state.
            moveStart = -1;
        }
    });

    /**
     * Gives the viewer the grid cell image view for a photo id to animate from, or null when no
     * holder is bound at that adapter position.
     */
    class MyTransformer implements Transformer {
        @Nullable
        @Override
        public ImageView getView(long id) {
            MediaNodesAdapter.Viewholder item = (MediaNodesAdapter.Viewholder) recyclerView.findViewHolderForAdapterPosition((int) id);
            if (item != null) {
                return item.getImageView();
            } else {
                return null;
            }
        }
    }

    /**
     * Supplies one photo per child, with its list index as id; paging is not used, so loadAfter
     * and loadBefore add nothing.
     */
    class MyDataProvider implements DataProvider {

        @NonNull
        @Override
        public List<Photo> loadInitial() {
            List<Photo> res = new ArrayList<>();
            for (int i = 0; i < childNodes.size(); i++) {
                IMDMediaNodeInfo item = childNodes.get(i);
                GalleryItem photo = new GalleryItem();
                photo.setId(i);
                // Images get item type 1 and videos item type 3; any other media type leaves the
                // item type unset.
                if (item.getMediaType() == MediaNodeType.Image) {
                    photo.setItemType(1);
                } else if (item.getMediaType() == MediaNodeType.Video) {
                    photo.setItemType(3);
                }
                res.add(photo);
            }

            return res;
        }

        @Override
        public void loadAfter(long key, @NonNull Function1<? super List<? extends Photo>, Unit> callback) {
        }

        @Override
        public void loadBefore(long key, @NonNull Function1<? super List<? extends Photo>, Unit> callback) {
        }
    }

    class MyImageLoader implements ImageLoader {

        @Override
        public void load(@NonNull ImageView imageView, @NonNull Photo image, @Nullable RecyclerView.ViewHolder holder) {

            IMDMediaNodeInfo childNode = childNodes.get((int) image.id());
            childNode.getThumbnailPath();

            Drawable drawable = null;

            // The grid cell's current drawable, if the cell is bound, serves as a placeholder
            // while the full-size image loads.
            MediaNodesAdapter.Viewholder item = (MediaNodesAdapter.Viewholder) recyclerView.findViewHolderForAdapterPosition((int) image.id());
            if (item != null) {
                drawable = item.getImageView().getDrawable();
            }


            // A cached signed URL is used directly. Otherwise one is fetched and stored on the
            // node, so later loads of that item skip the request.
            if (childNode.getSignURL().length() > 0) {
                String previewUrl = childNode.getSignURL();
                Glide.with(getApplicationContext())
                        .load(previewUrl)
                        .placeholder(drawable)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .into(imageView);
            } else {
                Drawable finalDrawable = drawable;
                UseCaseHandler.getInstance().execute(new GetDownloadURLTask(), UseCaseRequestFactory.buildOssDownloadParamsRequest(childNode.getFileId(), knowledgeBaseId),
                        new UseCase.UseCaseCallback<UseCaseResponse<String>>() {
                            @Override
                            public void onSuccess(UseCaseResponse<String> response) {
                                childNode.setSignURL(response.getData());

                                // Loads at original size into the viewer's image view once the
                                // signed URL arrives.
                                Glide.with(getApplicationContext())
                                        .load(response.getData())
                                        .placeholder(finalDrawable)
                                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                        .into(imageView);
                            }

                            @Override
                            public void onError(String message) {
                                MediaNodesActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastHelper.showToast(MediaNodesActivity.this, message);
                                    }
                                });
                            }
                        });
            }
        }

        @Override
        public void load(@NonNull SubsamplingScaleImageView imageView, @NonNull Photo image, @Nullable RecyclerView.ViewHolder holder) {
        }

        @Override
        public void load(@NonNull ExoVideoView2 videoView, @NonNull Photo image, @Nullable RecyclerView.ViewHolder holder) {
            // Playback is paused when the viewer restores the video view.
            videoView.addListener(new ExoVideoView2.Listener() {
                @Override
                public void onRestore(@NonNull ExoVideoView2 view, float color) {
                    videoView.pause();
                }


                @Override
                public void onDrag(@NonNull ExoVideoView2 view, float color) {

                }

                @Override
                public void onRelease(@NonNull ExoVideoView2 view) {

                }
            });
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            IMDMediaNodeInfo childNode = childNodes.get((int) image.id());
            // Same signed URL caching as for images; prepare is posted to the UI thread when the
            // URL comes from a request callback.
            if (childNode.getSignURL().length() > 0) {
                videoView.prepare(childNode.getSignURL());
            } else {
                UseCaseHandler.getInstance().execute(new GetDownloadURLTask(), UseCaseRequestFactory.buildOssDownloadParamsRequest(childNode.getFileId(), knowledgeBaseId),
                        new UseCase.UseCaseCallback<UseCaseResponse<String>>() {
                            @Override
                            public void onSuccess(UseCaseResponse<String> response) {
                                childNode.setSignURL(response.getData());
                                MediaNodesActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        videoView.prepare(response.getData());
                                    }
                                });
                            }

                            @Override
                            public void onError(String message) {
                                MediaNodesActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastHelper.showToast(MediaNodesActivity.this, message);
                                    }
                                });
                            }
                        });
            }
        }
    }

    /**
     * Removes the receiver and the transfer listener registered in initReceiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(receiver);
        FileTransferUtil.removeTaskListListener(taskListListener);
    }

    /**
     * Empty body: a request from the React Native side for default back handling has no effect
     * here.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
    }
}
