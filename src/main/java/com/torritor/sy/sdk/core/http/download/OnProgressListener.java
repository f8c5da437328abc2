package com.torritor.sy.sdk.core.http.download;

import java.io.File;

/**
 * 下载进度回调，回调在下载线程
 */
public interface OnProgressListener {

    /**
     * @param progress 进度 0 ~ 100
     */
    void downloadProgress(double progress);

    /**
     * 下载完成
     *
     * @param apkFile          下载的文件
     * @param downloadRunnable 本次下载任务
     */
    void downloadFinish(File apkFile, DownloadRunnable downloadRunnable);
}
