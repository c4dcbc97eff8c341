/*
 * Runs the cash-claim form: the user picks a health-wallet claim, with one service date, or a
 * regular claim, with admission and discharge dates. A chosen date triggers getCashClaimType,
 * whose response feeds setCard and setClaimType(ClaimType[]) to build claim-type checkboxes or
 * radio buttons. Each selection fetches the balance, and setClaimType() then lists the required
 * documents and seeds selectedImageMap, which results from UploadMultipleDocumentActivity fill.
 * Submit runs validateForm, manageClaimSubmit and submitClaims, then uploadMoreAttachments sends
 * images one at a time before the success screen opens. Network calls run in AsyncTask instances
 * that apply their results in onPostExecute.
 */
package com.dorvevik.tonicapp.feature.cash;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.cash.wizard.UploadMultipleDocumentActivity;
import com.dorvevik.tonicapp.feature.tonic_package.PackageActivity;
import com.dorvevik.tonicapp.shared.Constant.ActivityK;
import com.dorvevik.tonicapp.shared.Constant.KEnum;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.NavigatorAPICall;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;
import com.dorvevik.tonicapp.shared.extension.FormatWithLocale;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.model.activity.Activityinfo;
import com.dorvevik.tonicapp.shared.model.claim.Claim;
import com.dorvevik.tonicapp.shared.model.claim.ClaimBalance;
import com.dorvevik.tonicapp.shared.model.claim.ClaimCategory;
import com.dorvevik.tonicapp.shared.model.claim.ClaimDocument;
import com.dorvevik.tonicapp.shared.model.claim.ClaimFor;
import com.dorvevik.tonicapp.shared.model.claim.ClaimType;
import com.dorvevik.tonicapp.shared.model.claim.Product;
import com.dorvevik.tonicapp.shared.model.partner.Partner;
import com.dorvevik.tonicapp.shared.util.DateHelper;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Activity.TonicApplication;
import com.dorvevik.tonicapp.ux.Adapters.DocumentsAdapter;
import com.dorvevik.tonicapp.ux.Adapters.ImagesAdapter;
import com.dorvevik.tonicapp.ux.Fragment.FeedbackFragmentDialogue;
import com.dorvevik.tonicapp.ux.Fragment.ReportProblemDialog;
import com.dorvevik.tonicapp.ux.Helper.ActivityHelper;
import com.dorvevik.tonicapp.ux.Helper.Utility;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.soltanor.android.checkboxgroup.CheckBoxGroup;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.EasyImage;
import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

public class TonicCashActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    /**
     * Mirrors checkBox_terms_conditions; only its change listener writes it, and validateForm
     * reads it.
     */
    boolean isTermsChecked;
    /**
     * Session counters that setNoLimit sums over every selected claim type; setClaimType() resets
     * them to zero before each rebuild, and leftSession is totalSession minus availedSession.
     */
    int totalSession;
    int availedSession;
    int leftSession;
    /**
     * True when leftSession is above zero, which hides layoutNoLimit and shows the session
     * progress bar and texts.
     */
    boolean isHideNoLimit;
    /**
     * Index into arrayDocuments of the next attachment that uploadMoreAttachments sends; set to 0
     * after a successful submitClaims and incremented after each successful upload.
     */
    int current_uploading_index;
    /**
     * Set to true by setNoLimit for a "lab" claim type and to false for "doctor_visit"; when true,
     * validateForm requires a partner picked from the suggestion list, not just typed text.
     */
    boolean isWhichPartner;
    /**
     * Intent extra keys shared with UploadMultipleDocumentActivity: takeImage(ClaimDocument) sends
     * all three, and onActivityResult reads DOCUMENTS_TAG and DOCUMENTS_DATA back from the result.
     */
    private final String DOCUMENTS_TAG = "DOCUMENTS_TAG";
    private final String DOCUMENTS_DETAILS = "DOCUMENTS_DETAILS";
    private final String DOCUMENTS_DATA = "DOCUMENTS_DATA";
    /**
     * Activity record passed to every ActivityHelper.createActivity call in this class; onCreate
     * sets its title.
     */
    Activityinfo activityinfo = new Activityinfo();

    private int attachmentCount;
    Button button_terms_conditions;

    ImagesAdapter imagesAdapter;
    DocumentsAdapter documentsAdapter;
    GridView cash_claim_attachments_gridview;

    TonicAPICall tonicAPICall;
    NavigatorAPICall navigatorAPICall;
    Gson gson;
    SharedPreferences preferences;
    SharedPreferences.Editor sh_editor;

    /**
     * Section containers whose visibility toggle, setNoLimit, setClaimType() and the network
     * callbacks switch to show only the parts that apply to the chosen claim kind and state.
     */
    LinearLayout layoutContent,
            layoutClaimType,
            layoutCashType,
            layoutClaimCategory,
            layoutHealthWallet,
            layoutClaimTypeCheckBox,
            layoutDocumentsName,
            layoutHosiCash,
            layoutNoPackage,
            layoutFromSpecialist,
            layoutNoLimit;
    Button btnHealthWallet, btnHospiCash,btnPackage;
    ImageView imageViewCashType;
    TextView txtViewHealthWallet, txtViewHospicash,
            txtViewSelectHosiWallet,txtViewNoPackage,
            txtViewHealthWalletSubTitle,
            txtViewHospicashSubTitle,
            txtViewSelectHosiWalletSubtitle,
            txtViewAvailTime,
            txtViewDocuments,cash_claim_left_session,cash_claim_total_session;
    User user;

    /**
     * Claim types the user has ticked. The checkbox and radio listeners rebuild it, toggle()
     * clears it, and setClaimType() and manageClaimSubmit read it.
     */
    ArrayList<ClaimType> selectedClaimTypes;
    /**
     * First category of each kind from the latest claim response, stored by setCard.
     */
    ClaimCategory healthWalletClaimCategory, regularClaimCategory;
    /**
     * Has two roles: while the form is filled it holds the distinct required documents shown in
     * gridViewDocuments; at submit manageClaimSubmit refills it with one entry per picked image,
     * which uploadMoreAttachments sends.
     */
    ArrayList<ClaimDocument> arrayDocuments;
    /**
     * Boxed flag that stays null until btnHealthWallet or btnHospiCash is clicked; true selects
     * the health-wallet form and false the regular form.
     */
    Boolean isHealthWallet;

    /**
     * Product entries parsed from the cached catalog by getSetHealthWalletHospi; a null product
     * hides its card.
     */
    Product healthWallet, tonicCash;
    /**
     * Latest parsed claim-type response from getCashClaimType, read by setCard.
     */
    private Claim claim;

    //    Header views
    TextView txtViewCashStatus;

    LinearLayout layoutAdmissionDischarge, layoutWhichPartner, layoutHospitalName,
             layoutWhenService;


    //    Error message
    TextView textView_birthday_error,
            textView_hospital_error,
            textView_admission_error,
            textView_discharge_error,
            textView_attach_image_error,
            textView_name_error,
            textView_terms_error,
            txtViewWhenError,
            txtViewFromSpecialistError,
            txtViewWhichPartnerError,
            textViewWalletError;

    //    Regular
    LinearLayout linearLayout_date_range_error;
    /**
     * Holds one radio button per regular claim type, rebuilt by setClaimType(ClaimType[]); each
     * button's id is its index in the type array.
     */
    RadioGroup radioGroupHospiClaimType;
    /**
     * Health-wallet checkbox group, recreated on each rebuild from a checkbox-to-index map; its
     * listener receives the checked indexes.
     */
    CheckBoxGroup<Integer> healthWalletCheckBoxGroup;
    CheckBoxGroup.CheckedChangeListener<Integer> checkedChangeListener;


    EditText editText_admission_date, editText_discharge_date,
            editTextName,editBirthDay,editServiceWhen,
            editFromSpecialist,editWalletNumber,editWalletExtraNumber;

    RadioGroup radioGroupWalletType;
    RadioButton radioButtonBkash,
            radioButtonRocket,
            radioButtonMale,
            radioButtonFeMale;
    AutoCompleteTextView editText_hospital_name,editWhichPartner;
    Button button_cash_claim_submit, button_cash_claim_attach;
    /**
     * Four separate pickers so onDateSet can tell which field a date belongs to by comparing the
     * dialog instance.
     */
    DatePickerDialog admission_datePickerDialog, discharge_datePickerDialog,birthday_datePickerDialog,when_datePickerDialog;


    GridView gridViewDocuments;

    //Scroll View
    ScrollView scrollView;
    /**
     * Language code read in onCreate and compared with R.string.LANGUAGE_BANGLA to choose Bangla
     * or English titles.
     */
    private static String current_language;
    /**
     * Suggestion adapter for editWhichPartner, built from arrayHospitalNames in
     * loadHospitalsNames.
     */
    ArrayAdapter<String> adapterHospitalNames;
    ArrayList<String> arrayHospitalNames;
    /**
     * Partner list cached in preferences. It is parallel by index to arrayHospitalNames, so a
     * name's position gives its partner code.
     */
    List<Partner> partnerList;
    private static final int PICK_IMAGE_ID = 234;
    /**
     * Partner code of the last suggestion picked in editWhichPartner; null until a suggestion is
     * picked.
     */
    String partnerCode;
    /**
     * Server id of the created claim, taken from the submit response and sent with every
     * attachment upload.
     */
    String cash_claim_id;
    /**
     * Document last passed to takeImage(ClaimDocument); onPhotosReturned matches documents against
     * its name.
     */
    ClaimDocument currentDocument;
    CardView cardHosiCash, attachDocumentRootCardView, userInformationRootCardView, cardHealthWallet;

    /**
     * Request code that onActivityResult checks to recognise the result from
     * UploadMultipleDocumentActivity.
     */
    private static final int IMAGE_PICKER_REQUEST = 1001;

    /**
     * Map from document name to the image URIs picked for it. setClaimType() seeds an empty list
     * per required document, onActivityResult replaces one list, validateForm fails while any list
     * is empty, and manageClaimSubmit turns every entry into uploads.
     */
    HashMap<String, ArrayList<Uri>> selectedImageMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tonic_cash);
        // Below Jelly Bean the fullscreen window flag is cleared; on later versions the decor view
        // is set to show the system bars.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        // Created first because onActivityResult and setClaimType() write into it later.
        selectedImageMap = new HashMap<>();
        Toolbar toolbar = findViewById(com.dorvevik.tonicapp.metlife.R.id.tonic_toolbar);
        Utility.setPageTitle(toolbar, getString(R.string.cash_claim_page_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow goes through onBackPressed, so it also asks for confirmation
        // before leaving.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        isWhichPartner = false;
        attachmentCount = 0;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        sh_editor = preferences.edit();
        tonicAPICall = new TonicAPICall(this);
        navigatorAPICall = new NavigatorAPICall(this);

        // Language and user must be loaded before setView, which reads user fields to prefill
        // name, birthday and wallet number.
        current_language = User.selectedLanguage(this);
        user = User.getSharedPreferencesUser(this);
        gson = new Gson();

        selectedClaimTypes = new ArrayList<ClaimType>();

        arrayDocuments = new ArrayList<>();
        // setView prefills fields before onClick attaches the text watchers, so prefilling does
        // not toggle error labels; hideErrorMessages afterwards hides all of them.
        setView();
        onClick();


        // The date fields' click listeners read the picker fields only when clicked, so building
        // the pickers after onClick still has them ready before any click.
        loadDatePicker();
        hideErrorMessages();
        activityinfo.setTitle("TonicCash");

        // Runs last; refusing either requested permission closes the screen.
        checkPermission();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so resources resolve in the locale that
        // Util.getLocaleContextWrapper applies.
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.cash_claim_tool_bar_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.cash_claim_menu_info:
                startActivity(new Intent(this, CashClaimInfoActivity.class));
                break;
            case R.id.cash_claim_menu_sub_one:
                startActivity(new Intent(this, CashClaimHistoryActivity.class));
                break;
            case R.id.cash_claim_menu_sub_two:
                new ReportProblemDialog(this).show();
                break;
            case R.id.cash_claim_menu_sub_three:
                new FeedbackFragmentDialogue(this).show();
                break;


        }
        // Returns true for every item, including any that no case handles.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results with the upload request code and RESULT_OK are used; a cancelled upload
        // screen leaves the stored list for that document unchanged.
        if (requestCode == IMAGE_PICKER_REQUEST) {
            if (resultCode == RESULT_OK) {
                String keyTag = intent.getStringExtra(DOCUMENTS_TAG);
                ArrayList<Uri> arrayNewImageList = (ArrayList<Uri>) intent.getSerializableExtra(DOCUMENTS_DATA);
                // put replaces the whole list for the document. takeImage(ClaimDocument) sent the
                // existing list at launch, so the returned list is taken as the full selection.
                selectedImageMap.put(keyTag, arrayNewImageList);
            }
        }

    }

    /**
     * Compresses one file to a bitmap and assigns it to every document whose name equals
     * currentDocument's name, then refreshes the grid. On IOException the bitmap stays null and
     * null is assigned.
     */
    private void onPhotosReturned(File imageFile) {
        Bitmap attachment = null;
        try {

            attachment = new Compressor(this).compressToBitmap(imageFile);
        } catch (IOException e) {

        }
        for (int i = 0; i < arrayDocuments.size(); i++) {
            if (arrayDocuments.get(i).getName().equals(currentDocument.getName())) {
                arrayDocuments.get(i).setImage(attachment);
            }
        }

        toggleDocuments(arrayDocuments);
    }

    /**
     * Nammu is initialised before any request. Storage and camera permissions are checked and
     * requested separately; refusing either finishes the activity, and granting needs no further
     * step.
     */
    private void checkPermission() {
        Nammu.init(this);
        if (ContextCompat.checkSelfPermission(TonicCashActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Nammu.askForPermission(TonicCashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                @Override
                public void permissionGranted() {

                }

                @Override
                public void permissionRefused() {
                    finish();
                }
            });
        }


        if (ContextCompat.checkSelfPermission(TonicCashActivity.this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            Nammu.askForPermission(TonicCashActivity.this, Manifest.permission.CAMERA, new PermissionCallback() {
                @Override
                public void permissionGranted() {

                }

                @Override
                public void permissionRefused() {
                    finish();
                }
            });
        }

    }

    /**
     * Binds every view the class uses, attaches the image and document adapters to their grids,
     * and prefills the form from the stored user.
     */
    private void setView() {
        txtViewCashStatus = findViewById(R.id.txtViewCashStatus);
        txtViewAvailTime = findViewById(R.id.txtViewAvailTime);
        layoutNoPackage = findViewById(R.id.layoutNoPackage);
        scrollView = findViewById(R.id.scrollView);
        cardHosiCash = findViewById(R.id.cardHosiCash);
        layoutCashType = findViewById(R.id.layoutCashType);
        cardHealthWallet = findViewById(R.id.cardHealthWallet);
        radioGroupHospiClaimType = findViewById(R.id.radioGroupHospiClaimType);
        layoutDocumentsName = findViewById(R.id.layoutDocumentsName);
        cash_claim_left_session = findViewById(R.id.cash_claim_left_session);
        cash_claim_total_session = findViewById(R.id.cash_claim_total_session);
        textView_name_error = findViewById(R.id.textView_name_error);
        textView_birthday_error = findViewById(R.id.textView_birthday_error);
        editBirthDay = findViewById(R.id.editBirthDay);
        txtViewNoPackage = findViewById(R.id.txtViewNoPackage);

        textView_hospital_error = findViewById(R.id.textView_hospital_error);
        txtViewWhenError = findViewById(R.id.txtViewWhenError);
        txtViewWhichPartnerError = findViewById(R.id.txtViewWhichPartnerError);
        txtViewFromSpecialistError = findViewById(R.id.txtViewFromSpecialistError);
        textView_admission_error = findViewById(R.id.textView_admission_error);
        textView_discharge_error = findViewById(R.id.textView_discharge_error);
        textView_terms_error = findViewById(R.id.textView_terms_error);
        btnHospiCash = findViewById(R.id.btnHospiCash);
        btnHealthWallet = findViewById(R.id.btnHealthWallet);
        button_terms_conditions = findViewById(R.id.button_terms_conditions);
        button_cash_claim_submit = findViewById(R.id.button_cash_claim_submit);

        linearLayout_date_range_error = findViewById(R.id.linearLayout_date_range_error);
        cash_claim_progress_bar =  findViewById(R.id.cash_claim_progress_bar);

        checkBox_terms_conditions = findViewById(R.id.checkBox_terms_conditions);

        editTextName = findViewById(R.id.editTextName);

        editText_hospital_name = findViewById(R.id.editText_hospital_name);
        editServiceWhen = findViewById(R.id.editServiceWhen);
        editWhichPartner = findViewById(R.id.editWhichPartner);
        editFromSpecialist = findViewById(R.id.editFromSpecialist);

        editText_admission_date = findViewById(R.id.editText_admission_date);
        editText_discharge_date = findViewById(R.id.editText_discharge_date);

        radioButtonMale = findViewById(R.id.radioButtonMale);
        radioButtonFeMale = findViewById(R.id.radioButtonFeMale);


        layoutAdmissionDischarge = findViewById(R.id.layoutAdmissionDischarge);
        button_cash_claim_attach = findViewById(R.id.button_cash_claim_attach);
        cash_claim_attachments_gridview = findViewById(R.id.cash_claim_attachments_gridview);
        textView_attach_image_error = findViewById(R.id.textView_attach_image_error);
        layoutContent = findViewById(R.id.layoutContent);
        imageViewCashType = findViewById(R.id.imageViewCashType);
        txtViewSelectHosiWallet = findViewById(R.id.txtViewSelectHosiWallet);
        txtViewHealthWallet = findViewById(R.id.txtViewHealthWallet);
        txtViewHospicash = findViewById(R.id.txtViewHospicash);
        layoutClaimCategory = findViewById(R.id.layoutClaimCategory);
        txtViewHealthWalletSubTitle = findViewById(R.id.txtViewHealthWalletSubTitle);
        txtViewHospicashSubTitle = findViewById(R.id.txtViewHospicashSubTitle);
        txtViewSelectHosiWalletSubtitle = findViewById(R.id.txtViewSelectHosiWalletSubtitle);
        layoutClaimType = findViewById(R.id.layoutClaimType);
        txtViewDocuments = findViewById(R.id.txtViewDocuments);
        layoutClaimTypeCheckBox = findViewById(R.id.layoutClaimTypeCheckBox);
        layoutHosiCash = findViewById(R.id.layoutHosiCash);
        layoutHealthWallet = findViewById(R.id.layoutHealthWallet);
        editWalletExtraNumber = findViewById(R.id.editWalletExtraNumber);
        gridViewDocuments = findViewById(R.id.gridViewDocuments);
        imagesAdapter = new ImagesAdapter(this);
        documentsAdapter = new DocumentsAdapter(this);
        cash_claim_attachments_gridview.setAdapter(imagesAdapter);
        gridViewDocuments.setAdapter(documentsAdapter);
        radioGroupWalletType = findViewById(R.id.radioGroupWalletType);
        layoutWhenService = findViewById(R.id.layoutWhenService);
        layoutWhichPartner = findViewById(R.id.layoutWhichPartner);
        layoutFromSpecialist = findViewById(R.id.layoutFromSpecialist);
        radioButtonBkash = findViewById(R.id.radioButtonBkash);
        radioButtonRocket = findViewById(R.id.radioButtonRocket);
        editWalletNumber = findViewById(R.id.editWalletNumber);
        textViewWalletError = findViewById(R.id.textViewWalletError);
        btnPackage = findViewById(R.id.btnPackage);
        layoutNoLimit = findViewById(R.id.layoutNoLimit);
        layoutHospitalName = findViewById(R.id.layoutHospitalName);
        attachDocumentRootCardView = findViewById(R.id.attachDocumentRootCardView);
        userInformationRootCardView = findViewById(R.id.userInformationRootCardView);

        arrayHospitalNames = new ArrayList<>();

        // Name and birthday are filled only when the stored user has a non-empty value.
        if (!user.dateofBirth.isEmpty()) {
            editBirthDay.setText(user.dateofBirth);
        }

        if (!user.fullName.isEmpty()) {
            editTextName.setText(user.fullName);
        }

        editWalletNumber.setText(user.msisdn);

        // Default choices, so gender and wallet type each have a checked option at submit.
        radioButtonMale.setChecked(true);
        radioButtonBkash.setChecked(true);


        // Tries the cached partner list first; when it yields no names, getPartners fetches them,
        // caches the response and calls loadHospitalsNames again.
        loadHospitalsNames();

        if (arrayHospitalNames.size() == 0) {
            getPartners();
        }
    }

    /**
     * Session progress bar whose max and progress setNoLimit sets from the summed totals.
     */
    ProgressBar cash_claim_progress_bar;

    /**
     * Reads the cached catalog JSON from preferences and turns data.products.health_wallet and
     * data.products.tonic_cash into Product objects. A JSONException, for example from an empty
     * cached string, is ignored and leaves both products null.
     */
    private void getSetHealthWalletHospi() {

        String catalogOfStr = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.CATALOGOF), "");
        try {
            JSONObject catalogOfJsonObj = new JSONObject(catalogOfStr);
            JSONObject productJsonObj = catalogOfJsonObj.optJSONObject("data").optJSONObject("products");
            JSONObject jsonObjProductHwObj = productJsonObj.optJSONObject("health_wallet");
            JSONObject jsonObjProductTcObj = productJsonObj.optJSONObject("tonic_cash");

            if (jsonObjProductHwObj != null) {
                this.healthWallet = gson.fromJson(jsonObjProductHwObj.toString(), Product.class);
            }

            if (jsonObjProductTcObj != null) {
                this.tonicCash = gson.fromJson(jsonObjProductTcObj.toString(), Product.class);
            }

        } catch (JSONException ignored) {

        }

        // A missing product hides its card with INVISIBLE, which keeps the card's space in the
        // layout; otherwise title and description come in Bangla or English by current_language.
        if (healthWallet == null) {
            cardHealthWallet.setVisibility(View.INVISIBLE);
        } else {
            if (current_language.equals(getString(R.string.LANGUAGE_BANGLA))) {
                txtViewHealthWallet.setText(healthWallet.getTitle().getBn());
                txtViewHealthWalletSubTitle.setText(healthWallet.getDescription().getBn());
            } else {
                txtViewHealthWallet.setText(healthWallet.getTitle().getEn());
                txtViewHealthWalletSubTitle.setText(healthWallet.getDescription().getEn());
            }

        }

        if (tonicCash == null) {
            cardHosiCash.setVisibility(View.INVISIBLE);
        } else {
            if (current_language.equals(getString(R.string.LANGUAGE_BANGLA))) {
                txtViewHospicash.setText(tonicCash.getTitle().getBn());
                txtViewHospicashSubTitle.setText(tonicCash.getDescription().getBn());
            } else {
                txtViewHospicash.setText(tonicCash.getTitle().getEn());
                txtViewHospicashSubTitle.setText(tonicCash.getDescription().getEn());
            }
        }

    }

    /**
     * Wires every listener. The two product buttons set isHealthWallet before calling toggle,
     * which reads it to choose the form.
     */
    private void onClick() {
        btnHealthWallet.setOnClickListener(view -> {
            isHealthWallet = true;
            toggle();
        });
        btnHospiCash.setOnClickListener(view -> {
            isHealthWallet = false;
            toggle();
        });

        button_cash_claim_attach.setOnClickListener(view -> takeImage());
        button_terms_conditions.setOnClickListener(view -> startActivity(new Intent(this, CashClaimInfoActivity.class)));

        // The when-date error label follows the field text: shown while empty and hidden once a
        // date is written.
        editServiceWhen.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    txtViewWhenError.setVisibility(View.VISIBLE);
                } else {
                    txtViewWhenError.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Each wallet change is logged. radioButtonRocket also shows editWalletExtraNumber, and
        // radioButtonBkash hides it; validateForm checks the extra field only when
        // radioButtonRocket is checked.
        radioGroupWalletType.setOnCheckedChangeListener((radioGroup, i) -> {
            ActivityHelper.createActivity(this, user.msisdn,
                    activityinfo, ActivityK.TONIC_APP.name(), ActivityK.mobile_wallet_select.name());
            if(i == R.id.radioButtonBkash){
                editWalletNumber.setVisibility(View.VISIBLE);
                editWalletExtraNumber.setVisibility(View.GONE);

            }
            if(i == R.id.radioButtonRocket){
                editWalletNumber.setVisibility(View.VISIBLE);
                editWalletExtraNumber.setVisibility(View.VISIBLE);
            }
        });

        editFromSpecialist.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editText_admission_date.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() == 0) {
                    textView_admission_error.setVisibility(View.VISIBLE);
                } else {
                    textView_admission_error.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editText_discharge_date.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() == 0) {
                    textView_discharge_error.setVisibility(View.VISIBLE);

                } else {
                    textView_discharge_error.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        editBirthDay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() == 0) {
                    textView_birthday_error.setVisibility(View.VISIBLE);

                } else {
                    textView_birthday_error.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Each date field opens its own picker; onDateSet tells them apart by the dialog instance
        // that fired.
        editBirthDay.setOnClickListener(view -> {
            birthday_datePickerDialog.show(getFragmentManager(), "Datepickerdialog");

        });
        editText_discharge_date.setOnClickListener(view -> {
            discharge_datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
        });

        editText_admission_date.setOnClickListener(view -> {
            admission_datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
        });
        editServiceWhen.setOnClickListener(view -> {
            when_datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
        });
        // Keeps isTermsChecked and the terms error label in step with the checkbox.
        checkBox_terms_conditions.setOnCheckedChangeListener((compoundButton, b) -> {
            isTermsChecked = b;
            if (b) {
                textView_terms_error.setVisibility(View.GONE);
            } else {
                textView_terms_error.setVisibility(View.VISIBLE);
            }
        });
        // B2B users and users whose operator matches the NON_GP text get Util.showNoGo and stay
        // here; all others open PackageActivity.
        btnPackage.setOnClickListener(view -> {
            //        Check B2B or not

            if (user.isB2B || user.operator.equals(KEnum.Operator.NON_GP.getText())) {
                Util.showNoGo(this);

                return;
            }
            Intent startViewPlansInfoActivity = new Intent(TonicCashActivity.this, PackageActivity.class);
            startActivity(startViewPlansInfoActivity);
        });
        // The claim is sent only when every check in validateForm passes.
        button_cash_claim_submit.setOnClickListener(view -> {
            if (validateForm()) {
                manageClaimSubmit();
            }
        });

    }

    /**
     * Opens UploadMultipleDocumentActivity for one document. It passes the document's current
     * image list (null if the name has no entry), its English details, and its name as the tag the
     * result returns. The result comes back to onActivityResult under IMAGE_PICKER_REQUEST.
     */
    public void takeImage(ClaimDocument claimDocument){
        currentDocument =claimDocument;
        Intent intent = new Intent(this, UploadMultipleDocumentActivity.class);
        intent.putExtra(DOCUMENTS_DATA, selectedImageMap.get(claimDocument.getName()));
        intent.putExtra(DOCUMENTS_DETAILS, claimDocument.getDetails().getEn());
        intent.putExtra(DOCUMENTS_TAG, claimDocument.getName());
        startActivityForResult(intent, IMAGE_PICKER_REQUEST);
    }
    /**
     * Builds an EasyImage instance for single selection that does not copy images into the public
     * gallery; the attach button calls this.
     */
    private void takeImage() {
        new EasyImage.Builder(this)
                .setCopyImagesToPublicGalleryFolder(false)
                .setFolderName("EasyImage sample")
                .allowMultiple(false)
                .build();
    }

    /**
     * Collects the form into the strings submitClaims sends. Gender becomes "MALE" or "FEMALE", or
     * an empty string if neither is checked, and the wallet type follows the checked wallet
     * option.
     */
    private void manageClaimSubmit() {
        String details = "";
        String gender = "";
        String wallet_no="";
        String wallet_type="";
        gender = radioButtonMale.isChecked() ? "MALE" : radioButtonFeMale.isChecked() ? "FEMALE" : "";
        if(radioButtonRocket.isChecked()){
            wallet_no = editWalletExtraNumber.getText().toString();
            wallet_type = "ROCKET";

        }else{
            if(radioButtonBkash.isChecked()){
                wallet_type = "BKASH";
            }
        }
        String sub_claims = "";
        String startOn;
        String endOn;

        // A health-wallet claim uses its single when-date as both start and end and sends empty
        // details. A regular claim sends the hospital name as details, with admission and
        // discharge as the range.
        if (isHealthWallet) {
            startOn = editServiceWhen.getText().toString();
            endOn = editServiceWhen.getText().toString();
        } else {
            details = editText_hospital_name.getText().toString();
            startOn = editText_admission_date.getText().toString();
            endOn = editText_discharge_date.getText().toString();

        }

        // Builds one sub-claim object per selected type, all with the same dates, shaped like
        // {"starts_on", "ends_on", "type": {"code"}, "claim_for"}. If JSON building throws, the
        // array keeps the objects finished before the failure.
        JSONArray jsonArraySubClaim = new JSONArray();
        try {
            for (int i = 0; i < selectedClaimTypes.size(); i++) {
                ClaimType claimType = selectedClaimTypes.get(i);

                JSONObject jsonObjectSubClaim = new JSONObject();
                JSONObject jsonObjectClaimType = new JSONObject();
                jsonObjectClaimType.put("code", claimType.getClaimCode());

                jsonObjectSubClaim.put("starts_on", startOn);
                jsonObjectSubClaim.put("ends_on", endOn);
                jsonObjectSubClaim.put("type", jsonObjectClaimType);
                jsonObjectSubClaim.put("claim_for", claimType.getClaimFor());

                // A provider block is added only when the partner field has text and partnerCode
                // has been set by a picked suggestion; typed text with no partnerCode is left out.
                if(!Util.isEmpty(editWhichPartner)){
                    JSONObject jsonObjectProvider = new JSONObject();
                    Log.d("partnerCode", "" + partnerCode);
                    if(partnerCode!=null) {
                        jsonObjectProvider.put("name", editWhichPartner.getText().toString());
                        jsonObjectProvider.put("navigator_code", partnerCode);
                        jsonObjectProvider.put("type", "PARTNER");
                        jsonObjectSubClaim.put("provider", jsonObjectProvider);
                    }
                }

              // A non-empty specialist name goes into properties.doctor_name, and a
              // specialist-select activity is logged once per sub-claim.
              if(editFromSpecialist.getText().toString().length()>0){
                  ActivityHelper.createActivity(this, user.msisdn,
                          activityinfo, ActivityK.TONIC_APP.name(), ActivityK.specialist_select.name());

                  JSONObject jsonObjectProperties = new JSONObject();
                  jsonObjectProperties.put("doctor_name", editFromSpecialist.getText().toString());
                  jsonObjectSubClaim.put("properties", jsonObjectProperties);
              }

                jsonArraySubClaim.put(jsonObjectSubClaim);

            }
        } catch (JSONException ignored) {
        }
        ActivityHelper.createActivity(this, user.msisdn,
                activityinfo, ActivityK.TONIC_APP.name(), ActivityK.submit_cash_claim.name());
        sub_claims = jsonArraySubClaim.toString();

        // Refills arrayDocuments with one entry per picked image, named after its document key, so
        // each image becomes a separate upload. For example, three images for one document and one
        // for another give four entries. An image whose compression throws still yields an entry,
        // without a bitmap.
        arrayDocuments.clear();
        for (Map.Entry<String, ArrayList<Uri>> entry : selectedImageMap.entrySet())
        {
            for (Uri uriPath : entry.getValue()) {
                ClaimDocument document = new ClaimDocument();
                document.setName(entry.getKey());
                try {
                    File imageFile = new File(uriPath.getPath());
                    Bitmap attachment = new Compressor(this).compressToBitmap(imageFile);
                    document.setImage(attachment);
                } catch (IOException e) {

                }
                arrayDocuments.add(document);
            }
        }
        String name = editTextName.getText().toString();
        String dob = editBirthDay.getText().toString();

        submitClaims(details, gender, name, dob, sub_claims,wallet_type , wallet_no);
    }

    /**
     * Stores the first category of each kind present in the claim, but builds selection controls
     * only for the kind that matches isHealthWallet.
     */
    private void setCard() {
        if (claim.getRegular() != null) {
            regularClaimCategory = claim.getRegular()[0];
            if (!isHealthWallet) {
                setClaimType(regularClaimCategory.getClaimTypes());
            }
        }

        if (claim.getHealthWallet() != null) {
            healthWalletClaimCategory = claim.getHealthWallet()[0];
            if (isHealthWallet) {
                setClaimType(healthWalletClaimCategory.getClaimTypes());

            }
        }

    }

    /**
     * Builds one control per claim type, and each control's view id is its array index so the
     * listeners can map a checked id back to claimTypesAr. Health wallet uses checkboxes, allowing
     * several types; regular uses radio buttons, allowing one. The height starts at 4 and adds 64
     * per control, so three types give 196 pixels.
     */
    private void setClaimType(ClaimType[] claimTypesAr) {
        if (isHealthWallet) {
            int height = 4;
            ViewGroup.LayoutParams layoutParams = layoutClaimTypeCheckBox.getLayoutParams();
            layoutClaimTypeCheckBox.removeAllViews();

            HashMap<CheckBox, Integer> map = new HashMap<>();
            for (int i = 0; i < claimTypesAr.length; i++) {
                ClaimType claimType = claimTypesAr[i];
                CheckBox myCheckBox = new CheckBox(new ContextThemeWrapper(getApplicationContext(),
                        R.style.MyCheckBox));

//                Added to check the boxes for the selected types
                for (int j = 0; j < selectedClaimTypes.size(); j++) {
                    if (claimType.getClaimCode().equals(selectedClaimTypes.get(j).getClaimCode())) {
                        myCheckBox.setChecked(true);
                    }
                }

                if (current_language.equals(getString(R.string.LANGUAGE_BANGLA))) {
                    myCheckBox.setText(claimType.getDetails().getTitle().getBn());
                } else {
                    myCheckBox.setText(claimType.getDetails().getTitle().getEn());
                }

                // A type over its monthly or yearly limit is disabled, unticked and struck
                // through, even if the loop above had ticked it.
                if (claimType.isMonthlyLimitExceeed() || claimType.isYearlyLimitExceeed()) {
                    myCheckBox.setEnabled(false);
                    myCheckBox.setChecked(false);
                    myCheckBox.setClickable(false);
                    myCheckBox.setPaintFlags(myCheckBox.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                myCheckBox.setTextColor(ContextCompat.getColor(this, R.color.colorDarkText));
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1f
                );
                myCheckBox.setLayoutParams(param);
                height = height + 64;
                myCheckBox.setId(i);
                // On every change the selection is rebuilt from the group's checked ids, which are
                // the indexes stored in map, and the balance is fetched again.
                checkedChangeListener = ids -> {
                    selectedClaimTypes.clear();

                    for (Integer id : ids) {

                        selectedClaimTypes.add(claimTypesAr[id]);
                    }

                    getClaimTypeCount();

                };
                layoutClaimTypeCheckBox.addView(myCheckBox);
                map.put(myCheckBox, i);
            }
            // The group is created only after all checkboxes exist, from the checkbox-to-index map
            // and the listener.
            healthWalletCheckBoxGroup = new CheckBoxGroup<>(map, checkedChangeListener);
            layoutParams.height = height;
            layoutClaimTypeCheckBox.setLayoutParams(layoutParams);
            layoutClaimTypeCheckBox.setVisibility(View.VISIBLE);
        } else {
            RadioButton radioButton;
            int height = 4;
            ViewGroup.LayoutParams layoutParams = radioGroupHospiClaimType.getLayoutParams();
            radioGroupHospiClaimType.removeAllViews();

//            for regular claim type

            for (int i = 0; i < claimTypesAr.length; i++) {
                radioButton = new RadioButton(this);
                ClaimType claimType = claimTypesAr[i];

//                Added to check the boxes for the selected types
                for (int j = 0; j < selectedClaimTypes.size(); j++) {
                    if (claimType.getClaimCode().equals(selectedClaimTypes.get(j).getClaimCode())) {
                        radioButton.setChecked(true);
                    }
                }

                if (current_language.equals(getString(R.string.LANGUAGE_BANGLA))) {
                    radioButton.setText(claimType.getDetails().getTitle().getBn());
                } else {
                    radioButton.setText(claimType.getDetails().getTitle().getEn());
                }

                if (claimType.isMonthlyLimitExceeed() || claimType.isYearlyLimitExceeed()) {
                    radioButton.setEnabled(false);
                    radioButton.setChecked(false);
                    radioButton.setClickable(false);
                    radioButton.setPaintFlags(radioButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }

                height = height + 64;
                radioButton.setId(i);
                radioGroupHospiClaimType.addView(radioButton);

            }
            layoutParams.height = height;
            radioGroupHospiClaimType.setLayoutParams(layoutParams);


            // getCheckedRadioButtonId returns the index given by setId, so the chosen type
            // replaces the whole selection before the balance is fetched.
            radioGroupHospiClaimType.setOnCheckedChangeListener((radioGroup, checkedId) -> {
                int selectedClaimTypId = radioGroupHospiClaimType.getCheckedRadioButtonId();
                selectedClaimTypes.clear();
                selectedClaimTypes.add(claimTypesAr[selectedClaimTypId]);

                getClaimTypeCount();
            });
            radioGroupHospiClaimType.setVisibility(View.VISIBLE);
        }
        layoutClaimType.setVisibility(View.VISIBLE);

    }

    /**
     * Each selection change refreshes the balance. setClaimType() runs only after the balance
     * arrives, because it reads claimBalance.
     */
    private void getClaimTypeCount() {
        getCashClaimBalance();

    }

    /**
     * Rebuilds documents and limits for the current selection once the balance is loaded. Clearing
     * selectedImageMap first drops images and document keys from earlier selections, so
     * validateForm and manageClaimSubmit see only the current documents.
     */
    private void setClaimType() {
        selectedImageMap.clear();
        if (selectedClaimTypes.size() == 0) {
            arrayDocuments = new ArrayList<>();
            setDynamicHeightDocuments(gridViewDocuments);
            layoutContent.setVisibility(View.GONE);


        } else {
            // Counters and the partner and specialist sections are reset here because setNoLimit
            // adds to the totals and shows sections again for each type in the loop.
            attachmentCount = 0;
            totalSession = 0;
            availedSession = 0;
            leftSession=0;
            layoutWhichPartner.setVisibility(View.GONE);
            layoutFromSpecialist.setVisibility(View.GONE);
            arrayDocuments = new ArrayList<>();
            HashMap<String, ClaimDocument> documentHashMap = new HashMap<>();

            for (int i = 0; i < selectedClaimTypes.size(); i++) {
                ClaimType claimType = selectedClaimTypes.get(i);
             // With no balance entry for the active kind, the sections show without limit figures:
             // partner and specialist for health wallet, hospital name for regular.
             if(isHealthWallet){
                 if(claimBalance.getHealthWallet()!=null) {
                     setNoLimit(claimBalance.getHealthWallet().getClaimFor(),claimType);
                 }else{
                     layoutFromSpecialist.setVisibility(View.VISIBLE);
                     layoutWhichPartner.setVisibility(View.VISIBLE);
                 }
             }else{
                 if(claimBalance.getRegular()!=null) {
                     setNoLimit(claimBalance.getRegular().getClaimFor(),claimType);
                 }else{
                     layoutHospitalName.setVisibility(View.VISIBLE);
                 }
             }

                // Documents are keyed by name, so a document that two selected types both require
                // appears once and gets one image list. A HashMap does not keep insertion order,
                // so grid order is not fixed.
                for (int j = 0; j < claimType.getClaimDocuments().length; j++) {

                    ClaimDocument claimDocument = claimType.getClaimDocuments()[j];

                    documentHashMap.put(claimDocument.getName(), claimDocument);
                    selectedImageMap.put(claimDocument.getName(), new ArrayList<>());
                }
            }



            arrayDocuments.addAll(documentHashMap.values());
            toggleDocuments(arrayDocuments);

            // attachmentCount was set to 0 above, so the message shows the number 1.
            textView_attach_image_error.setText(getString(R.string.cash_claim_attach_image_error1) + " " +
                    (attachmentCount + 1) + " " + getString(R.string.cash_claim_attach_image_error2));

            layoutContent.setVisibility(View.VISIBLE);

        }
    }
    /**
     * Adds the yearly limit and availed count from the claim_for bucket ("doctor_visit",
     * "hospital_cash" or "lab") that matches the type, and shows that bucket's sections. Any other
     * claim_for value adds nothing. For example, doctor_visit with limit 5 and 2 availed, plus lab
     * with limit 3 and 3 availed, give total 8, availed 5, left 3.
     */
    private void setNoLimit(ClaimFor claimFor,ClaimType claimType){

        if(claimType.getClaimFor().equals("doctor_visit")){

            totalSession =totalSession+claimFor.getDoctorVisit().getYearlyLimit();
            availedSession =availedSession+claimFor.getDoctorVisit().getAvailed();
            layoutFromSpecialist.setVisibility(View.VISIBLE);
            ActivityHelper.createActivity(this, user.msisdn,
                    activityinfo, ActivityK.TONIC_APP.name(), ActivityK.specialist_select.name());
            isWhichPartner= false;//(WHICH PARTNER NOT REQUIRED)

        }
        if(claimType.getClaimFor().equals("hospital_cash")){

            totalSession =totalSession+claimFor.getHospitalCash().getYearlyLimit();
            availedSession =availedSession+claimFor.getHospitalCash().getAvailed();
            layoutHospitalName.setVisibility(View.VISIBLE);


        }
        if(claimType.getClaimFor().equals("lab")){

            totalSession =totalSession+claimFor.getLab().getYearlyLimit();
            availedSession =availedSession+claimFor.getLab().getAvailed();
            layoutWhichPartner.setVisibility(View.VISIBLE);
            layoutFromSpecialist.setVisibility(View.VISIBLE);
            isWhichPartner= true;//(WHICH PARTNER REQUIRED)
            Log.d("claimType","VISIBLE");
            ActivityHelper.createActivity(this, user.msisdn,
                    activityinfo, ActivityK.TONIC_APP.name(), ActivityK.diagnostics_select.name());

        }
        // Recomputed after each type, so the figures reflect the running total of the types
        // processed so far.
        leftSession = totalSession - availedSession;

        // A positive remainder shows the content and a bar with max totalSession and progress
        // availedSession. Zero or less shows layoutNoLimit and hides the content; for example,
        // total 4 with 4 availed leaves 0.
        isHideNoLimit = leftSession<=0?false:true;
        if (isHideNoLimit) {
            layoutNoLimit.setVisibility(View.GONE);
            layoutContent.setVisibility(View.VISIBLE);
            cash_claim_left_session.setText(leftSession+" "+getString(R.string.cash_claim_left));
            cash_claim_total_session.setText(totalSession+" "+getString(R.string.cash_claim_available));
            cash_claim_progress_bar.setMax(totalSession);
            cash_claim_progress_bar.setProgress(availedSession);
        } else {
            layoutNoLimit.setVisibility(View.VISIBLE);
            layoutContent.setVisibility(View.GONE);
        }

    }
    /**
     * Resets the form for the chosen kind. It hides the content and result sections, empties the
     * selection and the document grid, logs the choice, highlights the chosen card and button, and
     * shows that kind's input sections.
     */
    private void toggle() {

        layoutContent.setVisibility(View.GONE);
        layoutClaimType.setVisibility(View.GONE);
        layoutNoPackage.setVisibility(View.GONE);
        layoutNoLimit.setVisibility(View.GONE);
        selectedClaimTypes.clear();

        if (isHealthWallet) {

            ActivityHelper.createActivity(this, user.msisdn,
                    activityinfo, ActivityK.TONIC_APP.name(), ActivityK.health_wallet_select.name());
            arrayDocuments.clear();
            toggleDocuments(arrayDocuments);

            layoutHealthWallet.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_border_tonic_blue));
            layoutHosiCash.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_border_white));
            btnHealthWallet.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_button_rounded_tonic_blue));
            btnHospiCash.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_button_rounded_transparent_tonic_blue_border));

            btnHealthWallet.setTextColor(ContextCompat.getColor(this, R.color.white));
            btnHospiCash.setTextColor(ContextCompat.getColor(this, R.color.colorTonicBlue));
            btnHealthWallet.setText(getString(R.string.cash_claim_selected));
            btnHospiCash.setText(getString(R.string.cash_claim_select));

            layoutHospitalName.setVisibility(View.GONE);
            layoutWhenService.setVisibility(View.VISIBLE);
            layoutWhichPartner.setVisibility(View.VISIBLE);
            layoutFromSpecialist.setVisibility(View.VISIBLE);
            layoutAdmissionDischarge.setVisibility(View.GONE);
            txtViewCashStatus.setText(getString(R.string.cash_claim_health_wallet_status));
            imageViewCashType.setImageResource(R.drawable.ic_health_wallet);
            txtViewSelectHosiWallet.setText(getString(R.string.cash_claim_select_healthwallet));
            layoutWhenService.setVisibility(View.VISIBLE);
            layoutAdmissionDischarge.setVisibility(View.GONE);
            radioGroupHospiClaimType.setVisibility(View.GONE);
            layoutClaimTypeCheckBox.setVisibility(View.VISIBLE);

        } else {

            ActivityHelper.createActivity(this, user.msisdn,
                    activityinfo, ActivityK.TONIC_APP.name(), ActivityK.hospi_cash_select.name());
            arrayDocuments.clear();
            toggleDocuments(arrayDocuments);

            layoutHealthWallet.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_border_white));
            layoutHosiCash.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_border_tonic_blue));
            btnHospiCash.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_button_rounded_tonic_blue));
            btnHealthWallet.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_button_rounded_transparent_tonic_blue_border));

            btnHealthWallet.setTextColor(ContextCompat.getColor(this, R.color.colorTonicBlue));
            btnHospiCash.setTextColor(ContextCompat.getColor(this, R.color.white));
            btnHealthWallet.setText(getString(R.string.cash_claim_select));
            btnHospiCash.setText(getString(R.string.cash_claim_selected));

            layoutHospitalName.setVisibility(View.VISIBLE);
            layoutWhenService.setVisibility(View.GONE);
            layoutWhichPartner.setVisibility(View.GONE);
            layoutFromSpecialist.setVisibility(View.GONE);
            layoutAdmissionDischarge.setVisibility(View.VISIBLE);
            txtViewCashStatus.setText(getString(R.string.cash_claim_hospicash_status));
            imageViewCashType.setImageResource(R.drawable.ic_tonic_cash);
            txtViewSelectHosiWallet.setText(getString(R.string.cash_claim_select_hospicash));
            txtViewSelectHosiWalletSubtitle.setVisibility(View.GONE);
            layoutAdmissionDischarge.setVisibility(View.VISIBLE);
            layoutWhenService.setVisibility(View.GONE);
            radioGroupHospiClaimType.setVisibility(View.VISIBLE);
            layoutClaimTypeCheckBox.setVisibility(View.GONE);
        }
    }

    /**
     * Hides every error first, then runs every check without stopping, so each failing field shows
     * its label at the same time. Returns true only if no check failed.
     */
    private boolean validateForm() {

        hideErrorMessages();
        boolean isValid = true;
        if (Util.isEmpty(editTextName)) {
            textView_name_error.setVisibility(View.VISIBLE);
            isValid = false;
        }
        if (Util.isEmpty(editBirthDay)) {
            textView_birthday_error.setVisibility(View.VISIBLE);
            isValid = false;
        }
        if(Util.isEmpty(editWalletNumber)){
            textViewWalletError.setVisibility(View.VISIBLE);
            isValid = false;
        }
        // With radioButtonRocket checked, an empty extra number shows the wallet error and a
        // filled one hides it.
        if(radioButtonRocket.isChecked()) {
            if (Util.isEmpty(editWalletExtraNumber)) {
                textViewWalletError.setVisibility(View.VISIBLE);
                isValid = false;
            }else{
                textViewWalletError.setVisibility(View.GONE);

            }

        }

        if(isHealthWallet){
            if(Util.isEmpty(editServiceWhen)){
                txtViewWhenError.setVisibility(View.VISIBLE);
                isValid = false;
            }
            // When a partner is required, typed text alone fails; a suggestion must have set
            // partnerCode.
            if(isWhichPartner){
                if(Util.isEmpty(editWhichPartner)){
                    txtViewWhichPartnerError.setVisibility(View.VISIBLE);
                    isValid = false;
                }
                else if(partnerCode==null){
                    txtViewWhichPartnerError.setVisibility(View.VISIBLE);
                    isValid = false;
                }
            }
            if(editFromSpecialist.getText().length()==0){
                txtViewFromSpecialistError.setVisibility(View.VISIBLE);
                isValid = false;
            }

        }
        else {
            if (Util.isEmpty(editText_hospital_name)) {
                textView_hospital_error.setVisibility(View.VISIBLE);
                isValid = false;
            }
            if (Util.isEmpty(editText_admission_date)) {
                textView_admission_error.setVisibility(View.VISIBLE);
                isValid = false;
            }

            if (Util.isEmpty(editText_discharge_date)) {
                textView_discharge_error.setVisibility(View.VISIBLE);
                isValid = false;
            }


            // The range check runs only when both dates are present, and
            // Utility.dateDifferenceForCashClaim must return at least 1.
            if (!Util.isEmpty(editText_admission_date) && !Util.isEmpty(editText_discharge_date)) {
                int dateDifference = Utility.dateDifferenceForCashClaim(editText_admission_date.getText().toString(),
                        editText_discharge_date.getText().toString());
                if (dateDifference < 1) {
                    linearLayout_date_range_error.setVisibility(View.VISIBLE);
                    isValid = false;
                }
            }

        }

        // Fails as soon as one document has no images, and break stops the loop there. With no
        // documents in the map this check passes.
        for(Map.Entry<String, ArrayList<Uri>> item: selectedImageMap.entrySet()){
            if(item.getValue().isEmpty()){
                textView_attach_image_error.setVisibility(View.VISIBLE);
                isValid = false;
                break;
            }
        }
        if (!isTermsChecked) {
            textView_terms_error.setVisibility(View.VISIBLE);
            isValid = false;
        }
        return isValid;

    }

    /**
     * Hides every error label; validateForm calls it first so that it starts from a clean state.
     */
    private void hideErrorMessages() {
        textView_birthday_error.setVisibility(View.GONE);

        linearLayout_date_range_error.setVisibility(View.GONE);
        textView_attach_image_error.setVisibility(View.GONE);
        textView_hospital_error.setVisibility(View.GONE);
        textView_discharge_error.setVisibility(View.GONE);
        textView_admission_error.setVisibility(View.GONE);
        textView_terms_error.setVisibility(View.GONE);
        txtViewWhenError.setVisibility(View.GONE);
        textViewWalletError.setVisibility(View.GONE);
        textView_name_error.setVisibility(View.GONE);
        txtViewWhichPartnerError.setVisibility(View.GONE);
        txtViewFromSpecialistError.setVisibility(View.GONE);
    }

    /**
     * Makes the given list the document list. A non-empty list goes into the grid with a computed
     * height and hides the attach error; an empty list hides the grid and shows the error.
     */
    public void toggleDocuments(ArrayList<ClaimDocument> arrayImages){
            this.arrayDocuments = arrayImages;
            if(arrayImages.size() > 0) {
                documentsAdapter.setData(this.arrayDocuments);
                gridViewDocuments.setVisibility(View.VISIBLE);
                setDynamicHeightDocuments(gridViewDocuments);
                textView_attach_image_error.setVisibility(View.GONE);
            }
            else {
                gridViewDocuments.setVisibility(View.GONE);
                textView_attach_image_error.setVisibility(View.VISIBLE);
            }
    }
    /**
     * Sizes the grid to show every item without inner scrolling: one measured item height times
     * the number of three-item rows, plus 30 pixels. An empty document list makes the grid
     * INVISIBLE instead.
     */
    private void setDynamicHeightDocuments(GridView gridView) {

        if(arrayDocuments.size()==0){
            gridViewDocuments.setVisibility(View.INVISIBLE);
        }else{
            gridViewDocuments.setVisibility(View.VISIBLE);

            ListAdapter gridViewAdapter = gridView.getAdapter();
            if (gridViewAdapter == null) {
                return;
            }

            int totalHeight = 0;
            int items = gridViewAdapter.getCount();

            // Only the first item is measured, so every item is taken to have its height.
            View listItemView = gridViewAdapter.getView(0, null, gridView);
            listItemView.measure(0, 0);
            totalHeight = totalHeight + listItemView.getMeasuredHeight();

            // Three items per row: multiply the item height by the number of rows
            if (items > 3) {
                // Rows round up: 7 items give 7/3 = 2.33, rows 2 with a remainder, so 3 rows; 6
                // items give exactly 2 rows. Three or fewer items keep a single row.
                float x;
                x = items / 3.0f;
                int rows = (int) x;
                totalHeight = totalHeight * (x - rows > 0 ? rows + 1 : rows);
            }

            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            // For example, an item height of 200 with 7 items gives 200 * 3 + 30 = 630 pixels.
            params.height = totalHeight + (10 * 3);
            gridView.setLayoutParams(params);
        }
    }

    /**
     * Sets the minimum date of the given picker to the field's date, so discharge cannot be
     * picked before admission. An empty field leaves the picker unchanged.
     */
    private void setMinDateDialog(EditText editTextDate,DatePickerDialog datePickerDialog) {
        if (editTextDate.getText().toString().length() > 0) {
            Date date = DateHelper.toDate(editTextDate.getText().toString());
            datePickerDialog.setMinDate(DateHelper.toCalendar(date));
        }
    }
    /**
     * Builds four pickers that open on today with today as the latest allowed date, so no future
     * date can be picked. All four share colours, title and button texts; picking an admission
     * date later sets the discharge picker's minimum.
     */
    private void loadDatePicker() {

        Calendar calendarAdmission = Calendar.getInstance();
        admission_datePickerDialog = DatePickerDialog.newInstance(this, calendarAdmission.get(Calendar.YEAR), calendarAdmission.get(Calendar.MONTH), calendarAdmission.get(Calendar.DAY_OF_MONTH));
        admission_datePickerDialog.setMaxDate(calendarAdmission);
        admission_datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
        admission_datePickerDialog.setAccentColor(getResources().getColor(R.color.colorTonicYellow));
        admission_datePickerDialog.setTitle(getString(R.string.appointment_book_now_date_picker_title));
        admission_datePickerDialog.setOkText(getString(R.string.OK));
        admission_datePickerDialog.setCancelText(R.string.CANCEL);
        admission_datePickerDialog.setOkColor(getResources().getColor(R.color.colorTonicBlue));
        admission_datePickerDialog.setCancelColor(getResources().getColor(R.color.colorTonicBlue));

        Calendar calendarDischarge = Calendar.getInstance();
        discharge_datePickerDialog = DatePickerDialog.newInstance(this, calendarDischarge.get(Calendar.YEAR), calendarDischarge.get(Calendar.MONTH), calendarDischarge.get(Calendar.DAY_OF_MONTH));
        discharge_datePickerDialog.setMaxDate(calendarDischarge);
        discharge_datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
        discharge_datePickerDialog.setAccentColor(getResources().getColor(R.color.colorTonicYellow));
        discharge_datePickerDialog.setTitle(getString(R.string.appointment_book_now_date_picker_title));
        discharge_datePickerDialog.setOkText(getString(R.string.OK));
        discharge_datePickerDialog.setCancelText(R.string.CANCEL);
        discharge_datePickerDialog.setOkColor(getResources().getColor(R.color.colorTonicBlue));
        discharge_datePickerDialog.setCancelColor(getResources().getColor(R.color.colorTonicBlue));


        Calendar calendarWhen = Calendar.getInstance();
        when_datePickerDialog = DatePickerDialog.newInstance(this, calendarWhen.get(Calendar.YEAR), calendarWhen.get(Calendar.MONTH), calendarWhen.get(Calendar.DAY_OF_MONTH));
        when_datePickerDialog.setMaxDate(calendarWhen);
        when_datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
        when_datePickerDialog.setAccentColor(getResources().getColor(R.color.colorTonicYellow));
        when_datePickerDialog.setTitle(getString(R.string.appointment_book_now_date_picker_title));
        when_datePickerDialog.setOkText(getString(R.string.OK));
        when_datePickerDialog.setCancelText(R.string.CANCEL);
        when_datePickerDialog.setOkColor(getResources().getColor(R.color.colorTonicBlue));
        when_datePickerDialog.setCancelColor(getResources().getColor(R.color.colorTonicBlue));

        Calendar calendarPatientBirthDate = Calendar.getInstance();
        birthday_datePickerDialog = DatePickerDialog.newInstance(this, calendarPatientBirthDate.get(Calendar.YEAR), calendarPatientBirthDate.get(Calendar.MONTH), calendarPatientBirthDate.get(Calendar.DAY_OF_MONTH));
        birthday_datePickerDialog.setMaxDate(calendarPatientBirthDate);
        birthday_datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
        birthday_datePickerDialog.setAccentColor(getResources().getColor(R.color.colorTonicYellow));
        birthday_datePickerDialog.setTitle(getString(R.string.appointment_book_now_date_picker_title));
        birthday_datePickerDialog.setOkText(getString(R.string.OK));
        birthday_datePickerDialog.setCancelText(R.string.CANCEL);
        birthday_datePickerDialog.setOkColor(getResources().getColor(R.color.colorTonicBlue));
        birthday_datePickerDialog.setCancelColor(getResources().getColor(R.color.colorTonicBlue));

    }

    /**
     * Builds a d/M/yyyy string, adding 1 to the zero-based month (monthOfYear 2 becomes 3), and
     * formats it with DateHelper.formatDateServer before writing it to the field whose picker
     * fired. Any exception in here is ignored.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        try {
            if (view == discharge_datePickerDialog) {
                String currentDate = DateHelper.formatDateServer(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                editText_discharge_date.setText(currentDate);
            } else if (view == admission_datePickerDialog) {
                String currentDate = DateHelper.formatDateServer(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                editText_admission_date.setText(currentDate);
                // After an admission date is set, the discharge picker no longer offers earlier
                // dates.
                setMinDateDialog(editText_admission_date,discharge_datePickerDialog);

            } else if (view == when_datePickerDialog) {
                String currentDate = DateHelper.formatDateServer(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                editServiceWhen.setText(currentDate);
            }else if (view == birthday_datePickerDialog) {
                String currentDate = DateHelper.formatDateServer(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                editBirthDay.setText(currentDate);
            }
            // Every date except the birthday fetches claim types again. Health wallet uses the
            // when-date as both ends; regular waits until admission and discharge are both set,
            // then hides the old type, no-package and content sections before fetching.
            if(view!=birthday_datePickerDialog){
                if (isHealthWallet) {
                    if (editServiceWhen.getText()!=null &&editServiceWhen.getText().length() > 0) {

                        getCashClaimType("HealthWallet", editServiceWhen.getText().toString(), editServiceWhen.getText().toString());
                    }

                } else if(!Util.isEmpty(editText_admission_date)&&!Util.isEmpty(editText_discharge_date)){
                    layoutClaimType.setVisibility(View.GONE);
                    layoutNoPackage.setVisibility(View.GONE);
                    layoutContent.setVisibility(View.GONE);
                    getCashClaimType("Regular", editText_admission_date.getText().toString(), editText_discharge_date.getText().toString());
                    linearLayout_date_range_error.setVisibility(View.GONE);
                }
            }

        } catch (Exception ignored) {

        }
    }
    /**
     * Latest wallet balance from getCashClaimBalance; setClaimType() reads it.
     */
    ClaimBalance claimBalance;

    /**
     * Parses the partner list cached under R.string.Partners and fills the partner suggestions.
     * With no cache, Gson returns null for the empty string, the size call throws, the catch
     * prints the trace, and arrayHospitalNames stays empty, which makes setView call getPartners.
     */
    private void loadHospitalsNames() {
        try {
            String partnersStr = preferences.getString(getString(R.string.Partners), "");
            Type listType = new TypeToken<List<Partner>>() {
            }.getType();
            partnerList = gson.fromJson(partnersStr, listType);
            for (int i = 0; i < partnerList.size(); i++) {
                String hospitalName = partnerList.get(i).getName();
                arrayHospitalNames.add(hospitalName);
            }
            String[] HOSPITALNAMES = arrayHospitalNames.toArray(new String[arrayHospitalNames.size()]);
            adapterHospitalNames =
                    new ArrayAdapter<>(this, android.R.layout.select_dialog_item, HOSPITALNAMES);

            editWhichPartner.setThreshold(0);
            editWhichPartner.setAdapter(adapterHospitalNames);
            editWhichPartner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The picked text is looked up in arrayHospitalNames, whose indexes match
                    // partnerList, to find its partner code; with duplicate names the first match
                    // is used.
                    int index = arrayHospitalNames.indexOf(editWhichPartner.getText().toString());
                     partnerCode = partnerList.get(index).getPartnerCode();
                    Log.d("editWhichPartner1", ""+partnerCode);
                    Log.d("editWhichPartner1", editWhichPartner.getText().toString());

                }
            });

            adapterHospitalNames.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches all partners off the main thread behind a progress dialog. A response is cached in
     * preferences and loadHospitalsNames runs again; an IOException gives null and nothing
     * changes.
     */
    private void getPartners() {
        AsyncTask<Void, Void, JSONArray> asyncTask = new AsyncTask<Void, Void, JSONArray>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress(TonicCashActivity.this);
            }

            @Override
            protected JSONArray doInBackground(Void... voids) {

                JSONArray jsonArray = null;
                try {
                    jsonArray = navigatorAPICall.getAllPartners();
                } catch (IOException ignored) {
                }
                return jsonArray;
            }

            @Override
            protected void onPostExecute(JSONArray jsonArrayResponse) {
                super.onPostExecute(jsonArrayResponse);
                BaseAPICall.hideProgress();
                if (jsonArrayResponse != null) {
                    try {
                        Log.d("getPartners", jsonArrayResponse.toString());
                        sh_editor.putString(getString(R.string.Partners), jsonArrayResponse.toString());
                        sh_editor.apply();
                        loadHospitalsNames();
                    } catch (Exception ignored) {

                    }
                }
            }
        };
        asyncTask.execute();
    }

    /**
     * Asks the server which claim types apply to the kind and date range. The kind is
     * "HealthWallet" or "Regular", as onDateSet passes it.
     */
    private void getCashClaimType(String claimType, String startDate, String endDate) {
        AsyncTask<Void, Void, JSONObject> asyncTask = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress(TonicCashActivity.this);

            }

            @Override
            protected JSONObject doInBackground(Void... voids) {

                JSONObject jsonObject = null;
                try {
                    jsonObject = tonicAPICall.getClaim(user.msisdn, claimType, startDate, endDate);

                } catch (IOException ignored) {
                }


                return jsonObject;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObjectResponse) {
                super.onPostExecute(jsonObjectResponse);
                BaseAPICall.hideProgress();

                if (jsonObjectResponse != null) {
                    try {
                        Log.d("getCashClaimType",jsonObjectResponse.toString());

                        // An error flag shows the server message both as a toast and in the
                        // no-package section.
                        if (jsonObjectResponse.optBoolean("error")) {
                            Toast.makeText(getApplicationContext(), jsonObjectResponse.optString("message"), Toast.LENGTH_SHORT).show();
                            txtViewNoPackage.setText(jsonObjectResponse.optString("message"));
                            layoutNoPackage.setVisibility(View.VISIBLE);

                        } else {
                            claim = gson.fromJson(jsonObjectResponse.getJSONObject("data").toString(), Claim.class);

                            // Data with neither category shows the server message, or when that is
                            // empty a default built around the customer-care number, and hides the
                            // form content; otherwise setCard builds the controls.
                            if (claim.getHealthWallet() == null && claim.getRegular() == null) {
                                String message = jsonObjectResponse.optString("message");
                                if(message.isEmpty())
                                    message = FormatWithLocale.INSTANCE.withString(TonicCashActivity.this, getString(R.string.cash_claim_message), TonicApplication.tonicApplication.getCustomerCareNumber());
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                txtViewNoPackage.setText(message);
                                layoutNoPackage.setVisibility(View.VISIBLE);

                                layoutContent.setVisibility(View.GONE);


                            } else {
                                setCard();
                            }

                        }


                    } catch (JSONException ignored) {

                    }
                }
            }
        };
        asyncTask.execute();
    }

    /**
     * Fetches the user's balance and parses data.wallet_details into claimBalance before calling
     * setClaimType(), which depends on it.
     */
    private void getCashClaimBalance() {
        Log.d("getCashClaimBalance", "getCashClaimBalance");

        AsyncTask<Void, Void, JSONObject> asyncTask = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress(TonicCashActivity.this);

            }

            @Override
            protected JSONObject doInBackground(Void... voids) {

                JSONObject jsonObject = null;
                try {
                    jsonObject = tonicAPICall.getClaimBalance(user.msisdn);

                } catch (IOException ignored) {
                }


                return jsonObject;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObjectResponse) {
                super.onPostExecute(jsonObjectResponse);
                BaseAPICall.hideProgress();

                if (jsonObjectResponse != null) {
                    try {
                        // A response with the error flag set changes nothing; a missing JSON key
                        // lands in the catch, which shows the no-package section.
                        if (!jsonObjectResponse.optBoolean("error")) {
                            Log.d("getCashClaimBalance", jsonObjectResponse.toString());

                            claimBalance=gson.fromJson(jsonObjectResponse.getJSONObject("data").getJSONObject("wallet_details").toString(),ClaimBalance.class);
                            if(claimBalance!=null){
                                setClaimType();
                            }

                        }
                    } catch (JSONException ignored) {
                        layoutNoPackage.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        asyncTask.execute();
    }

    /**
     * Sends the claim fields and the sub-claim JSON built by manageClaimSubmit. On a true status,
     * claim.data.id becomes cash_claim_id and uploads start from index 0.
     */
    public void submitClaims(String details, String gender, String name, String dob, String sub_claims, String wallet_provider, String wallet_no) {

        Log.d("submitClaims", "submitting");

        AsyncTask<Void, Void, JSONObject> asyncTask = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BaseAPICall.showProgress(TonicCashActivity.this);

            }

            @Override
            protected JSONObject doInBackground(Void... voids) {

                JSONObject jsonObject = null;
                try {
                    jsonObject = tonicAPICall.submitClaims(details, gender, name, dob, sub_claims, wallet_provider, wallet_no);

                } catch (IOException ignored) {
                }


                return jsonObject;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObjectResponse) {
                super.onPostExecute(jsonObjectResponse);
                BaseAPICall.hideProgress();

                if (jsonObjectResponse != null) {
                    try {
                        Log.d("submitClaims", jsonObjectResponse.toString());
                        if (jsonObjectResponse.getBoolean("status")) {
                            cash_claim_id = jsonObjectResponse.getJSONObject("claim").getJSONObject("data").getString("id");
                            current_uploading_index = 0;
                            uploadMoreAttachments();
                        } else {
                            // A failed status shows the claim object's message. A parse error or no
                            // response shows a general failure message.
                            if(jsonObjectResponse.getJSONObject("claim")!=null) {
                                Toast.makeText(TonicCashActivity.this, jsonObjectResponse.getJSONObject("claim").optString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception ignored) {
                        Toast.makeText(TonicCashActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(TonicCashActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                }
            }
        };
        asyncTask.execute();
    }

    /**
     * Shows a one-button dialog; when finishApp is true, OK also closes every activity in this
     * task through finishAffinity.
     */
    private void showAlertPopup(String title, String body, boolean finishApp) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(body)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finishApp) {
                            finishAffinity();
                        }
                    }
                });
        alertDialogBuilder.create().show();
    }

    /**
     * Uploads arrayDocuments one at a time: each success increments the index and starts the next
     * task, so uploads never overlap. The progress dialog opens only for the first and closes
     * after the last or on failure. With three entries, uploads run for 0, 1 and 2, and after the
     * third the index is 3 and the success screen opens.
     */
    private void uploadMoreAttachments() {
        AsyncTask<Void, Void, JSONObject> asyncTask = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(current_uploading_index==0) {
                    BaseAPICall.showProgress(TonicCashActivity.this);
                }
            }

            @Override
            protected JSONObject doInBackground(Void... voids) {

                JSONObject jsonObject = null;
                try {
                    // An empty document list skips the network and returns an empty object, which
                    // counts as success and leads straight to the success screen.
                    jsonObject = arrayDocuments.isEmpty() ? new JSONObject() : tonicAPICall.submitMoreAttachment(cash_claim_id, arrayDocuments.get(current_uploading_index));
                } catch (IOException ignored) {
                    // onPostExecute shows the error popup for a null result
                }

                return jsonObject;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObjectResponse) {
                super.onPostExecute(jsonObjectResponse);
                if (jsonObjectResponse != null) {
                    // The index moves on only after a non-null response, so the next call uploads
                    // the next entry.
                    current_uploading_index++;
                    if (arrayDocuments.size() > current_uploading_index) {
                        uploadMoreAttachments();
                    } else {
                        // The success screen starts in a new task and finishAffinity closes this
                        // one, so back cannot return to the filled form.
                        Intent intent = new Intent(TonicCashActivity.this, CashClaimSuccessActivity.class);
                        intent.putExtra("isHealthWallet", isHealthWallet);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finishAffinity();
                        BaseAPICall.hideProgress();
                    }
                } else {
                    // A null result stops the chain; OK on the popup then closes this task's
                    // activities.
                    BaseAPICall.hideProgress();
                    showAlertPopup("Upload Error", "Oops !!! Something went wrong. Please upload from Tonic Cash History.", true);
                }
            }
        };
        asyncTask.execute();
    }

    /**
     * Back always asks for confirmation, and only "Yes" finishes the screen.
     */
    @Override
    public void onBackPressed() {
        showBackPopup();
    }

    private void showBackPopup() {
        new AlertDialog.Builder(this)
                .setTitle("Warning")
                .setMessage("Your current progress will be lost. Are you sure to go back?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    finish();
                })
                .setNegativeButton("No", (dialog, which) -> {
                    dialog.dismiss();
                })
                .create()
                .show();
    }


    /**
     * Terms checkbox, bound in setView; its listener in onClick sets isTermsChecked.
     */
    CheckBox checkBox_terms_conditions;
}
