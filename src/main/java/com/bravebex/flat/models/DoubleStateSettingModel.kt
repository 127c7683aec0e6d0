/*
 * A setting that holds one boolean state behind a plain getter and setter.
 */
package com.bravebex.flat.models

open class DoubleStateSettingModel(
    private var state: Boolean
) : SettingModel() {

    fun getState(): Boolean = state

    fun setState(state: Boolean) {
        this.state = state
    }

}
