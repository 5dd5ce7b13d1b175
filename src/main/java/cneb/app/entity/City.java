/*
 * Holds one city for the selection list: display name, pinyin for grouping, full pinyin for
 * search, a code, a selected flag and a type. The three-argument constructor chains to the
 * two-argument one for name and pinyin. SearchCityListAdapter sets its row checkbox from the
 * selected flag.
 */
package cneb.app.entity;

/**
 * 用途：城市选择列表中的城市（CityListActivity）
 */
public class City {

    private String name;
    private String pinyi;//拼音，首字母用于分组
    private String quanPinYin;//全拼，用于搜索
    private String cityCode;
    private boolean selected;
    /**
     * Written through setType; no getter is declared in this class.
     */
    private int type;//1 热门城市，0 普通城市

    public City() {
    }

    public City(String name, String pinyi) {
        this.name = name;
        this.pinyi = pinyi;
    }

    public City(String name, String pinyi, String quanPinYin) {
        this(name, pinyi);
        this.quanPinYin = quanPinYin;
    }

    public String getName() {
        return name;
    }

    public String getPinyi() {
        return pinyi;
    }

    public String getQuanPinYin() {
        return quanPinYin;
    }

    public void setQuanPinYin(String quanPinYin) {
        this.quanPinYin = quanPinYin;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setType(int type) {
        this.type = type;
    }
}
