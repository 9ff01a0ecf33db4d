/*
 * Shows the lease-back protocol text for one order. It reads customerId and orderId from the
 * Bundle stored under the extra "bundle" and posts them through HttpManager. The reply's data
 * string goes into the content view, or its msg on an error reply. The back image finishes the
 * activity.
 */
package zifu.payment.goldbag.zifu.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import zifu.payment.goldbag.zifu.HttpClient.HttpManager;
import zifu.payment.goldbag.zifu.HttpClient.RequestCallBack;
import zifu.payment.goldbag.zifu.R;

/** The lease-back protocol that the server gives for the customer and order handed in. */
public class LeaseBackProtocolActivity extends Activity implements View.OnClickListener {
    public static String TAG = "LeaseBackProtocolActivity";
    private TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_activity);
        ((TextView) findViewById(R.id.title)).setText(R.string.leaseback_protocol);
        findViewById(R.id.img_back).setOnClickListener(this);
        content = findViewById(R.id.content);
        // The caller nests its values in a Bundle under the key "bundle" rather than in the
        // intent's own extras, so both reads below go through it. orderId is read as an int, so
        // the caller must have stored it with putInt.
        Bundle bundle = (Bundle) getIntent().getExtras().get("bundle");
        Map<String, Object> map = new HashMap<>();
        map.put("customerId", bundle.getString("customerId"));
        map.put("orderId", bundle.getInt("orderId"));
        // Callbacks arrive on the main thread, so the setText calls below may touch the view
        // directly. A failure only logs, and the content stays empty.
        HttpManager.getManager().postRequest(map, "https://api.example/order/api/leaseBackProtocol", new RequestCallBack() {
            @Override
            public void requestBegin() {
            }

            @Override
            public void requestFailure(IOException e) {
                Log.i(TAG, "LeaseBackProtocolActivity===requestFailure===" + e);
            }

            @Override
            public void requestSuccess(JSONObject obj) {
                content.setText(obj.getString("data"));
            }

            @Override
            public void requestError(JSONObject obj) {
                content.setText(obj.getString("msg"));
            }

            @Override
            public void requestEnd() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
