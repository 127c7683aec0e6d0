/*
 * Holds a fixed table of public static constants that other code reads by name. Most constants are
 * raw Class literals for Android framework classes, app interfaces, data sources, repositories,
 * interactors and presenters. Two of them, key37 and key38, are instead Key objects that pair a
 * class with a Named$Lightsaber$Proxy built from the string "Comments". Every value is set once,
 * when the class is initialized, and no initializer reads another field, so there is no order to
 * keep between them. Readers only need the field names.
 */
package io.michaelrocks.lightsaber;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.webkit.CookieSyncManager;

import com.bravebex.auth.interactors.ProfileInteractor;
import com.bravebex.auth.interactors.UpdateProfileInteractor;
import com.bravebex.auth.linking.LinkAccountsPresenter;
import com.bravebex.auth.linking.SocialAccountsManager;
import com.bravebex.auth.preferences.AccessTokenHolder;
import com.bravebex.authentication.facebook.presenters.LinkFacebookPresenter;
import com.bravebex.authentication.facebook.presenters.LoginFacebookPresenter;
import com.bravebex.evry.components.socialbar.SocialBarPresenter;
import com.bravebex.evry.model.data.local.AdBlockLocalDataSource;
import com.bravebex.evry.model.data.local.DeckLocalDataSource;
import com.bravebex.evry.model.data.local.BraveBexDatabase;
import com.bravebex.evry.model.data.local.ResourcesLocalDataSource;
import com.bravebex.evry.model.data.local.ResourcesSocialInfoLocalDataSource;
import com.bravebex.evry.model.data.local.ResourcesStatsLocalDataSource;
import com.bravebex.evry.model.data.local.SettingsLocalDataSource;
import com.bravebex.evry.model.data.local.SourceDomainLocalDataSource;
import com.bravebex.evry.model.data.local.SuggestionsLocalDataSource;
import com.bravebex.evry.model.data.local.UserEventLocalDataSource;
import com.bravebex.evry.model.data.local.UserLocalDataSource;
import com.bravebex.evry.model.data.remote.CommentsRemoteDataSource;
import com.bravebex.evry.model.data.remote.DeckRemoteDataSource;
import com.bravebex.evry.model.data.remote.BravebexRestApiProvider;
import com.bravebex.evry.model.data.remote.GoogleApiProvider;
import com.bravebex.evry.model.data.remote.GoogleSearchRemoteDataSource;
import com.bravebex.evry.model.data.remote.InboxRemoteDataSource;
import com.bravebex.evry.model.data.remote.ResourcesRemoteDataSource;
import com.bravebex.evry.model.data.remote.SettingsRemoteDataSource;
import com.bravebex.evry.model.data.remote.SourceDomainRemoteDataSource;
import com.bravebex.evry.model.data.remote.SourceRemoteDataSource;
import com.bravebex.evry.model.data.remote.SuggestionsRemoteDataSource;
import com.bravebex.evry.model.data.remote.UserEventRemoteDataSource;
import com.bravebex.evry.model.data.remote.UserRemoteDataSource;
import com.bravebex.evry.model.data.remote.api.CacheApi;
import com.bravebex.evry.model.data.remote.api.BraveBexApi;
import com.bravebex.evry.model.data.remote.api.GoogleSearchApi;
import com.bravebex.evry.model.data.remote.api.SuggestionsApi;
import com.bravebex.evry.model.data.repositories.AdBlockRepository;
import com.bravebex.evry.model.data.repositories.BrowserHistoryRepository;
import com.bravebex.evry.model.data.repositories.BrowserTabRepository;
import com.bravebex.evry.model.data.repositories.CommentsRepository;
import com.bravebex.evry.model.data.repositories.DeckRepository;
import com.bravebex.evry.model.data.repositories.GoogleSearchRepository;
import com.bravebex.evry.model.data.repositories.InboxRepository;
import com.bravebex.evry.model.data.repositories.ResourcesRepository;
import com.bravebex.evry.model.data.repositories.SettingsRepository;
import com.bravebex.evry.model.data.repositories.SourceDomainRepository;
import com.bravebex.evry.model.data.repositories.SourceRepository;
import com.bravebex.evry.model.data.repositories.StartupActionsRepository;
import com.bravebex.evry.model.data.repositories.SuggestionsRepository;
import com.bravebex.evry.model.data.repositories.UserEventsRepository;
import com.bravebex.evry.model.data.repositories.UserRepository;
import com.bravebex.evry.model.interactors.AdBlockInteractor;
import com.bravebex.evry.model.interactors.BrowserHistoryInteractor;
import com.bravebex.evry.model.interactors.BrowserTabsInteractor;
import com.bravebex.evry.model.interactors.DeckInteractor;
import com.bravebex.evry.model.interactors.GoogleSearchInteractor;
import com.bravebex.evry.model.interactors.InboxInteractor;
import com.bravebex.evry.model.interactors.ResourcesInteractor;
import com.bravebex.evry.model.interactors.SettingsInteractor;
import com.bravebex.evry.model.interactors.SourceDomainInteractor;
import com.bravebex.evry.model.interactors.SourceInteractor;
import com.bravebex.evry.model.interactors.StartupActionsInteractor;
import com.bravebex.evry.model.interactors.SuggestionsInteractor;
import com.bravebex.evry.model.interactors.UserEventsInteractor;
import com.bravebex.evry.model.interactors.UserInteractor;
import com.bravebex.evry.model.interactors.WebSearchEnginesInteractor;
import com.bravebex.evry.model.system.SchedulersProvider;
import com.bravebex.evry.navigation.Named$Lightsaber$Proxy;
import com.bravebex.evry.notifications.NotificationsMessageManager;
import com.bravebex.evry.notifications.PushNotificationInteractor;
import com.bravebex.evry.presentation.base.ErrorHandler;
import com.bravebex.evry.presentation.browser.history.BrowserHistoryPresenter;
import com.bravebex.evry.presentation.browser.tabs.BrowserTabsPagerPresenter;
import com.bravebex.evry.presentation.browser.tabs.BrowserTabsPresenter;
import com.bravebex.evry.presentation.comments.CommentsInputPresenter;
import com.bravebex.evry.presentation.events.UserEventsPresenter;
import com.bravebex.evry.presentation.home.HomePresenter;
import com.bravebex.evry.presentation.navigation.BottomNavigationPresenter;
import com.bravebex.evry.presentation.permissions.PermissionsPresenter;
import com.bravebex.evry.presentation.profile.MyProfilePresenter;
import com.bravebex.evry.presentation.quick_add_deck.QuickAddDeckPresenter;
import com.bravebex.evry.presentation.quick_add_deck.QuickAddDeckSearchPresenter;
import com.bravebex.evry.presentation.rateapp.RatePresenter;
import com.bravebex.evry.presentation.rateapp.RateReportPresenter;
import com.bravebex.evry.presentation.search.SearchPresenter;
import com.bravebex.evry.presentation.search.tab.images.ImagesListPresenter;
import com.bravebex.evry.presentation.search.tab.people.PeopleListPresenter;
import com.bravebex.evry.presentation.search.tab.resource.ResourceListPresenter;
import com.bravebex.evry.presentation.search.tab.text.TextListPresenter;
import com.bravebex.evry.presentation.search.tab.video.VideoListPresenter;
import com.bravebex.evry.presentation.settings.SettingsPresenter;
import com.bravebex.evry.presentation.socialpanel.SocialSlidingPresenter;
import com.bravebex.evry.presentation.survey.SurveyPresenter;
import com.bravebex.evry.presentation.upgrade.UpgradeAppPresenter;
import com.bravebex.flat.components.suggestions.SuggestionsPresenter;
import com.bravebex.flat.interactors.BookmarkInteractor;
import com.bravebex.flat.interactors.CommentsInteractor;
import com.bravebex.flat.interactors.CrawlerSourceInteractor;
import com.bravebex.flat.interactors.DeckListsInteractor;
import com.bravebex.flat.interactors.FacebookInteractor;
import com.bravebex.flat.interactors.FeedInteractor;
import com.bravebex.flat.interactors.BravebexSourceInteractor;
import com.bravebex.flat.interactors.MyDecksInteractor;
import com.bravebex.flat.interactors.ReactionsInteractor;
import com.bravebex.flat.interactors.ReadabilityInteractor;
import com.bravebex.flat.interactors.RelationshipInteractor;
import com.bravebex.flat.interactors.ResourcesV2Interactor;
import com.bravebex.flat.interactors.RssSourceInteractor;
import com.bravebex.flat.interactors.SearchPeopleInteractor;
import com.bravebex.flat.interactors.SearchResourceInteractor;
import com.bravebex.flat.interactors.ShareInteractor;
import com.bravebex.flat.interactors.SourceListsInteractor;
import com.bravebex.flat.interactors.TwitterInteractor;
import com.bravebex.flat.interactors.VideoQualityInteractor;
import com.bravebex.flat.presenters.AllCategoriesPresenter;
import com.bravebex.flat.presenters.AllPublicDecksPresenter;
import com.bravebex.flat.presenters.AllSourcesPresenter;
import com.bravebex.flat.presenters.CategoryInterestsPresenter;
import com.bravebex.flat.presenters.CommentsTimelinePresenter;
import com.bravebex.flat.presenters.ConfirmDeckPresenter;
import com.bravebex.flat.presenters.CreateFeedPresenter;
import com.bravebex.flat.presenters.DeckPresenter;
import com.bravebex.flat.presenters.DeckPreviewPresenter;
import com.bravebex.flat.presenters.DetailsVideoPresenter;
import com.bravebex.flat.presenters.EditDivePresenter;
import com.bravebex.flat.presenters.FlatBasePresenter;
import com.bravebex.flat.presenters.FlatPresenter;
import com.bravebex.flat.presenters.MessageInputPresenter;
import com.bravebex.flat.presenters.MyUserInfoPresenter;
import com.bravebex.flat.presenters.OtherUserInfoPresenter;
import com.bravebex.flat.presenters.PlayerActivityPresenter;
import com.bravebex.flat.presenters.PlayerPresenter;
import com.bravebex.flat.presenters.PrivateSavesPresenter;
import com.bravebex.flat.presenters.ProfilePresenter;
import com.bravebex.flat.presenters.ProfileReactionsPresenter;
import com.bravebex.flat.presenters.ReportCrawlerSourcePresenter;
import com.bravebex.flat.presenters.ResourceConnectionsPresenter;
import com.bravebex.flat.presenters.ResourceInfoPresenter;
import com.bravebex.flat.presenters.RssSearchPresenter;
import com.bravebex.flat.presenters.SharePresenter;
import com.bravebex.flat.presenters.SourceDomainSourcesPresenter;
import com.bravebex.flat.presenters.SourceSearchPresenter;
import com.bravebex.flat.presenters.SourceSearchResultListPresenter;
import com.bravebex.flat.presenters.SplashPresenter;
import com.bravebex.flat.presenters.TopSourcesAndDecksPresenter;
import com.bravebex.flat.presenters.dialogs.SourcePreviewPresenter;
import com.bravebex.flat.repositories.ProfilesRepository;
import com.bravebex.flat.repositories.ResourceRepository;
import com.bravebex.flat.utils.ActionTrackerEventCatcher;
import com.bravebex.fulldiveauth.interactors.BravebexAuthInteractor;
import com.bravebex.fulldiveauth.preferences.BravebexAuthenticationTokenHolder;
import com.bravebex.infrastructure.IActionTracker;
import com.bravebex.infrastructure.IAppLogger;
import com.bravebex.infrastructure.IAppTransitions;
import com.bravebex.infrastructure.IAuthTransitions;
import com.bravebex.infrastructure.IBroadcastReceiverRegistrar;
import com.bravebex.infrastructure.IBuildConfigWrapper;
import com.bravebex.infrastructure.IRemoteConfigFetcher;
import com.bravebex.infrastructure.IWebSearchEngine;
import com.bravebex.infrastructure.concurrent.IUiRoutines;
import com.bravebex.infrastructure.events.IEventBus;
import com.bravebex.infrastructure.network.IFetcher;
import com.bravebex.infrastructure.network.INetworkConfiguration;
import com.bravebex.interactors.DisposableObjectStorageInteractor;
import com.bravebex.interactors.NetworkConnectivityInteractor;
import com.bravebex.interactors.PhoneCountryInteractor;
import com.bravebex.networking.data.local.UserDataLocalStorage;
import com.bravebex.networking.data.repositories.UserDataRepository;
import com.bravebex.networking.pulse.components.rss.RssUtils;
import com.bravebex.networking.pulse.services.ICrawlerServiceBinder;
import com.bravebex.networking.pulse.services.WebScrapingConfiguration;
import com.bravebex.networking.services.subhandlers.IDefaultDecksTitleResolver;
import com.bravebex.social.IAuthConfiguration;
import com.bravebex.storage.ICache;
import com.bravebex.storage.IUiCache;
import com.bravebex.tools.ShortcutCreator;

import in.bravebex.interactors.CountryInteractor;
import in.bravebex.presenters.PhoneAuthPresenter;
import in.bravebex.presenters.PhoneNumberPresenter;

import ru.terrakok.cicerone.NavigatorHolder;
import ru.terrakok.cicerone.Router;

/**
 * No constructor is declared, so Java supplies a public no-argument one, but nothing here needs an
 * instance: every member is static and is read as KeyRegistry.keyN. The first read of any field
 * triggers static initialization. That step evaluates all the initializers below in declaration
 * order, which includes constructing the Key objects for key37 and key38.
 */
public class KeyRegistry {

  /**
   * Every field is typed as raw Class, so the compiler accepts any class literal in any field.
   * Putting SourceDomainRepository.class here instead of SourceRepository.class would compile and
   * quietly change which type key82 names. The digits in a field name are not its position: key82
   * is declared first and key0 much further down. A new key can go anywhere, but its name must
   * differ from every existing one, or the duplicate declaration will not compile.
   */
  public static final Class key82 = SourceRepository.class;
  public static final Class key132 = RssSourceInteractor.class;
  public static final Class key94 = InboxInteractor.class;
  public static final Class key181 = EditDivePresenter.class;
  /**
   * A class literal is not a compile-time constant in Java, so a class that reads key25 or any
   * other field here fetches the value from KeyRegistry when it runs, rather than having it
   * inlined. Changing an initializer therefore reaches readers without rebuilding them. Renaming
   * or removing a field, however, breaks every reader that still uses the old name.
   */
  public static final Class key25 = BraveBexApi.class;
  public static final Class key69 = BravebexAuthenticationTokenHolder.class;
  public static final Class key179 = DeckPreviewPresenter.class;
  public static final Class key113 = DisposableObjectStorageInteractor.class;
  public static final Class key163 = PlayerPresenter.class;
  public static final Class key160 = CountryInteractor.class;
  public static final Class key77 = SourceDomainRepository.class;
  public static final Class key124 = RelationshipInteractor.class;
  /**
   * key139 and key69 refer to two distinct token holder classes in different packages. Different
   * classes give Class objects that compare unequal, so these are two separate keys, not aliases
   * of one another. Folding them into one field would change what code reading either name
   * receives.
   */
  public static final Class key139 = AccessTokenHolder.class;
  /**
   * key118 shows the general pattern: one unqualified class per field. The same class could appear
   * in two fields only if someone adds it twice, and nothing here checks for that.
   */
  public static final Class key118 = FeedInteractor.class;
  /**
   * Written fully qualified because the simple name DeckInteractor is imported from
   * com.bravebex.evry.model.interactors for key102. The two same-named types are separate keys,
   * and importing this one as well would make the simple name ambiguous and stop compilation. If
   * the import is switched to this package, both initializers must be swapped too, or key102 and
   * key131 exchange meaning.
   */
  public static final Class key131 = com.bravebex.flat.interactors.DeckInteractor.class;
  /**
   * This is the same situation as key131, with the roles reversed. The simple name
   * CommentsInteractor resolves to the imported com.bravebex.flat.interactors type used by key121,
   * so this key for the com.bravebex.evry.model.interactors type needs the full name.
   */
  public static final Class key103 = com.bravebex.evry.model.interactors.CommentsInteractor.class;
  public static final Class key99 = BrowserHistoryInteractor.class;
  public static final Class key122 = SearchResourceInteractor.class;
  public static final Class key166 = ConfirmDeckPresenter.class;
  public static final Class key184 = ReportCrawlerSourcePresenter.class;
  public static final Class key144 = DeckLocalDataSource.class;
  public static final Class key23 = WebScrapingConfiguration.class;
  /**
   * Evaluating SplashPresenter.class, like every class literal here, does not run that class's
   * static initializer. Initializing KeyRegistry therefore does not start any presenter or
   * interactor code. It only makes each named type loadable and refers to it.
   */
  public static final Class key174 = SplashPresenter.class;
  public static final Class key72 = AdBlockRepository.class;
  public static final Class key178 = PlayerActivityPresenter.class;
  public static final Class key180 = FlatBasePresenter.class;
  /**
   * CookieSyncManager is a platform class, not an app class. A class literal still needs its class
   * to be loadable when KeyRegistry initializes. If any listed type is absent at run time,
   * initialization fails with NoClassDefFoundError. After that, every later access to any field of
   * KeyRegistry fails too, not just this one.
   */
  public static final Class key34 = CookieSyncManager.class;
  public static final Class key165 = ProfilePresenter.class;
  public static final Class key108 = SourceDomainInteractor.class;
  public static final Class key188 = PrivateSavesPresenter.class;
  public static final Class key61 = CommentsRemoteDataSource.class;
  public static final Class key138 = BottomNavigationPresenter.class;
  public static final Class key93 = UserEventsInteractor.class;
  public static final Class key150 = AdBlockLocalDataSource.class;
  /**
   * key11 holds the interface IAppLogger.class, not an implementation. The same holds for every
   * I-prefixed type here, such as IEventBus in key8 or IFetcher in key21. A value read from this
   * table may be an interface or an abstract type, so it cannot be assumed to be instantiable.
   */
  public static final Class key11 = IAppLogger.class;
  public static final Class key129 = DeckListsInteractor.class;
  public static final Class key83 = BrowserHistoryRepository.class;
  /**
   * Injector has no import because it belongs to this same package, io.michaelrocks.lightsaber, as
   * Key does. This is the only field whose name does not follow the keyN pattern. Code that looks
   * for fields by that pattern would not find it.
   */
  public static final Class injectorKey = Injector.class;
  public static final Class key1 = IAppTransitions.class;
  public static final Class key107 = SettingsInteractor.class;
  public static final Class key146 = UserLocalDataSource.class;
  public static final Class key110 = SocialBarPresenter.class;
  public static final Class key44 = BrowserHistoryPresenter.class;
  public static final Class key112 = NetworkConnectivityInteractor.class;
  public static final Class key96 = SourceInteractor.class;
  public static final Class key164 = AllPublicDecksPresenter.class;
  public static final Class key120 = ReadabilityInteractor.class;
  public static final Class key171 = ResourceInfoPresenter.class;
  public static final Class key3 = IRemoteConfigFetcher.class;
  public static final Class key191 = DetailsVideoPresenter.class;
  public static final Class key152 = NotificationsMessageManager.class;
  public static final Class key170 = SourceSearchResultListPresenter.class;
  public static final Class key55 = ResourcesRemoteDataSource.class;
  public static final Class key22 = ICrawlerServiceBinder.class;
  public static final Class key177 = AllSourcesPresenter.class;
  public static final Class key101 = UserInteractor.class;
  public static final Class key117 = ErrorHandler.class;
  public static final Class key80 = GoogleSearchRepository.class;
  /**
   * key16 is a single unqualified key for SharedPreferences. Giving this type more than one
   * distinct key would take a Key with a qualifier, built the way key37 is for Router.
   */
  public static final Class key16 = SharedPreferences.class;
  public static final Class key90 = RatePresenter.class;
  public static final Class key190 = SharePresenter.class;
  public static final Class key26 = CacheApi.class;
  public static final Class key12 = Resources.class;
  public static final Class key119 = TwitterInteractor.class;
  public static final Class key135 = ReactionsInteractor.class;
  public static final Class key161 = MyUserInfoPresenter.class;
  public static final Class key74 = ResourcesRepository.class;
  public static final Class key46 = ProfilesRepository.class;
  public static final Class key97 = ResourcesInteractor.class;
  public static final Class key169 = MessageInputPresenter.class;
  public static final Class key18 = ShortcutCreator.class;
  public static final Class key149 = ResourcesSocialInfoLocalDataSource.class;
  /**
   * Framework keys such as this one, key12 Resources and key13 AssetManager are mixed in among app
   * keys with no grouping. Declaration order carries no meaning because no initializer depends on
   * another, so moving lines does not change any value.
   */
  public static final Class key15 = TelephonyManager.class;
  public static final Class key31 = IUiCache.class;
  public static final Class key153 = LinkFacebookPresenter.class;
  public static final Class key130 = CrawlerSourceInteractor.class;
  public static final Class key136 = SourceListsInteractor.class;
  public static final Class key167 = TopSourcesAndDecksPresenter.class;
  public static final Class key65 = SourcePreviewPresenter.class;
  public static final Class key58 = InboxRemoteDataSource.class;
  public static final Class key86 = UserRepository.class;
  public static final Class key189 = AllCategoriesPresenter.class;
  public static final Class key162 = CategoryInterestsPresenter.class;
  public static final Class key56 = DeckRemoteDataSource.class;
  public static final Class key137 = BravebexSourceInteractor.class;
  public static final Class key45 = BravebexAuthInteractor.class;
  public static final Class key155 = LinkAccountsPresenter.class;
  public static final Class key8 = IEventBus.class;
  public static final Class key79 = UserEventsRepository.class;
  public static final Class key92 = SearchPresenter.class;
  public static final Class key28 = SuggestionsApi.class;
  public static final Class key89 = BrowserTabsPresenter.class;
  /**
   * key19 and key15 name platform services by their framework class. Like every Class here, each
   * is one object per class within its class loader. That makes identity comparison with == and
   * equals give the same answer for these values.
   */
  public static final Class key19 = ConnectivityManager.class;
  public static final Class key141 = SuggestionsLocalDataSource.class;
  public static final Class key50 = QuickAddDeckSearchPresenter.class;
  public static final Class key4 = IAuthConfiguration.class;
  public static final Class key78 = CommentsRepository.class;
  public static final Class key142 = UserEventLocalDataSource.class;
  /**
   * key39 is Router.class with no qualifier, and key37 below is Router paired with the "Comments"
   * qualifier, so Router appears in two entries. key39 is typed Class and key37 is typed Key. Code
   * written against one cannot take the other in its place without changing its types.
   */
  public static final Class key39 = Router.class;
  /**
   * The Key is built during static initialization from Router.class and a new
   * Named$Lightsaber$Proxy holding "Comments". That one instance is then shared by every reader.
   * If either constructor throws, KeyRegistry's initialization is aborted and the first access
   * reports ExceptionInInitializerError, leaving no key readable. The declared type is raw Key
   * even though the right-hand side uses the diamond. final fixes only the reference; whether the
   * Key object itself can change depends on Key.
   */
  public static final Key key37 = new Key<>(Router.class, new Named$Lightsaber$Proxy("Comments"));
  public static final Class key185 = CommentsTimelinePresenter.class;
  public static final Class key9 = IUiRoutines.class;
  public static final Class key41 = BraveBexDatabase.class;
  public static final Class key173 = SourceDomainSourcesPresenter.class;
  public static final Class key133 = BookmarkInteractor.class;
  public static final Class key98 = GoogleSearchInteractor.class;
  public static final Class key157 = PermissionsPresenter.class;
  public static final Class key6 = SchedulersProvider.class;
  public static final Class key105 = AdBlockInteractor.class;
  public static final Class key66 = UserEventsPresenter.class;
  public static final Class key115 = ProfileInteractor.class;
  public static final Class key183 = SourceSearchPresenter.class;
  public static final Class key49 = QuickAddDeckPresenter.class;
  /**
   * key38 follows key37's pattern for NavigatorHolder and uses the same "Comments" string. Each
   * construction creates its own Named$Lightsaber$Proxy, so the two keys do not share one
   * qualifier object. Whether equal strings make those qualifiers compare equal depends on that
   * class's equality.
   */
  public static final Key key38 = new Key<>(NavigatorHolder.class, new Named$Lightsaber$Proxy("Comments"));
  public static final Class key85 = SuggestionsRepository.class;
  public static final Class key24 = BravebexRestApiProvider.class;
  public static final Class key33 = UserDataLocalStorage.class;
  public static final Class key168 = FlatPresenter.class;
  public static final Class key27 = GoogleApiProvider.class;
  public static final Class key145 = SourceDomainLocalDataSource.class;
  public static final Class key57 = GoogleSearchRemoteDataSource.class;
  public static final Class key156 = SocialAccountsManager.class;
  public static final Class key48 = ImagesListPresenter.class;
  public static final Class key104 = StartupActionsInteractor.class;
  public static final Class key100 = WebSearchEnginesInteractor.class;
  public static final Class key75 = DeckRepository.class;
  public static final Class key62 = UserRemoteDataSource.class;
  public static final Class key14 = ContentResolver.class;
  public static final Class key187 = ResourceConnectionsPresenter.class;
  public static final Class key47 = ResourceRepository.class;
  /**
   * key95 BrowserTabsInteractor and key73 BrowserTabRepository differ by one letter in their type
   * names but are separate classes. Check the exact import before editing either field, because a
   * nearby name still compiles.
   */
  public static final Class key95 = BrowserTabsInteractor.class;
  public static final Class key158 = HomePresenter.class;
  public static final Class key106 = SuggestionsInteractor.class;
  public static final Class key73 = BrowserTabRepository.class;
  public static final Class key52 = TextListPresenter.class;
  public static final Class key140 = ResourceListPresenter.class;
  public static final Class key51 = VideoListPresenter.class;
  public static final Class key172 = DeckPresenter.class;
  public static final Class key43 = PhoneNumberPresenter.class;
  /**
   * The simple name here is the imported com.bravebex.evry.model.interactors.DeckInteractor. The
   * com.bravebex.flat.interactors type of the same name is key131.
   */
  public static final Class key102 = DeckInteractor.class;
  public static final Class key91 = RateReportPresenter.class;
  public static final Class key176 = RssSearchPresenter.class;
  /**
   * key134 ResourcesV2Interactor and key97 ResourcesInteractor are distinct classes with distinct
   * keys. Removing one does not redirect its readers to the other; they stop compiling instead.
   */
  public static final Class key134 = ResourcesV2Interactor.class;
  public static final Class key21 = IFetcher.class;
  public static final Class key42 = PhoneAuthPresenter.class;
  public static final Class key147 = ResourcesStatsLocalDataSource.class;
  public static final Class key116 = SuggestionsPresenter.class;
  public static final Class key109 = MyProfilePresenter.class;
  public static final Class key148 = SettingsLocalDataSource.class;
  public static final Class key54 = SuggestionsRemoteDataSource.class;
  public static final Class key13 = AssetManager.class;
  public static final Class key59 = SourceRemoteDataSource.class;
  public static final Class key125 = SearchPeopleInteractor.class;
  public static final Class key114 = UpdateProfileInteractor.class;
  public static final Class key84 = StartupActionsRepository.class;
  public static final Class key126 = MyDecksInteractor.class;
  public static final Class key53 = SocialSlidingPresenter.class;
  public static final Class key63 = UserEventRemoteDataSource.class;
  public static final Class key76 = SettingsRepository.class;
  public static final Class key29 = GoogleSearchApi.class;
  public static final Class key67 = SettingsPresenter.class;
  public static final Class key175 = CreateFeedPresenter.class;
  public static final Class key5 = IBuildConfigWrapper.class;
  public static final Class key143 = ResourcesLocalDataSource.class;
  public static final Class key70 = ActionTrackerEventCatcher.class;
  public static final Class key17 = IActionTracker.class;
  public static final Class key111 = PhoneCountryInteractor.class;
  /**
   * key0 is Context.class, the lowest number, yet it is declared near the end, which has no effect
   * on its value. Context is an abstract class, so this key, like the interface keys, names a type
   * that cannot be created with new.
   */
  public static final Class key0 = Context.class;
  public static final Class key2 = IAuthTransitions.class;
  public static final Class key7 = IDefaultDecksTitleResolver.class;
  public static final Class key10 = IBroadcastReceiverRegistrar.class;
  public static final Class key20 = INetworkConfiguration.class;
  public static final Class key30 = ICache.class;
  public static final Class key32 = UserDataRepository.class;
  public static final Class key35 = IWebSearchEngine.class;
  public static final Class key36 = RssUtils.class;
  /**
   * key40 holds NavigatorHolder.class with no qualifier and is separate from key38. Editing the
   * qualifier string on key38 leaves this field unchanged, and the reverse is also true.
   */
  public static final Class key40 = NavigatorHolder.class;
  public static final Class key60 = SettingsRemoteDataSource.class;
  public static final Class key64 = SourceDomainRemoteDataSource.class;
  public static final Class key68 = CommentsInputPresenter.class;
  public static final Class key71 = UpgradeAppPresenter.class;
  public static final Class key81 = InboxRepository.class;
  public static final Class key87 = PeopleListPresenter.class;
  /**
   * key88 BrowserTabsPagerPresenter and key89 BrowserTabsPresenter have adjacent numbers but are
   * unrelated fields. Nothing here derives one value from another or from the number in its name.
   */
  public static final Class key88 = BrowserTabsPagerPresenter.class;
  /**
   * The simple name here is the imported com.bravebex.flat.interactors.CommentsInteractor. The
   * com.bravebex.evry.model.interactors type of the same name is key103.
   */
  public static final Class key121 = CommentsInteractor.class;
  /**
   * The fields from here to the end are ordinary unqualified class literals. Their numbers fill
   * values not used above, and this area follows no numeric pattern.
   */
  public static final Class key123 = VideoQualityInteractor.class;
  public static final Class key127 = FacebookInteractor.class;
  public static final Class key128 = ShareInteractor.class;
  public static final Class key151 = PushNotificationInteractor.class;
  public static final Class key154 = LoginFacebookPresenter.class;
  public static final Class key159 = SurveyPresenter.class;
  public static final Class key182 = ProfileReactionsPresenter.class;
  /**
   * Adding a key takes an import for its type plus a new field with an unused name. If the simple
   * name clashes with an existing import, write the full name in the initializer, as key131 and
   * key103 do. key186 OtherUserInfoPresenter and key161 MyUserInfoPresenter are different classes
   * and must stay in separate fields.
   */
  public static final Class key186 = OtherUserInfoPresenter.class;
}
