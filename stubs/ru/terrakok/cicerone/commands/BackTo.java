// Stand-in for ru.terrakok.cicerone 3.0 (Cicerone navigation library), which no registry serves.
// Only the members this app calls; written from the app's own callers.
package ru.terrakok.cicerone.commands;

/** Go back to the screen with the given key; a null key means the root. */
public class BackTo implements Command {
    private final String screenKey;

    public BackTo(String screenKey) {
        this.screenKey = screenKey;
    }

    public String getScreenKey() {
        return screenKey;
    }
}
