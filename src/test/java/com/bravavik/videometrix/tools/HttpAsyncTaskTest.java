/*
 * Runs HttpAsyncTask against a local MailRelay and checks the text it returns. The
 * videometrix.relay system property gives the relay's address. The first test shows that a post
 * reaches the relay's outbox even when its URL names another host, in both the four-argument and
 * the five-argument form. The second points the property at a closed port to get the error reply.
 * The send helper starts the task and blocks on get() until its result is ready.
 */
package com.bravavik.videometrix.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import relay.MailRelay;

@RunWith(RobolectricTestRunner.class)
public class HttpAsyncTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Clears the address after each test so a later test never posts to a relay that has
        // stopped.
        System.clearProperty("videometrix.relay");
    }

    private static String send(String... args) throws Exception {
        HttpAsyncTask task = new HttpAsyncTask();
        task.execute(args);
        // get() waits for the background work, so the assertions see the finished reply.
        return task.get();
    }

    @Test
    public void bothFormsReachTheRelay() throws Exception {
        File outbox = tmp.newFolder("outbox");
        // Passing 0 and reading getPort() back keeps the test off any fixed port.
        MailRelay relay = MailRelay.start(0, outbox);
        try {
            System.setProperty("videometrix.relay", "http://127.0.0.1:" + relay.getPort());
            assertEquals("Ok", send("https://mailer.example/enviaInfo.php", "ana@lab.example", "Info", "body 1"));
            // The five-argument form carries a tab-separated table right after the URL, and that
            // table is expected in the stored message.
            assertEquals("Ok", send("http://calib-server.example/enviaCal.php", "R\tG\n1\t2\n",
                    "bob@lab.example", "Calibration", "body 2"));
            File[] files = outbox.listFiles();
            assertEquals(2, files.length);
            // listFiles() gives no fixed order, so both files are joined before searching.
            String all = new String(Files.readAllBytes(files[0].toPath())) + new String(Files.readAllBytes(files[1].toPath()));
            assertTrue(all.contains("To: ana@lab.example"));
            assertTrue(all.contains("To: bob@lab.example"));
            assertTrue(all.contains("R\tG\n1\t2"));
        } finally {
            relay.stop();
        }
    }

    @Test
    public void failedPostReturnsTheErrorText() throws Exception {
        MailRelay relay = MailRelay.start(0, tmp.newFolder("outbox"));
        int port = relay.getPort();
        // The port is read before stopping, so the post is aimed at a known address that no longer
        // answers.
        relay.stop(); // nothing listens there now
        System.setProperty("videometrix.relay", "http://127.0.0.1:" + port);
        String reply = send("http://mailer.example/enviaInfo.php", "ana@lab.example", "Info", "body");
        assertFalse(reply.contains("Ok"));
        assertTrue(reply.startsWith("Error"));
    }
}
