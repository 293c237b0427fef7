/*
 * Shows an ordered set of media frames, each numbered by its position. The user reorders frames by
 * long-press drag and deletes one by dragging it into a zone near the bottom of the list and
 * letting go. attachToRecyclerView wires up the drag helper and a click and long-press listener;
 * the long press starts the drag by hand, because automatic long-press drag is switched off.
 * DragCallback reorders items as the frame moves, marks the release through the released flag, and
 * reports drag and delete-zone state to the MediaPreviewListener. Moves and deletes edit the
 * caller's items list in place.
 */
package com.obreto.conversion.diy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.doris.media.picker.model.MediaModel;
import com.obreto.conversion.diy.view.OnRecyclerItemClickListener;
import com.qmuiteam.qmui.layout.QMUIFrameLayout;

import format.conversion.diy.R;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * description:gif内容预览adapter
 */

public class MediaPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * The caller's list, kept by reference: drags swap its entries, deletes remove from it, and
     * getItems returns this same list.
     */
    private final ArrayList<MediaModel> items;
    private final ItemTouchHelper touchHelper;
    /**
     * Set when the finger is lifted, in getAnimationDuration, and cleared by resetDragState;
     * onChildDraw deletes a frame only while this is true.
     */
    private boolean released;

    public ArrayList<MediaModel> getItems() {
        return items;
    }


    private MediaPreviewListener listener;

    public void setListener(MediaPreviewListener listener) {
        this.listener = listener;
    }

    public MediaPreviewAdapter(Context context, ArrayList<MediaModel> items) {

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;

        // The helper has no effect until attachToRecyclerView is called.
        touchHelper = new ItemTouchHelper(new DragCallback());
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((GifFrameHolder) holder).bind();
    }

    @SuppressLint("InflateParams")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view is inflated with no parent, so layout params on the item layout's root are not
        // applied.
        return new GifFrameHolder(inflater.inflate(R.layout.item_gif_frame, null));
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    /**
     * This must run before any drag or tap works; each call adds one more touch listener to the
     * view.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {

        touchHelper.attachToRecyclerView(recyclerView);

        recyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {

                // The listener receives the live items list, so it sees the order after any drags.
                if (null != listener)
                    listener.onItemClick(vh, items);
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // This is the only way a drag starts, because isLongPressDragEnabled returns
                // false.
                touchHelper.startDrag(vh);
            }
        });
    }

    private class GifFrameHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final QMUIFrameLayout frameLayout;
        private final TextView textView;

        public GifFrameHolder(View root) {
            super(root);

            this.frameLayout = root.findViewById(R.id.qfl_item);
            this.imageView = root.findViewById(R.id.iv_item);
            this.textView = root.findViewById(R.id.tv_item);
        }

        @SuppressLint("SetTextI18n")
        public void bind() {
            // The layout position picks both the frame and its label; adding 1 makes labels count
            // from 1, so the first frame shows 1.
            int position = getLayoutPosition();
            // A holder hidden when its frame was deleted shows again for the frame it now holds.
            itemView.setVisibility(View.VISIBLE);

            Glide.with(context)
                    .load(items.get(position).getPath())
                    .into(imageView);

            textView.setText("" + (position + 1));
            // Rounds the frame corners by 5dp, converted to pixels.
            frameLayout.setRadius(QMUIDisplayHelper.dp2px(context, 5));
        }
    }

    private class DragCallback extends ItemTouchHelper.Callback {

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Dragging forward swaps neighbours one step at a time so the other frames keep their
            // order: moving index 1 to 4 turns [A,B,C,D,E] into [A,C,D,E,B].
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();

            if (fromPosition < toPosition) {

                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(items, i, i + 1);
                }
            } else {

                // Dragging backward works the same way in reverse: moving index 4 to 1 turns
                // [A,B,C,D,E] into [A,E,B,C,D].
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(items, i, i - 1);
                }
            }
            // notifyItemMoved animates the row, but the frame numbers stay out of date until the
            // full refresh in clearView.
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }


        /**
         * Swipes never reach here, because getMovementFlags passes 0 as the swipe flags.
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // 不处理左右滑动

        }

        //方法为拖放结束时调用。
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Runs when the drag ends. resetDragState clears the flags, and the full refresh is
            // posted to run after the current pass so every frame is relabelled in its new order.
            resetDragState();
            //拖动结束时刷新adapter
            new Handler().post(MediaPreviewAdapter.this::notifyDataSetChanged);//拖拽完刷新整个列表

        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            int dragFlags;
            // Grids allow drags in all four directions and lists only up and down.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            else
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;

            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0);
        }


        @Override
        public boolean isLongPressDragEnabled() {
            // Keeps drags from starting on their own; the long-press handler set in
            // attachToRecyclerView starts them instead.
            return false;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            //开始拖拽
            if (ItemTouchHelper.ACTION_STATE_DRAG == actionState && null != listener)
                listener.onDragStateChanged(true);

            // Only the start of a drag is reported here; its end goes through resetDragState or
            // through the invisible-view check in onChildDraw.
            super.onSelectedChanged(viewHolder, actionState);

        }

        //拖到列表底部区域并松手时删除该项
        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

            // Without a listener, nothing is reported and no frame is deleted.
            if (null == listener)
                return;

            // The zone begins at the distance from the item's bottom to the list's bottom, minus
            // QMUIDisplayHelper.dp2px(context, 60). For example, with height 1000 and bottom 300, dY must reach 700
            // minus that amount.
            if (dY >= recyclerView.getHeight() - viewHolder.itemView.getBottom() - QMUIDisplayHelper.dp2px(context, 60)) {

                // Reported on every draw frame while the item stays in the zone, not only when it
                // enters.
                listener.onDeleteZoneChanged(true);

                if (released) {

                    // Hiding the view also marks it, so that later draws outside the zone report
                    // the drag as over.
                    viewHolder.itemView.setVisibility(View.INVISIBLE);

                    // The position is read once, and that same index goes to remove and to
                    // notifyItemRemoved, so the data and the rows stay in step.
                    int position = viewHolder.getLayoutPosition();
                    items.remove(position);
                    notifyItemRemoved(position);

                    // Clearing released stops later calls for the same holder from removing a
                    // second item. The return also skips the default drawing.
                    resetDragState();
                    return;
                }

            } else {

                // An invisible dragged view is one whose frame was just deleted, so its drag is
                // reported as finished.
                if (View.INVISIBLE == viewHolder.itemView.getVisibility()) {

                    listener.onDragStateChanged(false);
                }

                listener.onDeleteZoneChanged(false);
            }

            // The default drawing moves the view by dX and dY along with the finger.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        //松手后记录状态
        @Override
        public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {

            // ItemTouchHelper asks for this duration when a dragged view is let go and animates
            // back. Setting released here lets onChildDraw, which keeps running during that
            // animation, delete a frame that was dropped in the zone.
            released = true;
            return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
        }

    }

    /**
     * Tells the listener the drag and zone state are over, and clears released in every case.
     */
    private void resetDragState() {

        if (null != listener) {
            listener.onDeleteZoneChanged(false);
            listener.onDragStateChanged(false);
        }

        released = false;
    }

    /**
     * Callbacks for the hosting screen: entering and leaving the delete zone, taps with the live
     * list, and drag start and end. The end of a drag can be reported more than once for the same
     * drag.
     */
    public interface MediaPreviewListener {


        //是否进入删除区域
        void onDeleteZoneChanged(boolean inDeleteZone);

        //点击回调
        void onItemClick(RecyclerView.ViewHolder viewHolder, ArrayList<MediaModel> data);

        //拖拽状态回调
        void onDragStateChanged(boolean dragging);
    }

}
