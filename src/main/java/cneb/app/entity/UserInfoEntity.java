/*
 * Carries a user's profile as strings, including gender, so comparisons use string equality. Every
 * field is read-only except headPhotohead. Its setter lets the avatar address be replaced locally
 * without parsing the whole profile again.
 */
package cneb.app.entity;

/**
 * 用途：用户个人信息（JsonParser.getUserInfoData 解析），gender "1" 男、"2" 女
 */
public class UserInfoEntity {

    private String userId;
    private String name;
    private String mobile;
    private String email;
    private String gender;
    private String headPhoto;
    private String headPhotohead;//头像地址

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public String getHeadPhotohead() {
        return headPhotohead;
    }

    public void setHeadPhotohead(String headPhotohead) {
        this.headPhotohead = headPhotohead;
    }
}
