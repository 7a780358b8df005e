/*
 * Hands over a device's snapshot as a byte array together with its length.
 */
package object.p2pipcam.utils;

public interface SnapshotCallback {
    void OnSnapshot(String did, int type, byte[] data, int length);
}
