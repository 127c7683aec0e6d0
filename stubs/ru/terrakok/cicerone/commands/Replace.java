// Stand-in for ru.terrakok.cicerone 3.0 (Cicerone navigation library), which no registry serves.
// Only the members this app calls; written from the app's own callers.
package ru.terrakok.cicerone.commands;

/** Put a new screen in place of the current one. */
public class Replace implements Command {
    private final String screenKey;
    private final Object transitionData;

    public Replace(String screenKey, Object transitionData) {
        this.screenKey = screenKey;
        this.transitionData = transitionData;
    }

    public String getScreenKey() {
        return screenKey;
    }

    public Object getTransitionData() {
        return transitionData;
    }
}
