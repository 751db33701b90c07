/*
 * RecyclerView adapter that shows a list of AlarmClock objects as AlarmClockItemView rows. Each
 * ItemViewHolder listens to its row and passes edit, delete and on/off actions to the single
 * EditListener set by the host. After any of these actions, the adapter leaves edit state. At most
 * one row is in edit state at a time, tracked by editView: tapping a row enters edit state, and
 * while one row is editing, a tap on another row only leaves it. onResume and onPause start or
 * stop the rows' flow across the rows currently attached to the RecyclerView.
 */
package com.snail.clock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrolix.iclock.timemanager.R;
import com.snail.clock.bean.AlarmClock;
import com.snail.clock.view.AlarmClockItemView;

import java.util.List;

public class AlarmClockAdapter extends RecyclerView.Adapter<AlarmClockAdapter.ItemViewHolder> {

    /**
     * Holder of the one row now in edit state, or null; isEidtState and ItemViewHolder.onClick
     * read it.
     */
    private ItemViewHolder editView;
    private boolean mIsDisplayDeleteBtn = false;

    private final Context mContext;

    /**
     * The caller's list, read directly in getItemCount and onBindViewHolder; positions index it as
     * it stands at bind time.
     */
    private List<AlarmClock> mList;


    private int mWhite;
    private int mWhiteTrans;

    public AlarmClockAdapter(Context context, List<AlarmClock> data) {
        mContext = context;
        this.mList = data;
        mWhite = mContext.getResources().getColor(android.R.color.white);

    }

    /**
     * Clears edit state on the tracked row and forgets it; does nothing when no row is editing.
     */
    public void outEdit() {
        if (editView != null) {
            editView.outEdit();
            editView = null;
        }
    }

    public boolean isEidtState() {
        return editView != null;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires alarm_clock_item's root view to be an AlarmClockItemView.
        return new ItemViewHolder((AlarmClockItemView) LayoutInflater.from(mContext).inflate(R.layout.alarm_clock_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        AlarmClock alarmClock = mList.get(position);
        // Each bind also restarts the row's flow, so recycled rows start again with their new
        // data.
        holder.bingData(position, alarmClock);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onViewRecycled(ItemViewHolder holder) {
        super.onViewRecycled(holder);
    }


    /**
     * Loops over the item count, but getChildAt covers only the attached child views and returns
     * null past them. For example, with 20 alarms and 6 rows on screen, indexes 0 to 5 are started
     * and 6 to 19 are skipped.
     */
    public void onResume(RecyclerView recyclerView) {
        int size = recyclerView.getAdapter().getItemCount();
        for (int i = 0; i < size; i++) {
            View childAt = recyclerView.getChildAt(i);
            if (childAt != null && childAt instanceof AlarmClockItemView) {
                ((AlarmClockItemView) childAt).onStartFlow();
            }
        }
    }

    /**
     * Mirror of onResume: stops the flow on the attached rows, using the same null check for
     * indexes past the child count.
     */
    public void onPause(RecyclerView recyclerView) {
        int size = recyclerView.getAdapter().getItemCount();
        for (int i = 0; i < size; i++) {
            View childAt = recyclerView.getChildAt(i);
            if (childAt != null && childAt instanceof AlarmClockItemView) {
                ((AlarmClockItemView) childAt).onStopFlow();
            }
        }
    }


    public void displayDeleteButton(boolean mIsDisplayDeleteBtn) {
        this.mIsDisplayDeleteBtn = mIsDisplayDeleteBtn;
    }


    /**
     * Ties one row view to the adapter; the row calls back here, and the holder forwards each
     * action to the adapter's listener.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements AlarmClockItemView.Listener {

        private AlarmClockItemView view;

        public ItemViewHolder(AlarmClockItemView itemView) {
            super(itemView);
            view = itemView;
            view.setListener(this);
        }

        public void bingData(int position, AlarmClock alarmClock) {
            view.bingData(position, alarmClock);
            view.onStartFlow();

        }



        @Override
        public void onEditClick(int positon,AlarmClock alarmClock) {
            listener.onEditClick(positon, alarmClock);
            AlarmClockAdapter.this.outEdit();
        }

        @Override
        public void onDeleteClick(int position,AlarmClock alarmClock) {
            listener.onDeleteClick(position, alarmClock);
            AlarmClockAdapter.this.outEdit();
        }

        @Override
        public void onOff(int position,AlarmClock alarmClock) {
            // The state is flipped before the listener is called, so the listener sees the new
            // value: an alarm that was on arrives with isOnOff() false.
            alarmClock.setOnOff(!alarmClock.isOnOff());
            listener.onOff(position, alarmClock);
            AlarmClockAdapter.this.outEdit();
        }

        public void outEdit() {
            view.setEdit(false);
        }

        /**
         * When another row is editing, the tap only leaves that row's edit state and does not
         * enter edit on this one. A tap on the row already editing does nothing. With no row
         * editing, this row enters edit state and is remembered.
         */
        @Override
        public void onClick(AlarmClockItemView itemView) {
            if (isEidtState()) {
                if (editView != this)
                    AlarmClockAdapter.this.outEdit();

            } else {
                itemView.setEdit(true);
                editView = this;
            }
        }
    }

    /**
     * Single receiver for row actions, set by the host through setEditListener.
     */
    private EditListener listener;

    public void setEditListener(EditListener listener) {
        this.listener = listener;
    }

    public interface EditListener {
        void onOff(int position,AlarmClock alarmClock);

        void onEditClick(int position,AlarmClock alarmClock);

        void onDeleteClick(int position,AlarmClock alarmClock);
    }
}
