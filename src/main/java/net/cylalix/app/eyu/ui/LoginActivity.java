/*
 * Runs the login screen. The account field offers a dropdown of saved accounts, fills the password
 * and avatar for a known account, and posts the credentials to the login endpoint. A success
 * response is saved by saveUserInfo and then toMain opens MainActivity. A multi-platform response
 * opens a platform picker that calls login again with the chosen platformCode. If the current
 * password fails checkPassword, that second login leads to a forced password change
 * (modifyPassword, then sendModifyPwd) before the same save-and-enter step. The popdata list is
 * shared by the text watcher, the dropdown adapter and the history removal buttons, so edits to it
 * show up in all three.
 */
package net.cylalix.app.eyu.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.entity.AccountHistory;
import net.cylalix.app.eyu.entity.BaseResponse;
import net.cylalix.app.eyu.entity.ContactAll;
import net.cylalix.app.eyu.entity.ContactClass;
import net.cylalix.app.eyu.entity.ContactEducator;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.eyu.manager.ChangePwdManager;
import net.cylalix.app.eyu.ui.reset.PhoneInputActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements OnClickListener
{
    /**
     * Typing here drives the clear button, the password autofill and the avatar, all through the
     * watcher below.
     */
    private EditText              account;
    private EditText              password;
    private ImageButton           clear;
    /**
     * Arrow that toggles the history dropdown. Its tag holds 0 while the dropdown is closed and 1
     * while it is open.
     */
    private ImageButton           spinner;
    private Animation             spinner_up;
    private Animation             spinner_down;
    /**
     * Saved account names. The same list object is handed to ListAdapter, so removing an entry
     * here and calling notifyDataSetChanged updates the dropdown.
     */
    private List<String>          popdata = new ArrayList<String>();
    private ListAdapter           popAdapter;
    private ListView              poplist;
    private PopupWindow           spinner_pop;
    private RoundedImageView      user_photo;
    /**
     * Saved accounts read from the application store. It stays null when nothing has been saved,
     * and every use checks for that; saveUserInfo creates it on the first successful login.
     */
    AccountHistory                hisAccount;
    private Button                loginBtn;
    private Button                registerBtn;
    private TextView              smslogin;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View view = View.inflate(this, R.layout.login_view, null);
        setContentView(view);
        initUI();
        // A touch anywhere on the root layout closes the keyboard. Returning false leaves the
        // event unconsumed, so child views still receive it.
        view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent arg1)
            {
                hideSoftInput();
                return false;
            }
        });

    }

    private void hideSoftInput()
    {
        // Hides the keyboard only when the input method is active and a view holds focus, because
        // the window token is taken from that focused view.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            if (imm.isActive() && this.getCurrentFocus() != null)
            {
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void initUI()
    {
    	// The history is loaded before popdata is filled and before the adapter is created in
    	// initSpinnerPop, so the dropdown starts with the saved accounts.
    	hisAccount = ((AccountHistory) EyuApplication.I.readObject("acc.history"));
        if (hisAccount != null)
        {
            popdata.clear();
            popdata.addAll(hisAccount.getAccount());
        }
        account = (EditText) findViewById(R.id.account);
        password = (EditText) findViewById(R.id.password);
        clear = (ImageButton) findViewById(R.id.clear);
        spinner = (ImageButton) findViewById(R.id.spinner);
        // 0 means closed; onClick flips this tag to decide between opening and closing.
        spinner.setTag(0);
        spinner_up = AnimationUtils.loadAnimation(this, R.anim.spinner_rotate_up);
        spinner_down = AnimationUtils.loadAnimation(this, R.anim.spinner_rotate_down);
        clear.setOnClickListener(this);
        spinner.setOnClickListener(this);
        account.addTextChangedListener(watcher);
        account.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                // The clear button shows only while the field has focus and holds text; the
                // watcher handles the same rule while typing.
                if (hasFocus && account.getText().length() > 0)
                {
                    clear.setVisibility(View.VISIBLE);
                }
                else
                {
                    clear.setVisibility(View.GONE);
                }
            }
        });
        loginBtn = ((Button) findViewById(R.id.loginBtn));
        loginBtn.setOnClickListener(this);
        registerBtn = ((Button) findViewById(R.id.registerBtn));
        registerBtn.setOnClickListener(this);
        user_photo = ((RoundedImageView) findViewById(R.id.user_photo));
        // Shows the bundled default avatar until a known account is entered.
        ImageLoader.getInstance().displayImage("drawable://login_user_default",
                user_photo, defaultOptions());
        if (hisAccount != null)
        {
            // read() gives the account to prefill; its stored password is then set explicitly
            // after the watcher has run.
            String hisAcc = hisAccount.read();
            account.setText(hisAcc);
            account.setSelection(account.getText().length());
            password.setText(hisAccount.getPassword(hisAcc));
        }
        smslogin=((TextView)findViewById(R.id.smslogin));
        smslogin.setOnClickListener(this);
        // Built last, because it uses the spinner and popdata set up above.
        initSpinnerPop();
    }

    private void initSpinnerPop()
    {
        View view = LayoutInflater.from(this).inflate(R.layout.account_pop, null);
        spinner_pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        spinner_pop.setAnimationStyle(R.style.popwindow_anim_style);
        spinner_pop.setFocusable(true);
        spinner_pop.setOutsideTouchable(false);
        // A background drawable is set so the focusable popup can be dismissed by touch and back
        // key handling.
        spinner_pop.setBackgroundDrawable(new BitmapDrawable());
        // Whether the popup closes from an item pick or otherwise, the arrow visibility is
        // rechecked and a click is simulated so the spinner tag and animation return to the closed
        // state.
        spinner_pop.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                spinnerShow();
                spinner.performClick();
            }
        });
        poplist = (ListView) view.findViewById(R.id.poplist);
        popAdapter = new ListAdapter(this, popdata);
        poplist.setAdapter(popAdapter);
        // Hides the arrow at once when there is no saved account.
        spinnerShow();
        poplist.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, final int position, long arg3)
            {
                // Picking an entry fills the account field. This fires the watcher, which loads
                // the stored password and avatar for that account.
                account.setText(popdata.get(position));
                account.setSelection(account.getText().length());
                account.setFocusable(true);
                account.setFocusableInTouchMode(true);
                account.requestFocus();
                if (hisAccount != null)
                {
                	password.setText(hisAccount.getPassword(popdata.get(position)));
                	// Passes the picked index to the history so it can record the choice; password
                	// is set before this call, using the name at that index.
                	hisAccount.update(position);
                }
                spinner_pop.dismiss();
            }
        });
    }

    private void spinnerShow()
    {
        // The arrow is shown only while at least one saved account exists. When the last one is
        // removed, an open dropdown is dismissed as well.
        if (popdata.size() > 0)
        {
            spinner.setVisibility(View.VISIBLE);
        }
        else
        {
            spinner.setVisibility(View.GONE);
            if (spinner_pop != null)
            {
                if (spinner_pop.isShowing())
                {
                    spinner_pop.dismiss();
                }
            }
        }
    }

    /**
     * Keeps the clear button, password and avatar in step with the account text on every edit.
     */
    private TextWatcher watcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if (s.length() > 0)
            {
                clear.setVisibility(View.VISIBLE);
            }
            else
            {
                clear.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // An empty field, or no history at all, clears the password; otherwise the stored
            // password for the exact text is loaded.
            if (s.length() > 0&&hisAccount!=null)
            {
                password.setText(hisAccount.getPassword(s.toString()));
            }
            else
            {
                password.setText("");
            }
            // The avatar is fetched only for names in the saved list; any other text shows the
            // default image.
            if (popdata.contains(s.toString()))
            {
                setPhoto(s.toString(), user_photo);
            }
            else
            {
                ImageLoader.getInstance().displayImage("drawable://login_user_default",
                        user_photo, defaultOptions());
            }
        }
    };

    /**
     * Looks up the person id stored under the account name (written by saveUserInfo) and loads
     * that head image. With no stored id it shows the default drawable.
     */
    private void setPhoto(String name, RoundedImageView imageview)
    {
        String personid = EyuPreference.I().getString(name, "");
        if (!TextUtils.isEmpty(personid))
        {
            ImageLoader.getInstance().displayImage(
                    HttpActions.QUERYHEADBYID + personid, imageview, defaultOptions());
        }
        else
        {
            ImageLoader.getInstance().displayImage("drawable://login_user_default",
                    imageview, defaultOptions());
        }
    }

    /**
     * Images are cached in memory and on disk, and both an empty URI and a failed load fall back
     * to the default avatar.
     */
    public static DisplayImageOptions defaultOptions()
    {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.resetViewBeforeLoading(false);
        builder.showImageForEmptyUri(R.drawable.login_user_default);
        builder.showImageOnFail(R.drawable.login_user_default);
        return builder.build();
    }

    /**
     * Validates the input, posts it, and sends the response to one of several paths. platformCode
     * may be empty and is then left out of the request. isModifyPsw chooses the forced password
     * change instead of entering the app on success.
     */
    private void login(final String acc, final String pwd, String platformCode, final boolean isModifyPsw)
    {
        // Empty account is checked before empty password, so only one toast appears and no request
        // is sent.
        if (TextUtils.isEmpty(acc))
        {
            Toast.makeText(LoginActivity.this, "账号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        else if (TextUtils.isEmpty(pwd))
        {
            Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        AjaxParams params = new AjaxParams();
        params.put("studentCanLogin", "true");
        params.put("username", acc);
        params.put("password", pwd);
        if (!TextUtils.isEmpty(platformCode))
        {
        	params.put("platformCode", platformCode);
        }
        FinalHttp http = new FinalHttp();
        // Timeout is 30 × 1000 = 30000 ms.
        http.configTimeout(30 * 1000);
        http.post(HttpActions.LOGIN, params, new AjaxCallBack<String>()
        {
            @Override
            public void onStart()
            {
                showDialog("正在登录");
                // When a different account logs in, the four push and notification preferences are
                // reset to their default values before the request runs.
                if (!EyuPreference.I().getAccount().equals(acc))
                {
                    EyuPreference.I().putBoolean("PushSetUp", true);
                    EyuPreference.I().putBoolean("isReceiveGroupMsgALlow", true);
                    EyuPreference.I().putBoolean("isNotifySoundAllow", false);
                    EyuPreference.I().putBoolean("isNotifyShakeAllow", false);
                }
                // Cached organisation and contact lists are dropped on every attempt, and the
                // check time is set to zero, so data from the previous login is not reused.
                EyuApplication.I.delCache("eyu.organize");
                EyuApplication.I.delCache(ContactClass.key);
                EyuApplication.I.delCache(ContactEducator.key);
                EyuApplication.I.delCache(ContactAll.key);
                EyuPreference.I().putLong("proCheckTime", 0);
            }

            @Override
            public void onLoading(long count, long current)
            {

            }

            @Override
            public void onSuccess(String t)
            {
                Log.d(t);
                // The dialog is dismissed before parsing so that every outcome below starts
                // without it.
                dismissdialog();
                if (!TextUtils.isEmpty(t))
                {
                    try
                    {
                        final JyUser user = JyUser.parseJSON(t);
                        // Only the code 000000 counts as success. Success either goes to the
                        // password change popup or saves the user and enters the app.
                        if (user != null && user.getResult().equals("000000"))
                        {
                            if (isModifyPsw)
                            {   //修改密码
                            	modifyPassword(user, acc, pwd);
                            }
                            else
                            {	//正常登录成功
                                saveUserInfo(user, acc, pwd, false);
                                toMain();
                            }
                        }else if(user!=null&&user.getResult().equals("000011")){
                        	Toast.makeText(LoginActivity.this,"暂不提供学生账号登录", Toast.LENGTH_SHORT).show();
                        }
                        else if (user != null && user.getResult().equals("301000"))
                        {   //多平台登录
                            // The typed account is stored before the picker opens, and the raw
                            // response is passed on because its data array lists the platforms.
                            EyuPreference.I().setAccount(acc);
                            showPlatformPopup(acc, t);
                        }
                        else if (user != null)
                        {   //返回"000000"中以外的状态
                            // Any other code shows the desc field of the response body.
                            Toast.makeText(LoginActivity.this,
                                    new JSONObject(t).optString("desc"), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(LoginActivity.this, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                else
                {
                    // An empty response body is treated as wrong credentials.
                    Toast.makeText(LoginActivity.this, "账号或密码错误", Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg)
            {
                dismissdialog();
                Toast.makeText(LoginActivity.this, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * Stores the logged-in user in preferences, derives the user type, records the account in
     * history, and sends an analytics event. multiplePlatform is true only on the password change
     * path.
     */
    private void saveUserInfo(JyUser user, final String acc, String pwd,boolean multiplePlatform)
    {
        EyuPreference.I().setAccount(user.getAccount());
        // The platform keys use the account name returned by the server, set just above. The login
        // button later reads the key using the typed account, so the stored code is picked up only
        // when the two names match.
        EyuPreference.I().putString(EyuPreference.I().getAccount()+"_platformCode",user.getPlatformCode());
        if(multiplePlatform){
        	// After a forced password change the chosen platformCode is also stored as the login
        	// platform; otherwise the server's loginPlatformCode is used.
        	EyuPreference.I().putString(EyuPreference.I().getAccount()+"_loginPlatformCode",user.getPlatformCode());
        }else{
        	EyuPreference.I().putString(EyuPreference.I().getAccount()+"_loginPlatformCode",user.getLoginPlatformCode());
            
        }
        EyuPreference.I().putString(user.getAccount()+"_spaceUrl",user.getSpaceUrl());
        // Called after the space URL is stored, so that resetPortalUrl can pick up the value
        // written just above.
        HttpActions.resetPortalUrl();
        // Maps the typed account to its person id; setPhoto reads this mapping to load the avatar.
        EyuPreference.I().putString(acc, user.getPersonid());
        EyuPreference.I().setPersonId(user.getPersonid());
        EyuPreference.I().setPwd(pwd);
        String userType = user.getUsertype();
        String classid = user.getClassid();
        String orgid = user.getOrgid();
        // Empty type gives VISITOR. A PARENT without classid gives PVISITOR. STUDENT is kept as
        // is. Any other type gives TEACHER, or VISITOR when orgid is empty, or EDUCATOR when orgid
        // is set but classid is empty. For example type "X", orgid "12", empty classid gives
        // EDUCATOR.
        if (TextUtils.isEmpty(userType))
        {
            userType = UserType.VISITOR.toString();
        }
        else if (userType.equals(UserType.PARENT.toString()))
        {
            if (TextUtils.isEmpty(classid))
            {
                userType = UserType.PVISITOR.toString();
            }
        }
        else if (!userType.equals(UserType.STUDENT.toString()))
        {
            userType = UserType.TEACHER.toString();
            if (TextUtils.isEmpty(orgid))
            {
                userType = UserType.VISITOR.toString();
            }
            else if (TextUtils.isEmpty(classid))
            {
                userType = UserType.EDUCATOR.toString();
            }
        }
        Log.d("userType:::::::" + userType);
        EyuPreference.I().setUserType(userType);
        // The first successful login on a device with no history creates it here.
        if (hisAccount == null)
        {
        	hisAccount = new AccountHistory();
        }
        // The new password is saved on the password change path, so the next autofill uses it.
        hisAccount.save(acc, pwd);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("usertype", EyuPreference.I().getUserType());
        map.put("areaCode", user.getAreaCode());
        map.put("areaName", user.getAreaName());
        map.put("orgaName", user.getOrganame());
        MobclickAgent.onEvent(LoginActivity.this, "action_ range", map);
    }
    

    /**
     * Sends the password change with both platform codes from the login response. Only code 000000
     * saves the user, with the new password, and enters the app; a null result or any other code
     * shows the failure string.
     */
    private void sendModifyPwd(String personId ,String oldPwd, final String newPwd, final JyUser user , final String acc){
        ChangePwdManager manager = new ChangePwdManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<BaseResponse>() {
    		@Override
            public void OnStart()
            {
    			showDialog();
            }

            @Override
            public void OnError(String error)
            {
                // The dialog is dismissed, and the message shown, only when the error text is not
                // empty.
                if (!TextUtils.isEmpty(error))
                {
                    dismissdialog();
                    Toast.makeText(getBaseContext(),error,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(BaseResponse result)
            {
                dismissdialog();
                if(result != null){
                	if(result.getResult().equals("000000")){
                		Toast.makeText(getBaseContext(), R.string.setting_pwd_succeed, Toast.LENGTH_SHORT).show();
                		saveUserInfo(user, acc, newPwd, true);
                		toMain();
                		// toMain also finishes this activity.
                		finish();
                	}else{
                		Toast.makeText(getBaseContext(), R.string.setting_pwd_fail, Toast.LENGTH_SHORT).show();
                	}
                }else{
                	Toast.makeText(getBaseContext(), R.string.setting_pwd_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
        manager.changePwdWithPlatformCode(personId, oldPwd, newPwd, user.getPlatformCode(),user.getLoginPlatformCode());
    }

    /**
     * Marks the user as logged in and tells MainActivity not to ask for login again, then closes
     * this screen so back does not return here.
     */
    private void toMain()
    {
        EyuPreference.I().putBoolean("ifhaslogin", true);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("needLogin", false);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.clear:
                account.setText("");
                break;
            case R.id.spinner:
                // Tag 0 opens: the arrow animates up, the keyboard is hidden, and the list drops
                // below the arrow. Tag 1 closes it and animates down.
                if ((Integer) spinner.getTag() == 0)
                {
                    spinner.startAnimation(spinner_up);
                    spinner.setTag(1);
                    if (spinner_pop != null)
                    {
                        if (!spinner_pop.isShowing())
                        {
                            hideSoftInput();
                            spinner_pop.showAsDropDown(view, 0, 0);
                        }
                    }
                }
                else
                {
                    spinner.startAnimation(spinner_down);
                    spinner.setTag(0);
                    if (spinner_pop != null)
                    {
                        if (spinner_pop.isShowing())
                        {
                            spinner_pop.dismiss();
                        }
                    }
                }
                break;
            case R.id.loginBtn:
                String acc = account.getText().toString();
                String pwd = password.getText().toString();
                // Uses the platform code saved for this account by an earlier login; an empty
                // default means no platformCode is sent.
                login(acc, pwd, EyuPreference.I().getString(acc+"_platformCode",""), false);
                break;
            case R.id.smslogin:
            	Intent intent=new Intent(LoginActivity.this,PhoneInputActivity.class);
            	startActivity(intent);
            	break;
            case R.id.registerBtn:
                Intent intent1 = new Intent(LoginActivity.this,
                        RegisterActivity.class);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back closes every activity through the application, not just this screen.
        EyuApplication.I.finishAllActivity();
    }

    /**
     * Dropdown rows showing each saved account with its avatar and a remove button.
     */
    private class ListAdapter extends ArrayAdapter<String>
    {

        public ListAdapter(Context context, List<String> objects)
        {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // the default one.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // The name is read once per bind and captured, so the remove listener removes the
            // account this row shows at that moment.
            final String acc = getItem(position);
            ViewHolder holder;
            // Standard holder reuse: lookups happen only when a row is first inflated, and
            // recycled rows take them from the tag.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(LoginActivity.this).inflate(
                        R.layout.acc_history_item, null);
                holder = new ViewHolder();
                holder.photo = ((RoundedImageView) convertView.findViewById(R.id.user_photo));
                holder.tv = (TextView) convertView.findViewById(R.id.text);
                holder.move = (ImageButton) convertView.findViewById(R.id.move);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            setPhoto(acc, holder.photo);
            holder.tv.setText(getItem(position));
            // The listener is set on every bind because recycled rows move between positions.
            holder.move.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (hisAccount != null)
                    {
                    	// Removes the account from both the stored history and the shared list,
                    	// redraws, then rechecks the arrow so an empty list hides it.
                    	hisAccount.remove(acc);
                    }
                    popdata.remove(acc);
                    ListAdapter.this.notifyDataSetChanged();
                    spinnerShow();
                }
            });

            return convertView;
        }

        class ViewHolder
        {
            public RoundedImageView photo;
            public TextView         tv;
            public ImageButton      move;
        }
    }
    
    
    private void showPlatformPopup(final String accountStr, String t) {

        // Two parallel lists: names for the wheel and codes at the same indexes. The selected
        // wheel index therefore picks the matching code.
        final List<String> pList = new ArrayList<String>();
        final List<String> pCodeList = new ArrayList<String>();
        try {
            JSONArray ja = new JSONObject(t).getJSONArray("data");
            for (int i = 0; i < ja.length(); i++) {

                JSONObject jo = ja.getJSONObject(i);
                pList.add(jo.optString("platformName"));
                pCodeList.add(jo.optString("platformCode"));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        LayoutInflater inflate = LayoutInflater.from(LoginActivity.this);
        View loginPlatform = inflate.inflate(R.layout.popup_platform, null);
        final WheelView wheelview = (WheelView) loginPlatform
                .findViewById(R.id.wheelview);

        final PopupWindow platformPopup = new PopupWindow(loginPlatform,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        platformPopup.setFocusable(true);
        TextView btnCancel = (TextView) loginPlatform
                .findViewById(R.id.cancel);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                platformPopup.dismiss();
            }
        });

        TextView btnConfirm = (TextView) loginPlatform
                .findViewById(R.id.confirm);
        btnConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The account and password are read again from the fields, not from accountStr.
                // When the password fails checkPassword, isModifyPsw is true, so a successful
                // retry opens the password change popup.
                String platformCode = pCodeList.get(wheelview.getSeletedIndex());
                String acc = account.getText().toString();
                String pwd = password.getText().toString();
                login(acc, pwd, platformCode,!checkPassword(pwd));
            }
        });

        wheelview.setItems(pList);

        platformPopup.showAtLocation(loginPlatform, Gravity.BOTTOM, 0, 0);

    }
    /**
     * 修改密码
     * @param user
     * @param acc
     * @param oldPwd
     */
    private void modifyPassword(final JyUser user, final String acc, final String oldPwd){
        // Popup for a forced new password. oldPwd is the password that just logged in, and it is
        // sent with the new one.
        LayoutInflater inflate = LayoutInflater.from(LoginActivity.this);
        View modifyPassword = inflate.inflate(R.layout.popup_modify_password, null);

        final PopupWindow passwordPopup = new PopupWindow(modifyPassword,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        passwordPopup.setFocusable(true);
        
        final EditText newPassword = (EditText)modifyPassword.findViewById(R.id.new_password);
        final EditText aginPassword = (EditText)modifyPassword.findViewById(R.id.agin_password);

        TextView btnCancel = (TextView) modifyPassword.findViewById(R.id.cancel);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                passwordPopup.dismiss();
            }
        });

        TextView btnConfirm = (TextView) modifyPassword.findViewById(R.id.confirm);
        btnConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String firstPwd = newPassword.getText().toString();
                String secondPwd = aginPassword.getText().toString();
                // Checks run in order — empty, then format, then the two entries matching — and
                // only the first failure is shown.
                if(TextUtils.isEmpty(firstPwd)||TextUtils.isEmpty(secondPwd)){
                	Toast.makeText(LoginActivity.this,"密码不能为空",Toast.LENGTH_SHORT).show();
                	return;
                }else{
                	if((!checkPassword(firstPwd))||(!checkPassword(secondPwd))){
                        Toast.makeText(LoginActivity.this,"请输入6-20位的字母、数字的组合",Toast.LENGTH_SHORT).show();
                        return;
                	}
                }
                if(!firstPwd.equals(secondPwd)){
                	Toast.makeText(LoginActivity.this,"两次输入的密码不一致",Toast.LENGTH_SHORT).show();
                	return;
                }
                // The first entry is sent as the new password; by this point both entries are
                // equal.
                sendModifyPwd(user.getPersonid(), oldPwd, firstPwd, user,acc);
            }
        });

        passwordPopup.showAtLocation(modifyPassword, Gravity.BOTTOM, 0, 0);
    }
    
    /**
     * Accepts 6 to 20 ASCII letters and digits that are not all digits and not all letters. For
     * example "abc123" passes, "123456" and "abcdef" fail, and "ab1" is too short.
     */
    private boolean checkPassword(String password){
        return password.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[a-zA-Z0-9]{6,20}");
    }
}
