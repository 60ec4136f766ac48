package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of the old score list: the items of the "rows" array.
 */
public class ResultList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ResultItem> resultItems;

	public List<ResultItem> getResultItems() {
		return resultItems;
	}

	/**
	 * Fills the given list, or a new one when null, from the "rows" array of the reply. Without
	 * that array the items stay as they were.
	 */
	public static ResultList paserResultList(ResultList resultList, JSONObject jsonObject) {
		if (resultList == null) {
			resultList = new ResultList();
		}
		JSONArray jsonArray = jsonObject.optJSONArray("rows");
		if (jsonArray != null) {
			List<ResultItem> items = new ArrayList<ResultItem>();
			for (int i = 0; i < jsonArray.length(); i++) {
				items.add(ResultItem.paserResultItem(jsonArray.optJSONObject(i)));
			}
			resultList.resultItems = items;
		}
		return resultList;
	}
}
