/*
 * Drives LaunchActivity's launch screen: the storage permission request, the preload button that
 * downloads a zip and unpacks it under /sdcard/egretGame, and the start button that passes a
 * preload path to MainActivity. Downloads stay inside the test JVM. serve starts a local
 * HttpServer and points the http.proxyHost and http.proxyPort properties at it, so the request for
 * the real URL reaches that server, which records the requested URI. removePreload runs after
 * every test and clears the proxy properties and the preload tree, so neither carries into the
 * next test.
 */
package com.rennolia.tmdrs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private static final File PRELOAD_ROOT = new File("/sdcard/egretGame");
    /**
     * The folder the preload test expects the downloaded archive to be unpacked into.
     */
    private static final File GAME_DIR = new File(PRELOAD_ROOT, "http/game.com/game");

    @After
    public void removePreload() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (PRELOAD_ROOT.exists()) {
            try (Stream<Path> paths = Files.walk(PRELOAD_ROOT.toPath())) {
                // Reverse path order deletes children before their directories, because
                // File.delete fails on a directory that still has entries.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        // Also removes the parent directory when it is now empty; on a non-empty directory delete
        // just returns false.
        PRELOAD_ROOT.getParentFile().delete();
    }

    @Test
    public void launchScreenShowsWordedButtonsAndAsksForStorage() {
        LaunchActivity activity = Robolectric.setupActivity(LaunchActivity.class);
        Button load = activity.findViewById(R.id.btn_load);
        Button game = activity.findViewById(R.id.btn_game);
        assertEquals("预加载游戏", load.getText().toString());
        assertEquals("开始游戏", game.getText().toString());
        // The first launch, without the permission, must ask for WRITE_EXTERNAL_STORAGE alone;
        // once it is granted, a fresh activity must ask for nothing.
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertNull(shadowOf(Robolectric.setupActivity(LaunchActivity.class)).getLastRequestedPermission());
    }

    @Test
    public void preloadDownloadsAndUnzipsIntoTheGameFolderOnly() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // The entries are a directory, a nested file, a top-level file, and a ../../ entry.
            // Resolved from GAME_DIR, the ../../ path would land at PRELOAD_ROOT/http/escaped.txt,
            // which the last assertion checks was never written.
            for (String name : new String[] {"res/", "res/a.json", "index.html", "../../escaped.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                // Directory entries carry no data. Each file's content is its own name, so
                // index.html must read back as "index.html".
                if (!name.endsWith("/")) {
                    out.write(name.getBytes("UTF-8"));
                }
            }
        }
        // an archive left behind by an earlier failed download
        GAME_DIR.mkdirs();
        // After a successful preload this stale partial archive is expected to be gone.
        Files.write(new File(GAME_DIR, "game.zip").toPath(), "partial".getBytes("UTF-8"));
        String[] requested = new String[1];
        HttpServer server = serve(200, zip.toByteArray(), requested);
        try {
            Button load = clickLoadAndWait();
            // On success only btn_game comes back enabled; btn_load stays disabled.
            assertFalse(load.isEnabled());
        } finally {
            server.stop(0);
        }
        // A client sends the absolute URL to a proxy, so requested[0] holds the full address the
        // activity fetched.
        assertEquals("http://tool.egret-labs.org/Weiduan/game/game2.zip", requested[0]);
        assertEquals("index.html", new String(Files.readAllBytes(new File(GAME_DIR, "index.html").toPath()), "UTF-8"));
        assertTrue(new File(GAME_DIR, "res/a.json").isFile());
        assertFalse(new File(GAME_DIR, "game.zip").exists());
        assertFalse(new File(PRELOAD_ROOT, "http/escaped.txt").exists());
    }

    @Test
    public void failedPreloadEnablesBothButtonsAgain() throws Exception {
        // A 404 with no body must end with btn_load enabled again as well.
        HttpServer server = serve(404, new byte[0], new String[1]);
        try {
            assertTrue(clickLoadAndWait().isEnabled());
        } finally {
            server.stop(0);
        }
    }

    private static HttpServer serve(int status, byte[] body, String[] requested) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the proxy setting.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requested[0] = exchange.getRequestURI().toString();
            // For HttpServer, -1 means no response body, while 0 would mean a chunked body of
            // unknown length.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // These properties route HttpURLConnection's http traffic through the local server until
        // removePreload clears them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    /** Clicks btn_load, checks both buttons turn disabled, waits for btn_game to be enabled again; returns btn_load. */
    private static Button clickLoadAndWait() throws Exception {
        LaunchActivity activity = Robolectric.setupActivity(LaunchActivity.class);
        Button load = activity.findViewById(R.id.btn_load);
        Button game = activity.findViewById(R.id.btn_game);
        load.performClick();
        assertFalse(load.isEnabled());
        assertFalse(game.isEnabled());
        // Gives the preload up to 200 × 50 ms = 10 s. Each turn drains the main looper so
        // callbacks posted there can run and re-enable btn_game.
        for (int i = 0; i < 200 && !game.isEnabled(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(game.isEnabled());
        return load;
    }

    @Test
    public void startGameHandsThePreloadPathToTheRuntime() {
        LaunchActivity launch = Robolectric.setupActivity(LaunchActivity.class);
        launch.findViewById(R.id.btn_game).performClick();
        Intent started = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        // MainActivity only builds its runtime once the device reports GL ES 2.0.
        MainActivityTest.allowGlEs2();
        MainActivity game = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        EgretNativeAndroid runtime = ReflectionHelpers.getField(game, "nativeAndroid");
        assertEquals("/sdcard/egretGame/", runtime.config.preloadPath);

        // Started without the intent from btn_game, MainActivity is expected to use the other
        // preload path.
        game = Robolectric.setupActivity(MainActivity.class);
        runtime = ReflectionHelpers.getField(game, "nativeAndroid");
        assertEquals("/sdcard/wsl666/", runtime.config.preloadPath);
    }
}
