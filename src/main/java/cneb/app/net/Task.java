/*
 * Carries one request and its outcome between the code that builds it, the sender (RequestTask or
 * UplodFile) and the RequestCallback. The builder sets id, URL, parameters, reply type and
 * possibly method through a constructor. The sender writes mResult, and the callback reads the
 * whole task in afterReq.
 */
package cneb.app.net;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * @Brief 任务
 */
public class Task {
    public static final int TASK_FAINAL = -1000;
    public static final int TASK_COMMON_LOGIN = 1000;
    public static final int TASK_LOGIN = -1001;


    public NetUtil.HttpMethod mMethod;

    public int mTaskID;
    String mUrl;
    public HashMap<String, String> mParams;
    RequestCallback mCallback;
    Type mType;

    public Object mResult;

    JSONObject mParam;
    HashMap<String, File> mFiles;

    /**
     * The only constructor that sets mMethod. The others leave it null and are used with
     * UplodFile, which never reads it.
     */
    public Task(int taskId, String url, HashMap<String, String> params,
                RequestCallback callback, Type type, NetUtil.HttpMethod method) {
        this.mTaskID = taskId;
        this.mUrl = url;
        this.mParams = params;
        this.mCallback = callback;
        this.mType = type;
        this.mMethod = method;
    }

    /**
     * Public so a task built by the method-based constructor can be given a file afterwards, as
     * uploadSosInfo does.
     */
    public String filePath;

    public Task(int taskId, String url, String filepath,
                RequestCallback callback, Type type) {
        this.mTaskID = taskId;
        this.mUrl = url;
        this.filePath = filepath;
        this.mCallback = callback;
        this.mType = type;
    }

    public Task(int taskId, String url, String filepath, HashMap<String, String> params,
                RequestCallback callback, Type type) {
        this.mTaskID = taskId;
        this.mUrl = url;
        this.filePath = filepath;
        this.mParams = params;
        this.mCallback = callback;
        this.mType = type;
    }

    public Task(int taskId, String url, JSONObject params,
                HashMap<String, File> files, RequestCallback callback) {
        this.mTaskID = taskId;
        this.mUrl = url;
        this.mParam = params;
        this.mFiles = files;
        this.mCallback = callback;
    }
}
