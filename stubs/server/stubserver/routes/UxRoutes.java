package stubserver.routes;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import stubserver.StubServer;

/**
 * Home's own screens: the member's settings, SMS tip subscriptions and followed health topics
 * (kept on the member record of CoreRoutes); the navigator's city list and the public content
 * pages (seed-ux.json).
 */
public class UxRoutes implements StubServer.Routes {
    private final JsonObject seed = StubServer.seed("ux");

    @Override
    public void register(StubServer s) {
        s.get("/api/v1/navigator/cities", r -> StubServer.data(seed.getAsJsonArray("navigatorCities")));
        // the public content service (host R.string.content_url): a page by its alias
        s.get("/en/api/public-content", r -> {
            JsonElement page = seed.getAsJsonObject("publicContent").get(r.p("alias", ""));
            if (page == null) return StubServer.error(404, "No content " + r.p("alias"));
            JsonObject content = new JsonObject();
            content.add("content", page);
            return StubServer.data(content);
        });
        // settings {"preferences":{…},"notifications":{…}} or tips {"subscriptions":[…] or its JSON text}
        s.put("/core/members/{msisdn}/profile", r -> {
            JsonObject member = core(s).member(r.p("msisdn"));
            for (Map.Entry<String, JsonElement> e : r.body().entrySet()) {
                JsonElement value = e.getValue();
                if (value.isJsonPrimitive()) value = JsonParser.parseString(value.getAsString());
                if (value.isJsonObject() && member.get(e.getKey()) instanceof JsonObject) {
                    for (Map.Entry<String, JsonElement> field : value.getAsJsonObject().entrySet()) {
                        member.getAsJsonObject(e.getKey()).add(field.getKey(), field.getValue());
                    }
                } else {
                    member.add(e.getKey(), value);
                }
            }
            return StubServer.data(member);
        });
        // {"topics":[concept_id…]}: the topics the member follows
        s.put("/core/members/{msisdn}/profile/interests", r -> {
            JsonObject member = core(s).member(r.p("msisdn"));
            JsonObject interest = new JsonObject();
            interest.add("topics", r.body().getAsJsonArray("topics"));
            member.add("interest", interest);
            return StubServer.data(member);
        });
    }

    private static CoreRoutes core(StubServer s) {
        return s.area(CoreRoutes.class);
    }
}
