/*
 * Shows ten radio buttons for a satisfaction score, labels them from a string array, and
 * pre-checks the one whose tag equals the score saved under "satis". Picking a button opens a
 * confirm popup. Confirming posts the score with the user's id and phone, and only a successful
 * response saves it to preferences. Cancelling or a failed response moves the check back to the
 * saved score. The isCancel flag links onCheckedChanged and setPreValue so that restoring a check
 * in code does not open another popup.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public class SatisfactionActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, VolleyUtil.NetWorkCallback {

    private static final String TAG = "SatisfactionActivity";
    private View contentView;
    /**
     * The ids run from radio_btn10 down to radio_btn1, and index i is paired with
     * satisfactionArrs[i], so the string array must follow this order and hold at least ten
     * entries.
     */
    private int[] radioBtnIds = {
            R.id.radio_btn10,R.id.radio_btn9,R.id.radio_btn8,R.id.radio_btn7,R.id.radio_btn6,
            R.id.radio_btn5,R.id.radio_btn4,R.id.radio_btn3,R.id.radio_btn2,R.id.radio_btn1
    };
    private RadioButton[] radioBtns = new RadioButton[radioBtnIds.length];
    private String[] satisfactionArrs;
    private RadioGroup radioGroup;
    /**
     * Set to true by setPreValue just before a check made in code, and cleared at the end of the
     * next onCheckedChanged.
     */
    private boolean isCancel;
    private VolleyUtil volleyUtil;
    /**
     * The score sent by isSure and waiting for the server's answer; onResponse stores it on
     * success.
     */
    private String level;

    @Override
    protected void initTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setMasterTitle(getString(R.string.my_satisfaction_survey));
    }


    @Override
    protected View createContentView(ViewGroup parent) {
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_satisfaction_survey, parent);
        satisfactionArrs = getResources().getStringArray(R.array.satisfaction_array);
        // This local shadows the field level and is used only to choose the button checked at
        // start.
        String level = SharedPreferenceUtil.getSahrePreference(this,"satis");

        for (int i = 0,len = radioBtnIds.length;i < len;i++){
            radioBtns[i] = (RadioButton) contentView.findViewById(radioBtnIds[i]);
            radioBtns[i].setText(satisfactionArrs[i]);
            // Every button needs a tag in the layout, because getTag() is dereferenced here.
            if(radioBtns[i].getTag().equals(level)){
                radioBtns[i].setChecked(true);
            }
        }

        // The listener is attached only after the loop, so the initial setChecked above opens no
        // popup.
        radioGroup = (RadioGroup) this.contentView.findViewById(R.id.satisfaction_group);
        radioGroup.setOnCheckedChangeListener(this);
        volleyUtil = new VolleyUtil(this,this);
        return contentView;
    }

    @Override
    public void onCheckedChanged(final RadioGroup radioGroup, final int checkId) {
        // When isCancel is true, the change came from setPreValue and no popup is shown.
        if(!isCancel){

            View dialogVew = LayoutInflater.from(this).inflate(R.layout.dialog_pick_layout, null);
            final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(dialogVew, -1, -1, true, this, this);

            // String.replace swaps every "0" in the notice for the chosen tag, so with tag "8"
            // each "0" becomes "8".
            dialogPopupWindow.setText(getString(R.string.satisfaction_pick_score_notice)
                    .replace("0", radioGroup.findViewById(checkId).getTag().toString()))
                    .setNegativeBtn(getString(R.string.str_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isCancel();
                            dialogPopupWindow.dismiss();
                        }
                    })
                    .setPositiveBtn(getString(R.string.str_certain), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isSure(radioGroup.findViewById(checkId).getTag().toString());
                            dialogPopupWindow.dismiss();
                        }
                    })
                    .show(contentView);
        }

        // The flag is reset on every change, so one check made in code suppresses exactly one
        // popup.
        isCancel = false;
    }

    public void isSure(String level){
        this.level = level;
        // Both acId and userid carry the current user's id, followed by the score and the account
        // phone.
        String paramsBuffer = "acId=" + String.valueOf(BaseApplication.curUser.getId()) + "&score=" +
                level + "&userid=" +BaseApplication.curUser.getId() + "&telephone=" +
                BaseApplication.curUser.getAccountTelephone();
        volleyUtil.getFromService(paramsBuffer, "http://app.example/appAccount/buildSatisfact", null,
                this, true, true);

    }

    public void isCancel(){
        setPreValue();
    }

    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String message) {
        // A failed response restores the previously saved pick instead of keeping the new one.
        if(isSuccess){
            SharedPreferenceUtil.setSharedPreference(this, "satis", level);
        }else {
            setPreValue();
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    // Restores the saved score; isCancel keeps the restore from reopening the dialog
    private void setPreValue() {
        for(int i = 0,len = radioBtnIds.length;i < len;i++){
            if(radioBtns[i].getTag().equals(SharedPreferenceUtil.getSahrePreference(this,"satis"))){
                // This must be set before setChecked, because setChecked calls onCheckedChanged
                // during the call. If no button matches the saved value, the pick is cleared with
                // the listener detached and isCancel stays false.
                isCancel = true;
                radioBtns[i].setChecked(true);
                return;
            }
        }
        radioGroup.setOnCheckedChangeListener(null);
        radioGroup.clearCheck();
        radioGroup.setOnCheckedChangeListener(this);
    }
}
