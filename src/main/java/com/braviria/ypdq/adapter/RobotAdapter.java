/*
 * Fills one row of the robot list with the robot's name, its description and a head picture that
 * Glide loads into the row's image view.
 */
package com.braviria.ypdq.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.braviria.ypdq.R;
import com.braviria.ypdq.base.BaseRecyclerAdapter;
import com.braviria.ypdq.bean.RobotBean;
import com.braviria.ypdq.ui.widget.ViewHolder;

import java.util.List;

/** 人机对弈的机器人列表：头像、名称、说明 */
public class RobotAdapter extends BaseRecyclerAdapter<RobotBean.ResultBean> {

    public RobotAdapter(Context context, List<RobotBean.ResultBean> data) {
        super(context, data);
    }

    @Override protected int getItemLayoutId(int viewType) {
        return R.layout.item_robot;
    }

    @Override protected void bindData(ViewHolder holder, int position, RobotBean.ResultBean item) {
        // setText returns the holder, so the name and the description are set in one chain.
        holder.setText(R.id.robot_name, item.getCname()).setText(R.id.robot_desc, item.getCmeta_description());
        // The picture's address is a fixed server prefix followed by picpath.
        Glide.with(mContext).load("http://go-server.example/uploads/" + item.getPicpath())
                .into((ImageView) holder.getView(R.id.robot_head));
    }
}
