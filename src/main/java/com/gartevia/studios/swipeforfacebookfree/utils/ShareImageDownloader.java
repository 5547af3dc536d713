/*
 * Fetches one image per download call and hands it to a listener as a Bitmap. download starts a
 * fresh DownloadTask. Its doInBackground opens the connection, reads the whole body into memory
 * while publishing whole-percent progress, and decodes it, storing any failure in the task's error
 * field instead of throwing. onPostExecute then calls exactly one of onError or onComplete, so the
 * listener hears back once per download.
 */
package com.gartevia.studios.swipeforfacebookfree.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image over HTTP and decodes it into a Bitmap, off the UI thread. Progress, the
 * result and errors are all delivered to the listener on the UI thread.
 */
public class ShareImageDownloader {

    private final OnImageLoaderListener listener;

    public ShareImageDownloader(OnImageLoaderListener listener) {
        this.listener = listener;
    }

    /**
     * Progress is reported only when displayProgress is true and the server sends a content
     * length.
     */
    public void download(String url, boolean displayProgress) {
        // Each call creates its own task, because an AsyncTask can run only once; several
        // downloads can be started with one downloader.
        new DownloadTask(listener, displayProgress).execute(url);
    }

    public interface OnImageLoaderListener {
        void onError(ImageError error);

        void onProgressChange(int percent);

        void onComplete(Bitmap result);
    }

    public static class ImageError extends Throwable {

        public ImageError(String message) {
            super(message);
        }

        public ImageError(Throwable cause) {
            super(cause);
        }
    }

    private static class DownloadTask extends AsyncTask<String, Integer, Bitmap> {

        private final OnImageLoaderListener listener;
        private final boolean displayProgress;
        /**
         * Set only on the background thread and read in onPostExecute; when it is non-null the
         * listener gets onError and the null bitmap is never passed on.
         */
        private ImageError error;

        DownloadTask(OnImageLoaderListener listener, boolean displayProgress) {
            this.listener = listener;
            this.displayProgress = displayProgress;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(params[0]).openConnection();
                connection.connect();
                // Any status other than 200, including 204 or 206, is reported as "HTTP " followed
                // by the code.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    error = new ImageError("HTTP " + connection.getResponseCode());
                    return null;
                }

                // -1 when the server sends no length, which turns progress reporting off for the
                // whole download.
                int length = connection.getContentLength();
                InputStream input = connection.getInputStream();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int total = 0;
                int lastPercent = -1;
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    total += read;
                    if (displayProgress && length > 0) {
                        // The long multiply keeps total * 100 from overflowing on large files.
                        // Example: 50000 of 200000 bytes gives 25.
                        int percent = (int) (total * 100L / length);
                        // Only changed percentages are sent, so at most 101 updates reach the
                        // listener however many reads there are.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            publishProgress(percent);
                        }
                    }
                }
                input.close();

                byte[] bytes = output.toByteArray();
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // decodeByteArray returns null for bytes that are not an image, such as an HTML
                // page served with status 200.
                if (bitmap == null) {
                    error = new ImageError("Could not decode the image");
                }
                return bitmap;
            } catch (Exception e) {
                error = new ImageError(e);
                return null;
            } finally {
                if (connection != null) {
                    // Runs on every path, including the early returns for a bad status and for
                    // exceptions.
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            listener.onProgressChange(values[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (error != null) {
                listener.onError(error);
            } else {
                listener.onComplete(result);
            }
        }
    }
}
