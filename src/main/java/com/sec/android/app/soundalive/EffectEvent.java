/*
 * Event kinds given to SoundAliveManager's equalizer callbacks; only onEffectValueChanged checks
 * which kind arrives.
 */
package com.sec.android.app.soundalive;

/** What changed in the older screens' equalizer: one band, all bands, the knobs' square, or the whole effect from outside. */
public enum EffectEvent {
    EFFECT_EQ_CHANGED,
    EFFECT_EQ_ARRAY_CHANGED,
    EFFECT_SQUARE_CHANGED,
    EFFECT_DUPLICATED
}
