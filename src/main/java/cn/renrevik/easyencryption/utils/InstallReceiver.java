/*
 * Installs a downloaded APK when its download completes. It clears BaseActivity.isDowning, looks
 * up the successful download's local file, launches the package installer and then kills the app's
 * own process. downloadFile is an instance field, so the deletion on a package-replaced broadcast
 * happens only on the same receiver instance that handled the download.
 */
package cn.renrevik.easyencryption.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import cn.renrevik.easyencryption.ui.activity.BaseActivity;

import java.io.File;

public class InstallReceiver extends BroadcastReceiver {

    private static String TAG = "InstallReceiver";
    private DownloadManager downloadManager;
    private File downloadFile = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            Log.d(TAG, "ACTION_DOWNLOAD_COMPLETE");
            BaseActivity.isDowning = false;
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // With the STATUS_SUCCESSFUL filter, a failed download or a missing id, which defaults
            // to 0, matches no row, so downloadFile stays null and nothing is installed.
            long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadApkId);
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            // 通过下载的id查找
            Cursor cur = downloadManager.query(query);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (!TextUtils.isEmpty(uriString)) {
                        downloadFile = new File(Uri.parse(uriString).getPath());
                    }
                }
                cur.close();
            }
            if (downloadFile != null) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Log.d(TAG, ">= 24");
                    install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri apkFileUri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".fileprovider", downloadFile);
                    install.setDataAndType(apkFileUri, "application/vnd.android.package-archive");
                } else {
                    Log.d(TAG, "< 24");
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    install.setDataAndType(Uri.parse("file://" + downloadFile.toString()), "application/vnd.android.package-archive");
                }
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(install);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } else if (action.equals("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED")) {
            Log.d(TAG, "ACTION_NOTIFICATION_CLICKED");
        } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            Log.d(TAG, "ACTION_PACKAGE_REPLACED");
            // 删除安装包
            if (downloadFile != null) {
                downloadFile.deleteOnExit();
            }
        }
    }
}
