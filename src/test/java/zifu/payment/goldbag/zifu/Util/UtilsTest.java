/*
 * Plain JUnit checks, run without Robolectric, of Utils' amount formatting, card masking, number
 * parsing and fast-click guard, and of the Alipay result parsers.
 */
package zifu.payment.goldbag.zifu.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import zifu.payment.goldbag.zifu.AlipayPayment.AuthResult;
import zifu.payment.goldbag.zifu.AlipayPayment.PayResult;

public class UtilsTest {

    @Test
    public void formatsAndMasks() {
        assertEquals("17.00", Utils.formatDoubleReturnString(17));
        // The sum of these doubles need not be exact in binary, so the test expects rounding to
        // two places to give 130.03.
        assertEquals("130.03", Utils.formatDoubleReturnString(82.27 + 35.26 + 12.5));
        // Every digit but the last four becomes an asterisk, one per digit. A number of only four
        // digits stays unchanged.
        assertEquals("***************0123", Utils.ChangeToBankCard("6222021234567890123"));
        assertEquals("0123", Utils.ChangeToBankCard("0123"));
    }

    @Test
    public void convertsTextToDoubleOrFallsBack() {
        // A leading space is accepted, while null, empty text and text with a unit all give the
        // fallback.
        assertEquals(12.5, Utils.convertToDouble(" 12.5", 0), 0);
        assertEquals(-1, Utils.convertToDouble(null, -1), 0);
        assertEquals(-1, Utils.convertToDouble("", -1), 0);
        assertEquals(-1, Utils.convertToDouble("12元", -1), 0);
    }

    @Test
    public void aRepeatedClickIsRefused() {
        // true lets a click through, and a second call straight after it is refused.
        assertTrue(Utils.isFastClick());
        assertFalse(Utils.isFastClick());
    }

    @Test
    public void readsAlipayResults() {
        Map<String, String> raw = new HashMap<>();
        raw.put("resultStatus", "9000");
        raw.put("result", "success=\"true\"&result_code=\"200\"&auth_code=\"A1\"");
        PayResult pay = new PayResult(raw);
        assertEquals("9000", pay.getResultStatus());
        assertEquals(raw.get("result"), pay.getResult());
        // With true, the quotes around values in the result string are removed; with false,
        // auth_code keeps them. An empty map gives null fields.
        AuthResult auth = new AuthResult(raw, true);
        assertEquals("200", auth.getResultCode());
        assertEquals("A1", auth.getAuthCode());
        assertEquals("\"A1\"", new AuthResult(raw, false).getAuthCode());
        assertNull(new AuthResult(new HashMap<>(), true).getResultCode());
    }
}
