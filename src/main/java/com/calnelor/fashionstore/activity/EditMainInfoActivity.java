/*
 * Shows the signed-in user's nickname and avatar and lets them edit both before sending the
 * changes to the server. onCreate wires the views and calls initInfo, which fills them from the
 * locally stored UserInfo. Tapping the avatar opens a chooser that asks for a permission and then
 * starts the album or camera through PhotoUtil. The picked image comes back through
 * onActivityResult and is cropped, and the crop's path is kept in the static PhotoUtil.cachPath.
 * updateUserInfo reads that shared path to attach the image, and onDestroy deletes the file.
 */
package com.calnelor.fashionstore.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.UserInfo;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.PhotoUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.CustomProgress;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 编辑个人主要信息
 */
@SuppressLint("NewApi")
public class EditMainInfoActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Order matters: index 0 (album) and index 1 (camera) are matched by the which switch in
     * showChooseImageDialog.
     */
    private String[] photo_items = new String[]{"选择本地图片", "拍照"};
    private Button mBtnClearUser;

    EditText edit_nickname;
    ImageView edit_info_head;
    RelativeLayout edit_info_head_layout;
    /**
     * nickname is first taken from stored info and later overwritten from the text field on
     * submit; head_url is only used for the initial avatar display.
     */
    String nickname, head_url;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_main_info_layout);
        setPageTitle("账户信息");
        context = this;
        // Clears the static crop path so that an image left by an earlier visit is neither
        // uploaded by updateUserInfo nor deleted by onDestroy.
        PhotoUtil.cachPath = null;
        edit_nickname = (EditText) findViewById(R.id.edit_text_nikename);
        mBtnClearUser = (Button) findViewById(R.id.btn_clear_user);
        findViewById(R.id.submit_button).setOnClickListener(this);
        mBtnClearUser.setOnClickListener(this);
        edit_nickname.setOnClickListener(this);
        edit_nickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows whenever the field holds text. Deleting the last
                // character gives count 0 and length 0, so the button is hidden.
                if (count > 0 || edit_nickname.getText().length() > 0) {
                    mBtnClearUser.setVisibility(View.VISIBLE);
                } else {
                    mBtnClearUser.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edit_info_head = (ImageView) findViewById(R.id.edit_info_head);
        edit_info_head_layout = (RelativeLayout) findViewById(R.id.edit_info_head_layout);
        edit_info_head.setOnClickListener(this);
        edit_info_head_layout.setOnClickListener(this);
        edit_nickname.setOnClickListener(this);
        initInfo();
    }

    /**
     * When no UserInfo is stored, the views keep their layout defaults. An empty nickname leaves
     * the field untouched, but the avatar is always refreshed.
     */
    public void initInfo() {
        UserInfo info = UserInfoUtil.getUserInfo(context);
        if (info != null) {
            nickname = info.getNickname();
            head_url = info.getAvatar();
            if (!TextUtils.isEmpty(nickname)) {
                edit_nickname.setText(nickname);
                // Places the cursor after the last character so the user can keep typing at the
                // end.
                edit_nickname.setSelection(nickname.length());
            }
            setHeadImage(head_url);
        }
    }

    private void updateUserInfo() {
        nickname = edit_nickname.getText().toString();
        // Checks run in order: network first, then a non-empty nickname. Either failure shows a
        // toast and sends nothing.
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
        } else { //网络可用
            if (TextUtils.isEmpty(nickname)) {//昵称不可为空
                ToastUtil.show(getString(R.string.str_nickname_notallownull));
            } else {
                // With no stored user, the method returns silently, because the request needs the
                // user's token.
                final UserInfo user = UserInfoUtil.getUserInfo(context);
                if (user != null) {
                    // The progress dialog is dismissed in both callbacks below and again in
                    // onDestroy.
                    CustomProgress.show(context);
                    MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    requestBody.addFormDataPart("nickname", nickname);
                    // The image part is only added after a crop has produced PhotoUtil.cachPath.
                    // Otherwise only the nickname is sent.
                    if (!TextUtils.isEmpty(PhotoUtil.cachPath)) {
                        File file = new File(PhotoUtil.cachPath);
                        // Sends the file under the form field "images[]" with a generic image
                        // media type, using the file's own name.
                        requestBody.addFormDataPart("images[]", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
                    }
                    new RetroFitUtil<String>(context,
                            RetroFactory.getIstance().getService().updateUserInfo(user.getToken(), requestBody.build())).request(new ResponseListener<String>() {
                        @Override
                        public void onSuccess(String o) {
                            CustomProgress.dismiss();
                            // The screen closes only on success. On failure it stays open with the
                            // edits still in the views.
                            finish();
                        }

                        @Override
                        public void onFail(int code) {
                            CustomProgress.dismiss();
                        }
                    });
                }
            }
        }
    }

    private void setHeadImage(String headUrl) {
        if (!TextUtils.isEmpty(headUrl)) {
            // Shows the default head drawable while Glide loads, then center-crops the bitmap into
            // the avatar view.
            Glide.with(context).load(headUrl).asBitmap().placeholder(R.drawable.defaut_head).centerCrop().into(edit_info_head);
        } else {
            // Without a URL or path, the avatar is cleared rather than left showing an older
            // image.
            edit_info_head.setImageBitmap(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 处理相机和相册返回的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 31 crops PhotoUtil.cameraFile, 32 crops the file whose path is read from the
        // returned intent, and 33 shows the cropped result. Each does nothing unless resultCode is
        // RESULT_OK.
        switch (requestCode) {
            case 31:
                if (resultCode == RESULT_OK) {
                    try {
                        PhotoUtil.startPhotoZoom(PhotoUtil.cameraFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 32:
                if (resultCode == RESULT_OK) {
                    String photoPath = PhotoUtil.getPhotoPath(data);
                    PhotoUtil.startPhotoZoom(new File(photoPath));
                }
                break;

            case 33:
                if (resultCode == RESULT_OK) {
                    try {
                        String fileSrc = PhotoUtil.cachPath;
                        fileSrc = ("" + (new File(fileSrc))).replace("file:////", "");
                        setHeadImage(fileSrc);
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    /**
     * 显示选择图片的对话框
     */
    private void showChooseImageDialog() {
        // Shows a list dialog plus a cancel button. Selecting an item asks for the matching
        // permission, and the chosen app's result later arrives in onActivityResult.
        new AlertDialog.Builder(this)
                .setTitle("设置头像")
                .setItems(photo_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Album access is gated on the external-storage write permission.
                                // A refusal only shows a toast.
                                onPermissionRequests(Manifest.permission.WRITE_EXTERNAL_STORAGE, new BaseActivity.OnBooleanListener() {
                                    @Override
                                    public void onClick(boolean granted) {
                                        if (granted) {
                                            //从相册选取
                                            PhotoUtil.takePhotoForAlbum(EditMainInfoActivity.this);
                                        } else {
                                            ToastUtil.show("未打开相册权限");
                                        }
                                    }
                                });
                                break;
                            case 1:
                                // The camera path needs the CAMERA permission, and PhotoUtil
                                // starts the capture only once it is granted.
                                onPermissionRequests(Manifest.permission.CAMERA, new BaseActivity.OnBooleanListener() {
                                    @Override
                                    public void onClick(boolean granted) {
                                        if (granted) {
                                            // 启动相机程序
                                            PhotoUtil.takePhotoForCamera(EditMainInfoActivity.this);
                                        } else {
                                            ToastUtil.show("未打开相机权限");
                                        }
                                    }
                                });
                                break;
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }


    @Override
    public void onClick(View v) {
        // The avatar image and its surrounding layout both open the same chooser.
        switch (v.getId()) {
            case R.id.btn_clear_user:
                edit_nickname.setText("");
                break;
            case R.id.edit_info_head:
            case R.id.edit_info_head_layout:
                showChooseImageDialog();
                break;
            case R.id.submit_button:
                updateUserInfo();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key finishes this activity, and the event is still passed to the
                // superclass afterwards.
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 删除压缩和裁剪后的图片
        if (!TextUtils.isEmpty(PhotoUtil.cachPath)) {
            File file = new File(PhotoUtil.cachPath);
            file.delete();
        }
        // Closes any progress dialog still showing from an unfinished update request.
        CustomProgress.dismiss();

    }
}
