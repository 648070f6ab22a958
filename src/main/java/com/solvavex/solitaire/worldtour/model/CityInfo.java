package com.solvavex.solitaire.worldtour.model;

/**
 * A world-tour city as assets/worldtour.json lists it; countryId is the app's country id,
 * resolved from the file's ISO2 code (null when the code is unknown).
 */
public class CityInfo {
    public int id;
    public String name;
    public String country;
    private Integer countryId;

    public Integer getCountryId() {
        return countryId;
    }

    public void setCountryId(Integer countryId) {
        this.countryId = countryId;
    }
}
