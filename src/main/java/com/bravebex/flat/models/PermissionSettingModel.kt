/*
 * A DoubleStateSettingModel that also holds a permission name; state defaults to false.
 */
package com.bravebex.flat.models

class PermissionSettingModel(val permission: String, state: Boolean = false) : DoubleStateSettingModel(state)
