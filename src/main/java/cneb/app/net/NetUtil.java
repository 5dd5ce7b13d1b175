/*
 * Wraps blocking HTTP calls and device network checks. request is the single path for form-style
 * calls. It turns a parameter map into a URL-encoded body for POST and PUT, or a query string
 * built by generateUrl for GET and DELETE. It runs the call on the client from
 * CustomHttpclient.getHttpClient and returns the body only for status 200, otherwise null. The
 * ForObject variants pass that string to StringToType, which parses it with the shared Gson
 * instance or returns the raw text when no type is given. Other helpers read connectivity and
 * Wi-Fi state, fetch a bitmap, and POST a raw string, reporting failures to a Handler as message
 * 404.
 */
package cneb.app.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cneb.app.utils.LogTools;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class NetUtil {

    /**
     * StringToType parses this into the caller's type when Gson throws, so the caller gets an
     * object carrying errcode 405 instead of an exception. Gson's lenient parsing accepts the
     * unquoted keys.
     */
    private static final String MSG_405 = "{errcode:405, errmsg:'"
            + "数据解析出错" + "'}";

    private static final String TAG = NetUtil.class.getSimpleName();

    /**
     * Only GET, POST, PUT and DELETE build a request inside request. POSTONLY and DOMAIN2 reach
     * the empty default branch, and RequestTask sends them through postForObject instead.
     */
    public enum HttpMethod {
        GET, POST, PUT, DELETE, POSTONLY, DOMAIN2
    }

    private static Gson sGson = new Gson();

    /**
     * Each verb wrapper only fixes the method. A null map means no body for POST and PUT, and an
     * unchanged URL for GET and DELETE.
     */
    public static String post(Map<String, String> params, String url) {
        return request(params, url, HttpMethod.POST);
    }

    public static String put(Map<String, String> params, String url) {
        return request(params, url, HttpMethod.PUT);
    }

    public static String get(Map<String, String> params, String url) {
        return request(params, url, HttpMethod.GET);
    }

    public static String delete(Map<String, String> params, String url) {
        return request(params, url, HttpMethod.DELETE);
    }

    public static String post(String url) {
        return post(null, url);
    }

    public static String put(String url) {
        return put(null, url);
    }

    public static String get(String url) {
        return get(null, url);
    }

    public static String delete(String url) {
        return delete(null, url);
    }

    /**
     * These take the URL before the map, the reverse of post and get. They return whatever
     * StringToType yields: the parsed object, the raw string when type is null, or the parsed 405
     * error when parsing throws.
     */
    public static <T> T postForObject(String url, Map<String, String> params, Type type) {
        return StringToType(post(params, url), type);
    }

    public static <T> T getForObject(String url, Map<String, String> params, Type type) {
        return StringToType(get(params, url), type);
    }

    public static <T> T deleteForObject(String url, Map<String, String> params, Type type) {
        return StringToType(delete(params, url), type);
    }

    public static <T> T putForObject(String url, Map<String, String> params, Type type) {
        return StringToType(put(params, url), type);
    }

    public static <T> T postForObject(String url, Type type) {
        return StringToType(post(url), type);
    }

    public static <T> T getForObject(String url, Type type) {
        return StringToType(get(url), type);
    }

    public static <T> T deleteForObject(String url, Type type) {
        return StringToType(delete(url), type);
    }

    public static <T> T putForObject(String url, Type type) {
        return StringToType(put(url), type);
    }

    public static <T> T requestForObject(Map<String, String> params, String url, HttpMethod method,
                                         Type type) {
        return StringToType(request(params, url, method), type);
    }

    /**
     * Blocks for the whole round trip, so it must run off the main thread. A null method, a
     * network exception and an unreadable body are all logged and turned into null, so callers
     * cannot tell a transport error from a non-200 status.
     */
    public static String request(Map<String, String> params, String url, HttpMethod method) {
        try {
            if (method == null) {
                throw new IllegalArgumentException(" http mehtod is null");
            }
            HttpClient client = CustomHttpclient.getHttpClient();
            HttpUriRequest request = null;
            ArrayList<BasicNameValuePair> pairList = null;
            // A null map leaves pairList null, which the switch and generateUrl read as no
            // parameters. An empty map gives an empty list instead.
            if (null != params) {
                pairList = new ArrayList<BasicNameValuePair>();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String value = entry.getValue();
                    if (null != value) {
                        BasicNameValuePair pair = new BasicNameValuePair(entry.getKey(), value);
                        pairList.add(pair);
                    } else {
                        // A null value is sent as the text null, e.g. {city=null} goes out as
                        // city=null, which the server cannot tell from a real value.
                        BasicNameValuePair pair = new BasicNameValuePair(entry.getKey(), "null");
                        pairList.add(pair);
                    }
                }
            }
            switch (method) {
                case POST:
                    request = new HttpPost(url);
                    if (null != pairList) {
                        ((HttpPost) request).setEntity(new UrlEncodedFormEntity(pairList, "UTF-8"));
                    }
                    break;
                case PUT:
                    request = new HttpPut(url);
                    if (null != pairList) {
                        ((HttpPut) request).setEntity(new UrlEncodedFormEntity(pairList, "UTF-8"));
                    }
                    break;
                case GET:
                    request = new HttpGet(generateUrl(url, pairList));
                    break;
                case DELETE:
                    request = new HttpDelete(generateUrl(url, pairList));
                    break;
                case POSTONLY:
                case DOMAIN2:
                // request stays null here, so execute throws and the catch below makes the result
                // null.
                default:
                    break;
            }
            Log.d(TAG, "request params = "
                    + (null != pairList ? URLEncodedUtils.format(pairList, "utf-8") : null));
            HttpResponse response = client.execute(request);
            int stutas = response.getStatusLine().getStatusCode();
            Log.d(TAG, "code = " + stutas);
            // Any other status, including 201 or 204, skips the body and falls through to return
            // null.
            if (200 == stutas) {
                // UTF-8 is used only when the response declares no charset of its own.
                String responseStr = EntityUtils.toString(response.getEntity(), "utf-8");
                Log.d(TAG, "response string = " + responseStr);
                return responseStr;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    /**
     * With a null type the string itself is returned through an unchecked cast, so T must then be
     * String where the caller assigns it.
     */
    public static <T> T StringToType(String str, Type type) {
        try {
            // This check only logs. Parsing still runs, and Gson returns null for null or empty
            // input.
            if (TextUtils.isEmpty(str)) {
                Log.d(TAG, "404");
            }
            if (type != null) {
                return sGson.fromJson(str, type);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            // For example, a plain-text reply OK parsed as an object type throws, and this returns
            // that type filled from the 405 JSON wherever it has errcode or errmsg fields.
            return sGson.fromJson(MSG_405, type);
        }
        return (T) str;
    }

    /**
     * Uses & when the URL already has a query. Example: /list with [page=2, q=a b] gives
     * /list?page=2&q=a+b, and /list?x=1 gives /list?x=1&page=2&q=a+b. A null list returns the URL
     * unchanged, while an empty list still appends a bare ? or &.
     */
    private static String generateUrl(String url, ArrayList<BasicNameValuePair> pairList) {
        if (null != pairList) {
            String urlEncodeStr = URLEncodedUtils.format(pairList, "utf-8");
            if (url.contains("?")) {
                url = url.concat("&").concat(urlEncodeStr);
            } else {
                url = url.concat("?").concat(urlEncodeStr);
            }
        }
        return url;
    }

    /**
     * Returns true only when there is an active network that Android reports as available. It does
     * not test whether the Internet is reachable.
     */
    public static boolean hasNetwork(Context mContext) {
        ConnectivityManager con = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo workinfo = con.getActiveNetworkInfo();
        if (workinfo == null || !workinfo.isAvailable()) {
            // 网络不能用
            LogTools.d(TAG, "网络不可用请检测网络设置...");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 检查Wifi是否已打开
     */
    public static boolean hasWifiNetWork(Context context) {
        boolean resultValue = false;
        WifiManager wifi = (WifiManager) context.getSystemService("wifi");
        // Tests only that the Wi-Fi radio is on. An enabled radio with no access point joined
        // returns true, and the enabling or disabling states return false.
        if (wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            resultValue = true;
        }
        return resultValue;
    }

    /**
     * WIFI是否连接可用
     */
    public static boolean isWifiActive(Context icontext) {
        Context context = icontext.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    // Scans every network the device knows, not only the active one, and matches
                    // the type name WIFI exactly.
                    if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Downloads and decodes on the calling thread. Returns null when the URL is malformed, the
     * connection or read fails, or BitmapFactory cannot decode the bytes.
     */
    public static Bitmap getNetWorkBitmap(String urlString) {
        Bitmap bitmap = null;

        try {
            URL imgUrl = new URL(urlString);

            // 使用HttpURLConnection打开连接
            HttpURLConnection urlConn = (HttpURLConnection) imgUrl.openConnection();
            urlConn.setDoInput(true);
            urlConn.connect();

            // 将得到的数据转化成InputStream
            InputStream is = urlConn.getInputStream();

            // 将InputStream转换成Bitmap
            bitmap = BitmapFactory.decodeStream(is);
            is.close();

        } catch (MalformedURLException e) {
            System.out.println("[getNetWorkBitmap->]MalformedURLException");
            e.printStackTrace();
        } catch (IOException e) {
            System.out.println("[getNetWorkBitmap->]IOException");
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 通过流的方式提交数据
     */
    public static String httpClientStream(String data, String path, Handler handler) {

        // Sends data as the raw UTF-8 POST body and joins the reply lines with no separator, so a
        // reply a\nb comes back as ab. Every failure sends a message with what = 404 and returns
        // null, so handler must be non-null. Success sends no message.
        BufferedWriter outWriter = null;

        try {
            URL url = null;
            try {
                url = new URL(path);
            } catch (Exception e) {
                // A malformed path is reported the same way as a network failure.
                Message msg = handler.obtainMessage();
                msg.what = 404;
                handler.sendMessage(msg);
                return null;
            }

            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setDoOutput(true);
                conn.setUseCaches(false); // url不能用缓冲
                // Only connecting is bounded to five seconds. No read timeout is set.
                conn.setConnectTimeout(5 * 1000);// 5s
                conn.connect();
                outWriter = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(),
                        "UTF-8"));
            } catch (Exception e) {
                Message msg = handler.obtainMessage();
                msg.what = 404;
                handler.sendMessage(msg);
                return null;
            }

            try {
                outWriter.write(data);
                outWriter.flush();
                outWriter.close();
                // A non-200 status, like any exception while writing or reading, is reported as
                // 404 rather than its real code.
                if (conn.getResponseCode() == 200) {
                    BufferedReader rd = new BufferedReader(new InputStreamReader(
                            conn.getInputStream(), "utf-8"));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }
                    return sb.toString();
                } else {
                    // 404
                    Message msg = handler.obtainMessage();
                    msg.what = 404;
                    handler.sendMessage(msg);
                    return null;
                }
            } catch (Exception e) {
                Message msg = handler.obtainMessage();
                msg.what = 404;
                handler.sendMessage(msg);
                return null;
            } finally {
                // Both finally blocks close the same writer. Closing an already closed
                // BufferedWriter does nothing, so the second call has no effect.
                if (outWriter != null) {
                    try {
                        outWriter.close();
                    } catch (IOException e) {
                    }
                }
            }

        } finally {
            if (outWriter != null) {
                try {
                    outWriter.close();
                } catch (IOException e) {
                }
            }
        }

    }

}
