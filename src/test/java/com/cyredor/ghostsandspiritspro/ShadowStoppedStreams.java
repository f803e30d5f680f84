package com.cyredor.ghostsandspiritspro;

import android.media.SoundPool;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Host side: Robolectric's SoundPool shadow records plays but not stops (stop is native and does
 * nothing here), so this one also keeps the stream ids that were stopped.
 */
@Implements(SoundPool.class)
public class ShadowStoppedStreams extends ShadowSoundPool {
    /**
     * A list with repeats, so a test sees every stop call with its stream id.
     */
    final List<Integer> stopped = new ArrayList<>();

    /**
     * Replaces the native stop: nothing is stopped, only the id is recorded.
     */
    @Implementation
    protected void stop(int streamId) {
        stopped.add(streamId);
    }
}
