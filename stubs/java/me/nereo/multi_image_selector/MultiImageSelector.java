/*
 * Stand-in for the multi_image_selector library (me.nereo.multi_image_selector), which no
 * registry serves. It keeps the library's call chain and intent extras; the picking itself is
 * done by MultiImageSelectorActivity of this folder.
 */
package me.nereo.multi_image_selector;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.util.ArrayList;

public class MultiImageSelector {

    private int mMaxCount = 9;
    private ArrayList<String> mOriginData;

    private MultiImageSelector() {
    }

    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector();
    }

    /**
     * This stand-in offers no camera entry, so only false (what the app passes) is honoured.
     */
    public MultiImageSelector showCamera(boolean show) {
        return this;
    }

    /**
     * Most images the user may tick.
     */
    public MultiImageSelector count(int count) {
        mMaxCount = count;
        return this;
    }

    /**
     * Several images may be ticked; this stand-in always works that way.
     */
    public MultiImageSelector multi() {
        return this;
    }

    /**
     * Paths ticked when the list opens.
     */
    public MultiImageSelector origin(ArrayList<String> images) {
        mOriginData = images;
        return this;
    }

    /**
     * Opens the picker. The chosen paths come back to onActivityResult with RESULT_OK under
     * MultiImageSelectorActivity.EXTRA_RESULT. Like the library, it does not open without the
     * permission to read the storage.
     */
    public void start(Activity activity, int requestCode) {
        if (activity.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(activity, "No permission to read the storage.",
                Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, mMaxCount);
        if (mOriginData != null) {
            intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST,
                mOriginData);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
