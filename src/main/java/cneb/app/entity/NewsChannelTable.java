/*
 * Describes one news channel: its name, its group type and a selection flag. Implementing
 * Serializable lets a list of channels be written and read back with object streams. The class
 * declares no serialVersionUID, so changing its fields can make previously saved channel files
 * unreadable.
 */
package cneb.app.entity;

import java.io.Serializable;

/**
 * 用途：资讯频道（xUtils DbUtils 表，主键 id；频道列表也以对象流保存到文件）
 */
public class NewsChannelTable implements Serializable {

    private String id;//频道 id，如 T1348648141035
    private String name;
    private int type;//1 我的频道，2 其他频道
    private boolean select;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
