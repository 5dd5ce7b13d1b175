/*
 * Stores one voice-help entry, which is either text or a recording as marked by isText, along with
 * a selection flag and a preset flag. Every field can be changed through a setter. Serializable
 * lets whole entries be stored or passed between components.
 */
package cneb.app.entity;

import java.io.Serializable;

/**
 * 用途：语音求助的预设文字/录音（xUtils DbUtils 表，主键 id）
 */
public class YuyinEntity implements Serializable {

    private String id;
    private String title;
    /**
     * The duration is stored as a String, not a number, so any arithmetic on it needs parsing
     * first.
     */
    private String length;//录音时长
    private String path;//录音文件路径
    private boolean isText;//是否文字
    private boolean isSelect;
    private boolean isYushe;//是否预设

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

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isText() {
        return isText;
    }

    public void setIsText(boolean isText) {
        this.isText = isText;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public boolean isYushe() {
        return isYushe;
    }

    public void setIsYushe(boolean isYushe) {
        this.isYushe = isYushe;
    }
}
