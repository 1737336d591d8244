/*
 * Fills one row of the replay list with a game's total length and its play time, both shown as the
 * bean gives them.
 */
package com.braviria.ypdq.adapter;

import android.content.Context;

import com.braviria.ypdq.R;
import com.braviria.ypdq.base.BaseRecyclerAdapter;
import com.braviria.ypdq.bean.RecoverBean;
import com.braviria.ypdq.ui.widget.ViewHolder;

import java.util.List;

/**复盘 list: the length and the time of a game*/
public class RecoverAdapter extends BaseRecyclerAdapter<RecoverBean> {

    public RecoverAdapter(Context context, List<RecoverBean> data) {
        super(context, data);
    }

    @Override protected int getItemLayoutId(int viewType) {
        return R.layout.item_recover;
    }

    @Override protected void bindData(ViewHolder holder, int position, RecoverBean item) {
        // Both values are strings and are set without any formatting.
        holder.setText(R.id.total_time, item.getTotalTime());
        holder.setText(R.id.play_time, item.getPlayTime());
    }
}
