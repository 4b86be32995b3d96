/*
 * Runs PLS jobs end to end through the Flow steps. Calibrations are captured from standard colours
 * of known concentration, and their R2, explained proportions and leave-one-out RMSECV are
 * checked. Mails are sent from the capture, final, plot and sample pages through the relay, each
 * also checked not to hold the UI thread while the relay holds its reply. Samples are predicted
 * against a saved calibration, and the lists' delete, edit, send and copy to the univariate
 * RGB-vector calibration are exercised. Tests that start the relay have it stopped and the relay
 * property cleared in tearDown.
 */
package com.bravavik.videometrix.pls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravavik.videometrix.MainPage;
import com.bravavik.videometrix.R;
import com.bravavik.videometrix.multivariate.Flow;
import com.bravavik.videometrix.univariate.UniEditPage;
import com.bravavik.videometrix.univariate.Vector.UniVectorCalibFinalPage;
import com.bravavik.videometrix.univariate.Vector.UniVectorCalibPage;
import com.bravavik.videometrix.univariate.Vector.UniVectorPage;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import relay.MailRelay;

@RunWith(RobolectricTestRunner.class)
public class PlsJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MailRelay relay;

    @After
    public void tearDown() {
        if (relay != null)
            relay.stop();
        System.clearProperty("videometrix.relay");
    }

    // the colour of concentration c: every channel linear in c
    private static int[] colour(double c) {
        // For example c = 1 gives (60, 170, 70) and c = 2.5 gives (120, 125, 100). The cast
        // truncates, but for whole and half concentrations the values come out exact.
        return new int[]{(int) (40 * c + 20), (int) (200 - 30 * c), (int) (20 * c + 50)};
    }

    private static MultiPlsPage plsPage() {
        return Flow.next(Flow.multiPage(), MultiPlsPage.class, "PLS");
    }

    /**
     * Row 0 of this list is a header, so the first sample's prediction is in row 1.
     */
    private static String predicted(Activity page, int row) {
        ListView list = page.findViewById(R.id.lstViewOutSamp);
        return ((Map<String, String>) list.getAdapter().getItem(row)).get("predict");
    }

    // the capture of a calibration on R, G, B of standards 1, 2, 3... of these colours
    private static MultiPlsCalibCapture capture(int[]... colours) {
        MultiPlsCalibPage calib = Flow.next(plsPage(), MultiPlsCalibPage.class, "New calibration");
        ((EditText) calib.findViewById(R.id.txtPts)).setText(String.valueOf(colours.length));
        for (int id : new int[]{R.id.ckbH, R.id.ckbS, R.id.ckbV, R.id.ckbL, R.id.ckbI})
            ((CheckBox) calib.findViewById(id)).setChecked(false);
        MultiPlsCalibCapture capture = Flow.next(calib, MultiPlsCalibCapture.class, "Capture");
        // Standard c's frame is delivered before its concentration is typed and Capture clicked,
        // so the click records the colour just shown, with concentration c.
        for (int c = 1; c <= colours.length; c++) {
            Flow.frames(capture, colours[c - 1]);
            ((EditText) capture.findViewById(R.id.txtConc)).setText(String.valueOf(c));
            capture.findViewById(R.id.btnCapture).performClick();
        }
        return capture;
    }

    private static MultiPlsCalibFinalPage calibration(int[]... colours) {
        return Flow.next(capture(colours), MultiPlsCalibFinalPage.class, "Save");
    }

    // at the top factor X, the predictor, is all explained and Y, the dependent, as far as R2 says
    private static void assertTopFactor(Activity page, int r2) {
        ((SeekBar) page.findViewById(R.id.seekbar)).setProgress(3);
        // Progress 3 selects factor 3, the top factor for three channels; row 3 of the proportions
        // list holds it.
        assertEquals("100.00", Flow.row(page, R.id.lstViewProp, 3, "predictor"));
        double top = Double.parseDouble(((EditText) page.findViewById(r2)).getText().toString());
        // R2 times 100 at two decimals; for example an R2 of 0.97 must read "97.00".
        assertEquals(String.format("%.2f", top * 100), Flow.row(page, R.id.lstViewProp, 3, "dependent"));
    }

    /**
     * The computation runs after the dialog is confirmed. The loop polls up to 100 times at 50 ms,
     * about five seconds, while the button still reads "Proc…", idling the main looper each time
     * so the finished result can be posted to the button. The button's text is then the RMSECV
     * value.
     */
    private static double rmsecv(MultiPlsCalibFinalPage fin) throws Exception {
        Button cv = fin.findViewById(R.id.btnRMSECV);
        cv.performClick();
        Flow.confirm(null);
        for (int i = 0; i < 100 && cv.getText().toString().startsWith("Proc"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return Double.parseDouble(cv.getText().toString());
    }

    @Test
    public void rmsecvAtTheTopFactorLeavesEachStandardOut() throws Exception {
        MultiPlsCalibFinalPage fin = calibration(new int[]{60, 170, 72}, new int[]{104, 138, 88},
                new int[]{137, 112, 113}, new int[]{182, 78, 128}, new int[]{219, 52, 151});
        ((SeekBar) fin.findViewById(R.id.seekbar)).setProgress(3);
        // three factors on three channels is least squares: leave-one-out by hand gives 0.01818
        assertEquals(0.01818, rmsecv(fin), 1e-5);
        // four standards: the top factor 3 is above the 2 that three left-in standards hold, and
        // each left-out model takes its own 2; mean-centred by hand 0.00983
        fin = calibration(new int[]{60, 170, 72}, new int[]{104, 138, 88}, new int[]{137, 112, 113},
                new int[]{182, 78, 128});
        ((SeekBar) fin.findViewById(R.id.seekbar)).setProgress(3);
        // Both checks allow 1e-5 around the leave-one-out values worked out by hand.
        assertEquals(0.00983, rmsecv(fin), 1e-5);
    }

    @Test
    public void proportionsFramesAndMailsOfThePagesOfOneAnalysis() throws Exception {
        File outbox = tmp.newFolder("outbox");
        // The relay starts before capture, since the capture page's own Send is the first mail.
        relay = Flow.relay(outbox);
        // standards 1 to 5 off any plane: the top factor leaves Y a residual (R2 0.97)
        MultiPlsCalibCapture capture = capture(new int[]{50, 50, 50}, new int[]{60, 40, 55},
                new int[]{45, 70, 52}, new int[]{80, 45, 60}, new int[]{52, 58, 90});
        capture.findViewById(R.id.btnSend).performClick();
        Flow.sent();
        // The capture page reports the sent mail in its txtDebug view, not in a toast.
        assertEquals("Email sent to user@example.com", ((TextView) capture.findViewById(R.id.txtDebug)).getText().toString());
        MultiPlsCalibFinalPage fin = Flow.next(capture, MultiPlsCalibFinalPage.class, "Save");
        // These standards are off any plane, so X is fully explained at the top factor while Y
        // stops at the page's R2.
        assertTopFactor(fin, R.id.txtR2);
        // Email is found by its text, not by an id.
        Flow.find(fin.getWindow().getDecorView(), "Email").performClick();
        MultiPlsPlot plot = Flow.next(fin, MultiPlsPlot.class, "Plot");
        plot.findViewById(R.id.btnMail).performClick();
        // The info mail and the chart mail both reach the outbox once the posts under way end.
        String mails = Flow.outbox(outbox);
        assertTrue(mails.contains("Subject: Multivariate PLS Calibration Info") && mails.contains("Subject: Multivariate chart"));
        assertEquals("Email sent to user@example.com", ShadowToast.getTextOfLatestToast());
        Flow.find(fin.getWindow().getDecorView(), "Save").performClick();
        // The calibration is saved under a name, so the sample's calibration picker below lists it
        // in row 0.
        Flow.confirm("off a plane");

        // frames from the camera's own thread: each recorded as it came, none waited for on the UI thread
        MultiPlsSampCapture samp = Flow.next(Flow.next(plsPage(), MultiPlsSampPage.class, "New sample"),
                MultiPlsSampCapture.class, "Capture");
        samp.findViewById(R.id.btnCapture).performClick();
        // Both frames come from the camera's thread, and each must be recorded in order.
        long ms = Flow.framesFromCamera(samp, new int[]{10, 20, 30}, new int[]{40, 50, 60});
        assertEquals("10.0", samp.lista.get(0).get("R"));
        assertEquals("40.0", samp.lista.get(1).get("R"));
        // The UI thread's run of the posted work must take fewer milliseconds than samp.fps holds.
        assertTrue(ms < samp.fps);
        samp.findViewById(R.id.btnCapture).performClick();
        // Save on a sample opens the choice of calibration; row 0 is the one just saved.
        MultiPlsSampCalPage pick = Flow.next(samp, MultiPlsSampCalPage.class, "Save");
        Flow.tap(pick, R.id.lstView, 0);
        MultiPlsSampFinalPage result = Flow.next(pick, MultiPlsSampFinalPage.class, null);
        // The sample's result page shows that calibration's proportions, with R2 in txtR2c.
        assertTopFactor(result, R.id.txtR2c);
        Flow.find(result.getWindow().getDecorView(), "Email").performClick();
        assertTrue(Flow.outbox(outbox).contains("Subject: Multivariate PLS Sampling Info"));

        // All four mail actions are repeated with the reply held; each must return within five
        // seconds.
        Flow.stalled(() -> capture.findViewById(R.id.btnSend).performClick());
        Flow.stalled(() -> Flow.find(fin.getWindow().getDecorView(), "Email").performClick());
        Flow.stalled(() -> plot.findViewById(R.id.btnMail).performClick());
        Flow.stalled(() -> Flow.find(result.getWindow().getDecorView(), "Email").performClick());
    }

    @Test
    public void calibrationPredictsSamplesAndBothAreSavedAndListed() throws Exception {
        // Every channel is linear in concentration, so R2 is about 1 and the leave-one-out error
        // stays below 0.1.
        MultiPlsCalibFinalPage fin = calibration(colour(1), colour(2), colour(3), colour(4));
        assertEquals(1.0, Double.parseDouble(((EditText) fin.findViewById(R.id.txtR2)).getText().toString()), 0.01);
        assertTrue(rmsecv(fin) < 0.1);

        Flow.next(fin, MultiPlsPlot.class, "Plot");
        Flow.find(fin.getWindow().getDecorView(), "Save").performClick();
        Flow.confirm("linear");
        assertEquals("Success on saving data!", ShadowToast.getTextOfLatestToast());

        // a sample of two frames, concentrations 2.5 and 1.5, against the saved calibration
        MultiPlsSampPage samp = Flow.next(plsPage(), MultiPlsSampPage.class, "New sample");
        ((Spinner) samp.findViewById(R.id.spinnerFrame)).setSelection(1);
        MultiPlsSampCapture sampCapture = Flow.next(samp, MultiPlsSampCapture.class, "Capture");
        sampCapture.findViewById(R.id.btnCapture).performClick();
        // Both frames fall between the start and stop clicks, so the sample holds two frames.
        Flow.frames(sampCapture, colour(2.5), colour(1.5));
        sampCapture.findViewById(R.id.btnCapture).performClick();
        MultiPlsSampCalPage pick = Flow.next(sampCapture, MultiPlsSampCalPage.class, "Save");
        Flow.tap(pick, R.id.lstView, 0);
        MultiPlsSampFinalPage result = Flow.next(pick, MultiPlsSampFinalPage.class, null);
        // Rows 1 and 2 are the two frames' predictions. Colours of 2.5 and 1.5 on the
        // calibration's line must predict those concentrations within 0.05.
        assertEquals(2.5, Double.parseDouble(predicted(result, 1)), 0.05);
        assertEquals(1.5, Double.parseDouble(predicted(result, 2)), 0.05);
        Flow.find(result.getWindow().getDecorView(), "Save").performClick();
        Flow.confirm("two frames");

        MultiPlsSavedPage saved = Flow.next(plsPage(), MultiPlsSavedPage.class, "Saved analyses");
        Flow.tap(saved, R.id.lstView, 0);
        // Reopened from the saved list, the analysis shows the same prediction text.
        assertEquals(predicted(result, 1), predicted(Flow.next(saved, MultiPlsSampFinalPage.class, null), 1));

        // lists: delete refused while saved, edit opens, send reaches the relay
        MultiPlsSampPage samples = Flow.next(plsPage(), MultiPlsSampPage.class, "New sample");
        // Item 2 is delete. It is refused while a saved analysis uses this sample.
        Flow.context(samples, 2, 0);
        Flow.confirm(null);
        assertEquals("Error, delete saved analysis first!", ShadowToast.getTextOfLatestToast());
        // the second frame turned off: the header and one prediction
        Flow.turnOff(samples, MultiPlsEditPage.class, 1);
        // Item 0 opens the sample again through the calibration picker.
        Flow.context(samples, 0, 0);
        MultiPlsSampCalPage reopen = Flow.next(samples, MultiPlsSampCalPage.class, null);
        Flow.tap(reopen, R.id.lstView, 0);
        ListView out = Flow.next(reopen, MultiPlsSampFinalPage.class, null).findViewById(R.id.lstViewOutSamp);
        // The header plus the one prediction left after the second frame was turned off.
        assertEquals(2, out.getAdapter().getCount());

        MultiPlsCalibResult calibrations = Flow.next(plsPage(), MultiPlsCalibResult.class, "Calibrations");
        // Deleting the calibration is refused for the same reason as deleting the sample.
        Flow.context(calibrations, 2, 0);
        Flow.confirm(null);
        assertEquals("Error, delete saved analysis first!", ShadowToast.getTextOfLatestToast());
        File outbox = tmp.newFolder("outbox");
        // The relay is started only now, for the list sends.
        relay = Flow.relay(outbox);
        Flow.context(calibrations, 1, 0);
        assertTrue(Flow.outbox(outbox).contains("To: user@example.com"));
        // The calibration send shows its toast once its reply has run.
        assertEquals("Email sent to user@example.com", ShadowToast.getTextOfLatestToast());
        Flow.context(samples, 1, 0);
        Flow.sent(); // the frames read, then their post
        assertTrue(Flow.outbox(outbox).contains("Subject: Multivariate PLS samples"));
        Flow.stalled(() -> Flow.context(calibrations, 1, 0));
        Flow.stalled(() -> Flow.context(samples, 1, 0));

        // the saved analysis deleted, the calibration goes too
        saved = Flow.next(plsPage(), MultiPlsSavedPage.class, "Saved analyses");
        // On the saved-analyses page, item 1 with its confirmation removes the saved analysis,
        // which frees the calibration for deletion.
        Flow.context(saved, 1, 0);
        Flow.confirm(null);
        Flow.context(calibrations, 2, 0);
        Flow.confirm(null);
        // After the delete the calibrations list is empty, so the refresh follows the
        // confirmation.
        assertEquals(0, ((ListView) calibrations.findViewById(R.id.lstview)).getAdapter().getCount());
    }

    @Test
    public void calibrationCopiedToVectorOpensThereWithItsPoints() {
        calibration(colour(1), colour(2), colour(3), colour(4));
        // Item 5 of the calibrations menu copies the calibration to the univariate RGB-vector
        // calibration.
        Flow.context(Flow.next(plsPage(), MultiPlsCalibResult.class, "Calibrations"), 5, 0);
        assertEquals("Data copied successfully!", ShadowToast.getTextOfLatestToast());

        // A fresh MainPage, since the way to the vector pages starts there.
        MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
        UniVectorCalibPage vector = Flow.next(Flow.next(main, UniVectorPage.class, "Univariate by RGB vector"),
                UniVectorCalibPage.class, "Calibration");
        // Item 3 opens the copied calibration's edit page.
        Flow.context(vector, 3, 0);
        LinearLayout rows = Flow.next(vector, UniEditPage.class, null).findViewById(R.id.lstEdit);
        // The fourth row exists and is labelled "#4 Conc.:", so all four standards were copied.
        assertEquals("#4 Conc.:", ((TextView) rows.getChildAt(3).findViewById(R.id.index)).getText().toString());
        // the first standard is the blank; each next one is (40, -30, 20) further: sqrt(2900)
        Flow.context(vector, 0, 0);
        UniVectorCalibFinalPage fin = Flow.next(vector, UniVectorCalibFinalPage.class, null);
        // The distance from the blank is sqrt(40² + 30² + 20²) = sqrt(2900) = 53.852 per unit of
        // concentration, and it is zero at concentration 1. That gives y = 53.852·(x − 1), with r
        // = 1 since the points are exactly linear.
        assertEquals("y = 53.852*x - 53.852 @ r = 1.000", ((TextView) fin.findViewById(R.id.txtCurve)).getText().toString());
    }
}
