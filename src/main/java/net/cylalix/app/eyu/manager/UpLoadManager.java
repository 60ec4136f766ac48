/*
 * Sends a head-logo value to the upload endpoint with its own connection settings and returns the
 * raw reply text unparsed.
 */
package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.utils.HttpActions;

public class UpLoadManager extends AbstractWebLoadManager<String> {
	public void upload(String userHeadLogo	) {
		
		Map<String, String> p = new HashMap<String, String>();
		p.put("userHeadLogo", userHeadLogo);

		// Two connections, a 30 * 1000 value, one retry and three threads go to the longer
		// startLoad form together with the action and parameters.
		int maxConnections = 2;
		int dimension = 30 * 1000;
		int retryTime = 1;
		int httpThreadCount = 3;
		startLoad(maxConnections, dimension, retryTime, httpThreadCount, HttpActions.UPLOADHEAD, p);
	}

	@Override
	protected String paserJSON(String string) {
		return string;
	}
}
