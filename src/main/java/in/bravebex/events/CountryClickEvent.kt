package `in`.bravebex.events

import `in`.bravebex.models.CountryModel

/**
 * The country picked in the countries list.
 */
class CountryClickEvent(val country: CountryModel)
