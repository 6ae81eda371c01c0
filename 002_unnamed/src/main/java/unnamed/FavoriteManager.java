/*
 * Keeps the user's saved places in a single shared list, persists them, and builds the UTF-8 XML
 * for the favorites list page and the edit page. The list is loaded from SystemStore under
 * "favoritelist" the first time getInstance is called, and it is written back whole after each
 * change. Actions that change data on request (delete, clear all, set on top, replace the first
 * record) only open a confirmation dialog. They pass a listener that calls back through the
 * package-level static accessors at the end of the class. Both XML builders and buildMessage reuse
 * one buffer each, so their results must be used before the next call.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;

/**
 * 收藏夹管理类
 * @see FavoriteManager#getInstance()
 * @see FavoriteManager#addItem(RouteRecord) 
 * 添加收藏
 * @see FavoriteManager#addOrReplaceFirst(RouteRecord) 
 * 添加或替换首条收藏
 * @see FavoriteManager#updateItem(String, String, String, String) 
 * 编辑修改收藏
 * @see FavoriteManager#deleteItem(String) 
 * 删除收藏
 * @see FavoriteManager#clearAll()
 * 清空所有收藏
 * @see FavoriteManager#setTopById(String)
 * 对收藏指定的记录设置置顶
 * @see FavoriteManager#buildListXml(boolean, boolean)
 * 生成收藏列表页面xml
 * @see FavoriteManager#buildEditXml(String)
 * 生成编辑收藏页面的xml
 */
public class FavoriteManager {

    /**
     * 收藏数据字段
     */
    private Vector items = null;
    /**
     * Shared line buffer for buildMessage: every call clears it and returns this same Vector, so a
     * caller holding an earlier result sees it overwritten.
     */
    private Vector messageLines = new Vector(4, 1);
    /**
     * One buffer serves both buildListXml and buildEditXml; each clears it first and copies it out
     * as bytes at the end.
     */
    private StringBuffer xmlBuffer = new StringBuffer(1024);
    /**
     * Lazily created single instance, set only inside the synchronized getInstance.
     */
    private static FavoriteManager inst = null;

    /**
     * Runs once per instance, so the stored favorites are read from storage exactly once, when
     * getInstance first creates the manager.
     */
    private FavoriteManager() {
        if (items == null) {
            //初始容量20条
            items = new Vector(20);
            loadFavorites(items);
        }
    }

    /**
     * Synchronized so two threads calling at the same time cannot both see null and build two
     * managers that each load the list.
     */
    public static synchronized FavoriteManager getInstance() {
        if (inst == null) {
            inst = new FavoriteManager();
        }
        return inst;
    }

    /**
     * 生成列表页面xml
     * @param fromChangeCenter 是否从“设为中心”进入
     * @param fromQuery 是否从查询定位到的点进入
     */
    public byte[] buildListXml(boolean fromChangeCenter, boolean fromQuery) {
        // Stays null when the list is empty; otherwise it holds the label of the menu item each
        // list entry passes as its default action.
        String defaultKey = null;
        byte[] result = null;
        // The buffer may still hold the previous page, so it is emptied before the XML header is
        // written.
        xmlBuffer.delete(0, xmlBuffer.length());
        xmlBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xmlBuffer.append("<jg ver=\"1.0.4\">");

        // Page fields: city starts at "$c", and the others start empty and are filled by the set
        // commands carried by each list entry.
        ItemFactory.getInstance().field("city", "$c").appendTo(xmlBuffer);
        ItemFactory.getInstance().field("ic", null).appendTo(xmlBuffer);
        ItemFactory.getInstance().field("pn", null).appendTo(xmlBuffer);
        ItemFactory.getInstance().field("pa", null).appendTo(xmlBuffer);
        ItemFactory.getInstance().field("pt", null).appendTo(xmlBuffer);
        ItemFactory.getInstance().field("ric", null).appendTo(xmlBuffer);
        ItemFactory.getInstance().field("id", null).appendTo(xmlBuffer);

        /**构建主菜单*/
        Labeled de;
        Labeled da;
        Labeled fo;
        Labeled os;
        Labeled ss;
        Labeled mm;
        Labeled h;
        Labeled m;
        Labeled se;
        Labeled b;
        Labeled rs;
        // The four management actions act on the entry whose index is in the id field; fo groups
        // them as a submenu and mm groups the two "more" actions.
        de = ItemFactory.getInstance().item("ed", "\u7f16\u8f91\u5f53\u524d", "|edit(id)", null, null, null);
        da = ItemFactory.getInstance().item("st", "\u7f6e\u9876\u5f53\u524d", "|setTop(id)", null, null, null);
        Labeled dee = ItemFactory.getInstance().item("de", "\u5220\u9664\u5f53\u524d", "|delff(id)", null, null, null);
        Labeled daa = ItemFactory.getInstance().item("da", "\u5168\u90e8\u6e05\u7a7a", "|delAll()", null, null, null);
        Vector v = new Vector(4);
        v.addElement(de);
        v.addElement(da);
        v.addElement(dee);
        v.addElement(daa);
        fo = ItemFactory.getInstance().item("fo", "\u7ba1\u7406\u9009\u9879", null, null, null, v);

        os = ItemFactory.getInstance().item("os", "\u5468\u8fb9\u641c\u7d22", "|rs(city,ric,pn)", null, null, null);
        ss = ItemFactory.getInstance().item("ss", "\u6a21\u62df\u5bfc\u822a\u8d77\u70b9", "|start(city,ic,pn,pa,pt)", null, null, null);
        Vector v2 = new Vector(2);
        v2.addElement(os);
        v2.addElement(ss);
        mm = ItemFactory.getInstance().item("mm", "\u66f4\u591a", null, null, null, v2);

        h = ItemFactory.getInstance().item("h", "\u56de\u4e3b\u83dc\u5355", "|home()", null, null, null);
        String mc;
        // The map command depends on how the page was entered; if both flags are true, the
        // change-center form wins.
        if (fromChangeCenter) {
            mc = "|mapbychangecenter(ic,pn,pa,pt)";
        } else if (fromQuery) {
            mc = "|mapbyguide(ic,pn,pa,pt)";
        } else {
            mc = "|map(ic,pn,pa,pt)";
        }
        m = ItemFactory.getInstance().item("m", "\u5730\u56fe\u67e5\u770b", mc, null, null, null);
        // Unlike the other items, se has no local command; it sends the city, ic, pn, pa and pt
        // fields to the "/navi/pay" path.
        se = ItemFactory.getInstance().item("se", "\u5f00\u59cb\u5bfc\u822a", null, "city,ic,pn,pa,pt", "/navi/pay", null);
        b = ItemFactory.getInstance().item("b", "\u540e\u9000", "|back()", null, null, null);
        rs = ItemFactory.getInstance().item("rs", "\u8bbe\u4e3a\u4e2d\u5fc3", "|rs(city,ric,pn)", null, null, null);
        // Picks the menu set: with an empty list only home and back, from a query the full set
        // defaulting to se, from change-center only rs, map and back defaulting to rs, and
        // otherwise the full set defaulting to map.
        if (isEmpty()) {
            h.appendTo(xmlBuffer);
            b.appendTo(xmlBuffer);
        } else if (fromQuery) {
            m.appendTo(xmlBuffer);
            fo.appendTo(xmlBuffer);
            mm.appendTo(xmlBuffer);
            h.appendTo(xmlBuffer);
            se.appendTo(xmlBuffer);
            b.appendTo(xmlBuffer);
            defaultKey = se.getLabel();
        } else if (fromChangeCenter) {
            rs.appendTo(xmlBuffer);
            m.appendTo(xmlBuffer);
            b.appendTo(xmlBuffer);
            defaultKey = rs.getLabel();
        } else {
            m.appendTo(xmlBuffer);
            fo.appendTo(xmlBuffer);
            mm.appendTo(xmlBuffer);
            h.appendTo(xmlBuffer);
            se.appendTo(xmlBuffer);
            b.appendTo(xmlBuffer);
            defaultKey = m.getLabel();
        }
        /**构建按钮工具条*/
        StringBuffer toolbarItems = new StringBuffer(64);
        if (isEmpty()) {
            // The button row takes a left and a right label plus an optional middle one, left null
            // here; only the change-center case puts map on the left.
            ItemFactory.getInstance().buttonRow(h.getLabel(), b.getLabel(), null).appendTo(xmlBuffer);
        } else if (fromQuery) {
            toolbarItems.append(m.getLabel());
            toolbarItems.append(",");
            toolbarItems.append(mm.getLabel());
            toolbarItems.append(",");
            toolbarItems.append(os.getLabel());
            toolbarItems.append(",");
            toolbarItems.append(ss.getLabel());
            toolbarItems.append(",");
            toolbarItems.append(h.getLabel());
            ItemFactory.getInstance().buttonRow(h.getLabel(), b.getLabel(), null).appendTo(xmlBuffer);
        } else if (fromChangeCenter) {
            toolbarItems.append(m.getLabel());
            ItemFactory.getInstance().buttonRow(m.getLabel(), b.getLabel(), null).appendTo(xmlBuffer);
        } else {
            toolbarItems.append(se.getLabel());
            toolbarItems.append(",");
            toolbarItems.append(mm.getLabel());
            toolbarItems.append(",");
            toolbarItems.append(os.getLabel());
            toolbarItems.append(",");
            toolbarItems.append(ss.getLabel());
            toolbarItems.append(",");
            toolbarItems.append(fo.getLabel());
            toolbarItems.append(",");
            toolbarItems.append(de.getLabel());
            toolbarItems.append(",");
            toolbarItems.append(da.getLabel());
            toolbarItems.append(",");
            toolbarItems.append(dee.getLabel());
            toolbarItems.append(",");
            toolbarItems.append(daa.getLabel());
            toolbarItems.append(",");
            toolbarItems.append(h.getLabel());
            ItemFactory.getInstance().buttonRow(h.getLabel(), b.getLabel(), null).appendTo(xmlBuffer);
        }
        ItemFactory.getInstance().header("\u6211\u7684\u6536\u85cf").appendTo(xmlBuffer);
        if (items != null && items.size() > 0) {
            // Reorders the stored list itself, without saving, so the indices used as ids below
            // match the order after this move.
            moveTopToEnd(items);

            //构建子列表
            String imgURL = null;
            RouteRecord record = null;
            StringBuffer cmd = new StringBuffer(128);
            Vector vector = null;
            // Walks from the last element down, so the record just moved to the end is listed
            // first. The id set for each entry is its current index, which findItemById later uses
            // directly.
            for (int i = items.size() - 1; i >= 0; i--) {
                record = (RouteRecord) items.elementAt(i);
                String encodeDescription = StringUtil.escape(record.getDescription());
                String encodePhone = StringUtil.escape(record.getPhone());
                String encodeName = StringUtil.escape(record.getName());
                // A record at index 3 with ic "A", ric "B" and name "N" yields
                // |set(ic,'A');|set(ric,'B');|set(pn,'N');|set(id,'3'), and optional setters
                // follow, each after a semicolon.
                cmd.append("|set(ic,'");
                cmd.append(record.getIc());
                cmd.append("');|set(ric,'");
                cmd.append(record.getRic());
                cmd.append("');|set(pn,'");
                cmd.append(encodeName);
                cmd.append("');|set(id,'");
                cmd.append(i);
                cmd.append("')");
                // City, description and phone are set only when they are not the empty string, so
                // those fields keep whatever value they held before.
                if (!"".equals(record.getCity())) {
                    cmd.append(";|set(city,'");
                    cmd.append(record.getCity());
                    cmd.append("')");
                }
                if (!"".equals(record.getDescription())) {
                    cmd.append(";|set(pa,'");
                    cmd.append(encodeDescription);
                    cmd.append("')");
                }
                if (!"".equals(record.getPhone())) {
                    cmd.append(";|set(pt,'");
                    cmd.append(encodePhone);
                    cmd.append("')");
                }
                // The icon marks whether the record carries the top flag.
                if (record.isTop()) {
                    imgURL = "/img/favo_top.png";
                } else {
                    imgURL = "/img/favo_common.png";
                }
                // Up to two grey sub-lines, the escaped description and phone, shown under the
                // name only when present.
                vector = new Vector(2);
                if (!"".equals(record.getDescription())) {
                    vector.addElement(ItemFactory.getInstance().text("s", encodeDescription, "0xababab"));
                }
                if (!"".equals(record.getPhone())) {
                    vector.addElement(ItemFactory.getInstance().text("s", encodePhone, "0xababab"));
                }
                // Each entry gets the same toolbar labels and default key; only its text,
                // sub-lines and command differ.
                ItemFactory.getInstance().listItem(imgURL, encodeName, cmd.toString(), toolbarItems.toString(), defaultKey, vector).appendTo(xmlBuffer);
                vector = null;
                // The command buffer is shared across iterations and must be emptied, or each
                // entry would carry all earlier entries' commands.
                cmd.delete(0, cmd.length());
            }
        } else {
            ItemFactory.getInstance().text("s", "\u6536\u85cf\u5939\u4e3a\u7a7a...", null).appendTo(xmlBuffer);
        }
        xmlBuffer.append("</jg>");
        try {
            // If UTF-8 encoding throws, the exception is ignored and the method returns null.
            result = xmlBuffer.toString().getBytes("utf-8");
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 生成编辑页面的xml
     * @param id 记录id
     */
    public byte[] buildEditXml(String id) {
        byte[] result = null;
        // The id is parsed as a list index; the record's name, description and phone prefill the
        // three edit boxes, escaped the same way as on the list page.
        RouteRecord record = findItemById(id);
        xmlBuffer.delete(0, xmlBuffer.length());
        xmlBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        xmlBuffer.append("<jg ver=\"1.0\">");
        ItemFactory.getInstance().field("id", id).appendTo(xmlBuffer);
        ItemFactory.getInstance().field("pn", null).appendTo(xmlBuffer);
        ItemFactory.getInstance().field("pa", null).appendTo(xmlBuffer);
        ItemFactory.getInstance().field("pt", null).appendTo(xmlBuffer);
        // Save sends id, pn, pa and pt to update; the edit item has no command of its own, and the
        // edit boxes' commands run dism or enm on the save item.
        Labeled us = ItemFactory.getInstance().item("us", "\u4fdd\u5b58", "|update(id,pn,pa,pt)", null, null, null);
        Labeled ed = ItemFactory.getInstance().item("ed", "\u7f16\u8f91", null, null, null, null);
        Labeled bb = ItemFactory.getInstance().item("b", "\u540e\u9000", "|back()", null, null, null);
        us.appendTo(xmlBuffer);
        ed.appendTo(xmlBuffer);
        bb.appendTo(xmlBuffer);
        ItemFactory.getInstance().buttonRow(ed.getLabel(), bb.getLabel(), us.getLabel()).appendTo(xmlBuffer);
        ItemFactory.getInstance().header("\u6211\u7684\u6536\u85cf-\u7f16\u8f91").appendTo(xmlBuffer);

        //构建修改记录的显示项
        String size = "18";
        String edit_dismiss_cmd = "|dism(us)";
        String edit_enm_cmd = "|enm(us)";
        Labeled pn = ItemFactory.getInstance().editItem("名称", "pn", edit_dismiss_cmd, edit_enm_cmd, size, StringUtil.escape(record.getName()));
        Labeled pa = ItemFactory.getInstance().editItem("描述", "pa", edit_dismiss_cmd, edit_enm_cmd, size, StringUtil.escape(record.getDescription()));
        Labeled pt = ItemFactory.getInstance().editItem("电话", "pt", edit_dismiss_cmd, edit_enm_cmd, size, StringUtil.escape(record.getPhone()));
        pn.appendTo(xmlBuffer);
        pa.appendTo(xmlBuffer);
        pt.appendTo(xmlBuffer);
        xmlBuffer.append("</jg>");
        try {
            result = xmlBuffer.toString().getBytes("utf-8");
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 从本地加载收藏数据
     * @param data 加载到的记录列表
     */
    private void loadFavorites(Vector data) {
        // Nothing is stored yet on first use, so the list stays empty.
        byte[] bs = SystemStore.getInstance().load("favoritelist");
        if (bs == null) {
            return;
        }
        ByteArrayInputStream in = new ByteArrayInputStream(bs);
        DataInputStream out = new DataInputStream(in);

        int length = 0;
        byte[] bytes = null;
        RouteRecord record = null;
        try {
            // Each record is a length prefix followed by that many bytes: one unsigned byte for
            // lengths up to 255, or a zero byte followed by an unsigned short. For example, 300 is
            // stored as 0x00 then 0x012C.
            while (out.available() != 0) {
                // 长度以单字节写入，按无符号读取；0 表示长度超过 255，在其后以两字节写入
                length = out.readUnsignedByte();
                if (length == 0) {
                    length = out.readUnsignedShort();
                }
                bytes = new byte[length];
                out.readFully(bytes);
                // Each block is decoded by RouteRecord.fromBytes and appended in stored order, so
                // the saved order is the list order.
                record = new RouteRecord();
                record.fromBytes(bytes);
                data.addElement(record);
                length = 0;
                bytes = null;
                record = null;
            }
        } catch (Exception e) {
        } finally {
            try {
                if (out != null) {
                    out.close();
                    out = null;
                }
                if (in != null) {
                    in.close();
                    in = null;
                }
            } catch (IOException ex) {
            }
        }
    }

    /**
     * 添加收藏
     */
    public void addItem(RouteRecord a) {
        // Duplicates are found with RouteRecord.equals; if one is found, only the notice is shown
        // and nothing is stored.
        if (containsItem(a)) {
            showAlreadyAdded();
            return;
        }
        // The whole list is rewritten to storage straight after the append, before the success
        // message, which also reports the remaining space.
        items.addElement(a);
        saveItems();
        showAddSuccess(a);
    }

    /**
     * 是否包含在收藏夹内
     */
    private boolean containsItem(RouteRecord record) {
        RouteRecord item = null;
        for (int i = 0; i < items.size(); i++) {
            item = (RouteRecord) items.elementAt(i);
            if (item.equals(record)) {
                return true;
            }
            item = null;
        }
        return false;
    }

    /**
     * 提示已经包含记录
     */
    private void showAlreadyAdded() {
        AppState.navigator.showAlert(null, null, null, AlertType.INFO, "\u6b64\u8bb0\u5f55\u5df2\u7ecf\u6dfb\u52a0");
    }

    /**
     * 收藏添加成功
     */
    private void showAddSuccess(RouteRecord a) {
        AppState.navigator.showMessage("\u6211\u7684\u6536\u85cf", buildMessage(a, "\u6dfb\u52a0\u6210\u529f"));
    }

    /**
     * 添加或替换首条收藏
     */
    public void addOrReplaceFirst(RouteRecord a) {
        // Offers to replace the oldest record, index 0, instead of appending; the actual
        // replacement is left to the ItemReplaceListener started from the dialog.
        if (containsItem(a)) {
            showAlreadyAdded();
        } else {
            confirmReplaceFirst(getFirstItem(), a);
        }
    }

    /**
     * 获取收藏数据的首条记录
     */
    private RouteRecord getFirstItem() {
        // Index 0 is the earliest stored record, because additions are appended at the end.
        return (RouteRecord) items.elementAt(0);
    }

    /**
     * 提示确认替换
     * @param first 将被删除的首条记录
     * @param newRecord 新添加的记录
     */
    private void confirmReplaceFirst(RouteRecord first, RouteRecord newRecord) {
        // Builds its own fresh Vector rather than using messageLines. It lists the new record's
        // lines, then the warning and a caption, then the lines of the record that would be
        // dropped.
        Vector vect = new Vector();
        TextBlock tb = null;
        if (newRecord != null) {
            tb = new TextBlock();
            tb.setFont(AlertScreen.titleFont);
            tb.setLines(1);
            tb.setText(newRecord.getName());
            vect.addElement(tb);

            if (!"".equals(newRecord.getDescription())) {
                tb = new TextBlock();
                tb.setFont(AlertScreen.titleFont);
                tb.setLines(1);
                tb.setText(newRecord.getDescription());
                vect.addElement(tb);
            }
            if (!"".equals(newRecord.getPhone())) {
                tb = new TextBlock();
                tb.setFont(AlertScreen.titleFont);
                tb.setLines(1);
                tb.setText(newRecord.getPhone());
                vect.addElement(tb);
            }

        }
        tb = new TextBlock();
        tb.setFont(AlertScreen.titleFont);
        tb.setLines(1);
        tb.setText("\u5b58\u50a8\u7a7a\u95f4\u5df2\u6ee1\uff0c\u82e5\u6dfb\u52a0\u6b64\u8bb0\u5f55\u5c06\u5220\u9664\u539f\u6709\u9996\u6761\u6536\u85cf\u8bb0\u5f55\uff0c\u8bf7\u786e\u8ba4\u662f\u5426\u5220\u9664\uff1f");
        vect.addElement(tb);

        tb = new TextBlock();
        tb.setFont(AlertScreen.titleFont);
        tb.setLines(1);
        tb.setText("\u5c06\u4f1a\u88ab\u5220\u9664\u7684\u6536\u85cf\u8bb0\u5f55\uff1a");
        vect.addElement(tb);

        if (first != null) {
            tb = new TextBlock();
            tb.setFont(AlertScreen.titleFont);
            tb.setLines(1);
            tb.setText(first.getName());
            vect.addElement(tb);

            if (!"".equals(first.getDescription())) {
                tb = new TextBlock();
                tb.setFont(AlertScreen.titleFont);
                tb.setLines(1);
                tb.setText(first.getDescription());
                vect.addElement(tb);
            }
            if (!"".equals(first.getPhone())) {
                tb = new TextBlock();
                tb.setFont(AlertScreen.titleFont);
                tb.setLines(1);
                tb.setText(first.getPhone());
                vect.addElement(tb);
            }

        }
        // The listener receives this manager and both records and decides what to do when the user
        // answers.
        AppState.navigator.showConfirm("\u6211\u7684\u6536\u85cf", new ItemReplaceListener(this, first, newRecord), vect);
    }

    /**
     * @return 收藏夹收藏记录条数
     */
    public int getItemCount() {
        // Returns 0 rather than failing if the list was never created.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * 保存收藏数据
     */
    private void saveItems() {
        // Serializes every record with the same length-prefix layout that loadFavorites reads,
        // then replaces the whole "favoritelist" entry in one save.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] bt = null;
        try {
            for (int i = 0; i < items.size(); i++) {
                bt = ((RouteRecord) items.elementAt(i)).toBytes();
                // A 100-byte record gets the single byte 100; a 300-byte record gets 0 and then
                // the short 300.
                dos.writeByte(bt.length > 255 ? 0 : bt.length);
                if (bt.length > 255) {
                    dos.writeShort(bt.length);
                }
                dos.write(bt);
                bt = null;
            }
            //保存记录
            SystemStore.getInstance().save("favoritelist", baos.toByteArray());
        } catch (Exception e) {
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
            } catch (IOException ex) {
            }
        }
    }

    /**
     * 修改记录
     * @param id 记录id
     * @param pn 名称
     * @param desc 描述
     * @param detail 电话
     */
    public void updateItem(String id, String pn, String desc, String detail) {
        // Looks up the record by index, changes it in place and rewrites the whole list; the last
        // argument goes to setDetail.
        RouteRecord record = findItemById(id);
        record.setName(pn);
        record.setDescription(desc);
        record.setDetail(detail);
        try {
            saveItems();
        } catch (Exception e) {
        }

    }

    /**
     * 删除记录
     * 提示确认删除
     * @param id 记录id
     */
    public void deleteItem(String id) {
        // An id that is not a valid index throws IllegalArgumentException. A valid one only opens
        // the confirmation, and the removal happens later through the listener.
        RouteRecord item = findItemById(id);
        if (item != null) {
            confirmDelete(item);
        } else {
            throw new IllegalArgumentException("delete id " + id + " false.");
        }
    }

    /**
     * 删除收藏记录并保存到本地
     */
    private void removeItem(RouteRecord item) {
        // removeElement drops the first element equal to the record, then the list is saved and
        // the success message is shown; exceptions are swallowed.
        try {
            items.removeElement(item);
            saveItems();
            showDeleteSuccess(item);
        } catch (Exception e) {
        }
    }

    /**
     * 提示删除成功
     */
    private void showDeleteSuccess(RouteRecord item) {
        AppState.navigator.showMessage("\u6211\u7684\u6536\u85cf", buildMessage(item, "\u5220\u9664\u6210\u529f"));
    }

    /**
     * 提示是否删除
     */
    private void confirmDelete(RouteRecord record) {
        // The dialog shows the record's lines, the question and the remaining space, and the
        // ItemDeleteListener gets the record to remove.
        AppState.navigator.showConfirm("\u6211\u7684\u6536\u85cf", new ItemDeleteListener(this, record), buildMessage(record, "\u662f\u5426\u5220\u9664\uff1f"));
    }

    /**
     * 清空收藏
     * 提示确认删除
     */
    public void clearAll() {
        // Only asks for confirmation; the ClearListListener does the clearing if the user agrees.
        confirmClearAll();
    }

    /**
     * 收藏记录是否为空
     */
    private boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * 提示确认清空收藏记录
     */
    private void confirmClearAll() {
        // buildMessage is called with no record, so the dialog has only the warning line and the
        // remaining-space line.
        AppState.navigator.showConfirm("\u6211\u7684\u6536\u85cf", new ClearListListener(this), buildMessage(null, "\u5c06\u8981\u6e05\u7a7a\u5168\u90e8\u6536\u85cf\u6570\u636e\uff0c\u8bf7\u786e\u8ba4\u662f\u5426\u5168\u90e8\u6e05\u7a7a\uff1f"));
    }

    /**
     * 查找收藏记录
     * @param id 记录id
     */
    private RouteRecord findItemById(String id) {
        // The id is the decimal list index from the page; text that is not a number, or an index
        // out of range, yields null.
        int index = 0;
        RouteRecord record = null;
        try {
            index = Integer.parseInt(id);
            record = (RouteRecord) items.elementAt(index);
        } catch (Exception e) {
        }
        return record;
    }

    /**
     * 对收藏指定的记录设置置顶
     * @param id 记录id
     */
    public void setTopById(String id) {
        // The record found, possibly null, goes straight to the confirmation dialog, and the
        // SetTopListener applies the change.
        RouteRecord record = findItemById(id);
        confirmSetTop(record);
    }

    /**
     * 提示确认置顶
     */
    private void confirmSetTop(RouteRecord record) {
        AppState.navigator.showConfirm("\u6211\u7684\u6536\u85cf", new SetTopListener(this, record), buildMessage(record, "\u662f\u5426\u5c06\u5f53\u524d\u70b9\u7f6e\u9876\uff1f"));
    }

    /**
     * 清除置顶标识
     */
    private void clearTopFlags() {
        // Resets the top flag on every record, so a listener can clear the old flag before marking
        // a new record.
        RouteRecord a = null;
        for (int i = 0; i < items.size(); i++) {
            a = (RouteRecord) items.elementAt(i);
            a.setTop(false);
            a = null;
        }
    }

    /**
     * 将置顶的项移到末尾
     */
    private void moveTopToEnd(Vector vector) {
        // Finds the first record flagged top and moves it to the last position; for example, [A,
        // B(top), C] becomes [A, C, B]. If nothing is flagged, the loop ends with record null and
        // the list is unchanged.
        RouteRecord record = null;
        for (int i = 0; i < vector.size(); i++) {
            record = (RouteRecord) vector.elementAt(i);
            if (record.isTop()) {
                break;
            }
            record = null;
        }
        if (record != null) {
            vector.removeElement(record);
            vector.insertElementAt(record, vector.size());
        }
    }

    /**
     * 提示信息构造
     * @param record 要显示的记录，可为null
     * @param msg 提示文字
     */
    private Vector buildMessage(RouteRecord record, String msg) {
        // Clears and trims the shared Vector, then adds the record's name, its description and
        // phone if not empty, the message, and the remaining-space line.
        messageLines.removeAllElements();
        messageLines.trimToSize();
        TextBlock tb = null;
        if (record != null) {
            tb = new TextBlock();
            tb.setFont(AlertScreen.titleFont);
            tb.setLines(1);
            tb.setText(record.getName());
            messageLines.addElement(tb);

            if (!"".equals(record.getDescription())) {
                tb = new TextBlock();
                tb.setFont(AlertScreen.titleFont);
                tb.setLines(1);
                tb.setText(record.getDescription());
                messageLines.addElement(tb);
            }
            if (!"".equals(record.getPhone())) {
                tb = new TextBlock();
                tb.setFont(AlertScreen.titleFont);
                tb.setLines(1);
                tb.setText(record.getPhone());
                messageLines.addElement(tb);
            }
            tb = null;
        }
        tb = new TextBlock();
        tb.setFont(AlertScreen.titleFont);
        tb.setLines(1);
        tb.setText(msg);
        messageLines.addElement(tb);

        //最大值为20条
        int spaceCount = 20 - items.size();
        tb = new TextBlock();
        tb.setFont(AlertScreen.titleFont);
        tb.setLines(1);
        tb.setText(SPACE_COUNT + spaceCount);

        messageLines.addElement(tb);
        tb = null;
        return messageLines;
    }

    /**
     * Prefix for the remaining-space line; buildMessage appends the count to it.
     */
    private static final String SPACE_COUNT = "\u6536\u85cf\u5939\u5269\u4f59\u5b58\u50a8\u7a7a\u95f4\uff08\u6761\uff09\uff1a";

    /**供确认监听器访问*/
    static Vector getItemsOf(FavoriteManager favoriteManager) {
        return favoriteManager.items;
    }

    static void saveItemsOf(FavoriteManager favoriteManager) {
        favoriteManager.saveItems();
    }

    /**
     * Shows only the add-success message; it does not insert or save anything.
     */
    static void addItemOf(FavoriteManager favoriteManager, RouteRecord a) {
        favoriteManager.showAddSuccess(a);
    }

    static void removeItemOf(FavoriteManager favoriteManager, RouteRecord item) {
        favoriteManager.removeItem(item);
    }

    static boolean isEmptyOf(FavoriteManager favoriteManager) {
        return favoriteManager.isEmpty();
    }

    static void clearTopOf(FavoriteManager favoriteManager) {
        favoriteManager.clearTopFlags();
    }

    static void moveTopOf(FavoriteManager favoriteManager, Vector vector) {
        favoriteManager.moveTopToEnd(vector);
    }
}
