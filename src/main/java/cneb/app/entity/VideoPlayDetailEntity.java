/*
 * Holds one video's detail: the play address, title, cover image, a message list and a
 * related-video list. All values can only be read after parsing. Neither list is initialised here,
 * so each is null until it is filled and should be checked before iterating. Messages reuse
 * PinglunEntity through an empty subclass, so each one carries a name, content and time.
 */
package cneb.app.entity;

import java.util.List;

/**
 * 用途：视频详情（播放地址、相关视频、留言）
 */
public class VideoPlayDetailEntity {

    private String playUrl;
    private String title;
    private String fPic;//封面
    private List<LiuyanListBean> liuyanList;
    private List<SearchListBean> searchList;

    public String getPlayUrl() {
        return playUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getFPic() {
        return fPic;
    }

    public List<LiuyanListBean> getLiuyanList() {
        return liuyanList;
    }

    public List<SearchListBean> getSearchList() {
        return searchList;
    }

    /**
     * 留言
     */
    public static class LiuyanListBean extends PinglunEntity {
    }

    /**
     * 相关视频
     */
    public static class SearchListBean {

        /**
         * Each related video has the same fields as KePuEntity except offLineKePu, so it can be
         * shown with the same list-item data.
         */
        private String id;
        private String imgUrl;
        private String title;
        private String brief;
        private String publishdate;
        private String url;
        private String type;
        private String pageId;

        public String getId() {
            return id;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getBrief() {
            return brief;
        }

        public String getPublishdate() {
            return publishdate;
        }

        public String getUrl() {
            return url;
        }

        public String getType() {
            return type;
        }

        public String getPageId() {
            return pageId;
        }
    }
}
