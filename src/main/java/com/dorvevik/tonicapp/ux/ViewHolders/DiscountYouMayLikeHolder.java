/*
 * Holds a horizontal list of discount partners inside a row and opens the discount claim screen
 * when one is tapped. The constructor sets a horizontal LinearLayoutManager and a new
 * AppointmentHospitalAdapter, then registers the touch listener. Callers fill the list through the
 * public adapter field, and the adapter's arrHospitals entries are what a tap sends on.
 */
package com.dorvevik.tonicapp.ux.ViewHolders;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.appointment.old.adapter.AppointmentHospitalAdapter;
import com.dorvevik.tonicapp.feature.discount.old.DiscountClaimActivity;
import com.dorvevik.tonicapp.shared.Constant.KEnum;
import com.dorvevik.tonicapp.ux.Helper.RecyclerTouchListener;

import org.json.JSONException;

public class DiscountYouMayLikeHolder extends RecyclerView.ViewHolder {
    Context mContext;
     RecyclerView recyclerView_discount_may_like;
     public AppointmentHospitalAdapter discountYouMayLikeAdapter;

     LinearLayout layoutOtherDiscounts;

    public DiscountYouMayLikeHolder(View itemView, Context context)
     {
         super(itemView);
         mContext=context;


         layoutOtherDiscounts = itemView.findViewById(R.id.layoutOtherDiscounts);

         recyclerView_discount_may_like=itemView.findViewById(R.id.recycleview_discount_hub_discount_you_like);
         LinearLayoutManager layoutManager=new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false);
         recyclerView_discount_may_like.setLayoutManager(layoutManager);
         // The adapter is created once per holder, so data for this row must be given to
         // discountYouMayLikeAdapter rather than a new adapter.
         discountYouMayLikeAdapter =new AppointmentHospitalAdapter(mContext,false);
         recyclerView_discount_may_like.setAdapter(discountYouMayLikeAdapter);


         // The other-discounts section is hidden only when the METONIC channel value equals
         // "METONICAPP".
         if("METONICAPP".equals(KEnum.ChannelType.METONIC.getValue()))
         {
             layoutOtherDiscounts.setVisibility(View.GONE);
         }


         onClick();

    }
    private void onClick(){
        recyclerView_discount_may_like.addOnItemTouchListener(new RecyclerTouchListener(mContext,
                recyclerView_discount_may_like, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The tapped entry is sent as a JSON string under the key text of the
                // DISCOUNT_PARTNER resource. If the entry at that position cannot be read as a
                // JSON object, the tap does nothing.
                try {
                    Intent intent = new Intent(mContext, DiscountClaimActivity.class);
                    intent.putExtra(mContext.getString(R.string.DISCOUNT_PARTNER), discountYouMayLikeAdapter.arrHospitals.getJSONObject(position).toString());
                    mContext.startActivity(intent);
                }
                catch (JSONException e)
                {

                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

    }

}
