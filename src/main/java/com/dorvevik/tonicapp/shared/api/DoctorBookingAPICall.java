package com.dorvevik.tonicapp.shared.api;

import android.content.Context;

import com.dorvevik.tonicapp.ux.Interface.DoctorFullProfileListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.RequestBody;

/**
 * The doctor-booking service under /api/v1/doctor-booking: cities, specialties, doctors, their
 * chambers and slots, appointments. Lists come back as the response's "data" array, or null.
 */
public class DoctorBookingAPICall extends BaseAPICall {
    private final String language;
    private DoctorFullProfileListener doctorFullProfileListener;

    public DoctorBookingAPICall(String language, Context context) {
        super(context);
        this.language = language;
    }

    private HttpUrl.Builder booking(String segments) {
        return url("api/v1/doctor-booking/" + segments).addQueryParameter("lang", language);
    }

    /** After a doctor list arrives, the listener gets the full profiles of its doctors. */
    public void setDoctorFullProfileListener(DoctorFullProfileListener listener) {
        this.doctorFullProfileListener = listener;
    }

    /** GET cities: [{id, name}] */
    public JSONArray getCityList() throws IOException {
        return getData(booking("cities").build());
    }

    /** GET specialties: [{id, title}] */
    public JSONArray getSpecialties() throws IOException {
        return getData(booking("specialties").build());
    }

    /** GET doctors?specialty_id&city_id&area_id&gender&date&limit, then the listener gets their full profiles. */
    public JSONArray getDoctorsList(String specialtyId, String cityId, String areaId, String gender, String date, int limit) throws IOException {
        JSONArray doctors = getData(booking("doctors")
                .addQueryParameter("specialty_id", specialtyId)
                .addQueryParameter("city_id", cityId)
                .addQueryParameter("area_id", areaId)
                .addQueryParameter("gender", gender)
                .addQueryParameter("date", date)
                .addQueryParameter("limit", String.valueOf(limit))
                .build());
        if (doctors != null && doctorFullProfileListener != null) {
            JSONArray profiles = new JSONArray();
            for (int i = 0; i < doctors.length(); i++) {
                JSONObject doctor = doctors.optJSONObject(i);
                JSONObject profile = getDoctorFullProfile(specialtyId, cityId, areaId, doctor.optString("id"), doctor.optString("loc_id"));
                profiles.put(profile != null ? profile : doctor);
            }
            doctorFullProfileListener.onFullProfileLoaded(profiles);
        }
        return doctors;
    }

    /** GET doctors/search?q= : doctors whose name matches. */
    public JSONArray getDoctors(String search) throws IOException {
        return getData(booking("doctors/search").addQueryParameter("q", search).build());
    }

    /** GET doctors/renowned */
    public JSONArray getRenownedDoctors() throws IOException {
        return getData(booking("doctors/renowned").build());
    }

    /** GET doctors/{doctorId}?specialty_id&city_id&area_id&location_id : the doctor with chambers[], or null. */
    public JSONObject getDoctorFullProfile(String specialtyId, String cityId, String areaId, String doctorId, String locationId) throws IOException {
        JSONObject response = getObject(booking("doctors")
                .addPathSegment(doctorId)
                .addQueryParameter("specialty_id", specialtyId)
                .addQueryParameter("city_id", cityId)
                .addQueryParameter("area_id", areaId)
                .addQueryParameter("location_id", locationId)
                .build());
        return response == null ? null : response.optJSONObject("data");
    }

    /** GET doctors/{doctorId}/chambers/{chamberId}/slots?date= : {data:[slots]} or {message, next_available_date}. */
    public JSONObject getDoctorsSlots(String doctorId, String chamberId, String date) throws IOException {
        return getObject(booking("doctors")
                .addPathSegment(doctorId)
                .addPathSegment("chambers")
                .addPathSegment(chamberId)
                .addPathSegment("slots")
                .addQueryParameter("date", date)
                .build());
    }

    /** POST appointments (date, slot_id, msisdn, patient_name): the booking's "data", or null when it is refused. */
    public JSONObject makeAppointment(String date, String slotId, String msisdn, String patientName) throws IOException {
        RequestBody formBody = new FormBody.Builder()
                .add("date", date)
                .add("slot_id", slotId)
                .add("msisdn", msisdn)
                .add("patient_name", patientName)
                .build();
        JSONObject response = post(booking("appointments").build(), formBody);
        return response == null ? null : response.optJSONObject("data");
    }

    /** GET appointments?msisdn= : the member's bookings. */
    public JSONArray getBookingHistoryList(String msisdn) throws IOException {
        return getData(booking("appointments").addQueryParameter("msisdn", msisdn).build());
    }
}
