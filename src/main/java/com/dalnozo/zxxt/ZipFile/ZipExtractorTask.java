/*
 * Extracts a zip in two passes over its entries. The first pass sums the uncompressed sizes to get
 * the progress maximum. The second writes each file under dir and creates parent folders as
 * needed. Progress is posted once per extracted file, not per chunk. onPostExecute sends the
 * finish message only if doInBackground returned the non-negative byte total, not the -1 from an
 * exception.
 */
package com.dalnozo.zxxt.ZipFile;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalnozo.zxxt.Common.CommonValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 把 zip 解压到 dir。
 * 进度：消息 CommonValue.Extract_ZIP_PROGRESS_HANDLER，
 * bundle "max"（解压后总字节数）、"progress"（已解压字节数）；
 * 完成：消息 CommonValue.Extract_ZIP_FINISH_HANDLER。解压失败时不发完成消息。
 */
public class ZipExtractorTask extends AsyncTask<Void, Integer, Long> {
    private File zip;
    private File dir;
    private boolean replaceAll;
    private Handler handler;

    /**
     * @param replaceAll 已存在的文件是否覆盖
     */
    public ZipExtractorTask(String zip, String dir, Context context, boolean replaceAll, Handler handler) {
        this.zip = new File(zip);
        this.dir = new File(dir);
        this.replaceAll = replaceAll;
        this.handler = handler;
    }

    @Override
    protected Long doInBackground(Void... params) {
        long count = 0;
        try {
            ZipFile zipFile = new ZipFile(zip);
            long max = 0;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                // getSize is -1 when the size is unknown. Clamping to 0 keeps such entries from
                // lowering the total, so max can be smaller than the bytes actually written.
                max += Math.max(0, entries.nextElement().getSize());
            }
            entries = zipFile.entries();
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names containing slashes become matching subfolders under dir.
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Skipped files add nothing to count, so with replaceAll false the final progress
                // can stay below max.
                if (file.exists() && !replaceAll) {
                    continue;
                }
                file.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream out = new FileOutputStream(file);
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    count += n;
                }
                out.close();
                in.close();
                // Sent after each whole file, so a single large entry shows no movement until it
                // is fully written.
                sendProgress((int) max, (int) count);
            }
            zipFile.close();
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        }
        return count;
    }

    @Override
    protected void onPostExecute(Long result) {
        if (result >= 0) {
            handler.sendEmptyMessage(CommonValue.Extract_ZIP_FINISH_HANDLER);
        }
    }

    private void sendProgress(int max, int progress) {
        Message msg = handler.obtainMessage(CommonValue.Extract_ZIP_PROGRESS_HANDLER);
        Bundle bundle = new Bundle();
        bundle.putInt("max", max);
        bundle.putInt("progress", progress);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
