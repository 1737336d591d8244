/*
 * Binds each medal to a grid cell showing its image, name and detail text.
 */
package com.braviria.ypdq.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.braviria.ypdq.R;
import com.braviria.ypdq.base.BaseRecyclerAdapter;
import com.braviria.ypdq.bean.LocalMedalBean;
import com.braviria.ypdq.ui.widget.ViewHolder;

import java.util.List;
import java.util.Locale;

/**勋章 grid: image, name, detail and the percent reached of a medal not yet earned*/
public class MedalAdapter extends BaseRecyclerAdapter<LocalMedalBean> {

    public MedalAdapter(Context context, List<LocalMedalBean> data) {
        super(context, data);
    }

    @Override protected int getItemLayoutId(int viewType) {
        return R.layout.item_medal;
    }

    @Override protected void bindData(ViewHolder holder, int position, LocalMedalBean item) {
        ((ImageView) holder.getView(R.id.medal_img)).setImageResource(item.getImageRes());
        holder.setText(R.id.medal_name, item.getName());
        holder.setText(R.id.medal_detail, item.getDetail());
        // A progress of 0 or less leaves the label empty; 45 shows 已完成45%, where the doubled %
        // prints a literal percent sign.
        holder.setText(R.id.medal_progress, item.getProgress() > 0 ? String.format(Locale.CHINA, "已完成%d%%", item.getProgress()) : "");
    }
}
