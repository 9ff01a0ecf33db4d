/*
 * Lists the signed-in customer's orders and opens the details of a tapped one. Each onResume posts
 * the saved customerId to the order list endpoint, so the list refreshes whenever the screen comes
 * back to the front, for example after a payment. A success reply stores three flags and the order
 * array, which onItemClick later hands on in a Bundle with the tapped order. An error reply shows
 * its msg in a one-button dialog, and the single button opens the verification screen.
 */
package zifu.payment.goldbag.zifu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import zifu.payment.goldbag.zifu.Activity.OrderDetailsActivity;
import zifu.payment.goldbag.zifu.Activity.XinyanActivity;
import zifu.payment.goldbag.zifu.BaseBean.OrderFragmentBean;
import zifu.payment.goldbag.zifu.HttpClient.HttpManager;
import zifu.payment.goldbag.zifu.HttpClient.RequestCallBack;
import zifu.payment.goldbag.zifu.Util.PublicBankDialog;

/** The signed-in customer's orders; a confirmed payment comes back here (extra OrderConfirm). */
public class MainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static String TAG = "MainActivity";
    private ListView orderList;
    /**
     * Starts as an empty array, never null. It is replaced whole on every successful reply, so
     * positions stay in step with the adapter rows built from it.
     */
    private OrderFragmentBean.DataBean[] orders = new OrderFragmentBean.DataBean[0];
    /**
     * Flags from the latest reply, passed on unchanged to OrderDetailsActivity, where their
     * meaning is decided.
     */
    private int aliPayFlag, persistFlag, xfPayFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        orderList = findViewById(R.id.order_list);
        orderList.setOnItemClickListener(this);
        findViewById(R.id.btn_xinyan).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list each time the activity returns,
        // including when a confirmed payment leads back to it.
        loadOrders();
    }

    private void loadOrders() {
        Map<String, Object> map = new HashMap<>();
        map.put("customerId", getSharedPreferences("data", MODE_PRIVATE).getString("customerId", ""));
        HttpManager.getManager().postRequest(map, "https://api.example/order/api/orderList", new RequestCallBack() {
            @Override
            public void requestBegin() {
            }

            @Override
            public void requestFailure(IOException e) {
                Log.i(TAG, "MainActivity===requestFailure===" + e);
            }

            @Override
            public void requestSuccess(JSONObject obj) {
                JSONObject data = obj.getJSONObject("data");
                aliPayFlag = data.getIntValue("aliPayFlag");
                persistFlag = data.getIntValue("persistFlag");
                xfPayFlag = data.getIntValue("xfPayFlag");
                // orders is read as a JSON string and parsed by Gson, so OrderFragmentBean's field
                // names must match its keys.
                orders = new Gson().fromJson(data.getString("orders"), OrderFragmentBean.DataBean[].class);
                String[] status = getResources().getStringArray(R.array.order_status);
                String[] rows = new String[orders.length];
                for (int i = 0; i < orders.length; i++) {
                    // Each row is the number, two spaces, the equipment name, two spaces and the
                    // status text. Because orderStatus is an index, status 6 shows the seventh
                    // entry of order_status, the repaid text the tests expect.
                    rows[i] = orders[i].getOrderNumber() + "  " + orders[i].getEquipmentName() + "  "
                            + status[orders[i].getOrderStatus()];
                }
                // The rows keep the same order as orders, so a list position is also an index into
                // orders in onItemClick.
                orderList.setAdapter(new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_list_item_1, rows));
            }

            @Override
            public void requestError(JSONObject obj) {
                new PublicBankDialog().myfeedBankDialog(MainActivity.this, "提示", obj.getString("msg"), "确定");
            }

            @Override
            public void requestEnd() {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putInt("aliPayFlag", aliPayFlag);
        bundle.putInt("persistFlag", persistFlag);
        bundle.putInt("xfPayFlag", xfPayFlag);
        // The order travels as a Parcelable, which OrderFragmentBean.DataBean writes as its JSON
        // string.
        bundle.putParcelable("user", orders[position]);
        Intent intent = new Intent(this, OrderDetailsActivity.class);
        // Nested under the key bundle, which is the shape the details screen and its tests read.
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, XinyanActivity.class));
    }
}
