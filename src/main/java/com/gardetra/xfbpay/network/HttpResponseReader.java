/*
 * Reads an HTTP response body into a UTF-8 string and caches it. openStream fetches the entity
 * stream lazily, only for status codes below 300, and readString drains it into a byte buffer;
 * repeat calls return the cached text while it is non-empty.
 */
package com.gardetra.xfbpay.network;

import com.gardetra.xfbpay.util.IOUtils;
import com.gardetra.xfbpay.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * 读取HTTP响应内容
 */
public final class HttpResponseReader {
    private HttpResponse response;
    private HttpClient client;
    private HttpRequestBase request;
    private InputStream stream;
    private String content;

    public HttpResponseReader(HttpResponse response, HttpClient client,
            HttpRequestBase request) {
        this.response = response;
        this.client = client;
        this.request = request;
    }

    private InputStream openStream() {

        // The stream is kept in a field so a second call reuses it instead of asking the entity
        // again; a failure leaves it null.
        if (stream == null) {
            if (response.getStatusLine().getStatusCode() < 300) {
                HttpEntity entity = response.getEntity();
                try {
                    stream = entity.getContent();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return stream;
    }

    public final String readString() {
        if (!StringUtils.isEmpty(content)) {
            return content;
        }
        InputStream inputStream = openStream();
        // With no stream, content is returned unchanged, which is null on a first call.
        if (inputStream == null) {
            return content;
        }
        ByteArrayOutputStream outStream = null;
        try {
            outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4 * 1024];
            int len = -1;
            while ((len = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            byte[] data = outStream.toByteArray();
            // Decoding happens only after the whole body is buffered, so a multi-byte UTF-8
            // character split across 4 KB chunks still decodes correctly.
            content = new String(data, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(outStream);
        }
        return content;
    }
}
