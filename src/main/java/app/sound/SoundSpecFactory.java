/*
 * Returns one fixed sound, chosen by variant, from SoundSynth's static blip, chime and pluck
 * generators; variant 13 and any value outside 0 to 12 give a SilentSound. Each generator either
 * uses a fixed seed or no randomness, so every variant returns the same samples on every call.
 */
package app.sound;

import kotlin.jvm.functions.Function0;
import model.SilentSound;

public final class SoundSpecFactory implements Function0 {
    public final int variant;

    public SoundSpecFactory(int variant) {
        this.variant = variant;
    }

    public SoundSpecFactory(SoundSynth soundSynth, int variant) {
        this.variant = variant;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return SoundSynth.synthBlip(2300.0d, 0.025d, 0.3d);
            case 1:
                return SoundSynth.synthChime(new double[]{659.3d, 987.8d}, new double[]{0.08d, 0.16d}, 0.45d);
            case 2:
                return SoundSynth.synthBlip(1500.0d, 0.03d, 0.3d);
            case 3:
                return SoundSynth.synthChime(new double[]{740.0d, 987.8d}, new double[]{0.06d, 0.1d}, 0.35d);
            case 4:
                return SoundSynth.synthChime(new double[]{880.0d, 1320.0d}, new double[]{0.04d, 0.08d}, 0.35d);
            case 5:
                // Four notes start at 0, 0.12, 0.24 and 0.36 s. The durations sum to 0.86 s, so
                // the buffer is 1.06 s once the 0.2 s ring-out is added.
                return SoundSynth.synthChime(new double[]{523.3d, 659.3d, 784.0d, 1046.5d}, new double[]{0.12d, 0.12d, 0.12d, 0.5d}, 0.75d);
            case 6:
                // A descending three-note figure whose last note is held longest.
                return SoundSynth.synthChime(new double[]{392.0d, 329.6d, 261.6d}, new double[]{0.16d, 0.16d, 0.45d}, 0.5d);
            case 7:
                // The third argument is the noise seed passed to RandomKt.Random.
                return SoundSynth.synthPluck(440.0d, 0.8d, 21);
            case 8:
                return SoundSynth.synthBlip(900.0d, 0.06d, 0.55d);
            case 9:
                return SoundSynth.synthPluck(370.0d, 0.75d, 21);
            case 10:
                // The two notes start at samples 0 and 1984, and the buffer is 0.51 s long.
                return SoundSynth.synthChime(new double[]{659.3d, 880.0d}, new double[]{0.09d, 0.22d}, 0.5d);
            case 11:
                return SoundSynth.synthChime(new double[]{784.0d, 659.3d, 523.3d}, new double[]{0.1d, 0.1d, 0.45d}, 0.55d);
            case 12:
                return SoundSynth.synthChime(new double[]{784.0d, 1046.5d, 1318.5d, 1568.0d}, new double[]{0.07d, 0.07d, 0.07d, 0.4d}, 0.7d);
            case 13:
                return new SilentSound();
            default:
                return new SilentSound();
        }
    }
}
