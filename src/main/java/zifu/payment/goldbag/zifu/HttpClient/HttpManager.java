/*
 * Runs each request on its own new thread. The map is turned into a JSON body with fastjson,
 * posted with HttpURLConnection, and the reply text is parsed back into a JSONObject. All
 * callbacks are posted to the main looper: begin is queued before the worker starts, and the
 * result and end follow in one runnable. The reply's code field picks success for 200 and error
 * otherwise, while no reply or an unparseable one becomes a failure. The single shared instance
 * holds only the handler and no per-request state.
 */
package zifu.payment.goldbag.zifu.HttpClient;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts a map as a JSON body off the main thread and calls back on the main thread. The system
 * property {@value #SERVER} (say http://127.0.0.1:8080), when set, takes the place of every URL's
 * scheme, host and port.
 */
public class HttpManager {
    public static final String SERVER = "lender.server";
    /**
     * Built eagerly, so the Handler exists once the class loads. Looper.getMainLooper works from
     * any thread, so no first call on the main thread is needed.
     */
    private static final HttpManager manager = new HttpManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HttpManager getManager() {
        return manager;
    }

    public void postRequest(final Map<String, Object> map, final String url, final RequestCallBack callBack) {
        // Posted rather than called directly, so requestBegin runs on the main thread whatever
        // thread calls postRequest. It also always runs before the result runnable, which is
        // queued later on the same handler.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.requestBegin();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                IOException failure = null;
                try {
                    // fastjson parse errors are runtime exceptions, and catching them turns a
                    // non-JSON reply into a failure instead of ending the worker thread with an
                    // uncaught exception.
                    reply = JSON.parseObject(post(JSON.toJSONString(map), url));
                } catch (IOException e) {
                    failure = e;
                } catch (RuntimeException e) {
                    failure = new IOException("unreadable reply", e);
                }
                // Copied into final locals because the anonymous runnable below can capture only
                // effectively final variables.
                final JSONObject obj = reply;
                final IOException e = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (obj == null) {
                            callBack.requestFailure(e);
                        } else if (obj.getIntValue("code") == 200) {
                            callBack.requestSuccess(obj);
                        } else {
                            callBack.requestError(obj);
                        }
                        callBack.requestEnd();
                    }
                });
            }
        }).start();
    }

    private static String post(String body, String url) throws IOException {
        String server = System.getProperty(SERVER);
        // With the property set, only the path and query of url are kept through getFile, so an
        // orderList url goes to the configured server plus /order/api/orderList. The property
        // value therefore needs no trailing slash.
        URL target = server == null ? new URL(url) : new URL(server + new URL(url).getFile());
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        try {
            // Ten-second limits on connecting and on reading, so an unresponsive server ends in an
            // IOException and requestFailure instead of a thread that waits forever.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws IOException for HTTP status 400 and above, so those replies
            // become failures, not error callbacks.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            // Also runs when either stream step throws, so the connection is released on every
            // path.
            connection.disconnect();
        }
    }
}
