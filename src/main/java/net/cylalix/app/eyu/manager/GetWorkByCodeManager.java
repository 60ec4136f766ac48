/*
 * Fetches work details for a scanned QR code and hands back the reply text unchanged. get puts the
 * resource id in the endpoint path and the user and platform values in the query string, then
 * calls the inherited startFormLoadGet.
 */
package net.cylalix.app.eyu.manager;

import net.cylalix.app.eyu.log.LogUtil;
import net.cylalix.app.eyu.utils.HttpActions;

public class GetWorkByCodeManager extends AbstractWebLoadManager<String> {

	@Override
	protected String paserJSON(String json) {
		return json;
	}

	public void get(String resid, String userId, String userName,
			String platformCode) {
		LogUtil.lsw("url="+HttpActions.GET_WORKINFO_BY_SCAN_QRCODE + resid + "?userId="
				+ userId + "&userName=" + userName + "&platformCode="
				+ platformCode);
		// The values are joined into the URL as given, so the query order is always userId,
		// userName, platformCode.
		startFormLoadGet(HttpActions.GET_WORKINFO_BY_SCAN_QRCODE + resid + "?userId="
				+ userId + "&userName=" + userName + "&platformCode="
				+ platformCode, null);
	}
	

}
