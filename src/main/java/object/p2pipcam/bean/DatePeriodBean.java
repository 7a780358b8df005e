package object.p2pipcam.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One day's recording periods, shown on the TimeAxisView. Times are hhmmss numbers; an end may be
 * 240000 (midnight at the end of the day).
 */
public class DatePeriodBean {
    public static final int TYPE_COMMON = 0, TYPE_MOVE = 1, TYPE_SOUND = 2;

    public static class Period {
        public final int type, start, end;

        Period(int type, int start, int end) {
            this.type = type;
            this.start = start;
            this.end = end;
        }
    }

    public final int year, month, day;
    public final List<Period> periods = new ArrayList<Period>();

    /** month is 1-based. */
    public DatePeriodBean(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int GetDateNum() {
        return year * 10000 + month * 100 + day;
    }

    public void AddCommonRecordTimePeriod(int start, int end) {
        periods.add(new Period(TYPE_COMMON, start, end));
    }

    public void AddMoveAlarmRecordTimePeriod(int start, int end) {
        periods.add(new Period(TYPE_MOVE, start, end));
    }

    public void AddSoundAlarmRecordTimePeriod(int start, int end) {
        periods.add(new Period(TYPE_SOUND, start, end));
    }

    /** hhmmss → second of the day (240000 → 86400). */
    public static int toSecond(int hhmmss) {
        return hhmmss / 10000 * 3600 + hhmmss / 100 % 100 * 60 + hhmmss % 100;
    }
}
