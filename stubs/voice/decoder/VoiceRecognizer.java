// Stand-in for the sound-wave provisioning library's listening side: decodes tones (see VoicePlayer) back to the
// data string by the strongest of the frequencies (Goertzel) in half-tone windows. hear() is the air: every
// started recognizer gets the PCM that a VoicePlayer played.
package voice.decoder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import voice.encoder.VoicePlayer;

public class VoiceRecognizer {
    public interface Listener {
        void onRecognized(String data);
    }

    private static final List<VoiceRecognizer> EARS = new CopyOnWriteArrayList<VoiceRecognizer>();
    private final int[] mFreqs;
    private final Listener mListener;

    public VoiceRecognizer(int[] freqs, Listener listener) {
        mFreqs = freqs.clone();
        mListener = listener;
    }

    public void start() {
        if (!EARS.contains(this)) EARS.add(this);
    }

    public void stop() {
        EARS.remove(this);
    }

    public static void hear(short[] pcm, int sampleRate) {
        for (VoiceRecognizer r : EARS) r.recognize(pcm, sampleRate);
    }

    public void recognize(short[] pcm, int sampleRate) {
        int n = sampleRate * VoicePlayer.TONE_MS / 2000, last = -1;
        StringBuilder sb = null;
        for (int off = 0; off + n <= pcm.length; off += n) {
            int t = tone(pcm, off, n, sampleRate);
            if (t < 0 || t == last) continue;
            last = t;
            if (t == 16) {
                sb = new StringBuilder();
            } else if (t == 18) {
                if (sb != null) mListener.onRecognized(sb.toString());
                sb = null;
            } else if (t < 16 && sb != null) {
                sb.append(Character.forDigit(t, 16));
            }
        }
    }

    // index of the frequency that carries most of the window's energy, -1 for silence or no clear tone
    private int tone(short[] pcm, int off, int n, int rate) {
        double energy = 0, best = 0;
        for (int i = 0; i < n; i++) energy += (double) pcm[off + i] * pcm[off + i];
        if (energy < 100.0 * n) return -1;
        int k = -1;
        for (int f = 0; f < mFreqs.length; f++) {
            double c = 2 * Math.cos(2 * Math.PI * mFreqs[f] / rate), s1 = 0, s2 = 0;
            for (int i = 0; i < n; i++) {
                double s = pcm[off + i] + c * s1 - s2;
                s2 = s1;
                s1 = s;
            }
            double p = s1 * s1 + s2 * s2 - c * s1 * s2;
            if (p > best) {
                best = p;
                k = f;
            }
        }
        return best > 0.2 * n * energy ? k : -1;
    }
}
