// Stand-in for the remote asset server of the blend backgrounds, overlay effects and sticker packs.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves, under /ARM/app/BlenderMixCollage/, files it makes on request: BlendBackground/bg_N_img.jpg
 * (a solid colour JPEG, 720x1280), OverlayEffect/effect_N_img.png (a translucent PNG, 720x1280)
 * and Stickers/DIR.zip (sticker_1.png .. sticker_6.png at the zip's root, 128x128 discs). Other
 * paths answer 404. GET only; the colour follows N (or DIR).
 */
public final class AssetServer {
    public static final String BASE_PATH = "/ARM/app/BlenderMixCollage/";
    private static final Pattern BG = Pattern.compile("BlendBackground/bg_(\\d+)_img\\.jpg");
    private static final Pattern EFFECT = Pattern.compile("OverlayEffect/effect_(\\d+)_img\\.png");
    private static final Pattern STICKERS = Pattern.compile("Stickers/([\\w-]+)\\.zip");

    private AssetServer() {
    }

    /** Starts on loopback at the port (0 = any free port). */
    public static ServerHandle start(int port) throws IOException {
        return ServerHandle.start(port, AssetServer::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String file = path.startsWith(BASE_PATH) ? path.substring(BASE_PATH.length()) : "";
        Matcher m;
        if ((m = BG.matcher(file)).matches()) {
            int n = Integer.parseInt(m.group(1));
            ServerHandle.send(exchange, 200, "image/jpeg",
                    Images.encode(Images.solid(720, 1280, Images.colour(n, 255)), "jpg"));
        } else if ((m = EFFECT.matcher(file)).matches()) {
            int n = Integer.parseInt(m.group(1));
            ServerHandle.send(exchange, 200, "image/png",
                    Images.encode(Images.solid(720, 1280, Images.colour(n, 110)), "png"));
        } else if ((m = STICKERS.matcher(file)).matches()) {
            ServerHandle.send(exchange, 200, "application/zip", stickerZip(m.group(1).hashCode()));
        } else {
            ServerHandle.send(exchange, 404, "text/plain",
                    ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] stickerZip(int seed) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 1; i <= 6; i++) {
                zip.putNextEntry(new ZipEntry("sticker_" + i + ".png"));
                zip.write(Images.encode(Images.disc(128, Images.colour(seed + i, 255)), "png"));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** Runs until killed: java ... server.AssetServer [port], port 8088 by default. */
    public static void main(String[] args) throws IOException {
        ServerHandle handle = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("AssetServer on http://127.0.0.1:" + handle.port() + BASE_PATH);
    }
}
