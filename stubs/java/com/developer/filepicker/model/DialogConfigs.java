/*
 * Stand-in for com.developer.filepicker (TutorialsAndroid's FilePicker), which no registry
 * serves. It hands on to com.github.angads25:filepicker, which has the same classes: the
 * constants the app uses (MULTI_MODE, FILE_SELECT, DEFAULT_DIR = "/mnt") are inherited from
 * there with the same names and values.
 */
package com.developer.filepicker.model;

public abstract class DialogConfigs extends com.github.angads25.filepicker.model.DialogConfigs {
}
