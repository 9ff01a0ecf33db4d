/*
 * Confirms a payment. It picks the paid amount from the intent extras by payment route and
 * repayment type, formats it to two decimals, and shows it with the time passed in the extra data.
 * The title reads repayment for repaymentType 1 and renewal otherwise.
 */
package zifu.payment.goldbag.zifu.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import zifu.payment.goldbag.zifu.R;
import zifu.payment.goldbag.zifu.Util.Utils;

/**
 * The repayment result: paySing 2 (bank card) hands in the paid "amount"; paySing 1 (Alipay)
 * hands in "buyBackPrice" and "serviceMoney", and repaymentType 1 says the first was paid.
 */
public class xfRepaymentActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_activity);
        findViewById(R.id.img_back).setOnClickListener(this);
        Bundle extras = getIntent().getExtras();
        int repaymentType = extras.getInt("repaymentType");
        double amount;
        if (extras.getInt("paySing") == 2) {
            // The bank-card amount arrives as text, so unparseable or missing text shows as 0.00
            // through convertToDouble's fallback.
            amount = Utils.convertToDouble(extras.getString("amount"), 0);
        } else if (repaymentType == 1) {
            amount = extras.getDouble("buyBackPrice");
        } else {
            amount = extras.getDouble("serviceMoney");
        }
        ((TextView) findViewById(R.id.title)).setText(repaymentType == 1 ? "还款成功" : "续期成功");
        ((TextView) findViewById(R.id.content)).setText("已支付：￥" + Utils.formatDoubleReturnString(amount)
                + "\n时间：" + extras.getString("data"));
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
