/*
 * Draws and drives a three-slot soft-key bar with an optional popup list above it. The left slot
 * offers the single popup item, or opens the popup when there are several; the middle slot offers
 * rightItem and the right slot offers leftItem. keyPressed only marks a slot pressed and selects
 * its item for highlighting. keyReleased undoes that, then fires the listener or opens or closes
 * the popup, and handlePointer turns taps into the same key codes.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SoftKeyMenu {

    private PopupMenu menuItems;
    private ToggleItem leftItem;
    private ToggleItem rightItem;
    /**
     * True while the popup is open; it changes the labels of all three slots and decides where
     * keys go.
     */
    private boolean expanded = false;
    private Theme style = AppContext.getTheme();
    private boolean leftPressed = false;
    private boolean rightPressed = false;
    private boolean middlePressed = false;
    private SelectionListener listener = null;

    public SoftKeyMenu() {
        super();
        // Without a listener, key releases fire nothing until setListener is called.
        menuItems = new PopupMenu();
    }

    public SoftKeyMenu(final SelectionListener l) {
        super();
        this.listener = l;
        this.menuItems = new PopupMenu(listener);
    }

    /**
     * Shared by all instances and loaded on the first paint. A failed load leaves it null, so each
     * later paint tries again and draws the gradient in the meantime.
     */
    private static Image backgroundImage = null;

    /**
     * Being static, one setting covers every instance; within this class only isEnabled reads it.
     */
    private static boolean offRouteEnabled = false;

    /**
     * 重绘menu内容
     */
    public void paint(final Graphics g, final int viewWidth, final int viewHeight) {
        drawBackground(g, 0, 0, viewWidth, viewHeight);

        String leftText = "";
        // With no items, or while the popup is open, the left label is empty; with two or more
        // items it shows the "more" opener text.
        if (menuItems.itemCount() == 1) {
            leftText = menuItems.getItem(0).getLabel();
        } else if (menuItems.itemCount() >= 2 && !expanded) {
            leftText = "更多";
        }
        String rightText = "";
        // The right slot is labelled from leftItem and the middle slot from rightItem. While the
        // popup is open they show cancel and confirm instead.
        if (expanded) {
            rightText = "取消";
        } else if (leftItem != null) {
            rightText = leftItem.getLabel();
        }
        String middleText = "";
        if (!expanded && rightItem != null) {
            middleText = rightItem.getLabel();
        } else if (expanded) {
            middleText = "确定";
        }

        final int fc = style.getTextColor();
        final int sc = style.getShadowColor();
        final int disabledColor = 0x414141;
        final Font labelFont = style.getLabelFont();
        g.setFont(labelFont);
        // Half a space width is the margin for the side labels; both are centred vertically in the
        // bar and moved down one pixel.
        final int centerPad = labelFont.charWidth(' ') / 2;
        int leftTextY = (viewHeight - labelFont.getHeight()) / 2 + 1;
        // 显示左侧信息
        if (menuItems.itemCount() == 1 && !menuItems.getItem(0).isEnabled()) {
            g.setColor(disabledColor);
        } else {
            g.setColor(leftPressed ? sc : fc);
        }
        g.drawString(leftText, centerPad, leftTextY, Graphics.TOP | Graphics.LEFT);

        // 显示中间信息
        if (!expanded && rightItem != null && !rightItem.isEnabled()) {
            g.setColor(disabledColor);
        } else {
            g.setColor(middlePressed ? sc : fc);
        }
        g.setFont(style.getTitleFont());
        final int midY = (viewHeight - style.getTitleFont().getHeight()) / 2 + 1;
        g.drawString(middleText, viewWidth / 2, midY, Graphics.TOP | Graphics.HCENTER);

        // 显示右侧信息
        if (!expanded && leftItem != null && !leftItem.isEnabled()) {
            g.setColor(disabledColor);
        } else {
            g.setColor(rightPressed ? sc : fc);
        }
        g.setFont(labelFont);
        g.drawString(rightText, viewWidth - centerPad, leftTextY, Graphics.TOP | Graphics.RIGHT);

        // 绘制子选项
        if (expanded) {
            int[] size = menuItems.getPreferredSize(style, viewWidth, viewHeight);
            // The popup is drawn above the bar by moving the origin up by its height plus one,
            // then moving it back so later drawing is unaffected.
            g.translate(1, -size[1] - 1);
            g.setClip(0, 0, size[0], size[1]);
            menuItems.paintContent(g, style, size[0], size[1], true);
            g.translate(-1, size[1] + 1);
        }
    }

    protected void drawBackground(final Graphics g, final int x, final int y, final int w, final int h) {
        Image bg = loadBackground();
        if (bg != null) {
            g.drawImage(bg, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            Theme.paintGradient(g, x, y, w, h, true, style.getHalfAlpha(), style.getSelectionColor(), 0.1);
        }
    }

    private Image loadBackground() {
        if (backgroundImage == null) {
            try {
                backgroundImage = Image.createImage("/menubar.png");
            } catch (IOException e) {
            }
        }
        return backgroundImage;
    }

    /**
     * Nothing fires here: a press only sets the pressed flag and selects the item that the same
     * key fires on release, so it draws highlighted.
     */
    public void keyPressed(int keyCode) {
        if (keyCode == -21) {
            // 左键
            leftPressed = true;
        } else if (keyCode == -22) {
            // 右键
            rightPressed = true;
        } else if (keyCode == -8) {
            // 中间键
            middlePressed = true;
        }
        if (!expanded) {
            // 按键对单个菜单按钮的处理
            if (keyCode == -8) {
                if (rightItem != null) {
                    rightItem.setSelected(true);
                }
            } else if (keyCode == -21) {
                if (menuItems.itemCount() == 1) {
                    menuItems.getItem(0).setSelected(true);
                }
            } else if (keyCode == -22) {
                if (leftItem != null) {
                    leftItem.setSelected(true);
                }
            }
        } else {
            // Key -22 is held back so that its release can close the popup.
            if (keyCode != -22) { // 右键，不给菜单处理
                menuItems.onKeyPressed(keyCode);
            }
        }
        AppContext.getCanvas().repaintAll();
    }

    /**
     * Release clears what keyPressed set, then acts. When collapsed, -21 fires the single enabled
     * item, opens the popup if there are two or more items, and does nothing if there are none.
     * -22 fires leftItem and -8 fires rightItem, each only when the item is enabled and a listener
     * is set.
     */
    public void keyReleased(int keyCode) {
        if (keyCode == -21) {
            // 左键
            leftPressed = false;
        } else if (keyCode == -22) {
            // 右键
            rightPressed = false;
        } else if (keyCode == -8) {
            // 中间键
            middlePressed = false;
        }
        if (!expanded) {
            if (keyCode == -8) {
                if (rightItem != null) {
                    rightItem.setSelected(false);
                }
            } else if (keyCode == -21) {
                if (menuItems.itemCount() == 1) {
                    menuItems.getItem(0).setSelected(false);
                }
            } else if (keyCode == -22) {
                if (leftItem != null) {
                    leftItem.setSelected(false);
                }
            }
        }

        if (expanded) {
            if (keyCode == -22) {
                closeMenu();
            } else {
                menuItems.onKeyUp(keyCode);
            }
        } else {
            if (keyCode == -21) {
                int n = menuItems.itemCount();
                if (n == 1) {
                    if (listener != null && menuItems.getItem(0).isEnabled()) {
                        listener.onSelect(menuItems.getItem(0));
                    }
                } else if (n > 1) {
                    openMenu();
                }
            } else if (keyCode == -22) {
                if (listener != null) {
                    if (leftItem != null && leftItem.isEnabled()) {
                        listener.onSelect(leftItem);
                    }
                }
            } else if (keyCode == -8) {
                if (listener != null) {
                    if (rightItem != null && rightItem.isEnabled()) {
                        listener.onSelect(rightItem);
                    }
                }
            }
        }
        AppContext.getCanvas().repaintAll();
    }

    public void onSizeChanged(final int w, final int h) {
    }

    /**
     * 点击菜单栏: 左, 中, 右三段对应左软键, 确定键, 右软键; 菜单栏以上的点击收起菜单.
     */
    public void handlePointer(final int x, final int y) {
        // Taps above the bar, which is one theme item high, become -22; that closes an open popup
        // but fires leftItem when the popup is collapsed. On the bar, thirds pick the key: width
        // 240 gives -21 below x 80, -22 from x 160 and -8 in between.
        final BaseCanvas canvas = AppContext.getCanvas();
        final int w = canvas.getScreenWidth();
        final int key;
        if (y < canvas.getScreenHeight() - style.getItemHeight()) {
            key = -22;
        } else if (x < w / 3) {
            key = -21;
        } else if (x >= w * 2 / 3) {
            key = -22;
        } else {
            key = -8;
        }
        // Press and release are sent back to back, so the full key handling, including the
        // listener call, runs for a single tap.
        keyPressed(key);
        keyReleased(key);
    }

    /**
     * 偏航检测是否打开 (导航页面共用).
     */
    public static void setEnabled(final boolean enabled) {
        offRouteEnabled = enabled;
    }

    public static boolean isEnabled() {
        return offRouteEnabled;
    }

    private void openMenu() {
        this.menuItems.setActive(true);
        expanded = true;
    }

    public void closeMenu() {
        this.menuItems.setActive(false);
        expanded = false;
    }

    public boolean isOpen() {
        return expanded;
    }

    public PopupMenu getMenuItems() {
        return menuItems;
    }

    /**
     * Only replaces the popup; the new popup gets the listener only through a later setListener
     * call.
     */
    public void setMenuItems(final PopupMenu menuItems) {
        this.menuItems = menuItems;
    }

    public void setLeftItem(final ToggleItem leftItem) {
        this.leftItem = leftItem;
    }

    /**
     * Also passes the listener to the popup through setHost, so the popup and the soft keys share
     * one listener.
     */
    public void setListener(final SelectionListener listener) {
        this.listener = listener;
        menuItems.setHost(this.listener);
    }

    public SelectionListener getListener() {
        return listener;
    }

    public ToggleItem getLeftItem() {
        return leftItem;
    }

    public void setRightItem(final ToggleItem rightItem) {
        this.rightItem = rightItem;
    }

    public ToggleItem getRightItem() {
        return rightItem;
    }

}
