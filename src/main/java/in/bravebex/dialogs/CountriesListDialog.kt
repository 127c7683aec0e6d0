/*
 * Dialog that lists countries and reports the one the user picks. newInstance stores the countries
 * and the current choice in the arguments bundle, and onCreate reads them back, so they survive
 * when the fragment is recreated. onCreateView hands both to a CountriesAdapter. A tap posts a
 * CountryClickEvent on the default EventBus and closes the dialog, so callers get the pick by
 * subscribing to that event, not through a return value.
 */
package `in`.bravebex.dialogs

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.example.firebaseauthentication.R
import de.greenrobot.event.EventBus
import `in`.bravebex.adapters.CountriesAdapter
import `in`.bravebex.events.CountryClickEvent
import `in`.bravebex.models.CountryModel
import kotlinx.android.synthetic.main.layout_countries_list_dialog.view.*
import org.jetbrains.anko.bundleOf

class CountriesListDialog : DialogFragment() {
    private val eventBus: EventBus = EventBus.getDefault()
    /**
     * The adapter is created lazily on its first use in onCreateView, once per dialog instance.
     */
    private val countriesAdapter: CountriesAdapter by lazy {
        CountriesAdapter()
    }
    private var countries: List<CountryModel> = listOf()
    private var chosenCountry: CountryModel? = null

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)

        // Without arguments, the list stays empty and no country is marked.
        arguments?.let { bundle ->
            countries = bundle.getParcelableArrayList("countries")
            chosenCountry = bundle.getParcelable("chosenCountry")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_countries_list_dialog, container, false)

        view.recyclerView.apply {
            layoutManager = LinearLayoutManager(inflater.context, LinearLayoutManager.VERTICAL, false)
            adapter = countriesAdapter.apply {
                items = countries
                // A null chosenCountry leaves every row's check image untouched.
                chosenItem = chosenCountry
                listener = object : CountriesAdapter.CountryClickListener {
                    override fun onCountryClick(country: CountryModel) {
                        // The event is posted before dismiss, so the choice is sent even though
                        // the dialog closes.
                        eventBus.post(CountryClickEvent(country))
                        dismiss()
                    }
                }
            }
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(countries: List<CountryModel>, chosenCountry: CountryModel?): CountriesListDialog {
            return CountriesListDialog().apply {
                // These keys must match the ones read in onCreate.
                arguments = bundleOf(
                    "countries" to countries,
                    "chosenCountry" to chosenCountry
                )
            }
        }
    }
}
