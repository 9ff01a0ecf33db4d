/*
 * Runs an SDK-based "taobao" authorization in three steps linked by the orderID field. Every
 * onResume posts createXyOrder and stores the returned order number. The next button starts
 * XinYanSDK with that number, the customer id and the member and terminal ids. When the SDK
 * reports code 1, taobaoVerify posts the order to the server behind a loading overlay and, on
 * success, opens XYResultActivity with status 2.
 */
package zifu.payment.goldbag.zifu.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.xinyan.bigdata.XinYanSDK;
import com.xinyan.bigdata.bean.StartParams;
import com.xinyan.bigdata.bean.XinyanCallBackData;
import com.xinyan.bigdata.callback.XYBDResultCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import zifu.payment.goldbag.zifu.HttpClient.HttpManager;
import zifu.payment.goldbag.zifu.HttpClient.RequestCallBack;
import zifu.payment.goldbag.zifu.Loading.KyLoadingBuilder;
import zifu.payment.goldbag.zifu.R;
import zifu.payment.goldbag.zifu.Util.ParamConstents;

public class XinyanActivity extends Activity implements View.OnClickListener{
    public static String TAG = "XinyanActivity";
    /**
     * customerId comes from the "data" preferences, or is empty if none is stored; orderID stays
     * null until createXyOrder succeeds and is replaced on every resume.
     */
    private String customerId,orderID;
    private KyLoadingBuilder builder;
    private SharedPreferences preferences;
    private Button button;
    private ImageView img_back;
    //环境,默认值 product
    private String environment="product";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            //浅色状态栏背景
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        //初始化淘宝认证
        XinYanSDK.getInstance().init(this, "merchantNo");
        preferences = getSharedPreferences("data", Activity.MODE_PRIVATE);
        customerId = preferences.getString("customerId", "");
        setContentView(R.layout.sesame_authorization_activity);
        TextView textView = findViewById(R.id.title);
        textView.setText("淘宝认证");
        button = findViewById(R.id.next_step_btn);
        img_back = findViewById(R.id.img_back);
        button.setOnClickListener(this);
        img_back.setOnClickListener(this);
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };
    /**
     * onResume runs after onCreate and again whenever the screen returns to the foreground, for
     * example from the SDK, so each return fetches a fresh order number.
     */
    @Override
    protected void onResume() {
        super.onResume();
        createXyOrder();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step_btn:
                startSDK();
                break;
            case R.id.img_back:
                this.finish();
                break;
        }

    }

    /**
     * Reads orderID, which the asynchronous create request sets, so a tap before that reply
     * arrives does nothing.
     */
    private void startSDK() {
        if (null == orderID) {
            return;
        }

        StartParams startParams = new StartParams();

        // The SDK type is fixed to "taobao"; member and terminal ids come from ParamConstents, and
        // the user and trade numbers link the SDK task to this customer and order.
        startParams.setEnvironment(environment);
        startParams.setType("taobao");
        startParams.setmMemberId(ParamConstents.mMemberId);
        startParams.setmTerminaId(ParamConstents.mTerminalId);
        //个人端用户唯一标志
        startParams.setUser_id(customerId);
        // 交易订单号
        startParams.setTradeNo(orderID);
        XinYanSDK.getInstance().start(this, startParams, new XYBDResultCallback() {
            @Override
            public void onCallBack(XinyanCallBackData xinyanCallBackData) {
                // Only code 1 leads on to taobaoVerify; every other code is logged and leaves the
                // screen unchanged.
                Log.i(TAG, "XinyanActivity========code==" + xinyanCallBackData.getCode());
                Log.i(TAG, "XinyanActivity========getMessage==" + xinyanCallBackData.getMessage());
                Log.i(TAG, "XinyanActivity========getTaskId==" + xinyanCallBackData.getTaskId());
                Log.i(TAG, "XinyanActivity========getTaskType==" + xinyanCallBackData.getTaskType());
                //当code=1时，表示认证成功
                if (xinyanCallBackData.getCode() == 1) {
                    // 认证成功后跳转结果页面
                    taobaoVerify();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // SDK errors are shown as a short toast with the throwable's message.
                Toast.makeText(XinyanActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                Log.i(TAG, "XinyanActivity==========" + throwable.getMessage());
            }
        });
    }

    /**
     * 创建订单
     */
    private void createXyOrder() {
        //服务器需要传的参数，放到map中
        Map<String, Object> map = new HashMap<>();
        // Only the customer id is sent; the reply's "data" string becomes the order number the SDK
        // needs.
        map.put("customerId", customerId);
        Log.i(TAG, "XinyanActivity==========" + map);
        //发送请求
        HttpManager.getManager().postRequest(map, "https://credit.lender.example/xy/api/createXyOrder", new RequestCallBack() {
            @Override
            public void requestBegin() {
                Log.i(TAG, "XinyanActivity==========");
            }

            @Override
            public void requestFailure(IOException e) {
                Log.i(TAG, "requestFailure======" + e);
                // A failed create leaves orderID at its previous value, which is null on first
                // entry.
                Toast.makeText(XinyanActivity.this, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void requestSuccess(JSONObject obj) {
                //obj 返回的data数据
                Log.i(TAG, "XinyanActivity====createXyOrder==" + obj.toString());
                // Stored as the raw "data" string and used later as both the SDK trade number and
                // the verify request's orderNo.
                orderID = obj.getString("data");
            }

            @Override
            public void requestError(JSONObject obj) {
                Log.i(TAG, "XinyanActivity===createXyOrder===" + obj.toString());
                Toast.makeText(XinyanActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void requestEnd() {
                Log.i(TAG, "XinyanActivity======");
            }
        });
    }

    /**
     * Replaces builder on each call; the overlay can be closed only by a verify callback, not by
     * touch or back.
     */
    public void open() {
        builder = new KyLoadingBuilder(this);
        builder.setIcon(R.drawable.loading04);
        builder.setText("认证中,请稍后");
        builder.setOutsideTouchable(false);
        builder.setBackTouchable(false);
        builder.show();
    }

    /**
     * 淘宝认证
     */
    private void taobaoVerify() {
        // The overlay is opened first; failure, success and error each dismiss it, while
        // requestEnd leaves it alone.
        open();
        //服务器需要传的参数，放到map中
        Map<String, Object> map = new HashMap<>();
        map.put("customerId", customerId);
        map.put("orderNo", orderID);
        Log.i(TAG, "XinyanActivity======taobaoVerify====" + map);
        //发送请求
        HttpManager.getManager().postRequest(map, "https://credit.lender.example/customer/api/taobaoVerify", new RequestCallBack() {
            @Override
            public void requestBegin() {
                Log.i(TAG, "XinyanActivity==========");
            }

            @Override
            public void requestFailure(IOException e) {
                Log.i(TAG, "requestFailure===taobaoVerify===" + e);
                builder.dismiss();
            }

            @Override
            public void requestSuccess(JSONObject obj) {
                Log.i(TAG, "XinyanActivity====taobaoVerify==" + obj.toString());
                builder.dismiss();
                // Status 2 is the value passed on success; no other path here opens the result
                // screen.
                openResultActivity(XinyanActivity.this, 2);
            }

            @Override
            public void requestError(JSONObject obj) {
                builder.dismiss();
                Log.i(TAG, "XinyanActivity===taobaoVerify===" + obj.toString());
            }

            @Override
            public void requestEnd() {
            }
        });
    }
    /**
     * 打开结果页面
     *
     * @param context
     * @param status  状态吗
     */
    public static void openResultActivity(Context context, int status) {
        // Static so any Context can open the result page; the status travels as the int extra
        // "XYCode".
        Intent intent = new Intent(context, XYResultActivity.class);
        intent.putExtra("XYCode", status);
        context.startActivity(intent);
    }


}
