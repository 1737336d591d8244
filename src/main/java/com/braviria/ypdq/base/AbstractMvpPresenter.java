package com.braviria.ypdq.base;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Presenter base: mView is the attached view, mContext its activity (the view itself, or a
 * fragment's activity).
 */
public abstract class AbstractMvpPresenter<V extends IMvpBaseView> {

    protected V mView;
    protected Context mContext;

    public AbstractMvpPresenter(V view) {
        attachMvpView(view);
    }

    public void attachMvpView(V view) {
        mView = view;
        if (view instanceof Fragment) {
            mContext = ((Fragment) view).getActivity();
        } else if (view instanceof Context) {
            mContext = (Context) view;
        }
    }

    public void detachMvpView() {
        mView = null;
    }
}
