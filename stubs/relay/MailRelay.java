package relay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the mail relay server (the envia*.php scripts the app posts to). It takes the
 * form posts of enviaInfo.php (email, subject, body) and of enviaCal.php, enviaMulti.php and
 * enviaChart.php (data, email, subject, body) on a local port, writes each message as one text
 * file in the outbox ("To:", "Subject:", the body, then the table; a chart's JPEG beside it) and
 * answers "Ok". A post without recipient is answered with an error text.
 * Start: java -cp target/classes relay.MailRelay [port=8080] [outbox=outbox]
 */
public class MailRelay {

    private final HttpServer server;
    private final File outbox;
    private final AtomicInteger count = new AtomicInteger();

    private MailRelay(int port, File outbox) throws IOException {
        this.outbox = outbox;
        outbox.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String reply;
                int code = 200;
                try {
                    reply = take(ex);
                } catch (Exception e) {
                    reply = "Error: " + e.getMessage();
                }
                if (!reply.equals("Ok"))
                    code = 400;
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(code, bytes.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.start();
    }

    public static MailRelay start(int port, File outbox) {
        try {
            return new MailRelay(port, outbox);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String take(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String script = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> f = new HashMap<>();
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                f.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String to = f.get("email");
        if (to == null || to.trim().isEmpty())
            return "Error: no recipient";

        String name = String.format("%d-%03d-%s", System.currentTimeMillis(), count.incrementAndGet(),
                script.replace(".php", ""));
        StringBuilder msg = new StringBuilder();
        msg.append("To: ").append(to).append('\n');
        msg.append("Subject: ").append(f.getOrDefault("subject", "")).append("\n\n");
        msg.append(f.getOrDefault("body", "")).append('\n');
        String data = f.get("data");
        if (data != null) {
            if (script.equals("enviaChart.php")) {
                Files.write(new File(outbox, name + ".jpg").toPath(), Base64.getMimeDecoder().decode(data));
                msg.append("\nAttachment: ").append(name).append(".jpg\n");
            } else {
                msg.append('\n').append(data).append('\n');
            }
        }
        Files.write(new File(outbox, name + ".txt").toPath(), msg.toString().getBytes(StandardCharsets.UTF_8));
        return "Ok";
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "outbox");
        MailRelay relay = start(port, dir);
        System.out.println("Mail relay on http://127.0.0.1:" + relay.getPort() + ", outbox "
                + dir.getAbsolutePath());
    }
}
