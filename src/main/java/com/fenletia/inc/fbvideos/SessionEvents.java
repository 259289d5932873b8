/*
 * Keeps two static listener lists for the whole process and calls each registered listener, in
 * registration order, whenever an event is announced. Listeners are never removed, and adding the
 * same one twice makes it hear every event twice.
 */
package com.fenletia.inc.fbvideos;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered listeners when a sign-in succeeds or fails and when a sign-out begins and
 * ends.
 */
public class SessionEvents {

	/**
	 * Copy-on-write lists let a listener, or another thread, add listeners while an event is being
	 * delivered without a ConcurrentModificationException; one added during delivery hears the
	 * next event, not the current one.
	 */
	private static final List<AuthListener> mAuthListeners = new CopyOnWriteArrayList<AuthListener>();
	private static final List<LogoutListener> mLogoutListeners = new CopyOnWriteArrayList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		mLogoutListeners.add(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthFail(error);
		}
	}

	public static void onLogoutBegin() {
		for (LogoutListener listener : mLogoutListeners) {
			listener.onLogoutBegin();
		}
	}

	public static void onLogoutFinish() {
		for (LogoutListener listener : mLogoutListeners) {
			listener.onLogoutFinish();
		}
	}

	public interface AuthListener {

		void onAuthSucceed();

		void onAuthFail(String error);
	}

	public interface LogoutListener {

		void onLogoutBegin();

		void onLogoutFinish();
	}
}
