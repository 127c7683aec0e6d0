// Stand-in for ru.terrakok.cicerone 3.0 (Cicerone navigation library), which no registry serves.
// Only the members this app calls; written from the app's own callers.
package ru.terrakok.cicerone;

import ru.terrakok.cicerone.commands.Command;

/** Performs navigation commands on the screen it owns. */
public interface Navigator {
    void applyCommand(Command command);
}
