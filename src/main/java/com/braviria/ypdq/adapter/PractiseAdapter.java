/*
 * Fills one row of the practice list per session, showing its start time, the question count and
 * minutes, the correct rate and the score.
 */
package com.braviria.ypdq.adapter;

import android.content.Context;

import com.braviria.ypdq.R;
import com.braviria.ypdq.base.BaseRecyclerAdapter;
import com.braviria.ypdq.bean.PractiseBean;
import com.braviria.ypdq.ui.widget.ViewHolder;

import java.util.List;
import java.util.Locale;

/**我的练习 list: one practice session a row*/
public class PractiseAdapter extends BaseRecyclerAdapter<PractiseBean.ResultBean.BottomBean> {

    public PractiseAdapter(Context context, List<PractiseBean.ResultBean.BottomBean> data) {
        super(context, data);
    }

    @Override protected int getItemLayoutId(int viewType) {
        return R.layout.item_practise;
    }

    @Override protected void bindData(ViewHolder holder, int position, PractiseBean.ResultBean.BottomBean item) {
        // A missing or short time shows an empty string instead of throwing from substring. For
        // example "123456789012" becomes "1234-56-78 90:12".
        String t = item.getCreatetime();
        // createtime is "yyyyMMddHHmm"
        holder.setText(R.id.practise_time, t == null || t.length() < 12 ? "" : String.format("%s-%s-%s %s:%s",
                t.substring(0, 4), t.substring(4, 6), t.substring(6, 8), t.substring(8, 10), t.substring(10, 12)));
        // For example 10 questions in 15 minutes show "10题 / 15分钟".
        holder.setText(R.id.practise_num, String.format(Locale.CHINA, "%d题 / %d分钟", item.getTotalquestions(), item.getMinutes()));
        // The doubled percent sign prints one literal percent, so 80 shows "正确率80%".
        holder.setText(R.id.practise_rate, String.format(Locale.CHINA, "正确率%d%%", item.getCorrectrate()));
        holder.setText(R.id.practise_score, String.format(Locale.CHINA, "%d分", item.getScore()));
    }
}
