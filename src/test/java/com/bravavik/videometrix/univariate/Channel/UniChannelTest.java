/*
 * Walks the univariate-by-channel pages from MainPage as a user would, under Robolectric. Buttons
 * are clicked, solid-colour frames are fed to the OpenCV camera view, and open() follows each
 * started Intent into the next activity with that same Intent. Calibration uses the three STD
 * colours and sampling uses the SAMPLE colour; the expected lines are recomputed by channel() and
 * fit() from the inverted colours. Results are read from list adapters, DataControl rows, toasts
 * and the relay's outbox files. Each helper that reaches a page starts from a fresh MainPage, so
 * every list is built anew from what is stored by then.
 */
package com.bravavik.videometrix.univariate.Channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravavik.videometrix.MainPage;
import com.bravavik.videometrix.R;
import com.bravavik.videometrix.db.DataCalRes;
import com.bravavik.videometrix.db.DataControl;
import com.bravavik.videometrix.multivariate.Flow;
import com.bravavik.videometrix.tools.ProcessingColor;
import com.bravavik.videometrix.univariate.UniEditPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import relay.MailRelay;

/** Univariate by channel, run from MainPage with camera frames of known colours. */
@RunWith(RobolectricTestRunner.class)
public class UniChannelTest {

    /**
     * Gives each test its own outbox folder for the relay, removed when the test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Three standards (R, G, B) at concentrations 1, 2 and 3, and one sample colour.
    static final int[][] STD = {{200, 120, 60}, {160, 100, 50}, {100, 80, 30}};
    /**
     * Inverted, this is R 75 and G 145, the values read against the calibration lines.
     */
    static final int[] SAMPLE = {180, 110, 45};
    /**
     * Stored as the user's address under the email key of UserInfo; confirmations and To: headers
     * are matched against it.
     */
    static final String EMAIL = "lab@example.org";

    @Test
    public void menuOpensEachPageAndBackReturns() {
        UniPage uni = uniPage();
        // Pages and buttons pair by index, with the help page last.
        List<Class<? extends Activity>> pages = java.util.Arrays.asList(UniCalibPage.class, UniSampPage.class, UniSavedPage.class, UniHelpPage.class);
        int[] buttons = {R.id.btnCalib, R.id.btnSamp, R.id.btnSaved, R.id.btnAbout};
        for (int i = 0; i < pages.size(); i++) {
            uni.findViewById(buttons[i]).performClick();
            Activity page = open(uni, pages.get(i));
            // Only the first three pages are pressed back, and each must start UniPage again; the
            // help page is opened but not left.
            if (i < 3) {
                page.onBackPressed();
                assertEquals(UniPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
            }
        }
        // Leaving UniPage goes to MainPage with CLEAR_TOP set, so the pages above it are dropped.
        uni.onBackPressed();
        Intent back = shadowOf(uni).getNextStartedActivity();
        assertEquals(MainPage.class.getName(), back.getComponent().getClassName());
        // Flags are a bitmask, so only that bit is tested.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void calibrationGivesTheLineOfEachChannelAndPlotsIt() {
        UniCalibFinalPage fin = calibrate("1", "2", "3");
        // By hand, channel R: y = 255 - R = 55, 95, 155 at x = 1, 2, 3: slope 300/6 = 50,
        // intercept 10/6 = 1.667, r = 300 / sqrt(6 * 15200) = 0.993.
        HashMap<String, String> eqs = equations(fin);
        assertEquals("y = 50.000*x + 1.667 @ r = 0.993", eqs.get("Channel R"));
        double[] x = {1, 2, 3};
        // canal[c] names channel c, and the loop relies on it following channel()'s order R, G, B,
        // H, S, V, L, I. The printed line for each name must therefore match fit() on that
        // channel.
        for (int c = 0; c < 8; c++)
            assertEquals(fin.canal[c], fit(x, channel(STD, c)), eqs.get("Channel " + fin.canal[c]));
        // Best channel first; the lines are stored as DataCalRes.
        ListView lv = (ListView) fin.findViewById(R.id.lstViewEq);
        // regr is the r shown in a row; each must be no smaller than the next.
        for (int i = 1; i < lv.getCount(); i++)
            assertTrue(Double.parseDouble(item(lv, i - 1).get("regr")) >= Double.parseDouble(item(lv, i).get("regr")));
        DataControl control = new DataControl(RuntimeEnvironment.getApplication());
        // The first stored line is R, though G fits best (135, 155, 175 lie on one line, r = 1),
        // so the stored order is not the sorted order of the screen.
        DataCalRes r = control.getAllCalRes(fin.idRef).get(0);
        control.close();
        assertEquals("R", r.getChan());
        assertEquals(50.0, Double.parseDouble(r.getSlope()), 1e-9);
        // The stored r keeps more places than the three shown: 100 / sqrt(2 * 5066.67) = 0.99340.
        assertEquals(0.99340, Double.parseDouble(r.getRegr()), 1e-5);

        // The sort moves rows, so R's row is looked up by name before it is clicked.
        UniEquationPlot plot = clickRow(fin, lv, rowOf(lv, "Channel R"), UniEquationPlot.class);
        assertEquals("Calibration Channel R: y = 50.000*x + 1.667 @ r = 0.993", plot.title);
    }

    @Test
    public void sampleGivesConcentrationsIsSavedAndReopens() {
        calibrate("1", "2", "3");
        UniSampFinalPage fin = sample();
        // R: (255 - 180 - 1.667) / 50 = 1.467; G: y = 20x + 115, (255 - 110 - 115) / 20 = 1.500.
        assertTrue(child(fin, "Channel R").toString().contains("Conc.: 1.467"));
        assertTrue(child(fin, "Channel G").toString().contains("Conc.: 1.500"));
        // Saving asks for a tip in a dialog; save() fills it and confirms.
        save(fin, "tip1");
        assertEquals("Success on saving data!", ShadowToast.getTextOfLatestToast());

        UniPage uni = uniPage();
        uni.findViewById(R.id.btnSaved).performClick();
        UniSavedPage saved = open(uni, UniSavedPage.class);
        ListView lv = (ListView) saved.findViewById(R.id.lstView);
        assertEquals("tip1", item(lv, 0).get("tip"));
        // Opening the saved row rebuilds the result page, whose R results must equal those just
        // shown.
        UniSampFinalPage again = clickRow(saved, lv, 0, UniSampFinalPage.class);
        assertEquals(child(fin, "Channel R"), child(again, "Channel R"));
        // Tapping a result plots the samples on that channel's line.
        ExpandableListView exp = (ExpandableListView) again.findViewById(R.id.lvExp);
        // The group must be expanded before its first child exists as a list item.
        exp.expandGroup(0);
        // Flat position 1 is group 0's first child, since the group header takes position 0.
        exp.performItemClick(exp.getExpandableListAdapter().getChildView(0, 0, true, null, exp), 1, 0);
        UniEquationPlot plot = open(again, UniEquationPlot.class);
        // 1.4667 is R's concentration, so group 0 here holds channel R.
        assertEquals(1.4667, plot.resX[0][0], 1e-4);
    }

    @Test
    public void captureRecordsEachFrameWithoutHoldingTheScreen() throws Exception {
        UniSampCapture cap = sampleCapture();
        // Each array is one frame's colour; the first two rows of lista hold R 10 and R 40.
        long ms = Flow.framesFromCamera(cap, new int[]{10, 20, 30}, new int[]{40, 50, 60});
        assertEquals("10.0", cap.lista.get(0).get("R"));
        assertEquals("40.0", cap.lista.get(1).get("R"));
        // The returned milliseconds must stay under cap.fps, the frame interval at 10 frames/s.
        assertTrue(ms < cap.fps);
    }

    @Test
    public void deleteIsRefusedWhileASavedAnalysisUsesIt() {
        calibrate("1", "2", "3");
        // A saved analysis now uses the calibration and the sampling, so neither may be deleted
        // yet.
        save(sample(), "tip1");
        UniCalibPage cal = list(R.id.btnCalib, UniCalibPage.class);
        UniSampPage samp = list(R.id.btnSamp, UniSampPage.class);
        // Item 2 is Delete; confirming it shows the refusal.
        menu(cal, 2);
        yes();
        assertEquals("Error, delete saved analysis first!", ShadowToast.getTextOfLatestToast());
        menu(samp, 2);
        yes();
        assertEquals("Error, delete saved analysis first!", ShadowToast.getTextOfLatestToast());

        // The saved analysis goes first. On this list item 1 deletes it, as the empty list shows.
        UniSavedPage saved = list(R.id.btnSaved, UniSavedPage.class);
        menu(saved, 1);
        yes();
        assertEquals(0, ((ListView) saved.findViewById(R.id.lstView)).getCount());
        // The pages opened earlier keep working; with the analysis gone, both deletes succeed and
        // empty their lists.
        menu(cal, 2);
        yes();
        assertEquals(0, ((ListView) cal.findViewById(R.id.lstview)).getCount());
        menu(samp, 2);
        yes();
        assertEquals(0, ((ListView) samp.findViewById(R.id.lstview)).getCount());
    }

    @Test
    public void editChangesPointsAndTheFinalPagesFollow() throws Exception {
        calibrate("1", "2", "3");
        UniCalibPage cal = list(R.id.btnCalib, UniCalibPage.class);
        // Item 3 opens the edit page for the first calibration.
        menu(cal, 3);
        UniEditPage edit = open(cal, UniEditPage.class);
        LinearLayout rows = (LinearLayout) edit.findViewById(R.id.lstEdit);
        ((CheckBox) rows.getChildAt(1).findViewById(R.id.enable)).setChecked(false);
        ((EditText) rows.getChildAt(2).findViewById(R.id.value)).setText("5");
        // Saving with row 1 (concentration 2) off and row 2 set to 5 finishes the edit page.
        edit.findViewById(R.id.btnSave).performClick();
        assertTrue(edit.isFinishing());
        // The edit opens the final page, which stores the new lines: R now from (1, 55) and
        // (5, 155), slope 25, intercept 30.
        UniCalibFinalPage fin = open(edit, UniCalibFinalPage.class);
        assertEquals("y = 25.000*x + 30.000 @ r = 1.000", equations(fin).get("Channel R"));

        sample();
        UniSampPage samp = list(R.id.btnSamp, UniSampPage.class);
        menu(samp, 3);
        edit = open(samp, UniEditPage.class);
        rows = (LinearLayout) edit.findViewById(R.id.lstEdit);
        // One row per frame that sample() captured.
        assertEquals(2, rows.getChildCount());
        ((EditText) rows.getChildAt(0).findViewById(R.id.value)).setText("first");
        ((CheckBox) rows.getChildAt(1).findViewById(R.id.enable)).setChecked(false);
        // Saves with the first frame renamed and the second switched off.
        edit.findViewById(R.id.btnSave).performClick();
        // Item 0 opens the sampling and lets the user pick a calibration.
        menu(samp, 0);
        UniSampCalibPage pick = open(samp, UniSampCalibPage.class);
        // The only calibration, as edited, is row 0.
        UniSampFinalPage res = clickRow(pick, (ListView) pick.findViewById(R.id.lstView), 0, UniSampFinalPage.class);
        // (75 - 30) / 25 = 1.8 for the one frame left.
        assertEquals("[Time: first Conc.: 1.800]", child(res, "Channel R").toString());
        // The list returned to, its row still at 2 frames, sends the enabled frame only.
        File outbox = tmp.newFolder();
        // Flow.relay starts a relay writing into this folder; the address is cleared again below.
        MailRelay relay = Flow.relay(outbox);
        // Item 1 sends the sampling by mail.
        menu(samp, 1);
        Flow.sent();
        relay.stop();
        // No @After in this class clears the address, so it is cleared by hand before the next
        // test.
        System.clearProperty("videometrix.relay");
        String mail = Flow.outbox(outbox);
        // The mail is the failure message. The row for frame 1 must show the new name, and no
        // field may print as null.
        assertTrue(mail, mail.contains("\nname_1 - first\t\n") && !mail.contains("null"));
    }

    @Test
    public void sendsLeaveMessagesInTheRelayOutbox() throws Exception {
        File outbox = tmp.newFolder();
        MailRelay relay = Flow.relay(outbox);
        try {
            // The address must be stored before any send. Without it the pages show the Settings
            // toast instead, as checksRefuseBadInput shows.
            RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE)
                    .edit().putString("email", EMAIL).commit();
            UniCalibCapture cap = capture("1", "2", "3");
            // The capture page sends before saving and reports in txtDebug rather than a toast.
            cap.findViewById(R.id.btnSend).performClick();
            // Flow.sent() comes between each send and its check.
            Flow.sent();
            assertEquals("Email sent to " + EMAIL, ((TextView) cap.findViewById(R.id.txtDebug)).getText().toString());
            // Saving after the send still opens the final page.
            cap.findViewById(R.id.btnSave).performClick();
            UniCalibFinalPage fin = open(cap, UniCalibFinalPage.class);
            fin.findViewById(R.id.btnMail).performClick();
            Flow.sent();
            assertEquals("Email sent to " + EMAIL, ShadowToast.getTextOfLatestToast());
            ListView lv = (ListView) fin.findViewById(R.id.lstViewEq);
            // Row 0 is the best-fitting channel after the sort.
            UniEquationPlot plot = clickRow(fin, lv, 0, UniEquationPlot.class);
            plot.findViewById(R.id.btnMail).performClick();
            Flow.sent();
            assertEquals("Email sent to " + EMAIL, ShadowToast.getTextOfLatestToast());
            UniCalibPage cal = list(R.id.btnCalib, UniCalibPage.class);
            // Item 1 on the calibration list is Send.
            menu(cal, 1);
            Flow.sent();
            assertEquals("Email sent to " + EMAIL, ShadowToast.getTextOfLatestToast());
            UniSampFinalPage res = sample();
            res.findViewById(R.id.btnMail).performClick();
            Flow.sent();
            assertEquals("Email sent to " + EMAIL, ShadowToast.getTextOfLatestToast());
            UniSampPage samp = list(R.id.btnSamp, UniSampPage.class);
            menu(samp, 1);
            Flow.sent();
            assertEquals("Email sent to " + EMAIL, ShadowToast.getTextOfLatestToast());
            // No send holds the screen while the relay holds its reply.
            Flow.stalled(() -> cap.findViewById(R.id.btnSend).performClick());
            Flow.stalled(() -> fin.findViewById(R.id.btnMail).performClick());
            Flow.stalled(() -> plot.findViewById(R.id.btnMail).performClick());
            Flow.stalled(() -> menu(cal, 1));
            Flow.stalled(() -> res.findViewById(R.id.btnMail).performClick());
            Flow.stalled(() -> menu(samp, 1));
        } finally {
            // The address is cleared and the relay stopped even when an assertion fails.
            System.clearProperty("videometrix.relay");
            relay.stop();
        }
        int messages = 0;
        // Image files are skipped; only message files are counted, and each must be addressed to
        // EMAIL.
        for (File f : outbox.listFiles())
            if (!f.getName().endsWith(".jpg")) {
                assertTrue(new String(Files.readAllBytes(f.toPath())).contains("To: " + EMAIL));
                messages++;
            }
        // Six messages, one per send confirmed above.
        assertEquals(6, messages);
    }

    @Test
    public void checksRefuseBadInput() {
        UniCalibPage cal = list(R.id.btnCalib, UniCalibPage.class);
        ((EditText) cal.findViewById(R.id.txtPts)).setText("1");
        // One point is refused, because a line needs at least two.
        cal.findViewById(R.id.btnCapture).performClick();
        assertEquals("Please, at least two samples are required!", ShadowToast.getTextOfLatestToast());
        ((EditText) cal.findViewById(R.id.txtPts)).setText("");
        cal.findViewById(R.id.btnCapture).performClick();
        // An empty count gets the invalid-number message.
        assertEquals("Please, insert a valid number!", ShadowToast.getTextOfLatestToast());
        ((EditText) cal.findViewById(R.id.txtPts)).setText("99999999999");
        cal.findViewById(R.id.btnCapture).performClick();
        // Eleven nines, past the int maximum 2147483647, get the same message as an empty field.
        assertEquals("Please, insert a valid number!", ShadowToast.getTextOfLatestToast());

        ((EditText) cal.findViewById(R.id.txtPts)).setText("2");
        cal.findViewById(R.id.btnCapture).performClick();
        UniCalibCapture cap = open(cal, UniCalibCapture.class);
        frame(cap, STD[0]);
        // Pressing capture with no concentration typed is refused.
        cap.findViewById(R.id.btnCapture).performClick();
        assertEquals("Please inform sample concentration!", ShadowToast.getTextOfLatestToast());
        // The counter stays at 1/2, so no standard was recorded.
        assertEquals("1/2", ((TextView) cap.findViewById(R.id.txtCount)).getText().toString());

        // No e-mail in Settings.
        UniCalibFinalPage fin = calibrate("1", "2", "3");
        // Nothing was stored under the email key in this test, so mailing is refused.
        fin.findViewById(R.id.btnMail).performClick();
        assertEquals("Please go to Settings and inform email account!", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers: the user's way through the pages ----

    static <T extends Activity> T open(Activity from, Class<T> cls) {
        // Takes the Intent the page last started, checks its target class, and builds that
        // activity from the same Intent so its extras reach the new page. setup() runs it through
        // create, start and resume.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    static UniPage uniPage() {
        // A fresh MainPage each time, so the univariate menu and the pages below it are built from
        // what is stored now.
        MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
        main.findViewById(R.id.btnUni).performClick();
        return open(main, UniPage.class);
    }

    static <T extends Activity> T list(int button, Class<T> cls) {
        UniPage uni = uniPage();
        // button picks the list page, and cls must be the page that button starts or open fails.
        uni.findViewById(button).performClick();
        return open(uni, cls);
    }

    static UniCalibFinalPage calibrate(String... conc) {
        // Captures one standard per concentration; saving then opens the final page that fits and
        // stores the lines.
        UniCalibCapture cap = capture(conc);
        cap.findViewById(R.id.btnSave).performClick();
        return open(cap, UniCalibFinalPage.class);
    }

    static UniCalibCapture capture(String... conc) {
        UniCalibPage cal = list(R.id.btnCalib, UniCalibPage.class);
        ((EditText) cal.findViewById(R.id.txtLocal)).setText("Lab");
        ((EditText) cal.findViewById(R.id.txtPts)).setText(String.valueOf(conc.length));
        // The point count typed equals the number of concentrations, so the capture page expects
        // exactly that many standards.
        cal.findViewById(R.id.btnCapture).performClick();
        UniCalibCapture cap = open(cal, UniCalibCapture.class);
        for (int i = 0; i < conc.length; i++) {
            // Standard i gets STD[i], so at most three concentrations can be given.
            frame(cap, STD[i]);
            ((EditText) cap.findViewById(R.id.txtConc)).setText(conc[i]);
            cap.findViewById(R.id.btnCapture).performClick();
        }
        return cap;
    }

    /** Two frames of SAMPLE at 10 frames/s, measured against the newest calibration. */
    static UniSampFinalPage sample() {
        UniSampCapture cap = sampleCapture();
        frame(cap, SAMPLE);
        frame(cap, SAMPLE);
        // Second press of the button that sampleCapture pressed once; the two frames fall between
        // the presses.
        cap.findViewById(R.id.btnCapture).performClick();
        cap.findViewById(R.id.btnSave).performClick();
        UniSampCalibPage pick = open(cap, UniSampCalibPage.class);
        return clickRow(pick, (ListView) pick.findViewById(R.id.lstView), 0, UniSampFinalPage.class);
    }

    /** The sample capture page at 10 frames/s, capture switched on. */
    static UniSampCapture sampleCapture() {
        UniSampPage samp = list(R.id.btnSamp, UniSampPage.class);
        ((Spinner) samp.findViewById(R.id.spinnerFrame)).setSelection(9);
        samp.findViewById(R.id.btnCapture).performClick();
        UniSampCapture cap = open(samp, UniSampCapture.class);
        cap.findViewById(R.id.btnCapture).performClick();
        return cap;
    }

    static void save(UniSampFinalPage fin, String tip) {
        // Saving opens a dialog whose view is the tip field; the text is typed into it and
        // confirmed.
        fin.findViewById(R.id.btnSave).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(tip);
        yes();
    }

    /**
     * Feeds one 640 by 480 frame of a single colour, alpha 255, with the values in the order
     * given, so the page reads rgb[0] as R.
     */
    static void frame(Activity cap, int[] rgb) {
        ((CameraBridgeViewBase) cap.findViewById(R.id.openCvView))
                .deliverFrame(new Mat(480, 640, CvType.CV_8UC4, new Scalar(rgb[0], rgb[1], rgb[2], 255)));
    }

    static void yes() {
        // Confirms the newest dialog. Idling the main looper then runs the work it posted before
        // the caller checks results.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long press on the first row, then the context menu item (Open, Send, Delete, Edit). */
    static void menu(Activity page, int itemId) {
        // Position 0 makes the item act on the first row; no target view is needed.
        page.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
    }

    static <T extends Activity> T clickRow(Activity page, ListView lv, int pos, Class<T> cls) {
        // Builds the row's view from the adapter and uses pos as both position and id.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        return open(page, cls);
    }

    @SuppressWarnings("unchecked")
    static HashMap<String, String> item(ListView lv, int pos) {
        // Rows are maps from field name to text.
        return (HashMap<String, String>) lv.getAdapter().getItem(pos);
    }

    static int rowOf(ListView lv, String canal) {
        for (int i = 0; i < lv.getCount(); i++)
            if (item(lv, i).get("canal").equals(canal))
                return i;
        // -1 when no row has that channel name.
        return -1;
    }

    static HashMap<String, String> equations(UniCalibFinalPage fin) {
        ListView lv = (ListView) fin.findViewById(R.id.lstViewEq);
        HashMap<String, String> eqs = new HashMap<>();
        // Keys are the canal texts, such as Channel R.
        for (int i = 0; i < lv.getCount(); i++)
            eqs.put(item(lv, i).get("canal"), item(lv, i).get("equation"));
        return eqs;
    }

    static List<String> child(UniSampFinalPage fin, String canal) {
        // Headers start with the channel name and a newline; null is returned when none matches.
        for (String header : fin.listDataHeader)
            if (header.startsWith(canal + "\n"))
                return fin.listDataChild.get(header);
        return null;
    }

    /** Channel c of the inverted colours (255 - R, G, B and their H, S, V, L, I). */
    static double[] channel(int[][] rgb, int c) {
        double[] y = new double[rgb.length];
        for (int i = 0; i < rgb.length; i++) {
            // Inverts first, so 200 becomes 55; the colour spaces are then taken from the inverted
            // values.
            double r = 255 - rgb[i][0], g = 255 - rgb[i][1], b = 255 - rgb[i][2];
            ProcessingColor p = ProcessingColor.FromRgb(r, g, b);
            y[i] = new double[]{r, g, b, p.H, p.S, p.V, p.L, p.I}[c];
        }
        return y;
    }

    /** Least squares on centred values, printed as the final page prints a line. */
    static String fit(double[] x, double[] y) {
        double mx = 0, my = 0, sxy = 0, sxx = 0, syy = 0;
        for (int i = 0; i < x.length; i++) {
            // Means are summed in parts, each term divided by the count.
            mx += x[i] / x.length;
            my += y[i] / x.length;
        }
        for (int i = 0; i < x.length; i++) {
            // Centred sums: for R, mx 2 and my 101.667 give sxy 100 and sxx 2.
            sxy += (x[i] - mx) * (y[i] - my);
            sxx += (x[i] - mx) * (x[i] - mx);
            syy += (y[i] - my) * (y[i] - my);
        }
        // For R: slope 100 / 2 = 50, intercept 101.667 - 100 = 1.667.
        double a = sxy / sxx, b = my - a * mx;
        // The sign is printed apart from |b|, so an intercept of exactly 0 prints with a minus. r
        // is sxy / sqrt(sxx * syy), and the default locale sets the decimal mark.
        return String.format(Locale.getDefault(), "y = %.3f*x %s %.3f @ r = %.3f", a, b > 0 ? "+" : "-",
                Math.abs(b), sxy / Math.sqrt(sxx * syy));
    }
}
