/*
 * Tests the image helpers: a download task that saves a fetched JPEG under a file name, and the
 * two bitmap caches that drop their oldest entry once they grow past MAX_SIZE. The first test
 * serves a JPEG made from a small bitmap through a loopback HTTP server. It runs the download task
 * three times: for a found path, a missing path, and a URL already held in memory. Then it checks
 * which files reached the storage directory. The cache tests fill each cache one key past its
 * limit, with keys made unique by System.nanoTime(), because the singletons keep entries between
 * tests in the same process.
 */
package com.melvetia.like.vk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ImageHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Width and height differ (3 by 2), so the decoded file's size can only match if the saved
     * image has the right dimensions.
     */
    private final Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);

    @Test
    public void downloadedJpegIsSavedUnlessMissingOrCached() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        final byte[] body = jpeg.toByteArray();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/photo.jpg");
            // Only /photo.jpg gets 200 with the JPEG's length; every other path gets 404, and -1
            // tells HttpServer to send no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            // The body stream is closed even on 404, because closing it is what completes the
            // exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(body);
                }
            }
        });
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try {
            download("saved.jpg", base + "photo.jpg");
            download("missing.jpg", base + "nothing.jpg");
            // The nanoTime query makes this URL a key nobody else has stored, so the entry saved
            // next is the one the task finds.
            String cachedUrl = base + "photo.jpg?cached=" + System.nanoTime();
            BitmapStorage.getInstance().saveBitmapMemory(cachedUrl, bitmap);
            assertSame(bitmap, download("cached.jpg", cachedUrl));
        } finally {
            http.stop(0);
        }

        Bitmap saved = BitmapFactory.decodeFile(savedFile("saved.jpg").getPath());
        assertEquals(3, saved.getWidth());
        assertEquals(2, saved.getHeight());
        assertFalse(savedFile("missing.jpg").exists());
        assertFalse(savedFile("cached.jpg").exists());
    }

    /**
     * The server is stopped without a delay before the files are checked; the downloads have
     * already returned by this point.
     */
    @Test
    public void bothCachesEvictTheOldestEntryAtTheirSize() {
        String key = "evict-" + System.nanoTime() + "-";
        // Keys 0 to MAX_SIZE make MAX_SIZE + 1 entries, one over the limit. If MAX_SIZE were 3,
        // keys 0 to 3 make four entries, and only key 0 should be gone.
        for (int i = 0; i <= BitmapStorage.MAX_SIZE; i++) {
            BitmapStorage.getInstance().saveBitmapMemory(key + i, bitmap);
        }
        assertNull(BitmapStorage.getInstance().getBitmap(key + 0));
        assertSame(bitmap, BitmapStorage.getInstance().getBitmap(key + 1));
        assertSame(bitmap, BitmapStorage.getInstance().getBitmap(key + BitmapStorage.MAX_SIZE));

        // The loader package has its own BitmapStorage class with a separate MAX_SIZE and a
        // saveBitmap method, so it is checked the same way on its own.
        com.melvetia.like.vk.loader.BitmapStorage loader = com.melvetia.like.vk.loader.BitmapStorage.getInstance();
        for (int i = 0; i <= com.melvetia.like.vk.loader.BitmapStorage.MAX_SIZE; i++) {
            loader.saveBitmap(key + i, bitmap);
        }
        assertNull(loader.getBitmap(key + 0));
        assertSame(bitmap, loader.getBitmap(key + 1));
        assertSame(bitmap, loader.getBitmap(key + com.melvetia.like.vk.loader.BitmapStorage.MAX_SIZE));
    }

    @Test
    public void keySavedAgainStillLetsBothCachesEvict() {
        String key = "again-" + System.nanoTime() + "-";
        // Key 0 is saved once here and again at i = 0. Keys 0 to MAX_SIZE + 1 are MAX_SIZE + 2
        // distinct keys, two over the limit, so keys 0 and 1 are the two oldest. Finding key 1
        // gone shows the repeated save of key 0 did not count as a second entry.
        BitmapStorage.getInstance().saveBitmapMemory(key + 0, bitmap);
        for (int i = 0; i <= BitmapStorage.MAX_SIZE + 1; i++) {
            BitmapStorage.getInstance().saveBitmapMemory(key + i, bitmap);
        }
        assertNull(BitmapStorage.getInstance().getBitmap(key + 1));
        assertSame(bitmap, BitmapStorage.getInstance().getBitmap(key + 2));

        com.melvetia.like.vk.loader.BitmapStorage loader = com.melvetia.like.vk.loader.BitmapStorage.getInstance();
        loader.saveBitmap(key + 0, bitmap);
        for (int i = 0; i <= com.melvetia.like.vk.loader.BitmapStorage.MAX_SIZE + 1; i++) {
            loader.saveBitmap(key + i, bitmap);
        }
        assertNull(loader.getBitmap(key + 1));
        assertSame(bitmap, loader.getBitmap(key + 2));
    }

    private Bitmap download(String fileName, String url) {
        // doInBackground is called directly on the test thread, so the download runs synchronously
        // and its result comes back without AsyncTask scheduling.
        return new DownloadImageSaveLocaleAsyncTask(fileName, context).doInBackground(url);
    }

    private File savedFile(String fileName) {
        // This is where the task is expected to write: the directory path from BitmapStorage
        // followed by the file name.
        return new File(BitmapStorage.getFullPathForSaveLikesImages(context) + fileName);
    }
}
