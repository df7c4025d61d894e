/*
 * Callback telling whether sending the battery level succeeded; failure carries no cause.
 */
package com.selnenix.shiftapp.core.listeners;

public interface ISendBatteryLevelListener {

    void onBatteryLevelSentSuccess();

    void onBatteryLevelSentFailed();
}
