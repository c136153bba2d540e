/*
 * Callback through which a knob widget reports each turn to its listener.
 */
package com.sec.android.app.soundalive.widget;

/** Told when a knob is turned: its state and its angle (0..240 degrees, in steps of 30). */
public interface KnobListener {
    void onValueChanged(int state, float angle);
}
