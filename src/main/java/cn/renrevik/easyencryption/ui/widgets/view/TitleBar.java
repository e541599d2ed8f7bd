/*
 * A title bar that inflates layout_titlebar into itself and exposes a back icon, a main title, a
 * right text and a right image. By default the back icon finishes the hosting activity through
 * onClick. The setters show a title or right text only when it is non-empty, and show a right
 * control only when a listener is given. The context must be an Activity for the default back
 * action.
 */
package cn.renrevik.easyencryption.ui.widgets.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;

public class TitleBar extends LinearLayout implements View.OnClickListener {

    private ImageView backImg, rightImg;
    private TextView masterTitle, titleRight;
    private Context mContext;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflating with this as root attaches the layout's views to the bar, so the IDs below are
        // found inside it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_titlebar, this);
        init(view);
    }

    private void init(View view) {
        backImg = (ImageView) view.findViewById(R.id.title_back);
        masterTitle = (TextView) view.findViewById(R.id.title);
        rightImg = (ImageView) view.findViewById(R.id.title_rightimg);
        titleRight = (TextView) view.findViewById(R.id.title_right);
        // A null listener installs this bar's own onClick, making back finish the activity unless
        // a caller replaces it.
        setOnLeftTitleClicked(null);//返回图标的默认设置
    }


    public void setMasterTitle(String str) {
        // Null or empty text hides the title instead of showing it blank.
        if (TextUtils.isEmpty(str))
            masterTitle.setVisibility(GONE);
        else {
            masterTitle.setVisibility(VISIBLE);
            masterTitle.setText(str);
        }
    }

    public void setRightTitle(String str) {
        if (TextUtils.isEmpty(str))
            titleRight.setVisibility(GONE);
        else {
            titleRight.setVisibility(VISIBLE);
            titleRight.setText(str);
        }
    }

    public ImageView getBackImg() {
        return backImg;
    }

    public ImageView getRightImg() {
        return rightImg;
    }



    /**
     * A null listener brings back the default finish behavior without changing visibility; a real
     * listener also makes the icon visible.
     */
    public void setOnLeftTitleClicked(View.OnClickListener onClickListener) {
        if (backImg != null) {
            if (onClickListener == null)
                backImg.setOnClickListener(this);
            else {
                backImg.setVisibility(VISIBLE);
                backImg.setOnClickListener(onClickListener);
            }
        }
    }


    /**
     * A null listener leaves the right text and its visibility unchanged.
     */
    public void setOnRightTitleClicked(OnClickListener listener) {
        if (titleRight != null && listener != null) {
            titleRight.setVisibility(VISIBLE);
            titleRight.setOnClickListener(listener);
        }
    }


    /**
     * srcId becomes the image's background resource, not its source drawable; a null listener
     * changes nothing.
     */
    public void setOnRightImgClicked(OnClickListener listener,int srcId) {
        if (rightImg != null && listener != null) {
            rightImg.setVisibility(VISIBLE);
            rightImg.setOnClickListener(listener);
            rightImg.setBackgroundResource(srcId);
        }
    }


    /**
     * Casts the construction context to Activity and finishes it, so a non-Activity context throws
     * ClassCastException here.
     */
    @Override
    public void onClick(View view) {
        ((Activity)mContext).finish();
    }
}
