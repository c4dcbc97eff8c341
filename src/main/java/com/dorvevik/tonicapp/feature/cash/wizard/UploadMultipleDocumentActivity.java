/*
 * Keeps two parallel lists, file Uris and decoded thumbnails, that must stay index-aligned. The
 * grid adapter shows the thumbnails, while the Uris are what Done returns. Photos enter from the
 * intent at start and from EasyImage chooser results in onActivityResult, and removals arrive
 * through onImageRemoved. Done is disabled whenever the photo list starts empty or is emptied.
 */
package com.dorvevik.tonicapp.feature.cash.wizard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Adapters.ImagesAdapter;
import com.dorvevik.tonicapp.ux.Helper.Utility;

import java.util.ArrayList;

import pl.aprilapps.easyphotopicker.ChooserType;
import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

/**
 * Collects the photos of one document a claim needs. It starts from the photos already picked for
 * that document (DOCUMENTS_DATA) and returns the whole set, as file Uris, under the same
 * DOCUMENTS_TAG. Leaving without Done returns RESULT_CANCELED and changes nothing.
 */
public class UploadMultipleDocumentActivity extends AppCompatActivity {
    /**
     * Extra keys shared with the caller; the tag names the document the photos belong to and is
     * echoed back unchanged.
     */
    private static final String DOCUMENTS_TAG = "DOCUMENTS_TAG";
    private static final String DOCUMENTS_DETAILS = "DOCUMENTS_DETAILS";
    private static final String DOCUMENTS_DATA = "DOCUMENTS_DATA";

    /**
     * A new list built from the extra, so it can grow and shrink here.
     */
    private ArrayList<Uri> images;
    /**
     * Same order and size as images, so index i in one list matches index i in the other.
     */
    private final ArrayList<Bitmap> thumbnails = new ArrayList<>();
    private ImagesAdapter imagesAdapter;
    private EasyImage easyImage;
    private Button btnDone;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_multiple_document);
        Toolbar toolbar = findViewById(R.id.tonic_toolbar);
        Utility.setPageTitle(toolbar, getString(R.string.cash_claim_attach));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        ((TextView) findViewById(R.id.txtViewDocumentDetails)).setText(getIntent().getStringExtra(DOCUMENTS_DETAILS));
        ArrayList<Uri> given = (ArrayList<Uri>) getIntent().getSerializableExtra(DOCUMENTS_DATA);
        // A missing extra starts the screen with no photos.
        images = given != null ? new ArrayList<>(given) : new ArrayList<>();
        // Decodes each file at full size from the Uri's path. A file that cannot be decoded adds
        // null, which still keeps the indexes aligned.
        for (Uri uri : images) thumbnails.add(BitmapFactory.decodeFile(uri.getPath()));

        imagesAdapter = new ImagesAdapter(this);
        imagesAdapter.setData(thumbnails);
        ((GridView) findViewById(R.id.gridViewImages)).setAdapter(imagesAdapter);
        easyImage = new EasyImage.Builder(this)
                .setChooserTitle(getString(R.string.cash_claim_attach))
                .setChooserType(ChooserType.CAMERA_AND_GALLERY)
                .allowMultiple(true)
                .build();
        findViewById(R.id.btnAddImage).setOnClickListener(v -> easyImage.openChooser(this));
        btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(v -> {
            Intent result = new Intent();
            result.putExtra(DOCUMENTS_TAG, getIntent().getStringExtra(DOCUMENTS_TAG));
            // The whole current set goes back, including the photos that were passed in.
            result.putParcelableArrayListExtra(DOCUMENTS_DATA, images);
            setResult(RESULT_OK, result);
            finish();
        });
        // Starts disabled when no photos were passed in.
        btnDone.setEnabled(!images.isEmpty());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        easyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source) {
                // Each picked file is added to both lists in the same step, which keeps them
                // aligned; the chooser allows several files per pick.
                for (MediaFile file : imageFiles) {
                    images.add(Uri.fromFile(file.getFile()));
                    thumbnails.add(BitmapFactory.decodeFile(file.getFile().getPath()));
                }
                imagesAdapter.notifyDataSetChanged();
                btnDone.setEnabled(true);
            }
        });
    }

    /** The adapter has taken the thumbnail out; the photo at the same place goes too. */
    public void onImageRemoved(int position) {
        // Removes by index, matching the thumbnail position the adapter removed; a call out of
        // step with the adapter would misalign the two lists.
        images.remove(position);
        btnDone.setEnabled(!images.isEmpty());
    }
}
