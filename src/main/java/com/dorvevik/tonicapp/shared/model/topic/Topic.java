/*
 * Parses one channel from a JSONObject: its concept id, its preferred term and its Display names.
 * A missing key gives an empty string for the ids, and the topic argument must not be null.
 */
package com.dorvevik.tonicapp.shared.model.topic;

import org.json.JSONObject;

/** A health channel a member can subscribe to. */
public class Topic {
    private String conceptId;
    private String preferredTerm;
    private Display display;

    public Topic(JSONObject topic) {
        this.conceptId = topic.optString("concept_id");
        this.preferredTerm = topic.optString("preferred_term");
        this.display = new Display(topic.optJSONObject("display"));
    }

    public String getConceptId() {
        return conceptId;
    }

    public String getPreferredTerm() {
        return preferredTerm;
    }

    public Display getDisplay() {
        return display;
    }
}
