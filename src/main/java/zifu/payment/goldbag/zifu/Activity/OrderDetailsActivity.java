/*
 * Shows one order's details and starts its repayment flows. onCreate reads the customer id from
 * the "data" preferences and reads the order and pay flags from the intent's "bundle" extra.
 * initView then fills the fields and picks the status text, colour, image and buttons from
 * getOrderStatus(). Clicks either open XuqOrderActivity with a repayment type, open the lease
 * protocol, or close the screen. Payment code runs from a create-order request to payV2 on a
 * worker thread, then to mHandler and confirmOrder. Error messages go through handler with what
 * 292, and bank-card data goes through handler with what 296 to XianfenPayBankCardActivity.
 */
package zifu.payment.goldbag.zifu.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
 * The activity is the click listener for every clickable view that initView binds, and onClick
 * dispatches on the view id.
 */
public class OrderDetailsActivity extends Activity implements View.OnClickListener{
    public static String TAG = "OrderDetailsActivity";
    /**
     * Filled once in initView from orderDataBean and never refreshed afterwards.
     */
    private TextView order_detail_orderStatus, audit_progress,
            order_Detail_Number, order_apply_data, phone_Detail_Name,
            detail_sellPrice, detail_bankName, detail_leaseTime,
            detail_accountAmount, lease_data;
    private Button btn_reviseData;
    private ImageView img_back,order_img;
    /**
     * Set only when the bundle holds a parcelable under "user". Without it initView never runs, so
     * no listeners are registered and the methods that read this field are never reached through
     * clicks.
     */
    private OrderFragmentBean.DataBean orderDataBean;
    private RelativeLayout aliPay_visibility;
    private SharedPreferences preferences;
    /**
     * Sent by confirmOrder and forwarded by the 296 handler case. Nothing in this class reassigns
     * it, so it stays 1; the create-order methods take their own parameter of the same name, which
     * hides this field inside them.
     */
    private int repaymentType = 1;
    private LinearLayout lease_relativeLayout;
    private TextView title, protocol,repurchase_amount;
    private ImageView cue_img,cue_rent,order_overdue;
    private String customerId;
    /***********恢复借款*********/
    private Button xuqie_btn;
    /**
     * persistFlag 1 shows the resume button for status-5 orders. aliPayFlag and xfPayFlag are only
     * passed on to XuqOrderActivity. All of them default to 0 when missing from the bundle.
     */
    private int persistFlag,position = 2,aliPayFlag,xfPayFlag;
    /***********信付使用*********/
    private LinearLayout  xfPay_visibility;
    /**
     * Written by the xfapayCreateOrder success callback before it posts 296, so the handler reads
     * a filled bean.
     */
    public PayBankCard.DataBean paydataBean;
    /**
     * Created in onCreate only when an order is present; the 292 case of handler uses it to show
     * messages.
     */
    private PublicBankDialog dialog;
    private CustomDialog selfDialog;
    private View payment_view;
    /**
     * 用于支付宝支付业务的入参 app_id。
     */
    public static final String APPID = "";
    /**
     * 用于支付宝定额还款支付业务的入参 app_id
     */
    public static final String TARGET_ID = "";
    /**
     * 用于支付宝账户登录授权业务的入参 pid。
     */
    public static final String PID = "";
    /**
     * 用于支付宝密钥。注意:禁止将此密钥保存到本地。
     */
    public static final String RSA2_PRIVATE = "";
    public static final String RSA_PRIVATE = "";

    /**
     * The what codes that mHandler switches on. payV2 posts SDK_PAY_FLAG with the SDK result map
     * as obj.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * Built in a field initializer during activity construction, so it is bound to the main
     * looper. Results from the payment worker thread are therefore handled on the UI thread, where
     * dialogs and toasts are allowed.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // msg.obj is the Map returned by PayTask.payV2 in payV2.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    Log.i(TAG,"OrderDetailsActivity=====resultInfo====="+resultInfo+"resultStatus===="+resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        confirmOrder();
                        payResultDialog("提示", "支付成功!");
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Message  msg1 = handler.obtainMessage();
                        msg1.obj = "支付失败！";
                        msg1.what = 292;
                        msg1.sendToTarget();
                    }
                    break;
                case SDK_AUTH_FLAG:
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus1 = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus1, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(OrderDetailsActivity.this,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                                .show();

                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(OrderDetailsActivity.this,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail_activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // A missing id becomes an empty string, which alipayCreateOrder and xfapayCreateOrder test
        // for and then send no request.
        preferences = getSharedPreferences("data", MODE_PRIVATE);
        customerId = preferences.getString("customerId", "");
        //取出bundle
        Bundle bundle = (Bundle) getIntent().getExtras().get("bundle");
        aliPayFlag = bundle.getInt("aliPayFlag");
        persistFlag =bundle.getInt("persistFlag");
        xfPayFlag = bundle.getInt("xfPayFlag");
        if (bundle.getParcelable("user") != null) {
            orderDataBean = bundle.getParcelable("user");
            dialog = new PublicBankDialog();
            initView();
        }
    }

    /**
     * Binds all views and listeners, writes the order fields, then applies exactly one status
     * branch. A status outside 0–7 keeps the layout's default texts and visibilities.
     */
    private void initView() {
        title = findViewById(R.id.leaseback_title);
        title.setText("订单详情");
        protocol = findViewById(R.id.leaseback_protocol);
        protocol.setOnClickListener(this);
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        // 订单状态
        order_detail_orderStatus = findViewById(R.id.order_detail_orderStatus);
        // 进度
        audit_progress = findViewById(R.id.audit_progress);
        // 订单编号
        order_Detail_Number = findViewById(R.id.order_Detail_Number);
        // 申请日期
        order_apply_data = findViewById(R.id.order_apply_data);
        // 手机名称
        phone_Detail_Name = findViewById(R.id.phone_Detail_Name);
        // 可兑现额
        detail_sellPrice = findViewById(R.id.detail_sellPrice);
        // 收款帐号
        detail_bankName = findViewById(R.id.detail_bankName);
        // 借款期限
        detail_leaseTime = findViewById(R.id.detail_leaseTime);
        // 到账金额
        detail_accountAmount = findViewById(R.id.detail_accountAmount);
        // 修改资料按钮
        btn_reviseData = findViewById(R.id.btn_reviseData);
        // Registered for every status, but the button is made visible only for statuses 2 and 5
        // below.
        btn_reviseData.setOnClickListener(this);
        //恢复借款按钮
        xuqie_btn = findViewById(R.id.btn_revise);
        xuqie_btn.setOnClickListener(this);
        // 隐藏的布局
        lease_relativeLayout = findViewById(R.id.lease_relativeLayout);

        order_img = findViewById(R.id.order_img);
        // 当前账期
        lease_data = findViewById(R.id.lease_data);
        // 回购金额
        repurchase_amount = findViewById(R.id.repurchase_amount);
        cue_img = findViewById(R.id.repurchase_amount_cue_img);
        cue_rent = findViewById(R.id.cue_rent_img);
        cue_img.setOnClickListener(this);
        //分割线
        payment_view = findViewById(R.id.payment_view);
        //是否逾期了
        order_overdue = findViewById(R.id.order_overdue);
        aliPay_visibility = findViewById(R.id.aliPay_header);
        //信付通道
        xfPay_visibility = findViewById(R.id.xf_linearLayout);
        // 订单编号
        order_Detail_Number.setText(orderDataBean.getOrderNumber());
        // 申请时间
        order_apply_data.setText(orderDataBean.getCreateTime());
        // 手机名称
        phone_Detail_Name.setText(orderDataBean.getEquipmentName());
        // 可兑现额
        detail_sellPrice.setText(Utils
                .formatDoubleReturnString(orderDataBean.getSellPrice())
                + "元");
        // 收款帐号
        detail_bankName.setText(Utils
                .ChangeToBankCard(orderDataBean.getBankNumber()));
        // 借款期限
        detail_leaseTime.setText(orderDataBean.getLeaseTime() + "天");
        // 到账金额
        detail_accountAmount.setText(Utils.formatDoubleReturnString(orderDataBean
                .getAccountAmount()) + "元");
        // 显示到期日
        lease_data.setText(orderDataBean.getOverdueTime());

        // 回购金额
        repurchase_amount.setText(Utils
                .formatDoubleReturnString(orderDataBean.getBuyBackPrice())
                + "元");

        // Statuses 0 and 1 render identically as under review.
        if (orderDataBean.getOrderStatus() == 0) {
            order_detail_orderStatus.setText("审核中");
            order_detail_orderStatus.setTextColor(getResources().getColor(
                    R.color.yellow));
            audit_progress.setText(R.string.audit_progress);
            order_img.setImageResource(R.drawable.ic_shenhe);
        } else if (orderDataBean.getOrderStatus() == 1) {
            order_detail_orderStatus.setText("审核中");
            order_detail_orderStatus.setTextColor(getResources().getColor(R.color.yellow));
            audit_progress.setText(R.string.audit_progress);
            order_img.setImageResource(R.drawable.ic_shenhe);
        } else if (orderDataBean.getOrderStatus() == 2) {
            order_detail_orderStatus.setText("已驳回");
            order_detail_orderStatus.setTextColor(getResources().getColor(
                    R.color.price));
            audit_progress.setText(orderDataBean.getRejectReason());
            order_img.setImageResource(R.drawable.ic_bohui);
            btn_reviseData.setVisibility(View.VISIBLE);
        } else if (orderDataBean.getOrderStatus() == 3) {
            order_detail_orderStatus.setText("已拒绝");
            order_detail_orderStatus.setTextColor(getResources().getColor(R.color.price));
            audit_progress.setText("您的借款申请未通过审核");
            order_img.setImageResource(R.drawable.ic_yijujue);
        } else if (orderDataBean.getOrderStatus() == 4) {
            order_detail_orderStatus.setText("待放款");
            order_detail_orderStatus.setTextColor(getResources().getColor(R.color.yellow));
            order_img.setImageResource(R.drawable.ic_daifangkuan);
            audit_progress.setText("借款申请已审核通过,稍后会放款至银行账号"
                    + Utils.ChangeToBankCard(orderDataBean.getBankNumber()) + "中,请耐心等待到账");
        } else if (orderDataBean.getOrderStatus() == 5) {
            // Only an overdue value of exactly 1 shows the overdue marker.
            if (orderDataBean.getOverdue() == 1){
                order_overdue.setVisibility(View.VISIBLE);
            }
            protocol.setVisibility(View.VISIBLE);
            protocol.setText(R.string.leaseback_protocol);
            order_detail_orderStatus.setText(R.string.Loan);
            order_detail_orderStatus.setTextColor(getResources().getColor(R.color.yellow));
            audit_progress.setText(R.string.lease_progress);
            lease_relativeLayout.setVisibility(View.VISIBLE);
            btn_reviseData.setVisibility(View.VISIBLE);
            order_img.setImageResource(R.drawable.ic_zulinzhong);
            btn_reviseData.setText("我要全款");
            //是否能恢复借款
            if (persistFlag ==1){

                xuqie_btn.setVisibility(View.VISIBLE);
            }

        } else if (orderDataBean.getOrderStatus() == 6) {
            order_detail_orderStatus.setText(R.string.huankuan);
            order_detail_orderStatus.setTextColor(getResources().getColor(
                    R.color.light_blue));
            audit_progress.setText(R.string.buyback_progress);
            order_img.setImageResource(R.drawable.ic_huigou);
        } else if (orderDataBean.getOrderStatus() == 7){
            order_detail_orderStatus.setText("还款中");
            order_detail_orderStatus.setTextColor(getResources().getColor(
                    R.color.yellow));
            audit_progress.setText("还款成功后,订单将自动结束。");
            order_img.setImageResource(R.drawable.ic_huankuan);
        }
    }

    /**
     * Each case builds a fresh Bundle and passes it under the "bundle" key, the same key this
     * screen reads in onCreate.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onClick(View v) {
        switch (v.getId()) {
            // 恢复借款
            case R.id.btn_revise:
                // Resume: same payload as the full-payment case except repaymentType 2.
                Intent intentxqi = new Intent();
                Bundle bundlexqi = new Bundle();
                bundlexqi.putInt("aliPayFlag", aliPayFlag);
                bundlexqi.putInt("xfPayFlag", xfPayFlag);
                bundlexqi.putInt("repaymentType",2);
                bundlexqi.putParcelable("user", orderDataBean);
                intentxqi.setClass(OrderDetailsActivity.this, XuqOrderActivity.class);
                intentxqi.putExtra("bundle", bundlexqi);
                startActivity(intentxqi);
                break;
                //全款
            case R.id.btn_reviseData:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("aliPayFlag", aliPayFlag);
                bundle.putInt("xfPayFlag", xfPayFlag);
                bundle.putInt("repaymentType",1);
                bundle.putParcelable("user", orderDataBean);
                intent.setClass(OrderDetailsActivity.this, XuqOrderActivity.class);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                break;
            // 返回上一页面
            case R.id.img_back:
                finish();
                break;
            // 租赁协议
            case R.id.leaseback_protocol:
                Intent intentback = new Intent();
                Bundle bundleback = new Bundle();
                bundleback.putString("customerId",customerId);
                bundleback.putInt("orderId",orderDataBean.getId());
                intentback.setClass(OrderDetailsActivity.this,
                        LeaseBackProtocolActivity.class);
                intentback.putExtra("bundle", bundleback);
                startActivity(intentback);
                break;
        }
    }

    /**
     * 支付结果提示Dialog
     */
    private void payResultDialog(String title, String message) {
        selfDialog = new CustomDialog(this);
        selfDialog.setTitle(title);
        selfDialog.setMessage(message);
        selfDialog.setYesOnclickListener("确定",
                new CustomDialog.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        Intent OrderConfirm = new Intent(OrderDetailsActivity.this, MainActivity.class);
                        OrderConfirm.putExtra("OrderConfirm", 260);
                        startActivity(OrderConfirm);
                        finish();
                        selfDialog.dismiss();
                    }
                });
        selfDialog.setNoOnclickListener("取消",
                new CustomDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        selfDialog.dismiss();
                    }
                });
        selfDialog.show();
    }
    /**
     *  支付确认订单
     */
    private void confirmOrder(){
        Map<String,Object> map = new HashMap<>();
        map.put("customerId",customerId);
        map.put("orderId",orderDataBean.getId());
        map.put("repaymentType",repaymentType);
        Log.i(TAG,"confirmOrder====支付宝确认订单=="+map);
        HttpManager.getManager().postRequest(map, "https://api.example/alipay/api/repayment/paySuccess", new RequestCallBack() {
            @Override
            public void requestBegin() {
                Log.i(TAG,"confirmOrder==========");
            }
            @Override
            public void requestFailure(IOException e) {
                Log.i(TAG,"XianfenPayBankCardActivity======"+e);
            }
            @Override
            public void requestSuccess(JSONObject obj) {
                Log.i(TAG,"confirmOrder===requestSuccess=支付宝确认订单=="+obj.toString());
                Message  msg = handler.obtainMessage();
                msg.what = 291;
                msg.sendToTarget();
            }
            @Override
            public void requestError(JSONObject obj) {
                Log.i(TAG,"confirmOrder===支付宝确认订单==requestError="+obj.toString());
            }
            @Override
            public void requestEnd() {
                Log.i(TAG,"XianfenPayBankCardActivity======");
            }
        });
    }

    /**
     * 创建订单
     */
    private void alipayCreateOrder(int repaymentType){
        // Without a customer id no request is sent, and the user gets no message.
        if (customerId != null && !customerId.equals("")) {
            Map<String, Object> map = new HashMap<>();
            map.put("customerId", customerId);
            map.put("orderId",orderDataBean.getId());
            // platform is fixed at 2, and ip is read from the static CusFragment.IP at call time.
            map.put("platform",2);
            map.put("ip",CusFragment.IP);
            map.put("repaymentType",repaymentType);
            Log.i(TAG, "OrderDetailsActivity=====alipayCreateOrder=====" + map);
            HttpManager.getManager().postRequest(map, "https://api.example/alipay/api/repayment/createOrder", new RequestCallBack() {
                @Override
                public void requestBegin() {
                }
                @Override
                public void requestFailure(IOException e) {
                }
                @Override
                public void requestSuccess(JSONObject obj) {
                    Log.i(TAG,"OrderDetailsActivity=====requestSuccess====="+obj.toString());
                    // The reply's "data" string is handed to payV2 unchanged as the SDK order
                    // string.
                    payV2(obj.getString("data"));
                }
                @Override
                public void requestError(JSONObject obj) {
                    Log.i(TAG,"OrderDetailsActivity=====requestError====="+obj.toString());
                    // The server's "msg" text becomes the dialog message through handler case 292.
                    // A network failure, in contrast, shows nothing.
                    Message  msg = handler.obtainMessage();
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
     * 获取信付银行卡信息
     */
    private void xfapayCreateOrder(int repaymentType){
        // Asks the server for the customer's bank-card info for the given repayment type, then
        // hands over to handler case 296 to open the card payment screen.
        if (customerId != null && !customerId.equals("")) {
            Map<String, Object> map = new HashMap<>();
            map.put("customerId", customerId);
            map.put("repaymentType",repaymentType);
            Log.i(TAG, "OrderDetailsActivity=====alipayCreateOrder=====" + map);
            HttpManager.getManager().postRequest(map, "https://api.example/customer/api/getCustomerBankInfo", new RequestCallBack() {
                @Override
                public void requestBegin() {
                }
                @Override
                public void requestFailure(IOException e) {
                }
                @Override
                public void requestSuccess(JSONObject obj) {
                    Log.i(TAG,"OrderDetailsActivity=====requestSuccess=====");
                    // The bean is stored in the field before the message is posted, because case
                    // 296 reads paydataBean rather than msg.obj.
                    paydataBean = new Gson().fromJson(obj.getString("data"), PayBankCard.DataBean.class);
                    Message msg = handler.obtainMessage();
                    msg.what = 296;
                    msg.sendToTarget();
                }
                @Override
                public void requestError(JSONObject obj) {
                    Log.i(TAG,"OrderDetailsActivity=====requestError====="+obj.toString());
                    Message  msg = handler.obtainMessage();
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
     * Public so that code outside this class can post to it. Case 292 shows msg.obj in a
     * one-button dialog; case 296 opens XianfenPayBankCardActivity. Any other what, such as the
     * 291 from confirmOrder, matches no case here.
     */
    public Handler handler = new Handler() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 292:
                    // dialog is non-null only if onCreate found an order; every sender in this
                    // class sets obj before posting 292.
                    dialog.myfeedBankDialog(OrderDetailsActivity.this, "提示", msg.obj.toString(), "确定");
                   break;
                case 296://发起信付支付
                    // The repaymentType put in the bundle is the field (always 1 here), not the
                    // value that was passed to xfapayCreateOrder.
                    Log.i(TAG,"OrderDetailsActivity====="+"Constant.MSG_REGISTER====="+repaymentType);
                    Intent intent =  new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("paydata",paydataBean);
                    bundle.putParcelable("orderData",orderDataBean);
                    bundle.putInt("repaymentType",repaymentType);
                    intent.setClass(OrderDetailsActivity.this, XianfenPayBankCardActivity.class);
                    intent.putExtra("bundle",bundle);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * 调起支付宝支付
     */
    public void payV2(final String orderInfo) {

        Log.i(TAG,("OrderDetailsActivity=====payV2====="+orderInfo));

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderDetailsActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                // what is SDK_PAY_FLAG so mHandler parses obj as a PayResult.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
