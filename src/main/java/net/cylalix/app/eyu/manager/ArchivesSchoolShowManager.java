/*
 * Loads a page of school growth shows filtered by school, grade section, publisher types, area and
 * platform. The reply is parsed with the shared ArchivesClassShowManager.paser, so an empty or
 * malformed body gives null.
 */
package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.ArchivesShowList;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * @描述: 校园秀列表
 */
public class ArchivesSchoolShowManager extends AbstractWebLoadManager<ArchivesShowList> {

	/**
	 * userType is the JSON array text of the publisher types asked for, e.g. ["1","3"], or "".
	 */
	public void schoolShow(String schoolId, String gradeSectionId, String userType, String areaCode,
			String platformCode, int page, int pagesize) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("schoolId", schoolId);
		params.put("gradeSectionId", gradeSectionId);
		params.put("userType", userType);
		params.put("areaCode", areaCode);
		params.put("platformCode", platformCode);
		// page and pagesize go out as decimal text, e.g. page 1 becomes "1".
		params.put("page", page + "");
		params.put("pagesize", pagesize + "");
		startLoad(HttpActions.ARCHIVES_SCHOOLSHOW, params);
	}

	@Override
	protected ArchivesShowList paserJSON(String data) {
		return ArchivesClassShowManager.paser(data);
	}
}
