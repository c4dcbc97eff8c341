/*
 * Turns the data array of a channel-list response into Topic objects in array order. A missing
 * data array leaves the list empty, and getTopic returns the live list rather than a copy.
 */
package com.dorvevik.tonicapp.shared.model.topic;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The health channels of a channel-list response ("data"). */
public class Topics {
    private final ArrayList<Topic> topic = new ArrayList<>();

    public Topics(JSONObject topics) {
        JSONArray data = topics.optJSONArray("data");
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                topic.add(new Topic(data.optJSONObject(i)));
            }
        }
    }

    public ArrayList<Topic> getTopic() {
        return topic;
    }
}
