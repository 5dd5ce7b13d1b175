package cneb.app.entity;

/**
 * 用途：上传文件接口的返回（result：0 成功，-1 服务器错误，-5 失败，-6 未登录）
 */
public class User {

    private int result;

    public int getResult() {
        return result;
    }
}
