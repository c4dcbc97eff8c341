package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubServer;
import stubserver.StubServer.Res;

/**
 * Sign-in (OTP, token), members and their profiles, catalogs and campaigns, the activity log.
 * Members are created on first use from the seed's profile template, on the free package.
 */
public class CoreRoutes implements StubServer.Routes {
    /** The members' dates, as the app reads them */
    public static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final JsonObject seed = StubServer.seed("core");
    private final Random random = new SecureRandom();
    /** msisdn → the OTP last sent to it */
    public final Map<String, String> otps = new ConcurrentHashMap<>();
    /** verification token (from a right OTP) → msisdn */
    private final Map<String, String> verified = new ConcurrentHashMap<>();
    /** msisdn → the member's full profile */
    public final Map<String, JsonObject> members = new ConcurrentHashMap<>();
    /** msisdn → activity-log entries */
    public final Map<String, JsonArray> activities = new ConcurrentHashMap<>();

    @Override
    public void register(StubServer s) {
        s.open("POST", "/api/v1/send-otp", r -> {
            String code = String.format("%06d", random.nextInt(1000000));
            otps.put(r.p("msisdn"), code);
            JsonObject sent = new JsonObject();
            sent.addProperty("msisdn", r.p("msisdn"));
            return StubServer.data(sent);
        });
        s.open("POST", "/api/v1/otp-verification", r -> {
            String code = otps.get(r.p("msisdn"));
            if (code == null || !code.equals(r.p("code"))) {
                return StubServer.error(422, "The code is not valid.");
            }
            otps.remove(r.p("msisdn"));
            if ("SECURITY_QUESTION".equals(r.p("type"))) {   // a new answer to a security question
                return s.area(VideoRoutes.class).saveAnswer(r.p("msisdn"), Integer.parseInt(r.p("question_id")), r.p("answer"));
            }
            String token = UUID.randomUUID().toString();
            verified.put(token, r.p("msisdn"));
            JsonObject data = new JsonObject();
            data.addProperty("token", token);
            return StubServer.data(data);
        });
        s.open("POST", "/api/v2/auth", r -> {
            if (!r.p("msisdn", "").equals(verified.remove(r.p("token", "")))) {
                return StubServer.error(401, "The sign-in was not verified.");
            }
            JsonObject data = new JsonObject();
            data.addProperty("api_token", s.issueToken(r.p("msisdn")));
            return StubServer.data(data);
        });
        s.open("GET", "/api/v2/check-mnp", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("operator", isGp(r.p("msisdn", "")) ? "GP" : "NON_GP");
            return StubServer.data(data);
        });
        s.post("/core/members", r -> StubServer.data(member(r.p("msisdn"))));
        s.post("/api/v1/change-token", r -> {
            if (!r.msisdn.equals(r.p("msisdn"))) {
                JsonObject error = new JsonObject();
                JsonArray messages = new JsonArray();
                messages.add("The msisdn does not belong to this session.");
                error.add("msisdn", messages);
                return new Res(422, error);
            }
            JsonObject data = new JsonObject();
            data.addProperty("api_token", s.issueToken(r.msisdn));
            data.addProperty("mendatory_app_version", 1);
            data.addProperty("preferred_app_version", 1);
            return StubServer.data(data);
        });
        s.get("/core/members/{msisdn}", r -> StubServer.data(summary(member(r.p("msisdn")))));
        s.get("/core/members/{msisdn}/profile", r -> StubServer.data(member(r.p("msisdn"))));
        s.post("/api/v1/member/register", r -> {   // the push token (MyFirebaseMessagingService), kept on the member
            if (r.p("fcm_id", "").isEmpty()) return new Res(422, java.util.Collections.singletonMap("errors", "fcm_id is required"));
            member(r.msisdn).addProperty("fcm_id", r.p("fcm_id"));
            return StubServer.data(r.p("fcm_id"));
        });
        s.get("/core/catalogs", r -> StubServer.data(seed.getAsJsonArray("catalogs")));
        s.get("/core/catalogs/of/{msisdn}", r -> {
            String code = member(r.p("msisdn")).getAsJsonObject("memberInfo").get("membership_type").getAsString();
            JsonObject catalog = catalog(code);
            return catalog == null ? StubServer.error(404, "No catalog " + code) : StubServer.data(catalog);
        });
        s.get("/core/catalogs/campaigns/{code}", r -> {
            JsonArray campaigns = seed.getAsJsonArray("campaigns").deepCopy();
            campaigns.addAll(StubServer.seed("payment").getAsJsonArray("campaigns"));   // and those members buy, titled by their package
            for (JsonElement e : campaigns) {
                JsonObject c = e.getAsJsonObject();
                if (!c.get("campaign_code").getAsString().equals(r.p("code"))) continue;
                if (!c.has("product_title")) c.add("product_title", catalog(c.get("product_code").getAsString()).get("product_title"));
                return StubServer.data(c);
            }
            return StubServer.error(404, "No campaign " + r.p("code"));
        });
        s.get("/api/v1/cass/cards", r -> StubServer.data(seed.getAsJsonArray("cards")));
        s.post("/core/logs/activities", r -> {
            JsonObject entry = new JsonObject();
            for (String key : new String[]{"activity", "activitycode", "activityinfo", "channel"}) {
                entry.addProperty(key, r.p(key));
            }
            entry.addProperty("created_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")));
            activities.computeIfAbsent(r.p("msisdn"), k -> new JsonArray()).add(entry);
            return StubServer.data(entry);
        });
        s.get("/core/logs/activities/{msisdn}", r -> StubServer.data(activities.getOrDefault(r.p("msisdn"), new JsonArray())));
    }

    private boolean isGp(String msisdn) {
        for (JsonElement prefix : seed.getAsJsonArray("gpPrefixes")) {
            if (msisdn.startsWith(prefix.getAsString())) return true;
        }
        return false;
    }

    /** The catalog of a package code, or null. */
    public JsonObject catalog(String productCode) {
        for (JsonElement c : seed.getAsJsonArray("catalogs")) {
            if (c.getAsJsonObject().get("product_code").getAsString().equalsIgnoreCase(productCode)) return c.getAsJsonObject();
        }
        return null;
    }

    /** The member's full profile, created on the free package at first use. */
    public synchronized JsonObject member(String msisdn) {
        return members.computeIfAbsent(msisdn, m -> {
            JsonObject member = seed.getAsJsonObject("memberProfile").deepCopy();
            member.addProperty("id", members.size() + 1);
            JsonObject info = new JsonObject();
            info.addProperty("msisdn", m);
            info.addProperty("membership_no", "TN" + m.substring(Math.max(0, m.length() - 8)));
            info.addProperty("membership_type", seed.get("defaultPackage").getAsString());
            info.addProperty("status", "active");
            JsonObject details = new JsonObject();
            details.addProperty("joined_on", LocalDateTime.now().format(DATE_TIME));
            JsonObject more = new JsonObject();
            more.addProperty("tonic_plus_started_on", LocalDateTime.now().format(DATE_TIME));
            more.addProperty("tonic_plus_expires_on", LocalDateTime.now().plusDays(30).format(DATE_TIME));
            more.addProperty("auto_renewal", false);
            details.add("more_info", more);
            info.add("details", details);
            info.add("campaign", new JsonObject());
            member.add("memberInfo", info);
            JsonObject operator = new JsonObject();
            operator.addProperty("operator", isGp(m) ? "GP" : "NON_GP");
            member.add("msisdn_data", operator);
            return member;
        });
    }

    /** The membership summary the splash and home read: type, status, details and campaign. */
    private static JsonObject summary(JsonObject member) {
        JsonObject info = member.getAsJsonObject("memberInfo");
        JsonObject summary = new JsonObject();
        summary.add("membership_type", info.get("membership_type"));
        summary.add("status", info.get("status"));
        summary.add("details", info.get("details"));
        summary.add("campaign", info.get("campaign"));
        return summary;
    }
}
