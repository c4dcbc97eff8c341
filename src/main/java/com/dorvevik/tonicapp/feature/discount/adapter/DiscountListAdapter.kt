/*
 * Binds Discount items to rows inflated from layout, which a subclass can override to reuse the
 * same binding with another row design. setData swaps in a whole new list and redraws every row.
 * Each bind picks the en or bn texts by comparing language with LANGUAGE_ENGLISH, and a tap passes
 * that row's Discount to onClick.
 */
package com.dorvevik.tonicapp.feature.discount.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.feature.discount.model.Discount

/** Discount rows (logo, name, address, offer) in the user's language; a tap hands the discount on. */
open class DiscountListAdapter(
    private val context: Context,
    private val language: String,
    private val onClick: (Discount) -> Unit
) : RecyclerView.Adapter<DiscountListAdapter.Holder>() {

    private var discounts = ArrayList<Discount>()
    protected open val layout = R.layout.row_discount_list

    fun setData(list: ArrayList<Discount>) {
        // The caller's list is stored as is, not copied.
        discounts = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = discounts.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(layout, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val discount = discounts[position]
        // Any language other than LANGUAGE_ENGLISH falls back to the bn texts.
        val english = language == context.getString(R.string.LANGUAGE_ENGLISH)
        val info = if (english) discount.en else discount.bn
        holder.name.text = info?.name
        // address is nullable because a row layout may lack textViewAddress, and the safe call
        // then skips it.
        holder.address?.text = info?.address
        // The last non-null offer text in the chosen language is shown. For offers with offer_en
        // "A", null and "C", English shows "C". An empty offer list gives null, which leaves the
        // text empty.
        holder.offer.text = discount.offer.mapNotNull { if (english) it.offer_en else it.offer_bn }.lastOrNull()
        if (!discount.logo.isNullOrEmpty()) Picasso.get().load(discount.logo).into(holder.logo)
        holder.itemView.setOnClickListener { onClick(discount) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val logo: ImageView = view.findViewById(R.id.imageViewLogo)
        val name: TextView = view.findViewById(R.id.textViewName)
        val address: TextView? = view.findViewById(R.id.textViewAddress)
        val offer: TextView = view.findViewById(R.id.textViewOffer)
    }
}
