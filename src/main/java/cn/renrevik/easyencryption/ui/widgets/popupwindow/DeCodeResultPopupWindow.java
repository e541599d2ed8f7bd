/*
 * Popup that shows a decoded text together with the sender's nickname and telephone and a time,
 * and lets the user copy the text. show needs a non-null encodeInfo with user info and a non-null
 * timeInfo, because it dereferences both. The activity is optional. When it is null, no background
 * alpha is applied and the popup sits at y offset 0 instead of 100. show passes 0.3f to
 * Utils.setBackgroundAlpha and onDismiss passes 1f, both only when an activity is present.
 * Clicking either listened view closes the popup.
 */
package cn.renrevik.easyencryption.ui.widgets.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.EncodeInfo;
import cn.renrevik.easyencryption.bean.FriendInfo;
import cn.renrevik.easyencryption.bean.TimeInfo;
import cn.renrevik.easyencryption.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DeCodeResultPopupWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {
    private static final String TAG = "DeCodeResultPopupWindow";
    private Button clipBtn;
    private View view;
    private Context context;
    private Activity activity;
    private TextView editText;
    private TextView infoTextView_d;
    private TextView infoTextView_t;
    private ImageView imageView;
    /**
     * Holds the text passed to the latest show call.
     */
    private String deCodeString;

    private List<FriendInfo> mDatas = new ArrayList<>();

    public DeCodeResultPopupWindow(View view, int width, int height, boolean focusable, Context context, Activity activity) {
        super(view, width, height, focusable);
        this.context = context;
        this.activity = activity;
        this.view = view;
        init();
    }

    private void init() {
        clipBtn = view.findViewById(R.id.clipBtn);
        infoTextView_d = view.findViewById(R.id.info_text_d);
        infoTextView_t = view.findViewById(R.id.info_text_t);
        imageView = view.findViewById(R.id.delet);
        editText = view.findViewById(R.id.enCode_edittext);

        clipBtn.setOnClickListener(this);
        imageView.setOnClickListener(this);

        setOutsideTouchable(false);
        setFocusable(true);
        setOnDismissListener(this);
        setBackgroundDrawable(new BitmapDrawable());
    }

    public void show(View rootView,
                     String str, EncodeInfo encodeInfo, TimeInfo timeInfo) {

        // The alpha calls are guarded so that the popup also works when no activity was supplied.
        if(null != activity) {
            Utils.setBackgroundAlpha(0.3f, activity);
        }
        deCodeString = str;

        if(null != activity) {
            // With an activity, the popup is drawn 100px below the top; without one, it sits at
            // the top edge.
            showAtLocation(rootView, Gravity.TOP, 0, 100);
        }else{
            showAtLocation(rootView, Gravity.TOP, 0, 0);
        }
        editText.setText(deCodeString);
        // The sender line reads as nickname followed by the telephone in parentheses, for example
        // "Nick(555)".
        infoTextView_d.setText(
                encodeInfo.getUserInfo().getAccountNickname() +
                "(" + encodeInfo.getUserInfo().getAccountTelephone() + ")");
        infoTextView_t.setText(timeInfo.getTime());
    }

    @Override
    public void onClick(View v) {
        // Both cases reach the dismiss after the switch, so copying also closes the popup.
        switch(v.getId()) {
            case R.id.delet:
                dismiss();
                break;
            case R.id.clipBtn:
                // Copies the view's current text, not the stored deCodeString.
                Utils.clipTextToClipboard(editText.getText().toString(),context);
                break;
        }
        dismiss();
    }

    @Override
    public void onDismiss() {
        if(null != activity) {
            Utils.setBackgroundAlpha(1f, activity);
        }
    }
}
