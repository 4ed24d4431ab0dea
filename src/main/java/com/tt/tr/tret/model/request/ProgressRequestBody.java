package com.tt.tr.tret.model.request;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A file upload body that reports its progress. While OkHttp writes it, the callbacks get
 * uploadStart, then onProgressUpdate from 0 to 100 (at most once per 10 percent, since each
 * call shows a toast; 0 and 100 are always reported), then onFinish, or
 * onError if the write fails. They are posted to the main thread, since the screens show toasts
 * and change views from them.
 */
public class ProgressRequestBody extends RequestBody {

    private static final int BUFFER_SIZE = 2048;

    private final File file;
    private final UploadCallbacks listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);

        void onError();

        void onFinish();

        void uploadStart();
    }

    public ProgressRequestBody(File file, UploadCallbacks listener) {
        this.file = file;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("image/*");
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = file.length();
        byte[] buffer = new byte[BUFFER_SIZE];
        long uploaded = 0;
        int lastPercent = 0;

        post(new Runnable() {
            @Override
            public void run() {
                listener.uploadStart();
            }
        });
        postProgress(0);

        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                uploaded += read;
                int percent = fileLength == 0 ? 100 : (int) (100 * uploaded / fileLength);
                if (percent / 10 > lastPercent / 10) {
                    lastPercent = percent;
                    postProgress(percent);
                }
            }
            if (lastPercent < 100) {
                postProgress(100);
            }
        } catch (IOException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError();
                }
            });
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
        }

        post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish();
            }
        });
    }

    private void postProgress(final int percentage) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProgressUpdate(percentage);
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
