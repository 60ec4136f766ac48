/*
 * Shows the signed-in user's saved teaching articles in a list and lets the user open or delete
 * them. onCreate reads the cached user, sets up the title bar, then starts the web load. The
 * load's end callback builds a fresh adapter and wires tap and long-press handlers onto the list.
 * A tap opens the article's detail screen. A long press opens a confirmation dialog whose delete
 * button sends a delete request, and a reply of "1" reloads the whole list.
 */
package net.cylalix.app.eyu.ui.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import net.cylalix.app.eyu.entity.AppTeachCollection;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.AppTeachCollectionManager;
import net.cylalix.app.eyu.manager.AppTeachDeleteCollectionManager;
import net.cylalix.app.eyu.ui.BaseActivity;

/**
 * 教学应用-我的收藏
 */
public class AppTeachCollectionActivity extends BaseActivity {

    private ListView listView;
    private JyUser jyUser;
    private TextView title;
    private ImageButton leftBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_teach_collection);
        // The user is read once here. initTitle relies on its type and the delete request relies
        // on its person id.
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        initTitle();
        listView = (ListView) findViewById(R.id.listView1);
        // The empty view is shown whenever the list has no adapter or an empty one, so it also
        // shows until the first load ends.
        listView.setEmptyView(findViewById(R.id.tv_empty));
        loadCollection();
    }

    private void initTitle() {
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.title);
        // Both known types set the same text, and any other type keeps the layout's default title;
        // a null type would throw on equals.
        String type = jyUser.getUsertype();
        if (type.equals("1")) {
            title.setText("我的收藏");
        } else if (type.equals("2")) {
            title.setText("我的收藏");
        }
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppTeachCollectionActivity.this.finish();
            }
        });
    }

    /**
     * Each call builds a new manager and listener, so reloading after a delete repeats the full
     * fetch and progress cycle.
     */
    private void loadCollection() {
        AppTeachCollectionManager teachCollectionManager = new AppTeachCollectionManager();
        teachCollectionManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<List<AppTeachCollection>>() {
            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String error) {
                // The progress dialog is dismissed and the toast shown only when the error text is
                // non-empty.
                if (!TextUtils.isEmpty(error)) {
                    dismissdialog();
                    Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(List<AppTeachCollection> result) {
                dismissdialog();
                // A null result only hides the dialog, and whatever adapter is already set stays
                // in place.
                if (result != null) {
                    setCollection(result);
                }
            }
        });
        // The listener is attached before loadCol so the start and end callbacks have a receiver;
        // the person id comes from the stored preference.
        teachCollectionManager.loadCol(EyuPreference.I().getPersonId());
    }

    private void setCollection(final List<AppTeachCollection> appTeachCollections) {
        // A new adapter and new listeners replace the old ones on every load, so the list is
        // rebuilt rather than updated in place.
        final CollectionAdapter collectionAdapter = new CollectionAdapter(this, appTeachCollections);
        listView.setAdapter(collectionAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the list's current adapter, so it matches the rows built
                // by the latest load.
                AppTeachCollection appTeachCollection = (AppTeachCollection) parent.getAdapter().getItem(position);
                Intent intent = new Intent(AppTeachCollectionActivity.this, AppTeachDetailActivity.class);
                intent.putExtra("id", appTeachCollection.getArticleId());
                // The title image passes along with the article id, so the detail screen gets both
                // without another lookup.
                intent.putExtra("img", appTeachCollection.getTitleImage());
                intent.putExtra("isfrom", true);
                startActivity(intent);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                AppTeachCollection appTeachCollection = (AppTeachCollection) parent.getAdapter().getItem(position);
                deleteCollection(appTeachCollection);
                // Returning true consumes the long press, so the item click listener does not also
                // fire for it.
                return true;
            }
        });
    }

    /**
     * 删除收藏
     */
    private void deleteCollection(final AppTeachCollection appTeachCollection) {
        final AlertDialog delDialog = new AlertDialog.Builder(this).create();
        delDialog.setCanceledOnTouchOutside(true);
        delDialog.show();
        Window window = delDialog.getWindow();
        // The custom layout is set after show(), because an AlertDialog installs its own content
        // when first shown and would replace one set earlier.
        window.setContentView(R.layout.notice_del_dialog_view);
        TextView msg_title = (TextView) window.findViewById(R.id.msg_title);
        msg_title.setText("收藏管理");
        View delBtn = window.findViewById(R.id.del_btn);
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation closes before the request starts, so only the progress dialog
                // stays on screen during deletion.
                delDialog.dismiss();
                deleteAppTeachCollection(appTeachCollection);
            }
        });
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = delDialog.getWindow().getAttributes();
        // The dialog gets 90% of the screen width, truncated; a 1080 px wide display gives 972.
        p.width = (int) (d.getWidth() * 0.9);
        delDialog.getWindow().setAttributes(p);

    }

    private void deleteAppTeachCollection(AppTeachCollection appTeachCollection) {
        AppTeachDeleteCollectionManager teachDeleteCollectionManager = new AppTeachDeleteCollectionManager();
        teachDeleteCollectionManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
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
            public void OnEnd(String result) {
                dismissdialog();
                // Only the exact reply "1" counts as success, and any other text, including null,
                // shows the failure toast.
                if (!TextUtils.isEmpty(result) && "1".equals(result)) {
                    Toast.makeText(getBaseContext(), "删除成功！", Toast.LENGTH_SHORT).show();
                    // On success the list is fetched again from the server instead of the row
                    // being removed locally.
                    loadCollection();
                } else {
                    Toast.makeText(getBaseContext(), "删除失败！", Toast.LENGTH_SHORT).show();

                }
            }
        });
        // The person id here comes from the cached user object, while loadCollection takes it from
        // the stored preference.
        teachDeleteCollectionManager.deleteAppCollection(jyUser.getPersonid(), appTeachCollection.getArticleId());
    }

    /**
     * 收藏列表adapter
     */
    class CollectionAdapter extends ArrayAdapter<AppTeachCollection> {
        private LayoutInflater mLayoutInflater;

        public CollectionAdapter(Context context, List<AppTeachCollection> collection) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // ArrayAdapter's default view creation.
            super(context, 0, collection);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppTeachCollection appTeachCollection = getItem(position);
            if (convertView == null) {
                // A recycled view is reused as is, so every field below must be set on each call,
                // or it would keep another item's values.
                convertView = mLayoutInflater.inflate(R.layout.app_collection_item, null);
            }
            ImageView iv_logo = (ImageView) convertView.findViewById(R.id.iv_image);
            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            TextView tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            // The image loads asynchronously into the recycled view, and the display options come
            // from the application.
            ImageLoader.getInstance().displayImage(appTeachCollection.getTitleImage(), iv_logo, EyuApplication.displayOptions(true, true));
            tv_title.setText(appTeachCollection.getTitle());
            String content = appTeachCollection.getContent();
            if (!TextUtils.isEmpty(content)) {
                tv_content.setText(Html.fromHtml(content));
            } else {
                // recycled views must not keep another item's content
                tv_content.setText("");
            }
            // Type name and title are set unconditionally, so recycled rows never keep another
            // item's text.
            tv_type.setText(appTeachCollection.getTypeName());
            // Both formatters are created for each row, because SimpleDateFormat is not
            // thread-safe and no shared instance is kept.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // The stored time in "yyyy-MM-dd HH:mm:ss" form is shown as "MM-dd HH:mm",
                // dropping the year and seconds. If it fails to parse, the text is cleared.
                tv_time.setText(sdf.format(format.parse(appTeachCollection.getCreateTime())));
            } catch (ParseException e) {
                // The parse failure goes to the stack trace and the row still renders without a
                // time.
                e.printStackTrace();
                tv_time.setText("");
            }
            return convertView;
        }

    }
}
