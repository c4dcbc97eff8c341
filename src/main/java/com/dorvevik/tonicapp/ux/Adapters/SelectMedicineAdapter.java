/*
 * Binds Medicine objects from setData, kept by reference, to rows showing the product name and
 * price. A tap casts the activity to MedicineDeliveryActivity and calls medicineSelected with that
 * row's Medicine. So the activity given must be that screen.
 */
package com.dorvevik.tonicapp.ux.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.medicinemart.model.medicine.Medicine;
import com.dorvevik.tonicapp.feature.medicinemart.ui.medicine.MedicineDeliveryActivity;
import com.dorvevik.tonicapp.shared.model.User;

import java.util.ArrayList;

/**
 * The medicines a search found, with their prices. A tap puts the medicine in the delivery
 * screen's cart.
 */
public class SelectMedicineAdapter extends RecyclerView.Adapter<SelectMedicineAdapter.ViewHolder> {
    private final Activity activity;
    private ArrayList<Medicine> medicines = new ArrayList<>();

    /**
     * Only the activity is kept; it must be a MedicineDeliveryActivity, since the tap handler
     * casts to it.
     */
    public SelectMedicineAdapter(Activity activity, String language, User user) {
        this.activity = activity;
    }

    public void setData(ArrayList<Medicine> medicines) {
        this.medicines = medicines;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_select_medicine, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Medicine medicine = medicines.get(position);
        holder.textViewName.setText(medicine.getProductName());
        // String.valueOf prints the price as it is, with no currency or number formatting.
        holder.textViewPrice.setText(String.valueOf(medicine.getPrice()));
        // The Medicine bound to this row is passed, not its position.
        holder.itemView.setOnClickListener(v -> ((MedicineDeliveryActivity) activity).medicineSelected(medicine));
    }

    @Override
    public int getItemCount() {
        return medicines.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textViewName, textViewPrice;

        ViewHolder(View view) {
            super(view);
            textViewName = view.findViewById(R.id.textViewName);
            textViewPrice = view.findViewById(R.id.textViewPrice);
        }
    }
}
