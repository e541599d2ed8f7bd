/*
 * Fills a ListView with video tutorial rows. getView inflates a row or reuses one, binds a
 * TutorialInfo's title, video URL, thumbnail, view count and like count into a
 * JCVideoPlayerStandard layout, and attaches a new MyClickListener on every bind. That listener
 * sends like and watch requests through VolleyUtil and opens the comment screen through the owning
 * fragment. On a successful response it raises the count in the model, and also in the row's text
 * if the row still shows that item. While MiMiHomeActivity.type equals "skip", like and comment
 * taps show a login prompt instead, and no watch is recorded. Every inflated player goes into the
 * static jcVideoPlayerStandards list, which each new adapter empties.
 */
package cn.renrevik.easyencryption.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.TutorialInfo;
import cn.renrevik.easyencryption.ui.activity.CommentActivity;
import cn.renrevik.easyencryption.ui.activity.LoginActivity;
import cn.renrevik.easyencryption.ui.activity.MiMiHomeActivity;
import cn.renrevik.easyencryption.ui.fragment.EasyLearnFragmentText;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.bumptech.glide.Glide;
import com.android.volley.VolleyError;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TutorialAdapter extends BaseAdapter {
    private static final String TAG = "TutorialAdapterText";
    //视频view集合
    public static List<JCVideoPlayerStandard> jcVideoPlayerStandards = new ArrayList<>();
    private Context context;
    private List<TutorialInfo> tutorials;
    private Activity activity;
    private EasyLearnFragmentText easyLearnFragment;

    /**
     * context and activity both point at the same Activity. Clearing the static player list here
     * also drops players from rows of any earlier adapter, because every instance shares that
     * list.
     */
    public TutorialAdapter(Activity activity, List<TutorialInfo> tutorials, EasyLearnFragmentText easyLearnFragment) {
        this.context = activity;
        this.activity = activity;
        this.tutorials = tutorials;
        this.easyLearnFragment = easyLearnFragment;
        jcVideoPlayerStandards.clear();
    }

    @Override
    public int getCount() {
        return tutorials.size();
    }

    @Override
    public TutorialInfo getItem(int position) {
        return tutorials.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    /**
     * The ListView may hand back an old row as convertView, so one row view and its player can
     * show different tutorials over time. ViewHolder.item records which TutorialInfo the row shows
     * now.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A reused row's player has release() called on it before it is set up with the new item's
        // URL. This lets go of the video from the row's earlier position.
        Log.d(TAG, "getView  position= " + position);
        //回收的view先释放其播放器
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder) {
            Log.d(TAG, "convertView != null ");
            ((ViewHolder) convertView.getTag()).videoView.release();
        }

        if (convertView == null) {
            Log.d(TAG, "convertView == null ");
            // Only newly inflated rows reach this branch, so each player is added to the static
            // list once, when its row is created. The ViewHolder constructor stores itself as the
            // view's tag, and the next lines depend on that.
            convertView = View.inflate(context, R.layout.layout_tutorial_listitem, null);
            new ViewHolder(convertView);
            JCVideoPlayerStandard jcVideoPlayerStandard = ((ViewHolder) convertView.getTag()).videoView;
            if (jcVideoPlayerStandard != null) {
                jcVideoPlayerStandards.add(jcVideoPlayerStandard);
            }
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        TutorialInfo schema = tutorials.get(position);
        viewHolder.item = schema;
        // A null or empty name is shown as an empty string.
        viewHolder.title.setText(TextUtils.isEmpty(schema.getVideotutorName()) ? "" : schema.getVideotutorName());
        // A new listener is made on each bind and holds this holder and this item, so its taps act
        // on the item that was bound at that moment.
        MyClickListener myClickListener = new MyClickListener(viewHolder, schema, activity, context);
        Log.d(TAG, "url =" + schema.getVideotutorUrl());
        viewHolder.videoView.setUp(
                schema.getVideotutorUrl(), JCVideoPlayerStandard.SCREEN_LAYOUT_LIST, "");
        Glide.with(context)
                .load(schema.getVideotutorThumbnail())
                .into(viewHolder.videoView.thumbImageView);
        viewHolder.watchTimes.setText("浏览次数 " + schema.getVideotutorWatchs());
        // The count is turned into text by concatenation. Passing an int to setText would make it
        // look up a string resource id instead.
        viewHolder.dianzanNum.setText(schema.getVideotutorClicks() + "");
        viewHolder.dianzanNum.setOnClickListener(myClickListener);
        viewHolder.messageNum.setOnClickListener(myClickListener);
        // The start button's touch listener records a watch. It returns false, so the button still
        // handles the touch itself.
        viewHolder.videoView.startButton.setOnTouchListener(myClickListener);
        // The divider is hidden only on the last row: with 5 tutorials, position 4 hides it and
        // positions 0 to 3 show it. The else branch is needed because a reused view may have been
        // the old last row, with its line still hidden.
        if (position == tutorials.size() - 1) {
            Log.d(TAG, "gone     position =" + position);
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        Log.d(TAG, "refreshData");
        // Redraws from the same tutorials list passed to the constructor, so callers change that
        // list first and then call this.
        this.notifyDataSetChanged();
    }

    /**
     * 提示需以手机号登录才能使用此功能
     */
    private void judgeToDo() {
        // Builds a full-screen popup from dialog_pick_layout. Cancel only closes it. The positive
        // button closes it, opens LoginActivity and finishes the current activity.
        DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(context).inflate(R.layout.dialog_pick_layout, null), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true, context, activity);
        dialogPopupWindow.setText("使用此功能需以手机号登录以便收信方验证您的身份")
                .setNegativeBtn(context.getString(R.string.str_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogPopupWindow.dismiss();
                    }
                })
                .setPositiveBtn("去登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogPopupWindow.dismiss();
                        Intent intent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                })
                .show(activity.getWindow().getDecorView());
    }

    /**
     * 点赞评论监听接口
     */
    class MyClickListener implements View.OnClickListener, VolleyUtil.NetWorkCallback,View.OnTouchListener {
        /**
         * 1 marks a like request and 2 a watch record. onResponse uses this value to pick which
         * count to raise, and the starting -1 matches neither case.
         */
        private int type = -1;//标记是点赞或者浏览
        private ViewHolder holder;
        private TutorialInfo tutorialInfo;
        private Activity activity;
        private Context context;

        public MyClickListener(ViewHolder holder, TutorialInfo tutorialInfo, Activity activity, Context context) {
            this.holder = holder;
            this.tutorialInfo = tutorialInfo;
            this.activity = activity;
            this.context = context;
        }

        @Override
        public void onClick(View v) {

            // In the like branch this VolleyUtil is replaced by one tied to a new listener of type
            // 1. The like response then raises likes without touching the type this listener keeps
            // for watch records.
            VolleyUtil volleyUtil = new VolleyUtil(context, this);
            switch (v.getId()) {
                //点赞
                case R.id.dianzan_btn:
                    if (MiMiHomeActivity.type != null && MiMiHomeActivity.type.equals("skip")) {
                        judgeToDo();
                    } else {
                        MyClickListener likeCallback = new MyClickListener(holder, tutorialInfo, activity, context);
                        likeCallback.type = 1;
                        volleyUtil = new VolleyUtil(context, likeCallback);
                        // Sends the tutorial id, the current user's id (as both acId and userid)
                        // and the user's telephone as one query-style string.
                        String params = "vtId=" + tutorialInfo.getId()
                                + "&acId=" + BaseApplication.curUser.getId()
                                + "&userid=" + BaseApplication.curUser.getId()
                                + "&telephone=" + BaseApplication.curUser.getAccountTelephone();
                        volleyUtil.getFromService(params, "http://app.example/appVt/likeVt", null, activity, true, true);
                    }
                    break;
                //跳转到添加评论页面
                case R.id.message_btn:
                    if (MiMiHomeActivity.type != null && MiMiHomeActivity.type.equals("skip")) {
                        judgeToDo();
                    } else {
                        Intent commentIntent = new Intent(activity, CommentActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", String.valueOf(tutorialInfo.getId()));
                        commentIntent.putExtras(bundle);
                        // Started from the fragment with request code 200, so the result goes to
                        // the fragment's onActivityResult. The tutorial id travels as a String
                        // extra under "id".
                        easyLearnFragment.startActivityForResult(commentIntent, 200);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onResponse(JSONObject result, boolean isNeedRefresh, String errcode) {
            // Counts change only when isNeedRefresh is true, and they go up by one locally rather
            // than being read from the response, e.g. likes 7 become 8. The text is changed only
            // if holder.item is still this tutorial, because the row may have been rebound to
            // another item while the request was running.
            if (isNeedRefresh) {
                switch (type) {
                    case 1://点赞成功
                        tutorialInfo.setVideotutorClicks(tutorialInfo.getVideotutorClicks() + 1);
                        if (holder.item == tutorialInfo) {
                            holder.dianzanNum.setText(tutorialInfo.getVideotutorClicks() + "");
                        }
                        break;
                    case 2://记录学习进度成功
                        tutorialInfo.setVideotutorWatchs(tutorialInfo.getVideotutorWatchs() + 1);
                        if (holder.item == tutorialInfo) {
                            holder.watchTimes.setText("浏览次数 " + tutorialInfo.getVideotutorWatchs());
                        }
                        break;
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // For guests it returns false straight away, so the button still works but no watch is
            // recorded.
            if (MiMiHomeActivity.type != null && MiMiHomeActivity.type.equals("skip")) {
                return false;
            }
            // Only the finger-up event is handled, so one tap sends at most one request. The
            // request goes out only while the player's currentState is 0; the progress value is
            // only logged.
            if(event.getAction()== MotionEvent.ACTION_UP) {

                    int progress = holder.videoView.progressBar.getProgress();
                    Log.d(TAG, "Progress =" + progress);
                    Log.d(TAG, "currentState =" + holder.videoView.currentState);
                if(holder.videoView.currentState == 0){
                    //记录学习进度
                    VolleyUtil volleyUtil = new VolleyUtil(context, this);
                    // The type is set on this listener itself and stays 2 afterwards. Like taps
                    // use their own listener, so they are not affected.
                    type = 2;
                    String params = "vtId=" + tutorialInfo.getId()
                            + "&userid=" + BaseApplication.curUser.getId()
                            + "&telephone=" + BaseApplication.curUser.getAccountTelephone();
                    volleyUtil.getFromService(params, "http://app.example/appVt/learnVt", null, activity, false, true);
                }
            }
            return false;
        }
    }

    /**
     * 视图的Holder类
     */
    class ViewHolder {
        private TextView title;
        /**
         * The tutorial last bound to this row. onResponse compares it by reference to decide
         * whether the visible text may be changed.
         */
        private TutorialInfo item;
        private JCVideoPlayerStandard videoView;
        private TextView watchTimes;
        private TextView dianzanNum;
        private TextView messageNum;
        private View line;

        /**
         * Looks up each child view once and stores the holder as the view's tag, which getView
         * reads back when the row is reused. dianzanNum and messageNum carry the ids that onClick
         * switches on.
         */
        public ViewHolder(View itemView) {
            this.title = (TextView) itemView.findViewById(R.id.tutorial_title);
            this.videoView = (JCVideoPlayerStandard) itemView.findViewById(R.id.videoview);
            this.watchTimes = (TextView) itemView.findViewById(R.id.watch_times_tv);
            this.dianzanNum = (TextView) itemView.findViewById(R.id.dianzan_btn);
            this.messageNum = (TextView) itemView.findViewById(R.id.message_btn);
            this.line = itemView.findViewById(R.id.line);

            itemView.setTag(this);
        }
    }
}
