/*
 * Checks the order of HttpManager's callbacks for one post, and the thread they run on: begin,
 * then success, error or failure, then end. Each callback is recorded only if it ran on the main
 * thread. The three outcomes come from the local server's code 200 reply, its non-200 reply for an
 * unknown customer, and a port where nothing listens.
 */
package zifu.payment.goldbag.zifu.HttpClient;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import zifu.payment.goldbag.zifu.AppTest;

public class HttpManagerTest extends AppTest {

    /** Posts to the path and answers what the callbacks saw, in order, each on the main thread. */
    private static String post(String customerId, String url) throws InterruptedException {
        Map<String, Object> map = new HashMap<>();
        map.put("customerId", customerId);
        StringBuilder calls = new StringBuilder();
        HttpManager.getManager().postRequest(map, url, new RequestCallBack() {
            private void call(String name) {
                // A callback that runs off the main thread writes a marker instead of its name, so
                // the expected string no longer matches.
                calls.append(Looper.myLooper() == Looper.getMainLooper() ? name : "off main thread");
            }

            @Override
            public void requestBegin() {
                call("begin ");
            }

            @Override
            public void requestFailure(IOException e) {
                call("failure ");
            }

            @Override
            public void requestSuccess(JSONObject obj) {
                // success receives the whole reply. The name is read from its data object, which
                // getCustomerBankInfo fills from the customer record.
                call("success " + obj.getJSONObject("data").getString("name") + " ");
            }

            @Override
            public void requestError(JSONObject obj) {
                call("error " + obj.getString("msg") + " ");
            }

            @Override
            public void requestEnd() {
                call("end");
            }
        });
        // end is the last callback, so once it has run all the others have been recorded.
        waitFor(() -> calls.toString().endsWith("end"));
        return calls.toString();
    }

    @Test
    public void successErrorAndNoReply() throws Exception {
        // The host in this URL is not the server's. The test expects only the path to be used,
        // with the base taken from HttpManager.SERVER.
        String url = "https://api.example/customer/api/getCustomerBankInfo";
        assertEquals("begin success 张伟 end", post("1001", url));
        assertEquals("begin error 客户不存在 end", post("9999", url));
        int closedPort;
        // Binding port 0 and closing the socket leaves a port with no listener, so the connection
        // is refused and requestFailure is expected.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(HttpManager.SERVER, "http://127.0.0.1:" + closedPort);
        assertEquals("begin failure end", post("1001", url));
    }
}
