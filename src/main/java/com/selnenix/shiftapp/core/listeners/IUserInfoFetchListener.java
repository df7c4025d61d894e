/*
 * Callback for a user info fetch; Common.switchCustomerRole also reports switch errors here.
 */
package com.selnenix.shiftapp.core.listeners;

public interface IUserInfoFetchListener {

    void onUserInfoFetchSuccess();

    void onUserInfoFetchFailed(Throwable throwable);
}
