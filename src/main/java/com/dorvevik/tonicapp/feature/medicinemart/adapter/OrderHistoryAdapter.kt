/*
 * Lists the member's medicine orders, each showing an id, a formatted date, the status and the
 * payable value. A case-insensitive status match decides whether the cancel link shows. The link
 * calls cancelOrder on the hosting OrderHistoryActivity with the order's order_id. Tapping the row
 * serialises the order with Gson and opens OrderHistoryDetailActivity with it under the
 * "OrderHistory" extra.
 */
package com.dorvevik.tonicapp.feature.medicinemart.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.feature.medicinemart.model.medicine.OrderHistory
import com.dorvevik.tonicapp.feature.medicinemart.ui.medicine.OrderHistoryActivity
import com.dorvevik.tonicapp.feature.medicinemart.ui.medicine.OrderHistoryDetailActivity
import com.dorvevik.tonicapp.shared.util.DateHelper

/**
 * The member's orders. A row opens the order's detail; orders still pending, not submitted or on
 * hold can be cancelled from the row.
 */
class OrderHistoryAdapter(private val context: Context, lang: String) : RecyclerView.Adapter<OrderHistoryAdapter.ViewHolder>() {

    private var orders: List<OrderHistory> = ArrayList()
    /**
     * containsMatchIn matches anywhere in the status, ignoring case. "Pending", "On Hold" and
     * "Payment pending" all show the link, while "Cancelled" does not.
     */
    private val cancellable = Regex("pending|not submitted|hold", RegexOption.IGNORE_CASE)

    fun setData(list: ArrayList<OrderHistory>) {
        orders = list
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtViewOrderId: TextView = view.findViewById(R.id.txtViewOrderId)
        val txtViewDate: TextView = view.findViewById(R.id.txtViewDate)
        val txtViewStatus: TextView = view.findViewById(R.id.txtViewStatus)
        val txtViewTotal: TextView = view.findViewById(R.id.txtViewTotal)
        val txtViewCancel: TextView = view.findViewById(R.id.txtViewCancel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_order_history, parent, false))

    override fun getItemCount() = orders.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val order = orders[position]
        // display_id is shown when present, with the plain id as the fallback.
        holder.txtViewOrderId.text = order.displayId ?: order.id
        holder.txtViewDate.text = DateHelper.formatDate(order.createdAt)
        holder.txtViewStatus.text = order.status
        holder.txtViewTotal.text = order.payableValue
        // Visibility is set on every bind, in both directions, because recycled rows keep the
        // previous order's state. A null status becomes "" and hides the link.
        holder.txtViewCancel.visibility = if (cancellable.containsMatchIn(order.status ?: "")) View.VISIBLE else View.GONE
        // The context must be an OrderHistoryActivity, or the cast throws ClassCastException on
        // click. Cancelling uses order_id, not the displayed id.
        holder.txtViewCancel.setOnClickListener { (context as OrderHistoryActivity).cancelOrder(order.orderId) }
        holder.itemView.setOnClickListener {
            // Gson writes keys by their SerializedName, so the detail screen can rebuild the same
            // OrderHistory from this JSON string with Gson.
            context.startActivity(Intent(context, OrderHistoryDetailActivity::class.java)
                .putExtra("OrderHistory", Gson().toJson(order)))
        }
    }
}
