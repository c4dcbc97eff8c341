/*
 * Binds a list of products to RecyclerView rows, each showing a title, an icon, prices and a tap
 * action. setData swaps in a new list, stamps every item with the given type and asks for a full
 * redraw. getItemCount and onBindViewHolder then read that same list by position. A tap on a row
 * passes that row's product to the clickListener given at construction.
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

class DiabetesBundleAdapter(
    private var context: Context,
    private var clickListener: (VasProduct) -> Unit
) : RecyclerView.Adapter<DiabetesBundleAdapter.ViewHolder>() {

    /**
     * Starts empty, so the list shows no rows until setData is called.
     */
    private var vasProducts = ArrayList<VasProduct>()

    fun setData(products : ArrayList<VasProduct>, vasType: KEnum.VasType){
        vasProducts = products
        // map is used only for its side effect: it writes vasType.toString() into vas_type on each
        // item of the caller's own list, and the list it returns is dropped.
        vasProducts.map {
            it.vas_type = vasType.toString()
        }
        notifyDataSetChanged()
    }

    /**
     * attachToRoot is false because RecyclerView adds the row view to its parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
     {
            val root = LayoutInflater.from(context)
                .inflate(R.layout.row_hetlth_product, parent, false)

            return ViewHolder(root)
    }


    override fun getItemCount(): Int {
        return vasProducts.size
    }

    class ViewHolder (view: View) : RecyclerView.ViewHolder(view)
    {
        var health_bundle_image: ImageView? = null
        var health_bundle_textview_title: TextView? = null
        var health_bundle_textview_description: TextView? = null
        var health_bundle_textview_price_save: TextView? = null
        var health_bundle_button_buynow: Button? = null

        var health_bundle_textview_price_old: TextView? = null
        var health_bundle_textview_price_new: TextView? = null

        /**
         * Views are looked up once per holder, not on every bind. An id missing from the row
         * layout leaves its field null, and the safe calls during binding then do nothing.
         */
        init {
            health_bundle_image = view.findViewById(R.id.imageDiaMedicine)
            health_bundle_textview_title = view.findViewById(R.id.textTitle)
            health_bundle_textview_price_old = view.findViewById(R.id.textPriceSlashed)
            health_bundle_textview_price_new = view.findViewById(R.id.textPrice)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.health_bundle_textview_title?.apply {
            this.text = vasProducts[position].product_name
        }

        vasProducts[position].product_details.map {

        }

        Picasso.get()
            .load(vasProducts[position].images.icon)
            .into(holder.health_bundle_image)

        // The listener reads vasProducts at the position captured for this bind, so it hands over
        // the product this row was last bound to.
        holder.itemView.setOnClickListener{
            clickListener(vasProducts[position])
        }

        holder.itemView.setOnClickListener{
            clickListener(vasProducts[position])
        }

        vasProducts[position].let {
            // The old price is shown only when additional_info and slashed_price are both
            // non-null; a recycled row hides the previous product's.
            holder.health_bundle_textview_price_old?.visibility = View.GONE
            it.additional_info?.slashed_price?.apply {
                // The slashed price passes through toInt before it is formatted into the old-price
                // string resource and drawn struck through.
                val slashedPrice = this.toInt()
                holder.health_bundle_textview_price_old?.apply {
                    visibility = View.VISIBLE
                    this.text = this@DiabetesBundleAdapter.context.resources?.getString(R.string.health_bundle_text_price_old, slashedPrice.toString())
                    paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                }
            }
            // The current price is set on every bind, whether or not an old price is shown.
            holder.health_bundle_textview_price_new?.apply {
                this.text = this@DiabetesBundleAdapter.context.resources?.getString(R.string.health_bundle_text_price_new, it.price.toString())
            }
        }
        // This block acts only when discount_type and discount_amount are both present and the
        // amount's integer value is above 0. In that case the new-price view is made visible
        // again.
        vasProducts[position].additional_info?.let {
            it.discount_type?.let { discountType ->
                it.discount_amount?.let{ discountAmount ->
                    if(discountAmount.toInt()>0) {
                        var discountPrice = vasProducts[position].price.toDouble()
                        if (discountType == K.DiscountValueType.FixedAmount.text) {
                            discountPrice = discountAmount.toDouble()
                        } else if (discountType == K.DiscountValueType.Percentage.text) {
                            discountPrice *= 1 - (discountAmount.toDouble() / 100.0)
                        }
                        holder.health_bundle_textview_price_new?.apply {
                            visibility = View.VISIBLE
                            text = this@DiabetesBundleAdapter.context.resources?.getString(R.string.health_bundle_text_price_new, vasProducts[position].price.toString())
                        }
                    }
                }
            }}

    }

}
