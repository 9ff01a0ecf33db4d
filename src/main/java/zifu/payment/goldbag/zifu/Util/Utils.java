/*
 * Static helpers for amount formatting, card masking, lenient number parsing and click throttling.
 * The throttle keeps its last accepted time in a static field shared by every caller.
 */
package zifu.payment.goldbag.zifu.Util;

import java.util.Locale;

public class Utils {
    /** Shortest interval between two accepted clicks, in milliseconds. */
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Shared by all callers, so one accepted click makes clicks anywhere return false for a
     * second.
     */
    private static long lastClickTime;

    /** Two decimals: 17 gives "17.00". */
    public static String formatDoubleReturnString(double d) {
        // Locale.US keeps the decimal separator a dot whatever the device locale; for example,
        // 2350.5 gives "2350.50".
        return String.format(Locale.US, "%.2f", d);
    }

    /** Masks all but the last four digits of a card number. */
    public static String ChangeToBankCard(String bankNumber) {
        if (bankNumber == null || bankNumber.length() <= 4) {
            return bankNumber;
        }
        // \S matches every non-space character, so spaces are kept: "1234 5678 9012" becomes "****
        // **** 9012".
        return bankNumber.substring(0, bankNumber.length() - 4).replaceAll("\\S", "*")
                + bankNumber.substring(bankNumber.length() - 4);
    }

    /** The number in the text, or the fallback for null, empty or non-numeric text. */
    public static double convertToDouble(String number, double defaultValue) {
        try {
            // trim lets " 12.5 " parse; null reaches trim and throws NullPointerException, which
            // the catch below turns into the fallback.
            return Double.parseDouble(number.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return defaultValue;
        }
    }

    /** True when the click is accepted: none was accepted in the last MIN_CLICK_DELAY_TIME ms. */
    public static boolean isFastClick() {
        long currentClickTime = System.currentTimeMillis();
        // For example, after a click accepted at 5000 ms, a click at 5600 returns false and one at
        // 6000 is accepted.
        if (currentClickTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return false;
        }
        lastClickTime = currentClickTime;
        return true;
    }
}
