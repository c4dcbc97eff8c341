package com.dorvevik.tonicapp.shared.model.activity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * One entry of the member's activity log, as the server keeps what createActivity posted:
 * activity (type), activitycode (what happened), activityinfo (the Activityinfo JSON) and the time
 * it was logged, created_at ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").
 */
public class Activity {
    @SerializedName("activity")
    private String activity;
    @SerializedName("activitycode")
    private String activitycode;
    @SerializedName("activityinfo")
    private Activityinfo activityinfo;
    @SerializedName("created_at")
    private String activitytime;

    /**
     * activityinfo may come as the JSON text that was posted or as an object; a missing one leaves
     * an empty Activityinfo.
     */
    public Activity(JSONObject activityJson) {
        this.activity = activityJson.optString("activity");
        this.activitycode = activityJson.optString("activitycode");
        this.activitytime = activityJson.optString("created_at");
        String info = activityJson.optString("activityinfo", "{}");
        this.activityinfo = new Gson().fromJson(info.isEmpty() ? "{}" : info, Activityinfo.class);
    }

    public String getActivity() {
        return activity;
    }

    public String getActivitycode() {
        return activitycode;
    }

    public Activityinfo getActivityinfo() {
        return activityinfo;
    }

    public String getActivitytime() {
        return activitytime;
    }
}
