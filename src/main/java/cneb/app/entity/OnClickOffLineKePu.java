/*
 * Collects the id, title and section list handed to the page. Because there are only setters, the
 * values are read back only by serializing the object to JSON.
 */
package cneb.app.entity;

import java.util.List;

/**
 * 用途：点击离线科普时交给 H5 的 JSON：{id, title, ch2}
 */
public class OnClickOffLineKePu {

    private String id;
    private String title;
    private List<SrcOffLineKePu.Ch1Bean.Ch2Bean> ch2;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCh2(List<SrcOffLineKePu.Ch1Bean.Ch2Bean> ch2) {
        this.ch2 = ch2;
    }
}
