// Part of the local server stand-ins: the images they make on the fly with javax.imageio.
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Solid colour pictures, one colour per number, encoded as JPEG or PNG. */
final class Images {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    private Images() {
    }

    static Color colour(int n, int alpha) {
        Color c = Color.getHSBColor((n * 0.13f) % 1f, 0.6f, 0.9f);
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
    }

    /** A width x height picture filled with the colour; opaque colours give RGB. */
    static BufferedImage solid(int width, int height, Color colour) {
        BufferedImage image = new BufferedImage(width, height,
                colour.getAlpha() == 255 ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        g.dispose();
        return image;
    }

    /** A transparent square with a filled circle in the colour. */
    static BufferedImage disc(int size, Color colour) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(colour);
        g.fillOval(4, 4, size - 8, size - 8);
        g.dispose();
        return image;
    }

    static byte[] encode(BufferedImage image, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }
}
