/*
 * Loads a page of one person's growth shows. Both findGroupUpShow overloads share buildParams and
 * differ only in whether a childId field is sent. Replies are parsed by the shared
 * ArchivesClassShowManager.paser, which gives null for an empty or malformed body.
 */
package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.ArchivesShowList;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * @描述: 个人成长秀列表
 */
public class ArchivesGroupUpShowManager extends AbstractWebLoadManager<ArchivesShowList> {

	public void findGroupUpShow(String personId, String userType, String childId, int page, int pagesize) {
		Map<String, String> params = buildParams(personId, userType, page, pagesize);
		// This is the only field the other overload leaves out.
		params.put("childId", childId);
		startLoad(HttpActions.ARCHIVES_GROUPUPSHOW, params);
	}

	/**
	 * Same request without a child id.
	 */
	public void findGroupUpShow(String personId, String userType, int page, int pagesize) {
		startLoad(HttpActions.ARCHIVES_GROUPUPSHOW, buildParams(personId, userType, page, pagesize));
	}

	private Map<String, String> buildParams(String personId, String userType, int page, int pagesize) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("personId", personId);
		params.put("userType", userType);
		// Numbers are sent as decimal text, e.g. page 2 with pagesize 10 becomes "2" and "10".
		params.put("page", page + "");
		params.put("pagesize", pagesize + "");
		return params;
	}

	@Override
	protected ArchivesShowList paserJSON(String data) {
		return ArchivesClassShowManager.paser(data);
	}
}
