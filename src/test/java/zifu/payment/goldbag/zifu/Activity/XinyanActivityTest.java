/*
 * Checks XinyanActivity's verification flow against the local server in three cases: a successful
 * verify that opens XYResultActivity, a verify whose request fails because the server is gone, and
 * an exception from XinYanSDK shown as a toast. XinYanSDK.failure is a static hook that AppTest
 * clears before every test.
 */
package zifu.payment.goldbag.zifu.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.xinyan.bigdata.XinYanSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import zifu.payment.goldbag.zifu.AppTest;
import zifu.payment.goldbag.zifu.R;

public class XinyanActivityTest extends AppTest {

    @Test
    public void verificationOpensTheResult() throws Exception {
        XinyanActivity activity = Robolectric.buildActivity(XinyanActivity.class).setup().get();
        // "下一步" does nothing until the server's verification order has come
        waitFor(() -> {
            activity.findViewById(R.id.next_step_btn).performClick();
            return dialog() != null;
        });
        XYResultActivity result = Robolectric.buildActivity(XYResultActivity.class,
                awaitStarted(XYResultActivity.class)).setup().get();
        assertEquals("认证成功", text(result, R.id.content));
    }

    @Test
    public void verifyFailureClosesTheLoading() throws Exception {
        XinyanActivity activity = Robolectric.buildActivity(XinyanActivity.class).setup().get();
        // The private orderID field is read by reflection to tell when createXyOrder has answered.
        // The server is then stopped only after that first request, so only the verify request
        // fails.
        Field orderID = XinyanActivity.class.getDeclaredField("orderID");
        orderID.setAccessible(true);
        waitFor(() -> {
            try {
                return orderID.get(activity) != null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        server.stop();
        activity.findViewById(R.id.next_step_btn).performClick();
        // A dialog was shown at some point but none is showing now, meaning the loading dialog
        // appeared and was closed after the failure.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialog() == null);
    }

    @Test
    public void sdkErrorIsToastedAndBackCloses() throws Exception {
        // This is set before the activity is built. The test expects the click to show this
        // exception's message as a toast, and it retries the click until that toast appears.
        XinYanSDK.failure = new IllegalStateException("授权已取消");
        XinyanActivity activity = Robolectric.buildActivity(XinyanActivity.class).setup().get();
        waitFor(() -> {
            activity.findViewById(R.id.next_step_btn).performClick();
            return "授权已取消".equals(ShadowToast.getTextOfLatestToast());
        });
        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
