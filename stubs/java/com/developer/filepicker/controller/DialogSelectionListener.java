/*
 * Stand-in for com.developer.filepicker (TutorialsAndroid's FilePicker), which no registry
 * serves. This folder's FilePickerDialog passes on to it the selection made in the
 * com.github.angads25:filepicker dialog.
 */
package com.developer.filepicker.controller;

public interface DialogSelectionListener {

    /**
     * Called with the absolute paths of the chosen files when the user confirms the selection.
     */
    void onSelectedFilePaths(String[] files);
}
