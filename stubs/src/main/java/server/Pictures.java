/*
 * Part of the stand-in for the 畅易行 (002) server, which can't be had: the pictures it serves,
 * drawn from the area data: the splash picture (a small map of the area) and the page icons
 * (grid icons of three frames side by side, as SpriteItem cuts them; plain 16 x 16 icons).
 */
package server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Pictures {

    static byte[] png(BufferedImage im) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }

    /** The splash picture: the area's water, parks, buildings, railway and roads, 240 x 320. */
    public static byte[] splash(AreaData d) throws IOException {
        int w = 240, h = 320;
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF3F1EA));
        g.fillRect(0, 0, w, h);
        double kx = AreaData.M_PER_X, ky = AreaData.M_PER_Y;
        double sx = (w - 20) / ((d.maxX - d.minX) * kx), sy = (h - 90) / ((d.maxY - d.minY) * ky);
        double s = Math.min(sx, sy);
        double ox = (w - (d.maxX - d.minX) * kx * s) / 2, oy = 20 + ((h - 90) - (d.maxY - d.minY) * ky * s) / 2;
        for (AreaData.Shape a : d.areas) {
            g.setColor(new Color(a.kind.equals("water") ? 0x9EC7F3 : a.kind.equals("park") ? 0xB7E3A4 : 0xE3D9CB));
            g.fill(path(a.points, d, ox, oy, s, true));
        }
        g.setStroke(new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 4f, 4f }, 0f));
        g.setColor(new Color(0x707070));
        for (AreaData.Shape l : d.lines) g.draw(path(l.points, d, ox, oy, s, false));
        int[] casing = { 0, 0xC98A1E, 0xB0A070, 0xB8B8B8, 0xC8C8C8 }, fill = { 0, 0xFFC34D, 0xFFF29A, 0xFFFFFF, 0xFFFFFF };
        for (int pass = 0; pass < 2; pass++) {
            for (int cls = 4; cls >= 1; cls--) {
                for (AreaData.Road r : d.roads) {
                    if (r.cls != cls) continue;
                    float width = (6 - cls) * 1.5f + (pass == 0 ? 2 : 0);
                    g.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                    g.setColor(new Color(pass == 0 ? casing[cls] : fill[cls]));
                    g.draw(path(r.points(), d, ox, oy, s, false));
                }
            }
        }
        for (AreaData.Place p : d.places) {
            g.setColor(new Color(0xE0602C));
            int x = (int) (ox + (p.x - d.minX) * kx * s), y = (int) (oy + (d.maxY - p.y) * ky * s);
            g.fillOval(x - 2, y - 2, 5, 5);
        }
        g.setColor(new Color(0x2060D0));
        g.fillRect(0, 0, w, 12);
        g.fillRect(0, h - 60, w, 60);
        g.dispose();
        return png(im);
    }

    private static Path2D path(int[][] pts, AreaData d, double ox, double oy, double s, boolean close) {
        Path2D.Double p = new Path2D.Double();
        for (int i = 0; i < pts.length; i++) {
            double x = ox + (pts[i][0] - d.minX) * AreaData.M_PER_X * s, y = oy + (d.maxY - pts[i][1]) * AreaData.M_PER_Y * s;
            if (i == 0) p.moveTo(x, y); else p.lineTo(x, y);
        }
        if (close) p.closePath();
        return p;
    }

    /** /img/g_<name>.png: three 40 x 40 frames (normal, focused, pressed); anything else 16 x 16. */
    public static byte[] icon(String name) throws IOException {
        int hue = (name.hashCode() & 0x7FFFFFFF) % 360;
        Color base = Color.getHSBColor(hue / 360f, 0.55f, 0.85f);
        if (name.startsWith("g_")) {
            BufferedImage im = new BufferedImage(120, 40, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = im.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            for (int f = 0; f < 3; f++) {
                Color c = f == 1 ? base.brighter() : f == 2 ? base.darker() : base;
                g.setColor(c);
                g.fillRoundRect(f * 40 + 3, 3, 34, 34, 10, 10);
                g.setColor(Color.WHITE);
                g.setStroke(new BasicStroke(3f));
                int kind = (name.hashCode() >>> 8) % 3;
                if (kind == 0) g.drawOval(f * 40 + 12, 12, 16, 16);
                else if (kind == 1) g.drawRect(f * 40 + 12, 12, 16, 16);
                else g.drawLine(f * 40 + 12, 28, f * 40 + 28, 12);
                if (f == 1) {
                    g.setStroke(new BasicStroke(2f));
                    g.drawRoundRect(f * 40 + 2, 2, 36, 36, 10, 10);
                }
            }
            g.dispose();
            return png(im);
        }
        BufferedImage im = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = im.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(base);
        g.fillOval(1, 1, 14, 14);
        g.setColor(Color.WHITE);
        g.fillOval(5, 5, 6, 6);
        g.dispose();
        return png(im);
    }
}
