/*
 * Shows a list of value-added product bundles in a RecyclerView, one inflated row per product.
 * setData swaps in a new product list, stamps every item with the given type and redraws.
 * onCreateViewHolder inflates the row layout, ViewHolder caches its views, and onBindViewHolder
 * fills them with the name, joined details, an icon loaded by Picasso, and the old, new and saved
 * prices. Taps on the row or on its buy button both pass the bound product to the click callback
 * given to the constructor.
 */
package com.dorvevik.tonicapp.feature.medicinemart.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.feature.medicinemart.model.VasProduct
import com.dorvevik.tonicapp.shared.Constant.K
import com.dorvevik.tonicapp.shared.Constant.KEnum

/**
 * clickListener receives the product of whichever row or buy button was tapped; context supplies
 * the inflater and the price format strings.
 */
class HealthBundleAdapter(
    private val context: Context,
    private var clickListener: (vasProduct: VasProduct) -> Unit
) : RecyclerView.Adapter<HealthBundleAdapter.ViewHolder>() {

    /**
     * Starts empty, so getItemCount returns 0 until setData is called.
     */
    private var vasProducts: ArrayList<VasProduct> = ArrayList<VasProduct>()

    /**
     * Keeps the caller's list object rather than a copy, so later changes to that list show up
     * here; vas_type on each product is overwritten with vasType.toString() before the full
     * redraw.
     */
    fun setData(products: ArrayList<VasProduct>, vasType: KEnum.VasType) {
        this.vasProducts = products
        this.vasProducts.forEach {
            it.vas_type = vasType.toString()
        }

        notifyDataSetChanged()
    }

    /**
     * Looks up each row view once in init so binding does not search the hierarchy again; an id
     * absent from the layout leaves its field null, and the binding code skips it through safe
     * calls.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var health_bundle_image: ImageView? = null
        var health_bundle_button_buynow: Button? = null
        var health_bundle_textview_title: TextView? = null
        var health_bundle_textview_description: TextView? = null
        var health_bundle_textview_price_old: TextView? = null
        var health_bundle_textview_price_new: TextView? = null
        var health_bundle_textview_price_save: TextView? = null

        init {
            health_bundle_button_buynow =
                view.findViewById(R.id.health_bundle_button_buynow)
            health_bundle_image = view.findViewById(R.id.health_bundle_image)
            health_bundle_textview_title =
                view.findViewById(R.id.health_bundle_textview_title)
            health_bundle_textview_description =
                view.findViewById(R.id.health_bundle_textview_description)
            health_bundle_textview_price_old =
                view.findViewById(R.id.health_bundle_textview_price_old)
            health_bundle_textview_price_new =
                view.findViewById(R.id.health_bundle_textview_price_new)
            health_bundle_textview_price_save =
                view.findViewById(R.id.health_bundle_textview_price_save)
        }
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself, while parent
     * still supplies the layout parameters.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.health_bundle_listview_row, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = vasProducts.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.health_bundle_textview_title?.text =
            vasProducts.get(position).product_name
        // Appends each product detail to the description text, emptied first for a recycled row
        holder.health_bundle_textview_description?.text = ""
        // For details ["A", "B"] the text becomes "A B ", with each detail followed by one space,
        // including the last.
        vasProducts.get(position).product_details.forEach {
            val txt = holder.health_bundle_textview_description
            if (txt != null) {
                txt.text =
                    String.format("%s%s ", holder.health_bundle_textview_description?.text, it)
            }
        }
        // Picasso loads the icon URL asynchronously into the image view.
        Picasso.get().load(vasProducts.get(position).images.icon)
            .into(holder.health_bundle_image)

        // The button and the whole row both report the same product to clickListener.
        holder.health_bundle_button_buynow?.setOnClickListener {
            clickListener(vasProducts.get(position))
        }

        holder.itemView.setOnClickListener {
            clickListener.invoke(vasProducts.get(position))
        }

        // The slashed price is converted with toInt before display; a null value at any step
        // leaves the old price line hidden.
        var finalPriceOld = vasProducts.get(position).additional_info?.slashed_price?.toInt()

        // Visibility is reset to GONE on every bind because rows are recycled; without this, a row
        // with no old price could keep the one shown for an earlier product.
        holder.health_bundle_textview_price_old?.visibility = View.GONE
        if (finalPriceOld != null) {
            holder.health_bundle_textview_price_old?.visibility = View.VISIBLE
            holder.health_bundle_textview_price_old?.text =
                context.resources?.getString(R.string.health_bundle_text_price_old, finalPriceOld.toString())
            holder.health_bundle_textview_price_old?.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG)
        }
        holder.health_bundle_textview_price_new?.text =
            context.resources?.getString(
                R.string.health_bundle_text_price_new,
                vasProducts.get(position).price.toString()
            )


        // Savings stay hidden unless a discount type is present and the amount is above 0 after
        // toInt, so an amount that truncates to 0 shows nothing.
        holder.health_bundle_textview_price_save?.visibility = View.GONE
        val discType = vasProducts.get(position).additional_info?.discount_type
        if (discType != null) {
            val discValue = vasProducts.get(position).additional_info?.discount_amount
            if (discValue != null && discValue.toInt() > 0) {
                val actualPrice = vasProducts.get(position).price
                // Amount saved, either a fixed amount or a percentage of the price
                var disc = 0.0
                // Example: price 200 with Percentage 15 gives 200 * 15 / 100 = 30.0, and
                // FixedAmount 50 gives 50.0. Any other type string leaves disc at 0.0 but still
                // shows the savings line.
                if (discType == K.DiscountValueType.FixedAmount.text) {
                    disc = discValue.toDouble()
                } else if (discType == K.DiscountValueType.Percentage.text) {
                    disc = (actualPrice.toDouble() * discValue.toDouble()) / 100
                }
                holder.health_bundle_textview_price_new?.setVisibility(View.VISIBLE)
                holder.health_bundle_textview_price_new?.text =
                    context.resources?.getString(
                        R.string.health_bundle_text_price_new,
                        vasProducts.get(position).price.toString()
                    )

                holder.health_bundle_textview_price_save?.setVisibility(View.VISIBLE)
                // disc is formatted with Double.toString, so a saving of 30 appears as "30.0".
                holder.health_bundle_textview_price_save?.text = context.resources?.getString(
                    R.string.health_bundle_text_price_save,
                    disc.toString()
                )

            }
        }
    }


}
