/*
 * Lets the user pick a subject, then an edition, then a volume through three chained list dialogs,
 * and returns the picks to the calling activity. Each list is fetched from the web once and cached
 * until an earlier pick makes it stale. Each pick stores ids in fields, fills a label and fills
 * the shared teachEntity; a later picker only opens once the list before it has been loaded.
 * Pressing the right title button checks the picks and builds a result Intent with an id map, the
 * entity and a text summary. It then appends the entity to the per-account saved records and
 * finishes with RESULT_OK.
 */
package net.cylalix.app.eyu.ui.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.entity.EditionEntity;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.PeriodEntity;
import net.cylalix.app.eyu.entity.SerializableMap;
import net.cylalix.app.eyu.entity.TeacherTeachEntity;
import net.cylalix.app.eyu.entity.TeacherTeachRecords;
import net.cylalix.app.eyu.entity.VolumeEntity;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.EditionManager;
import net.cylalix.app.eyu.manager.PeriodManager;
import net.cylalix.app.eyu.manager.VolumeManager;
import net.cylalix.app.eyu.ui.BaseActivity;

public class FilterActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton leftBtn;
	private Button rightBtn;
	private TextView title;

	private View layout_xd;
	private View layout_xk;
	private View layout_ver;
	private View layout_class;

	private TextView tv_xd;
	private TextView tv_xk;
	private TextView tv_ver;
	private TextView tv_class;

	private JyUser jyUser;

	/**
	 * Period and subject ids from the chosen PeriodEntity; together they are the query for the
	 * edition list, and xd_subject is also the subjectId returned.
	 */
	private String xd_period;
	private String xd_subject;

	/**
	 * Ids copied from the chosen EditionEntity; all three together are the query for the volume
	 * list.
	 */
	private String ed_subject;
	private String ed_period;
	private String ed_edition;

	/**
	 * Grade and volume ids from the chosen VolumeEntity; both must be non-empty before the result
	 * can be returned.
	 */
	private String vl_grade;
	private String vl_id;

	/**
	 * Cached lists from the last successful fetch; null means not yet loaded or cleared by an
	 * earlier pick, and onClick uses these nulls to choose between reopening a dialog, fetching,
	 * or ignoring the tap.
	 */
	private List<PeriodEntity> xdEntities;
	private List<EditionEntity> edEntities;
	private List<VolumeEntity> vlEntities;

	/**
	 * Collects the chosen entities; the same object is put in the result Intent and appended to
	 * the saved records.
	 */
	private TeacherTeachEntity teachEntity;
	private String info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_filter_activity);

		// The signed-in user is read from the application store; its account forms the key of the
		// saved records in the finish handler.
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");

		initTitle();

		teachEntity = new TeacherTeachEntity();

		layout_xd = findViewById(R.id.layout_xd);
		layout_xk = findViewById(R.id.layout_xk);
		layout_ver = findViewById(R.id.layout_ver);
		layout_class = findViewById(R.id.layout_class);

		tv_xd = (TextView) findViewById(R.id.tv_xd);
		tv_xk = (TextView) findViewById(R.id.tv_xk);
		tv_ver = (TextView) findViewById(R.id.tv_ver);
		tv_class = (TextView) findViewById(R.id.tv_class);

		layout_xd.setOnClickListener(this);
		layout_xk.setOnClickListener(this);
		layout_ver.setOnClickListener(this);
		layout_class.setOnClickListener(this);
	}

	private void initTitle() {
		title = (TextView) findViewById(R.id.title);
		title.setText("同步课堂");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn = (Button) findViewById(R.id.rightBtn2);
		rightBtn.setVisibility(View.VISIBLE);

		rightBtn.setText("完成");

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in pick order, so only the first missing choice is reported.
				if (TextUtils.isEmpty(xd_subject)) {
					Toast.makeText(getBaseContext(), "请选择学科", Toast.LENGTH_SHORT).show();
					return;
				} else if (TextUtils.isEmpty(ed_edition)) {
					Toast.makeText(getBaseContext(), "请选择版本", Toast.LENGTH_SHORT).show();
					return;
				} else if (TextUtils.isEmpty(vl_id) || TextUtils.isEmpty(vl_grade)) {
					Toast.makeText(getBaseContext(), "请选择年级学段", Toast.LENGTH_SHORT).show();
					return;
				} else {
					Map<String, String> map = new HashMap<String, String>();
					map.put("subjectId", xd_subject);
					map.put("editionId", ed_edition);
					map.put("gradeId", vl_grade);
					// gradeVolumn is the plain string concatenation of edition, grade and volume
					// ids, e.g. edition "3", grade "7" and volume "1" give "371".
					map.put("gradeVolumn", ed_edition + vl_grade + vl_id);
					Intent intent = new Intent();
					intent.putExtra("map", new SerializableMap(map));
					intent.putExtra("teacherTeachEntity", teachEntity);
					// info joins the three label texts with commas, e.g. "Math,Edition A,Grade 7".
					intent.putExtra("info", tv_xk.getText().toString() + "," + tv_ver.getText().toString() + ","
							+ tv_class.getText().toString());
					// Records are stored under the account plus "-TeacherTeachRecords"; a first
					// save starts a new record list, while later saves read, append to and write
					// back the whole object.
					Serializable obj = EyuApplication.I.readObject(jyUser.getAccount() + "-"+TeacherTeachRecords.class.getSimpleName());
					TeacherTeachRecords teacherTeachRecords;
					if (obj == null) {
						teacherTeachRecords = new TeacherTeachRecords();
						teacherTeachRecords.addTeacherTeach(teachEntity);
					} else {
						teacherTeachRecords = (TeacherTeachRecords) obj;
						teacherTeachRecords.addTeacherTeach(teachEntity);
					}
					EyuApplication.I.saveObject(teacherTeachRecords, jyUser.getAccount() + "-" + TeacherTeachRecords.class.getSimpleName());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// A tap on the version row does nothing until subjects have been loaded, and a tap on the
		// class row does nothing until editions have been loaded; a cached list reopens its dialog
		// without a new request.
		switch (v.getId()) {
		case R.id.layout_xk:
			if (xdEntities != null) {
				showXd(xdEntities);
			} else {
				loadXdEntity();
			}
			break;
		case R.id.layout_ver:
			if (xdEntities != null) {
				if (edEntities != null)
					setEd(edEntities);
				else
					loadEdtion();
			}
			break;
		case R.id.layout_class:
			if (edEntities != null) {
				if (vlEntities != null)
					setVl(vlEntities);
				else
					loadVl();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Fetches the period and subject list; OnEnd caches it and opens the picker, while a null
	 * result leaves the cache null so the next tap retries.
	 */
	private void loadXdEntity() {
		PeriodManager manager = new PeriodManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<List<PeriodEntity>>() {

			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				// The progress dialog is only dismissed and the error only shown when the message
				// is non-empty.
				if (!TextUtils.isEmpty(error)) {
					dismissdialog();
					Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(List<PeriodEntity> result) {
				dismissdialog();
				if (result != null) {
					xdEntities = result;
					showXd(xdEntities);
				}
			}
		});
		manager.xd();
	}

	/**
	 * ArrayAdapter shows each entity's toString as the row text; which is the index into the same
	 * list that was shown.
	 */
	private void showXd(final List<PeriodEntity> xdEntities) {
		new AlertDialog.Builder(FilterActivity.this).setAdapter(
				new ArrayAdapter<PeriodEntity>(FilterActivity.this, R.layout.simple_list_item, xdEntities), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						PeriodEntity xdEntity = xdEntities.get(which);
						xd_period = xdEntity.getPeriodId();
						xd_subject = xdEntity.getSubjectId();
						tv_xk.setText(xdEntity.getName());
						teachEntity.setPeriodEntity(xdEntity);
						// A new subject makes the edition and volume lists and labels and the chosen
						// edition stale (a new edition clears the volume), so they are cleared and
						// refetched for this subject.
						tv_ver.setText("");
						tv_class.setText("");
						ed_edition = null;
						edEntities = null;
						vlEntities = null;
					}
				}).create().show();
	}

	/**
	 * Requests editions for the selected period and subject, so showXd must have set those ids
	 * first.
	 */
	private void loadEdtion() {
		EditionManager manager = new EditionManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<List<EditionEntity>>() {

			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error)) {
					dismissdialog();
					Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(List<EditionEntity> result) {
				dismissdialog();
				if (result != null) {
					edEntities = result;
					setEd(edEntities);
				}
			}
		});
		manager.xk(xd_period, xd_subject);
	}

	/**
	 * Picking an edition clears the volume label, vl_id and the cached volume list, so the class
	 * row fetches volumes for the new edition; a null vl_id alone is enough to block the finish
	 * check.
	 */
	private void setEd(final List<EditionEntity> edEntities) {
		new AlertDialog.Builder(FilterActivity.this).setAdapter(
				new ArrayAdapter<EditionEntity>(FilterActivity.this, R.layout.simple_list_item, edEntities), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditionEntity editionEntity = edEntities.get(which);
						ed_period = editionEntity.getPeriodId();
						ed_subject = editionEntity.getSubjectId();
						ed_edition = editionEntity.getEditionId();
						tv_ver.setText(editionEntity.getName());
						teachEntity.setEditionEntity(editionEntity);
						tv_class.setText("");
						vl_id = null;
						vlEntities = null;
					}
				}).create().show();
	}

	/**
	 * Requests volumes using the ids of the chosen edition.
	 */
	private void loadVl() {
		VolumeManager manager = new VolumeManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<List<VolumeEntity>>() {

			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error)) {
					dismissdialog();
					Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(List<VolumeEntity> result) {
				dismissdialog();
				if (result != null) {
					vlEntities = result;
					setVl(vlEntities);
				}
			}
		});
		manager.ver(ed_period, ed_subject, ed_edition);
	}

	/**
	 * Storing the grade and volume ids completes the picks that the finish button checks.
	 */
	private void setVl(final List<VolumeEntity> vlEntities) {
		new AlertDialog.Builder(FilterActivity.this).setAdapter(
				new ArrayAdapter<VolumeEntity>(FilterActivity.this, R.layout.simple_list_item, vlEntities), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						VolumeEntity volumeEntity = vlEntities.get(which);
						vl_grade = volumeEntity.getGradeId();
						vl_id = volumeEntity.getVolumeId();
						tv_class.setText(volumeEntity.getName());
						teachEntity.setVolumeEntity(volumeEntity);
					}
				})
				.create().show();
	}

}
