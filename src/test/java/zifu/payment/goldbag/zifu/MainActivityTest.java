/*
 * Opens MainActivity for customer 1001 and checks its order list. It then checks that an item
 * click starts OrderDetailsActivity with the bundle keys AppTest.withBundle also builds, and that
 * the verification button starts XinyanActivity.
 */
package zifu.payment.goldbag.zifu;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import zifu.payment.goldbag.zifu.Activity.OrderDetailsActivity;
import zifu.payment.goldbag.zifu.Activity.XinyanActivity;
import zifu.payment.goldbag.zifu.BaseBean.OrderFragmentBean;

public class MainActivityTest extends AppTest {

    @Test
    public void listsTheOrdersAndOpensDetailsAndVerification() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.order_list);
        // A set adapter is taken to mean that the order list request has answered.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(8, list.getAdapter().getCount());
        // Items are expected to be text joining the order number, device name and status.
        assertEquals("ZF2026121002  小米 12  审核中", list.getAdapter().getItem(1));
        // This clicks position 1 with id 1; the view argument is null.
        list.performItemClick(null, 1, 1);
        Intent details = awaitStarted(OrderDetailsActivity.class);
        Bundle bundle = details.getBundleExtra("bundle");
        // LenderServer's orderList copies these flags from the customer record.
        assertEquals(1, bundle.getInt("aliPayFlag"));
        assertEquals(1, bundle.getInt("persistFlag"));
        assertEquals(1, bundle.getInt("xfPayFlag"));
        assertEquals("ZF2026121002", ((OrderFragmentBean.DataBean) bundle.getParcelable("user")).getOrderNumber());
        // Only checks that the details screen builds from this intent without throwing.
        Robolectric.buildActivity(OrderDetailsActivity.class, details).setup();
        activity.findViewById(R.id.btn_xinyan).performClick();
        awaitStarted(XinyanActivity.class);
    }
}
