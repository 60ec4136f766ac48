/*
 * Shows full-screen pages of every type-2 message whose ToId and IsGroup match the message passed
 * in the intent, oldest first. Paging starts on the image whose content equals that message's
 * content. PhotoTask runs the query in the background and collects the non-empty content strings
 * as urls. It also finds the index of the passed message among those urls. setupUI then builds one
 * PhotoFragment per url, hands the photoFragments list to PhotoViewAdapter, and keeps a "current /
 * total" page label in step with swipes.
 */
package net.cylalix.app.eyu.ui.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;

/**
 * Pages through the image messages of a conversation.
 */
public class ZoomPhotoViewActivity extends FragmentActivity {

    private TextView title;
    private ImageButton leftBtn;
    private Message message;
    private ViewPager viewPager;
    /**
     * This list is filled once, in setupUI, and PhotoViewAdapter reads pages straight from it.
     */
    private List<Fragment> photoFragments = new ArrayList<Fragment>();
    private TextView pageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zoom_photo_view);
        initUI();
    }

    private void initUI() {

        title = (TextView) findViewById(R.id.title);
        title.setText("图片浏览");
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The intent must carry a Message under "message", because PhotoTask reads its fields
        // without a null check.
        message = (Message) getIntent().getSerializableExtra("message");

        pageCount = (TextView) findViewById(R.id.pageCount);
        viewPager = (ViewPager) findViewById(R.id.viewpage);

        new PhotoTask().execute(message);
    }

    private class PhotoTask extends AsyncTask<Message, Integer, List<String>> {
        /**
         * position indexes the urls list, not the query rows, and stays 0 if no content matches.
         * total counts every query row, including rows skipped for empty content.
         */
        int position = 0;
        int total = 0;

        @Override
        protected List<String> doInBackground(Message... params) {
            List<String> urls = new ArrayList<String>();
            if (params != null && params.length != 0) {
                Message message = params[0];
                int isGroup = message.getIsGroup();
                message.getFromId();
                String toId = message.getToId();

                DaoSession daoSession = EyuApplication.I.getDaoSession();
                MessageDao messageDao = daoSession.getMessageDao();
                QueryBuilder<Message> mQb = messageDao.queryBuilder();
                // The successive where calls are combined with AND: same ToId, type 2, and same
                // IsGroup as the opened message.
                mQb.where(MessageDao.Properties.ToId.eq(toId));
                mQb.where(MessageDao.Properties.Type.eq(2));
                mQb.where(MessageDao.Properties.IsGroup.eq(isGroup));
                mQb.orderAsc(MessageDao.Properties.CreateTime);
                List<Message> mList = mQb.list();
                if (mList != null && mList.size() > 0) {
                    total = mList.size();
                    for (int i = 0; i < total; i++) {
                        Message m = mList.get(i);
                        String content = m.getContent();
                        if (!TextUtils.isEmpty(content)) {
                            urls.add(content);
                            // If several images share the opened content, the last one wins. For
                            // example, urls a, b, a with opened content a gives position 2.
                            if (content.equals(message.getContent())) {
                                position = urls.size() - 1;
                            }
                        }
                    }
                }
            }
            return urls;
        }

        @Override
        protected void onPostExecute(List<String> urls) {
            // An empty result leaves the pager without an adapter and the page label unset.
            if (urls != null && urls.size() > 0) {
                setupUI(urls, total, position);
            }
        }

    }

    private void setupUI(final List<String> urls, int total, int position) {

        for (int i = 0; i < urls.size(); i++) {
            photoFragments.add(PhotoFragment.newInstance(urls.get(i)));
        }
        viewPager.setAdapter(new PhotoViewAdapter(getSupportFragmentManager(),
                photoFragments));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // arg0 is zero-based, so page index 0 of 5 urls is shown as 1 of 5 through the
                // photo_size format.
                pageCount.setText(getString(R.string.photo_size, (arg0 + 1), urls.size()));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // setCurrentItem is called after the adapter is set, so the index is valid. The label is
        // set directly because selecting the already current page 0 does not fire onPageSelected.
        // For example, position 2 of 5 shows 3 of 5.
        viewPager.setCurrentItem(position);
        pageCount.setText(getString(R.string.photo_size, (position + 1), urls.size()));
    }

    /**
     * Serves pages by index from the fragment list it was given, and the page count is that list's
     * size.
     */
    class PhotoViewAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public PhotoViewAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments.get(arg0);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

}
