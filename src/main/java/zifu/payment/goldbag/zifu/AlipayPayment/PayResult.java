/*
 * Copies the three entries of a payment answer map into fields, leaving missing entries null.
 * toString prints all three for logging.
 */
package zifu.payment.goldbag.zifu.AlipayPayment;

import java.util.Map;

/** What the Alipay SDK's payV2 answers: resultStatus ("9000" when paid), result and memo. */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        // memo has no getter, so this string is the only place it shows up.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
