/*
 * A setting model that holds a support-library Fragment instance.
 */
package com.bravebex.flat.models

import android.support.v4.app.Fragment

class OpenFragmentSettingModel(val fragment: Fragment) : SettingModel()
