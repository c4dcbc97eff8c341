/*
 * Gson model of one channel subscription, read in bulk by fromJson and changed through its
 * setters.
 */
package com.dorvevik.tonicapp.shared.model.topic;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/** A member's subscription to a channel's SMS tips, as the profile keeps it. */
public class Subscription {
    /**
     * A missing active key reads as false.
     */
    @SerializedName("active")
    private boolean active;
    @SerializedName("count")
    private String count;
    @SerializedName("code")
    private String code;
    /**
     * A missing weekly_limit reads as 0.
     */
    @SerializedName("weekly_limit")
    private int weeklyLimit;
    @SerializedName("display")
    private Display display;
    @SerializedName("name")
    private String name;

    /**
     * Parses a JSON array of subscriptions. Gson returns null for null or empty input, and that is
     * turned into an empty array so callers can loop without a check. Malformed JSON still throws
     * JsonSyntaxException.
     */
    public static Subscription[] fromJson(String json) {
        Subscription[] subscriptions = new Gson().fromJson(json, Subscription[].class);
        return subscriptions == null ? new Subscription[0] : subscriptions;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getWeeklyLimit() {
        return weeklyLimit;
    }

    public void setWeeklyLimit(int weeklyLimit) {
        this.weeklyLimit = weeklyLimit;
    }

    public void setDisplay(Display display) {
        this.display = display;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
