/*
 * Holds up to four package JSON objects and lists the products of the one whose product_code
 * matches selected_package_code, ignoring case. Rows are not stored: products() rebuilds them from
 * packages on every getItemCount and bind. So setting selected_package_code and then calling
 * notifyDataSetChanged switches the list. Each row shows the product's description in the language
 * and a green or red mark from isActive.
 */
package com.dorvevik.tonicapp.ux.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Lists the services of the package whose code is in selected_package_code: each catalog product's
 * description in the given language, with a tick when the package includes it.
 */
public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.ViewHolder> {
    /**
     * Public and changed from outside; nothing here refreshes when it changes, so the caller must
     * notify afterwards.
     */
    public String selected_package_code;
    private final Context context;
    private final String language;
    private final ArrayList<JSONObject> packages = new ArrayList<>();

    public PackageAdapter(Context context, String language, String currentPackageCode, String initialSelectedCode) {
        this.context = context;
        this.language = language;
        this.selected_package_code = initialSelectedCode;
    }

    /** Any of the four may be null when the catalog lacks it. */
    public void setData(JSONObject premium, JSONObject advance, JSONObject mass, JSONObject free) {
        packages.clear();
        // Order premium, advance, mass, free is kept and nulls are dropped, so the list holds zero
        // to four packages.
        for (JSONObject p : new JSONObject[]{premium, advance, mass, free}) {
            if (p != null) packages.add(p);
        }
        notifyDataSetChanged();
    }

    private ArrayList<JSONObject> products() {
        ArrayList<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : packages) {
            // Every package whose code matches adds its products. A matching package without a
            // products object adds nothing, so the list can have zero rows.
            if (p.optString("product_code").equalsIgnoreCase(selected_package_code) && p.optJSONObject("products") != null) {
                JSONObject products = p.optJSONObject("products");
                for (Iterator<String> keys = products.keys(); keys.hasNext(); ) {
                    JSONObject product = products.optJSONObject(keys.next());
                    // Values under the keys that are not JSON objects are skipped.
                    if (product != null) rows.add(product);
                }
            }
        }
        return rows;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_package_feature, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The full list is rebuilt for each row, so position indexes the same order that
        // getItemCount counted.
        JSONObject product = products().get(position);
        JSONObject description = product.optJSONObject("description");
        // With no description object the title is empty; a missing language key also gives an
        // empty string through optString.
        holder.title.setText(description == null ? "" : description.optString(language));
        holder.active.setText(product.optBoolean("isActive") ? "\u2713" : "\u2717");
        // isActive true gives colorTonicGreen; false or missing gives colorTonicRed, matching the
        // mark chosen above.
        holder.active.setTextColor(context.getResources().getColor(product.optBoolean("isActive") ? R.color.colorTonicGreen : R.color.colorTonicRed));
    }

    @Override
    public int getItemCount() {
        return products().size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title, active;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.txtViewPackageFeature);
            active = view.findViewById(R.id.txtViewPackageFeatureActive);
        }
    }
}
