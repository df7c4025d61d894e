/*
 * Callback for a token refresh: success, or failure with its throwable.
 */
package com.selnenix.shiftapp.core.listeners;

public interface IRefreshTokenListener {

    void onRefreshTokenSuccess();

    void onRefreshTokenFailed(Throwable throwable);
}
