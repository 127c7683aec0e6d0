/*
 * Presenter for MentionListView with no behaviour beyond BaseMvpLayoutPresenter.
 */
package com.bravebex.flat.presenters

import com.bravebex.flat.views.MentionListView
import com.bravebex.main.BaseMvpLayoutPresenter

class MentionListPresenter : BaseMvpLayoutPresenter<MentionListView>()
