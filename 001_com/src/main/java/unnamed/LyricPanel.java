/*
 * Displays the agreement text from setText on white in a paged text view. Lines are drawn 25
 * pixels apart from textY, and the scroll icon's vertical position is set by the current page.
 * Tapping the scroll strip jumps straight to a page.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

final class LyricPanel extends TextView implements PointerListener {

	private Image icon;

	private int left = 230;
	
	private int top = 40;
	
	private int width = 240;
	
	private int height = 250;

	public LyricPanel(AgreementScreen screen, Image back, int shape, int semi, int height) {
		super(220, Util.cache, 9);
		textX = 5;
		textY = 50;
		scrollStep = 9;
		upKeys = new int[] {-1};
		downKeys = new int[] {-2};
		icon = back;
		addHandler(new PointerHandler(this));
		setText("" +
			"       此无线设备（包括但不限于随设备一起提供的任何媒体，下称“设备”）包含软件，软件的所有权归其第三方供应商及许可方所有（“软件”）,并非星海通讯提供。使用此“设备”即表示您接受此最终用户许可协议。\r\n\r\n" +
			"       不得复制、修改、散布、反向设计、反编译、以别的方式改变或以其它任何手段来泄露该软件的源代码或任何组成部分。为避免疑虑，倘若第三方以书面方式同意遵循这些条款，您将永远有权向其转让该软件的全部权利和义务，当且仅当与收到软件的设备一起时。\r\n\r\n" +
			"       在使用该软件前，请仔细阅读帮助说明，在详细了解该软件使用方法后开始使用。咨询该软件的使用方法，请联系该软件提供商的客户服务。\r\n\r\n" +
			"       此软件是由独立的第三方“按原样”提供，软件的所有权归其第三方及许可方所有， 星海通讯未作任何改动。在适用法律允许的范围内，无论在任何情况下，星海通讯及其第三方供应商和许可方均不对任何继发性或偶然性损害，或任何利润损失及收入损失负责。");
	}

	public final void paint(Painter g) {
		g.setColor(16777215);
		Vector temp = new Vector();
		for (int i = 0; i < pageLines && i + scrollLine < lines.size(); i++) {
			temp.addElement(lines.getItem(i + scrollLine));
		}
		for (int i = 0; i < temp.size(); i++) {
			g.drawString((String) temp.elementAt(i), textX, textY + i * 25, 0);
		}
		// Example: 30 lines, 10 per page, scrollLine 10 gives an icon y of 40 + 250 * 1 / 3 = 123.
		g.drawImage(icon, left + 1, top + 250 * Util.ceilDiv(scrollLine, pageLines) / Util.ceilDiv(lines.size(), pageLines), 0);
	}

	public final boolean pointerPressed(int x, int y) {
		if (Util.isInside(x, y, new int[] {left - 5, top, width, top + height})) {
			// The 250-pixel strip is split evenly by page count. With 3 pages each page gets 83
			// pixels, so a tap at y 150 gives ceilDiv(110, 83) - 1 = 1, which becomes scrollLine
			// 10.
			scrollLine = Math.max(0, (Util.ceilDiv(y - top, 250 / Util.ceilDiv(lines.size(), pageLines)) - 1) * pageLines);
			return true;
		}
		return false;
	}
}
