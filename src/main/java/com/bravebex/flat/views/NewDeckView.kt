/*
 * Adds no calls to SelectableSourcesContainerView; it only gives new decks their own view type.
 */
package com.bravebex.flat.views

interface NewDeckView : SelectableSourcesContainerView {
}
