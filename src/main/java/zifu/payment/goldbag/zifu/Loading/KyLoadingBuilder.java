/*
 * Builds the dialog's layout in code in the constructor: a horizontal row with the icon, then the
 * text. The setters forward to the icon, the text and the dialog. Callers set the icon, text and
 * cancel behaviour before show, and call dismiss to close it.
 */
package zifu.payment.goldbag.zifu.Loading;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A loading dialog: an icon beside a text. */
public class KyLoadingBuilder {
    private final Dialog dialog;
    private final ImageView icon;
    private final TextView text;

    public KyLoadingBuilder(Context context) {
        dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // setPadding takes raw pixel values, so these paddings are pixels, not dp.
        layout.setPadding(32, 32, 32, 32);
        icon = new ImageView(context);
        text = new TextView(context);
        text.setPadding(24, 0, 0, 0);
        layout.addView(icon);
        layout.addView(text);
        dialog.setContentView(layout);
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void setText(String message) {
        text.setText(message);
    }

    public void setOutsideTouchable(boolean touchable) {
        dialog.setCanceledOnTouchOutside(touchable);
    }

    /**
     * Decides whether the back key cancels the dialog, separately from touches outside it.
     */
    public void setBackTouchable(boolean touchable) {
        dialog.setCancelable(touchable);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
