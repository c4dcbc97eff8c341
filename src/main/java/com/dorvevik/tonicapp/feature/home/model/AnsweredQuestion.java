package com.dorvevik.tonicapp.feature.home.model;

import com.google.gson.annotations.SerializedName;

/** A security question with the member's answer, as saved on the server and cached in prefs. */
public class AnsweredQuestion {
    @SerializedName("msisdn")
    private String msisdn;
    @SerializedName("answer")
    private String answer;
    @SerializedName("question")
    private String question;

    public AnsweredQuestion(String msisdn, String answer, String question) {
        this.msisdn = msisdn;
        this.answer = answer;
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public String getQuestion() {
        return question;
    }
}
