package com.evsano.piccollage.editor.mirror;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import api.ApiConstants;
import app.blend.NetworkUtils;
import com.aspsine.multithreaddownload.CallBack;
import com.aspsine.multithreaddownload.DownloadException;
import com.aspsine.multithreaddownload.DownloadManager;
import com.aspsine.multithreaddownload.DownloadRequest;

/**
 * Downloads the sticker pack named by the extra "stickerdirectoryname" (a zip of images on the
 * asset server), shows its progress and unzips it into the folder the pack loader reads. It
 * finishes with RESULT_OK and the launching intent, so the editor reloads the pack, or with
 * RESULT_CANCELED after a failure.
 */
public class StickerDownloadActivity extends AppCompatActivity {

    ProgressBar progressBar;
    TextView percentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_download);
        progressBar = findViewById(R.id.downloadProgress);
        percentText = findViewById(R.id.downloadPercent);
        String directoryName = getIntent().getStringExtra("stickerdirectoryname");
        ((TextView) findViewById(R.id.downloadTitle)).setText("Downloading " + directoryName + " stickers");
        String url = ApiConstants.assetBaseUrl + "Stickers/" + directoryName + ".zip";
        DownloadRequest request = new DownloadRequest.Builder()
                .setName(directoryName + ".zip").setUri(url).setFolder(getCacheDir()).build();
        DownloadManager.getInstance().download(request, url, new CallBack() {
            @Override
            public void onDownloadCanceled() {
                finishWith(RESULT_CANCELED);
            }

            @Override
            public void onDownloadPaused() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onConnecting() {
            }

            @Override
            public void onFailed(DownloadException error) {
                Toast.makeText(StickerDownloadActivity.this, "Download failed: " + error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                finishWith(RESULT_CANCELED);
            }

            @Override
            public void onConnected(long total, boolean isRangeSupport) {
            }

            @Override
            public void onProgress(long finished, long total, int progress) {
                progressBar.setProgress(progress);
                percentText.setText(progress + "%");
            }

            @Override
            public void onCompleted() {
                File zip = new File(getCacheDir(), directoryName + ".zip");
                try {
                    unzip(zip, NetworkUtils.getStickerFolder(StickerDownloadActivity.this, directoryName));
                    finishWith(RESULT_OK);
                } catch (IOException e) {
                    onFailed(new DownloadException(-1, String.valueOf(e.getMessage()), e));
                } finally {
                    zip.delete();
                }
            }
        });
    }

    private void finishWith(int resultCode) {
        setResult(resultCode, getIntent());
        finish();
    }

    /**
     * Writes the zip's files (without their folders) into the folder.
     */
    private static void unzip(File zip, File folder) throws IOException {
        folder.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                File out = new File(folder, new File(entry.getName()).getName());
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
