package com.ixtatec.assistant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求：以 JSON 向服务器 POST
 */
public class HttpClient {
    private static final int TIMEOUT_MS = 5000;

    /**
     * Posts the JSON body and returns the reply. A path that is not a full http(s) URL is joined to
     * the server URL setting. A reply other than 2xx throws IOException.
     */
    public static String post(String url, String body) throws IOException {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = AgreementPrefs.getServerUrl() + url;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                result.write(buffer, 0, count);
            }
            in.close();
            return result.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
