/*
 * Declares an empty open class that other types can extend.
 */
package com.bravebex.flat.models

open class SettingModel
