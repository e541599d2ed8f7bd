/*
 * Shows the phone's contacts grouped by whether their numbers belong to registered accounts, and
 * lets the user add one as a friend. createContentView shows a loading dialog and reads contacts
 * on a worker thread, which hands the list to handler. handleMessage sends the numbers to the
 * checkAccount service in pages. onResponse counts the replies in requestTime until that count
 * equals CheckAccountTime, then sorts friendInfos into three lists and shows them. The shared type
 * field tells onResponse whether a reply belongs to that check (0) or to a friend lookup started
 * by addUser (1), so it is set before each request.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.widget.ListView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.UserInfo;
import cn.renrevik.easyencryption.ui.adapter.ContactAdapter;
import cn.renrevik.easyencryption.ui.widgets.dialog.LoadingDialog;
import cn.renrevik.easyencryption.ui.widgets.view.EaseSidebar;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.Utils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.android.volley.VolleyError;

/**
 * Serves as the adapter's AddUser callback and as the network callback for both request kinds, so
 * every server reply arrives in onResponse or onErrorResponse.
 */
public class ContactActivity extends BaseActivity implements ContactAdapter.AddUser, VolleyUtil.NetWorkCallback{
    private static final java.lang.String TAG = "ContactActivity";
    private VolleyUtil volleyUtil;
    private final java.lang.String[] LETTERS = {"↑", "#", "A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
            "V", "W", "X", "Y", "Z"};
    private ListView listView;
    private ContactAdapter adapter;
    private android.view.View contentView;
    /**
     * Raw contact list from the latest handler message; handleMessage replaces it with a copy, and
     * onResponse reads it again to classify each entry once the last check reply is in.
     */
    private java.util.List<cn.renrevik.easyencryption.bean.ContactInfo> friendInfos=new java.util.ArrayList<>();
    private android.widget.EditText keyEditText;
    /**
     * Built on the UI thread with the default constructor, so handleMessage runs there even though
     * contacts are read on a worker thread; the message must carry a List of ContactInfo in obj.
     */
    private android.os.Handler handler=new android.os.Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Resets the reply counter before a new round of checks, so replies are counted from
            // zero.
            requestTime=0;
            java.util.List<cn.renrevik.easyencryption.bean.ContactInfo> friendInfoss= (java.util.List<cn.renrevik.easyencryption.bean.ContactInfo>) msg.obj;
            friendInfos=new java.util.ArrayList<>(friendInfoss);
            android.util.Log.d(TAG, "handleMessage friendInfos size =" + friendInfos.size());
            // With no contacts no check is sent, so the dialog is closed here instead of in
            // onResponse.
            if (friendInfos.size() > 0) {
               listList = getList(friendInfos);
                // One checkAccount request goes out per page, so onResponse waits for this many
                // replies.
                CheckAccountTime=listList.size();
                android.util.Log.d(TAG, "handleMessage listList size =" + listList.size());
                for(int j=0;j<listList.size();j++) {
                    java.util.List<cn.renrevik.easyencryption.bean.ContactInfo> pageContactInfo = listList.get(j);
                    java.lang.StringBuffer stringBuffer = new java.lang.StringBuffer();
                    for (int k = 0; k < pageContactInfo.size(); k++) {
                        // The second-to-last entry needs care because the last one may be skipped:
                        // for page [A, B, C] where only C is ISADDUSER, B is written without a
                        // comma and the result is A,B.
                        if(k==pageContactInfo.size()-2){
                            if(pageContactInfo.get(k).getContacttype()== cn.renrevik.easyencryption.bean.ContactInfo.CONTACTTYPE.ISADDUSER){

                            }else if(pageContactInfo.get(k+1).getContacttype()== cn.renrevik.easyencryption.bean.ContactInfo.CONTACTTYPE.ISADDUSER){
                                stringBuffer.append(pageContactInfo.get(k).getPhone());
                            }else{
                                stringBuffer.append(pageContactInfo.get(k).getPhone());
                                stringBuffer.append(",");
                            }

                        }else{
                            // Contacts already marked ISADDUSER are left out of the check; every
                            // other entry gets a comma unless it is the last, so [A, B, C] with
                            // none added gives A,B,C.
                            if(pageContactInfo.get(k).getContacttype()== cn.renrevik.easyencryption.bean.ContactInfo.CONTACTTYPE.ISADDUSER){

                            }else{
                                stringBuffer.append(pageContactInfo.get(k).getPhone());
                                if(k<pageContactInfo.size()-1){
                                    stringBuffer.append(",");
                                }
                            }
                        }

                    }

                    CheckAccount(stringBuffer.toString());
                }
            }else{
                if(dialog!=null) {
                    dialog.dismiss();
                }
            }
        }
    };
    /**
     * Pages of contacts built by getList; its size sets CheckAccountTime.
     */
    private java.util.List<java.util.List<cn.renrevik.easyencryption.bean.ContactInfo>> listList;
    /**
     * Count of checkAccount replies, successful or failed, received in the current round.
     */
    private int requestTime;
    /**
     * Phone numbers the server reported as existing accounts, gathered across all pages.
     */
    private  java.util.List<java.lang.String> isExsitList=new java.util.ArrayList<>();
    /**
     * Contacts already marked ISADDUSER, shown first in the final list.
     */
    private java.util.List<cn.renrevik.easyencryption.bean.ContactInfo> isUserAddList=new java.util.ArrayList<>();
    /**
     * Contacts whose phone matched a returned account number, re-marked ISUSER and shown second.
     */
    private java.util.List<cn.renrevik.easyencryption.bean.ContactInfo> isUserNotAddList=new java.util.ArrayList<>();
    /**
     * Contacts with no matching account, shown last.
     */
    private java.util.List<cn.renrevik.easyencryption.bean.ContactInfo> isNotAccountList=new java.util.ArrayList<>();
    /**
     * 0 while account checks are in flight and 1 after addUser starts a friend lookup; onResponse
     * and onErrorResponse branch on the value set by the most recent request.
     */
    private int type;
    private int CheckAccountTime;

    /**
     * Splits contacts into pages for the check request. Lists of 500 or fewer stay one page.
     * Larger lists flush a page each time the counter reaches 500, which leaves 499 entries per
     * full page. For 600 contacts, indices 0 to 498 form the first page, index 499 starts the
     * second, and indices 499 to 599 (101 entries) form the last page, added when the final index
     * is reached.
     */
    private java.util.List<java.util.List<cn.renrevik.easyencryption.bean.ContactInfo>> getList(java.util.List<cn.renrevik.easyencryption.bean.ContactInfo> contactInfoList)
    {
        java.util.List<java.util.List<cn.renrevik.easyencryption.bean.ContactInfo>> listList=new java.util.ArrayList<>();
        int size=contactInfoList.size();
        if(size>500)
        {
            int length=0;
            java.util.List<cn.renrevik.easyencryption.bean.ContactInfo> contactInfoList1=new java.util.ArrayList<>();
            for(int i=0;i<contactInfoList.size();i++)
            {
                length++;
                if(length<500) {
                    contactInfoList1.add(contactInfoList.get(i));
                    if(i==contactInfoList.size()-1)
                    {
                        listList.add(contactInfoList1);
                    }
                }else{
                    // Reaching 500 flushes the current page and opens a new one with this entry,
                    // restarting the counter at 1.
                    listList.add(contactInfoList1);
                    length=0;
                    length++;
                    contactInfoList1=new java.util.ArrayList<>();
                    contactInfoList1.add(contactInfoList.get(i));
                    // The final entry may open a new page, which must be added here or it would be
                    // dropped.
                    if(i==contactInfoList.size()-1)
                    {
                        listList.add(contactInfoList1);
                    }
                }

            }
        }else{
            // The given list object itself becomes the single page, not a copy.
            listList.add(contactInfoList);
        }
        return listList;
    }

    /**
     * An empty key shows the whole given list; otherwise only entries whose name or phone contains
     * the key as a case-sensitive substring are kept.
     */
    public void toSearchlist(java.util.List<cn.renrevik.easyencryption.bean.ContactInfo> list, java.lang.String key) {
        java.util.List<cn.renrevik.easyencryption.bean.ContactInfo> infos = new java.util.ArrayList<cn.renrevik.easyencryption.bean.ContactInfo>();

        if (android.text.TextUtils.isEmpty(key)) {
            refreshList(list);
        } else {
            for (cn.renrevik.easyencryption.bean.ContactInfo info: list) {
                if (info.getName().contains(key) || info.getPhone().contains(key)) {
                    infos.add(info);
                }
            }

            refreshList(infos);
        }
    }

    /**
     * 刷新联系人列表
     * @param infos
     */
    public void refreshList(java.util.List<cn.renrevik.easyencryption.bean.ContactInfo> infos) {
        // A new adapter is built on every refresh rather than updating the old one, so the field
        // always refers to the adapter of the list on screen.
        adapter=new ContactAdapter(ContactActivity.this,R.layout.layout_contact_listitem,infos,this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    public void initListener() {
        keyEditText.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(java.lang.CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(java.lang.CharSequence s, int start, int before, int count) {
                // The search runs over the three classified lists in display order, so it finds
                // nothing until the account check has finished and filled them.
                java.lang.String key = s.toString().trim();
                java.util.List<cn.renrevik.easyencryption.bean.ContactInfo> friendInfos_New=new java.util.ArrayList<>();
                friendInfos_New.addAll(isUserAddList);
                friendInfos_New.addAll(isUserNotAddList);
                friendInfos_New.addAll(isNotAccountList);
                toSearchlist(friendInfos_New, key);
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {

            }
        });
    }

    private LoadingDialog dialog;
    @Override
    protected void initTitleBar() {

        titleBar.setVisibility(android.view.View.VISIBLE);
        titleBar.setMasterTitle(getString(R.string.address_phone_friend));


    }

    @Override
    protected android.view.View createContentView(android.view.ViewGroup viewGroup) {
        // Pan mode stops the window from resizing when the keyboard opens over the search box.
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        contentView= android.view.LayoutInflater.from(this).inflate(R.layout.activity_contact, viewGroup);
        listView=(ListView)contentView.findViewById(R.id.contact_list);
        EaseSidebar sidebar=(EaseSidebar) findViewById(R.id.sidebar);
        sidebar.setListView(listView);
        // Starts with the still empty friendInfos so the list view has an adapter before contacts
        // load.
        adapter=new ContactAdapter(this,R.layout.layout_contact_listitem,friendInfos,this);
        listView.setAdapter(adapter);

        keyEditText=(android.widget.EditText)findViewById(R.id.search_input);
        initListener();
        dialog=new LoadingDialog(this,R.style.loadingdialogstyle, R.layout.dialog_loading);
        // The dialog stays up until all check replies are in, or until handleMessage finds no
        // contacts.
        dialog.show();
        // Reading contacts runs off the UI thread; the result comes back through handler.
        new java.lang.Thread(new java.lang.Runnable() {
            @Override
            public void run() {
                Utils.getPhoneContacts(ContactActivity.this,handler);
            }
        }).start();
        // Created after the thread starts, but the handler's message is only processed on the UI
        // thread after createContentView returns, so CheckAccount always finds volleyUtil set.
        volleyUtil=new VolleyUtil(this,this);

        return contentView;
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        friendInfos.clear();
        adapter.notifyDataSetChanged();
    }


    /**
     * Sends one page of comma-separated numbers with the current user's id and phone; setting type
     * to 0 routes the reply to the counting branch of onResponse.
     */
    private void CheckAccount(java.lang.String phones) {
        android.util.Log.d(TAG, "CheckAccount  phones" + phones);

        type=0;
        java.util.Map<java.lang.String, java.lang.String> params = new java.util.HashMap<>();
        params.put("userid", java.lang.String.valueOf(BaseApplication.curUser.getId()));
        params.put("telephone", java.lang.String.valueOf(BaseApplication.curUser.getAccountTelephone()));
        params.put("telephones", phones);
        volleyUtil.getFromServiceByString(params, "http://app.example/appAccount/checkAccount", null, this,false, true);
    }




    @Override
    public void addUser(cn.renrevik.easyencryption.bean.ContactInfo contactInfo) {
        // Spaces are stripped before the mobile-number check and the stored phone is replaced with
        // the stripped value, so the contact object changes even when the check fails.
        java.lang.String phone = contactInfo.getPhone().replace(" ", "");
        contactInfo.setBytes(Utils.getByteArrary(contactInfo.getBitmap()));
        contactInfo.setPhone(phone);
        if (Utils.isMobileNO(phone)) {
            // Marks the next reply as a friend lookup.
            type=1;
            java.lang.String params = "phoneNumber=" + contactInfo.getPhone().toString() + "&userid=" + BaseApplication.curUser.getId()
                    + "&telephone=" + BaseApplication.curUser.getAccountTelephone();
            volleyUtil.getFromService(params, "http://app.example/appAccount/queryFriendsByPhone", null, this,true, true);
        } else {
            android.widget.Toast.makeText(this, "抱歉，不能添加非手机用户", android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 is the SearchInfoActivity started from onResponse; when it returns OK,
        // this screen also closes with OK.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            android.content.Intent intent = new android.content.Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onResponse(org.json.JSONObject jsonObject, boolean isSuccess, java.lang.String json) {
        android.util.Log.d(TAG, "onResponse jsonObject =" + jsonObject);
        if (isSuccess) {
            if(type==1) {
                try {
                    // The lookup reply's resultObj is parsed as a single user and passed to
                    // SearchInfoActivity.
                    org.json.JSONObject resultObject = jsonObject.getJSONObject("resultObj");
                    UserInfo userInfo = GSonUtil.createGSon().fromJson(resultObject.toString(), UserInfo.class);
                    android.util.Log.d(TAG, "userInfo =" + userInfo);
                    android.content.Intent intent = new android.content.Intent(this, SearchInfoActivity.class);
                    android.os.Bundle bundle = new android.os.Bundle();
                    bundle.putSerializable("info", userInfo);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 200);
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                    android.widget.Toast.makeText(this, "抱歉，查询用户失败", android.widget.Toast.LENGTH_SHORT).show();
                }
            }else if(type==0){
                // Counted before parsing, so a page whose reply fails to parse still counts toward
                // CheckAccountTime.
                requestTime++;
                try {
                    org.json.JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        org.json.JSONObject jsonObject1 = (org.json.JSONObject) jsonArray.get(i);
                        java.lang.String accountTelephone = (java.lang.String) jsonObject1.get("accountTelephone");
                        isExsitList.add(accountTelephone);
                    }
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
                // Only the reply that completes the round classifies contacts; with two pages, the
                // second reply triggers it.
                if (requestTime == CheckAccountTime) {
                    requestTime = 0;
                    // Each contact lands in one list: ISADDUSER goes to isUserAddList, a phone
                    // string equal to any returned number goes to isUserNotAddList as ISUSER, and
                    // anything else goes to isNotAccountList.
                    for (int i=0;i<friendInfos.size();i++) {
                        boolean isUser=false;
                        if(friendInfos.get(i).getContacttype()!= cn.renrevik.easyencryption.bean.ContactInfo.CONTACTTYPE.ISADDUSER)
                        {
                            for (int j=0;j<isExsitList.size();j++) {
                                if(friendInfos.get(i).getPhone().equals(isExsitList.get(j)))
                                {
                                    isUser=true;
                                    friendInfos.get(i).setContacttype(cn.renrevik.easyencryption.bean.ContactInfo.CONTACTTYPE.ISUSER);
                                    isUserNotAddList.add(friendInfos.get(i));
                                    break;
                                }

                            }
                            if(isUser==false)
                            {
                                isNotAccountList.add(friendInfos.get(i));
                            }
                        }else{
                            isUserAddList.add(friendInfos.get(i));
                        }
                    }
                    if(dialog!=null) {
                        dialog.dismiss();
                    }
                    android.util.Log.d(TAG,"isUserAddList size"+isUserAddList.size());
                    android.util.Log.d(TAG,"isUserNotAddList size"+isUserNotAddList.size());
                    android.util.Log.d(TAG,"isNotAccountList size"+isNotAccountList.size());
                    // Display order is already added, then registered but not added, then no
                    // account; onTextChanged rebuilds the same order for searching.
                    java.util.List<cn.renrevik.easyencryption.bean.ContactInfo> friendInfos_New=new java.util.ArrayList<>();
                    friendInfos_New.addAll(isUserAddList);
                    friendInfos_New.addAll(isUserNotAddList);
                    friendInfos_New.addAll(isNotAccountList);
                    refreshList(friendInfos_New);
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // A failed check is fed back as an empty reply so requestTime still advances; getJSONArray
        // then throws on the empty object, the exception is caught, and the round can still
        // finish.
        if(type==0) {
            onResponse(new org.json.JSONObject(), true, null);
        }
        // The dialog is closed on any error, even while other check pages are still pending.
        if(dialog!=null) {
            dialog.dismiss();
        }
    }
}
