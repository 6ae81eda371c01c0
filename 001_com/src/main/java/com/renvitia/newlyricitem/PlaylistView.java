/*
 * A seven-row list of playlist entries that tracks two positions: the model's highlighted row,
 * which the user moves, and selected, the item being played. paint draws file names and an icon
 * beside the playing entry. It also draws a selection bar with a horizontally scrolling title for
 * the focused row, and a scrollbar when entries exceed one page. Pointer presses in a strip on the
 * left jump proportionally through the list. setActive returns the highlight to the playing entry
 * when focus is lost.
 */
package com.renvitia.newlyricitem;

import java.util.Vector;

import unnamed.CommandHandler;
import unnamed.FocusHandler;
import unnamed.FocusListener;
import unnamed.ItemCallback;
import unnamed.ImageBox;
import unnamed.ListView;
import unnamed.Painter;
import unnamed.PointerHandler;
import unnamed.PointerListener;
import unnamed.MarkHandler;
import unnamed.MarkListener;

/**
 * 播放列表组件
 */
public final class PlaylistView extends ListView implements ItemCallback, PointerListener, MarkListener, FocusListener {
    // 列表项被选中时的回调
    private ItemCallback listener;

    // 播放列表的当前歌曲项
    private Object selected;

    // 列表文本的滚动偏移，只用于选择项目
    private int scrollOffset;

    // 左侧点击区域及滚动条的高度
    private int rowHeight = 174;
    /**
     * marginX and marginY place the selection bar and the left jump strip. With gap, the strip is
     * gap + 10 = 20 pixels wide and rowHeight tall, which is also the scrollbar track length.
     */
    private int marginX = 20;
    private int marginY = 60;
    private int gap = 10;

    // 选择项的背景框
    private OffsetImage selectionBar;

    // 用于在播放项左侧显示的小图标
    private ImageBox playingIcon;

    // 滚动块
    private OffsetImage scrollThumb;

    // 滚动条
    private OffsetImage listBar;

    public PlaylistView(Vector items, ItemCallback handler) {
        super(7, items);
        addHandler(new CommandHandler(this));
        addHandler(new PointerHandler(this));
        addHandler(new MarkHandler(this));
        addHandler(new FocusHandler(this));
        this.pageUpKeys = new int[]{};
        this.pageDownKeys = new int[]{};
        // Rows start at (22, 60) and are 27 pixels apart, matching the arithmetic in itemAt and
        // paint.
        this.listX = 22;
        this.listY = 60;
        // These images have fixed X positions; paint changes only their Y for each row or scroll
        // position.
        selectionBar = new OffsetImage(this.marginX, this.marginY, (byte) 0);
        playingIcon = new OffsetImage(8, 80, (byte) 0);
        scrollThumb = new OffsetImage(218, 80, (byte) 0);
        listBar = new OffsetImage(220, 62, (byte) 0);
        listener = handler;
        // 加载列表所需的图片
        loadImages();
    }

    /**
     * Loads the four list images through AppData, and can be called again to load them anew.
     */
    final void loadImages() {
        playingIcon.setImage(AppData.loadImage("/skin/playing.png"));
        selectionBar.setImage(AppData.loadImage("/skin/sel.png"));
        scrollThumb.setImage(AppData.loadImage("/skin/timebutton.png"));
        listBar.setImage(AppData.loadImage("/skin/listbar.png"));
    }


    /**
     * Maps a pointer position to a row. A press inside the rectangle {20, 60, 40, 234} selects an
     * entry proportionally and returns -2. A press between x 22 and 222 returns the row index when
     * it is below 7. Anything else returns -1.
     */
    protected final int itemAt(int mouseX, int mouseY) {
        // 点击左侧区域时，按位置比例跳转到对应项目
        if (AppData.isInside(mouseX, mouseY, new int[]{marginX, marginY, marginX + gap + 10, marginY + rowHeight})) {
            // Example: with 50 entries, a press at y = 147 selects (147 - 60) * 50 / 174 = 25.
            int index = (mouseY - marginY) * model.size()
                    / rowHeight;
            model.select(index);
            return -2;
        }
        // 点在列表中，返回所在行
        if (mouseX > listX && mouseX < listX + 200) {
            int itemY = mouseY - listY;
            int itemIndex = itemY / 27;
            // Only the seven row slots count; presses below them fall through to -1.
            if (itemIndex < 7)
                return itemIndex;
        }
        return -1;
    }

    public final void paint(Painter g) {
        // 绘制从listX,listY开始的列表
        Vector items = model.visibleItems();
        int i = 0;
        // 保存原来的颜色
        int oldColor = g.getColor();
        while (i < items.size()) {
            // Each row is 27 pixels tall, and its text is drawn 6 pixels below the list top plus
            // the row offset.
            int itemY = listY + 5 + i * 27;
            String itemTitle = AppData.getFileName(items.elementAt(i).toString());
            // 使用小图标指示当前正在播放的项目
            if (items.elementAt(i) == selected ||
                    (selected == null && !hasFocus() && i == model.selectedRow())) {
                // The icon marks the playing item by reference. When nothing is playing and the
                // list is unfocused, it marks the highlighted row instead.
                playingIcon.setY(itemY + 4);
                playingIcon.paint(g);
            }
            // 列表文字的颜色
            g.setColor(AppData.getSecondaryColor());
            // 裁剪，第三个参数是裁剪宽度
            String str2 = AppData.trimText(itemTitle, 0, 200);
            // 如果是焦点项目
            if (hasFocus() && i == model.selectedRow()) {
                // 修改当前项目的颜色
                g.setColor(AppData.getPrimaryColor());
                // 绘制选择背景框
                selectionBar.setY(itemY);
                // Only the highlighted row of a focused list scrolls. scrollOffset is passed
                // through AppData.clampIndex with the title and then used as the start of the
                // trimmed text.
                selectionBar.paint(g);
                // 获得下一次的滚动位置
                scrollOffset = AppData.clampIndex(scrollOffset, itemTitle);
                // 获得截取后字符串，第二参数为截取起始位置，增加时产生滚动效果
                str2 = AppData.trimText(itemTitle, scrollOffset, 200);
            }
            // Every row is trimmed to 200 pixels. Unfocused rows always show the start of the
            // title in the secondary color.
            g.drawString(str2, listX, itemY + 1, 0);
            i++;
        }
        // 项目超过一页时绘制滚动条
        if (model.size() > model.visibleItems().size()) {
            listBar.paint(g);
            // The thumb position is proportional to the highlighted index. For example, with 50
            // entries and index 49 it sits at 60 + 49 * 174 / 49 = 234.
            int imgY = marginY + (model.selectedIndex() * rowHeight)
                    / (model.size() - 1);
            scrollThumb.setY(imgY);
            scrollThumb.paint(g);
        }
        // 恢复旧的颜色
        g.setColor(oldColor);
    }

    /**
     * Forwards list activation to the ItemCallback given at construction.
     */
    public final void invoke(Object item) {
        listener.invoke(item);
    }

    /**
     * Returns the model's highlighted item.
     */
    public final Object getItems() {
        return model.selectedItem();
    }

    /**
     * Stores the playing item. While unfocused, the highlight follows it; while focused, the
     * user's highlight is kept.
     */
    public final void setSelected(Object item) {
        // 保存当前的播放项
        selected = item;
        // 没有焦点时，让列表的当前项目跟随播放项
        if (!hasFocus()) {
            model.select(model.indexOf(item));
        }
    }

    public final Object getSelected() {
        return selected;
    }

    /**
     * The position is looked up from the playing item, so this returns the entry after it, or null
     * at the last entry.
     */
    public final Object nextItem() {
        int index = model.indexOf(selected);
        // 如果有下一项
        if (index < model.size() - 1)
            return model.itemAt(index + 1);
        return null;
    }

    public final Object firstItem() {
        return model.itemAt(0);
    }

    public final int itemCount() {
        return model.size();
    }

    public final Vector getLyricLines() {
        return model.items();
    }

    /**
     * Each call moves the focused title's scroll start by one step; reset returns it to 0.
     */
    public final void advanceScroll() {
        scrollOffset++;
    }

    /**
     * On losing focus, the highlight snaps back to the playing item. If nothing is playing yet,
     * the highlighted item becomes the playing item.
     */
    public final void setActive(boolean active) {
        // 失去焦点时，选择回当前播放项
        if (!active)
            model.select(model.indexOf(selected));
        // 没有播放项时，使用列表的当前项目
        if (selected == null)
            selected = model.selectedItem();
    }

    public final void reset() {
        scrollOffset = 0;
    }
}
