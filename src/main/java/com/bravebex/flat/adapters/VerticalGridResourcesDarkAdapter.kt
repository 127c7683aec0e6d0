package com.bravebex.flat.adapters

/**
 * The grid adapter of the dark theme. Its rows are the light grid's rows; the dark look comes from
 * the theme they are inflated with, and ThemedResourceListFragment gives it a fixed-span grid.
 */
typealias VerticalGridResourcesDarkAdapter = VerticalGridResourcesAdapter
