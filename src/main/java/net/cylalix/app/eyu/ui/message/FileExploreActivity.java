/*
 * Browses external storage and returns the file the user picks. The list rows are maps kept in
 * showlist, which FileExploreAdapter shares. GetFileListTask builds a new set of rows with
 * getFileData off the main thread and copies them into showlist. Tapping a directory row starts a
 * listing of that path. Tapping a file sets its file Uri as the RESULT_OK result and finishes.
 * getInitFileList must record the root in permissionRoot before any listing runs, because
 * getFileData reads entry 0 to decide when to add the ".." row.
 */
package net.cylalix.app.eyu.ui.message;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import net.cylalix.app.eyu.jiaxiaobang.R;

public class FileExploreActivity extends ListActivity implements OnClickListener {

    private ImageButton leftBtn;
    private TextView title, pathview;

    private GetFileListTask getFilelistTask;
    private FileExploreAdapter adapter;
    /**
     * Each row maps "img" to a drawable id, "name" to the label and "pathname" to the path. Rows
     * built by getFileData never carry a "root" key.
     */
    private ArrayList<HashMap<String, Object>> showlist = new ArrayList<HashMap<String, Object>>();
    private String folderRootPath;
    /**
     * getInitFileList sets this to true. It flips only when the tapped row is flagged as a root
     * folder by getFolderFlag.
     */
    private boolean folderOpen = false;
    /**
     * Each entry is {display name, absolute path}. Only entry 0 is ever read, as the upper bound
     * for ".." navigation.
     */
    private ArrayList<String[]> permissionRoot = new ArrayList<String[]>();

    private HashMap<String, Integer> fileTypeImage = new HashMap<String, Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_explore_view);
        initUI();
    }

    private void initUI() {
        title = (TextView) findViewById(R.id.title);
        title.setText("文件");
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(this);
        leftBtn.setVisibility(View.VISIBLE);
        pathview = (TextView) findViewById(R.id.file_path);
        // The extension-to-icon map is filled before the first listing, which reads it on the
        // background thread.
        init();
        folderRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File folderroot = new File(folderRootPath);
        // Creates the storage root if it is missing, so that the first listing finds an existing
        // directory.
        if (!folderroot.exists()) {
            folderroot.mkdirs();
        }
        folderRootPath = folderroot.getPath();
        pathview.setText(folderRootPath);
        adapter = new FileExploreAdapter(this, showlist);
        getListView().setAdapter(adapter);
        // The root folder's own name becomes the display name stored in permissionRoot.
        getInitFileList(folderroot.getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leftBtn:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        File file = getSelectedFile(position);
        if (file.exists()) {
            if (file.isDirectory()) {
                // For a directory row without the root flag, folderOpen keeps its current value.
                // When it is true, the tapped directory is listed.
                if (getFolderFlag(position)) {
                    folderOpen = folderOpen ? false : true;
                }
                if (!folderOpen) {
                    // Closing clears the rows but does not call notifyDataSetChanged here.
                    showlist.clear();
                } else {
                    getFileList(file.getAbsolutePath());
                }
            } else {
                // The chosen file goes back to the caller as a file Uri in the result intent.
                Uri fileUri = Uri.fromFile(file);
                Intent intent = new Intent();
                intent.setData(fileUri);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (file.isDirectory()) {
            file.mkdirs();
        } else {
            // The toast shows "文件不存在", meaning the file does not exist.
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Builds the rows in a new list. onPostExecute copies them into showlist, which the adapter
     * holds, and calls notifyDataSetChanged. Returns null, leaving the list untouched, when the
     * path is not an existing directory.
     */
    public ArrayList<HashMap<String, Object>> getFileData(File newCurrFile) {
        String newCurrPathnm = newCurrFile.getAbsolutePath();
        HashMap<String, Object> folderitem = new HashMap<String, Object>();
        folderitem.put("name", permissionRoot.get(0)[0]);
        folderitem.put("pathname", new File(permissionRoot.get(0)[1]).getPath());
        folderitem.put("root", "folder");
        if (newCurrFile.exists() && newCurrFile.isDirectory()) {
            ArrayList<HashMap<String, Object>> newlist = new ArrayList<HashMap<String, Object>>();
            String path = permissionRoot.get(0)[1];
            // The ".." row appears only strictly below the root. For example, with root /sdcard,
            // listing /sdcard/Download adds ".." pointing to /sdcard, while listing /sdcard itself
            // adds none.
            if (newCurrPathnm.startsWith(path) && !newCurrPathnm.equals(path)) {
                HashMap<String, Object> fileitem = new HashMap<String, Object>();
                fileitem.put("img", R.drawable.file_folder_up);
                fileitem.put("name", "..");
                fileitem.put("pathname", newCurrFile.getParent());
                newlist.add(fileitem);
            }
            File[] flist = newCurrFile.listFiles();
            // listFiles returns null on an I/O error, and that case is treated as an empty folder.
            if (flist == null) {
                flist = new File[0];
            }
            Arrays.sort(flist, new FileComparator());
            for (File file : flist) {
                // Unreadable entries are left out of the listing entirely.
                if (file.canRead()) {
                    HashMap<String, Object> fileitem = new HashMap<String, Object>();
                    String name = file.getName();
                    // The extension is whatever follows the last dot, so "a.tar.gz" gives "gz".
                    // The lookup is case-sensitive, so "PHOTO.JPG" falls back to the unknown icon.
                    int idot = name.lastIndexOf(".");
                    if (file.isDirectory()) {
                        fileitem.put("img", R.drawable.file_folder);
                    } else if (idot > -1) {
                        Integer img_id = fileTypeImage.get(name.substring(idot + 1));
                        fileitem.put("img", img_id == null ? R.drawable.file_type_un : img_id);
                    } else {
                        fileitem.put("img", R.drawable.file_type_un);
                    }
                    fileitem.put("name", name);
                    fileitem.put("pathname", file.getPath());
                    newlist.add(fileitem);
                }
            }
            return newlist;
        } else {
            return null;
        }
    }

    public void getInitFileList(String name) {
        File pdocroot = Environment.getExternalStorageDirectory();
        permissionRoot.add(new String[] { name, pdocroot.getAbsolutePath() });
        folderOpen = true;
        getFileList(pdocroot.getAbsolutePath());
    }

    private void getFileList(String folderPath) {
        // Cancelling a running task with cancel(true) means its onPostExecute is never called.
        // Only the newest request can then refresh showlist.
        if (getFilelistTask != null && getFilelistTask.getStatus() == AsyncTask.Status.RUNNING) {
            getFilelistTask.cancel(true);
        }
        getFilelistTask = new GetFileListTask(folderPath);
        getFilelistTask.execute();
    }

    private class GetFileListTask extends AsyncTask<String, Void, Void> {

        private String folderPath;
        private ArrayList<HashMap<String, Object>> data;

        public GetFileListTask(String folderPath) {
            this.folderPath = folderPath;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Runs on a worker thread and returns a separate list, so showlist is only touched on
            // the main thread in onPostExecute.
            data = getFileData(new File(folderPath));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A null result keeps the previous rows, but the path label still changes to the
            // requested folder.
            if (data != null) {
                showlist.clear();
                showlist.addAll(data);
            }
            pathview.setText(folderPath);
            adapter.notifyDataSetChanged();
        }
    }

    public boolean getFolderFlag(int position) {
        // Only rows whose "root" value is exactly "folder" are flagged. A missing key counts as
        // not flagged.
        String root = (String) showlist.get(position).get("root");
        return root == null ? false : root.equals("folder");
    }

    public File getSelectedFile(int position) {
        return new File((String) showlist.get(position).get("pathname"));
    }

    private void init() {
        fileTypeImage.put("doc", R.drawable.file_type_doc);
        fileTypeImage.put("pdf", R.drawable.file_type_pdf);
        fileTypeImage.put("rar", R.drawable.file_type_rar);
        fileTypeImage.put("txt", R.drawable.file_type_txt);
        fileTypeImage.put("zip", R.drawable.file_type_zip);
        fileTypeImage.put("xml", R.drawable.file_type_xml);

        fileTypeImage.put("jpg", R.drawable.file_type_jpg);
        fileTypeImage.put("bmp", R.drawable.file_type_bmp);
        fileTypeImage.put("png", R.drawable.file_type_png);
        fileTypeImage.put("gif", R.drawable.file_type_gif);

        fileTypeImage.put("wav", R.drawable.file_type_wav);
        fileTypeImage.put("mp3", R.drawable.file_type_mp3);
        fileTypeImage.put("3gp", R.drawable.file_type_tgp);
        fileTypeImage.put("avi", R.drawable.file_type_avi);

        fileTypeImage.put("ppt", R.drawable.file_type_ppt);
        fileTypeImage.put("xls", R.drawable.file_type_xls);
    }

    // 文件排序比较器
    public class FileComparator implements Comparator<File> {
        /**
         * Collator.getInstance uses the default locale, so names sort by that locale's rules
         * rather than by raw char codes.
         */
        Collator collator = Collator.getInstance();

        @Override
        public int compare(File file1, File file2) {
            int order;
            String tempname1, tempname2;
            // Directories come before files. Two directories, or two files, are ordered by name.
            if (file1.isDirectory() && file2.isFile()) {
                order = -1;
            } else if (file2.isDirectory() && file1.isFile()) {
                order = 1;
            } else {
                tempname1 = file1.getName();
                tempname2 = file2.getName();
                CollationKey c1 = collator.getCollationKey(tempname1);
                CollationKey c2 = collator.getCollationKey(tempname2);
                // getSourceString returns the original name, so this compares the names
                // themselves, not the collation keys.
                long result = collator.compare(c1.getSourceString(), c2.getSourceString());
                if (result < 0) {
                    order = -1;
                } else if (result > 0) {
                    order = 1;
                } else {
                    order = 0;
                }
            }
            return order;
        }
    }
}
