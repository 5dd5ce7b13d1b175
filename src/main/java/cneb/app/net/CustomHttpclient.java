/*
 * Builds Apache HttpClient instances with a pooled connection manager and twenty-second timeouts.
 * getHttpClient lazily creates one shared instance, while createCustomHttpClient returns a fresh
 * client with its own pool on every call.
 */
package cneb.app.net;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Apache HttpClient 4.5，连接池可多线程共用
 */
public class CustomHttpclient {

    private static final int TIMEOUT = 20 * 1000;
    private static HttpClient sHttpClient;

    /** 共用的 client */
    public static synchronized HttpClient getHttpClient() {
        // synchronized makes the null check and the creation one atomic step, so callers that
        // arrive together the first time still share one client.
        if (sHttpClient == null) {
            sHttpClient = createCustomHttpClient();
        }
        return sHttpClient;
    }

    /** 新建一个 client（接口都是 http 地址，只注册 http） */
    public static HttpClient createCustomHttpClient() {
        PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
        // At most 20 open connections in total and 10 to any one host; further requests wait until
        // a connection is free.
        manager.setMaxTotal(20);
        manager.setDefaultMaxPerRoute(10);
        // 20 * 1000 ms allows 20 s to connect and 20 s of silence while reading before the request
        // fails.
        RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
                .setSocketTimeout(TIMEOUT).build();
        return HttpClients.custom().setConnectionManager(manager)
                .setDefaultRequestConfig(config).build();
    }
}
