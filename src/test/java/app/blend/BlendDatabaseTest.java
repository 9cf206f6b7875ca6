/*
 * Robolectric tests of BlendDatabase, which is seeded with NetworkUtils' default blends and
 * overlays before each test. They check which ids the library lists and the downloaded lists
 * return. They also check that updating only a thumb leaves an entry out of the downloaded lists
 * while updating its image adds it. Finally they check that the first-launch seed marks point
 * thumb and image paths at files copied under the app's files folder. blendIds and overlayIds
 * reduce the lists to ids, so each whole order is compared in one assertion.
 */
package app.blend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evsano.piccollage.editor.mirror.Model_Class.BlendBG;
import com.evsano.piccollage.editor.mirror.Model_Class.Overlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The library tables as MainActivity seeds them and the libraries and editor read them. */
@RunWith(RobolectricTestRunner.class)
public class BlendDatabaseTest {
    private Context context;
    private BlendDatabase db;

    @Before
    public void seedDefaults() {
        context = RuntimeEnvironment.getApplication();
        db = new BlendDatabase(context);
        for (BlendBG bg : NetworkUtils.loadDefaultBlends()) db.insertBlend(bg);
        for (Overlay overlay : NetworkUtils.loadDefaultOverlays()) db.insertOverlay(overlay);
    }

    @Test
    public void librariesLeaveOutEntryZeroWhichEditorListsKeepFirst() {
        // Entry 0 is absent from both library lists but comes first in the downloaded lists, with
        // no thumb. Straight after seeding, blend 1 already counts as downloaded and no overlay
        // does.
        assertEquals(List.of(1, 2, 3, 4, 5, 6), blendIds(db.getBlendBGList()));
        assertEquals(List.of(0, 1), blendIds(db.loadDownloadedBlends()));
        assertNull(((BlendBG) db.loadDownloadedBlends().get(0)).getThumb());
        assertEquals(List.of(1, 2, 3, 4, 5, 6), overlayIds(db.getOverlayList()));
        assertEquals(List.of(0), overlayIds(db.loadDownloadedOverlays()));
    }

    @Test
    public void onlyAnImageUpdateMarksAnEntryDownloaded() {
        // Both downloaded lists must stay unchanged after thumb-only updates.
        db.updateBlenderThumb(3, "/thumbs/bg_3.png");
        db.updateOverlayThumb(2, "/thumbs/effect_2.png");
        assertEquals(List.of(0, 1), blendIds(db.loadDownloadedBlends()));
        assertEquals(List.of(0), overlayIds(db.loadDownloadedOverlays()));

        db.updateBlenderImage(3, "/files/bg_3_img.jpg");
        db.updateOverlayImage(2, "/files/effect_2_img.png");
        // After the image update, blend 3 comes third, after 0 and 1, and keeps the thumb set
        // earlier. Overlay 2 comes second, after overlay 0.
        BlendBG bg = (BlendBG) db.loadDownloadedBlends().get(2);
        assertEquals(3, bg.getId());
        assertEquals("/files/bg_3_img.jpg", bg.getImage());
        assertEquals("/thumbs/bg_3.png", bg.getThumb());
        Overlay overlay = (Overlay) db.loadDownloadedOverlays().get(1);
        assertEquals("/files/effect_2_img.png", overlay.getImage());
        assertTrue(overlay.isDownloaded());
    }

    @Test
    public void firstLaunchMarksPointAtTheCopiedBundleFiles() {
        // The two folder arguments name the folders under the files directory where the expected
        // paths end up, as the file checks below show.
        NetworkUtils.markSeeded(context, "BlendBackground", "BlendBackground");
        NetworkUtils.markOverlaySeeded(context, "OverlayEffect", "OverlayEffect");
        File blends = new File(context.getFilesDir(), "BlendBackground");

        BlendBG bundled = (BlendBG) db.loadDownloadedBlends().get(1);
        assertEquals(new File(blends, "bg_1_img.jpg").getPath(), bundled.getImage());
        // isFile checks that the file really exists, not just that the stored path is right.
        assertTrue(new File(bundled.getImage()).isFile());
        for (Object entry : db.getBlendBGList()) {
            BlendBG bg = (BlendBG) entry;
            assertEquals(new File(blends, "bg_" + bg.getId() + "_thumb.png").getPath(), bg.getThumb());
            // Every blend gets a thumb path, but only blend 1 has its image bundled and counts as
            // downloaded.
            assertEquals(bg.getId() == 1, bg.isDownloaded());
        }
        for (Object entry : db.getOverlayList()) {
            Overlay overlay = (Overlay) entry;
            assertTrue(new File(overlay.getThumb()).isFile());
            assertFalse(overlay.isDownloaded());
        }
    }

    /**
     * The database returns raw lists, so each entry is cast to its model class.
     */
    private static List<Integer> blendIds(ArrayList list) {
        List<Integer> ids = new ArrayList<>();
        for (Object entry : list) ids.add(((BlendBG) entry).getId());
        return ids;
    }

    private static List<Integer> overlayIds(ArrayList list) {
        List<Integer> ids = new ArrayList<>();
        for (Object entry : list) ids.add(((Overlay) entry).getId());
        return ids;
    }
}
