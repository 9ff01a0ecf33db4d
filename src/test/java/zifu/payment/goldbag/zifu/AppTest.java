/*
 * Base for the Robolectric tests. Each test gets its own LenderServer on a free loopback port, and
 * the app is pointed at it through the HttpManager.SERVER system property. startServer resets the
 * static state the tests change before every test: the stored customerId, the PayTask paid flag,
 * the XinYanSDK failure and the Utils fast-click time. The helpers poll: waitFor idles the main
 * looper between short sleeps so work posted by network threads gets to run, and awaitStarted and
 * awaitDialog are built on it.
 */
package zifu.payment.goldbag.zifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.xinyan.bigdata.XinYanSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import lender.LenderServer;
import zifu.payment.goldbag.zifu.BaseBean.OrderFragmentBean;
import zifu.payment.goldbag.zifu.HttpClient.HttpManager;
import zifu.payment.goldbag.zifu.Util.Utils;

/** Runs each test against a fresh server stand-in, as customer 1001, with nothing paid. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected LenderServer server;

    @Before
    public void startServer() throws Exception {
        server = new LenderServer();
        // start(0) picks a free port and answers its base URL. The tests expect HttpManager to
        // send every request to this base.
        System.setProperty(HttpManager.SERVER, server.start(0));
        // Customer 1001 is signed in by default; tests switch customers with signIn.
        signIn("1001");
        PayTask.setPaid(false);
        XinYanSDK.failure = null;
        allowClick();
    }

    /** Lets the next click through Utils.isFastClick, as if the last one were long ago. */
    protected static void allowClick() throws ReflectiveOperationException {
        Field lastClickTime = Utils.class.getDeclaredField("lastClickTime");
        lastClickTime.setAccessible(true);
        // The field is static, so the target object passed is null.
        lastClickTime.setLong(null, 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void signIn(String customerId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("customerId", customerId).commit();
    }

    /** An order of the server stand-in's data file, as the server sends it. */
    protected static OrderFragmentBean.DataBean order(int id) throws Exception {
        // Reads the same data.json that LenderServer loads, so expected values come from the
        // server's own data. The order is picked by position, id - 1, which assumes the orders are
        // listed by id starting at 1. Order 1 is index 0.
        try (InputStream in = LenderServer.class.getResourceAsStream("data.json")) {
            String data = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new Gson().fromJson(JSON.parseObject(data).getJSONArray("orders").getJSONObject(id - 1).toJSONString(),
                    OrderFragmentBean.DataBean.class);
        }
    }

    /** The bundle that OrderDetailsActivity and XuqOrderActivity read. */
    protected static Intent withBundle(Intent intent, int orderId, int aliPayFlag, int xfPayFlag, int repaymentType) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putInt("aliPayFlag", aliPayFlag);
        // persistFlag is always 1, unlike the other flags.
        bundle.putInt("persistFlag", 1);
        bundle.putInt("xfPayFlag", xfPayFlag);
        bundle.putInt("repaymentType", repaymentType);
        bundle.putParcelable("user", order(orderId));
        return intent.putExtra("bundle", bundle);
    }

    /** Lets the network and the main thread run until done holds, for five seconds at most. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean met = done.getAsBoolean();
        // 500 rounds of 10 ms give the five-second bound. The condition is checked once before any
        // sleep, so one that already holds costs no wait.
        for (int i = 0; i < 500 && !met; i++) {
            Thread.sleep(10);
            // Runs the work that other threads posted to the main looper, such as network
            // callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            met = done.getAsBoolean();
        }
        assertTrue(met);
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next activity started and answers its intent. */
    protected static Intent awaitStarted(Class<?> activity) throws InterruptedException {
        // A one-element array lets the lambda keep the intent it pulled. getNextStartedActivity
        // removes each intent it answers, so calling it again would give the next one.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        // Fails when some other activity was started first.
        assertEquals(activity.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog counts, so a dismissed one reads as null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Waits for a dialog with that message. */
    protected static Dialog awaitDialog(String message) throws InterruptedException {
        // dialog() is called afresh at each step because the latest dialog can change between
        // calls. A dialog without a dialog_message view never matches.
        waitFor(() -> dialog() != null && dialog().findViewById(R.id.dialog_message) != null
                && message.equals(((TextView) dialog().findViewById(R.id.dialog_message)).getText().toString()));
        return dialog();
    }
}
