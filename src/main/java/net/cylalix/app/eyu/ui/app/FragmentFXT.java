/*
 * Shows the resources linked to one knowledge point of a teaching plan and lets the user push the
 * ones not yet pushed. The plan and the point's position come from the fragment arguments.
 * loadFxt, called from outside, fetches the point's resources once, and setupView fills the list
 * and sets up the send button from the resources' status values and the user type. Tapping send
 * joins the ids of status-0 resources and posts them with the plan's begin and end strings and the
 * stored credentials.
 */
package net.cylalix.app.eyu.ui.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import net.cylalix.app.eyu.adapter.AppSynAdapter;
import net.cylalix.app.eyu.entity.AppKnowledges;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.Knowledge;
import net.cylalix.app.eyu.entity.ResourceEntity;
import net.cylalix.app.eyu.entity.TeachPlan;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.PushResourceManager;
import net.cylalix.app.eyu.manager.TeachKnowManager;

public class FragmentFXT extends Fragment implements View.OnClickListener {

	private ListView listView;
	private Button btnSend;
	private ProgressDialog dialog;
	private int pos;
	private JyUser jyUser;
	private TeachPlan teachPlan;

	/**
	 * Set in OnEnd, even for a null result, so later loadFxt calls make no new request; OnError
	 * leaves it false so a later call retries.
	 */
	private boolean isLoad = false;

	public static FragmentFXT newInstance() {
		FragmentFXT fragment = new FragmentFXT();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.app_fragment_fxt, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");

		// The arguments must carry "teachPlan" and "position"; pos indexes the plan's knowledge
		// list in loadFxt.
		Bundle bundle = getArguments();
		teachPlan = (TeachPlan) bundle.getSerializable("teachPlan");
		pos = bundle.getInt("position");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.listView1);
		btnSend = (Button) view.findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);
	}

	private List<ResourceEntity> resourceEntities;

	public void loadFxt() {
		if (!isLoad) {
			TeachKnowManager manager = new TeachKnowManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<Knowledge>() {

				@Override
				public void OnStart() {
					showDialog();
				}

				@Override
				public void OnError(String error) {
					if (!TextUtils.isEmpty(error)) {
						dismissdialog();
					}
				}

				@Override
				public void OnEnd(Knowledge result) {
					isLoad = true;
					dismissdialog();
					if (result != null) {
						setupView(result);
					} else {
						btnSend.setVisibility(View.GONE);
					}
				}
			});

			// The knowledge point number comes from the entry at pos, so pos must be within the
			// plan's knowledge list.
			manager.loadKnow("1", ((AppKnowledges) teachPlan.getAppKnowledges().get(pos))
					.getKnowledgePointNo(), "3");
		}
	}

	private void setupView(Knowledge result) {
		resourceEntities = result.getResourceList();
		// An empty or missing resource list hides the send button and sets no adapter.
		if (resourceEntities == null || resourceEntities.size() == 0) {
			btnSend.setVisibility(View.GONE);
		} else {
			btnSend.setVisibility(View.VISIBLE);
			listView.setAdapter(new AppSynAdapter(getActivity(),
					resourceEntities));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					ResourceEntity resourceEntity = (ResourceEntity) parent
							.getAdapter().getItem(position);
					// Names ending in "mp4" open the video player; any other name opens the online
					// preview, and both get the resource as "res".
					if (resourceEntity.getResourceName().endsWith("mp4")) {
						Intent intent = new Intent(getActivity(),
								EduPlayer.class);
						intent.putExtra("res", resourceEntity);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(),
								OnlinePreViewActivity.class);
						intent.putExtra("res", resourceEntity);
						startActivity(intent);
					}
				}
			});

			// Counts resources with status 1; when every one has it, the button stays visible but
			// is grayed, disabled and relabeled, and the user type check is skipped.
			int pushed = 0;
			for (int i = 0; i < resourceEntities.size(); i++) {
				ResourceEntity res = resourceEntities.get(i);
				if (res.getStatus() == 1) {
					pushed++;
				}
			}

			if (pushed == resourceEntities.size()) {
				btnSend.setVisibility(View.VISIBLE);
				btnSend.setBackgroundResource(R.drawable.gray_corner_btn);
				btnSend.setEnabled(false);
				btnSend.setText(R.string.app_has_push);
				return;
			}

			// Otherwise only a user whose type is "1" sees the button.
			if ("1".equals(jyUser.getUsertype())) {
				btnSend.setVisibility(View.VISIBLE);
			} else {
				btnSend.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reuses one ProgressDialog per fragment and only shows it when not already showing, so
	 * overlapping loads don't stack dialogs.
	 */
	protected void showDialog() {
		if (dialog == null) {
			dialog = new ProgressDialog(getActivity());
		}
		dialog.setMessage("加载中...");
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	protected void dismissdialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {

		// Does nothing until setupView has stored a list.
		if (resourceEntities != null) {
			StringBuffer sb = new StringBuffer();
			// Builds a comma-separated list of the ids of status-0 resources, e.g. unpushed ids 4
			// and 9 give "4,9".
			for (int i = 0; i < resourceEntities.size(); i++) {
				ResourceEntity res = resourceEntities.get(i);
				if (res.getStatus() == 0) {
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append(resourceEntities.get(i).getId());
				}
			}

			PushResourceManager manager = new PushResourceManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

				@Override
				public void OnStart() {
					showDialog();
				}

				@Override
				public void OnError(String error) {
					if (!TextUtils.isEmpty(error)) {
						dismissdialog();
						Toast.makeText(getActivity(), error,
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void OnEnd(String result) {
					dismissdialog();
					// The reply "1" means success; any other reply, including null, shows the
					// failure message.
					if ("1".equals(result)) {
						Toast.makeText(getActivity(),
								R.string.app_push_notice_success,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(),
								R.string.app_push_notice_failed,
								Toast.LENGTH_SHORT).show();
					}

				}
			});
			// Credentials come from the stored preferences rather than from jyUser.
			String account = EyuPreference.I().getAccount();
			String pwd = EyuPreference.I().getPwd();
			manager.push(sb.toString(), teachPlan.getBeginStr(),
					teachPlan.getEndStr(), account, pwd);
		}
	}

}
