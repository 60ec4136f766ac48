package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of the old class notice list: the items of the "rows" array.
 */
public class ClassNotifyList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ClassNotifyItem> classNotifyItems;

	public List<ClassNotifyItem> getClassNotifyItems() {
		return classNotifyItems;
	}

	/**
	 * Fills the given list, or a new one when null, from the "rows" array of the reply. Without
	 * that array the items stay as they were.
	 */
	public static ClassNotifyList paserClassNotifyList(ClassNotifyList classNotifyList, JSONObject jsonObject) {
		if (classNotifyList == null) {
			classNotifyList = new ClassNotifyList();
		}
		JSONArray jsonArray = jsonObject.optJSONArray("rows");
		if (jsonArray != null) {
			List<ClassNotifyItem> items = new ArrayList<ClassNotifyItem>();
			for (int i = 0; i < jsonArray.length(); i++) {
				items.add(ClassNotifyItem.paserClassNotifyItem(jsonArray.optJSONObject(i)));
			}
			classNotifyList.classNotifyItems = items;
		}
		return classNotifyList;
	}
}
