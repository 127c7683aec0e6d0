/*
 * Binds a list of CountryModel into rows. Each row loads a flag image from assets with Picasso,
 * shows the name with its dial code, and marks the chosen country with a check image. A row click
 * goes to the listener. Assigning items, chosenItem or listener does not refresh rows, so the
 * owner sets them before the adapter is attached.
 */
package `in`.bravebex.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.example.firebaseauthentication.R
import com.bravebex.main.setVisible
import com.squareup.picasso.Picasso
import `in`.bravebex.models.CountryModel
import `in`.bravebex.utils.PhoneUtils
import kotlinx.android.synthetic.main.layout_country_item.view.*

class CountriesAdapter() : RecyclerView.Adapter<CountriesAdapter.CountriesViewHolder>() {

    interface CountryClickListener {
        fun onCountryClick(country: CountryModel)
    }

    var items: List<CountryModel> = listOf()
    var chosenItem: CountryModel? = null
    var listener: CountryClickListener? = null

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountriesViewHolder {
        return LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_country_item, parent, false)
            .let(::CountriesViewHolder)
    }

    override fun onBindViewHolder(holder: CountriesViewHolder, position: Int) {
        val item = items[position]

        holder.itemView.apply {
            // The listener is read when the click happens, so a listener assigned later still
            // receives it, and a null listener makes the click do nothing.
            containerView.setOnClickListener {
                listener?.onCountryClick(item)
            }

            // The unknown-country drawable shows while loading and when the asset cannot be
            // loaded; fit and centerCrop scale the image to the view's bounds.
            Picasso.with(context)
                .load(PhoneUtils.getCountryUriFromAssets(item))
                .placeholder(R.drawable.ic_unknown_country)
                .error(R.drawable.ic_unknown_country)
                .fit()
                .centerCrop()
                .into(countryImageView)

            // A country titled "X" with code 44 shows as "X +44", with the plus sign added here.
            titleView.text = "${item.title} +${item.code}"

            // Mark the row matching the chosen country (case-insensitive)
            chosenItem?.let {
                // Visibility is only touched when a chosen country exists.
                checkImageView.setVisible(item.country.equals(it.country, true))
            }
        }
    }

    class CountriesViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
