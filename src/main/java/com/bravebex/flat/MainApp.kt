/*
 * Sets up the application process at startup and handles app-wide events afterwards. onCreate
 * first fixes the network endpoints and client properties, then installs the security provider,
 * then calls super.onCreate, then starts tracking, Firebase, storage, remote config and crash
 * reporting. Isolated processes skip the provider, tracking, Firebase, storage, remote config,
 * crash reporting and version steps. Logout and version changes both go through
 * clearApplicationCache, which wipes the cache, browser tabs, user events and friends. Everything
 * it subscribes is held in one disposable set until onTerminate.
 */
package com.bravebex.flat

import android.app.Service
import android.content.res.Resources
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.bravebex.auth.preferences.AccessTokenHolder
import com.bravebex.evry.model.interactors.BrowserTabsInteractor
import com.bravebex.evry.model.interactors.UserEventsInteractor
import com.bravebex.evry.model.interactors.UserInteractor
import com.bravebex.flat.configs.FdWebScraperConfiguration
import com.bravebex.flat.di.components.ApplicationComponent
import com.bravebex.flat.events.sources.DeckSourcesLimitEvent
import com.bravebex.flat.presenters.SelectableSourcesContentPresenter
import com.bravebex.flat.services.SocialServiceEvry
import com.bravebex.flat.utils.ActionTrackerEventCatcher
import com.bravebex.flat.utils.StaticLogger
import com.bravebex.fulldiveauth.interactors.BravebexAuthInteractor
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.IRemoteConfigFetcher
import com.bravebex.infrastructure.events.CrashlyticsEvent
import com.bravebex.main.BaseApplication
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.bravebex.networking.services.HostService
import com.bravebex.networking.services.events.LogoutRequestEvent
import com.bravebex.networking.services.events.UserAuthenticatedRequestEvent
import com.bravebex.remote.RemoteScriptLoader
import com.bravebex.remote.events.YoukuStreamFetcherEvent
import com.bravebex.remote.services.RemoteVideoApiService
import com.bravebex.remote.services.data.YoutubeUrlHandler
import com.bravebex.storage.ICache
import com.bravebex.tools.SystemLocaleHelper
import com.bravebex.viewer.ViewerPlaybackService
import com.google.android.gms.security.ProviderInstaller
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.jakewharton.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import `in`.bravebex.launcher.getProperty
import `in`.bravebex.launcher.setProperty
import io.fabric.sdk.android.Fabric
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.Lightsaber
import io.michaelrocks.lightsaber.getInstance
import io.paperdb.Paper
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlin.reflect.KClass

class MainApp : BaseApplication() {

    /**
     * Built on first access, so the graph over applicationContext is only created once something
     * asks for the injector or an instance.
     */
    private val appInjector: Injector by lazy {
        Lightsaber.get()
            .createInjector(ApplicationComponent(applicationContext))
    }
    /**
     * Shared by the event handlers and clearApplicationCache; onTerminate disposes it, which
     * cancels any deletion or refresh still running.
     */
    private val disposables = CompositeDisposable()
    override fun onCreate() {
        // Default hosts; the block below replaces them when the backend property is set.
        ConstantsNetworkConfiguration.rootUrl = "https://api.service.example/v2"
        ConstantsNetworkConfiguration.shareUrl = "https://share.example"
        ConstantsNetworkConfiguration.cacheUrl = "https://cache.share.example"
        ConstantsNetworkConfiguration.suggestionsUrl = "http://clients1.google.com"
        // -Devry.backend=<base URL> points the app at a local stand-in of these services.
        System.getProperty("evry.backend")?.let {
            ConstantsNetworkConfiguration.rootUrl = "$it/v2"
            ConstantsNetworkConfiguration.shareUrl = it
            ConstantsNetworkConfiguration.cacheUrl = it
            ConstantsNetworkConfiguration.suggestionsUrl = it
            ConstantsNetworkConfiguration.googleQueryUrl = it
            // The %s placeholder is left in the string for a video id to be formatted in later.
            YoutubeUrlHandler.WATCH_URL = "$it/watch?v=%s&hl=en"
            RemoteScriptLoader.ScriptsHostFetchers = "$it/apps/dynamic-scripts/fetchers.json"
            ConstantsNetworkConfiguration.twitterApiUrl = it
            ConstantsNetworkConfiguration.facebookGraphUrl = it
            FdWebScraperConfiguration.scraperScriptHost = it
        }
        // The locale comes from Resources.getSystem(), so it reflects the device setting rather
        // than the app's own configuration.
        NetworkingConstants.clientConfig =
            NetworkingConstants.NetworkClientPropertiesContainer(
                "android/$packageName",
                "4.19.3c",
                SystemLocaleHelper.getSystemLocale(Resources.getSystem())
            )

        FdLog.setAvailable(false)
        // A provider install failure is logged and startup goes on.
        if (!isolatedProcess) {
            try {
                ProviderInstaller.installIfNeeded(applicationContext)
            } catch (e: Exception) {
                FdLog.e(e)
            }
        }
        super.onCreate()
        if (!isolatedProcess) {
            appInjector.getInstance(ActionTrackerEventCatcher::class).initialize()

            FirebaseApp.initializeApp(this)
            Paper.init(this)

            initRemoteConfig()

            Fabric.with(
                this,
                Crashlytics.Builder().core(
                    CrashlyticsCore.Builder()
                        .disabled(false)
                        .build()
                ).build()
            )
            // A missing value reads as -1, so the first launch and any change of stored version
            // both record 4190030 and clear the app cache. Launches after that skip this.
            if (applicationContext.getProperty(KEY_LAST_INSTALLED_APP_VERSION, -1) != 4190030) {
                setLastInstalledAppVersion(4190030)
            }
        }
        // This runs in every process, isolated ones included. A missing count reads as -1, so the
        // first run stores 0 and the second stores 1.
        setProperty(
            "executecount",
            getProperty("executecount", -1) + 1
        )
        // Picasso rejects a second singleton, so this must stay a one-time call per process.
        configurePicasso()
    }

    /**
     * The tracker is disposed before the subscriptions and the base teardown.
     */
    override fun onTerminate() {
        appInjector.getInstance(ActionTrackerEventCatcher::class).dispose()
        disposables.dispose()
        super.onTerminate()
    }

    /**
     * A new list of four service classes is built on each read.
     */
    override val services: List<KClass<out Service>>
        get() = listOf(
            SocialServiceEvry::class,
            RemoteVideoApiService::class,
            HostService::class,
            ViewerPlaybackService::class
        )

    override val injector: Injector
        get() = appInjector

    /**
     * The instance id is deleted on an io thread and the result is only logged. The cache clearing
     * and logout below do not wait for that deletion.
     */
    fun onEvent(event: LogoutRequestEvent) {
        disposables.add(
            Single.fromCallable { FirebaseInstanceId.getInstance().deleteInstanceId() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { FdLog.d(TAG, "FirebaseInstanceId is successfully deleted") },
                    { ex -> FdLog.d(TAG, "FirebaseInstanceId isn't deleted with ex: $ex") })
        )
        clearApplicationCache()
        // initialize is called on the interactor before logout.
        appInjector.getInstance(BravebexAuthInteractor::class).run {
            initialize()
            logout()
        }
    }

    fun onEvent(event: UserAuthenticatedRequestEvent) {
        // Only "bravebex" tokens are stored. The token is set before the friends refresh is
        // subscribed.
        if (event.data.provider == "bravebex") {
            appInjector
                .getInstance(AccessTokenHolder::class)
                .setBraveBexAccessToken(event.data.providerToken)
            // Refresh errors are only logged.
            disposables.add(
                appInjector.getInstance(UserInteractor::class)
                    .refreshFriends()
                    .subscribe(
                        {},
                        { FdLog.e(TAG, "error while updating friends " + it.message) })
            )
        }
    }

    fun onEvent(event: StaticLogger.ErrorIsLoggedEvent) {
        // Forwards the logged error text to Crashlytics under priority 100 and tag "Error".
        Crashlytics.log(100, "Error", event.value)
    }

    /**
     * Any failure while reporting is caught and logged, so the handler itself does not throw.
     */
    fun onEvent(event: CrashlyticsEvent) {
        try {
            Crashlytics.logException(event.exception)
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }

    }

    /**
     * The version is stored before clearing, so a crash during clearing does not repeat the clear
     * on the next launch.
     */
    private fun setLastInstalledAppVersion(appVersionCode: Int) {
        applicationContext.setProperty(KEY_LAST_INSTALLED_APP_VERSION, appVersionCode)
        clearApplicationCache()
    }

    /**
     * The cache is cleared on the calling thread. The three deletions are separate subscriptions,
     * so a failure in one is logged and does not stop the others.
     */
    private fun clearApplicationCache() {
        appInjector.getInstance(ICache::class).clearCache()

        disposables.add(appInjector.getInstance(BrowserTabsInteractor::class).deleteAllTabs()
            .subscribe(Action { }, Consumer<Throwable> { e -> FdLog.e(TAG, "Failed to delete all browser tabs", e) }))

        disposables.add(appInjector.getInstance(UserEventsInteractor::class).deleteAllUserEvents()
                .subscribe({}, { e -> FdLog.e(TAG, "Can't delete user events", e) }))

        disposables.add(appInjector.getInstance(UserInteractor::class).clearFriends()
                .subscribe({}, { e -> FdLog.e(TAG, "Can't delete friends", e) }))
    }

    /**
     * Image load errors only produce a log line with the uri and exception.
     */
    private fun configurePicasso() {
        Picasso.setSingletonInstance(
            Picasso.Builder(this)
                .downloader(OkHttp3Downloader(this))
                .listener { _, uri, exception -> FdLog.e(TAG, "error loading img: $uri, exception: $exception") }
                .build()
        )
    }

    private fun initRemoteConfig() {
        val debugVersion = listOf("stage", "stagedebug").contains("release")
        val remoteConfigFetcher = appInjector.getInstance(IRemoteConfigFetcher::class)
        // The first argument is 0 when debugVersion holds and 3600 otherwise. The lambda runs
        // after the fetch, and reads the fetched values from the same fetcher.
        remoteConfigFetcher.fetch(if (debugVersion) 0L else 3600L) {
            val bus = eventBus
            // Values of zero or less fall back to the presenter's default limit. For example, 12
            // posts 12 and 0 posts DECK_SOURCES_DEFAULT_LIMIT.
            val deckSourcesLimit = remoteConfigFetcher.getRemoteLong("deck_sources_limit").toInt()
            bus.postSticky(DeckSourcesLimitEvent(
                if (deckSourcesLimit > 0) deckSourcesLimit
                else SelectableSourcesContentPresenter.DECK_SOURCES_DEFAULT_LIMIT))

            // "v2" maps to 2 and "v3" maps to 3. Any other value, "v1" included, maps to 1.
            val youkuStreamFetcherVersion = when (remoteConfigFetcher.getRemoteString("youku_stream_fetcher_version")) {
                "v2" -> 2
                "v3" -> 3
                else -> 1
            }
            bus.postSticky(YoukuStreamFetcherEvent(youkuStreamFetcherVersion))

            // A sticky Unit is posted after both config events, so a subscriber to it can read
            // them as already posted.
            bus.postSticky(Unit)
        }
    }

    companion object {
        const val TAG = "MainApp"
        const val KEY_LAST_INSTALLED_APP_VERSION = "last_installed_app_version"
    }
}
