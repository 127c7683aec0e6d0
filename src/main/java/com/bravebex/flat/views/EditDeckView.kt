/*
 * Adds no calls to SelectableSourcesContainerView; it only gives this screen its own view type.
 */
package com.bravebex.flat.views

interface EditDeckView : SelectableSourcesContainerView {
}
