/*
 * Multipart entity that wraps the output stream for the length of writeTo, so every byte the
 * parent writes also reports the running total to the listener passed to the constructor.
 */
package com.dalnozo.zxxt.Service;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * 带上传进度的 multipart 表单，每写出一段就把累计字节数告诉 ProgressListener
 */
public class CustomMultipartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public CustomMultipartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        super.writeTo(new FilterOutputStream(outstream) {
            // The counter belongs to this wrapper, which each writeTo call creates anew, so every
            // pass starts from zero. The listener gets a running total, not chunk sizes: writes of
            // 4096 then 100 bytes report 4096 then 4196.
            private long transferred = 0;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                transferred += len;
                listener.transferred(transferred);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                transferred++;
                listener.transferred(transferred);
            }
        });
    }

    public interface ProgressListener {
        void transferred(long num);
    }
}
