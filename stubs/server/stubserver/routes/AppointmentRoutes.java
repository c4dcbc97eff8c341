package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/**
 * Doctor booking (/api/v1/doctor-booking/...): cities, specialties, doctors with their chambers,
 * a chamber's free slots on a date, and the appointments members book; plus the navigator's
 * popular partners. Starts from seed-appointment.json; bookings are kept in memory.
 */
public class AppointmentRoutes implements StubServer.Routes {
    private static final String B = "/api/v1/doctor-booking/";
    final JsonObject seed = StubServer.seed("appointment");
    /** every booking made: {id, msisdn, patient_name, doctor_name, chamber, date, time, slot_id} */
    public final List<JsonObject> bookings = new ArrayList<>();

    @Override
    public void register(StubServer s) {
        s.get(B + "cities", r -> StubServer.data(seed.get("cities")));
        s.get(B + "specialties", r -> StubServer.data(seed.get("specialties")));
        s.get(B + "doctors", r -> {
            JsonArray out = new JsonArray();
            int limit = Integer.parseInt(r.p("limit", "200"));
            for (JsonElement e : seed.getAsJsonArray("doctors")) {
                JsonObject d = e.getAsJsonObject();
                if (out.size() < limit && any(r.p("specialty_id"), d, "specialty_id") && any(r.p("city_id"), d, "city_id")
                        && ("a".equals(r.p("gender", "a")) || d.get("gender").getAsString().equals(r.p("gender")))) out.add(brief(d));
            }
            return StubServer.data(out);
        });
        s.get(B + "doctors/search", r -> {
            JsonArray out = new JsonArray();
            String q = r.p("q", "").toLowerCase(Locale.ROOT);
            for (JsonElement e : seed.getAsJsonArray("doctors"))
                if (e.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.ROOT).contains(q)) out.add(brief(e.getAsJsonObject()));
            return StubServer.data(out);
        });
        s.get(B + "doctors/renowned", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("doctors"))
                if (e.getAsJsonObject().get("tonic_rockstar").getAsBoolean()) out.add(brief(e.getAsJsonObject()));
            return StubServer.data(out);
        });
        s.get(B + "doctors/{id}", r -> {
            JsonObject d = doctor(r.p("id"));
            return d == null ? StubServer.error(404, "no doctor") : StubServer.data(full(d));
        });
        s.get(B + "doctors/{id}/chambers/{chamber}/slots", r -> {
            JsonObject chamber = chamber(r.p("id"), r.p("chamber"));
            if (chamber == null) return StubServer.error(404, "no chamber");
            LocalDate date = LocalDate.parse(r.p("date"));
            JsonArray slots = new JsonArray();
            if (works(chamber, date)) {
                JsonArray times = chamber.getAsJsonArray("times");
                for (int i = 0; i < times.size(); i++) {
                    String id = chamber.get("chamber_id").getAsString() + "-" + i, t = times.get(i).getAsString();
                    if (booked(id, date.toString()) != null) continue;
                    JsonObject slot = new JsonObject();
                    slot.addProperty("id", id);
                    slot.addProperty("from_time", t.substring(0, 4));
                    slot.addProperty("from_meridiem", t.substring(4));
                    slots.add(slot);
                }
            }
            if (slots.size() > 0) return StubServer.data(slots);
            JsonObject none = new JsonObject();
            none.addProperty("message", "No slots on " + date);
            for (LocalDate next = date.plusDays(1); next.isBefore(date.plusDays(15)); next = next.plusDays(1))
                if (works(chamber, next)) { none.addProperty("next_available_date", next.toString()); break; }
            return none;
        });
        s.post(B + "appointments", r -> {
            String slotId = r.p("slot_id", ""), date = r.p("date");
            int dash = slotId.lastIndexOf('-');
            JsonObject[] found = dash < 0 ? null : slot(slotId.substring(0, dash));
            if (found == null || date == null) return StubServer.error(422, "no such slot");
            if (booked(slotId, date) != null) return StubServer.error(409, "slot already booked");
            String time = found[1].getAsJsonArray("times").get(Integer.parseInt(slotId.substring(dash + 1))).getAsString();
            JsonObject b = new JsonObject();
            synchronized (bookings) {
                b.addProperty("id", String.valueOf(bookings.size() + 1));
                b.addProperty("msisdn", r.p("msisdn"));
                b.addProperty("patient_name", r.p("patient_name"));
                b.addProperty("doctor_name", found[0].get("name").getAsString());
                String center = found[1].get("center").getAsString();
                b.addProperty("chamber", "null".equals(center) ? found[1].get("address").getAsString() : center);
                b.addProperty("date", date);
                b.addProperty("time", time.substring(0, 2) + ":" + time.substring(2, 4) + " " + time.substring(4));
                b.addProperty("slot_id", slotId);
                bookings.add(b);
            }
            return StubServer.data(b);
        });
        s.get(B + "appointments", r -> {
            JsonArray out = new JsonArray();
            synchronized (bookings) {
                for (JsonObject b : bookings) if (b.get("msisdn").getAsString().equals(r.p("msisdn", r.msisdn))) out.add(b);
            }
            return StubServer.data(out);
        });
        s.get("/api/v1/navigator/partners/popular", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("partners")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("popular").getAsBoolean() && p.getAsJsonObject("type").get("code").getAsString().equals(r.p("type"))) out.add(p);
            }
            return StubServer.data(out);
        });
    }

    /** A filter value of null, "" or "0" takes every doctor. */
    private static boolean any(String wanted, JsonObject d, String field) {
        return wanted == null || wanted.isEmpty() || wanted.equals("0") || d.get(field).getAsString().equals(wanted);
    }

    /** The doctor as lists show it: without chambers. */
    private static JsonObject brief(JsonObject d) {
        JsonObject b = d.deepCopy();
        b.remove("chambers");
        return b;
    }

    /** The doctor with chambers, less the stand-in's own schedule fields. */
    private static JsonObject full(JsonObject d) {
        JsonObject f = d.deepCopy();
        for (JsonElement c : f.getAsJsonArray("chambers")) {
            c.getAsJsonObject().remove("days");
            c.getAsJsonObject().remove("times");
        }
        return f;
    }

    private static boolean works(JsonObject chamber, LocalDate date) {
        for (JsonElement d : chamber.getAsJsonArray("days")) if (d.getAsInt() == date.getDayOfWeek().getValue()) return true;
        return false;
    }

    private JsonObject doctor(String id) {
        for (JsonElement e : seed.getAsJsonArray("doctors")) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject chamber(String doctorId, String chamberId) {
        JsonObject[] found = slot(chamberId);
        return found != null && found[0].get("id").getAsString().equals(doctorId) ? found[1] : null;
    }

    /** {doctor, chamber} of a chamber id, or null. */
    private JsonObject[] slot(String chamberId) {
        for (JsonElement e : seed.getAsJsonArray("doctors"))
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("chambers"))
                if (c.getAsJsonObject().get("chamber_id").getAsString().equals(chamberId)) return new JsonObject[]{e.getAsJsonObject(), c.getAsJsonObject()};
        return null;
    }

    private JsonObject booked(String slotId, String date) {
        synchronized (bookings) {
            for (JsonObject b : bookings) if (b.get("slot_id").getAsString().equals(slotId) && b.get("date").getAsString().equals(date)) return b;
        }
        return null;
    }
}
