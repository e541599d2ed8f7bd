/*
 * Entry point for files opened or shared from other apps. It takes the file Uri from the incoming
 * data, or else from EXTRA_STREAM, passes it as data to MiMiHomeActivity, and finishes so that
 * only the home screen stays.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

public class ShareIntentActivity extends Activity {

    private static final String TAG = "ShareIntentActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent sIntent = getIntent();
        Log.d(TAG, "uri =" + sIntent.getData());
        if (sIntent != null) {
            Intent intent = new Intent(this, MiMiHomeActivity.class);
            // VIEW brings the file as its data, SEND as EXTRA_STREAM
            intent.setData(sIntent.getData() != null ? sIntent.getData() : (Uri) sIntent.getParcelableExtra(Intent.EXTRA_STREAM));
            // If neither source holds a Uri, the forwarded intent carries null data.
            startActivity(intent);
            finish();
        }
    }
}
