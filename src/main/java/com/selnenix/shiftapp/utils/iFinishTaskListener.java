package com.selnenix.shiftapp.utils;

/**
 * Called when a task (or a change of a picker's state) is done.
 */
public interface iFinishTaskListener {
    void onFinishTask();
}
