/*
 * Handles the system text-processing action by passing the selected text to a receiver in this app
 * and waiting for the processed text to come back. onCreate reads the text and the read-only flag
 * and registers a local receiver for ACTION_FINISH. It then either finishes at once or broadcasts
 * the text. The receiver returns the reply text as the result unless the caller asked for
 * read-only, and onDestroy unregisters it.
 */
package cn.renrevik.easyencryption.ui.activity;

public class CustomTextProcessingActivity extends android.app.Activity {

    private static final java.lang.String TAG = "TextProcessingActivity";
    /**
     * Set in onCreate and read by the receiver: a read-only caller gets no result text, and the
     * activity only finishes.
     */
    private  boolean isReadonly;
    public static final java.lang.String ACTION_FINISH = "cn.renrevik.finish.textActivity";
    @Override
    protected void onCreate(@android.support.annotation.Nullable android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        java.lang.CharSequence text = getIntent().getCharSequenceExtra(android.content.Intent.EXTRA_PROCESS_TEXT);
         isReadonly = getIntent().getBooleanExtra(android.content.Intent.EXTRA_PROCESS_TEXT_READONLY, false);
        android.content.IntentFilter intentFilter=new android.content.IntentFilter();
        intentFilter.addAction(ACTION_FINISH);
        // only this app may send the finish action with the text that goes back
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,intentFilter);
        android.util.Log.d(TAG,"onCreate    text="+text+"  isReadonly="+isReadonly);


        // When the isclip preference is "0" the activity closes at once without broadcasting or
        // setting a result; the receiver is already registered, so onDestroy's unregister still
        // matches.
        if(cn.renrevik.easyencryption.utils.SharedPreferenceUtil.getSahrePreference(CustomTextProcessingActivity.this,"isclip").equals("0"))
        {
            finish();
        }else{
            android.content.Intent intent1=new android.content.Intent("cn.renrevik.show.float");
            // Setting the package keeps this broadcast inside the app.
            intent1.setPackage(getPackageName());
            intent1.putExtra("text",text);
            sendBroadcast(intent1);
        }

    }
    android.content.BroadcastReceiver broadcastReceiver=new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
             if(!isReadonly){
                android.content.Intent intentF = new android.content.Intent();
                // The processed text comes from the finish broadcast's "text" extra and is
                // returned under EXTRA_PROCESS_TEXT, as the text-processing action expects.
                intentF.putExtra(android.content.Intent.EXTRA_PROCESS_TEXT, intent.getStringExtra("text"));
                CustomTextProcessingActivity.this.setResult(RESULT_OK, intentF);
            }
            CustomTextProcessingActivity.this.finish();

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }
}
