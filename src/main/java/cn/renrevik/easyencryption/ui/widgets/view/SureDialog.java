/*
 * A confirmation dialog asking whether to give the score passed in as level. On creation it binds
 * the confirm and cancel buttons and calls Utils.setBackgroundAlpha with 0.5 on the host activity;
 * onDismiss calls it again with 1. Either button reports to the SureDialogCallback first and then
 * dismisses.
 */
package cn.renrevik.easyencryption.ui.widgets.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.utils.Utils;

public class SureDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener{

    private TextView sure,cancle,content;
    private Context context;
    private String level;
    private SureDialogCallback sureDialogCallback;


    public SureDialog(Context context,String level,SureDialogCallback sureDialogCallback) {
        // The context is later cast to Activity, so it must be an Activity.
        super(context, R.style.loadingdialogstyle);
        this.level = level;
        this.context = context;
        this.sureDialogCallback = sureDialogCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sure);
        sure = (TextView)findViewById(R.id.sure);
        cancle = (TextView)findViewById(R.id.cancel);
        content = (TextView)findViewById(R.id.tis_content);
       sure.setOnClickListener(this);
       cancle.setOnClickListener(this);
       // The dismiss listener runs on every dismissal, including the back key, so the alpha goes
       // back to 1 on every exit path.
       setOnDismissListener(this);
       Utils.setBackgroundAlpha(0.5f, (Activity) context);

        // The prompt embeds level directly, and the same string goes back unchanged through
        // isSure.
        content.setText("你确定给出"+level+"分吗?");
    }


    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        Utils.setBackgroundAlpha(1f, (Activity) context);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.sure:
                // The callback runs before dismiss, so it sees the dialog still showing.
                sureDialogCallback.isSure(level);
                dismiss();
                break;
            case R.id.cancel:
                sureDialogCallback.isCancel();
                dismiss();
                break;
        }
    }

    public interface SureDialogCallback{
        void isSure(String level);
        void isCancel();
    }
}
