/*
 * Shows where an encrypted file was saved, using the "path" extra, and offers close and
 * delete-source actions. The source path comes from the static EncryptionUtil.edFilePath, and
 * "text" there means text was encrypted, so the delete button does nothing. Otherwise a
 * confirmation dialog deletes the source file and reports the outcome in a toast.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;
import cn.renrevik.easyencryption.utils.EncryptionUtil;
import cn.renrevik.easyencryption.utils.FileRunable;

import java.io.File;

public class ReNameSuccessActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = "ReNameSuccessActivity";
    private String path;
    private View contentView;

    @Override
    protected View createContentView(ViewGroup rootLayout) {

        contentView = LayoutInflater.from(this).inflate(R.layout.activity_rename_success, rootLayout);
        init();
        return contentView;
    }

    @Override
    protected void initTitleBar() {

        titleBar.setVisibility(View.VISIBLE);

        titleBar.setMasterTitle("本地文件加密结果");

    }

    private void init() {
        contentView.findViewById(R.id.delet).setOnClickListener(this);
        contentView.findViewById(R.id.close).setOnClickListener(this);
        // The "path" extra is the encrypted output and is only displayed; deletion acts on
        // EncryptionUtil.edFilePath instead.
        path = getIntent().getExtras().getString("path");
        ((TextView) contentView.findViewById(R.id.file_name)).setText("加密后文件的保存路径："+path);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.delet:
                //删除源文件
                if (!EncryptionUtil.edFilePath.equals("text")) {
                    final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(ReNameSuccessActivity.this).inflate(R.layout.dialog_pick_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, ReNameSuccessActivity.this, ReNameSuccessActivity.this);

                    dialogPopupWindow.setText("确认要删除加密前的源文件吗？").setNegativeBtn(getString(R.string.str_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialogPopupWindow.dismiss();

                        }
                    }).setPositiveBtn(getString(R.string.str_certain), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The conditions are checked again at confirm time. The file is
                            // deleted only if it is not "text", not FileRunable.pngPath, and still
                            // present on disk.
                            if (!EncryptionUtil.edFilePath.equals("text") && !EncryptionUtil.edFilePath.equals(FileRunable.pngPath) && new File(EncryptionUtil.edFilePath).exists()) {

                                File file = new File(EncryptionUtil.edFilePath);//原始文件的路径
                                // The toast reports whether File.delete returned true.
                                if (file.delete()) {

                                    Toast.makeText(ReNameSuccessActivity.this, "刪除成功", Toast.LENGTH_SHORT).show();

                                } else {
                                    Toast.makeText(ReNameSuccessActivity.this, "刪除失敗", Toast.LENGTH_SHORT).show();
                                }
                            } else {

                                // Reports a file that is already gone; for pngPath or "text" with
                                // an existing file, no message appears.
                                if(!new File(EncryptionUtil.edFilePath).exists()) {

                                    Toast.makeText(ReNameSuccessActivity.this, "源文件已删除", Toast.LENGTH_SHORT).show();
                                }

                            }

                            // The dialog closes after every outcome.
                            dialogPopupWindow.dismiss();
                        }
                    })

                            .show(contentView);
                }
                break;
            default:
                break;

        }
    }
}
