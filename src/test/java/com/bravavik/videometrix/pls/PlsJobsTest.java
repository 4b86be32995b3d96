package com.bravavik.videometrix.pls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.multivariate.Flow;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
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
        return new int[]{(int) (40 * c + 20), (int) (200 - 30 * c), (int) (20 * c + 50)};
    }

    private static MultiPlsPage plsPage() {
        return Flow.next(Flow.multiPage(), MultiPlsPage.class, "PLS");
    }

    private static String predicted(Activity page, int row) {
        ListView list = page.findViewById(R.id.lstViewOutSamp);
        return ((Map<String, String>) list.getAdapter().getItem(row)).get("predict");
    }

    @Test
    public void calibrationPredictsSamplesAndBothAreSavedAndListed() throws Exception {
        MultiPlsCalibPage calib = Flow.next(plsPage(), MultiPlsCalibPage.class, "New calibration");
        ((EditText) calib.findViewById(R.id.txtPts)).setText("4");
        for (int id : new int[]{R.id.ckbH, R.id.ckbS, R.id.ckbV, R.id.ckbL, R.id.ckbI})
            ((CheckBox) calib.findViewById(id)).setChecked(false);
        MultiPlsCalibCapture capture = Flow.next(calib, MultiPlsCalibCapture.class, "Capture");
        for (int c = 1; c <= 4; c++) {
            Flow.frames(capture, colour(c));
            ((EditText) capture.findViewById(R.id.txtConc)).setText(String.valueOf(c));
            capture.findViewById(R.id.btnCapture).performClick();
        }
        MultiPlsCalibFinalPage fin = Flow.next(capture, MultiPlsCalibFinalPage.class, "Save");
        assertEquals(1.0, Double.parseDouble(((EditText) fin.findViewById(R.id.txtR2)).getText().toString()), 0.01);

        Button cv = fin.findViewById(R.id.btnRMSECV);
        cv.performClick();
        Flow.confirm(null);
        for (int i = 0; i < 100 && cv.getText().toString().startsWith("Proc"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(cv.getText().toString(), Double.parseDouble(cv.getText().toString()) < 0.1);

        Flow.next(fin, MultiPlsPlot.class, "Plot");
        Flow.find(fin.getWindow().getDecorView(), "Save").performClick();
        Flow.confirm("linear");
        assertEquals("Success on saving data!", ShadowToast.getTextOfLatestToast());

        // a sample of two frames, concentrations 2.5 and 1.5, against the saved calibration
        MultiPlsSampPage samp = Flow.next(plsPage(), MultiPlsSampPage.class, "New sample");
        ((Spinner) samp.findViewById(R.id.spinnerFrame)).setSelection(1);
        MultiPlsSampCapture sampCapture = Flow.next(samp, MultiPlsSampCapture.class, "Capture");
        sampCapture.findViewById(R.id.btnCapture).performClick();
        Flow.frames(sampCapture, colour(2.5), colour(1.5));
        sampCapture.findViewById(R.id.btnCapture).performClick();
        MultiPlsSampCalPage pick = Flow.next(sampCapture, MultiPlsSampCalPage.class, "Save");
        Flow.tap(pick, R.id.lstView, 0);
        MultiPlsSampFinalPage result = Flow.next(pick, MultiPlsSampFinalPage.class, null);
        assertEquals(2.5, Double.parseDouble(predicted(result, 1)), 0.05);
        assertEquals(1.5, Double.parseDouble(predicted(result, 2)), 0.05);
        Flow.find(result.getWindow().getDecorView(), "Save").performClick();
        Flow.confirm("two frames");

        MultiPlsSavedPage saved = Flow.next(plsPage(), MultiPlsSavedPage.class, "Saved analyses");
        Flow.tap(saved, R.id.lstView, 0);
        assertEquals(predicted(result, 1), predicted(Flow.next(saved, MultiPlsSampFinalPage.class, null), 1));

        // lists: delete refused while saved, edit opens, send reaches the relay
        MultiPlsSampPage samples = Flow.next(plsPage(), MultiPlsSampPage.class, "New sample");
        Flow.context(samples, 2, 0);
        Flow.confirm(null);
        assertEquals("Error, delete saved analysis first!", ShadowToast.getTextOfLatestToast());
        Flow.context(samples, 3, 0);
        assertEquals(MultiPlsEditPage.class.getName(), shadowOf(samples).getNextStartedActivity().getComponent().getClassName());

        MultiPlsCalibResult calibrations = Flow.next(plsPage(), MultiPlsCalibResult.class, "Calibrations");
        Flow.context(calibrations, 2, 0);
        Flow.confirm(null);
        assertEquals("Error, delete saved analysis first!", ShadowToast.getTextOfLatestToast());
        File outbox = tmp.newFolder("outbox");
        relay = Flow.relay(outbox);
        Flow.context(calibrations, 1, 0);
        assertTrue(Flow.outbox(outbox).contains("To: user@example.com"));
    }
}
