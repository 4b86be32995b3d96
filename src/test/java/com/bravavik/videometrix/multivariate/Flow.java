package com.bravavik.videometrix.multivariate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavik.videometrix.MainPage;
import com.bravavik.videometrix.R;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import relay.MailRelay;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Steps of a user's run through the multivariate pages, shared by the job tests. */
public class Flow {

    /** MainPage, then its Multivariate button. */
    public static MultiPage multiPage() {
        return next(Robolectric.buildActivity(MainPage.class).setup().get(), MultiPage.class, "Multivariate");
    }

    /** Clicks the view with this text (none when null) and starts the page it opened. */
    public static <T extends Activity> T next(Activity from, Class<T> page, String click) {
        if (click != null)
            find(from.getWindow().getDecorView(), click).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    public static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Frames of the given colours through the camera stand-in. */
    public static void frames(Activity capture, int[]... rgb) {
        CameraBridgeViewBase camera = capture.findViewById(R.id.openCvView);
        for (int[] c : rgb)
            camera.deliverFrame(new Mat(480, 640, CvType.CV_8UC4, new Scalar(c[0], c[1], c[2], 255)));
        ShadowLooper.idleMainLooper();
    }

    /** Taps row pos of a list. */
    public static void tap(Activity page, int list, int pos) {
        ListView lv = page.findViewById(list);
        shadowOf(lv).populateItems();
        lv.performItemClick(lv.getChildAt(pos), pos, pos);
        ShadowLooper.idleMainLooper();
    }

    /** Chooses item (0 open, 1 send, 2 delete, 3 edit) of a list's context menu for row pos. */
    public static void context(Activity page, int item, final int pos) {
        page.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, pos, pos);
            }
        });
        ShadowLooper.idleMainLooper();
    }

    /** The list's Edit item, then row pos of the edit page it opens turned off. */
    public static void turnOff(Activity list, Class<? extends Activity> editPage, int pos) {
        context(list, 3, 0);
        tap(next(list, editPage, null), R.id.lstView, pos);
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.ckbEnable)).setChecked(false);
        confirm(null);
    }

    /** Field key of row pos of a list. */
    public static String row(Activity page, int list, int pos, String key) {
        return ((java.util.Map<String, String>) ((ListView) page.findViewById(list)).getAdapter().getItem(pos)).get(key);
    }

    /** Types into the latest dialog's EditText (if any) and presses its positive button. */
    public static void confirm(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null)
            ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static final AtomicInteger posts = new AtomicInteger();

    /**
     * Starts the relay stand-in, points the app at it and stores the user's e-mail. The app's
     * posts run on threads of their own, as on a phone; sent() waits for them.
     */
    public static MailRelay relay(File outbox) {
        MailRelay relay = MailRelay.start(0, outbox);
        System.setProperty("videometrix.relay", "http://127.0.0.1:" + relay.getPort());
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit()
                .putString("email", "user@example.com").commit();
        ShadowPausedAsyncTask.overrideExecutor(post -> {
            posts.incrementAndGet();
            new Thread(() -> {
                try {
                    post.run();
                } finally {
                    posts.decrementAndGet();
                }
            }).start();
        });
        return relay;
    }

    /** Waits for the posts under way, then runs their replies on the UI thread. */
    public static void sent() throws InterruptedException {
        for (int i = 0; posts.get() > 0 && i < 1000; i++)
            Thread.sleep(10);
        ShadowLooper.idleMainLooper();
    }

    /** Runs a mail action while the relay holds its reply; it fails unless the action returns at once. */
    public static void stalled(Runnable action) throws Exception {
        try (ServerSocket held = new ServerSocket(0)) {
            System.setProperty("videometrix.relay", "http://127.0.0.1:" + held.getLocalPort());
            long start = System.nanoTime();
            action.run();
            assertTrue("the screen waited for the relay", System.nanoTime() - start < 5_000_000_000L);
        } finally {
            System.clearProperty("videometrix.relay");
        }
    }

    /**
     * Frames handed in on a thread of their own, as a camera does, with the UI thread held
     * meanwhile; returns the milliseconds the UI thread then takes to run what they posted.
     */
    public static long framesFromCamera(Activity capture, int[]... rgb) throws InterruptedException {
        CameraBridgeViewBase camera = capture.findViewById(R.id.openCvView);
        Thread thread = new Thread(() -> {
            for (int[] c : rgb)
                camera.deliverFrame(new Mat(480, 640, CvType.CV_8UC4, new Scalar(c[0], c[1], c[2], 255)));
        });
        thread.start();
        thread.join();
        long start = System.nanoTime();
        ShadowLooper.idleMainLooper();
        return (System.nanoTime() - start) / 1_000_000;
    }

    /** The texts of the relay's outbox files, once the posts under way have ended. */
    public static String outbox(File outbox) throws Exception {
        sent();
        String all = "";
        for (File f : outbox.listFiles())
            if (f.getName().endsWith(".txt"))
                all += new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        return all;
    }
}
