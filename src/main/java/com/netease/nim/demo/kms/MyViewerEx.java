/*
 * Adds a custom overlay, a video controller layout and page callbacks to an image viewer through
 * attach(). The overlay shows a page indicator and download, collect and delete buttons that
 * report the one-based currentPosition to a MediaItemBottomBtnListener. The list constructor hides
 * those buttons, while the MediaNodesActivity constructor reads permissions, the knowledge-base id
 * and child nodes so each selected page can ask for its collect state. Selecting a page resets the
 * previous video, resumes the new one and connects its player controls after a 350 ms timer. A
 * lifecycle observer disposes that timer on stop and releases the last video on destroy.
 */
package com.netease.nim.demo.kms;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import com.github.iielse.imageviewer.ImageViewerBuilder;
import com.github.iielse.imageviewer.core.OverlayCustomizer;
import com.github.iielse.imageviewer.core.Photo;
import com.github.iielse.imageviewer.core.VHCustomizer;
import com.github.iielse.imageviewer.core.ViewerCallback;
import com.github.iielse.imageviewer.viewholders.VideoViewHolder;
import com.github.iielse.imageviewer.widgets.video.ExoVideoView2;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.calrelor.im.R;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseHandler;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.domian.interactor.NodeCollectStateTask;
import com.calrelor.im.droid.domian.interactor.UseCaseRequestFactory;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MyViewerEx {

    private int totalCount = -1;
    /**
     * One-based index of the shown page, so page index 2 of 5 becomes 3 and the indicator reads
     * "3/5"; -1 until the first page is selected.
     */
    public int currentPosition = -1;
    private Disposable videoTask;
    /**
     * Holder of the most recent video page; pages without video leave it unchanged, so it can
     * still point at an earlier page.
     */
    private RecyclerView.ViewHolder lastVideoViewHolder;

    private boolean canEdit;
    private boolean canDownload;
    private boolean hideBottom = false;

    private ImageButton downloadBtn;
    private ImageButton collectBtn;
    private ImageButton deleteBtn;
    private TextView indicator;

    private ArrayList<IMDMediaNodeInfo> childNodes;
    private String knowledgeBaseId;
    /**
     * Incremented by each collect-state lookup; a response is applied only if its captured id
     * still matches, so only the latest page's answer changes the button.
     */
    private int collectStateRequestId;

    private MediaItemBottomBtnListener listener;

    /**
     * 点击媒体间按钮的回调
     */
    public interface MediaItemBottomBtnListener {
        void downloadBtnClicked(int position);

        void collectBtnClicked(int position);

        void deleteBtnClicked(int position);
    }

    /**
     * Works only after provideView has inflated the overlay, because collectBtn is null before
     * that.
     */
    public void collectSuccess() {
        collectBtn.setSelected(true);
    }

    public void collectCancel() {
        collectBtn.setSelected(false);
    }

    public void setListener(MediaItemBottomBtnListener listener) {
        this.listener = listener;
    }

    /**
     * Any list works here because only its size is read, for the indicator's total.
     */
    public MyViewerEx(AppCompatActivity activity, ArrayList list) {
        // This constructor leaves childNodes null, so hiding the bottom row also makes
        // onPageSelected skip the lookup that reads childNodes.
        this.hideBottom = true;
        totalCount = list.size();

        // Lifecycle observers must be added on the main thread, so registration is posted there in
        // case the caller is on another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getLifecycle().addObserver(new DefaultLifecycleObserver() {
                    @Override
                    public void onResume(@NonNull LifecycleOwner owner) {

                    }

                    @Override
                    public void onPause(@NonNull LifecycleOwner owner) {

                    }

                    @Override
                    public void onStop(@NonNull LifecycleOwner owner) {
                        // Cancels a pending controller hookup so it cannot run while the screen is
                        // stopped.
                        if (videoTask != null) videoTask.dispose();
                    }

                    @Override
                    public void onDestroy(@NonNull LifecycleOwner owner) {
                        // Frees the player of the last video page before the activity is gone.
                        if (lastVideoViewHolder != null) {
                            ((ExoVideoView2) lastVideoViewHolder.itemView.findViewById(R.id.videoView)).release();
                        }
                        if (videoTask != null) videoTask.dispose();
                        // Unregisters itself so the activity's lifecycle no longer holds this
                        // viewer after destroy.
                        activity.getLifecycle().removeObserver(this);
                    }
                });
            }
        });
    }

    public MyViewerEx(MediaNodesActivity activity) {
        //是否可以在媒体间进行删除,下载操作
        canDownload = activity.isCanDownload();
        canEdit = activity.isCanEdit();

        knowledgeBaseId = activity.knowledgeBaseId;
        childNodes = activity.getChildNodes();
        // totalCount is the denominator of the indicator text.
        totalCount = activity.getChildNodesSize();

        activity.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onResume(@NonNull LifecycleOwner owner) {

            }

            @Override
            public void onPause(@NonNull LifecycleOwner owner) {

            }

            @Override
            public void onStop(@NonNull LifecycleOwner owner) {
                if (videoTask != null) videoTask.dispose();
            }

            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
                if (lastVideoViewHolder != null) {
                    ((ExoVideoView2) lastVideoViewHolder.itemView.findViewById(R.id.videoView)).release();
                }
                if (videoTask != null) videoTask.dispose();
                activity.getLifecycle().removeObserver(this);
            }
        });
    }

    public void attach(ImageViewerBuilder builder) {
        builder.setVHCustomizer(new VHCustomizer() {
            @Override
            public void initialize(int position, @NonNull RecyclerView.ViewHolder holder) {
                if (holder instanceof VideoViewHolder) {
                    // Recycled holders already carry the custom controller layout, so it is
                    // inflated only when the view is missing, which avoids stacking a second copy.
                    PlayerControlView view = holder.itemView.findViewById(R.id.playerControlView);
                    if (view == null) {
                        ViewGroup itemView = (ViewGroup) holder.itemView;
                        LayoutInflater inflater = AndroidKit.getLayoutInflater();
                        // Inflating with attachToRoot false and then calling addView puts the
                        // layout as the last child of the item view.
                        View inflate = inflater.inflate(R.layout.imageviewer_item_video_custom_layout, itemView, false);
                        itemView.addView(inflate);
                    }
                }
            }

            @Override
            public void bind(int i, @NonNull Photo photo, @NonNull RecyclerView.ViewHolder viewHolder) {

            }
        });

        builder.setOverlayCustomizer(new OverlayCustomizer() {
            @Nullable
            @Override
            public View provideView(@NonNull ViewGroup parent) {
                LayoutInflater inflater = AndroidKit.getLayoutInflater();
                View view = inflater.inflate(R.layout.kms_media_overlay_view, parent, false);

                // These fields are filled only when the viewer asks for the overlay, and
                // onPageSelected and the collect callbacks depend on them.
                indicator = view.findViewById(R.id.indicator);
                downloadBtn = view.findViewById(R.id.download_btn);
                collectBtn = view.findViewById(R.id.collect_btn);
                deleteBtn = view.findViewById(R.id.delete_btn);

                View view3 = view.findViewById(R.id.view3);

                // Disabled buttons are only dimmed and stay clickable, so each click handler
                // checks the same flag again.
                deleteBtn.setAlpha(canEdit ? 1.0f : 0.3f);
                downloadBtn.setAlpha(!canDownload ? 0.3f : 1.0f);

                downloadBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!canDownload) {
                            return;
                        }
                        if (listener != null) listener.downloadBtnClicked(currentPosition);
                    }
                });
                collectBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks on a selected collect button are ignored, so this button can
                        // collect but never un-collect.
                        if (listener != null && !collectBtn.isSelected())
                            listener.collectBtnClicked(currentPosition);
                    }
                });
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!canEdit) {
                            return;
                        }
                        if (listener != null) listener.deleteBtnClicked(currentPosition);
                    }
                });

                // INVISIBLE keeps the buttons' space in the layout, so the indicator does not
                // shift when the row is hidden.
                if (hideBottom) {
                    view3.setVisibility(View.INVISIBLE);
                    downloadBtn.setVisibility(View.INVISIBLE);
                    collectBtn.setVisibility(View.INVISIBLE);
                    deleteBtn.setVisibility(View.INVISIBLE);
                } else {
                    view3.setVisibility(View.VISIBLE);
                    downloadBtn.setVisibility(View.VISIBLE);
                    collectBtn.setVisibility(View.VISIBLE);
                    deleteBtn.setVisibility(View.VISIBLE);
                }

                return view;
            }
        });

        builder.setViewerCallback(new ViewerCallback() {

            @Override
            public void onInit(@NonNull RecyclerView.ViewHolder viewHolder) {

            }

            @Override
            public void onRestore(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull View view, float v) {
                // While the page is being dragged the controls are hidden and the video paused;
                // restoring the page shows and resumes them.
                if (viewHolder instanceof VideoViewHolder) {
                    PlayerControlView view1 = viewHolder.itemView.findViewById(R.id.playerControlView);
                    view1.setVisibility(View.VISIBLE);

                    ((ExoVideoView2) lastVideoViewHolder.itemView.findViewById(R.id.videoView)).resume();
                }
            }

            @Override
            public void onDrag(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull View view, float v) {
                if (viewHolder instanceof VideoViewHolder) {
                    PlayerControlView view1 = viewHolder.itemView.findViewById(R.id.playerControlView);
                    view1.setVisibility(View.INVISIBLE);

                    ((ExoVideoView2) lastVideoViewHolder.itemView.findViewById(R.id.videoView)).pause();
                }
            }

            @Override
            public void onRelease(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull View view) {
                // Drops a pending controller hookup when the viewer is released.
                if (videoTask != null) videoTask.dispose();
            }

            @Override
            public void onPageSelected(int i, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Uses the zero-based page index to read childNodes, before currentPosition is
                // turned one-based.
                if (!hideBottom) changeCollectBtnState(i);

                currentPosition = i + 1;
                indicator.setText(currentPosition + "/" + totalCount);

                // The old timer is disposed before the old video is reset, so its delayed
                // setPlayer cannot attach a player to the page that was just left.
                if (videoTask != null) videoTask.dispose();
                if (lastVideoViewHolder != null) {
                    ExoVideoView2 view = lastVideoViewHolder.itemView.findViewById(R.id.videoView);
                    view.reset();
                }

                if (viewHolder instanceof VideoViewHolder) {
                    ExoVideoView2 view = viewHolder.itemView.findViewById(R.id.videoView);

                    view.resume();
                    // After 350 ms on the main thread the page's controller gets this video's
                    // player; the delay gives the video view time after resume(). Example: leaving
                    // the page within 350 ms disposes the timer and the controller is never
                    // connected.
                    videoTask = Observable.timer(350, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .doOnNext(aLong -> {
                                PlayerControlView view1 = viewHolder.itemView.findViewById(R.id.playerControlView);
                                if (view1 != null)
                                    view1.setPlayer(view.player());
                            }).subscribe();

                    // Recorded so the next page change, drag callback or destroy can reach this
                    // video.
                    lastVideoViewHolder = viewHolder;
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    void changeCollectBtnState(int position) {
        // Asks the backend whether this single node is collected, sending its knowledge-base file
        // id and file id as one-element lists.
        IMDMediaNodeInfo childNodeInfo = childNodes.get(position);
        ArrayList<String> knowledgeBaseFileIds = new ArrayList<>();
        knowledgeBaseFileIds.add(childNodeInfo.getKnowledgeBaseFileId());
        ArrayList<String> fileIds = new ArrayList<>();
        fileIds.add(childNodeInfo.getFileId());

        final int requestId = ++collectStateRequestId;
        UseCaseHandler.getInstance().execute(new NodeCollectStateTask(), UseCaseRequestFactory.buildKMSCollectNodesStatesRequest(knowledgeBaseId, knowledgeBaseFileIds, fileIds), new UseCase.UseCaseCallback<UseCaseResponse<Boolean>>() {
            @Override
            public void onSuccess(UseCaseResponse<Boolean> response) {
                // Stale answer check: swiping to page A (id 4) and then to page B (id 5) makes A's
                // late reply return here unused.
                if (requestId != collectStateRequestId) return;
                collectBtn.setSelected(response.getData());
            }

            @Override
            public void onError(String error) {
                if (requestId != collectStateRequestId) return;
                // A failed lookup is shown as a toast and treated as not collected.
                AndroidKit.toast(error);

                collectBtn.setSelected(false);
            }
        });
    }

    /**
     * Lifecycle observer that disposes the wrapped subscription when the owner receives ON_STOP.
     */
    static class LifecycleDisposable implements LifecycleObserver {
        Disposable disposable;

        public LifecycleDisposable(Disposable disposable) {
            this.disposable = disposable;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        void onStop() {
            disposable.dispose();
        }
    }
}
