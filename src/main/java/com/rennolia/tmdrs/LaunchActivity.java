/*
 * Lets the user download a zipped game bundle into a local folder and then open MainActivity
 * pointed at that folder. The load button disables both buttons and starts a worker thread. The
 * worker fetches the zip over HTTP into a folder derived from the game URL. On success the archive
 * is extracted beside itself, deleted, and the game button re-enabled on the UI thread; any
 * failure re-enables both buttons instead. The game button passes the preload root as an intent
 * extra, which MainActivity uses in place of its own default path.
 */
package com.rennolia.tmdrs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LaunchActivity extends Activity {

    private Button btn_load, btn_game;
    /**
     * Same string MainActivity passes to initialize; here it only names the download folder, while
     * the content comes from zipUrl.
     */
    private final String gameUrl = "http://game.com/game/index.html";
    private final String zipUrl = "http://tool.egret-labs.org/Weiduan/game/game2.zip";
    /**
     * Root handed to MainActivity; the per-game folder is created beneath it.
     */
    private final String preloadPath = "/sdcard/egretGame/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        btn_load = findViewById(R.id.btn_load);
        btn_game = findViewById(R.id.btn_game);
        btn_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both stay disabled until the worker reports success, which re-enables only the
                // game button, or failure, which re-enables both.
                btn_load.setEnabled(false);
                btn_game.setEnabled(false);
                preloadGame();
            }
        });
        btn_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(LaunchActivity.this, MainActivity.class);
                it.putExtra("preloadPath", preloadPath);
                startActivity(it);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Checks the single listed permission and requests it if missing. The request returns
            // at once without waiting for the user's answer.
            int checkPermission = checkSelfPermission(permissions[0]);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, 111);
            }
        }
    }

    private static String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    private void preloadGame() {
        // The derived part ends with '/', so the folder path ends with a separator and "game.zip"
        // can be appended directly.
        String fileDir = preloadPath + getFileDirByUrl(gameUrl);
        File file = new File(fileDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        downloadGameRes(zipUrl, fileDir);
    }

    private void downloadGameRes(final String zipUrl, String fileDir) {
        String filePath = fileDir + "game.zip";
        final File gameFile = new File(filePath);
        Runnable downloadFun = new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                FileOutputStream os = null;
                InputStream is = null;
                // Set by a non-200 status, any exception while fetching, or a failure while
                // closing, so a partly written file is never unzipped.
                boolean netError = false;
                try {
                    URL httpUrl = new URL(zipUrl);
                    conn = (HttpURLConnection) httpUrl.openConnection();
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        is = conn.getInputStream();
                        // Overwrites any earlier game.zip at this path.
                        os = new FileOutputStream(gameFile);
                        byte[] bytes = new byte[1024 * 4];
                        int size = 0;
                        while ((size = is.read(bytes)) != -1) {
                            os.write(bytes, 0, size);
                        }
                    } else {
                        netError = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    netError = true;
                } finally {
                    try {
                        if (os != null) {
                            os.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        netError = true;
                    }
                }
                // Unzip runs on this same worker thread, after all streams are closed and the file
                // is complete on disk.
                if (netError == false) {
                    unzip(gameFile);
                } else {
                    loadFailed();
                }
            }
        };
        Thread t = new Thread(downloadFun);
        t.start();
    }

    private void unzip(File gameFile) {
        // Entries extract into the folder that holds the zip, which is the per-game folder.
        final String outputDirectory = gameFile.getParent() + "/";
        try (FileInputStream fis = new FileInputStream(gameFile.getAbsolutePath());
             ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fis))) {
            // The trailing separator makes the prefix test match whole folder names, so a sibling
            // such as "game2" beside "game" does not pass.
            String outputCanonicalPath = new File(outputDirectory).getCanonicalPath() + File.separator;
            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                try {
                    byte[] buffer = new byte[4096];
                    int byteread = 0;
                    String fileName = zipEntry.getName();
                    File file = new File(outputDirectory + fileName);
                    // 跳过解压目录之外的条目
                    if (!file.getCanonicalPath().startsWith(outputCanonicalPath)) {
                        continue;
                    }
                    // Names ending in '/' are directory entries and carry no data.
                    if (fileName.endsWith("/")) {
                        file.mkdirs();
                        continue;
                    }
                    // Parents are created even when no directory entry for them came earlier in
                    // the archive.
                    File parent = new File(file.getParent());
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    try (FileOutputStream fos = new FileOutputStream(file);
                         BufferedOutputStream bos = new BufferedOutputStream(fos, 4096)) {
                        // read returns -1 at the end of the current entry, not the whole archive,
                        // so each file gets only its own bytes.
                        while ((byteread = zipInputStream.read(buffer, 0, 4096)) != -1) {
                            bos.write(buffer, 0, byteread);
                        }
                        bos.flush();
                    }
                } catch (Exception e) {
                    // One bad entry aborts the whole extraction and leaves the zip and any files
                    // already extracted in place.
                    e.printStackTrace();
                    loadFailed();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadFailed();
            return;
        }
        // Reached only after every entry extracted without error.
        gameFile.delete();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn_game.setEnabled(true);
            }
        });
    }

    private void loadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The game button is enabled as well, so an earlier extracted copy can still be
                // launched.
                btn_load.setEnabled(true);
                btn_game.setEnabled(true);
            }
        });
    }

    private static String getFileDirByUrl(String url) {
        int pt = url.lastIndexOf('/') + 1;
        url = url.substring(0, pt);
        url = url.replaceFirst("://", "/");
        url = url.replace(":", "#0A");
        return url;
    }


}
