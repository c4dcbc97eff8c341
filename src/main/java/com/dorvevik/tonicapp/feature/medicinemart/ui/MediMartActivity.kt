/*
 * Sets up the health mart landing screen, with a toolbar and cards that lead to other features.
 * onCreate sets the toolbar and reads the saved user from default shared preferences as JSON, then
 * setUI adds a click listener to each card. The medical device image and the products card open
 * the same health products screen. The claim image and the medicine card open
 * MedicineDeliveryActivity. The package card checks the user before it opens anything. The two
 * prescription cards only show a snackbar.
 */
package com.dorvevik.tonicapp.feature.medicinemart.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.feature.medicinemart.NavMedimart
import com.dorvevik.tonicapp.feature.medicinemart.ui.medicine.MedicineDeliveryActivity
import com.dorvevik.tonicapp.feature.tonic_package.PackageActivity
import com.dorvevik.tonicapp.shared.Constant.K
import com.dorvevik.tonicapp.shared.Constant.KEnum
import com.dorvevik.tonicapp.shared.extension.showSnackBar
import com.dorvevik.tonicapp.shared.model.User
import com.dorvevik.tonicapp.shared.util.Util
import com.dorvevik.tonicapp.ux.Helper.Utility

import kotlinx.android.synthetic.main.activity_medi_mart.*

class MediMartActivity : AppCompatActivity() {

    lateinit var user: User

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_medi_mart)

        // Both branches keep the system bars on screen: older versions clear the fullscreen window
        // flag, newer ones set the visible system UI flag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            this.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }


        setSupportActionBar(tonic_toolbar)
        // The non-null assertions rely on setSupportActionBar having just set this toolbar as the
        // action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        // The toolbar's up arrow does the same as the system back key.
        tonic_toolbar.setNavigationOnClickListener({ onBackPressed() })
        Utility.setPageTitle(tonic_toolbar, getString(R.string.health_mart_landing_title))

        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        user = Gson().fromJson(preferences.getString(getString(R.string.USER), ""), User::class.java)

        setUI()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase))
    }

    /**
     * Set UI.
     *
     */
    fun setUI() {
        // The banner is hidden only when the METONIC channel type's value equals this literal.
        if ("METONICAPP" == KEnum.ChannelType.METONIC.value) {
            tonicBanner.visibility = View.GONE
        }

        // Health Machine Start.
        imageMachine.setOnClickListener {
            startActivity(NavMedimart.showHealthProductsActivity(this, KEnum.VasType.MEDICAL_DEVICE, K.GiftType.MEDICAL_DEVICE))
        }
        // Health Machine End.

        imageClaim.setOnClickListener {
            // The claim image and the medicine card start the same screen.
            val intent = Intent(this, MedicineDeliveryActivity::class.java)
            startActivity(intent)
        }
        cardviewMedicine.setOnClickListener {
            val intent = Intent(this, MedicineDeliveryActivity::class.java)
            startActivity(intent)
        }

        cardviewProducts.setOnClickListener {
            startActivity(NavMedimart.showHealthProductsActivity(this, KEnum.VasType.MEDICAL_DEVICE, K.GiftType.MEDICAL_DEVICE))
        }

        cardviewPackage.setOnClickListener {
            // B2B users and users whose operator matches the NON_GP text get Util.showNoGo instead
            // of the package screen; user is read when the card is tapped.
            if (user.isB2B || user.operator == KEnum.Operator.NON_GP.text) {
                Util.showNoGo(this)
            } else {
                startActivity(Intent(this, PackageActivity::class.java))
            }
        }

        cardviewPrescribedSms.setOnClickListener {
            // These two cards only show a short snackbar and open nothing.
            content.showSnackBar("Coming Soon", Snackbar.LENGTH_SHORT)
        }

        cardviewPrescription.setOnClickListener {
            content.showSnackBar("Coming Soon", Snackbar.LENGTH_SHORT)
        }
    }
}
