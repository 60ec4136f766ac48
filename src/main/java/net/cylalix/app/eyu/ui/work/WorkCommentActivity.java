/*
 * Shows the comment text passed in the intent's "Content" extra in a single TextView.
 */
package net.cylalix.app.eyu.ui.work;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;

public class WorkCommentActivity extends BaseActivity {
    private String mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_comment_activity);
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mContent = intent.getStringExtra("Content");
        }
    }

    private void initView() {
        TextView comment = (TextView) findViewById(R.id.tv_content);
        // A missing or empty extra leaves the layout's default text in place.
        if (TextUtils.isEmpty(mContent) == false) {
            comment.setText(mContent);
        }
    }
    
}
