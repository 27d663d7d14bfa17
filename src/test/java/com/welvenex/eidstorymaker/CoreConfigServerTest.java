/*
 * Starts the config server for the package, then requests the package path and a second path over
 * HTTP. It checks for a 200 JSON answer on the first and a 404 on the second. read() drains a
 * response body into a UTF-8 string, and stop() runs after each test so the server does not
 * outlive it.
 */
package com.welvenex.eidstorymaker;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import configserver.ConfigServer;

/** The app-config server stand-in answers the JSON object for the package path and 404 for any other. */
public class CoreConfigServerTest {

    @After
    public void stop() {
        ConfigServer.stop();
    }

    @Test
    public void answersTheConfigForThePackageAnd404Otherwise() throws Exception {
        String base = ConfigServer.start("com.welvenex.eidstorymaker", 0);

        HttpURLConnection ok = (HttpURLConnection) new URL(base + "com.welvenex.eidstorymaker").openConnection();
        assertEquals(200, ok.getResponseCode());
        JSONObject config = new JSONObject(read(ok.getInputStream()));
        for (String key : new String[] {"isads", "appopen", "banner", "interstitial", "native", "a_banner",
                "a_interstitial", "a_small_native", "a_native"}) {
            // getString throws a JSONException on a missing key, so the loop fails the test unless
            // every listed ad key is present.
            config.getString(key);
        }

        HttpURLConnection other = (HttpURLConnection) new URL(base + "com.example.other").openConnection();
        assertEquals(404, other.getResponseCode());
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // InputStream.read with a non-empty buffer returns at least one byte or -1, so the loop
        // ends only at end of stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
