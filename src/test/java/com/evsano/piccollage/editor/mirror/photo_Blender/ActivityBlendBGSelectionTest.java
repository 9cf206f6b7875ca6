package com.evsano.piccollage.editor.mirror.photo_Blender;

import static com.evsano.piccollage.editor.mirror.Stickerview.StickerViewTest.idle;
import static com.evsano.piccollage.editor.mirror.Stickerview.StickerViewTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evsano.piccollage.editor.mirror.Model_Class.BlendBG;
import com.evsano.piccollage.editor.mirror.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import api.ApiConstants;
import app.blend.BlendDatabase;
import app.blend.NetworkUtils;
import app.blend.RateUsHelper;
import server.AssetServer;
import server.ServerHandle;

/** The background library's rows when an entry is not downloaded yet or its download fails. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBlendBGSelectionTest {

    @Test
    public void undownloadedRowAsksForTheDownloadAndAFailedDownloadOffersItAgain() throws Exception {
        ServerHandle gone = AssetServer.start(0);
        gone.stop();
        ApiConstants.assetBaseUrl = "http://127.0.0.1:" + gone.port() + AssetServer.BASE_PATH;
        BlendDatabase db = new BlendDatabase(RuntimeEnvironment.getApplication());
        for (BlendBG bg : NetworkUtils.loadDefaultBlends()) db.insertBlend(bg);
        ActivityBlendBGSelection library = Robolectric.buildActivity(ActivityBlendBGSelection.class,
                new Intent().putExtra(RateUsHelper.libraryClickKey, RateUsHelper.callFromBlendMeKey)).setup().get();
        idle();
        RecyclerView rows = library.findViewById(R.id.rvPIP);
        View row = rows.findViewHolderForAdapterPosition(1).itemView;

        row.performClick();
        assertEquals("First Download this Image", ShadowToast.getTextOfLatestToast());
        assertFalse(library.isFinishing());

        row.findViewById(R.id.imageUpdate).performClick();
        waitFor(() -> row.findViewById(R.id.progressBar_Layout).getVisibility() != View.VISIBLE);
        assertTrue(row.findViewById(R.id.imageUpdate).isShown());
        assertEquals(2, db.loadDownloadedBlends().size());
    }
}
