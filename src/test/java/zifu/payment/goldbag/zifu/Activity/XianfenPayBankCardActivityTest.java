/*
 * Drives XianfenPayBankCardActivity through Robolectric against the LenderServer that AppTest
 * starts for each test. open builds the activity from a bundle holding a prefilled card bean,
 * order 1 of the data file and repaymentType 1, so every test starts from a filled form. Each test
 * clicks the repayment button and reads the resulting dialogs through AppTest's awaitDialog.
 * Together they cover the empty-field checks, the confirm dialog's cancel and accept paths, a lost
 * connection and a server error reply.
 */
package zifu.payment.goldbag.zifu.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import android.app.Dialog;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import zifu.payment.goldbag.zifu.AppTest;
import zifu.payment.goldbag.zifu.BaseBean.PayBankCard;
import zifu.payment.goldbag.zifu.R;

public class XianfenPayBankCardActivityTest extends AppTest {

    /**
     * The card bean is parsed from JSON with Gson instead of being set field by field. paySing 2
     * is the same value that XuqOrderActivityTest expects the card route to pass.
     */
    private XianfenPayBankCardActivity open() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putInt("paySing", 2);
        bundle.putParcelable("paydata", new Gson().fromJson("{\"name\":\"张伟\",\"idNumber\":\"110101199003071234\","
                + "\"bankNumber\":\"6222021234567890123\",\"phone\":\"13812345678\"}", PayBankCard.DataBean.class));
        bundle.putParcelable("orderData", order(1));
        bundle.putInt("repaymentType", 1);
        Intent intent = new Intent().putExtra("bundle", bundle);
        return Robolectric.buildActivity(XianfenPayBankCardActivity.class, intent).setup().get();
    }

    @Test
    public void emptyFieldsAreNamed() throws Exception {
        int[] fields = {R.id.CardName, R.id.idNumber, R.id.bankNumber, R.id.phone};
        String[] messages = {"持卡人姓名不能为空！", "身份证不能为空！", "卡号不能为空！", "手机号不能为空！"};
        // Each field gets a fresh activity, so only that one input is blank. allowClick resets the
        // static fast-click time, because the previous pass's click would otherwise make this
        // click count as a repeat. The yes button closes each message before the next pass.
        for (int i = 0; i < fields.length; i++) {
            XianfenPayBankCardActivity activity = open();
            ((TextView) activity.findViewById(fields[i])).setText("");
            allowClick();
            activity.findViewById(R.id.btn_repayment).performClick();
            awaitDialog(messages[i]).findViewById(R.id.yes).performClick();
        }
    }

    @Test
    public void submitConfirmsAndOpensTheResult() throws Exception {
        XianfenPayBankCardActivity activity = open();
        assertEquals("立即还款", text(activity, R.id.btn_repayment));
        activity.findViewById(R.id.btn_repayment).performClick();
        // For repaymentType 1, LenderServer's amount method gives the order's buyBackPrice, which
        // for order 1 is ￥2468.03. Pressing no must close the dialog and send nothing, which the
        // assertNull below checks.
        awaitDialog("￥2468.03").findViewById(R.id.no).performClick();
        assertNull(dialog());
        // The first click set the fast-click time, so it is reset before clicking again.
        allowClick();
        activity.findViewById(R.id.btn_repayment).performClick();
        awaitDialog("￥2468.03").findViewById(R.id.yes).performClick();
        Intent intent = awaitStarted(xfRepaymentActivity.class);
        assertEquals("2468.03", intent.getStringExtra("amount"));
        xfRepaymentActivity result = Robolectric.buildActivity(xfRepaymentActivity.class, intent).setup().get();
        assertTrue(text(result, R.id.content).startsWith("已支付：￥2468.03\n时间：20"));
        // Checks that the ID number typed into the form never appears in the log.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("110101199003071234")));
    }

    @Test
    public void confirmFailureClosesTheLoadingAndSaysSo() throws Exception {
        XianfenPayBankCardActivity activity = open();
        activity.findViewById(R.id.btn_repayment).performClick();
        Dialog confirm = awaitDialog("￥2468.03");
        // The server is stopped only after the confirm dialog is up, so the confirm request is the
        // one that fails. The count below proves that the loading dialog was dismissed and only
        // the failure message is showing.
        server.stop();
        confirm.findViewById(R.id.yes).performClick();
        awaitDialog("网络异常,请稍后再试");
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }

    @Test
    public void serverErrorIsShownAndBackCloses() throws Exception {
        // The test expects order 1 not to belong to customer 1002. LenderServer's owner check
        // therefore rejects the first request with 订单不存在.
        signIn("1002");
        XianfenPayBankCardActivity activity = open();
        activity.findViewById(R.id.btn_repayment).performClick();
        awaitDialog("订单不存在");
        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
