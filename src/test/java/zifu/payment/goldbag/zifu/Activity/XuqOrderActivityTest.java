/*
 * Exercises XuqOrderActivity against the local server. open builds it through AppTest.withBundle
 * from an order id in the data file, the Alipay and card flags, and a repaymentType. The asserted
 * labels show that type 1 is full payment and type 2 is renewal. check reads which drawable a
 * channel view's background was created from, so the test can tell which channel is ticked. The
 * tests follow the repayment button along the Alipay path (via the PayTask hook), the card path
 * into XianfenPayBankCardActivity, and the server's error replies.
 */
package zifu.payment.goldbag.zifu.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.robolectric.Robolectric;

import zifu.payment.goldbag.zifu.AppTest;
import zifu.payment.goldbag.zifu.BaseBean.PayBankCard;
import zifu.payment.goldbag.zifu.R;

public class XuqOrderActivityTest extends AppTest {

    private XuqOrderActivity open(int orderId, int aliPayFlag, int xfPayFlag, int repaymentType) throws Exception {
        Intent intent = withBundle(new Intent(), orderId, aliPayFlag, xfPayFlag, repaymentType);
        return Robolectric.buildActivity(XuqOrderActivity.class, intent).setup().get();
    }

    /**
     * Answers the resource id the background drawable was inflated from, which tells ic_gouxuan
     * (ticked) apart from ic_noselect.
     */
    private static int check(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void fullPaymentAndRenewalShowTheirAmounts() throws Exception {
        XuqOrderActivity full = open(1, 1, 1, 1);
        assertEquals("￥2468.03", text(full, R.id.qunakuanMoney));
        assertEquals("立即还款", text(full, R.id.btn_reviseData));
        assertEquals(View.GONE, full.findViewById(R.id.renewal_linear).getVisibility());
        // both channels on: the card channel is checked
        assertEquals(R.drawable.ic_gouxuan, check(full, R.id.yibao_payment));

        // This is a renewal with only Alipay on: the full-payment and card rows are hidden and
        // Alipay is preselected. Clicking the card row still moves the tick to it.
        XuqOrderActivity renewal = open(1, 1, 0, 2);
        assertEquals("￥130.03", text(renewal, R.id.serviceMoney));
        assertEquals("立即续期", text(renewal, R.id.btn_reviseData));
        assertEquals("请先结清当前借款产生的费用(利息,手续费,滞纳金)", text(renewal, R.id.prompt_text));
        assertEquals(View.GONE, renewal.findViewById(R.id.quankuan_linear).getVisibility());
        assertEquals(View.VISIBLE, renewal.findViewById(R.id.aliPay_header).getVisibility());
        assertEquals(View.GONE, renewal.findViewById(R.id.xf_linearLayout).getVisibility());
        assertEquals(R.drawable.ic_gouxuan, check(renewal, R.id.alipay_payment));
        renewal.findViewById(R.id.yibao_payment).performClick();
        assertEquals(R.drawable.ic_gouxuan, check(renewal, R.id.yibao_payment));
        assertEquals(R.drawable.ic_noselect, check(renewal, R.id.alipay_payment));
    }

    @Test
    public void paidAlipayOpensTheResult() throws Exception {
        // AppTest resets this static hook to false before each test. Here the test expects true to
        // make the Alipay call succeed, so the activity reports paySuccess and opens the result
        // screen.
        PayTask.setPaid(true);
        open(1, 1, 0, 1).findViewById(R.id.btn_reviseData).performClick();
        Intent intent = awaitStarted(xfRepaymentActivity.class);
        // paySing is 1 on the Alipay route, against 2 on the card route below.
        assertEquals(1, intent.getIntExtra("paySing", 0));
        xfRepaymentActivity result = Robolectric.buildActivity(xfRepaymentActivity.class, intent).setup().get();
        assertEquals("还款成功", text(result, R.id.title));
        assertTrue(text(result, R.id.content).startsWith("已支付：￥2468.03\n时间：20"));
    }

    @Test
    public void unpaidAlipayAndServerErrorsShowDialogs() throws Exception {
        // With the paid hook left false, the Alipay result is expected to count as failed. After
        // that, as customer 1002, the server rejects order 1 before any payment starts.
        open(1, 1, 0, 1).findViewById(R.id.btn_reviseData).performClick();
        awaitDialog("支付失败！");
        signIn("1002");
        // The first click set the static fast-click time, so it is reset before the second
        // activity's click.
        allowClick();
        open(1, 1, 0, 1).findViewById(R.id.btn_reviseData).performClick();
        awaitDialog("订单不存在");
    }

    @Test
    public void cardChannelOpensTheCardFormPrefilled() throws Exception {
        // Alipay is off and the card channel is on, with type 2. The card data fetched for the
        // customer travels in the bundle, and the form built from that intent shows it with the
        // renewal label.
        open(1, 0, 1, 2).findViewById(R.id.btn_reviseData).performClick();
        Intent intent = awaitStarted(XianfenPayBankCardActivity.class);
        Bundle bundle = intent.getBundleExtra("bundle");
        assertEquals(2, bundle.getInt("paySing"));
        assertEquals("张伟", ((PayBankCard.DataBean) bundle.getParcelable("paydata")).getName());
        XianfenPayBankCardActivity form = Robolectric.buildActivity(XianfenPayBankCardActivity.class, intent).setup().get();
        assertEquals("6222021234567890123", text(form, R.id.bankNumber));
        assertEquals("立即续期", text(form, R.id.btn_repayment));
    }

    @Test
    public void noChannelOrUnknownCustomerShowsADialog() throws Exception {
        // With both flags off, the no-channel message is expected regardless of the order.
        // Customer 9999 is expected to be missing from the data, so the customer lookup fails with
        // 客户不存在.
        signIn("1002");
        open(9, 0, 0, 1).findViewById(R.id.btn_reviseData).performClick();
        awaitDialog("暂无还款方式！");
        signIn("9999");
        allowClick();
        open(1, 0, 1, 1).findViewById(R.id.btn_reviseData).performClick();
        awaitDialog("客户不存在");
    }

    @Test
    public void orderNotInLoanOpensMyData() throws Exception {
        // Order 2 is expected not to be in loan (LenderServer's orderInLoan requires orderStatus
        // 5), so the activity opens MyDataActivity instead of showing an error. The second half
        // shows that the card channel takes the same route.
        open(2, 1, 0, 1).findViewById(R.id.btn_reviseData).performClick();
        MyDataActivity myData = Robolectric.buildActivity(MyDataActivity.class, awaitStarted(MyDataActivity.class)).setup().get();
        // waitFor is used because the content only fills in after a request answers.
        waitFor(() -> text(myData, R.id.content).startsWith("姓名：张伟\n身份证号：110101199003071234"));
        allowClick();
        XuqOrderActivity card = open(2, 1, 1, 1);
        card.findViewById(R.id.alipay_payment).performClick();
        card.findViewById(R.id.yibao_payment).performClick();
        card.findViewById(R.id.btn_reviseData).performClick();
        awaitStarted(MyDataActivity.class);
    }
}
