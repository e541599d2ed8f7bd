/*
 * Adds a progress callback to the data listener, so file downloads can report progress.
 */
package cn.renrevik.easyencryption.tinker.network.listener;

/**
 * 这里处理文件下载的进度条
 */
public interface DisposeDownloadListener extends DisposeDataListener {

    public void onProgress(int progrss);
}
