/*
 * Holds one comment as three read-only strings. VideoPlayDetailEntity reuses this type for its
 * message list by subclassing it.
 */
package cneb.app.entity;

/**
 * 用途：文章评论（JsonParser.getPinglunListData 解析）
 */
public class PinglunEntity {

    private String name;//评论人
    private String content;
    private String time;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
