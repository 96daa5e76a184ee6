/*
 * Checks the reports DownloadService sends through a ResultReceiver while it copies a URL to a
 * file. A content server from Host is started before each test and stopped after it. download runs
 * the service on the test thread and collects each report in order as "resultCode:progress". Three
 * cases are checked: a font the server holds, a file it lacks, and a loopback server that sends no
 * length.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import app.ads.AppUtils;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;
import testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ContentServer server;

    @Before
    public void setUp() throws IOException {
        server = Host.startContent();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void reportsProgressThenCompletionOrFailure() throws IOException {
        File font = new File(tmp.getRoot(), "all1.ttf");
        List<String> reports = download(AppUtils.baseUrl + "pack/Fonts/All/all1.ttf", font);
        // The saved file must match the stub font on disk byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/content/Fonts/All/all1.ttf")), Files.readAllBytes(font.toPath()));
        // 8344 with the percentage after each chunk, rising to 100, then 8345 with 100
        assertTrue(reports.size() > 3);
        // Starts at 1 so each report is compared with the one before it, and stops before the last
        // report, which is the 8345 completion.
        for (int i = 1; i < reports.size() - 1; i++) {
            assertTrue(reports.get(i).startsWith("8344:"));
            // substring(5) skips the five characters "8344:", so "8344:57" gives 57; the
            // percentage must never fall.
            assertTrue(Integer.parseInt(reports.get(i).substring(5)) >= Integer.parseInt(reports.get(i - 1).substring(5)));
        }
        assertEquals("8344:100", reports.get(reports.size() - 2));
        assertEquals("8345:100", reports.get(reports.size() - 1));

        // a file the server does not have: -1 and no completion
        assertEquals(Collections.singletonList("8344:-1"),
                download(AppUtils.baseUrl + "pack/Fonts/All/none.ttf", new File(tmp.getRoot(), "none.ttf")));

        // sent without a length (chunked): no progress, only the completion
        HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        chunked.createContext("/", exchange -> {
            // A length of 0 makes the JDK server send the body chunked, with no Content-Length
            // header.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[3000]);
            exchange.close();
        });
        chunked.start();
        try {
            File file = new File(tmp.getRoot(), "chunked.ttf");
            assertEquals(Collections.singletonList("8345:100"),
                    download("http://127.0.0.1:" + chunked.getAddress().getPort() + "/f.ttf", file));
            assertEquals(3000, file.length());
        } finally {
            // A delay of 0 stops the server at once, and the finally block frees the port even
            // when an assertion fails.
            chunked.stop(0);
        }
    }

    private static List<String> download(String url, File output) {
        List<String> reports = new ArrayList<>();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                .putExtra("inputurl", url)
                .putExtra("outputurl", output.getPath())
                .putExtra("receiver", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        reports.add(resultCode + ":" + resultData.getInt("progress"));
                    }
                });
        // handleIntent runs the service's work synchronously, so the list is complete when it is
        // returned.
        Robolectric.buildIntentService(DownloadService.class, intent).create().handleIntent();
        return reports;
    }
}
