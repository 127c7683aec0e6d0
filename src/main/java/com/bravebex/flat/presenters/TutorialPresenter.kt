/*
 * Steps through the tutorial pages, which, with tutorialId, must be set before onStart. Each page
 * shown gets its next type, a progress percentage and a last-page message when it is last. Next,
 * or a back press from the current page, moves on one page; past the end it asks the view to go
 * back. TutorialEndEvent is posted on destroy.
 */
package com.bravebex.flat.presenters

import com.bravebex.flat.events.tutorial.TutorialEndEvent
import com.bravebex.flat.events.tutorial.TutorialPageOnBackEvent
import com.bravebex.flat.models.TutorialPageModel
import com.bravebex.flat.views.TutorialView
import com.bravebex.main.BaseMvpPresenter

class TutorialPresenter : BaseMvpPresenter<TutorialView>() {
    var tutorialId = 0
    var pages: List<TutorialPageModel> = emptyList()

    private var pageIndex: Int = 0

    override fun onStart() {
        super.onStart()
        currentPage()?.let { showPage(it) }
    }

    override fun onDestroy() {
        post(TutorialEndEvent(tutorialId))
        super.onDestroy()
    }

    fun onNextClick() {
        // The index moves first; past the last page currentPage returns null and the view goes
        // back.
        pageIndex ++
        val page = currentPage() ?: run {
            view?.onBack()
            return
        }
        showPage(page)
    }

    fun onEvent(event: TutorialPageOnBackEvent) {
        if (event.fragmentTag == hostTag) {
            // Page types are compared, so a back event from a page that is no longer current is
            // ignored.
            if (event.page.type == currentPage()?.type) {
                onNextClick()
            }
        }
    }

    private fun showPage(page: TutorialPageModel) {
        if (isLastPage()) {
            view?.setLastPageMessage()
        }
        view?.setNextType(page.nextType)
        if (pages.size > 1) {
            // For example, the second of four pages gives (1 + 1) / 4 * 100 = 50.
            view?.setProgress(((pageIndex + 1).toFloat() / pages.size * 100).toInt())
        } else {
            view?.hideProgress()
        }
        view?.showTutorialPage(page, hostTag)
    }

    private fun isLastPage() = pageIndex == pages.size - 1

    private fun currentPage(): TutorialPageModel? =
            if (pageIndex < pages.size) {
                pages[pageIndex]
            } else {
                null
            }
}
