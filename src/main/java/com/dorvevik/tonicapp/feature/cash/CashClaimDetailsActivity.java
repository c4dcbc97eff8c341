/*
 * Shows the details of one cash claim passed in as JSON through the launching intent, and lets the
 * user add and upload more photos to it. onCreate binds the views, fills the header from the
 * intent JSON, then starts background tasks that fetch the claim's server documents and its
 * claim-type codes; those results fill the attachments grid and the per-subclaim status list.
 * Photos picked through EasyImage or an image-picker result collect in arrayAttachments, and
 * handleSaveMore keeps the attach panel, save button and save menu item in step with that list.
 * Saving uploads the list one item per AsyncTask, using current_uploading_index as the shared
 * cursor.
 */
package com.dorvevik.tonicapp.feature.cash;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.model.claim.ClaimCode;
import com.dorvevik.tonicapp.shared.model.claim.ClaimDocument;
import com.dorvevik.tonicapp.shared.model.claim.history.ClaimHistory;
import com.dorvevik.tonicapp.shared.model.claim.history.SubClaim;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Adapters.CashClaimDetailAttachmentsAdapter;
import com.dorvevik.tonicapp.ux.Adapters.ImagesAdapter;
import com.dorvevik.tonicapp.ux.Adapters.SubclaimCodeAdapter;
import com.dorvevik.tonicapp.ux.Helper.ImagePicker;
import com.dorvevik.tonicapp.ux.Helper.Utility;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.ChooserType;
import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

public class CashClaimDetailsActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches to route a result to the ImagePicker branch.
     */
    private final static int PICK_IMAGE_ID = 234;

    public TextView textView_claim_status, textView_claim_created,textView_claim_updated,
            textView_claim_package, textView_claim_admission, textView_claim_discharge ,textViewAdmissionDate;
    public TextView txtViewHospitalName;
    LinearLayout layoutDischarge,layoutPackage,layoutSubClaimStatus;
    GridView gridView_attachments;
    CashClaimDetailAttachmentsAdapter cashClaimDetailAttachmentsAdapter;
    String cash_claim_id;
    JSONObject jsonObject_history;
    JSONArray arrDocuments;
    LinearLayout linearLayout_image_download;
    /**
     * selected_attachment_index is set when an attachment cell is tapped and read by the view
     * button to pick the document out of arrDocuments.
     */
    int image_download_layout_height, selected_attachment_index;
    Button close_attachment_downloader, button_view_image;
    Gson gson;

    ListView listViewSubClaimStatus;

    ClaimHistory cashClaimHistory;

    SubclaimCodeAdapter subclaimCodeAdapter;
    LinearLayout layoutMainStatus;

    LinearLayout linearLayout_attach_more;
    Button button_attach_more, button_save_changes;

    GridView gridView_attachments_more;
    ImagesAdapter imagesAdapter;

    LinearLayout linearLayout_attachment_more;
    /**
     * Photos picked but not yet uploaded; the upload chain removes them after they are sent, and
     * handleSaveMore shows the save controls only while this list is non-empty.
     */
    ArrayList<Bitmap> arrayAttachments;
    /**
     * Cursor into arrayAttachments for the upload chain; the background task reads it and
     * onPostExecute advances it.
     */
    int current_uploading_index;
    private static String current_language;

    EasyImage easyImage;

    /**
     * Read from the intent extra of the same name and false when that extra is absent; when true,
     * the discharge row is hidden and the admission label reads as a service date.
     */
    boolean isHealthWallet;
    //Desc: Max file size for upload file
    private static final int FILE_SIZE_LIMIT = 1024*1024*10;

    Toolbar toolbar;

    TonicAPICall tonicAPICall;

    /**
     * Null until onCreateOptionsMenu runs, which happens after onCreate, so every use of it checks
     * for null first.
     */
    MenuItem menu_item_save;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_claim_details);

        // Fullscreen
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }

        toolbar = findViewById(com.dorvevik.tonicapp.metlife.R.id.tonic_toolbar);
        Utility.setPageTitle(toolbar, this.getString(R.string.cash_claim_detail_page_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        current_language = User.selectedLanguage(CashClaimDetailsActivity.this);

        gson = new Gson();
        mapControllers();
        mapValues();
        getCashClaimDocuments();
        onItemClicks();

        // Built last, but only used when the attach button is clicked or a result comes back, both
        // of which happen after onCreate returns.
        easyImage = new EasyImage.Builder(this)
                .allowMultiple(false)
                .setChooserTitle(this.getString(R.string.cash_claim_attach))
                .setChooserType(ChooserType.CAMERA_AND_GALLERY)
                .build();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before the activity reads any resources, so the strings and
        // layouts loaded later resolve through Util's locale wrapper.
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cash_history_detail_menu, menu);
        menu_item_save = menu.findItem(R.id.cash_claim_history_detail_menu_save);
        // Hidden at first; handleSaveMore shows it once at least one photo is waiting to upload.
        menu_item_save.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Saving from the menu does the same as the save button and always restarts the upload
        // from the first pending photo; every item is reported as handled.
        if (item.getItemId() == R.id.cash_claim_history_detail_menu_save)
        {
            current_uploading_index = 0;
            uploadMoreAttachments();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PICK_IMAGE_ID:
                try {
                    // Any failure while decoding or scaling is swallowed by the catch below, so a
                    // bad result leaves the pending list and the grid unchanged.
                    Bitmap bitmap = Util.scaleDown(ImagePicker.getImageFromResult(CashClaimDetailsActivity.this, resultCode, data), 1800, false);
                    arrayAttachments.add(bitmap);

                    imagesAdapter.setData(arrayAttachments);
                    // The grid is resized after each addition so that every picked photo stays
                    // visible.
                    setDynamicHeight(gridView_attachments_more, true);

                    handleSaveMore();
                } catch (Exception e) {
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

        // Runs after the switch for every result, including the PICK_IMAGE_ID case; the callback
        // only fires for files that EasyImage reports as picked.
        easyImage.handleActivityResult(requestCode, resultCode, data, CashClaimDetailsActivity.this, new DefaultCallback() {
            @Override
            public void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source) {
                Compressor compressor = new Compressor(CashClaimDetailsActivity.this);
                try {
                    // Only the first file is used, which matches the chooser being built with
                    // allowMultiple(false).
                    Bitmap bitmap_compressed = compressor.compressToBitmap(imageFiles[0].getFile());
                    int size = bitmap_compressed.getByteCount();
                    // getByteCount is the decoded in-memory size, width times height times bytes
                    // per pixel, not the file size; for example, a 1600 by 1200 ARGB_8888 bitmap
                    // is 7,680,000 bytes and passes the 10,485,760-byte limit.
                    if (size < FILE_SIZE_LIMIT) {
                        arrayAttachments.add(bitmap_compressed);

                        imagesAdapter.setData(arrayAttachments);
                        setDynamicHeight(gridView_attachments_more, true);

                        handleSaveMore();
                    } else {
                        // Passes finish as false, so the dialog closes and the activity stays open
                        // with its pending list unchanged.
                        showUploadFileSizeError("Error", "File Size Limit Exceeds", false);
                    }
                } catch (IOException e) {

                }
            }
        });
    }

    /**
     * Shows a one-button alert; finish decides whether pressing OK also closes the activity.
     */
    private void showUploadFileSizeError(String title, String message, final boolean finish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CashClaimDetailsActivity.this);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", (dialog, id) -> {
                    dialog.dismiss();
                    if (finish) {
                        finish();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void mapControllers() {

        // Created before any view is bound, because handleSaveMore at the end of this method and
        // every later picker callback read it.
        arrayAttachments = new ArrayList<>();

        layoutDischarge = findViewById(R.id.layoutDischarge);
        layoutPackage = findViewById(R.id.layoutPackage);

        textView_claim_status = findViewById(R.id.cash_claim_history_status_textview);
        textView_claim_created = findViewById(R.id.cash_claim_created_date_textview);
        textView_claim_updated = findViewById(R.id.cash_claim_updated_date_textview);
        textView_claim_package = findViewById(R.id.cash_claim_package_textview);
        textView_claim_admission = findViewById(R.id.cash_claim_admission_date_textview);
        textView_claim_discharge = findViewById(R.id.cash_claim_discharge_date_textview);

        txtViewHospitalName = findViewById(R.id.txtViewHospitalName);

        layoutSubClaimStatus = findViewById(R.id.layoutSubClaimStatus);

        tonicAPICall = new TonicAPICall(this);

        layoutMainStatus = findViewById(R.id.layoutMainStatus);
        gridView_attachments = findViewById(R.id.cash_claim_attachments_gridview);
        cashClaimDetailAttachmentsAdapter = new CashClaimDetailAttachmentsAdapter(this);
        gridView_attachments.setAdapter(cashClaimDetailAttachmentsAdapter);

        textViewAdmissionDate = findViewById(R.id.textViewAdmissionDate);

        linearLayout_image_download = findViewById(R.id.cash_claim_details_image_downlload_linearlayout);
        // The layout height from XML is recorded before the panel is collapsed to zero height; the
        // tap handler later expands it by animation.
        image_download_layout_height = linearLayout_image_download.getLayoutParams().height;
        linearLayout_image_download.getLayoutParams().height = 0;
        linearLayout_image_download.requestLayout();

        listViewSubClaimStatus = findViewById(R.id.listViewSubClaimStatus);

        close_attachment_downloader = findViewById(R.id.button_cash_calim_image_close);
        button_view_image = findViewById(R.id.button_cash_calim_image_view);

        linearLayout_attach_more = findViewById(R.id.cash_claim_details_attach_more_linearlayout);
        button_attach_more = findViewById(R.id.button_cash_claim_attach);
        gridView_attachments_more = findViewById(R.id.cash_claim_attachments_more_gridview);
        imagesAdapter = new ImagesAdapter(this);
        gridView_attachments_more.setAdapter(imagesAdapter);

        button_save_changes = findViewById(R.id.button_cash_claim_save_changes);

        // Looks up the same view id as linearLayout_attach_more, so both fields refer to one
        // panel.
        linearLayout_attachment_more = findViewById(R.id.cash_claim_details_attach_more_linearlayout);

        // The list is empty at this point, so this hides the attach panel and the save button.
        handleSaveMore();
    }

    private void mapValues() {
        try {

            String json_string = getIntent().getStringExtra(getString(R.string.CASH_HISTORY_ITEM));
            isHealthWallet = getIntent().getBooleanExtra("isHealthWallet", false);

            // A JSONException from parsing or from a missing "id" or "status" key skips everything
            // that follows, including the claim-code fetch, and is only logged.
            jsonObject_history = new JSONObject(json_string);

            cashClaimHistory = gson.fromJson(json_string, ClaimHistory.class);
            cash_claim_id = jsonObject_history.getString("id");
            String status = jsonObject_history.getString("status");

            // Hidden by default; only the SETTLED and DONE branch below leaves it hidden, so
            // photos can still be attached to claims in every other status.
            button_attach_more.setVisibility(View.GONE);

            if(cashClaimHistory.getProduct() != null){
                textView_claim_package.setText(cashClaimHistory.getProduct());
            }
            else{
                textView_claim_package.setText(getString(R.string.na));
            }

            // Status is compared without regard to case; red statuses show the raw server text,
            // while green and yellow show localized labels instead.
            if (status.equalsIgnoreCase("REJECTED") || status.equalsIgnoreCase("VOIDED") || status.equalsIgnoreCase("CLOSED")) {
                textView_claim_status.setBackground(ContextCompat.getDrawable(CashClaimDetailsActivity.this, R.drawable.bg_tonic_red_rounded));
                textView_claim_status.setText(status);

                button_attach_more.setVisibility(View.VISIBLE);
            } else if (status.equalsIgnoreCase("SETTLED") || status.equalsIgnoreCase("DONE")) {
                textView_claim_status.setBackground(ContextCompat.getDrawable(CashClaimDetailsActivity.this, R.drawable.bg_tonic_green_rounded));
                textView_claim_status.setText(this.getString(R.string.cash_claim_history_status_done));
            } else {
                textView_claim_status.setBackground(ContextCompat.getDrawable(CashClaimDetailsActivity.this, R.drawable.bg_tonic_yellow_rounded));
                textView_claim_status.setText(this.getString(R.string.cash_claim_history_status_processing));

                button_attach_more.setVisibility(View.VISIBLE);
            }

            String dateExtractedOnly;

            // Keeps only the part before "T" of the timestamp and appends a midnight time, so
            // Utility.formatDate always receives a date followed by 00:00:00.
            dateExtractedOnly = cashClaimHistory.getDetails().getCreatedOn().split("T")[0];
            textView_claim_created.setText(Utility.formatDate(dateExtractedOnly + " 00:00:00"));

            dateExtractedOnly = cashClaimHistory.getDetails().getLastUpdatedOn().split("T")[0];
            textView_claim_updated.setText(Utility.formatDate(dateExtractedOnly + " 00:00:00"));

            // Only the first subclaim's dates are shown; an empty subclaim list shows the
            // not-available text for both.
            if(!cashClaimHistory.getSubClaims().isEmpty() && cashClaimHistory.getSubClaims().get(0)!=null) {
                SubClaim subClaim = cashClaimHistory.getSubClaims().get(0);
                textView_claim_admission.setText(subClaim.getStartsOn());
                textView_claim_discharge.setText(subClaim.getEndsOn());
            }
            else {
                textView_claim_admission.setText(getString(R.string.na));
                textView_claim_discharge.setText(getString(R.string.na));
            }
            // txtViewHospitalName
            if(cashClaimHistory.getPartner()!= null){
                txtViewHospitalName.setText(cashClaimHistory.getPartner().getName());
            }
            else{
                txtViewHospitalName.setVisibility(View.GONE);
            }

            if(isHealthWallet){
                layoutDischarge.setVisibility(View.GONE);
                //Service Date
                textViewAdmissionDate.setText(this.getString(R.string.cash_claim_service_date));

            }

            // Builds a comma-joined list of subclaim type codes, skipping any null subclaim, type
            // or code; for codes A and B this gives "A,B," with a trailing comma, which is sent as
            // is.
            String claimTypes = "";
            for (int i = 0; i < cashClaimHistory.getSubClaims().size(); i++) {
                if(cashClaimHistory.getSubClaims().get(i)!=null) {
                    SubClaim subClaim = cashClaimHistory.getSubClaims().get(i);
                    if( subClaim!= null && subClaim.getType()!=null && subClaim.getType().getCode()!=null) {
                        Log.d("claimType", subClaim.getType().getCode());
                        claimTypes = claimTypes + subClaim.getType().getCode() + ",";
                    }
                }
            }

            getCashClaimBalance(claimTypes);

        } catch (JSONException e) {
            Log.d("JSONException",e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Called after every change to arrayAttachments, so that the attach panel, the save button and
     * the menu item are shown together only while photos are pending.
     */
    public void handleSaveMore() {
        if (arrayAttachments.size() == 0) {
            linearLayout_attachment_more.setVisibility(View.GONE);
            button_save_changes.setVisibility(View.GONE);
            if (menu_item_save != null)
                menu_item_save.setVisible(false);
        } else {

            linearLayout_attachment_more.setVisibility(View.VISIBLE);
            button_save_changes.setVisibility(View.VISIBLE);
            if (menu_item_save != null)
                menu_item_save.setVisible(true);
        }
    }

    // Method for Setting the Height of the GridView dynamically.
    // Hack to fix the issue of not showing all the items of the GridView
    private void setDynamicHeight(GridView gridView, boolean more_image) {
        // Returns early before getView(0) is called, which would need at least one item; on the
        // documents grid this reads arrDocuments, which is set only by a successful
        // getCashClaimDocuments.
        if (!more_image && arrDocuments.length() == 0) {
            return;
        }
        if (more_image && arrayAttachments.size() == 0) {
            return;
        }
        ListAdapter gridViewAdapter = gridView.getAdapter();
        if (gridViewAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        int items = gridViewAdapter.getCount();
        int rows = 0;

        View listItem = gridViewAdapter.getView(0, null, gridView);
        listItem.measure(0, 0);
        // Every row is assumed to be as tall as the first cell, measured without size constraints.
        totalHeight = listItem.getMeasuredHeight();

        float x = 1;
        // With three items or fewer, one row's height is used; for example, 7 items give x = 2.33,
        // so rows = 2, and the fractional part raises it to 3, making the height three cell
        // heights plus 30 px.
        if (items > 3) {
            // three items per row, a partly filled row counts as a full one
            x = items / 3.0f;
            rows = (int) x;
            if (x - rows > 0) {
                rows++;
            }
            totalHeight *= rows;
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        totalHeight += 30;
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }

    private void onItemClicks() {
        gridView_attachments.setOnItemClickListener((parent, view, position, id) -> {
            // Expands the download panel to 200 dp converted to pixels over 200 ms, setting its
            // height on each animation frame.
            ValueAnimator va = ValueAnimator.ofInt(Utility.getPixelsFromDPs(CashClaimDetailsActivity.this, 200));
            int mDuration = 200;

            va.setDuration(mDuration);
            va.addUpdateListener(animation -> {
                int value = (Integer) animation.getAnimatedValue();
                linearLayout_image_download.getLayoutParams().height = value;
                linearLayout_image_download.requestLayout();
            });
            va.start();

            // Remembers the tapped position so that the view button opens that document.
            selected_attachment_index = position;
        });

        close_attachment_downloader.setOnClickListener(v -> hideAttachmentDownloader());

        button_view_image.setOnClickListener(v -> {
            try {
                // Opens the document's "image" URL with whatever app handles ACTION_VIEW; a JSON
                // error is ignored, and the panel collapses in either case.
                JSONObject jsonObject = arrDocuments.getJSONObject(selected_attachment_index);
                String image_url = jsonObject.getString("image");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(image_url));
                startActivity(intent);
            } catch (JSONException e) {
            }
            hideAttachmentDownloader();
        });


        button_attach_more.setOnClickListener(v -> {
            // Opens EasyImage's camera-or-gallery chooser; the picked file comes back through
            // onActivityResult.
            easyImage.openChooser(CashClaimDetailsActivity.this);
        });

        button_save_changes.setOnClickListener(v -> {
            // Always restarts from the first pending photo; the upload chain removes photos that
            // were already sent, so index 0 is the first one still unsent.
            current_uploading_index = 0;

            uploadMoreAttachments();
        });
    }


    /**
     * Shows one row per subclaim, with the fetched claim codes passed to the adapter, and swaps
     * this list in for the single main-status layout.
     */
    private void setSubClaimStatus(List<ClaimCode> arrayList_claims) {

        ViewGroup.LayoutParams params = listViewSubClaimStatus.getLayoutParams();
        subclaimCodeAdapter = new SubclaimCodeAdapter(cashClaimHistory.getSubClaims(), arrayList_claims, CashClaimDetailsActivity.this);
        listViewSubClaimStatus.setAdapter(subclaimCodeAdapter);
        int totalHeight = 0;

        // The list height is fixed at 75 px per subclaim plus 80 px; for example, 3 subclaims give
        // 305 px, independent of the measured height of each row.
        for (int i = 0; i < cashClaimHistory.getSubClaims().size(); i++){
            totalHeight += 75;
        }
        totalHeight += 80;
        params.height = totalHeight;
        listViewSubClaimStatus.setLayoutParams(params);
        layoutMainStatus.setVisibility(View.GONE);
        listViewSubClaimStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Collapses the download panel by animating its height to 1 px over 200 ms.
     */
    private void hideAttachmentDownloader() {
        int mDuration = 200;
        ValueAnimator va = ValueAnimator.ofInt(1);

        va.setDuration(mDuration);
        va.addUpdateListener(animation -> {
            int value = (Integer) animation.getAnimatedValue();
            linearLayout_image_download.getLayoutParams().height = value;
            linearLayout_image_download.requestLayout();
        });
        va.start();
    }

    /**
     * Writes the bitmap as a full-quality JPEG and asks the media scanner to index it; all UI work
     * goes through runOnUiThread, so it can be called from a background thread.
     */
    private void storeImage(final Bitmap image) {
        File pictureFile = getOutputMediaFile();
        // A null file means the storage directory could not be created, so the progress indicator
        // is hidden and an error is shown without writing anything.
        if (pictureFile == null) {
            runOnUiThread(() -> {
                BaseAPICall.hideProgress();

                Toast.makeText(CashClaimDetailsActivity.this, "Error creating media file, check storage permissions", Toast.LENGTH_LONG).show();
            });
            return;
        }

        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            MediaScannerConnection.scanFile(CashClaimDetailsActivity.this,
                    new String[]{pictureFile.toString()}, new String[]{"/image/jpeg"}, null);

            runOnUiThread(() -> {
                BaseAPICall.hideProgress();

                Toast.makeText(CashClaimDetailsActivity.this, CashClaimDetailsActivity.this.getString(R.string.cash_claim_detail_file_download_msg), Toast.LENGTH_LONG).show();
            });
        } catch (FileNotFoundException e) {
            runOnUiThread(() -> {
                BaseAPICall.hideProgress();

                Toast.makeText(CashClaimDetailsActivity.this, "File not found: " + e.getMessage(), Toast.LENGTH_LONG).show();
            });
        } catch (IOException e) {
            runOnUiThread(() -> {
                BaseAPICall.hideProgress();

                Toast.makeText(CashClaimDetailsActivity.this, "Error accessing file: " + e.getMessage(), Toast.LENGTH_LONG).show();
            });
        }
    }

    private File getOutputMediaFile() {
        // Files go into a TONIC folder under the Pictures directory at the root of external
        // storage; the folder is created on first use.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/TONIC");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        // The name is MI_ followed by a day-month-year and hour-minute-second stamp, so saves made
        // in different seconds get different names.
        String mImageName = "MI_" + timeStamp + ".jpg";
        return new File(mediaStorageDir.getPath() + File.separator + mImageName);
    }

    private void getCashClaimBalance(final String claimType) {
        // Fetches the codes for the comma-joined claim types off the UI thread; an IOException or
        // a JSON error leaves the main status layout in place.
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    return tonicAPICall.getClaimTypeCode(claimType);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject claim_code_set) {
                super.onPostExecute(claim_code_set);
                if (claim_code_set != null) {
                    try {

                        // A TypeToken is needed because generic type erasure would otherwise keep
                        // Gson from knowing the list's element type.
                        Type listType = new TypeToken<List<ClaimCode>>() {
                        }.getType();
                        List<ClaimCode> arrayList_claims = gson.fromJson(claim_code_set.getJSONArray("data").toString(), listType);
                        setSubClaimStatus(arrayList_claims);
                    }
                    catch (JSONException e) {
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    private void getCashClaimDocuments() {
        // Shows progress before the request and hides it after in every outcome; on an IOException
        // the grid keeps whatever documents it already had.
        new AsyncTask<Void, Void, JSONArray>() {
            @Override
            protected JSONArray doInBackground(Void... params) {
                try {
                    return tonicAPICall.getClaimsDocuments(cash_claim_id);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONArray arr_documents) {
                super.onPostExecute(arr_documents);
                if (arr_documents != null) {
                    try {
                        // Stored for the view button and the height calculation, which both read
                        // documents by grid position.
                        arrDocuments = arr_documents;
                        cashClaimDetailAttachmentsAdapter.setData(arrDocuments);
                        cashClaimDetailAttachmentsAdapter.notifyDataSetChanged();

                        // Runs after notifyDataSetChanged, so the grid height is measured against
                        // the newly loaded item count.
                        setDynamicHeight(gridView_attachments, false);
                    } catch (Exception e) {

                    }
                }
                BaseAPICall.hideProgress();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                BaseAPICall.showProgress(CashClaimDetailsActivity.this);
            }
        }.execute();
    }

    /**
     * Uploads one attachment per task and chains the next one on success. After the last one, it
     * clears the list and reloads the server's documents. On failure it stops at that item and
     * keeps the items not yet uploaded, and the next save restarts from index 0.
     */
    private void uploadMoreAttachments() {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    ClaimDocument claimDocument = new ClaimDocument();

                    // Reads the shared list and cursor from the background thread; the chain only
                    // starts the next task from onPostExecute, so the two threads do not touch
                    // them at the same time.
                    claimDocument.setImage(arrayAttachments.get(current_uploading_index));

                    return tonicAPICall.submitMoreAttachment(cash_claim_id, claimDocument);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject data_images) {
                super.onPostExecute(data_images);
                // Progress is shown and hidden once for each photo, so it flickers between items
                // of a multi-photo save.
                BaseAPICall.hideProgress();
                if (data_images != null) {
                    current_uploading_index++;
                    // For example, with 3 pending photos, successes move the cursor to 1 and 2 and
                    // start new tasks; the third success makes it 3, which ends the chain.
                    if (arrayAttachments.size() > current_uploading_index) {
                        uploadMoreAttachments();
                    } else {
                        arrayAttachments.clear();
                        handleSaveMore();
                        // Reloads the server's document list so that the newly uploaded photos
                        // appear in the attachments grid.
                        getCashClaimDocuments();
                    }
                } else {
                    // The ones already uploaded leave the list, so the next save does not send them again.
                    arrayAttachments.subList(0, current_uploading_index).clear();
                    imagesAdapter.setData(arrayAttachments);
                    String message = getString(R.string.image_upload_failed);

                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                BaseAPICall.showProgress(CashClaimDetailsActivity.this);
            }
        }.execute();
    }

}
