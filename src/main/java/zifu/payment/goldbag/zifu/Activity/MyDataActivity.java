/*
 * Shows the signed-in customer's name, ID number, masked card number and phone. The customerId
 * saved in the "data" preferences is posted through HttpManager. The reply's data string is parsed
 * with Gson into PayBankCard.DataBean and formatted as four lines, while an error reply shows its
 * msg instead.
 */
package zifu.payment.goldbag.zifu.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import zifu.payment.goldbag.zifu.BaseBean.PayBankCard;
import zifu.payment.goldbag.zifu.HttpClient.HttpManager;
import zifu.payment.goldbag.zifu.HttpClient.RequestCallBack;
import zifu.payment.goldbag.zifu.R;
import zifu.payment.goldbag.zifu.Util.Utils;

/** The customer's data on file at the server. */
public class MyDataActivity extends Activity implements View.OnClickListener {
    public static String TAG = "MyDataActivity";
    private TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_activity);
        ((TextView) findViewById(R.id.title)).setText("我的资料");
        findViewById(R.id.img_back).setOnClickListener(this);
        content = findViewById(R.id.content);
        Map<String, Object> map = new HashMap<>();
        // An empty string is sent when no customerId has been saved, and the server's answer to it
        // then decides between the success and error branches.
        map.put("customerId", getSharedPreferences("data", MODE_PRIVATE).getString("customerId", ""));
        HttpManager.getManager().postRequest(map, "https://api.example/customer/api/getCustomerBankInfo", new RequestCallBack() {
            @Override
            public void requestBegin() {
            }

            @Override
            public void requestFailure(IOException e) {
                Log.i(TAG, "MyDataActivity===requestFailure===" + e);
            }

            @Override
            public void requestSuccess(JSONObject obj) {
                // data is read as a JSON string from the fastjson reply and handed to Gson as
                // text, so the DataBean field names must match its keys.
                PayBankCard.DataBean data = new Gson().fromJson(obj.getString("data"), PayBankCard.DataBean.class);
                // Only the card number is masked, through Utils.ChangeToBankCard. A 19-character
                // number shows as 15 stars followed by its last four digits.
                content.setText("姓名：" + data.getName() + "\n身份证号：" + data.getIdNumber()
                        + "\n银行卡号：" + Utils.ChangeToBankCard(data.getBankNumber()) + "\n手机号：" + data.getPhone());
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
