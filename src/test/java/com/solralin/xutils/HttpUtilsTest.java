/*
 * Robolectric test of HttpUtils sending a file as a multipart POST to a local HttpServer, with
 * RecordingCallBack noting each callback and its thread. The server holds its answer on a latch
 * until the client has cancelled, so cancelling when upload progress reaches the total happens
 * while the request is still open. The test then checks that only start and cancelled were called,
 * both on the main thread, and that the last reported total equals the body the server read.
 */
package com.solralin.xutils;

import static com.ixberix.htyx.Backend.waitFor;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solralin.xutils.http.HttpHandler;
import com.solralin.xutils.http.RequestParams;
import com.solralin.xutils.http.client.HttpRequest;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpUtilsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void uploadsFileAsMultipartReportingProgressAndCancels() throws Exception {
        File file = tmp.newFile("pic.jpg");
        // 300,000 zero bytes; the multipart boundary and part headers make the sent body longer
        // than that.
        Files.write(file.toPath(), new byte[300_000]);
        CountDownLatch answer = new CountDownLatch(1);
        AtomicReference<String> received = new AtomicReference<>();
        // Port 0 lets the system pick a free port, read back later through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/up", exchange -> {
            // ISO-8859-1 maps every byte to one char, so the part after the newline has exactly as
            // many chars as the body had bytes.
            received.set(exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1));
            try {
                // Holds the response until the test has seen the cancel, so the request cannot end
                // in success first.
                answer.await();
                exchange.sendResponseHeaders(200, -1);
            } catch (Exception ignored) {
            }
            exchange.close();
        });
        server.start();
        AtomicReference<HttpHandler<String>> handler = new AtomicReference<>();
        // progress[0] keeps the last total reported and progress[1] the last current count.
        long[] progress = new long[2];
        RecordingCallBack callBack = new RecordingCallBack() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                assertTrue(isUploading);
                progress[0] = total;
                progress[1] = current;
                // Cancels from inside onLoading once every byte is sent, before the held response
                // can arrive.
                if (current == total) handler.get().cancel();
            }
        };
        try {
            RequestParams params = new RequestParams();
            params.addBodyParameter("file", file);
            handler.set(new HttpUtils().send(HttpRequest.HttpMethod.POST,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/up", params, callBack));
            waitFor(() -> callBack.events.contains("cancelled main") && received.get() != null);
            // Releases the server, waits for any late callback to be posted and runs it on the
            // main looper, so an extra success or failure would show up in events.
            answer.countDown();
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(Arrays.asList("start main", "cancelled main"), callBack.events);
            String request = received.get();
            assertTrue(request.startsWith("multipart/form-data"));
            assertTrue(request.contains("name=\"file\"; filename=\"pic.jpg\""));
            // Body length is the string's length less the header and its newline; e.g. a 20-char
            // header and 300,400 body chars give 300,421 - 20 - 1 = 300,400.
            assertEquals(request.length() - request.indexOf('\n') - 1, progress[0]);
            assertTrue(progress[0] > 300_000);
        } finally {
            server.stop(0);
        }
    }
}
