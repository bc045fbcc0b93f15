/*
 * Tests DownloadAlgorithmUtil against a local HTTP server that serves a 50000-byte package. The
 * device is first asked to download the package and is then polled for progress. When it reports
 * state 4, the app downloads the package itself, uploads it to the device and resumes polling,
 * ending with a reboot when the device asks for one. Failure, rejection and an explicit stop must
 * all end the polling.
 */
package com.ixletro.app.qiaoan.tools;

import static com.ixletro.app.qiaoan.sdk.impl.XmlImplTest.device;
import static com.ixletro.app.qiaoan.sdk.impl.XmlImplTest.reply;
import static com.ixletro.app.qiaoan.sdk.impl.XmlImplTest.sentTo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixletro.app.qiaoan.Global;
import com.ixletro.app.qiaoan.model.AlgorithmDownloadProgress;
import com.ixletro.app.qiaoan.sdk.impl.PlayerDevice;
import com.ixletro.app.qiaoan.sdk.impl.XmlImpl;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadAlgorithmUtilTest
{
    private final byte[] algorithmPackage = new byte[50000];
    /**
     * Listener events may come from background work, so the list is synchronized for the test
     * thread to read.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private String url;

    private final DownloadAlgorithmUtil.OnDownloadProgressListener listener = new DownloadAlgorithmUtil.OnDownloadProgressListener()
    {
        @Override
        public void onDownloadRequestResult(String algorithmId, String result)
        {
            events.add("request " + algorithmId + " " + result);
        }

        @Override
        public void onDownloadProgress(AlgorithmDownloadProgress progress)
        {
            events.add("state " + progress.state + " " + progress.progress);
        }
    };

    @Before
    public void servePackage() throws Exception
    {
        // A non-zero last byte lets the file comparison catch a truncated download.
        algorithmPackage[49999] = 9;
        // Port 0 takes a free port, which is read back into the url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pkg", exchange -> {
            // Only the query "id=7&source=APP" is served, so the app's own download must add
            // "&source=APP" to the url, while "…id=70" gets 404.
            boolean found = "id=7&source=APP".equals(exchange.getRequestURI().getQuery());
            // A length of -1 tells HttpServer that the 404 has no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? algorithmPackage.length : -1);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(found ? algorithmPackage : new byte[0]);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pkg?id=7";
    }

    @After
    public void stopServer()
    {
        server.stop(0);
    }

    /** Waits until the device has been sent the given number of requests, and gives the last one. */
    private static String awaitSent(String devId, int count) throws InterruptedException
    {
        // Waits up to 250 × 20 ms, because requests go out from background work.
        for (int i = 0; i < 250 && sentTo(devId).size() < count; i++)
        {
            Thread.sleep(20);
        }
        List<String> sent = sentTo(devId);
        // Fails if the count is too high, which catches extra polls.
        assertEquals(sent.toString(), count, sent.size());
        return sent.get(count - 1);
    }

    private static String progressReply(int state, int progress, int needRestart)
    {
        // The reply to a progress poll, in the form AlgorithmDownloadProgress reads.
        return reply(XmlImpl.GET_DOWNLOAD_ALGORITHM_PROGRESS, 0, "<RESPONSE_PARAM algorithmId=\"a1\" state=\"" + state
                + "\" progress=\"" + progress + "\" needRestart=\"" + needRestart + "\"/>");
    }

    private String lastEvent()
    {
        return events.get(events.size() - 1);
    }

    @Test
    public void deviceWithoutInternetGetsThePackageFromTheAppThenRestarts() throws Exception
    {
        String devId = "algo-fallback";
        new DownloadAlgorithmUtil(device(devId, PlayerDevice.DEV_TYPE_WIFI_IPC, 0)).downloadAlgorithm(url, "a1", "2.0", listener);
        // The first request passes the url and algorithm id to the device.
        assertEquals("P2PDevSystemControl 1059 <REQUEST_PARAM url=\"" + url + "\" algorithmId=\"a1\"/> -1", awaitSent(devId, 1));
        // Flag 0 reports acceptance as result 1 and starts polling.
        XmlImpl.ParseXml(devId, reply(XmlImpl.DOWNLOAD_ALGORITHM, 0, ""));
        assertEquals("request a1 1", lastEvent());

        // Each poll is a system control request with an empty body.
        assertEquals("P2PDevSystemControl 1060  -1", awaitSent(devId, 2));
        XmlImpl.ParseXml(devId, progressReply(1, 50, 0));
        // The device's 50 is reported as 40 in the overall progress.
        assertEquals("state 1 40", lastEvent());

        awaitSent(devId, 3);
        // State 4 makes the app download the package to the algorithm folder itself.
        XmlImpl.ParseXml(devId, progressReply(4, 0, 0));
        File saved = new File(Global.getAlgorithmDir(), "a1_2.0.bin");
        // After the download, requests 4 to 6 are stop, start and SetUploadFile with type 8 and
        // the saved path.
        assertEquals("SetUploadFile 8 " + saved.getAbsolutePath() + "  -1", awaitSent(devId, 6));
        assertArrayEquals(algorithmPackage, Files.readAllBytes(saved.toPath()));
        // The app's own download is reported under state 1, starting at 0.
        assertTrue(events.contains("state 1 0"));
        assertEquals("state 1 40", lastEvent());

        XmlImpl.ParseXml(devId, reply(XmlImpl.UPLOAD_FILE_RESULT, 0, "<RESPONSE_PARAM Percentage=\"50\"/>"));
        // Upload progress 50 is reported as 60 and 100 as 80, above the device's share of the
        // progress.
        assertEquals("state 1 60", lastEvent());
        XmlImpl.ParseXml(devId, reply(XmlImpl.UPLOAD_FILE_RESULT, 0, "<RESPONSE_PARAM Percentage=\"100\"/>"));
        assertEquals("state 1 80", lastEvent());

        // Polling resumes once the upload succeeds.
        assertEquals("P2PDevSystemControl 1060  -1", awaitSent(devId, 7));
        XmlImpl.ParseXml(devId, progressReply(3, 100, 1));
        assertEquals("state 3 100", lastEvent());
        // State 3 with needRestart 1 sends code 1007, the code REBOOT_SYSTEM is sent with in
        // XmlImplTest.
        assertEquals("P2PDevSystemControl 1007  -1", awaitSent(devId, 8));
        // No further request after the reboot shows that polling has ended.
        Thread.sleep(1500);
        assertEquals(8, sentTo(devId).size());
    }

    @Test
    public void failedAppDownloadReportsStateFourAndEndsPolling() throws Exception
    {
        String devId = "algo-failed";
        // The changed url gets a 404 from the server.
        new DownloadAlgorithmUtil(device(devId, PlayerDevice.DEV_TYPE_WIFI_IPC, 0)).downloadAlgorithm(url + "0", "a1", "2.0", listener);
        awaitSent(devId, 1);
        XmlImpl.ParseXml(devId, reply(XmlImpl.DOWNLOAD_ALGORITHM, 0, ""));
        awaitSent(devId, 2);
        XmlImpl.ParseXml(devId, progressReply(4, 0, 0));
        for (int i = 0; i < 250 && !events.contains("state 4 0"); i++)
        {
            Thread.sleep(20);
        }
        // A failed download is reported as state 4 with progress 0.
        assertEquals("state 4 0", lastEvent());
        Thread.sleep(2500);
        // Only the request and one poll were sent; nothing was uploaded and polling stopped.
        assertEquals(2, sentTo(devId).size());
    }

    @Test
    public void rejectedRequestIsReportedAndStartsNoPolling() throws Exception
    {
        String devId = "algo-rejected";
        new DownloadAlgorithmUtil(device(devId, PlayerDevice.DEV_TYPE_WIFI_IPC, 0)).downloadAlgorithm(url, "a1", "2.0", listener);
        awaitSent(devId, 1);
        // Flag -1 reports the request as result 0.
        XmlImpl.ParseXml(devId, reply(XmlImpl.DOWNLOAD_ALGORITHM, -1, ""));
        assertEquals("request a1 0", lastEvent());
        Thread.sleep(1500);
        // A rejected request starts no polling.
        assertEquals(1, sentTo(devId).size());
    }

    @Test
    public void stopQueryDownloadProgressEndsPolling() throws Exception
    {
        String devId = "algo-stop";
        DownloadAlgorithmUtil util = new DownloadAlgorithmUtil(device(devId, PlayerDevice.DEV_TYPE_WIFI_IPC, 0));
        util.downloadAlgorithm(url, "a1", "2.0", listener);
        awaitSent(devId, 1);
        XmlImpl.ParseXml(devId, reply(XmlImpl.DOWNLOAD_ALGORITHM, 0, ""));
        awaitSent(devId, 2);
        // Stopping after the first poll prevents any later poll.
        util.stopQueryDownloadProgress();
        Thread.sleep(2500);
        assertEquals(2, sentTo(devId).size());
    }
}
