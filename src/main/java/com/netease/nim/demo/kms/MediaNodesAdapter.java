/*
 * Shows a RecyclerView list of IMDMediaNodeInfo entries, each with a thumbnail, a play mark for
 * videos and a selection mark. The public canChoose flag turns on selection mode, which shows the
 * mark and lets a tap toggle it. A tap reports the position and the resulting selection state to
 * the listener. Binding always redraws the mark from info.isSelected, so the caller must store the
 * reported state in the list item, or the mark resets when the cell is bound again.
 */
package com.netease.nim.demo.kms;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.utilities.GlideEngine;

import java.util.ArrayList;

public class MediaNodesAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<IMDMediaNodeInfo> listItem;
    /**
     * Visibility is applied only in onBindViewHolder, so visible cells change only after they are
     * bound again once this flag changes.
     */
    public boolean canChoose = false;

    /**
     * The caller's list is kept, not copied, and its elements must be IMDMediaNodeInfo, or the
     * read in onBindViewHolder fails when the cell is bound.
     */
    public MediaNodesAdapter(Context context, ArrayList listItem) {
        this.inflater = LayoutInflater.from(context);
        this.listItem = listItem;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mView = inflater.inflate(R.layout.kms_media_nodes_item, null);
        return new Viewholder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Viewholder viewholder = (Viewholder) holder;
        IMDMediaNodeInfo info = listItem.get(position);
        // INVISIBLE rather than GONE keeps every cell's layout the same size whether or not the
        // play mark shows.
        if (info.mediaType == MediaNodeType.Video) {
            viewholder.getPlayBtn().setVisibility(View.VISIBLE);
        } else {
            viewholder.getPlayBtn().setVisibility(View.INVISIBLE);
        }
        // Clearing the drawable for an empty path stops a recycled cell from showing the previous
        // item's thumbnail.
        if (!TextUtils.isEmpty(info.thumbnailPath)) {
            GlideEngine.createGlideEngine().loadImage(context, info.thumbnailPath, viewholder.getImageView(), 10);
        } else {
            viewholder.getImageView().setImageDrawable(null);
        }
        if (canChoose) {
            viewholder.getCheckBox().setVisibility(View.VISIBLE);
        } else {
            viewholder.getCheckBox().setVisibility(View.INVISIBLE);
        }
        // The mark's checked look comes from the view's selected state, not from a CheckBox
        // widget.
        viewholder.getCheckBox().setSelected(info.isSelected);

    }

    @Override
    public int getItemCount() {
        return listItem.size();
    }


    class Viewholder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView playBtn;
        private ImageView checkBox;

        public Viewholder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            playBtn = view.findViewById(R.id.play_btn);
            checkBox = view.findViewById(com.faceunity.R.id.checkbox);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without canChoose the result is always false. For example, a selected mark
                    // becomes unselected on a tap when selection mode is off. With canChoose it
                    // flips.
                    if (myItemClickListener != null) {
                        checkBox.setSelected(canChoose && !checkBox.isSelected());
                    }
                    if (myItemClickListener != null) {
                        // The position can be RecyclerView.NO_POSITION (-1) if the item was
                        // removed before the click was handled, and newStatus is the mark's state
                        // after the toggle above.
                        myItemClickListener.onItemClick(view, getAbsoluteAdapterPosition(),checkBox.isSelected());
                    }
                }
            });
        }

        public ImageView getImageView() {
            return imageView;
        }

        public ImageView getPlayBtn() {
            return playBtn;
        }

        public ImageView getCheckBox() {
            return checkBox;
        }
    }

    private MyItemClickListener myItemClickListener;

    public void setOnItemClickListener(MyItemClickListener myItemClickListener) {
        this.myItemClickListener = myItemClickListener;
    }

    /**
     * newStatus is the selection state after the tap, which the receiver should store in the item
     * so rebinding keeps it.
     */
    public interface MyItemClickListener {
        void onItemClick(View view, int position,boolean newStatus);
    }
}
