/*
 * Starts sounds for a SoundManager as its SoundPool finishes loading them. The loaded sample id is
 * matched against the owner's three sound ids, and the matching sound is played looping. The
 * returned stream id and a lastAction note are written back into the owner's fields, and ids that
 * match none are ignored.
 */
package com.cyredor.ghostsandspiritspro;

import android.media.SoundPool;
import android.util.Log;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    final SoundManager owner;

    SoundLoadListener(SoundManager owner) {
        this.owner = owner;
    }

    // Starts looping playback of each sound once it has finished loading.
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

        // Loop -1 repeats until stopped, and priority 0 is the lowest; nothing plays while the
        // owner's pool is null.
        if (owner.soundPool != null && sampleId == owner.magnetophoneSoundId) {
            owner.magnetophoneStreamId = owner.soundPool.play(owner.magnetophoneSoundId, 0.7f, 0.7f, 0, -1, 1f);
            owner.lastAction = "onLoadComplete: ruidoSound";
            Log.d("Sonidos", owner.lastAction);
        }

        if (owner.soundPool != null && sampleId == owner.scannerSoundId) {
            // Rate 0.8 plays the scanner slower and lower than recorded, at 0.6 volume.
            owner.scannerStreamId = owner.soundPool.play(owner.scannerSoundId, .6f, .6f, 0, -1, 0.8f);
            owner.lastAction = "onLoadComplete: scannerSoundStream";
            Log.d("Sonidos", owner.lastAction);
        }

        if (owner.soundPool != null && sampleId == owner.geigerSoundId) {
            owner.geigerStreamId = owner.soundPool.play(owner.geigerSoundId, 1f, 1f, 0, -1, 1f);
            owner.lastAction = "onLoadComplete: geigerSoundStream";
            Log.d("Sonidos", owner.lastAction);
        }



    }
}
