/*
 * Popup that shows an encoded text with the recipient's name and telephone and a time, and lets
 * the user copy the text. It mirrors the decode popup except that the header comes from a
 * FriendInfo. show needs non-null friendInfo and timeInfo. With no activity, alpha changes are
 * skipped and the popup is placed at y offset 0 instead of 100. A click on either listened view
 * ends with dismiss, which triggers onDismiss to pass alpha 1f when an activity exists.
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
import cn.renrevik.easyencryption.bean.FriendInfo;
import cn.renrevik.easyencryption.bean.TimeInfo;
import cn.renrevik.easyencryption.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class EnCodeResultPopupWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {
    private static final String TAG = "EnCodeResultPopupWindow";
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
    private String enCodeString;

    private List<FriendInfo> mDatas = new ArrayList<>();

    public EnCodeResultPopupWindow(View view, int width, int height, boolean focusable, Context context, Activity activity) {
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
                     String str, FriendInfo friendInfo, TimeInfo timeInfo) {
        if(null != activity) {
            Utils.setBackgroundAlpha(0.3f, activity);
        }
        enCodeString = str;

        if(null != activity) {
            // With an activity the popup is drawn 100px below the top; without one, it sits at the
            // top edge.
            showAtLocation(rootView, Gravity.TOP, 0, 100);
        }else{
            showAtLocation(rootView, Gravity.TOP, 0, 0);
        }
        editText.setText(enCodeString);
        // Rendered as the address-book username followed by the telephone in parentheses.
        infoTextView_d.setText(friendInfo.getAdbookUsername()+
                "("+friendInfo.getAdbookTelephone()+")");
        infoTextView_t.setText(timeInfo.getTime());
    }

    @Override
    public void onClick(View view) {
        // Both cases reach the dismiss after the switch, so copying also closes the popup.
        switch(view.getId()) {
            case R.id.delet:
                dismiss();
                break;
            case R.id.clipBtn:
                // Copies the view's current text rather than the stored enCodeString.
                Utils.clipTextToClipboard(editText.getText().toString(), context);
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
