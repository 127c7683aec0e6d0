/*
 * Runtime-retained qualifier that tells apart same-typed bindings by a string, as NavigationModule
 * does with "Comments".
 */
package com.bravebex.evry.navigation

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
@Target(
    AnnotationTarget.TYPE,
    AnnotationTarget.FIELD,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.VALUE_PARAMETER
)
annotation class Named(val value: String)
