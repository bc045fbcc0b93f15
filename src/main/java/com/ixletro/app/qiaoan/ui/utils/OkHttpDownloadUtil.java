/*
 * Streams an HTTP download to a file with OkHttp and reports start, percent progress, failure or
 * the saved file through a listener. The request is queued, so the method returns at once and
 * every listener call runs on OkHttp's callback thread. One client is shared by all downloads.
 */
package com.ixletro.app.qiaoan.ui.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpDownloadUtil
{
    private static final OkHttpDownloadUtil instance = new OkHttpDownloadUtil();
    /**
     * A single client shares its connection pool and dispatcher across downloads.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient();

    public static OkHttpDownloadUtil getInstance()
    {
        return instance;
    }

    /**
     * Downloads url into saveDir/fileName on OkHttp's own thread, making the folder. Progress
     * comes from the content length; a network error or a status that is not a success fails.
     */
    public void download(String url, final String saveDir, final String fileName, final OnDownloadListener listener)
    {
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                // Network errors and cancellation arrive here; the target file is not touched.
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response)
            {
                File file = new File(saveDir, fileName);
                // The body is closed on every path, including the status check that throws below.
                try (ResponseBody body = response.body())
                {
                    if (!response.isSuccessful())
                    {
                        // Throwing sends a non-success status to the same catch as stream errors,
                        // so the listener gets onDownloadFailed and never onDownloadSuccess.
                        throw new IOException("HTTP " + response.code() + " for " + call.request().url());
                    }
                    file.getParentFile().mkdirs();
                    // OkHttp gives -1 when the length is unknown; the loop then reports only the
                    // initial 0.
                    long total = body.contentLength();
                    long sum = 0;
                    byte[] buf = new byte[8192];
                    try (InputStream is = body.byteStream(); FileOutputStream fos = new FileOutputStream(file))
                    {
                        listener.onDownloading(0);
                        int len;
                        while ((len = is.read(buf)) != -1)
                        {
                            fos.write(buf, 0, len);
                            sum += len;
                            if (total > 0)
                            {
                                // The product is taken in long, so large files cannot overflow:
                                // 8192 of 50000 bytes gives 819200 / 50000 = 16.
                                listener.onDownloading((int) (sum * 100 / total));
                            }
                        }
                    }
                }
                catch (IOException e)
                {
                    // A partly written file stays on disk after a mid-stream failure.
                    listener.onDownloadFailed(e);
                    return;
                }
                // Runs after both streams are closed, so the file is complete when the listener
                // sees it.
                listener.onDownloadSuccess(file);
            }
        });
    }

    public interface OnDownloadListener
    {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
