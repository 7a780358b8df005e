/*
 * Regex checks for e-mail addresses and phone numbers; each pattern must match the whole string.
 */
package object.p2pipcam.utils;

import java.util.regex.Pattern;

public class PhoneFormatCheckUtils {

    public static boolean checkEmail(String email) {
        return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
    }

    /** Mainland China mobile numbers: 11 digits starting with 1[3-9]. */
    public static boolean isPhoneLegal(String phone) {
        return Pattern.matches("^1[3-9]\\d{9}$", phone);
    }
}
