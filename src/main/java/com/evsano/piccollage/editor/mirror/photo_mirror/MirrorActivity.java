package com.evsano.piccollage.editor.mirror.photo_mirror;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.blend.EdgeToEdgeHelper;
import app.blend.ImageSaver;
import app.blend.NetworkUtils;
import app.blend.RateUsHelper;
import app.ui.adapter.MirrorAdapter;
import app.ui.adapter.ThreeDAdapter;

import com.evsano.piccollage.editor.mirror.Model_Class.Mirror;
import com.evsano.piccollage.editor.mirror.Model_Class.ThreeDEffect;
import com.evsano.piccollage.editor.mirror.PhotoShareActivity;
import com.evsano.piccollage.editor.mirror.R;

import java.util.ArrayList;

/**
 * The mirror editor: shows the photo in RateUsHelper.selectedPath with the chosen mirror effect
 * (one part reflected onto the other, M-1 at start), lays the chosen 3D frame over it (3D-1 at
 * start, as its list marks), and saves the result to the album before opening the share screen.
 */
public class MirrorActivity extends AppCompatActivity implements MirrorAdapter.MirrorSelectListener, ThreeDAdapter.ThreeDSelectListener {

    /**
     * Per mirror entry: the left/right step (1 left onto right, 2 right onto left, 0 none), then
     * the top/bottom step (1 top onto bottom, 2 bottom onto top, 0 none). Entries with both steps
     * spread one quarter over the whole picture.
     */
    static final int[][] MIRROR_STEPS = {{1, 0}, {2, 0}, {0, 1}, {0, 2}, {1, 1}, {2, 1}, {1, 2}, {2, 2}};

    ImageView imageView;
    Bitmap photo;
    Bitmap mirrored;
    Bitmap result;
    int frameIndex = 0;
    ArrayList<Mirror> mirrors;
    ArrayList<ThreeDEffect> threeDEffects;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdgeHelper.applySystemBarColors(this, getColor(R.color.colorPrimary), getColor(R.color.colorPrimary));
        setContentView(R.layout.activity_mirror);
        EdgeToEdgeHelper.applyWindowInsets(findViewById(R.id.mirror_root));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Mirror");

        imageView = findViewById(R.id.mirror_image);
        photo = ImageSaver.loadBitmap(RateUsHelper.selectedPath);

        mirrors = NetworkUtils.getMirrorList();
        RecyclerView mirrorList = findViewById(R.id.rvMirror);
        mirrorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mirrorList.setAdapter(new MirrorAdapter(this, mirrors));

        threeDEffects = NetworkUtils.getThreeDList();
        RecyclerView threeDList = findViewById(R.id.rvThreeD);
        threeDList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        threeDList.setAdapter(new ThreeDAdapter(this, threeDEffects));

        findViewById(R.id.savebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        onMirrorSelected(0);
    }

    @Override
    public void onMirrorSelected(int position) {
        mirrored = photo;
        if (MIRROR_STEPS[position][0] != 0) mirrored = reflect(mirrored, true, MIRROR_STEPS[position][0] == 1);
        if (MIRROR_STEPS[position][1] != 0) mirrored = reflect(mirrored, false, MIRROR_STEPS[position][1] == 1);
        showResult();
    }

    @Override
    public void onThreeDSelected(int position) {
        frameIndex = position;
        showResult();
    }

    /** Shows the mirrored photo with the chosen 3D frame drawn over it. */
    void showResult() {
        result = mirrored.copy(Bitmap.Config.ARGB_8888, true);
        Drawable frame = ContextCompat.getDrawable(this, threeDEffects.get(frameIndex).getImage());
        frame.setBounds(0, 0, result.getWidth(), result.getHeight());
        frame.draw(new Canvas(result));
        imageView.setImageBitmap(result);
    }

    /**
     * Returns a copy of the bitmap whose one half shows the other half reflected across the middle:
     * across the vertical middle line when leftRight, else across the horizontal one. The first
     * half (left or top) is the one kept when firstOntoSecond.
     */
    static Bitmap reflect(Bitmap source, boolean leftRight, boolean firstOntoSecond) {
        int w = source.getWidth();
        int h = source.getHeight();
        Bitmap out = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        if (leftRight) {
            canvas.clipRect(firstOntoSecond ? w / 2 : 0, 0, firstOntoSecond ? w : w - w / 2, h);
            canvas.scale(-1.0f, 1.0f, w / 2.0f, 0.0f);
        } else {
            canvas.clipRect(0, firstOntoSecond ? h / 2 : 0, w, firstOntoSecond ? h : h - h / 2);
            canvas.scale(1.0f, -1.0f, 0.0f, h / 2.0f);
        }
        canvas.drawBitmap(source, 0.0f, 0.0f, null);
        return out;
    }

    /**
     * Writes the picture as shown into the album folder and opens the share screen with its path.
     */
    void save() {
        try {
            String path = ImageSaver.saveBitmap(this, result, getResources().getString(R.string.app_name));
            Toast.makeText(this, "Image Saved Successfully", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, PhotoShareActivity.class);
            intent.putExtra(RateUsHelper.storePathKey, path);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
