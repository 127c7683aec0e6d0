// Stand-in for ru.terrakok.cicerone 3.0 (Cicerone navigation library), which no registry serves.
// Only the members this app calls; written from the app's own callers.
package ru.terrakok.cicerone.commands;

/** Show a message to the user. */
public class SystemMessage implements Command {
    private final String message;

    public SystemMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
