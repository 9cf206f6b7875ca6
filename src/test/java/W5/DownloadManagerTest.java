package W5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.AssetServer;
import server.ServerHandle;

/** The download library stand-in the BG and overlay libraries rely on, against the asset server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ServerHandle assets;
    private final List<String> events = new ArrayList<>();
    private final List<Integer> percents = new ArrayList<>();
    private long connectedTotal;
    private c_2 failure;

    @Before
    public void startServer() throws Exception {
        assets = AssetServer.start(0);
    }

    @After
    public void stopServer() {
        assets.stop();
    }

    @Test
    public void downloadArrivesInFolderWithProgressOnMainThread() throws Exception {
        File folder = temp.newFolder("BlendBackground");

        download(folder, "BlendBackground/bg_2_img.jpg", "bg_2_img.jpg");

        assertEquals(List.of("d", "e", "g", "h", "i"), distinct(events));
        assertEquals(100, (int) percents.get(percents.size() - 1));
        File file = new File(folder, "bg_2_img.jpg");
        assertTrue(connectedTotal > 0);
        assertEquals(connectedTotal, file.length());
    }

    @Test
    public void missingFileFailsWithStatusAndLeavesNothing() throws Exception {
        File folder = temp.newFolder("OverlayEffect");

        download(folder, "OverlayEffect/nothing.png", "nothing.png");

        assertEquals("f", events.get(events.size() - 1));
        assertEquals(404, failure.a());
        assertFalse(new File(folder, "nothing.png").exists());
    }

    private void download(File folder, String path, String name) throws InterruptedException {
        String url = "http://127.0.0.1:" + assets.port() + AssetServer.BASE_PATH + path;
        f_2 request = new f_2.b_2().c(name).d(url).b(folder).a();
        e_2.f().e(request, url, new Recorder());
        long deadline = System.currentTimeMillis() + 10_000;
        while (!events.contains("i") && !events.contains("f") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static List<String> distinct(List<String> list) {
        List<String> out = new ArrayList<>();
        for (String s : list) {
            if (out.isEmpty() || !out.get(out.size() - 1).equals(s)) {
                out.add(s);
            }
        }
        return out;
    }

    /** Records each event, checking it arrives on the main thread. */
    private class Recorder implements a_2 {
        private void record(String event) {
            assertTrue(Looper.getMainLooper().isCurrentThread());
            events.add(event);
        }

        @Override public void a() { record("a"); }
        @Override public void b() { record("b"); }
        @Override public void d() { record("d"); }
        @Override public void e() { record("e"); }
        @Override public void f(c_2 error) { failure = error; record("f"); }
        @Override public void g(long total, boolean isRangeSupport) { connectedTotal = total; record("g"); }
        @Override public void h(long finished, long total, int progress) { percents.add(progress); record("h"); }
        @Override public void i() { record("i"); }
    }
}
