/*
 * Plain bean for one chosen push city, with getters and setters for its four fields. Being
 * Serializable, it can be put into an Intent or Bundle.
 */
package cneb.app.entity;

import java.io.Serializable;

/**
 * 用途：已选推送城市，以 JSON 数组保存在 "cityList" 中（键 id, name, pinyin, select）
 */
public class CityEntity implements Serializable {

    private String id;//城市编码
    private String name;
    private String pinyin;
    /**
     * Whether this city is currently chosen.
     */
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

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
