/*
 * Holds one help message. id, city and time have setters, so an item can be filled or adjusted
 * locally, while title and content can only be read. checked starts false and changes only through
 * setChecked, which lets a list mark items as selected without touching the parsed data.
 */
package cneb.app.entity;

/**
 * 用途：我发布的求助信息（JsonParser.getHelpData 解析）
 */
public class MessageEntity {

    private String id;
    private String title;
    private String content;
    private String city;
    private String time;
    private boolean checked;//本地属性，是否选择

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
