/*
 * Runs a role-management screen that lets a user add staff members and browse the organisation's
 * existing ones. On creation it builds two lists: a form backed by ManagerRoleBaseAdapter and a
 * user list backed by ManagerRoleInfoAdapter. It then fires three requests, each keyed by the
 * organisation id from the stored user info, for role names, role parameters (departments and
 * posts) and the user list. Form rows 0 and 1 report typed text through onEditChange, while rows 2
 * to 4 open a single-choice picker whose result returns through createNewTask; both the picker and
 * createNewTask rely on the shared position field. The confirm button validates name and phone,
 * posts the new user and reloads the list.
 */
package cn.renrevik.easyencryption.ui.qRCode;

import android.content.Intent;
import android.os.Bundle;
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
import cn.renrevik.easyencryption.callback.qRcode.OnEditChangeListener;
import cn.renrevik.easyencryption.ui.adapter.qRcode.ManagerRoleBaseAdapter;
import cn.renrevik.easyencryption.ui.adapter.qRcode.ManagerRoleInfoAdapter;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.LocationUtils;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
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

public class ManagerRoleActivity extends QrBaseActivity implements View.OnClickListener, OnItemClickListener, OnCreateNewTask, OnEditChangeListener {
    private static final String TAG = ManagerRoleActivity.class.getSimpleName();

    /**
     * Root view inflated into the parent supplied by the base class, kept so the child lookups
     * below can find the buttons and lists.
     */
    private View contentView;

    /**
     * Hosts the existing-user list, filled by getRoleList and opened for editing through
     * onItemClick.
     */
    private RecyclerView recycler_product_info;
    private ManagerRoleBaseAdapter managerRoleBaseAdapter;

    /**
     * Despite the comment, this hosts the new-user form adapter, whose QRRoleInfo model collects
     * the role, post and department choices.
     */
    private RecyclerView recycler_user_info;//员工信息
    private ManagerRoleInfoAdapter managerRoleInfoAdapter;

    /**
     * Every role parameter entry from getRoleParams, whatever its name. The post and department
     * pickers filter it by parameterName, so until that response arrives it is empty and those
     * pickers show no choices.
     */
    private List<QRRoleInfo> qrRoleInfos = new ArrayList<>();
    /**
     * Role names from getRoles in server order, copied into the role picker each time row 2 is
     * clicked.
     */
    private List<String> roles = new ArrayList<>();

    /**
     * 名称
     */
    String name;
    /**
     * 电话号码
     */
    String phone;

    /**
     * Last clicked row, written by both the form and the list click handlers. createNewTask reads
     * it to decide which model field receives the picked value.
     */
    private int position;


    @Override
    protected View createContentView(ViewGroup parent) {
        Log.d(TAG, "createContentView()");
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_qrcode_manager_role, parent);

        contentView.findViewById(R.id.sure).setOnClickListener(this);
        contentView.findViewById(R.id.back).setOnClickListener(this);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recycler_user_info = contentView.findViewById(R.id.recycler_user_info);
        // Form row clicks: rows 2, 3 and 4 open pickers for role, post and department
        // respectively.
        managerRoleBaseAdapter = new ManagerRoleBaseAdapter(this, new OnItemClickListener() {
            @Override
            public void onItemClick(int childPosition, View view) {//子view 点击事件
                position = childPosition;
                String title = "";
                List<String> list = new ArrayList<>();
                switch (position) {
                    case 2:
                        title = "角色";
                        list = new ArrayList<>(roles);
                        break;
                    case 3:
                        title = "岗位";
                        // Keeps the values of entries whose name equals the title. For example,
                        // with entries (部门, A), (岗位, B) and (岗位, C), row 3 lists B and C.
                        for (int i = 0; i < qrRoleInfos.size(); i++) {
                            if (qrRoleInfos.get(i).getParameterName().equals(title)) {
                                list.add(qrRoleInfos.get(i).getParameterValue());
                            }
                        }
                        break;
                    case 4:
                        title = "部门";
                        for (int i = 0; i < qrRoleInfos.size(); i++) {
                            if (qrRoleInfos.get(i).getParameterName().equals(title)) {
                                list.add(qrRoleInfos.get(i).getParameterValue());
                            }
                        }
                        break;
                }
                // Rows 0 and 1 are text fields handled by onEditChange, so they open no picker.
                // Any row past 4 still opens one, with an empty title and an empty list.
                if (position != 0 && position != 1)
                    Utils.onSinglePicker(ManagerRoleActivity.this, "选择" + title + "信息：", list, new OnItemPickListener<String>() {
                        @Override
                        public void onItemPicked(int index, String item) {
                            // The chosen string goes to createNewTask, which uses the position
                            // stored above to pick the target field.
                            createNewTask(item);
                        }
                    });

            }

            @Override
            public void onItemLongClick(int childPosition, View view) {

            }
        });
        // Typed name and phone flow back through onEditChange into the name and phone fields.
        managerRoleBaseAdapter.setOnEditChangeListener(this);
        recycler_user_info.setLayoutManager(layoutManager);
        recycler_user_info.setAdapter(managerRoleBaseAdapter);


        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recycler_product_info = contentView.findViewById(R.id.recycler_product_info);
        managerRoleInfoAdapter = new ManagerRoleInfoAdapter(this, this);
        recycler_product_info.setLayoutManager(mLayoutManager);
        recycler_product_info.setAdapter(managerRoleInfoAdapter);
        // The three requests are independent and may complete in any order; each response updates
        // only its own adapter or list.
        getRoles();
        getRoleParams();
        getRoleList();

        return contentView;
    }

    /**
     * Requests the organisation's roles. The first returned role becomes the form's default role,
     * and every role name is appended to roles. Failed or unsuccessful responses leave both
     * untouched.
     */
    private void getRoles() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String msg) {
                if (isSuccess) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            QRRoleInfo qrRoleInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), QRRoleInfo.class);
                            // Only index 0 sets the default, so an empty result leaves the model's
                            // role as it was.
                            if (i == 0) {
                                managerRoleBaseAdapter.getQrRoleInfo().setRole_name(qrRoleInfo.getRole_name());
                                managerRoleBaseAdapter.notifyDataSetChanged();
                            }
                            roles.add(qrRoleInfo.getRole_name());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });


        Map<String, String> params = new HashMap<>();
        // Reads the logged-in user's JSON from shared preferences to get the organisation id sent
        // as orgid.
        String qRUserInfo = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo userInfo = GSonUtil.createGSon().fromJson(qRUserInfo, QRUserInfo.class);
        params.put("orgid", userInfo.getOrgid());



        volleyUtil.getFromServiceByString(params, "http://203.0.113.1:9001/api/TransregionalBusiness/Getroleslist", "正在加载...", this, true, true);
    }

    /**
     * Requests the organisation's role parameters. The first department and the first post seen
     * fill the form's dept and jobs only while those are still empty, so choices already made are
     * not overwritten. Every entry is kept in qrRoleInfos for the pickers.
     */
    private void getRoleParams() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String msg) {
                if (isSuccess) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            QRRoleInfo qrRoleInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), QRRoleInfo.class);

                            if (qrRoleInfo.getParameterName().equals("部门") && StringUtils.isEmpty(managerRoleBaseAdapter.getQrRoleInfo().getDept())) {
                                managerRoleBaseAdapter.getQrRoleInfo().setDept(qrRoleInfo.getParameterValue());
                                managerRoleBaseAdapter.notifyDataSetChanged();
                            } else if (qrRoleInfo.getParameterName().equals("岗位") && StringUtils.isEmpty(managerRoleBaseAdapter.getQrRoleInfo().getJobs())) {
                                managerRoleBaseAdapter.getQrRoleInfo().setJobs(qrRoleInfo.getParameterValue());
                                managerRoleBaseAdapter.notifyDataSetChanged();
                            }
                            // Added whatever its name, so entries other than department and post
                            // are stored too but never shown by a picker.
                            qrRoleInfos.add(qrRoleInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });


        Map<String, String> params = new HashMap<>();
        String qRUserInfo = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo userInfo = GSonUtil.createGSon().fromJson(qRUserInfo, QRUserInfo.class);
        params.put("orgid", userInfo.getOrgid());

        volleyUtil.getFromServiceByString(params, "http://203.0.113.1:9001/api/TransregionalBusiness/GetsUserRoleParameters", "正在加载...", this, true, true);
    }

    /**
     * Fetches the organisation's users and hands the adapter a freshly built list rather than
     * appending to it. It is called at creation, on every resume and after a user is added.
     */
    private void getRoleList() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String msg) {
                if (isSuccess) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        // This local list shadows the qrRoleInfos field, so the picker entries are
                        // not touched here.
                        List<QRRoleInfo> qrRoleInfos = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            QRRoleInfo qrRoleInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), QRRoleInfo.class);
                            qrRoleInfos.add(qrRoleInfo);
                        }
                        managerRoleInfoAdapter.setList(qrRoleInfos);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });


        Map<String, String> params = new HashMap<>();
        String qRUserInfo = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo userInfo = GSonUtil.createGSon().fromJson(qRUserInfo, QRUserInfo.class);
        params.put("orgid", userInfo.getOrgid());

        volleyUtil.getFromServiceByString(params, "http://203.0.113.1:9001/api/TransregionalBusiness/GetlistUsers", "正在加载...", this, true, true);
    }

    /**
     * Posts the form: user id and organisation id come from stored user info, name and phone from
     * the text fields, and role, department and post from the form model. On success it shows a
     * toast and reloads the user list so the new entry appears.
     */
    private void addNewUser() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String msg) {
                if (isSuccess) {
                    Toast.makeText(ManagerRoleActivity.this, "添加成功！", Toast.LENGTH_SHORT).show();
                    getRoleList();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });


        Map<String, String> params = new HashMap<>();
        String qRUserInfo = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo userInfo = GSonUtil.createGSon().fromJson(qRUserInfo, QRUserInfo.class);
        params.put("userid", userInfo.getUserid());
        params.put("orgid", userInfo.getOrgid());
        params.put("username", name);
        params.put("roleName", managerRoleBaseAdapter.getQrRoleInfo().getRole_name());
        params.put("dept", managerRoleBaseAdapter.getQrRoleInfo().getDept());
        params.put("Jobs", managerRoleBaseAdapter.getQrRoleInfo().getJobs());
        params.put("PhoneNumber", phone);

        volleyUtil.getFromServiceByString(params, "http://203.0.113.1:9001/api/TransregionalBusiness/NewUsers", "正在加载...", this, true, true);
    }

    /**
     * Installs a QRRoleInfo built from fixed literal values as the form's model.
     */
    private void setDatas() {
        QRRoleInfo qrRoleInfo = new QRRoleInfo();
        qrRoleInfo.setRole_name("生产");
        qrRoleInfo.setJobs("产品/包装赋码");
        qrRoleInfo.setDept("一车间");
        qrRoleInfo.setUsername("张三");
        qrRoleInfo.setPhoneNumber("13800000000");

        managerRoleBaseAdapter.setQrRoleInfo(qrRoleInfo);
    }

    @Override
    protected void initTitleBar() {
	    super.initTitleBar();
        getTitleBar().setVisibility(View.VISIBLE);
		getTitleBar().setMasterTitle("角色管理");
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
        // Reloads the user list whenever the screen returns to the foreground, so edits made in
        // ManagerRoleModifyActivity show up after it closes.
        getRoleList();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the location listener from the LocationUtils instance when the screen is
        // destroyed.
        LocationUtils.getInstance(this).removeLocationUpdatesListener();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                break;
            case R.id.sure:
                // Checks run in order and stop at the first failure: empty name, then empty phone,
                // then a phone whose length is not exactly 11 characters. A 10-character entry
                // gets the third toast, and no request is sent. Only the character count is
                // checked.
                if (StringUtils.isEmpty(name)) {
                    Toast.makeText(this, "姓名不能为空！", Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isEmpty(phone)) {
                    Toast.makeText(this, "电话号码不能为空！", Toast.LENGTH_SHORT).show();
                } else if (phone.length() != 11) {
                    Toast.makeText(this, "请输入11位数字的电话号码！", Toast.LENGTH_SHORT).show();
                } else {
                    addNewUser();
                }

                break;
        }
    }

    /**
     * List row click: serialises that row's QRRoleInfo to JSON under the data key and opens
     * ManagerRoleModifyActivity. childPosition must be a valid index into the adapter's items.
     */
    @Override
    public void onItemClick(int childPosition, View view) {
        // 打开修改界面

        position = childPosition;
        Intent intent = new Intent(this, ManagerRoleModifyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("data", GSonUtil.createGSon().toJson(managerRoleInfoAdapter.getItemInfos().get(childPosition)));
        intent.putExtras(bundle);
        startActivity(intent);


    }

    @Override
    public void onItemLongClick(int childPosition, View view) {

    }

    /**
     * Receives the value picked in the form picker, whatever the parameter name says, and stores
     * it as role, post or department according to position. For any other position nothing is set,
     * but the form is still redrawn.
     */
    @Override
    public void createNewTask(String companyName) {
        Log.d(TAG, "position =" + position);
        Log.d(TAG, "companyName =" + companyName);

        switch (position) {
            case 2: { // 角色
                managerRoleBaseAdapter.getQrRoleInfo().setRole_name(companyName);

            }
            break;
            case 3: {// 岗位
                managerRoleBaseAdapter.getQrRoleInfo().setJobs(companyName);
            }
            break;
            case 4: {// 部门
                managerRoleBaseAdapter.getQrRoleInfo().setDept(companyName);
            }
            break;
        }
        managerRoleBaseAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEditChange(int childPosition, String content) {
        // Row 0 is the name field and every other row is taken as the phone, so a text change from
        // any further row would overwrite phone.
        if (childPosition == 0) {
            name = content;
        } else {
            phone = content;
        }
    }
}
