/*
 * Robolectric tests of the home screen run against the test server. Each test first changes member
 * or appointment data through server.area(...), then signs in and launches HomeNavActivity. It
 * waits with waitUntil for the list to settle before it clicks. Each test ends by checking one of
 * three things: rendered text, the intent returned by nextStarted, or the last request the server
 * recorded. The refreshListener helper lets a test fire the pull-to-refresh callback without a
 * touch gesture.
 */
package com.dorvevik.tonicapp.feature.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorvevik.tonicapp.AppTest;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.home.activity.HomeNavActivity;
import com.dorvevik.tonicapp.feature.live_doctor.ui.AllVideoAppointmentActivity;
import com.dorvevik.tonicapp.feature.payment.activity.ConfirmPaymentActivity;
import com.dorvevik.tonicapp.ux.Activity.VerificationActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalTime;

import stubserver.routes.CoreRoutes;
import stubserver.routes.VideoRoutes;

/**
 * A 360dp by 1400dp screen: RecyclerView only creates view holders for rows that fit, so the tall
 * height lets findViewHolderForAdapterPosition reach the lower rows the tests click.
 */
@Config(qualifiers = "w360dp-h1400dp")
public class HomeTest extends AppTest {

    /**
     * Reads SwipeRefreshLayout's private listener by reflection, which is the same callback a pull
     * gesture would invoke. If the field cannot be found or read, the test fails with an
     * AssertionError that wraps the cause.
     */
    private static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout swipe) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            return (SwipeRefreshLayout.OnRefreshListener) listener.get(swipe);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void homeShowsTheMembershipCardsVideoConsultationsAndFiveArticles() {
        String msisdn = "8801711000020";
        // One confirmed booking tomorrow and one pending the day after; the wait below expects the
        // home count to read 1, so only the confirmed booking counts.
        server.area(VideoRoutes.class).book(msisdn, LocalDate.now().plusDays(1), 1, LocalTime.of(10, 0), VideoRoutes.CONFIRMED);
        server.area(VideoRoutes.class).book(msisdn, LocalDate.now().plusDays(2), 1, LocalTime.of(10, 0), VideoRoutes.PENDING);
        signIn(msisdn);
        HomeNavActivity home = launch(HomeNavActivity.class);
        RecyclerView list = home.findViewById(R.id.vertical_home_list);
        // membership, services, video consultations, two cards, five articles
        waitUntil(() -> list.getAdapter().getItemCount() == 3 + 2 + 5 && texts(home).contains("Upcoming video consultations: 1"));
        assertTrue(texts(home).contains("Tonic Basic"));
        assertTrue(texts(home).contains("Free doctor chat"));

        // Adapter position 2 is the video consultations row, the third of the three leading rows
        // named above. Tapping it must start the full appointment list.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(AllVideoAppointmentActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aPremiumMemberIsOfferedTheNextDearerPackage() {
        String msisdn = "8801711000022";
        // The member's seeded JSON is edited in place before sign-in, so the profile the app
        // fetches reports the premium membership type.
        server.area(CoreRoutes.class).member(msisdn).getAsJsonObject("memberInfo").addProperty("membership_type", "TONIC_PREMIUM");
        signIn(msisdn);
        HomeNavActivity home = launch(HomeNavActivity.class);
        waitUntil(() -> texts(home).contains("Tonic Premium"));
        RecyclerView list = home.findViewById(R.id.vertical_home_list);
        // Position 0 is the membership card, which carries the upgrade button.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.home_button_upgrade).performClick();
        // The wait checks the msisdn as well, so an upgrade request for any other member cannot
        // satisfy it.
        waitUntil(() -> server.last("POST", "/api/v1/billing/upgrade") != null && msisdn.equals(server.last("POST", "/api/v1/billing/upgrade").msisdn));
        // TONIC_SHUROKKHA is the product code expected as the package above premium.
        assertEquals("TONIC_SHUROKKHA", server.last("POST", "/api/v1/billing/upgrade").p("productCode"));
    }

    @Test
    public void pullToRefreshReloadsTheProfileAndRenewalNeedsAVerifiedId() {
        String msisdn = "8801711000021";
        signIn(msisdn);
        HomeNavActivity home = launch(HomeNavActivity.class);
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeContainer);
        // the package moves into its grace period on the server; a refresh brings the renewal
        server.area(CoreRoutes.class).member(msisdn).getAsJsonObject("memberInfo").getAsJsonObject("details")
                .getAsJsonObject("more_info").addProperty("tonic_plus_grace_period_start_date", LocalDate.now().minusDays(1).toString());
        server.area(CoreRoutes.class).member(msisdn).getAsJsonObject("memberInfo").getAsJsonObject("details")
                .getAsJsonObject("more_info").addProperty("tonic_plus_grace_period_end_date", LocalDate.now().plusDays(5).toString());
        // The request count is taken here so the wait below needs new traffic, not the profile GET
        // made when the screen launched.
        int before = server.received.size();
        // Sets the spinner state a real pull would leave; the wait then requires the activity
        // itself to clear it once reloading finishes.
        swipe.setRefreshing(true);
        refreshListener(swipe).onRefresh();
        waitUntil(() -> !swipe.isRefreshing() && server.last("GET", "/core/members/" + msisdn) != null && server.received.size() > before);
        RecyclerView list = home.findViewById(R.id.vertical_home_list);
        // The renew button only appears after the refreshed profile, with its grace-period dates,
        // has rebound the membership card.
        waitUntil(() -> list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.home_button_renew).isShown());

        // Renewing for this member must open identity verification first, not a payment screen.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.home_button_renew).performClick();
        assertEquals(VerificationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
