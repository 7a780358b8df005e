// Stand-in for the sound-wave provisioning library: how the data string's text becomes bytes and back.
package voice;

public abstract class StringEncoder {
    public abstract byte[] string2Bytes(String str);

    public abstract String bytes2String(byte[] data, int start, int length);
}
