/*
 * Loads the user's gifts of the requested type and lists them with their code, value and unit.
 * Picking one returns it to the caller with RESULT_OK and closes the screen. The fetch runs on an
 * IO thread, and the result is parsed and shown on the main thread.
 */
package com.dorvevik.tonicapp.feature.gift

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.feature.gift.model.Gift
import com.dorvevik.tonicapp.feature.medicinemart.NavMedimart
import com.dorvevik.tonicapp.shared.Constant.K
import com.dorvevik.tonicapp.shared.api.TonicAPICall
import com.dorvevik.tonicapp.shared.extension.Coroutines
import com.dorvevik.tonicapp.shared.model.User
import com.dorvevik.tonicapp.ux.Helper.Utility
import kotlinx.android.synthetic.main.activity_gift_chooser.*

/** Lists the member's gifts of one type; a tap hands the chosen gift back to the caller. */
class GiftChooserActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gift_chooser)
        setSupportActionBar(tonic_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        tonic_toolbar.setNavigationOnClickListener { onBackPressed() }
        Utility.setPageTitle(tonic_toolbar, getString(R.string.gift_choose_title))

        // The user is stored as Gson JSON under the USER key in the default shared preferences.
        val user = Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(this)
            .getString(getString(R.string.USER), ""), User::class.java)
        // The caller must put the GiftType name, as NavGift.showGiftChooserActivity does, or
        // valueOf or !! throws.
        val giftType = K.GiftType.valueOf(intent.getStringExtra(NavMedimart.IntentName.GiftType.name)!!)
        Coroutines.ioThenMain({ TonicAPICall(this).getGifts(user.msisdn, giftType) }) { json ->
            val gifts = Gson().fromJson(json?.optJSONArray("data")?.toString() ?: "[]", Array<Gift>::class.java)
            textViewNoGift.visibility = if (gifts.isEmpty()) View.VISIBLE else View.GONE
            listViewGift.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, gifts.map {
                // A Percentage gift shows a "%" unit, and any other value type shows the taka
                // text.
                val unit = if (it.gift_value.value_type == K.DiscountValueType.Percentage.text) "%" else getString(R.string.tk)
                it.gift_code + " - " + getString(R.string.gift_amount_notice_text, it.gift_value.value, unit)
            })
            listViewGift.setOnItemClickListener { _, _, position, _ ->
                setResult(Activity.RESULT_OK, Intent().putExtra(NavMedimart.IntentName.Gift.name, gifts[position]))
                finish()
            }
        }
    }
}
