// Replacement for the file chooser library com.obsez.android.lib.filechooser (not served): only the
// members ReportActivity calls. It lists the files under the app's external files folder (and the
// folders below) whose path matches the regex; a pick calls onChoosePath(path, file).
package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class ChooserDialog {

    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    private Context context;
    private boolean dirOnly;
    private boolean allowHidden;
    private Pattern pattern;
    private Result result;
    private AlertDialog dialog;

    public ChooserDialog with(Context context) {
        this.context = context;
        return this;
    }

    public ChooserDialog withFilterRegex(boolean dirOnly, boolean allowHidden, String pattern) {
        this.dirOnly = dirOnly;
        this.allowHidden = allowHidden;
        this.pattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        return this;
    }

    public ChooserDialog withChosenListener(Result result) {
        this.result = result;
        return this;
    }

    public ChooserDialog build() {
        File root = context.getExternalFilesDir(null);
        final List<File> files = new ArrayList<>();
        // The whole tree is gathered once into one flat, sorted list of relative paths, unlike the
        // library's dialog, which shows one folder at a time and lets the user move between
        // folders.
        collect(root, files);
        Collections.sort(files);
        String[] names = new String[files.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = root.toURI().relativize(files.get(i).toURI()).getPath();
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(root.getPath())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        File file = files.get(which);
                        if (result != null) {
                            result.onChoosePath(file.getAbsolutePath(), file);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        return this;
    }

    private void collect(File dir, List<File> out) {
        File[] entries = dir == null ? null : dir.listFiles();
        if (entries == null) {
            return;
        }
        for (File f : entries) {
            if (!allowHidden && f.isHidden()) {
                continue;
            }
            if (f.isDirectory()) {
                if (dirOnly && (pattern == null || pattern.matcher(f.getPath()).matches())) {
                    out.add(f);
                }
                collect(f, out);
            } else if (!dirOnly && (pattern == null || pattern.matcher(f.getPath()).matches())) {
                out.add(f);
            }
        }
    }

    /** Shows the dialog made by build(). */
    public ChooserDialog show() {
        dialog.show();
        return this;
    }
}
