/*
 * Binds each challenge record to a row: its title, a line naming the black and white players, and
 * 已打谱 when status is 1 or 未打谱 for any other value.
 */
package com.braviria.ypdq.adapter;

import android.content.Context;

import com.braviria.ypdq.R;
import com.braviria.ypdq.base.BaseRecyclerAdapter;
import com.braviria.ypdq.bean.ChallengeBean;
import com.braviria.ypdq.ui.widget.ViewHolder;

import java.util.List;

/**
 * 打谱 list: a record's title, its players and whether it has been played through.
 */
public class ChallengeAdapter extends BaseRecyclerAdapter<ChallengeBean.ResultBean> {

    public ChallengeAdapter(Context context, List<ChallengeBean.ResultBean> data) {
        super(context, data);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_challenge;
    }

    @Override
    protected void bindData(ViewHolder holder, int position, ChallengeBean.ResultBean item) {
        holder.setText(R.id.challenge_title, item.getTitle());
        // The black player comes first, e.g. "A【执黑】 VS B【执白】".
        holder.setText(R.id.challenge_players, item.getBname() + "【执黑】 VS " + item.getWname() + "【执白】");
        holder.setText(R.id.challenge_status, item.getStatus() == 1 ? "已打谱" : "未打谱");
    }
}
