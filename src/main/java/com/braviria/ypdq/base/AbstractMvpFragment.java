/*
 * Gives a fragment a presenter: onCreateSet gets it from createPresenter and attaches this
 * fragment as its view, and onDestroy detaches it after the superclass teardown and the onDestroys
 * hook.
 */
package com.braviria.ypdq.base;

/**
 * Fragment的MVP基类
 */
public abstract class AbstractMvpFragment<V extends IMvpBaseView, P extends AbstractMvpPresenter<V>> extends BaseFragment implements IMvpBaseView {

    private P presenter;

    @Override
    public void onCreateSet() {
        if (presenter == null) {
            presenter = createPresenter();
        }

        if (presenter == null){
            throw new NullPointerException("presenter 不能为空!");
        }

        //Presenter 和 View 产生关联
        presenter.attachMvpView((V) AbstractMvpFragment.this);
    }

    /**
     * 创建Presenter
     */
    protected abstract P createPresenter();

    public P getPresenter() {
        return presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onDestroys();
        // The null check covers a destroy that happens before onCreateSet has created a presenter.
        if (presenter != null) {
            presenter.detachMvpView();
        }
    }

    /**
     * 添加销毁的回调
     */
    protected void onDestroys(){

    }
}
