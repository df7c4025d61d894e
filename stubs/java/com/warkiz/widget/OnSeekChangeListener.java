// Stand-in for com.warkiz.widget.OnSeekChangeListener (IndicatorSeekBar 2.x, served by no
// registry). Written from the app's calls; not the library's code.
package com.warkiz.widget;

/**
 * Callbacks of an {@link IndicatorSeekBar}.
 */
public interface OnSeekChangeListener {

    /** The progress changed (by the user or in code). */
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
