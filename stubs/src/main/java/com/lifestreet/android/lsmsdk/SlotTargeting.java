// Stand-in for the ad network's SDK (com.lifestreet.android.lsmsdk), which can't be had here.
package com.lifestreet.android.lsmsdk;

/** Who and where an ad is meant for; the blank ads here ignore it. */
public class SlotTargeting {
    public enum Gender { MALE }

    private String areaCode;
    private String city;
    private Gender gender;
    private String metro;
    private String region;
    private String zip;

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setMetro(String metro) {
        this.metro = metro;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }
}
