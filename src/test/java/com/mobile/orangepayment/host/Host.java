package com.mobile.orangepayment.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobile.orangepayment.util.Apputils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part on Robolectric, for the tests and the start and example commands. It runs the
 * stand-in server of stubs/, gives the device what Robolectric lacks, and plays Android's part for
 * activities: a started activity opens on top, a finished one hands its result to the one that started
 * it for a result. After each action it idles the main looper until no request is under way.
 */
public class Host {

    public static final String DEVICE_ID = "358240051111110";

    private static Process server;

    private final Deque<Activity> activities = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    private Activity finished;
    private int toastsSeen;

    /** Starts stubs/server.py on this machine's port 443 and waits until it listens. */
    public static void startServer() throws IOException {
        server = new ProcessBuilder("python3", "stubs/server.py", "stubs/data.json", "target/tls/server.crt",
                "target/tls/server.key").redirectError(ProcessBuilder.Redirect.appendTo(new File("target/server.log"))).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        if (!"ready".equals(line)) {
            throw new IOException("the stand-in server did not start; see target/server.log");
        }
    }

    public static void stopServer() throws InterruptedException {
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
    }

    /** What Robolectric's device lacks: the permissions the AEPS library asks for and a device id. */
    public static void prepareDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);
    }

    /** The login that the larger app saves when its user signs in. */
    public static void saveLogin(String mobileNo, String password, String authKey) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Apputils.USER_NAME_PREFERENCE, mobileNo)
                .putString(Apputils.PASSWORD_PREFERENCE, password)
                .putString(Apputils.IMEI_PREFERENCE, authKey).commit();
    }

    public Activity start(Intent intent) {
        open(intent, -1);
        settle();
        return top();
    }

    /** The activity on top; null once the first one has finished. */
    public Activity top() {
        return activities.peek();
    }

    /** The first activity, once it has finished: its result is what the caller gets. */
    public Activity finished() {
        return finished;
    }

    public void tap(String label) {
        find(label).performClick();
        settle();
    }

    public void type(String label, String text) {
        ((EditText) find(label)).setText(text);
    }

    public void select(String label, String item) {
        AdapterView<?> list = (AdapterView<?>) find(label);
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.setSelection(i);
            }
        }
    }

    public void back() {
        top().onBackPressed();
        settle();
    }

    /**
     * Plays steps as a user would, each one of "tap LABEL", "type ID TEXT", "select ID ITEM" or "back",
     * separated by ';'; prints the screen and any toast at the start and after each, and saves each
     * screen as a PNG in pngDir.
     */
    public void play(String steps, File pngDir) throws IOException {
        report("start", new File(pngDir, "0.png"));
        int n = 0;
        for (String step : steps.split(";")) {
            String[] words = step.trim().split(" ", 3);
            if (words[0].equals("tap")) {
                tap(step.trim().substring(4));
            } else if (words[0].equals("type")) {
                type(words[1], words.length > 2 ? words[2] : "");
            } else if (words[0].equals("select")) {
                select(words[1], words[2]);
            } else if (words[0].equals("back")) {
                back();
            } else if (!words[0].isEmpty()) {
                throw new IllegalArgumentException("unknown step: " + step);
            } else {
                continue;
            }
            report(step.trim(), new File(pngDir, ++n + ".png"));
        }
    }

    private void report(String step, File png) throws IOException {
        System.out.println("> " + step);
        String toast = newToast();
        if (toast != null) {
            System.out.println("  toast: " + toast);
        }
        if (top() != null) {
            savePng(png);
            System.out.print(screen());
            System.out.println("  (screen saved as " + png + ")");
        }
    }

    /** The texts the top activity shows, one a line; fields show their id and their text or hint. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        if (top() != null) {
            out.append("[").append(top().getClass().getSimpleName()).append("] ").append(top().getTitle()).append('\n');
            for (View view : views(top().getWindow().getDecorView(), true, new ArrayList<View>())) {
                if (view instanceof AdapterView) {
                    out.append("  ").append(name(view)).append(": ").append(((AdapterView<?>) view).getSelectedItem()).append('\n');
                } else if (view instanceof EditText) {
                    EditText field = (EditText) view;
                    out.append("  ").append(name(view)).append(": ").append(field.length() > 0 ? field.getText() : "(" + field.getHint() + ")")
                            .append(field.getError() != null ? "  <" + field.getError() + ">" : "").append('\n');
                } else if (view instanceof TextView && ((TextView) view).length() > 0) {
                    CharSequence text = ((TextView) view).getText();
                    out.append(view instanceof Button ? "  [" + text + "]" : "  " + text).append('\n');
                }
            }
        }
        return out.toString();
    }

    /** The toast shown since the last call, or null. */
    public String newToast() {
        if (ShadowToast.shownToastCount() == toastsSeen) {
            return null;
        }
        toastsSeen = ShadowToast.shownToastCount();
        return ShadowToast.getTextOfLatestToast();
    }

    public void savePng(File file) throws IOException {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void open(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activities.push(Robolectric.buildActivity(type, intent).setup().get());
            requestCodes.push(requestCode);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, its clock in step, until nothing has moved and nothing is busy for 100 ms; 20 s at most. */
    private void settle() {
        long end = System.currentTimeMillis() + 20000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            quiet = follow() || busy() ? 0 : quiet + 1;
        }
    }

    /** Closes a finished activity and opens a started one, as Android would. */
    private boolean follow() {
        Activity top = top();
        if (top == null) {
            return false;
        }
        ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
        boolean moved = top.isFinishing();
        if (moved) {
            activities.pop();
            int requestCode = requestCodes.pop();
            if (top() == null) {
                finished = top;
            } else if (requestCode >= 0) {
                shadowOf(top()).callOnActivityResult(requestCode, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
            }
        }
        if (started != null && started.intent.getComponent() != null) {
            open(started.intent, started.requestCode);
            moved = true;
        }
        return moved;
    }

    /** A request is under way while a dialog or a progress bar shows. */
    private boolean busy() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        for (View view : views(top() == null ? null : top().getWindow().getDecorView(), false, new ArrayList<View>())) {
            if (view instanceof ProgressBar) {
                return true;
            }
        }
        return false;
    }

    private View find(String label) {
        for (View view : views(top().getWindow().getDecorView(), false, new ArrayList<View>())) {
            if (label.equals(name(view)) || view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + label + " on\n" + screen());
    }

    /** The shown text views, progress bars, lists and views with an id under root, in order; onScreen leaves out those scrolled or paged away. */
    private static List<View> views(View root, boolean onScreen, List<View> into) {
        if (root == null || !root.isShown() || onScreen && !root.getGlobalVisibleRect(new Rect())) {
            return into;
        }
        if (root instanceof TextView || root instanceof ProgressBar || root instanceof AdapterView
                || root.getId() != View.NO_ID && !(root instanceof ViewGroup)) {
            into.add(root);
        }
        if (root instanceof ViewGroup && !(root instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), onScreen, into);
            }
        }
        return into;
    }

    private static String name(View view) {
        try {
            return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
