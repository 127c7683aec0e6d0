/*
 * Issues HTTP(S) requests through HttpURLConnection and wraps the status, body, response headers
 * and final URL in a QueryResult, returning null if any step throws. For HTTPS, request installs a
 * trust manager that first runs the platform chain check and then, for certificates whose subject
 * matches either listed name fragment, also requires the certificate's SHA-256 thumbprint to be in
 * the static set. getThumbPrint and toHex produce those thumbprints. fromJson converts a
 * JSONObject into a Bundle, recursing into nested objects, so that it can serve as request headers
 * or other Bundle data.
 */
package com.bravebex.networking.services.network;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.URLUtil;

import com.bravebex.infrastructure.FdLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public class Tools {

    /**
     * Lowercase 64-character hex SHA-256 thumbprints in the format getThumbPrint returns; it is
     * filled once in the static block and only read afterwards.
     */
    private static final HashSet<String> trustedThumbprints;

    // Hostname verifier installed by the platform before this class replaces the default one
    private static final HostnameVerifier platformHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    static {
        trustedThumbprints = new HashSet<>();

        // SHA-256 thumbprints of known server certificates
        trustedThumbprints.add("de5d638d228e8ab803303ed2466c43d9db4d08d8869d527403188adf327699bc"); // SHA256
        trustedThumbprints.add("677fcb74091f50b67609ff683fd9376f6bcda9c723751f1b1d3ac793d672ca66"); // SHA256
        trustedThumbprints.add("caa34c71e787d3bef7228c4c185019768fd5bdb542df0a889a6884cc69161972"); // SHA256
        trustedThumbprints.add("8555951b66a289bf4702c6f5cd3bf91462f632b82e250ba61cdd68139996d44d"); // SHA256
    }

    /**
     * Passes a null method, so request sends POST when postData is non-empty and otherwise leaves
     * the connection's default method.
     */
    public static QueryResult fetchData(final String url,
                                        @Nullable final String postData,
                                        @Nullable final Bundle headers) {
        return fetchData(url, postData, headers, null);
    }

    public static QueryResult fetchData(final String url,
                                        @Nullable final String postData,
                                        @Nullable final Bundle headers,
                                        @Nullable final String method) {

        // Stays null when request or reading throws, so callers must check for null as well as the
        // response code.
        QueryResult result = null;
        final long start = System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            connection = request(url, postData, headers, method);
            final int responseCode = connection.getResponseCode();

            String content = null;
            // HEAD responses have no body, so nothing is read. Only 2xx bodies come from
            // getInputStream and 4xx bodies from getErrorStream. Any other code, such as 301 or
            // 500, yields an empty string.
            if (!"HEAD".equalsIgnoreCase(method)) {
                if (responseCode / 100 == 2) {
                    content = readString(connection.getInputStream());
                } else if (responseCode / 100 == 4) {
                    content = readString(connection.getErrorStream());
                }
            }

            if (FdLog.isAvailable()) {
                logResponse(url, headers, responseCode, method, postData, content, connection);
            }

            result = new QueryResult(responseCode, content != null ? content : "", connection.getHeaderFields(), connection.getURL().toString());
        } catch (final Exception e) {
            FdLog.e("Tools", e.getMessage());
            // A failure within 50 ms of the start, such as a refused connection, is followed by a
            // 100 ms sleep before null is returned, so a caller that retries in a loop does not
            // spin immediately.
            if ((System.currentTimeMillis() - start) < 50) {
                try {
                    Thread.sleep(100);
                } catch (final Exception ie) {
                    FdLog.e("Tools", ie.getMessage());
                }
            }
        } finally {
            // Runs on success and on failure; the body has already been read into content, so
            // disconnecting here loses nothing.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Reads the stream to its end in 10000-byte chunks and decodes the whole buffer as UTF-8,
     * whatever charset the response declares. Any exception, including a null stream from
     * getErrorStream, is logged and gives null, which fetchData turns into an empty body. The
     * input stream itself is not closed here.
     */
    public static String readString(final InputStream stream) {
        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream();
            final byte[] buffer = new byte[10000];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            return new String(output.toByteArray(), "UTF-8");
        } catch (final Exception e) {
            FdLog.e("Tools", e.getMessage());
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (final IOException e) {
                    FdLog.e("Tools", e.getMessage());
                }
            }
        }
        return null;
    }

    public static HttpURLConnection request(final String url,
                                            @Nullable final String postData,
                                            @Nullable final Bundle headers) throws IOException {
        return request(url, postData, headers, null);
    }

    /**
     * Opens the connection, sets up HTTPS trust when needed, applies headers and the method, and
     * writes postData. Because the body is written before returning, the connection has already
     * been sent and the caller only reads the response.
     */
    public static HttpURLConnection request(final String url,
                                            @Nullable final String postData,
                                            @Nullable final Bundle headers,
                                            @Nullable final String method) throws IOException {
        final URL urlObject = new URL(url);
        final HttpURLConnection connection = (HttpURLConnection) urlObject.openConnection();
        // An empty Bundle stands in for null headers, so the header loop below needs no null
        // check.
        final Bundle fixedHeaders = headers != null ? headers : new Bundle();

        if (URLUtil.isHttpsUrl(urlObject.toString())) {
            try {
                final X509TrustManager platformTrustManager = findPlatformTrustManager();
                X509TrustManager trustManager = new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(final X509Certificate[] x509certs, final String s) throws CertificateException {

                        // Client certificates are only fingerprinted and logged here. An empty or
                        // null chain is the only case that throws.
                        if (x509certs == null || x509certs.length <= 0) {
                            throw new CertificateException("checkClientTrusted");
                        }

                        final String fingerprint = getThumbPrint(x509certs[0]);

                        if (FdLog.isAvailable()) {
                            FdLog.d("Tools", "checkClientTrusted fingerprint: " + fingerprint + " authType: " + s);
                        }
                    }

                    @Override
                    public void checkServerTrusted(final X509Certificate[] x509certs, final String s) throws CertificateException {

                        // An empty chain is rejected before indexing x509certs[0] below.
                        if (x509certs == null || x509certs.length <= 0) {
                            throw new CertificateException("checkServerTrusted");
                        }

                        // the certificate chain must be valid for the platform
                        platformTrustManager.checkServerTrusted(x509certs, s);

                        // Index 0 is the leaf (server) certificate, the one that is pinned.
                        final X509Certificate cert = x509certs[0];

                        final String thumbPrint = getThumbPrint(cert);

                        // Starts as accepted, so certificates whose subject does not match either
                        // name fragment pass on the platform check alone. An exception while
                        // reading the subject also leaves it accepted.
                        boolean thumbPrintAccepted = true;
                        try {
                            final String name = cert.getSubjectDN().getName();

                            if (name.contains("vendor.example") || name.contains("vendor-api.example")) {

                                if (FdLog.isAvailable()) {
                                    FdLog.d("Tools", "checkServerTrusted fingerprint: " + thumbPrint + " authType: " + s + " name: " + cert.getSubjectX500Principal().getName().toString());
                                }

                                // getThumbPrint returns null when hashing fails, and the set never
                                // contains null, so such a certificate is rejected.
                                if (!trustedThumbprints.contains(thumbPrint)) {
                                    if (FdLog.isAvailable()) {
                                        FdLog.e("Tools", String.format("Not trusted certificate on request with host: %s", urlObject.getHost()));
                                    }
                                    thumbPrintAccepted = false;
                                }
                            }
                        } catch (final Exception e) {
                            FdLog.e("Tools", e.getMessage());
                        }

                        // The exception is thrown outside the try, so the catch above cannot
                        // swallow the rejection.
                        if (!thumbPrintAccepted) {
                            throw new CertificateException("Not trusted certificate on request with host: " + urlObject.getHost());
                        }

                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return platformTrustManager.getAcceptedIssuers();
                    }
                };

                // Replaces the process-wide default verifier. The delegate was captured at class
                // load, before any replacement, so the wrapper never ends up calling itself on
                // later requests.
                HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(final String hostname, final SSLSession session) {
                        if (TextUtils.isEmpty(hostname)) {
                            return false;
                        }
                        return platformHostnameVerifier.verify(hostname, session);
                    }
                });

                // The context is rebuilt on every HTTPS request and also becomes the process-wide
                // default socket factory. It is additionally set on this connection, since the
                // connection was opened before the defaults changed.
                SSLContext sslcontext = SSLContext.getInstance("SSL");
                sslcontext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());
                if (connection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(sslcontext.getSocketFactory());
                    ((HttpsURLConnection) connection).setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                }

            } catch (final Exception e) {
                // If trust setup fails, the error is only logged and the request goes on with
                // whatever socket factory and verifier the connection already had.
                FdLog.e("Tools", e.getMessage());
            }
        }

        // Headers are applied as strings, so a non-string Bundle value yields whatever getString
        // returns for it.
        if (!fixedHeaders.isEmpty()) {
            for (final String key : fixedHeaders.keySet()) {
                connection.setRequestProperty(key, fixedHeaders.getString(key));
            }
        }

        // Set after the caller's headers, so it overrides any Accept-Encoding passed in headers.
        connection.setRequestProperty("Accept-Encoding", "");

        // An explicit method wins even when postData is present, so a caller can send a body with
        // PUT, for example.
        if (!TextUtils.isEmpty(method)) {
            connection.setRequestMethod(method);
        }

        if (!TextUtils.isEmpty(postData)) {
            if (TextUtils.isEmpty(method)) {
                connection.setRequestMethod("POST");
            }

            // Must come before getOutputStream. Writing the body makes the connection send the
            // request.
            connection.setDoOutput(true);

            OutputStream os = null;
            try {
                os = new BufferedOutputStream(connection.getOutputStream());
                os.write(postData.getBytes("UTF-8"));
                os.flush();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        FdLog.e("Tools", e.getMessage());
                    }
                }
            }
        }

        return connection;
    }

    // Returns the platform's default X509 trust manager
    private static X509TrustManager findPlatformTrustManager() throws Exception {
        // Initialising with a null KeyStore loads the platform's default trusted certificates.
        final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (final TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        // Thrown only when the factory returns no X509 manager; request catches it and skips the
        // HTTPS setup.
        throw new IllegalStateException("No X509TrustManager available");
    }

    /**
     * Hashes a PEM-style text form of the certificate rather than its raw DER bytes. The Base64
     * text is stripped of whitespace and control characters, then re-wrapped at 64 characters with
     * CRLF and no trailing break. The UTF-8 bytes of that text go through SHA-256 and toHex,
     * giving 64 hex characters. For example, 130 Base64 characters become lines of 64, 64 and 2
     * joined by two CRLFs. Returns null if encoding or hashing throws.
     */
    public static String getThumbPrint(final X509Certificate cert) {
        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Base64.DEFAULT inserts its own line breaks, which the loop below discards before
            // re-wrapping.
            final String encoded = Base64.encodeToString(cert.getEncoded(), Base64.DEFAULT);

            final StringBuilder builder = new StringBuilder();
            int cntLine = 0;
            for (char c: encoded.toCharArray()) {
                final int cType = Character.getType(c);
                if (cType != Character.CONTROL && cType != Character.FORMAT && cType != Character.SURROGATE
                        && cType != Character.UNASSIGNED && cType != Character.LINE_SEPARATOR
                        && cType != Character.PARAGRAPH_SEPARATOR && cType != Character.SPACE_SEPARATOR) {
                    // The break is added before the 65th character, not after the 64th, so the
                    // output never ends with CRLF.
                    if (cntLine >= 64) {
                        builder.append("\r\n");
                        cntLine = 0;
                    }
                    builder.append(c);
                    cntLine++;
                }
            }

            digest.update(builder.toString().getBytes("UTF-8"));
            result = toHex(digest.digest());

        } catch (final Exception e) {
            FdLog.e("Tools", e.getMessage());
        }
        return result;
    }

    /**
     * Called only when FdLog is available. Logs the request URL, method, headers and body, the
     * response body, and each value of every response header.
     */
    private static void logResponse(final String url,
                                    @Nullable final Bundle headers,
                                    final int responseCode,
                                    @Nullable final String method,
                                    @Nullable final String postData,
                                    @Nullable final String content,
                                    final HttpURLConnection connection) {

        FdLog.d("Tools", "url: " + url + " responseCode: " + responseCode + " method: " + method);
        if (headers != null) {
            FdLog.d("Tools", "request headers: " + headers.toString());
        }
        FdLog.d("Tools", "postData: " + postData);
        FdLog.d("Tools", "result: " + content);
        final Map<String, List<String>> headerFields = connection.getHeaderFields();
        for (final Map.Entry<String, List<String>> header : headerFields.entrySet()) {
            final List<String> values = header.getValue();
            // A header entry with a null value list is skipped rather than dereferenced.
            if (values != null) {
                for (final String value : values) {
                    FdLog.d("Tools", "header, key: " + header.getKey() + ", value: " + value);
                }
            }
        }
    }

    /**
     * Each byte becomes two lowercase hex digits. For 0xAB the high nibble (0xAB & 0xf0) >> 4 = 10
     * gives 'a' and the low nibble 0x0b gives 'b'. Masking first keeps negative bytes from
     * sign-extending, so byte -1 yields "ff".
     */
    private static String toHex(final byte[] bytes) {

        final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        final StringBuilder buf = new StringBuilder(bytes.length * 2);

        for (int i = 0; i < bytes.length; ++i) {
            buf.append(hexDigits[(bytes[i] & 0xf0) >> 4]);
            buf.append(hexDigits[bytes[i] & 0x0f]);
        }

        return buf.toString();
    }

    /**
     * Copies each key not listed in skipKeys into a Bundle, choosing the Bundle type by the
     * value's JSON type. Nested objects recurse with no skip list, so skipKeys applies to the top
     * level only. A null json gives an empty Bundle.
     */
    public static Bundle fromJson(final JSONObject json,
                                  final String[] skipKeys) {
        final HashSet<String> skipped = new HashSet<>();

        if (skipKeys != null) {
            for (final String key : skipKeys) {
                skipped.add(key);
            }
        }

        final Bundle result = new Bundle();

        if (json != null) {
            final Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String k = it.next();

                if (skipped.contains(k)) {
                    continue;
                }

                JSONArray a = json.optJSONArray(k);
                JSONObject o = json.optJSONObject(k);
                Object t = json.opt(k);

                // Order matters: objects are tested first and empty arrays before non-empty ones,
                // because the later branches assume an array has at least one element.
                if (o != null) {
                    result.putBundle(k, fromJson(o, null));
                } else if (a != null && a.length() <= 0) {
                    result.putStringArray(k, new String[0]);
                } else if (a != null && a.optString(0) != null) {
                    final String[] values = new String[a.length()];
                    for (int i = 0; i < a.length(); ++i) {
                        values[i] = a.optString(i);
                    }
                    result.putStringArray(k, values);
                } else if ((t instanceof Double) && !Double.isNaN(json.optDouble(k))) {
                    result.putDouble(k, json.optDouble(k));
                } else if (t instanceof Long) {
                    result.putLong(k, json.optLong(k));
                } else if (t instanceof Integer) {
                    result.putInt(k, json.optInt(k));
                } else if (t instanceof Boolean) {
                    result.putBoolean(k, json.optBoolean(k));
                } else {
                    // Strings and any remaining types end up here, stored as their string form.
                    String v = json.optString(k);
                    if (v != null) {
                        result.putString(k, v);
                    } else {
                        FdLog.e("Tools", "unable to transform json to bundle " + k);
                    }
                }
            }
        }

        return result;
    }
}
