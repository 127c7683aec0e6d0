/*
 * Registers the bindings that belong to no module. configureInjector accepts only a null argument
 * typed as Void, then registers 150 constructor providers under KeyRegistry key42 through key191,
 * one per line, each built from the injector alone. They cover presenters, interactors,
 * repositories, and local and remote data sources from the auth, evry, flat and in.bravebex
 * packages. Only five are wrapped in SingletonProvider: key46, key47, key54, key113 and key141.
 * The numbering carries on from key41, the last key used by the ApplicationComponent configurator.
 */
package io.michaelrocks.lightsaber;

import com.bravebex.auth.interactors.ProfileInteractor$ConstructorProvider;
import com.bravebex.auth.interactors.UpdateProfileInteractor$ConstructorProvider;
import com.bravebex.auth.linking.LinkAccountsPresenter$ConstructorProvider;
import com.bravebex.auth.linking.SocialAccountsManager$ConstructorProvider;
import com.bravebex.auth.preferences.AccessTokenHolder$ConstructorProvider;
import com.bravebex.authentication.facebook.presenters.LinkFacebookPresenter$ConstructorProvider;
import com.bravebex.authentication.facebook.presenters.LoginFacebookPresenter$ConstructorProvider;
import com.bravebex.evry.components.socialbar.SocialBarPresenter$ConstructorProvider;
import com.bravebex.evry.model.data.local.AdBlockLocalDataSource$ConstructorProvider;
import com.bravebex.evry.model.data.local.DeckLocalDataSource$ConstructorProvider;
import com.bravebex.evry.model.data.local.ResourcesLocalDataSource$ConstructorProvider;
import com.bravebex.evry.model.data.local.ResourcesSocialInfoLocalDataSource$ConstructorProvider;
import com.bravebex.evry.model.data.local.ResourcesStatsLocalDataSource$ConstructorProvider;
import com.bravebex.evry.model.data.local.SettingsLocalDataSource$ConstructorProvider;
import com.bravebex.evry.model.data.local.SourceDomainLocalDataSource$ConstructorProvider;
import com.bravebex.evry.model.data.local.SuggestionsLocalDataSource$ConstructorProvider;
import com.bravebex.evry.model.data.local.UserEventLocalDataSource$ConstructorProvider;
import com.bravebex.evry.model.data.local.UserLocalDataSource$ConstructorProvider;
import com.bravebex.evry.model.data.remote.CommentsRemoteDataSource$ConstructorProvider;
import com.bravebex.evry.model.data.remote.DeckRemoteDataSource$ConstructorProvider;
import com.bravebex.evry.model.data.remote.GoogleSearchRemoteDataSource$ConstructorProvider;
import com.bravebex.evry.model.data.remote.InboxRemoteDataSource$ConstructorProvider;
import com.bravebex.evry.model.data.remote.ResourcesRemoteDataSource$ConstructorProvider;
import com.bravebex.evry.model.data.remote.SettingsRemoteDataSource$ConstructorProvider;
import com.bravebex.evry.model.data.remote.SourceDomainRemoteDataSource$ConstructorProvider;
import com.bravebex.evry.model.data.remote.SourceRemoteDataSource$ConstructorProvider;
import com.bravebex.evry.model.data.remote.SuggestionsRemoteDataSource$ConstructorProvider;
import com.bravebex.evry.model.data.remote.UserEventRemoteDataSource$ConstructorProvider;
import com.bravebex.evry.model.data.remote.UserRemoteDataSource$ConstructorProvider;
import com.bravebex.evry.model.data.repositories.AdBlockRepository$ConstructorProvider;
import com.bravebex.evry.model.data.repositories.BrowserHistoryRepository$ConstructorProvider;
import com.bravebex.evry.model.data.repositories.BrowserTabRepository$ConstructorProvider;
import com.bravebex.evry.model.data.repositories.CommentsRepository$ConstructorProvider;
import com.bravebex.evry.model.data.repositories.DeckRepository$ConstructorProvider;
import com.bravebex.evry.model.data.repositories.GoogleSearchRepository$ConstructorProvider;
import com.bravebex.evry.model.data.repositories.InboxRepository$ConstructorProvider;
import com.bravebex.evry.model.data.repositories.ResourcesRepository$ConstructorProvider;
import com.bravebex.evry.model.data.repositories.SettingsRepository$ConstructorProvider;
import com.bravebex.evry.model.data.repositories.SourceDomainRepository$ConstructorProvider;
import com.bravebex.evry.model.data.repositories.SourceRepository$ConstructorProvider;
import com.bravebex.evry.model.data.repositories.StartupActionsRepository$ConstructorProvider;
import com.bravebex.evry.model.data.repositories.SuggestionsRepository$ConstructorProvider;
import com.bravebex.evry.model.data.repositories.UserEventsRepository$ConstructorProvider;
import com.bravebex.evry.model.data.repositories.UserRepository$ConstructorProvider;
import com.bravebex.evry.model.interactors.AdBlockInteractor$ConstructorProvider;
import com.bravebex.evry.model.interactors.BrowserHistoryInteractor$ConstructorProvider;
import com.bravebex.evry.model.interactors.BrowserTabsInteractor$ConstructorProvider;
import com.bravebex.evry.model.interactors.CommentsInteractor$ConstructorProvider;
import com.bravebex.evry.model.interactors.DeckInteractor$ConstructorProvider;
import com.bravebex.evry.model.interactors.GoogleSearchInteractor$ConstructorProvider;
import com.bravebex.evry.model.interactors.InboxInteractor$ConstructorProvider;
import com.bravebex.evry.model.interactors.ResourcesInteractor$ConstructorProvider;
import com.bravebex.evry.model.interactors.SettingsInteractor$ConstructorProvider;
import com.bravebex.evry.model.interactors.SourceDomainInteractor$ConstructorProvider;
import com.bravebex.evry.model.interactors.SourceInteractor$ConstructorProvider;
import com.bravebex.evry.model.interactors.StartupActionsInteractor$ConstructorProvider;
import com.bravebex.evry.model.interactors.SuggestionsInteractor$ConstructorProvider;
import com.bravebex.evry.model.interactors.UserEventsInteractor$ConstructorProvider;
import com.bravebex.evry.model.interactors.UserInteractor$ConstructorProvider;
import com.bravebex.evry.model.interactors.WebSearchEnginesInteractor$ConstructorProvider;
import com.bravebex.evry.notifications.NotificationsMessageManager$ConstructorProvider;
import com.bravebex.evry.notifications.PushNotificationInteractor$ConstructorProvider;
import com.bravebex.evry.presentation.base.ErrorHandler$ConstructorProvider;
import com.bravebex.evry.presentation.browser.history.BrowserHistoryPresenter$ConstructorProvider;
import com.bravebex.evry.presentation.browser.tabs.BrowserTabsPagerPresenter$ConstructorProvider;
import com.bravebex.evry.presentation.browser.tabs.BrowserTabsPresenter$ConstructorProvider;
import com.bravebex.evry.presentation.comments.CommentsInputPresenter$ConstructorProvider;
import com.bravebex.evry.presentation.events.UserEventsPresenter$ConstructorProvider;
import com.bravebex.evry.presentation.home.HomePresenter$ConstructorProvider;
import com.bravebex.evry.presentation.navigation.BottomNavigationPresenter$ConstructorProvider;
import com.bravebex.evry.presentation.permissions.PermissionsPresenter$ConstructorProvider;
import com.bravebex.evry.presentation.profile.MyProfilePresenter$ConstructorProvider;
import com.bravebex.evry.presentation.quick_add_deck.QuickAddDeckPresenter$ConstructorProvider;
import com.bravebex.evry.presentation.quick_add_deck.QuickAddDeckSearchPresenter$ConstructorProvider;
import com.bravebex.evry.presentation.rateapp.RatePresenter$ConstructorProvider;
import com.bravebex.evry.presentation.rateapp.RateReportPresenter$ConstructorProvider;
import com.bravebex.evry.presentation.search.SearchPresenter$ConstructorProvider;
import com.bravebex.evry.presentation.search.tab.images.ImagesListPresenter$ConstructorProvider;
import com.bravebex.evry.presentation.search.tab.people.PeopleListPresenter$ConstructorProvider;
import com.bravebex.evry.presentation.search.tab.resource.ResourceListPresenter$ConstructorProvider;
import com.bravebex.evry.presentation.search.tab.text.TextListPresenter$ConstructorProvider;
import com.bravebex.evry.presentation.search.tab.video.VideoListPresenter$ConstructorProvider;
import com.bravebex.evry.presentation.settings.SettingsPresenter$ConstructorProvider;
import com.bravebex.evry.presentation.socialpanel.SocialSlidingPresenter$ConstructorProvider;
import com.bravebex.evry.presentation.survey.SurveyPresenter$ConstructorProvider;
import com.bravebex.evry.presentation.upgrade.UpgradeAppPresenter$ConstructorProvider;
import com.bravebex.flat.components.suggestions.SuggestionsPresenter$ConstructorProvider;
import com.bravebex.flat.interactors.BookmarkInteractor$ConstructorProvider;
import com.bravebex.flat.interactors.CrawlerSourceInteractor$ConstructorProvider;
import com.bravebex.flat.interactors.DeckListsInteractor$ConstructorProvider;
import com.bravebex.flat.interactors.FacebookInteractor$ConstructorProvider;
import com.bravebex.flat.interactors.FeedInteractor$ConstructorProvider;
import com.bravebex.flat.interactors.BravebexSourceInteractor$ConstructorProvider;
import com.bravebex.flat.interactors.MyDecksInteractor;
import com.bravebex.flat.interactors.ReactionsInteractor;
import com.bravebex.flat.interactors.ReadabilityInteractor$ConstructorProvider;
import com.bravebex.flat.interactors.RelationshipInteractor$ConstructorProvider;
import com.bravebex.flat.interactors.ResourcesV2Interactor;
import com.bravebex.flat.interactors.RssSourceInteractor$ConstructorProvider;
import com.bravebex.flat.interactors.SearchPeopleInteractor$ConstructorProvider;
import com.bravebex.flat.interactors.SearchResourceInteractor$ConstructorProvider;
import com.bravebex.flat.interactors.ShareInteractor$ConstructorProvider;
import com.bravebex.flat.interactors.SourceListsInteractor$ConstructorProvider;
import com.bravebex.flat.interactors.TwitterInteractor$ConstructorProvider;
import com.bravebex.flat.interactors.VideoQualityInteractor$ConstructorProvider;
import com.bravebex.flat.presenters.AllCategoriesPresenter$ConstructorProvider;
import com.bravebex.flat.presenters.AllPublicDecksPresenter;
import com.bravebex.flat.presenters.AllSourcesPresenter;
import com.bravebex.flat.presenters.CategoryInterestsPresenter$ConstructorProvider;
import com.bravebex.flat.presenters.CommentsTimelinePresenter$ConstructorProvider;
import com.bravebex.flat.presenters.ConfirmDeckPresenter$ConstructorProvider;
import com.bravebex.flat.presenters.CreateFeedPresenter$ConstructorProvider;
import com.bravebex.flat.presenters.DeckPresenter$ConstructorProvider;
import com.bravebex.flat.presenters.DeckPreviewPresenter$ConstructorProvider;
import com.bravebex.flat.presenters.DetailsVideoPresenter$ConstructorProvider;
import com.bravebex.flat.presenters.EditDivePresenter$ConstructorProvider;
import com.bravebex.flat.presenters.FlatBasePresenter$ConstructorProvider;
import com.bravebex.flat.presenters.FlatPresenter$ConstructorProvider;
import com.bravebex.flat.presenters.MessageInputPresenter$ConstructorProvider;
import com.bravebex.flat.presenters.MyUserInfoPresenter$ConstructorProvider;
import com.bravebex.flat.presenters.OtherUserInfoPresenter;
import com.bravebex.flat.presenters.PlayerActivityPresenter;
import com.bravebex.flat.presenters.PlayerPresenter$ConstructorProvider;
import com.bravebex.flat.presenters.PrivateSavesPresenter$ConstructorProvider;
import com.bravebex.flat.presenters.ProfilePresenter$ConstructorProvider;
import com.bravebex.flat.presenters.ProfileReactionsPresenter$ConstructorProvider;
import com.bravebex.flat.presenters.ReportCrawlerSourcePresenter$ConstructorProvider;
import com.bravebex.flat.presenters.ResourceConnectionsPresenter$ConstructorProvider;
import com.bravebex.flat.presenters.ResourceInfoPresenter$ConstructorProvider;
import com.bravebex.flat.presenters.RssSearchPresenter$ConstructorProvider;
import com.bravebex.flat.presenters.SharePresenter$ConstructorProvider;
import com.bravebex.flat.presenters.SourceDomainSourcesPresenter$ConstructorProvider;
import com.bravebex.flat.presenters.SourceSearchPresenter$ConstructorProvider;
import com.bravebex.flat.presenters.SourceSearchResultListPresenter$ConstructorProvider;
import com.bravebex.flat.presenters.SplashPresenter$ConstructorProvider;
import com.bravebex.flat.presenters.TopSourcesAndDecksPresenter$ConstructorProvider;
import com.bravebex.flat.presenters.dialogs.SourcePreviewPresenter$ConstructorProvider;
import com.bravebex.flat.repositories.ProfilesRepository$ConstructorProvider;
import com.bravebex.flat.repositories.ResourceRepository$ConstructorProvider;
import com.bravebex.flat.utils.ActionTrackerEventCatcher;
import com.bravebex.fulldiveauth.interactors.BravebexAuthInteractor$ConstructorProvider;
import com.bravebex.fulldiveauth.preferences.BravebexAuthenticationTokenHolder$ConstructorProvider;
import com.bravebex.interactors.DisposableObjectStorageInteractor$ConstructorProvider;
import com.bravebex.interactors.NetworkConnectivityInteractor$ConstructorProvider;
import com.bravebex.interactors.PhoneCountryInteractor$ConstructorProvider;

import in.bravebex.interactors.CountryInteractor$ConstructorProvider;
import in.bravebex.presenters.PhoneAuthPresenter$ConstructorProvider;
import in.bravebex.presenters.PhoneNumberPresenter$ConstructorProvider;

/**
 * The class holds no state. Its name mirrors java.lang.Void, the type configureInjector casts its
 * argument to, because this configurator has no component or module to read from.
 */
public class InjectorConfigurator$java$lang$Void implements InjectorConfigurator {
    /**
     * Void has no instances, so the cast below succeeds only for null. Any non-null object throws
     * ClassCastException before the first registration.
     */
    @Override public void configureInjector(LightsaberInjector injector, Object object) {
        final Void component = (Void) object;
        // The two in.bravebex phone sign-in presenters take key42 and key43 as bare providers.
        // Here, unlike the module-based configurator, each provider gets only the injector, with
        // no module object.
        injector.registerProvider(KeyRegistry.key42, new PhoneAuthPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key43, new PhoneNumberPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key44, new BrowserHistoryPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key45, new BravebexAuthInteractor$ConstructorProvider(injector));
        // The two flat.repositories classes at key46 and key47 are wrapped in SingletonProvider.
        // The evry repositories at key72 to key86 are not, so only these two are shared across all
        // their consumers. Removing the wrapper would give each consumer its own instance.
        injector.registerProvider(KeyRegistry.key46, new SingletonProvider(new ProfilesRepository$ConstructorProvider(injector)));
        injector.registerProvider(KeyRegistry.key47, new SingletonProvider(new ResourceRepository$ConstructorProvider(injector)));
        // Keys follow registration order, not package or role. For example, the search tab
        // presenters sit at key48, key51, key52, key87 and key140, so find a binding by its class,
        // not by a key range.
        injector.registerProvider(KeyRegistry.key48, new ImagesListPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key49, new QuickAddDeckPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key50, new QuickAddDeckSearchPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key51, new VideoListPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key52, new TextListPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key53, new SocialSlidingPresenter$ConstructorProvider(injector));
        // SuggestionsRemoteDataSource at key54 is the only remote data source wrapped in
        // SingletonProvider. It pairs with SuggestionsLocalDataSource at key141, the only wrapped
        // local data source.
        injector.registerProvider(KeyRegistry.key54, new SingletonProvider(new SuggestionsRemoteDataSource$ConstructorProvider(injector)));
        // The other ten remote data sources, key55 to key64, are bare.
        injector.registerProvider(KeyRegistry.key55, new ResourcesRemoteDataSource$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key56, new DeckRemoteDataSource$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key57, new GoogleSearchRemoteDataSource$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key58, new InboxRemoteDataSource$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key59, new SourceRemoteDataSource$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key60, new SettingsRemoteDataSource$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key61, new CommentsRemoteDataSource$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key62, new UserRemoteDataSource$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key63, new UserEventRemoteDataSource$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key64, new SourceDomainRemoteDataSource$ConstructorProvider(injector));
        // SourcePreviewPresenter, from flat.presenters.dialogs, sits between the evry remote data
        // sources and the evry presenters at key66 to key68, which shows again that key order does
        // not track package.
        injector.registerProvider(KeyRegistry.key65, new SourcePreviewPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key66, new UserEventsPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key67, new SettingsPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key68, new CommentsInputPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key69, new BravebexAuthenticationTokenHolder$ConstructorProvider(injector));
        // The dot in ActionTrackerEventCatcher.ConstructorProvider names a nested class reached
        // through the imported outer type, unlike the $ names, which are imported as classes on
        // their own. The same dot form is used at key126, key134, key135, key164, key177, key178
        // and key186, eight entries in all.
        injector.registerProvider(KeyRegistry.key70, new ActionTrackerEventCatcher.ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key71, new UpgradeAppPresenter$ConstructorProvider(injector));
        // All fifteen evry repositories, key72 to key86, are registered bare. This contrasts with
        // the two flat repositories at key46 and key47, which are wrapped in SingletonProvider.
        injector.registerProvider(KeyRegistry.key72, new AdBlockRepository$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key73, new BrowserTabRepository$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key74, new ResourcesRepository$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key75, new DeckRepository$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key76, new SettingsRepository$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key77, new SourceDomainRepository$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key78, new CommentsRepository$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key79, new UserEventsRepository$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key80, new GoogleSearchRepository$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key81, new InboxRepository$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key82, new SourceRepository$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key83, new BrowserHistoryRepository$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key84, new StartupActionsRepository$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key85, new SuggestionsRepository$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key86, new UserRepository$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key87, new PeopleListPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key88, new BrowserTabsPagerPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key89, new BrowserTabsPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key90, new RatePresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key91, new RateReportPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key92, new SearchPresenter$ConstructorProvider(injector));
        // The sixteen evry model interactors run from key93 to key108, all bare. Their names
        // overlap the flat interactors further down, which is why two of those need full names.
        injector.registerProvider(KeyRegistry.key93, new UserEventsInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key94, new InboxInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key95, new BrowserTabsInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key96, new SourceInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key97, new ResourcesInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key98, new GoogleSearchInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key99, new BrowserHistoryInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key100, new WebSearchEnginesInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key101, new UserInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key102, new DeckInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key103, new CommentsInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key104, new StartupActionsInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key105, new AdBlockInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key106, new SuggestionsInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key107, new SettingsInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key108, new SourceDomainInteractor$ConstructorProvider(injector));
        // MyProfilePresenter at key109 is a separate binding from the flat ProfilePresenter at
        // key165.
        injector.registerProvider(KeyRegistry.key109, new MyProfilePresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key110, new SocialBarPresenter$ConstructorProvider(injector));
        // PhoneCountryInteractor at key111 comes from com.bravebex.interactors. It is a separate
        // binding from in.bravebex's CountryInteractor at key160, and neither one replaces the
        // other.
        injector.registerProvider(KeyRegistry.key111, new PhoneCountryInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key112, new NetworkConnectivityInteractor$ConstructorProvider(injector));
        // DisposableObjectStorageInteractor is the only interactor in this method wrapped in
        // SingletonProvider. Every other interactor binding here is bare.
        injector.registerProvider(KeyRegistry.key113, new SingletonProvider(new DisposableObjectStorageInteractor$ConstructorProvider(injector)));
        injector.registerProvider(KeyRegistry.key114, new UpdateProfileInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key115, new ProfileInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key116, new SuggestionsPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key117, new ErrorHandler$ConstructorProvider(injector));
        // The flat interactors take key118 to key137, twenty bindings, all bare. This includes the
        // three reached through the dot form at key126, key134 and key135.
        injector.registerProvider(KeyRegistry.key118, new FeedInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key119, new TwitterInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key120, new ReadabilityInteractor$ConstructorProvider(injector));
        // The full name is needed because the import above already binds the simple name
        // CommentsInteractor$ConstructorProvider to the evry class used at key103. Two classes
        // with one simple name cannot both be imported, so this flat variant gets its own key,
        // key121.
        injector.registerProvider(KeyRegistry.key121, new com.bravebex.flat.interactors.CommentsInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key122, new SearchResourceInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key123, new VideoQualityInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key124, new RelationshipInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key125, new SearchPeopleInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key126, new MyDecksInteractor.ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key127, new FacebookInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key128, new ShareInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key129, new DeckListsInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key130, new CrawlerSourceInteractor$ConstructorProvider(injector));
        // This uses a full name for the same reason as key121. The simple name
        // DeckInteractor$ConstructorProvider is taken by the evry import registered at key102, so
        // the flat DeckInteractor is spelled out and gets key131.
        injector.registerProvider(KeyRegistry.key131, new com.bravebex.flat.interactors.DeckInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key132, new RssSourceInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key133, new BookmarkInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key134, new ResourcesV2Interactor.ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key135, new ReactionsInteractor.ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key136, new SourceListsInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key137, new BravebexSourceInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key138, new BottomNavigationPresenter$ConstructorProvider(injector));
        // AccessTokenHolder at key139 comes from com.bravebex.auth.preferences. It is a separate
        // bare binding from BravebexAuthenticationTokenHolder at key69.
        injector.registerProvider(KeyRegistry.key139, new AccessTokenHolder$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key140, new ResourceListPresenter$ConstructorProvider(injector));
        // SuggestionsLocalDataSource at key141 is the last singleton in this method. The remaining
        // nine local data sources, key142 to key150, are bare, as is every binding after them up
        // to key191.
        injector.registerProvider(KeyRegistry.key141, new SingletonProvider(new SuggestionsLocalDataSource$ConstructorProvider(injector)));
        injector.registerProvider(KeyRegistry.key142, new UserEventLocalDataSource$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key143, new ResourcesLocalDataSource$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key144, new DeckLocalDataSource$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key145, new SourceDomainLocalDataSource$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key146, new UserLocalDataSource$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key147, new ResourcesStatsLocalDataSource$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key148, new SettingsLocalDataSource$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key149, new ResourcesSocialInfoLocalDataSource$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key150, new AdBlockLocalDataSource$ConstructorProvider(injector));
        // The two notification classes take key151 and key152.
        injector.registerProvider(KeyRegistry.key151, new PushNotificationInteractor$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key152, new NotificationsMessageManager$ConstructorProvider(injector));
        // The Facebook link and login presenters, the account-linking presenter and
        // SocialAccountsManager occupy key153 to key156, all bare.
        injector.registerProvider(KeyRegistry.key153, new LinkFacebookPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key154, new LoginFacebookPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key155, new LinkAccountsPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key156, new SocialAccountsManager$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key157, new PermissionsPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key158, new HomePresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key159, new SurveyPresenter$ConstructorProvider(injector));
        // CountryInteractor is the third in.bravebex binding, after the two phone presenters at
        // key42 and key43.
        injector.registerProvider(KeyRegistry.key160, new CountryInteractor$ConstructorProvider(injector));
        // From here to the end, key161 to key191, every entry is a flat presenter. That is
        // thirty-one bare bindings, including four reached through the dot form.
        injector.registerProvider(KeyRegistry.key161, new MyUserInfoPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key162, new CategoryInterestsPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key163, new PlayerPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key164, new AllPublicDecksPresenter.ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key165, new ProfilePresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key166, new ConfirmDeckPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key167, new TopSourcesAndDecksPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key168, new FlatPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key169, new MessageInputPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key170, new SourceSearchResultListPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key171, new ResourceInfoPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key172, new DeckPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key173, new SourceDomainSourcesPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key174, new SplashPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key175, new CreateFeedPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key176, new RssSearchPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key177, new AllSourcesPresenter.ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key178, new PlayerActivityPresenter.ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key179, new DeckPreviewPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key180, new FlatBasePresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key181, new EditDivePresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key182, new ProfileReactionsPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key183, new SourceSearchPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key184, new ReportCrawlerSourcePresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key185, new CommentsTimelinePresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key186, new OtherUserInfoPresenter.ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key187, new ResourceConnectionsPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key188, new PrivateSavesPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key189, new AllCategoriesPresenter$ConstructorProvider(injector));
        injector.registerProvider(KeyRegistry.key190, new SharePresenter$ConstructorProvider(injector));
        // key191 is the final registration. Nothing here catches exceptions, so a provider
        // constructor that throws partway leaves the earlier bindings in the injector and skips
        // the ones after it.
        injector.registerProvider(KeyRegistry.key191, new DetailsVideoPresenter$ConstructorProvider(injector));
    }
}
