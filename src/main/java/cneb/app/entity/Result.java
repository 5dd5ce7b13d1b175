/*
 * status is a primitive int that defaults to 0, which differs from the success value 1. The string
 * fields stay null until they are filled.
 */
package cneb.app.entity;

/**
 * 用途：用户接口的通用返回（status 1 成功，message 提示语；result 为关注的页面 id，以逗号分隔）
 */
public class Result {

    private int status;
    private String message;
    private String userId;
    private String sign;
    private String result;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getUserId() {
        return userId;
    }

    public String getSign() {
        return sign;
    }

    public String getResult() {
        return result;
    }
}
