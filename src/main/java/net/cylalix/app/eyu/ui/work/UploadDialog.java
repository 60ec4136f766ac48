/*
 * Modal upload-progress dialog: it inflates a layout holding a round progress bar and a
 * current/total counter row, fixes its window size, and lets the owner push progress and counts
 * into it. Touching outside the dialog does not close it.
 */
package net.cylalix.app.eyu.ui.work;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.widget.RoundProgressBar;

public class UploadDialog extends Dialog {

	private RoundProgressBar mRoundProgressBar; //圆形进度条
	private TextView progressText_current, progressText_total;
	private LinearLayout layoutProgresstext;
	private Context context;

	public UploadDialog(Context context, int config){
		super(context, config);
		this.context = context;
		initUI();
	}

	public UploadDialog(Context context){
		super(context);
		this.context = context;
		initUI();
	}



	private void initUI(){
		setCanceledOnTouchOutside(false);
		View contentView = LayoutInflater.from(context).inflate(R.layout.upload_roundprogressbar, null);
		mRoundProgressBar = (RoundProgressBar)contentView.findViewById(R.id.roundProgressBar);
		mRoundProgressBar.setProgress(0);
		layoutProgresstext = (LinearLayout)contentView.findViewById(R.id.layout_progresstext);

		progressText_current = (TextView)contentView.findViewById(R.id.progressText_current);
		progressText_total = (TextView)contentView.findViewById(R.id.progressText_total);
		setContentView(contentView);
		// The window is sized after setContentView, 223 by 211 dp converted to pixels, so the
		// dialog keeps a fixed box whatever the layout requests.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = DisplayUtil.dip2px(getContext(),223);
		params.height =DisplayUtil.dip2px(getContext(),211);
		getWindow().setAttributes(params);
	}

	/**
	 * Forwarded straight to the bar; VideoChooseActivity passes whole percents, and 0 to reset
	 * between files.
	 */
	public void setProgress(float progress){
		mRoundProgressBar.setProgress(progress);
	}

	public void setTotal(int total){
		// setTotal is the only method here that changes the counter row's visibility, so it must
		// be called for the counts to be shown.
		layoutProgresstext.setVisibility(View.VISIBLE);
		progressText_total.setText(total+"");
	}
	public void setCurrent(int current){
		progressText_current.setText(current+"");
	}

}
