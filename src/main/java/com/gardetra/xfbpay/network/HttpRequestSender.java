/*
 * Sends HTTP requests with the Apache client and wraps a 200 response in an HttpResponseReader.
 * post attaches the byte body to a POST; executeRequest checks connectivity, builds a fresh client
 * for every call, and loops until it gets a response or the client's retry handler gives up.
 * Callers get null for any outcome other than status 200, and a NetworkUnavailableException when
 * the device reports no network.
 */
package com.gardetra.xfbpay.network;

import android.content.Context;

import com.gardetra.xfbpay.util.NetworkUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

/**
 * 和HTTP相关的代码，主要完成创建HttpClient相关对象，发起请求的功能
 */
public final class HttpRequestSender {
    
    
    /**
     * 使用post请求获得http返回实体
     * 
     * @param context
     *            用于检查网络状态
     * @param url
     *            为请求地址
     * @param requestData
     *            为请求数据
     * @return 返回处理接口
     */
    public static HttpResponseReader post(Context context, String url, byte[] requestData) throws NetworkUnavailableException {
        // requestData must be non-null, since ByteArrayEntity rejects a null array.
        HttpPost request = new HttpPost(url);
        ByteArrayEntity byteArrayEntity = new ByteArrayEntity(requestData);
        request.setEntity(byteArrayEntity);
        return executeRequest(context, url, request);
    }

    /**
     * 使用不同类型的http请求获得http返回实体
     * 
     * @param context
     *            用于检查网络状态
     * @param url
     *            为请求地址
     * @param httpRequestBase
     *            为http请求基本类型
     * @return 返回处理接口
     */
    private static HttpResponseReader executeRequest(Context context, String url, HttpRequestBase httpRequestBase) throws NetworkUnavailableException {
        // Checked before any client is built, so offline calls fail fast without a request
        // attempt.
        if (!NetworkUtils.isNetworkAvaialble(context)) {
            throw new NetworkUnavailableException();
        }
        HttpResponse httpResponse = null;
        boolean retry = true;
        int retryCount = 0;
        
        // Only https URLs get an explicit scheme registry with a thread-safe connection manager;
        // others use the default client setup.
        boolean https = url.startsWith("https://");
        
        HttpClient httpClient = null;
        HttpResponseReader httpResponseReader = null;
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
        // Connection, socket-read and pool-wait timeouts are each 10000 ms, so a stalled step
        // gives up after about ten seconds.
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpConnectionParams.setSoTimeout(httpParams, 10000);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setUseExpectContinue(httpParams, true);
        HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
        // Redirects are not followed, so a 3xx answer is returned as is and, not being 200, ends
        // the loop with a null result.
        HttpClientParams.setRedirecting(httpParams, false);
        ConnManagerParams.setTimeout(httpParams, 10000);
        // Each call makes its own client, so these pool caps of 10 apply per call, not across
        // calls.
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(10));
        ConnManagerParams.setMaxTotalConnections(httpParams, 10);
        
        if(https) {
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
            httpClient = new DefaultHttpClient(clientConnectionManager, httpParams);
        } else  {
            httpClient = new DefaultHttpClient(httpParams);
        }
        
        // One context is shared across attempts so the retry handler sees the same execution state
        // each time.
        HttpContext httpContext = new SyncBasicHttpContext(new BasicHttpContext());
        // The cast holds because both branches build a DefaultHttpClient; its default retry
        // handler decides whether another attempt is made.
        HttpRequestRetryHandler httpRequestRetryHandler = ((AbstractHttpClient) httpClient).getHttpRequestRetryHandler();
        while (retry) {
            try {
                httpResponse = httpClient.execute(httpRequestBase, httpContext);
                if (httpResponse != null) {
                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    // Only status 200 produces a reader; the client, request and response are
                    // handed to it for reading the body.
                    if (statusCode == HttpStatus.SC_OK) {
                        httpResponseReader = new HttpResponseReader(httpResponse, httpClient, httpRequestBase);
                        return httpResponseReader;
                    }
                }
                // 响应为空或状态码不是200时不再重试
                retry = false;
            } catch (Exception e) {
                // The exception is rewrapped as a plain IOException with the same message, and the
                // attempt count is incremented before asking the handler, so retryCount is 1 after
                // the first failure.
                IOException ioEx = new IOException(e.getMessage());
                retry = httpRequestRetryHandler.retryRequest(ioEx, ++retryCount, httpContext);
                e.printStackTrace();
            }
        }
        // Reached only after a non-200 response, a null response or exhausted retries, so the
        // reader is null here.
        return httpResponseReader;
    }
}
