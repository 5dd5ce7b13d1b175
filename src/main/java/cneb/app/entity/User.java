package cneb.app.entity;

/**
 * 用途：上传文件接口的返回（result：0 成功，-1 服务器错误，-5 失败，-6 未登录）
 */
public class User {

    // 请求失败时的兜底返回（{errcode:404, ...}）没有 result，按服务器异常（-1）处理
    private int result = -1;

    public int getResult() {
        return result;
    }
}
