/*
 * Receives SoundPool load callbacks and adds each successfully loaded sample id to the synth's
 * readySampleIds set.
 */
package app.sound;

import android.media.SoundPool;

public final class LoadCompleteListener implements SoundPool.OnLoadCompleteListener {
    public final SoundSynth synth;

    public LoadCompleteListener(SoundSynth synth) {
        this.synth = synth;
    }

    @Override
    public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Status 0 means the load succeeded; failed loads are never recorded.
        if (status == 0) {
            this.synth.readySampleIds.add(Integer.valueOf(sampleId));
        }
    }
}
