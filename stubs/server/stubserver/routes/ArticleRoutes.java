package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * Health articles, tips and channels (the article and channel services) and the answered questions
 * of a topic, from seed-article.json. Lists are paged; a page past the end is empty.
 */
public class ArticleRoutes implements StubServer.Routes {
    public static final int ARTICLES_PER_PAGE = 3, CHANNELS_PER_PAGE = 4;
    public final JsonArray articles, channels, questions;

    public ArticleRoutes() {
        JsonObject seed = StubServer.seed("article");
        articles = seed.getAsJsonArray("articles");
        channels = seed.getAsJsonArray("channels");
        questions = seed.getAsJsonArray("questions");
    }

    @Override
    public void register(StubServer s) {
        s.get("/api/v1/cass/articles", r -> {
            JsonArray all = filter(articles, a -> lang(a, r.p("lang")));
            if (r.p("limit") != null) return StubServer.data(page(all, "1", Integer.parseInt(r.p("limit"))));
            return StubServer.data(page(all, r.p("page", "1"), ARTICLES_PER_PAGE));
        });
        s.get("/api/v1/cass/channels/{id}/articles", r -> StubServer.data(page(
                filter(articles, a -> lang(a, r.p("lang")) && category(a).get("concept_id").getAsString().equals(r.p("id"))),
                r.p("page", "1"), ARTICLES_PER_PAGE)));
        s.get("/api/v1/cass/articles/related", r -> {
            List<String> tags = Arrays.asList(r.p("tags", "").split(","));
            return StubServer.data(page(filter(articles, a -> lang(a, r.p("lang")) && hasTag(a, tags)), r.p("page", "1"), ARTICLES_PER_PAGE));
        });
        s.get("/api/v1/cm/channels", r -> {
            if (r.p("page") == null) return StubServer.data(channels);
            JsonObject res = StubServer.data(page(channels, r.p("page"), CHANNELS_PER_PAGE));
            JsonObject pagination = new JsonObject();
            pagination.addProperty("total_pages", (channels.size() + CHANNELS_PER_PAGE - 1) / CHANNELS_PER_PAGE);
            JsonObject meta = new JsonObject();
            meta.add("pagination", pagination);
            res.add("meta", meta);
            return res;
        });
        s.get("/api/v1/qanda/questions/related", r -> StubServer.data(page(filter(questions,
                q -> lang(q, r.p("lang")) && q.getAsJsonObject().get("topic").getAsString().equals(r.p("topic"))),
                r.p("page", "1"), ARTICLES_PER_PAGE)));
    }

    private static boolean lang(JsonElement item, String lang) {
        return item.getAsJsonObject().get("lang").getAsString().equals(lang == null ? "en" : lang);
    }

    private static JsonObject category(JsonElement article) {
        return article.getAsJsonObject().getAsJsonObject("category").getAsJsonObject("data");
    }

    private static boolean hasTag(JsonElement article, List<String> tags) {
        for (JsonElement tag : article.getAsJsonObject().getAsJsonObject("tags").getAsJsonArray("data")) {
            if (tags.contains(tag.getAsJsonObject().get("name").getAsString())) return true;
        }
        return false;
    }

    private interface Test { boolean ok(JsonElement e); }

    private static JsonArray filter(JsonArray all, Test test) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) if (test.ok(e)) out.add(e);
        return out;
    }

    /** Page n (from 1) of the list. */
    private static JsonArray page(JsonArray all, String page, int size) {
        JsonArray out = new JsonArray();
        int from = (Integer.parseInt(page) - 1) * size;
        for (int i = Math.max(from, 0); i < Math.min(from + size, all.size()); i++) out.add(all.get(i));
        return out;
    }
}
