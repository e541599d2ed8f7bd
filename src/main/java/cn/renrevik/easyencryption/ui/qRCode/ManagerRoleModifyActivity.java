/*
 * An Android screen for editing or deleting one role record for a user. The record comes in as
 * JSON in the intent extra "data" and is handed to the list adapter. Two requests, both keyed by
 * the organisation id of the stored user, load role names and named parameter values. Tapping rows
 * 2, 3 or 4 opens a single-choice picker built from those lists. The picked value is written back
 * into the adapter's record through createNewTask, which uses the row stored in position. The sure
 * view sends the edited record, the back view sends a delete request, and each closes the screen
 * on success.
 */
package cn.renrevik.easyencryption.ui.qRCode;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.qRCode.QRRoleInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.callback.OnCreateNewTask;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.ui.adapter.qRcode.ManagerRoleBaseModifyAdapter;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.LocationUtils;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.Utils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Three listener roles meet here: button clicks from the two views, row taps from the adapter, and
 * picked values arriving through OnCreateNewTask.
 */
public class
ManagerRoleModifyActivity extends QrBaseActivity implements View.OnClickListener, OnItemClickListener, OnCreateNewTask {

    private static final String TAG = ManagerRoleModifyActivity.class.getSimpleName();

    private View contentView;

    private RecyclerView recycler_user_info;
    private ManagerRoleBaseModifyAdapter managerRoleBaseAdapter;
    /**
     * Parsed from the intent. deletUser reads its ids from this field, while modifyUser reads from
     * the adapter's getQrRoleInfo().
     */
    private QRRoleInfo qrRoleInfo;
    /**
     * Each entry pairs a parameter name with a value. onItemClick filters this list by name to
     * build the picker choices for rows 3 and 4.
     */
    private List<QRRoleInfo> qrRoleInfos = new ArrayList<>();
    /**
     * Role names in server order, with duplicates kept. Nothing clears this list or qrRoleInfos;
     * they are only appended to, once per createContentView.
     */
    private List<String> roles = new ArrayList<>();
    /**
     * Set by onItemClick and read later by createNewTask when the picker returns, so the row that
     * was tapped decides which field the picked value updates.
     */
    private int position;


    @Override
    protected View createContentView(ViewGroup parent) {
        Log.d(TAG, "createContentView()");
        // Passing a non-null parent makes inflate attach the layout and return the parent, so
        // contentView is the container and later lookups search inside it.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_qrcode_manager_role_modify, parent);

        contentView.findViewById(R.id.sure).setOnClickListener(this);
        contentView.findViewById(R.id.back).setOnClickListener(this);

        LinearLayoutManager myLayoutManager = new LinearLayoutManager(this);
        recycler_user_info = contentView.findViewById(R.id.recycler_user_info);
        managerRoleBaseAdapter = new ManagerRoleBaseModifyAdapter(this, this);
        recycler_user_info.setLayoutManager(myLayoutManager);
        recycler_user_info.setAdapter(managerRoleBaseAdapter);

        // getString returns the JSON text. The adapter gets the parsed result even when it is
        // null; the null check only gates logging.
        qrRoleInfo = GSonUtil.createGSon().fromJson(getIntent().getExtras().getString("data"), QRRoleInfo.class);

        if (qrRoleInfo != null) {
            Log.d(TAG, "qrRoleInfo =" + qrRoleInfo);
        }
        managerRoleBaseAdapter.setQrRoleInfo(qrRoleInfo);


        // Both requests run asynchronously and their responses may arrive in either order. Until
        // they do, the picker lists are empty, so an early tap shows no choices.
        getRoles();
        getRoleParams();
        return contentView;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("\u89d2\u8272\u4fee\u6539");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");

    }



    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the location-update listener from the shared LocationUtils instance when the
        // screen is torn down.
        LocationUtils.getInstance(this).removeLocationUpdatesListener();

    }

    @Override
    public void onClick(View view) {
        // Ids other than sure and back are ignored.
        switch (view.getId()) {
            case R.id.sure:
                modifyUser();
                break;
            case R.id.back:
                deletUser();
                break;
        }
    }

    /**
     * Fills roles from the resultObj array. Each element is parsed as a QRRoleInfo and only its
     * role name is kept. If isSuccess is false or the request errors, the list stays as it was. A
     * JSONException is printed, and names added before it stay in the list.
     */
    private void getRoles() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {

            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String message) {
                if (isSuccess) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");

                        for (int i = 0; i < jsonArray.length(); i++) {
                           QRRoleInfo qrRoleInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), QRRoleInfo.class);
                           roles.add(qrRoleInfo.getRole_name());

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        Map<String, String> params = new HashMap<>();
        // The organisation id comes from the user JSON saved in shared preferences under
        // QRUserInfo.localStorageKey.
        String infoString = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);

        QRUserInfo info = GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class);

        params.put("orgid", info.getOrgid());

        volleyUtil.getFromServiceByString(params, "http://203.0.113.1:9001/api/TransregionalBusiness/Getroleslist","\u6b63\u5728\u52a0\u8f7d...", this, true, true);
    }

    /**
     * Same request pattern as getRoles, but the whole parsed objects are kept so onItemClick can
     * match on parameter name and value.
     */
    private void getRoleParams() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {

            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String message) {
                if (isSuccess) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            QRRoleInfo qrRoleInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), QRRoleInfo.class);
                            qrRoleInfos.add(qrRoleInfo);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        Map<String, String> params = new HashMap<>();
        String infoString = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);

        QRUserInfo info = GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class);

        params.put("orgid", info.getOrgid());

        volleyUtil.getFromServiceByString(params, "http://203.0.113.1:9001/api/TransregionalBusiness/GetsUserRoleParameters","\u6b63\u5728\u52a0\u8f7d...", this, true, true);
    }

    /**
     * Sends the adapter's current record, including any values picked through createNewTask. Only
     * a successful response shows the toast and closes the screen; on failure the screen stays
     * open with the edits intact.
     */
    private void modifyUser() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {

            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String message) {
                if (isSuccess) {
                    Toast.makeText(ManagerRoleModifyActivity.this,"\u4fee\u6539\u6210\u529f",Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        Map<String, String> params = new HashMap<>();
        String infoString = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);

        QRUserInfo info = GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class);

        // Each of the five fields is read from the adapter's record at send time, not from the
        // qrRoleInfo field.
        params.put("userid", managerRoleBaseAdapter.getQrRoleInfo().getUserid());
        params.put("roleName", managerRoleBaseAdapter.getQrRoleInfo().getRole_name());
        params.put("dept", managerRoleBaseAdapter.getQrRoleInfo().getDept());
        params.put("Jobs", managerRoleBaseAdapter.getQrRoleInfo().getJobs());
        params.put("PhoneNumber", managerRoleBaseAdapter.getQrRoleInfo().getPhoneNumber());

        volleyUtil.getFromServiceByString(params, "http://203.0.113.1:9001/api/TransregionalBusiness/ModifyUser","\u6b63\u5728\u4fee\u6539", this, true, true);
    }

    /**
     * Deletes using the organisation and user ids of the record parsed from the intent. Like
     * modifyUser, it finishes only on success.
     */
    private void deletUser() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {

            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String message) {
                if (isSuccess) {
                    Toast.makeText(ManagerRoleModifyActivity.this,"\u5220\u9664\u6210\u529f\uff01",Toast.LENGTH_SHORT).show();

                    finish();

                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        Map<String, String> params = new HashMap<>();
        String infoString = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);

        QRUserInfo info = GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class);

        params.put("orgid", qrRoleInfo.getOrgid());
        params.put("userid", qrRoleInfo.getUserid());
        volleyUtil.getFromServiceByString(params, "http://203.0.113.1:9001/api/TransregionalBusiness/DeleteUser","\u6b63\u5728\u5220\u9664", this, true, true);
    }

    /**
     * Builds the picker choices from the tapped row. Row 2 uses a copy of roles. Rows 3 and 4
     * collect the values whose parameter name equals that row's title string. For example, with
     * entries (title3, A), (title4, B) and (title3, C), row 3 offers [A, C]. Rows above 4 match no
     * case and open a picker with an empty title and list.
     */
    @Override
    public void onItemClick(int position, View view) {
        this.position = position;
        String title = "";
        List<String> list=new ArrayList<>();
        switch (this.position){
            case 2:
                title = "\u89d2\u8272";
                list = new ArrayList<>(roles);
                break;
            case 3:
                title = "\u5c97\u4f4d";
                for (int i = 0; i < qrRoleInfos.size(); i++) {
                    if (qrRoleInfos.get(i).getParameterName().equals(title)) {
                        list.add(qrRoleInfos.get(i).getParameterValue());
                    }
                }

                break;
            case 4:
                title = "\u90e8\u95e8";
                for (int i = 0; i < qrRoleInfos.size(); i++) {
                    if (qrRoleInfos.get(i).getParameterName().equals(title)) {
                        list.add(qrRoleInfos.get(i).getParameterValue());
                    }
                }
                break;
        }

        // The position has already been stored, but rows 0 and 1 never open a picker.
        if (position == 0 || position == 1) {
            return;
        }

        Utils.onSinglePicker(this, "\u9009\u62e9" + title + "\u4fe1\u606f", list, new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                // The picked string goes to createNewTask, which relies on this.position still
                // holding the row that opened this picker.
                createNewTask(item);
            }
        });
    }

    @Override
    public void onItemLongClick(int position, View view) {

    }

    /**
     * The picked item updates one field by row: 2 sets the role name, 3 sets jobs, 4 sets dept.
     * Any other position changes nothing but still refreshes the list.
     */
    @Override
    public void createNewTask(String companyName) {
        Log.d(TAG, "position =" + position);
        Log.d(TAG, "companyName =" + companyName);

        switch (position) {

            case 2:
                managerRoleBaseAdapter.getQrRoleInfo().setRole_name(companyName);
                break;
            case 3:
                managerRoleBaseAdapter.getQrRoleInfo().setJobs(companyName);
                break;
            case 4:
                managerRoleBaseAdapter.getQrRoleInfo().setDept(companyName);
                break;
        }
        // Redraws every row so the picked value appears, since no single row is targeted.
        managerRoleBaseAdapter.notifyDataSetChanged();

    }
}
