/*
 * Collects card holder details for repaying or renewing an order and drives two server requests,
 * create then confirm. The launching intent supplies the prefilled card data, the order and the
 * repayment mode. Tapping the repay button checks the four fields and posts createRepaymentOrder;
 * on success the handler shows an amount dialog, and confirming it shows a loading overlay and
 * posts confirmRepayment, whose success opens xfRepaymentActivity. The HTTP callbacks only store
 * results in createxfOrder or dataTime and post Messages to handler, so every dialog, toast and
 * navigation step happens in handleMessage.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import zifu.payment.goldbag.zifu.BaseBean.CreatexfOrder;
import zifu.payment.goldbag.zifu.BaseBean.OrderFragmentBean;
import zifu.payment.goldbag.zifu.BaseBean.PayBankCard;
import zifu.payment.goldbag.zifu.HttpClient.HttpManager;
import zifu.payment.goldbag.zifu.HttpClient.RequestCallBack;
import zifu.payment.goldbag.zifu.Loading.KyLoadingBuilder;
import zifu.payment.goldbag.zifu.R;
import zifu.payment.goldbag.zifu.Util.ClearEditText;
import zifu.payment.goldbag.zifu.Util.CustomDialog;
import zifu.payment.goldbag.zifu.Util.PublicBankDialog;
import zifu.payment.goldbag.zifu.Util.Utils;

public class XianfenPayBankCardActivity extends Activity implements View.OnClickListener {
    public static String TAG = "XianfenPayBankCardActivity";
    private ImageView img_back;
    private TextView title,bankNametext;
    private ClearEditText userNametext,idNumbertext,bankNumbertext,phonetext;
    private String customerId;
    private Button btn_repayment;
    /**
     * Card holder details read from the "paydata" extra; setView dereferences it to prefill the
     * four fields, so the launcher must always supply it.
     */
    private PayBankCard.DataBean dataBean;
    private SharedPreferences preferences;
    /**
     * repaymentType is sent with both requests and chooses the button label (1 shows the repayment
     * string, any other value the renewal text); paySing is only logged and forwarded to the next
     * screen.
     */
    private int paySing,repaymentType;
    private double serviceMoney;
    private CustomDialog selfDialog;
    /**
     * Result of createRepaymentOrder, assigned in its success callback just before the 0x128
     * message. myDialog, confirmRepayment and the 0x123 branch all read it, so they can only
     * follow a successful create.
     */
    private CreatexfOrder.DataBean createxfOrder;
    /**
     * Raw "data" string from the confirmRepayment success response; it is set before 0x123 is
     * posted and forwarded under the "data" key.
     */
    public String dataTime;
    /**
     * 加载动画
     */
    private KyLoadingBuilder builder;
    /**
     * 弹窗
     */
    private PublicBankDialog dialog;
    private OrderFragmentBean.DataBean orderDataBean;
    private LinearLayout apy_bankName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //浅色状态栏背景
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.xianfeng_activity);
        preferences = getSharedPreferences("data", Activity.MODE_PRIVATE);
        customerId = preferences.getString("customerId", "");
        // The extras are nested in a Bundle stored under the key "bundle", not placed directly on
        // the intent; if the intent has no extras or no such key, the following lines throw a
        // NullPointerException.
        Bundle bundle = (Bundle) getIntent().getExtras().get("bundle");
        paySing =bundle.getInt("paySing");
        dataBean = bundle.getParcelable("paydata");
        orderDataBean = bundle.getParcelable("orderData");
        repaymentType = bundle.getInt("repaymentType");
        // serviceMoney is never used on this screen; it is only passed on to xfRepaymentActivity.
        serviceMoney = bundle.getDouble("serviceMoney");
        Log.i(TAG, "xfRepaymentActivity=====paySing=====" + paySing);
        setView();
    }

    /**
     * Also creates the PublicBankDialog that the validation checks and the 0x124/0x126 branches
     * use, so it must run in onCreate before any click or network reply.
     */
    public void setView() {
        Log.i(TAG, "XianfenPayBankCardActivity=====paySing=====" + paySing);
        title = findViewById(R.id.title);
        title.setText("宝支付");
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        userNametext = findViewById(R.id.CardName);
        idNumbertext = findViewById(R.id.idNumber);
        bankNumbertext = findViewById(R.id.bankNumber);
        bankNametext = findViewById(R.id.bankName);
        phonetext = findViewById(R.id.phone);
        userNametext.setText(dataBean.getName());
        idNumbertext.setText(dataBean.getIdNumber());
        bankNumbertext.setText(dataBean.getBankNumber());
        phonetext.setText(dataBean.getPhone());
        apy_bankName = findViewById(R.id.apy_bankName);
        apy_bankName.setOnClickListener(this);
        btn_repayment = findViewById(R.id.btn_repayment);
        btn_repayment.setOnClickListener(this);
        dialog = new PublicBankDialog();
        if(repaymentType == 1){
            btn_repayment.setText(R.string.Immediate_repayment);
        }else{
            btn_repayment.setText("立即续期");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created as a field initializer while the activity is being built on the main thread, so it
     * is bound to the main looper and request callbacks can post to it from any thread. 0x124
     * carries create errors, 0x126 confirm errors, 0x128 create success, 0x123 confirm success.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void handleMessage(Message msg) {
            // No sender here posts any other code; the default branch would show msg.obj as a long
            // toast.
            switch (msg.what) {
                //错误提示
                default:
                    Toast.makeText(XianfenPayBankCardActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                // Create failures arrive before any overlay is shown, so unlike 0x126 nothing is
                // dismissed.
                case 0x124:
                    dialog.myfeedBankDialog(XianfenPayBankCardActivity.this,"提示" ,msg.obj.toString(), "确定");
                    break;
                case 0x126:
                    // builder is set here because 0x126 comes only from confirmRepayment, which is
                    // always called right after open().
                    builder.dismiss();
                    dialog.myfeedBankDialog(XianfenPayBankCardActivity.this,"提示" ,msg.obj.toString(), "确定");
                    break;
                // The order data is read from createxfOrder, not msg.obj, which the create success
                // path leaves unset.
                case 0x128:
                    myDialog();
                    break;
                case 0x123:
                    Log.i(TAG, "XianfenPayBankCardActivity======" + dataTime);
                    builder.dismiss();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setClass(XianfenPayBankCardActivity.this, xfRepaymentActivity.class);
                    bundle.putInt("paySing",paySing);
                    // The amount is forwarded as the server's string, unconverted.
                    bundle.putString("amount",createxfOrder.getAmount());
                    bundle.putInt("repaymentType",repaymentType);
                    bundle.putDouble("serviceMoney",serviceMoney);
                    bundle.putString("data",dataTime);
                    intent.putExtras(bundle);
                    // This activity stays on the back stack, so pressing back on the next screen
                    // returns here.
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * 创建先锋订单
     */
    private void createxfOrder(String userName, String idNumber, String bankNumber, String phone) {
        //服务器需要传的参数，放到map中
        Map<String, Object> map = new HashMap<>();
        // Builds the create request from the field values read in onClick, the stored customerId
        // and the order id; platform is always 2.
        map.put("customerId", customerId);
        map.put("orderId", orderDataBean.getId());
        map.put("name", userName);
        map.put("idNumber", idNumber);
        map.put("bankNumber", bankNumber);
        map.put("platform", 2);
        map.put("mobile", phone);
        map.put("repaymentType", repaymentType);
        // orderDataBean comes from the "orderData" extra and must be non-null here.
        Log.i(TAG, "XianfenPayBankCardActivity====创建先锋还款订单==" + orderDataBean.getId());
        //发送请求
        HttpManager.getManager().postRequest(map, "https://credit.lender.example/xf/api/createRepaymentOrder", new RequestCallBack() {
            @Override
            public void requestBegin() {
                Log.i(TAG, "XianfenPayBankCardActivity==========");
            }

            @Override
            public void requestFailure(IOException e) {
                Log.i(TAG, "XianfenPayBankCardActivity======" + e);
                // obtainMessage binds the message to handler, and sendToTarget queues it for
                // handleMessage on the main thread.
                Message msg = handler.obtainMessage();
                msg.obj = "网络异常,请稍后再试";
                msg.what = 0x124;
                msg.sendToTarget();
            }

            @Override
            public void requestSuccess(JSONObject obj) {
                // The response is a fastjson JSONObject; getString("data") returns the nested
                // object as JSON text, which Gson then maps to CreatexfOrder.DataBean.
                Log.i(TAG, "XianfenPayBankCardActivity====requestSuccess==" + obj.toString());
                //设置数据
                createxfOrder = new Gson().fromJson(obj.getString("data"), CreatexfOrder.DataBean.class);
                Message msg = handler.obtainMessage();
                msg.what = 0x128;
                msg.sendToTarget();
            }

            @Override
            public void requestError(JSONObject obj) {
                Log.i(TAG, "XianfenPayBankCardActivity===requestError===" + obj.toString());
                Message msg = handler.obtainMessage();
                msg.obj = obj.getString("msg");
                msg.what = 0x124;
                msg.sendToTarget();
            }

            @Override
            public void requestEnd() {
                Log.i(TAG, "XianfenPayBankCardActivity======");
            }
        });
    }

    /**
     * Builds a new overlay on each call; outside touches and back presses cannot close it, so it
     * stays up until a confirm callback dismisses it.
     */
    public void open() {
        builder = new KyLoadingBuilder(this);
        builder.setIcon(R.drawable.loading04);
        builder.setText("还款中,请稍后");
        builder.setOutsideTouchable(false);
        builder.setBackTouchable(false);
        builder.show();
    }

    /**
     * 先锋还款订单确认
     */
    private void confirmRepayment() {
        //服务器需要传的参数，放到map中
        Map<String, Object> map = new HashMap<>();
        map.put("customerId", customerId);
        // The orderNumber from the create response ties this confirmation to the order just
        // created.
        map.put("orderNumber", createxfOrder.getOrderNumber());
        map.put("repaymentType", repaymentType);
        Log.i(TAG, "XianfenPayBankCardActivity====先锋还款订单确认==" + map);
        //发送请求
        HttpManager.getManager().postRequest(map, "https://credit.lender.example/xf/api/confirmRepayment", new RequestCallBack() {
            @Override
            public void requestBegin() {
                Log.i(TAG, "XianfenPayBankCardActivity==========");
            }

            @Override
            public void requestFailure(IOException e) {
                Log.i(TAG, "XianfenPayBankCardActivity======" + e);
                Message msg = handler.obtainMessage();
                msg.obj = "网络异常,请稍后再试";
                msg.what = 0x126;
                msg.sendToTarget();
            }

            @Override
            public void requestSuccess(JSONObject obj) {
                Log.i(TAG, "XianfenPayBankCardActivity====先锋还款订单确认==" + obj.toString());

                Message msg = handler.obtainMessage();
                // dataTime is written before sendToTarget, so the 0x123 branch always sees the new
                // value.
                dataTime = obj.getString("data");
                msg.what = 0x123;
                msg.sendToTarget();
            }

            @Override
            public void requestError(JSONObject obj) {
                Log.i(TAG, "XianfenPayBankCardActivity===先锋还款订单确认===" + obj.toString());
                Message msg = handler.obtainMessage();
                msg.obj = obj.getString("msg");
                msg.what = 0x126;
                msg.sendToTarget();
            }

            @Override
            public void requestEnd() {
                Log.i(TAG, "XianfenPayBankCardActivity======");
            }
        });
    }

    /**
     * Only the repay button and the back image are handled; the apy_bankName row is registered but
     * falls through the switch.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_repayment:
                // Taps that Utils.isFastClick rejects are dropped with no message.
                if (Utils.isFastClick()) {
                    String userName = userNametext.getText().toString();
                    String idNumber = idNumbertext.getText().toString();
                    String bankNumber = bankNumbertext.getText().toString();
                    String phone = phonetext.getText().toString();
                    // Fields are checked in display order, and only the first empty one is
                    // reported. The test is exact equality with an empty string, so a field
                    // holding only spaces passes.
                    if(userName.equals("")){
                        dialog.myfeedBankDialog(XianfenPayBankCardActivity.this, "提示", "持卡人姓名不能为空！", "确定");
                        break;
                    }
                    if(idNumber.equals("")){
                        dialog.myfeedBankDialog(XianfenPayBankCardActivity.this, "提示", "身份证不能为空！", "确定");
                        break;
                    }
                    if(bankNumber.equals("")){
                        dialog.myfeedBankDialog(XianfenPayBankCardActivity.this, "提示", "卡号不能为空！", "确定");
                        break;
                    }
                    if(phone.equals("")){
                        dialog.myfeedBankDialog(XianfenPayBankCardActivity.this, "提示", "手机号不能为空！", "确定");
                        break;
                    }
                    // Only reached when all four fields are non-empty; the rest of the flow
                    // continues in the handler.
                    createxfOrder(userName,idNumber,bankNumber,phone);
                }
                break;
            case R.id.img_back:
                this.finish();
                break;
        }
    }
    //提示框
    private void myDialog(){
        // A new dialog is built each time 0x128 arrives, so a second create replaces the reference
        // held in selfDialog.
        selfDialog = new CustomDialog(this);
        selfDialog.setTitle("还款");
        // The amount string is converted to a double with 0d as the given default, formatted by
        // Utils, and prefixed with the ￥ sign.
        selfDialog.setMessage("￥" + Utils.formatDoubleReturnString(Utils.convertToDouble(createxfOrder.getAmount(), 0d)));
        selfDialog.setYesOnclickListener("确定", new CustomDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                // open() must come before confirmRepayment() so that builder exists before any
                // 0x126 or 0x123 message tries to dismiss it.
                open();
                confirmRepayment();
                selfDialog.dismiss();
            }
        });
        selfDialog.setNoOnclickListener("取消", new CustomDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                // Cancelling keeps createxfOrder; the next tap on the repay button posts a new
                // create request.
                selfDialog.dismiss();
            }
        });
        selfDialog.show();
    }
}
