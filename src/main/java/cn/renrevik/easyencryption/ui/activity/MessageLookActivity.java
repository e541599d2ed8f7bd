package cn.renrevik.easyencryption.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.renrevik.easyencryption.R;

/**
 * Opens the link of a message-center message (extra "uri") in the app.
 */
public class MessageLookActivity extends BaseActivity {

    @Override
    protected void initTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setMasterTitle(getString(R.string.my_message_center));
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        WebView webView = new WebView(this);
        // links inside the page open here too
        webView.setWebViewClient(new WebViewClient());
        parent.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(getIntent().getStringExtra("uri"));
        return webView;
    }
}
