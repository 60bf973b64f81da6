package de.sollelia.littlesister.util;

/**
 * At most one method fires per request. Neither fires when the response lacks its expected array.
 */
public interface EventListener {
	public void onEventCompleted();
	public void onEventFailed();
}
