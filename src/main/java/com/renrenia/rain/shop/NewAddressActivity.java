/*
 * Runs a form for adding or editing a delivery address: consignee, mobile, province/city/district,
 * street, detail text and a default switch. The "flag" extra picks the mode, and edit mode fills
 * the form from the "bean" extra and fetches that area's streets. The area dialog drives three
 * linked wheels over a province tree parsed from an asset file. Confirming it stores the chosen
 * indices and requests the area's streets, which fill the list behind the street dialog. Save
 * validates the form, strips the label prefixes and posts to member/edit, delete posts to
 * member/remove, and both replies arrive in OnSuccessData by tag.
 */
package com.renrenia.rain.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.AddressBean;
import com.renrenia.rain.bean.CityBean;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.spinnerwheel.AbstractWheel;
import com.renrenia.rain.spinnerwheel.OnWheelChangedListener;
import com.renrenia.rain.spinnerwheel.OnWheelScrollListener;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.SharedPreferencesUtils;
import com.renrenia.rain.util.ToastUtil;
import com.renrenia.rain.view.SwitchView;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * 地址管理
 */
public class NewAddressActivity extends BaseActivity {

    /**
     * tv_area and tv_street show their values behind fixed prefixes. Save removes the first 5
     * characters of the area text and the first 3 of the street text, the lengths of "所在地区：" and
     * "街道：".
     */
    private TextView tv_area,tv_street,tv_contact,tv_save;
    private EditText et_name,et_address_detail,et_mobile;
    /**
     * Province tree: each province's subAddress holds cities, and each city's subAddress holds
     * districts, which may be empty. It is filled from assets the first time the area dialog
     * opens.
     */
    private List<CityBean> list = new ArrayList<CityBean>();
    /**
     * Streets of the currently chosen area, replaced by every findStreet reply and shown by the
     * street wheel.
     */
    public List<CityBean> listStreet = new ArrayList<CityBean>();
    /**
     * Indices 0..2 track the live province, city and district wheels. Indices 3..5 copy them when
     * the area dialog is confirmed, and save reads them in add mode.
     */
    private int[] area = new int[6];
    /**
     * Index into listStreet of the street currently under the street wheel.
     */
    private int position;
    /**
     * Sent as isDefault "1" or "0". It starts true, which matches the switch being turned on for a
     * new address.
     */
    private boolean isOpen = true;
    /**
     * Replaced in onCreate by the "bean" extra. It is read only when flag is nonzero, where the
     * area dialog also writes its area id.
     */
    private AddressBean adderssBean = new AddressBean();
    /**
     * 0 means add a new address; any other value means edit the passed bean.
     */
    private int flag;
    /**
     * Shared by the area and street dialogs and set to null when either is cancelled. showAreaDlg
     * opens only while it is null.
     */
    private Dialog alertDialog;
    private SwitchView switchView;
    /**
     * Created once, when the area list is first parsed. Later openings of the area dialog reuse
     * them through setList.
     */
    private CityAdapter adapter1;
    private CityAdapter adapter2;
    private CityAdapter adapter3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_new_address);
        adderssBean = (AddressBean) getIntent().getSerializableExtra("bean");
        flag = getIntent().getIntExtra("flag",0);
        initView();
    }

    private void initView() {
        // Edit mode gets a title with a "删除" action, which initData wires to the delete flow.
        if (flag==0)
            initTitle("添加收货地址");
        else
            initTitle("编辑收货地址","删除");

        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_street = (TextView) findViewById(R.id.tv_street);
        et_name = (EditText) findViewById(R.id.et_name);
        et_mobile = (EditText) findViewById(R.id.et_phone);
        et_address_detail = (EditText) findViewById(R.id.et_address_detail);
        tv_contact = (TextView) findViewById(R.id.tv_contact);
        switchView = (SwitchView) findViewById(R.id.switchView);
        tv_save = (TextView) findViewById(R.id.tv_save);

        // All four views report clicks to onClick below, which dispatches on the view id.
        tv_area.setOnClickListener(this);
        tv_street.setOnClickListener(this);
        tv_contact.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        initData();
    }

    private void initData() {
        if (flag!=0){
            if (adderssBean!=null){
                // The address is stored as "street|detail", the form save builds. The pipe is
                // escaped because split takes a regex. Any other number of parts puts the whole
                // address into the detail field and leaves the street label unchanged.
                String[] strings = adderssBean.address.split("\\|");
                TextView tv_right = (TextView) findViewById(R.id.tv_right);
                tv_right.setText("删除");
                tv_right.setVisibility(View.VISIBLE);
                tv_right.setOnClickListener(this);
                et_name.setText(adderssBean.consignee);
                et_mobile.setText(adderssBean.phone);
                // Carries the same 5-character prefix that save strips off again.
                tv_area.setText("所在地区："+adderssBean.area_name);
                if (strings.length==2){
                    tv_street.setText("街道："+strings[0]);
                    et_address_detail.setText(strings[1]);
                }else {
                    et_address_detail.setText(adderssBean.address);
                }
                // Only the string "1" counts as default. The switch is on when isOpen is true and
                // off otherwise, so it starts in step with isOpen.
                isOpen=adderssBean.is_default.equals("1");
                switchView.setState(isOpen?SwitchView.STATE_SWITCH_ON:SwitchView.STATE_SWITCH_OFF);
                // Loads the saved area's streets so the street dialog has choices. In edit mode
                // the reply leaves the street label alone.
                getAreaRequest(adderssBean.area);
            }
        }else {
            switchView.setState(SwitchView.STATE_SWITCH_ON);
        }

        // Keeps isOpen in step with the user's toggles, because save reads isOpen rather than the
        // switch.
        switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                isOpen=true;
            }

            @Override
            public void toggleToOff() {
                isOpen=false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_contact:
                // Picks a contact. The result comes back to onActivityResult with request code 1.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_area:
                showAreaDlg();
                break;
            case R.id.tv_street:
                // Area text of 5 characters or fewer is taken as the bare prefix with no area
                // chosen. "所在地区：" is exactly 5 characters.
                if (tv_area.getText().toString().length()<=5){
                    ToastUtil.showToast(this,"请选择所在地区后再选择街道!",Toast.LENGTH_SHORT);
                }else if (listStreet.size()==0){
                    ToastUtil.showToast(this,"未获取到街道信息！",Toast.LENGTH_SHORT);
                }else {
                    showStreetDlg();
                }
                break;
            case R.id.tv_save:
                if (isOK()){
                    // Example: "所在地区：广东省广州市天河区" becomes "广东省广州市天河区", and "街道：X" with detail "Room
                    // 1" becomes "X|Room 1". A street of "无" is sent as "无|Room 1".
                    String area_name = tv_area.getText().toString();
                    String address = tv_street.getText().toString();
                    if (flag==0){
                        // For a new address the area id comes from the snapshot area[3..5], taken
                        // when the area dialog was confirmed, not from the live wheel indices
                        // area[0..2]: the district, or the city when it has no districts.
                        CityBean city = list.get(area[3]).subAddress.get(area[4]);
                        newAddressRequest("",et_name.getText().toString().trim()
                                ,(city.subAddress.size() != 0 ? city.subAddress.get(area[5]) : city).id,
                                area_name.substring(5,area_name.length())
                                ,address.substring(3,address.length())+"|"+et_address_detail.getText().toString().trim(),
                                et_mobile.getText().toString().trim());
                    }else{
                        // In edit mode the id is adderssBean.area, which the area dialog replaces.
                        newAddressRequest(adderssBean.id,et_name.getText().toString().trim()
                                ,adderssBean.area,
                                area_name.substring(5,area_name.length())
                                ,address.substring(3,address.length())+"|"+et_address_detail.getText().toString().trim(),
                                et_mobile.getText().toString().trim());
                    }
                }
                break;
            case R.id.tv_right:
               // Asks for confirmation first. Only the confirm callback sends the delete request
               // for this bean's id.
               DialogUtil.showEditDlg(this, 1, new DialogUtil.deleteListener() {
                   @Override
                   public void Delete() {
                       deleteAddressRequest(adderssBean.id);
                   }
               });
                break;
        }
    }

    /**
     * 新增地址接口
     */
    private void newAddressRequest(String addressId,String consignee,String area,String area_name,String address,String phone) {
        // One request serves both modes: add passes an empty addressId and edit passes the bean's
        // id. The progress dialog opened here is closed in OnSuccessData. The parameters go
        // through EncryptionMap under the endpoint name before posting with tag 1.
        DialogUtil.showDlg(this);
        HashMap<String, String> param = new HashMap<String, String>();
        // The member id is the "userId" value kept in shared preferences.
        param.put("memberId", SharedPreferencesUtils.getInstance().getString("userId"));
        param.put("addressId", addressId);
        param.put("consignee", consignee);
        param.put("phone", phone);
        param.put("isDefault", isOpen?"1":"0");
        param.put("area", area);
        param.put("areaName", area_name);
        param.put("address", address);
        param = EncryptionMap.getInstance().encryptMaps(param, "member/edit");
        APIClient.getInstance().getAPIService(null).
                PostAPI("member/edit", param, new APICallback(this,1));
    }

    /**
     * 删除接口
     */
    private void deleteAddressRequest(String addressId) {
        DialogUtil.showDlg(this);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("addressId", addressId);
        param = EncryptionMap.getInstance().encryptMaps(param, "member/remove");
        // Tag 2 sends the reply to the delete branch of OnSuccessData.
        APIClient.getInstance().getAPIService(null).
                PostAPI("member/remove", param, new APICallback(this,2));
    }

    /**
     * 获取街道地址
     */
    private void getAreaRequest(String areaId) {
        DialogUtil.showDlg(this);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("areaId", areaId);
        param = EncryptionMap.getInstance().encryptMaps(param, "common/findStreet");
        // Passing CityBean.class lets the reply's data.list hold CityBean streets. Tag 3 sends it
        // to the street branch.
        APIClient.getInstance().getAPIService(CityBean.class).
                PostAPI("common/findStreet", param, new APICallback(this,3));
    }

    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        // Tags 1, 2 and 3 are save, delete and street lookup. RESULT_OK below lets the caller
        // refresh.
        DialogUtil.cancelDlg();
        if (tag==1){
            if (flag==0){
                ToastUtil.showToast(this,"地址添加成功！",Toast.LENGTH_LONG);
            }else {
                ToastUtil.showToast(this,"地址修改成功！",Toast.LENGTH_LONG);
            }
            setResult(RESULT_OK);
            // Closes the form once the result is set, so the caller gets RESULT_OK back.
            onBackPressed();
        }else if (tag==2){
            ToastUtil.showToast(this,"删除成功",Toast.LENGTH_SHORT);
            setResult(RESULT_OK);
            onBackPressed();
        }else {
            // The reply replaces the old streets. For a new address the first street is preselected
            // and position reset to 0, so the street dialog's index matches.
            if (apiResponse.data.list.size()>0){
                listStreet.clear();
                listStreet.addAll(apiResponse.data.list);
                if (flag==0){
                    tv_street.setText("街道："+listStreet.get(0).name);
                    position=0;
                }

            }else {
                // An empty reply leaves no street to pick and shows "无" as the street.
                listStreet.clear();
                tv_street.setText("街道：无");
                ToastUtil.showToast(this,"该区域无街道信息!",Toast.LENGTH_SHORT);
            }
        }
    }


    /**
     * Runs the checks in order, toasts the first one that fails and returns true only when every
     * check passes.
     */
    private boolean isOK() {
        boolean isOk = false;
        if (TextUtils.isEmpty(et_name.getText().toString())) {
            ToastUtil.showToast(this, "请填写收货人姓名", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(et_mobile.getText().toString())) {
            ToastUtil.showToast(this, "请填写收货人电话号码", Toast.LENGTH_SHORT);
        } else if (!et_mobile.getText().toString().matches("^(1([34578][0-9]))\\d{8}$")) {
            ToastUtil.showToast(this, "电话号码格式不正确!", Toast.LENGTH_SHORT);
        }  else if (tv_area.getText().toString().equals(getResources().getString(R.string.area))) {
            ToastUtil.showToast(this, "请选择所在地区", Toast.LENGTH_SHORT);
        } else if (tv_street.getText().toString().equals(getResources().getString(R.string.street))) {
            ToastUtil.showToast(this, "请选择街道", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(et_address_detail.getText().toString())) {
            ToastUtil.showToast(this, "请填写详细地址", Toast.LENGTH_SHORT);
        } else {
            isOk = true;
        }

        return isOk;
    }

    /**
     * 底部弹出对话框
     */
    public void showdialog() {
        // Builds a dialog pinned to the bottom and stretched to the screen width. The width is set
        // after show(). Callers then set the content view, and both of them switch outside-touch
        // cancelling back on.
        alertDialog = new Dialog(this, R.style.MyDialogStyle);
        Window window = alertDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dlganim);
        alertDialog.show();

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高

        int width = d.getWidth(); // 宽度
        alertDialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 街道对话框
     */
    public void showStreetDlg() {

        // Unlike showAreaDlg, this opens whatever alertDialog holds and replaces the reference.
        showdialog();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.getWindow().setContentView(R.layout.dlg_street);
        position = 0; // the new wheel starts on the first street

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                alertDialog = null;
            }
        });

        final AbstractWheel wheelview = (AbstractWheel) alertDialog.getWindow().findViewById(R.id.wheel);

        final TextView tv_sure = (TextView) alertDialog.getWindow().findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is kept current by both the change listener and the scroll-finished
                // listener, so the confirmed street is the one under the wheel.
                tv_street.setText("街道："+listStreet.get(position).name);
                alertDialog.cancel();
            }
        });

        wheelview.setVisibleItems(3); // 设置显示行数
        wheelview.setViewAdapter(new CityAdapter(this, listStreet));
        wheelview.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                position=newValue;
            }
        });

        wheelview.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                position=wheel.getCurrentItem();
            }
        });
    }


    /**
     * 地址对话框
     */
    public void showAreaDlg() {
        // The null guard stops a second area dialog while one is open. The cancel listener below
        // clears the field again.
        if (alertDialog==null){
            showdialog();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.getWindow().setContentView(R.layout.dlg_area);

            final AbstractWheel wheelview1 = (AbstractWheel) alertDialog.getWindow().findViewById(R.id.wheel1);
            final AbstractWheel wheelview2 = (AbstractWheel) alertDialog.getWindow().findViewById(R.id.wheel2);
            final AbstractWheel wheelview3 = (AbstractWheel) alertDialog.getWindow().findViewById(R.id.wheel3);

            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    alertDialog = null;
                }
            });

            final TextView tv_sure = (TextView) alertDialog.getWindow().findViewById(R.id.tv_sure);
            tv_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String qu = "";
                    String province = list.get(area[0]).name;
                    String city = list.get(area[0]).subAddress.get(area[1]).name;
                    // The area is the district, or the city itself when it has no districts.
                    CityBean picked = list.get(area[0]).subAddress.get(area[1]);
                    //判断是否为三级联动
                    if (picked.subAddress.size() != 0) {
                        picked = picked.subAddress.get(area[2]);
                        qu = picked.name;
                    }
                    // In edit mode the picked id replaces the bean's area, which save sends as the
                    // area parameter.
                    if (flag!=0){
                        adderssBean.area = picked.id;
                        tv_street.setText(R.string.street); // the old street belongs to the old area
                    }
                    // Fetches streets for the picked area. In add mode the reply preselects the
                    // first street.
                    getAreaRequest(picked.id);

                    // When the province and city names match, the name is shown only once.
                    if (province.equals(city)) {
                        province = "";
                    }
                    // Freezes the confirmed indices so that later wheel movement cannot change
                    // what save sends.
                    area[3] = area[0];
                    area[4]=area[1];
                    area[5] = area[2];
                    tv_area.setText(getResources().getString(R.string.area) + province + city + qu);
                    alertDialog.cancel();
                }
            });

            // The first opening parses the asset and builds the adapters. Later openings point
            // wheels 2 and 3 back at the first province's cities and districts. Both paths need
            // the first province to have a city, and adapter1 keeps pointing at list.
            if (list.size() == 0) {
                testJson(this);
                adapter1=new CityAdapter(this, list);
                adapter2=new CityAdapter(this, list.get(0).subAddress);
                adapter3=new CityAdapter(this, list.get(0).subAddress.get(0).subAddress);
            }else {
                adapter2.setList(list.get(0).subAddress);
                wheelview2.setViewAdapter(adapter2);
                adapter3.setList(list.get(0).subAddress.get(0).subAddress);
                wheelview3.setViewAdapter(adapter3);
            }
            // The wheels start on their first items, so the indices are reset to match.
            area[0] = 0;
            area[1] = 0;
            area[2] = 0;
            wheelview1.setVisibleItems(5); // 设置显示行数
            wheelview1.setViewAdapter(adapter1);

            wheelview2.setVisibleItems(5); // 设置显示行数
            wheelview2.setViewAdapter(adapter2);

            wheelview3.setVisibleItems(5); // 设置显示行数
            wheelview3.setViewAdapter(adapter3);

            // A new province reloads wheel 2 with its cities and wheel 3 with the districts of its
            // first city.
            wheelview1.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                    area[0] = newValue;
                    // A new adapter puts wheels 2 and 3 back on their first item, so the city and
                    // district indices go back to 0 with them.
                    area[1] = 0;
                    area[2] = 0;
                    adapter2.setList(list.get(newValue).subAddress);
                    wheelview2.setViewAdapter(adapter2);
                    adapter3.setList(list.get(newValue).subAddress.get(0).subAddress);
                    wheelview3.setViewAdapter(adapter3);
                }
            });

            // Repeats the same update from the item where the wheel settles.
            wheelview1.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(AbstractWheel wheel) {
                }

                @Override
                public void onScrollingFinished(AbstractWheel wheel) {
                    area[0] = wheel.getCurrentItem();
                    area[1] = 0;
                    area[2] = 0;
                    adapter2.setList(list.get(area[0]).subAddress);
                    wheelview2.setViewAdapter(adapter2);
                    adapter3.setList(list.get(area[0]).subAddress.get(0).subAddress);
                    wheelview3.setViewAdapter(adapter3);
                }
            });

            // A new city reloads wheel 3 with that city's districts and resets the district index.
            wheelview2.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                    area[1] = newValue;
                    area[2] = 0;
                    adapter3.setList(list.get(area[0]).subAddress.get(newValue).subAddress);
                    wheelview3.setViewAdapter(adapter3);
                }
            });

            wheelview2.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(AbstractWheel wheel) {
                }

                @Override
                public void onScrollingFinished(AbstractWheel wheel) {
                    area[1] = wheel.getCurrentItem();
                    area[2] = 0;
                    adapter3.setList(list.get(area[0]).subAddress.get(area[1]).subAddress);
                    wheelview3.setViewAdapter(adapter3);
                }
            });

            wheelview3.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                    area[2] = newValue;
                }
            });

            wheelview3.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(AbstractWheel wheel) {
                }

                @Override
                public void onScrollingFinished(AbstractWheel wheel) {
                    area[2] = wheel.getCurrentItem();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the contact pick started from tv_contact.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {

                    Uri contactData = data.getData();

                    // The picked contact's URI gives a cursor, which is moved to its first row
                    // before getContactPhone reads it.
                    Cursor c = managedQuery(contactData, null, null, null, null);

                    c.moveToFirst();

                    String phoneNum = getContactPhone(c);

                    et_mobile.setText(phoneNum);// 电话号码

                }

                break;

            default:

                break;

        }

    }

    /**
     * Reads HAS_PHONE_NUMBER on the contact row. If it is above zero, the method fills the name
     * field and then scans that contact's phone rows by contact id. It returns "" when there is no
     * number or no mobile, and that empty string then clears et_mobile.
     */
    private String getContactPhone(Cursor cursor) {
        int phoneColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER);
        int phoneNum = cursor.getInt(phoneColumn);
        String phoneResult = "";

        if (phoneNum > 0) {
            int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            int nameIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            // The name is filled in even when no mobile number turns up.
            et_name.setText(cursor.getString(nameIndex));
            String contactId = cursor.getString(idColumn);

            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);

            if (phones.moveToFirst()) {
                while (phones.isAfterLast() == false) {
                    int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int typeindex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    int phone_type = phones.getInt(typeindex);
                    String phoneNumber = phones.getString(index);
                    // Only Phone.TYPE_MOBILE numbers are taken. The last mobile wins, with spaces
                    // and hyphens removed.
                    switch (phone_type) {
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            phoneResult = phoneNumber.replaceAll(" ", "").replaceAll("-", "");
                            break;
                    }
                    phones.moveToNext();
                }
                if (!phones.isClosed()) {
                    phones.close();
                }
            }
        }
        return phoneResult;
    }


    public static final String ENCODING = "UTF-8";

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8. Any
     * exception is printed and "" is returned.
     */
    private String getFromAssets(Context context,String fileName){
        String result = "";
        try {
            InputStream in = context.getResources().getAssets().open(fileName);
            //获取文件的字节数
            int lenght = in.available();
            //创建byte数组
            byte[]  buffer = new byte[lenght];
            //将文件中的数据读到byte数组中
            in.read(buffer);
            in.close();
            result = EncodingUtils.getString(buffer, ENCODING);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Parses assets/json.txt into the province tree. The TypeToken supplies the generic
     * List<CityBean> type to Gson, and the parsed list replaces the list reference.
     */
    private void testJson(Context context){
        list.clear();
        String jsonData_city = getFromAssets(context, "json.txt");
        Gson gson = new Gson();
        Type type1 = new TypeToken<List<CityBean>>() {
        }.getType();
        list = gson.fromJson(jsonData_city, type1);
    }
}
