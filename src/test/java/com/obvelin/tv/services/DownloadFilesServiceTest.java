/*
 * Drives DownloadFilesService by calling onBind with a url extra and a ResultReceiver, then
 * collects each progress value the service sends back. One case downloads route-map.pdf from the
 * test server under root and compares the saved bytes with the served copy. The other asks for a
 * file the server lacks and expects no report at all. Each report must carry the UPDATE_PROGRESS
 * code and is also checked to arrive off the main thread.
 */
package com.obvelin.tv.services;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import com.obvelin.tv.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class DownloadFilesServiceTest extends AppTestBase {

    /**
     * Shared by all calls to download: for each report it records whether it ran on the main
     * looper's thread, and the first test expects none did.
     */
    private final List<Boolean> onMainThread = new ArrayList<>();

    /** Binds the service with the url and a receiver; gives the progress it reports, as it comes. */
    private List<Integer> download(DownloadFilesService service, String url) {
        List<Integer> progress = new ArrayList<>();
        // With a null Handler, ResultReceiver runs onReceiveResult on the thread that sends the
        // result, so the thread recorded here is the service's own working thread.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                assertEquals(DownloadFilesService.UPDATE_PROGRESS, resultCode);
                onMainThread.add(Looper.getMainLooper().isCurrentThread());
                progress.add(resultData.getInt("progress"));
            }
        };
        Intent intent = new Intent(service, DownloadFilesService.class).putExtra("url", url).putExtra("receiver", receiver);
        // The service is bound by a direct call, not through a ServiceConnection; the list
        // returned fills in later, so callers must wait or idle before reading it.
        service.onBind(intent);
        return progress;
    }

    @Test
    public void boundWithAUrlItDownloadsTheFileAndReportsProgressUpTo100() throws Exception {
        DownloadFilesService service = Robolectric.buildService(DownloadFilesService.class).create().get();
        List<Integer> progress = download(service, root + "media/route-map.pdf");
        // Waits until a report of 100 arrives, because the download runs apart from the test
        // thread.
        waitFor(() -> progress.contains(100));
        // The last read reports the whole file, then the end is reported.
        assertEquals(Arrays.asList(100, 100), progress.subList(progress.size() - 2, progress.size()));
        // The file is saved in the app's external files dir under the fixed name
        // BarcodeScanner-debug.apk, not under the pdf's name.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/media/route-map.pdf")),
                Files.readAllBytes(new File(service.getExternalFilesDir(null), "BarcodeScanner-debug.apk").toPath()));
        // the network work is done off the main thread
        assertFalse(onMainThread.contains(true));
    }

    @Test
    public void aFileTheServerLacksIsNotReportedDone() {
        DownloadFilesService service = Robolectric.buildService(DownloadFilesService.class).create().get();
        List<Integer> progress = download(service, root + "media/missing.pdf");
        // Lets the service run for a while, then expects not a single report, not even 0.
        idle(2000);
        assertEquals(Arrays.asList(), progress);
    }
}
