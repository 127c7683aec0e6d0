/*
 * A setting that carries an Intent; open so other settings can extend it.
 */
package com.bravebex.flat.models

import android.content.Intent

open class IntentSettingModel(val intent: Intent) : SettingModel()
