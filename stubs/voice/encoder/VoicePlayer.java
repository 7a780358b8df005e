// Stand-in for the sound-wave provisioning library's player: plays a data string as tones (16-bit mono PCM,
// TONE_MS per symbol: hex digit d on freqs[d], freqs[16] start, freqs[17] between equal digits, freqs[18] end)
// through AudioTrack on its own thread, and into the air where nearby VoiceRecognizers hear it.
package voice.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import voice.decoder.VoiceRecognizer;

/**
 * Turns a hex data string into 16-bit mono PCM, one TONE_MS tone per symbol with start, repeat and
 * end markers and silent gaps between plays, then plays it on a daemon thread. play() first stops
 * any earlier thread. run() streams to AudioTrack, sleeps out the sound's length and, unless
 * stopped meanwhile, hands the PCM to VoiceRecognizer.hear; the listener hears of start and end
 * even after stop().
 */
public class VoicePlayer {
    public static final int SAMPLE_RATE = 44100, TONE_MS = 50;
    private int[] mFreqs = new int[0];
    private VoicePlayerListener mListener;
    private volatile Thread mThread;

    public void setFreqs(int[] freqs) {
        mFreqs = freqs.clone();
    }

    public void setListener(VoicePlayerListener listener) {
        mListener = listener;
    }

    public synchronized void play(String data, int playCount, int muteIntervalMs) {
        stop();
        final short[] pcm = pcm(data, playCount, muteIntervalMs);
        Thread t = new Thread(() -> run(pcm), "voice-player");
        t.setDaemon(true);
        mThread = t;
        t.start();
    }

    public synchronized void stop() {
        Thread t = mThread;
        mThread = null;
        if (t != null) t.interrupt();
    }

    private void run(short[] pcm) {
        Thread me = Thread.currentThread();
        VoicePlayerListener l = mListener;
        if (l != null) l.onPlayStart(this);
        long end = System.currentTimeMillis() + pcm.length * 1000L / SAMPLE_RATE;
        AudioTrack track = null;
        try {
            int size = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), 8192);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
            track.play();
            byte[] b = new byte[pcm.length * 2];
            ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(pcm);
            for (int off = 0; off < b.length && mThread == me; off += 8192) track.write(b, off, Math.min(8192, b.length - off));
        } catch (RuntimeException | LinkageError e) {
            // no audio output (a plain JVM): the tones still go into the air
        }
        try {
            for (long left; mThread == me && (left = end - System.currentTimeMillis()) > 0; ) Thread.sleep(left);
        } catch (InterruptedException e) {
            // stopped
        }
        if (track != null) track.release();
        if (mThread == me) VoiceRecognizer.hear(pcm, SAMPLE_RATE);
        if (l != null) l.onPlayEnd(this);
    }

    private short[] pcm(String data, int playCount, int muteIntervalMs) {
        StringBuilder seq = new StringBuilder();
        for (int r = 0; r < Math.max(playCount, 1); r++) {
            for (int i = 0; r > 0 && i < muteIntervalMs / TONE_MS; i++) seq.append((char) 0xff);
            seq.append((char) 16);
            int last = -1;
            for (int i = 0; i < data.length(); i++) {
                int d = Character.digit(data.charAt(i), 16);
                if (d < 0) continue;
                if (d == last) seq.append((char) 17);
                seq.append((char) d);
                last = d;
            }
            seq.append((char) 18);
        }
        int n = SAMPLE_RATE * TONE_MS / 1000, ramp = n / 10;
        short[] pcm = new short[seq.length() * n];
        for (int k = 0; k < seq.length(); k++) {
            if (seq.charAt(k) >= mFreqs.length) continue;
            double w = 2 * Math.PI * mFreqs[seq.charAt(k)] / SAMPLE_RATE;
            for (int i = 0; i < n; i++) {
                double env = Math.min(1.0, Math.min(i, n - 1 - i) / (double) ramp);
                pcm[k * n + i] = (short) (16000 * env * Math.sin(w * i));
            }
        }
        return pcm;
    }
}
