/*
 * Adapts a list that the caller owns to a RecyclerView. onCreateViewHolder inflates the layout
 * named by getItemLayoutId and hooks up a click handler. onBindViewHolder passes the item at that
 * position to the subclass's bindData. addData and remove change that same list in place.
 */
package com.braviria.ypdq.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braviria.ypdq.ui.widget.ViewHolder;

import java.util.List;

/**
 * List adapter over the caller's own list: a subclass names the item layout and fills an item;
 * a tap on an item reaches the OnRecyclerViewItemClickListen.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    /**
     * Receives the tapped row's view and its current adapter position.
     */
    public interface OnRecyclerViewItemClickListen {
        void onItemClickListen(View itemView, int position);
    }

    protected Context mContext;
    /**
     * This is the caller's own list, not a copy, so changes on either side are seen by both.
     */
    protected List<T> mData;
    private OnRecyclerViewItemClickListen mItemClickListen;

    public BaseRecyclerAdapter(Context context, List<T> data) {
        mContext = context;
        mData = data;
    }

    protected abstract int getItemLayoutId(int viewType);

    protected abstract void bindData(ViewHolder holder, int position, T item);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder is final so that the click handler can read its position later.
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(mContext).inflate(getItemLayoutId(viewType), parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it stays right after rows are inserted or
                // removed. It is NO_POSITION while the row is being removed, and then the tap is
                // dropped.
                int position = holder.getAdapterPosition();
                if (mItemClickListen != null && position != RecyclerView.NO_POSITION) {
                    mItemClickListen.onItemClickListen(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindData(holder, position, mData.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before its data arrives.
        return mData == null ? 0 : mData.size();
    }

    public void setOnRecyclerViewItemClickListen(OnRecyclerViewItemClickListen listen) {
        mItemClickListen = listen;
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    /**
     * Appends a page of items and shows them.
     */
    public void addData(List<T> data) {
        if (data != null) {
            // mData must be non-null and mutable here, or addAll throws.
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void remove(int position) {
        // Only the list changes here. No notify call is made.
        mData.remove(position);
    }
}
