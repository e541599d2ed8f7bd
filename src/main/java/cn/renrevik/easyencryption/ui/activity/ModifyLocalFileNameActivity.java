/*
 * Takes a full file path from the "path" extra and derives its base name and extension. It then
 * renames pathDcim + base name + "." + extension to pathDcim + new name + "." + extension.
 * MyTextWatcher enables or disables the save button through isInputFinish. The new name is checked
 * against an existing file before File.renameTo runs. On success, the screen opens
 * ReNameSuccessActivity with the new full path and finishes, rather than returning a result.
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

public class ModifyLocalFileNameActivity extends BaseActivity implements MyTextWatcher.InputFinish,View.OnClickListener {
    private static final String TAG = "ModifyLocalActivity";
    private View view;
    private Handler handler = new Handler();
    private TextView textView_save_name;
    private TextView clear,nameErrorText;
    private EditText nameEdit;
    private String oldPath,henchengFilePath,lastName;

    /**
     * 设置Title内容
     */
    @Override
    protected void initTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setMasterTitle(getString(R.string.file_rename));
    }

    /**
     * 设置内容区域
     *
     * @param container
     * @return
     */
    @Override
    protected View createContentView(ViewGroup container) {
        view = LayoutInflater.from(this).inflate(R.layout.layout_modify_file_name, container);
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
        // The watcher reports back through isInputFinish; nameErrorText is the view it is given
        // for errors.
        MyTextWatcher nameTextWatcher = new MyTextWatcher(nameEdit,100,this,this,nameErrorText);
        nameEdit.addTextChangedListener(nameTextWatcher);
        Utils.showInputMethod(handler, this, 200);
        textView_save_name.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        henchengFilePath = bundle.getString("path");
        // lastName is whatever Utils.getExtensionName returns; it is joined back on after a "."
        // below.
        lastName = Utils.getExtensionName(henchengFilePath);
        // The base name is the text after the last "/" up to the first ".", so "/a/b/photo.v2.jpg"
        // gives "photo". split takes a regex, so the dot is escaped. A path with no "/" keeps the
        // whole string as its last segment.
        String[] paths = henchengFilePath.split("/");
        oldPath = paths[paths.length-1];
        oldPath = oldPath.split("\\.")[0];
        nameEdit.setText(oldPath);
        // Puts the cursor after the prefilled name.
        nameEdit.setSelection(nameEdit.getText().length());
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
        // The save button is clickable and brighter only while the watcher reports finished input.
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
                // The target is pathDcim + new name + "." + extension, with no separator added. An
                // unchanged name finds the existing file and is reported as taken.
                File isFile = new File(FileRunable.pathDcim+nameEdit.getText().toString() +"."+ lastName);
                if(isFile.exists()){
                    Toast.makeText(ModifyLocalFileNameActivity.this,"文件名已被占用",Toast.LENGTH_SHORT).show();
                }else{
                    File file = new File(FileRunable.pathDcim+ oldPath +"."+ lastName);
                    Log.d(TAG, "isExist ="+file.exists());
                    Log.d(TAG, "old ="+FileRunable.pathDcim+ oldPath +"."+ lastName);
                    Log.d(TAG, "new ="+FileRunable.pathDcim+nameEdit.getText().toString()+"."+ lastName);
                    // renameTo returns false rather than throwing when the move fails, which shows
                    // the failure toast.
                    boolean result = file.renameTo(new File(FileRunable.pathDcim+nameEdit.getText().toString()+"."+ lastName));
                    if(result) {
                        Utils.hideInputMethod(ModifyLocalFileNameActivity.this, nameEdit);
                        Intent intent = new Intent(this,ReNameSuccessActivity.class);
                        Bundle bundle = new Bundle();
                        // The full new path, built the same way as the rename target.
                        bundle.putString("path", FileRunable.pathDcim+nameEdit.getText().toString()+"."+ lastName);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // Finishing after startActivity means Back from the success screen does
                        // not return to this editor.
                        ModifyLocalFileNameActivity.this.finish();
                    }else{
                        Toast.makeText(ModifyLocalFileNameActivity.this, "重命名失败", Toast.LENGTH_SHORT).show();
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
