/*
 * Builds three lookup tables once, in the static initializer, and serves them through plain map
 * gets keyed by the exact Class object. Presenter and target names are first resolved with
 * classOf, which loads a class without running its static initializer. Only when that succeeds
 * does newInstanceOf load and construct the generated class through its no-argument constructor. A
 * failure in either step yields null and the pair is skipped, so the maps hold no null values and
 * a null from a getter means nothing was registered. No code in this class writes the maps after
 * initialization.
 */
package com.arellomobile.mvp;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Moxy's registry of the app's generated classes: MvpProcessor asks it for each target's
 * PresentersBinders, MvpPresenter for each presenter's view state, and ViewCommands for each
 * command strategy. Presenters, targets and their generated classes are named here and loaded
 * when this class initializes; a pair whose classes are not in the build is left out, so the
 * screen it serves gets no presenter from Moxy.
 */
public final class MoxyReflector {

    /**
     * Maps each presenter class to its provider instance. Values are typed Object and are only
     * cast to ViewStateProvider in getViewState, so a generated class of another type would
     * register without error and then throw ClassCastException at lookup.
     */
    private static final Map<Class<?>, Object> sViewStateProviders = new HashMap<>();
    /**
     * Maps each target class to a list holding exactly one binder, because addPresenterBinder
     * always builds a fresh one-element list. A second registration for the same target would
     * replace the list rather than add to it.
     */
    private static final Map<Class<?>, List<Object>> sPresenterBinders = new HashMap<>();
    /**
     * Maps each strategy class to a single instance created at initialization; every command that
     * asks for that class gets the same object.
     */
    private static final Map<Class<?>, Object> sStrategies = new HashMap<>();

    static {
        // Each line names a presenter and its generated provider. Order does not matter, since
        // each entry goes under its own key, and a missing presenter or provider drops only that
        // line.
        addViewStateProvider("com.bravebex.evry.components.socialbar.SocialBarPresenter", "com.bravebex.evry.components.socialbar.SocialBarPresenter$$ViewStateProvider");
        addViewStateProvider("com.bravebex.evry.presentation.browser.SocialUrlViewerPresenter", "com.bravebex.evry.presentation.browser.SocialUrlViewerPresenter$$ViewStateProvider");
        addViewStateProvider("com.bravebex.evry.presentation.browser.history.BrowserHistoryPresenter", "com.bravebex.evry.presentation.browser.history.BrowserHistoryPresenter$$ViewStateProvider");
        addViewStateProvider("com.bravebex.evry.presentation.browser.tabs.BrowserTabsPagerPresenter", "com.bravebex.evry.presentation.browser.tabs.BrowserTabsPagerPresenter$$ViewStateProvider");
        addViewStateProvider("com.bravebex.evry.presentation.browser.tabs.BrowserTabsPresenter", "com.bravebex.evry.presentation.browser.tabs.BrowserTabsPresenter$$ViewStateProvider");
        addViewStateProvider("com.bravebex.evry.presentation.comments.CommentsInputPresenter", "com.bravebex.evry.presentation.comments.CommentsInputPresenter$$ViewStateProvider");
        addViewStateProvider("com.bravebex.evry.presentation.comments.CommentsPresenter", "com.bravebex.evry.presentation.comments.CommentsPresenter$$ViewStateProvider");
        addViewStateProvider("com.bravebex.evry.presentation.events.UserEventsPresenter", "com.bravebex.evry.presentation.events.UserEventsPresenter$$ViewStateProvider");
        addViewStateProvider("com.bravebex.evry.presentation.home.HomePresenter", "com.bravebex.evry.presentation.home.HomePresenter$$ViewStateProvider");
        addViewStateProvider("com.bravebex.evry.presentation.navigation.BottomNavigationPresenter", "com.bravebex.evry.presentation.navigation.BottomNavigationPresenter$$ViewStateProvider");
        addViewStateProvider("com.bravebex.evry.presentation.permissions.PermissionsPresenter", "com.bravebex.evry.presentation.permissions.PermissionsPresenter$$ViewStateProvider");
        addViewStateProvider("com.bravebex.evry.presentation.profile.MyProfilePresenter", "com.bravebex.evry.presentation.profile.MyProfilePresenter$$ViewStateProvider");
        addViewStateProvider("com.bravebex.evry.presentation.quick_add_deck.QuickAddDeckPresenter", "com.bravebex.evry.presentation.quick_add_deck.QuickAddDeckPresenter$$ViewStateProvider");
        addViewStateProvider("com.bravebex.evry.presentation.quick_add_deck.QuickAddDeckSearchPresenter", "com.bravebex.evry.presentation.quick_add_deck.QuickAddDeckSearchPresenter$$ViewStateProvider");
        addViewStateProvider("com.bravebex.evry.presentation.quick_add_deck.QuickAddDeckSourceDomainSourcesPresenter", "com.bravebex.evry.presentation.quick_add_deck.QuickAddDeckSourceDomainSourcesPresenter$$ViewStateProvider");
        addViewStateProvider("com.bravebex.evry.presentation.search.SearchPresenter", "com.bravebex.evry.presentation.search.SearchPresenter$$ViewStateProvider");
        addViewStateProvider("com.bravebex.evry.presentation.search.tab.images.ImagesListPresenter", "com.bravebex.evry.presentation.search.tab.images.ImagesListPresenter$$ViewStateProvider");
        addViewStateProvider("com.bravebex.evry.presentation.search.tab.people.PeopleListPresenter", "com.bravebex.evry.presentation.search.tab.people.PeopleListPresenter$$ViewStateProvider");
        addViewStateProvider("com.bravebex.evry.presentation.search.tab.resource.ResourceListPresenter", "com.bravebex.evry.presentation.search.tab.resource.ResourceListPresenter$$ViewStateProvider");
        addViewStateProvider("com.bravebex.evry.presentation.search.tab.text.TextListPresenter", "com.bravebex.evry.presentation.search.tab.text.TextListPresenter$$ViewStateProvider");
        addViewStateProvider("com.bravebex.evry.presentation.search.tab.video.VideoListPresenter", "com.bravebex.evry.presentation.search.tab.video.VideoListPresenter$$ViewStateProvider");
        addViewStateProvider("com.bravebex.evry.presentation.settings.SettingsPresenter", "com.bravebex.evry.presentation.settings.SettingsPresenter$$ViewStateProvider");
        addViewStateProvider("com.bravebex.evry.presentation.socialpanel.SocialSlidingPresenter", "com.bravebex.evry.presentation.socialpanel.SocialSlidingPresenter$$ViewStateProvider");
        addViewStateProvider("com.bravebex.evry.presentation.sources.SourcesPresenter", "com.bravebex.evry.presentation.sources.SourcesPresenter$$ViewStateProvider");
        addViewStateProvider("com.bravebex.flat.presenters.AllCategoriesPresenter", "com.bravebex.flat.presenters.AllCategoriesPresenter$$ViewStateProvider");

        // Registers targets and their generated binders. This block is not paired line by line
        // with the one above: UpgradeAppFragment, for instance, has no presenter of the same stem
        // there. Each block is looked up only by its own key.
        addPresenterBinder("com.bravebex.evry.components.socialbar.SocialBarLayout", "com.bravebex.evry.components.socialbar.SocialBarLayout$$PresentersBinder");
        addPresenterBinder("com.bravebex.evry.presentation.browser.SocialUrlViewerFragment", "com.bravebex.evry.presentation.browser.SocialUrlViewerFragment$$PresentersBinder");
        addPresenterBinder("com.bravebex.evry.presentation.browser.history.BrowserHistoryFragment", "com.bravebex.evry.presentation.browser.history.BrowserHistoryFragment$$PresentersBinder");
        addPresenterBinder("com.bravebex.evry.presentation.browser.tabs.BrowserTabsFragment", "com.bravebex.evry.presentation.browser.tabs.BrowserTabsFragment$$PresentersBinder");
        addPresenterBinder("com.bravebex.evry.presentation.browser.tabs.BrowserTabsPagerFragment", "com.bravebex.evry.presentation.browser.tabs.BrowserTabsPagerFragment$$PresentersBinder");
        addPresenterBinder("com.bravebex.evry.presentation.comments.CommentsFragment", "com.bravebex.evry.presentation.comments.CommentsFragment$$PresentersBinder");
        addPresenterBinder("com.bravebex.evry.presentation.comments.CommentsInputLayout", "com.bravebex.evry.presentation.comments.CommentsInputLayout$$PresentersBinder");
        addPresenterBinder("com.bravebex.evry.presentation.events.UserEventsFragment", "com.bravebex.evry.presentation.events.UserEventsFragment$$PresentersBinder");
        addPresenterBinder("com.bravebex.evry.presentation.home.HomeFragment", "com.bravebex.evry.presentation.home.HomeFragment$$PresentersBinder");
        addPresenterBinder("com.bravebex.evry.presentation.navigation.BottomNavigationFragment", "com.bravebex.evry.presentation.navigation.BottomNavigationFragment$$PresentersBinder");
        addPresenterBinder("com.bravebex.evry.presentation.permissions.PermissionsFragment", "com.bravebex.evry.presentation.permissions.PermissionsFragment$$PresentersBinder");
        addPresenterBinder("com.bravebex.evry.presentation.profile.MyProfileFragment", "com.bravebex.evry.presentation.profile.MyProfileFragment$$PresentersBinder");
        addPresenterBinder("com.bravebex.evry.presentation.quick_add_deck.QuickAddDeckFragment", "com.bravebex.evry.presentation.quick_add_deck.QuickAddDeckFragment$$PresentersBinder");
        addPresenterBinder("com.bravebex.evry.presentation.quick_add_deck.QuickAddDeckSearchFragment", "com.bravebex.evry.presentation.quick_add_deck.QuickAddDeckSearchFragment$$PresentersBinder");
        addPresenterBinder("com.bravebex.evry.presentation.quick_add_deck.QuickAddDeckSourceDomainSourcesFragment", "com.bravebex.evry.presentation.quick_add_deck.QuickAddDeckSourceDomainSourcesFragment$$PresentersBinder");
        addPresenterBinder("com.bravebex.evry.presentation.search.SearchFragment", "com.bravebex.evry.presentation.search.SearchFragment$$PresentersBinder");
        addPresenterBinder("com.bravebex.evry.presentation.search.tab.images.ImagesListFragment", "com.bravebex.evry.presentation.search.tab.images.ImagesListFragment$$PresentersBinder");
        addPresenterBinder("com.bravebex.evry.presentation.search.tab.people.PeopleListFragment", "com.bravebex.evry.presentation.search.tab.people.PeopleListFragment$$PresentersBinder");
        addPresenterBinder("com.bravebex.evry.presentation.search.tab.resource.ResourceListFragment", "com.bravebex.evry.presentation.search.tab.resource.ResourceListFragment$$PresentersBinder");
        addPresenterBinder("com.bravebex.evry.presentation.search.tab.text.TextListFragment", "com.bravebex.evry.presentation.search.tab.text.TextListFragment$$PresentersBinder");
        addPresenterBinder("com.bravebex.evry.presentation.search.tab.video.VideoListFragment", "com.bravebex.evry.presentation.search.tab.video.VideoListFragment$$PresentersBinder");
        addPresenterBinder("com.bravebex.evry.presentation.settings.SettingsFragment", "com.bravebex.evry.presentation.settings.SettingsFragment$$PresentersBinder");
        addPresenterBinder("com.bravebex.evry.presentation.socialpanel.SocialSlidingLayout", "com.bravebex.evry.presentation.socialpanel.SocialSlidingLayout$$PresentersBinder");
        addPresenterBinder("com.bravebex.evry.presentation.sources.SourcesFragment", "com.bravebex.evry.presentation.sources.SourcesFragment$$PresentersBinder");
        addPresenterBinder("com.bravebex.evry.presentation.upgrade.UpgradeAppFragment", "com.bravebex.evry.presentation.upgrade.UpgradeAppFragment$$PresentersBinder");
        addPresenterBinder("com.bravebex.flat.fragments.AllCategoriesFragment", "com.bravebex.flat.fragments.AllCategoriesFragment$$PresentersBinder");

        // The five built-in strategies are created eagerly, each through its no-argument
        // constructor; getStrategy returns null for any other class, custom ones included.
        sStrategies.put(AddToEndSingleStrategy.class, new AddToEndSingleStrategy());
        sStrategies.put(AddToEndStrategy.class, new AddToEndStrategy());
        sStrategies.put(OneExecutionStateStrategy.class, new OneExecutionStateStrategy());
        sStrategies.put(SingleStateStrategy.class, new SingleStateStrategy());
        sStrategies.put(SkipStrategy.class, new SkipStrategy());
    }

    /**
     * Loads the class with initialization and calls its no-argument constructor through
     * Class.newInstance. Returns null when the class is absent, fails to link, is abstract or an
     * interface, or has no accessible no-argument constructor.
     */
    private static Object newInstanceOf(String generatedClassName) {
        try {
            // The true flag runs the generated class's static initializer before construction, and
            // MoxyReflector's own class loader is the one used to resolve the name.
            return Class.forName(generatedClassName, true, MoxyReflector.class.getClassLoader()).newInstance();
        } catch (ClassNotFoundException | LinkageError | InstantiationException | IllegalAccessException e) {
            // Null here is the signal the add methods use to skip the pair.
            return null;
        }
    }

    /**
     * Loads the named class without initializing it, only to learn whether it is present, so the
     * target's static initializer does not run at this point.
     */
    private static Class<?> classOf(String className) {
        try {
            return Class.forName(className, false, MoxyReflector.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            // A class that exists but fails to link is treated the same as a missing one.
            return null;
        }
    }

    /**
     * Registers a provider only when both classes load. If the presenter name resolves but its
     * provider class is absent, newInstanceOf returns null and nothing is put; if the presenter
     * itself is absent, the provider is never loaded at all.
     */
    private static void addViewStateProvider(String presenterClassName, String providerClassName) {
        Class<?> presenterClass = classOf(presenterClassName);
        Object provider = presenterClass == null ? null : newInstanceOf(providerClassName);
        // Only non-null providers are stored, which is what lets getViewState read a null from the
        // map as "no provider".
        if (provider != null) {
            sViewStateProviders.put(presenterClass, provider);
        }
    }

    /**
     * Runs the same checks as addViewStateProvider, but stores a list, matching the List type that
     * getPresenterBinders returns.
     */
    private static void addPresenterBinder(String targetClassName, String binderClassName) {
        Class<?> targetClass = classOf(targetClassName);
        Object binder = targetClass == null ? null : newInstanceOf(binderClassName);
        if (binder != null) {
            // Capacity 1 because exactly one binder is added.
            List<Object> binders = new ArrayList<>(1);
            binders.add(binder);
            // put replaces any earlier list stored for the same target.
            sPresenterBinders.put(targetClass, binders);
        }
    }

    /**
     * Returns a new view state for the presenter class, or null when it has no provider.
     */
    public static Object getViewState(Class<?> presenterClass) {
        // An unregistered presenter gives null from the map, and casting null succeeds, so the
        // check below is what handles it.
        ViewStateProvider viewStateProvider = (ViewStateProvider) sViewStateProviders.get(presenterClass);
        if (viewStateProvider == null) {
            return null;
        }

        // Delegates to the provider on each call, so whether the result is a fresh object depends
        // on the generated provider.
        return viewStateProvider.getViewState();
    }

    /**
     * Returns the binders declared by exactly this class (not its superclasses), or null.
     */
    public static List<Object> getPresenterBinders(Class<?> delegated) {
        // Returns the stored list itself, not a copy, so a caller that changes it changes what
        // later calls see. The lookup is by exact class, so a subclass of a registered target gets
        // null.
        return sPresenterBinders.get(delegated);
    }

    /**
     * Returns the shared instance of a strategy class, or null so that ViewCommands creates one.
     */
    public static Object getStrategy(Class<?> strategyClass) {
        // Returns the same instance on every call for a given class, shared by all users of that
        // strategy.
        return sStrategies.get(strategyClass);
    }
}
