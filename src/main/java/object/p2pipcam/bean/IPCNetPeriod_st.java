package object.p2pipcam.bean;

/**
 * One time span of a day, as hhmmss numbers (0..235959).
 */
public class IPCNetPeriod_st {
    public int Start;
    public int End;
}
