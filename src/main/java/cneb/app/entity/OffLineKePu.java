/*
 * Flattens one category and one article of the offline tree into a single item: id and title
 * describe the category, id1 and title1 the article, and ch2 holds that article's sections. id has
 * a setter but no getter, so the category id is stored but never read back through this class.
 */
package cneb.app.entity;

import java.util.List;

/**
 * 用途：离线科普条目（由 SrcOffLineKePu 展开：分类 id/title，科普 id1/title1 及其 ch2）
 */
public class OffLineKePu {

    private String id;
    private String title;
    private String id1;
    private String title1;
    private List<SrcOffLineKePu.Ch1Bean.Ch2Bean> ch2;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId1() {
        return id1;
    }

    public void setId1(String id1) {
        this.id1 = id1;
    }

    public String getTitle1() {
        return title1;
    }

    public void setTitle1(String title1) {
        this.title1 = title1;
    }

    public List<SrcOffLineKePu.Ch1Bean.Ch2Bean> getCh2() {
        return ch2;
    }

    public void setCh2(List<SrcOffLineKePu.Ch1Bean.Ch2Bean> ch2) {
        this.ch2 = ch2;
    }
}
