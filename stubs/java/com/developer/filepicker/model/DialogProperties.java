/*
 * Stand-in for com.developer.filepicker (TutorialsAndroid's FilePicker), which no registry
 * serves. It hands on to com.github.angads25:filepicker, whose DialogProperties has the same
 * public fields (selection_mode, selection_type, root, error_dir, offset, extensions) but not
 * show_hidden_files; that one is added here and honoured by this folder's FilePickerDialog.
 */
package com.developer.filepicker.model;

public class DialogProperties extends com.github.angads25.filepicker.model.DialogProperties {

    /**
     * Whether files and folders whose names start with "." are listed.
     */
    public boolean show_hidden_files;
}
