/*
 * Posts the platform's DRM requests over HttpURLConnection and returns the raw response bytes.
 * Provisioning sends the signed request as text in the query with no body. Key requests send the
 * request bytes as the body. Each call opens and closes its own connection.
 */
package com.bravebex.media.exoplayer;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Gets Widevine provisioning and licence responses by posting the platform's requests to the
 * servers: the provisioning url the request names, and licenseUrl for keys.
 */
public class WidevineTestMediaDrmCallback {
    private final String licenseUrl;
    private final String userAgent;

    public WidevineTestMediaDrmCallback(String licenseUrl, String userAgent) {
        this.licenseUrl = licenseUrl;
        this.userAgent = userAgent;
    }

    public byte[] executeProvisionRequest(UUID uuid, String defaultUrl, byte[] data) throws IOException {
        // data is passed as null, so the POST carries no body and setDoOutput stays false.
        return post(defaultUrl + "&signedRequest=" + new String(data), null, null);
    }

    /**
     * The licence url given at construction wins; without one, the request's own default url.
     */
    public byte[] executeKeyRequest(UUID uuid, String defaultUrl, byte[] data) throws IOException {
        // isEmpty is true for both null and an empty url, so either falls back to defaultUrl.
        final String url = TextUtils.isEmpty(licenseUrl) ? defaultUrl : licenseUrl;
        return post(url, data, null);
    }

    private byte[] post(String url, byte[] data, Map<String, String> headers) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Output is enabled only when there is a body to write.
            connection.setDoOutput(data != null);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            if (!TextUtils.isEmpty(userAgent)) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (data != null) {
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data);
                }
            }
            // HttpURLConnection throws an IOException here for error statuses, so callers see a
            // failure instead of an error page.
            try (InputStream in = connection.getInputStream()) {
                final ByteArrayOutputStream result = new ByteArrayOutputStream();
                final byte[] buffer = new byte[4096];
                int read;
                // The response is copied in 4096-byte chunks until read returns -1 at end of
                // stream.
                while ((read = in.read(buffer)) != -1) {
                    result.write(buffer, 0, read);
                }
                return result.toByteArray();
            }
        } finally {
            // Disconnects on both success and failure.
            connection.disconnect();
        }
    }
}
