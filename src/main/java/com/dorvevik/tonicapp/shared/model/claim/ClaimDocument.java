package com.dorvevik.tonicapp.shared.model.claim;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

/** A document a claim type asks for, and the photo attached for it (not sent as JSON). */
public class ClaimDocument {
    @SerializedName("name")
    private String name = "";
    @SerializedName("details")
    private Description details;
    private transient Bitmap image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Description getDetails() {
        return details;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
