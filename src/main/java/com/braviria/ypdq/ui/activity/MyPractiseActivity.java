/*
 * Shows the user's practice history: a total question count, a practice-frequency line and a list
 * of practice records, with three tab buttons that pick which records to request. onSettingUpView
 * binds the views, and onSettingUpData then styles the tabs and makes the first request, so the
 * views must be bound before data setup runs. Every request goes through MyPractisePresenter with
 * the current type and isPagerRequest. The presenter answers through setViewStatus, which drives
 * the LoadingLayout, and through setMyPractiseData, which fills the views. The LoadingLayout's
 * three retry callbacks repeat the last request unchanged.
 */
package com.braviria.ypdq.ui.activity;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.braviria.ypdq.R;
import com.braviria.ypdq.adapter.PractiseAdapter;
import com.braviria.ypdq.base.AbstractMvpActivity;
import com.braviria.ypdq.base.BaseRecyclerAdapter;
import com.braviria.ypdq.bean.PractiseBean;
import com.braviria.ypdq.presenter.MyPractisePresenter;
import com.braviria.ypdq.presenter.contract.IMyPractiseContract;
import com.braviria.ypdq.ui.widget.LoadingLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**我的练习 Activity*/
public class MyPractiseActivity extends AbstractMvpActivity<IMyPractiseContract.View,MyPractisePresenter>
        implements View.OnClickListener, LoadingLayout.OnReloadListener, IMyPractiseContract.View {
    /**
     * Tab labels at index 0 to 2 for the already_challenge, no_challenge and all_challenge
     * buttons. Label index and request type differ: type 0 selects index 2, type 1 selects index 0
     * and type 2 selects index 1.
     */
    private static final String[] BOTTOM_ARR = new String[]{"周","月","全"};
    private TextView                           mPractiseNum;
    private TextView                           mWeekPractise;
    private RecyclerView                       mRecyclerView;
    private LoadingLayout                      mLoadingLayout;
    private TextView                           mEmptyText;
    private TextView                           mAlreadyChallengeTv;
    private TextView                           mNoChallengeTv;
    private TextView                           mAllChallengeTv;
    /**
     * Request type sent to the presenter: 0 for the all tab, 1 for already_challenge and 2 for
     * no_challenge. It starts at 0 to match the all tab that onSettingUpData shows as selected.
     */
    private int                                type = 0;
    /**
     * True only until the first tab click; onClick sets it to false and nothing sets it back, so
     * later retries also send false.
     */
    private boolean                            isPagerRequest = true;
    /**
     * After a response arrives, this refers to that response's bottom list, reversed in place; the
     * adapter shows the same list object.
     */
    private List<PractiseBean.ResultBean.BottomBean> bottomBeanList;

    @Override protected int onSettingUpContentViewResourceID() {
        return R.layout.activity_my_practise;
    }

    @Override protected void onSettingUpView() {
        initView();
    }

    /**初始化View*/
    public void initView() {
        // The back button closes the screen.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        mPractiseNum = (TextView) findViewById(R.id.all_practise_num);
        mWeekPractise = (TextView) findViewById(R.id.week_practise);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mEmptyText = (TextView) findViewById(R.id.empty_text);
        mAlreadyChallengeTv = (TextView) findViewById(R.id.already_challenge_tv);
        mNoChallengeTv = (TextView) findViewById(R.id.no_challenge_tv);
        mAllChallengeTv = (TextView) findViewById(R.id.all_challenge_tv);
        mLoadingLayout = ((LoadingLayout) findViewById(R.id.loading_layout));
        findViewById(R.id.already_challenge_ll).setOnClickListener(this);
        findViewById(R.id.no_challenge_ll).setOnClickListener(this);
        findViewById(R.id.all_challenge_ll).setOnClickListener(this);
    }

    @Override protected void onSettingUpData() {
        // The initial tab styling is applied before the first fetch so the visible selection
        // matches type 0.
        setNormalBottomTitle(BOTTOM_ARR[0],mAlreadyChallengeTv);
        setNormalBottomTitle(BOTTOM_ARR[1],mNoChallengeTv);
        setSelectBottomTitle(BOTTOM_ARR[2],mAllChallengeTv);
        getPresenter().getMyPractiseData(type, isPagerRequest);
    }

    /**
     * 设置Bottom普通状态文字
     * @param title
     * @param bottomTextView
     */
    private void setNormalBottomTitle(String title, TextView bottomTextView) {
        // The span covers the whole title. setSelectBottomTitle builds the title the same way,
        // with the select style and the main-colour background instead.
        SpannableString string = new SpannableString(title);
        string.setSpan(new TextAppearanceSpan(this,R.style.tv_challenge_style1_normal),0,title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bottomTextView.setBackgroundResource(R.drawable.circle_gray_line);
        bottomTextView.setText(string);
    }

    /**
     * 设置Bottom选中状态文字
     * @param title
     * @param bottomTextView
     */
    private void setSelectBottomTitle(String title, TextView bottomTextView) {
        SpannableString string = new SpannableString(title);
        string.setSpan(new TextAppearanceSpan(this,R.style.tv_challenge_style1_select),0,title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bottomTextView.setBackgroundResource(R.drawable.circle_main_line);
        bottomTextView.setText(string);
    }

    @Override public void onClick(View v) {
        // Any tab click switches the flag off before the request is chosen.
        isPagerRequest = false;
        switch (v.getId()) {
            case R.id.all_challenge_ll:
                setNormalBottomTitle(BOTTOM_ARR[0],mAlreadyChallengeTv);
                setNormalBottomTitle(BOTTOM_ARR[1],mNoChallengeTv);
                setSelectBottomTitle(BOTTOM_ARR[2],mAllChallengeTv);
                // The tab styles are reapplied even when this tab is already selected, but the
                // early return skips the fetch, so tapping the current tab again does not reload.
                // The same pattern holds for the other two cases.
                if (type == 0) return;
                type = 0;
                getPresenter().getMyPractiseData(type,isPagerRequest);
                break;
            case R.id.already_challenge_ll:
                setSelectBottomTitle(BOTTOM_ARR[0],mAlreadyChallengeTv);
                setNormalBottomTitle(BOTTOM_ARR[1],mNoChallengeTv);
                setNormalBottomTitle(BOTTOM_ARR[2],mAllChallengeTv);
                if (type == 1) return;
                type = 1;
                getPresenter().getMyPractiseData(type, isPagerRequest);
                break;
            case R.id.no_challenge_ll:
                setNormalBottomTitle(BOTTOM_ARR[0],mAlreadyChallengeTv);
                setSelectBottomTitle(BOTTOM_ARR[1],mNoChallengeTv);
                setNormalBottomTitle(BOTTOM_ARR[2],mAllChallengeTv);
                if (type == 2) return;
                type = 2;
                getPresenter().getMyPractiseData(type, isPagerRequest);
                break;
        }
    }

    /**
     * Passes this activity as the reload listener, so LoadingLayout retries come back to onReload,
     * onNetworkError or onEmpty.
     */
    @Override public void setViewStatus(int viewStatus) {
        setViewStatus(mLoadingLayout,viewStatus,this);
    }

    @Override protected MyPractisePresenter createPresenter() {
        return new MyPractisePresenter(this);
    }

    @Override
    public void onReload(View view) {                              //重新加载回调
        // All three retry callbacks reissue the request with the current type and flag.
        getPresenter().getMyPractiseData(type, isPagerRequest);
    }

    @Override
    public void onNetworkError(View view) {
        getPresenter().getMyPractiseData(type, isPagerRequest);
    }

    @Override
    public void onEmpty(View view) {
        getPresenter().getMyPractiseData(type, isPagerRequest);
    }

    @Override
    public void setMyPractiseData(@NonNull PractiseBean.ResultBean resultBean) {
        PractiseBean.ResultBean.TopBean top = resultBean.getTop();
        // String.valueOf turns the count into text, and getDefValue receives "0" as its second
        // argument.
        mPractiseNum.setText(getDefValue(String.valueOf(top.getTotalquestions()), "0"));
        mWeekPractise.setText(String.format(Locale.CHINA,"%s次练习", getDefValue(String.valueOf(top.getFrequency()), "0")));
        // A null or empty bottom list hides the RecyclerView and shows the empty text instead.
        if (resultBean.getBottom() != null && resultBean.getBottom().size() > 0) {
            mEmptyText.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);

            // The list allocated or cleared here is replaced on the next step, so bottomBeanList
            // ends up referring to the response's own bottom list.
            if (bottomBeanList == null) {
                bottomBeanList = new ArrayList<>();
            } else {
                bottomBeanList.clear();
            }
            bottomBeanList = resultBean.getBottom();
            // Reverses the list in place, so the rows appear in the opposite order to the
            // response; for example, records [a, b, c] are shown as c, b, a.
            Collections.reverse(bottomBeanList);
            // A new layout manager and a new adapter are installed on every response, replacing
            // the previous ones.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            PractiseAdapter mPractiseAdapter = new PractiseAdapter(this,bottomBeanList);
            mPractiseAdapter.setOnRecyclerViewItemClickListen(new BaseRecyclerAdapter.OnRecyclerViewItemClickListen() {
                @Override public void onItemClickListen(View v,int position) {
                    // An item tap only shows a toast with its position.
                    showToast("position = " + position);
                }
            });
            mRecyclerView.setAdapter(mPractiseAdapter);
            mPractiseAdapter.notifyDataSetChanged();
        } else {
            mEmptyText.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override public void onBaseDestroy() {
        super.onBaseDestroy();
        // Stops the presenter's HTTP work once the base teardown has run.
        getPresenter().interruptHttp();
    }
}
