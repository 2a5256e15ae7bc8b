// Stand-in for PictureSelector (not served): the picker screen. Lists the jpg/jpeg/png files of the
// public Pictures folder as checkable rows, returns the ticked ones on confirm and, when asked,
// a smaller JPEG copy of each in the cache dir. The layout is built in code.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PictureSelectorActivity extends Activity {
    static final String EXTRA_MAX = "max_select_num";
    static final String EXTRA_MIN = "min_select_num";
    static final String EXTRA_COMPRESS = "compress";

    private final List<File> files = new ArrayList<>();
    private ListView list;
    private Button ok;
    private int max;
    private int min;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        max = getIntent().getIntExtra(EXTRA_MAX, 9);
        min = getIntent().getIntExtra(EXTRA_MIN, 0);
        // Only files directly in this folder are listed, not subfolders or other storage, whereas
        // the real picker queries the device's media store.
        File[] all = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (all != null) {
            for (File f : all) {
                String n = f.getName().toLowerCase(Locale.ROOT);
                if (f.isFile() && (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png"))) {
                    files.add(f);
                }
            }
        }
        Collections.sort(files);
        List<String> names = new ArrayList<>();
        for (File f : files) {
            names.add(f.getName());
        }
        boolean single = max == 1;
        list = new ListView(this);
        list.setChoiceMode(single ? AbsListView.CHOICE_MODE_SINGLE : AbsListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, names));
        // A tap past the maximum silently unticks the tapped row; no message tells the user why.
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (list.getCheckedItemCount() > max) {
                list.setItemChecked(position, false);
            }
            update();
        });
        ok = new Button(this);
        ok.setOnClickListener(v -> confirm());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        update();
    }

    private void update() {
        int n = list.getCheckedItemCount();
        ok.setText("确定(" + n + "/" + max + ")");
        ok.setEnabled(n >= min);
    }

    private void confirm() {
        boolean compress = getIntent().getBooleanExtra(EXTRA_COMPRESS, false);
        SparseBooleanArray checked = list.getCheckedItemPositions();
        ArrayList<LocalMedia> result = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            if (checked != null && checked.get(i)) {
                String path = files.get(i).getPath();
                result.add(compress ? compress(path, i) : new LocalMedia(path, null));
            }
        }
        setResult(RESULT_OK, new Intent().putExtra(PictureSelector.EXTRA_RESULT, result));
        finish();
    }

    // Decodes at a power-of-two sample size (long side at most 1280 px) and saves JPEG quality 60.
    // A file that cannot be decoded or written comes back uncompressed, its own path as the copy.
    private LocalMedia compress(String path, int i) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        o.inSampleSize = 1;
        while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > 1280) {
            o.inSampleSize *= 2;
        }
        o.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, o);
        if (bitmap == null) {
            return new LocalMedia(path, path);
        }
        File out = new File(getCacheDir(), "picture_" + System.currentTimeMillis() + "_" + i + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
        } catch (IOException e) {
            return new LocalMedia(path, path);
        } finally {
            bitmap.recycle();
        }
        return new LocalMedia(path, out.getPath());
    }
}
