package object.p2pipcam.utils;

/** One chunk in a CustomBuffer: head, codec type and bytes (head.length of them are valid). */
public class CustomBufferData {
    public CustomBufferHead head;
    public int type;
    public byte[] data;
}
