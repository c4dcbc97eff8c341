/*
 * Lists the member's prescriptions with name, formatted date and details. A row's button draws
 * that row's card into a bitmap and passes it, with the row's current position, to the onSaveShare
 * callback. The adapter keeps the list handed to setData and redraws every row when it changes.
 */
package com.dorvevik.tonicapp.feature.profile.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.feature.profile.model.Prescription
import com.dorvevik.tonicapp.shared.util.DateHelper
import com.dorvevik.tonicapp.shared.util.Util

/** The member's prescriptions; a row's button hands the drawn prescription to [onSaveShare]. */
class PrescriptionAdapter(
    private val context: Context,
    private val onSaveShare: (index: Int, bitmap: Bitmap) -> Unit
) : RecyclerView.Adapter<PrescriptionAdapter.ViewHolder>() {

    /**
     * Starts empty. setData stores the caller's list by reference, not a copy.
     */
    private var prescriptions: List<Prescription> = ArrayList()

    fun setData(list: ArrayList<Prescription>) {
        prescriptions = list
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val card: View = view.findViewById(R.id.cardPrescription)
        val textViewName: TextView = view.findViewById(R.id.textViewName)
        val textViewDate: TextView = view.findViewById(R.id.textViewDate)
        val textViewDetails: TextView = view.findViewById(R.id.textViewDetails)
        val btnSaveShare: View = view.findViewById(R.id.btnSaveShare)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_prescription, parent, false))

    override fun getItemCount() = prescriptions.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val prescription = prescriptions[position]
        holder.textViewName.text = prescription.name
        holder.textViewDate.text = DateHelper.formatDate(prescription.created_at)
        holder.textViewDetails.text = prescription.details
        holder.btnSaveShare.setOnClickListener {
            // Both values are taken at click time. The bitmap captures what the card shows at that
            // moment, and the position can be NO_POSITION (-1) while the layout is changing.
            onSaveShare(holder.adapterPosition, Util.getViewBitmap(holder.card))
        }
    }
}
