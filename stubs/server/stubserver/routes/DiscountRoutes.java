package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import stubserver.StubServer;

import static stubserver.StubServer.data;

/**
 * The navigator's partners (their offers, places and types; the cities are UxRoutes') and the discount
 * claims: an availed offer is kept per member and comes back in the partnership SMS log.
 */
public class DiscountRoutes implements StubServer.Routes {
    static final double NEARBY_KM = 10;

    final JsonArray partners;
    /** msisdn → the member's availed discounts, oldest first */
    public final Map<String, List<JsonObject>> availed = new ConcurrentHashMap<>();

    public DiscountRoutes() {
        JsonObject seed = StubServer.seed("discount");
        partners = seed.getAsJsonArray("partners");
    }

    @Override
    public void register(StubServer s) {
        String n = "/api/v1/navigator/";
        s.get(n + "partners/health-checkup", r -> data(partners(r.p("city"), null, p -> truthy(p.get("preferred_partner")))));
        s.get(n + "partners/special-offers", r -> data(partners(null, null, p -> truthy(p.get("special_offer")))));
        s.get(n + "partners/discounts", r -> {
            JsonArray found = partners(null, null, p -> p.getAsJsonArray("offer").size() > 0), limited = new JsonArray();
            int limit = Integer.parseInt(r.p("limit", "10"));
            for (int i = 0; i < found.size() && i < limit; i++) limited.add(found.get(i));
            return data(limited);
        });
        s.get(n + "partners", r -> data(partners(r.p("city"), r.p("type"), p -> true)));
        s.get(n + "partners/{code}", r -> data(partners(null, null, p -> p.get("partner_code").getAsString().equals(r.p("code")) || offer(p, r.p("code")) != null)));
        s.get(n + "discounts/nearby", r -> {
            double lat = Double.parseDouble(r.p("lat")), lng = Double.parseDouble(r.p("lng"));
            List<JsonObject> near = new ArrayList<>();
            for (JsonElement e : partners(null, r.p("type"), p -> km(p, lat, lng) <= NEARBY_KM)) near.add(e.getAsJsonObject());
            near.sort(Comparator.comparingDouble(p -> km(p, lat, lng)));
            return data(StubServer.GSON.toJsonTree(near));
        });
        s.post("/core/partnerships/discounts/avails", r -> {
            String code = r.p("partnercode", "");
            if (partners(null, null, p -> offer(p, code) != null).size() == 0) {
                return StubServer.error(404, "No discount has the code " + code);
            }
            String msisdn = r.p("msisdn", r.msisdn);
            JsonObject claim = new JsonObject();
            claim.addProperty("msisdn", msisdn);
            claim.addProperty("partnercode", code);
            claim.addProperty("requestedon", now());
            availed.computeIfAbsent(msisdn, k -> new ArrayList<>()).add(claim);
            logSms(s.area(CoreRoutes.class), msisdn, code);
            JsonObject ok = new JsonObject();
            ok.addProperty("error", false);
            ok.addProperty("message", "The discount code is sent by SMS");
            return ok;
        });
        s.get("/core/logs/partnershipSMS", r -> {
            List<JsonObject> mine = new ArrayList<>(availed.getOrDefault(r.p("msisdn", r.msisdn), new ArrayList<>()));
            Collections.reverse(mine);
            return data(StubServer.GSON.toJsonTree(mine));
        });
    }

    /** The discount SMS goes into the member's activity log as "sms_discount_request". */
    void logSms(CoreRoutes core, String msisdn, String code) {
        JsonObject partner = partners(null, null, p -> offer(p, code) != null).get(0).getAsJsonObject(), info = new JsonObject();
        info.addProperty("title", "Discount " + code);
        info.addProperty("titleEn", partner.getAsJsonObject("en").get("name").getAsString());
        info.addProperty("titleBn", partner.getAsJsonObject("bn").get("name").getAsString());
        info.addProperty("subTitle", offer(partner, code).get("offer_en").getAsString());
        info.addProperty("image", partner.get("logo").getAsString());
        JsonObject entry = new JsonObject();
        entry.addProperty("activity", "PARTNERSHIP");
        entry.addProperty("activitycode", "sms_discount_request");
        entry.addProperty("activityinfo", info.toString());
        entry.addProperty("channel", "METONICAPP");
        entry.addProperty("created_at", now());
        core.activities.computeIfAbsent(msisdn, k -> new JsonArray()).add(entry);
    }

    /** The partners of a city and a type (either empty or "0" for all) that pass the test. */
    JsonArray partners(String city, String type, Predicate<JsonObject> test) {
        JsonArray found = new JsonArray();
        for (JsonElement e : partners) {
            JsonObject p = e.getAsJsonObject();
            if ((city == null || city.isEmpty() || city.equals("0") || city.equals(p.get("city").getAsString()))
                    && (type == null || type.isEmpty() || type.equalsIgnoreCase(p.get("type").getAsString()))
                    && test.test(p)) {
                found.add(p);
            }
        }
        return found;
    }

    static JsonObject offer(JsonObject partner, String code) {
        for (JsonElement o : partner.getAsJsonArray("offer")) {
            if (o.getAsJsonObject().get("offer_code").getAsString().equals(code)) return o.getAsJsonObject();
        }
        return null;
    }

    /** true, or a string other than "No" */
    static boolean truthy(JsonElement value) {
        if (value == null || value.isJsonNull()) return false;
        return value.getAsJsonPrimitive().isBoolean() ? value.getAsBoolean() : !value.getAsString().equalsIgnoreCase("No");
    }

    /** The great-circle distance from a partner's place to a point, in km. */
    static double km(JsonObject partner, double lat, double lng) {
        JsonObject geo = partner.getAsJsonObject("geo");
        double pLat = Math.toRadians(geo.get("latitude").getAsDouble()), pLng = Math.toRadians(geo.get("longitude").getAsDouble());
        double dLat = pLat - Math.toRadians(lat), dLng = pLng - Math.toRadians(lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(pLat) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
