/*
 * Robolectric tests of the order details screen, driven by orders whose ids the tests pick. They
 * open OrderDetailsActivity with a bundled intent and check the text, colour, icon and visible
 * actions for each order status. They follow the full-payment, renewal and protocol links to the
 * screens they start, and run the Alipay path with PayTask set to report paid or unpaid. The
 * helpers withBundle, text, awaitStarted, awaitDialog and waitFor are inherited from AppTest.
 * Waiting is needed because HttpManager answers from a worker thread and posts back to the main
 * looper.
 */
package zifu.payment.goldbag.zifu.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.robolectric.Robolectric;

import zifu.payment.goldbag.zifu.AppTest;
import zifu.payment.goldbag.zifu.BaseBean.OrderFragmentBean;
import zifu.payment.goldbag.zifu.MainActivity;
import zifu.payment.goldbag.zifu.R;

public class OrderDetailsActivityTest extends AppTest {

    /**
     * setup drives the activity through create, start and resume, so anything those callbacks
     * start has begun by the time the activity is returned.
     */
    private OrderDetailsActivity open(int orderId) throws Exception {
        Intent intent = withBundle(new Intent(), orderId, 1, 1, 0);
        return Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void orderInLoanShowsItsDetailsAndActions() throws Exception {
        OrderDetailsActivity activity = open(1);
        assertEquals("借款中", text(activity, R.id.order_detail_orderStatus));
        assertEquals("ZF2026120101", text(activity, R.id.order_Detail_Number));
        assertEquals("2026-12-01", text(activity, R.id.order_apply_data));
        assertEquals("华为 Mate 40", text(activity, R.id.phone_Detail_Name));
        assertEquals("2350.50元", text(activity, R.id.detail_sellPrice));
        // The card number arrives masked, with every character but the last four shown as a star.
        assertEquals("***************0123", text(activity, R.id.detail_bankName));
        assertEquals("14天", text(activity, R.id.detail_leaseTime));
        assertEquals("2115.45元", text(activity, R.id.detail_accountAmount));
        assertEquals("2026-12-15", text(activity, R.id.lease_data));
        assertEquals("2468.03元", text(activity, R.id.repurchase_amount));
        assertEquals("我要全款", text(activity, R.id.btn_reviseData));
        // Order 1 has status 5, the only status in which both action buttons show, as the next
        // test checks.
        for (int id : new int[]{R.id.order_overdue, R.id.leaseback_protocol, R.id.lease_relativeLayout,
                R.id.btn_reviseData, R.id.btn_revise}) {
            assertTrue(shown(activity, id));
        }
        // The back image calls finish, after which isFinishing is true.
        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachStatusHasItsOwnTextColourAndIcon() throws Exception {
        // Statuses 0 and 1 share the same text, colour and icon, so the arrays repeat their first
        // entries.
        String[] texts = {"审核中", "审核中", "已驳回", "已拒绝", "待放款", "借款中", "已还款", "还款中"};
        int[] icons = {R.drawable.ic_shenhe, R.drawable.ic_shenhe, R.drawable.ic_bohui, R.drawable.ic_yijujue,
                R.drawable.ic_daifangkuan, R.drawable.ic_zulinzhong, R.drawable.ic_huigou, R.drawable.ic_huankuan};
        int[] colours = {R.color.yellow, R.color.yellow, R.color.price, R.color.price, R.color.yellow,
                R.color.yellow, R.color.light_blue, R.color.yellow};
        // orders 2, 3, 4, 5, 6, 1, 7, 8 of the data file have statuses 0 to 7
        int[] orderIds = {2, 3, 4, 5, 6, 1, 7, 8};
        for (int status = 0; status < 8; status++) {
            OrderDetailsActivity activity = open(orderIds[status]);
            TextView statusText = activity.findViewById(R.id.order_detail_orderStatus);
            assertEquals(texts[status], statusText.getText().toString());
            // Compared as resolved colour ints from getColor, not as resource ids.
            assertEquals(activity.getColor(colours[status]), statusText.getCurrentTextColor());
            ImageView icon = activity.findViewById(R.id.order_img);
            // shadowOf exposes the resource id the drawable was loaded from, which the Drawable
            // itself does not keep.
            assertEquals(icons[status], shadowOf(icon.getDrawable()).getCreatedFromResId());
            // btn_reviseData shows for statuses 2 and 5 and btn_revise only for 5; for every other
            // status both are hidden.
            assertEquals(status == 2 || status == 5, shown(activity, R.id.btn_reviseData));
            assertEquals(status == 5, shown(activity, R.id.btn_revise));
            if (status == 2) {
                assertEquals("身份证照片不清晰,请重新上传", text(activity, R.id.audit_progress));
            }
        }
    }

    @Test
    public void fullPaymentAndRenewalOpenTheSettleScreen() throws Exception {
        OrderDetailsActivity activity = open(1);
        activity.findViewById(R.id.btn_reviseData).performClick();
        // The full-payment button leads to XuqOrderActivity with repaymentType 1 and the same
        // order parcelled under user.
        Intent full = awaitStarted(XuqOrderActivity.class);
        assertEquals(1, full.getBundleExtra("bundle").getInt("repaymentType"));
        assertEquals(1, ((OrderFragmentBean.DataBean) full.getBundleExtra("bundle").getParcelable("user")).getId());
        // The renewal button starts the same screen with repaymentType 2.
        activity.findViewById(R.id.btn_revise).performClick();
        assertEquals(2, awaitStarted(XuqOrderActivity.class).getBundleExtra("bundle").getInt("repaymentType"));
    }

    @Test
    public void protocolLinkShowsTheServersProtocol() throws Exception {
        open(1).findViewById(R.id.leaseback_protocol).performClick();
        Intent intent = awaitStarted(LeaseBackProtocolActivity.class);
        // The recorded intent is replayed into a new activity, because Robolectric records started
        // activities without creating them.
        LeaseBackProtocolActivity protocol = Robolectric.buildActivity(LeaseBackProtocolActivity.class, intent).setup().get();
        // The protocol text comes from a request answered on a worker thread, so the test waits
        // for its first line before asserting another.
        waitFor(() -> text(protocol, R.id.content).contains("订单编号：ZF2026120101"));
        assertTrue(text(protocol, R.id.content).contains("回购价款：2468.03元"));
    }

    @Test
    public void paidAlipayIsRecordedAndLeadsHome() throws Exception {
        // Makes the next payV2 call report a completed payment.
        PayTask.setPaid(true);
        // payV2 is called with an order string directly, bypassing the screen's button.
        open(1).payV2("out_trade_no=AP1&total_amount=2468.03");
        // Tapping yes on the success dialog is what leads home.
        awaitDialog("支付成功!").findViewById(R.id.yes).performClick();
        Intent home = awaitStarted(MainActivity.class);
        // A confirmed payment returns home carrying OrderConfirm 260.
        assertEquals(260, home.getIntExtra("OrderConfirm", 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        ListView list = main.findViewById(R.id.order_list);
        waitFor(() -> list.getAdapter() != null);
        // The home list, refreshed from the server on resume, now shows order 1 in status 6.
        assertEquals("ZF2026120101  华为 Mate 40  已还款", list.getAdapter().getItem(0));
    }

    @Test
    public void unpaidAlipayShowsFailure() throws Exception {
        // No setPaid(true) is called here, so the payment is expected to be reported as failed.
        open(1).payV2("out_trade_no=AP1&total_amount=2468.03");
        awaitDialog("支付失败！");
    }
}
