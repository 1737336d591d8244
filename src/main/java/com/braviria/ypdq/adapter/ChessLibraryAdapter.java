/*
 * Binds each saved game to a row and forwards its three buttons to listeners that the screen sets.
 * Replay and delete pass on the row's current adapter position. Share passes on the record's own
 * title, file path, formatted date and player names. Any listener may be unset, in which case its
 * button does nothing.
 */
package com.braviria.ypdq.adapter;

import android.content.Context;
import android.view.View;

import com.braviria.ypdq.R;
import com.braviria.ypdq.base.BaseRecyclerAdapter;
import com.braviria.ypdq.bean.ChessLibraryBean;
import com.braviria.ypdq.listen.IClickListener;
import com.braviria.ypdq.listen.IDeleteItemListener;
import com.braviria.ypdq.listen.IExportClickListen;
import com.braviria.ypdq.ui.widget.ViewHolder;

import java.util.List;
import java.util.Locale;

/**
 * 我的棋库 list: one recorded game a row, with replay (AI analysis), share/export and delete.
 */
public class ChessLibraryAdapter extends BaseRecyclerAdapter<ChessLibraryBean.ResultBean.BottomBean> {

    /**
     * Indexed by status: 0 负, 1 胜, 2 和, 3 未完. Any other status prints an empty outcome.
     */
    private static final String[] OUTCOME = {"负", "胜", "和", "未完"};
    private IDeleteItemListener deleteItemListener;
    private IExportClickListen exportClickListen;
    private IClickListener iClickListener;

    public ChessLibraryAdapter(Context context, List<ChessLibraryBean.ResultBean.BottomBean> data) {
        super(context, data);
    }

    public void setDeleteItemListener(IDeleteItemListener listener) {
        deleteItemListener = listener;
    }

    public void setExportClickListen(IExportClickListen listen) {
        exportClickListen = listen;
    }

    public void setiClickListener(IClickListener listener) {
        iClickListener = listener;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_chess_library;
    }

    @Override
    protected void bindData(final ViewHolder holder, int position, final ChessLibraryBean.ResultBean.BottomBean item) {
        // Computed once so the row text and the share callback get the same date string.
        final String date = date(item.getCreatetime());
        holder.setText(R.id.chess_title, item.getTitle());
        holder.setText(R.id.chess_players, item.getBname() + "【执黑】 VS " + item.getWname() + "【执白】");
        holder.setText(R.id.chess_time, date);
        holder.setText(R.id.chess_detail, String.format(Locale.CHINA, "%s  共%s手  用时%d分钟",
                item.getStatus() >= 0 && item.getStatus() < OUTCOME.length ? OUTCOME[item.getStatus()] : "",
                item.getTotalno(), item.getToSumTime()));
        holder.setOnClickListener(R.id.chess_replay, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, so it
                // stays correct after rows above are removed.
                if (iClickListener != null) iClickListener.onClickListener(holder.getAdapterPosition());
            }
        });
        holder.setOnClickListener(R.id.chess_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exportClickListen != null) {
                    exportClickListen.onClickListen(item.getTitle(), item.getSgfpath(), date, item.getBname(), item.getWname());
                }
            }
        });
        holder.setOnClickListener(R.id.chess_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteItemListener != null) deleteItemListener.onDeleteListener(holder.getAdapterPosition());
            }
        });
    }

    /** createtime "yyyyMMddHHmm" as "yyyy年MM月dd日 HH:mm", the form the export parses. */
    private static String date(String t) {
        // Null or shorter-than-12 input gives "". Characters 0–3 become the year, 4–5 the month,
        // 6–7 the day, 8–9 the hour and 10–11 the minute; anything past the twelfth character is
        // ignored.
        return t == null || t.length() < 12 ? "" : t.substring(0, 4) + "年" + t.substring(4, 6) + "月" + t.substring(6, 8)
                + "日 " + t.substring(8, 10) + ":" + t.substring(10, 12);
    }
}
