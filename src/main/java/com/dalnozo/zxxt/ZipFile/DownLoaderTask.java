/*
 * Background download that fixes the target file in the constructor. doInBackground then streams
 * the URL into it in 8 KB chunks and posts a progress message after each chunk. It returns -1 on
 * any exception. onPostExecute, on the main thread, posts the finish message only for a
 * non-negative result. With replace false and the file already present, nothing is fetched and the
 * finish message still goes out with the existing length.
 */
package com.dalnozo.zxxt.ZipFile;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalnozo.zxxt.Common.CommonValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 把 url 的文件下载到 dir，文件名取 url 路径的最后一段。
 * 进度：消息 CommonValue.DOWNLOAD_ZIP_PROGRESS_HANDLER，
 * bundle "max"（总字节数）、"progress"（已下载字节数）；
 * 完成：消息 CommonValue.DOWNLOAD_ZIP_FINISH_HANDLER，bundle "name"（文件名）。
 * 下载失败时不发完成消息。
 */
public class DownLoaderTask extends AsyncTask<Void, Integer, Long> {
    private String url;
    private File file;
    private Handler handler;
    private boolean replace;

    /**
     * @param replace 文件已存在时是否重新下载
     */
    public DownLoaderTask(String url, String dir, Handler handler, boolean replace) {
        this.url = url;
        this.handler = handler;
        this.replace = replace;
        // The query string is dropped before taking the last path segment: a/b/app.apk?v=2 gives
        // app.apk, while a URL ending in a slash gives an empty name.
        String path = url.split("\\?")[0];
        this.file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
    }

    @Override
    protected Long doInBackground(Void... params) {
        if (file.exists() && !replace) {
            return file.length();
        }
        long count = 0;
        try {
            file.getParentFile().mkdirs();
            URLConnection conn = new URL(url).openConnection();
            // getContentLength gives -1 when the server sends no length; the value is passed on
            // unchanged, which is why DownloadPopActivity checks max > 0.
            int max = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                count += n;
                // Sent once per chunk read, so a large file produces many progress messages on the
                // handler's queue.
                sendProgress(max, (int) count);
            }
            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        }
        return count;
    }

    @Override
    protected void onPostExecute(Long result) {
        if (result >= 0) {
            Message msg = handler.obtainMessage(CommonValue.DOWNLOAD_ZIP_FINISH_HANDLER);
            Bundle bundle = new Bundle();
            bundle.putString("name", file.getName());
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    private void sendProgress(int max, int progress) {
        Message msg = handler.obtainMessage(CommonValue.DOWNLOAD_ZIP_PROGRESS_HANDLER);
        Bundle bundle = new Bundle();
        bundle.putInt("max", max);
        bundle.putInt("progress", progress);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
