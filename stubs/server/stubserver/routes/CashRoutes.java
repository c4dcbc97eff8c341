package stubserver.routes;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/**
 * Cash claims: the claim types open to a member (with their monthly and yearly limits worked out
 * from the member's own claims), the claim wallets, filing a claim, its documents and the history
 * (the navigator's partner list is DiscountRoutes'). A member holds the products its package's
 * catalog gives: hospital cash where tonic_cash is active, the health wallet where it also has one.
 */
public class CashRoutes implements StubServer.Routes {
    static final int PAGE_SIZE = 10;
    private static final Gson WITH_NULLS = new GsonBuilder().serializeNulls().create();
    private final JsonObject seed = StubServer.seed("cash");
    private final AtomicInteger ids = new AtomicInteger(1000);
    /** msisdn → the member's claims, oldest first */
    public final Map<String, List<JsonObject>> claims = new ConcurrentHashMap<>();
    /** claim id → its documents */
    public final Map<String, JsonArray> documents = new ConcurrentHashMap<>();
    /** document file name ("<id>.jpg") → the uploaded picture */
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private StubServer server;

    @Override
    public void register(StubServer s) {
        server = s;
        s.get("/core/claims/types/byUser/{msisdn}", r -> {
            JsonObject claim = new JsonObject();
            String category = r.p("type", "");
            if (!seed.getAsJsonObject("claim_types").has(category)) {
                return StubServer.error(422, "Unknown claim type " + category);
            }
            JsonObject group = new JsonObject();
            group.add("claim_types", types(r.p("msisdn"), category, LocalDate.parse(r.p("startDate"))));
            JsonArray groups = new JsonArray();
            groups.add(group);
            if (holds(r.p("msisdn"), category)) claim.add(category.equals("HealthWallet") ? "health_wallet" : "regular", groups);
            JsonObject res = StubServer.data(claim);
            res.addProperty("error", false);
            res.addProperty("message", "");
            return res;
        });
        s.get("/core/claims/claimWallets/{msisdn}", r -> {
            JsonObject wallets = new JsonObject();
            if (holds(r.p("msisdn"), "HealthWallet")) wallets.add("health_wallet", wallet(r.p("msisdn"), "HealthWallet"));
            if (holds(r.p("msisdn"), "Regular")) wallets.add("regular", wallet(r.p("msisdn"), "Regular"));
            JsonObject data = new JsonObject();
            data.add("wallet_details", wallets);
            JsonObject res = StubServer.data(data);
            res.addProperty("error", false);
            return res;
        });
        s.get("/core/claims/types/filter", r -> {
            JsonArray found = new JsonArray();
            for (String code : r.p("claim_codes", "").split(",")) {
                JsonObject type = type(code);
                if (type == null) continue;
                JsonObject claimCode = new JsonObject();
                claimCode.addProperty("claim_code", code);
                claimCode.add("details", type.get("details"));
                found.add(claimCode);
            }
            return StubServer.data(found);
        });
        s.post("/api/v1/tims/v3/claims", r -> file(r));
        s.get("/api/v1/tims/v3/claims", r -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject claim : claims.getOrDefault(r.msisdn, new ArrayList<>())) {
                if (claim.get("category").getAsString().equals(r.p("category"))) mine.add(claim);
            }
            int page = Math.max(1, Integer.parseInt(r.p("page", "1")));
            JsonArray results = new JsonArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(mine.size(), page * PAGE_SIZE); i++) results.add(mine.get(i));
            JsonObject data = new JsonObject();
            data.add("results", results);
            data.add("next", page * PAGE_SIZE < mine.size()
                    ? new JsonPrimitive("/api/v1/tims/v3/claims?category=" + r.p("category") + "&page=" + (page + 1))
                    : JsonNull.INSTANCE);
            data.addProperty("count", mine.size());
            return WITH_NULLS.toJson(StubServer.data(data));   // "next": null ends the paging
        });
        s.get("/api/v1/tims/claims/{id}/document", r -> {
            JsonObject claim = own(r.msisdn, r.p("id"));
            if (claim == null) return StubServer.error(404, "No such claim.");
            JsonObject res = new JsonObject();
            res.add("results", documents.computeIfAbsent(r.p("id"), k -> new JsonArray()));
            return res;
        });
        s.post("/api/v1/tims/claims/{id}/document", r -> {
            JsonObject claim = own(r.msisdn, r.p("id"));
            if (claim == null) return StubServer.error(404, "No such claim.");
            byte[] image = r.files.get("image");
            if (image == null || image.length == 0) return StubServer.error(422, "The image is missing.");
            JsonArray list = documents.computeIfAbsent(r.p("id"), k -> new JsonArray());
            JsonObject document = new JsonObject();
            document.addProperty("id", ids.incrementAndGet());
            document.addProperty("document_type", r.p("document_type", ""));
            document.addProperty("size", image.length);
            document.addProperty("image", "https://localhost/api/v1/tims/claims/" + r.p("id") + "/document/" + document.get("id") + ".jpg");
            images.put(document.get("id") + ".jpg", image);
            list.add(document);
            touch(claim);
            return document;
        });
        // a document's picture, opened by "View" in a browser and by Picasso, neither of which sends the token
        s.open("GET", "/api/v1/tims/claims/{id}/document/{file}", r -> images.containsKey(r.p("file"))
                ? images.get(r.p("file")) : StubServer.error(404, "No such document."));
    }

    /** Files a claim from the form; each sub-claim must name a known type of one product. */
    private Object file(StubServer.Req r) {
        JsonArray subClaims;
        try {
            subClaims = JsonParser.parseString(r.p("sub_claims", "")).getAsJsonArray();
        } catch (RuntimeException e) {
            subClaims = new JsonArray();
        }
        String category = null;
        for (JsonElement e : subClaims) {
            JsonObject sub = e.getAsJsonObject();
            String code = sub.getAsJsonObject("type").get("code").getAsString();
            String of = categoryOf(code);
            if (of == null || (category != null && !category.equals(of))) return refused("The claim types are not valid.");
            category = of;
            sub.addProperty("status", "PENDING");
        }
        if (category == null) return refused("Select a claim type.");
        if (!holds(r.msisdn, category)) return refused("Your package has no cash claims of this kind.");
        if (r.p("name", "").isEmpty() || r.p("date_of_birth", "").isEmpty()) return refused("Name and date of birth are required.");
        String now = LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
        JsonObject claim = new JsonObject();
        claim.addProperty("id", String.valueOf(ids.incrementAndGet()));
        claim.addProperty("status", "PROCESSING");
        claim.addProperty("category", category);
        claim.addProperty("product", seed.getAsJsonObject("products").get(category).getAsString());
        JsonObject details = new JsonObject();
        details.addProperty("created_on", now.substring(0, 19));
        details.addProperty("last_updated_on", now.substring(0, 19));
        claim.add("details", details);
        for (String field : new String[]{"name", "gender", "date_of_birth", "provider", "rocket_checksum", "hospital"}) {
            if (r.p(field) != null) claim.addProperty(field, r.p(field));
        }
        claim.add("sub_claims", subClaims);
        claims.computeIfAbsent(r.msisdn, k -> new ArrayList<>()).add(claim);
        JsonObject created = new JsonObject();
        JsonObject data = new JsonObject();
        data.addProperty("id", claim.get("id").getAsString());
        created.add("data", data);
        created.addProperty("message", "The claim is filed.");
        JsonObject res = new JsonObject();
        res.addProperty("status", true);
        res.add("claim", created);
        return res;
    }

    private static JsonObject refused(String message) {
        JsonObject claim = new JsonObject();
        claim.addProperty("message", message);
        JsonObject res = new JsonObject();
        res.addProperty("status", false);
        res.add("claim", claim);
        return res;
    }

    /** The category's types, each marked when the member has used up its monthly or yearly limit. */
    private JsonArray types(String msisdn, String category, LocalDate on) {
        JsonArray types = new JsonArray();
        for (JsonElement e : seed.getAsJsonObject("claim_types").getAsJsonArray(category)) {
            JsonObject type = e.getAsJsonObject().deepCopy();
            String code = type.get("claim_code").getAsString();
            type.addProperty("monthly_limit_exceeded", used(msisdn, code, on, true) >= type.get("monthly_limit").getAsInt());
            type.addProperty("yearly_limit_exceeded", used(msisdn, code, on, false) >= type.get("yearly_limit").getAsInt());
            types.add(type);
        }
        return types;
    }

    /** Each kind of claim of the product: its yearly limit and the member's claims of it this year. */
    private JsonObject wallet(String msisdn, String category) {
        JsonObject claimFor = new JsonObject();
        for (JsonElement e : seed.getAsJsonObject("claim_types").getAsJsonArray(category)) {
            JsonObject type = e.getAsJsonObject();
            JsonObject limit = new JsonObject();
            limit.addProperty("yearly_limit", type.get("yearly_limit").getAsInt());
            limit.addProperty("availed", used(msisdn, type.get("claim_code").getAsString(), LocalDate.now(), false));
            claimFor.add(type.get("claim_for").getAsString(), limit);
        }
        JsonObject wallet = new JsonObject();
        wallet.add("claim_for", claimFor);
        return wallet;
    }

    /** The member's sub-claims of the type, not refused, in the month (or year) of the date. */
    private int used(String msisdn, String code, LocalDate on, boolean month) {
        int count = 0;
        for (JsonObject claim : claims.getOrDefault(msisdn, new ArrayList<>())) {
            if (claim.get("status").getAsString().equalsIgnoreCase("REJECTED")) continue;
            for (JsonElement e : claim.getAsJsonArray("sub_claims")) {
                JsonObject sub = e.getAsJsonObject();
                LocalDate date = LocalDate.parse(sub.get("starts_on").getAsString());
                if (sub.getAsJsonObject("type").get("code").getAsString().equals(code) && date.getYear() == on.getYear()
                        && (!month || date.getMonth() == on.getMonth())) count++;
            }
        }
        return count;
    }

    /** Whether the member's package covers the category (HealthWallet or Regular), as its catalog's tonic_cash says. */
    private boolean holds(String msisdn, String category) {
        CoreRoutes core = server.area(CoreRoutes.class);
        JsonObject catalog = core.catalog(core.member(msisdn).getAsJsonObject("memberInfo").get("membership_type").getAsString());
        JsonObject cash = catalog == null ? null : catalog.getAsJsonObject("products").getAsJsonObject("tonic_cash");
        return cash != null && cash.get("isActive").getAsBoolean() && (!category.equals("HealthWallet") || cash.has("health_wallet"));
    }

    private JsonObject type(String code) {
        String category = categoryOf(code);
        if (category == null) return null;
        for (JsonElement e : seed.getAsJsonObject("claim_types").getAsJsonArray(category)) {
            if (e.getAsJsonObject().get("claim_code").getAsString().equals(code)) return e.getAsJsonObject();
        }
        return null;
    }

    private String categoryOf(String code) {
        for (Map.Entry<String, JsonElement> group : seed.getAsJsonObject("claim_types").entrySet()) {
            for (JsonElement e : group.getValue().getAsJsonArray()) {
                if (e.getAsJsonObject().get("claim_code").getAsString().equals(code)) return group.getKey();
            }
        }
        return null;
    }

    private JsonObject own(String msisdn, String id) {
        for (JsonObject claim : claims.getOrDefault(msisdn, new ArrayList<>())) {
            if (claim.get("id").getAsString().equals(id)) return claim;
        }
        return null;
    }

    private static void touch(JsonObject claim) {
        claim.getAsJsonObject("details").addProperty("last_updated_on",
                LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME).substring(0, 19));
    }
}
