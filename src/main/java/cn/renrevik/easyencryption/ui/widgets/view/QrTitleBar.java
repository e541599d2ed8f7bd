/*
 * A title bar that inflates its own layout into itself and exposes setters for the centre title, a
 * right-hand text action, a right-hand image action and the back area. By default, tapping the
 * back area finishes the hosting activity, and callers can replace that with their own listener.
 * The text setters hide their view when given null or empty text.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;

public class QrTitleBar extends LinearLayout implements View.OnClickListener {

    private TextView masterTitle;
    private ImageView backImg;
    private ImageView rightImg;
    private Context mContext;
    private TextView titleRight;

    private RelativeLayout root_layout;

    private RelativeLayout title_back_layout;

    public QrTitleBar(Context context) {
        // Delegates with null attributes, so building the bar in code behaves like inflating it
        // without XML attributes.
        this(context, null);
    }

    public QrTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Passing this as the root attaches the inflated layout as children of the bar and returns
        // the bar itself, which init() then searches.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_titlebar_qr, this);
        init(contentView);
    }

    private void init(View contentView) {

        backImg = (ImageView) contentView.findViewById(R.id.title_back);
        masterTitle = (TextView) contentView.findViewById(R.id.title);
        rightImg = (ImageView) contentView.findViewById(R.id.title_rightimg);
        titleRight = (TextView) contentView.findViewById(R.id.title_right);
        root_layout = (RelativeLayout) contentView.findViewById(R.id.tile_layout);
        title_back_layout = (RelativeLayout) contentView.findViewById(R.id.title_back_layout);
        // Installs the default back behaviour, in which a click on the back area calls onClick()
        // and finishes the activity.
        setOnLeftTitleClicked(null);
    }


    public void setMasterTitle(String masterTitleStr) {
        if (TextUtils.isEmpty(masterTitleStr)) {
            masterTitle.setVisibility(GONE);
        } else {
            masterTitle.setVisibility(VISIBLE);
            masterTitle.setText(masterTitleStr);
        }
    }


    public void setRightTitle(String titleRightStr) {
        if (TextUtils.isEmpty(titleRightStr)) {
            titleRight.setVisibility(GONE);
        } else {
            titleRight.setVisibility(VISIBLE);
            titleRight.setText(titleRightStr);
        }
    }

    public RelativeLayout getRoot_layout() {
        return root_layout;
    }

    public ImageView getBackImg() {
        return backImg;
    }

    public ImageView getRightImg() {
        return rightImg;
    }


    /**
     * A null listener restores the default finish-on-click and leaves the back image's visibility
     * unchanged. A non-null listener also makes the back image visible.
     */
    public void setOnLeftTitleClicked(View.OnClickListener listener) {
        if (backImg != null) {
            if (listener == null) {
                title_back_layout.setOnClickListener(this);
            } else {
                backImg.setVisibility(VISIBLE);
                title_back_layout.setOnClickListener(listener);
            }

        }
    }

    /**
     * Null listeners are ignored, so this cannot clear an existing right-hand handler or hide the
     * text.
     */
    public void setOnRightTitleClicked(View.OnClickListener listener) {
        if (titleRight != null && listener != null) {
            titleRight.setVisibility(VISIBLE);
            titleRight.setOnClickListener(listener);
        }
    }

    public void setOnRightImgClicked(View.OnClickListener listener, int id) {
        if (rightImg != null && listener != null) {
            rightImg.setVisibility(VISIBLE);
            rightImg.setOnClickListener(listener);
            // id is a drawable resource applied as the image's background, not a view id.
            rightImg.setBackgroundResource(id);
        }
    }

    /**
     * The bar must be created with an Activity context, because any other context makes this cast
     * throw ClassCastException.
     */
    @Override
    public void onClick(View view) {
        ((Activity) mContext).finish();
    }


}
