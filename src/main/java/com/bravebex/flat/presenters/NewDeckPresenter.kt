/*
 * Presenter for NewDeckView that takes all its behaviour from SelectableSourcesContainerPresenter.
 */
package com.bravebex.flat.presenters

import com.bravebex.flat.views.NewDeckView

class NewDeckPresenter : SelectableSourcesContainerPresenter<NewDeckView>()
