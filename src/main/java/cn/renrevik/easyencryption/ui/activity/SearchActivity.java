/*
 * Lets the user type a phone number, mirrors it into a tappable search row, and asks the server
 * for the account with that number. A search starts either from a tap on the row or from the
 * keyboard's search action. Both paths reject empty or non-mobile input and the user's own number
 * with a toast before sending anything. A successful response is parsed into a UserInfo and opened
 * in SearchInfoActivity under the "info" extra. An unsuccessful response offers a popup that
 * invites the typed number by SMS.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.UserInfo;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.Utils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener,VolleyUtil.NetWorkCallback{

    private static final String TAG = "SearchActivity";
    private View contentView;
    private ImageView imageView,delet;
    private EditText num_edit;
    /**
     * Created on the main thread and handed to Utils.showInputMethod in onResume.
     */
    private Handler handler = new Handler();
    private RelativeLayout search_to;
    private TextView search_content;
    private VolleyUtil volleyUtil;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected View createContentView(ViewGroup parent) {
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_search, parent);
        init();
        return contentView;
    }

    private void init() {
        imageView = (ImageView) contentView.findViewById(R.id.title_back);
        num_edit = (EditText) contentView.findViewById(R.id.num_edit);
        search_to = (RelativeLayout) contentView.findViewById(R.id.search_to);
        search_content = (TextView) contentView.findViewById(R.id.content);
        delet = (ImageView) contentView.findViewById(R.id.delet);

        imageView.setOnClickListener(this);
        num_edit.setOnClickListener(this);
        search_to.setOnClickListener(this);
        delet.setOnClickListener(this);

        volleyUtil = new VolleyUtil(this,this);

        // The search row and the clear icon are visible only while the field holds text, and the
        // row's label mirrors the raw text, spaces included.
        num_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d(TAG,"beforeTextChanged " + charSequence);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d(TAG,"onTextChanged " + charSequence);
                if (StringUtils.isEmpty(charSequence.toString())) {
                    search_to.setVisibility(View.GONE);
                    delet.setVisibility(View.GONE);
                } else {
                    search_to.setVisibility(View.VISIBLE);
                    delet.setVisibility(View.VISIBLE);
                }
                search_content.setText(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.d(TAG,"afterTextChanged " + editable.toString());

            }
        });

        // The second parameter carries the IME action id despite its name, and only
        // IME_ACTION_SEARCH starts a search.
        num_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {

                Log.d(TAG,"onEditorAction  " + keyCode );
                if (keyCode == EditorInfo.IME_ACTION_SEARCH) {
                    // search
                    if(StringUtils.isEmpty(num_edit.getText().toString()) ||
                            !Utils.isMobileNO(num_edit.getText().toString()) ||
                            BaseApplication.curUser.getAccountTelephone().equals(num_edit.getText().toString())){
                        // The own-number case gets its own toast; an empty or non-mobile entry
                        // gets the format toast.
                        if(BaseApplication.curUser.getAccountTelephone().equals(num_edit.getText().toString())){
                            Toast.makeText(SearchActivity.this,"不能添加自己为好友",Toast.LENGTH_SHORT).show();

                        }else {
                            Toast.makeText(SearchActivity.this,"手机格式错误",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        // The query holds the searched number plus the current user's id and
                        // phone.
                        String paramsBuffer = "phoneNumber=" + num_edit.getText().toString() + "&userid=" +
                                BaseApplication.curUser.getId() + "&telephone=" +
                                BaseApplication.curUser.getAccountTelephone();
                        volleyUtil.getFromService(paramsBuffer, "http://app.example/appAccount/queryFriendsByPhone", null,
                                SearchActivity.this , true,false);
                    }

                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The keyboard is raised on each resume, so it comes back after returning from
        // SearchInfoActivity.
        Utils.showInputMethod(handler,this,200);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.delet:
                // Clearing the text fires the TextWatcher, which hides the search row and the
                // clear icon.
                num_edit.setText("");
                break;
            case R.id.search_to:
                // Spaces are stripped before validation, and the request below sends the stripped
                // number.
                String phone = num_edit.getText().toString().replaceAll(" ","");
                Log.d(TAG,"phone = " + phone);
                // These are the same rules as the keyboard path, applied to the space-free number.
                if(StringUtils.isEmpty(phone) ||
                        !Utils.isMobileNO(phone) ||
                        BaseApplication.curUser.getAccountTelephone().equals(phone)){
                    if(BaseApplication.curUser.getAccountTelephone().equals(phone)){
                        Toast.makeText(this,"不能添加自己为好友",Toast.LENGTH_SHORT).show();

                    }else {
                        Toast.makeText(this,"手机格式错误",Toast.LENGTH_SHORT).show();
                    }
                    // After a rejection this break leaves the switch without sending a request.
                    break;
                }else {
                    String paramsBuffer = "phoneNumber=" + phone + "&userid=" +
                            BaseApplication.curUser.getId() + "&telephone=" +
                            BaseApplication.curUser.getAccountTelephone();
                    volleyUtil.getFromService(paramsBuffer, "http://app.example/appAccount/queryFriendsByPhone", null,
                            this , true,false);
                }
                break;
        }
    }

    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String message) {
            if(isSuccess){
                try {
                    // The account comes from "resultObj" and is read by Gson into UserInfo. If
                    // that key is missing, the JSONException is printed and no screen opens.
                    JSONObject resultObj = jsonObject.getJSONObject("resultObj");
                    UserInfo info = GSonUtil.createGSon().fromJson(resultObj.toString(),UserInfo.class);
                    Log.d(TAG,"userInfo =" + info);
                    Intent intent = new Intent(this,SearchInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info",info);
                    intent.putExtras(bundle);
                    // The account is passed as a Serializable under "info", which
                    // SearchInfoActivity reads in its init, with request code 200.
                    startActivityForResult(intent,200);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                // On failure, confirming the popup opens an SMS app addressed to whatever num_edit
                // holds at that moment, spaces included, with the invite text preloaded.
                View dialogVew = LayoutInflater.from(this).inflate(R.layout.dialog_pick_layout, null);
                final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(dialogVew, -1, -1, true, this, this);

                dialogPopupWindow.setText("此手机不是注册用户，是否邀请其注册隐客？")
                        .setNegativeBtn(getString(R.string.str_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogPopupWindow.dismiss();
                            }
                        })
                        .setPositiveBtn(getString(R.string.str_certain), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The "smsto:" scheme with ACTION_SENDTO lets only messaging apps
                                // handle the intent.
                                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+ num_edit.getText().toString()));
                                smsIntent.putExtra("sms_body", getString(R.string.invite_to_use_mimimimi));
                                startActivity(smsIntent);
                                dialogPopupWindow.dismiss();
                            }
                        })
                        .show(contentView);

            }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
