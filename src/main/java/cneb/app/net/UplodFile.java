/*
 * Sends a Task as a multipart POST on an AsyncTask background thread and reports back on the main
 * thread. doInBackground puts the file at the task's filePath under fileKey and adds each
 * parameter as a UTF-8 text part. It returns the body of a 200 reply, or null. onPostExecute turns
 * that text into the task's result and calls afterReq in both cases.
 */
package cneb.app.net;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

public class UplodFile extends AsyncTask<Void, Void, String> {

    private static final String TAG = UplodFile.class.getSimpleName();

    private Task taskInfo;
    private String fileKey;

    public UplodFile(Task task, String fileKey) {
        this.taskInfo = task;
        this.fileKey = fileKey;
    }


    @Override
    protected void onPreExecute() {
        Log.d(TAG, " dialog : ");
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            HttpPost httppost = new HttpPost(taskInfo.mUrl);
            MultipartEntity entity = new MultipartEntity();
            httppost.setEntity(entity);
            File file = new File(taskInfo.filePath);
            // A null key falls back to the bare file name, e.g. /sdcard/rec.amr becomes rec.amr.
            // NetWorkManager passes the full path, so the fallback is not taken there.
            if (null == fileKey) {
                fileKey = file.getName();
            }
            FileBody bodyPart = new FileBody(file);
            Log.d(TAG, " file : " + file.getAbsolutePath() + " rul = " + taskInfo.mUrl);
            entity.addPart(fileKey, bodyPart);
            HashMap<String, String> p = taskInfo.mParams;
            if (null != p) {
                for (Map.Entry<String, String> entry : p.entrySet()) {
                    String value = entry.getValue();
                    if (null != value) {
                        entity.addPart(entry.getKey(), new StringBody(value, Charset
                                .forName("UTF-8")));
                        Log.d("UploadFile",
                                "key " + entry.getKey() + " value : " + value);
                    } else {
                        // A null value is sent as the text null, matching NetUtil.request.
                        entity.addPart(entry.getKey(), new StringBody("null", Charset
                                .forName("UTF-8")));
                    }
                }
            }
            HttpClient httpClient = CustomHttpclient.createCustomHttpClient();
            HttpResponse response = httpClient.execute(httppost);
            // Other statuses and any exception give null. The body is read with the reply's
            // declared charset, or ISO-8859-1 when none is declared.
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity resEntity = response.getEntity();
                String json = EntityUtils.toString(resEntity);
                Log.d(TAG, " response : " + json);
                return json;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d(TAG, " dialog : stop");
        // A null or empty reply still reaches the callback, with mResult set to that value, so
        // afterReq must handle null. isCanceld is not checked here.
        if (!TextUtils.isEmpty(result)) {

            if (taskInfo.mType != null) {
                // A parse failure yields StringToType's 405 error object rather than an exception.
                taskInfo.mResult = NetUtil.StringToType(result, taskInfo.mType);
            } else {
                taskInfo.mResult = result;
            }
            taskInfo.mCallback.afterReq(taskInfo);

        } else {

            taskInfo.mResult = result;
            taskInfo.mCallback.afterReq(taskInfo);

        }
    }


}
