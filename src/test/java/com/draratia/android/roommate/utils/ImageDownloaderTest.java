/*
 * Checks that an ImageView asked for one URL and then another ends up showing the second picture,
 * even when the first one arrives later. A local HttpServer serves two blank PNGs that differ only
 * in width (4 and 8 pixels). It holds the older one on a latch until the newer is on screen, then
 * releases it. The test then waits until the older bitmap reaches the image cache and pumps the
 * main looper a while longer, so a late delivery of the older one would show as width 4. The
 * loader's shared static pool is read through reflection and must be idle first.
 */
package com.draratia.android.roommate.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.draratia.android.common.load.ImageLoader;
import com.draratia.android.common.util.DigestUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** A row's ImageView that is reused for another URL shows only the newer picture. */
@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {

    /**
     * Builds a square PNG of size by size pixels; only its width matters, as the mark of which
     * download is shown.
     */
    private static byte[] png(int size) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static int shownWidth(ImageView view) {
        // Assumes the view holds a BitmapDrawable; anything else throws ClassCastException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    /** waits until the loader's shared threads are free of earlier tests' downloads, both of ours must run at once */
    private static void loaderIdle() throws Exception {
        // The test reads the static field sExecutor by its name; renaming it or changing it from a
        // ThreadPoolExecutor breaks this test.
        Field f = ImageLoader.class.getDeclaredField("sExecutor");
        f.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
        long deadline = System.currentTimeMillis() + 60000;
        // Polls every 20 ms for up to 60 s, and needs both no running task and an empty queue.
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue("image loader still busy", pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    @Test
    public void aSlowOlderPictureDoesNotLandOnARecycledRow() throws Exception {
        // Counted down only after the newer picture is shown, so the older answer is always the
        // last to arrive.
        final CountDownLatch release = new CountDownLatch(1);
        final byte[] older = png(4);
        final byte[] newer = png(8);
        // Port 0 lets the system pick a free port; the real port is read back below.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            boolean slow = exchange.getRequestURI().getPath().endsWith("older.png");
            try {
                if (slow) {
                    // The wait lasts at most 10 s; after that the older picture is served anyway.
                    release.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which shutdownNow() sets on the serving threads.
                Thread.currentThread().interrupt();
            }
            byte[] body = slow ? older : newer;
            // The response length is sent in advance because the whole body is already in memory.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        // both requests are served at once, so the held older one cannot delay the newer
        ExecutorService serving = Executors.newCachedThreadPool();
        http.setExecutor(serving);
        http.start();
        try {
            // The nanoTime part makes both URLs new on every run, so no image cached under an
            // earlier run's URL can answer them.
            String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/"
                    + System.nanoTime();
            ImageView row = new ImageView(RuntimeEnvironment.getApplication());
            ImageDownloader downloader = new ImageDownloader(null);
            loaderIdle();
            // Both requests go to the same view, older first, as when a list row is reused.
            downloader.download(base + "older.png", row);
            downloader.download(base + "newer.png", row);

            long deadline = System.currentTimeMillis() + 10000;
            // Results land on the main looper, so it is pumped until the first picture appears or
            // 10 s pass.
            while (row.getDrawable() == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertNotNull("newer picture not shown", row.getDrawable());
            // Width 8 means the newer picture.
            assertEquals(8, shownWidth(row));

            release.countDown();
            // The cache key is the MD5 hex of the URL; finding it proves the older download has
            // finished.
            String olderKey = DigestUtils.md5Hex(base + "older.png");
            deadline = System.currentTimeMillis() + 10000;
            while (ImageDaoImpl.getImageDao().getCachedImage(olderKey) == null
                    && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            assertNotNull("older picture not loaded", ImageDaoImpl.getImageDao().getCachedImage(olderKey));
            // its result is handed to the main thread right after: give it time to land
            for (int k = 0; k < 25; k++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Still 8, so the older picture arrived after the newer and did not replace it.
            assertEquals(8, shownWidth(row));
        } finally {
            http.stop(0);
            // shutdownNow() interrupts any handler still waiting on the latch.
            serving.shutdownNow();
        }
    }
}
