/*
 * Focusable 30x30 button that draws a two-frame icon sprite and an info sprite, and passes perform
 * on to an Action. The constructor registers press, key, focus and change handlers, sets the name
 * and bounds, then calls loadIcons. loadIcons cuts the normal and marked frames from the skinned
 * <name>.png and loads /words/<name>info.png. setActive chooses the marked or normal frames for
 * both sprites, and onChange reloads the images.
 */
package com.renvitia.newlyricitem;

import javax.microedition.lcdui.Image;

import unnamed.Action;
import unnamed.Button;
import unnamed.ChangeHandler;
import unnamed.PressHandler;
import unnamed.FocusHandler;
import unnamed.FocusListener;
import unnamed.KeyHandler;
import unnamed.Listener;
import unnamed.Painter;

public class IconButton extends Button implements FocusListener, Action, Listener {
    /** 事件监听器 */
    private Action listener;
    /** 图标图片 */
    protected Image icon;
    /** 标记状态图标 */
    protected Image markedIcon;
    /** 信息图片 */
    protected Image infoImage;
    /** 按钮名称 */
    protected String name;
    /** 图标精灵 */
    protected OffsetImage iconSprite;
    /** 信息精灵 */
    protected OffsetImage infoSprite;
    
    /**
     * 加载图标资源
     * 加载普通状态和标记状态的图标，设置相应的信息图标
     */
    public void loadIcons() {
        // Both frames come from the same skin image: x 0 for the normal icon and x 30 for the
        // marked icon, each 30x30, which matches the button size.
        this.icon = AppData.loadSkinImage(new StringBuffer().append(this.name).append(".png").toString(), 0, 0, 30, 30);
        this.markedIcon = AppData.loadSkinImage(new StringBuffer().append(this.name).append(".png").toString(), 30, 0, 30, 30);
        this.infoImage = AppData.loadImage(new StringBuffer().append("/words/").append(this.name).append("info.png").toString());
        AppData.setFrames(this.iconSprite, this.markedIcon, this.icon, this.hasFocus());
        // The info sprite is written only while this button has focus, so reloading an unfocused
        // button leaves the info sprite as it was.
        if (this.hasFocus()) {
            this.infoSprite.setImage(this.infoImage);
        }
    }
    
    /**
     * 构造函数
     * 初始化按钮，设置名称和位置，加载图标
     * 
     * @param name 按钮名称
     * @param sprite 信息精灵
     * @param xPos X坐标
     * @param y Y坐标
     * @param listener 事件监听器
     */
    public IconButton(String name, OffsetImage sprite, int xPos, int y, Action listener) {
        // loadIcons runs last because it needs name and both sprites set. A subclass's override
        // also runs here, before that subclass's own constructor body.
        this.addHandler(new PressHandler(this));
        this.addHandler(new KeyHandler(this));
        this.addHandler(new FocusHandler(this));
        this.addHandler(new ChangeHandler(this));
        this.name = name;
        this.listener = listener;
        this.x = xPos;
        this.y = y;
        this.width = 30;
        this.height = 30;
        this.infoSprite = sprite;
        // The icon sprite sits at the button's own coordinates.
        this.iconSprite = new OffsetImage(xPos, y, (byte) 0);
        this.loadIcons();
    }
    
    /**
     * 绘制按钮
     * 绘制按钮的图标和信息
     * 
     * @param display 显示对象
     */
    public final void paint(Painter display) {
        this.iconSprite.paint(display);
        this.infoSprite.paint(display);
    }
    
    /**
     * 触发按钮动作
     * 转交给监听器处理
     */
    public void perform() {
        // listener must be non-null unless a subclass overrides perform, as CycleButton does.
        this.listener.perform();
    }
    
    /**
     * 转换为字符串
     * 
     * @return 按钮名称
     */
    public String toString() {
        return this.name;
    }
    
    /**
     * 设置活动状态
     * 根据状态切换图标
     * 
     * @param marked 是否激活
     */
    public final void setActive(boolean marked) {
        // marked selects which of the two loaded frames the icon sprite shows.
        AppData.setFrames(this.iconSprite, this.markedIcon, this.icon, marked);
        AppData.setFrames(this.infoSprite, this.infoImage, null, marked);
    }
    
    /**
     * 处理属性变化
     * 变化时重新加载图标
     * 
     * @param source 变更对象
     */
    public final void onChange(Object source) {
        this.loadIcons();
    }
}
