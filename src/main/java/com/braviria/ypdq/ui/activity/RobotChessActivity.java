/*
 * Lists AI opponents fetched by RobotChessPresenter and opens the game setup screen for a tapped
 * opponent. onSettingUpData binds the back button and loading layout, then requests the data. The
 * presenter reports its state through setViewStatus and delivers the list to setRobotData, which
 * builds the adapter. Which rows can be played depends on the list size: a 17-item list uses
 * newAiLevels for its first 14 rows, and a 12-item list uses aiLevels for its first 9. Other rows
 * and other sizes ignore taps.
 */
package com.braviria.ypdq.ui.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.braviria.common.util.StringUtils;
import com.braviria.ypdq.R;
import com.braviria.ypdq.adapter.RobotAdapter;
import com.braviria.ypdq.base.AbstractMvpActivity;
import com.braviria.ypdq.base.BaseRecyclerAdapter;
import com.braviria.ypdq.bean.RobotBean;
import com.braviria.ypdq.presenter.RobotChessPresenter;
import com.braviria.ypdq.presenter.contract.IRobotChessContract;
import com.braviria.ypdq.ui.widget.CustomTextView;
import com.braviria.ypdq.ui.widget.DividerItemDecoration;
import com.braviria.ypdq.ui.widget.LoadingLayout;
import com.prirevo.goban.ui.activity.AiGameSetupActivity;
import com.prirevo.goban.ui.gnugo.PlayAgainstGnuGoActivity;

import java.util.List;

/**人机对弈 Activity*/
public class RobotChessActivity extends AbstractMvpActivity<IRobotChessContract.View,RobotChessPresenter>
        implements IRobotChessContract.View, LoadingLayout.OnReloadListener {
    private RecyclerView mRecyclerView;
    private LoadingLayout mLoadingLayout;
    /**前9个为可以练习的leve */
    private static final int CLICK_ENABLE_POSITION = 9;
    /**新增AI前14个可以练习的leve */
    private static final int NEW_CLICK_ENABLE_POSITION = 14;
    /**
     * Level for each row of a 12-item list, indexed by row position. It has 9 entries, matching
     * CLICK_ENABLE_POSITION.
     */
    private static final int[] aiLevels = {1, 2, 3, 10, 25, 50, 200, 500, 10000};
    /**
     * Level for each row of a 17-item list. It has 14 entries, matching NEW_CLICK_ENABLE_POSITION.
     */
    private static final int[] newAiLevels = {0,1, 2, 3, 8, 9,10,15,20, 25, 50, 200, 500, 10000};

    @Override protected void onSettingUpView() {
        // Only the list is bound here. The loading layout is bound in onSettingUpData, before the
        // first request.
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    @Override protected void onSettingUpData() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        // Must be bound before getRobotChessData, because setViewStatus passes it to the base
        // helper.
        mLoadingLayout = ((LoadingLayout) findViewById(R.id.loading_layout));
        ((CustomTextView)findViewById(R.id.title)).setText("AI对弈");
        getPresenter().getRobotChessData();
    }

    @Override protected int onSettingUpContentViewResourceID() {
        return R.layout.activity_robot_chess;
    }

    @Override public void setViewStatus(int viewStatus) {
        setViewStatus(mLoadingLayout,viewStatus,this);
    }

    @Override protected RobotChessPresenter createPresenter() {
        return new RobotChessPresenter(this);
    }

    @Override
    public void setRobotData(final List<RobotBean.ResultBean> resultBeans) {
        // The list, its layout and its divider are set up when data arrives rather than in
        // onSettingUpView.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1, 1, R.color.line_color));
        final RobotAdapter mRobotAdapter = new RobotAdapter(this,resultBeans);
        mRobotAdapter.setOnRecyclerViewItemClickListen(new BaseRecyclerAdapter.OnRecyclerViewItemClickListen() {
            @Override public void onItemClickListen(View v,int position) {
                //如果能进入此判断则是新的AI程序
                if (mRobotAdapter.getItemCount() == 17 && position < NEW_CLICK_ENABLE_POSITION) {
                    Intent intent1 = new Intent(RobotChessActivity.this, PlayAgainstGnuGoActivity.class);
                    intent1.putExtra("title", StringUtils.builder("AI Game"));
                    intent1.putExtra("AI_NAME", mRobotAdapter.getItem(position).getCname());
                    intent1.putExtra("AI_LEVEL", mRobotAdapter.getItem(position).getCmeta_description());
                    intent1.putExtra("AI_HEAD", "http://go-server.example/uploads/" + mRobotAdapter.getItem(position).getPicpath());
                    startAIActivity(mRobotAdapter.getItem(position),newAiLevels[position]);
                } else if (mRobotAdapter.getItemCount() == 12 && position < CLICK_ENABLE_POSITION) {
                    Intent intent = new Intent(RobotChessActivity.this, PlayAgainstGnuGoActivity.class);
                    intent.putExtra("title", StringUtils.builder("AI Game"));
                    intent.putExtra("AI_NAME", mRobotAdapter.getItem(position).getCname());
                    intent.putExtra("AI_LEVEL", mRobotAdapter.getItem(position).getCmeta_description());
                    intent.putExtra("AI_HEAD", "http://go-server.example/uploads/" + mRobotAdapter.getItem(position).getPicpath());
                    startAIActivity(mRobotAdapter.getItem(position),aiLevels[position]);
                }
            }
        });
        mRecyclerView.setAdapter(mRobotAdapter);
    }

    @Override
    public void onReload(View view) {
        // All three retry callbacks repeat the same data request.
        getPresenter().getRobotChessData();
    }

    @Override
    public void onNetworkError(View view) {
        getPresenter().getRobotChessData();
    }

    @Override
    public void onEmpty(View view) {
        getPresenter().getRobotChessData();
    }

    @Override public void onBaseDestroy() {
        super.onBaseDestroy();
        // Stops the presenter's HTTP work once the base teardown has run.
        getPresenter().interruptHttp();
    }

    /**
     * AI_LEVEL carries the level taken from the arrays, while AI_REAL_LEVEL carries the bean's
     * description text. AI_HEAD joins the upload prefix with the bean's picture path.
     */
    public void startAIActivity(RobotBean.ResultBean bean, int level) {
        Intent intent = new Intent(this, AiGameSetupActivity.class);
        intent.putExtra("title", StringUtils.builder("AI Game"));
        intent.putExtra("AI_NAME", bean.getCname());
        intent.putExtra("AI_LEVEL", level);
        intent.putExtra("AI_REAL_LEVEL", bean.getCmeta_description());
        intent.putExtra("AI_HEAD", "http://go-server.example/uploads/" + bean.getPicpath());

        startActivity(intent);
    }
}
