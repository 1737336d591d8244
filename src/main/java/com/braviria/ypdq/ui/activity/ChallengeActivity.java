/*
 * Shows a filterable, pageable list of challenge records and opens the tapped one in
 * SGFLoadActivity. The presenter fetches data and calls back into setChallengeData for a full list
 * or setLoadMorData for an appended page. The activity keeps the filter in status, the load-more
 * counter in page and a flag in isPagerRequest, and passes them with each request. The three
 * bottom tabs, swipe refresh, swipe load-more and the loading overlay's retry callbacks all lead
 * to presenter calls that use this shared state. Refresh and load-more requests carry the tags
 * "challenge" and "loadMore", which are cancelled when the activity is destroyed.
 */
package com.braviria.ypdq.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lzy.okgo.OkGo;
import com.braviria.common.util.StringUtils;
import com.braviria.ypdq.R;
import com.braviria.ypdq.adapter.ChallengeAdapter;
import com.braviria.ypdq.base.AbstractMvpActivity;
import com.braviria.ypdq.base.BaseRecyclerAdapter;
import com.braviria.ypdq.bean.ChallengeBean;
import com.braviria.ypdq.listen.IOnSearchClickListener;
import com.braviria.ypdq.presenter.ChallengePresenter;
import com.braviria.ypdq.presenter.contract.IChallengeContract;
import com.braviria.ypdq.ui.fragment.SearchFragment;
import com.braviria.ypdq.ui.widget.CustomTextView;
import com.braviria.ypdq.ui.widget.DividerItemDecoration;
import com.braviria.ypdq.ui.widget.LoadingLayout;
import com.braviria.ypdq.util.helper.ActivityUtils;
import com.prirevo.goban.InteractionScope;
import com.prirevo.goban.ui.activity.SGFLoadActivity;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ChallengeActivity extends AbstractMvpActivity<IChallengeContract.View, ChallengePresenter>
        implements View.OnClickListener, IChallengeContract.View, LoadingLayout.OnReloadListener, OnLoadMoreListener, OnRefreshListener {

    private TextView mAlreadyChallengeTv;
    private TextView mNoChallengeTv;
    private TextView mAllChallengeTv;
    private LoadingLayout mLoadingLayout;
    private RecyclerView mRecyclerView;
    /**
     * Holds the list last handed to setChallengeData; each full load replaces it by reference
     * rather than merging into it.
     */
    private List<ChallengeBean.ResultBean> challengeBeanList;
    private ChallengeAdapter challengeAdapter;
    private SwipeToLoadLayout swipeToLoadLayout;

    /**
     * Tab labels in tab order; index 0, 1 and 2 pair with status 0, 1 and 2, and each label gets
     * its first character styled apart from the rest.
     */
    private static final String[] BOTTOM_ARR = new String[]{"未\n未打谱", "已\n已打谱", "全\n全部"};
    /**
     * Current filter, 0 to 2, set by the tab clicks and sent with every request.
     */
    private int status = 0;
    private LinearLayoutManager layoutManager;
    /**
     * Sent with each full load; true for the first load in onSettingUpData, set to false by any
     * tab switch and never set back to true.
     */
    private boolean isPagerRequest = true;
    /**
     * Page counter for load-more, starting at 1; tab switches and refresh reset it to 1.
     */
    private int page = 1;

    @Override
    protected int onSettingUpContentViewResourceID() {
        return R.layout.activity_challenge;
    }

    @Override
    protected void onSettingUpView() {
        initTitleBar();

        findViewById(R.id.search_img).setOnClickListener(this);
        findViewById(R.id.already_challenge_ll).setOnClickListener(this);
        findViewById(R.id.no_challenge_ll).setOnClickListener(this);
        findViewById(R.id.all_challenge_ll).setOnClickListener(this);

        mLoadingLayout = findViewById(R.id.loading_layout);
        findViewById(R.id.search_rl).setOnClickListener(this);
        mAlreadyChallengeTv = findViewById(R.id.already_challenge_tv);
        mNoChallengeTv = findViewById(R.id.no_challenge_tv);
        mAllChallengeTv = findViewById(R.id.all_challenge_tv);
        mRecyclerView = findViewById(R.id.swipe_target);
        swipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        // Both swipe gestures report to this activity, and the list they wrap is the view with id
        // swipe_target.
        swipeToLoadLayout.setOnLoadMoreListener(this);
        swipeToLoadLayout.setOnRefreshListener(this);
    }

    private void initTitleBar() {
        ((CustomTextView) findViewById(R.id.title)).setText("打谱");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSettingUpData() {
        // The first tab is marked selected to match the initial status 0 before the first load
        // starts.
        setSelectBottomTitle(BOTTOM_ARR[0], mAlreadyChallengeTv);
        setNormalBottomTitle(BOTTOM_ARR[1], mNoChallengeTv);
        setNormalBottomTitle(BOTTOM_ARR[2], mAllChallengeTv);
        getPresenter().getChallengeData(status, isPagerRequest);
    }

    private void setNormalBottomTitle(String content, TextView textView) {
        // Index 0 gets the style1 appearance and indices 1 to the end get style2, along with the
        // gray outline; a label needs at least one character for the first span to be in range.
        SpannableString ss = new SpannableString(content);
        ss.setSpan(new TextAppearanceSpan(this, R.style.tv_challenge_style1_normal), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new TextAppearanceSpan(this, R.style.tv_challenge_style2_normal), 1, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setBackgroundResource(R.drawable.circle_gray_line);
        textView.setText(ss);
    }

    private void setSelectBottomTitle(String content, TextView textView) {
        // Same split as setNormalBottomTitle, but with the select styles and the main-colored
        // outline.
        SpannableString ss = new SpannableString(content);
        ss.setSpan(new TextAppearanceSpan(this, R.style.tv_challenge_style1_select), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new TextAppearanceSpan(this, R.style.tv_challenge_style2_select), 1, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setBackgroundResource(R.drawable.circle_main_line);
        textView.setText(ss);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_img:
            case R.id.search_rl:
                // Both search targets open the same dialog fragment. An empty query shows a toast;
                // any other text opens SearchResultActivity with the text under "search_result".
                SearchFragment fragment = SearchFragment.newInstance();
                fragment.setOnSearchClickListener(new IOnSearchClickListener() {
                    @Override
                    public void onSearchClick(String searchContent) {
                        if (TextUtils.isEmpty(searchContent)) {
                            showToast("请输入需要搜索的内容");
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("search_result", searchContent);
                            ActivityUtils.INSTANCE.startActivityWithExtras(ChallengeActivity.this, SearchResultActivity.class, bundle);
                        }
                    }
                });
                fragment.setShowState(1);
                fragment.show(getSupportFragmentManager(), "SearchFragment");
                break;
            // Each tab branch restyles all three labels before the status check, so clicking the
            // active tab only repaints. A change of status stops the spinners, restarts paging at
            // 1 and refetches.
            case R.id.already_challenge_ll:
                setSelectBottomTitle(BOTTOM_ARR[0], mAlreadyChallengeTv);
                setNormalBottomTitle(BOTTOM_ARR[1], mNoChallengeTv);
                setNormalBottomTitle(BOTTOM_ARR[2], mAllChallengeTv);
                if (status == 0) {
                    return;
                }
                clearSwipeToLoadStatus();
                page = 1;
                status = 0;
                isPagerRequest = false;
                getPresenter().getChallengeData(status, isPagerRequest);
                break;
            case R.id.no_challenge_ll:
                setNormalBottomTitle(BOTTOM_ARR[0], mAlreadyChallengeTv);
                setSelectBottomTitle(BOTTOM_ARR[1], mNoChallengeTv);
                setNormalBottomTitle(BOTTOM_ARR[2], mAllChallengeTv);
                if (status == 1) {
                    return;
                }
                clearSwipeToLoadStatus();
                page = 1;
                status = 1;
                isPagerRequest = false;
                getPresenter().getChallengeData(status, isPagerRequest);
                break;
            case R.id.all_challenge_ll:
                setNormalBottomTitle(BOTTOM_ARR[0], mAlreadyChallengeTv);
                setNormalBottomTitle(BOTTOM_ARR[1], mNoChallengeTv);
                setSelectBottomTitle(BOTTOM_ARR[2], mAllChallengeTv);
                if (status == 2) {
                    return;
                }
                clearSwipeToLoadStatus();
                page = 1;
                status = 2;
                isPagerRequest = false;
                getPresenter().getChallengeData(status, isPagerRequest);
                break;

        }
    }

    @Override
    public void setViewStatus(int viewStatus) {
        // Delegates to the base overload and passes this activity as the listener for the
        // overlay's retry, network-error and empty callbacks.
        setViewStatus(mLoadingLayout, viewStatus, this);
    }

    @Override
    protected ChallengePresenter createPresenter() {
        return new ChallengePresenter(this);
    }

    @Override
    public void setChallengeData(List<ChallengeBean.ResultBean> data) {
        // Status 0 hides the loading, empty or error overlay.
        mLoadingLayout.setStatus(0);
        clearSwipeToLoadStatus();
        if (challengeBeanList == null) {
            challengeBeanList = new ArrayList<>();
        } else {
            challengeBeanList.clear();
        }
        challengeBeanList = data;

        // A new layout manager and adapter are built on every full load, so scroll position and
        // any pages appended earlier are dropped.
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // The divider decoration is added once, on the first load.
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(new DividerItemDecoration(ChallengeActivity.this, 1, 1, R.color.line_color));
        }
        challengeAdapter = new ChallengeAdapter(this, challengeBeanList);
        challengeAdapter.setOnRecyclerViewItemClickListen(new BaseRecyclerAdapter.OnRecyclerViewItemClickListen() {
            @Override
            public void onItemClickListen(View itemView, int position) {
                // Appends the item's sgf path to a fixed upload base to form the data URI,
                // prefixes the item title for the board screen, and opens it in challenge mode.
                Intent intent = new Intent(ChallengeActivity.this, SGFLoadActivity.class);
                intent.setData(Uri.parse(
                        "http://app.example/uploads/" + challengeAdapter.getItem(position).getSgfpath()));
                intent.putExtra("title", StringUtils.buffer("打谱 | ", challengeAdapter.getItem(position).getTitle()));
                intent.putExtra("MODE", InteractionScope.Mode.CHALLENGE.toString());
                startActivity(intent);
            }
        });

        mRecyclerView.setAdapter(challengeAdapter);
        challengeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onReload(View v) {
        // Retry, network error and empty all repeat the last full request with the current status
        // and flag.
        getPresenter().getChallengeData(status, isPagerRequest);
    }

    @Override
    public void onNetworkError(View v) {
        getPresenter().getChallengeData(status, isPagerRequest);
    }

    @Override
    public void onEmpty(View v) {
        getPresenter().getChallengeData(status, isPagerRequest);
    }

    @Override
    public void onBaseDestroy() {
        super.onBaseDestroy();
        // The tags match those passed in onRefresh and onLoadMore, so pending responses of both
        // kinds are dropped once the activity goes away.
        OkGo.getInstance().cancelTag("challenge");
        OkGo.getInstance().cancelTag("loadMore");
    }

    /**
     * Stops whichever swipe spinner is running; called before each tab reload and in both result
     * callbacks so a finished request does not leave a spinner showing.
     */
    private void clearSwipeToLoadStatus() {
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    @Override
    public void onLoadMore() {
        // The counter advances before the request, so from page 1 the first pull asks for page 2
        // with 20 items, the current status and an empty string argument.
        page = ++page;
        getPresenter().loadMore(status, "", page, 20, "loadMore");
    }

    @Override
    public void onRefresh() {
        // Refresh keeps the current filter; its result is expected to come back through
        // setChallengeData, which resets the spinners. Paging restarts with the first page.
        page = 1;
        getPresenter().refresh(status, "challenge");
    }

    @Override
    public void setLoadMorData(@Nullable List<ChallengeBean.ResultBean> resultBeans) {
        clearSwipeToLoadStatus();
        // A null result only stops the load-more spinner, leaves the list unchanged and steps the
        // page back, so the next pull asks for the same page again.
        if (resultBeans != null) {
            // Appends through the adapter, which only exists after a setChallengeData call has
            // created it.
            challengeAdapter.addData(resultBeans);
        } else {
            page--;
        }
    }
}
