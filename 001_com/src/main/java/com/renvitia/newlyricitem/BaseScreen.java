package com.renvitia.newlyricitem;

import unnamed.Coord;
import unnamed.EventForwarder;
import unnamed.EventDispatcher;
import unnamed.EventWrapper;
import unnamed.FocusContainer;
import unnamed.GameApp;
import unnamed.KeyPress;
import unnamed.UiEvent;

/**
 * 屏幕基类
 * 继承自FocusContainer，提供屏幕的基本功能
 * 实现EventHandler接口以处理按键和触摸事件
 */
public abstract class BaseScreen extends FocusContainer implements EventDispatcher {

    /** GameApp实例，提供应用级别的功能 */
    protected GameApp display;
    /** 按键事件类型缓存 */
    private static Class keyInputClass;
    /** 坐标事件类型缓存 */
    private static Class coordClass;
    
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
        EventWrapper keyEvent = (EventWrapper) evt;
        Class eventType = keyEvent.source.getType();
        Class keyType = keyInputClass;
        if (keyType == null) {
            try {
                keyType = Class.forName("unnamed.KeyHandler");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            keyInputClass = keyType;
        }
        
        // 处理键码事件
        if (eventType.equals(keyType)) {
            KeyPress keyCode;
            if ((keyCode = (KeyPress) keyEvent.source).keyCode == -6) {
                return this.onSecondary();
            } else if (keyCode.keyCode == -7) {
                return this.onPrimary();
            } else if (keyCode.keyCode == -5) {
                // 不处理该键
                return true;
            }
        }
        
        Class coordEventType = keyEvent.source.getType();
        Class coordType = coordClass;
        if (coordType == null) {
            try {
                coordType = Class.forName("unnamed.PointerHandler");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            coordClass = coordType;
        }
        
        // 处理坐标事件（触摸屏）
        if (coordEventType.equals(coordType)) {
            Coord coord;
            if (this.matchesKeys(coord = (Coord) keyEvent.source, Styles.widths)) {
                return this.onSecondary();
            } else if (this.matchesKeys(coord, Styles.emptyB)) {
                return this.onPrimary();
            } else if (this.matchesKeys(coord, Styles.emptyA)) {
                // 不处理该区域
                return true;
            }
        }
        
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
        return AppData.isInside(coord.x, coord.y, keys);
    }
    
    /**
     * 处理主动作事件（键码-7）
     * 子类应重写此方法以实现自定义功能
     * 
     * @return 如果事件被处理返回true，否则返回false
     */
    protected boolean onPrimary() {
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
