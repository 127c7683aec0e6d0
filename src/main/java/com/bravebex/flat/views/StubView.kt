/*
 * Marker contract that adds nothing to BaseMvpView, so its screen gets a distinct type.
 */
package com.bravebex.flat.views

import com.bravebex.main.BaseMvpView

interface StubView : BaseMvpView
