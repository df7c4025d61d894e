package com.selnenix.shiftapp.core.listeners;

import com.selnenix.shiftapp.model.CompositeError;

public interface IForgotPasswordListener {

    void onForgotPasswordSuccess();

    /**
     * The server refused the request and said why.
     */
    void onForgotPasswordFailed(CompositeError error);

    /**
     * The request failed (network or other error).
     */
    void onForgotPasswordFailed(Throwable throwable);
}
