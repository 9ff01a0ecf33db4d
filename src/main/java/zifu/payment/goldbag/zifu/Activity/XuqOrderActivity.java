/*
 * Lets the user repay an order in full or renew it, paying either through Alipay or through a
 * bank-card channel. onCreate reads the channel flags, repayment type and order bean from the
 * "bundle" extra, and initView works out the fee total, which panel and title to show, and which
 * channel is selected by default. The confirm button routes by the selected channel: the Alipay
 * path posts createOrder, hands the returned string to payV2 on a worker thread, and mHandler
 * calls confirmOrder when the SDK reports "9000"; the bank-card path fetches the customer's bank
 * info. Every server callback posts to handler with code 291, 292 or 296, which opens the
 * repayment result screen, shows a message dialog, or opens the bank-card payment screen.
 */
package zifu.payment.goldbag.zifu.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import zifu.payment.goldbag.zifu.AlipayPayment.AuthResult;
import zifu.payment.goldbag.zifu.AlipayPayment.PayResult;
import zifu.payment.goldbag.zifu.BaseBean.OrderFragmentBean;
import zifu.payment.goldbag.zifu.BaseBean.PayBankCard;
import zifu.payment.goldbag.zifu.Fragment.CusFragment;
import zifu.payment.goldbag.zifu.HttpClient.HttpManager;
import zifu.payment.goldbag.zifu.HttpClient.RequestCallBack;
import zifu.payment.goldbag.zifu.MainActivity;
import zifu.payment.goldbag.zifu.R;
import zifu.payment.goldbag.zifu.Util.CustomDialog;
import zifu.payment.goldbag.zifu.Util.PublicBankDialog;
import zifu.payment.goldbag.zifu.Util.Utils;

/**
 * Screen for full repayment or renewal of one order; most fields are written once in onCreate or
 * initView and then read by the click and message handlers.
 */
public class XuqOrderActivity extends Activity implements View.OnClickListener {
    private TextView title;
    private LinearLayout xfPay_visibility;
    private RelativeLayout aliPay_visibility;
    private ImageView img_back;
    private LinearLayout renewal_linear;
    private LinearLayout quankuan_linear;
    private Button btn_reviseData;
    private ImageView yibao_payment;
    private ImageView alipay_payment;
    /**
     * Read from the extras; 1 shows that channel's panel, and when both flags are 0, initView
     * changes repaymentType to 3.
     */
    private int aliPayFlag;
    private int xfPayFlag;
    /**
     * Selected channel: 1 is Alipay, 2 is the bank card, and 0 is set when neither channel is
     * enabled.
     */
    private int position;
    private TextView prompt_text;
    /**
     * Comes from the extras: 1 shows the full-repayment panel and any other value the renewal
     * panel. initView sets it to 3 when no channel is enabled, and it is then sent to the server
     * and forwarded to the next screens.
     */
    private int repaymentType;
    public static String TAG = "XuqOrderActivity";
    /**
     * Parcel stored under "user"; initView and both handlers read it, so it must be set before
     * initView runs.
     */
    private OrderFragmentBean.DataBean orderDataBean;
    private SharedPreferences preferences;
    /**
     * Read from the "data" preferences with an empty default; when it is empty, both create-order
     * methods return without sending anything.
     */
    private String customerId;
    /**
     * Filled by xfapayCreateOrder just before it posts message 296, which forwards it as
     * "paydata".
     */
    public PayBankCard.DataBean paydataBean;
    /**
     * Holds the "data" string from a successful confirmOrder response and is forwarded under the
     * same key by message 291.
     */
    public String dataTime;
    private TextView qunakuanMoney;
    private PublicBankDialog dialog;
    private TextView serviceMoneytext;
    /**
     * Sum of interest, service charge and detention money, computed in initView and shown in
     * renewal mode.
     */
    private double serviceMoney;
    private CustomDialog selfDialog;
    //商户PID
    public static final String PID = "";
    //商户收款账号
    public static final String TARGET_ID = "";
    public static final String RSA_PRIVATE = "";
    public static final String RSA2_PRIVATE = "";
    public static final String APPID = "";
    /**
     * Codes for mHandler only; they are kept apart from the 291, 292 and 296 codes handled by
     * handler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    private String outTradeNo;

    /**
     * Receives the result map that payV2 posts from its worker thread. The no-argument Handler
     * binds to the looper of the thread that builds the activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    Log.i(TAG, "OrderDetailsActivity=====resultInfo=====" + resultInfo + "resultStatus====" + resultStatus);
                    // Only status "9000" goes on to confirm with the server; any other status ends
                    // in the failure dialog.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        JSONObject object = JSONObject.parseObject(payResult.getResult());// 字符串转json
                        // Reads the nested trade number from the result JSON. For example,
                        // {"alipay_trade_app_pay_response":{"out_trade_no":"A1"}} gives "A1",
                        // which confirmOrder sends as outTradeNo.
                        final String orderID = object.getJSONObject("alipay_trade_app_pay_response").getString("out_trade_no");
                        // runOnUiThread runs the task at once when it is called on the UI thread;
                        // otherwise it queues the task there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                confirmOrder(orderID);
                            }
                        });
                    } else {
                        // Any status other than 9000 is routed through handler code 292, so it
                        // shows the same dialog as server errors.
                        Message msg1 = handler.obtainMessage();
                        msg1.obj = "支付失败！";
                        msg1.what = 292;
                        msg1.sendToTarget();
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(XuqOrderActivity.this, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(XuqOrderActivity.this, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xuqipayment_include);
        // The light status bar flag is applied only on KITKAT and later.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        preferences =getSharedPreferences("data", Context.MODE_PRIVATE);
        //得到SharedPreferences中存的值
        customerId =preferences.getString("customerId", "");
        // The caller must put a Bundle under the key "bundle"; the flags, repaymentType and the
        // "user" parcel are read from that inner bundle.
        Bundle bundle =(Bundle) getIntent().getExtras().get("bundle");
        aliPayFlag =bundle.getInt("aliPayFlag");
        xfPayFlag =bundle.getInt("xfPayFlag");
        repaymentType =bundle.getInt("repaymentType");
        // initView runs only when the "user" parcel is present. Without it, no views are bound and
        // no click listeners are set.
        if (bundle.getParcelable("user")!=null){
            Log.i(TAG, "XuqOrderActivity=====serviceMoney=====repaymentType==" +repaymentType);
            orderDataBean = bundle.getParcelable("user");
            dialog =new PublicBankDialog();
            initView();
        }
    }

    private void initView() {
        title =findViewById(R.id.title);
        img_back =findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        yibao_payment =findViewById(R.id.yibao_payment);
        alipay_payment =findViewById(R.id.alipay_payment);
        btn_reviseData =findViewById(R.id.btn_reviseData);
        btn_reviseData.setOnClickListener(this);
        yibao_payment.setOnClickListener(this);
        alipay_payment.setOnClickListener(this);
        aliPay_visibility =findViewById(R.id.aliPay_header);
        xfPay_visibility =findViewById(R.id.xf_linearLayout);
        prompt_text =findViewById(R.id.prompt_text);
        serviceMoneytext =findViewById(R.id.serviceMoney);
        renewal_linear =findViewById(R.id.renewal_linear);
        quankuan_linear =findViewById(R.id.quankuan_linear);
        qunakuanMoney =findViewById(R.id.qunakuanMoney);
        String interest =orderDataBean.getInterest();
        String serviceCharge =orderDataBean.getServiceCharge();
        double interestAmount =Utils.convertToDouble(interest, 0);
        double serviceChargeAmount =Utils.convertToDouble(serviceCharge, 0);
        double detentionMoney =orderDataBean.getDetentionMoeny();
        // For example, interest "12.5", service charge "3" and detention money 1.5 give 17.0.
        // convertToDouble is given 0 as its fallback for the two string fields.
        serviceMoney =interestAmount +serviceChargeAmount +detentionMoney;
        // The text and panel choice uses the type passed in, before it can be changed to 3 below.
        if (repaymentType ==1) {
            quankuan_linear.setVisibility(View.VISIBLE);
            renewal_linear.setVisibility(View.GONE);
            title.setText("我要全款");
            prompt_text.setText("");
            qunakuanMoney.setText("￥"+ Utils.formatDoubleReturnString(orderDataBean.getBuyBackPrice()));
            btn_reviseData.setText("立即还款");
        }else {
            quankuan_linear.setVisibility(View.GONE);
            renewal_linear.setVisibility(View.VISIBLE);
            title.setText("我要续期");
            prompt_text.setText("请先结清当前借款产生的费用(利息,手续费,滞纳金)");
            Log.i(TAG, "XuqOrderActivity=====serviceMoney=====interest" + interest + "serviceCharge==" + serviceCharge + "detentionMoney==" + detentionMoney);
            serviceMoneytext.setText("￥"+ Utils.formatDoubleReturnString(serviceMoney));
            btn_reviseData.setText("立即续期");
        }
        // With no channel enabled, the type becomes 3, so the bank-info request that follows ends
        // in the "暂无还款方式！" dialog at message 296.
        if (aliPayFlag ==0&& xfPayFlag ==0){
            repaymentType =3;
        }
        // When both flags are 1, the bank-card check runs second, so position ends at 2. When both
        // are 0, position keeps its default of 0.
        if (aliPayFlag ==1) {
            position =1;
            aliPay_visibility.setVisibility(View.VISIBLE);
        } else {
            aliPay_visibility.setVisibility(View.GONE);
        }
        if (xfPayFlag ==1) {
            position =2;
            xfPay_visibility.setVisibility(View.VISIBLE);
        } else {
            xfPay_visibility.setVisibility(View.GONE);
        }
        // Position 0 also marks the bank-card icon, although both panels are hidden in that case.
        if (position ==2) {
            yibao_payment.setBackgroundResource(R.drawable.ic_gouxuan);
        } else if (position ==1){
            alipay_payment.setBackgroundResource(R.drawable.ic_gouxuan);
        }else {
            yibao_payment.setBackgroundResource(R.drawable.ic_gouxuan);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            // The icon taps only switch position and the two check images; the chosen channel
            // takes effect when the confirm button is pressed.
            case R.id.yibao_payment:
                position =2;
                yibao_payment.setBackgroundResource(R.drawable.ic_gouxuan);
                alipay_payment.setBackgroundResource(R.drawable.ic_noselect);
                break;
            case R.id.alipay_payment:// 支付宝
                position =1;
                alipay_payment.setBackgroundResource(R.drawable.ic_gouxuan);
                yibao_payment.setBackgroundResource(R.drawable.ic_noselect);
                break;
            case R.id.btn_reviseData:
                // The action runs only when Utils.isFastClick returns true.
                if (Utils.isFastClick()) {
                    if (position ==1) {
                        // Only an order with status 5 creates a payment. For any other status,
                        // both rejectType branches open MyDataActivity.
                        if (orderDataBean.getOrderStatus() ==5) {
                            alipayCreateOrder(repaymentType);
                        } else {
                            if (orderDataBean.getRejectType() ==1) {
                                Intent intent =new Intent(this, MyDataActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent =new Intent(this, MyDataActivity.class);
                                startActivity(intent);
                            }
                        }
                    } else if (position ==2) {
                        if (orderDataBean.getOrderStatus() ==5) {
                            xfapayCreateOrder(repaymentType);
                        } else {
                            if (orderDataBean.getRejectType() ==1) {
                                Intent intent =new Intent(this, MyDataActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent =new Intent(this, MyDataActivity.class);
                                startActivity(intent);
                            }
                        }
                    } else {
                        // Reached when position is 0, meaning no channel was enabled;
                        // repaymentType is then 3, so the 296 result shows the no-method dialog.
                        xfapayCreateOrder(repaymentType);
                    }
                }
                break;
        }
    }

    /**
     * Builds a two-button CustomDialog. Confirm opens MainActivity with extra "OrderConfirm" set
     * to 260 and finishes this screen; cancel only dismisses the dialog.
     */
    private void payResultDialog(String title, String message) {
        selfDialog =new CustomDialog(this);
        selfDialog.setTitle(title);
        selfDialog.setMessage(message);
        selfDialog.setYesOnclickListener("确定", new CustomDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                Intent OrderConfirm=new Intent(XuqOrderActivity.this,MainActivity.class);
                OrderConfirm.putExtra("OrderConfirm",260);
                startActivity(OrderConfirm);
                finish();
                selfDialog.dismiss();
            }
        });
        selfDialog.setNoOnclickListener("取消", new CustomDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                selfDialog.dismiss();
            }
        });
        selfDialog.show();
    }

    /**
     * Reports the Alipay trade number for this order to the server. On success, the returned
     * "data" string is kept in dataTime and message 291 opens the repayment result screen. Failure
     * and error responses are shown by message 292.
     */
    private void confirmOrder(String orderID) {
        Map<String, Object> map =new HashMap<>();
        map.put("customerId", customerId);
        map.put("orderId", orderDataBean.getId());
        // This repaymentType is the possibly adjusted field, not the value originally passed in
        // the extras.
        map.put("repaymentType", repaymentType);
        map.put("outTradeNo", orderID);
        Log.i(TAG, "confirmOrder====支付宝确认订单==" + map);
        HttpManager.getManager().postRequest(map, "https://api.example/alipay/api/repayment/paySuccess", new RequestCallBack() {
            @Override
            public void requestBegin() {
                Log.i(TAG, "confirmOrder==========");
            }

            @Override
            public void requestFailure(IOException e) {
                Log.i(TAG, "XianfenPayBankCardActivity===IOException===" + e);
                // Results are passed to handler instead of touching views here, so the dialog is
                // built from handler's looper.
                Message msg = handler.obtainMessage();
                msg.obj = "网络异常,请稍后再试";
                msg.what = 292;
                msg.sendToTarget();
            }

            @Override
            public void requestSuccess(JSONObject obj) {
                Log.i(TAG, "confirmOrder===requestSuccess=支付宝确认订单==" + obj.toString());
                // Stored before message 291 is sent because case 291 reads the field when it
                // builds the intent.
                dataTime =obj.getString("data");
                Message msg = handler.obtainMessage();
                msg.what = 291;
                msg.sendToTarget();
            }

            @Override
            public void requestError(JSONObject obj) {
                Log.i(TAG, "confirmOrder===支付宝确认订单==requestError=" + obj.toString());
                Message msg = handler.obtainMessage();
                msg.obj = obj.getString("msg");
                msg.what = 292;
                msg.sendToTarget();
            }

            @Override
            public void requestEnd() {
                Log.i(TAG, "XianfenPayBankCardActivity======");
            }
        });
    }

    // 支付宝创建订单
    private void alipayCreateOrder(int repaymentType) {
        // With an empty or null customerId, nothing is sent and the user gets no feedback.
        if (customerId != null && !customerId.equals("")) {
            Map<String, Object> map = new HashMap<>();
            map.put("customerId", customerId);
            map.put("orderId", orderDataBean.getId());
            map.put("platform", 2);
            map.put("ip", CusFragment.IP);
            map.put("repaymentType", repaymentType);
            Log.i(TAG, "XuqOrderActivity =====alipayCreateOrder=====" + map);
            HttpManager.getManager().postRequest(map, "https://api.example/alipay/api/repayment/createOrder", new RequestCallBack() {
                @Override
                public void requestBegin() {
                }

                @Override
                public void requestFailure(IOException e) {
                    Message msg = handler.obtainMessage();
                    msg.obj = "网络异常,请稍后再试";
                    msg.what = 292;
                    msg.sendToTarget();
                }

                @Override
                public void requestSuccess(JSONObject obj) {
                    // The response's "data" string is passed unchanged as the order info for
                    // PayTask.payV2.
                    payV2(obj.getString("data"));
                }

                @Override
                public void requestError(JSONObject obj) {
                    Log.i(TAG, "XuqOrderActivity =====requestError=====" + obj.toString());
                    Message msg = handler.obtainMessage();
                    msg.obj = obj.getString("msg");
                    msg.what = 292;
                    msg.sendToTarget();
                }

                @Override
                public void requestEnd() {
                }
            });
        }
    }

    // 先锋支付：获取客户银行卡信息
    private void xfapayCreateOrder(int repaymentType) {
        // Sends only customerId and repaymentType. Unlike the Alipay request, the order id is not
        // included; the order travels to the next screen as a parcel instead.
        if (customerId != null && !customerId.equals("")) {
            Map<String, Object> map = new HashMap<>();
            map.put("customerId", customerId);
            map.put("repaymentType", repaymentType);
            Log.i(TAG, "OrderDetailsActivity=====alipayCreateOrder=====" + map);
            HttpManager.getManager().postRequest(map, "https://api.example/customer/api/getCustomerBankInfo", new RequestCallBack() {
                @Override
                public void requestBegin() {
                }

                @Override
                public void requestFailure(IOException e) {
                    Message msg = handler.obtainMessage();
                    msg.obj = "网络异常,请稍后再试";
                    msg.what = 292;
                    msg.sendToTarget();
                }

                @Override
                public void requestSuccess(JSONObject obj) {
                    Log.i(TAG, "OrderDetailsActivity=====requestSuccess=====");
                    // Gson maps the "data" JSON string onto PayBankCard.DataBean; the field is set
                    // before message 296 so that case can parcel it.
                    paydataBean = new Gson().fromJson(obj.getString("data"), PayBankCard.DataBean.class);
                    Message msg = handler.obtainMessage();
                    msg.what = 296;
                    msg.sendToTarget();
                }

                @Override
                public void requestError(JSONObject obj) {
                    Log.i(TAG, "OrderDetailsActivity=====requestError=====" + obj.toString());
                    Message msg = handler.obtainMessage();
                    msg.obj = obj.getString("msg");
                    msg.what = 292;
                    msg.sendToTarget();
                }

                @Override
                public void requestEnd() {
                }
            });
        }
    }

    /**
     * Handler for the server callbacks. Case 291 opens the repayment result screen, 292 shows obj
     * as a dialog message, and 296 opens the bank-card payment screen. Any other code is ignored.
     */
    public Handler handler =new Handler() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void handleMessage(android.os.Message msg) {
            Intent intent =null;
            switch (msg.what) {
                case 291:
                    {
                        intent =new Intent();
                        Bundle bundle01 =new Bundle();
                        intent.setClass(XuqOrderActivity.this, xfRepaymentActivity.class);
                        // paySing is 1 on this Alipay route and 2 on the bank-card route in case
                        // 296.
                        bundle01.putInt("paySing", 1);
                        bundle01.putInt("repaymentType", repaymentType);
                        bundle01.putDouble("buyBackPrice", orderDataBean.getBuyBackPrice());
                        bundle01.putString("data", dataTime);
                        bundle01.putDouble("serviceMoney", serviceMoney);
                        intent.putExtras(bundle01);
                        startActivity(intent);
                    }
                    break;
                case 292:
                    // Every sender of 292 in this class sets obj to the text to show: a fixed
                    // network or failure message, or the server's "msg".
                    dialog.myfeedBankDialog(XuqOrderActivity.this, "提示", msg.obj.toString(), "确定");
                    break;
                case 296:
                    {
                        // A type of 3 comes from initView when neither channel is enabled, so no
                        // payment screen is opened.
                        if (repaymentType ==3) {
                            dialog.myfeedBankDialog(XuqOrderActivity.this, "提示", "暂无还款方式！", "确定");
                        } else {
                            Intent intent01 =new Intent();
                            Bundle bundle02 =new Bundle();
                            bundle02.putInt("paySing", 2);
                            bundle02.putParcelable("paydata", paydataBean);
                            bundle02.putParcelable("orderData", orderDataBean);
                            bundle02.putInt("repaymentType", repaymentType);
                            bundle02.putDouble("serviceMoney", serviceMoney);
                            intent01.setClass(XuqOrderActivity.this, XianfenPayBankCardActivity.class);
                            // Passed under the key "bundle" with the order parcel, repayment type
                            // and fee total, so the next screen gets everything it needs without
                            // another request.
                            intent01.putExtra("bundle", bundle02);
                            startActivity(intent01);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 支付宝支付业务
     */
    public void payV2(final String orderInfo) {
        Log.i(TAG, "OrderDetailsActivity=====payV2=====" + orderInfo);
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(XuqOrderActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Sending to mHandler moves the result back to the handler's thread before any
                // dialog or network call is made.
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}
