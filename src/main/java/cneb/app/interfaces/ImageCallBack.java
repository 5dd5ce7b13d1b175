package cneb.app.interfaces;

/**
 * 图片上传结果回调，在UI线程中调用
 */
public interface ImageCallBack {
    /** @param res 服务器返回的原始内容 */
    void onResponse(String res);

    void onError();
}
