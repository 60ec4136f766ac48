package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of the old homework list: the items of the "rows" array.
 */
public class HomeWorkList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<HomeWorkItem> homeWorkItems;

	public List<HomeWorkItem> getHomeWorkItems() {
		return homeWorkItems;
	}

	/**
	 * Fills the given list, or a new one when null, from the "rows" array of the reply. Without
	 * that array the items stay as they were.
	 */
	public static HomeWorkList paserHomeWorkList(HomeWorkList homeWorkList, JSONObject jsonObject) {
		if (homeWorkList == null) {
			homeWorkList = new HomeWorkList();
		}
		JSONArray jsonArray = jsonObject.optJSONArray("rows");
		if (jsonArray != null) {
			List<HomeWorkItem> items = new ArrayList<HomeWorkItem>();
			for (int i = 0; i < jsonArray.length(); i++) {
				items.add(HomeWorkItem.paserHomeWorkItem(jsonArray.optJSONObject(i)));
			}
			homeWorkList.homeWorkItems = items;
		}
		return homeWorkList;
	}
}
