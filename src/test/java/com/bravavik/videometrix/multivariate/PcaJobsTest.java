/*
 * Runs PCA jobs end to end through the Flow steps. A new sampling goes from MainPage through
 * capture to MultiFinalPage, and its variance and eigenvalue columns, the three plots, saving and
 * reopening are checked. The results list is then checked: a re-run on other channels, a refused
 * delete, an edit that turns a frame off, and mails through the relay, including whether the UI
 * thread waits while the relay holds its reply. Further tests cover capture on a camera thread,
 * the autoscale check on a constant channel, and the help and back menus.
 */
package com.bravavik.videometrix.multivariate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.bravavik.videometrix.MainPage;
import com.bravavik.videometrix.R;
import com.bravavik.videometrix.pls.MultiPlsPage;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;

import relay.MailRelay;

@RunWith(RobolectricTestRunner.class)
public class PcaJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MailRelay relay;

    /**
     * Only tests that call Flow.relay set relay. The property is cleared in every case, so a later
     * test never posts to a stopped port.
     */
    @After
    public void tearDown() {
        if (relay != null)
            relay.stop();
        System.clearProperty("videometrix.relay");
    }

    // New sampling from MainPage: channels R, G, B only, the given method, one frame per colour
    private MultiFinalPage newSampling(boolean auto, int[]... colours) {
        MultiPcaPage pca = Flow.next(Flow.multiPage(), MultiPcaPage.class, "PCA");
        MultiSampPage samp = Flow.next(pca, MultiSampPage.class, "New sampling");
        for (int id : new int[]{R.id.ckbH, R.id.ckbS, R.id.ckbV, R.id.ckbL, R.id.ckbI})
            ((CheckBox) samp.findViewById(id)).setChecked(false);
        ((RadioButton) samp.findViewById(auto ? R.id.rdbAuto : R.id.rdbMean)).setChecked(true);
        ((Spinner) samp.findViewById(R.id.spinnerFrame)).setSelection(2); // 3 frames a second
        MultiSampCapture capture = Flow.next(samp, MultiSampCapture.class, "Capture");
        capture.findViewById(R.id.btnCapture).performClick();
        Flow.frames(capture, colours);
        capture.findViewById(R.id.btnCapture).performClick();
        return Flow.next(capture, MultiFinalPage.class, "Save");
    }

    /**
     * Every character but digits and dots is stripped, so each cell parses as a double whatever
     * label or sign the row text carries.
     */
    private static String[] column(MultiFinalPage page, String key) {
        ListView list = page.findViewById(R.id.lstViewPca);
        String[] out = new String[list.getAdapter().getCount()];
        for (int i = 0; i < out.length; i++)
            out[i] = ((HashMap<String, String>) list.getAdapter().getItem(i)).get(key).replaceAll("[^0-9.]", "");
        return out;
    }

    @Test
    public void pcaRunsSavesReopensAndOpensItsPlots() throws Exception {
        // mean-centred these give singular values that EJML returns as 195.9, 40.4, 158.1
        MultiFinalPage fin = newSampling(false, new int[]{100, 100, 50}, new int[]{0, 50, 200},
                new int[]{250, 50, 100}, new int[]{50, 200, 50});

        String[] var = column(fin, "var"), eigen = column(fin, "eigen");
        // Three channels give three components.
        assertEquals(3, var.length);
        // Each percentage is rounded to two decimals, so the three only sum to 100 within 0.02.
        assertEquals(100.0, Double.parseDouble(var[0]) + Double.parseDouble(var[1]) + Double.parseDouble(var[2]), 0.02);
        assertEquals("100.00", column(fin, "varacum")[2]);
        // Eigenvalues are listed largest first.
        assertTrue(Double.parseDouble(eigen[0]) > Double.parseDouble(eigen[1]));
        assertTrue(Double.parseDouble(eigen[1]) > Double.parseDouble(eigen[2]));
        // The middle singular value in the comment above, 158.1, squared is about 25000 (the
        // square root of 25000 is 158.11).
        assertEquals(25000, Double.parseDouble(eigen[1]), 0.5);

        String[] buttons = {"Scores", "Loadings", "Biplot"};
        int[] ids = {R.id.btnScore, R.id.btnLoad, R.id.btnBiplot};
        // Each button starts the plot page on its own; Flow.next with no click reads that started
        // intent, and the title names the plot chosen.
        for (int i = 0; i < 3; i++) {
            fin.findViewById(ids[i]).performClick();
            assertEquals(buttons[i], Flow.next(fin, MultiEquationPlot.class, null).title);
        }

        // Save asks for a name in a dialog, which Flow.confirm fills in and accepts.
        fin.findViewById(R.id.btnSave).performClick();
        Flow.confirm("four colours");
        assertEquals("Success on saving data!", ShadowToast.getTextOfLatestToast());

        MultiSavedPage saved = Flow.next(Flow.next(Flow.multiPage(), MultiPcaPage.class, "PCA"),
                MultiSavedPage.class, "Saved analyses");
        Flow.tap(saved, R.id.lstView, 0);
        MultiFinalPage again = Flow.next(saved, MultiFinalPage.class, null);
        // The reopened analysis shows the same eigenvalue text as the one computed, so the stored
        // results come back as they were saved.
        assertEquals(eigen[1], column(again, "eigen")[1]);

        // results list: other channels and autoscale, then delete refused, edit and send
        MultiResultPage results = Flow.next(Flow.next(Flow.multiPage(), MultiPcaPage.class, "PCA"),
                MultiResultPage.class, "Results");
        ((CheckBox) results.findViewById(R.id.ckbB)).setChecked(false);
        // With B and these unchecked, only R and G remain for the re-run.
        for (int id : new int[]{R.id.ckbH, R.id.ckbS, R.id.ckbV, R.id.ckbL, R.id.ckbI})
            ((CheckBox) results.findViewById(id)).setChecked(false);
        ((RadioButton) results.findViewById(R.id.rdbAuto)).setChecked(true);
        // Tapping the row runs the stored frames again with the channels and method now checked,
        // as the channel, method and row-count checks show.
        Flow.tap(results, R.id.lstview, 0);
        MultiFinalPage rg = Flow.next(results, MultiFinalPage.class, null);
        assertEquals("R, G", ((android.widget.TextView) rg.findViewById(R.id.txtChannel)).getText().toString());
        assertEquals("Autoscale", ((android.widget.TextView) rg.findViewById(R.id.txtMethod)).getText().toString());
        // Two channels give two components.
        assertEquals(2, column(rg, "var").length);

        // Item 2 is delete. It is refused because the analysis saved above still uses this
        // sampling.
        Flow.context(results, 2, 0);
        Flow.confirm(null);
        assertEquals("Error, delete saved analysis first!", ShadowToast.getTextOfLatestToast());
        // the row counts the four frames captured; with the last turned off, the PCA is of three
        assertEquals("4", Flow.row(results, R.id.lstview, 0, "ptos"));
        // Row 3 is the fourth frame, the one captured last.
        Flow.turnOff(results, MultiEditPage.class, 3);
        Flow.tap(results, R.id.lstview, 0);
        MultiFinalPage three = Flow.next(results, MultiFinalPage.class, null);
        // One info row for each of the three frames still enabled.
        assertEquals(3, ((ListView) three.findViewById(R.id.lstViewInfo)).getAdapter().getCount());
        // With two channels, the cumulative variance reaches 100 at the second row.
        assertEquals("100.00", column(three, "varacum")[1]);

        File outbox = tmp.newFolder("outbox");
        // The relay starts only now; Flow.relay also stores the e-mail address the sends go to.
        relay = Flow.relay(outbox);
        Flow.context(results, 1, 0);
        // Flow.outbox waits for the posts under way before reading the relay's .txt files.
        assertTrue(Flow.outbox(outbox).contains("To: user@example.com"));
        three.findViewById(R.id.btnEmail).performClick();
        // The toast is shown only when the post's reply runs on the UI thread, which sent() lets
        // happen after the post ends.
        Flow.sent();
        assertEquals("Email sent to user@example.com", ShadowToast.getTextOfLatestToast());
        // A socket that accepts and never answers holds the reply; each action must return within
        // five seconds, so the page does not wait on the UI thread.
        Flow.stalled(() -> three.findViewById(R.id.btnEmail).performClick());
        Flow.stalled(() -> Flow.context(results, 1, 0));
    }

    @Test
    public void captureRecordsEachFrameOnTheCameraThreadsPace() throws Exception {
        MultiSampPage samp = Flow.next(Flow.next(Flow.multiPage(), MultiPcaPage.class, "PCA"),
                MultiSampPage.class, "New sampling");
        MultiSampCapture capture = Flow.next(samp, MultiSampCapture.class, "Capture");
        capture.findViewById(R.id.btnCapture).performClick();
        // Both frames are delivered from a thread of their own before the UI thread runs anything
        // they posted.
        long ms = Flow.framesFromCamera(capture, new int[]{10, 20, 30}, new int[]{40, 50, 60});
        java.util.Map<String, String> first = capture.lista.get(0), second = capture.lista.get(1);
        // Each frame is one uniform colour, so its recorded R, G and B are exactly those values as
        // doubles.
        assertEquals("10.0 20.0 30.0", first.get("R") + " " + first.get("G") + " " + first.get("B"));
        assertEquals("40.0 50.0 60.0", second.get("R") + " " + second.get("G") + " " + second.get("B"));
        // The UI thread's run of the posted work must take fewer milliseconds than the value
        // capture.fps holds.
        assertTrue(ms + " ms", ms < capture.fps);
    }

    @Test
    public void autoscaleOnAConstantChannelAsksForMeanCenter() {
        // B is 50 in every frame: a constant channel with zero spread, which autoscale cannot
        // divide by.
        MultiFinalPage fin = newSampling(true, new int[]{10, 20, 50}, new int[]{30, 60, 50}, new int[]{90, 10, 50});
        assertEquals("Please use mean-center method!", ShadowToast.getTextOfLatestToast());
        // The page refuses: it starts MultiSampPage again and finishes itself.
        assertEquals(MultiSampPage.class.getName(), shadowOf(fin).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fin.isFinishing());
    }

    @Test
    public void menusOpenHelpAndGoBack() {
        MultiPage multi = Flow.multiPage();
        MultiPcaPage pca = Flow.next(multi, MultiPcaPage.class, "PCA");
        Flow.next(pca, MultiHelpPage.class, "Help");
        MultiPlsPage pls = Flow.next(multi, MultiPlsPage.class, "PLS");
        Flow.next(pls, MultiHelpPage.class, "Help");
        // Back on the PLS page starts MultiPage.
        pls.onBackPressed();
        assertEquals(MultiPage.class.getName(), shadowOf(pls).getNextStartedActivity().getComponent().getClassName());
        multi.onBackPressed();
        Intent main = shadowOf(multi).getNextStartedActivity();
        assertEquals(MainPage.class.getName(), main.getComponent().getClassName());
        // Back on MultiPage returns to MainPage with FLAG_ACTIVITY_CLEAR_TOP as its only flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
    }
}
