/*
 * Implements a vertically scrolling canvas of Component items, with optional fixed header items
 * drawn above them. layoutAll measures each component's preferred size and fills itemOffsets with
 * item top positions. Painting, hit-testing, paging and selection all read those offsets together
 * with scrollOffset. Layout is lazy: edits and screen events only set layoutDirty, and
 * hasScrollBar or paintList rebuild the offsets when needed, with recomputeScroll keeping the
 * focused item where it was on screen. Key and pointer events go first to the selected component
 * and then to the soft-key menu, and a few device keys and scroll-bar taps page the list through
 * scrollByPage.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps two indices: selectedIndex is the item drawn as selected and given input, and focusIndex
 * is the item that paging tracks, which may be an item that cannot be selected.
 */
public abstract class ScrollList extends BaseCanvas {
    /**
     * The scrolling components, in display order; an item's index here is also its index into
     * itemOffsets and itemHeights.
     */
    private Vector items = new Vector();
    /**
     * Components painted at a fixed position above the scrolling area; their total height goes
     * into headerHeight.
     */
    private Vector headerItems = new Vector();
    /**
     * -1 means nothing is selected yet; paintList then picks the first selectable item.
     */
    private int selectedIndex = -1;
    private int padding = 5;
    /**
     * Starts equal to the initial padding, but after that it is set on its own through setItemGap.
     */
    private int itemGap = padding;
    private int focusIndex = -1;
    /**
     * Pixels the content is scrolled up: list coordinate scrollOffset is drawn at the top of the
     * inner area.
     */
    private int scrollOffset = 0;
    /**
     * Holds the first entry of each item's preferred size, which findItemAt uses as the item's
     * horizontal extent from the left padding.
     */
    private int[] itemHeights = null;
    /**
     * One entry per item plus one: entry i is item i's top in list coordinates, and the last entry
     * is the bottom of the last item. With padding 5, gap 5, no headers and three 20-pixel items,
     * the offsets are [5, 30, 55, 75].
     */
    protected int[] itemOffsets = null;
    private int headerHeight = 0;
    private Image backgroundImage = null;
    /**
     * Set by markLayoutDirty and cleared only in paintList, so until the next paint every
     * hasScrollBar call lays the list out again.
     */
    boolean layoutDirty;

    /**
     * Deactivates every scrolling item before the base class hides the canvas; header items are
     * left as they are.
     */
    public void onHide() {
        for (Enumeration enumeration = this.items.elements(); enumeration.hasMoreElements();) {
            Component component = (Component) enumeration.nextElement();
            component.setActive(false);
        }
        super.onHide();
    }

    public void addItem(Component component) {
        markLayoutDirty();
        this.items.addElement(component);
    }

    /**
     * scrollOffset is not reset here; the dirty flag makes the next paint rebuild the layout and
     * recompute the scroll.
     */
    public void clearItems() {
        this.items.removeAllElements();
        this.headerItems.removeAllElements();
        this.headerHeight = 0;
        this.selectedIndex = -1;
        this.focusIndex = -1;
        markLayoutDirty();
    }

    public Enumeration getItems() {
        return this.items.elements();
    }

    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Returns null for -1 or any out-of-range index, and changeSelection and the key and pointer
     * handlers rely on that.
     */
    public Component getItem(int index) {
        Component c = null;

        if (index >= 0 && index < this.items.size()) {
            c = (Component) this.items.elementAt(index);
        }

        return c;
    }

    /**
     * Reports 0 while nothing is selected, so callers always get a usable index, even for an empty
     * list.
     */
    public int getSelectedIndex() {
        if (this.selectedIndex < 0) {
            return 0;
        } else {
            return this.selectedIndex;
        }
    }

    /**
     * Selects the first selectable item.
     */
    public void resetFocus() {
        // findNextSelectable returns its start index, here -1, when no item can be selected, and
        // the selection is then left unchanged.
        int first = findNextSelectable(true, -1);

        if (first != -1) {
            setSelectedIndex(first);
        }
    }

    /**
     * Adds scrollOffset to turn the screen y into list coordinates. A hit needs y in [top, next
     * top - gap) and x in [padding, padding + itemHeights[i]). The walk stops once y lies above
     * the next item's top. With offsets [5, 30, 55, 75], no scroll and y = 27, item 0 ends at 25,
     * the loop stops because 27 < 30, and the result is -1 because the point falls in the gap.
     * itemOffsets must already be built.
     */
    private int findItemAt(int x, int y) {
        int idx = -1;
        y += this.scrollOffset;

        for (int i = 0; i < this.itemOffsets.length-1; i++) {
            int startY = this.itemOffsets[i];
            int endY = this.itemOffsets[i + 1] - this.itemGap;
            int endX = this.padding + this.itemHeights[i];

            if ((y >= startY && y < endY) && (x >= this.padding && x < endX)) {
                idx = i;
            }

            if (y < this.itemOffsets[i + 1]) {
                break;
            }
        }

        return idx;
    }

    /**
     * An index out of range throws. An item that cannot be selected is ignored silently. Otherwise
     * the old and new items are notified first, and then the list scrolls so the item's top minus
     * the gap sits at the top of the view.
     */
    public void setSelectedIndex(int index) {
        if (index >= 0 && index < this.items.size()) {
            Component item = getItem(index);
            if (item != null && item.isSelectable()) {
                int old = this.selectedIndex;
                this.selectedIndex = index;
                changeSelection(old, this.selectedIndex);
                this.focusIndex = index;

                if (layoutDirty || itemOffsets == null) { // items added since: the offsets are another list's
                    layoutAll(AppContext.getTheme(), getInnerWidth(), getInnerHeight());
                }

                // The first item always scrolls to 0 so the leading padding and headers stay
                // visible.
                if (index == 0) {
                    this.scrollOffset = 0;
                } else {
                    this.scrollOffset = this.itemOffsets[index] - this.itemGap;
                }

                // extra is how far the content can scroll. With offsets [5, 30, 55, 75] and inner
                // height 40, extra is 35, so selecting item 2 gives 55 - 5 = 50, which is clamped
                // to 35. When the content fits, extra <= 0 and the list stays at the top.
                int extra = this.itemOffsets[this.itemOffsets.length - 1] - getInnerHeight();

                if (extra <= 0) {
                    this.scrollOffset = 0;
                } else if (this.scrollOffset > extra) {
                    this.scrollOffset = extra;
                }
            }
        } else {
            throw new IndexOutOfBoundsException(String.valueOf(index));
        }
    }

    protected void paintBackground(Graphics g) {
        if (this.backgroundImage != null) {
            // 20 is Graphics.TOP | Graphics.LEFT, so the image is anchored at the canvas origin;
            // with no image the base background is painted.
            g.drawImage(this.backgroundImage, 0, 0, 20);
        } else {
            super.paintBackground(g);
        }
    }

    protected synchronized void paintList(Graphics g) {
        // Lazily selects the first selectable item and notifies it, so a fresh list shows a
        // selection without an explicit setSelectedIndex.
        if (this.selectedIndex == -1) {
            this.selectedIndex = findNextSelectable(true, -1);

            if (this.selectedIndex != -1) {
                changeSelection(-1, this.selectedIndex);
            }
        }

        // Rebuilding through recomputeScroll rather than plain layout keeps the focused item at
        // the same distance from the top after sizes change.
        if (layoutDirty) {
            recomputeScroll();
            layoutDirty = false;
        }

        Theme theme = AppContext.getTheme();
        int height = getInnerHeight();
        int width;

        // hasScrollBar also lays the list out if needed. The bar covers only the area below the
        // headers, and its range is the content height less the header height.
        if (hasScrollBar()) {
            width = super.getInnerWidth();
            int iHeight = this.itemOffsets[this.itemOffsets.length - 1];

            drawClipped(g, 0, this.headerHeight, width,
                height - this.headerHeight, this.scrollOffset,
                iHeight - this.headerHeight);
        }

        // Read after hasScrollBar, so this width already excludes both paddings and, when shown,
        // the scroll bar.
        width = getInnerWidth();

        final int headerSize = this.headerItems.size();

        if (headerSize > 0) {
            // Headers are laid out from the top padding and ignore scrollOffset, so they stay
            // fixed while items scroll beneath them.
            int top = this.padding;

            for (int i = 0; i < headerSize; i++) {
                Component header = (Component) this.headerItems.elementAt(i);
                int[] iSize = header.getPreferredSize(theme,
                        getInnerWidth() - (this.padding * 2),
                        height);
                header.setActive(true);
                header.paint(g, theme, this, this.padding, top,
                    getInnerWidth() - (this.padding * 2), iSize[1], false);
                top += iSize[1] + this.itemGap;
            }
        }

        // The clip starts below the headers, so scrolled items never draw over them.
        g.setClip(0, this.headerHeight, super.getInnerWidth(),
            height - this.headerHeight);

        // yMin is the list coordinate of the bottom edge of the view; an item whose top is at or
        // below it is not visible.
        int yMin = this.scrollOffset + height;

        Enumeration e = this.items.elements();

        int idxPicked = -1;
        int[] dimensionsPicked = null;

        // Walks the enumeration in step with itemOffsets, so both must describe the same items;
        // the dirty check above rebuilds the offsets after any addItem or clearItems.
        for (int i = 0; i < this.itemOffsets.length-1; i++) {
            Component item = (Component) e.nextElement();

            int y = this.itemOffsets[i];
            // iHeight holds the item's bottom y in list coordinates, not its height; the height
            // passed to paint is iHeight - y.
            int iHeight = this.itemOffsets[i + 1] - this.itemGap;

            // The last item has no trailing gap in layoutAll, so its bottom is the final offset
            // itself.
            if(i == this.itemOffsets.length-2) {
                iHeight = this.itemOffsets[i+1];
            }

            int xNext = this.padding;
            int yNext = y - this.scrollOffset;

            // Items below the view or wholly above it are marked inactive; every other item is
            // active even if the clip later skips painting it.
            if (y >= yMin) {
                item.setActive(false);
            } else if (iHeight <= this.scrollOffset - this.headerHeight) {
                item.setActive(false);
            } else {
                item.setActive(true);

                // only paint items that intersect the clip
                if (intersectsClip(g, xNext, yNext, width,
                            iHeight - y)) {
                    item.paint(g, theme, this, xNext, yNext, width,
                        iHeight - y, (i == this.selectedIndex));

                    if (item.isExpanded()) {
                        idxPicked = i;
                        dimensionsPicked = new int[]{
                            xNext, yNext, width, iHeight - y
                        };
                    }
                }
            }
        }

        // an expanded item is painted again on top of the others
        if ((idxPicked > -1) && (dimensionsPicked != null)) {
            // Only the last expanded item met in the loop is repainted, with the bounds saved when
            // it was first painted, so it overlaps items painted after it.
            Component that = getItem(idxPicked);
            that.paint(g, theme, this, dimensionsPicked[0],
                dimensionsPicked[1], dimensionsPicked[2],
                dimensionsPicked[3], this.selectedIndex == idxPicked);
        }
    }

    /**
     * Draws only the scroll bar through the theme, using the area and the scroll position and
     * range that paintList passes.
     */
    protected void drawClipped(Graphics g, int x, int y, int w, int h,
        int scrollPos, int scrollMax) {
        Theme theme = AppContext.getTheme();
        theme.paintScrollBar(g, x, y, w, h, scrollPos, scrollMax);
    }

    public int getPadding() {
        return this.padding;
    }

    public void setPadding(int padding) {
        // Negative values and the current value are ignored, so only a real change forces a new
        // layout.
        if ((padding >= 0) && (this.padding != padding)) {
            this.padding = padding;
            markLayoutDirty();
        }
    }

    public int getItemGap() {
        return this.itemGap;
    }

    public void setItemGap(int itemGap) {
        if ((itemGap >= 0) && (this.itemGap != itemGap)) {
            this.itemGap = itemGap;
            markLayoutDirty();
        }
    }

    /**
     * Base inner width minus padding on both sides, minus the scroll-bar width when the content
     * overflows: 240 - 2 * 5 - 6 = 224 for a 6-pixel bar. Calling it may lay the list out.
     */
    public int getInnerWidth() {
        int w = super.getInnerWidth() - (2 * this.padding);

        if (hasScrollBar()) {
            w -= AppContext.getTheme().getScrollBarWidth();
        }

        return w;
    }

    /**
     * Lays the list out first at the full padded width. If the content is then taller than the
     * inner height, it lays out again at the width less the scroll bar, so items are measured for
     * the narrower area. That second pass runs only when this call did the first layout. Returns
     * true when the total content height exceeds the inner height.
     */
    public synchronized boolean hasScrollBar() {
        int height = getInnerHeight();
        int width = super.getInnerWidth() - (2 * this.padding);
        boolean scrollbarChanged = false;
        Theme theme = AppContext.getTheme();

        if (this.layoutDirty || (this.itemOffsets == null)) {
            layoutAll(theme, width, height);
            scrollbarChanged = true;
        }

        if (this.itemOffsets[this.itemOffsets.length - 1] > height) {
            if (scrollbarChanged) {
                layoutAll(theme, width - theme.getScrollBarWidth(), height);
            }

            return true;
        }

        return false;
    }

    public void markLayoutDirty() {
        this.layoutDirty = true;
    }

    /**
     * Saves how far the focused item's top sat below the top of the view, rebuilds the layout, and
     * restores that distance. An old top of 55 with scroll 35 gives a distance of 20, so a new top
     * of 60 yields scroll 40. The result is then clamped to the scroll range and adjusted so the
     * focused item's bottom is not below the view. With focus 0, the scroll stays at 0.
     */
    private synchronized void recomputeScroll() {
        int focus = 0;
        int offset = 0;

        if (this.itemOffsets != null) {
            focus = this.focusIndex >= 0 ? this.focusIndex : 0;
            offset = this.itemOffsets[focus] - this.scrollOffset;
        }

        this.itemHeights = null;
        this.itemOffsets = null;
        this.scrollOffset = 0;

        hasScrollBar();

        if (focus != 0) {
            boolean moved = false;

            this.focusIndex = focus;

            this.scrollOffset = this.itemOffsets[focus] - offset;

            // itemOffsets[getItemCount()] is the final entry, the total content height.
            if (this.scrollOffset > (this.itemOffsets[getItemCount()] - getInnerHeight())) {
                this.scrollOffset = this.itemOffsets[getItemCount()] -
                    getInnerHeight();
            }

            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }

            if (this.itemOffsets[focus] < this.scrollOffset) {
                this.scrollOffset = this.itemOffsets[focus] +
                    this.itemGap;
            }

            if ((this.itemOffsets[focus + 1] > (this.scrollOffset + getInnerHeight()))) {
                this.scrollOffset = this.itemOffsets[focus + 1] - getInnerHeight();
            }
        }
    }

    /**
     * Header height counts the top padding plus each header's height and gap; it is only
     * recomputed when headers exist, and clearItems resets it to 0. Items start below the headers,
     * or at the padding when there are none, and every item except the last is followed by the
     * gap.
     */
    private synchronized void layoutAll(Theme theme, int width, int height) {
        final int headerCount = this.headerItems.size();

        if (headerCount > 0) {
            this.headerHeight = this.padding;

            for (int i = 0; i < headerCount; i++) {
                Component item = (Component) this.headerItems.elementAt(i);
                int[] size = item.getPreferredSize(theme, width, height);
                this.headerHeight += size[1] + this.itemGap;
            }
        }

        this.itemHeights = new int[this.items.size() + 1];
        this.itemOffsets = new int[this.itemHeights.length];

        int off = (this.headerHeight == 0) ? this.padding : this.headerHeight;
        int i = 0;

        for (Enumeration e = this.items.elements(); e.hasMoreElements(); i++) {
            this.itemOffsets[i] = off;

            Component item = (Component) e.nextElement();
            int[] size = item.getPreferredSize(theme, width, height);
            this.itemHeights[i] = size[0];

            if (i != (this.items.size() - 1)) {
                off += size[1] + this.itemGap;
            } else {
                off += size[1];
            }
        }

        // Layout gives focus a valid default so the paging code can index itemOffsets with it.
        if (this.focusIndex < 0) {
            this.focusIndex = 0;
        }

        this.itemOffsets[this.itemOffsets.length - 1] = off;
    }

    /**
     * Finds where paging moves focus, looking visibleHeight pixels past the current view. Going
     * down, the walk skips the selected item and returns the first selectable item whose bottom
     * fits within the window. If an item reaches past the window first, it returns the item just
     * before it, or the item itself when that is the next one after focus. When the walk ends it
     * falls back to the last index. Going up is symmetric, using item tops, and falls back to 0.
     */
    private int findNextItem(int focusIndex, boolean down,
        int visibleHeight) {
        int minY;
        int maxY;

        if (down) {
            if (focusIndex < 0) {
                // With no focus the window starts at the top of the view; otherwise it starts at
                // the bottom edge of the view, so only content beyond the screen is considered.
                minY = this.scrollOffset;
            } else {
                minY = this.scrollOffset + getInnerHeight();
            }

            maxY = minY + visibleHeight;

            final int size = getItemCount();

            for (int i = focusIndex + 1; i < size; i++) {
                if (i == this.selectedIndex) {
                    continue;
                }

                if (this.itemOffsets[i + 1] > maxY) {
                    if (i - 1 == focusIndex) {
                        return i;
                    } else {
                        return i - 1;
                    }
                } else if (getItem(i).isSelectable()) {
                    return i;
                }
            }

            return size - 1;
        } else {
            if (focusIndex > 0) {
                minY = this.scrollOffset - visibleHeight;

                for (int i = focusIndex - 1; i >= 0; i--) {
                    if (i == this.selectedIndex) {
                        continue;
                    }

                    if (this.itemOffsets[i] < minY) {
                        if (i + 1 == focusIndex) {
                            return i;
                        } else {
                            return i + 1;
                        }
                    } else if (getItem(i).isSelectable()) {
                        return i;
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Returns the start index unchanged when no selectable item lies in that direction, so callers
     * detect "no move" by comparing with what they passed.
     */
    private int findNextSelectable(boolean down, int index) {
        final int itemCount = getItemCount();

        if (down) {
            for (int i = index + 1; i < itemCount; i++) {
                Component item = getItem(i);

                if (item.isSelectable()) {
                    return i;
                }
            }
        } else {
            for (int i = index - 1; i >= 0; i--) {
                Component item = getItem(i);

                if (item.isSelectable()) {
                    return i;
                }
            }
        }

        return index;
    }

    /**
     * Moves by at most step pixels and updates focus and selection, then repaints. An empty list
     * returns without repainting.
     */
    private void scrollByPage(boolean down) {
        if (this.itemOffsets == null) {
            hasScrollBar();
        }

        if (this.items.size() == 0) {
            return;
        }

        int min = 0;
        int show = getInnerHeight();
        int max = this.itemOffsets[this.itemOffsets.length - 1] - show;
        int bottom = this.scrollOffset + show;
        // scroll by at most two fifths of the visible list area
        int step = ((show - this.headerHeight) * 2) / 5;
        int delta;

        boolean selectionChange = false;

        // In this branch the content is taller than the view, so max is positive and the clamp
        // below keeps scrollOffset within [0, max].
        if (hasScrollBar()) {
            int focus = this.focusIndex;

            this.focusIndex = findNextItem(focus, down, step);
            Component that = getItem(this.focusIndex);

            if (that != null) {
                selectionChange = that.isSelectable();
            }

            if (down) {
                // If the focused item still extends below the view, a full step is taken; if it
                // lies wholly inside the view, the list does not scroll.
                if (this.itemOffsets[focus + 1] > bottom) {
                    delta = step;
                } else {
                    int iTop = this.itemOffsets[focus];
                    int iBottom = this.itemOffsets[focus + 1];

                    if ((iTop > this.scrollOffset) &&
                            (iBottom < bottom)) {
                        delta = 0;
                    } else {
                        delta = iBottom - this.itemOffsets[focus + 1];
                    }
                }
            } else {
                // Going up, a full step is taken while the focused item's top is hidden under the
                // headers or above the view. Otherwise the list scrolls just far enough to show
                // the new focus item's top and gap, or all the way to the top for item 0.
                if (this.itemOffsets[focus] < (this.scrollOffset +
                            this.headerHeight)) {
                    delta = step;
                } else {
                    if (this.focusIndex == 0) {
                        delta = this.scrollOffset;
                    } else {
                        int iTop = this.itemOffsets[this.focusIndex] -
                            this.itemGap;
                        delta = this.scrollOffset + this.headerHeight -
                            iTop;

                        if (iTop >= (this.scrollOffset +
                                    this.headerHeight)) {
                            delta = 0;
                        }
                    }
                }
            }

            if (delta > step) {
                delta = step;
            }

            if (!down) {
                delta *= -1;
            }

            int old = this.scrollOffset;
            this.scrollOffset += delta;

            if (this.scrollOffset < min) {
                this.scrollOffset = min;
            } else if (this.scrollOffset > max) {
                this.scrollOffset = max;
            }
        } else {
            // Without a scroll bar every item is visible, so paging only moves the selection.
            selectionChange = true;
        }

        if (selectionChange) {
            int oldIndex = this.selectedIndex;
            // The selection moves one selectable item from the current selection, not from the new
            // focus. Focus follows the selection only when the selection actually changed.
            this.selectedIndex = findNextSelectable(down, oldIndex);

            if (this.selectedIndex != oldIndex) {
                changeSelection(oldIndex, this.selectedIndex);
                this.focusIndex = this.selectedIndex;
            }
        }

        repaintAll();
    }

    /**
     * Tells the old item that it lost focus and the new item that it gained focus. Either index
     * may be -1 or out of range; getItem then returns null and that side is skipped.
     */
    protected void changeSelection(int oldIndex, int newIndex) {
        Component oldItem = getItem(oldIndex);

        if (oldItem != null) {
            oldItem.onFocusLost();
        }

        Component newItem = getItem(newIndex);

        if (newItem != null) {
            newItem.onFocusGained();
        }
    }

    /**
     * Passing null returns to the base class background.
     */
    public void setBackgroundImage(Image img) {
        this.backgroundImage = img;
    }

    /**
     * Each of these events marks the layout dirty after the base class has handled it, so the
     * offsets and scroll are rebuilt at the next paint.
     */
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        markLayoutDirty();
    }

    public void onMenuChanged(SoftKeyMenu softKeys) {
        super.onMenuChanged(softKeys);
        markLayoutDirty();
    }

    public void onTitleChanged(String title) {
        super.onTitleChanged(title);
        markLayoutDirty();
    }

    protected void handleKeyPressed(int keyCode) {
        // Stays true unless the key reaches a MapPanel item, which clears it.
        AppState.handlesKeys = true;

        Component item = getItem(this.selectedIndex);

        // The selected item gets the key first when it is enabled and no menu is open; if it
        // returns true, the key goes no further.
        if ((item != null) && item.isEnabled()) {
            if (!hasMenu() || !this.menu.isOpen()) {
                if (item instanceof MapPanel) {
                    AppState.handlesKeys = false;
                }

                if (item.onKeyPressed(keyCode)) {
                    return;
                }
            }
        }

        if (this.menu != null) {
            // these device key codes always go to the menu
            if (((keyCode == -21)) ||
                    ((keyCode == -22)) ||
                    ((keyCode == -8))) {
                this.menu.keyPressed(keyCode);

                return;
            } else if (this.menu.isOpen()) {
                // An open menu takes every key, so neither the item nor paging sees it.
                this.menu.keyPressed(keyCode);
                return;
            }
        }

        // Reached when the item was skipped or did not consume the key; the item is offered the
        // key here whatever its enabled state, and its return value is ignored.
        if (item != null) {
            if (item instanceof MapPanel) {
                AppState.handlesKeys = false;
            } else {
                AppState.handlesKeys = true;
            }

            item.onKeyPressed(keyCode);
        }

        // device key codes that page the list up and down
        if (keyCode == -1) {
            scrollByPage(false);
        } else if (keyCode == -6) {
            scrollByPage(true);
        }

        super.handleKeyPressed(keyCode);
    }

    protected void handleKeyRepeated(int keyCode) {
        // A held key is passed to the item as onKeyDown, then handled again as a fresh press, so
        // paging and menu routing repeat while the key is held.
        Component item = getItem(this.selectedIndex);

        if ((item != null) && (!hasMenu() || !this.menu.isOpen())) {
            item.onKeyDown(keyCode);
        }

        super.handleKeyRepeated(keyCode);
        handleKeyPressed(keyCode);
    }

    protected void handleKeyReleased(int keyCode) {
        // the '0' key toggles the backlight
        if (keyCode == 48) {
            // -1 marks the light as off; turning it on stores 4, and turning it off stores -1
            // again.
            if (lightSetting.get() == -1) {
                lightSetting.set((byte) 4);
                Platform.getInstance().enableLight();
            } else {
                Platform.getInstance().disableLight();
                lightSetting.set((byte) -1);
            }
        }

        Component item = getItem(this.selectedIndex);

        // Routing matches handleKeyPressed, except that an open menu is checked before the menu
        // keys.
        if ((item != null) && item.isEnabled()) {
            if (!hasMenu() || !this.menu.isOpen()) {
                if (item.onKeyUp(keyCode)) {
                    return;
                }
            }
        }

        if (this.menu != null) {
            if (this.menu.isOpen()) {
                this.menu.keyReleased(keyCode);
                return;
            } else if (((keyCode == -21)) ||
                    ((keyCode == -22)) ||
                    ((keyCode == -8))) {
                this.menu.keyReleased(keyCode);

                return;
            }
        }

        if (item != null) {
            item.onKeyUp(keyCode);
        }

        super.handleKeyReleased(keyCode);
    }

    protected void handlePointerPressed(int x, int y) {
        boolean scrollbarTouch = false;

        if (hasScrollBar()) {
            int screenWidth = getScreenWidth();
            int w = AppContext.getTheme().getScrollBarWidth();

            // A touch counts as a scroll-bar touch when it lands in the bar-width strip at the
            // right edge of the screen.
            if (x >= (screenWidth - w)) {
                // we are in scrollbar
                scrollbarTouch = true;

                int h = getInnerHeight();
                int scrollMax = this.itemOffsets[this.itemOffsets.length -
                    1];
                int extra = scrollMax - h;

                int scrollBarHeight = h;
                // Rebuilds the thumb geometry. The thumb is h * h / scrollMax tall, at least twice
                // the bar width, and printedHeight is half of that. Its top moves over h - 2 *
                // printedHeight as scrollOffset goes from 0 to extra. With h 200, scrollMax 400, w
                // 6 and scroll 100, printedHeight is 50 and top is 50, so a tap above y 100 pages
                // up and any other tap pages down.
                int relativeHeight = (int) TrigMath.round(
                        scrollBarHeight * ((double) h / scrollMax));
                int printedHeight = Math.max(relativeHeight, 2 * w) / 2;

                int top = (int) TrigMath.round(((double) this.scrollOffset / extra) *
                        (scrollBarHeight - (2 * printedHeight)));

                if (y < (printedHeight + top)) {
                    scrollByPage(false);
                } else {
                    scrollByPage(true);
                }
            }
        }

        if (!scrollbarTouch) {
            int old = this.selectedIndex;
            // The item under the pointer becomes the selection even when it cannot be selected, or
            // -1 for a miss, and both items are notified. The hit item gets coordinates relative
            // to its own position.
            this.selectedIndex = findItemAt(x, y);
            changeSelection(old, this.selectedIndex);

            Component active = getItem(this.selectedIndex);

            if (active != null) {
                active.onPointerPressed(x - active.getX(),
                    y - active.getY());
            }
        }

        super.handlePointerPressed(x, y);
    }

    protected void handlePointerReleased(int x, int y) {
        // Release and drag coordinates are passed to the selected item unchanged, unlike the
        // press, which is made relative to the item.
        Component active = getItem(this.selectedIndex);

        if (active != null) {
            active.onPointerReleased(x, y);
        }

        super.handlePointerReleased(x, y);
    }

    protected void handlePointerDragged(int x, int y) {
        Component active = getItem(this.selectedIndex);

        if (active != null) {
            active.onPointerDragged(x, y);
        }

        super.handlePointerDragged(x, y);
    }
}
