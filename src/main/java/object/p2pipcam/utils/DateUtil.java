package object.p2pipcam.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and text conversions with SimpleDateFormat patterns.
 */
public class DateUtil {

    /**
     * Returns null when the text does not match the pattern.
     */
    public static Date parseStrToDate(String str, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String parseDateToStr(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
