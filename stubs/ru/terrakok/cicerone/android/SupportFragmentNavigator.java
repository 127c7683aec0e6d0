// Stand-in for ru.terrakok.cicerone 3.0 (Cicerone navigation library), which no registry serves.
// Only the members this app calls; written from the app's own callers.
package ru.terrakok.cicerone.android;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.LinkedList;

import ru.terrakok.cicerone.Navigator;
import ru.terrakok.cicerone.commands.Back;
import ru.terrakok.cicerone.commands.BackTo;
import ru.terrakok.cicerone.commands.Command;
import ru.terrakok.cicerone.commands.Forward;
import ru.terrakok.cicerone.commands.Replace;
import ru.terrakok.cicerone.commands.SystemMessage;

/**
 * Navigates between fragments in one container. Each screen opened with Forward goes on the
 * fragment back stack under its key (also its fragment tag) and on localStackCopy.
 */
public abstract class SupportFragmentNavigator implements Navigator {
    private final FragmentManager fragmentManager;
    private final int containerId;
    protected LinkedList<String> localStackCopy = new LinkedList<>();

    public SupportFragmentNavigator(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    @Override public void applyCommand(Command command) {
        if (command instanceof Forward) {
            forward((Forward) command);
        } else if (command instanceof Back) {
            back();
        } else if (command instanceof Replace) {
            replace((Replace) command);
        } else if (command instanceof BackTo) {
            backTo((BackTo) command);
        } else if (command instanceof SystemMessage) {
            showSystemMessage(((SystemMessage) command).getMessage());
        }
    }

    protected void forward(Forward command) {
        final Fragment fragment = newFragment(command.getScreenKey(), command.getTransitionData());
        fragmentManager.beginTransaction()
                .replace(containerId, fragment, command.getScreenKey())
                .addToBackStack(command.getScreenKey())
                .commit();
        localStackCopy.add(command.getScreenKey());
    }

    protected void back() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            if (!localStackCopy.isEmpty()) {
                localStackCopy.removeLast();
            }
        } else {
            exit();
        }
    }

    protected void replace(Replace command) {
        final Fragment fragment = newFragment(command.getScreenKey(), command.getTransitionData());
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            if (!localStackCopy.isEmpty()) {
                localStackCopy.removeLast();
            }
            fragmentManager.beginTransaction()
                    .replace(containerId, fragment, command.getScreenKey())
                    .addToBackStack(command.getScreenKey())
                    .commit();
            localStackCopy.add(command.getScreenKey());
        } else {
            fragmentManager.beginTransaction()
                    .replace(containerId, fragment, command.getScreenKey())
                    .commit();
        }
    }

    /** Pops to the screen with the key, or to the root when the key is null or not on the stack. */
    protected void backTo(BackTo command) {
        final String key = command.getScreenKey();
        if (key != null && isOnBackStack(key)) {
            fragmentManager.popBackStack(key, 0);
            final int index = localStackCopy.lastIndexOf(key);
            while (index >= 0 && localStackCopy.size() > index + 1) {
                localStackCopy.removeLast();
            }
        } else {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            localStackCopy.clear();
        }
    }

    private boolean isOnBackStack(String key) {
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            if (key.equals(fragmentManager.getBackStackEntryAt(i).getName())) {
                return true;
            }
        }
        return false;
    }

    private Fragment newFragment(String screenKey, Object data) {
        final Fragment fragment = createFragment(screenKey, data);
        if (fragment == null) {
            throw new RuntimeException("Can't create a screen for passed screenKey: " + screenKey);
        }
        return fragment;
    }

    public abstract Fragment createFragment(String screenKey, Object data);

    public abstract void showSystemMessage(String message);

    public abstract void exit();
}
