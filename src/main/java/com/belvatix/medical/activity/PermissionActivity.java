/*
 * Asks the user for camera or storage/media access, showing only the explanation rows that the
 * "target" extra selects. Tapping a checkbox requests the permission that suits the device's
 * Android level, unless it is already granted. Two result callbacks, registered in onCreate,
 * handle the answer. Either callback opens the app's system settings page when a denied permission
 * will no longer show a rationale, then finishes the activity.
 */
package com.belvatix.medical.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.belvatix.medical.utils.CommonUtil;

public class PermissionActivity extends BaseActivity implements View.OnClickListener {
    public final String CAMERA = Manifest.permission.CAMERA;
    public final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * The suffixes match the Android API levels that use these permissions: READ_MEDIA_IMAGES from
     * 33, and READ_MEDIA_VISUAL_USER_SELECTED added to it from 34.
     */
    public final String STORAG33 = Manifest.permission.READ_MEDIA_IMAGES;
    public final String STORAG34 = Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED;
    private RelativeLayout layout;
    CheckBox cb_storag, cb_camera;
    Button btn_certain;

    String permissionTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        permissionTarget = getIntent().getStringExtra("target");
        // "camera" shows only the camera row and "storage" only the storage row. Any other
        // non-null value shows both rows. A missing extra leaves the layout's own visibility
        // unchanged.
        if (permissionTarget != null) {
            if (permissionTarget.equals("camera")) {
                findViewById(R.id.rl_camera).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_storage).setVisibility(View.GONE);
            } else if (permissionTarget.equals("storage")) {
                findViewById(R.id.rl_storage).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_camera).setVisibility(View.GONE);
            } else {
                findViewById(R.id.rl_camera).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_storage).setVisibility(View.VISIBLE);
            }
        }

        layout = findViewById(R.id.permission_layout);
        // Sizes the root layout to the mWidth and mHeight fields inherited from BaseActivity.
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        layoutParams.height = mHeight;
        layoutParams.width = mWidth;
        layout.setLayoutParams(layoutParams);
        cb_storag = findViewById(R.id.permission_storage_ischeck);
        cb_camera = findViewById(R.id.permission_camera_ischeck);
        btn_certain = findViewById(R.id.permission_certain);
        cb_storag.setOnClickListener(this);
        cb_camera.setOnClickListener(this);
        btn_certain.setOnClickListener(this);
        // Result launchers must be registered before the activity reaches STARTED, so both are
        // created here in onCreate and not in onClick.
        launcher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            if (!isGranted) {
                if (permissionTarget != null) {
                    if (permissionTarget.equals("camera")) {
                        // After a denial, a false rationale usually means the user chose not to be
                        // asked again, so the app's settings page is opened for a manual grant.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, CAMERA)) {
                            CommonUtil.ShowToast(mContext, getString(R.string.camera_setting));
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    } else {
                        // For any non-camera target, settings opens unless all three storage
                        // permissions would show a rationale. A permission that was never
                        // requested reports no rationale, which keeps this condition true.
                        if (!(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_IMAGES) && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED))) {
                            CommonUtil.ShowToast(mContext, getString(R.string.storage_permission));
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    }
                }
            }
            // The activity closes after every answer, granted or denied, so each visit handles one
            // request.
            finish();
        });
        multipleLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
            // Each result entry is checked on its own. Every denied permission without a rationale
            // shows the storage toast and starts the settings page.
            result.forEach((permission, isGranted) -> {
                if (isGranted) {
                    System.out.println(permission + " granted.");
                } else {
                    System.out.println(permission + " denied.");
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        System.out.println("Show rationale for " + permission);
                        CommonUtil.ShowToast(mContext, getString(R.string.storage_permission));
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }
            });
            finish();
        });
    }

    /**
     * Single-permission launcher, used for camera, for READ_MEDIA_IMAGES on API 33 and for
     * WRITE_EXTERNAL_STORAGE below it.
     */
    ActivityResultLauncher<String> launcher;
    private ActivityResultLauncher<String[]> multipleLauncher;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.permission_storage_ischeck:
                // On API 34 and above, images and user-selected access are requested together
                // unless partial access is already held. If the check finds the permission
                // granted, nothing is launched and the activity stays open.
                if (Build.VERSION.SDK_INT >= 34) {
                    if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) != PackageManager.PERMISSION_GRANTED) {
                        multipleLauncher.launch(new String[]{
                                Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                        });
                    }

                } else if (Build.VERSION.SDK_INT >= 33) {
                    // API 33 requests READ_MEDIA_IMAGES; older versions fall through to
                    // WRITE_EXTERNAL_STORAGE.
                    if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                        launcher.launch(STORAG33);
                    }
                } else {
                    if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        launcher.launch(STORAGE);
                }
                break;
            case R.id.permission_camera_ischeck:
                // When camera permission is already granted, no request is made and the screen
                // remains until dismissed.
                if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    launcher.launch(CAMERA);
                break;
        }
    }

}
