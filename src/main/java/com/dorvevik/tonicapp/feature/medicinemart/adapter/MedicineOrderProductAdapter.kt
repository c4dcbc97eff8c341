/*
 * Shows the lines of one order as rows of name, quantity and subtotal. The values are the server's
 * strings, shown without formatting, and rows have no click handling. setData replaces the list
 * and redraws every row.
 */
package com.dorvevik.tonicapp.feature.medicinemart.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.feature.medicinemart.model.medicine.OrderHistory

/** The lines of one order: name, quantity and subtotal. */
class MedicineOrderProductAdapter(private val context: Context) : RecyclerView.Adapter<MedicineOrderProductAdapter.ViewHolder>() {

    /**
     * Starts empty, so the list shows nothing until setData. The list is kept by reference.
     */
    private var products: List<OrderHistory.Product> = ArrayList()

    fun setData(list: List<OrderHistory.Product>) {
        products = list
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textViewName: TextView = view.findViewById(R.id.textViewName)
        val textViewQty: TextView = view.findViewById(R.id.textViewQty)
        val textViewPrice: TextView = view.findViewById(R.id.textViewPrice)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_medicine_order_product, parent, false))

    override fun getItemCount() = products.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textViewName.text = products[position].name
        // qty and subtotal are already strings, so they are set directly. A null field shows an
        // empty view.
        holder.textViewQty.text = products[position].qty
        holder.textViewPrice.text = products[position].subtotal
    }
}
