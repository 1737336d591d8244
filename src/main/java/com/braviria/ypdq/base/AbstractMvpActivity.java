/*
 * Gives an activity a presenter: onCreateSet gets it from createPresenter and attaches this
 * activity as its view, and onBaseDestroy runs the onDestroys hook and then detaches it.
 */
package com.braviria.ypdq.base;

public abstract class AbstractMvpActivity<V extends IMvpBaseView, P extends AbstractMvpPresenter<V>> extends BaseActivity implements IMvpBaseView {

    /**
     * Public, so other code can set it first; onCreateSet keeps a value that is already set and
     * calls createPresenter only when it is null.
     */
    public P presenter;

    @Override
    public void onCreateSet() {
        if (presenter == null){
            presenter = createPresenter();
        }
        if (presenter == null){
            throw new NullPointerException("presenter 不能为空!");
        }

        //Presenter 和 View 产生关联
        presenter.attachMvpView((V) AbstractMvpActivity.this);
    }

    /**
     * 创建Presenter
     */
    protected abstract P createPresenter();

    public P getPresenter() {
        return presenter;
    }

    @Override
    public void onBaseDestroy() {
        onDestroys();
        if (presenter != null){
            presenter.detachMvpView();
        }
    }

    /**
     * 添加销毁的回调
     */
    protected void onDestroys(){

    }
}
