package cn.renrevik.easyencryption.easeui.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the chat UI's own screens. It sets no content, so subclasses may still request window
 * features after super.onCreate.
 */
public class EaseBaseActivity extends AppCompatActivity {
}
