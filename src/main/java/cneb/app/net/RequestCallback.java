package cneb.app.net;

/**
 * 网络任务回调，afterReq 在主线程执行，结果在 task.mResult 中
 */
public abstract class RequestCallback {

    public abstract void afterReq(Task task);

    /** 返回 true 时不再回调 afterReq */
    public boolean isCanceld() {
        return false;
    }
}
