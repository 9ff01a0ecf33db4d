/*
 * Builds a CustomDialog, fills in the title and message, wires its yes button to dismiss it, and
 * shows it. No no-listener is ever set, so a single button appears.
 */
package zifu.payment.goldbag.zifu.Util;

import android.content.Context;

/** Shows a message in a dialog whose one button closes it. */
public class PublicBankDialog {
    public void myfeedBankDialog(Context context, String title, String message, String buttonText) {
        final CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setYesOnclickListener(buttonText, new CustomDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
