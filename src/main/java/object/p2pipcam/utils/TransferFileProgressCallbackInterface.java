package object.p2pipcam.utils;

/**
 * Progress of a file sent to or fetched from a camera; the fifth argument is the percent done.
 */
public interface TransferFileProgressCallbackInterface {
    void TransferFileProgressCallback(String did, int direction, int total, String fileName, int progress, int transferred);
}
