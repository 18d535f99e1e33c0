/*
 * Builds one of three fixed note sequences with the given SoundSynth on each invoke: variant 0 is
 * one note, 1 is two notes on synthSequence's 0.09 s default stagger, and any other value is three
 * notes 0.12 s apart.
 */
package app.sound;

import kotlin.jvm.functions.Function0;

public final class ChimeFactory implements Function0 {
    public final int variant;
    public final SoundSynth synth;

    public ChimeFactory(SoundSynth soundSynth, int variant) {
        this.variant = variant;
        this.synth = soundSynth;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return this.synth.synthSequence(new double[]{1046.5d}, 0.0d);
            case 1:
                return this.synth.synthSequence(new double[]{784.0d, 1174.7d}, 0.0d);
            default:
                return this.synth.synthSequence(new double[]{523.3d, 659.3d, 784.0d}, 0.12d);
        }
    }
}
