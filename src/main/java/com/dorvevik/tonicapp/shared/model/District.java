package com.dorvevik.tonicapp.shared.model;

import com.dorvevik.tonicapp.feature.live_doctor.model.Meta;

/**
 * A delivery district of a vendor, read with Gson from NavigatorAPICall.getDistricts. The vendor's
 * own id for it is meta.bm_id.
 */
public class District {
    private int id;
    private String name;
    private Meta meta;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Meta getMeta() {
        return meta;
    }
}
