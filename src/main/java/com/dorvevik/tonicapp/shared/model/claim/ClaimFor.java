package com.dorvevik.tonicapp.shared.model.claim;

import com.google.gson.annotations.SerializedName;

/** The yearly limit and the claims availed so far, per kind of claim; a kind the wallet lacks is null. */
public class ClaimFor {
    @SerializedName("doctor_visit")
    private Limit doctorVisit;
    @SerializedName("hospital_cash")
    private Limit hospitalCash;
    @SerializedName("lab")
    private Limit lab;

    public static class Limit {
        @SerializedName("yearly_limit")
        private int yearlyLimit;
        @SerializedName("availed")
        private int availed;

        public int getYearlyLimit() {
            return yearlyLimit;
        }

        public int getAvailed() {
            return availed;
        }
    }

    public Limit getDoctorVisit() {
        return doctorVisit;
    }

    public Limit getHospitalCash() {
        return hospitalCash;
    }

    public Limit getLab() {
        return lab;
    }
}
