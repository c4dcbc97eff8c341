package com.dorvevik.tonicapp.shared.model;

import com.dorvevik.tonicapp.shared.model.campaigns.ProductSummary;
import com.google.gson.annotations.SerializedName;

/** A promotional card on home: title and text in both languages and an image. */
public class Card {
    @SerializedName("title")
    private ProductSummary title;
    @SerializedName("description")
    private ProductSummary description;
    @SerializedName("image")
    private String image;

    public ProductSummary getTitle() {
        return title;
    }

    public ProductSummary getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }
}
