/*
 * Fills a RecyclerView feed with three fixed rows (membership, services, upcoming video
 * consultations), then one row per promotional card, then one per health article. getItemViewType
 * maps positions to row kinds using the offsets 3 and 3 + card count, and onBindViewHolder uses
 * the same offsets to index cardArrayList and arrHealthArticles. setUser and setVideoAppointment
 * replace their data and redraw the whole list. cardArrayList and arrHealthArticles are public,
 * and assigning them does not refresh anything by itself. Service tiles and the membership buttons
 * either start other screens or call back into the owning HomeFragment.
 */
package com.dorvevik.tonicapp.feature.home.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.appointment.old.AppointmentBookingActivity;
import com.dorvevik.tonicapp.feature.chat.ChatHomeActivity;
import com.dorvevik.tonicapp.feature.discount.DiscountActivity;
import com.dorvevik.tonicapp.feature.home.fragment.HomeFragment;
import com.dorvevik.tonicapp.feature.live_doctor.model.VideoAppointment;
import com.dorvevik.tonicapp.feature.live_doctor.ui.AllVideoAppointmentActivity;
import com.dorvevik.tonicapp.feature.appointment.activity.SpecialityAppointmentSelectActivity;
import com.dorvevik.tonicapp.feature.medicinemart.ui.HealthMartActivity;
import com.dorvevik.tonicapp.shared.Constant.KEnum;
import com.dorvevik.tonicapp.shared.model.Card;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.model.UserCatalog;
import com.dorvevik.tonicapp.ux.Activity.CallDoctorActivity;
import com.dorvevik.tonicapp.ux.Adapters.HealthArticlesAdapter;
import com.dorvevik.tonicapp.ux.ViewHolders.HealthArticleCardHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The home feed: the membership card, the service tiles, the upcoming video consultations, the
 * promotional cards and the health articles, in that order.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The first three values equal the positions of the fixed rows, because getItemViewType
     * returns those positions unchanged as the view type.
     */
    private static final int TYPE_MEMBERSHIP = 0;
    private static final int TYPE_SERVICES = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_CARD = 3;
    private static final int TYPE_ARTICLE = 4;

    private final FragmentActivity activity;
    private final String lang;
    private final HomeFragment fragment;
    /**
     * Not final because setUser swaps it. bindMembership reads it on each bind, so it must be
     * non-null with a non-null userCatalog.
     */
    private User user;
    private ArrayList<VideoAppointment> videoAppointments = new ArrayList<>();
    /**
     * cards() and getItemCount treat null as empty, but onBindViewHolder indexes it directly.
     */
    public ArrayList<Card> cardArrayList = new ArrayList<>();
    public JSONArray arrHealthArticles = new JSONArray();

    public HomeAdapter(FragmentActivity activity, User user, String lang, HomeFragment fragment) {
        this.activity = activity;
        this.user = user;
        this.lang = lang;
        this.fragment = fragment;
    }

    public void setUser(User user) {
        this.user = user;
        notifyDataSetChanged();
    }

    public void setVideoAppointment(ArrayList<VideoAppointment> videoAppointments) {
        this.videoAppointments = videoAppointments;
        notifyDataSetChanged();
    }

    /**
     * Compares the stored language code with the English code from resources, so lang must be
     * non-null. It is checked per field, so the choice between the En and Bn texts follows the
     * language given at construction.
     */
    private boolean english() {
        return lang.equals(activity.getString(R.string.LANGUAGE_ENGLISH));
    }

    private int cards() {
        return cardArrayList == null ? 0 : cardArrayList.size();
    }

    @Override
    public int getItemCount() {
        // The 3 counts the membership, services and video rows; for example, 2 cards and 5
        // articles give 10 rows.
        return 3 + cards() + (arrHealthArticles == null ? 0 : arrHealthArticles.length());
    }

    @Override
    public int getItemViewType(int position) {
        // Card rows follow the fixed rows and articles follow the cards. With 2 cards, position 4
        // gives 4 - 3 = 1 < 2, a card, and position 6 gives 3, an article.
        if (position < 3) return position;
        return position - 3 < cards() ? TYPE_CARD : TYPE_ARTICLE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        switch (viewType) {
            case TYPE_MEMBERSHIP:
                return new Holder(inflater.inflate(R.layout.item_home_membership, parent, false));
            case TYPE_SERVICES:
                return new Holder(inflater.inflate(R.layout.item_home_services, parent, false));
            case TYPE_VIDEO:
                return new Holder(inflater.inflate(R.layout.item_home_video, parent, false));
            case TYPE_CARD:
                return new Holder(inflater.inflate(R.layout.item_home_card, parent, false));
            default:
                // getItemViewType returns only 0 to 4, so TYPE_ARTICLE is the one type that
                // reaches default and gets the holder HealthArticlesAdapter.bind expects.
                return new HealthArticleCardHolder(inflater.inflate(R.layout.item_home_health_article, parent, false), activity);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        switch (getItemViewType(position)) {
            case TYPE_MEMBERSHIP:
                bindMembership(view);
                break;
            case TYPE_SERVICES:
                bindServices(view);
                break;
            case TYPE_VIDEO:
                // With no appointments the row stays in the list and GONE only collapses it, so
                // the card and article offsets stay the same.
                view.setVisibility(videoAppointments.isEmpty() ? View.GONE : View.VISIBLE);
                ((TextView) view.findViewById(R.id.home_video_count)).setText(
                        activity.getString(R.string.home_video_upcoming, videoAppointments.size()));
                view.setOnClickListener(v -> activity.startActivity(new Intent(activity, AllVideoAppointmentActivity.class)));
                break;
            case TYPE_CARD:
                // Subtracting the 3 fixed rows gives the card index. The card's title and
                // description must be non-null.
                Card card = cardArrayList.get(position - 3);
                ((TextView) view.findViewById(R.id.home_card_title)).setText(english() ? card.getTitle().getEn() : card.getTitle().getBn());
                ((TextView) view.findViewById(R.id.home_card_text)).setText(english() ? card.getDescription().getEn() : card.getDescription().getBn());
                break;
            default:
                // The article index skips the fixed rows and the cards: with 2 cards, position 6
                // reads article 6 - 3 - 2 = 1.
                HealthArticlesAdapter.bind((HealthArticleCardHolder) holder, arrHealthArticles.optJSONObject(position - 3 - cards()));
        }
    }

    /** The member's package, its validity, renewal in the grace period and an upgrade to the next package. */
    private void bindMembership(View view) {
        UserCatalog catalog = user.userCatalog;
        ((TextView) view.findViewById(R.id.home_package_title)).setText(english() ? catalog.catalogTitle : catalog.catalogTitleBangali);
        ((TextView) view.findViewById(R.id.home_package_fee)).setText(english() ? catalog.feeEnglish : catalog.feeBangali);
        ((TextView) view.findViewById(R.id.home_package_validity)).setText(
                activity.getString(R.string.home_package_valid_till, user.tonic_plus_expires_on));
        Button renew = view.findViewById(R.id.home_button_renew);
        // Renewal is offered only while User.isInGarcePerod reports the grace period; the listener
        // is set either way.
        renew.setVisibility(User.isInGarcePerod(user) ? View.VISIBLE : View.GONE);
        renew.setOnClickListener(v -> fragment.reNew());
        // next is captured by the upgrade listener, so a click passes the code computed on this
        // bind.
        String next = nextPackage(catalog.packageCode);
        Button upgrade = view.findViewById(R.id.home_button_upgrade);
        upgrade.setVisibility(next == null ? View.GONE : View.VISIBLE);
        upgrade.setOnClickListener(v -> fragment.upgradePackage(next));
    }

    /** The cheapest package that costs more than the member's, or null when none does. */
    private String nextPackage(String packageCode) {
        JSONArray all = UserCatalog.getAllPackages(activity);
        JSONObject own = null, next = null;
        // The loop guard tolerates a null package list. The last entry whose product_code matches
        // case-insensitively becomes own.
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.optJSONObject(i).optString("product_code").equalsIgnoreCase(packageCode)) own = all.optJSONObject(i);
        }
        // Skipped when own is null, so an unknown package code yields null. Otherwise it picks the
        // smallest charge strictly above own's: with own at 100 and others at 200 and 150, 150
        // wins. An entry tied with the current next does not replace it, and a missing
        // charge_amount reads as NaN, which fails both comparisons.
        for (int i = 0; own != null && i < all.length(); i++) {
            double charge = all.optJSONObject(i).optDouble("charge_amount");
            if (charge > own.optDouble("charge_amount") && (next == null || charge < next.optDouble("charge_amount"))) next = all.optJSONObject(i);
        }
        return next == null ? null : next.optString("product_code");
    }

    /** One tile for each service of KEnum.MetonicHomeActivity, in its index order. */
    private void bindServices(View view) {
        // Each tile's position inside home_services comes from its service's getIndex, so the
        // layout needs a child at every index returned.
        ViewGroup tiles = view.findViewById(R.id.home_services);
        for (KEnum.MetonicHomeActivity service : KEnum.MetonicHomeActivity.values()) {
            // The lambda captures this iteration's service, so each tile opens its own screen.
            tiles.getChildAt(service.getIndex()).setOnClickListener(v -> activity.startActivity(open(service)));
        }
    }

    private Intent open(KEnum.MetonicHomeActivity service) {
        switch (service) {
            case CALL_DOCTOR:
                return new Intent(activity, CallDoctorActivity.class);
            case CHAT_DOCTOR:
                return new Intent(activity, ChatHomeActivity.class);
            case VIDEO_CALL:
                return new Intent(activity, SpecialityAppointmentSelectActivity.class);
            case BOOK_APPOINTMENT:
                return new Intent(activity, AppointmentBookingActivity.class);
            case FIND_DISCOUNT:
                return new Intent(activity, DiscountActivity.class);
            // Any service not listed above opens the mart.
            default:
                return new Intent(activity, HealthMartActivity.class);
        }
    }

    /**
     * A plain holder for the four non-article rows, whose views are looked up by id on each bind.
     */
    private static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
