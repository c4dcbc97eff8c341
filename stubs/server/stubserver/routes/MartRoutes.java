package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

import static stubserver.StubServer.data;

/**
 * The medicine mart (VAS products, the pharmacy's medicines, the navigator's districts and their
 * areas, checkout, order history, status and cancelling), the member's gifts, family members
 * and prescriptions. Orders and family members are kept per member; prescriptions are seeded
 * per number, days before today. The web shop's page lists the VAS products.
 */
public class MartRoutes implements StubServer.Routes {
    static final int PAGE_SIZE = 10;
    static final String PENDING = "Pending", CANCELLED = "Order Cancelled", PAID = "Order Successful";

    final JsonObject seed = StubServer.seed("mart");
    final AtomicInteger nextOrder = new AtomicInteger(1001);
    /** every order placed, newest last; each keeps its member under "msisdn" and its kind under "type" */
    public final List<JsonObject> orders = new ArrayList<>();
    /** msisdn → the family members added */
    public final Map<String, JsonArray> submembers = new ConcurrentHashMap<>();
    /** order id → its prescription photo */
    public final Map<String, byte[]> prescriptionPhotos = new ConcurrentHashMap<>();

    @Override
    public void register(StubServer s) {
        s.get("/core/vasProducts", r -> {
            JsonArray found = new JsonArray();
            for (JsonElement p : seed.getAsJsonArray("vasProducts")) {
                if (r.p("vasTypes", "").contains(p.getAsJsonObject().get("vas_type").getAsString())) found.add(p);
            }
            JsonObject o = data(found);
            o.addProperty("error", false);
            return o;
        });
        s.get("/api/v1/epharma/list", r -> {
            JsonArray found = new JsonArray();
            String q = r.p("name", "").toLowerCase(Locale.ENGLISH);
            for (JsonElement m : seed.getAsJsonArray("medicines")) {
                if (m.getAsJsonObject().get("product_name").getAsString().toLowerCase(Locale.ENGLISH).contains(q)) found.add(m);
            }
            return data(found);
        });
        s.get("/api/v1/navigator/districts", r -> data(seed.getAsJsonArray("districts")));
        s.get("/api/v1/epharma/areas/{district}", r -> data(seed.getAsJsonObject("areas").has(r.p("district"))
                ? seed.getAsJsonObject("areas").get(r.p("district")) : new JsonArray()));
        s.post("/api/v1/epharma/checkout", r -> checkout(r, r.p("type")));
        s.post("/api/v1/vas/checkout", r -> checkout(r, r.p("type")));
        s.get("/api/v1/epharma/history", r -> {
            List<JsonObject> mine = new ArrayList<>();
            synchronized (orders) {
                for (int i = orders.size() - 1; i >= 0; i--) {
                    JsonObject o = orders.get(i);
                    if (o.get("msisdn").getAsString().equals(r.msisdn) && "MEDICINE".equals(o.get("type").getAsString())) mine.add(o);
                }
            }
            int last = Math.max(1, (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            int page = Math.min(Math.max(1, Integer.parseInt(r.p("page", "1"))), last);
            JsonObject res = data(mine.subList((page - 1) * PAGE_SIZE, Math.min(mine.size(), page * PAGE_SIZE)));
            JsonObject meta = new JsonObject();
            meta.addProperty("current_page", page);
            meta.addProperty("last_page", last);
            res.add("meta", meta);
            return res;
        });
        s.get("/api/v1/epharma/order-status/{id}", r -> {
            JsonObject o = order(r.msisdn, r.p("id"));
            return o == null ? StubServer.error(404, "no such order") : message(true, o.get("status").getAsString());
        });
        s.post("/api/v1/epharma/cancel-status", r -> {
            JsonObject o = order(r.msisdn, r.p("order_id"));
            if (o == null) return message(false, "No such order");
            if (!PENDING.equals(o.get("status").getAsString())) return message(false, "This order can no longer be cancelled");
            o.addProperty("status", CANCELLED);
            return message(true, "Your order is cancelled");
        });
        s.post("/api/v1/epharma/update-order/{id}", r -> {
            JsonObject o = order(r.msisdn, r.p("id"));
            if (o == null) return StubServer.error(404, "no such order");
            // the app's report: only billing marks an order paid (see paid)
            o.addProperty("payment_method", r.p("payment_method", ""));
            o.addProperty("payment_invoice", r.p("payment_invoice", ""));
            return message(true, o.get("status").getAsString());
        });
        s.get("/core/gifts/members/{msisdn}", r -> {
            JsonArray found = new JsonArray();
            for (JsonElement g : seed.getAsJsonArray("gifts")) {
                if (r.p("gift_type") == null || r.p("gift_type").equals(g.getAsJsonObject().get("gift_type").getAsString())) found.add(g);
            }
            return data(found);
        });
        s.post("/core/members/{msisdn}/submembers", r -> {
            JsonObject m = r.body(), profile = m.has("profile") ? m.getAsJsonObject("profile") : new JsonObject();
            for (String key : new String[]{"relationship_with_parent", "verification_id_type", "verification_id_no"}) {
                if (!m.has(key) || m.get(key).getAsString().isEmpty()) return error(key + " is required");
            }
            if (!profile.has("dob")) return error("profile.dob is required");
            submembers.computeIfAbsent(r.p("msisdn"), k -> new JsonArray()).add(m);
            JsonObject o = data(m);
            o.addProperty("error", false);
            o.addProperty("message", "Family member added");
            return o;
        });
        s.get("/core/members/{msisdn}/submembers", r -> data(submembers.getOrDefault(r.p("msisdn"), new JsonArray())));
        s.get("/api/v1/cc/prescriptions/{msisdn}", r -> {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date from = f.parse(r.p("from")), to = f.parse(r.p("to"));
            JsonArray found = new JsonArray();
            int id = 0;
            JsonObject seeded = seed.getAsJsonObject("prescriptions");
            for (JsonElement e : seeded.has(r.p("msisdn")) ? seeded.getAsJsonArray(r.p("msisdn")) : new JsonArray()) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                Date at = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(p.remove("days_ago").getAsInt()));
                p.addProperty("id", ++id);
                p.addProperty("created_at", f.format(at));
                if (!at.before(from) && !at.after(to)) found.add(p);
            }
            JsonObject o = new JsonObject();
            o.addProperty("error", false);
            o.add("prescriptions", found);
            return o;
        });
        // the prescription photo of an order, shown by Picasso (which sends no token)
        s.open("GET", "/api/v1/epharma/prescription/{file}", r -> {
            byte[] photo = prescriptionPhotos.get(r.p("file").replace(".jpg", ""));
            return photo == null ? StubServer.error(404, "No such prescription.") : photo;
        });
        // the home's web shop (HealthMartActivity): a plain page of the mart's products and prices
        s.open("GET", "/health-mart", r -> {
            StringBuilder page = new StringBuilder("<!DOCTYPE html><html><body><h1>Health mart</h1><ul>");
            for (JsonElement p : seed.getAsJsonArray("vasProducts")) {
                page.append("<li>").append(p.getAsJsonObject().get("product_name").getAsString())
                        .append(": Tk ").append(p.getAsJsonObject().get("price").getAsString()).append("</li>");
            }
            return page.append("</ul></body></html>").toString();
        });
    }

    /** Keeps the order as the history shows it; a medicine order needs products and a district. */
    private Object checkout(StubServer.Req r, String type) {
        JsonArray products = JsonParser.parseString(r.p("products", "[]")).getAsJsonArray();
        if (r.p("billing_name", "").isEmpty() || r.p("billing_address", "").isEmpty()) return message(false, "Name and address are required");
        if ("MEDICINE".equals(type) && (products.size() == 0 || Integer.parseInt(r.p("billing_district", "-1")) < 0)) {
            return message(false, "Products and district are required");
        }
        String id = String.valueOf(nextOrder.getAndIncrement());
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("display_id", "TM-" + id);
        o.addProperty("order_id", id);
        o.addProperty("msisdn", r.msisdn);
        o.addProperty("type", type);
        o.addProperty("status", PENDING);
        o.addProperty("total", r.p("cart_total"));
        o.addProperty("discount_value", r.p("discount_value"));
        o.addProperty("payable_value", r.p("payable_value"));
        o.addProperty("delivery_fee", r.p("delivery_fee"));
        o.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
        for (String key : new String[]{"billing_name", "billing_email", "billing_address", "billing_district", "billing_area", "dob", "gender", "vendor"}) {
            o.addProperty(key, r.p(key, ""));
        }
        JsonObject details = new JsonObject();
        details.add("products", products);
        o.add("order_details", details);
        JsonArray prescription = new JsonArray();
        if (r.files.containsKey("image")) {
            prescription.add("https://localhost/api/v1/epharma/prescription/" + id + ".jpg");
            prescriptionPhotos.put(id, r.files.get("image"));
        }
        o.add("prescription", prescription);
        synchronized (orders) {
            orders.add(o);
        }
        JsonObject res = message(true, "Order placed");
        JsonObject created = new JsonObject();
        created.addProperty("id", id);
        res.add("data", created);
        return res;
    }

    /** A paid order: billing's confirmation of the member's pending order; false if there is none. */
    public boolean paid(String msisdn, String id) {
        JsonObject o = order(msisdn, id);
        if (o == null || !PENDING.equals(o.get("status").getAsString())) return false;
        o.addProperty("status", PAID);
        return true;
    }

    private JsonObject order(String msisdn, String id) {
        synchronized (orders) {
            for (JsonObject o : orders) {
                if (o.get("msisdn").getAsString().equals(msisdn) && o.get("id").getAsString().equals(id)) return o;
            }
        }
        return null;
    }

    private static JsonObject message(boolean success, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", true);
        o.addProperty("message", message);
        return o;
    }
}
