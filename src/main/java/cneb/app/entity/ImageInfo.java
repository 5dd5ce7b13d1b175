/*
 * Upload result giving paths and URLs for the original image and, prefixed s_, for its thumbnail.
 * Only getters are declared.
 */
package cneb.app.entity;

/**
 * 用途：上传后的图片（原图与缩略图的路径、地址）
 */
public class ImageInfo {

    private String path;
    private String url;
    private String s_path;
    private String s_url;

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public String getS_path() {
        return s_path;
    }

    public String getS_url() {
        return s_url;
    }
}
