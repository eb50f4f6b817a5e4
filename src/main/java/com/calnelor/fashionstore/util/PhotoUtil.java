/*
 * Starts camera, gallery and crop activities for results, and keeps the last activity and output
 * files in static fields shared between calls. takePhotoForCamera or takePhotoForAlbum must run
 * first, because getPhotoPath and startPhotoZoom use the activity they stored.
 */
package com.calnelor.fashionstore.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照、相册选图与裁剪。请求码：31 拍照，32 相册，33 裁剪
 */
public class PhotoUtil {
    private static final int REQUEST_CODE_CAMERA = 31;
    private static final int REQUEST_CODE_ALBUM = 32;
    private static final int REQUEST_CODE_CROP = 33;

    /**
     * 裁剪后图片的路径
     */
    public static String cachPath;
    /**
     * 拍照保存的图片
     */
    public static File cameraFile;
    private static Activity activity;

    public static void takePhotoForCamera(Activity act) {
        activity = act;
        // A timestamped name gives each capture a new file in the external cache directory.
        cameraFile = new File(act.getExternalCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to cameraFile, so the result intent's data is not
        // needed.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        act.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    public static void takePhotoForAlbum(Activity act) {
        activity = act;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        act.startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    /**
     * 相册返回的图片路径
     */
    public static String getPhotoPath(Intent data) {
        Uri uri = data.getData();
        // File URIs give their path directly; other URIs are queried for the DATA column, and the
        // result is null when the cursor is null or empty.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 裁剪为正方形，结果保存到cachPath
     */
    public static void startPhotoZoom(File file) {
        // Each crop gets a new output file, and cachPath is replaced before the crop starts.
        cachPath = new File(activity.getExternalCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        intent.putExtra("crop", "true");
        // A 1:1 aspect with a 300x300 px output.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        // With return-data false the crop writes to EXTRA_OUTPUT instead of returning a bitmap in
        // the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cachPath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, REQUEST_CODE_CROP);
    }
}
