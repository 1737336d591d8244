package com.braviria.ypdq.base;

/**
 * 带懒加载的基Fragment: onSettingUpData runs once the view is made and the fragment is first
 * visible (its page selected in a ViewPager); again when a re-made view becomes visible.
 */
public abstract class AbstractDelayLoadFragment extends BaseFragment {

    private boolean mPrepared;
    private boolean mLoaded;

    @Override
    void onViewReady() {
        mPrepared = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        lazyLoad();
    }

    private void lazyLoad() {
        if (mPrepared && !mLoaded && getUserVisibleHint()) {
            mLoaded = true;
            onSettingUpData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPrepared = false;
        mLoaded = false;
    }
}
