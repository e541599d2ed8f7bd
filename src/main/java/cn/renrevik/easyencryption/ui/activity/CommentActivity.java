/*
 * Shows the comments for the item whose id comes in the "id" intent extra and posts new ones. It
 * uses VolleyUtil requests whose replies all arrive at the single onResponse. The type field
 * records the last request sent, 0 for the list and 1 for a post, so onResponse knows how to read
 * the reply, and a successful post reloads the list. A comment can come from the send button or
 * from a MessageEvent with action "comment" on the EventBus. The activity registers for that bus
 * in createContentView and unregisters in onDestroy.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.CommentInfo;
import cn.renrevik.easyencryption.bean.MessageEvent;
import cn.renrevik.easyencryption.recycleview.adapter.CommentAdapterForRv;
import cn.renrevik.easyencryption.recycleview.base.ViewHolder;
import cn.renrevik.easyencryption.recycleview.wrapper.HeaderAndFooterWrapper;
import cn.renrevik.easyencryption.recycleview.wrapper.LoadMoreWrapper;
import cn.renrevik.easyencryption.ui.fragment.EmotionMainFragment;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements View.OnClickListener, VolleyUtil.NetWorkCallback {

    private static final String TAG = "CommentActivity";
    private View contentView;
    private EmotionMainFragment emotionMainFragment;

    private RecyclerView recyclerView;
    /**
     * The adapter is built over this list, which is cleared and refilled in place so the adapter
     * keeps the same reference.
     */
    private List<CommentInfo> mDatas = new ArrayList<>();
    private CommentAdapterForRv commentAdapterForRv;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private LoadMoreWrapper mLoadMoreWrapper;
    private String videoId;

    /**
     * -1 until the first request. Each send overwrites it, so a reply is read according to the
     * most recently sent request.
     */
    private int type = -1;
    private EditText edittext_comment;

    @Override
    protected void initTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setMasterTitle(getString(R.string.comment));
    }

    @Override
    protected View createContentView(ViewGroup parent) {

        //软键盘弹出时调整布局
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Registered here and unregistered in onDestroy, so events reach this activity only while
        // it exists.
        EventBus.getDefault().register(this);

        //先隐藏actionbar
        getSupportActionBar().hide();

        contentView = LayoutInflater.from(this).inflate(R.layout.activity_comment, parent);
        contentView.findViewById(R.id.send_comment).setOnClickListener(this);
        edittext_comment = (EditText) contentView.findViewById(R.id.edittext_comment);

        initView();

        return contentView;
    }

    private void initView() {

        // getExtras() must be non-null and carry "id"; the value goes into every request body.
        videoId = getIntent().getExtras().getString("id");

        recyclerView = (RecyclerView) findViewById(R.id.comment_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        commentAdapterForRv = new CommentAdapterForRv(this, mDatas) {
            @Override
            public void convert(ViewHolder holder, CommentInfo commentInfo) {
                super.convert(holder, commentInfo);
            }
        };
        // The adapter is wrapped in header/footer support and then load-more support. The
        // RecyclerView gets the outermost wrapper, so change notifications go to mLoadMoreWrapper.
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper<>(commentAdapterForRv);
        mLoadMoreWrapper = new LoadMoreWrapper<>(mHeaderAndFooterWrapper);
        recyclerView.setAdapter(mLoadMoreWrapper);

        doTask();
    }

    public void doTask() {

        // Set before sending so onResponse reads the reply as the list of comments.
        type = 0;

        String bodyParams = "vtId=" + videoId + "&userid=" + BaseApplication.curUser.getId() + "&telephone=" + BaseApplication.curUser.getAccountTelephone();

        VolleyUtil volleyUtil = new VolleyUtil(this, this);
        volleyUtil.getFromService(bodyParams, "http://app.example/appVt/queryVtComment", null, this, true, true);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.send_comment:
                //评论
               toSendComment(edittext_comment.getText().toString());
                break;

            default:
                break;
        }
    }

    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {

        Log.d(TAG, "jsonObject =" + jsonObject);
        // Replies where isSuccess is false are ignored.
        if (isSuccess) {
            switch (type) {
                case 0:
                    // The list is cleared before parsing. If a JSONException is thrown partway
                    // through, the entries added so far stay, but notifyDataSetChanged is not
                    // called.
                    mDatas.clear();
                    try {
                        // Each element needs commentText and commentCreatetime, and a nested
                        // mbencriptionAccount object with accountNickname and accountTelephone;
                        // any missing key throws JSONException.
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject commentJsonObject = (JSONObject) jsonArray.get(i);

                            Log.d(TAG, "commentJsonObject =" + commentJsonObject);
                            JSONObject accountJsonObject = commentJsonObject.getJSONObject("mbencriptionAccount");
                            Log.d(TAG, "accountJsonObject =" + accountJsonObject);

                            CommentInfo commentInfo = new CommentInfo();
                            commentInfo.setCommentContent(commentJsonObject.getString("commentText"));
                            commentInfo.setName(accountJsonObject.getString("accountNickname"));
                            commentInfo.setTime(commentJsonObject.getString("commentCreatetime"));
                            commentInfo.setAccountTelephone(accountJsonObject.getString("accountTelephone"));
                            mDatas.add(commentInfo);
                        }
                       mLoadMoreWrapper.notifyDataSetChanged();

                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException");
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    // After a successful post the whole list is fetched again.
                    Toast.makeText(this, "评论成功", Toast.LENGTH_SHORT).show();
                    doTask();
                    break;
            }
        }
    }

    /**
     * 评论
     * @param msg
     */
    public void toSendComment(String msg) {

        // An empty message shows a toast and sends nothing; type is set only when a request
        // actually goes out.
        if (StringUtils.isEmpty(msg)) {
            Toast.makeText(this, "评论内容内容不能为空", Toast.LENGTH_SHORT).show();
        } else {
            type = 1;
            String commentText = "";
            try {
                // The text is URL-encoded because it goes into a form-style body where a raw & or
                // = would split fields; for example "a&b" becomes "a%26b". If encoding threw,
                // commentText would stay an empty string.
                commentText = URLEncoder.encode(msg, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // acId and userid both carry the current user's id.
            String bodyParams = "vtId=" + videoId
                    + "&acId=" + String.valueOf(BaseApplication.curUser.getId())
                    + "&commentText=" + commentText
                    + "&userid=" + BaseApplication.curUser.getId()
                    + "&telephone=" + BaseApplication.curUser.getAccountTelephone();
            VolleyUtil volleyUtil = new VolleyUtil(this, this);
            volleyUtil.getFromService(bodyParams, "http://app.example/appVt/discussVt", null, this, true, true);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    //接受消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(MessageEvent message) {

        // getAction() must be non-null; the text is read from the "comment" entry of the payload
        // map and cast to String.
        if (message.getAction().equals("comment")) {
            String msg = (String) message.getPras().get("comment");
            toSendComment(msg);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Closes the activity directly instead of calling the superclass handler.
        finish();
    }
}
