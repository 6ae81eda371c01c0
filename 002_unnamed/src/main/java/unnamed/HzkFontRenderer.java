/*
 * Draws double-byte text from a 12×12 bitmap font that is read once from the /HZK12 resource into
 * memory. The one shared instance is created lazily and owns a single 14×14 pixel buffer. For each
 * glyph, drawGlyph clears that buffer, fills it through fillGlyphBits, and turns it into a new RGB
 * image on the Graphics. Because that buffer is shared, calls must not overlap across threads.
 * drawText walks the bytes, moving the pen and wrapping lines.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HzkFontRenderer {
	
	private static HzkFontRenderer instance = null; 
	private byte[] fontData;
	/**
	 * Entry i tests pixel column i, with the most significant bit as the leftmost pixel.
	 */
	private int[] bitMasks = {0x80, 0x40, 0x20, 0x10, 0x8, 0x4, 0x2, 0x1};
	private int cellSize = 12;
	private int bufferSize;
	private int[] pixelBuffer;
	
	/**
     * 取得实例。
     * @return 实例对象。
     */
	public static synchronized HzkFontRenderer getInstance() {
		if(instance == null) {
			instance = new HzkFontRenderer();
		}
		return instance;
	}
	
	/**
     * 私有构造函数。
     */
	private HzkFontRenderer () {
        
		// Side 12+2 gives 14×14 = 196 ints. The one-pixel border lets the outline copies shifted
		// by ±1 stay inside the array.
		this.bufferSize = (cellSize + 2) * (cellSize + 2);
		this.pixelBuffer = new int[this.bufferSize];	
		this.loadFontData();
		
     }
	
	/**
     * 读取 hzk 字库文件。
     */
    private void loadFontData() {
        int offset;
        ByteArrayOutputStream bo = null;
        DataInputStream is = null;
        try {
			is = new DataInputStream(this.getClass().getResourceAsStream("/HZK12"));
			offset = 0;
			// 字库文件 HZK12 的长度
            int fileSize = 196272;
            int iLen = 0;
            this.fontData = new byte[fileSize];
            // A single read may return fewer bytes than asked, so reading repeats until fileSize
            // bytes are in or read returns -1. Any exception is swallowed below.
            while (offset != fileSize && iLen >= 0) {    
                iLen = is.read(this.fontData, offset, fileSize-offset);
                offset += iLen;
            }
		} catch (Exception e) {	}
        finally {
        	try {
                if (bo != null) {
                    bo.close();
                    bo = null;
                }
                if (is != null) {
                    is.close();
                    is = null;
                }
            } catch (IOException e) {}
        }
    }

    private void drawGlyph(Graphics img, byte[] szText, int offset, int dstX, int dstY, boolean bEdgy, int nColor, int nEdgeColor) {
        int i0 = szText[offset] & 0x0ff;
        int j0 = szText[offset + 1] & 0x0ff;	

        // Offset comes from GB2312-style row and column bytes, both counted from 0xA1, with 94
        // glyphs per row and 12 rows × 2 bytes = 24 bytes per glyph. Example: 0xB0 0xA1 gives
        // (15*94 + 0)*24 = 33840.
        int chOff = ((i0 - 0xa1) * 94 + j0 - 0xa1) * this.cellSize * 2;
        
        // Leftover pixels from the previous glyph must be cleared. Zero has zero alpha, so
        // untouched pixels stay transparent under createRGBImage with alpha processing.
        for (int i = 0; i < this.bufferSize; i++) {
            this.pixelBuffer[i] = 0;
        }
		
        // Eight copies in the edge color, shifted to every neighbour, are drawn before the body at
        // 0,0. This order lets the body overwrite the outline where they overlap, and reversing it
        // would bury the glyph.
        if (bEdgy) {
        	// 给边线分配颜色，描四边
        	nEdgeColor |= 0xff000000;
        	nColor |= 0xff000000;
			this.fillGlyphBits(szText, chOff, nEdgeColor, 0, 1);
			this.fillGlyphBits(szText, chOff, nEdgeColor, 0, -1);
			this.fillGlyphBits(szText, chOff, nEdgeColor, 1, 0);
			this.fillGlyphBits(szText, chOff, nEdgeColor, -1, 0);

			// 描角线，强制颜色
			this.fillGlyphBits(szText, chOff, nEdgeColor, 1, 1);
			this.fillGlyphBits(szText, chOff, nEdgeColor, 1, -1);
			this.fillGlyphBits(szText, chOff, nEdgeColor, -1, 1);
			this.fillGlyphBits(szText, chOff, nEdgeColor, -1, -1);

			// 绘制字体本身
			this.fillGlyphBits(szText, chOff, nColor, 0, 0);

        } else {
        	// Without an outline, the glyph takes the Graphics' current color, forced fully
        	// opaque.
        	int nColor1 = img.getColor();
            this.fillGlyphBits(szText, chOff, 0xff000000| nColor1, 0, 0);
        }
        // The image is placed top-left at dstX,dstY, so the unshifted glyph lands one pixel right
        // of and below that point.
        img.drawImage(Image.createRGBImage(pixelBuffer, cellSize + 2, cellSize + 2, true), dstX, dstY, Graphics.TOP | Graphics.LEFT);
    }
    
    private void fillGlyphBits(byte[] szText, int offset, int nColor, int dx, int dy) {
        int deltaX;
        int deltaY;
        int maskIndex;
        byte y = 0;
        
        byte c0;
        byte c1;

    	// Each of the 12 rows uses two font bytes read from fontData at the running offset.
    	for (deltaY = 0; deltaY < this.cellSize; deltaY++, y++) {
            c0 = fontData[offset++];
            // Gives the start index of the row in the 14-wide buffer. For y=0 with no shift it is
            // 14*1+1 = 15, and with dx=dy=-1 it is 0.
            deltaX = (this.cellSize + 2) * (y + 1 + dy) + 1 + dx;
            for (maskIndex = 0; maskIndex < 8; maskIndex++) {
                if ((c0 & bitMasks[maskIndex]) != 0) {
                    pixelBuffer[deltaX + maskIndex] = nColor;
                }
            }
            c1 = fontData[offset++];
            // Only the top four bits of the second byte are used, filling columns 8 to 11.
            for (maskIndex = 0; maskIndex < 4; maskIndex++) {
                if ((c1 & bitMasks[maskIndex]) != 0) {
                    pixelBuffer[deltaX + maskIndex + 8] = nColor;
                }
            }
    	}
    }

    /**
     * 绘制文本，该文本用中文符堆砌而成的，其格式是中文。
     * @param img 画布对象。
     * @param szText 文本。
     * @param dstX 文本打印到画布的横向起始坐标。
     * @param dstY 文本打印到画布的纵向起始坐标。
     * @param areaWidth 文本打印到画布的横向宽限范围。
     * @param areaHeight 文本打印到画布的纵向宽限范围。
     */
    public void drawText(Graphics img, byte[] szText, int dstX, int dstY, int areaWidth, int areaHeight, boolean bEdgy, int nColor, int nEdgeColor) {
        // Rejects null text, a negative origin and a zero-sized area. Nothing is drawn in those
        // cases.
        if ((szText == null) || (dstX < 0) || (dstY < 0) || areaWidth == 0 || areaHeight == 0) {
            return;
        }
        int areaBeginX = dstX, areaBeginY = dstY, i = 0;
        byte ch;
        while (((dstY - areaBeginY) < areaHeight) && (i < szText.length)) {
            ch = szText[i];
            // A byte above 127 starts a two-byte glyph, so a lone high byte at the end of the
            // array would index past it in drawGlyph.
            if ((ch & 0x0ff) > 127) {
                this.drawGlyph(img, szText, i, dstX, dstY, bEdgy, nColor, nEdgeColor);
                dstX += this.cellSize;
                i += 2;
            } else {
                // Bytes up to 127 are not drawn. They only move the pen 12/3+1 = 5 pixels.
                dstX += this.cellSize / 3 + 1;
                i += 1;
            }
            // Wrapping is checked after the pen has moved, with a line step of 12+2 = 14. With
            // areaWidth 30, the third glyph is drawn at offset 24, the pen reaches 36 > 30, and
            // the next glyph starts a new line.
            if ((dstX - areaBeginX) > areaWidth) {
                dstX = areaBeginX;
                dstY += this.cellSize + (this.cellSize/6);
            }            
        }
    }
    
}
