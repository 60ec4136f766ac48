/*
 * Runs one conversation screen. It reads the chat target from the launching intent and loads that
 * conversation's stored messages into a list adapter in the background. It lets the user send
 * text, emoji, recorded voice, picked or camera images and, when the isOpen extra is true,
 * uploaded files. Every send goes through sendMessage, which stores a new Message on a worker
 * thread, appends it to the shared messages list and can hand a packaged NetMessageData to
 * IMConnectorManager. Delivery results and database changes arrive as Bundles in
 * onEventMainThread, which reloads the whole list with ChatTask or patches one message's state in
 * place. Long-pressing a bubble opens a popup of actions built by RvAdapter and sized by
 * WrappingLayoutManager.
 */
package net.cylalix.app.eyu.ui.message;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.cylalix.app.eyu.adapter.GridAdapter;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.MessageIdHelper;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.task.UserMsgTask;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.speech.SpeechManager;
import net.cylalix.app.eyu.speech.ToneManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UseCameraActivity;
import net.cylalix.app.eyu.ui.contact.ChooseContactActivity;
import net.cylalix.app.eyu.ui.message.adapter.ChatAdapter;
import net.cylalix.app.eyu.utils.ClipboardHelp;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ImageFile;
import net.cylalix.app.eyu.utils.LocalFileControl;
import net.cylalix.app.eyu.utils.StringFunction;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UriHelper;
import net.cylalix.app.eyu.widget.EmojiEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Request code for UseCameraActivity; onActivityResult matches it, PICK_FROM_FILE and
     * PICK_UPLOAD_FILE, and ignores any result that is not RESULT_OK.
     */
    private static final int PICK_FROM_CAMERA = 101;
    /**  从相册选取图片  */

    private static final int PICK_FROM_FILE = 103;

    /**
     * Request code for FileExploreActivity; the returned file is checked against a 10 MB limit
     * before doFileUpLoad posts it.
     */
    private static final int PICK_UPLOAD_FILE = 104;
    public static final int REQ_PICTURES = 1;
    public static final int REQ_TRANSMIT = 2;
    public static final int REQ_FILE = 3;
    public static final int MIC_STATE_PRESSED = 1;//按住
    public static final int MIC_STATE_DISABLED = 2;//移开
    public static final int PLAYER_STATE_PLAY = 1;
    public static final int PLAYER_STATE_STOP = 2;
    /**
     * Static, so every instance of this activity shares it. onTouch starts recording only when it
     * is not PRESSED and stops only when it is not DISABLED, so each touch-down is paired with
     * exactly one touch-up even if the platform repeats events.
     */
    private static int microphoneState = MIC_STATE_DISABLED;
    /**
     * Compared with the finger's Y inside the voice button, in pixels from its top edge. A value
     * below -100, meaning more than 100 px above the button, switches the dialog to its cancel
     * look.
     */
    public static final int VOICE_BTN_MOVE_OFFSET_VALUES = -100;
    private String chatId;
    private String chatName;
    private String chatUserType;
    /**
     * Decides whether the file button is visible, whether the title-bar button opens
     * GroupDetailActivity or ChatDetailActivity, and it is copied into every outgoing message.
     */
    private boolean isOpen = false;
    /**
     * Set by voiceBtnTouchMove on every move event: true while the finger is within the 100 px
     * zone, false beyond it. voiceBtnTouchUp sends the clip if either this or its own argument is
     * true.
     */
    private boolean isSendVoice;
    private LinearLayout text_panel_ll;
    private FrameLayout frameLayout;
    private EmojiEditText msgEdit;
    private LinearLayout emoji_ll;
    private GridView gridview;
    private GridAdapter emojiAdapter;
    private LinearLayout chat_more_ll;
    private ImageButton chat_voice_keybord;
    private ImageButton chat_more;
    private Button sendBtn;
    private Button voice_panel_btn;
    private ListView listview;
    /**
     * Saved and restored with the instance state. The screen-off receiver ends a recording only
     * when this equals 1.
     */
    private int msgType;//0x00 文本对话, 0x01 语音对话, 0x02 图片对话
    private Button emote_imbtn;
    private Button tuku_imbtn;
    private Button camera_imbtn;
    private Button file_imbtn;
    private Uri fileUri;
    /**
     * Holds the camera image path and, for uploads, the resolved file path. It is saved in
     * onSaveInstanceState so it survives the activity being recreated while another activity is in
     * front.
     */
    private String imgPath;
    /**
     * One SpeechManager is used both for recording here and for playback inside ChatAdapter, which
     * receives the same instance.
     */
    private SpeechManager speech;
    private AlertDialog recordDialog;
    private ImageView iv_record_anim;
    private TextView tv_record_tips;
    private TextView mCancel_record_tv;
    private ImageView mCancel_record_img;
    private TextView title;
    private ImageButton rightBtn;
    private ImageButton leftBtn;
    /**
     * Marked active in initUI and inactive in onDestroy, so it is active only while this screen
     * exists.
     */
    ToneManager toneManager;

    private AudioManager audioManager;
    private ChatAdapter chatAdapter;
    /**
     * The same list object is handed to ChatAdapter. ChatTask replaces its contents, sendMessage
     * appends to it, onEventMainThread patches states and DeleteTask removes items. All of these
     * changes happen in main-thread callbacks and are followed by notifyDataSetChanged.
     */
    private List<Message> messages = new ArrayList<Message>();
    private int isGroup;

    /**
     * Rebuilt inside every new popup by initPopWindow.
     */
    private RecyclerView recycler;
    /**
     * Holds the most recent long-press popup. RvAdapter dismisses it after any action.
     */
    PopupWindow popupWindow;

    /**
     * Created with the activity on the main thread, so posted runnables such as minRecordTask run
     * on the main thread. voiceBtnTouchUp removes that task from this same handler.
     */
    private Handler mHandler = new Handler();

    /**
     * Registers for EventBus before initUI starts ChatTask, so the Bundles that task and
     * sendMessage post can reach onEventMainThread. It also logs an analytics event tagged with
     * the user type and "view". The matching unregister is in onDestroy.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_view);
        EventBus.getDefault().register(this);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("usertype", EyuPreference.I().getUserType());
        map.put("type", "view");
        MobclickAgent.onEvent(this, "action_chat", map);
        initUI();
    }

    /**
     * Builds a fresh PopupWindow for each long press. res is the background drawable chosen by the
     * caller from the bubble's side and position. items are the button labels, and message is the
     * target of every action. A window that is focusable and outside-touchable and has a non-null
     * background drawable closes when the user taps outside it.
     */
    private void initPopWindow(int res, final Message message, final String... items) {
        View view = LayoutInflater.from(this).inflate(R.layout.chat_pop_view, null);
        view.setBackgroundResource(res);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        recycler = (RecyclerView) view.findViewById(R.id.recycler);
        // The popup is WRAP_CONTENT, so the row must report its real size. WrappingLayoutManager
        // sums the widths of its buttons instead of relying on auto-measure.
        WrappingLayoutManager linearLayoutManager = new WrappingLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setLayoutManager(linearLayoutManager);
        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            Paint paint = new Paint();

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            // Draws a 1 px white vertical line on the right edge of each child except the last,
            // giving separators only between buttons.
            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
                View child;
                int size = parent.getChildCount();
                // Stopping at size - 1 skips the last child: three buttons get two separators and
                // a single button gets none.
                for (int i = 0; i < size - 1; i++) {
                    child = parent.getChildAt(i);
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setStrokeWidth(1);
                    paint.setColor(Color.parseColor("#ffffff"));
                    c.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), paint);

                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        });
        // RvAdapter shares this message and the popupWindow field, so clicking any button acts on
        // this message and then closes this popup.
        recycler.setAdapter(new RvAdapter(this, items, message));

    }

    /**
     * Called from both onCreate and onNewIntent. Each call re-reads the intent extras and rebinds
     * every view, listener and adapter. It also registers the screen-off receiver and starts
     * ChatTask to load the conversation named by chatId.
     */
    private void initUI() {
        speech = new SpeechManager();
        toneManager = ToneManager.getInstance(this);
        Intent intent = getIntent();
        chatId = intent.getStringExtra("chatId");
        chatName = intent.getStringExtra("chatName");
        chatUserType = intent.getStringExtra("chatUserType");
        isOpen = intent.getBooleanExtra("isOpen", false);
        isGroup = intent.getIntExtra("isGroup", 0); //0聊天，1群聊
        // Records which conversation is on screen; onDestroy resets it to an empty string.
        EyuApplication.I.setChatingId(chatId);
        toneManager.setActive(true);

        title = (TextView) findViewById(R.id.title);
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);
        rightBtn = (ImageButton) findViewById(R.id.rightBtn);
        // Picks the single-person or group info icon for the title-bar button, which opens a
        // detail screen in onClick.
        if (isGroup == 0) {
            rightBtn.setImageDrawable(getResources().getDrawable(R.drawable.ico_chatter_info));
        } else {
            rightBtn.setImageDrawable(getResources().getDrawable(R.drawable.ico_chatters_info));
        }
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);

        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        listview = (ListView) findViewById(R.id.listview);
        text_panel_ll = (LinearLayout) findViewById(R.id.text_panel_ll);
        chat_more_ll = (LinearLayout) findViewById(R.id.chat_more_ll);
        msgEdit = (EmojiEditText) findViewById(R.id.msg_edit);
        // Tapping the text field closes the emoji and more panels so they do not stay open
        // alongside the keyboard.
        msgEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (emoji_ll != null) {
                    emoji_ll.setVisibility(View.GONE);
                }
                if (chat_more_ll != null) {
                    chat_more_ll.setVisibility(View.GONE);
                }
            }
        });
        // Keeps the send button enabled exactly while the field holds at least one character.
        // sendBtn is assigned further down; the watcher only fires on later edits, by which time
        // the field is set.
        msgEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    sendBtn.setEnabled(true);
                } else {
                    sendBtn.setEnabled(false);
                }
            }
        });

        emote_imbtn = (Button) findViewById(R.id.emote_imbtn);
        tuku_imbtn = (Button) findViewById(R.id.tuku_imbtn);
        camera_imbtn = (Button) findViewById(R.id.camera_imbtn);
        file_imbtn = (Button) findViewById(R.id.file_imbtn);
        // INVISIBLE rather than GONE keeps the file button's slot in the layout even when isOpen
        // is false.
        file_imbtn.setVisibility(isOpen ? View.VISIBLE : View.INVISIBLE);
        emote_imbtn.setOnClickListener(this);
        tuku_imbtn.setOnClickListener(this);
        camera_imbtn.setOnClickListener(this);
        file_imbtn.setOnClickListener(this);
        chat_voice_keybord = (ImageButton) findViewById(R.id.chat_voice_keybord);
        chat_more = (ImageButton) findViewById(R.id.chat_more);
        sendBtn = (Button) findViewById(R.id.sendBtn);
        // Sets the initial enabled state, since the watcher only reacts to later edits.
        if (TextUtils.isEmpty(msgEdit.getText())) {
            sendBtn.setEnabled(false);
        } else {
            sendBtn.setEnabled(true);
        }
        voice_panel_btn = (Button) findViewById(R.id.voice_panel_btn);
        chat_voice_keybord.setOnClickListener(this);
        chat_more.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        voice_panel_btn.setOnTouchListener(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        title.setText(chatName);
        // A call-mode icon beside the title shows that audio is not in normal mode, which the
        // popup's earpiece action turns on and onStop undoes.
        if (audioManager.getMode() == AudioManager.MODE_NORMAL) {
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_mode_call, 0);
        }

        // Cleared before the adapter is built because initUI can run again through onNewIntent
        // with the same list.
        messages.clear();
        chatAdapter = new ChatAdapter(this, messages, isGroup, speech);
        // On a long press, itemType picks the labels. Types 0 and 1 get forward, copy and delete;
        // types 2 and 3 get delete plus a toggle naming the audio mode that is not current; types
        // 4 to 7 get forward and delete. The popup opens below the bubble when its top is in the
        // upper third of the screen, otherwise above it. Popups for sent messages are also shifted
        // left.
        chatAdapter.setClickPopListener(new ChatAdapter.OnItemLongClickPopListener() {
            @Override
            public void onItemLongClickPopListener(final Message message, View v, Rect rect, int itemType) {
                String[] items = null;
                int screen_h = DisplayUtil.getScreenHeight(ChatActivity.this);
                int res = 0, xoff = 0, yoff = 0;
                int fromOrTo = message.getFromOrTo();

                int mode = audioManager.getMode();
                switch (itemType) {
                    case 0:
                        items = new String[]{"转发", "复制", "删除"};
                        break;
                    case 1:
                        items = new String[]{"转发", "复制", "删除"};
                        break;
                    case 2:
                        if (mode == AudioManager.MODE_NORMAL) {
                            items = new String[]{"听筒模式", "删除"};
                        } else {
                            items = new String[]{"扬声器模式", "删除"};
                        }
                        break;
                    case 3:
                        if (mode == AudioManager.MODE_NORMAL) {
                            items = new String[]{"听筒模式", "删除"};
                        } else {
                            items = new String[]{"扬声器模式", "删除"};
                        }
                        break;
                    case 4:
                        items = new String[]{"转发", "删除"};
                        break;
                    case 5:
                        items = new String[]{"转发", "删除"};
                        break;
                    case 6:
                        items = new String[]{"转发", "删除"};
                        break;
                    case 7:
                        items = new String[]{"转发", "删除"};
                        break;
                    default:
                        break;
                }

                // Example: on a 1920 px tall screen the threshold is 640. A bubble whose top is at
                // 400 gets the downward background and yoff 3. One at 1000 gets the upward
                // background and is lifted by its own height plus 55 dp.
                if (fromOrTo == Constant.MsgWay.RECEIVE) {
                    if (rect.top < screen_h / 3) {
                        res = R.drawable.chat_pop_lb;
                        yoff = 3;
                    } else {
                        res = R.drawable.chat_pop_lt;
                        yoff = -rect.height() - DisplayUtil.dip2px(ChatActivity.this, 55);
                    }
                } else {
                    if (rect.top < screen_h / 3) {
                        res = R.drawable.chat_pop_rb;
                        yoff = 3;
                    } else {
                        res = R.drawable.chat_pop_rt;
                        yoff = -rect.height() - DisplayUtil.dip2px(ChatActivity.this, 55);
                    }
                    // Sent bubbles sit on the right, so the popup is moved left to end near the
                    // bubble's right edge. Example: bubble width 600 px, three items and 65 dp
                    // equal to 130 px give xoff = 600 - 390 = 210.
                    xoff = rect.width() - items.length * DisplayUtil.dip2px(ChatActivity.this, 65);
                }

                initPopWindow(res, message, items);
                // showAsDropDown anchors to the bubble view, and the offsets computed above move
                // it relative to the bubble's bottom-left corner.
                popupWindow.showAsDropDown(v, xoff, yoff);

            }
        });
        listview.setAdapter(chatAdapter);

        // Touching the message list or the surrounding frame hides the keyboard and both panels.
        // The listener returns false, so scrolling and clicks still reach the list.
        listview.setOnTouchListener(onTouchListener);
        frameLayout.setOnTouchListener(onTouchListener);

        emoji_ll = (LinearLayout) findViewById(R.id.emoji_ll);
        gridview = (GridView) findViewById(R.id.gridview);
        // The grid shows the 32 emoji tokens from getEmojiList; a click inserts the chosen token
        // into the text field through setEmoji.
        emojiAdapter = new GridAdapter(this, getEmojiList());
        gridview.setAdapter(emojiAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String emoji_str = (String) parent.getAdapter().getItem(position);
                msgEdit.setEmoji(emoji_str);
            }
        });
        // 锁屏时结束正在进行的录音
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Unregistered in onDestroy.
        registerReceiver(screenOff, intentFilter);
        // Loads the conversation in the background and refreshes the list in onPostExecute.
        new ChatTask().execute();
    }


    /**
     * Receives Bundles from EventBus on the main thread, and is also called directly by
     * onSentSucceed and both onSentFailed methods. Sent-result broadcasts are routed to
     * onSentSucceed or onSentFailed. Group broadcasts with action 3 or 6 return early. Every other
     * bundle falls through to the table/operate check below.
     */
    public void onEventMainThread(Bundle bundle) {
        if (bundle != null) {
            String broadcast = bundle.getString("broadcast");
            if (!TextUtils.isEmpty(broadcast)) {
                // The sent-status bundles then continue past this block; they carry no "message"
                // table, so nothing further happens to them.
                if (broadcast.equals("net.cylalix.app.eyu.im.SENT_FAILED")) {
                    Exception e = (Exception) bundle.getSerializable("exception");
                    NetMessageData messageData = (NetMessageData) bundle.getSerializable("messageData");
                    onSentFailed(e, messageData);
                } else if (broadcast.equals("net.cylalix.app.eyu.im.SENT_SUCCESS")) {
                    NetMessageData messageData = (NetMessageData) bundle.getSerializable("messageData");
                    onSentSucceed(messageData);
                } else if (broadcast.equals("net.cylalix.app.eyu.broadcast.Group")) {
                    // Action 3 is a member removal and action 6 a group dissolution; any other
                    // action falls through to the table check.
                    int action = bundle.getInt("action");
                    if (action == 3) {
                        //移除成员
                        String groupId = bundle.getString("groupId");
                        String members = bundle.getString("members");
                        // members is a comma-separated list of person ids. The screen closes only when
                        // this group is affected and the user is no longer in it. Any other member
                        // change reloads the list.
                        if (chatId.equals(groupId) && !StringFunction.stringToArray(members).contains(EyuPreference.I().getPersonId())) {
                            // This user was removed from the open group, so the screen closes.
                            ChatActivity.this.finish();
                        } else {
                            // Any other membership change only reloads the message list.
                            new ChatTask().execute();
                        }
                        return;
                    } else if (action == 6) {
                        //解散群
                        String groupId = bundle.getString("groupId");
                        // code defaults to -1 when missing, and only code 1 closes the screen.
                        int code = bundle.getInt("code", -1);
                        String createrId = bundle.getString("createrId");
                        // Replacing a missing creator id with an empty string lets the equals call
                        // below run. The toast is skipped for the user whose id matches the
                        // creator id.
                        if (TextUtils.isEmpty(createrId)) {
                            createrId = "";
                        }
                        if (chatId.equals(groupId)) {
                            if (code == 1) {
                                if (!createrId.equals(EyuPreference.I().getPersonId())) {
                                    ToastUtil.showToast(this, "讨论组已解散");
                                }
                                this.finish();
                            }

                        }
                        return;
                    }
                }
            }
            // Reached by bundles that carry no handled broadcast, including those built by
            // onSentSucceed and both onSentFailed methods, as well as database-change notices
            // posted elsewhere.
            String operate = bundle.getString("operate");
            String table = bundle.getString("table");
            if (!TextUtils.isEmpty(table) && table.equals("message")) {
                // A new or replaced row in the message table triggers a full reload through
                // ChatTask rather than an incremental insert.
                if (operate.equals("insertOrReplace")) {
                    new ChatTask().execute();
                } else if (operate.equals("update")) {
                    // An update changes only the state of the matching in-memory message. The
                    // search runs from the end of the list, where the most recently sent messages
                    // sit, and stops at the first match.
                    Object message = bundle.get("message");
                    if (message == null) {
                        return;
                    }
                    Message m = (Message) message;
                    if (messages.size() > 0) {
                        String cmsgId = m.getMsgId();

                        for (int i = messages.size() - 1; i >= 0; i--) {
                            Message msg = messages.get(i);
                            if (cmsgId.equals(msg.getMsgId())) {
                                // When the bundle has no "state", 2 is used.
                                msg.setState(bundle.getInt("state", 2));
                                break;
                            }
                        }

                        if (chatAdapter != null) {
                            chatAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the tokens "[emoji_1]" to "[emoji_32]". The loop stops before 33, so there are 32
     * entries.
     */
    private List<String> getEmojiList() {
        List<String> list = new ArrayList<String>();
        for (int i = 1; i < 33; i++) {
            list.add("[emoji_" + i + "]");
        }
        return list;
    }

    /**
     * With either panel open, Back only closes the panels; a second press leaves the screen.
     */
    public void onBackPressed() {
        if (emoji_ll.getVisibility() == View.VISIBLE || chat_more_ll.getVisibility() == View.VISIBLE) {
            emoji_ll.setVisibility(View.GONE);
            chat_more_ll.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs after onCreate, so initUI has already used the intent extras. The values restored here
     * matter for later callbacks such as onActivityResult and the button handlers.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        imgPath = savedInstanceState.getString("imgPath");
        msgType = savedInstanceState.getInt("msgType");
        isOpen = savedInstanceState.getBoolean("isOpen");
        chatId = savedInstanceState.getString("chatId");
        chatName = savedInstanceState.getString("chatName");
        chatUserType = savedInstanceState.getString("chatUserType");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Keeps the chat target and the pending image path, so a result that arrives after the
     * activity is recreated can still be sent to the right conversation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        outstate.putString("imgPath", imgPath);
        outstate.putInt("msgType", msgType);
        outstate.putBoolean("isOpen", isOpen);
        outstate.putString("chatId", chatId);
        outstate.putString("chatName", chatName);
        outstate.putString("chatUserType", chatUserType);
        super.onSaveInstanceState(outstate);
    }

    /**
     * Refreshes the list when the screen comes back, because message states may have changed while
     * it was hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Stops voice playback and switches audio back to normal mode, clearing the title icon, so the
     * earpiece mode chosen in the popup does not outlast the visible screen. audioManager is
     * fetched again if initUI has not set it.
     */
    @Override
    protected void onStop() {
        if (speech != null) {
            speech.stopAudioTrack();
        }
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        int mode = audioManager.getMode();
        if (mode != AudioManager.MODE_NORMAL) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        super.onStop();
    }


    /**
     * Undoes what onCreate and initUI set up: the screen-off receiver, the tone manager flag, the
     * current-chat marker and the EventBus registration.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(screenOff);
        toneManager.setActive(false);
        EyuApplication.I.setChatingId("");
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Handles only RESULT_OK results. Picked and camera images are re-encoded as JPEG files named
     * by the current time in milliseconds, under the app's image directory, and sent as type 0x02.
     * An uploaded file must be 10 MB or smaller.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_FROM_FILE) {
                String[] all_path = data.getStringArrayExtra("all_path");
                // A single empty path shows a toast and abandons the remaining images; images
                // earlier in the array have already been sent.
                for (String one_path : all_path) {
                    if (TextUtils.isEmpty(one_path)) {
                        Toast.makeText(this, "图片失效，请重新选择", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ImageFile objImageFile = new ImageFile(one_path);
                    Bitmap objBitmap = objImageFile.getBitmapSample(-1, 1024 * 1024);
                    one_path = LocalFileControl.getInstance(this).getIMGPath() + File.separator
                            + System.currentTimeMillis() + ".jpg";
                    objImageFile.writeBitmapToFile(objBitmap, one_path, Bitmap.CompressFormat.JPEG, 50 * 1024);
                    // isSend true means the message is stored, shown and sent over the IM
                    // connection in one step.
                    sendMessage(chatId, 0x02, one_path, isGroup, isOpen, 0, 0, 0, true);
                }
            } else if (requestCode == PICK_FROM_CAMERA) {
                // UseCameraActivity returns the captured file under the "image_path" extra; it is
                // copied to a new JPEG before sending.
                imgPath = data.getStringExtra("image_path");
                ImageFile objImageFile = new ImageFile(imgPath);
                Bitmap objBitmap = objImageFile.getBitmapSample(-1, 1024 * 1024);
                imgPath = LocalFileControl.getInstance(this).getIMGPath() + File.separator
                        + System.currentTimeMillis() + ".jpg";
                objImageFile.writeBitmapToFile(objBitmap, imgPath, Bitmap.CompressFormat.JPEG, 50 * 1024);
                sendMessage(chatId, 0x02, imgPath, isGroup, isOpen, 0, 0, 0, true);

            } else if (requestCode == PICK_UPLOAD_FILE) {
                // The returned content URI is resolved to a file path by UriHelper, and the size
                // is read from that file.
                fileUri = data.getData();

                imgPath = UriHelper.getPath(this, fileUri);

                File f = new File(imgPath);
                // The limit is 10 * 1024 * 1024 = 10485760 bytes; anything larger is rejected with
                // a toast and nothing is uploaded.
                if (f.length() > 10 * 1024 * 1024) {
                    Toast.makeText(this, "文件大于10M", Toast.LENGTH_SHORT).show();
                    return;
                }
                doFileUpLoad(f);
            }


        }
    }

    /**
     * setIntent must come first because initUI reads getIntent(). This lets an existing chat
     * screen switch to the conversation named by the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initUI();

    }

    /**
     * Builds the centred recording dialog. The animation starts in the show listener, so it begins
     * only once the dialog is visible. The custom layout is set on the window after show().
     * dimAmount 0 leaves the chat behind it undimmed.
     */
    private void showRecordAnimDialog() {
        View chatlist_record = getLayoutInflater().inflate(R.layout.app_record_dialog, null);
        iv_record_anim = (ImageView) chatlist_record.findViewById(R.id.iv_record_anim);
        mCancel_record_img = (ImageView) chatlist_record.findViewById(R.id.iv_cancel_record);
        mCancel_record_tv = (TextView) chatlist_record.findViewById(R.id.tv_cancel_record_tips);
        tv_record_tips = (TextView) chatlist_record.findViewById(R.id.tv_record_tips);

        recordDialog = new AlertDialog.Builder(ChatActivity.this).create();
        recordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            // 在显示时执行的动画
            @Override
            public void onShow(DialogInterface dlg) {
                Drawable drawable = iv_record_anim.getDrawable();
                if (drawable != null && drawable instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                    animationDrawable.start();
                }
            }
        });
        recordDialog.show();
        Window window = recordDialog.getWindow();
        window.setContentView(chatlist_record);
        WindowManager.LayoutParams lp = recordDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0;
        recordDialog.getWindow().setAttributes(lp);
    }

    /**
     * Stops the recording animation, then dismisses the dialog 500 ms later. voiceBtnTouchUp
     * updates the tip text after calling this, so the "too short" notice or the duration stays
     * readable briefly.
     */
    private void stopRecordAnimDialog() {
        if (recordDialog != null && recordDialog.isShowing()) {
            Drawable drawable = iv_record_anim.getDrawable();
            if (drawable != null && drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }

            }
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    recordDialog.dismiss();
                }
            }, 500);
        }
    }

    /**
     * Posted 60000 ms after touch-down. If the button is still held at that point, it ends the
     * recording as a send and tells the user one minute is the maximum. voiceBtnTouchUp removes it
     * from mHandler when the user lets go sooner.
     */
    private Runnable minRecordTask = new Runnable() {
        public void run() {
            if (microphoneState == MIC_STATE_PRESSED) {
                microphoneState = MIC_STATE_DISABLED;
                voiceBtnTouchUp(true);
                Toast.makeText(getApplicationContext(), "一次最大录制1分钟的语音消息", Toast.LENGTH_SHORT).show();
            }
        }
    };
    private Lock writeLock = new ReentrantLock();
    /**
     * Set after lock() succeeds and cleared on release. unlock() releases only when this flag is
     * set, so an extra unlock() call does nothing.
     */
    private volatile boolean writeLocked = false;
    /**
     * Wall-clock time of the last touch-down in milliseconds; voiceBtnTouchUp subtracts it to get
     * the clip length.
     */
    private long starttime;

    /**
     * When the screen turns off during a recording and msgType is 1, the recording is ended with
     * voiceBtnTouchUp(false). The clip is still sent if the last move left isSendVoice true.
     */
    private BroadcastReceiver screenOff = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && action.equals(Intent.ACTION_SCREEN_OFF)
                    && msgType == 1 && microphoneState == MIC_STATE_PRESSED) {
                microphoneState = MIC_STATE_DISABLED;
                voiceBtnTouchUp(false);
            }
        }
    };

    private void lock() {
        writeLock.lock();
        writeLocked = true;
    }

    private void unlock() {
        if (writeLocked) {
            writeLock.unlock();
            writeLocked = false;
        }
    }


    /**
     * Starts a recording: pressed button look, recording dialog, the one-minute limit task, the
     * start time, and then the recorder itself.
     */
    private void voiceBtnTouchDown() {
        lock();
        voice_panel_btn.setBackgroundResource(R.drawable.chat_voice_btn_d);
        showRecordAnimDialog();
        mHandler.postDelayed(minRecordTask, 60000);
        starttime = System.currentTimeMillis();
        speech.startAudioRecord();
        unlock();
    }


    /**
     * Stops the recorder and dialog, computes the clip length and cancels the one-minute task.
     * Under 800 ms the file is deleted and a "too short" notice is shown. Otherwise the duration
     * is shown, and if send or isSendVoice is true the file is sent as type 0x01. Example: a
     * release after 500 ms deletes the clip; one after 3000 ms sends it with 3000 as metaData.
     */
    private void voiceBtnTouchUp(boolean send) {
        lock();
        voice_panel_btn.setBackgroundResource(R.drawable.chat_voice_btn);
        speech.stopAudioRecord();
        stopRecordAnimDialog();
        long timespan = System.currentTimeMillis() - starttime;
        speech.setTimespan(timespan);
        mHandler.removeCallbacks(minRecordTask);
        if (timespan < 800) {
            if (tv_record_tips != null) {
                iv_record_anim.setImageResource(R.drawable.icon_app_time_limit);
                tv_record_tips.setTextColor(getResources().getColor(R.color.green_d));
                tv_record_tips.setText("时间太短");
            }
            File f = new File(speech.getAudioFileName());
            f.delete();
        } else {
            if (tv_record_tips != null) {
                tv_record_tips.setTextColor(getResources().getColor(R.color.white));
                tv_record_tips.setText(EduTools.getVoicetimeDesc(speech.getTimespan()));
            }

            if (send || isSendVoice) {
                try {
                    // Pauses the calling thread for 200 ms before the file is checked and sent.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                unlock();
                File file = new File(speech.getAudioFileName());
                Log.i("speech.getAudioFileName()", speech.getAudioFileName());
                // The file must exist and be non-empty. A missing file is reported as a recorder
                // start failure, and an empty one as too short.
                if (file != null && file.exists()) {
                    if (file.length() > 0) {
                        // metaData carries the clip length in milliseconds.
                        sendMessage(chatId, 0x01, speech.getAudioFileName(), isGroup, isOpen, 0, 0, timespan, true);
                    } else {

                        ToastUtil.showToast(this, "录音时间过短，请重新录音");

                    }

                } else {
                    ToastUtil.showToast(this, "初始化录音失败,请检查录音是否被禁用");
                }

            }
        }
    }

    /**
     * Switches the dialog between its recording look and its cancel look. offsetValues is the
     * finger's Y relative to the button's top. Example: a finger 150 px above the button gives
     * -150, which is below -100, so the cancel hint shows and isSendVoice becomes false. At 50 px
     * above, the value is -50, so recording continues and isSendVoice is true.
     */
    private void voiceBtnTouchMove(float offsetValues) {
        if (offsetValues < VOICE_BTN_MOVE_OFFSET_VALUES) {
            //上滑超过一定距离，显示取消提示，松开后不发送语音
            if ((iv_record_anim != null) && (iv_record_anim.getVisibility() == View.VISIBLE)) {
                iv_record_anim.setVisibility(View.GONE);
            }
            if ((tv_record_tips != null) && (tv_record_tips.getVisibility() == View.VISIBLE)) {
                tv_record_tips.setVisibility(View.GONE);
            }
            if ((mCancel_record_img != null) && (View.GONE == mCancel_record_img.getVisibility())) {
                mCancel_record_img.setVisibility(View.VISIBLE);
            }
            if ((mCancel_record_tv != null) && (View.GONE == mCancel_record_tv.getVisibility())) {
                mCancel_record_tv.setVisibility(View.VISIBLE);
            }

            if (voice_panel_btn != null) {
                voice_panel_btn.setBackgroundResource(R.drawable.chat_voice_btn);
            }
            isSendVoice = false;
        } else {
            //会发送语音
            if ((iv_record_anim != null) && (View.GONE == iv_record_anim.getVisibility())) {
                iv_record_anim.setVisibility(View.VISIBLE);
            }
            if ((tv_record_tips != null) && (View.GONE == tv_record_tips.getVisibility())) {
                tv_record_tips.setVisibility(View.VISIBLE);
            }
            if ((mCancel_record_img != null) && (mCancel_record_img.getVisibility() == View.VISIBLE)) {
                mCancel_record_img.setVisibility(View.GONE);
            }
            if ((mCancel_record_tv != null) && (mCancel_record_tv.getVisibility() == View.VISIBLE)) {
                mCancel_record_tv.setVisibility(View.GONE);
            }

            if (voice_panel_btn != null) {
                voice_panel_btn.setBackgroundResource(R.drawable.chat_voice_btn_d);
            }
            isSendVoice = true;
        }
    }


    /**
     * Handles only the voice button, returning true so the button receives the whole gesture;
     * other views get false. On release the clip is sent if the finger is inside the button or
     * isSendVoice is true. Example: releasing 50 px above the button is outside it, but the last
     * move set isSendVoice true, so the clip is still sent. A cancel event always discards the
     * clip.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consume = true;
        if (v == voice_panel_btn) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (microphoneState != MIC_STATE_PRESSED) {
                        voiceBtnTouchDown();
                        microphoneState = MIC_STATE_PRESSED;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (microphoneState != MIC_STATE_DISABLED) {
                        boolean isInZone = isInZone(voice_panel_btn, event.getRawX(), event.getRawY());
                        microphoneState = MIC_STATE_DISABLED;
                        voiceBtnTouchUp(isInZone);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (microphoneState != MIC_STATE_DISABLED) {
                        microphoneState = MIC_STATE_DISABLED;
                        isSendVoice = false;
                        voiceBtnTouchUp(false);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Y is relative to the button, so negative values mean the finger is above it.
                    voiceBtnTouchMove(event.getY());
                    break;
            }
        } else {
            consume = false;
        }
        return consume;
    }

    /**
     * Converts the view's drawing rectangle to screen coordinates and tests the raw touch point.
     * Example: a 300x120 button at screen (100, 1700) gives (100, 1700, 400, 1820). The point
     * (250, 1750) is inside; (250, 1820) is not, because Rect.contains excludes the bottom and
     * right edges.
     */
    private boolean isInZone(View view, float rawX, float rawY) {

        Rect frame = new Rect();
        view.getDrawingRect(frame);

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        frame.left = location[0];
        frame.top = location[1];
        frame.right += location[0];
        frame.bottom += location[1];

        boolean bRet = frame.contains((int) rawX, (int) rawY);

        return bRet;
    }

    /**
     * Shared by the list and the frame. It hides the keyboard and both panels on any touch and
     * returns false, so the touched view still handles the event.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideSoftInput();
            if (emoji_ll != null) {
                emoji_ll.setVisibility(View.GONE);
            }
            if (chat_more_ll != null) {
                chat_more_ll.setVisibility(View.GONE);
            }
            return false;
        }
    };

    /**
     * Hides the keyboard only when the input method is active and some view has focus, using that
     * view's window token.
     */
    private void hideSoftInput() {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (imm.isActive() && getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.leftBtn:
                finish();
                break;
            // Text that is empty or only whitespace shows a toast instead of sending. After
            // sending, the field is cleared, which disables the button through the watcher, and an
            // analytics event tagged "send" is logged.
            case R.id.sendBtn:
                String str = msgEdit.getText().toString();
                if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str.trim())) {
                    sendMessage(chatId, 0x00, str, isGroup, isOpen, 0, 0, 0, true);
                    msgEdit.setText(null);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("usertype", EyuPreference.I().getUserType());
                    map.put("type", "send");
                    MobclickAgent.onEvent(this, "action_chat", map);

                } else {
                    Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.chat_voice_keybord:

                // Toggles between the voice button and the text row. Switching to text focuses the
                // field. Switching to voice hides the keyboard. Both directions close the emoji
                // and more panels.
                if (voice_panel_btn.getVisibility() == View.VISIBLE) {
                    voice_panel_btn.setVisibility(View.GONE);
                    text_panel_ll.setVisibility(View.VISIBLE);
                    chat_voice_keybord.setImageDrawable(getResources().getDrawable(R.drawable.chat_voice_selector));
                    emoji_ll.setVisibility(View.GONE);
                    chat_more_ll.setVisibility(View.GONE);
                    msgEdit.setFocusable(true);
                    msgEdit.setFocusableInTouchMode(true);
                    msgEdit.requestFocus();
                } else {
                    text_panel_ll.setVisibility(View.GONE);
                    voice_panel_btn.setVisibility(View.VISIBLE);
                    chat_voice_keybord.setImageDrawable(getResources().getDrawable(R.drawable.chat_keybord_selector));
                    emoji_ll.setVisibility(View.GONE);
                    chat_more_ll.setVisibility(View.GONE);
                    hideSoftInput();
                }
                break;
            case R.id.chat_more:
                hideSoftInput();
                // The more panel opens only when both panels were closed. If the emoji panel was
                // open, this tap just closes it.
                boolean isShow = (chat_more_ll.getVisibility() == View.GONE && emoji_ll.getVisibility() == View.GONE);
                chat_more_ll.setVisibility(isShow ? View.VISIBLE : View.GONE);
                emoji_ll.setVisibility(View.GONE);
                break;
            case R.id.emote_imbtn:
                // Opening emoji also forces the text row back into view, because the emoji grid
                // inserts into the text field.
                emoji_ll.setVisibility(View.VISIBLE);
                chat_more_ll.setVisibility(View.GONE);
                voice_panel_btn.setVisibility(View.GONE);
                text_panel_ll.setVisibility(View.VISIBLE);
                chat_voice_keybord.setImageDrawable(getResources().getDrawable(R.drawable.chat_voice_selector));
                msgEdit.setFocusable(true);
                msgEdit.setFocusableInTouchMode(true);
                msgEdit.requestFocus();
                break;
            case R.id.tuku_imbtn:
                startImagePick();
                break;
            case R.id.camera_imbtn:
                startActionCamera();
                break;
            case R.id.file_imbtn:
                startFileUPLoad();
                break;
            // The detail screen receives the same chat extras this screen was started with.
            case R.id.rightBtn:
                Intent intent;
                if (isOpen) {
                    intent = new Intent(this, GroupDetailActivity.class);
                } else {
                    intent = new Intent(this, ChatDetailActivity.class);
                }
                intent.putExtra("chatId", chatId);
                intent.putExtra("chatName", chatName);
                intent.putExtra("chatUserType", chatUserType);
                intent.putExtra("isGroup", isGroup);
                intent.putExtra("isOpen", isOpen);
                startActivity(intent);
                break;

        }
    }

    /**
     * Posts the file to the upload endpoint as multipart fields. When the request starts, a type
     * 18 message with the text "上传文件：" plus the file name is stored and shown but not sent. If the
     * response JSON has "success" true, that same message is packaged and sent over IM; otherwise
     * it is marked failed. A FileNotFoundException while building the parameters ends the upload
     * with a toast.
     */
    private void doFileUpLoad(final File f) {

        AjaxParams params = new AjaxParams();
        try {
            params.put("srcFile", f);
            params.put("fileName", f.getName());
            params.put("groupId", chatId);
            params.put("creatorId", EyuPreference.I().getAccount());
            params.put("creatorName", EyuPreference.I().getRealName());
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
            return;
        }

        FinalHttp fh = new FinalHttp();
        final String str = "上传文件：" + f.getName();


        fh.post(HttpActions.UPLOADFILE, params, new AjaxCallBack<String>() {
            Message message = null;

            @Override
            public void onStart() {
                // isSend is false, so this message is only stored and shown. The returned object
                // is filled in at once, while its database insert finishes in the background.
                message = sendMessage(chatId, 18, str, isGroup, isOpen, 0, 0, 0, false);
            }

            @Override
            public void onLoading(long count, long current) {
                Log.d(count + "/" + current);
            }

            @Override
            public void onSuccess(String t) {
                boolean isSuccess = false;
                // An empty body, or one that is not JSON, leaves isSuccess false and takes the
                // failure branch.
                if (!TextUtils.isEmpty(t)) {
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        if (jsonObject != null) {
                            isSuccess = jsonObject.optBoolean("success");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String msgId = message.getMsgId();
                if (isSuccess) {
                    long cmsgId = 0L;
                    if (!TextUtils.isEmpty(msgId)) {
                        try {
                            // The IM packet needs the id as a long; a non-numeric id falls back to
                            // 0.
                            cmsgId = Long.valueOf(msgId);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    if (message != null) {
                        UserMsgTask msgTask = new UserMsgTask(ChatActivity.this, message, cmsgId);
                        NetMessageData messageData = msgTask.packageMsg();
                        IMConnectorManager.getInstance().send(messageData);
                    }
                    Toast.makeText(ChatActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ChatActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    // Marks the stored row as failed and refreshes the on-screen copy.
                    onSentFailed(message);

                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(ChatActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                onSentFailed(message);
            }

        });

    }

    /**
     * The file picker's result comes back through onActivityResult with PICK_UPLOAD_FILE. Both
     * panels close as it opens.
     */
    private void startFileUPLoad() {
        Intent intent = new Intent(this, FileExploreActivity.class);
        startActivityForResult(intent, PICK_UPLOAD_FILE);
        chat_more_ll.setVisibility(View.GONE);
        emoji_ll.setVisibility(View.GONE);
    }

    private void startImagePick() {
        Intent i = new Intent("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK");
        // The multi-image picker is asked for at most 9 images; its paths come back in the
        // "all_path" extra.
        i.putExtra("limit", 9);
        startActivityForResult(i, PICK_FROM_FILE);
        chat_more_ll.setVisibility(View.GONE);
        emoji_ll.setVisibility(View.GONE);
    }

    private void startActionCamera() {
        Intent intent = new Intent(this, UseCameraActivity.class);
        startActivityForResult(intent, PICK_FROM_CAMERA);
        chat_more_ll.setVisibility(View.GONE);
        emoji_ll.setVisibility(View.GONE);
    }

    /**
     * Builds an outgoing Message with a fresh numeric id and state 0, and returns it before
     * anything is stored. A worker thread stores it, then onPostExecute appends it to the list,
     * scrolls to the end and, if isSend, sends it over IM. Create and read times are the current
     * time minus the "Relative_time" preference. Example: a clock reading of 1000000 with an
     * offset of 5000 stores 995000.
     */
    private Message sendMessage(String chatId, int type, String content,
                                int isGroup, boolean isOpen, double latitude, double longitude, long metaData, final boolean isSend) {
        final Message message = new Message();
        final long cmsgId = MessageIdHelper.getMe().getLongId();

        message.setMsgId(String.valueOf(cmsgId));
        message.setType(type);
        message.setToId(chatId);
        message.setToName(chatName);
        message.setFromId(EyuPreference.I().getPersonId());
        message.setFromName(EyuPreference.I().getRealName());
        message.setUserType(EyuPreference.I().getUserType());
        message.setIsGroup(isGroup);
        message.setIsOpen(isOpen);
        message.setContent(content);
        message.setFromOrTo(Constant.MsgWay.SEND);
        long relative_time = EyuPreference.I().getLong("Relative_time", 0L);
        message.setCreateTime(System.currentTimeMillis() - relative_time);
        message.setState(0);
        message.setReadTime(System.currentTimeMillis() - relative_time);
        message.setLatitude(latitude);
        message.setLongitude(longitude);
        message.setMetaData(metaData);

        new AsyncTask<Message, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(Message... params) {
                Boolean ok = false;
                if (params != null && params.length != 0) {

                    // Clones go to the message and history tables, so the DAO works on objects
                    // separate from the one added to messages.
                    Message _message = params[0].clone();
                    DaoSession session = EyuApplication.I.getDaoSession();
                    MessageDao messageDao = session.getMessageDao();
                    messageDao.insertInTx(_message);
                    HistoryDao historyDao = session.getHistoryDao();
                    QueryBuilder<Message> hQb = historyDao.queryBuilder();
                    Message history = params[0].clone();
                    // Uses the chatId parameter. The history table keeps one row per conversation:
                    // the first existing row's id is reused and the row replaced, otherwise a new
                    // row is inserted.
                    hQb.where(HistoryDao.Properties.ToId.eq(chatId));
                    List<Message> list = hQb.list();
                    if (list == null || list.size() == 0) {
                        historyDao.insertInTx(history);
                    } else {
                        if (list != null && list.size() > 0) {
                            Message old = list.get(0);
                            history.setId(old.getId());
                            historyDao.insertOrReplaceInTx(history);
                        }
                    }

                    // Tells other listeners that the history table changed. onEventMainThread here
                    // ignores it because its table is not "message".
                    Bundle bundle = new Bundle();
                    bundle.putString("operate", "update");
                    bundle.putString("table", "history");
                    EventBus.getDefault().post(bundle);
                    ok = true;
                }
                return ok;
            }

            protected void onPostExecute(Boolean result) {
                if (result != null && result) {
                    if (messages != null) {
                        // The original object, not a clone, is added, so later state updates by
                        // msgId change what the adapter shows.
                        messages.add(message);
                    }

                    if (chatAdapter != null) {
                        chatAdapter.notifyDataSetChanged();
                    }
                    if (listview != null) {
                        listview.setSelection(listview.getAdapter().getCount() - 1);

                    }

                    // Only when isSend is true is the message sent; the upload path stores first
                    // and sends later from its success callback.
                    if (isSend) {

                        UserMsgTask msgTask = new UserMsgTask(ChatActivity.this, message, cmsgId);
                        NetMessageData messageData = msgTask.packageMsg();
                        IMConnectorManager.getInstance().send(messageData);
                    }

                }

            }

        }.execute(message);

        return message;
    }

    /**
     * Handles only packets whose type is 4. It finds the stored message by the packet's cmsgId,
     * sets state 1 and saves it, then calls onEventMainThread with an update bundle so the
     * matching list entry shows the new state. The query runs on the calling thread.
     */
    public void onSentSucceed(NetMessageData sentbody) {
        if (sentbody.getType() == 4) {
            long cmsgId = sentbody.getCmsgId();
            DaoSession session = EyuApplication.I.getDaoSession();
            MessageDao messageDao = session.getMessageDao();

            QueryBuilder<Message> mQb = messageDao.queryBuilder();
            mQb.where(MessageDao.Properties.MsgId.eq(cmsgId));
            List<Message> list = mQb.list();
            if (list != null && list.size() > 0) {
                Message m = list.get(0);
                m.setState(1);
                messageDao.insertOrReplaceInTx(m);
                Bundle bundle = new Bundle();
                bundle.putString("operate", "update");
                bundle.putString("table", "message");
                bundle.putSerializable("message", m);
                bundle.putInt("state", 1);
                onEventMainThread(bundle);
            }

        }
    }

    /**
     * Marks the stored message matching the packet's cmsgId with state 2 and refreshes its
     * on-screen copy through onEventMainThread. If no row matches, nothing changes.
     */
    public void onSentFailed(Exception exception, NetMessageData sentbody) {

        DaoSession session = EyuApplication.I.getDaoSession();
        MessageDao messageDao = session.getMessageDao();
        QueryBuilder<Message> mQb = messageDao.queryBuilder();
        mQb.where(MessageDao.Properties.MsgId.eq(sentbody.getCmsgId()));
        List<Message> list = mQb.list();
        if (list != null && list.size() > 0) {
            Message m = list.get(0);
            m.setState(2);
            messageDao.updateInTx(m);
            Bundle bundle = new Bundle();
            bundle.putString("operate", "update");
            bundle.putString("table", "message");
            bundle.putSerializable("message", m);
            bundle.putInt("state", 2);
            onEventMainThread(bundle);
        }


    }

    /**
     * Used by the upload path with the local Message. It returns on null, looks up the row with
     * unique(), which expects at most one match, stores state 3, and dispatches an update bundle
     * for the list.
     */
    public void onSentFailed(Message message) {
        if (message == null) {
            return;
        }
        DaoSession session = EyuApplication.I.getDaoSession();
        MessageDao messageDao = session.getMessageDao();
        QueryBuilder<Message> mQb = messageDao.queryBuilder();
        mQb.where(MessageDao.Properties.MsgId.eq(message.getMsgId()));
        Message m = mQb.unique();
        if (m != null) {
            m.setState(3);
            messageDao.updateInTx(m);
            Bundle bundle = new Bundle();
            bundle.putString("operate", "update");
            bundle.putString("table", "message");
            bundle.putSerializable("message", m);
            bundle.putInt("state", 2);
            onEventMainThread(bundle);
        }
    }


    /**
     * Loads this conversation's messages in the background: types 0, 1, 2, 17, 18 and 254, the
     * newest 5000, shown oldest first. It also marks every unread row for this chatId as read and announces a
     * history update.
     */
    private class ChatTask extends AsyncTask<String, Integer, LazyList<Message>> {

        @Override
        protected LazyList<Message> doInBackground(String... params) {
            // Without a chat id the task returns null, and onPostExecute leaves the current list
            // as it is.
            if (TextUtils.isEmpty(chatId)) {
                return null;
            }
            DaoSession session = EyuApplication.I.getDaoSession();
            MessageDao msgDao = session.getMessageDao();
            QueryBuilder<Message> mQb = msgDao.queryBuilder();
            mQb.where(MessageDao.Properties.ToId.eq(chatId));
            // Only these message types appear in the list, and only rows whose group flag equals
            // isGroup.
            mQb.where(MessageDao.Properties.Type.in(0, 1, 2, 17, 18, 254));
            mQb.where(MessageDao.Properties.IsGroup.eq(isGroup));
            mQb.orderDesc(MessageDao.Properties.CreateTime).limit(5000);
            mQb.orderAsc(MessageDao.Properties.CreateTime);

            // Marking as read uses a wider query: every row for this ToId, of any type and either
            // group flag.
            QueryBuilder<Message> mQb2 = msgDao.queryBuilder();
            mQb2.where(MessageDao.Properties.ToId.eq(chatId));
            //未读：ReadTime 为 0 或 null
            mQb2.where(mQb.or(MessageDao.Properties.ReadTime.eq(0L), MessageDao.Properties.ReadTime.isNull()));
            List<Message> list = mQb2.list();
            if (list != null && list.size() > 0) {
                for (Message msg : list) {
                    // Read time here is the raw device clock, without the Relative_time offset
                    // that sendMessage applies.
                    msg.setReadTime(System.currentTimeMillis());
                }
                msgDao.updateInTx(list);//已读
                // The history listeners are notified only when at least one row was actually
                // marked read. This screen receives the bundle too, but ignores it, since its
                // broadcast matches none of the handled ones and its table is not "message".
                Bundle bundle = new Bundle();
                bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
                bundle.putString("operate", "update");
                bundle.putString("table", "history");
                EventBus.getDefault().post(bundle);
            }
            // A lazy list reads rows from an open cursor as they are accessed; onPostExecute
            // copies every row and then closes it.
            return mQb.listLazy();
        }

        protected void onPostExecute(LazyList<Message> result) {

            if (result != null) {
                messages.clear();
                messages.addAll(result);
                // The rows are reversed so the newest message sits at the bottom, where
                // setSelection scrolls.
                Collections.reverse(messages);
                if (chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                }
                if (listview != null) {
                    listview.setSelection(listview.getAdapter().getCount() - 1);
                }
                result.close();
            }
        }
    }


    /**
     * Deletes one message by msgId from the message table and any history row with that msgId,
     * then removes it from the on-screen list. The history update notice is posted only when a
     * history row existed.
     */
    private class DeleteTask extends AsyncTask<Message, Integer, Boolean> {
        Message message = null;

        @Override
        protected Boolean doInBackground(Message... params) {
            Boolean ok = false;
            if (params != null && params.length != 0) {
                message = params[0];

                DaoSession session = EyuApplication.I.getDaoSession();
                MessageDao messageDao = session.getMessageDao();
                QueryBuilder<Message> mQb = messageDao.queryBuilder();
                mQb.where(MessageDao.Properties.MsgId.eq(message.getMsgId()));
                // Deletes the rows with a direct delete statement, so entities already loaded in
                // the session are not detached.
                mQb.buildDelete().executeDeleteWithoutDetachingEntities();

                HistoryDao historyDao = session.getHistoryDao();
                QueryBuilder<Message> hQb = historyDao.queryBuilder();
                hQb.where(HistoryDao.Properties.MsgId.eq(message.getMsgId()));
                List<Message> list = hQb.list();
                if (list != null && list.size() > 0) {
                    hQb.buildDelete().executeDeleteWithoutDetachingEntities();
                    Bundle bundle = new Bundle();
                    bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
                    bundle.putString("operate", "update");
                    bundle.putString("table", "history");
                    EventBus.getDefault().post(bundle);
                }

                ok = true;
            }
            return ok;

        }

        protected void onPostExecute(Boolean result) {
            if (result != null && result) {
                if (message != null) {
                    // Removal uses the object the popup was built with, which came from this list
                    // through the adapter.
                    messages.remove(message);
                }
                if (chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Holds the single button of one popup item.
     */
    class RvViewHolder extends RecyclerView.ViewHolder {
        public Button btn;

        public RvViewHolder(View itemView) {
            super(itemView);
            btn = (Button) itemView.findViewById(R.id.popBtn);
        }
    }

    /**
     * Shows one button per label in the popup. Labels are matched by substring. Forward opens
     * ChooseContactActivity with the message and state 2. Copy puts the content on the clipboard.
     * Delete runs DeleteTask. Earpiece switches to in-call audio with the call icon beside the
     * title; speaker returns to normal mode and clears the icon. Every tap then dismisses the
     * popup.
     */
    class RvAdapter extends RecyclerView.Adapter<RvViewHolder> {
        Context context;
        String[] items;
        Message message = null;
        AudioManager audioManager;

        public RvAdapter(Context context, String[] items, Message message) {
            this.context = context;
            this.items = items;
            this.message = message;
            // Holds its own AudioManager from the context, used only by the earpiece and speaker
            // actions.
            audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
        }

        @Override
        public RvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_pop_view_item, parent, false);
            return new RvViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final RvViewHolder holder, int position) {
            final String label = items[position];
            holder.btn.setText(label);
            holder.btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (label.contains("转发")) {
                        Intent intent = new Intent(ChatActivity.this, ChooseContactActivity.class);
                        intent.putExtra("message", message);
                        // The extras are the message itself and a state value of 2 for the contact
                        // chooser.
                        intent.putExtra("state", 2);
                        startActivity(intent);

                    } else if (label.contains("复制")) {
                        String content = message.getContent();
                        ClipboardHelp.copy(ChatActivity.this, content);

                    } else if (label.contains("删除")) {

                        new ChatActivity.DeleteTask().execute(message);
                    } else if (label.contains("听筒")) {
                        audioManager.setMode(AudioManager.MODE_IN_CALL);//接通电话模式，使用听筒播放声音  
                        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_mode_call, 0);
                        Toast.makeText(context, "听筒模式", Toast.LENGTH_SHORT).show();

                    } else if (label.contains("扬声器")) {
                        audioManager.setMode(AudioManager.MODE_NORMAL);//可以使用扬声器  
                        // Clearing the title icon keeps it in line with the audio mode, matching
                        // what initUI and onStop do.
                        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        Toast.makeText(context, "扬声器模式", Toast.LENGTH_SHORT).show();
                    }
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
     * A horizontal LinearLayoutManager that sizes the RecyclerView to the sum of its item sizes,
     * so a WRAP_CONTENT popup fits its buttons exactly.
     */
    public static class WrappingLayoutManager extends LinearLayoutManager {

        public WrappingLayoutManager(Context context){
            super(context);
        }

        // 自己测量：RecyclerView 自动测量时，在条目数算好之前就调用 onMeasure
        @Override
        public boolean isAutoMeasureEnabled() {
            return false;
        }

        private int[] mMeasuredDimension = new int[2];//保存测量后的 width 和 height

        /**
         * 计算内容后的总宽高，并设置进入父类
         * measureSpec参数中包含布局模式：UNSPECIFIED，AT_MOST，EXACTLY
         * UNSPECIFIED 为父布局对子控件没有约束，一般用于Scroll，ListView等布局中
         */
        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
            int widthMode = View.MeasureSpec.getMode(widthSpec);
            int heightMode = View.MeasureSpec.getMode(heightSpec);
            int widthSize = View.MeasureSpec.getSize(widthSpec);
            int heightSize = View.MeasureSpec.getSize(heightSpec);
            int width = 0;
            int height = 0;
            // Horizontal: widths are summed and the height is taken from the first item. Vertical:
            // the reverse. Example: three buttons, each 130 px wide including margins and 80 px
            // tall, measure 390 x 80.
            for (int i = 0; i < getItemCount(); i++) {
                measureScrapChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                        mMeasuredDimension);
                if (getOrientation() == HORIZONTAL) {
                    width += mMeasuredDimension[0];
                    if (i == 0) {
                        height = mMeasuredDimension[1];
                    }
                } else {
                    height += mMeasuredDimension[1];
                    if (i == 0) {
                        width = mMeasuredDimension[0];
                    }
                }
            }
            // Only an EXACTLY spec replaces the computed size. AT_MOST and UNSPECIFIED keep the
            // summed size, even when it exceeds the AT_MOST limit.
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
            // Sets the final size directly, since auto-measure is turned off above.
            setMeasuredDimension(width, height);

        }

        /**
         * 获得子控件的宽高
         */
        private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec,
                                       int[] measuredDimension) {
            View view = recycler.getViewForPosition(position);// 从缓存中取出控件，也可能重新创建一个控件
            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                //用getChildMeasureSpec计算itemView的宽高模式
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        getPaddingLeft() + getPaddingRight(), p.width);
                // getChildMeasureSpec combines the parent spec, the layout manager's padding and
                // the child's own layout width or height into the spec the child is measured with.
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        getPaddingTop() + getPaddingBottom(), p.height);
                view.measure(childWidthSpec, childHeightSpec); // 具体测量子控件宽高方法
                //子控件宽高加上外边距，作为子控件需要的完整尺寸
                measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                // The two slots of the shared array are overwritten for every child, so onMeasure
                // must read them before measuring the next one.
                measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                recycler.recycleView(view);// 将控件回收到缓存中
            }
        }
    }
}
