/*
 * Keeps a singleton list of RouteRecord history entries, fills it from SystemStore under the key
 * "historydestlist" on first use and writes the whole list back after every change. buildXml
 * renders the list as XML page bytes: hotkeys, a button row, a header, then one list item per
 * entry with the newest first. A list item's id is the entry's Vector index, which deleteById
 * parses back. Deletion goes through a confirm dialog whose HistoryDeleteListener receives this
 * manager and the record. The result dialog is built from the same shared menuItems Vector.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class HistoryManager {

	/**
	 * Created lazily by getInstance; the constructor loads stored entries.
	 */
	private static HistoryManager instance = null;
	/**
	 * Oldest entry at index 0, newest at the end; addEntry and pushEntry append.
	 */
	private Vector entries = null;

	/**
	 * 对话框中显示的文本项
	 */
	private Vector menuItems = new Vector(4, 1);

	/**
	 * Static and shared by every buildXml call, which clears it first, so one call's text never
	 * carries into the next.
	 */
	private static StringBuffer xmlBuffer = new StringBuffer(1024);

	private HistoryManager() {
		entries = new Vector(20);
		load();

	}

	public static synchronized HistoryManager getInstance() {
		if (instance == null) {
			instance = new HistoryManager();
		}
		return instance;
	}

	/**
	 * 生成历史目的地页面的XML
	 */
	public byte[] buildXml(boolean movemap) {
		byte[] ret = null;

		xmlBuffer.delete(0, xmlBuffer.length());

		// 初始化头
		xmlBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		xmlBuffer.append("<jg ver=\"1.0.4\">");

		// global variables
		ItemFactory.getInstance().field("city", "$c").appendTo(xmlBuffer);
		ItemFactory.getInstance().field("ic", null).appendTo(xmlBuffer);
		ItemFactory.getInstance().field("pn", null).appendTo(xmlBuffer);
		ItemFactory.getInstance().field("pa", null).appendTo(xmlBuffer);
		ItemFactory.getInstance().field("pt", null).appendTo(xmlBuffer);
		ItemFactory.getInstance().field("ric", null).appendTo(xmlBuffer);
		ItemFactory.getInstance().field("id", null).appendTo(xmlBuffer);

		String destText = null;

		Labeled ie1 = ItemFactory.getInstance().item("se", "开始导航", null, "city,ic,pn,pa,pt", "/navi/pay", null);
		Labeled ie2 = ItemFactory.getInstance().item("os", "周边搜索", null, "city,ric,pn", "/ls/rh", null);
		Labeled ie3 = ItemFactory.getInstance().item("ss", "模拟导航起点", "|start(city,ic,pn,pa,pt)", null, null, null);
		// The "more" item opens a submenu holding the nearby-search and simulation-start items.
		Vector miv = new Vector(2);
		miv.addElement(ie2);
		miv.addElement(ie3);
		Labeled im = ItemFactory.getInstance().item("mm", "更多", null, null, null, miv);
		Labeled ide = ItemFactory.getInstance().item("de", "删除当前", "|delfh(id)", null, null, null);
		Labeled ih = ItemFactory.getInstance().item("h", "回主菜单", "|home()", null, null, null);
		Labeled im0 = null;
		if (movemap) {
			im0 = ItemFactory.getInstance().item("m", "地图查看", "|mapbychangecenter(ic,pn,pa,pt)", null, null, null);
		} else {
			im0 = ItemFactory.getInstance().item("m", "地图查看", "|mapbyguide(ic,pn,pa,pt)", null, null, null);
		}
		Labeled ib = ItemFactory.getInstance().item("b", "后退", "|back()", null, null, null);
		Labeled irs = ItemFactory.getInstance().item("rs", "设为中心", "|rs(city,ric,pn)", null, null, null);
		
		// 初始化hotkey项
		if (isEmpty()) {
			ih.appendTo(xmlBuffer);
			ib.appendTo(xmlBuffer);
		} else {
			if (movemap == false) {
				im0.appendTo(xmlBuffer);
				im.appendTo(xmlBuffer);
				ih.appendTo(xmlBuffer);

				ie1.appendTo(xmlBuffer);

				ib.appendTo(xmlBuffer);

				ide.appendTo(xmlBuffer);

				destText = ie1.getLabel();

			} else {

				irs.appendTo(xmlBuffer);
				im0.appendTo(xmlBuffer);
				ih.appendTo(xmlBuffer);

				ib.appendTo(xmlBuffer);

				destText = irs.getLabel();
			}

		}

		// The left side of the row is the labels joined by commas, the right side is back.
		// destText is the label list items use: start-navigation for movemap=false, set-center for
		// movemap=true.
		StringBuffer sb = new StringBuffer(64);
		if (isEmpty()) {
			ItemFactory.getInstance().buttonRow(ih.getLabel(), ib.getLabel(), null).appendTo(xmlBuffer);
		} else {
			if (movemap == false) {
				sb.append(im0.getLabel());
				sb.append(",");
				sb.append(im.getLabel());
				sb.append(",");
				sb.append(ie2.getLabel());
				sb.append(",");
				sb.append(ie3.getLabel());

				sb.append(",");
				sb.append(ide.getLabel());

				sb.append(",");
				sb.append(ih.getLabel());

				ItemFactory.getInstance().buttonRow(sb.toString(), ib.getLabel(), destText).appendTo(xmlBuffer);
			} else {
				sb.append(im0.getLabel());

				ItemFactory.getInstance().buttonRow(sb.toString(), ib.getLabel(), destText).appendTo(xmlBuffer);
			}
		}

		// 目的地信息集
		ItemFactory.getInstance().header("历史目的地").appendTo(xmlBuffer);

		if (entries != null && entries.size() > 0) {
			RouteRecord r = null;
			String aa = null;
			String ab = null;
			String ac = null;
			
			Labeled ie=null;
			StringBuffer sb1=new StringBuffer(64);
			// Walks from the end so the newest entry is listed first; i is still the real Vector
			// index, so entry 3 of 5 gets id '3' whatever its screen position.
			for (int i = entries.size() - 1; i >= 0; i--) {
				r = (RouteRecord) entries.elementAt(i);
				// Only name, description and phone go through StringUtil.escape; ic, ric and city
				// are appended as stored.
				aa = StringUtil.escape(r.getName());
				ab = StringUtil.escape(r.getDescription());
				ac = StringUtil.escape(r.getPhone());
				
				sb1.delete(0, sb1.length());
				sb1.append("|set(ic,'");
				sb1.append(r.getIc());
				sb1.append("');|set(ric,'");
				sb1.append(r.getRic());
				sb1.append("');|set(pn,'");
				sb1.append(aa);
				sb1.append("');|set(id,'");
				sb1.append(i);
				sb1.append("')");
				
				// City, description and phone get a set call only when non-empty.
				if(r.getCity().equals("")==false){
					sb1.append(";|set(city,'");
					sb1.append(r.getCity());
					sb1.append("')");
				}				
				if( "".equals(r.getDescription()) ==false){
					sb1.append(";|set(pa,'");
					sb1.append(ab);
					sb1.append("')");
				}
				if( "".equals(r.getPhone()) ==false){
					sb1.append(";|set(pt,'");
					sb1.append(ac);
					sb1.append("')");
				}

				ie = ItemFactory.getInstance().listItem("/img/favo_common.png", sb1.toString(),
						destText, aa);
				ie.appendTo(xmlBuffer);
				
			}
		} else {
			ItemFactory.getInstance().text("s", "历史目的地列表为空",null).appendTo(xmlBuffer);
		}

		xmlBuffer.append("</jg>");

		try {
			// If the encoding throws, the exception is swallowed and the method returns null.
			ret = xmlBuffer.toString().getBytes("utf-8");
		} catch (Exception e) {

		}

		return ret;
	}

	/**
	 * 从存储中读取条目
	 */
	private void load() {

		// Storage layout: records back to back, each preceded by an unsigned length byte; a zero
		// byte means a two-byte unsigned length follows. A 300-byte record is stored as 0, then
		// 0x012C, then its bytes.
		byte[] data = SystemStore.getInstance().load("historydestlist");
		if (data == null) {
			return;
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		byte[] bb = null;
		RouteRecord r = null;
		try {
			// Reads until the stream is exhausted; an exception stops loading but keeps the
			// records already added.
			while (dis.available() != 0) {
				int len = dis.readUnsignedByte();
				if (len == 0) { // 长度超过 255：在其后以两字节写入
					len = dis.readUnsignedShort();
				}
				bb = new byte[len];
				dis.readFully(bb);
				r = new RouteRecord();
				r.fromBytes(bb);
				entries.addElement(r);
				bb = null;
				r = null;
			}
		} catch (Exception ex) {
		} finally {
			try {
				if (dis != null) {
					dis.close();
					dis = null;
				}
				if (bais != null) {
					bais.close();
					bais = null;
				}
			} catch (Exception ex1) {
			}
		}

	}

	/**
	 * Removes the first entry that equals the record, then appends it. Re-adding a destination
	 * moves it to the newest slot instead of duplicating it. No size limit is applied here.
	 */
	public void addEntry(RouteRecord record) {

		for (int i = 0; i < entries.size(); i++) {
			if (record.equals(entries.elementAt(i))) {
				entries.removeElementAt(i);
				break;
			}
		}

		entries.addElement(record);
		save();
	}

	private void save() {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		byte[] data = null;

		try {

			for (int i = 0, n = entries.size(); i < n; i++) {
				data = ((RouteRecord) entries.elementAt(i)).toBytes();
				// Mirrors load: lengths up to 255 take one byte; longer ones write 0 and then the
				// length as a short.
				dos.writeByte(data.length > 255 ? 0 : data.length);
				if (data.length > 255) {
					dos.writeShort(data.length);
				}
				dos.write(data);
				data = null;
			}

			// Reached only if every record was serialized; a failure skips the store and leaves
			// the old stored data.
			SystemStore.getInstance().save("historydestlist", baos.toByteArray());
		} catch (Exception ex) {
		} finally {
			try {
				if (dos != null) {
					dos.close();
					dos = null;
				}
				if (baos != null) {
					baos.close();
					baos = null;
				}
			} catch (Exception ex1) {
			}
		}
	}

	/**
	 * 把最旧的条目删除，并把该条目放入历史记录的最后
	 */
	public void pushEntry(RouteRecord record) {
		entries.removeElementAt(0);
		entries.addElement(record);
		save();
	}

	public int size() {
		if (entries != null)
			return entries.size();

		return 0;
	}

	boolean isEmpty() {
		return entries.isEmpty();
	}

	/**
	 * id is the index string written by buildXml; an unparsable or out-of-range id throws
	 * IllegalArgumentException instead of opening the dialog.
	 */
	public void deleteById(String id) {
		RouteRecord aa = findById(id);
		if (aa != null) {
			confirmDelete(aa);
		} else {
			throw new IllegalArgumentException("delete id " + id + " false.");
		}
	}

	/**
	 * Both a NumberFormatException and an index outside the Vector land in the catch and give
	 * null.
	 */
	private RouteRecord findById(String id) {
		RouteRecord ret = null;
		try {
			int i = Integer.parseInt(id);
			ret = (RouteRecord) entries.elementAt(i);
		} catch (Exception ex) {
		}
		return ret;
	}

	private void confirmDelete(RouteRecord rr) {
		ScreenNavigator dialog = GlobalState.navigator;
		HistoryDeleteListener callback = new HistoryDeleteListener(this, rr);
		dialog.showConfirm("我的历史目的地", callback, buildDialogItems(rr, "是否删除？"));
	}

	/**
	 * Removes by equals, saves and shows the result dialog; any exception is swallowed and no
	 * dialog appears.
	 */
	void removeEntry(RouteRecord rr) {
		try {
			entries.removeElement(rr);
			save();

			showDeleteResult(rr);

		} catch (Exception e) {
		}

	}

	private void showDeleteResult(RouteRecord rr) {
		ScreenNavigator dialog = GlobalState.navigator;
		dialog.showMessage("我的历史目的地",  buildDialogItems(rr, "删除成功"));
	}
	
	
	/**
	 * Clears and refills the single menuItems Vector and returns it, so each call overwrites the
	 * list returned before. Order: name, non-empty description, non-empty phone, hint, remaining
	 * count.
	 */
	private Vector buildDialogItems(RouteRecord rr,String hint) {
		menuItems.removeAllElements();
		menuItems.trimToSize();
		
		TextBlock tab = null; // 第一部分
		if (rr != null) { // 初始化地址
			tab = new TextBlock();
			tab.setFont(AlertScreen.titleFont);
			tab.setAlignment(1);
			tab.setText(rr.getName());
			menuItems.addElement(tab);

			if("".equals(rr.getDescription())==false){
				tab = new TextBlock();
				tab.setFont(AlertScreen.titleFont);
				tab.setAlignment(1);
				tab.setText(rr.getDescription());
				menuItems.addElement(tab);
			}			
			
			if("".equals(rr.getPhone())==false){
				tab = new TextBlock();
				tab.setFont(AlertScreen.titleFont);
				tab.setAlignment(1);
				tab.setText(rr.getPhone());
				menuItems.addElement(tab);
			}
			
		}
		// 第2部分
		tab = new TextBlock();
		tab.setFont(AlertScreen.titleFont);
		tab.setAlignment(1);
		tab.setText(hint);
		menuItems.addElement(tab);
		// Free slots are counted against 20. From confirmDelete the record is still present, so 17
		// entries show 3; after removal the result dialog shows 4.
		int num=20-entries.size();
		tab = new TextBlock();
		tab.setFont(AlertScreen.titleFont);
		tab.setAlignment(1);
		tab.setText("历史目的地剩余存储空间（条）："+num);
		menuItems.addElement(tab);
		
		return menuItems;
	}
}
