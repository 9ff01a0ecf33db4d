/*
 * Splits an authorisation answer map into its status and the two codes found in its result string.
 * The constructor reads everything once, and the getters only return what it stored. A code absent
 * from the string stays null.
 */
package zifu.payment.goldbag.zifu.AlipayPayment;

import java.util.Map;

/** What the Alipay SDK answers to an authorisation: resultStatus, and result_code and auth_code in the result string. */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        // Without a result string only resultStatus is set, and both codes stay null.
        if (result == null) {
            return;
        }
        // Pairs are separated by '&', a pair matching neither prefix is ignored, and when a key
        // repeats the last one wins. For example, result_code="200"&auth_code="A1" with
        // removeBrackets gives 200 and A1.
        for (String pair : result.split("&")) {
            if (pair.startsWith("result_code=")) {
                resultCode = value(pair, removeBrackets);
            } else if (pair.startsWith("auth_code=")) {
                authCode = value(pair, removeBrackets);
            }
        }
    }

    /** The text after '=', without its surrounding quotes when removeBrackets is set. */
    private static String value(String pair, boolean removeBrackets) {
        // Everything after the first '=' is kept, so a value that itself holds '=' survives whole.
        String value = pair.substring(pair.indexOf('=') + 1);
        // The length check stops a lone quote character from being taken as both the opening and
        // the closing quote.
        if (removeBrackets && value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
