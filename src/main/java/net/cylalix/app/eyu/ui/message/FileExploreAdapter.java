/*
 * Renders the shared list of file-row maps from FileExploreActivity, inflating a new row view on
 * every getView call. Directories show only their icon and name. Files also show a last-modified
 * date and a size.
 */
package net.cylalix.app.eyu.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.utils.DateUtil;

public class FileExploreAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, Object>> mFiles;

	public FileExploreAdapter(Context context,
			ArrayList<HashMap<String, Object>> files) {
		this.context = context;
		this.mFiles = files;
	}

	@Override
	public int getCount() {
		return mFiles.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns the position, not the row map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> item = mFiles.get(position);
		File file = new File((String) item.get("pathname"));
		Integer img_id = (Integer) item.get("img");
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new view is inflated on every call, and convertView is never reused.
		View view = inflater.inflate(R.layout.file_explore_item, null);
		TextView content = (TextView) view.findViewById(R.id.fileitem_name);
		content.setText((String) item.get("name"));
		TextView info = (TextView) view.findViewById(R.id.fileitem_info);
		ImageView img = (ImageView) view.findViewById(R.id.fileitem_icon);
		if (file.isDirectory()) {
			info.setVisibility(View.GONE);
			// The ".." row always gets the up-folder icon, whatever its "img" value is.
			if (((String) item.get("name")).equals("..")) {
				img.setImageResource(R.drawable.file_folder_up);
			} else {
				img.setImageResource(img_id == null ? R.drawable.file_type_un
						: img_id);
			}
		} else {
			img.setImageResource(img_id == null ? R.drawable.file_type_un
					: img_id);
			info.setVisibility(View.VISIBLE);
			String cdate = DateUtil.getDateString(file.lastModified());
			String filesizeStr;
			NumberFormat numFormat = NumberFormat.getIntegerInstance();
			numFormat.setMaximumFractionDigits(2);
			// Sizes under 1 MiB are shown in KB and larger ones in M, with up to two decimals. For
			// example, 1536 bytes shows as "1.5KB" and 1572864 bytes as "1.5M".
			if (file.length() < 1024 * 1024) {
				filesizeStr = numFormat.format((file.length() / 1024d))+ "KB";
			} else {
				filesizeStr = numFormat.format((file.length() / 1024d / 1024d)) + "M";
			}
			info.setText(cdate + "  " + filesizeStr);
		}
		return view;
	}

}
