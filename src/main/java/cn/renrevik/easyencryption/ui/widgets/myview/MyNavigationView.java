package cn.renrevik.easyencryption.ui.widgets.myview;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.util.AttributeSet;

/**
 * The side drawer of the home, chat and manager screens; its header layout holds the drawer's
 * items.
 */
public class MyNavigationView extends NavigationView {
    public MyNavigationView(Context context) {
        super(context);
    }

    public MyNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
