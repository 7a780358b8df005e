package object.p2pipcam.utils;

/** Head of a queued chunk: its length in bytes and a start code. */
public class CustomBufferHead {
    public int length;
    public int startcode;
}
