/*
 * Streams a video into a VideoView with a stock MediaController, after checking that the resource
 * extra has a non-empty fileUrl. If it does not, a toast is shown and the player stays empty.
 */
package net.cylalix.app.eyu.ui.app;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import net.cylalix.app.eyu.entity.ResourceEntity;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;

/**
 * 播放同步课堂的视频资源：extra "res"（ResourceEntity），从它的 fileUrl 在线播放。
 */
public class EduPlayer extends BaseActivity {

	private VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayer_activity);
		ResourceEntity res = (ResourceEntity) getIntent().getSerializableExtra("res");
		TextView title = (TextView) findViewById(R.id.title);
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		// mVideoView is assigned before this early return, so onPause and onDestroy still find a
		// view even when the address is invalid.
		if (res == null || TextUtils.isEmpty(res.getFileUrl())) {
			Toast.makeText(this, "视频地址无效", Toast.LENGTH_SHORT).show();
			return;
		}
		title.setText(res.getResourceName());
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setVideoURI(Uri.parse(res.getFileUrl()));
		// start is called straight after setting the URI; VideoView begins playing once the stream
		// is prepared.
		mVideoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Nothing restarts playback on resume; the user can start it again from the controller.
		mVideoView.pause();
	}

	@Override
	protected void onDestroy() {
		// stopPlayback releases the player before the activity is torn down.
		mVideoView.stopPlayback();
		super.onDestroy();
	}
}
