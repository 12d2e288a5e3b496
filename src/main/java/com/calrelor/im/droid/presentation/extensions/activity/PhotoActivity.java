/*
 * Shows one image full screen in a zoomable PhotoView and lets a long press save it to the device
 * album. newInstance passes the image path as an Intent extra, onCreate stores it and sets up the
 * long-press handler, and onResume loads it with GlideEngine, so the image is reloaded every time
 * the screen returns to the foreground. Saving first asks for write-storage permission through
 * XXPermissions, then confirms with a dialog, then copies the file on a background thread.
 */
package com.calrelor.im.droid.presentation.extensions.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.helper.SystemFoundationHelper;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.calrelor.im.droid.presentation.utilities.GlideEngine;
import com.netease.nim.uikit.common.ToastHelper;

import java.util.List;

public class PhotoActivity extends AppCompatActivity {

    public static final String TAG = "PhotoActivity";



    public static final String KEY_PATH = "path";




    /**
     * Image location from the intent; both loading and saving use it.
     */
    private            String             path;



    private PhotoView image;

    private static final String[] BASIC_PERMISSIONS = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    public static void newInstance(Context context, String path) {
        Intent intent = new Intent();
        intent.putExtra(KEY_PATH, path);
        intent.setClass(context, PhotoActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calrelor_activity_photo);
        path = getIntent().getStringExtra(KEY_PATH);


        image = (PhotoView) findViewById(R.id.image);
        image.setOnLongClickListener(v -> {
            // The save dialog appears only when every requested permission is granted; a partial
            // grant shows a toast instead.
            XXPermissions.with(this)
                    .permission(BASIC_PERMISSIONS)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (all) {
                                saveImageToGallery();
                            } else {
                                ToastHelper.showToast(PhotoActivity.this, R.string.permission_not_enough);
                            }
                        }


                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            ToastHelper.showToast(PhotoActivity.this, R.string.permission_fail);
                            // When the user chose never to be asked again, the permission settings
                            // page is opened for the denied permissions.
                            if (never) {
                                XXPermissions.startPermissionActivity(PhotoActivity.this, permissions);
                            }
                        }
                    });
            // Returning true consumes the long press.
            return true;
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        GlideEngine.createGlideEngine().loadImage(this,path,image);
    }

    final void saveImageToGallery() {
        new AlertDialog.Builder(this)
                .setTitle(AndroidKit.getString(R.string.save_image_title))
                .setMessage(AndroidKit.getString(R.string.save_image_tip))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // addPicToAlbum runs off the main thread, and no result is reported back
                        // to this screen.
                        new Thread(() -> {
                            SystemFoundationHelper.addPicToAlbum(path);
                        }).start();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }


}
