/*
 * Binds each ArchivesShow into an inflated archives_detail_item_v_new row. getCount and getItem
 * read mList, so setValue and clear change what is shown. Many server fields arrive as JSON string
 * arrays; parseList decodes them and strip keeps the first element. getView fills in the
 * publisher, the text or score, the pictures or share card, and the praises. It then wires three
 * clicks: the failure mark to resend, the head and name to the growth circle unless mInGroupUp,
 * and the row to openDetail. resend rebuilds the publish Bundle from the stored post and hands it
 * to ArchivesPublishService.
 */
package net.cylalix.app.eyu.ui.archives.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.db.ArchivesPraise;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.entity.ClassVo;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.ArchivesActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesDetailActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesGroupUpActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesPublishService;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.ui.archives.views.ArchivesUtil;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ViewHolder;

/**
 * Entries of the growth album, drawn like the head of the detail screen: publisher, date, tag,
 * text or score, pictures or a shared link, and praises. Type "v" is the class/school feed: the
 * publisher opens his growth circle, and a tapped entry opens through the feed's animation when
 * the feed activity is given. Type "h" is a person's growth circle, which the detail screen is
 * told about so it does not open another one. A post of one's own that could not be sent shows a
 * mark that sends it again.
 */
public class Archives_NewAdapter extends ArchivesAutoLoadAdapter<ArchivesShow> {

	private LayoutInflater mInflater;
	/**
	 * The list shown. It starts as the caller's own list, which stays shared until setValue swaps
	 * in another one.
	 */
	private List<ArchivesShow> mList;
	/**
	 * True only for type "h"; any other type, null included, counts as the feed.
	 */
	private boolean mInGroupUp;
	/**
	 * When null, openDetail skips the drag animation and starts the detail screen directly.
	 */
	private ArchivesActivity mActivity;
	/**
	 * Thumbnail side: 80dp converted to pixels once and used for every row.
	 */
	private int mPicSize;

	public Archives_NewAdapter(Context context, List<ArchivesShow> list, String type,
			ArchivesActivity activity) {
		super(context, list);
		mInflater = LayoutInflater.from(context);
		mList = list;
		mInGroupUp = "h".equals(type);
		mActivity = activity;
		mPicSize = DisplayUtil.dip2px(context, 80f);
	}

	/**
	 * Keeps the reference without copying, so later changes to the passed list appear on the next
	 * refresh.
	 */
	public void setValue(List<ArchivesShow> list) {
		mList = list;
		notifyDataSetChanged();
	}

	/**
	 * Empties the current list in place, so a caller that still holds it sees it empty too.
	 */
	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ArchivesShow getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when rows are inserted.
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when nothing is recycled. Every view below is reset on each bind
			// because a recycled row still shows the previous entry.
			convertView = mInflater.inflate(R.layout.archives_detail_item_v_new, null);
		}
		final ArchivesShow show = getItem(position);
		ImageView head_icon = ViewHolder.get(convertView, R.id.head_icon);
		ImageView profession = ViewHolder.get(convertView, R.id.profession);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_date = ViewHolder.get(convertView, R.id.tv_date);
		TextView tv_tag = ViewHolder.get(convertView, R.id.tv_tag);
		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
		TextView tv_score_desc = ViewHolder.get(convertView, R.id.tv_score_desc);
		TextView tv_score = ViewHolder.get(convertView, R.id.tv_score);
		LinearLayout img_lyt = ViewHolder.get(convertView, R.id.img_lyt);
		View layout_share = ViewHolder.get(convertView, R.id.layout_share);
		ImageView iv_share = ViewHolder.get(convertView, R.id.iv_share);
		TextView tv_share = ViewHolder.get(convertView, R.id.tv_share);
		TextView tv_praise = ViewHolder.get(convertView, R.id.tv_praise);
		TextView tv_praise_name = ViewHolder.get(convertView, R.id.tv_praise_name);

		// Publisher ids and names are stored as JSON arrays such as ["12"].
		String publisherId = strip(show.getPublisherId());
		// A missing or empty id leaves only the URL prefix, since strip then returns an empty
		// string.
		ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID + publisherId, head_icon,
				ArchivesUtil.jpgORpngOptions());
		tv_name.setText(strip(show.getPublisherName()));
		String userType = show.getUserType();
		// Types 1 and 3 get the teacher badge and 2 and 4 the parent badge. Any other value, null
		// included, clears the image so a recycled row loses its old badge.
		if ("1".equals(userType) || "3".equals(userType)) {
			profession.setImageResource(R.drawable.ico_teacher);
		} else if ("2".equals(userType) || "4".equals(userType)) {
			profession.setImageResource(R.drawable.ico_parent);
		} else {
			profession.setImageDrawable(null);
		}
		tv_date.setText(DateUtil.getArchivesDateStr(getContext(), show.getShareDate()));
		// The tag shows the publish type only when userType equals the string form of
		// UserType.PARENT; otherwise it is blanked.
		tv_tag.setText(UserType.PARENT.toString().equals(userType) ? show.getPublishType() : "");

		String content = show.getPublishContent();
		// A score entry (content type 5) holds "subject#description#score".
		if (show.getContentType() == 5 && content != null && content.split("#").length >= 3) {
			// Example: "Math#final exam#95" shows Math as content, final exam as description and
			// 95 as score. Fewer than three parts falls to the plain branch, and any parts after
			// the third are ignored.
			String[] scores = content.split("#");
			tv_content.setText(scores[0]);
			tv_score_desc.setText(scores[1]);
			tv_score.setText(scores[2]);
			tv_score_desc.setVisibility(View.VISIBLE);
			tv_score.setVisibility(View.VISIBLE);
		} else {
			tv_content.setText(content);
			tv_score_desc.setVisibility(View.GONE);
			tv_score.setVisibility(View.GONE);
		}
		// Decided from the text actually set, so an empty score subject and empty plain content
		// both hide the view.
		tv_content.setVisibility(TextUtils.isEmpty(tv_content.getText()) ? View.GONE : View.VISIBLE);

		// Decoded before the branch because the share card also uses the first picture.
		List<String> pictures = parseList(show.getSmallPicUrl());
		// Cleared on every bind so the thumbnails of a recycled row do not pile up.
		img_lyt.removeAllViews();
		// isContentUrl is a boxed Integer, so it is checked for null first; null counts as a
		// normal post.
		if (show.getIsContentUrl() != null && show.getIsContentUrl() == 1) {
			// A shared link: its first picture and title.
			img_lyt.setVisibility(View.GONE);
			layout_share.setVisibility(View.VISIBLE);
			tv_share.setText(show.getTitle());
			// With no pictures, an empty URL goes to the loader instead of indexing an empty list.
			ImageLoader.getInstance().displayImage(pictures.isEmpty() ? "" : pictures.get(0), iv_share,
					EyuApplication.defaultOptions());
		} else {
			layout_share.setVisibility(View.GONE);
			img_lyt.setOrientation(LinearLayout.HORIZONTAL);
			img_lyt.setVisibility(pictures.isEmpty() ? View.GONE : View.VISIBLE);
			// At most three thumbnails; five pictures still show three.
			for (int i = 0; i < pictures.size() && i < 3; i++) {
				ImageView picture = new ImageView(getContext());
				picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mPicSize, mPicSize);
				// The gap is a sixteenth of the side, so an 80dp side gives a 5dp gap.
				lp.rightMargin = mPicSize / 16;
				img_lyt.addView(picture, lp);
				ImageLoader.getInstance().displayImage(pictures.get(i), picture,
						ArchivesUtil.defaultOptions(false));
			}
		}

		bindPraise(show, tv_praise, tv_praise_name);

		// A post of one's own that could not be sent is sent again from its row.
		View failure = ViewHolder.get(convertView, R.id.archives_send_failure_mark);
		// Hidden for entries that came from the server or were sent. Only a local entry whose send
		// flag is false shows the mark.
		failure.setVisibility(show.getIsFromNet() || show.getIsSendSuccess() ? View.GONE : View.VISIBLE);
		failure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resend(show);
			}
		});

		// Inside a growth circle no listeners are set. The flag is fixed per adapter, so recycled
		// rows never carry one.
		if (!mInGroupUp) {
			View.OnClickListener toGroupUp = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ArchivesGroupUpActivity.launch(getContext(), show);
				}
			};
			head_icon.setOnClickListener(toGroupUp);
			tv_name.setOnClickListener(toGroupUp);
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDetail(v, show);
			}
		});
		return convertView;
	}

	/**
	 * Praise count (or "喜欢" when none) with a full heart if the user praised it, and the names of
	 * those who praised.
	 */
	private void bindPraise(ArchivesShow show, TextView tv_praise, TextView tv_praise_name) {
		String personId = EyuPreference.I().getPersonId();
		// The entry counts as praised if the preference stored under the post id contains the
		// person id, or, in the loop below, if any praise in the list has that id.
		boolean praised = EyuPreference.I().getString(show.getId(), "").contains(personId);
		StringBuilder names = new StringBuilder();
		List<ArchivesPraise> praises = show.getArchivesPraises();
		if (praises != null) {
			for (ArchivesPraise praise : praises) {
				if (personId.equals(praise.getPersonId())) {
					praised = true;
				}
				if (!TextUtils.isEmpty(praise.getPersonName())) {
					// Example: names "A", "" and "B" give "A,B"; empty names are skipped without
					// leaving an extra comma.
					names.append(names.length() > 0 ? "," : "").append(praise.getPersonName());
				}
			}
		}
		int count = show.getPraiseCount();
		// The number comes from the post's count field, not from the size of the praise list.
		tv_praise.setText(count > 0 ? String.valueOf(count) : "喜欢");
		tv_praise.setCompoundDrawablesWithIntrinsicBounds(
				praised ? R.drawable.ic_a_praise_full : R.drawable.ic_a_praise, 0, 0, 0);
		tv_praise_name.setText(names);
		tv_praise_name.setVisibility(names.length() > 0 ? View.VISIBLE : View.GONE);
	}

	private void openDetail(View row, ArchivesShow show) {
		// The drag path needs the feed activity and a laid-out row, because a bitmap cannot be
		// created with zero width or height. Otherwise the detail screen is started directly.
		if (mActivity != null && row.getWidth() > 0 && row.getHeight() > 0) {
			// The feed slides a picture of the row up before it opens the detail screen.
			Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
			row.draw(new Canvas(bitmap));
			int[] location = new int[2];
			// Only the on-screen y coordinate is passed, so the animation starts where the row
			// sits.
			row.getLocationOnScreen(location);
			mActivity.startDrag(bitmap, location[1], show);
		} else {
			Intent intent = new Intent(getContext(), ArchivesDetailActivity.class);
			intent.putExtra(ArchivesShow.class.getSimpleName(), show);
			intent.putExtra("FromArchivesGroupUpActivityTag", mInGroupUp);
			getContext().startActivity(intent);
		}
	}

	/**
	 * Hands a post that failed back to ArchivesPublishService, as the "archive" Bundle the publish
	 * screen made: the compressed pictures kept in its picUrl (a JSON list of paths), its classes
	 * rebuilt from the class id and name lists.
	 */
	private void resend(ArchivesShow show) {
		ArrayList<String> pictures = new ArrayList<String>();
		if (!TextUtils.isEmpty(show.getPicUrl())) {
			pictures.addAll(parseList(show.getPicUrl()));
		}
		List<String> classIds = parseList(show.getClassId());
		List<String> classNames = parseList(show.getClassName());
		List<ClassVo> classVos = new ArrayList<ClassVo>();
		// Classes are paired by index. A shorter name list leaves blank names, and extra names are
		// ignored. Example: ids ["1","2"] and names ["A"] give (1, A) and (2, "").
		for (int i = 0; i < classIds.size(); i++) {
			ClassVo classVo = new ClassVo();
			classVo.setClassId(classIds.get(i));
			classVo.setClassName(i < classNames.size() ? classNames.get(i) : "");
			classVos.add(classVo);
		}
		Bundle archive = new Bundle();
		archive.putString("id", show.getId());
		archive.putStringArrayList("photos", pictures);
		// The same list object goes in under both keys.
		archive.putStringArrayList("tempImagesPath", pictures);
		archive.putInt("contentType", show.getContentType());
		archive.putString("groupShowType_", show.getGroupShowType());
		archive.putString("groupShowName_", show.getGroupShowName());
		// With no classes an empty string is sent instead of the JSON "[]".
		archive.putString("classVo_", classVos.isEmpty() ? "" : new Gson().toJson(classVos));
		archive.putString("schoolId", show.getSchoolId());
		archive.putString("schoolName", show.getSchoolName());
		archive.putString("gradeSectionId", show.getGradeSectionId());
		// Publisher name and id are reduced to single values here, not kept as JSON arrays.
		archive.putString("publisherName", strip(show.getPublisherName()));
		archive.putString("publisherId", strip(show.getPublisherId()));
		archive.putString("publishContent", show.getPublishContent());
		archive.putString("publishType", show.getPublishType());
		archive.putString("userType", show.getUserType());
		archive.putString("journeyTemplate", show.getJourneyTemplate());
		archive.putBoolean("isFromNet", false);
		archive.putBoolean("isSendSuccess", false);
		Intent service = new Intent(getContext(), ArchivesPublishService.class);
		service.putExtra("archive", archive);
		getContext().startService(service);
		// Marked as sent as soon as the service is started, which hides the failure mark on the
		// next bind. The outcome of the send is not awaited here.
		show.setIsSendSuccess(true);
		notifyDataSetChanged();
	}

	/**
	 * Example: ["12","13"] gives "12", a plain "12" gives "12", and null or empty gives "".
	 */
	private static String strip(String jsonArray) {
		List<String> list = parseList(jsonArray);
		return list.isEmpty() ? "" : list.get(0);
	}

	private static List<String> parseList(String json) {
		List<String> list = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				// Parses a JSON string array. The JSON literal null gives null, which the return
				// below turns into an empty list.
				list = new Gson().fromJson(json, new TypeToken<List<String>>() {
				}.getType());
			} catch (RuntimeException e) {
				// not a JSON array: a plain value
				list = new ArrayList<String>();
				// Example: "abc" is not a JSON array and becomes the one-element list ["abc"].
				list.add(json);
			}
		}
		// Never returns null, so callers can use isEmpty, size and get without a check.
		return list != null ? list : new ArrayList<String>();
	}
}
