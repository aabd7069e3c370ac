package com.torrora.android.sdk.mvp;

import android.os.Bundle;

import com.torrora.android.sdk.base.BaseActivity;
import com.torrora.login.BasePresenter;

/**
 * An activity with a presenter, created before the content so that views can use it at once.
 * Java subclasses read the field, Kotlin ones the presenter property.
 */
public abstract class MvpBaseActivity<P extends BasePresenter<?>> extends BaseActivity {
    protected P mPresenter;

    public abstract P createPresenter();

    public P getPresenter() {
        return mPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mPresenter = createPresenter();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Results that arrive after this are dropped by the presenter.
        mPresenter.detachView();
        super.onDestroy();
    }
}
