/*
 * Shows a password-entry popup for an encrypted item and tells the caller when the entered
 * password matches. The constructor looks up the content view's widgets and wires the listeners.
 * setEncodeInfo must be called before show, which clears any earlier entry, dims the host activity
 * and fills in the owner's nickname and telephone. When the grid reports a full entry, it is
 * compared with the EncodeInfo's stored password. A match shows a toast, calls DecodeSuccess and
 * dismisses the popup; a mismatch clears the grid for another try. Every dismissal restores the
 * activity's background alpha.
 */
package cn.renrevik.easyencryption.ui.widgets.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.EncodeInfo;
import cn.renrevik.easyencryption.utils.Utils;

import com.jungly.gridpasswordview.GridPasswordView;

public class DeCodePopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {
    private EncodeInfo encodeInfo;
    private View view;
    private Context context;
    private ImageView imageView;
    private GridPasswordView gridPasswordView;
    private EditText editText;
    private TextView text_name, text_phone;
    private Activity activity;
    /**
     * Called only after a matching password has been entered, just before the popup dismisses
     * itself.
     */
    private DecodeSuccess decodeSuccess;

    public interface DecodeSuccess {
        void isDeCodeSuccess();
    }

    private static final String TAG = "DeCodePopupWindow";

    /**
     * The content view must contain the text, phone, delet and password_view ids that init looks
     * up. activity may be null; then no dimming happens and the popup is placed flush with the
     * top.
     */
    public DeCodePopupWindow(View contentView, int width, int height, boolean focusable, Context context, Activity activity,
                             DecodeSuccess decodeSuccess) {
        super(contentView, width, height, focusable);
        this.context = context;
        this.activity = activity;
        this.decodeSuccess = decodeSuccess;
        view = contentView;
        init();
    }

    public void setEncodeInfo(EncodeInfo encodeInfo) {
        this.encodeInfo = encodeInfo;
    }

    /**
     * Anchors the popup to the given view's window at the top. With an activity it is placed 200
     * pixels down, otherwise at offset 0.
     */
    public void show(View view) {
        Log.d(TAG, "encodeInfo =" + encodeInfo);
        // Removes digits left from an earlier showing, since the same instance can be shown again.
        gridPasswordView.clearPassword();
        if (activity != null) {
            Utils.setBackgroundAlpha(0.3f, activity);
        }
        if (activity != null) {
            showAtLocation(view, Gravity.TOP, 0, 200);
        } else {
            showAtLocation(view, Gravity.TOP, 0, 0);
        }
        text_name.setText(encodeInfo.getUserInfo().getAccountNickname());
        text_phone.setText(encodeInfo.getUserInfo().getAccountTelephone());
    }

    private void init() {
        text_name = (TextView) view.findViewById(R.id.text);
        text_phone = (TextView) view.findViewById(R.id.phone);
        imageView = (ImageView) view.findViewById(R.id.delet);
        gridPasswordView = (GridPasswordView) view.findViewById(R.id.password_view);
        setOutsideTouchable(true);
        setFocusable(true);
        // A background drawable is set so that touches outside the popup can dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setOnDismissListener(this);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Finds the first EditText inside the grid view so that the keyboard's Done action can be
        // observed. initEvent relies on editText having been found here.
        for (int n = 0; n < gridPasswordView.getChildCount(); n++) {
            View view = gridPasswordView.getChildAt(n);
            if (view instanceof EditText) {
                editText = (EditText) view;
                break;
            }

        }
        initEvent();
    }

    private void initEvent() {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.d(TAG, "onEditorAction  " + actionId);
                // Done closes the popup, and if fewer than 6 characters were typed it also shows
                // the wrong-password toast. Returning false leaves the default handling of the
                // action in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    dismiss();
                    if (gridPasswordView.getPassWord().length() < 6) {
                        Toast.makeText(context, "口令错误", Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });
        gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                Log.d(TAG, "onTextChanged");
            }

            @Override
            public void onInputFinish(String psw) {
                Log.d(TAG, "onInputFinish");
                // encodeInfo must already be set. onInputFinish is the grid's signal that the
                // entry is complete.
                if (psw.equals(encodeInfo.getAdbookPassword())) {
                    Toast.makeText(context, "解密完成", Toast.LENGTH_SHORT).show();
                    decodeSuccess.isDeCodeSuccess();
                    dismiss();
                } else {
                    gridPasswordView.clearPassword();
                    Toast.makeText(context, "口令错误", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void onDismiss() {
        if (activity != null) {
            Utils.setBackgroundAlpha(1f, activity);
        }
    }
}
