/*
 * Holds two merchant identifiers as compile-time constants, which javac copies into every class
 * that reads them.
 */
package zifu.payment.goldbag.zifu.Util;

/** Xinyan merchant parameters, left blank like the merchant keys in the activities. */
public class ParamConstents {
    public static final String mMemberId = "";
    public static final String mTerminalId = "";
}
