/*
 * Robolectric tests exercise the health article list, tips, channel, article detail and
 * saved-article screens against the stub server. Before each test, a field records how many
 * requests the server has already received, so pages() returns only the page numbers this test's
 * screens asked for on a path. Paging is driven by calling the list's own scroll listeners through
 * reflection for two drags in a row. pagesCome drains AsyncTask's serial executor and the main
 * looper before and after, to show that a second drag made before the page arrives does not ask
 * again.
 */
package com.dorvevik.tonicapp.feature.healtharticle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.AppTest;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.appointment.activity.SpecialityAppointmentSelectActivity;
import com.dorvevik.tonicapp.feature.home.activity.HomeNavActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;
import stubserver.routes.ArticleRoutes;

public class HealthArticlesTest extends AppTest {
    /**
     * The index into the server's received list where this test's requests begin.
     */
    private int seen;

    @Before
    public void countFromHere() {
        // Runs before each test, so requests made during earlier tests are excluded.
        seen = server.received.size();
    }

    /** The pages this test's screens asked for on a path, in order. */
    private List<String> pages(String path) {
        List<String> out = new ArrayList<>();
        // The list is locked while it is read, so the server cannot append to it during the loop.
        synchronized (server.received) {
            for (StubServer.Req r : server.received.subList(seen, server.received.size())) if (r.path.equals(path)) out.add(r.p("page"));
        }
        return out;
    }

    /** Opens a screen from home's menu. */
    private <T extends android.app.Activity> T fromHome(int item) {
        // Clicks the menu item through the home activity's shadow, then launches the screen that
        // click started.
        shadowOf(launch(HomeNavActivity.class)).clickMenuItem(item);
        return launch(nextStarted());
    }

    private static View row(RecyclerView list, int position) {
        // The position must already be bound; otherwise the holder is null and the test throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Drags the list at its end twice, the second time before the page the first asked for has come. */
    @SuppressWarnings("unchecked")
    private static void dragAtTheEndTwice(RecyclerView list) throws Exception {
        // mScrollListeners is RecyclerView's private listener list; reading it lets the test call
        // each listener the screen registered.
        Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        // Settles any page already requested, so the first drag starts from a loaded list.
        pagesCome();
        // No draining happens between the two rounds, so the second drag comes while the first
        // drag's request is still pending.
        for (int i = 0; i < 2; i++) {
            for (RecyclerView.OnScrollListener l : (List<RecyclerView.OnScrollListener>) listeners.get(list)) {
                l.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_DRAGGING);
                l.onScrolled(list, 0, 0);
            }
        }
        pagesCome();
    }

    /** Lets every page asked for so far come in (the screens' tasks run one after another). */
    private static void pagesCome() throws InterruptedException {
        // A task queued on SERIAL_EXECUTOR runs after all earlier tasks, so await returns once
        // they are done; idling the main looper then delivers their results.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void articlesScreenShowsTheFirstPagesWithoutScrolling() {
        signIn("8801700009001");
        HealthArticlesActivity screen = fromHome(R.id.menu_health_articles);
        RecyclerView list = screen.findViewById(R.id.health_article_verticle_list);
        RecyclerView channels = screen.findViewById(R.id.health_channel_vertical_list);
        // Waits for at least 2 articles and 4 channels before reading the text.
        waitUntil(() -> list.getAdapter().getItemCount() >= 2 && channels.getAdapter().getItemCount() >= 4);
        String shown = texts(screen);
        assertTrue(shown, shown.contains("Living well with diabetes\n"));          // the featured article
        assertTrue(shown, shown.contains("Checking your blood sugar at home\n"));  // the list after it
        // With no language set, articles are requested in English.
        assertEquals("en", server.last("GET", "/api/v1/cass/articles").p("lang"));
    }

    @Test
    public void tipsScreenShowsArticlesInTheUsersLanguageAndEndsAtAnEmptyPage() throws Exception {
        signIn("8801700009002");
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.APP_LANGUAGE), "bn").commit();
        HealthArticlesNewActivity screen = launch(HealthArticlesNewActivity.class);
        View status = screen.findViewById(R.id.articleStatus);
        // The status row appears, and channels have been requested twice.
        waitUntil(() -> status.getVisibility() == View.VISIBLE && pages("/api/v1/cm/channels").size() == 2);
        String shown = texts(screen);
        assertTrue(shown, shown.contains("ডায়াবেটিস নিয়ে ভালো থাকা"));
        assertFalse(shown, shown.contains("Living well with diabetes"));
        assertEquals("bn", server.last("GET", "/api/v1/cass/articles").p("lang"));
        // Opening the screen asks for pages 1 and 2 before any scrolling.
        assertEquals("[1, 2]", pages("/api/v1/cass/articles").toString());
        assertTrue(shown, shown.contains(screen.getString(R.string.article_bookmark_hint)));
        RecyclerView list = screen.findViewById(R.id.health_article_verticle_list);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Scrolling to the last item then waiting until the list cannot scroll down puts it at its
        // end.
        waitUntil(() -> !list.canScrollVertically(1));
        dragAtTheEndTwice(list);   // page 2 is asked for once more, not twice
        // Pages 1 and 2 plus one more request for page 2 prove the second drag added nothing.
        assertEquals("[1, 2, 2]", pages("/api/v1/cass/articles").toString());
    }

    @Test
    public void channelShowsItsArticlesAndStopsAtTheEmptyPage() throws Exception {
        signIn("8801700009003");
        HealthArticlesActivity articles = launch(HealthArticlesActivity.class);
        RecyclerView channels = articles.findViewById(R.id.health_channel_vertical_list);
        waitUntil(() -> channels.getAdapter().getItemCount() > 0 && channels.findViewHolderForAdapterPosition(0) != null);
        row(channels, 0).performClick();
        Intent intent = nextStarted();
        // The first channel row passes its id C100 to the channel screen.
        assertEquals("C100", intent.getStringExtra("channel_id"));
        HealthChannelActivity screen = launch(intent);
        RecyclerView list = screen.findViewById(R.id.health_channel_verticle_list);
        // The channel requests its first two pages without scrolling, and the list then holds two
        // articles.
        waitUntil(() -> pages("/api/v1/cass/channels/C100/articles").size() == 2);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        String shown = texts(screen);
        assertTrue(shown, shown.contains("Checking your blood sugar at home"));
        assertEquals("[1, 2]", pages("/api/v1/cass/channels/C100/articles").toString());
        dragAtTheEndTwice(list);
        assertEquals("[1, 2, 2]", pages("/api/v1/cass/channels/C100/articles").toString());

        screen.findViewById(R.id.button_follow_channel).performClick();
        waitUntil(() -> screen.findViewById(R.id.button_unfollow_channel).getVisibility() == View.VISIBLE);
        // Following the channel sends a PUT of the member's interests whose topics hold only C100.
        assertEquals("[\"C100\"]", server.last("PUT", "/core/members/8801700009003/profile/interests").body().get("topics").toString());
    }

    @Test
    public void detailShowsTheArticleAndRelatedListsAndSavesIt() throws Exception {
        signIn("8801700009004");
        HealthArticlesActivity articles = launch(HealthArticlesActivity.class);
        RecyclerView list = articles.findViewById(R.id.health_article_verticle_list);
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        row(list, 0).findViewById(R.id.linear_layout_health_articles).performClick();
        HealthArticleDetailActivity detail = launch(nextStarted());
        WebView web = detail.findViewById(R.id.webview_health_article_detail);
        // The article is given to the web view through loadDataWithBaseURL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Checking your blood sugar at home"));
        waitUntil(() -> texts(detail).contains("How often should I check my blood sugar?")
                && texts(detail).contains("Living well with diabetes"));
        dragAtTheEndTwice(detail.findViewById(R.id.related_questions_list));
        // The related-questions list pages the same way as the article lists.
        assertEquals("[1, 2, 2]", pages("/api/v1/qanda/questions/related").toString());

        detail.findViewById(R.id.rlRenownedDoctorCard).performClick();   // the package includes appointments
        assertEquals(SpecialityAppointmentSelectActivity.class.getName(), nextStarted().getComponent().getClassName());

        // After the bookmark, the saved-articles screen opened from home counts 1 article.
        detail.findViewById(R.id.bookmark).performClick();
        SavedArticlesActivity saved = fromHome(R.id.menu_saved_articles);
        String shown = texts(saved);
        assertTrue(shown, shown.contains("You have saved 1 article(s)"));
        assertTrue(shown, shown.contains("Checking your blood sugar at home"));

        RecyclerView savedList = saved.findViewById(R.id.recyclerView);
        // Removing the bookmark from the saved list leaves 0, as seen on a fresh launch.
        row(savedList, 0).findViewById(R.id.imageView_home_list_bookmark).performClick();
        assertTrue(texts(launch(SavedArticlesActivity.class)).contains("You have saved 0 article(s)"));
    }

    @Test
    public void detailShowsTheArticlesNameAsTextAndRunsNoScript() {
        // The copy keeps the edit of the name out of the server's own article.
        JsonObject article = server.area(ArticleRoutes.class).articles.get(1).getAsJsonObject().deepCopy();
        // A name containing < and & checks how the page escapes it.
        article.addProperty("name", "Blood sugar <7 & you");
        HealthArticleDetailActivity detail = launch(new Intent(app, HealthArticleDetailActivity.class).putExtra("CONTENT", article.toString()));
        WebView web = detail.findViewById(R.id.webview_health_article_detail);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The name appears escaped as text inside the heading.
        assertTrue(page, page.contains(">Blood sugar &lt;7 &amp; you</h2>"));
        // JavaScript stays disabled in the detail's web view.
        assertFalse(web.getSettings().getJavaScriptEnabled());
    }
}
