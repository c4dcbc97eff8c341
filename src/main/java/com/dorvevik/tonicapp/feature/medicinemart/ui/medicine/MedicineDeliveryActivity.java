/*
 * Builds and submits a medicine delivery order: the user fills billing fields, picks a district
 * and area from spinners, and opens SelectMedicineFragment to choose medicines, while the public
 * medicineSelected, medicineQuantityChanged and medicineDeSelected methods change the cart.
 * Prescription photos are attached by hand or, when the PRESCRIPTION extra is set, replaced by a
 * snapshot of the doctor's prescription layout. setPriceView turns the cart and the optional gift
 * into the shared fields cartTotal, discountValue, deliveryChargeFreePaid (through
 * setDeliveryCharge) and payableValue, which checkout reads later. onCreate must read the intent
 * extras before setView, which branches on isFromChat, and setView must run before getDistrict,
 * whose setDistrict fills the district spinner. Districts, areas, the VAS product and checkout
 * each run in an AsyncTask and write back on the main thread; a successful checkout leads to the
 * payment screen.
 */
package com.dorvevik.tonicapp.feature.medicinemart.ui.medicine;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.gift.NavGift;
import com.dorvevik.tonicapp.feature.gift.model.Gift;
import com.dorvevik.tonicapp.feature.live_doctor.model.Meta;
import com.dorvevik.tonicapp.feature.medicinemart.NavMedimart;
import com.dorvevik.tonicapp.feature.medicinemart.adapter.MedicineAdapter;
import com.dorvevik.tonicapp.feature.medicinemart.model.VasProduct;
import com.dorvevik.tonicapp.feature.medicinemart.model.medicine.Medicine;
import com.dorvevik.tonicapp.feature.payment.Helper.NavPayment;
import com.dorvevik.tonicapp.feature.payment.Helper.PaymentURLGenerator;
import com.dorvevik.tonicapp.feature.payment.model.Order;
import com.dorvevik.tonicapp.feature.payment.model.PaymentPackage;
import com.dorvevik.tonicapp.shared.Constant.ActivityK;
import com.dorvevik.tonicapp.shared.Constant.K;
import com.dorvevik.tonicapp.shared.Constant.KEnum;
import com.dorvevik.tonicapp.shared.api.BaseAPICall;
import com.dorvevik.tonicapp.shared.api.NavigatorAPICall;
import com.dorvevik.tonicapp.shared.api.TonicAPICall;
import com.dorvevik.tonicapp.shared.extension.FormatWithLocale;
import com.dorvevik.tonicapp.shared.model.District;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.model.activity.Activityinfo;
import com.dorvevik.tonicapp.shared.util.DateHelper;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Activity.TonicApplication;
import com.dorvevik.tonicapp.ux.Adapters.ImagesAdapter;
import com.dorvevik.tonicapp.ux.Fragment.DataWebViewDialog;
import com.dorvevik.tonicapp.ux.Fragment.FeedbackFragmentDialogue;
import com.dorvevik.tonicapp.ux.Fragment.ReportProblemDialog;
import com.dorvevik.tonicapp.ux.Helper.ActivityHelper;
import com.dorvevik.tonicapp.ux.Helper.Utility;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;
import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

public class MedicineDeliveryActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    private static final int PICK_IMAGE_ID = 234;
    public String currentLanguage;
    SharedPreferences.Editor sh_editor;
    SharedPreferences preferences;
    TextView txtViewTotal, textViewTotalNet, txtViewDrName, txtViewDrTitleOne, txtViewDrTitleTwo, textViewMinAmountError, textViewMaxAmountError;
    Button btnOrder, btnAddMedicine, btnAttach;
    TextInputLayout inputLayoutName, inputLayoutEmail, inputLayoutAddress, inputLayoutDob;
    EditText edtTextName, edtTextEmail, edtTextAddress, edtTextDob;
    RecyclerView rvMedicine;
    GridView gridViewPrescription;
    TextView txtViewAttach;
    RadioButton radioButtonGenderMale, radioButtonGenderFemale, radioButtonGenderOther;
    CardView layoutApplyPromoCode, cardViewCall;
    LinearLayout layoutMetonicDiscount;
    TextView textViewTNC, txtViewDiscountAmount;
    CheckBox checkBoxHealthMartTerms;
    LinearLayout layoutPrices, layoutPriceTop;
    TextView textViewAttachImageError;
    User mUser;
    Gson gson;
    TextView txtViewSubtotal, txtViewDiscount, txtViewDeliveryFee;
    /**
     * Running cart figures, rebuilt from scratch by setPriceView; checkout and the payment URL
     * read them as they stand when used, so they reflect the last recomputation.
     */
    double cartTotal, payableValue;
    /**
     * discountValue is the money taken off the cart; discountPercentage is set to the gift's raw
     * value whatever its type, so for a fixed-amount gift it holds an amount, and checkout sends
     * it truncated to an int.
     */
    double discountValue = 0, discountPercentage = 0;
    MedicineAdapter medicineAdapter;
    Spinner spinnerArea, spinnerDistrict;
    ArrayAdapter<String> arrayAdapterArea, arrayAdapterDistrict;
    String[] areas, districts;
    ArrayList<Medicine> selectedMedicines;
    SelectMedicineFragment customDialog;
    boolean isFromChat;
    LinearLayout layoutPrescription, layoutAttach;
    String drName;
    Gift gift;
    /**
     * minimumSaleAmount starts at 0; a gift with a non-zero minimum raises it, and
     * validateCheckout forces it to 200 on the matching channel.
     */
    double minimumSaleAmount, freeDeliveryAmount;
    RadioGroup radioButtonGender;
    /**
     * Delivery fee added to payableValue; reset to 0 at the start of each setPriceView and then
     * set by setDeliveryCharge from the selected district.
     */
    double deliveryChargeFreePaid;
    DatePickerDialog dobDatePickerDialog;
    /**
     * Area objects from the last getMedicineAreas response; entry i here is area spinner position
     * i + 1 because of the prepended placeholder.
     */
    JSONArray jsonArrayArea;
    /**
     * Districts from the preferences cache or the district API; district spinner position p maps
     * to entry p - 1.
     */
    ArrayList<District> districtList;
    ArrayList<VasProduct> vasProducts;
    /**
     * First product of the medicine VAS list; its vendor goes into the checkout request and its
     * name and code into the payment URL.
     */
    VasProduct vasProduct;
    /**
     * District id taken from the selected entry's meta; -1 means none chosen yet, which
     * setDeliveryCharge treats as the Dhaka fee.
     */
    int selectedDistrictId = -1;
    /**
     * Area id from the area spinner; stays 0 when no area is picked and is then sent as 0.
     */
    int selectedAreaId = 0;
    TonicAPICall tonicAPICall;
    NavigatorAPICall navigatorAPICall;
    ImagesAdapter imagesAdapter;
    /**
     * Bitmaps uploaded with the order: picked photos, or in chat mode a single snapshot of the
     * prescription layout.
     */
    ArrayList<Bitmap> arrayAttachments;
    TextView txtViewDrugs;
    String doctorAvatarUrl;
    String doctorRegistrationNumber;
    CircleImageView imageViewDr;
    String prescription;
    /**
     * Gender sent with the order; kept in step with the radio group and left as other until a
     * button is checked.
     */
    String mGender = "other";
    private PaymentPackage mPaymentPackage;

    /**
     * Hides the soft keyboard through the window token of the focused view; does nothing when no
     * view has focus.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getWindow().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_delivery);

        // Installs keyboard-hiding touch listeners over the whole layout tree before the other
        // views are wired.
        setupUI(findViewById(R.id.parent));

        // Before Jelly Bean the fullscreen flag is cleared; on later releases the system UI
        // visibility flags are reset to visible instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }

        Toolbar toolbar = findViewById(R.id.tonic_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar up arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        Utility.setPageTitle(toolbar, getString(R.string.place_order));

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        sh_editor = preferences.edit();
        currentLanguage = User.selectedLanguage(MedicineDeliveryActivity.this);

        gson = new Gson();

        // The stored user JSON must be present: setView and getVasProducts read fields of mUser
        // without checking it.
        String userStr = preferences.getString(getString(R.string.USER), "");
        String payment = getIntent().getStringExtra("PAYMENT");
        // The PAYMENT extra is parsed with Gson; a missing extra gives a null mPaymentPackage.
        mPaymentPackage = gson.fromJson(payment, PaymentPackage.class);
        mUser = gson.fromJson(userStr, User.class);

        tonicAPICall = new TonicAPICall(this);
        navigatorAPICall = new NavigatorAPICall(this);

        // Both lists exist before setView, so the click handlers and the price code never see them
        // as null.
        arrayAttachments = new ArrayList<>();
        selectedMedicines = new ArrayList<>();

        // Chat extras are read before setView, which picks the prescription or the attachment
        // layout from isFromChat.
        if (getIntent() != null) {
            isFromChat = getIntent().getBooleanExtra("PRESCRIPTION", false);

            if (isFromChat) {
                drName = getIntent().getStringExtra("doctor_name");
                prescription = getIntent().getStringExtra("message_text");
                doctorRegistrationNumber = getIntent().getStringExtra("doctor_registration_number");
                doctorAvatarUrl = getIntent().getStringExtra("doctor_avatar_url");
            }
        }

        setView();

        // Runs after setView because setDistrict installs an adapter on spinnerDistrict.
        getDistrict();

        // Loads vasProduct asynchronously; until it arrives, the promo-code tap is ignored and
        // checkout stops with an error toast.
        getVasProducts(mUser.msisdn, KEnum.VasType.MEDICINE.getText());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so every resource lookup in this activity goes
        // through the wrapped context.
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.medicine_delivery_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the history, report and feedback entries; any other item goes to the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.history) {
            startActivity(new Intent(this, OrderHistoryActivity.class));
            return true;
        }

        if (id == R.id.report) {
            new ReportProblemDialog(this).show();
            return true;
        }

        if (id == R.id.feedback) {
            new FeedbackFragmentDialogue(this).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds every view, wires all listeners and prefills the form; relies on isFromChat, the chat
     * extras and mUser already being set by onCreate.
     */
    private void setView() {
        txtViewDiscountAmount = findViewById(R.id.txtViewDiscountAmount);
        edtTextName = findViewById(R.id.edtTextName);
        edtTextAddress = findViewById(R.id.edtTextAddress);
        edtTextDob = findViewById(R.id.edtTextDob);
        edtTextEmail = findViewById(R.id.edtTextEmail);
        rvMedicine = findViewById(R.id.rvMedicine);
        gridViewPrescription = findViewById(R.id.gridViewPrescription);
        btnAttach = findViewById(R.id.btnAttach);
        btnOrder = findViewById(R.id.btnOrder);
        btnAddMedicine = findViewById(R.id.btnAddMedicine);
        txtViewAttach = findViewById(R.id.txtViewAttach);
        spinnerArea = findViewById(R.id.spinnerArea);
        spinnerDistrict = findViewById(R.id.spinnerDistrict);
        txtViewSubtotal = findViewById(R.id.txtViewSubtotal);
        txtViewDeliveryFee = findViewById(R.id.txtViewDeliveryFee);
        txtViewDiscount = findViewById(R.id.txtViewDiscount);
        txtViewTotal = findViewById(R.id.textViewTotal);
        textViewTotalNet = findViewById(R.id.textViewTotalNet);
        textViewAttachImageError = findViewById(R.id.textViewAttachImageError);
        textViewMinAmountError = findViewById(R.id.textViewMinAmountError);
        textViewMaxAmountError = findViewById(R.id.textViewMaxAmountError);
        layoutPrices = findViewById(R.id.layoutPrices);
        layoutPriceTop = findViewById(R.id.layoutPriceTop);
        cardViewCall = findViewById(R.id.cardViewCall);
        layoutAttach = findViewById(R.id.layoutAttach);

        // The medicine list and the attachment grid each get their own adapter, refreshed later
        // through setData.
        medicineAdapter = new MedicineAdapter(this);
        rvMedicine.setLayoutManager(new LinearLayoutManager(this));
        rvMedicine.setAdapter(medicineAdapter);

        imagesAdapter = new ImagesAdapter(this);
        gridViewPrescription.setAdapter(imagesAdapter);
        inputLayoutName = findViewById(R.id.inputLayoutName);
        inputLayoutEmail = findViewById(R.id.inputLayoutEmail);
        inputLayoutAddress = findViewById(R.id.inputLayoutAddress);
        inputLayoutDob = findViewById(R.id.inputLayoutDob);

        layoutPrescription = findViewById(R.id.layoutPrescription);
        txtViewDrugs = findViewById(R.id.txtViewDrugs);
        txtViewDrName = findViewById(R.id.txtViewDrName);
        txtViewDrTitleOne = findViewById(R.id.txtViewDrTitleOne);
        txtViewDrTitleTwo = findViewById(R.id.txtViewDrTitleTwo);
        imageViewDr = findViewById(R.id.imageViewDr);

        radioButtonGender = findViewById(R.id.radioButtonGender);
        radioButtonGenderMale = findViewById(R.id.radioButtonGenderMale);
        radioButtonGenderFemale = findViewById(R.id.radioButtonGenderFemale);
        radioButtonGenderOther = findViewById(R.id.radioButtonGenderOther);

        layoutApplyPromoCode = findViewById(R.id.layoutApplyPromoCode);
        textViewTNC = findViewById(R.id.textViewTNC);
        checkBoxHealthMartTerms = findViewById(R.id.checkBoxHealthMartTerms);
        layoutMetonicDiscount = findViewById(R.id.layoutMetonicDiscount);

        layoutApplyPromoCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until getVasProducts has stored a product, because the gift chooser is
                // started with it.
                if (vasProduct == null) return;
                Log.d("layoutApplyPromoCode", vasProduct.getVas_code());
                // Request code 0 is what onActivityResult treats as a gift result; every other
                // code goes to the image picker.
                startActivityForResult(NavGift.INSTANCE.showGiftChooserActivity(MedicineDeliveryActivity.this, vasProduct, K.GiftType.MEDICINE_DELIVERY), 0);
            }
        });

        // When the channel value equals this literal, both the promo-code card and the discount
        // layout are hidden.
        if ("METONICAPP".equals(KEnum.ChannelType.METONIC.getValue())) {
            layoutApplyPromoCode.setVisibility(View.GONE);
            layoutMetonicDiscount.setVisibility(View.GONE);
        }

        TextView txtViewCall = findViewById(R.id.txtViewCall);
        // Fills the call label with the customer care number held by the application object.
        txtViewCall.setText(FormatWithLocale.INSTANCE.withString(this, getString(R.string.CALL_789), TonicApplication.tonicApplication.getCustomerCareNumber()));

        btnAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error is shown once 3 or more attachments exist; below that a photo is picked.
                if (arrayAttachments.size() >= 3) {
                    textViewAttachImageError.setVisibility(View.VISIBLE);
                } else {
                    Log.d("btnAttach", "SIZE: " + arrayAttachments.size());
                    textViewAttachImageError.setVisibility(View.GONE);
                    // pickImage asks for storage permission first when it is not yet granted.
                    pickImage();
                }
            }
        });

        // Dials customer care with the formatted dial string.
        cardViewCall.setOnClickListener(v -> Utility.callCustomerCare(FormatWithLocale.INSTANCE.withString(this, getString(R.string.PACKAGE_DIAL_789), TonicApplication.tonicApplication.getCustomerCareNumber()), this));

        btnAddMedicine.setOnClickListener(v -> {
            // A new dialog instance on each tap; medicineSelected dismisses whichever instance
            // customDialog holds.
            customDialog = new SelectMedicineFragment(this);
            customDialog.show();
        });

        // Position 0 is the "not set" placeholder that setDistrict prepends, so districtList is
        // indexed at position - 1. Choosing the placeholder sets the fee to 0 but leaves
        // selectedDistrictId unchanged. Checkout rejects position 0 anyway, and -1 when no
        // districts loaded.
        spinnerDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // A real district sets selectedDistrictId, reloads the area list and recomputes the
            // fee and totals. A null meta throws NullPointerException before anything is stored,
            // and the swallowed exception leaves the previous district in force.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // Only the fee label changes here; the total labels keep their values until
                    // setPriceView runs again.
                    deliveryChargeFreePaid = 0;
                    txtViewDeliveryFee.setText(deliveryChargeFreePaid + "");
                } else {
                    try {
                        Meta meta = districtList.get(position - 1).getMeta();
                        selectedDistrictId = meta.getBm_id();
                        getMedicineAreas(selectedDistrictId);
                        setDeliveryCharge();
                        setPriceView();
                    } catch (NullPointerException npe) {

                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder leaves selectedAreaId at its previous value.
                if (position == 0) return;

                try {
                    // Offset by one for the placeholder that getMedicineAreas prepends; optInt
                    // gives 0 when the object has no id.
                    JSONObject area = jsonArrayArea.getJSONObject(position - 1);
                    selectedAreaId = area.optInt("id");
                } catch (JSONException je) {
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // All validation and submission go through validateCheckout.
        btnOrder.setOnClickListener(v -> validateCheckout());

        if (isFromChat) {
            // Chat mode shows the doctor's prescription and hides manual attachment, since
            // checkout snapshots this layout as the attachment.
            layoutPrescription.setVisibility(View.VISIBLE);
            layoutAttach.setVisibility(View.GONE);
            txtViewDrName.setText(drName);
            txtViewDrugs.setText(prescription);

            // The registration number is shown only when it is non-empty and not the literal text
            // null.
            if (doctorRegistrationNumber != null && !doctorRegistrationNumber.isEmpty() && !doctorRegistrationNumber.equalsIgnoreCase("null")) {
                txtViewDrTitleOne.setText(doctorRegistrationNumber);
            }
            // A null or empty avatar URL falls back to the default profile drawable; otherwise
            // Picasso loads the URL and shows that drawable while loading.
            if (doctorAvatarUrl != null) {
                if (!doctorAvatarUrl.isEmpty()) {
                    Picasso.get()
                            .load(doctorAvatarUrl)
                            .fit()
                            .placeholder(R.drawable.profile_image)
                            .into(imageViewDr);
                } else {
                    imageViewDr.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.profile_image, null));
                }
            } else {
                imageViewDr.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.profile_image, null));
            }

        } else {
            layoutPrescription.setVisibility(View.GONE);
            layoutAttach.setVisibility(View.VISIBLE);
        }

        initDatePickerDialog();

        // Maps the checked button id to the gender string; any other id, including -1 when the
        // check is cleared, gives other.
        radioButtonGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == radioButtonGenderMale.getId()) {
                    mGender = "male";
                } else if (i == radioButtonGenderFemale.getId()) {
                    mGender = "female";
                } else {
                    mGender = "other";
                }
            }
        });

        textViewTNC.setOnClickListener(v -> {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int deviceWidth = dm.widthPixels;
            int deviceHeight = dm.heightPixels;

            // Multiplying by 7 and dividing by 7 leaves the full width, e.g. 1080 stays 1080.
            int dialogWidth = deviceWidth * 7 / 7;

            // Opens the terms page for this key in a web view dialog and sizes its window once it
            // is shown.
            DataWebViewDialog cdd = new DataWebViewDialog(this, "purchase-terms-condition-banglameds");
            cdd.show();
            cdd.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        });

        // Prefills name, email and address from the stored user; null fields leave the inputs
        // empty.
        if (mUser.fullName != null)
            edtTextName.setText(mUser.fullName);

        if (mUser.email != null)
            edtTextEmail.setText(mUser.email);

        if (mUser.homeAddress != null)
            edtTextAddress.setText(mUser.homeAddress);
    }

    /**
     * Public hook that ticks the terms box, the first thing validateCheckout checks.
     */
    public void aggredToTerms(){
        checkBoxHealthMartTerms.setChecked(true);
    }

    private void initDatePickerDialog() {

        // Tapping the date field opens the prepared picker; the chosen date comes back through
        // onDateSet.
        edtTextDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dobDatePickerDialog.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        Calendar now = Calendar.getInstance();
        // The picker opens on today's date, and this activity receives its callback.
        dobDatePickerDialog = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH) // Inital day selection
        );
        // The maximum is today, so no future birth date can be chosen.
        dobDatePickerDialog.setMaxDate(now);
        dobDatePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
        dobDatePickerDialog.setAccentColor(getResources().getColor(R.color.colorTonicYellow));
        dobDatePickerDialog.setTitle(getString(R.string.appointment_book_now_date_picker_title));
        dobDatePickerDialog.setOkText(getString(R.string.OK));
        dobDatePickerDialog.setCancelText(R.string.CANCEL);
        dobDatePickerDialog.setOkColor(getResources().getColor(R.color.colorTonicBlue));
        dobDatePickerDialog.setCancelColor(getResources().getColor(R.color.colorTonicBlue));
    }

    /**
     * Opens the medicine picker as a titleless, full-width, centered dialog with a transparent
     * background, unlike the plain show used by the add button.
     */
    public void showCustomDialog() {
        customDialog = new SelectMedicineFragment(this);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = customDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setGravity(Gravity.CENTER);
        customDialog.show();
    }

    /**
     * Stores a gift returned by the chooser, shows its notice, may raise the minimum and reprices.
     * Example: a percentage gift of 10 shows the notice with 10 and %, a fixed one with the
     * currency string. A minimum order value of 0 leaves minimumSaleAmount as it was.
     */
    private void setDiscountAmount(Gift gift) {
        if (gift == null) return;
        this.gift = gift;
        if (this.gift.getGift_value().getValue_type().equals(K.DiscountValueType.Percentage.text)) {
            txtViewDiscountAmount.setText(getResources().getString(R.string.gift_amount_notice_text, this.gift.getGift_value().getValue(), "%"));
        } else if (this.gift.getGift_value().getValue_type().equals(K.DiscountValueType.FixedAmount.text)) {
            txtViewDiscountAmount.setText(getResources().getString(R.string.gift_amount_notice_text, this.gift.getGift_value().getValue(), getResources().getString(R.string.tk)));
        }
        txtViewDiscountAmount.setVisibility(View.VISIBLE);
        if (this.gift.getEligibility_configs().getMin_order_value() != 0)
            minimumSaleAmount = this.gift.getEligibility_configs().getMin_order_value();
        setPriceView();
    }

    /**
     * Walks the view tree recursively: each view that is not an EditText hides the keyboard on
     * touch, while EditText views only lose focus.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> {
                try {
                    Util.hideSoftKeyboard(this);
                } catch (Exception ignore) {
                }
                // Returning false leaves the touch unconsumed, so clicks and scrolling still reach
                // the view.
                return false;
            });
        }
        if (view instanceof EditText) {
            view.clearFocus();
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {

        // Code 0 is the gift chooser started from the promo card; a cancel or a null intent keeps
        // the current gift.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK && intent != null) {
                setDiscountAmount(intent.getParcelableExtra(NavMedimart.IntentName.Gift.name()));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);

            // Every other result goes to EasyImage, which calls back here when media were picked.
            new EasyImage.Builder(this).build().handleActivityResult(requestCode, resultCode, intent, this, new DefaultCallback() {

                @Override

                public void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source) {

                    // Each pick replaces the earlier attachments, so after this callback the list
                    // holds one image.
                    arrayAttachments.clear();

                    // Only the first picked file is used; it is decoded and scaled down through
                    // Util.scaleDown before display and upload.
                    Bitmap bitmap = BitmapFactory.decodeFile(imageFiles[0].getFile().getAbsolutePath());

                    arrayAttachments.add(Util.scaleDown(bitmap, 600, false));

                    imagesAdapter.setData(arrayAttachments);

                    // Updates the hint text, grid visibility and grid height for the new list.
                    toggleAttachmentInfoView(arrayAttachments);

                    textViewAttachImageError.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Checks run in a fixed order and stop at the first failure: terms, name, email format (only
     * if an email was entered), district, address, attachments, a non-empty cart, channel minimum,
     * gift limits, then the loaded delivery product. Only then is the product list built and the
     * order sent.
     */
    private void validateCheckout() {
        if (!checkBoxHealthMartTerms.isChecked()) {
            Toast.makeText(this, getString(R.string.please_accept_terms), Toast.LENGTH_LONG).show();
            return;
        }

        // A name of only whitespace counts as empty; requestFocus also asks for the keyboard when
        // the field takes focus.
        if (edtTextName.getText().toString().trim().isEmpty()) {
            inputLayoutName.setError(getString(R.string.profile_enter_name));
            requestFocus(edtTextName);
            return;
        } else {
            inputLayoutName.setErrorEnabled(false);
        }

        // Email is optional: only a non-empty value must pass Util.isValidEmailAddress.
        if (!edtTextEmail.getText().toString().trim().isEmpty()) {
            if (!Util.isValidEmailAddress(edtTextEmail.getText().toString().trim())) {
                Log.i("email", "email error");
                inputLayoutEmail.setError(getString(R.string.profile_enter_email));
                requestFocus(edtTextEmail);
                return;
            } else {
                Log.i("email", "email good");
                inputLayoutEmail.setErrorEnabled(false);
            }
        }

        if (spinnerDistrict.getSelectedItemPosition() <= 0) {
            Toast.makeText(this, getString(R.string.district_missing), Toast.LENGTH_LONG).show();
            return;
        }

        // The address must be non-blank after trimming.
        if (edtTextAddress.getText().toString().trim().isEmpty()) {
            inputLayoutAddress.setError(getString(R.string.medicine_delivery_address_hint));
            requestFocus(edtTextAddress);
            return;
        } else {
            inputLayoutAddress.setErrorEnabled(false);
        }

        // doctor create prescription view, in a list of its own each time: a repeated tap neither
        // adds it again nor changes the list an earlier upload still reads
        if (isFromChat) {
            // Replaces any picked photos; Util.getViewBitmap captures the layout as currently
            // drawn.
            Bitmap bm = Util.getViewBitmap(layoutPrescription);
            arrayAttachments = new ArrayList<>(Arrays.asList(bm));
        }

        // Exactly three attachments pass here, while the attach button already refuses a new pick
        // once three exist.
        if (arrayAttachments.size() > 3) {
            textViewAttachImageError.setVisibility(View.VISIBLE);
            return;
        } else {
            textViewAttachImageError.setVisibility(View.GONE);
        }

        // An empty cart reuses the max-amount error view for its message.
        if (selectedMedicines.size() == 0) {
            textViewMaxAmountError.setText(getString(R.string.medicine_add_error));
            textViewMaxAmountError.setVisibility(View.VISIBLE);
            return;
        } else {
            textViewMaxAmountError.setVisibility(View.GONE);
        }

        // On the matching channel the minimum is forced to 200 whatever the gift says, so a cart
        // of 150 is rejected, and the gift check below then also compares against 200.
        if (KEnum.ChannelType.METONIC.getValue() == "METONICAPP"){
            minimumSaleAmount = 200;
            if (cartTotal < minimumSaleAmount) {
                textViewMinAmountError.setText(getString(R.string.medicine_total_amount_error));
                textViewMinAmountError.setVisibility(View.VISIBLE);
                return;
            } else {
                textViewMinAmountError.setVisibility(View.GONE);
            }
        }

        // With a gift, the cart must lie within its limits: below minimumSaleAmount, or above a
        // non-zero maximum, stops checkout. Example: minimum 500 and a cart of 450 show the error
        // with 500.
        if (gift != null) {
            if (cartTotal < minimumSaleAmount) {
                textViewMinAmountError.setText(getString(R.string.medicine_total_amount_error) + " " + minimumSaleAmount);
                textViewMinAmountError.setVisibility(View.VISIBLE);
                return;
            } else {
                textViewMinAmountError.setVisibility(View.GONE);
            }

            if (gift != null) {
                if (gift.getEligibility_configs().getMax_order_value() != 0) {
                    if (cartTotal > gift.getEligibility_configs().getMax_order_value()) {
                        textViewMaxAmountError.setText(getString(R.string.medicine_max_amount_error) + " " + this.gift.getEligibility_configs().getMax_order_value());
                        textViewMaxAmountError.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        textViewMaxAmountError.setVisibility(View.GONE);
                    }
                }
            }
        }

        // checkoutOrder reads the vendor from vasProduct, so the order cannot go ahead until
        // getVasProducts has filled it.
        if (vasProduct == null) {
            Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            return;
        }

        JSONArray products = new JSONArray();
        // A US-locale formatter keeps a dot as decimal separator; pattern 0.# gives at most one
        // decimal, e.g. 12.5 × 3 gives 37.5 and 10 × 2 gives 20.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        formatter.applyPattern("0.#");

        // Each cart item becomes one JSON product with a per-item discount of 0; a JSONException
        // drops that item but the order still goes out.
        for (int i = 0; i < selectedMedicines.size(); i++) {
            JSONObject object = new JSONObject();
            try {
                Medicine medicine = selectedMedicines.get(i);
                double price = medicine.getPrice();
                int quantity = medicine.getQuantity();
                double subTotal = price * quantity;

                object.put("id", medicine.getProductId());
                object.put("name", medicine.getProductName());
                object.put("qty", String.valueOf(medicine.getQuantity()));
                object.put("subtotal", formatter.format(subTotal));
                object.put("type", medicine.getType());
                object.put("sku", medicine.getSku());
                object.put("price", medicine.getPrice());
                object.put("discount", "0");
                products.put(object);
            } catch (JSONException jsone) {
            }
        }

        // The discount type defaults to the fixed-amount value and takes the gift's type when a
        // gift is applied.
        String value_type = KEnum.GiftValueType.FixedAmount.getValue();

        if (gift != null) {
            value_type = gift.getGift_value().getValue_type();
        }

        //Show progress bar
        BaseAPICall.showProgress(this);
        // Amounts come from the last setPriceView: the payable value floored to an int (245.75
        // gives 245), the delivery fee and discount percentage truncated, the cart total and
        // discount sent as doubles. The progress shown above is hidden in checkoutOrder's
        // onPostExecute.
        checkoutOrder(
                edtTextName.getText().toString().trim(),
                edtTextEmail.getText().toString(),
                edtTextAddress.getText().toString().trim(),
                edtTextDob.getText().toString(),
                mGender,
                Integer.toString(selectedDistrictId),
                Integer.toString(selectedAreaId),
                mUser.msisdn,
                Double.toString(cartTotal),
                "please deliver as soon as possible",
                products,
                Integer.toString((int) discountPercentage),
                Integer.toString((int) Math.floor(payableValue)),
                Double.toString(discountValue),
                Integer.toString((int) deliveryChargeFreePaid),
                value_type,
                arrayAttachments);

        // The ordered-medicine activity record is created as soon as the request starts, before
        // the server has answered.
        Activityinfo activityinfo = new Activityinfo();
        activityinfo.setTitle("");
        ActivityHelper.createActivity(this, mUser.msisdn, activityinfo , ActivityK.TONIC_APP.name(), ActivityK.app_medicine_ordered.name());
    }

    /**
     * Opens the EasyImage chooser at once when storage write permission is granted, otherwise
     * after Nammu reports it granted; a refusal does nothing.
     */
    private void pickImage() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            new EasyImage.Builder(this).build().openChooser(this);
        } else {
            Nammu.askForPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                @Override
                public void permissionGranted() {
                    new EasyImage.Builder(MedicineDeliveryActivity.this).build().openChooser(MedicineDeliveryActivity.this);
                }

                @Override
                public void permissionRefused() {
                }
            });
        }
    }

    /**
     * Sizes the grid from the first item's measured height plus 30 px, and up to three items use
     * one row. Example: 7 items give 7 / 3 = 2.33, rows 2, remainder 0.33 > 0, so 3 rows and a
     * height of 3 × h + 30.
     */
    private void setImageDynamicHeight(GridView mGridView) {
        if (arrayAttachments.size() == 0) {
            return;
        }

        ListAdapter mGridAdapter = mGridView.getAdapter();
        if (mGridAdapter == null) {
            return;
        }
        int items = mGridAdapter.getCount();
        int rows = 0;

        // Every cell is assumed to be as tall as the first one.
        View item = mGridAdapter.getView(0, null, mGridView);
        item.measure(0, 0);
        int totalHeight = item.getMeasuredHeight();
        if (items > 3) {
            float x = items / 3.0F;
            rows = (int) (x);
            x -= rows;
            if (x > 0) {
                rows += 1;
            }
            totalHeight *= rows;
        }
        ViewGroup.LayoutParams params = mGridView.getLayoutParams();
        params.height = totalHeight + 30;
        mGridView.setLayoutParams(params);

    }

    /**
     * Sets the window to keep the keyboard hidden, toggles off an implicitly shown keyboard and
     * also hides it through the focused view's token.
     */
    private void hideFocus() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);


        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm1 = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm1.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Adds a picked medicine, or, when an equal one is already in the cart, raises that entry's
     * quantity by one instead of adding a duplicate, e.g. 2 becomes 3. Then reprices and refreshes
     * the list. Any exception, such as a null customDialog, is swallowed and leaves the cart as
     * far as it got.
     */
    public void medicineSelected(Medicine medicine) {
        hideFocus();
        hideKeyboard(this);
        try {
            customDialog.dismiss();
            if (selectedMedicines.size() > 0) {
                // contains and indexOf rely on Medicine's equals to recognise the same product.
                if (!selectedMedicines.contains(medicine)) {
                    selectedMedicines.add(medicine);
                } else {
                    int position = selectedMedicines.indexOf(medicine);
                    // The stored entry's quantity is the base, not the incoming object's.
                    medicine = selectedMedicines.get(position);
                    medicineQuantityChanged(position, medicine.getQuantity() + 1);
                }
            } else {
                selectedMedicines.add(medicine);
            }

            setPriceView();
            medicineAdapter.setData(selectedMedicines);
            Log.d("1medicineSelected", medicine.getProductName());
            Log.d("2medicineSelected", "" + selectedMedicines.size());
        } catch (Exception e) {
        }
    }

    /**
     * Recomputes all totals from the cart and the gift. Example: 100 × 2 + 50 × 1 gives a cart of
     * 250; a 10 percent gift gives 25, capped to 20 by a max_amount of 20; payable is 230 plus the
     * district fee. With an empty cart only the button text and price layouts change, and the
     * figures keep their old values.
     */
    private void setPriceView() {
        if (selectedMedicines.size() > 0) {
            btnAddMedicine.setText(getString(R.string.medicine_add_another));
            layoutPriceTop.setVisibility(View.VISIBLE);
            layoutPrices.setVisibility(View.VISIBLE);

            // Every figure is reset first so repeated calls never accumulate.
            cartTotal = 0;
            payableValue = 0;
            discountValue = 0;
            deliveryChargeFreePaid = 0;
            for (int i = 0; i < selectedMedicines.size(); i++) {
                Medicine medicine = selectedMedicines.get(i);
                double price = medicine.getPrice();
                int quantity = medicine.getQuantity();
                cartTotal += (price * quantity);
            }

            // Apply Gift
            if (gift != null) {
                discountPercentage = gift.getGift_value().getValue();
                if (gift.getGift_value().getValue_type().equals(K.DiscountValueType.Percentage.text)) {
                    discountValue = (gift.getGift_value().getValue() * cartTotal) / 100;
                } else if (gift.getGift_value().getValue_type().equals(K.DiscountValueType.FixedAmount.text)) {
                    discountValue = gift.getGift_value().getValue();
                }

                // A max_amount of 0 means no cap.
                if (gift.getGift_value().getMax_amount() != 0) {
                    if (discountValue > gift.getGift_value().getMax_amount()) {
                        discountValue = gift.getGift_value().getMax_amount();
                    }
                }
            }

            // The fee comes from the selected district and the gift, after the reset above left it
            // at 0.
            setDeliveryCharge();

            txtViewDeliveryFee.setText(deliveryChargeFreePaid + "");
            payableValue = cartTotal - discountValue;

            // A discount at or above the cart makes the goods free: payable 0 and discount equal
            // to the cart, e.g. a fixed 300 on 250 shows 250 off.
            if (payableValue <= 0) {
                payableValue = 0;
                discountValue = cartTotal;
            }

            // The fee is added after clamping, so it is still charged when the goods are free.
            payableValue += deliveryChargeFreePaid;

            Log.d("1 payableValue", "cartTotal: " + cartTotal + " minimumSaleAmount: " + minimumSaleAmount);
            // Show errors when the cart total is outside the gift's order limits
            if (gift != null) {
                if (cartTotal < minimumSaleAmount) {
                    textViewMinAmountError.setText(getString(R.string.medicine_total_amount_error) + " " + minimumSaleAmount);
                    textViewMinAmountError.setVisibility(View.VISIBLE);
                } else {
                    textViewMinAmountError.setVisibility(View.GONE);
                }

                if (gift.getEligibility_configs() != null) {
                    if (gift.getEligibility_configs().getMax_order_value() != 0) {
                        if (cartTotal > gift.getEligibility_configs().getMax_order_value()) {
                            textViewMaxAmountError.setText(getString(R.string.medicine_max_amount_error) + " " + this.gift.getEligibility_configs().getMax_order_value());
                            textViewMaxAmountError.setVisibility(View.VISIBLE);
                        } else {
                            textViewMaxAmountError.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // Values are rounded to two decimals through a US-locale format and parsed back, e.g.
            // 33.333 gives 33.33; the dot separator keeps parseDouble working.
            DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            formatter.applyPattern("#.##");

            payableValue = Double.parseDouble(formatter.format(payableValue));
            discountValue = Double.parseDouble(formatter.format(discountValue));
            cartTotal = Double.parseDouble(formatter.format(cartTotal));
            payableValue = Double.parseDouble(formatter.format(payableValue));

            txtViewDiscount.setText(discountValue + "");
            textViewTotalNet.setText(payableValue + "");
            txtViewTotal.setText(cartTotal + "");
        } else {
            btnAddMedicine.setText(getString(R.string.medicine_add_medicine));
            layoutPriceTop.setVisibility(View.GONE);
            layoutPrices.setVisibility(View.GONE);
        }
    }

    /**
     * Looks for the district whose meta id equals selectedDistrictId: a name containing dhaka in
     * any case gets the Dhaka fee, any other the Other fee, taken from the gift's delivery options
     * when a gift is set, else from the fixed enum. When no district has that id, the fee stays as
     * it was.
     */
    private void setDeliveryCharge() {
        for (int i = 0; i < districtList.size(); i++) {
            // A NullPointerException from a missing meta, name or gift delivery option skips that
            // district and the loop goes on.
            try {
                District district = districtList.get(i);
                if (selectedDistrictId != -1) {
                    if (district.getMeta().getBm_id() == selectedDistrictId) {
                        if (district.getName().toLowerCase().contains("dhaka")) {
                            if (gift != null) {
                                deliveryChargeFreePaid = gift.getDelivery_opts().getDelivery_fee().getDhaka();
                            } else {
                                deliveryChargeFreePaid = KEnum.FixedDeliveryFee.DHAKA.getValue();
                            }
                        } else {
                            if (gift != null) {
                                deliveryChargeFreePaid = gift.getDelivery_opts().getDelivery_fee().getOther();
                            } else {
                                deliveryChargeFreePaid = KEnum.FixedDeliveryFee.OTHER.getValue();
                            }
                        }
                    }
                } else {
                    // With no district chosen, every pass sets the Dhaka fee, and on the matching
                    // channel it then becomes 0.
                    if (gift != null) {
                        deliveryChargeFreePaid = gift.getDelivery_opts().getDelivery_fee().getDhaka();
                    } else {
                        deliveryChargeFreePaid = KEnum.FixedDeliveryFee.DHAKA.getValue();
                    }

                    if (KEnum.ChannelType.METONIC.getValue() == "METONICAPP"){
                        deliveryChargeFreePaid = 0;
                    }
                }

            } catch (NullPointerException npe) {

            }
        }
        // With an empty list the loop does nothing and the label shows the current fee.
        txtViewDeliveryFee.setText(deliveryChargeFreePaid + "");
    }

    /**
     * Removes by list position; when the cart becomes empty, setPriceView hides the price layouts.
     */
    public void medicineDeSelected(int position) {
        selectedMedicines.remove(position);
        medicineAdapter.setData(selectedMedicines);
        setPriceView();
    }

    /**
     * Quantity 0 removes the item, any other value replaces its quantity; medicineSelected uses
     * this to increment entries already in the cart.
     */
    public void medicineQuantityChanged(int position, int quantity) {

        if (quantity == 0) {
            selectedMedicines.remove(position);
        } else {
            selectedMedicines.get(position).setQuantity(quantity);
        }
        medicineAdapter.setData(selectedMedicines);
        setPriceView();
    }

    /**
     * Sets the grid height to a fixed 95 px per selected medicine, e.g. 4 medicines give 380;
     * returns early with an empty cart or no adapter.
     */
    private void setMedicineDynamicHeight(GridView mGridView) {
        if (selectedMedicines.size() == 0) {
            return;
        }

        ListAdapter mGridAdapter = mGridView.getAdapter();
        if (mGridAdapter == null) {
            return;
        }

        int totalHeight = 95 * selectedMedicines.size();

        ViewGroup.LayoutParams params = mGridView.getLayoutParams();
        params.height = totalHeight;
        mGridView.setLayoutParams(params);

    }

    /**
     * Takes over the given list as the attachment list: an empty list shows the hint text and the
     * attachment error, a non-empty one shows the grid. The resize that follows returns early for
     * an empty list.
     */
    public void toggleAttachmentInfoView(ArrayList<Bitmap> arrayAttachments) {
        this.arrayAttachments = arrayAttachments;
        if (arrayAttachments.size() > 0) {
            txtViewAttach.setVisibility(View.GONE);
            gridViewPrescription.setVisibility(View.VISIBLE);
            textViewAttachImageError.setVisibility(View.GONE);
        } else {
            txtViewAttach.setVisibility(View.VISIBLE);
            gridViewPrescription.setVisibility(View.GONE);
            textViewAttachImageError.setVisibility(View.VISIBLE);
        }
        setImageDynamicHeight(gridViewPrescription);
    }

    /**
     * Uses the district list cached in preferences; only an empty cache, with [] as the default,
     * triggers a network fetch, whose result is cached and then shown. Once cached, the list is
     * not fetched again here.
     */
    private void getDistrict() {

        String districtsStr = preferences.getString(getString(R.string.DISTRICT_BANGLAMEDS), "[]");

        Type type = new TypeToken<ArrayList<District>>() {
        }.getType();

        districtList = gson.fromJson(districtsStr, type);
        if (!districtList.isEmpty()) {
            setDistrict();
        } else {
            new AsyncTask<Void, Void, JSONArray>() {

                @Override
                protected JSONArray doInBackground(Void... params) {

                    JSONArray response = null;

                    try {
                        // An IOException leaves response null; onPostExecute then throws at
                        // toString and its catch leaves the district spinner without entries.
                        response = navigatorAPICall.getDistricts(KEnum.Vendor.BANGLAMEDS.getValue());
                    } catch (IOException ie) {
                    }

                    return response;
                }

                @Override
                protected void onPostExecute(JSONArray response) {
                    super.onPostExecute(response);
                    try {
                        Log.d("getMedicineAreas", response.toString());
                        Type type = new TypeToken<ArrayList<District>>() {
                        }.getType();

                        districtList = gson.fromJson(response.toString(), type);

                        // Caching before setDistrict lets later launches skip the network call.
                        sh_editor.putString(getString(R.string.DISTRICT_BANGLAMEDS), gson.toJson(districtList));
                        sh_editor.apply();

                        setDistrict();
                    } catch (Exception e) {
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

            }.execute();
        }
    }

    /**
     * Builds the spinner labels from district names with the not-set placeholder at position 0, so
     * spinner position p is districtList entry p - 1, then selects the entry whose text equals
     * mUser.district.
     */
    private void setDistrict() {
        districts = new String[districtList.size()];

        for (int i = 0; i < districtList.size(); i++) {
            District medicineDistrict = districtList.get(i);
            districts[i] = medicineDistrict.getName();
        }
        List<String> list = new LinkedList<String>(Arrays.asList(districts));
        list.add(0, getString(R.string.profile_not_set));

        districts = list.toArray(new String[list.size()]);

        arrayAdapterDistrict = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, districts);
        spinnerDistrict.setAdapter(arrayAdapterDistrict);

        int spinnerPosition = arrayAdapterDistrict.getPosition(mUser.district);
        spinnerDistrict.setSelection(spinnerPosition);
    }

    /**
     * Fetches the areas of a district and rebuilds the area spinner with the placeholder first;
     * jsonArrayArea keeps the raw objects for the area listener's position - 1 lookup.
     */
    private void getMedicineAreas(final int districtId) {

        new AsyncTask<Void, Void, JSONArray>() {

            JSONArray response = null;

            @Override
            protected JSONArray doInBackground(Void... params) {

                try {
                    response = tonicAPICall.getMedicineArea(districtId);
                } catch (IOException ie) {
                }

                return response;
            }

            @Override
            protected void onPostExecute(JSONArray response) {
                super.onPostExecute(response);
                try {
                    // A null response throws at this log call and the catch swallows it, so the
                    // previous area list stays.
                    Log.d("getMedicineAreas", response.toString());
                    if (response != null) {
                        jsonArrayArea = response;

                        areas = new String[jsonArrayArea.length()];

                        for (int i = 0; i < jsonArrayArea.length(); i++) {
                            JSONObject area = jsonArrayArea.getJSONObject(i);
                            areas[i] = area.optString("name");
                        }
                        List<String> list = new LinkedList<String>(Arrays.asList(areas));
                        list.add(0, getString(R.string.profile_not_set));

                        areas = list.toArray(new String[list.size()]);

                        arrayAdapterArea = new ArrayAdapter<String>(MedicineDeliveryActivity.this,
                                android.R.layout.simple_spinner_dropdown_item, areas);
                        // selectedAreaId is not cleared here, so it keeps the id picked under the
                        // previous district until another area is chosen.
                        spinnerArea.setAdapter(arrayAdapterArea);
                    }

                } catch (Exception e) {
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

        }.execute();
    }

    /**
     * Posts the order with the medicine type, the vendor of vasProduct and the bitmaps. On a
     * success flag it builds the payment URL and opens the general payment screen for the returned
     * order id; a null response or a false flag only hides the progress.
     */
    private void checkoutOrder(final String billing_name, final String billing_email, final String billing_address,
                               final String dob, final String gender, final String billing_district,
                               final String billing_area, final String billing_mobile, final String cart_total,
                               final String order_comment,
                               final JSONArray products, final String discount_percentage, final String payable_value,
                               final String discount_value, final String delivery_charge, final String discount_type,
                               final ArrayList<Bitmap> bitmaps) {

        new AsyncTask<Void, Void, JSONObject>() {

            @Override

            protected JSONObject doInBackground(Void... params) {

                JSONObject response = null;

                try {

                    response = tonicAPICall.martCheckout(
                            billing_name,
                            billing_email,
                            billing_address,
                            dob,
                            gender,
                            KEnum.VasType.MEDICINE.getText(),
                            "",
                            vasProduct.getVendor(),
                            billing_district,
                            billing_area,
                            billing_mobile,
                            cart_total,
                            order_comment,
                            products,
                            discount_percentage,
                            payable_value,
                            discount_value,
                            delivery_charge,
                            discount_type,
                            bitmaps
                    );

                } catch (IOException ie) {
                }

                return response;
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                super.onPostExecute(response);
                // Hidden on every outcome, matching the showProgress call in validateCheckout.
                BaseAPICall.hideProgress();
                if (response != null) {
                    try {
                    if (response.optBoolean("success")) {
                        String discount_type = "";

                        String couponCode = "";
                        String coupon_code_type = "";
                        // Coupon code, coupon type and discount type stay empty unless a gift is
                        // applied.
                        if (gift != null) {
                            couponCode = gift.getGift_code();
                            coupon_code_type = gift.getGift_type();
                            discount_type = gift.getGift_value().getValue_type();
                        }

                        // The order id is read from data.id; a missing data object throws, which
                        // the catch below logs.
                        String orderId = response.optJSONObject("data").optString("id");

                        // The URL uses the activity's current fields, not the values passed in:
                        // the cart total is cut to an int and printed as a double, e.g. 250.75
                        // gives 250.0; payable is floored and the discount rounded up, e.g. 20.4
                        // gives 21.
                        String paymentUrl = PaymentURLGenerator.Companion.generate(
                                getString(R.string.payment_gateway_url),
                                mUser.msisdn,
                                orderId,
                                Double.toString((int) cartTotal),
                                Integer.toString((int) Math.floor(payableValue)),
                                Integer.toString((int) Math.ceil(discountValue)),
                                discount_type,
                                vasProduct.getProduct_name(),
                                "",
                                "",
                                vasProduct.getVas_code(),
                                KEnum.VasType.MEDICINE.getText(),
                                couponCode,
                                coupon_code_type,
                                "0",
                                Integer.toString((int) deliveryChargeFreePaid),
                                getString(R.string.payment_code));

                        // The payment screen gets the unrounded cart total, e.g. 250.75, together
                        // with the URL and the product.
                        Intent intent = NavPayment.Companion.showGeneralPaymentActivity(
                                getApplicationContext(),
                                Double.toString(cartTotal),
                                paymentUrl,
                                vasProduct,
                                new Order(
                                        orderId
                                ),
                                null,
                                null);
                        startActivity(intent);

                    }
                } catch (Exception e) {
                    Log.d("checkoutOrder", e.getLocalizedMessage());
                }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

        }.execute();
    }

    /**
     * Forces the keyboard visible only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Only the birth date picker is handled. Months arrive zero-based, hence the + 1: 5 March 1990
     * becomes 5/3/1990 before DateHelper.formatDateServer converts it for the field.
     */
    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        if (dialog == dobDatePickerDialog) {
            String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;

            date = DateHelper.formatDateServer(date);

            edtTextDob.setText(date);
        }
    }

    /**
     * Loads the products for this VAS type. The first entry becomes vasProduct, which is null
     * until the response arrives, or stays null when it has no data. The promo-code click and the
     * order check for that null.
     */
    private void getVasProducts(final String msisdn, final String vasType) {
        new AsyncTask<Void, Void, JSONObject>() {

            @Override

            protected JSONObject doInBackground(Void... params) {

                JSONObject response = null;

                try {

                    response = tonicAPICall.getVasproducts(msisdn, vasType);

                } catch (IOException ie) {
                }

                return response;
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                super.onPostExecute(response);
                // A null response or an error flag leaves vasProduct unchanged.
                if (response != null) {
                    Log.d("getVasProducts", response.toString());
                    if (response.optBoolean("error")) {
                        Log.d("getVasProducts", "Error getting VasProducts list");
                    } else if (response.optJSONArray("data") != null && response.optJSONArray("data").length() > 0) {
                        // Gson maps the data array to products, and only the first one is kept as
                        // vasProduct.
                        VasProduct[] products = gson.fromJson(response.optJSONArray("data").toString(), VasProduct[].class);
                        vasProducts = new ArrayList<>();
                        vasProducts.addAll(Arrays.asList(products));

                        vasProduct = vasProducts.get(0);
                        Log.d("getVasProducts", vasProduct.getVas_code());
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

        }.execute();
    }

}
