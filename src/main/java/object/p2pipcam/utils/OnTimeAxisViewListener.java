package object.p2pipcam.utils;

/** Told the date (month 1-based) and time a TimeAxisView drag ended on. */
public interface OnTimeAxisViewListener {
    void OnTimeAxisChanged(int year, int month, int day, int hour, int minute, int second);
}
