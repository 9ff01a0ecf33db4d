/*
 * Inflates custom_dialog and keeps its title, message and two buttons. The setters fill them in,
 * and each listener setter also sets its button's text. Clicks go to the listener without closing
 * the dialog, so listeners dismiss it themselves, as PublicBankDialog does.
 */
package zifu.payment.goldbag.zifu.Util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import zifu.payment.goldbag.zifu.R;

/** A dialog with a title, a message, a yes button and, once its listener is set, a no button. */
public class CustomDialog extends Dialog {
    private final TextView titleText, messageText;
    private final Button yes, no;

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }

    public CustomDialog(Context context) {
        super(context);
        setContentView(R.layout.custom_dialog);
        titleText = findViewById(R.id.dialog_title);
        messageText = findViewById(R.id.dialog_message);
        yes = findViewById(R.id.yes);
        no = findViewById(R.id.no);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setYesOnclickListener(String text, final onYesOnclickListener listener) {
        yes.setText(text);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here; that is left to the listener.
                listener.onYesClick();
            }
        });
    }

    public void setNoOnclickListener(String text, final onNoOnclickListener listener) {
        no.setText(text);
        // The no button becomes visible only here, so a dialog whose no listener is never set
        // offers only yes.
        no.setVisibility(View.VISIBLE);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNoClick();
            }
        });
    }
}
