/*
 * Adds a new delivery address or edits an existing one, chosen by whether an AddressInfo arrives
 * in the intent extra "address". In edit mode onCreate fills the form, shows the delete button and
 * sets the default switch from the stored flag; the later edit request and the delete request both
 * use that object's id. The region comes only from a popup picker, which writes the province, city
 * and district fields. The other text fields are read when the save button is tapped, then
 * editAddress validates everything and sends an add or edit request. On success the saved address
 * is returned to the caller under the same "address" key. Delete goes through a confirm dialog to
 * delAddress and returns RESULT_OK with no data.
 */
package com.calnelor.fashionstore.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.AddressInfo;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.AddressPickerView;
import com.calnelor.fashionstore.view.CustomProgress;

/**
 * 添加地址
 *
 */

public class EditAddressActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * et_input_code holds the contact phone number; its text is read into contact_phone on save.
     */
    private EditText et_input_code,et_input_address_more ,et_input_name;
    private TextView et_input_address,rightbutton;

    private InputMethodManager inputMethodManager;
    private Context context;
    AddressInfo info;
    View addressSwitch;
    /**
     * These strings are the values submitted. The region parts are set only by the prefill or the
     * picker; address, phone and name are copied from the inputs on each save tap. is_default is
     * "1" for a default address and "0" otherwise.
     */
    String province = "", city = "", district = "",address="",contact_phone="",is_default="0",zip="",contact_name="";
    private Button  btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editaddress_setting);
        context = this;
        // Null means add mode: the form stays empty, the delete button stays hidden and
        // editAddress takes the add branch.
        info  = (AddressInfo) getIntent().getSerializableExtra("address");
        setPageTitle("编辑地址");
        initView();
        if (info!=null){
            et_input_name.setText(info.getContact_name());
            et_input_address_more.setText(info.getAddress());
            province =info.getProvince();
            city = info.getCity();
            district = info.getDistrict();
            // The region text is the three parts joined by single spaces, the same format the
            // picker writes.
            et_input_address.setText(province+" "+city+" "+district);
            et_input_code.setText(info.getContact_phone());
            // The delete button is shown only when an existing address is being edited.
            rightbutton.setVisibility(View.VISIBLE);
            if ("1".equals(info.getIs_default())){
                addressSwitch.setSelected(true);
                addressSwitch.setBackgroundResource(R.drawable.account_onbind_background);
                is_default = "1";
            }else{
                addressSwitch.setSelected(false);
                addressSwitch.setBackgroundResource(R.drawable.unbind_background);
                is_default="0";
            }
        }
    }

    private void initView() {
        findViewById(R.id.back_button).setOnClickListener(this);
        rightbutton = (TextView) findViewById(R.id.right_button);
        findViewById(R.id.right_button).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        addressSwitch = findViewById(R.id.bind_switch);
        addressSwitch.setOnClickListener(this);
        et_input_address = (TextView) findViewById(R.id.et_input_address);
        et_input_address_more = (EditText) findViewById(R.id.et_input_address_more);
        et_input_code = (EditText) findViewById(R.id.et_input_code);
        et_input_name = (EditText) findViewById(R.id.et_input_name);
        et_input_address.setOnClickListener(this);
        btn_next = (Button) findViewById(R.id.btn_next);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:// 返回
                finish();
                break;
            case R.id.bind_switch: // 1开启 0关闭
                // The switch's selected state is the source of truth; is_default and the
                // background are flipped together with it so all three stay in step.
                if (addressSwitch.isSelected()) {
                    addressSwitch.setSelected(false);
                    is_default = "0";
                    addressSwitch.setBackgroundResource(R.drawable.unbind_background);
                } else {
                    addressSwitch.setSelected(true);
                    is_default = "1";
                    addressSwitch.setBackgroundResource(R.drawable.account_onbind_background);
                }
                break;
            case R.id.btn_next:// 添加地址
                // The inputs are read at tap time, so corrections made after a failed or rejected
                // submit are picked up by the next tap.
                address = et_input_address_more.getText().toString();
                contact_phone = et_input_code.getText().toString();
                contact_name = et_input_name.getText().toString();
                editAddress();
                break;
            case R.id.et_input_address:// 所在地区
                // The keyboard is closed before the picker covers the screen; any view in the
                // window can supply the window token for this.
                setKeyboardState(et_input_name,false);
                showAddressPickerPop();
                break;
            case R.id.right_button:
                showDeldialog();
                break;
            default:
                break;
        }
    }
    //没有传入地址时添加, 否则编辑
    private void editAddress() {
        // The checks run in order and only the first failing one shows its message; nothing is
        // sent unless every field is non-empty and the network is available.
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
        }else  if (TextUtils.isEmpty(contact_phone)) {
            ToastUtil.show("手机号不能为空");
        }else  if (TextUtils.isEmpty(contact_name)) {
            ToastUtil.show("收件人不能为空");
        }else  if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(district)) {
            ToastUtil.show("所在地区不能为空");
        }else if (TextUtils.isEmpty(address)) {
            ToastUtil.show("详细地址不能为空");
        }else {
            CustomProgress.show(this);
            // The button stays disabled while the request runs to block duplicate submits. onFail
            // and an empty answer re-enable it.
            btn_next.setClickable(false);
                    // info decides the request: without it AddAddress creates a record, with it
                    // EditAddress updates the record identified by info.getId().
                    if (info == null) {
                        new RetroFitUtil<AddressInfo>(this, RetroFactory.getIstance().getService().AddAddress(UserInfoUtil.getUserToken(context), province, city, district, address, contact_name, contact_phone, is_default)).request(new ResponseListener<AddressInfo>() {

                            @Override
                            public void onSuccess(AddressInfo o) {
                                CustomProgress.dismiss();
                                if (o != null) {
                                    Intent intent = new Intent();
                                    intent.putExtra("address", o);
                                    // The caller gets the saved AddressInfo under
                                    // the same "address" key used for input.
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    btn_next.setClickable(true);
                                }
                            }

                            @Override
                            public void onFail(int code) {
                                CustomProgress.dismiss();
                                btn_next.setClickable(true);
                            }
                        });
                    }else{
                        new RetroFitUtil<AddressInfo>(this, RetroFactory.getIstance().getService().EditAddress(UserInfoUtil.getUserToken(context),info.getId(), province, city, district, address, contact_name, contact_phone, is_default)).request(new ResponseListener<AddressInfo>() {
                            @Override
                            public void onSuccess(AddressInfo o) {
                                CustomProgress.dismiss();
                                if (o != null) {
                                    Intent intent = new Intent();
                                    intent.putExtra("address", o);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    btn_next.setClickable(true);
                                }
                            }

                            @Override
                            public void onFail(int code) {
                                btn_next.setClickable(true);
                                CustomProgress.dismiss();
                            }
                        });
                    }

        }
    }
    //删除收货地址
    private void delAddress() {
        // Acts only in edit mode, since there is no id to delete otherwise; the delete button is
        // also hidden in add mode.
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
        }else  if(info!=null){
            CustomProgress.show(this);
            new RetroFitUtil<String>(this, RetroFactory.getIstance().getService().DeleteAddress(UserInfoUtil.getUserToken(context), info.getId())).request(new ResponseListener<String>() {

                @Override
                public void onSuccess(String o) {
                    CustomProgress.dismiss();
                    ToastUtil.show("删除地址成功");
                    // Unlike a save, this result carries no intent, so the caller gets no
                    // "address" extra.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFail(int code) {
                    CustomProgress.dismiss();
                }
            });
        }
    }
    /**
     * 显示或隐藏键盘
     */
    private void setKeyboardState(View v, boolean show) {
        // The manager is looked up lazily on first use and kept for the show path.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }

        if (show) {
            v.requestFocus();
            inputMethodManager.showSoftInput(v, 0);
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard open if the user explicitly forced it to show.
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // 删除确认对话框
    private void showDeldialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_fragment_layout, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(EditAddressActivity.this);
        builder.setView(view);
        // The dialog is final so both button listeners can close it.
        final android.app.AlertDialog dialog = builder.create();
        TextView content = (TextView) view.findViewById(R.id.dialog_content);
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The delete request runs independently of the dialog, so cancelling the dialog
                // right after does not stop it.
                delAddress();
                dialog.cancel();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        content.setText("确认删除该地址?");
        dialog.show();
    }

    /**
     * 地址选择
     */
    private void showAddressPickerPop() {
        // The popup fills the screen; the picker sits inside it and the rest acts as a dimmed area
        // that closes it on tap.
        final PopupWindow popupWindow = new PopupWindow(EditAddressActivity.this);
        final View rootView = LayoutInflater.from(EditAddressActivity.this).inflate(R.layout.pop_address_picker, null, false);
        rootView.findViewById(R.id.tvSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button only closes the popup; the region fields change only through
                // onSureClick.
                popupWindow.dismiss();
            }
        });
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A finger lifted above the picker's top edge closes the popup. For example, with
                // the picker top at 600 px, lifting at y=300 dismisses it and lifting at y=700
                // does not. Returning true consumes every touch on the root.
                int height = rootView.findViewById(R.id.apvAddress).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });

        ((AddressPickerView) rootView.findViewById(R.id.apvAddress)).setOnAddressPickerSure(new AddressPickerView.OnAddressPickerSureListener() {
            @Override
            public void onSureClick(String provincestr, String citystr, String districtstr) {
                // These three fields are what editAddress checks and submits, so a region counts
                // as chosen only after this confirm.
                province = provincestr;
                city = citystr;
                district = districtstr;
                et_input_address.setText(province + " " + city + " " + district);
                popupWindow.dismiss();
            }
        });

        popupWindow.setContentView(rootView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup take touches and the back key, so back closes it rather than
        // the activity.
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.Popupwindow);
        // A translucent dark background over the full-size popup dims the form behind it.
        ColorDrawable dws = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dws);
        // Shown at the bottom centre of the window; with full width and height it covers the whole
        // screen.
        popupWindow.showAtLocation(et_input_address,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
