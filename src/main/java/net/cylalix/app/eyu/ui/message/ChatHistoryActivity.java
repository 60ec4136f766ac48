/*
 * Pages through the stored messages of one chat, ten at a time, in a ListView, and lets the user
 * forward, copy or delete a message, switch voice playback between earpiece and speaker, or wipe
 * the whole history. InitTask counts the matching rows, fixes the page count and the newest time
 * bound, then starts ChatTask. ChatTask loads one page and moves the time window. Paging state
 * lives in activity fields that the background tasks write and the click handlers read. A long
 * press on a message opens a PopupWindow whose horizontal RecyclerView buttons come from RvAdapter
 * and are sized by WrappingLayoutManager.
 */
package net.cylalix.app.eyu.ui.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.speech.SpeechManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.contact.ChooseContactActivity;
import net.cylalix.app.eyu.ui.message.adapter.ChatAdapter;
import net.cylalix.app.eyu.utils.ClipboardHelp;
import net.cylalix.app.eyu.utils.DisplayUtil;

public class ChatHistoryActivity extends BaseActivity implements View.OnClickListener {

    private ListView listview;
    private ChatAdapter chatAdapter;
    /**
     * Handed to ChatAdapter at creation; ChatTask, DeleteTask and DeleteAllTask clear or edit this
     * same list in place and then call notifyDataSetChanged, so it must never be reassigned.
     */
    private List<Message> messages = new ArrayList<Message>();
    private ImageButton leftBtn, preBtn, nextBtn, clearBtn;
    private TextView title, page;
    /**
     * Page 1 holds the oldest messages and totalPage the newest. minTime and maxTime are the
     * createTime bounds of the page on screen, which the next or previous query pages from; both
     * start at the current time.
     */
    private long curPage = 1, totalPage = 1, totalCount = 0, maxTime = System.currentTimeMillis(), minTime = System.currentTimeMillis();
    private String chatId;
    /**
     * limitCount is the size of the newest page, which holds the remainder. With 23 messages it is
     * 3, and it stays 10 when the count divides evenly or nothing is found.
     */
    private int isGroup = 0, limitCount = 10;
    /**
     * Rebuilt on every long press by initPopWindow; RvAdapter's buttons dismiss whichever popup
     * this field holds at that moment.
     */
    private PopupWindow popupWindow;
    private RecyclerView recycler;
    private boolean isOpen;
    private SpeechManager speech;
    private AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_history_view);
        initUI();
    }
    
    /**
     * Earpiece mode set from the popup would outlast this screen, so it is put back to normal
     * whenever the activity stops, and the call icon is removed from the title.
     */
    @Override
    protected void onStop() {
        // The field is normally set in initUI; this guard covers a stop that arrives before initUI
        // has run.
        if (audioManager == null) {
            audioManager = ((AudioManager) getSystemService(AUDIO_SERVICE));
        }
        
        int audMode = audioManager.getMode();
        if (audMode != AudioManager.MODE_NORMAL) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            if (title != null) {
                title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
        super.onStop();
    }
    
    /**
     * Stops any voice clip that the shared SpeechManager is still playing, so audio does not
     * continue after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        if (speech != null) {
            speech.stopAudioTrack();
        }
        super.onDestroy();
    }

    /**
     * Reads chatId and isGroup from the launching Intent. Both scope every query and delete below,
     * so they must be set before InitTask starts.
     */
    private void initUI() {
        speech = new SpeechManager();
        chatId = getIntent().getStringExtra("chatId");
        isGroup = getIntent().getIntExtra("isGroup", 0);
        isOpen = getIntent().getBooleanExtra("isOpen", false);
        title = (TextView) findViewById(R.id.title);
        title.setText("聊天记录");
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The title icon mirrors the current system audio mode, which may already be in-call from
        // an earlier screen.
        if (audioManager.getMode() == AudioManager.MODE_NORMAL) {
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_mode_call, 0);
        }
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);
        listview = (ListView) findViewById(R.id.listview);

        preBtn = (ImageButton) findViewById(R.id.preBtn);
        page = (TextView) findViewById(R.id.page);
        nextBtn = (ImageButton) findViewById(R.id.nextBtn);
        clearBtn = (ImageButton) findViewById(R.id.clearBtn);

        preBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);

        // 初始化adapter
        chatAdapter = new ChatAdapter(this, messages, isGroup, speech);
        // Chooses the menu labels from the item type and the current audio mode, then picks a
        // bubble drawable and offsets so the popup points at the pressed view.
        chatAdapter.setClickPopListener(new ChatAdapter.OnItemLongClickPopListener() {

            @Override
            public void onItemLongClickPopListener(Message message, View v, Rect rect, int itemType) {
                int screen_h = DisplayUtil.getScreenHeight(ChatHistoryActivity.this);
                int fromOrTo = message.getFromOrTo();

                int res = 0;
                int yoff = 0;
                int xoff = 0;

                String[] items = null;
                int audMode = audioManager.getMode();
                // Types 0 and 1 can be copied; types 2 and 3 get a toggle whose label names the
                // mode the tap switches to; types 4 to 7 offer forward and delete only.
                switch (itemType) {
                case 0:
                    items = new String[] { "转发", "复制", "删除" };
                    break;
                case 1:
                    items = new String[] { "转发", "复制", "删除" };
                    break;
                case 2:
                    if (audMode == AudioManager.MODE_NORMAL) {
                        items = new String[] { "听筒模式", "删除" };
                    } else {
                        items = new String[] { "扬声器模式", "删除" };
                    }
                    break;
                case 3:
                    if (audMode == AudioManager.MODE_NORMAL) {
                        items = new String[] { "听筒模式", "删除" };
                    } else {
                        items = new String[] { "扬声器模式", "删除" };
                    }
                    break;
                case 4:
                    items = new String[] { "转发", "删除" };
                    break;
                case 5:
                    items = new String[] { "转发", "删除" };
                    break;
                case 6:
                    items = new String[] { "转发", "删除" };
                    break;
                case 7:
                    items = new String[] { "转发", "删除" };
                    break;
                default:
                    break;
                }
                if (fromOrTo == Constant.MsgWay.RECEIVE) {
                    // Messages in the top third of the screen get the popup below them; the rest
                    // get it above. With a 1920 px screen the cutoff is 640, so a bubble whose top
                    // is at 500 opens 3 px below the anchor.
                    if (rect.top < screen_h / 3) {
                        res = R.drawable.chat_pop_lb;
                        yoff = 3;
                    } else {
                        res = R.drawable.chat_pop_lt;
                        // Pulls the popup up by the anchor's height plus 55 dp, roughly the
                        // popup's own height, so it sits just above the message.
                        yoff = -rect.height() - DisplayUtil.dip2px(ChatHistoryActivity.this, 55);
                    }
                } else {
                    if (rect.top < screen_h / 3) {
                        res = R.drawable.chat_pop_rb;
                        yoff = 3;
                    } else {
                        res = R.drawable.chat_pop_rt;
                        yoff = -rect.height() - DisplayUtil.dip2px(ChatHistoryActivity.this, 55);
                    }
                    // Each button is about 65 dp wide, so for sent messages the popup is shifted
                    // to line up with the right edge. At 3x density with 3 items and a 600 px
                    // bubble: 600 - 3 * 195 = 15 px.
                    xoff = rect.width() - items.length * DisplayUtil.dip2px(ChatHistoryActivity.this, 65);
                }
                initPopWindow(res, message, items);
                // showAsDropDown measures from the anchor's bottom-left corner, which is why the
                // above-anchor cases use a negative yoff.
                popupWindow.showAsDropDown(v, xoff, yoff);
            }
        });
        listview.setAdapter(chatAdapter);

        // chatId is passed as the task parameter; InitTask returns false when it is absent, but
        // its onPostExecute still starts ChatTask.
        new InitTask().execute(chatId);
    }

    /**
     * Builds a new popup for each long press. Its background drawable is res, and its content is a
     * horizontal RecyclerView with one button per item, all acting on the given message.
     */
    private void initPopWindow(int res, Message message, String... items) {
        View view = LayoutInflater.from(this).inflate(R.layout.chat_pop_view, null);
        view.setBackgroundResource(res);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The popup needs a non-null background for outside touches and the back key to dismiss it
        // on older platform levels; the empty BitmapDrawable provides one without drawing
        // anything.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        recycler = (RecyclerView) view.findViewById(R.id.recycler);
        // Auto-measure is off in this manager, so the RecyclerView takes the summed width of its
        // buttons and the WRAP_CONTENT popup fits them.
        WrappingLayoutManager linearLayoutManager = new WrappingLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setLayoutManager(linearLayoutManager);
        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            Paint paint = new Paint();

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);

                int size = parent.getChildCount();
                // Stops one short of the child count, so a 1 px white divider is drawn at the
                // right edge of every button except the last.
                for (int i = 0; i < size - 1; i++) {
                    View child = parent.getChildAt(i);
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setStrokeWidth(1);
                    paint.setColor(Color.parseColor("#ffffff")); // line color
                    c.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), paint);
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        });
        // RvAdapter keeps a reference to this message, so every button acts on the pressed item.
        recycler.setAdapter(new RvAdapter(this, items, message));
    }

    /**
     * Runs once at start. It counts the chat's messages, sets the page count, starts on the newest
     * page, and records the time bounds of the newest limitCount rows for ChatTask to reuse.
     */
    private class InitTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            if (params == null || params.length == 0) {
                return false;
            }

            DaoSession daoSession = EyuApplication.I.getDaoSession();
            MessageDao messageDao = daoSession.getMessageDao();
            QueryBuilder<Message> mQb = messageDao.queryBuilder();
            mQb.where(MessageDao.Properties.ToId.eq(params[0]));
            mQb.where(MessageDao.Properties.Type.in(0, 1, 2, 17, 18, 254));
            mQb.where(MessageDao.Properties.IsGroup.eq(isGroup));
            mQb.orderDesc(MessageDao.Properties.CreateTime);
            // The count ignores orderDesc, so it is the full number of matching messages for this
            // chat and group flag.
            long count = mQb.buildCount().count();
            // 总条数
            if (count > 0) {
                totalCount = count;
                // Ceiling division by ten. 23 gives 3 pages and 20 gives 2.
                totalPage = totalCount % 10 > 0 ? totalCount / 10 + 1 : totalCount / 10;
                curPage = totalPage;
                // The newest page holds the remainder. With 23 messages it gets 3 rows, so pages 1
                // and 2 each hold exactly 10 older rows.
                limitCount = (int) (totalCount % 10 > 0 ? totalCount % 10 : 10);
            } else {
                totalCount = 0;
                totalPage = 1;
                curPage = 1;
            }
            // Because of orderDesc this keeps the newest rows: index 0 is the newest, which sets
            // maxTime, and the last index sets minTime.
            mQb.limit(limitCount);

            List<Message> mList = mQb.list();
            if (mList != null && mList.size() > 0) {
                maxTime = mList.get(0).getCreateTime();
                minTime = mList.get(mList.size() - 1).getCreateTime();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            page.setText(curPage + "/" + totalPage);
            // The page label is shown before loading; ChatTask then fills the list using the
            // maxTime and limitCount found above.
            new ChatTask().execute();
        }
    }

    // 按创建时间升序
    static Comparator<Message> comparator = new Comparator<Message>() {

        @Override
        public int compare(Message lhs, Message rhs) {
            long lhsTime = lhs.getCreateTime();
            long rhsTime = rhs.getCreateTime();
            // Compares explicitly rather than subtracting two longs and casting, so very large
            // time gaps cannot overflow the int result.
            return lhsTime < rhsTime ? -1 : (lhsTime == rhsTime ? 0 : 1);
        }
    };

    /**
     * Loads one page into messages. With no parameter it reloads the newest page; a negative
     * parameter goes one page older and any other value one page newer, always relative to the
     * current minTime and maxTime.
     */
    private class ChatTask extends AsyncTask<Long, Integer, List<Message>> {

        @Override
        protected List<Message> doInBackground(Long... params) {

            DaoSession daoSession = EyuApplication.I.getDaoSession();
            MessageDao messageDao = daoSession.getMessageDao();
            QueryBuilder<Message> mQb = messageDao.queryBuilder();
            mQb.where(MessageDao.Properties.ToId.eq(chatId));
            mQb.where(MessageDao.Properties.Type.in(0, 1, 2, 17, 18, 254));
            mQb.where(MessageDao.Properties.IsGroup.eq(isGroup));
            // Recounted on each call so totalPage reflects deletions made since the last load.
            long count = mQb.buildCount().count();
            // 总条数
            if (count > 0) {
                totalCount = count;
                totalPage = totalCount % 10 > 0 ? totalCount / 10 + 1 : totalCount / 10;
            } else {
                totalCount = 0;
                totalPage = 1;
                curPage = 1;
            }
            if (params != null && params.length > 0) {
                if (params[0] < 0) {//前一页
                    // Older page: rows strictly before the oldest visible one, newest first. With
                    // limit 10 these are the ten rows just before minTime.
                    curPage = curPage > 1 ? curPage - 1 : 1;
                    mQb.where(MessageDao.Properties.CreateTime.lt(minTime));
                    mQb.orderDesc(MessageDao.Properties.CreateTime);
                } else {
                    // Newer page: rows strictly after the newest visible one, oldest first. With
                    // limit 10 these are the ten rows just after maxTime.
                    curPage = curPage > totalPage ? curPage : curPage + 1;
                    mQb.where(MessageDao.Properties.CreateTime.gt(maxTime));
                    mQb.orderAsc(MessageDao.Properties.CreateTime);
                }
                mQb.limit(10);
            } else {
                // Initial load: the newest limitCount rows up to and including maxTime, matching
                // what InitTask measured.
                mQb.where(MessageDao.Properties.CreateTime.le(maxTime));
                mQb.limit(limitCount);
                mQb.orderDesc(MessageDao.Properties.CreateTime);
            }

            List<Message> mList = mQb.list();
            // The queries return mixed orders, so the page is re-sorted oldest first before
            // display. After sorting, index 0 sets the new minTime and the last index the new
            // maxTime.
            Collections.sort(mList, comparator);
            // An empty result leaves minTime and maxTime unchanged, so the window stays where it
            // was.
            if (mList != null && mList.size() > 0) {
                minTime = mList.get(0).getCreateTime();
                maxTime = mList.get(mList.size() - 1).getCreateTime();
            }
            return mList;
        }

        @Override
        protected void onPostExecute(List<Message> result) {
            // The label updates even when nothing came back, but the visible list is replaced only
            // by a non-empty page.
            page.setText(curPage + "/" + totalPage);
            if (result != null && result.size() > 0) {
                messages.clear();
                messages.addAll(result);
                if (chatAdapter != null && !isFinishing()) {
                    chatAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Builds an offset-and-count string for a one-based page number. Page 2 gives "10,10"; with 23
     * messages the last page gives "20,10"; a single page gives just "10".
     */
    private String conputerLimit(int pageNum) {
        if (totalPage > 1) {
            if (pageNum >= totalPage) {
                return totalCount - totalCount % 10 + ",10";
            }
            return (pageNum - 1) * 10 + ",10";
        }
        return "10";
    }

    /**
     * A positive argument means newer and anything else means older. The toasts block moving past
     * page totalPage or page 1, and totalCount of zero blocks paging entirely.
     */
    private void nextPage(long next) {
        if (totalCount == 0) {
            Toast.makeText(this, "没有聊天记录", Toast.LENGTH_SHORT).show();
            return;
        }
        if (next > 0) {
            if (curPage == totalPage) {
                Toast.makeText(this, "已到最后一页", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (curPage == 1) {
                Toast.makeText(this, "已到第一页", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // ChatTask changes curPage only after this guard, so the page number never leaves
        // 1..totalPage through these buttons.
        new ChatTask().execute(next);
    }

    /**
     * Deletes one message row by primary key and any history rows that share its msgId, then drops
     * it from the visible list.
     */
    private class DeleteTask extends AsyncTask<Message, Integer, Boolean> {
        private Message deleted;

        @Override
        protected Boolean doInBackground(Message... params) {
            if (params == null || params.length == 0) {
                return false;
            }
            Message message = params[0];
            DaoSession daoSession = EyuApplication.I.getDaoSession();
            MessageDao messageDao = daoSession.getMessageDao();
            messageDao.deleteByKey(message.getId());
            HistoryDao historyDao = daoSession.getHistoryDao();
            QueryBuilder<Message> hQb = historyDao.queryBuilder();
            // History rows are matched by msgId, not by the message's primary key.
            hQb.where(HistoryDao.Properties.MsgId.eq(message.getMsgId()));
            List<Message> hList = hQb.list();
            // The update event is posted only when history rows were actually removed, so
            // listeners on the history table refresh only then.
            if (hList != null && hList.size() > 0) {
                hQb.buildDelete().executeDeleteWithoutDetachingEntities();
                Bundle bundle = new Bundle();
                bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
                bundle.putString("operate", "update");
                bundle.putString("table", "history");
                EventBus.getDefault().post(bundle);
            }
            // Stored for onPostExecute, which runs on the UI thread and removes this same object
            // from messages.
            deleted = message;
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                messages.remove(deleted);
                // totalCount drives the empty-history checks in nextPage and on the clear button.
                // totalPage and the page label are left as they are until the next ChatTask
                // recounts.
                totalCount--;
                if (chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Deletes every message and history row for the chat under the same type and group filters as
     * the queries, then resets paging to a single empty page.
     */
    private class DeleteAllTask extends AsyncTask<String, Integer, Boolean> {
        long count = 0;

        @Override
        protected Boolean doInBackground(String... params) {
            if (params == null || params.length == 0) {
                return false;
            }
            String chatId = params[0];
            DaoSession daoSession = EyuApplication.I.getDaoSession();
            MessageDao messageDao = daoSession.getMessageDao();
            QueryBuilder<Message> mQb = messageDao.queryBuilder();
            mQb.where(MessageDao.Properties.ToId.eq(chatId));
            mQb.where(MessageDao.Properties.Type.in(0, 1, 2, 17, 18, 254));
            mQb.where(MessageDao.Properties.IsGroup.eq(isGroup));
            // Counted before deleting so onPostExecute can tell whether anything was actually
            // removed.
            count = mQb.buildCount().count();
            // The delete reuses the same builder, so it removes exactly the rows just counted. The
            // message-table event is posted whether or not any rows matched.
            mQb.buildDelete().executeDeleteWithoutDetachingEntities();
            Bundle bundle = new Bundle();
            bundle.putString("operate", "insertOrReplace");
            bundle.putString("table", "message");
            EventBus.getDefault().post(bundle);

            // History rows are matched by type, chat and group flag here, unlike DeleteTask, which
            // matches by msgId.
            HistoryDao historyDao = daoSession.getHistoryDao();
            QueryBuilder<Message> hQb = historyDao.queryBuilder();
            hQb.where(HistoryDao.Properties.Type.in(0, 1, 2, 17, 18, 254));
            hQb.where(HistoryDao.Properties.ToId.eq(chatId));
            hQb.where(HistoryDao.Properties.IsGroup.eq(isGroup));
            List<Message> hList = hQb.list();
            if (hList != null && hList.size() > 0) {
                hQb.buildDelete().executeDeleteWithoutDetachingEntities();
                Bundle bundle2 = new Bundle();
                bundle2.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
                bundle2.putString("operate", "update");
                bundle2.putString("table", "history");
                EventBus.getDefault().post(bundle2);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                messages.clear();
                if (chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                }
                // Resets to the same state InitTask sets for an empty chat, so nextPage and the
                // clear button show the empty toast afterwards.
                curPage = 1;
                totalPage = 1;
                totalCount = 0;
                page.setText(curPage + "/" + totalPage);
                Toast.makeText(ChatHistoryActivity.this, count > 0 ? "聊天记录已删除" : "没有聊天记录", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks for confirmation before DeleteAllTask runs, with different wording for a group chat and
     * a one-to-one chat.
     */
    private void clearMsgDialog() {
        final AlertDialog tipDialog = new AlertDialog.Builder(this).create();
        // The dialog is shown first, so its window exists before setContentView replaces the
        // default content with the custom layout.
        tipDialog.show();
        Window window = tipDialog.getWindow();
        window.setContentView(R.layout.tip_dialog_view);
        TextView content = (TextView) window.findViewById(R.id.content);
        if (isGroup == 1) {
            content.setText("确认删除该群的聊天记录?");
        } else {
            content.setText("确认删除Ta的聊天记录?");
        }
        window.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        window.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DeleteAllTask().execute(chatId);
                tipDialog.dismiss();
            }
        });
        // 调整Dialog大小
        Display d = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams layoutParams = tipDialog.getWindow().getAttributes(); // 获取对话框当前的参值
        // The dialog takes 90% of the screen width, for example 972 px on a 1080 px display.
        layoutParams.width = (int) (d.getWidth() * 0.9); // 宽度为屏幕的90%
        tipDialog.getWindow().setAttributes(layoutParams);
        // With cancel disabled, back presses and outside taps do nothing; only the two buttons
        // close the dialog.
        tipDialog.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leftBtn:
            finish();
            break;
        case R.id.preBtn:
            nextPage(-1);
            break;
        case R.id.nextBtn:
            nextPage(1);
            break;
        case R.id.clearBtn:
            // totalCount is kept current by InitTask, ChatTask and both delete tasks, so an empty
            // chat gets a toast instead of a dialog.
            if (totalCount == 0) {
                Toast.makeText(ChatHistoryActivity.this, "没有聊天记录", Toast.LENGTH_SHORT).show();
                return;
            }
            clearMsgDialog();
            break;
        default:
            break;

        }
    }

    /**
     * Holds the single button of one popup menu entry.
     */
    class RvViewHolder extends RecyclerView.ViewHolder {

        public Button btn;

        public RvViewHolder(View itemView) {
            super(itemView);
            btn = (Button) itemView.findViewById(R.id.popBtn);
        }
    }

    /**
     * Supplies the popup's buttons, one per label. Each button's action is chosen by matching a
     * substring of its label against the fixed menu texts.
     */
    class RvAdapter extends RecyclerView.Adapter<RvViewHolder> {
        Context context;
        String[] items;
        Message message;
        /**
         * Looked up from the same system service as the activity's own field, so mode changes here
         * are what onStop later resets.
         */
        AudioManager audioManager;

        public RvAdapter(Context context, String[] items, Message message) {
            super();
            this.context = context;
            this.items = items;
            this.message = message;
            this.audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
        }

        @Override
        public RvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_pop_view_item, parent, false);
            RvViewHolder viewHolder = new RvViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RvViewHolder holder, int position) {
            final String label = items[position];
            holder.btn.setText(label);
            holder.btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The checks run in order, and each fixed label contains exactly one of these
                    // substrings, so one action runs per tap.
                    if (label.contains("转发")) {
                        Intent intent = new Intent(ChatHistoryActivity.this, ChooseContactActivity.class);
                        intent.putExtra("message", message);
                        intent.putExtra("state", 2);
                        startActivity(intent);
                    } else if (label.contains("复制")) {
                        String content = message.getContent();
                        ClipboardHelp.copy(ChatHistoryActivity.this, content);
                    } else if (label.contains("删除")) {
                        new DeleteTask().execute(message);
                    } else if (label.contains("听筒")) {
                        // In-call mode routes playback to the earpiece; the title icon is shown so
                        // the mode stays visible after the popup closes.
                        audioManager.setMode(AudioManager.MODE_IN_CALL);
                        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_mode_call, 0);
                        Toast.makeText(context, "听筒模式", Toast.LENGTH_SHORT).show();
                    } else if (label.contains("扬声器")) {
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        Toast.makeText(context, "扬声器模式", Toast.LENGTH_SHORT).show();
                    }
                    // Every branch, including an unmatched label, closes the popup after acting.
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.length;
        }

    }

    /**
     * Measures its children itself so a RecyclerView inside a WRAP_CONTENT container takes the
     * size of its content rather than filling the space.
     */
    public static class WrappingLayoutManager extends LinearLayoutManager {
        /**
         * Scratch buffer reused for every child measurement: index 0 holds width and index 1 holds
         * height, both including margins.
         */
        private int[] mMeasuredDimension = new int[2];

        public WrappingLayoutManager(Context context) {
            super(context);
        }

        // 自己测量：RecyclerView 自动测量时，在条目数算好之前就调用 onMeasure
        @Override
        public boolean isAutoMeasureEnabled() {
            return false;
        }

        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
            final int widthMode = View.MeasureSpec.getMode(widthSpec);
            final int heightMode = View.MeasureSpec.getMode(heightSpec);
            final int widthSize = View.MeasureSpec.getSize(widthSpec);
            final int heightSize = View.MeasureSpec.getSize(heightSpec);

            int width = 0;
            int height = 0;
            // Along the orientation the child sizes are summed; across it, the first child's size
            // is used. Three 110 px buttons laid out horizontally give a width of 330 px.
            for (int i = 0; i < getItemCount(); i++) {

                measureScrapChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), mMeasuredDimension);

                // getOrientation comes from LinearLayoutManager; the popup sets it to horizontal
                // before attaching this manager.
                if (getOrientation() == HORIZONTAL) {
                    width = width + mMeasuredDimension[0];
                    if (i == 0) {
                        height = mMeasuredDimension[1];
                    }
                } else {
                    height = height + mMeasuredDimension[1];
                    if (i == 0) {
                        width = mMeasuredDimension[0];
                    }
                }
            }
            // The EXACTLY case falls through empty cases, so only an exact spec overrides the
            // summed size; AT_MOST and UNSPECIFIED keep the content size.
            switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
            }

            switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
            }

            // Reports the size through the RecyclerView, which is why isAutoMeasureEnabled must
            // return false for this override to take effect.
            setMeasuredDimension(width, height);
        }

        /**
         * Fetches the view for a position, measures it under the given specs, and writes its size
         * plus margins into measuredDimension. A null view leaves the previous values in place.
         */
        private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
            View view = recycler.getViewForPosition(position);
            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                // getChildMeasureSpec combines the parent spec, the padding and the child's layout
                // width to produce the child's spec.
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);
                view.measure(childWidthSpec, childHeightSpec);
                // Margins are added so adjacent items do not overlap. A 100 px button with 5 px
                // margins on each side counts as 110 px.
                measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                // Returns the view to the pool so the layout pass that follows can reuse it
                // instead of inflating it again.
                recycler.recycleView(view);
            }
        }
    }
}
