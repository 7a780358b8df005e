/*
 * Three callbacks carrying a device's stream data as a byte array with its valid length; only the
 * audio callback has no device id.
 */
package object.p2pipcam.utils;

public interface VideoAudioDataCallback {
    void setVideoData(String did, byte[] data, int type, int len, int width, int height, int frameType, long timestamp);

    void setAudioData(byte[] pcm, int len, int codec);

    void callBackH264Data(String did, byte[] data, int type, int len, int width, int height, long time);
}
