/*
 * Builds concrete upload requests and hands them to the right sender. Each method fills a Task
 * with a task id, a form-field map and the Gson type of the expected reply. File uploads go
 * through UplodFile as multipart posts, and an SOS report without a recording is queued through
 * TaskService. The class keeps one lazily created instance and no other state.
 */
package cneb.app.net;

import android.content.Context;

import cneb.app.BaseApplication;
import cneb.app.entity.UploadPhotoInfo;
import cneb.app.entity.User;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 实现http接口的具体操作
 */
public class NetWorkManager {

    private static NetWorkManager netWork = null;

    private NetWorkManager() {

    }

    /**
     * The Context argument is not used. synchronized keeps two concurrent first calls from
     * creating two instances.
     */
    public static synchronized NetWorkManager getInstance(Context mContext) {
        if (netWork == null) {
            netWork = new NetWorkManager();
        }
        return netWork;
    }


    public void uploadPhoto(RequestCallback callback, String filePath) {
        Type type = new TypeToken<UploadPhotoInfo>() {
        }.getType(); // 返回值类型

        HashMap<String, String> params = new HashMap<String, String>();
        Task task = new Task(32, "http://uc.example:8080/UploadPhotoServlet", filePath, params, callback, type);
        // filePath is also passed as the part name, so the file part is named after the full path
        // string.
        UplodFile uploader = new UplodFile(task, filePath);
        uploader.execute();

    }

    public void uploadSosInfo(RequestCallback callback, String filePath, String infoDesc, double longitude, double latitude, String usetinfo, String userAddress, String city, String province) {
        Type type = new TypeToken<User>() {
        }.getType(); // 返回值类型

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("infoDesc", infoDesc);
        // Coordinates become text by concatenation, e.g. 116.4 becomes "116.4". Null string values
        // are later sent as the text null.
        params.put("longitude", "" + longitude);
        params.put("latitude", "" + latitude);
        params.put("userAddress", userAddress);
        params.put("userinfo", usetinfo);
        params.put("city", city);
        params.put("province", province);
        params.put("type", "2");
        BaseApplication appliaction = BaseApplication.getInstance();
        if (appliaction.isLogin()) {
            params.put("user_id", appliaction.getUserId_2());
        }

        Task task = new Task(30, "http://uc.example:8080/GetUploadFileServlet", params, callback, type, NetUtil.HttpMethod.POST);
        // With a recording on disk the same task, fields included, goes out as a multipart post.
        // Otherwise it is queued as a plain form POST.
        if (filePath != null && new File(filePath).exists()) {
            // 有录音文件时和文字一起以 multipart 上传
            task.filePath = filePath;
            new UplodFile(task, filePath).execute();
        } else {
            TaskService.addTask(task);
        }

    }


}
