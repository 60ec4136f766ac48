/*
 * Shows the signed-in person's list of new comment messages and lets them open one, delete one or
 * clear all of them. A cached list for the current person id is restored first, then a pull-down
 * refresh fetches new items from the server. setList merges fresh items in front of older ones,
 * separated by a history marker item. Deletions go through web managers, and the shared
 * mArchivesNewComments list is saved back to the cache in onPause. isLongClick is shared by the
 * long-click, item-click and dialog code so that a long press does not also open the detail
 * screen.
 */
package net.cylalix.app.eyu.ui.archives;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.db.ArchivesPraise;
import net.cylalix.app.eyu.db.ArchivesPraiseDao;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.db.ArchivesShowDao;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.entity.ArchivesNewComment;
import net.cylalix.app.eyu.entity.ArchivesNewCommentList;
import net.cylalix.app.eyu.entity.ArchivesNewCommentMap;
import net.cylalix.app.eyu.entity.ArchivesResponse;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.ArchivesDelAllCommentsManager;
import net.cylalix.app.eyu.manager.ArchivesDelCommentManager;
import net.cylalix.app.eyu.manager.ArchivesNewCommentsManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.archives.adapter.ArchivesNewCommentAdapter;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshListView;

public class ArchivesNewCommentActivity extends BaseActivity {
	
	private TextView title;
    private Button rightBtn;
    private ImageButton leftBtn;
	private PullToRefreshListView cmListView;
	private View emptyView;
	/**
	 * Backing list shared with the adapter; it may contain one history marker item that is never
	 * opened or deleted.
	 */
	private List<ArchivesNewComment> mArchivesNewComments = new ArrayList<ArchivesNewComment>();
	private ArchivesNewCommentAdapter adapter;
	/**
	 * Set once any server refresh succeeds; it decides whether finishing reports RESULT_OK to the
	 * caller.
	 */
	private boolean isLoading = false;
	private boolean isLongClick  = false;
	/**
	 * Per-person cache of comment lists, read in initView and written back in saveNewCommentMaps.
	 */
	private ArchivesNewCommentMap newCommentMaps;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.archives_new_comment);
        initTitle();        
        initView();       
    }
    
    @Override
    protected void onPause() {
    	// Saves before super.onPause so the current list, including deletions and the history
    	// marker, survives leaving the screen.
    	saveNewCommentMaps();
    	super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    private void initTitle(){
        leftBtn = (ImageButton)findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        title = (TextView)findViewById(R.id.title);
        rightBtn = (Button)findViewById(R.id.rightBtn3);
        
        title.setText("消息列表");
        rightBtn.setText("清空");
        leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
        rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty id makes the dialog clear the whole list instead of deleting one item.
				delCommentDialog("", "");
			}
		});
    }
    
    private void finishActivity(){
    	// isLoading only becomes true after a successful refresh, so a caller sees RESULT_OK only
    	// in that case.
    	if(isLoading){
    		setResult(RESULT_OK);
    	}
    	ArchivesNewCommentActivity.this.finish();
    }
    
    @Override
    public void onBackPressed() {
    	finishActivity();
    }
    
    @SuppressWarnings("unused")
  	private int dp2px(int dp) {
    	 // Converts density-independent pixels with the current display metrics, e.g. 10 dp at
    	 // density 2.0 gives 20 px.
    	 return (int) TypedValue.applyDimension(  
                  TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
    
    private void initView(){
    	cmListView = (PullToRefreshListView) findViewById(R.id.listView1);
    	emptyView = findViewById(R.id.tv_empty);
    	ILoadingLayout endLabels = cmListView.getLoadingLayoutProxy(true, false);
    	endLabels.setPullLabel("下拉刷新");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开刷新...");
        cmListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int pos, long id) {
				// Ignores further long presses while a delete dialog is open.
				if(!isLongClick){
						final ArchivesNewComment archivesNewComment = (ArchivesNewComment) ((Adapter)parent.getAdapter()).getItem(pos);
		              // The history marker is a separator, not a real message, so it cannot be
		              // deleted.
		              if(!archivesNewComment.isHistoryItem()){
		            	  // blocks the item click until the dialog is dismissed
		            	  isLongClick  = true;
		            	  delCommentDialog(archivesNewComment.getId(), archivesNewComment.getContentType()+"");
		              }		
		            // Returning false leaves the event unconsumed, so the item click still fires,
		            // and isLongClick is what stops it from opening the detail screen.
		            return false;  
				}
				return false;
			}
		});
    	cmListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadNewCommet();
			}
		});
    	
    	// A null result means nothing has been cached yet, so an empty map is made for
    	// saveNewCommentMaps to fill.
    	newCommentMaps = (ArchivesNewCommentMap)EyuApplication.I.readObject("eyu.new.comments",null);
    	if(newCommentMaps != null){
    		setList(newCommentMaps.getArchivesComments(EyuPreference.I().getPersonId()));
    	}else{
    		newCommentMaps = new ArchivesNewCommentMap();
    	}
    	
    	// Puts the list into its refreshing state 500 ms after setup, once the cached list has
    	// already been shown.
    	new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				cmListView.setRefreshing();
			}
		}, 500);
    }
    
    private void loadNewCommet(){
    	ArchivesNewCommentsManager manager = new ArchivesNewCommentsManager();
    	manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ArchivesNewCommentList>() {

			@Override
			public void OnStart() {
				
			}

			@Override
			public void OnError(String errorInfo) {
				// An empty error string leaves the refresh indicator and the empty view untouched.
				if (!TextUtils.isEmpty(errorInfo)) {
					cmListView.onRefreshComplete();
    				if(mArchivesNewComments.size() == 0){
    					emptyView.setVisibility(View.VISIBLE);
    				}else{
    					emptyView.setVisibility(View.GONE);
    				}
				}
			}

			@Override
			public void OnEnd(ArchivesNewCommentList result) {
				cmListView.onRefreshComplete();
				// Only a result code of "1111" counts as success; any other result, or null, goes
				// to the else branch, which merges an empty list and so keeps the cached items.
				if (result != null && "1111".equals(result.getResult())){
					isLoading = true;
					List<ArchivesNewComment> archivesNewComments = result.getCmlist();
					if(archivesNewComments != null && archivesNewComments.size() > 0){
						// When older items already exist, a marker is appended after the fresh
						// ones, so a cache of [A, B] plus fresh [C] becomes [C, marker, A, B] in
						// setList.
						if(mArchivesNewComments.size() > 0){
							ArchivesNewComment comment = new ArchivesNewComment();
							comment.setHistoryItem(true);
							archivesNewComments.add(comment);
						}
						setList(archivesNewComments);
					}else{
						setList(new ArrayList<ArchivesNewComment>());
					}
				}else{
					setList(new ArrayList<ArchivesNewComment>());
				}
				if(mArchivesNewComments.size() == 0){
					emptyView.setVisibility(View.VISIBLE);
				}else{
					emptyView.setVisibility(View.GONE);
				}
				
			}
		});
    	manager.newComment();
    }
    
    /**
     * A null list skips the merge but still refreshes the clear button, the adapter and the click
     * listener.
     */
    private void setList(List<ArchivesNewComment> cmlist){
    	if(cmlist != null){
    		List<ArchivesNewComment> temp = new ArrayList<ArchivesNewComment>();
    		// Copies the old items so the shared list can be cleared and rebuilt with fresh items
    		// in front.
    		temp.addAll(mArchivesNewComments);
    		for (ArchivesNewComment object : temp) {
				if(object.isHistoryItem()){
					// Only the first marker is removed, and the break ends the loop at once, so
					// the list is not changed during further iteration; e.g. old [C, marker, A, B]
					// with fresh [D, marker] becomes [D, marker, C, A, B].
					temp.remove(object);
					break;
				}
			}
    		mArchivesNewComments.clear();
    		mArchivesNewComments.addAll(cmlist);
    		mArchivesNewComments.addAll(temp);
    	}
    	if(mArchivesNewComments.size() == 0){
    		rightBtn.setVisibility(View.GONE);
    	}else{
    		rightBtn.setVisibility(View.VISIBLE);
    	}
    	// A new adapter and item-click listener are set on every call rather than notifying the
    	// old adapter.
    	adapter = new ArchivesNewCommentAdapter(ArchivesNewCommentActivity.this, mArchivesNewComments);
    	cmListView.setAdapter(adapter);
    	cmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!isLongClick){
					ArchivesNewComment archivesNewComment = (ArchivesNewComment) ((Adapter)parent.getAdapter()).getItem(position);
    				if(!archivesNewComment.isHistoryItem()){
    					// Content type 0 opens the record by its praise id; every other type opens
    					// it by its comment id.
    					if (archivesNewComment.getContentType() == 0 ) {
    						queryArchivesShow(archivesNewComment.getPraiseId());
    					}else{
    						queryArchivesShow(archivesNewComment.getCommentId());
    					}
    				}
				}
				
			}
		});
    }
    
    /**
     * Looks up cached ArchivesShow rows by id, attaches each row's praises newest first, and opens
     * the detail screen with the first match or null when none is stored.
     */
    private void queryArchivesShow(String id){
    	DaoSession daoSession = EyuApplication.I.getDaoSession();
    	ArchivesShowDao archivesShowDao = daoSession.getArchivesShowDao();
    	QueryBuilder<ArchivesShow> qb = archivesShowDao.queryBuilder();
    	qb.where(ArchivesShowDao.Properties.Id.eq(id));
    	List<ArchivesShow> archivesShows = qb.list();
    	for (ArchivesShow aShow : archivesShows) {
    		ArchivesPraiseDao praiseDao =  daoSession.getArchivesPraiseDao();
    		QueryBuilder<ArchivesPraise> apqb = praiseDao.queryBuilder();
    		apqb.where(ArchivesPraiseDao.Properties.Archives_id.eq(aShow.getId()));
    		apqb.orderDesc(ArchivesPraiseDao.Properties.CreateTime);
    		List<ArchivesPraise> archivesPraises = apqb.list();
    		aShow.setArchivesPraises(archivesPraises);
		}
    	ArchivesShow archivesShow = null;
    	if(archivesShows.size() > 0){
    		archivesShow = archivesShows.get(0);
    	}
		Intent intent = new Intent(ArchivesNewCommentActivity.this, ArchivesDetailActivity.class);
		intent.putExtra("id", id);
		// The extra key is the class's simple name, and the value may be null when the local
		// database has no matching record.
		intent.putExtra(ArchivesShow.class.getSimpleName(), archivesShow);
		startActivity(intent);
    }
    
    /**
     * 确定删除dialog
     */
    private void delCommentDialog(
            final String id, final String type) {
        // The dialog is created without content; its custom layout is set on the window after
        // show().
        final AlertDialog deleteAlertDialog = new AlertDialog.Builder(
        		ArchivesNewCommentActivity.this).create();
        // Clears the long-click guard however the dialog is closed, including back or an outside
        // touch.
        deleteAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                isLongClick = false;
            }
        });
        // Must come before window.setContentView so the custom layout replaces the content the
        // dialog installs when first shown.
        deleteAlertDialog.show();
        Window window = deleteAlertDialog.getWindow();
        window.setContentView(R.layout.archives_delete_dialog);
        TextView tv_content = (TextView)window.findViewById(R.id.content);
        // The same empty-id rule as the OK button picks the clear-all prompt.
        if(TextUtils.isEmpty(id)){
        	tv_content.setText("您确定要清空列表吗？");
        }else {
        	tv_content.setText("您确定要删除吗？");
		}
        Button okButton = (Button) window.findViewById(R.id.okBtn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAlertDialog.dismiss();
                isLongClick = false;
                if(TextUtils.isEmpty(id)){
                	delAllComment();
                }else {
                	delComment(id, type);
				}
            }
        });
        Button cancelButton = (Button) window.findViewById(R.id.cancelBtn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAlertDialog.dismiss();
                isLongClick = false;
            }
        });

        // set the dialog width
        final Display display = getWindow()
                .getWindowManager().getDefaultDisplay();
        final WindowManager.LayoutParams layoutParams = deleteAlertDialog
                .getWindow().getAttributes();
        // Sets the dialog to 90% of the screen width, e.g. 1080 px wide gives 972 px.
        layoutParams.width = (int) (display.getWidth() * 0.9);
        deleteAlertDialog.getWindow().setAttributes(layoutParams);
    }
    
    private void delAllComment(){
    	ArchivesDelAllCommentsManager manager = new ArchivesDelAllCommentsManager();
    	manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ArchivesResponse>() {

			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String errorInfo) {
				// As with the refresh, an empty error string does nothing, which leaves the
				// progress dialog shown.
				if (!TextUtils.isEmpty(errorInfo)) {
					dismissdialog();
					Toast.makeText(getBaseContext(), "清空列表失败！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(ArchivesResponse result) {
				dismissdialog();
				if (result != null && "1111".equals(result.getResult())){
					Toast.makeText(getBaseContext(), "清空列表成功！",
							Toast.LENGTH_SHORT).show();
					// The shared list is cleared first so setList merges nothing old back in.
					mArchivesNewComments.clear();
					setList(new ArrayList<ArchivesNewComment>());
					emptyView.setVisibility(View.VISIBLE);
				}else{
					Toast.makeText(getBaseContext(), "清空列表失败！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
    	manager.delAllComment();
    }
    
    private void delComment(final String id, String type){
    	ArchivesDelCommentManager manager = new ArchivesDelCommentManager();
    	manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ArchivesResponse>(){

			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String errorInfo) {
				// Dismisses the progress dialog only for a non-empty error, and no failure toast
				// is shown here.
				if (!TextUtils.isEmpty(errorInfo)) {
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(ArchivesResponse result) {
				dismissdialog();
				if (result != null && "1111".equals(result.getResult())){
					Toast.makeText(getBaseContext(), "删除成功！",
							Toast.LENGTH_SHORT).show();
					// The item is removed locally only after the server confirms the deletion.
					updateList(id);
				}else{
					Toast.makeText(getBaseContext(), "删除失败！",
							Toast.LENGTH_SHORT).show();
				}
				
			}
    		
    	});
    	manager.delComment(id, type);
    }
    
    private void saveNewCommentMaps(){
    	// Replaces only the current person's entry, so cached lists of other person ids are kept.
    	newCommentMaps.removeArchivesComments(EyuPreference.I().getPersonId());
    	newCommentMaps.putArchivesComments(EyuPreference.I().getPersonId(), mArchivesNewComments);
    	EyuApplication.I.saveObject(newCommentMaps, "eyu.new.comments");
    }
    
    private void updateList(String id){
    	ArchivesNewComment tempArchivesNewComment = null;
    	// Skips the marker, whose id is never compared, and keeps the last item whose id matches.
    	for (ArchivesNewComment archivesNewComment : mArchivesNewComments) {
    		if(!archivesNewComment.isHistoryItem()){
    			if(archivesNewComment.getId().equals(id)){
        			tempArchivesNewComment = archivesNewComment;
        		}
    		}
		}
    	if(tempArchivesNewComment != null){
    		mArchivesNewComments.remove(tempArchivesNewComment);
    	}
    	// The adapter holds the same list object, so notifying it is enough after removing the
    	// item.
    	adapter.notifyDataSetChanged();
    	// When the last item goes, the clear button hides and the empty view shows; otherwise both
    	// keep their state.
    	if(mArchivesNewComments.size() == 0){
    		emptyView.setVisibility(View.VISIBLE);
    		rightBtn.setVisibility(View.GONE);
    	}
    }
    
}
