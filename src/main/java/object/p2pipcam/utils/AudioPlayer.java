/*
 * Plays audio on one worker thread, and the mThread field is the shared state. AudioPlayStart
 * creates a thread only when none is set; AudioPlayStop clears the field and interrupts the
 * thread. The play loop continues only while the field still names itself, and its 200 ms poll
 * lets it recheck even when no audio arrives.
 */
package object.p2pipcam.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

/**
 * Plays the chunks queued in a CustomBuffer on its own thread through an AudioTrack. The chunks
 * are the camera's PCM: 16-bit little-endian mono at 8000 Hz.
 */
public class AudioPlayer {
    public static final int SAMPLE_RATE = 8000;
    private final CustomBuffer mBuffer;
    private volatile Thread mThread;

    public AudioPlayer(CustomBuffer buffer) {
        mBuffer = buffer;
    }

    public synchronized void AudioPlayStart() {
        if (mThread == null) {
            mThread = new Thread(this::play, "audio-player");
            mThread.start();
        }
    }

    /**
     * The field is cleared before the interrupt, so isAudioPlaying turns false at once, even while
     * the old thread is still releasing its track.
     */
    public synchronized void AudioPlayStop() {
        Thread t = mThread;
        mThread = null;
        if (t != null)
            t.interrupt();
    }

    public boolean isAudioPlaying() {
        return mThread != null;
    }

    private void play() {
        Thread me = Thread.currentThread();
        AudioTrack track = null;
        try {
            // At least 4096 bytes; at 8000 Hz 16-bit mono (16000 bytes per second), that holds 256
            // ms of sound.
            int size = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), 4096);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
            track.play();
            while (mThread == me) {
                CustomBufferData d = mBuffer.RemoveData(200);
                if (d != null && d.data != null) {
                    // head.length, capped by the array size, gives the valid bytes; & ~1 rounds
                    // down to whole 2-byte samples, so 321 becomes 320.
                    int len = d.head == null ? d.data.length : Math.min(d.head.length, d.data.length);
                    track.write(d.data, 0, len & ~1);
                }
            }
        } catch (Exception e) {
            // An interrupt during the poll arrives here as InterruptedException and ends the
            // thread; finally still releases the track.
            Log.d("AudioPlayer", "playback ended: " + e);
        } finally {
            if (track != null)
                track.release();
        }
    }
}
