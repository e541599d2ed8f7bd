/*
 * Renames a file held directly under FileRunable.pathDcim. The starting intent gives its base name
 * in the "data" extra and its extension in the "lastName" extra. The user edits the base name, and
 * MyTextWatcher reports through isInputFinish whether the save button may be pressed. On save, the
 * new path is first checked for an existing file, then the old file is moved with File.renameTo.
 * On success the new base name goes back to the caller as the "name" extra with RESULT_OK.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.utils.FileRunable;
import cn.renrevik.easyencryption.utils.MyTextWatcher;
import cn.renrevik.easyencryption.utils.Utils;

import java.io.File;

public class ModifyFileNameActivity extends BaseActivity implements MyTextWatcher.InputFinish,View.OnClickListener {
    private static final String TAG = "ModifyFileNameActivity";
    private View view;
    private Handler handler = new Handler();
    private TextView textView_save_name;
    private TextView clear,nameErrorText;
    private EditText nameEdit;
    private String oldPath,lastName;
    /**
     * 设置Title内容
     */
    @Override
    protected void initTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setMasterTitle(getString(R.string.file_rrename));
    }

    /**
     * 设置内容区域
     *
     * @param container
     * @return
     */
    @Override
    protected View createContentView(ViewGroup container) {
        view = LayoutInflater.from(this).inflate(R.layout.layout_modify_not_local_file_name, container);
        init();
        return view;
    }

    /**
     * 修改文件名页面初始化
     */
    private void init() {
        textView_save_name = (TextView) view.findViewById(R.id.save_name);
        nameEdit = (EditText) view.findViewById(R.id.edittext1);
        nameErrorText = (TextView) view.findViewById(R.id.name_error_name);
        // Preset error text for an empty name ("file name cannot be empty").
        nameErrorText.setText("文件名不能为空");
        // MyTextWatcher is given the error view and reports back to this activity through
        // isInputFinish.
        MyTextWatcher nameTextWatcher = new MyTextWatcher(nameEdit,100,this,this,nameErrorText);
        nameEdit.addTextChangedListener(nameTextWatcher);
        Utils.showInputMethod(handler, this, 200);
        textView_save_name.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        // The base name without its extension. It fills the editor and is kept in the oldPath
        // field to rebuild the source path.
        String oldPath = bundle.getString("data");
        lastName = bundle.getString("lastName");
        nameEdit.setText(oldPath);
        // Puts the cursor after the prefilled name.
        nameEdit.setSelection(nameEdit.getText().length());
        this.oldPath = oldPath;
        clear = (TextView) view.findViewById(R.id.clear);
        clear.setOnClickListener(this);
    }

    /**
     * 判断完成输入
     *
     * @param inputFinish
     * @param editText
     */
    @Override
    public void isInputFinish(boolean inputFinish, EditText editText) {
        // The save button is clickable and brighter only while the watcher reports finished input;
        // otherwise it is disabled and greyed.
        if (inputFinish) {
            textView_save_name.setClickable(true);
            textView_save_name.setTextColor(Color.parseColor("#eeeeee"));
        } else {
            textView_save_name.setClickable(false);
            textView_save_name.setTextColor(Color.parseColor("#aaaaaa"));
        }
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_name:
                // The target is pathDcim, then the new name, then "." and the extension, with no
                // separator added. For example, name "trip" with extension "jpg" gives pathDcim +
                // "trip.jpg". Saving the unchanged name finds the file itself, so it is reported
                // as taken.
                File isFile = new File(FileRunable.pathDcim+nameEdit.getText().toString() +"."+ lastName);
                if(isFile.exists()){
                    Toast.makeText(ModifyFileNameActivity.this,"文件名已被占用",Toast.LENGTH_SHORT).show();
                }else{
                    File file = new File(FileRunable.pathDcim+ oldPath +"."+ lastName);
                    Log.d(TAG, "isExist ="+file.exists());
                    Log.d(TAG, "old ="+FileRunable.pathDcim+ oldPath +"."+ lastName);
                    Log.d(TAG, "new ="+FileRunable.pathDcim+nameEdit.getText().toString()+"."+ lastName);
                    // renameTo returns false rather than throwing when the move fails, which leads
                    // to the failure toast.
                    boolean result = file.renameTo(new File(FileRunable.pathDcim+nameEdit.getText().toString()+"."+ lastName));

                    if(result) {
                        Utils.hideInputMethod(ModifyFileNameActivity.this, nameEdit);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("name", nameEdit.getText().toString());
                        intent.putExtras(bundle);
                        // The caller receives only the new base name, not the full path.
                        setResult(RESULT_OK, intent);
                        ModifyFileNameActivity.this.finish();
                        Toast.makeText(ModifyFileNameActivity.this, "重命名成功", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(ModifyFileNameActivity.this, "重命名失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.clear:
                // Emptying the field is seen by the attached text watcher like any other edit.
                nameEdit.setText("");
                break;
        }
    }
}
