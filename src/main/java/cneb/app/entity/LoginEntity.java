/*
 * Carries the login reply fields, which cannot change after parsing. result is kept as a String,
 * so a check against the success code is a string comparison, not a number comparison.
 */
package cneb.app.entity;

/**
 * 用途：登录返回（result "0" 成功）
 */
public class LoginEntity {

    private String result;
    private String userId;
    private String loginId;
    private String name;

    public String getResult() {
        return result;
    }

    public String getUserId() {
        return userId;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getName() {
        return name;
    }
}
