/*
 * Generates short mono sound effects as float buffers at 22050 samples per second and can pack
 * them into 16-bit WAV bytes. Static helpers allocate zero-filled buffers, synthesize blips,
 * plucks and chimes, add filtered-noise ticks, and mix one buffer into another at an offset; each
 * generator ends with normalizeAndFade, so its peak equals the requested level. An instance owns a
 * SoundPool capped at eight streams, a set of sample ids that LoadCompleteListener fills as loads
 * succeed, and a single-thread executor that release uses to free the pool.
 */
package app.sound;

import kotlin.random.Random;
import kotlin.random.RandomKt;
import kotlin.text.Charsets;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SoundSynth {
    public final Context context;
    public final SoundPool pool;
    public final ConcurrentHashMap sampleIds;
    public volatile boolean loaded;
    /**
     * Collections.synchronizedSet makes each add or contains call atomic; iterating over it still
     * needs a lock on the set itself.
     */
    public final Set readySampleIds = Collections.synchronizedSet(new HashSet());
    /**
     * One worker thread runs submitted tasks one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public SoundSynth(Context context) {
        this.context = context;
        AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
        this.pool = new SoundPool.Builder().setMaxStreams(8).setAudioAttributes(attributes).build();
        this.sampleIds = new ConcurrentHashMap();
        // Registered right after the pool is built, so it is in place before any sample can be
        // loaded into it.
        pool.setOnLoadCompleteListener(new LoadCompleteListener(this));
    }

    /**
     * Releases the pool once any queued load has run, then ends the executor's thread.
     */
    public void release() {
        executor.execute(pool::release);
        // shutdown still lets the queued release run, but any later submission is rejected, so
        // nothing may be queued after this call.
        executor.shutdown();
    }

    public static final float[] allocateBuffer(double seconds) {
        // Java zero-fills the array, and the cast truncates: 0.05 s gives 1102.5, which becomes
        // 1102 samples.
        return new float[(int) (seconds * 22050)];
    }

    public static final void addNoisyTone(float[] buffer, double start, double gain, double frequency, Random random, double toneGain) {
        int offset = (int) (start * 22050);
        // A tick covers at most 661 samples, 0.03 s. Near the end of the buffer, the check below
        // cuts it short.
        int count = (int) (22050 * 0.03d);
        double noise = 0.0d;
        for (int i = 0; i < count; i++) {
            int index = offset + i;
            if (index >= buffer.length) {
                return;
            }
            double t = i / 22050.0d;
            // Smoothed noise burst
            noise += ((random.nextDouble() * 2.0d) - 1.0d - noise) * 0.35d;
            // The click decays with a 3 ms time constant and the tone with 7 ms. gain scales both
            // of them, toneGain only the tone, and every written sample uses one Random draw.
            double click = Math.exp(-t / 0.003d) * noise;
            double tone = Math.exp(-t / 0.007d) * Math.sin(6.283185307179586d * frequency * t) * toneGain;
            buffer[index] = buffer[index] + ((float) ((click + tone) * gain));
        }
    }

    public static final void mixInto(float[] target, float[] source, double start, double gain) {
        // Source samples are added, not copied, starting at this offset; anything past the end of
        // target is dropped.
        int offset = (int) (start * 22050);
        for (int i = 0; i < source.length; i++) {
            int index = offset + i;
            if (index >= target.length) {
                return;
            }
            target[index] = target[index] + ((float) (source[i] * gain));
        }
    }

    public static final void normalizeAndFade(float[] samples, float level) {
        float peak = 0.0f;
        for (float sample : samples) {
            peak = Math.max(peak, Math.abs(sample));
        }
        // An all-zero buffer skips scaling, which avoids dividing by zero.
        if (peak > 0.0f) {
            for (int i = 0; i < samples.length; i++) {
                samples[i] = (samples[i] / peak) * level;
            }
        }
        // Short linear fade-out at the end
        int fadeLength = Math.min(samples.length, (int) (22050 * 0.005d));
        for (int i = 0; i < fadeLength; i++) {
            int index = (samples.length - 1) - i;
            // fadeLength is 110 samples: the last sample is multiplied by 0, and the one 109 from
            // the end by 109/110. A buffer shorter than that fades over its whole length.
            samples[index] = ((float) i / fadeLength) * samples[index];
        }
    }

    public static final float[] synthChime(double[] frequencies, double[] durations, double level) {
        double total = 0.0d;
        for (double duration : durations) {
            total += duration;
        }
        // Note i starts at the sum of the earlier durations and rings for its duration plus 0.2 s,
        // so notes overlap. durations must have at least as many entries as frequencies.
        float[] buffer = allocateBuffer(total + 0.2d);
        int length = frequencies.length;
        int position = 0;
        for (int i = 0; i < length; i++) {
            double noteLength = durations[i] + 0.2d;
            int count = (int) (noteLength * 22050.0d);
            for (int j = 0; j < count; j++) {
                int index = position + j;
                if (index >= buffer.length) {
                    break;
                }
                double t = j / 22050.0d;
                // The decay time constant is 0.6 × duration with a floor of 0.05 s, so 0.16 s
                // gives 0.096 s; the second factor is a 3 ms rise.
                double envelope = Math.exp(-t / Math.max(0.05d, durations[i] * 0.6d)) * (1 - Math.exp(-t / 0.003d));
                double wave = Math.sin(frequencies[i] * 6.283185307179586d * t) + (Math.sin(frequencies[i] * 6.283185307179586d * 2.0d * t) * 0.3d) + (Math.sin(frequencies[i] * 6.283185307179586d * 3.0d * t) * 0.1d);
                buffer[index] = buffer[index] + ((float) (wave * envelope));
            }
            // Truncating each start can leave the last note a few samples past the end; the break
            // above drops them. For durations 0.08 and 0.16, the second note starts at 1764.
            position += (int) (durations[i] * 22050.0d);
        }
        normalizeAndFade(buffer, (float) level);
        return buffer;
    }

    public static final float[] synthBlip(double frequency, double duration, double level) {
        float[] buffer = allocateBuffer(duration);
        Random random = RandomKt.Random(3);
        for (int i = 0; i < buffer.length; i++) {
            double t = i / 22050.0d;
            double omega = 6.283185307179586d * frequency;
            double tone = Math.sin(omega * t) + (Math.sin(omega * 2.01d * t) * 0.35d);
            double noise = (random.nextDouble() * 2.0d) - 1.0d;
            // A noise burst decaying over 1.5 ms gives the attack, and a tone decaying over 12 ms
            // with a slightly detuned 2.01× partial follows it. Seed 3 makes every call with the
            // same arguments identical.
            buffer[i] = (float) ((Math.exp(-t / 0.0015d) * noise * 0.4d) + (Math.exp(-t / 0.012d) * tone));
        }
        normalizeAndFade(buffer, (float) level);
        return buffer;
    }

    // 16-bit mono PCM WAV at 22050 Hz
    public static final byte[] toWavBytes(float[] samples) {
        // A 44-byte header plus two bytes per sample; the RIFF size excludes its own 8-byte tag
        // and length. 1102 samples give 2204 data bytes, a RIFF size of 2240 and a 2248-byte
        // array.
        int riffSize = 36 + (samples.length * 2);
        byte[] wav = new byte[riffSize + 8];
        byte[] riff = "RIFF".getBytes(Charsets.UTF_8);
        System.arraycopy(riff, 0, wav, 0, riff.length);
        writeIntLE(wav, 4, riffSize);
        byte[] format = "WAVEfmt ".getBytes(Charsets.UTF_8);
        System.arraycopy(format, 0, wav, 8, format.length);
        writeIntLE(wav, 16, 16);
        writeShortLE(wav, 20, 1);
        writeShortLE(wav, 22, 1);
        writeIntLE(wav, 24, 22050);
        // Byte rate is 22050 frames times 2 bytes, block align 2, 16 bits; format 1 is PCM with 1
        // channel.
        writeIntLE(wav, 28, 44100);
        writeShortLE(wav, 32, 2);
        writeShortLE(wav, 34, 16);
        byte[] data = "data".getBytes(Charsets.UTF_8);
        System.arraycopy(data, 0, wav, 36, data.length);
        writeIntLE(wav, 40, samples.length * 2);
        int length = samples.length;
        for (int i = 0; i < length; i++) {
            float sample = samples[i];
            if (sample < -1.0f) {
                sample = -1.0f;
            } else if (sample > 1.0f) {
                sample = 1.0f;
            }
            // Clamped to [-1, 1], then scaled by 32767 and truncated toward zero, so -1.0 becomes
            // -32767.
            writeShortLE(wav, (i * 2) + 44, (int) (sample * 32767));
        }
        return wav;
    }

    public static final void writeShortLE(byte[] bytes, int offset, int value) {
        bytes[offset] = (byte) value;
        // The cast keeps the low eight bits, so negative samples are written in two's complement,
        // low byte first.
        bytes[offset + 1] = (byte) (value >> 8);
    }

    public static final void writeIntLE(byte[] bytes, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            // Shifts 0, 8, 16 and 24 emit the four bytes least significant first.
            bytes[offset + i] = (byte) (value >> (i * 8));
        }
    }

    public static final float[] synthPluck(double frequency, double level, int seed) {
        // Always 0.16 s, 3528 samples, whatever the frequency.
        float[] buffer = allocateBuffer(0.16d);
        Random random = RandomKt.Random(seed);
        double noise = 0.0d;
        for (int i = 0; i < buffer.length; i++) {
            double t = i / 22050.0d;
            // A one-pole low-pass with coefficient 0.5, then a 1.8 ms decay, forms the pluck's
            // noise attack.
            noise += ((random.nextDouble() * 2.0d) - 1.0d - noise) * 0.5d;
            double omega = 6.283185307179586d * frequency;
            double body = Math.exp(-t / 0.022d) * Math.sin(omega * t);
            double tone = (Math.exp(-t / 0.009d) * (Math.sin(omega * 2.27d * t) * 0.45d)) + body;
            // The body decays over 22 ms, an inharmonic 2.27× partial over 9 ms, and a third sine
            // at a fixed angular frequency over 40 ms at 0.35.
            buffer[i] = (float) ((Math.exp(-t / 0.0018d) * noise * 0.9d) + tone + (Math.exp(-t / 0.04d) * Math.sin(t * 973.8937226128359d) * 0.35d));
        }
        normalizeAndFade(buffer, (float) level);
        return buffer;
    }

    public final float[] synthSequence(double[] frequencies, double spacing) {
        boolean spaced = spacing > 0.0d;
        // Length is n × spacing + 0.08 plus a 0.9 s tail if spaced, otherwise 0.45 s. One unspaced
        // note gives about 11686 samples; three notes at 0.12 s give about 1.34 s.
        float[] buffer = allocateBuffer((frequencies.length * spacing) + 0.08d + (spaced ? 0.9d : 0.45d));
        // Every sequence opens with the same seeded pluck at 0.9 gain, which the notes then
        // overlap.
        mixInto(buffer, synthPluck(440.0d, 0.8d, 21), 0.0d, 0.9d);
        int length = frequencies.length;
        for (int i = 0; i < length; i++) {
            double frequency = frequencies[i];
            // Notes start at 0.06 s plus i times spacing, or 0.09 s when spacing is not positive,
            // so two unspaced notes start at 0.06 and 0.15 s.
            int offset = (int) (((i * (spaced ? spacing : 0.09d)) + 0.06d) * 22050.0d);
            // Each note rings to the end of the buffer, with a 0.35 s decay when spaced and 0.14 s
            // otherwise.
            int count = buffer.length - offset;
            for (int j = 0; j < count; j++) {
                double t = j / 22050.0d;
                double envelope = Math.exp(-t / (spaced ? 0.35d : 0.14d)) * (1 - Math.exp(-t / 0.004d));
                double omega = 6.283185307179586d * frequency;
                double wave = Math.sin(omega * t) + (Math.sin(2 * omega * t) * 0.3d) + (Math.sin(omega * 3.01d * t) * 0.12d);
                buffer[offset + j] = buffer[offset + j] + ((float) (wave * envelope * 0.55d));
            }
        }
        normalizeAndFade(buffer, 0.8f);
        return buffer;
    }
}
