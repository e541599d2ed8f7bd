/*
 * Popup menu for one decode history entry, offering to copy its code or delete it. show displays
 * the menu and then stores the entry, and the copy click reads getCode from that stored entry. The
 * delete click calls DeletHistory.deletHistory with no argument, so the caller must track which
 * entry the menu was opened for. Both clicks dismiss afterward.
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
import cn.renrevik.easyencryption.bean.DecodeHistoryInfo;
import cn.renrevik.easyencryption.utils.Utils;

public class MeauPopupWindow extends PopupWindow implements View.OnClickListener{
    private static final String TAG = "MeauPopupWindow";
    private View view;


    private TextView clip;
    private TextView delet;


    private Context context;
    private Activity activity;
    /**
     * Replaced on every show. It stays null until the first show, and the copy click depends on
     * it.
     */
    private DecodeHistoryInfo decodeHistoryInfo;
    private DeletHistory deletHistory;

    public MeauPopupWindow(View view, int width, int height, boolean focusable, Context context, Activity activity
           ,DeletHistory deletHistory) {
        super(view, width, height, focusable);
        this.context = context;
        this.activity = activity;
        this.view = view;
        this.deletHistory = deletHistory;
        init();
    }

    private void init() {
        clip = view.findViewById(R.id.clip);
        delet = view.findViewById(R.id.delet);

        clip.setOnClickListener(this);
        delet.setOnClickListener(this);

        setOutsideTouchable(false);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * The entry is stored right after showing, before any click can arrive.
     */
    public void show(View rootView, int x, int y, DecodeHistoryInfo decodeHistoryInfo) {
        showAtLocation(rootView, Gravity.TOP, x, y);
        this.decodeHistoryInfo = decodeHistoryInfo;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.delet:
                // No entry is passed, so the implementer decides which one to delete.
                deletHistory.deletHistory();
                dismiss();
                break;
            case R.id.clip:
                // Copies the code of the entry given to the latest show.
                Utils.clipTextToClipboard(decodeHistoryInfo.getCode(),context);
                dismiss();
                break;
        }
    }

    /**
     * Callback fired when the delet entry is clicked.
     */
    public interface DeletHistory{
        void deletHistory();
    }
}
