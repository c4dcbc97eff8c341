/*
 * Shows one bundle product from the launching intent and lets the user go on to checkout. onCreate
 * reads the intent first, because the toolbar and the content both read the product that step
 * fills. The product's vas_type picks the layout. The home-diagnostics type gets one image and the
 * diagnostics title. Any other type gets the product icon, a vendor image and the diabetes title.
 * Proceed passes the same product and gift type to checkout and closes this screen.
 */
package com.dorvevik.tonicapp.feature.medicinemart.activity

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.squareup.picasso.Picasso
import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.feature.medicinemart.NavMedimart
import com.dorvevik.tonicapp.feature.medicinemart.model.VasProduct
import com.dorvevik.tonicapp.shared.Constant.K
import com.dorvevik.tonicapp.shared.Constant.KEnum
import com.dorvevik.tonicapp.shared.util.Util
import com.dorvevik.tonicapp.ux.Helper.Utility
import kotlinx.android.synthetic.main.activity_mart_confirmation.*

class BundleDetailActivity : AppCompatActivity() {

    private lateinit var vasProduct : VasProduct
    private lateinit var giftType : K.GiftType
    lateinit var gson : Gson

    // Order matters: setupIntent must run before setToolBar and setUI, since both read the
    // lateinit vasProduct and would throw if it were still unset.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mart_confirmation)
        setupIntent()
        setToolBar(getString(R.string.video_confirmations))
        setUI()
    }

    override fun attachBaseContext(newBase: Context) {
        // The context from Util.getLocaleContextWrapper is handed to the framework, so string
        // lookups in this activity go through that wrapped context.
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase))
    }

    private fun setToolBar(title: String)
    {
        val decorView = window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_VISIBLE
        decorView.systemUiVisibility = uiOptions
        setSupportActionBar(tonic_toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            this.title = title
        }
        tonic_toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // The page title set here comes after the action-bar title applied above; any vas_type
        // other than the home-diagnostics text falls to the diabetes title.
        if(vasProduct.vas_type == KEnum.VasType.HOME_DIAGNOSTICS.text)
            Utility.setPageTitle(findViewById(R.id.tonic_toolbar), getString(R.string.diagnostic_details_title))
        else
            Utility.setPageTitle(findViewById(R.id.tonic_toolbar), getString(R.string.diabetes_details_title))
    }

    private fun setupIntent()
    {
        val bundle: Intent? = intent
        if(bundle!=null) {
            // Both extras are required: a missing product or gift-type extra fails the non-null
            // assertion, and a gift-type string naming no K.GiftType constant makes valueOf throw.
            vasProduct = bundle.getParcelableExtra<VasProduct>(NavMedimart.IntentName.VasProduct.name)!!
            giftType = K.GiftType.valueOf(bundle.getStringExtra(NavMedimart.IntentName.GiftType.name)!!)
        }
    }

    private fun setUI()
    {
        textTitle.text = vasProduct.product_name
        productDetailsContent.text = vasProduct.about
        textPrice.text = "৳${vasProduct.price}"

        // The struck-through old price appears only when additional_info and slashed_price are
        // both non-null; otherwise the view keeps the visibility set in the layout.
        vasProduct.additional_info?.slashed_price?.apply {
            val slashedPrice = this.toInt()
            textPriceSlashed?.apply {
                visibility = View.VISIBLE
                this.text = applicationContext.resources?.getString(R.string.health_bundle_text_price_old, slashedPrice.toString())
                paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
            }
        }

        if(vasProduct.vas_type == KEnum.VasType.HOME_DIAGNOSTICS.text)
        {
            imageDiaMedicine.visibility = View.GONE
            health_bundle_image.visibility = View.VISIBLE
            Picasso.get()
                .load(vasProduct.images.icon)
                .into(health_bundle_image)
        }
        else{
            health_bundle_image.visibility = View.VISIBLE
            imageDiaMedicine.visibility = View.VISIBLE
            Picasso.get()
                .load(vasProduct.images.icon)
                .into(imageDiaMedicine)
            Picasso.get()
                .load(vasProduct.additional_info?.vendor_image)
                .into(health_bundle_image)
        }

        // finish() after starting checkout removes this screen, so going back from checkout skips
        // it.
        btnProceed.setOnClickListener{
            startActivity(NavMedimart.showMartCheckoutActivity(this, vasProduct, giftType))
            finish()
        }
    }


}
