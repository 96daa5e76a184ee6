package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.ads.AppUtils;
import contentserver.ContentServer;
import mediastore.MediaStoreProvider;

import org.robolectric.Robolectric;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * The host's part shared by the tests: the content server stand-in, the media store stand-in and
 * waiting for the work that loopj, Glide and handlers post to the main looper.
 */
public final class Host {

    private Host() {
    }

    /** Starts the content server on a free port and points AppUtils.baseUrl at it. */
    public static ContentServer startContent() throws IOException {
        ContentServer server = new ContentServer();
        AppUtils.baseUrl = server.start(0);
        return server;
    }

    /**
     * Starts a server on 127.0.0.1 (port 0: a free one) that answers every request with status
     * and body (null: no body), in place of the content or ad-configuration server.
     */
    public static HttpServer answer(int port, int status, byte[] body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Registers the media store stand-in for MediaStore.Images.Media.EXTERNAL_CONTENT_URI. */
    public static void registerMediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Idles the main looper in a short loop with small sleeps, for background loads. */
    public static void settle(int rounds) {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
