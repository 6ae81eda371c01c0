/*
 * Base for full screens. The constructor gives the focus container the key codes that move focus
 * back (-1, -3) and forward (-2, -4), then registers an EventForwarder built around this screen as
 * its event dispatcher. dispatchEvent turns key codes -6 and -7, and taps in the left and right
 * soft-key areas from Styles, into the onSecondary and onPrimary hooks that subclasses override.
 * Every other event is reported as consumed.
 */
package com.renvitia.newlyricitem;

import unnamed.Coord;
import unnamed.EventForwarder;
import unnamed.EventDispatcher;
import unnamed.EventWrapper;
import unnamed.FocusContainer;
import unnamed.GameApp;
import unnamed.KeyHandler;
import unnamed.KeyPress;
import unnamed.PointerHandler;
import unnamed.UiEvent;

/**
 * 屏幕基类
 * 继承自FocusContainer，提供屏幕的基本功能
 * 实现EventHandler接口以处理按键和触摸事件
 */
public abstract class BaseScreen extends FocusContainer implements EventDispatcher {

    /** GameApp实例，提供应用级别的功能 */
    protected GameApp display;
    
    /**
     * 构造函数
     * 初始化屏幕，设置键类型和事件处理器
     * 
     * @param display GameApp实例
     */
    public BaseScreen(GameApp display) {
        // 设置前进和后退键类型
        this.prevKeys = new int[]{-1, -3};
        this.nextKeys = new int[]{-2, -4};
        this.display = display;
        
        // 添加默认的事件处理项
        this.addHandler(new EventForwarder(this));
    }
    
    /**
     * 分发事件
     * 处理不同类型的事件（按键、坐标等）
     * 
     * @param evt 事件对象
     * @return 总是返回true，或者处理方法的返回值
     */
    public final boolean dispatchEvent(UiEvent evt) {
        // The cast assumes every event delivered here is an EventWrapper. The type of the wrapped
        // source decides whether it is read as a key press or as a pointer position.
        EventWrapper wrapped = (EventWrapper) evt;
        // 处理键码事件
        if (wrapped.source.getType() == KeyHandler.class) {
            int keyCode = ((KeyPress) wrapped.source).keyCode;
            // Key -6 goes to the same hook as a tap on the left soft-key area, and -7 to the same
            // hook as the right area, so keys and touch behave alike.
            if (keyCode == -6) {
                return this.onSecondary();
            } else if (keyCode == -7) {
                return this.onPrimary();
            } else if (keyCode == -5) {
                // 不处理该键
                return true;
            }
        }
        
        // 处理坐标事件（触摸屏）
        if (wrapped.source.getType() == PointerHandler.class) {
            Coord coord = (Coord) wrapped.source;
            // A key event's source type differs from PointerHandler, so a key that fell through
            // the block above is not tested against these areas.
            if (this.matchesKeys(coord, Styles.leftSoftKeyArea)) {
                return this.onSecondary();
            } else if (this.matchesKeys(coord, Styles.rightSoftKeyArea)) {
                return this.onPrimary();
            } else if (this.matchesKeys(coord, Styles.middleArea)) {
                // 不处理该区域
                return true;
            }
        }
        
        // Unlisted keys, taps outside the three areas and other event types all end here. The
        // screen therefore only reports false when a hook returns false.
        return true;
    }
    
    /**
     * 检查坐标是否在指定的键区域内
     * 
     * @param coord 坐标对象
     * @param keys 键区域定义数组
     * @return 如果坐标在键区域内返回true，否则返回false
     */
    private static boolean matchesKeys(Coord coord, int[] keys) {
        // keys is an area description taken from Styles; the hit test itself is done by
        // AppData.isInside.
        return AppData.isInside(coord.x, coord.y, keys);
    }
    
    /**
     * 处理主动作事件（键码-7）
     * 子类应重写此方法以实现自定义功能
     * 
     * @return 如果事件被处理返回true，否则返回false
     */
    protected boolean onPrimary() {
        // The default does nothing and still reports the event as handled.
        return true;
    }
    
    /**
     * 处理副动作事件（键码-6）
     * 子类应重写此方法以实现自定义功能
     * 
     * @return 如果事件被处理返回true，否则返回false
     */
    protected boolean onSecondary() {
        return true;
    }
}
