/*
 * Lists the folders under the public DCIM directory that directly hold .jpg or .png files, and
 * lets the user open one in AlbumActivity. A GetForder task walks the tree off the main thread
 * through getAllForHasImage. That method posts one map per folder, holding its name, first image
 * and path, to the handler, which stores it in the MyApplication folder list and refreshes the
 * ListView adapter built over that list. The dirs list remembers the paths already posted so a
 * folder is reported once, and isRefresh decides whether a run reuses the application's stored
 * list or rescans. An album pick returned with RESULT_OK is passed back to this activity's caller.
 */
package com.zalrivel.photosel.multiimagechooser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalrivel.photosel.MyApplication;
import com.zalrivel.photosel.R;
import com.zalrivel.photosel.adapter.ListForderAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class GetAllImageForder extends Activity {
    ListForderAdapter adapter;
    ListView lvDatas;
    /**
     * Paths of folders already reported; getAllForHasImage checks it before posting, and the
     * cached branch of doInBackground fills it from the stored list.
     */
    ArrayList<String> dirs = new ArrayList<String>();
    ProgressBar progressBar;
    ProgressDialog pd;
    ImageView ivRefresh;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // Runs on the main thread for each folder found, so the list grows while the scan is still
        // running. The folder is added here, on the thread the list view reads it from.
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                // Only scan messages carry a folder map; the message sent with
                // sendEmptyMessage(100) when reusing stored folders has a null obj and only
                // triggers the adapter setup below.
                MyApplication.getInstance().setPutDir((HashMap<String, String>) msg.obj);
            }
            if (adapter == null) {
                // Built on the first message only, over the list returned by getDirLit; later
                // messages just notify it.
                adapter = new ListForderAdapter(getApplicationContext(),
                        MyApplication.getInstance().getDirLit());
                lvDatas.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
            lvDatas.setSelection(adapter.getCount());

        };

    };

    /**
     * 获得的消息
     */
    Message msg = handler.obtainMessage();
    ;
    String path = null;
    ArrayList<String> ignoreDirsName, sel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_forder);
        path = getIntent().getStringExtra("path");// 保存路径

        if (path == null)
            /**
             * 如果之前没有选择路径，则使用根目录。
             */
            path = Environment.getExternalStorageDirectory().getPath();
        // Forwarded unchanged to AlbumActivity on each item click, so the previous selection
        // travels with it.
        sel = getIntent().getStringArrayListExtra("dataList");// 获取系统保存下来的已选择的列表
        ignoreDirsName = getIntent().getStringArrayListExtra("ignore");
        if (ignoreDirsName == null) {//如果没有不用过滤的文件列表，则不过滤，全部显示
            ignoreDirsName = new ArrayList<String>();
        }
        progressBar = (ProgressBar) findViewById(R.id.progress);
        lvDatas = (ListView) findViewById(R.id.lv_datas);
        ivRefresh = (ImageView) findViewById(R.id.iv_refresh);
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("正在加载图片，请稍后。。。");
        new GetForder().execute();
        lvDatas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Opening is blocked while a scan runs: the bar is visible from onPreExecute until
                // onPostExecute, and isRefresh stays true until a refresh finishes.
                if (progressBar.getVisibility() == View.VISIBLE || isRefresh) {
                    Toast.makeText(getApplicationContext(), "相册加载中，请稍等",
                            Toast.LENGTH_SHORT).show();
                } else {
                    @SuppressWarnings("unchecked")
                    String dir = ((HashMap<String, String>) lvDatas.getItemAtPosition(position))
                            .get("path");
                    // Entries with an empty or missing path are ignored; maxSel defaults to 1 when
                    // the caller gave none, and request code 0 matches the check in
                    // onActivityResult.
                    if (dir != null && !dir.trim().equals(""))
                        startActivityForResult(
                                new Intent(getApplicationContext(),
                                        AlbumActivity.class)
                                        .putExtra("root", dir)
                                        .putExtra(
                                                "maxSel",
                                                getIntent().getIntExtra(
                                                        "maxSel", 1))
                                        .putStringArrayListExtra("dataList", sel),
                                0);
                }
            }
        });
    }

    public void back(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled album, or any other request code, leaves this list open; a confirmed
        // selection is forwarded as is to whoever started this activity.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    public void getAllForHasImage(File fileDirectory) {
        // An excluded folder is dropped with its whole subtree: names in the ignore list, names
        // containing com. or .thumbnails, and hidden names starting with a dot.
        if (ignoreDirsName != null
                && ignoreDirsName.contains(fileDirectory.getName())) {
            return;
        } else if (fileDirectory.getName().contains("com.")) {
            return;
        } else if (fileDirectory.getName().contains(".thumbnails")) {//缩略图缓存目录，不显示出来。
            return;
        } else if (fileDirectory.getName().startsWith(".")) {//隐藏文件，不显示出来。
            return;
        }
        File[] files = fileDirectory.listFiles();
        if (files != null) {
            for (File temp : files) {
                // The suffix match is case-sensitive. Example: if Camera lists a.jpg before b.png,
                // a.jpg records Camera with a.jpg as its image, and b.png is then skipped by the
                // dirs check.
                if (temp.isFile()
                        && (temp.getPath().endsWith(".jpg") || temp.getPath()
                        .endsWith(".png"))) {
                    if (!dirs.contains(fileDirectory.getPath())) {
                        HashMap<String, String> dir = new HashMap<String, String>();
                        dir.put("name", fileDirectory.getName());
                        dir.put("image", temp.getPath());
                        dir.put("path", fileDirectory.getPath());
                        dirs.add(fileDirectory.getPath());
                        // dirs is updated on this background thread before posting, so further
                        // images in the same folder are filtered without waiting for the handler.
                        handler.obtainMessage(100, dir).sendToTarget();
                    }
                } else {
                    // Anything else, folder or non-image file, is recursed into; for a plain file
                    // listFiles returns null, so the call does nothing.
                    getAllForHasImage(temp);
                }
            }
        }
    }

    class GetForder extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ivRefresh.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            pd.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            Log.e("MyApplication.getInstance()", "MyApplication.getInstance()="
                    + MyApplication.getInstance());
            // Reuses folders found by an earlier run when the application already holds some and
            // this is not a refresh; only their paths are copied into dirs, and one empty message
            // sets up the adapter.
            if (MyApplication.getInstance().getDirLit().size() > 0 && !isRefresh) {
                for (HashMap<String, String> dir : MyApplication.getInstance()
                        .getDirLit()) {
                    dirs.add(dir.get("path"));
                }
                handler.sendEmptyMessage(100);
            } else {
                // Only the subdirectories of DCIM are scanned, so images lying directly in DCIM
                // are not listed; listFiles gives null when the directory can't be read.
                File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath());
                File[] f = root.listFiles();
                if (f != null) {
                    for (File file : f) {
                        if (file.isDirectory()) {
                            getAllForHasImage(file);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            ivRefresh.setVisibility(View.VISIBLE);
            pd.dismiss();
            // Clearing the flag lets the next run reuse the stored folder list and lets item
            // clicks through again.
            isRefresh = false;
        }
    }

    private boolean isRefresh = false;

    public void refresh(View v) {
        // Set before execute so doInBackground skips the stored list and walks DCIM again.
        isRefresh = true;
        new GetForder().execute();
        pd.dismiss();
    }

}
