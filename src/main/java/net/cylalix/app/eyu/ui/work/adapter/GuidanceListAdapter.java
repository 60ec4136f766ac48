/*
 * Binds a list of NewWorkExtraBean attachments to rows that show a type icon, file name and size,
 * each with a download button that hands the file to the system DownloadManager. getView fills a
 * row through setIcon and wires its button to downLoad. downLoad enqueues a request that saves
 * into the public Downloads directory, then registers a one-shot broadcast receiver. That receiver
 * matches the completion broadcast against the enqueued id, queries the final status and reports
 * it with a toast. The DownloadManager is looked up once in the constructor and shared by every
 * download and every receiver.
 */
package net.cylalix.app.eyu.ui.work.adapter;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import net.cylalix.app.eyu.entity.NewWorkExtraBean;
import net.cylalix.app.eyu.jiaxiaobang.R;

/***
 * 导学案下载
 */
public class GuidanceListAdapter extends BaseAdapter {

    /**
     * Held by reference and never copied here, so row i always shows element i of the caller's
     * list; it must not be null, since getCount and getView call into it directly.
     */
    private List<NewWorkExtraBean> mExtraBeans;
    private Context mContext;
    /**
     * Used both to enqueue requests and, later inside each receiver, to query the finished
     * download's status.
     */
    private DownloadManager mDownloadManager;

    public GuidanceListAdapter(Context context, List<NewWorkExtraBean> extraBeans) {
        mContext = context;
        mExtraBeans = extraBeans;
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Override
    public int getCount() {
        return mExtraBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return mExtraBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are only stable while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when the ListView offers no recycled row; the ViewHolder stored as the tag
        // lets recycled rows skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.guidance_extra_item, null);
            holder.image = convertView.findViewById(R.id.image_left);
            holder.file_name = convertView.findViewById(R.id.file_name);
            holder.file_size = convertView.findViewById(R.id.file_size);
            holder.downloadBtn = convertView.findViewById(R.id.download);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final NewWorkExtraBean extraBean = mExtraBeans.get(position);
        setIcon(extraBean, holder);
        holder.file_name.setText(extraBean.getResourceOldName());
        // Divides by 1000, not 1024, to get the KB figure.
        holder.file_size.setText(extraBean.getResourceSize() / 1000 + "KB");
        // A new listener is set on every bind, so a recycled button always downloads the bean of
        // the row currently shown rather than the row it was first created for.
        holder.downloadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The URL is only logged here; downLoad reads it again from the bean and does the
                // empty check itself.
                String download_url = extraBean.getResourcePath();
                Log.d("lq", " download_url = " + download_url);
                downLoad(extraBean);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        public ImageView image;
        public TextView file_name, file_size;
        public Button downloadBtn;
    }


    private static final String EXTERNAL_DIR = Environment.DIRECTORY_DOWNLOADS;
    /**
     * Returns true when the directory already exists, otherwise the result of mkdirs, which is
     * true only if it was created.
     */
    private boolean isFolderExist(String folerName) {
        File pdfFolder = Environment.getExternalStoragePublicDirectory(folerName);
        if (!pdfFolder.exists() || !pdfFolder.isDirectory()) {
            return pdfFolder.mkdirs();
        }
        return true;
    }

    /**
     * Lint's API-level check is silenced for the whole method; only the notification call below
     * sits behind a version test.
     */
    @SuppressLint("NewApi")
    protected void downLoad(final NewWorkExtraBean extraBean) {
        // Any exception thrown while building, enqueuing or registering ends in the same failure
        // toast. For example, DownloadManager.Request rejects URIs that are not http or https.
        try {
            String download_url = extraBean.getResourcePath();
            // A null or empty path shows a toast, and nothing is enqueued or registered.
            if (TextUtils.isEmpty(download_url)) {
                Toast.makeText(mContext, "暂无法下载", Toast.LENGTH_SHORT).show();
            } else {
                Uri uri = Uri.parse(download_url);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                // 设置允许使用的网络类型，这里是移动网络和wifi都可以
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

                // SDK_INT greater than 10 means API level 11 or later.
                if (Build.VERSION.SDK_INT > 10) {
                    // Android 3.0以上状态栏使用Notification显示通知
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                }

                // The original file name serves both as the file name under Downloads and as the
                // notification description.
                String fileName = extraBean.getResourceOldName();
                // 在下载管理界面显示
                request.setVisibleInDownloadsUi(true);

                //判断文件夹是否存在
                isFolderExist(EXTERNAL_DIR);

                // 保存在外部存储的公共目录download中
                request.setDestinationInExternalPublicDir(EXTERNAL_DIR, fileName);

                // 设置下载中通知栏的提示消息
                request.setDescription(fileName);

                // enqueue returns the id for this download. It is captured as final so the
                // receiver below can pick out its own completion broadcast.
                final long refernece = mDownloadManager.enqueue(request);
                IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                // Each call creates its own receiver. Every registered receiver hears every
                // completion broadcast and ignores those carrying another id, so several downloads
                // can run at once.
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        long myDwonloadID = intent.getLongExtra(
                                DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                        if (refernece == myDwonloadID) {
                            // Unregisters before doing anything else, so each receiver handles
                            // exactly one completion, its own.
                            mContext.unregisterReceiver(this);
                            DownloadManager.Query query = new DownloadManager.Query();
                            query.setFilterById(refernece);
                            Cursor cursor = mDownloadManager.query(query);
                            // If the query returns no row for the id, this is reported as a
                            // failure.
                            if (cursor != null && cursor.moveToFirst()) {
                                int statusIdx = cursor
                                        .getColumnIndex(DownloadManager.COLUMN_STATUS);
                                // Only the successful and failed statuses show a toast; any other
                                // status ends silently.
                                if (cursor.getInt(statusIdx) == DownloadManager.STATUS_SUCCESSFUL) {
                                    Toast.makeText(mContext, "下载完成", Toast.LENGTH_SHORT).show();
                                } else if (cursor.getInt(statusIdx) == DownloadManager.STATUS_FAILED) {
                                    Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                            }
                            // Closes the cursor in both branches, including when it had no rows.
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                };
                // Registered on the adapter's context. Removal happens only when this download's
                // completion broadcast arrives.
                mContext.registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
            Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * 设置图标
     */
    private void setIcon(NewWorkExtraBean extraBean, ViewHolder holder) {
        // Matches are exact and case-sensitive, so "PDF", an unlisted extension or a null
        // extension all fall through to the default icon; equals on the literal handles null
        // without throwing.
        String extName = extraBean.getResourceExt();
        if ("ppt".equals(extName) || "pptx".equals(extName)) {
            holder.image.setBackgroundDrawable(mContext.getResources().getDrawable(
                    R.drawable.guidance_icon_ppt));
        } else if ("doc".equals(extName) || "docx".equals(extName)) {
            holder.image.setBackgroundDrawable(mContext.getResources().getDrawable(
                    R.drawable.guidance_icon_doc));
        } else if ("xls".equals(extName) || "xlsx".equals(extName)) {
            holder.image.setBackgroundDrawable(mContext.getResources().getDrawable(
                    R.drawable.guidance_icon_xls));
        } else if ("pdf".equals(extName)) {
            holder.image.setBackgroundDrawable(mContext.getResources().getDrawable(
                    R.drawable.guidance_icon_pdf));
        } else if ("jpg".equals(extName) || "png".equals(extName)) {
            holder.image.setBackgroundDrawable(mContext.getResources().getDrawable(
                    R.drawable.guidance_icon_image));
        } else if ("mp3".equals(extName)) {
            holder.image.setBackgroundDrawable(mContext.getResources().getDrawable(
                    R.drawable.guidance_icon_music));
        } else if ("mp4".equals(extName)) {
            holder.image.setBackgroundDrawable(mContext.getResources().getDrawable(
                    R.drawable.guidance_icon_video));
        } else if ("html".equals(extName)) {
            holder.image.setBackgroundDrawable(mContext.getResources().getDrawable(
                    R.drawable.guidance_icon_html));
        } else if ("txt".equals(extName)) {
            holder.image.setBackgroundDrawable(mContext.getResources().getDrawable(
                    R.drawable.guidance_icon_txt));
        } else {
            holder.image.setBackgroundDrawable(mContext.getResources().getDrawable(
                    R.drawable.guidance_icon_def));
        }
    }
}
