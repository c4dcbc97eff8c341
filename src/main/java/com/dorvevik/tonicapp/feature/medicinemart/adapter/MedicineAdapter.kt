/*
 * Lists the chosen medicines with name, price and quantity. The plus, minus and remove buttons do
 * not change any data here. They report a row position and, for plus and minus, a new quantity to
 * MedicineDeliveryActivity. A row changes only after the screen updates its data and calls setData
 * again.
 */
package com.dorvevik.tonicapp.feature.medicinemart.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.feature.medicinemart.model.medicine.Medicine
import com.dorvevik.tonicapp.feature.medicinemart.ui.medicine.MedicineDeliveryActivity

/** The cart: each medicine with its price and quantity; the buttons hand changes to the screen. */
class MedicineAdapter(private val activity: MedicineDeliveryActivity) : RecyclerView.Adapter<MedicineAdapter.ViewHolder>() {

    /**
     * Starts empty. setData keeps the caller's list itself, not a copy.
     */
    private var medicines: List<Medicine> = ArrayList()

    fun setData(list: ArrayList<Medicine>) {
        medicines = list
        // notifyDataSetChanged redraws every row, since nothing tells which lines changed.
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textViewName: TextView = view.findViewById(R.id.textViewName)
        val textViewPrice: TextView = view.findViewById(R.id.textViewPrice)
        val textViewQty: TextView = view.findViewById(R.id.textViewQty)
        val btnPlus: View = view.findViewById(R.id.btnPlus)
        val btnMinus: View = view.findViewById(R.id.btnMinus)
        val btnRemove: View = view.findViewById(R.id.btnRemove)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_medicine, parent, false))

    override fun getItemCount() = medicines.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val medicine = medicines[position]
        holder.textViewName.text = medicine.productName
        holder.textViewPrice.text = medicine.price.toString()
        holder.textViewQty.text = medicine.quantity.toString()
        // The position is read when the button is clicked, so a row that moved after a removal
        // reports its current index. That index can be NO_POSITION (-1) while the layout is
        // changing. The quantity comes from the medicine bound to the row: at 2, plus sends 3 and
        // minus sends 1. At 1, minus sends 0, because the adapter sets no lower bound.
        holder.btnPlus.setOnClickListener { activity.medicineQuantityChanged(holder.adapterPosition, medicine.quantity + 1) }
        holder.btnMinus.setOnClickListener { activity.medicineQuantityChanged(holder.adapterPosition, medicine.quantity - 1) }
        holder.btnRemove.setOnClickListener { activity.medicineDeSelected(holder.adapterPosition) }
    }
}
