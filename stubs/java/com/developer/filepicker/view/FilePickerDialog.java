/*
 * Stand-in for com.developer.filepicker (TutorialsAndroid's FilePicker), which no registry
 * serves. The dialog itself is the one of com.github.angads25:filepicker (setTitle and show are
 * its own); this class takes the com.developer properties and listener and passes them on.
 */
package com.developer.filepicker.view;

import android.content.Context;

import com.developer.filepicker.controller.DialogSelectionListener;
import com.developer.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.utils.ExtensionFilter;

import java.io.File;
import java.lang.reflect.Field;

public class FilePickerDialog extends com.github.angads25.filepicker.view.FilePickerDialog {

    public FilePickerDialog(Context context, DialogProperties properties) {
        super(context, properties);
        applyHiddenFilesSetting(properties);
    }

    /**
     * The chosen paths of the underlying dialog are handed on to the given listener.
     */
    public void setDialogSelectionListener(final DialogSelectionListener listener) {
        super.setDialogSelectionListener(
            new com.github.angads25.filepicker.controller.DialogSelectionListener() {
                @Override
                public void onSelectedFilePaths(String[] files) {
                    listener.onSelectedFilePaths(files);
                }
            });
    }

    /**
     * The angads25 dialog always lists hidden files. Its file filter (the private field "filter"
     * of version 1.1.1) is swapped for one that also leaves them out unless show_hidden_files is
     * set. Should that field not be found, hidden files stay listed.
     */
    private void applyHiddenFilesSetting(final DialogProperties properties) {
        try {
            Field filter = com.github.angads25.filepicker.view.FilePickerDialog.class
                .getDeclaredField("filter");
            filter.setAccessible(true);
            filter.set(this, new ExtensionFilter(properties) {
                @Override
                public boolean accept(File file) {
                    if (!properties.show_hidden_files && file.getName().startsWith(".")) {
                        return false;
                    }
                    return super.accept(file);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
