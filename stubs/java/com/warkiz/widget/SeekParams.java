// Stand-in for com.warkiz.widget.SeekParams (IndicatorSeekBar 2.x, served by no registry).
// Written from the app's calls; not the library's code.
package com.warkiz.widget;

/**
 * The state of an {@link IndicatorSeekBar} handed to {@link OnSeekChangeListener#onSeeking}.
 */
public class SeekParams {

    /** The new progress. */
    public int progress;
}
