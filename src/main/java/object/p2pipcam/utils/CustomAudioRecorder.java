package object.p2pipcam.utils;

/** Talk-back microphone recorder. The playback screen only declares a field of this type and
 * nothing uses it yet, so it has no members. */
public class CustomAudioRecorder {
}
