/*
 * Lets the user edit a name passed in the "data" extra and hands the edited text back to the
 * caller; nothing is saved or renamed here. MyTextWatcher enables the save button through
 * isInputFinish, and pressing save returns the text as the "name" extra with RESULT_OK.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.utils.MyTextWatcher;
import cn.renrevik.easyencryption.utils.Utils;

public class ModifyNameActivity extends BaseActivity implements MyTextWatcher.InputFinish,View.OnClickListener {
    private View view;
    private Handler handler = new Handler();
    private TextView textView_save_name;
    private TextView clear,nameErrorText;
    private EditText nameEdit;
    /**
     * 设置Title内容
     */
    @Override
    protected void initTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setMasterTitle(getString(R.string.modify_name));
    }

    /**
     * 设置内容区域
     *
     * @param container
     * @return
     */
    @Override
    protected View createContentView(ViewGroup container) {
        view = LayoutInflater.from(this).inflate(R.layout.layout_modify_name, container);
        init();
        return view;
    }

    /**
     * 修改名称页面初始化
     */
    private void init() {
        textView_save_name = (TextView) view.findViewById(R.id.save_name);
        nameEdit = (EditText) view.findViewById(R.id.edittext1);
        nameErrorText = (TextView) view.findViewById(R.id.name_error_name);
        // The watcher is given the error view and calls isInputFinish on this activity to enable
        // or disable saving.
        MyTextWatcher nameTextWatcher = new MyTextWatcher(nameEdit,100,this,this,nameErrorText);
        nameEdit.addTextChangedListener(nameTextWatcher);
        Utils.showInputMethod(handler, this, 200);
        textView_save_name.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        // getExtras is used without a null check, so the starting intent must carry extras.
        String oldName = bundle.getString("data");
        nameEdit.setText(oldName);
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
                // Beyond the save button being enabled, there is no check here: whatever text the
                // field holds is returned as it is.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("name", nameEdit.getText().toString());
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                ModifyNameActivity.this.finish();
                break;
            case R.id.clear:
                // Emptying the field is seen by the attached text watcher like any other edit.
                nameEdit.setText("");
                break;
        }
    }
}
