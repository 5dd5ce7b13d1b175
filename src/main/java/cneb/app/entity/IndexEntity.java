/*
 * One list entry shared by the news, audio and video lists. AudioListAdapter and VideoListAdapter
 * read its title, date and image URL. Because fields are matched to JSON keys by name, renaming a
 * field stops it from being filled. checked and childLostEntity never come from the feed and are
 * set locally.
 */
package cneb.app.entity;

/**
 * 用途：资讯列表条目（JsonParser.getIndexData 解析，H5 点击时由 Gson 解析），字段名即 JSON 键
 */
public class IndexEntity {

    private String id;
    private String title;
    private String brief;
    private String url;
    /**
     * When this is empty, AudioListAdapter shows its default radio picture instead.
     */
    private String imgUrl;
    /**
     * Shown as received in AudioListAdapter's time text, with no date parsing.
     */
    private String publishdate;
    private String type;//arti, phoa, audi, vide 或 1 预警、2 突发、3 科普
    private boolean bigImg;
    private String pageId;
    private boolean checked;//本地属性，是否选择
    private ChildLostEntity.DatasBean childLostEntity;//本地属性，插入列表的走失儿童数据

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getPublishdate() {
        return publishdate;
    }

    public void setPublishdate(String publishdate) {
        this.publishdate = publishdate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public boolean isBigImg() {
        return bigImg;
    }

    public void setBigImg(boolean bigImg) {
        this.bigImg = bigImg;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public ChildLostEntity.DatasBean getChildLostEntity() {
        return childLostEntity;
    }

    public void setChildLostEntity(ChildLostEntity.DatasBean childLostEntity) {
        this.childLostEntity = childLostEntity;
    }
}
