/*
 * Shows a verification outcome taken from the int extra XYCode. A missing extra defaults to 0 and
 * so reads as failure, like any other code but 2. The back image closes the screen.
 */
package zifu.payment.goldbag.zifu.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import zifu.payment.goldbag.zifu.R;

/** The Taobao verification result: XYCode 2 is success. */
public class XYResultActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_activity);
        ((TextView) findViewById(R.id.title)).setText("淘宝认证");
        findViewById(R.id.img_back).setOnClickListener(this);
        boolean success = getIntent().getIntExtra("XYCode", 0) == 2;
        ((TextView) findViewById(R.id.content)).setText(success ? "认证成功" : "认证失败");
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
