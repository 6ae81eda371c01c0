/*
 * Vertical pop-up list of ToggleItem entries, each of which may open a nested menu of the same
 * type. measureContent sizes the panel. paintContent caches item offsets on the first paint and
 * draws the rows inside the scroll window. The key handlers move the selection, open or close
 * submenus and hand the chosen item to the SelectionListener host. While a submenu is open, keys
 * are forwarded to it and it is painted beside the selected row.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A pop-up menu component. It can contain sub menus.
 */
public class PopupMenu extends Component {

  // 菜单项
  private Vector items = new Vector();

  // 被选中的当前菜单项索引
  private int selectedIndex = 0;

  // 选择事件监听对象
  private SelectionListener host = null;

  // 子菜单
  private PopupMenu subMenu = null;

  // 父菜单
  private PopupMenu parentMenu = null;

  // 菜单面板的尺寸属性
  private int visibleHeight = 0;
  private int preferredWidth = 0;

  // 每个菜单项的位置偏移量
  private int[] itemOffsets = null;

  // 用于滚动菜单的 y 偏移数量
  private int scrollOffset = 2;
  /**
   * Inner margin above and below the items, counted twice in the measured height.
   */
  private int padding = 3;

  public PopupMenu() {}

  public PopupMenu(SelectionListener host) {
    this.host = host;
  }

  public void add(ToggleItem item) {
    this.items.addElement(item);
  }

  public ToggleItem getItem(int index) {
    return (ToggleItem) this.items.elementAt(index);
  }

  public boolean containsItem(ToggleItem item) {
    return this.items.contains(item);
  }

  public Enumeration itemElements() {
    return this.items.elements();
  }

  protected void onActivated() {
    Enumeration elements = this.items.elements();
    while (elements.hasMoreElements()) {
      ((ToggleItem) elements.nextElement()).setActive(true);
    }
    super.onActivated();
  }

  protected void onDeactivated() {
    Enumeration elements = this.items.elements();
    while (elements.hasMoreElements()) {
      ((ToggleItem) elements.nextElement()).setActive(false);
    }
    // Selection and the open submenu are reset, so the menu reopens on its first item with no
    // child shown.
    this.selectedIndex = 0;
    this.subMenu = null;
    super.onDeactivated();
  }

  public int itemCount() {
    return this.items.size();
  }

  protected int[] measureContent(Theme theme, int width, int height) {
    int menuWidth = 0;
    int menuHeight = 0;
    int[] dimensions = null;
    Enumeration it = itemElements();
    while (it.hasMoreElements()) {
      dimensions = ((ToggleItem) it.nextElement()).getPreferredSize(theme, width, height);
      menuWidth = Math.max(menuWidth, dimensions[0]);
      menuHeight += dimensions[1];
    }
    // Width is the widest item plus 8 and at least a third of the offered width. Height is the
    // item heights plus both paddings, capped at two thirds of the canvas inner height. Example:
    // items 50 and 70 wide and 20 high, with width 240, give 80 by 46.
    menuWidth += 8;
    menuHeight += this.padding * 2;
    BaseCanvas canvas = AppContext.getCanvas();
    if (canvas != null && menuHeight > canvas.getInnerHeight() * 2 / 3) {
      menuHeight = canvas.getInnerHeight() * 2 / 3;
    }
    if (menuWidth < width / 3) {
      menuWidth = width / 3;
    }
    this.visibleHeight = menuHeight;
    this.preferredWidth = menuWidth;
    return new int[] {menuWidth, menuHeight};
  }

  public void paintContent(Graphics graphics, Theme theme, int width, int height, boolean active) {
    try {
      // 计算每个菜单项的偏移量
      if (this.itemOffsets == null) {
        // Offsets are computed once and then kept, using the sizes the items report on the first
        // paint.
        computeOffsets(theme, width, height);
      }
      // 绘制可见的菜单项
      int end = this.scrollOffset + height;

      // A black band covers the top padding, then the origin moves down by padding so item offsets
      // start below it.
      graphics.setColor(0x0);
      graphics.fillRect(1, 1, width - 1, this.padding + 1);
      graphics.translate(0, this.padding); // 开始留出边距

      for (int i = 0; i < this.items.size(); i++) {
        int top = this.itemOffsets[i];
        int bottom = this.itemOffsets[i + 1];
        if (top < end && bottom > this.scrollOffset) {
          ToggleItem item = (ToggleItem) this.items.elementAt(i);
          int[] prefSize = item.getPreferredSize(theme, width, height);
          // Each row is drawn at its cached offset minus the scroll, and the shift is undone
          // before the next row.
          graphics.translate(0, this.itemOffsets[i] - this.scrollOffset);
          item.paintContent(graphics, theme, width, prefSize[1], i == this.selectedIndex);
          graphics.translate(0, -this.itemOffsets[i] + this.scrollOffset);
        }
      }
      graphics.translate(0, -this.padding); // 结束留出边距

      graphics.setColor(0x0);
      graphics.fillRect(1, height - this.padding, width - 1, height - 1);

      // 绘制边界
      graphics.setColor(0x143E7F);
      graphics.drawRect(0, 0, width - 1, height - 1);

      // 绘制子菜单
      if (this.subMenu != null) {
        int[] prefSize = this.subMenu.getPreferredSize(theme, width, height);
        ToggleItem selectedItem = getItem(this.selectedIndex);
        int subMenuX = 0;
        int subMenuY = 0;
        BaseCanvas canvas = AppContext.getCanvas();
        // The submenu starts at the selected item's x plus this menu's measured width, level with
        // the selected row.
        subMenuX = selectedItem.getX() + this.preferredWidth;
        subMenuY = this.itemOffsets[this.selectedIndex] - this.scrollOffset;
        int diffX = 0;
        // Overflow past the right screen edge pulls the submenu left: screen 240, translate 100, x
        // 80 and width 90 give -30, so x becomes 50.
        diffX = canvas.getScreenWidth() - graphics.getTranslateX() - subMenuX - prefSize[0];
        if (diffX < 0) {
          subMenuX += diffX;
        }
        int diffY = 0;
        // The vertical check also keeps one theme item height free at the bottom of the screen.
        diffY = canvas.getScreenHeight() - theme.getItemHeight() - graphics.getTranslateY() - subMenuY - prefSize[1];
        if (diffY < 0) {
          subMenuY += diffY;
        }
        graphics.translate(subMenuX, subMenuY);
        graphics.setClip(0, 0, prefSize[0], prefSize[1]);
        this.subMenu.paintContent(graphics, theme, prefSize[0], prefSize[1], true);
        graphics.translate(-subMenuX, -subMenuY);
      }
    } catch (Exception e) {}
  }

  /**
   * Builds prefix sums of item heights starting at 1, so item i spans itemOffsets[i] to
   * itemOffsets[i+1]; heights 20, 20 and 15 give 1, 21, 41, 56. It also resets scrollOffset to 1.
   */
  private void computeOffsets(Theme theme, int width, int height) {
    int h = 1;
    this.scrollOffset = 1;
    int[] dimensions = null;
    this.itemOffsets = new int[this.items.size() + 1];
    this.itemOffsets[0] = h;
    for (int i = 0; i < this.items.size(); i++) {
      dimensions = ((ToggleItem) this.items.elementAt(i)).getPreferredSize(theme, width, height);
      h += dimensions[1];
      this.itemOffsets[(i + 1)] = h;
    }
  }

  /**
   * Submenus receive this host when they are opened, so a choice deep in the tree reaches the same
   * listener.
   */
  public void setHost(SelectionListener host) {
    this.host = host;
  }

  public boolean onKeyPressed(int keyCode) {
    // Keys are handled here only while no submenu is open; otherwise the deepest open menu gets
    // them through recursion.
    if (this.subMenu == null) {
      if (keyCode == -6) {
        // 下移选择
        moveSelection(true);
      } else if (keyCode == -1) {
        // 上移选择
        moveSelection(false);
      } else if (keyCode == -2) {
        // 关闭当前子菜单，回到父菜单
        if (getParent() != null) {
          // Closing detaches this menu from its parent and deactivates it, which resets its
          // selection; a menu with no parent ignores this key.
          getParent().subMenu = null;
          setParent(null);
          setActive(false);
        }
      } else if (keyCode == -5) {
        // 打开选中项的子菜单
        ToggleItem selectedItem = getItem(this.selectedIndex);
        if (selectedItem.hasSubmenuFlag()) {
          this.subMenu = selectedItem.getSubmenu();
          this.subMenu.setParent(this);
          this.subMenu.setHost(this.host);
          this.subMenu.setActive(true);
        }
      } else if (keyCode == -8) {
        // 按下选中项
        getItem(this.selectedIndex).setSelected(true);
        // A press only marks the item selected; the choice is acted on when the key is released in
        // onKeyUp.
        AppContext.getCanvas().repaintAll();
        return true;
      } else {
        return false;
      }
    } else {
      return this.subMenu.onKeyPressed(keyCode);
    }
    return true;
  }

  public boolean onKeyUp(int keyCode) {
    if (this.subMenu == null) {
      if (keyCode == -8) {
        // Releasing the select key clears the pressed look, then either opens the item's submenu
        // or closes the overlay and passes the item to the host.
        ToggleItem selectedItem = getItem(this.selectedIndex);
        selectedItem.setSelected(false);
        if (selectedItem.hasSubmenuFlag()) {
          this.subMenu = selectedItem.getSubmenu();
          this.subMenu.setParent(this);
          this.subMenu.setHost(this.host);
          this.subMenu.setActive(true);
        } else {
          AppContext.getCanvas().closeOverlay();
          if (this.host != null) {
            this.host.onSelect(selectedItem);
          }
        }
        return true;
      }
      return false;
    } else {
      return this.subMenu.onKeyUp(keyCode);
    }
  }

  /**
   * Steps the selection with wraparound, skipping disabled items and separators labelled -, then
   * scrolls the new item into view. It reads itemOffsets, so paintContent must have run first.
   */
  private void moveSelection(boolean scrollDown) {
    if (scrollDown) {
      int i = this.selectedIndex + 1;
      for (; i != this.selectedIndex; i++) {
        if (i >= itemCount()) {
          i = 0;
        }
        ToggleItem item = getItem(i);
        if (item.isEnabled() && !"-".equalsIgnoreCase(item.getLabel())) {
          break;
        }
      }
      this.selectedIndex = i;
    } else {
      int i = this.selectedIndex - 1;
      for (; i != this.selectedIndex; i--) {
        if (i < 0) {
          i = itemCount() - 1;
        }
        ToggleItem item = getItem(i);
        if (item.isEnabled() && !"-".equalsIgnoreCase(item.getLabel())) {
          break;
        }
      }
      this.selectedIndex = i;
    }
    int itemTop = this.itemOffsets[this.selectedIndex];
    int itemBottom = this.itemOffsets[(this.selectedIndex + 1)];
    int end = this.scrollOffset + this.visibleHeight;
    // Example: visibleHeight 60 and scrollOffset 1 give end 61, and an item spanning 41 to 66
    // moves scrollOffset by 5 to 6. A row above the window snaps scrollOffset to its top.
    if (itemBottom >= end) {
      this.scrollOffset += itemBottom - end;
    } else if (itemTop <= this.scrollOffset) {
      this.scrollOffset = itemTop;
    }
  }

  public boolean onKeyDown(int keyCode) {
    return onKeyPressed(keyCode);
  }

  public void onPointerReleased(int x, int y) {
    super.onPointerReleased(x, y);
  }

  public void onPointerPressed(int x, int y) {
    super.onPointerPressed(x, y);
  }

  public void onPointerDragged(int x, int y) {
    super.onPointerDragged(x, y);
  }

  public PopupMenu getParent() {
    return this.parentMenu;
  }

  public void setParent(PopupMenu parentMenu) {
    this.parentMenu = parentMenu;
  }
}
