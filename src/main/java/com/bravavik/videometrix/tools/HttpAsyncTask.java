package com.bravavik.videometrix.tools;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Posts a message to a mail script (envia*.php) and returns the reply body, or the error text
 * when the post fails. Forms:
 * (url, recipient, subject, body) for enviaInfo.php;
 * (url, payload, recipient, subject, body) for enviaCal, enviaMulti and enviaChart.php.
 * The system property "videometrix.relay" (e.g. http://127.0.0.1:8080) sends it to that base
 * plus the script name instead of the given host.
 */
public class HttpAsyncTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        try {
            String url = params[0];
            String relay = System.getProperty("videometrix.relay");
            if (relay != null && !relay.isEmpty())
                url = relay.replaceAll("/+$", "") + url.substring(url.lastIndexOf('/'));

            StringBuilder form = new StringBuilder();
            int i = 1;
            if (params.length == 5)
                field(form, "data", params[i++]);
            field(form, "email", params[i++]);
            field(form, "subject", params[i++]);
            field(form, "body", params[i]);

            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = con.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; )
                    reply.write(buf, 0, n);
                in.close();
            }
            con.disconnect();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            return "Error: " + e;
        }
    }

    private static void field(StringBuilder form, String name, String value) throws Exception {
        if (form.length() > 0)
            form.append('&');
        form.append(name).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
    }
}
