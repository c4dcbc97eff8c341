/*
 * Plain holder of the display fields of an activity-log entry, with a getter and setter per field
 * and no logic. Activity builds it with Gson from the activityinfo JSON, so the field names double
 * as the JSON keys, and renaming one would stop that field being filled from entries already
 * stored. An absent key leaves its field null.
 */
package com.dorvevik.tonicapp.shared.model.activity;

/** What an activity-log entry shows: sent to the server as JSON with these field names. */
public class Activityinfo {
    private String title;
    private String titleBn;
    private String titleEn;
    private String subTitle;
    private String image;
    private String degree;
    private String address;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getTitleBn() { return titleBn; }
    public void setTitleBn(String titleBn) { this.titleBn = titleBn; }
    public String getTitleEn() { return titleEn; }
    public void setTitleEn(String titleEn) { this.titleEn = titleEn; }
    public String getSubTitle() { return subTitle; }
    public void setSubTitle(String subTitle) { this.subTitle = subTitle; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getDegree() { return degree; }
    public void setDegree(String degree) { this.degree = degree; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
}
