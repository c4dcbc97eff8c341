/*
 * Shows the member's name, number and package, and lists the family members fetched from
 * getSubMember. The member and the API client are set up in onCreate before the first fetch and
 * before the receiver is registered. The receiver stays registered until onDestroy, so an add made
 * on AddFamilyMemberActivity reloads the list here while that screen is on top. Each fetch clears
 * the list and rebuilds one TextView per member.
 */
package com.dorvevik.tonicapp.feature.profile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.shared.api.TonicAPICall
import com.dorvevik.tonicapp.shared.extension.Coroutines
import com.dorvevik.tonicapp.shared.model.User
import com.dorvevik.tonicapp.shared.util.Util
import com.dorvevik.tonicapp.ux.Helper.Utility

import kotlinx.android.synthetic.main.activity_profile.*

/**
 * The profile screen: the member's name, number and package, and the family members added, which
 * are loaded again when AddFamilyMemberActivity tells of a new one.
 */
class ProfileActivity : AppCompatActivity(), SubMemberAdded {
    // Both are assigned in onCreate before fetchSubMembers or the receiver can run, so lateinit
    // access is initialised.
    private lateinit var user: User
    private lateinit var tonicAPICall: TonicAPICall

    /** AddFamilyMemberActivity sends BROADCAST_FAMILY_MEMBER_UPDATE after a member is added. */
    private val familyMemberUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            fetchSubMembers()
        }
    }

    // attachBaseContext runs before onCreate, so the wrapped context applies to every resource
    // this screen reads.
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        val tonic_toolbar: Toolbar = findViewById(R.id.tonic_toolbar)
        setSupportActionBar(tonic_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        tonic_toolbar.setNavigationOnClickListener { onBackPressed() }
        Utility.setPageTitle(tonic_toolbar, getString(R.string.profile_title))
        user = User.getSharedPreferencesUser(this)
        tonicAPICall = TonicAPICall(this)
        textViewName.text = user.fullName
        textViewNumber.text = user.msisdn
        // English shows catalogTitle, and every other selected language shows the Bangla title.
        textViewPackage.text = if (User.selectedLanguage(this) == getString(R.string.LANGUAGE_ENGLISH))
            user.userCatalog.catalogTitle else user.userCatalog.catalogTitleBangali
        btnAddFamilyMember.setOnClickListener {
            startActivity(Intent(this, AddFamilyMemberActivity::class.java))
        }
        // Registration follows the user and API setup because onReceive calls fetchSubMembers,
        // which uses both. It is paired with unregisterReceiver in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(familyMemberUpdateReceiver,
            IntentFilter("BROADCAST_FAMILY_MEMBER_UPDATE"))
        fetchSubMembers()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(familyMemberUpdateReceiver)
        super.onDestroy()
    }

    /** One line per family member: the name and the relation as the add screen's list shows it. */
    private fun fetchSubMembers() {
        Coroutines.ioThenMain({ tonicAPICall.getSubMember(user.msisdn) }) { members ->
            if (members == null) return@ioThenMain
            val relationKeys = resources.getStringArray(R.array.relationKey)
            val relations = resources.getStringArray(R.array.relation)
            // Clearing first makes a reload replace the rows rather than append duplicates.
            layoutFamilyMembers.removeAllViews()
            for (i in 0 until members.length()) {
                val member = members.getJSONObject(i)
                // A missing key gives "" through optString. Any key not in relationKey is shown as
                // sent.
                val key = member.optString("relationship_with_parent")
                // relations has the prompt at position 0, so relationKey[k] is relations[k + 1].
                val relation = if (key in relationKeys) relations[relationKeys.indexOf(key) + 1] else key
                val row = TextView(this)
                // When "profile" is missing, the name argument is null and the string format
                // prints it as "null".
                row.text = getString(R.string.profile_family_member,
                    member.optJSONObject("profile")?.optString("full_name"), relation)
                layoutFamilyMembers.addView(row)
            }
        }
    }
}
