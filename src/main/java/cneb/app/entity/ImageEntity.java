/*
 * Single-field parse result; result holds the uploaded photo's address.
 */
package cneb.app.entity;

/**
 * 用途：上传寻人照片的返回，result 为图片地址
 */
public class ImageEntity {

    private String result;

    public String getResult() {
        return result;
    }
}
