// Stand-in for ru.terrakok.cicerone 3.0 (Cicerone navigation library), which no registry serves.
// Only the members this app calls; written from the app's own callers.
package ru.terrakok.cicerone;

/** Where the current screen attaches its navigator (onResume) and detaches it (onPause). */
public interface NavigatorHolder {
    void setNavigator(Navigator navigator);

    void removeNavigator();
}
