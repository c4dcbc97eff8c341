/*
 * Fills AdapterView rows for a list of SubClaim objects, each with a title and a status. The title
 * starts as the sub-claim's type code, or the na string when there is none. It is replaced by the
 * Bangla or English title of a ClaimCode with that code. Showing the status is left to
 * CashClaimHistoryAdapter.showStatus.
 */
package com.dorvevik.tonicapp.ux.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.model.claim.ClaimCode;
import com.dorvevik.tonicapp.shared.model.claim.history.SubClaim;

import java.util.List;

/**
 * One row per sub-claim: the claim type's title, found by its code, and the sub-claim's status.
 */
public class SubclaimCodeAdapter extends BaseAdapter {
    private final List<SubClaim> subClaims;
    private final List<ClaimCode> claimCodes;
    private final Context context;

    public SubclaimCodeAdapter(List<SubClaim> subClaims, List<ClaimCode> claimCodes, Context context) {
        this.subClaims = subClaims;
        this.claimCodes = claimCodes;
        this.context = context;
    }

    @Override
    public int getCount() {
        return subClaims.size();
    }

    @Override
    public SubClaim getItem(int position) {
        return subClaims.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused as it is; the title and status it shows are both set again below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_cash_claim_sub_claim, parent, false);
        SubClaim subClaim = subClaims.get(position);
        // A sub-claim without a type gets a null code, which equals no claim code, so its title
        // stays na.
        String code = subClaim.getType() != null ? subClaim.getType().getCode() : null;
        String title = code != null ? code : context.getString(R.string.na);
        // The language is read for each row from User.selectedLanguage; anything but the Bangla
        // string uses En.
        boolean bangla = User.selectedLanguage(context).equals(context.getString(R.string.LANGUAGE_BANGLA));
        // The loop does not stop at a match, so the last ClaimCode with this code and a title
        // wins; a null Bn or En there shows as empty text.
        for (ClaimCode claimCode : claimCodes) {
            if (claimCode.getClaimCode().equals(code) && claimCode.getDetails() != null && claimCode.getDetails().getTitle() != null) {
                title = bangla ? claimCode.getDetails().getTitle().getBn() : claimCode.getDetails().getTitle().getEn();
            }
        }
        ((TextView) view.findViewById(R.id.txtViewSubClaimTitle)).setText(title);
        CashClaimHistoryAdapter.showStatus(view.findViewById(R.id.txtViewSubClaimStatus), subClaim.getStatus());
        return view;
    }
}
