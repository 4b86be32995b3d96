/*
 * Runs the app end to end through the Flow helpers. It records seven colour frames in a new PCA
 * sampling and turns the last one off in the HCA list. For each of three linkage choices it opens
 * the tree and checks that the root's two branches hold frames 1 to 3 and frames 4 to 6. It then
 * mails the tree from the plot menu and again from the list, counting two messages in a temporary
 * outbox served by a MailRelay, and checks that back finishes both pages.
 */
package com.bravavik.videometrix.hca.visualization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.Spinner;

import com.bravavik.videometrix.R;
import com.bravavik.videometrix.multivariate.Flow;
import com.bravavik.videometrix.multivariate.MultiEditPage;
import com.bravavik.videometrix.multivariate.MultiFinalPage;
import com.bravavik.videometrix.multivariate.MultiPcaPage;
import com.bravavik.videometrix.multivariate.MultiSampCapture;
import com.bravavik.videometrix.multivariate.MultiSampPage;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import relay.MailRelay;

@RunWith(RobolectricTestRunner.class)
public class HcaJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MailRelay relay;

    @After
    public void tearDown() {
        if (relay != null)
            relay.stop();
        System.clearProperty("videometrix.relay");
    }

    /**
     * Collects leaf names depth-first; the TreeSet sorts them, so the printed set does not depend
     * on branch order.
     */
    private static Set<String> leafs(ClusterNode node, Set<String> into) {
        if (node.children.isEmpty())
            into.add(node.cluster.getName());
        for (ClusterNode child : node.children)
            leafs(child, into);
        return into;
    }

    @Test
    public void twoColourGroupsJoinWithinGroupsForEachLinkageAndTheTreeIsMailed() throws Exception {
        // three reddish frames (hue kept clear of its 0/360 wrap) and three bluish ones
        MultiSampPage samp = Flow.next(Flow.next(Flow.multiPage(), MultiPcaPage.class, "PCA"),
                MultiSampPage.class, "New sampling");
        ((Spinner) samp.findViewById(R.id.spinnerFrame)).setSelection(5);
        MultiSampCapture capture = Flow.next(samp, MultiSampCapture.class, "Capture");
        // The two btnCapture clicks bracket the frames fed in by Flow.frames.
        capture.findViewById(R.id.btnCapture).performClick();
        Flow.frames(capture, new int[]{200, 40, 30}, new int[]{205, 45, 25}, new int[]{195, 38, 28},
                new int[]{30, 30, 200}, new int[]{35, 25, 205}, new int[]{28, 35, 195}, new int[]{40, 220, 40});
        capture.findViewById(R.id.btnCapture).performClick();
        Flow.next(capture, MultiFinalPage.class, "Save");
        // seven frames captured at six a second; the greenish seventh is turned off
        MultiHcaPage list = Flow.next(Flow.multiPage(), MultiHcaPage.class, "HCA");
        assertEquals("7", Flow.row(list, R.id.lstview, 0, "ptos"));
        // Row 6 is the seventh, greenish frame, so the trees below cover frames 1 to 6.
        Flow.turnOff(list, MultiEditPage.class, 6);

        MultiHcaPlotPage plot = null;
        for (int linkage = 0; linkage < 3; linkage++) {
            // Each pass reopens the list so the chosen linkage applies to a freshly opened plot.
            MultiHcaPage hca = Flow.next(Flow.multiPage(), MultiHcaPage.class, "HCA");
            ((Spinner) hca.findViewById(R.id.spinnerLinkage)).setSelection(linkage);
            Flow.tap(hca, R.id.lstview, 0);
            plot = Flow.next(hca, MultiHcaPlotPage.class, null);

            DrawView tree = (DrawView) ((ViewGroup) plot.findViewById(android.R.id.content)).getChildAt(0);
            Set<String> a = leafs(tree.root.children.get(0), new TreeSet<String>());
            Set<String> b = leafs(tree.root.children.get(1), new TreeSet<String>());
            // The two groups may sit in either branch, so both orders pass.
            assertTrue(a + " " + b, a.toString().equals("[1, 2, 3]") ? b.toString().equals("[4, 5, 6]")
                    : a.toString().equals("[4, 5, 6]") && b.toString().equals("[1, 2, 3]"));
        }

        File outbox = tmp.newFolder("outbox");
        relay = Flow.relay(outbox);
        shadowOf(plot).clickMenuItem(R.id.action_mail);
        Flow.sent();
        assertEquals("Email sent to user@example.com", ShadowToast.getTextOfLatestToast());
        Flow.context(list, 1, 0);
        // Splitting on the recipient header and subtracting one counts the messages: one from the
        // plot menu, one from the list.
        assertEquals(2, Flow.outbox(outbox).split("To: user@example.com").length - 1);
        MultiHcaPlotPage shown = plot;
        // The same two mail actions are then run again through Flow.stalled.
        Flow.stalled(() -> shadowOf(shown).clickMenuItem(R.id.action_mail));
        Flow.stalled(() -> Flow.context(list, 1, 0));

        // back leaves the plot and list pages rather than stacking new ones over them
        plot.onBackPressed();
        assertTrue(plot.isFinishing());
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }
}
