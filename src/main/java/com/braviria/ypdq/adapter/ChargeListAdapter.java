/*
 * Binds each top-up record to a row showing its way, amount, time and order number.
 */
package com.braviria.ypdq.adapter;

import android.content.Context;

import com.braviria.ypdq.R;
import com.braviria.ypdq.base.BaseRecyclerAdapter;
import com.braviria.ypdq.bean.ChargeListBean;
import com.braviria.ypdq.ui.widget.ViewHolder;

import java.util.List;

/**充值记录 list: way (1 支付宝, 2 微信), amount, time and order number of a top-up*/
public class ChargeListAdapter extends BaseRecyclerAdapter<ChargeListBean.ResultBean> {

    public ChargeListAdapter(Context context, List<ChargeListBean.ResultBean> data) {
        super(context, data);
    }

    @Override protected int getItemLayoutId(int viewType) {
        return R.layout.item_charge_list;
    }

    @Override protected void bindData(ViewHolder holder, int position, ChargeListBean.ResultBean item) {
        // Only payment 2 reads as 微信充值; every other value, not just 1, shows 支付宝充值.
        holder.setText(R.id.charge_way, item.getPayment() == 2 ? "微信充值" : "支付宝充值");
        // A price of 50 becomes "+50元"; the time string is shown exactly as received.
        holder.setText(R.id.charge_price, "+" + item.getPrice() + "元");
        holder.setText(R.id.charge_time, item.getCreatetime());
        holder.setText(R.id.charge_orderno, "订单号：" + item.getOrderno());
    }
}
