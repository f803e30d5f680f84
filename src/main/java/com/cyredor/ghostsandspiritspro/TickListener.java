/*
 * Callback FrameTimer invokes once per frame with milliseconds since the previous callback ended.
 */
package com.cyredor.ghostsandspiritspro;

public interface TickListener {
    void onTick(long elapsedMillis);
}
