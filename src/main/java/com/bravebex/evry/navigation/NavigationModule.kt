/*
 * Builds two independent Cicerone instances, each around its own DebugRouter, and exposes each
 * one's Router and NavigatorHolder as singletons. The unqualified pair is the main navigation and
 * the pair marked @Named("Comments") is a separate stack. Commands sent through a Router reach
 * only a navigator set on the holder from the same Cicerone, so the qualifiers of the two must
 * match.
 */
package com.bravebex.evry.navigation

import io.michaelrocks.lightsaber.Module
import io.michaelrocks.lightsaber.Provides

import javax.inject.Singleton

import ru.terrakok.cicerone.Cicerone
import ru.terrakok.cicerone.NavigatorHolder
import ru.terrakok.cicerone.Router

@Module
class NavigationModule {

    private val cicerone: Cicerone<DebugRouter> = Cicerone.create(DebugRouter())
    private val commentsCicerone: Cicerone<DebugRouter> = Cicerone.create(DebugRouter())

    @Singleton
    @Provides
    @Named("Comments")
    internal fun provideCommentsLocalRouter(): Router = commentsCicerone.router

    @Singleton
    @Provides
    @Named("Comments")
    internal fun provideCommentsLocalNavigatorHolder(): NavigatorHolder = commentsCicerone.navigatorHolder

    @Singleton
    @Provides
    internal fun provideRouter(): Router = cicerone.router

    @Singleton
    @Provides
    internal fun provideNavigatorHolder(): NavigatorHolder = cicerone.navigatorHolder

}
