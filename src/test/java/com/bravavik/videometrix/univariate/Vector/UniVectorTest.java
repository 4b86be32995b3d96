/*
 * Follows the vector pages from MainPage under Robolectric, feeding standards and samples as
 * solid-colour camera frames and opening each started Intent with open(). captureStandards() gives
 * a blank and three standards whose RGB distances from the blank are 5, 10 and 20, with
 * concentrations typed as 0 to 3. measureAndSave() samples a frame at distance 15 and saves it
 * with the tip river run. Results are read from list rows, text views, stored DataCalRes values
 * and outbox files. menu() starts from a fresh MainPage each time, so every list is built from
 * what is stored then.
 */
package com.bravavik.videometrix.univariate.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravavik.videometrix.MainPage;
import com.bravavik.videometrix.R;
import com.bravavik.videometrix.db.DataCalRes;
import com.bravavik.videometrix.db.DataControl;
import com.bravavik.videometrix.multivariate.Flow;
import com.bravavik.videometrix.univariate.UniEditPage;

import org.junit.After;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import relay.MailRelay;

/**
 * From MainPage: blank (200,200,200) and standards at distances 5, 10 and 20 for
 * concentrations 1, 2 and 3 give, by hand, slope 130/20 = 6.5, intercept (490-510)/20 = -1 and
 * r = 130/sqrt(20*875) = 0.983; a frame at distance 15 then reads (15+1)/6.5 = 2.462.
 */
@RunWith(RobolectricTestRunner.class)
public class UniVectorTest {

    /**
     * Holds the relay's outbox for the mail test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Clears the relay address so it never outlives its test.
        System.clearProperty("videometrix.relay");
    }

    @Test
    public void calibrationGivesTheBlankDistanceLineAndPlotsIt() {
        UniVectorCalibFinalPage fin = calibrate();
        // The final page prints a negative intercept as a minus and its magnitude.
        assertEquals("y = 6.500*x - 1.000 @ r = 0.983", text(fin, R.id.txtCurve));
        // Row 3 is the last standard: concentration 3 at distance sqrt(12^2 + 16^2) = 20 from the
        // blank.
        assertEquals("3.0 : 20.000", row(fin, R.id.lstView, 3).get("conc"));

        DataCalRes res = new DataControl(fin).getCalRes(fin.idRef);
        assertEquals(6.5, Double.parseDouble(res.getSlope()), 1e-9);
        assertEquals(-1.0, Double.parseDouble(res.getInter()), 1e-9);
        // The stored r is unrounded: 130 / sqrt(17500) = 0.9827.
        assertEquals(130 / Math.sqrt(17500), Double.parseDouble(res.getRegr()), 1e-9);
        // The stored blank is the first standard's colour, each channel as a decimal string.
        assertEquals("200.0", res.getBlankR());
        assertEquals("200.0", res.getBlankG());
        assertEquals("200.0", res.getBlankB());

        fin.findViewById(R.id.btnPlot).performClick();
        UniVectorEquationPlot plot = open(fin, UniVectorEquationPlot.class);
        // flag 1 marks a calibration plot; the sample plot below has 2.
        assertEquals(1, plot.flag);
        assertEquals("Calibration Vector RGB: y = 6.500*x - 1.000 @ r = 0.983", plot.title);
    }

    @Test
    public void calibrationListRefusesDeleteWhileSavedAndEditChangesAPoint() {
        // The saved analysis uses the calibration, so deleting it is refused.
        measureAndSave();
        UniVectorCalibPage list = open(menu(R.id.btnCalib), UniVectorCalibPage.class);
        // Item 2 is Delete.
        menuItem(list, 2);
        yes();
        assertEquals("Error, delete saved analysis first!", ShadowToast.getTextOfLatestToast());

        // blank off, concentration 3 -> 4: the blank is now (197,196,200), x = 1, 2, 4 against
        // y = 0, 5, 15 is y = 5x - 5 (r = 1), and the sample at distance 10 reads (10 + 5) / 5 = 3
        // (the edit opens the final page, which stores the new line and blank)
        menuItem(list, 3);
        // Item 3 opened the edit page, with one row per standard and the blank in row 0.
        UniEditPage edit = open(list, UniEditPage.class);
        android.view.ViewGroup rows = (android.view.ViewGroup) edit.findViewById(R.id.lstEdit);
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.enable)).setChecked(false);
        ((EditText) rows.getChildAt(3).findViewById(R.id.value)).setText("4");
        // Saving opens the final page, whose line already reflects the edit.
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("y = 5.000*x - 5.000 @ r = 1.000", text(open(edit, UniVectorCalibFinalPage.class), R.id.txtCurve));
        UniVectorSavedPage saved = open(menu(R.id.btnSaved), UniVectorSavedPage.class);
        // The saved analysis reopened after the edit reads 3.000, not 2.462, so it is read against
        // the edited calibration and blank.
        clickRow(saved, R.id.lstView, 0);
        assertEquals("Concentration = 3.000", row(open(saved, UniVectorSampFinalPage.class), R.id.lstView, 0).get("conc"));
    }

    @Test
    public void plotsTheTrendLineOverUnsortedStandards() {
        // standards 0, 1, 2, 0.5: the line runs from 0 towards 2 in 200 steps
        calibrate();
        UniVectorCalibPage list = open(menu(R.id.btnCalib), UniVectorCalibPage.class);
        menuItem(list, 3);
        // Row 3 set to 0.5 leaves the largest standard, 2, in the middle of the list.
        UniEditPage edit = open(list, UniEditPage.class);
        ((EditText) ((android.view.ViewGroup) edit.findViewById(R.id.lstEdit)).getChildAt(3)
                .findViewById(R.id.value)).setText("0.5");
        edit.findViewById(R.id.btnSave).performClick();
        UniVectorCalibFinalPage fin = open(edit, UniVectorCalibFinalPage.class);
        fin.findViewById(R.id.btnPlot).performClick();
        UniVectorEquationPlot plot = open(fin, UniVectorEquationPlot.class);
        assertEquals(0, plot.concf[0], 1e-9);
        // Steps are 2 / 200 = 0.01, so index 199 is 1.99. The line runs from the smallest standard
        // and stops one step short of the largest, which is found even though it is not last.
        assertEquals(2 * 199 / 200.0, plot.concf[199], 1e-9);
    }

    @Test
    public void sampleReadsTheLineAndBlankIsSavedAndOpensFromSavedList() {
        UniVectorSampFinalPage fin = measureAndSave();
        assertEquals("Concentration = 2.462", row(fin, R.id.lstView, 0).get("conc"));
        // measureAndSave confirmed the tip dialog just before, so the latest toast is the save
        // message.
        assertEquals("Success on saving data!", ShadowToast.getTextOfLatestToast());

        UniVectorSavedPage saved = open(menu(R.id.btnSaved), UniVectorSavedPage.class);
        // The tip typed in measureAndSave names the saved row.
        assertEquals("river run", row(saved, R.id.lstView, 0).get("tip"));
        clickRow(saved, R.id.lstView, 0);
        UniVectorSampFinalPage again = open(saved, UniVectorSampFinalPage.class);
        assertEquals("Concentration = 2.462", row(again, R.id.lstView, 0).get("conc"));
        // The saved page prints the line in its own form, keeping the minus inside the intercept.
        assertEquals("Y = 6.500 * X + -1.000 @ R = 0.983", text(again, R.id.txtCurve));
        clickRow(again, R.id.lstView, 0);
        UniVectorEquationPlot plot = open(again, UniVectorEquationPlot.class);
        assertEquals(2, plot.flag);
        // resX holds the sample's concentration, the x at which it is drawn on the line.
        assertEquals(2.462, plot.resX[0], 1e-3);
    }

    @Test
    public void samplesListRefusesDeleteWhileSavedAndEditRenamesAFrame() {
        measureAndSave();
        UniVectorSampPage list = open(menu(R.id.btnSamp), UniVectorSampPage.class);
        // The saved analysis uses this sampling, so deleting it is refused.
        menuItem(list, 2);
        yes();
        assertEquals("Error, delete saved analysis first!", ShadowToast.getTextOfLatestToast());

        // Item 3 edits the sampling; row 0 is its one captured frame.
        menuItem(list, 3);
        UniEditPage edit = open(list, UniEditPage.class);
        ((EditText) ((android.view.ViewGroup) edit.findViewById(R.id.lstEdit)).getChildAt(0)
                .findViewById(R.id.value)).setText("first");
        edit.findViewById(R.id.btnSave).performClick();
        // Item 0 opens the sampling to pick a calibration.
        menuItem(list, 0);
        UniVectorSampCalibPage pick = open(list, UniVectorSampCalibPage.class);
        clickRow(pick, R.id.lstView, 0);
        // The result row's name shows the new frame name after Time.
        assertEquals("Time first", row(open(pick, UniVectorSampFinalPage.class), R.id.lstView, 0).get("name"));
    }

    @Test
    public void savedAnalysisDeletedFreesTheCalibration() {
        measureAndSave();
        UniVectorSavedPage saved = open(menu(R.id.btnSaved), UniVectorSavedPage.class);
        // On the saved list, item 1 deletes the analysis.
        menuItem(saved, 1);
        yes();
        assertEquals(0, ((ListView) saved.findViewById(R.id.lstView)).getAdapter().getCount());

        UniVectorCalibPage list = open(menu(R.id.btnCalib), UniVectorCalibPage.class);
        // With no saved analysis left, the calibration can be deleted.
        menuItem(list, 2);
        yes();
        assertEquals(0, ((ListView) list.findViewById(R.id.lstview)).getAdapter().getCount());
    }

    @Test
    public void captureRecordsEachCameraFrameWithoutHoldingTheScreen() throws Exception {
        UniVectorSampPage samp = open(menu(R.id.btnSamp), UniVectorSampPage.class);
        ((Spinner) samp.findViewById(R.id.spinnerFrame)).setSelection(9); // "10": fps 100 ms
        samp.findViewById(R.id.btnCapture).performClick();
        UniVectorSampCapture cap = open(samp, UniVectorSampCapture.class);
        // The capture button must be switched on before frames are recorded.
        cap.findViewById(R.id.btnCapture).performClick();
        // Each array is one frame's R, G, B.
        long ms = Flow.framesFromCamera(cap, new int[]{10, 20, 30}, new int[]{40, 50, 60});
        assertEquals(2, cap.lista.size());
        assertEquals("10.0 30.0", cap.lista.get(0).get("R") + " " + cap.lista.get(0).get("B"));
        assertEquals("40.0 60.0", cap.lista.get(1).get("R") + " " + cap.lista.get(1).get("B"));
        // The returned milliseconds must stay under cap.fps, 100 ms at this setting.
        assertTrue(ms < cap.fps);
    }

    @Test
    public void helpShowsItsText() {
        UniVectorHelpPage help = open(menu(R.id.btnAbout), UniVectorHelpPage.class);
        // The help layout's first child is a ViewGroup whose first child is the text view.
        View root = ((android.view.ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        String shown = ((TextView) ((android.view.ViewGroup) root).getChildAt(0)).getText().toString();
        assertTrue(shown.contains("The FIRST standard MUST be the blank"));
    }

    @Test
    public void sendsLeaveMessagesInTheOutbox() throws Exception {
        File outbox = tmp.newFolder("outbox");
        MailRelay relay = Flow.relay(outbox);
        try {
            UniVectorSampFinalPage samp = measureAndSave();
            // The address is stored after the save and before the first send.
            samp.getSharedPreferences("UserInfo", 0).edit().putString("email", "ana@lab.example").commit();

            samp.findViewById(R.id.btnMail).performClick();
            Flow.sent();
            assertEquals("Email sent to ana@lab.example", ShadowToast.getTextOfLatestToast());
            UniVectorCalibPage list = open(menu(R.id.btnCalib), UniVectorCalibPage.class);
            menuItem(list, 1);
            Flow.sent();
            assertEquals("Email sent to ana@lab.example", ShadowToast.getTextOfLatestToast());
            menuItem(list, 0);
            UniVectorCalibFinalPage fin = open(list, UniVectorCalibFinalPage.class);
            fin.findViewById(R.id.btnMail).performClick();
            Flow.sent();
            assertEquals("Email sent to ana@lab.example", ShadowToast.getTextOfLatestToast());
            fin.findViewById(R.id.btnPlot).performClick();
            UniVectorEquationPlot plot = open(fin, UniVectorEquationPlot.class);
            plot.findViewById(R.id.btnMail).performClick();
            Flow.sent();
            assertEquals("Email sent to ana@lab.example", ShadowToast.getTextOfLatestToast());

            // Four messages so far: sample final page, calibration list, calibration final page
            // and plot.
            File[] files = outbox.listFiles((dir, name) -> name.endsWith(".txt"));
            assertEquals(4, files.length); // and the chart's JPEG beside its message
            for (File f : files)
                assertTrue(new String(Files.readAllBytes(f.toPath())).contains("To: ana@lab.example"));

            // the samplings list and the standards' capture page send too; the capture sends its
            // R, G and B rows only
            UniVectorSampPage samps = open(menu(R.id.btnSamp), UniVectorSampPage.class);
            // Item 1 on the samplings list is Send.
            menuItem(samps, 1);
            Flow.sent();
            assertEquals("Email sent to ana@lab.example", ShadowToast.getTextOfLatestToast());
            UniVectorCalibCapture cap = captureStandards();
            cap.findViewById(R.id.btnSend).performClick();
            Flow.sent();
            // The capture page reports in txtDebug, not in a toast.
            assertEquals("Email sent to ana@lab.example", text(cap, R.id.txtDebug));
            // No field in any message so far prints as null.
            assertFalse(Flow.outbox(outbox).contains("null"));

            // none of the sends holds the screen while the relay does not answer
            for (Runnable send : new Runnable[]{() -> samp.findViewById(R.id.btnMail).performClick(),
                    () -> menuItem(list, 1), () -> fin.findViewById(R.id.btnMail).performClick(),
                    () -> plot.findViewById(R.id.btnMail).performClick(), () -> menuItem(samps, 1),
                    () -> cap.findViewById(R.id.btnSend).performClick()})
                Flow.stalled(send);
        } finally {
            // The relay stops even when an assertion fails; tearDown clears its address.
            relay.stop();
        }
    }

    // --- the user's way through the pages ---

    private static UniVectorPage menu(int button) {
        // A fresh MainPage every time, so the vector menu's pages read what is stored now.
        MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
        main.findViewById(R.id.btnVector).performClick();
        UniVectorPage vec = open(main, UniVectorPage.class);
        // The button's page is started but not opened; callers pass the result to open().
        vec.findViewById(button).performClick();
        return vec;
    }

    private static UniVectorCalibFinalPage calibrate() {
        UniVectorCalibCapture cap = captureStandards();
        // Saving the four standards opens the final page that fits and stores the line.
        cap.findViewById(R.id.btnSave).performClick();
        return open(cap, UniVectorCalibFinalPage.class);
    }

    private static UniVectorCalibCapture captureStandards() {
        UniVectorCalibPage cal = open(menu(R.id.btnCalib), UniVectorCalibPage.class);
        ((EditText) cal.findViewById(R.id.txtLocal)).setText("Lab");
        ((EditText) cal.findViewById(R.id.txtPts)).setText("4");
        // Four points: the blank and three standards.
        cal.findViewById(R.id.btnCapture).performClick();
        UniVectorCalibCapture cap = open(cal, UniVectorCalibCapture.class);
        // Distances from the blank: (3, 4, 0) gives 5, (6, 8, 0) gives 10 and (12, 16, 0) gives
        // 20.
        int[][] rgb = {{200, 200, 200}, {197, 196, 200}, {194, 192, 200}, {188, 184, 200}};
        for (int i = 0; i < rgb.length; i++) {
            frame(cap, rgb[i]);
            ((EditText) cap.findViewById(R.id.txtConc)).setText(String.valueOf(i));
            // Concentration i is typed before each press, so the blank gets 0 and the others 1 to
            // 3.
            cap.findViewById(R.id.btnCapture).performClick();
        }
        return cap;
    }

    private static UniVectorSampFinalPage measureAndSave() {
        calibrate();
        UniVectorSampPage samp = open(menu(R.id.btnSamp), UniVectorSampPage.class);
        ((EditText) samp.findViewById(R.id.txtLocal)).setText("River");
        ((Spinner) samp.findViewById(R.id.spinnerFrame)).setSelection(9); // "10": 100 ms a frame
        samp.findViewById(R.id.btnCapture).performClick();
        UniVectorSampCapture cap = open(samp, UniVectorSampCapture.class);
        // The first press switches capture on, so the frame after it is recorded; the second press
        // comes before saving.
        cap.findViewById(R.id.btnCapture).performClick();
        frame(cap, new int[]{191, 188, 200}); // distance sqrt(81 + 144) = 15
        cap.findViewById(R.id.btnCapture).performClick();
        cap.findViewById(R.id.btnSave).performClick();
        UniVectorSampCalibPage pick = open(cap, UniVectorSampCalibPage.class);
        // Row 0 of the calibrations, the one just made.
        clickRow(pick, R.id.lstView, 0);
        UniVectorSampFinalPage fin = open(pick, UniVectorSampFinalPage.class);
        fin.findViewById(R.id.btnSave).performClick();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(tip).getView()).setText("river run");
        // Confirming the tip stores the analysis; idling runs the posted work before the toast is
        // read.
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return fin;
    }

    /**
     * Same single-colour 640 by 480 frame as the channel tests, with the values in the order
     * given.
     */
    private static void frame(Activity page, int[] rgb) {
        ((CameraBridgeViewBase) page.findViewById(R.id.openCvView))
                .deliverFrame(new Mat(480, 640, CvType.CV_8UC4, new Scalar(rgb[0], rgb[1], rgb[2], 255)));
    }

    private static <T extends Activity> T open(Activity from, Class<T> page) {
        // Reads the last Intent the page started, checks its target and builds that page from it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(page, next).setup().get();
    }

    private static void menuItem(Activity list, int item) {
        // Position 0 makes the menu item act on the first row.
        list.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
    }

    private static void yes() {
        // Confirms the latest dialog, then idles the main looper so the posted work is done.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> row(Activity page, int list, int pos) {
        // Rows are maps from field name to text, as the adapter holds them.
        return (Map<String, String>) ((ListView) page.findViewById(list)).getAdapter().getItem(pos);
    }

    private static void clickRow(Activity page, int list, int pos) {
        ListView lv = (ListView) page.findViewById(list);
        // pos serves as both position and id.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
    }

    private static String text(Activity page, int id) {
        // Reads a TextView's text as a plain String.
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
