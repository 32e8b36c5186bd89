// Stand-in for MultiImageSelector's picker screen: a small working image picker built in code. It
// lists image files on the device (MediaStore Images plus files under the public Pictures and DCIM
// folders), lets the user tick up to the requested count (optionally adding a camera shot), and
// answers RESULT_OK with the ticked paths as a String ArrayList under EXTRA_RESULT
// ("select_result"). Back answers RESULT_CANCELED. Needs a manifest <activity> entry.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class MultiImageSelectorActivity extends Activity {
    public static final String EXTRA_RESULT = "select_result";
    static final String EXTRA_COUNT = "max_select_count";
    static final String EXTRA_SHOW_CAMERA = "show_camera";
    static final String EXTRA_ORIGIN = "default_list";
    private static final int REQUEST_CAMERA = 1;
    private static final int MAX_FILES = 5000;

    private final ArrayList<String> paths = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView list;
    private Button done;
    private int limit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        limit = Math.max(0, getIntent().getIntExtra(EXTRA_COUNT, 9));
        ArrayList<String> origin = getIntent().getStringArrayListExtra(EXTRA_ORIGIN);

        Set<String> found = new LinkedHashSet<>();
        // Every origin path is put in the list, even one that neither the media store nor the
        // folder walk finds, whereas the library's grid shows only images from the media store.
        if (origin != null) found.addAll(origin);
        queryMediaStore(found);
        for (String dir : new String[] {Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM}) {
            walk(Environment.getExternalStoragePublicDirectory(dir), found, 0);
        }
        paths.addAll(found);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false)) {
            Button camera = new Button(this);
            camera.setText("拍照");
            camera.setOnClickListener(v -> {
                try {
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                } catch (RuntimeException e) {
                    Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
                }
            });
            root.addView(camera, new LinearLayout.LayoutParams(-1, -2));
        }
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<String>(this, 0, paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row shows only the file name and its folder as text, with no thumbnail,
                // unlike the library's grid of image previews.
                CheckedTextView row = (CheckedTextView) convertView;
                if (row == null) {
                    row = new CheckedTextView(parent.getContext());
                    int pad = (int) (12 * getResources().getDisplayMetrics().density);
                    row.setPadding(pad, pad, pad, pad);
                    TypedValue mark = new TypedValue();
                    if (getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, mark, true)
                            && mark.resourceId != 0) {
                        row.setCheckMarkDrawable(mark.resourceId);
                    }
                }
                File f = new File(getItem(position));
                row.setText(f.getName() + "\n" + f.getParent());
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            if (list.isItemChecked(position) && checkedPaths().size() > limit) {
                list.setItemChecked(position, false);
                Toast.makeText(this, "最多选择 " + limit + " 张图片", Toast.LENGTH_SHORT).show();
            }
            updateDone();
        });
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1f));
        done = new Button(this);
        done.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, checkedPaths()));
            finish();
        });
        root.addView(done, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);

        if (origin != null) {
            for (String p : origin) {
                int i = paths.indexOf(p);
                if (i >= 0 && checkedPaths().size() < limit) list.setItemChecked(i, true);
            }
        }
        updateDone();
    }

    /** Ticked paths in list order. */
    ArrayList<String> checkedPaths() {
        ArrayList<String> out = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; checked != null && i < checked.size(); i++) {
            if (checked.valueAt(i) && checked.keyAt(i) < paths.size()) out.add(paths.get(checked.keyAt(i)));
        }
        return out;
    }

    private void updateDone() {
        done.setText(String.format(Locale.ROOT, "完成 (%d/%d)", checkedPaths().size(), limit));
    }

    private void queryMediaStore(Set<String> found) {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext() && found.size() < MAX_FILES) {
                String p = c.getString(0);
                if (p != null && new File(p).isFile()) found.add(p);
            }
        } catch (RuntimeException e) {
            // no permission or no media provider: the folder walk below still runs
        }
    }

    private static void walk(File dir, Set<String> found, int depth) {
        File[] files = dir == null || depth > 4 ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (found.size() >= MAX_FILES) return;
            if (f.isDirectory()) {
                if (!f.getName().startsWith(".")) walk(f, found, depth + 1);
            } else if (f.getName().toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png|gif|webp|bmp|heic)")) {
                found.add(f.getAbsolutePath());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null) return;
        // No output file is given to the camera, so only the small preview bitmap that Android
        // returns under "data" is saved; the library hands the camera a file so that it gets the
        // full-size photo.
        Object shot = data.getExtras() == null ? null : data.getExtras().get("data");
        if (!(shot instanceof Bitmap)) return;
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = getFilesDir();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            ((Bitmap) shot).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            Toast.makeText(this, "保存照片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> keep = checkedPaths();
        paths.add(0, file.getAbsolutePath());
        if (keep.size() < limit) keep.add(file.getAbsolutePath());
        list.clearChoices();
        adapter.notifyDataSetChanged();
        for (String p : keep) list.setItemChecked(paths.indexOf(p), true);
        updateDone();
    }
}
