/*
 * Injectable presenter for the upgrade screen; it passes the ErrorHandler to BaseMoxyPresenter and
 * declares no methods of its own.
 */
package com.bravebex.evry.presentation.upgrade

import com.bravebex.evry.presentation.base.BaseMoxyPresenter
import com.bravebex.evry.presentation.base.ErrorHandler
import javax.inject.Inject
import ru.terrakok.cicerone.Router

class UpgradeAppPresenter @Inject constructor(
    private val router: Router,
    errorHandler: ErrorHandler
): BaseMoxyPresenter<UpgradeAppView>(errorHandler)
