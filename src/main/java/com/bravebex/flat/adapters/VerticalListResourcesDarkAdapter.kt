package com.bravebex.flat.adapters

/**
 * The list adapter of the dark theme. Its rows are the light list's rows; the dark look comes from
 * the theme they are inflated with.
 */
typealias VerticalListResourcesDarkAdapter = VerticalListResourcesAdapter
