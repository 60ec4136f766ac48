package net.cylalix.app.eyu.widget;

/**
 * Told when the network comes or goes.
 */
public interface NetworkStateWatcher {

	void onNetworkStateChange(boolean isAvailable);
}
