/*
 * Small popup menu with modify and delet entries, placed at a caller-given offset. A choice is
 * reported through MeauCallback.meauCallBack, with type 0 for delet and 1 for modify, and then the
 * popup dismisses. It makes no background alpha changes.
 */
package cn.renrevik.easyencryption.ui.widgets.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;

public class MeauAddressPopupWindow extends PopupWindow implements View.OnClickListener{
    private static final String TAG = "MeauPopupWindow";
    private View view;


    private TextView modify;
    private TextView delet;


    private Context context;
    private Activity activity;

    /**
     * Must be non-null, since both clicks call it before dismissing.
     */
    private MeauCallback meauCallback;

    public MeauAddressPopupWindow(View view, int width, int height, boolean focusable, Context context, Activity activity
            , MeauCallback meauCallback) {
        super(view, width, height, focusable);
        this.context = context;
        this.activity = activity;
        this.view = view;
        this.meauCallback = meauCallback;
        init();
    }

    private void init() {
        modify = view.findViewById(R.id.modify);
        delet = view.findViewById(R.id.delet);

        modify.setOnClickListener(this);
        delet.setOnClickListener(this);

        setOutsideTouchable(false);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * x and y are offsets applied with Gravity.TOP relative to the window of rootView.
     */
    public void show(View rootView, int x, int y) {
        showAtLocation(rootView, Gravity.TOP, x, y);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.delet:
                meauCallback.meauCallBack(0);
                dismiss();
                break;
            case R.id.modify:
                meauCallback.meauCallBack(1);
                dismiss();
                break;
        }
    }

    /**
     * Receives 0 for delet and 1 for modify.
     */
    public interface MeauCallback{
        void meauCallBack(int type);
    }
}
