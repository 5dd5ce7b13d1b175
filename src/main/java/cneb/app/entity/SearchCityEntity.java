/*
 * Pairs one city name with its code; neither can change after parsing.
 */
package cneb.app.entity;

/**
 * 用途：assets/searchArea.json 中的城市与编码
 */
public class SearchCityEntity {

    private String cityName;
    private String cityId;

    public String getCityName() {
        return cityName;
    }

    public String getCityId() {
        return cityId;
    }
}
