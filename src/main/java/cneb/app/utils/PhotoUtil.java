/*
 * Creates uniquely named jpg File objects and uploads a file as a multipart POST on a new
 * background thread. Both uploads share post, which returns the body only for HTTP 200. uploadImg
 * reduces that body to a status flag and delivers it through the single static sCallBack.
 * uploadEmergencyImg hands the raw body to a per-call ImageCallBack on the activity's UI thread.
 * The static callback is read when the result arrives, so whichever listener was set last receives
 * it.
 */
package cneb.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import cneb.app.interfaces.ImageCallBack;
import cneb.app.net.CustomHttpclient;
import cneb.app.net.TaskService;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * 图片文件的创建与上传
 */
public class PhotoUtil {
    private static final String TAG = PhotoUtil.class.getSimpleName();
    /**
     * Shared by every uploadImg call and never cleared here; setonResponse replaces it.
     */
    private static callBackInter sCallBack;

    /** uploadImg 的结果回调（在主线程） */
    public interface callBackInter {
        void onResonpse(boolean isSuccessful);
    }

    public static void setonResponse(callBackInter callBack) {
        sCallBack = callBack;
    }

    /** 应用外部图片目录下新的 jpg 文件（尚未写入） */
    public static File createFile(Context context) {
        // System.nanoTime in the name keeps successive files apart; only the path is built, and no
        // file is written.
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "IMG_" + System.nanoTime() + ".jpg");
    }

    /** 外部存储 cneb2016/photo 目录下新的 jpg 文件，目录不存在时创建 */
    public static File createFileIncludeDir(Context context) {
        File dir = new File(Tools.getExtranlCnebFilePath() + "/cneb2016/photo");
        dir.mkdirs();
        return new File(dir, "IMG_" + System.nanoTime() + ".jpg");
    }

    public static InputStream Bitmap2InputStream(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Compresses at quality 100 into memory, so the whole JPEG is held as one byte array.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return new ByteArrayInputStream(bos.toByteArray());
    }

    /**
     * 上传头像，结果（返回 status 为 1 即成功）通过 setonResponse 设置的回调通知
     */
    public static void uploadImg(final File file, final String url, Context context) {
        new Thread() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    // A null body from a non-200 reply, or a body that is not JSON, throws, is
                    // caught and yields false, as does any status other than 1.
                    success = new JSONObject(post(url, file)).optInt("status") == 1;
                } catch (Exception e) {
                    LogTools.e(TAG, "上传头像失败", e);
                }
                final boolean result = success;
                TaskService.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sCallBack != null) {
                            sCallBack.onResonpse(result);
                        }
                    }
                });
            }
        }.start();
    }

    /** 上传寻人照片，返回内容在UI线程交给 callBack */
    public static void uploadEmergencyImg(final Activity activity, final String url, final File file,
                                          final ImageCallBack callBack) {
        new Thread() {
            @Override
            public void run() {
                String res = null;
                try {
                    res = post(url, file);
                } catch (Exception e) {
                    LogTools.e(TAG, "上传寻人照片失败", e);
                }
                final String result = res;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result covers both a thrown exception and a non-200 reply, and
                        // both go to onError.
                        if (result != null) {
                            callBack.onResponse(result);
                        } else {
                            callBack.onError();
                        }
                    }
                });
            }
        }.start();
    }

    // multipart 上传文件（字段 file），返回码不是 200 时返回 null
    private static String post(String url, File file) throws Exception {
        HttpPost httpPost = new HttpPost(url);
        MultipartEntity entity = new MultipartEntity();
        entity.addPart("file", new FileBody(file));
        httpPost.setEntity(entity);
        HttpResponse response = CustomHttpclient.getHttpClient().execute(httpPost);
        // The body is read before the status check so that it can be logged even for failed
        // replies.
        String body = EntityUtils.toString(response.getEntity(), "UTF-8");
        LogTools.d(TAG, url, response.getStatusLine().getStatusCode(), body);
        return response.getStatusLine().getStatusCode() == 200 ? body : null;
    }
}
