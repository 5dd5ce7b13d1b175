/*
 * Holds one popular-science list entry. Every field except offLineKePu has only a getter, so
 * entries cannot change after parsing. offLineKePu is the one field with a setter: it is filled in
 * locally to carry the offline content, and it stays null for entries that came from the server.
 */
package cneb.app.entity;

/**
 * 用途：科普列表条目（JsonParser.getKepuData 解析）；offLineKePu 非空时为离线科普条目
 */
public class KePuEntity {

    private String id;
    private String title;
    private String brief;
    private String publishdate;
    private String pageId;
    private String imgUrl;
    private String url;
    private String type;
    private OffLineKePu offLineKePu;//本地属性

    public String getId() {
        return id;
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

    public String getPageId() {
        return pageId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public OffLineKePu getOffLineKePu() {
        return offLineKePu;
    }

    public void setOffLineKePu(OffLineKePu offLineKePu) {
        this.offLineKePu = offLineKePu;
    }
}
