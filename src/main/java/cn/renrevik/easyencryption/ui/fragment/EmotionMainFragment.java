/*
 * Hosts an emoji panel with a comment bar (text field and send button), and wires an
 * EmotionKeyboard and the shared emoji click handler to either the bar's own EditText or an
 * external content view, as the arguments choose. The host must call bindToContentView before the
 * view is created, because onCreateView passes that view to the keyboard. When the fragment is not
 * bound to the bar, onCreateView also casts that view to EditText. Pressing send posts the bar's
 * text on the default EventBus as a "comment" event.
 */
package cn.renrevik.easyencryption.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.MessageEvent;
import cn.renrevik.easyencryption.ui.widgets.view.EmotionKeyboard;
import cn.renrevik.easyencryption.utils.GlobalOnItemClickManagerUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class EmotionMainFragment extends BaseFragment {
    public static final String BIND_TO_EDITTEXT="bind_to_edittext";
    public static final String HIDE_BAR_EDITTEXT_AND_BTN="hide bar's editText and btn";

    private EmotionKeyboard mEmotionKeyboard;
    private View contentView;//内容布局view,即除了表情布局或者软键盘布局以外的布局
    private EditText bar_edit_text;
    private Button bar_btn_send;
    private LinearLayout rl_editbar_bg;

    private boolean isBindToBarEditText=true;
    private boolean isHidenBarEditTextAndBtn=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_emotion,container,false);

        // Both flags are read before initView so the bar's visibility uses them. Bundle.getBoolean
        // returns false for an absent key, so a missing BIND_TO_EDITTEXT overrides the field's
        // true default and binds the keyboard to contentView.
        isHidenBarEditTextAndBtn=args.getBoolean(HIDE_BAR_EDITTEXT_AND_BTN);
        isBindToBarEditText=args.getBoolean(BIND_TO_EDITTEXT);

        initView(rootView);
        mEmotionKeyboard = EmotionKeyboard.with(getActivity())
                .setEmotionView(rootView.findViewById(R.id.ll_emotion_layout))//绑定表情面板
                .bindToContent(contentView)//绑定内容view
                .bindToEditText(isBindToBarEditText?(EditText) rootView.findViewById(R.id.edittext_comment):(EditText)contentView)//判断绑定那种EditView
                .build();

        GlobalOnItemClickManagerUtils globalOnItemClickManager = GlobalOnItemClickManagerUtils.getInstance(getActivity());

        if (isBindToBarEditText) {
            globalOnItemClickManager.attachToEditText(bar_edit_text);
        }else{
            // 让全局的表情内容布局 的事件生效 并&&绑定到内容布局的EditText上
            globalOnItemClickManager.attachToEditText((EditText)contentView);
            mEmotionKeyboard.bindToEditText((EditText)contentView);
        }
        return rootView;
    }

    /**
     * Only stores the reference, which is used at the next onCreateView; calling this afterwards
     * does not rebind the keyboard or the click handler.
     */
    public void bindToContentView(View contentView) {
        this.contentView=contentView;
    }

    protected void initView(View rootView){
        bar_edit_text = (EditText) rootView.findViewById(R.id.edittext_comment);
        bar_btn_send = (Button) rootView.findViewById(R.id.send_comment);

        bar_edit_text.setVisibility(isHidenBarEditTextAndBtn ? View.GONE : View.VISIBLE);
        bar_btn_send.setVisibility(isHidenBarEditTextAndBtn ? View.GONE : View.VISIBLE);

        bar_btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read when the button is clicked, not when the view is built, and is
                // sent under the key "comment", the same string as the event name.
                Map<String,Object> pras=new HashMap<String, Object>();
                pras.put("comment",bar_edit_text.getText().toString());
                MessageEvent event=new MessageEvent("comment",pras);
                EventBus.getDefault().post(event);
            }
        });
    }
}
