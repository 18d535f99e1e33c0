/*
 * Builds one of ten procedural sound effects, chosen by variant, as a mono float buffer at 22050
 * samples per second. Each case gets a zero-filled buffer from SoundSynth, layers decaying sines,
 * plucks, blips or filtered-noise ticks into it, then calls normalizeAndFade so the loudest sample
 * sits at that case's level. Every Random starts from a fixed seed, so a variant yields the same
 * samples on every invoke.
 */
package app.sound;

import kotlin.jvm.functions.Function0;
import kotlin.random.Random;
import kotlin.random.RandomKt;

import request.ResourceRequest;

public final class ProceduralSoundTask extends ResourceRequest implements Function0 {
    public final int variant;

    /**
     * The first seven arguments go to the superclass unchanged; only variant is kept here, and it
     * alone selects the sound.
     */
    public ProceduralSoundTask(int arity, Object receiver, Class owner, String name, String signature, int flags, int options, int variant) {
        super(arity, receiver, owner, name, signature, flags, options);
        this.variant = variant;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0: {
                // 0.22 s gives 4851 samples. The loop writes a sine at 0.35 amplitude that decays
                // with a 12 ms time constant, and the two noisy ticks are layered on top of it.
                float[] buffer = SoundSynth.allocateBuffer(0.22d);
                Random random = RandomKt.Random(19);
                int length = buffer.length;
                for (int i = 0; i < length; i++) {
                    double t = i / 22050.0d;
                    buffer[i] = buffer[i] + ((float) (Math.exp(-t / 0.012d) * Math.sin(4272.566008882119d * t) * 0.35d));
                }
                SoundSynth.addNoisyTone(buffer, 0.0d, 1.0d, 2600.0d, random, 0.9d);
                // The second tick starts at 0.075 s, sample 1653, at 0.75 gain. It reuses the same
                // Random, so its noise continues the sequence instead of repeating the first tick.
                SoundSynth.addNoisyTone(buffer, 0.075d, 0.75d, 3100.0d, random, 0.9d);
                SoundSynth.normalizeAndFade(buffer, 0.85f);
                return buffer;
            }
            case 1: {
                float[] buffer = SoundSynth.allocateBuffer(0.2d);
                // synthPluck already normalizes each pluck to its own level, so the gain here
                // scales that level; the final call rescales the whole mix to a 0.9 peak.
                SoundSynth.mixInto(buffer, SoundSynth.synthPluck(520.0d, 1.0d, 23), 0.0d, 1.0d);
                SoundSynth.addNoisyTone(buffer, 0.0d, 0.9d, 2400.0d, RandomKt.Random(29), 0.7d);
                // A softer 470 Hz pluck starts 0.028 s later, at sample 617, which gives a second
                // attack.
                SoundSynth.mixInto(buffer, SoundSynth.synthPluck(470.0d, 0.6d, 31), 0.028d, 0.55d);
                SoundSynth.normalizeAndFade(buffer, 0.9f);
                return buffer;
            }
            case 2: {
                float[] buffer = SoundSynth.allocateBuffer(0.28d);
                SoundSynth.mixInto(buffer, SoundSynth.synthPluck(440.0d, 0.8d, 21), 0.0d, 1.0d);
                // The second pluck starts at sample 2425 and lasts 3528 samples, so it ends at
                // 5953, inside the 6174-sample buffer, and mixInto never truncates it.
                SoundSynth.mixInto(buffer, SoundSynth.synthPluck(400.0d, 0.8d, 27), 0.11d, 0.85d);
                SoundSynth.normalizeAndFade(buffer, 0.8f);
                return buffer;
            }
            case 3: {
                float[] buffer = SoundSynth.allocateBuffer(0.6d);
                Random random = RandomKt.Random(11);
                // Randomly spaced ticks whose loudness swells and fades over half a second
                for (double t = 0.0d; t < 0.5d; t += random.nextDouble() * 0.03d + 0.022d) {
                    // Half a sine period over 0.5 s: zero at both ends and 0.65 at t = 0.25, so
                    // each tick's gain below runs from 0.35 up to nearly 1.0 midway.
                    double swell = Math.sin(3.141592653589793d * t / 0.5d) * 0.65d;
                    // Tick frequencies fall between 2200 and 3400 Hz. One Random feeds the
                    // spacing, gain, frequency and the noise inside addNoisyTone, so changing any
                    // draw shifts all later ones.
                    SoundSynth.addNoisyTone(buffer, t, random.nextDouble() * swell + 0.35d, random.nextDouble() * 1200.0d + 2200.0d, random, 0.6d);
                }
                SoundSynth.normalizeAndFade(buffer, 0.75f);
                return buffer;
            }
            case 4: {
                float[] buffer = SoundSynth.allocateBuffer(0.14d);
                int length = buffer.length;
                for (int i = 0; i < length; i++) {
                    double t = i / 22050.0d;
                    // The 4 ms rise term starts the envelope at zero, and the decay time constant
                    // is 50 ms.
                    double envelope = Math.exp(-t / 0.05d) * (1 - Math.exp(-t / 0.004d));
                    // The first sine has exactly twice the angular frequency of the second at half
                    // its amplitude. Plain assignment is enough because the buffer starts at zero.
                    buffer[i] = (float) (((Math.sin(t * 2073.4511513692632d) * 0.5d) + Math.sin(1036.7255756846316d * t)) * envelope);
                }
                SoundSynth.normalizeAndFade(buffer, 0.5f);
                return buffer;
            }
            case 5: {
                float[] buffer = SoundSynth.allocateBuffer(0.62d);
                // Three 1102-sample blips start at samples 0, 4410 and 8820 at 1900, 1600 and 1900
                // Hz, chosen by the parity of i, leaving a tail in the 13671-sample buffer.
                for (int i = 0; i < 3; i++) {
                    SoundSynth.mixInto(buffer, SoundSynth.synthBlip(i % 2 == 0 ? 1900.0d : 1600.0d, 0.05d, 0.6d), i * 0.2d, 1.0d);
                }
                SoundSynth.normalizeAndFade(buffer, 0.55f);
                return buffer;
            }
            case 6: {
                float[] buffer = SoundSynth.allocateBuffer(0.12d);
                Random random = RandomKt.Random(5);
                int length = buffer.length;
                for (int i = 0; i < length; i++) {
                    double t = i / 22050.0d;
                    buffer[i] = buffer[i] + ((float) (Math.exp(-t / 0.025d) * Math.sin(1319.4689145077132d * t) * 0.9d));
                }
                SoundSynth.addNoisyTone(buffer, 0.0d, 1.0d, 1400.0d, random, 0.8d);
                SoundSynth.normalizeAndFade(buffer, 0.8f);
                return buffer;
            }
            case 7: {
                float[] buffer = SoundSynth.allocateBuffer(0.5d);
                Random random = RandomKt.Random(9);
                double[] frequencies = {1318.5d, 1975.5d};
                for (int i = 0; i < 2; i++) {
                    double frequency = frequencies[i];
                    // The second tone starts at (int) 1543.5 = 1543. count runs each tone to the
                    // end of the buffer, so the shifted tone has fewer samples.
                    int offset = (int) (i * 0.07d * 22050.0d);
                    int count = buffer.length - offset;
                    for (int j = 0; j < count; j++) {
                        double t = j / 22050.0d;
                        // 4 ms rise and 160 ms decay; the partial at 2.76 times the frequency is
                        // inharmonic and a quarter as loud.
                        double envelope = Math.exp(-t / 0.16d) * (1 - Math.exp(-t / 0.004d));
                        double omega = frequency * 6.283185307179586d;
                        double wave = Math.sin(omega * t) + (Math.sin(omega * 2.76d * t) * 0.25d);
                        buffer[offset + j] = buffer[offset + j] + ((float) (wave * envelope * 0.6d));
                    }
                }
                // Decaying high-frequency shimmer modulated by noise
                int length = buffer.length;
                for (int i = 0; i < length; i++) {
                    double t = i / 22050.0d;
                    // One uniform draw in [-1, 1) per sample scales a fixed high sine, and the
                    // whole layer decays with an 80 ms time constant.
                    double noise = random.nextDouble() * 2 - 1;
                    double amplitude = Math.exp(-t / 0.08d) * noise * 0.08d;
                    buffer[i] = buffer[i] + ((float) (Math.sin(t * 56548.66776461628d) * amplitude));
                }
                SoundSynth.normalizeAndFade(buffer, 0.55f);
                return buffer;
            }
            case 8: {
                float[] buffer = SoundSynth.allocateBuffer(0.42d);
                Random random = RandomKt.Random(13);
                // The noise-and-sine attack covers the first 1323 samples, 0.06 s.
                int attackLength = (int) (0.06d * 22050.0d);
                double noise = 0.0d;
                for (int i = 0; i < attackLength; i++) {
                    double t = i / 22050.0d;
                    // One-pole low-pass: each step moves 15% of the way toward a fresh random
                    // value, so the click is smoother than raw white noise.
                    noise = ((random.nextDouble() * 2 - 1 - noise) * 0.15d) + noise;
                    double click = Math.exp(-t / 0.012d) * noise * 1.2d;
                    buffer[i] = buffer[i] + ((float) ((Math.exp(-t / 0.05d) * Math.sin(t * 753.9822368615503d)) + click));
                }
                // Downward pitch sweep from 600 Hz towards 130 Hz
                double phase = 0.0d;
                int length = buffer.length;
                for (int i = 0; i < length; i++) {
                    double t = i / 22050.0d;
                    // Phase is accumulated sample by sample from the current frequency, so the
                    // sweep stays continuous while the frequency changes.
                    phase = (((Math.exp(-t / 0.09d) * 470.0d) + 130.0d) * 6.283185307179586d / 22050.0d) + phase;
                    double envelope = Math.exp(-t / 0.13d) * (1 - Math.exp(-t / 0.01d));
                    // Fundamental plus a quarter-level second harmonic from the same phase, under
                    // a 10 ms rise and a 130 ms decay.
                    buffer[i] = buffer[i] + ((float) (((Math.sin(2 * phase) * 0.25d) + Math.sin(phase)) * envelope * 0.8d));
                }
                SoundSynth.normalizeAndFade(buffer, 0.85f);
                return buffer;
            }
            default: {
                float[] buffer = SoundSynth.allocateBuffer(0.12d);
                double phase = 0.0d;
                int length = buffer.length;
                for (int i = 0; i < length; i++) {
                    double t = i / 22050.0d;
                    // Upward sweep from 320 Hz
                    phase = ((((t / 0.12d) * 500.0d) + 320.0d) * 6.283185307179586d / 22050.0d) + phase;
                    // 3 ms rise and 35 ms decay; plain assignment works because nothing else
                    // writes to this buffer.
                    buffer[i] = (float) (Math.exp(-t / 0.035d) * ((1 - Math.exp(-t / 0.003d)) * Math.sin(phase)));
                }
                SoundSynth.normalizeAndFade(buffer, 0.55f);
                return buffer;
            }
        }
    }
}
