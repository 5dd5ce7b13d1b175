/*
 * Runs one Task synchronously and delivers its outcome through the task's callback. run checks
 * connectivity, then sends the request with NetUtil according to the task's method and replaces a
 * null result with a parsed error object. It stores the result in the Task and posts afterReq onto
 * TaskService.mHandler unless the callback reports cancellation.
 */
package cneb.app.net;

import cneb.app.BaseApplication;
import cneb.app.R;

import com.google.gson.Gson;

import java.util.HashMap;

public class RequestTask implements Runnable {

    /**
     * Built once when the class is initialised, from an app string resource, so
     * BaseApplication.getInstance must already return the application at that point.
     */
    private static final String MSG_404 = "{errcode:404, errmsg:'"
            + BaseApplication.getInstance().getString(R.string.unwork_checked) + "'}";

    private Task taskInfo;
    private Object mData;
    private static final Gson sGson = new Gson();

    public RequestTask(Task task) {
        this.taskInfo = task;
    }

    @Override
    public void run() {
        if (NetUtil.hasNetwork(BaseApplication.getInstance())) {
            // POSTONLY and DOMAIN2 are sent exactly like POST. PUT, DELETE and any other value
            // send nothing and leave mData null.
            switch (taskInfo.mMethod) {
                case POST:
                    mData = NetUtil.postForObject(taskInfo.mUrl,
                            addGlobalParams(taskInfo.mParams), taskInfo.mType);
                    break;
                case POSTONLY:
                    mData = NetUtil.postForObject(taskInfo.mUrl,
                            addGlobalParams(taskInfo.mParams), taskInfo.mType);

                    break;
                case DOMAIN2:
                    mData = NetUtil.postForObject(taskInfo.mUrl,
                            addGlobalParams(taskInfo.mParams), taskInfo.mType);

                    break;
                case GET:
                    mData = NetUtil.getForObject(taskInfo.mUrl,
                            addGlobalParams(taskInfo.mParams), taskInfo.mType);

                    break;
                default:
                    break;
            }
            // A failed request, a non-200 status or an empty body ends here as an errcode 404, ret
            // 0 object, so callbacks still get a value of the expected type.
            if (null == mData) {
                mData = sGson
                        .fromJson(
                                "{errcode:404, ret:0, errmsg:'"
                                        + BaseApplication.getInstance().getString(
                                        R.string.unknown_error) + "'}", taskInfo.mType);
            }
        } else {
            // Offline with no type, the raw JSON text is stored instead of a parsed object.
            if (taskInfo.mType == null) {
                mData = MSG_404;
            } else {
                mData = sGson.fromJson(MSG_404, taskInfo.mType);
            }
        }
        taskInfo.mResult = mData;
        if (!taskInfo.mCallback.isCanceld()) {
            TaskService.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    taskInfo.mCallback.afterReq(taskInfo);
                }
            });
        }

    }

    /**
     * Returns the same map unchanged. Every request branch above passes through it.
     */
    public static HashMap<String, String> addGlobalParams(HashMap<String, String> params) {
        return params;
    }

}
