// Stand-in for the sound-wave provisioning library: told when a VoicePlayer starts and ends a play.
package voice.encoder;

public interface VoicePlayerListener {
    void onPlayStart(VoicePlayer player);

    void onPlayEnd(VoicePlayer player);
}
