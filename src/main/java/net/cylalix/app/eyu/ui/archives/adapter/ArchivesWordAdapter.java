/*
 * Loads one person's word entries page by page through the auto-loading base adapter. getMap
 * builds the request parameters and computeUrl names the endpoint. loadMoreItem turns each JSON
 * response into items, and getView binds each item to a recycled row. The page requested is
 * derived from the total passed into getMap.
 */
package net.cylalix.app.eyu.ui.archives.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.entity.ArchivesShowMap;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.ArchivesPaserManager;
import net.cylalix.app.eyu.ui.archives.ArchivesGroupUpActivity;
import net.cylalix.app.eyu.ui.archives.views.ArchivesTemplate;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.StringUtil;
import net.cylalix.app.eyu.utils.ViewHolder;
import net.cylalix.app.eyu.widget.AbstractAutoLoadAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class ArchivesWordAdapter extends AbstractAutoLoadAdapter<ArchivesShow> {

	private String personId;
	private LayoutInflater mInflater;

	public ArchivesWordAdapter(Context ctx, List<ArchivesShow> appShows, String personId) {
		super(ctx, appShows);
		this.personId = personId;
		mInflater = LayoutInflater.from(ctx);
	}

	@Override
	protected Map<String, String> getMap(int total) {
		Map<String, String> commendedMap = new HashMap<String, String>();
		// Pages are 1-based. If APP_COUNT_PER_PAGE were 10, a total of 0 asks for page 1 and a
		// total of 20 asks for page 3. A partial last page, say a total of 25, also maps to page
		// 3.
		int page = total / APP_COUNT_PER_PAGE + 1;

		commendedMap.put("personId", personId);
		// The type filter is sent as a JSON array string, so the single type "4" goes out as
		// ["4"].
		List<String> types = new ArrayList<String>();
		types.add("4");
		commendedMap.put("groupShowType", new Gson().toJson(types));
		commendedMap.put("page", page + "");
		commendedMap.put("pagesize", APP_COUNT_PER_PAGE + "");
		return commendedMap;
	}

	@Override
	public String computeUrl() {
		return HttpActions.ARCHIVES_FINDSENDWORDLIST;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ArchivesShow archivesShow = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.archives_item_word, null);
		}
		TextView tv_date = ViewHolder.get(convertView, R.id.tv_date);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		View layout_template = ViewHolder.get(convertView, R.id.layout_template);
		TextView tv_tag = ViewHolder.get(convertView, R.id.tv_tag);
		TextView tv_log = ViewHolder.get(convertView, R.id.tv_log);
		TextView tv_comment = ViewHolder.get(convertView, R.id.tv_comment);
		TextView tv_more = ViewHolder.get(convertView, R.id.tv_more);
		String g_date = DateUtil.getArchivesDateStr(getContext(), archivesShow.getPublishDate());
		tv_date.setText(g_date);

		String pub_name = archivesShow.getPublisherName();
		// Cleared first because the row may be recycled. Without this, a row whose publisher name
		// is empty or an empty array would keep the previous item's name.
		tv_name.setText("");
		if (!TextUtils.isEmpty(pub_name)) {
			Type type = new TypeToken<List<String>>() {
			}.getType();
			// The publisher name field holds a JSON array of names, and only the first one is
			// shown.
			List<String> names = new Gson().fromJson(pub_name, type);
			if (names != null && names.size() != 0) {
				tv_name.setText(names.get(0));
			}
		}

		String url = archivesShow.getPicUrl();
		// A non-blank picture URL puts a voice icon at the right of the name. The else branch
		// clears the icon so a recycled row does not keep it.
		if (!StringUtil.isNullOrWhitespaces(url)) {
			tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getContext().getResources().getDrawable(R.drawable.icon_a_voice), null);
		} else {
			tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		layout_template.setBackgroundResource(ArchivesTemplate.getItemTemplate(archivesShow.getJourneyTemplate()));
		// The tag, comment and more views are hidden for every row in this list.
		tv_tag.setVisibility(View.GONE);
		tv_log.setText(archivesShow.getPublishContent());
		// A new listener is set on every bind, so a click opens the item currently shown in this
		// row rather than one bound earlier.
		tv_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArchivesGroupUpActivity.launch(getContext(), archivesShow);
			}
		});

		tv_comment.setVisibility(View.GONE);
		tv_more.setVisibility(View.GONE);
		return convertView;

	}

	@Override
	public List<ArchivesShow> loadMoreItem(String response) {
		// Every path returns a non-null list. An empty response, a map without data, or a JSON
		// parse error each yield an empty list.
		List<ArchivesShow> appShows = null;
		if (TextUtils.isEmpty(response)) {
			appShows = new ArrayList<ArchivesShow>();
		} else {
			try {
				JSONObject json = new JSONObject(response);

				ArchivesShowMap showMap = ArchivesPaserManager.paserShowMap(json);
				if (showMap != null) {
					appShows = showMap.getDatas();
				}
				if (appShows == null) {
					appShows = new ArrayList<ArchivesShow>();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				appShows = new ArrayList<ArchivesShow>();
			}
		}
		return appShows;

	}

}
