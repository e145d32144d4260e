/*
 * Holds picker settings on one shared instance and turns them into a system content chooser that
 * is launched for a result. The setters return the same singleton so calls can be chained, and
 * start reads all the flags at once to compose the intent. Because the instance is shared, flags
 * set by one caller stay in effect for the next caller unless that caller resets them. Of the
 * stored title and loader, only the title reaches the intent.
 */
package com.bi.mobile.plugins.imageVideoPicker.videoPicker;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片/视频选择：打开系统选择器，结果回到activity的onActivityResult(requestCode)
 */
public class DefineImagePicker {
    private static DefineImagePicker instance;
    private String title;
    private boolean showCamera;
    private boolean showImage;
    private boolean showVideo;
    /**
     * Defaults to a single selection; any value above 1 turns on multiple selection in start.
     */
    private int maxCount = 1;
    private GlideLoader imageLoader;

    /**
     * Creates the one shared instance on first use; the method is synchronized so two threads
     * cannot each create one.
     */
    public static synchronized DefineImagePicker getInstance() {
        if (instance == null) {
            instance = new DefineImagePicker();
        }
        return instance;
    }

    public DefineImagePicker setTitle(String title) {
        this.title = title;
        return this;
    }

    public DefineImagePicker showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public DefineImagePicker showImage(boolean showImage) {
        this.showImage = showImage;
        return this;
    }

    public DefineImagePicker showVideo(boolean showVideo) {
        this.showVideo = showVideo;
        return this;
    }

    public DefineImagePicker setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public DefineImagePicker setImageLoader(GlideLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    /**
     * Composes a GET_CONTENT intent from the flags, wraps it in a chooser, and launches it with
     * requestCode.
     */
    public void start(Activity activity, int requestCode) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        if (showImage && showVideo) {
            pick.setType("*/*");
            pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            pick.setType(showVideo ? "video/*" : "image/*");
        }
        // Only a boolean reaches the picker, so maxCount 9 and maxCount 2 both just allow multiple
        // selection; the exact cap is not passed on here.
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        Intent chooser = Intent.createChooser(pick, title);
        // Capture intents are offered as extra chooser entries next to the picker. With showCamera
        // on but neither image nor video set, the array is empty.
        if (showCamera) {
            List<Intent> cameras = new ArrayList<>();
            if (showImage) {
                cameras.add(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
            }
            if (showVideo) {
                cameras.add(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
            }
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameras.toArray(new Intent[0]));
        }
        activity.startActivityForResult(chooser, requestCode);
    }

    /**
     * Exposes the cap, which the intent itself does not carry.
     */
    public int getMaxCount() {
        return maxCount;
    }
}
