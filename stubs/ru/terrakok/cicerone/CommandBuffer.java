// Stand-in for ru.terrakok.cicerone 3.0 (Cicerone navigation library), which no registry serves.
// Only the members this app calls; written from the app's own callers.
package ru.terrakok.cicerone;

import java.util.LinkedList;
import java.util.Queue;

import ru.terrakok.cicerone.commands.Command;

/** Hands commands to the navigator that is set, and keeps them while none is. */
class CommandBuffer implements NavigatorHolder {
    private Navigator navigator;
    private final Queue<Command> pendingCommands = new LinkedList<>();

    @Override public void setNavigator(Navigator navigator) {
        this.navigator = navigator;
        while (this.navigator != null && !pendingCommands.isEmpty()) {
            this.navigator.applyCommand(pendingCommands.poll());
        }
    }

    @Override public void removeNavigator() {
        navigator = null;
    }

    void executeCommands(Command... commands) {
        for (Command command : commands) {
            if (navigator != null) {
                navigator.applyCommand(command);
            } else {
                pendingCommands.add(command);
            }
        }
    }
}
