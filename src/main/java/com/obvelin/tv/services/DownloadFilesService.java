/*
 * Downloads a file on a background thread and reports percentage progress through a
 * ResultReceiver. The binding intent carries the source under the "url" extra and the receiver
 * under "receiver". onBind hands that intent to a new thread running onHandleIntent and returns at
 * once. The body is streamed in 1024-byte chunks into a fixed file name in the app's external
 * files directory, with a progress message after each chunk and a final 100 once the streams are
 * closed.
 */
package com.obvelin.tv.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.obvelin.tv.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFilesService extends Service {
    private static String LOG_TAG = "download service";

    public static final String ACTION_START = "com.aletihadnew.distribution.ACTION_START";
    public static final String FILE_URL = "file_url";

    public static final String ACTION_STOP = "com.aletihadnew.distribution.ACTION_STOP";

    // The file URL to download
    private static String url = "";

    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    private static final int NOTIFICATION_ID = 102;

    public static final int UPDATE_PROGRESS = 8344;

    /**
     * Forwards the FILE_URL extra of each received broadcast to startDownloadingFile.
     */
    private BroadcastReceiver startDownload = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startDownloadingFile(intent.getStringExtra(FILE_URL));
        }
    };

    private void startDownloadingFile(String fileUrl) {

        if(Utils.exists(fileUrl)){
            if(fileUrl.equalsIgnoreCase(url)){
            }

        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null gives binding clients no interface, so starting the thread is all that a
        // bind does.
        new Thread(() -> onHandleIntent(intent)).start();
        return null;
    }

    protected void onHandleIntent(Intent intent) {
        String urlToDownload = intent.getStringExtra("url");
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        try {
            URLConnection connection = new URL(urlToDownload).openConnection();
            connection.connect();
            // this will be useful so that you can show a typical 0-100% progress bar
            int fileLength = connection.getContentLength();

            // download the file
            InputStream input = new BufferedInputStream(connection.getInputStream());
            OutputStream output = new FileOutputStream(new File(getExternalFilesDir(null), "BarcodeScanner-debug.apk"));

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                Bundle resultData = new Bundle();
                // total is a long, so total * 100 cannot overflow int before the division; for a
                // 4096-byte body the first 1024-byte read gives 102400 / 4096 = 25.
                resultData.putInt("progress" ,(int) (total * 100 / fileLength));
                receiver.send(UPDATE_PROGRESS, resultData);
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
        } catch (IOException e) {
            return;
        }


        // Reached only after the whole body has been copied and both streams closed.
        Bundle resultData = new Bundle();
        resultData.putInt("progress", 100);

        receiver.send(UPDATE_PROGRESS, resultData);
    }
}
