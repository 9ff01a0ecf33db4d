/*
 * Phone stand-in: a device can't be had here, so this runs the app under Robolectric in a terminal.
 * It starts the server stand-in on loopback, points HttpManager at it, stores the customer id where
 * the missing sign-in would, opens MainActivity and reads commands, one a line:
 *   tap ID | row N | type ID TEXT | back | quit
 * After each it lets the app and the network settle and prints the screen. JUnit only hosts
 * Robolectric here; this is no test.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

import lender.LenderServer;
import zifu.payment.goldbag.zifu.HttpClient.HttpManager;
import zifu.payment.goldbag.zifu.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class Phone {
    private static final String CUSTOMER = "phone.customer";
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int toasts;

    /** Arguments: the customer id (default: the data file's first customer). */
    public static void main(String[] args) throws Exception {
        LenderServer server = new LenderServer();
        System.setProperty(HttpManager.SERVER, server.start(0));
        System.setProperty(CUSTOMER, args.length > 0 ? args[0] : server.firstCustomerId());
        Result result = new JUnitCore().run(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("customerId", System.getProperty(CUSTOMER)).commit();
        stack.push(Robolectric.buildActivity(MainActivity.class).setup());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line = "";
        do {
            try {
                command(line.trim().split(" ", 3));
            } catch (RuntimeException e) {
                System.out.println("? " + e.getMessage());
            }
            settle();
            if (stack.isEmpty()) {
                return;
            }
            print();
            System.out.print("> ");
            System.out.flush();
        } while ((line = in.readLine()) != null && !line.trim().equals("quit"));
    }

    private void command(String[] words) {
        Activity activity = stack.peek().get();
        switch (words[0]) {
            case "":
                break;
            case "tap":
                view(words[1]).performClick();
                break;
            case "row":
                int row = Integer.parseInt(words[1]);
                ListView list = (ListView) view("order_list");
                list.performItemClick(null, row, list.getItemIdAtPosition(row));
                break;
            case "type":
                ((TextView) view(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "back":
                if (dialog() != null) {
                    dialog().onBackPressed();
                } else {
                    activity.onBackPressed();
                }
                break;
            default:
                throw new IllegalArgumentException("commands: tap ID | row N | type ID TEXT | back | quit");
        }
    }

    /** The view with that id name: in the open dialog first, else on the screen. */
    private View view(String name) {
        Activity activity = stack.peek().get();
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        View view = dialog() == null ? null : dialog().findViewById(id);
        if (view == null) {
            view = activity.findViewById(id);
        }
        if (id == 0 || view == null) {
            throw new IllegalArgumentException("no view " + name);
        }
        return view;
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Runs the main thread while the network answers, and opens and closes activities as a device would. */
    private void settle() throws Exception {
        // A device waits for the network as long as it takes, but here waiting stops after 25
        // rounds of idling the main looper plus a 20 ms sleep, about half a second beyond the work
        // itself, so a slower reply is handled only when the next command settles.
        for (int i = 0; i < 25 && !stack.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Under Robolectric, startActivity only records the intent and launches nothing,
            // unlike a device, where the system creates the named activity; this loop builds each
            // recorded activity itself and pushes it, and destroys the current screen first when
            // that screen is already finishing.
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (stack.peek().pause().stop().get().isFinishing()) {
                    stack.pop().destroy();
                }
                Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                stack.push(Robolectric.buildActivity(next, intent).setup());
            }
            // Robolectric does not take a finished activity off a back stack the way a device
            // does, so a finishing top screen is torn down here and the one below is restarted and
            // resumed; once the stack is empty the run ends.
            if (stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.peek().restart().resume();
                }
            }
            Thread.sleep(20);
        }
    }

    private void print() {
        Activity activity = stack.peek().get();
        System.out.println("== " + activity.getClass().getSimpleName());
        dump(activity.getWindow().getDecorView());
        if (dialog() != null) {
            System.out.println("-- dialog");
            dump(dialog().getWindow().getDecorView());
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Prints the visible views: texts with their id names, images with their drawables' names, list rows. */
    private static void dump(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = name(view, view.getId());
        if (view instanceof ListView) {
            Adapter adapter = ((ListView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                System.out.println("  row " + i + ": " + adapter.getItem(i));
            }
            return;
        }
        if (view instanceof TextView && (!id.isEmpty() || ((TextView) view).length() > 0)) {
            System.out.println("  " + (id.isEmpty() ? "" : id + ": ") + ((TextView) view).getText());
        } else if (view instanceof ImageView && !id.isEmpty()) {
            Drawable drawable = view.getBackground() != null ? view.getBackground() : ((ImageView) view).getDrawable();
            System.out.println("  [" + id + (drawable == null ? "" : " " + name(view, shadowOf(drawable).getCreatedFromResId())) + "]");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            dump(((ViewGroup) view).getChildAt(i));
        }
    }

    private static String name(View view, int resId) {
        try {
            return resId <= 0 ? "" : view.getResources().getResourceEntryName(resId);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }
}
