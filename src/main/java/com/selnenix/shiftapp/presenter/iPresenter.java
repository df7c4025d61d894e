package com.selnenix.shiftapp.presenter;

import com.selnenix.shiftapp.view.mvpview.iMvpView;

/**
 * A screen's presenter. BaseActivity and BaseFragment create it by reflection (public no-arg
 * constructor), attach their view in onCreate and detach it in onDestroy.
 */
public interface iPresenter<V extends iMvpView> {

    void attachView(V view);

    void detachView();
}
