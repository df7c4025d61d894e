/*
 * Callback telling whether sending the GPS state succeeded; failure carries no cause.
 */
package com.selnenix.shiftapp.core.listeners;

public interface ISendGpsStateListener {

    void onGpsStateSentSuccess();

    void onGpsStateSentFailed();
}
