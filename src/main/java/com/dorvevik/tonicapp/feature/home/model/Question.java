package com.dorvevik.tonicapp.feature.home.model;

import com.google.gson.annotations.SerializedName;

/** A security question the member can answer (GET sequrityQuestions). */
public class Question {
    @SerializedName("id")
    private int id;
    @SerializedName("question")
    private String question;

    public int getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }
}
