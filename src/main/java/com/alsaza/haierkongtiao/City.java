/*
 * Plain entity for one city: its id, the id of its company and its name. CityDao maps these fields
 * to the CITY table in this order, with cityId as the key.
 */
package com.alsaza.haierkongtiao;

public class City {

    private String cityId;
    private String companyId;
    private String cityName;

    public City() {
    }

    /**
     * Key-only constructor; companyId and cityName stay null.
     */
    public City(String cityId) {
        this.cityId = cityId;
    }

    public City(String cityId, String companyId, String cityName) {
        this.cityId = cityId;
        this.companyId = companyId;
        this.cityName = cityName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
