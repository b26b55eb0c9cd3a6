/*
 * Sends form-encoded HTTPS POST requests and returns the response body as text. initSsl builds a
 * socket factory from a PKCS12 client key store and records the outcome in AppConfig.sIsEnabled.
 * post reads that flag and attaches the factory to a connection only when it is set, so initSsl
 * must run first for a client certificate to be presented. The response is read as gzip or as
 * plain text, depending on its Content-Encoding header, and each failure ends as a logged error
 * and a null result.
 */
package com.gallanix.licai.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import com.gallanix.licai.constants.AppConfig;

public class HttpsClient {
    /**
     * Stays null until initSsl succeeds; every later post call shares it.
     */
    public static SSLSocketFactory sslSocketFactory;

    public static void initSsl(InputStream caInputStream,String ca_password,InputStream caInputStream2,String store_keypass) {
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // The same password also unlocks the private keys below, so the store and its key
            // entries must share it.
            keyStore.load(caInputStream, ca_password.toCharArray());
            SSLContext sslContext = SSLContext.getInstance("TLS");
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, ca_password.toCharArray());
            // A null trust manager array makes the context use the platform's default trust store
            // to check the server, while the key managers supply the client certificate.
            sslContext.init(keyManagerFactory.getKeyManagers(), null, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
            if(sslSocketFactory==null){
                AppConfig.sIsEnabled = false;
            }
            else {
                AppConfig.sIsEnabled = true;
            }
        } catch (Exception e) {
            // Any load or init failure, such as a wrong password or an unreadable stream, clears
            // the flag, so post keeps the connection's default socket factory.
            AppConfig.sIsEnabled = false;
            Logger.error("why初始化Https证书出错了  "+e);
        }
    }
    /**
     * Returns the body only for HTTP 200; any other code or any exception returns null.
     */
    public static String post(String url, Map<String, String> paramsMap) {
        String results = null;
        HttpsURLConnection conn = null;
        try {
            // Each key and value is UTF-8 URL-encoded and the pairs are joined as key=value&, so
            // {a: "x y"} gives "a=x+y&" with a trailing '&'. A null map sends an empty body.
            StringBuilder postParamsBuilder = new StringBuilder();
            if (paramsMap != null) {
                for (Map.Entry<String, String> param : paramsMap.entrySet()) {
                    String key = URLEncoder.encode(param.getKey(), "utf-8");
                    if (URLEncoder.encode(param.getKey(), "utf-8") == null) {
                        break;
                    }
                    String value = URLEncoder.encode(param.getValue(), "utf-8");
                    postParamsBuilder.append(key).append("=");
                    postParamsBuilder.append(value);
                    postParamsBuilder.append("&");
                }

            }



            URL u = new URL(url);
            // The cast needs an https URL; any other kind throws here, and the catch below turns
            // that into a null result.
            conn = (HttpsURLConnection) u.openConnection();


            if(AppConfig.sIsEnabled){
                conn.setSSLSocketFactory(sslSocketFactory);

            }
            // Lets the server compress the body; the Content-Encoding check below handles both
            // cases.
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setAllowUserInteraction(true);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.connect();
            OutputStream os = conn.getOutputStream();
            // getBytes uses the platform charset, but the encoded parameters are plain ASCII, so
            // the bytes are the same on any platform.
            os.write(postParamsBuilder.toString().getBytes());


            if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {

                String contentEncoding = conn.getHeaderField("Content-Encoding");
                if ("gzip".equalsIgnoreCase(contentEncoding)) {

                    results = readGzipString(conn.getInputStream());
                } else {
                    results = readString(conn.getInputStream());
                }
            } else {
                Logger.error("whygetResponseCode : "+conn.getResponseCode());

            }
        } catch (Exception e) {
            Logger.error("why访问地址出错  "+e);
        } finally {
            if (conn != null) {
                // Runs on every path, including non-200 codes and exceptions.
                conn.disconnect();
            }
        }
        return results;
    }
    /**
     * Lines are joined without their line breaks, so "a\nb" comes back as "ab"; a read or
     * decompress failure is logged and returns null.
     */
    private static String readGzipString(InputStream inputStream) {
        try {
            GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
            StringBuilder stringBuilder = new StringBuilder();
            BufferedReader bf = new BufferedReader(new InputStreamReader(gzipInputStream, "utf-8"));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        } catch (Exception e){
            Logger.error("why"+e);
        }
        return null;
    }
    /**
     * Same line joining as readGzipString, for uncompressed bodies.
     */
    public static String readString(InputStream inputStream) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        } catch (Exception e){
            Logger.error("why"+e);
        }
        return null;
    }

}
