/*
 * Shows the challenge list matching a search string passed in the "search_result" intent extra,
 * with pull-up paging. onSettingUpData reads the string, titles the screen with it and asks
 * ChallengePresenter for the first page. The presenter answers through setChallengeData, which
 * rebuilds the list, or setLoadMorData, which appends to it. The page counter and challengeAdapter
 * are shared by onLoadMore, the reload callbacks and both setters, so a load-more must follow a
 * first-page result. Tapping a row opens SGFLoadActivity on that row's game file in challenge
 * mode.
 */
package com.braviria.ypdq.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lzy.okgo.OkGo;
import com.braviria.common.util.StringUtils;
import com.braviria.ypdq.R;
import com.braviria.ypdq.adapter.ChallengeAdapter;
import com.braviria.ypdq.base.AbstractMvpActivity;
import com.braviria.ypdq.base.BaseRecyclerAdapter;
import com.braviria.ypdq.bean.ChallengeBean;
import com.braviria.ypdq.presenter.ChallengePresenter;
import com.braviria.ypdq.presenter.contract.IChallengeContract;
import com.braviria.ypdq.ui.widget.CustomTextView;
import com.braviria.ypdq.ui.widget.DividerItemDecoration;
import com.braviria.ypdq.ui.widget.LoadingLayout;
import com.prirevo.goban.InteractionScope;
import com.prirevo.goban.ui.activity.SGFLoadActivity;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class SearchResultActivity extends AbstractMvpActivity<IChallengeContract.View, ChallengePresenter>
        implements LoadingLayout.OnReloadListener
        , IChallengeContract.View
        , OnLoadMoreListener {

    /**
     * Search text from the launching intent; it is both the screen title and the query sent with
     * every request.
     */
    private String mResultStr;
    private LoadingLayout mLoadingLayout;
    private RecyclerView mRecyclerView;
    private SwipeToLoadLayout swipeToLoadLayout;
    /**
     * Page counter for load-more; it starts at 1 and each pull-up advances it before the request,
     * so the first load-more asks for page 2. A first-page load sets it back to 1 and a load-more
     * that brings no list takes its step back.
     */
    private int page = 1;
    private ChallengeAdapter challengeAdapter;

    @Override
    protected void onSettingUpView() {
        mLoadingLayout = findViewById(R.id.loading_layout);
        mRecyclerView = findViewById(R.id.swipe_target);
        swipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        // Pulling up on the swipe layout calls onLoadMore on this activity.
        swipeToLoadLayout.setOnLoadMoreListener(this);
    }

    @Override
    protected void onSettingUpData() {
        mResultStr = getIntent().getStringExtra("search_result");
        initTitleBar();
        // First-page request; its last argument is the same "search_result" string that
        // onBaseDestroy passes to OkGo's cancelTag.
        getPresenter().getChallengeData(0, mResultStr, true, "search_result");
    }

    private void initTitleBar() {
        CustomTextView titleTv = findViewById(R.id.title);
        titleTv.setText(mResultStr);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void setViewStatus(int status) {
        setViewStatus(mLoadingLayout, status, this);
    }

    @Override
    protected ChallengePresenter createPresenter() {
        return new ChallengePresenter(this);
    }

    @Override
    protected int onSettingUpContentViewResourceID() {
        return R.layout.activity_result;
    }

    /**
     * The reload, network-error and empty callbacks all repeat the first-page request from
     * onSettingUpData, so page is reset only once a list arrives in setChallengeData.
     */
    @Override
    public void onReload(View v) {
        getPresenter().getChallengeData(0, mResultStr, true, "search_result");
    }

    @Override
    public void onNetworkError(View v) {
        getPresenter().getChallengeData(0, mResultStr, true, "search_result");
    }

    @Override
    public void onEmpty(View v) {
        getPresenter().getChallengeData(0, mResultStr, true, "search_result");
    }

    /**
     * Builds a new layout manager and adapter on every call; the divider decoration is added on
     * the first call only.
     */
    @Override
    public void setChallengeData(@NonNull List<ChallengeBean.ResultBean> list) {
        // Back to page 1, so the next pull-up asks for page 2.
        page = 1;
        mLoadingLayout.setStatus(0);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(SearchResultActivity.this));
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(new DividerItemDecoration(SearchResultActivity.this, 1, 1, R.color.line_color));
        }

        // A fresh adapter on each call replaces any rows loaded before, including pages appended
        // by setLoadMorData.
        challengeAdapter = new ChallengeAdapter(SearchResultActivity.this, list);
        mRecyclerView.setAdapter(challengeAdapter);
        challengeAdapter.setOnRecyclerViewItemClickListen(new BaseRecyclerAdapter.OnRecyclerViewItemClickListen() {
            @Override
            public void onItemClickListen(View view, int position) {
                Intent intent = new Intent(SearchResultActivity.this, SGFLoadActivity.class);
                // The click reads the challengeAdapter field at tap time, so it uses whichever
                // adapter is attached then. The game URL is a fixed upload path plus the row's
                // sgfpath, and the title gets a fixed prefix before the row title.
                intent.setData(Uri.parse("http://sgf-host.example/uploads/" + challengeAdapter.getItem(position).getSgfpath()));
                intent.putExtra("title", StringUtils.buffer("打谱 | ", challengeAdapter.getItem(position).getTitle()));
                intent.putExtra("MODE", InteractionScope.Mode.CHALLENGE.toString());
                startActivity(intent);
            }
        });
    }

    /**
     * A null list still clears the loading spinner but leaves the adapter untouched and the page
     * counter back where it was; it assumes setChallengeData has already created challengeAdapter.
     */
    @Override
    public void setLoadMorData(@Nullable List<ChallengeBean.ResultBean> list) {
        clearSwipeToLoadStatus();
        if (list != null) {
            challengeAdapter.addData(list);
        } else {
            page--;
        }
    }

    /**
     * Each flag is reset only if it is set, so one helper serves both refresh and load-more
     * completions.
     */
    private void clearSwipeToLoadStatus() {
        if (swipeToLoadLayout.isRefreshing()) swipeToLoadLayout.setRefreshing(false);
        if (swipeToLoadLayout.isLoadingMore()) swipeToLoadLayout.setLoadingMore(false);
    }

    @Override
    public void onLoadMore() {
        // Increments page before the request; setLoadMorData steps it back when no list comes.
        page = ++page;
        getPresenter().loadMore(0, mResultStr, page, 20, "loadMore");
    }

    @Override
    public void onBaseDestroy() {
        super.onBaseDestroy();
        // Cancels OkGo requests tagged "search_result", the string used by the first-page and
        // reload requests.
        OkGo.getInstance().cancelTag("search_result");
    }

}
