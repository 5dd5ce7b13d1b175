/*
 * Holds the image list from the avatar upload reply; the list can only be read here.
 */
package cneb.app.entity;

import java.util.List;

/**
 * 用途：上传头像的返回
 */
public class UploadPhotoInfo {

    private List<ImageInfo> images;

    public List<ImageInfo> getImages() {
        return images;
    }
}
