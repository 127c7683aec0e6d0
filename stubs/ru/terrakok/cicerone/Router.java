// Stand-in for ru.terrakok.cicerone 3.0 (Cicerone navigation library), which no registry serves.
// Only the members this app calls; written from the app's own callers.
package ru.terrakok.cicerone;

import ru.terrakok.cicerone.commands.Back;
import ru.terrakok.cicerone.commands.BackTo;
import ru.terrakok.cicerone.commands.Command;
import ru.terrakok.cicerone.commands.Forward;
import ru.terrakok.cicerone.commands.Replace;
import ru.terrakok.cicerone.commands.SystemMessage;

/** Turns navigation calls into commands for the navigator set in its holder. */
public class Router {
    private final CommandBuffer commandBuffer = new CommandBuffer();

    public Router() {
    }

    CommandBuffer getCommandBuffer() {
        return commandBuffer;
    }

    protected void executeCommands(Command... commands) {
        commandBuffer.executeCommands(commands);
    }

    public void navigateTo(String screenKey) {
        navigateTo(screenKey, null);
    }

    public void navigateTo(String screenKey, Object data) {
        executeCommands(new Forward(screenKey, data));
    }

    public void replaceScreen(String screenKey) {
        replaceScreen(screenKey, null);
    }

    public void replaceScreen(String screenKey, Object data) {
        executeCommands(new Replace(screenKey, data));
    }

    /** Clears the chain down to its root and puts this screen there. */
    public void newRootScreen(String screenKey, Object data) {
        executeCommands(new BackTo(null), new Replace(screenKey, data));
    }

    public void backTo(String screenKey) {
        executeCommands(new BackTo(screenKey));
    }

    /** Goes back to the root and then leaves it. */
    public void finishChain() {
        executeCommands(new BackTo(null), new Back());
    }

    public void exit() {
        executeCommands(new Back());
    }

    public void showSystemMessage(String message) {
        executeCommands(new SystemMessage(message));
    }
}
