package com.pelnelix.ventures.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered listeners when a user signs in or out (TMSharedPUtil stores a user where there was
 * none, or clears the stored one).
 */
public class TMLoginManager {

    public interface OnLoginListener {
        void onLogin();

        void onLogout();
    }

    private static List<OnLoginListener> listeners;

    private static List<OnLoginListener> listeners() {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        return listeners;
    }

    public static void registerLoginChangeListener(OnLoginListener listener) {
        if (!listeners().contains(listener)) {
            listeners().add(listener);
        }
    }

    public static void unregisterLoginChangeListener(OnLoginListener listener) {
        listeners().remove(listener);
    }

    public static void notifyLogin() {
        for (OnLoginListener listener : new ArrayList<>(listeners())) {
            listener.onLogin();
        }
    }

    public static void notifyLogout() {
        for (OnLoginListener listener : new ArrayList<>(listeners())) {
            listener.onLogout();
        }
    }
}
