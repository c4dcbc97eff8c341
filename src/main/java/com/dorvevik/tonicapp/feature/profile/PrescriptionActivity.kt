/*
 * Shows the stored user's prescriptions for a chosen date range and lets each one be saved to the
 * device gallery or shared as a PNG. onCreate decodes a JSON User from default shared preferences,
 * builds two date pickers that default to the last 30 days, and fetches that range; each accepted
 * date pick tightens the other picker's limit and fetches again. When the adapter hands back a row
 * index and its bitmap, the bitmap is cached as a PNG, exposed through a FileProvider URI, and a
 * dialog offers save or share. A save without write access parks the bitmap and its metadata in
 * fields until the permission callback runs.
 */
package com.dorvevik.tonicapp.feature.profile

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.feature.profile.adapter.PrescriptionAdapter
import com.dorvevik.tonicapp.feature.profile.model.Prescription
import com.dorvevik.tonicapp.shared.api.BaseAPICall
import com.dorvevik.tonicapp.shared.api.TonicAPICall
import com.dorvevik.tonicapp.shared.extension.Coroutines
import com.dorvevik.tonicapp.shared.model.User
import com.dorvevik.tonicapp.shared.util.DateHelper
import com.dorvevik.tonicapp.shared.util.Util
import com.dorvevik.tonicapp.shared.view.ShowMessage
import com.dorvevik.tonicapp.ux.Helper.Utility
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_prescription.*

import pl.tajchert.nammu.Nammu
import pl.tajchert.nammu.PermissionCallback

class PrescriptionActivity : AppCompatActivity(), DatePickerDialog.OnDateSetListener{
    /**
     * Decoded from preferences in onCreate; its msisdn is sent with every prescription request.
     */
    private lateinit var user: User
    private var gson: Gson = Gson()
    private lateinit var tonicAPICall: TonicAPICall
    /**
     * The range bounds are set by loadDatePicker before the first fetch, and onDateSet keeps
     * fromDate strictly before toDate.
     */
    private lateinit var fromDate: Date
    private lateinit var toDate: Date
    private lateinit var fromDatePickerDialog: DatePickerDialog
    private lateinit var toDatePickerDialog: DatePickerDialog
    private lateinit var adapter: PrescriptionAdapter
    /**
     * Replaced by a new list on each successful fetch, so the row indices the adapter reports
     * match the list last given to setData.
     */
    private lateinit var prescriptions: ArrayList<Prescription>
    /**
     * Holds a pending save while the storage permission is requested; shareMeta is assigned in the
     * same branch, so a non-null bitmap comes with metadata.
     */
    private var shareBitmap: Bitmap? = null
    private var shareMeta: String? = null

    /**
     * Receives the permission result from Nammu and finishes the parked save when access is
     * granted.
     */
    private val permissionCallback = object : PermissionCallback {
        override fun permissionGranted() {
            Log.d("permissionCallback","permissionCallback")
            if (shareBitmap != null) {
                saveImage(shareBitmap!!, this@PrescriptionActivity, "metlife", shareMeta!!)
            }
        }

        override fun permissionRefused() {
            Toast.makeText(this@PrescriptionActivity,"Access not granted",Toast.LENGTH_SHORT).show()

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prescription)
        setToolbar()

        tonicAPICall = TonicAPICall(this)

        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this)
        val userSt = sharedPrefs.getString(getString(R.string.USER), "")
        user = Gson().fromJson(userSt, User::class.java)

        // Nammu must be initialised here, before any checkPermission call in the save path.
        Nammu.init(this)
        Nammu.getGrantedPermissions()

        // Order matters: loadDatePicker sets fromDate and toDate, and setUI creates the adapter
        // the fetch response writes into.
        loadDatePicker()
        setUI()
        fetchPrescriptions(fromDate,toDate)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase))
    }

    /**
     * Forwarding the result to Nammu is what lets it call permissionCallback.
     */
    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    private fun setToolbar(){
        // Below Jelly Bean the fullscreen flag is cleared; on later versions the system UI flags
        // are reset to visible.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            val decorView = window.decorView
            val uiOptions = View.SYSTEM_UI_FLAG_VISIBLE
            decorView.systemUiVisibility = uiOptions
        }
        setSupportActionBar(tonic_toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        tonic_toolbar.setNavigationOnClickListener { _ ->
            this.onBackPressed()
        }

        Utility.setPageTitle(tonic_toolbar, getString(R.string.prescription_landing_title))
        Utility.setPageTitle(tonic_toolbar, getString(R.string.prescribed_medicine_title))
    }

    private fun setUI(){
        edtTextFromDate.setOnClickListener {
            // Both pickers are shown under the same fragment tag; onDateSet tells them apart by
            // reference, not by tag.
            fromDatePickerDialog.show(fragmentManager, "Datepickerdialog")
        }

        edtTextToDate.setOnClickListener {
            toDatePickerDialog.show(fragmentManager, "Datepickerdialog")
        }

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this)

        // The callback gets a row index and that row's bitmap, caches the bitmap to get a
        // shareable URI, and opens the save-or-share dialog only when caching succeeded.
        adapter = PrescriptionAdapter(this,{index,bitmap ->
            val selectedItem = prescriptions[index]
            // created_at and id are concatenated as they stand, and the result becomes the PNG
            // file name in both the cache and the public Pictures folder.
            val metaData = selectedItem.created_at + selectedItem.id
            val uri = getUriOfBitmap(metaData,bitmap)
            if (uri != null) {
                saveOrShare(bitmap,uri,metaData)
                // Redraws the tapped row after the dialog is shown.
                adapter.notifyItemChanged(index)
            }
        })

        recyclerView.adapter = adapter
    }

    /**
     * Share uses the cache URI directly; save writes immediately when storage is mounted and
     * permission is held, otherwise it stores the bitmap and metadata and asks for permission.
     */
    private fun saveOrShare(bitmap: Bitmap,uri: Uri,metaData: String){

        AlertDialog.Builder(this)
                .setTitle(getString(R.string.prescription_save) + " " + getString(R.string.or) + " " +
                        getString(R.string.prescription_share))
                .setMessage("")
                .setNeutralButton(getString(R.string.prescription_share)) { _, _ ->
                    shareImageUri(uri)
                }
                .setPositiveButton(getString(R.string.prescription_save)) { _, _ ->
                    if (isExternalStorageWritable()) {
                        saveImage(bitmap, this,"metlife",metaData)
                    } else {
                        shareBitmap = bitmap
                        shareMeta = metaData
                        setPermissionChecker()
                    }
                }
                .show()
    }


    private fun setPermissionChecker() {

        val permissions = arrayOf(WRITE_EXTERNAL_STORAGE)

        // A request is made only when the permission is missing; if it is already held, this
        // method does nothing and no save happens.
        if (!Nammu.checkPermission(permissions[0])) {
            if (shouldRequest(permissions[0])) {
                Nammu.askForPermission(this, permissions, permissionCallback)
            } else {
                Nammu.askForPermission(this, permissions, permissionCallback)
            }
        }
    }

    private fun shouldRequest(permission: String): Boolean {
        return Nammu.shouldShowRequestPermissionRationale(this, permission)
    }

    private fun shareImageUri(uri: Uri) {
        // The read grant lets the receiving app open the FileProvider content URI, and the
        // image/png type matches how getUriOfBitmap encodes the file.
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.type = "image/png"
        startActivity(intent)
    }


    private fun saveImage(finalBitmap: Bitmap, context: Context, folderName: String,metaData: String) {

        // On Q and later the image goes through MediaStore: inserted as pending under
        // Pictures/folderName, written, then marked not pending so the gallery shows it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = contentValues().apply {
                put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/$folderName")
                put(MediaStore.Images.Media.IS_PENDING, true)
            }

            val uri: Uri? = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            if (uri != null) {
                saveImageToStream(finalBitmap, context.contentResolver.openOutputStream(uri))
                values.put(MediaStore.Images.Media.IS_PENDING, false)
                context.contentResolver.update(uri, values, null, null)
            }
        } else {
            // Before Q the PNG is written straight into the public Pictures folder; a file with
            // the same metadata name is overwritten.
            val directory = File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).toString() + File.separator + folderName)

            if (!directory.exists()) {
                directory.mkdirs()
            }
            val fileName = metaData + ".png"
            val file = File(directory, fileName)
            saveImageToStream(finalBitmap, FileOutputStream(file))
            if (file.absolutePath != null) {
                val values = contentValues()
                values.put(MediaStore.Images.Media.DATA, file.absolutePath)
                // .DATA is deprecated in API 29
                if (Nammu.checkPermission(WRITE_EXTERNAL_STORAGE))
                    context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            }
        }

        Toast.makeText(applicationContext, getString(R.string.prescription_save_message),Toast.LENGTH_LONG) .show()
    }

    /**
     * Builds the shared MediaStore columns for both save paths; callers add the path columns.
     */
    private fun contentValues(): ContentValues {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        // DATE_ADDED is in seconds and DATE_TAKEN in milliseconds, so a clock of 1,700,000,000,123
        // ms stores 1,700,000,000 and 1,700,000,000,123.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
        return values
    }

    private fun saveImageToStream(bitmap: Bitmap, outputStream: OutputStream?) {
        // A null stream, for example when openOutputStream returns null, skips the write without
        // an error.
        if (outputStream != null) {
            try {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                outputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Writes the bitmap to cacheDir/images/<metaData>.png and returns a content URI from
     * FileProvider using the authority string resource; an IOException yields null, which makes
     * the caller skip the dialog.
     */
    private fun getUriOfBitmap(metaData: String,image:Bitmap): Uri? {
        val imagesFolder = File(cacheDir, "images")
        var uri: Uri? = null
        try {
            imagesFolder.mkdirs()
            val file = File(imagesFolder, "$metaData.png")
            val stream = FileOutputStream(file)
            image.compress(Bitmap.CompressFormat.PNG, 90, stream)
            stream.flush()
            stream.close()
            uri = FileProvider.getUriForFile(this, getString(R.string.authorities), file)
        } catch (e: IOException) {}

        return uri
    }

    //===================================== Save Image =========================
    /* Checks if external storage is available for read and write */
    private fun isExternalStorageWritable(): Boolean {
        // Returns true only when storage is mounted and the write permission is granted; false
        // sends saveOrShare down the permission-request branch.
        val permissions = arrayOf(WRITE_EXTERNAL_STORAGE)

        val state = Environment.getExternalStorageState()
        if (Environment.MEDIA_MOUNTED == state && Nammu.checkPermission(permissions[0])) {
            return true
        }
        return false
    }

    //===================================== Prescription Calender =========================

    private fun loadDatePicker(){
        // Both pickers open on today's date.
        val calendar = Calendar.getInstance()

        fromDatePickerDialog = DatePickerDialog.newInstance(
                this@PrescriptionActivity,
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH])

        fromDatePickerDialog.version = DatePickerDialog.Version.VERSION_2
        fromDatePickerDialog.accentColor = resources.getColor(R.color.colorTonicYellow)
        fromDatePickerDialog.setTitle(getString(R.string.appointment_book_now_date_picker_title))
        fromDatePickerDialog.setOkText(getString(R.string.OK))
        fromDatePickerDialog.setCancelText(R.string.CANCEL)
        fromDatePickerDialog.setOkColor(resources.getColor(R.color.colorTonicBlue))
        fromDatePickerDialog.setCancelColor(resources.getColor(R.color.colorTonicBlue))

        toDatePickerDialog = DatePickerDialog.newInstance(
                this@PrescriptionActivity,
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH])

        toDatePickerDialog.version = DatePickerDialog.Version.VERSION_2
        toDatePickerDialog.accentColor = resources.getColor(R.color.colorTonicYellow)
        toDatePickerDialog.setTitle(getString(R.string.appointment_book_now_date_picker_title))
        toDatePickerDialog.setOkText(getString(R.string.OK))
        toDatePickerDialog.setCancelText(R.string.CANCEL)
        toDatePickerDialog.setOkColor(resources.getColor(R.color.colorTonicBlue))
        toDatePickerDialog.setCancelColor(resources.getColor(R.color.colorTonicBlue))
        // The end picker cannot go past today.
        toDatePickerDialog.maxDate = calendar

        // Default range: toDate is now and fromDate is 30 days earlier, so opening on any day
        // shows the previous 30 days.
        toDate = Date()
        edtTextToDate.setText(DateHelper.toDateString(toDate))

        val endCalendar = Calendar.getInstance()
        endCalendar.time = Date()
        endCalendar.add(Calendar.DAY_OF_YEAR,-30)
        fromDate = endCalendar.time
        edtTextFromDate.setText(DateHelper.toDateString(fromDate))

        val minDate = Calendar.getInstance()
        minDate.time = fromDate
        // The end picker cannot go before the start date, and the start picker below cannot go
        // past the end date.
        toDatePickerDialog.minDate = minDate

        val maxDate = Calendar.getInstance()
        maxDate.time = toDate
        fromDatePickerDialog.maxDate = maxDate
    }


    /**
     * Widens the dates to cover from midnight of the first day to 23:59:00 of the last before
     * sending them with the user's msisdn.
     */
    fun fetchPrescriptions(fromDate: Date, toDate: Date){
        val startDate = DateHelper.formatDateServer(fromDate)+ " 00:00:00"
        val endDate = DateHelper.formatDateServer(toDate) + " 23:59:00"
        // The progress indicator stays up until the response block runs, which hides it before
        // inspecting the result.
        BaseAPICall.showProgress(this)
        Coroutines.ioThenMain({
            tonicAPICall.getPrescriptions(user.msisdn,startDate,endDate)
        },{json->
            BaseAPICall.hideProgress()
            // A null response changes nothing on screen besides hiding the progress indicator.
            if (json != null) {
                Log.d("fetchPrescriptions",json.toString())
                // optBoolean gives false when the error key is absent, so only an explicit true
                // error takes the else branch.
                if(!json.optBoolean("error")) {
                    val prescriptionList = json.optJSONArray("prescriptions").toString()
                    val prescriptionData: Array<Prescription> = gson.fromJson(prescriptionList, Array<Prescription>::class.java)
                    val fetchedPrescriptions = prescriptionData.toList()
                    prescriptions = ArrayList()
                    prescriptions.addAll(fetchedPrescriptions)
                    adapter.setData(prescriptions)
                    // An empty list hides the recycler and shows the no-prescription text; a
                    // non-empty list does the reverse.
                    if (fetchedPrescriptions.isNotEmpty()) {
                        findViewById<TextView>(R.id.textViewNoPrescription).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.textViewNoPrescription).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    }
                }else{
                    // On a server error only the empty-state text is shown; the recycler keeps its
                    // earlier visibility and data.
                    findViewById<TextView>(R.id.textViewNoPrescription).visibility = View.VISIBLE
                }
            }

        })
    }

    /**
     * Serves both pickers; the picked date parts are joined as day/month/year text (monthOfYear is
     * zero-based, so 0 becomes 1), passed through DateHelper, shown in the field and parsed into
     * the Date compared against the other bound.
     */
    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {

        if (view == fromDatePickerDialog){
            val formatedDate = DateHelper.formatDateServer(dayOfMonth.toString() + "/" + (monthOfYear + 1) + "/" + year)
            val pickedDate = DateHelper.toDate(formatedDate)
            // A start date must fall strictly before toDate; otherwise a snackbar asks for another
            // date and nothing changes.
            if(pickedDate < toDate){
                fromDate = pickedDate
                edtTextFromDate.setText(formatedDate)


                val minDate = Calendar.getInstance()
                minDate.time = fromDate
                toDatePickerDialog.minDate = minDate

                // The end picker's minimum is moved first, then the list is fetched for the new
                // range.
                fetchPrescriptions(fromDate,toDate)
            } else {
                ShowMessage.showSnackBar(getString(R.string.prescription_select_another_date), container, Snackbar.LENGTH_LONG)
            }
        }

        if (view == toDatePickerDialog){
            val formatedDate = DateHelper.formatDateServer(dayOfMonth.toString() + "/" + (monthOfYear + 1) + "/" + year)
            val pickedDate = DateHelper.toDate(formatedDate)

            // An end date equal to or after fromDate is accepted, then the start picker's maximum
            // is moved and the list is fetched again.
            if(pickedDate >= fromDate){
                toDate = pickedDate
                edtTextToDate.setText(formatedDate)

                val maxDate = Calendar.getInstance()
                maxDate.time = toDate
                fromDatePickerDialog.maxDate = maxDate

                fetchPrescriptions(fromDate,toDate)
            }else{
                ShowMessage.showSnackBar(getString(R.string.prescription_select_another_date), container, Snackbar.LENGTH_LONG)
            }
        }

    }


}
