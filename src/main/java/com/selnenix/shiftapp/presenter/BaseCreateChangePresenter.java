/*
 * The shared base of the change presenters. It holds the attached view and one
 * CompositeDisposable, and it finds the backend through the view's context. sendChange shows
 * progress, runs the change request and sends the answer on the main thread to a success message,
 * to the server's error list or to the HTTP error display. Subclasses may call backend() and
 * sendChange only while a view is attached, because both use mvpView before the request starts.
 */
package com.selnenix.shiftapp.presenter;

import com.selnenix.shiftapp.core.backend.IBackendManager;
import com.selnenix.shiftapp.modules.change.create.model.CreateChangeResponse;
import com.selnenix.shiftapp.view.ShiftApplication;
import com.selnenix.shiftapp.view.mvpview.iCreateChangeMvpView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Common part of the manager-change presenters: the attached step, and sending a change whose
 * answer is the success message or the server's errors.
 */
public abstract class BaseCreateChangePresenter<V extends iCreateChangeMvpView> implements iPresenter<V> {

    protected V mvpView;
    /**
     * detachView clears this container instead of disposing it, so the same presenter can be
     * attached again and keep adding requests.
     */
    protected final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void attachView(V view) {
        mvpView = view;
    }

    @Override
    public void detachView() {
        // Clearing first disposes every pending request, so their callbacks no longer reach the
        // view that is being detached.
        compositeDisposable.clear();
        mvpView = null;
    }

    protected IBackendManager backend() {
        // Throws a NullPointerException when no view is attached.
        return ShiftApplication.get(mvpView.getContext()).getBackendManager();
    }

    protected void sendChange(Observable<CreateChangeResponse> call) {
        mvpView.setProgressVisibility(true);
        compositeDisposable.add(call
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // The view may have been detached while the answer was on its way. In that
                    // case the answer is dropped.
                    if (mvpView == null)
                        return;
                    mvpView.setProgressVisibility(false);
                    // When the change is rejected, progress is already hidden, and the server's
                    // error list goes to the view to display.
                    if (response.isSuccess())
                        mvpView.showSuccessMessage();
                    else
                        mvpView.handleResponseErrors(response.getErrors());
                }, throwable -> {
                    if (mvpView == null)
                        return;
                    mvpView.setProgressVisibility(false);
                    mvpView.showErrorHttp(throwable);
                }));
    }
}
