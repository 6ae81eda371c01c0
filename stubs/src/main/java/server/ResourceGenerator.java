/*
 * Part of the stand-in for the 畅易行 (002) server, which can't be had: makes the client jar's map
 * resources from the same area data the replacement server serves, so both agree. It writes /0 (the
 * bundled pak0), the traffic road sets /{5..9}{0,1}0.db, the style archives /d.bin and /n.bin, and
 * /HZK12 (the GB2312 12 x 12 bitmap font, 196,272 bytes: rows 0xA1..0xF7 of 94 glyphs, 24 bytes a
 * glyph, 12 rows of 16 bits, leftmost pixel in the high bit), drawn from a CJK TrueType font such as
 * Debian's fonts-wqy-zenhei.
 *
 * Run: java -cp stubs-1.0.jar server.ResourceGenerator 002_unnamed/src/main/resources
 *          [/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc]
 */
package server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.file.Files;

public class ResourceGenerator {

    static final String DEFAULT_FONT = "/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc";

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        File dir = new File(args.length > 0 ? args[0] : "002_unnamed/src/main/resources");
        dir.mkdirs();
        MapCompiler m = new MapCompiler(new AreaData(AreaData.bundled(), 0));
        write(dir, "0", m.pak0());
        for (int band = 5; band <= 9; band++) {
            write(dir, band + "00.db", m.roadSet(band, 0));
            write(dir, band + "10.db", m.roadSet(band, 1));
        }
        write(dir, "d.bin", m.styles(false));
        write(dir, "n.bin", m.styles(true));
        File font = new File(args.length > 1 ? args[1] : DEFAULT_FONT);
        if (font.exists()) write(dir, "HZK12", hzk12(font));
        else System.err.println("no font " + font + ": HZK12 not made (apt-get install fonts-wqy-zenhei)");
    }

    private static void write(File dir, String name, byte[] b) throws IOException {
        Files.write(new File(dir, name).toPath(), b);
        System.out.println(name + " " + b.length + " bytes");
    }

    /** Each glyph is drawn 8 times larger, then a pixel is set where at least 42% of its 8 x 8 block is ink. */
    static byte[] hzk12(File fontFile) throws Exception {
        final int s = 8;
        Font font = Font.createFont(Font.TRUETYPE_FONT, fontFile).deriveFont(Font.PLAIN, 12f * s);
        CharsetDecoder gb = Charset.forName("GB2312").newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT);
        byte[] out = new byte[87 * 94 * 24];
        BufferedImage im = new BufferedImage(12 * s, 12 * s, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font);
        for (int row = 0; row < 87; row++) {
            for (int col = 0; col < 94; col++) {
                String ch;
                try {
                    ch = gb.decode(ByteBuffer.wrap(new byte[] { (byte) (0xA1 + row), (byte) (0xA1 + col) })).toString();
                } catch (java.nio.charset.CharacterCodingException e) {
                    continue;
                }
                if (!font.canDisplay(ch.charAt(0))) continue;
                g.setColor(Color.BLACK);
                g.fillRect(0, 0, 12 * s, 12 * s);
                g.setColor(Color.WHITE);
                g.drawString(ch, 0, (int) (10.5 * s));
                int off = (row * 94 + col) * 24;
                for (int y = 0; y < 12; y++) {
                    int bits = 0;
                    for (int x = 0; x < 12; x++) {
                        int ink = 0;
                        for (int i = 0; i < s; i++) {
                            for (int j = 0; j < s; j++) ink += im.getRGB(x * s + i, y * s + j) & 0xFF;
                        }
                        if (ink >= 0.42 * 255 * s * s) bits |= 0x8000 >> x;
                    }
                    out[off + y * 2] = (byte) (bits >> 8);
                    out[off + y * 2 + 1] = (byte) bits;
                }
            }
        }
        g.dispose();
        return out;
    }
}
