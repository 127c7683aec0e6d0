/*
 * Presenter for the edit-deck view; all behaviour is inherited.
 */
package com.bravebex.flat.presenters

import com.bravebex.flat.views.EditDeckView

class EditDeckPresenter : SelectableSourcesContainerPresenter<EditDeckView>()
