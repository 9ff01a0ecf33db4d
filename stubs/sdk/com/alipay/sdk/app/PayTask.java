/*
 * Stand-in for the Alipay SDK's PayTask (a billing service, not rebuilt here). It answers
 * "not paid" unless a test's own call to setPaid(true) says otherwise; nothing else sets it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean paid;

    public PayTask(Activity activity) {
    }

    /** For tests only. */
    public static void setPaid(boolean pay) {
        paid = pay;
    }

    /** Paid: resultStatus 9000 and a result naming the order info's out_trade_no. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (!paid) {
            result.put("resultStatus", "6001");
            result.put("memo", "支付未完成");
            result.put("result", "");
            return result;
        }
        String tradeNo = "";
        for (String pair : orderInfo.split("&")) {
            if (pair.startsWith("out_trade_no=")) {
                tradeNo = pair.substring("out_trade_no=".length());
            }
        }
        result.put("resultStatus", "9000");
        result.put("memo", "");
        result.put("result", "{\"alipay_trade_app_pay_response\":{\"out_trade_no\":\"" + tradeNo + "\"}}");
        return result;
    }
}
