/*
 * Lists the mp3 recordings in the app's audio folder. Tapping one opens AudioPlayActivity with the
 * extras that match the action this screen was launched with. Long-pressing one asks for
 * confirmation and then deletes the file. onCreate reads the action, binds the views and then
 * loads the files, so initUi must run before initData, which uses the list view. When the play
 * screen returns RESULT_OK, this screen finishes too.
 */
package net.cylalix.app.eyu.ui.work;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.work.adapter.AudioListAdapter;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.ToastUtil;

public class AudioListActivity extends Activity {
	private File[] files;
	
	/**
	 * Backing list for the adapter, and list positions index straight into it, so a deletion must
	 * remove the entry here and then notify the adapter.
	 */
	private ArrayList<File> mp3Files = new ArrayList<File>();
	
	private ListView audio_listview;
	
	private ImageButton leftBtn;
	private TextView title;
	
	private AudioListAdapter mAdapter;
	
	/**
	 * Set by a long-press and cleared only when the delete dialog is dismissed, so an item click
	 * that arrives in between does not open the player.
	 */
	private boolean isOnLongClick = false;
	
	private String mAction;
	
	/**
	 * The action string set here must match one of the branches in the item click listener, or
	 * taps do nothing.
	 */
	public static void launchToPublish(Context con,String userId){
		Intent intent = new Intent(con,AudioListActivity.class);
		intent.setAction("PUBLISH_HOMEWORK");
		intent.putExtra("UserId", userId);
		con.startActivity(intent);
	}
	
	public static void launchToCommit(Context con,String userId,String hwId){
		Intent intent = new Intent(con,AudioListActivity.class);
		intent.setAction("COMMIT_HOMEWORK");
		intent.putExtra("UserId", userId);
		intent.putExtra("HwId", hwId);
		con.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_activity);
		initAction();
		initUi();
		initData();
	}

	private void initAction(){
		Intent intent = getIntent();
		if (intent!=null) {
			mAction = intent.getAction();
		}
	}
	
	private void initData(){
		File mFile = new File(FileUtil.getAudioFilePath());
		files = mFile.listFiles();
		// listFiles returns null when the folder is missing or unreadable. That case and an empty
		// folder both show a toast and close the screen.
		if (files==null||files.length==0) {
			ToastUtil.showToast(this, "暂无本地录音文件");
			finish();
			return;
		}
		
		for (File file : files) {
			// Only entries whose extension equals "mp3" are kept, so a folder holding only other
			// files still opens, with an empty list.
			if("mp3".equals(FileUtil.getExtensionName(file.getName()))){
				mp3Files.add(file);
			}
		}
		
		mAdapter = new AudioListAdapter(this,mp3Files);
		audio_listview.setAdapter(mAdapter);
		
		audio_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(!isOnLongClick){
					// A null action, such as a launch with no action set, makes taps do nothing.
					// Each branch forwards the extras this screen received plus the path of the
					// tapped file, where arg2 is its position in mp3Files.
					if(mAction!=null){
						
						if (mAction.equals("PUBLISH_HOMEWORK")) {
							Intent intent = new Intent(AudioListActivity.this,AudioPlayActivity.class);
							intent.setAction("PUBLISH_HOMEWORK");
							intent.putExtra("UserId", getIntent().getStringExtra("UserId"));
							intent.putExtra("filePath", mp3Files.get(arg2).getPath());
							intent.putExtra("localChoose", true);
							// Request code 100 is not checked in onActivityResult; only the result
							// code matters.
							startActivityForResult(intent, 100);
						}else if(mAction.equals("COMMIT_HOMEWORK")){
							Intent intent = new Intent(AudioListActivity.this,AudioPlayActivity.class);
							intent.setAction("COMMIT_HOMEWORK");
							intent.putExtra("UserId", getIntent().getStringExtra("UserId"));
							intent.putExtra("HwId", getIntent().getStringExtra("HwId"));
							intent.putExtra("filePath", mp3Files.get(arg2).getPath());
							intent.putExtra("localChoose", true);
							startActivityForResult(intent, 100);
						}else if(mAction.equals("GUIDANCE_COMMIT_HOMEWORK")){
							Intent intent = new Intent(AudioListActivity.this,AudioPlayActivity.class);
							intent.setAction("GUIDANCE_COMMIT_HOMEWORK");
							intent.putExtra("UserId", getIntent().getStringExtra("UserId"));
							intent.putExtra("UserName", getIntent().getStringExtra("UserName"));
							intent.putExtra("Pid", getIntent().getStringExtra("Pid"));
							intent.putExtra("filePath", mp3Files.get(arg2).getPath());
							intent.putExtra("localChoose", true);
							startActivityForResult(intent, 100);
						}
						
					}
				}
			}
		});
		
		audio_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				isOnLongClick = true;
				showSaveDialog(arg2);
				// Returning false leaves the event unconsumed, so a normal click may follow the
				// long-press; the flag set above keeps that click from opening the player.
				return false;
			}
		});
	}
	
	
	private void showSaveDialog(final int index ){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否删除当前音频?");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}

		});
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The index is the position captured at long-press time, which still matches the
				// list because nothing else changes it while the dialog is open.
				File mFile = mp3Files.get(index);
				if (mFile!=null) {
					mFile.delete();
					mp3Files.remove(index);
					if (mAdapter!=null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		
		AlertDialog mAlertDialog = builder.create();
		// Dismiss fires after either button or a cancel, so the long-press flag is reset whichever
		// way the dialog closes.
		mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				isOnLongClick = false;
			}
		});
		
		mAlertDialog.show();
	}
	
	private void initUi(){
		audio_listview = (ListView) findViewById(R.id.audio_listview);
		title = (TextView) findViewById(R.id.title);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AudioListActivity.this.finish();
			}
		});
		title.setText("音频列表");
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful play or submit screen closes this list as well, returning straight to
		// whichever screen launched it.
		if(resultCode==RESULT_OK){
			finish();
		}
	}
}
