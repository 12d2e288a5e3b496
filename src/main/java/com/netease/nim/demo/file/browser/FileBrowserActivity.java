package com.netease.nim.demo.file.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calrelor.im.R;
import com.netease.nim.demo.file.FileIcons;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件浏览器
 *
 * Lists the folders and files of a folder, starting at the shared storage. Tapping a folder opens
 * it, ".." (and back) goes up to the folder above, down to the folder the browser started at;
 * tapping a file closes the browser with RESULT_OK and the file's file:// uri as the result's data.
 */
public class FileBrowserActivity extends UI {

    private static final String STATE_PATH = "path";
    private static final String PARENT_NAME = "..";

    /** The folder browsing starts at; back leaves the browser there. */
    private File rootDir;
    private File currentDir;
    private TextView pathText;
    private FileAdapter adapter;

    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, FileBrowserActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.input_panel_file);
        setContentView(buildContentView());
        setResult(RESULT_CANCELED);

        rootDir = findRootDir();
        File start = rootDir;
        String saved = savedInstanceState == null ? null : savedInstanceState.getString(STATE_PATH);
        if (!TextUtils.isEmpty(saved) && new File(saved).isDirectory()) {
            start = new File(saved);
        }
        showDir(start);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentDir != null) {
            outState.putString(STATE_PATH, currentDir.getAbsolutePath());
        }
    }

    @Override
    public void onBackPressed() {
        if (canGoUp()) {
            showDir(currentDir.getParentFile());
        } else {
            super.onBackPressed();
        }
    }

    private View buildContentView() {
        int pad = ScreenUtil.dip2px(12);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        pathText = new TextView(this);
        pathText.setPadding(pad, pad / 2, pad, pad / 2);
        pathText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        root.addView(pathText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(this);
        adapter = new FileAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onEntryClicked(adapter.getItem(position)));
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    /**
     * The shared storage when it can be read, else the app's own external files, else its
     * internal files.
     */
    private File findRootDir() {
        File external = Environment.getExternalStorageDirectory();
        if (external != null && external.isDirectory() && external.canRead()) {
            return external;
        }
        File appExternal = getExternalFilesDir(null);
        if (appExternal != null && appExternal.isDirectory()) {
            return appExternal;
        }
        return getFilesDir();
    }

    private boolean canGoUp() {
        return currentDir != null && !currentDir.equals(rootDir) && currentDir.getParentFile() != null
                && currentDir.getAbsolutePath().startsWith(rootDir.getAbsolutePath());
    }

    private void onEntryClicked(Entry entry) {
        if (entry == null) {
            return;
        }
        if (entry.parent) {
            showDir(currentDir.getParentFile());
        } else if (entry.file.isDirectory()) {
            showDir(entry.file);
        } else {
            Intent data = new Intent();
            data.setData(Uri.fromFile(entry.file));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Shows the folder: ".." first when there is a folder above, then the folders, then the
     * files, each by name regardless of case. Hidden entries (names starting with ".") are left
     * out; a folder that cannot be listed shows as empty.
     */
    private void showDir(File dir) {
        if (dir == null) {
            return;
        }
        currentDir = dir;
        pathText.setText(dir.getAbsolutePath());

        List<Entry> entries = new ArrayList<>();
        if (canGoUp()) {
            entries.add(new Entry(dir.getParentFile(), true));
        }
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            });
            for (File file : files) {
                if (!file.getName().startsWith(".")) {
                    entries.add(new Entry(file, false));
                }
            }
        }
        adapter.clear();
        adapter.addAll(entries);
        adapter.notifyDataSetChanged();
    }

    private static final class Entry {
        final File file;
        /** The ".." entry, standing for the folder above. */
        final boolean parent;

        Entry(File file, boolean parent) {
            this.file = file;
            this.parent = parent;
        }

        String name() {
            return parent ? PARENT_NAME : file.getName();
        }
    }

    /**
     * One line per entry: the folder icon or the file's icon, then the name.
     */
    private static final class FileAdapter extends ArrayAdapter<Entry> {

        FileAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1, android.R.id.text1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            Entry entry = getItem(position);
            if (entry != null) {
                view.setText(entry.name());
                int icon = entry.parent || entry.file.isDirectory() ? R.drawable.folder : FileIcons.smallIcon(entry.name());
                // Icons are drawn at a fixed size, whatever the drawable's own.
                Drawable drawable = ContextCompat.getDrawable(getContext(), icon);
                if (drawable != null) {
                    int size = ScreenUtil.dip2px(28);
                    drawable.setBounds(0, 0, size, size);
                }
                view.setCompoundDrawables(drawable, null, null, null);
                view.setCompoundDrawablePadding(ScreenUtil.dip2px(10));
            }
            return view;
        }
    }
}
