/*
 * Answers from the payment seed and keeps everything else in memory: verification ids, auto
 * renewal and a bought package are written onto the member record that CoreRoutes holds, reached
 * through the server saved in register. Activation requests and the gateway page change that
 * record only while paid is true, and the gateway may instead confirm a video appointment or a
 * mart order. Each activation attempt, complaint and feedback is appended to a public list under
 * that list's lock so tests can read them. Each accepted gateway payment takes the next invoice
 * number, the first being INV5001.
 */
package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/**
 * Packages and payments: campaigns, verification ids, eligibility, activation by airtime, bKash,
 * iPay, scratch card and the payment gateway page, plus the CRM complaint and feedback endpoints.
 * Billing is a stand-in: every payment answers unpaid unless test code sets {@link #paid}.
 */
public class PaymentRoutes implements StubServer.Routes {
    /** Only tests set this: the billing stand-ins then report payments as received. */
    public volatile boolean paid;
    /** Activations asked for: msisdn, campaign, how it was paid, and whether it went through. */
    public final List<JsonObject> activations = new ArrayList<>();
    public final List<JsonObject> complaints = new ArrayList<>(), feedback = new ArrayList<>();
    private final JsonObject seed = StubServer.seed("payment");
    private final AtomicInteger invoices = new AtomicInteger(5000);
    private StubServer server;

    @Override
    public void register(StubServer s) {
        server = s;
        s.get("/core/campaigns", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("campaigns")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("product_code").getAsString().equals(r.p("product_code"))
                        && c.get("campaign_type").getAsString().equals(r.p("campaign_type"))
                        && c.get("status").getAsString().equals(r.p("status", "Active"))) out.add(c);
            }
            return StubServer.data(out);
        });
        s.get("/core/verificationIds/{msisdn}", r -> StubServer.data(member(r.p("msisdn")).getAsJsonArray("verifications")));
        s.post("/core/verificationIds/{msisdn}", r -> {
            JsonObject v = new JsonObject();
            v.addProperty("id_type", r.p("id_type"));
            v.addProperty("id_no", r.p("id_no"));
            member(r.p("msisdn")).getAsJsonArray("verifications").add(v);
            JsonObject o = StubServer.data(v);
            o.addProperty("message", "Your ID is saved.");
            return o;
        });
        s.get("/core/activate/isEligible/{code}/{msisdn}", r -> {
            boolean known = false;
            for (JsonElement e : seed.getAsJsonArray("campaigns"))
                known |= e.getAsJsonObject().get("product_code").getAsString().equals(r.p("code"));
            JsonElement reason = seed.getAsJsonObject("ineligible").get(r.p("msisdn"));
            JsonObject data = new JsonObject();
            data.addProperty("isEligible", known && reason == null);
            JsonObject o = StubServer.data(data);
            o.addProperty("error", false);
            o.addProperty("message", reason != null ? reason.getAsString() : known ? "" : "This package cannot be bought.");
            return o;
        });
        s.put("/core/members/{msisdn}/autoRenewal", r -> {
            moreInfo(r.p("msisdn")).addProperty("auto_renewal", Boolean.parseBoolean(r.p("auto_renewal")));
            return result(false, "Auto renewal is on.");
        });
        // airtime (DOB), bKash and iPay, scratch card, and the old upgrade call
        s.post("/api/v1/activate/campaign", r -> activate(r, r.p("campaign_code"), r.p("auto_renew"), r.p("payment_mode"), "There is not enough balance to pay for the package."));
        s.post("/api/v1/pay/activate", r -> activate(r, r.p("campaign"), r.p("autoRenew"), r.p("paymentFrom"), "Payment " + r.p("paymentID") + " was not received."));
        s.post("/api/v1/activate/scratchcard", r -> activate(r, r.p("card_no"), "false", "scratchcard", "This scratch card is not valid."));
        s.post("/api/v1/billing/upgrade", r -> activate(r, r.p("productCode"), r.p("autoRenew"), r.p("paymentMode"), "There is not enough balance to pay for the package."));
        s.post("/api/v1/pay/ipay/create", r -> {
            JsonObject o = result(false, "");
            o.addProperty("url", "https://localhost/api/v1/pay/ipay/checkout?amount=" + r.p("amount"));
            return o;
        });
        // the payment pages: the iPay wallet reports every payment as not made, the gateway too unless paid;
        // a paid gateway payment applies what was bought: a campaign, a video consult or a mart order
        s.open("GET", "/api/v1/pay/ipay/checkout", r -> page("AndroidNative.ipayPaymentFailed()"));
        s.open("GET", "/api/v1/pay/gateway", r -> {
            // Nothing is applied while paid is false. Otherwise a non-empty campaign_code
            // activates that campaign, with auto renewal on only for "1"; vas_type VIDEO_CONSULT
            // confirms the pending appointment; and any other request marks the mart order paid.
            boolean done = paid && (!r.p("campaign_code", "").isEmpty() ? apply(r.p("msisdn"), r.p("campaign_code"), String.valueOf("1".equals(r.p("auto_renew"))))
                    : "VIDEO_CONSULT".equals(r.p("vas_type")) ? s.area(VideoRoutes.class).confirm(r.p("msisdn"), r.p("order_id"))
                    : s.area(MartRoutes.class).paid(r.p("msisdn"), r.p("order_id")));
            JsonObject answer = new JsonObject();
            answer.addProperty("status", done ? "ACCEPTED" : "REJECTED");
            answer.addProperty("payment_method", done ? "card" : "");
            answer.addProperty("invoice_number", done ? "INV" + invoices.incrementAndGet() : "");
            return page("AndroidNative.tonicPayPaymentCallback(JSON.stringify(" + answer + "))");
        });
        s.post("/api/v1/vas/update-order/{id}", r -> result(false, "Order " + r.p("id") + " is " + r.p("status")));
        s.get("/api/v1/crm/types", r -> StubServer.data(seed.getAsJsonArray("complainTypes")));
        s.post("/api/v1/crm/complain", r -> keep(complaints, r, "We received your complaint."));
        s.post("/api/v1/crm/feedback", r -> keep(feedback, r, "Thank you for your feedback."));
    }

    private JsonObject member(String msisdn) {
        return server.area(CoreRoutes.class).member(msisdn);
    }

    private JsonObject moreInfo(String msisdn) {
        return member(msisdn).getAsJsonObject("memberInfo").getAsJsonObject("details").getAsJsonObject("more_info");
    }

    /** Records the request; a paid campaign (or package code, or catalog package) becomes the member's package. */
    private Object activate(StubServer.Req r, String what, String autoRenew, String via, String unpaid) {
        boolean done = paid && apply(r.msisdn, what, autoRenew);
        JsonObject a = new JsonObject();
        a.addProperty("msisdn", r.msisdn);
        a.addProperty("campaign", what);
        a.addProperty("via", via);
        a.addProperty("paid", done);
        synchronized (activations) { activations.add(a); }
        JsonObject o = result(!done, done ? "Your package is active." : unpaid);
        JsonObject data = new JsonObject();
        data.addProperty("message", o.get("message").getAsString());
        o.add("data", data);
        return o;
    }

    /** Makes a campaign (by its code or package code) or else a catalog package the member's package for its months; false if it is neither. */
    private boolean apply(String msisdn, String what, String autoRenew) {
        JsonObject bought = server.area(CoreRoutes.class).catalog(what), campaign = new JsonObject();
        for (JsonElement e : seed.getAsJsonArray("campaigns")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("campaign_code").getAsString().equals(what) || c.get("product_code").getAsString().equals(what)) {
                bought = c;
                campaign.add("campaign_code", c.get("campaign_code"));
                campaign.add("campaign_type", c.get("campaign_type"));
                break;
            }
        }
        if (bought == null) return false;
        JsonObject info = member(msisdn).getAsJsonObject("memberInfo");
        info.add("membership_type", bought.get("product_code"));
        info.add("campaign", campaign);
        JsonObject more = moreInfo(msisdn);
        more.addProperty("auto_renewal", Boolean.parseBoolean(autoRenew));
        more.addProperty("tonic_plus_started_on", LocalDateTime.now().format(CoreRoutes.DATE_TIME));
        more.addProperty("tonic_plus_expires_on", LocalDateTime.now().plusMonths(bought.has("months") ? bought.get("months").getAsInt() : 1).format(CoreRoutes.DATE_TIME));
        return true;
    }

    private static Object keep(List<JsonObject> into, StubServer.Req r, String message) {
        JsonObject body = r.body().deepCopy();
        body.addProperty("msisdn", r.msisdn);
        synchronized (into) { into.add(body); }
        return result(false, message);
    }

    private static JsonObject result(boolean error, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("message", message);
        return o;
    }

    private static String page(String script) {
        return "<!DOCTYPE html><html><body><script>" + script + ";</script></body></html>";
    }
}
