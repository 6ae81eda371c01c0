/*
 * Settings screen with five radio groups: GPS at startup, network connection, traffic refresh
 * interval, map day or night style, and route calculation type. The constructor preselects each
 * group from SystemStore strings or AppState. onShow adds the groups to the navigator and onHide
 * undoes its spacing change. When the save item is chosen, onSelect writes every choice back to
 * SystemStore and AppState. A changed map style reloads the style archive at once, while a changed
 * connection choice only shows a restart notice.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.AlertType;

/**
 * This system settings dialog is used to modify some app settings.
 */
public class SettingsScreen extends BaseScreen {
  /**
   * The command items are static, so every SettingsScreen shares the same instances.
   */
  private static ToggleItem saveCommand = new ToggleItem("保存");
  private static ToggleItem setCommand  = new ToggleItem("设置");
  private static ToggleItem cancelCommand = new ToggleItem("取消");

  private RadioButton gpsOption = null;
  private RadioButton connOption = null;
  private RadioButton intervalOption = null;
  private RadioButton routeOption = null;
  private RadioButton mapStyleOption = null;

  // 启动时读取到的网络连接方式选项
  private int initialConnMode = Integer.MIN_VALUE;

  public SettingsScreen() {
    this.title = "系统设置";
    this.menu = new SoftKeyMenu(this);
    this.menu.getMenuItems().add(SettingsScreen.saveCommand);
    this.menu.setLeftItem(SettingsScreen.cancelCommand);

    /*************************************************************
     * 是否开机启动 GPS 设置
     *************************************************************/
    this.gpsOption = new RadioButton();
    this.gpsOption.setTitle("是否在启动时自动开启GPS：");
    this.gpsOption.appendChoice("是");
    this.gpsOption.appendChoice("否");

    // Only the string yes, in any case, selects the first choice; any other stored string selects
    // the second, and with nothing stored no index is set here.
    byte[] bTemp = SystemStore.getInstance().load("OPENGPSONSTART");
    if (bTemp != null) {
      try {
        String sTemp = new String(bTemp, "utf-8");
        if ("yes".equalsIgnoreCase(sTemp)) {
          this.gpsOption.setSelectedIndex(0);
        } else {
          this.gpsOption.setSelectedIndex(1);
        }
      } catch (UnsupportedEncodingException e) {
      }
    }

    /*************************************************************
     * 网络运营商连接设置
     *************************************************************/
    //联通WAP、联通NET、移动WAP、移动NET
    this.connOption = new RadioButton();
    this.connOption.setTitle("网络连接方式：");
    // The two choices and their stored names depend on whether operatorCode is 01. onSelect uses
    // the same split, so an index means the same thing in both places.
    if (AppState.operatorCode.equals("01")) {
      this.connOption.appendChoice("中国联通WAP");
      this.connOption.appendChoice("中国联通互联网");
    } else {
      this.connOption.appendChoice("中国移动WAP");
      this.connOption.appendChoice("中国移动互联网");
    }

    bTemp = SystemStore.getInstance().load("connmode");
    if (bTemp != null) {
      try {
        String sTemp = new String(bTemp, "utf-8");
        if (AppState.operatorCode.equals("01")) {
          if ("uniwap".equalsIgnoreCase(sTemp)) {
            this.connOption.setSelectedIndex(0);
          } else if ("uninet".equalsIgnoreCase(sTemp)) {
            this.connOption.setSelectedIndex(1);
          } else {
            // An unknown stored name falls back to the first, WAP choice.
            this.connOption.setSelectedIndex(0);
          }
        } else {
          if ("cmwap".equalsIgnoreCase(sTemp)) {
            this.connOption.setSelectedIndex(0);
          } else if ("cmnet".equalsIgnoreCase(sTemp)) {
            this.connOption.setSelectedIndex(1);
          } else {
            this.connOption.setSelectedIndex(0);
          }
        }
        // Records the choice read at startup. If no connmode value is stored, initialConnMode
        // keeps Integer.MIN_VALUE, which matches no index, so saving always shows the restart
        // notice.
        initialConnMode = this.connOption.getSelectedIndex();
      } catch (UnsupportedEncodingException e1) {
        e1.printStackTrace();
      }
    }

    /*************************************************************
     * 路况刷新时间间隔设置
     *************************************************************/
    //1、3、5、10、15分钟
    this.intervalOption = new RadioButton();
    this.intervalOption.setTitle("实时路况数据更新间隔：");
    this.intervalOption.appendChoice("1分钟");
    this.intervalOption.appendChoice("3分钟");
    this.intervalOption.appendChoice("5分钟");
    this.intervalOption.appendChoice("10分钟");
    this.intervalOption.appendChoice("15分钟");
    // Maps AppState.refreshInterval values 80, 180, 300, 600 or 900 to indices 0 to 4; any other
    // value selects index 2, which matches 300.
    switch (AppState.refreshInterval) {
      case 80 :
        this.intervalOption.setSelectedIndex(0);
        break;
      case 180 :
        this.intervalOption.setSelectedIndex(1);
        break;
      case 300 :
        this.intervalOption.setSelectedIndex(2);
        break;
      case 600 :
        this.intervalOption.setSelectedIndex(3);
        break;
      case 900 :
        this.intervalOption.setSelectedIndex(4);
        break;
      default :
        this.intervalOption.setSelectedIndex(2);
        break;
    }

    /*************************************************************
     * 地图样式设置
     *************************************************************/
    //自动、白天、黑夜
    this.mapStyleOption = new RadioButton();
    this.mapStyleOption.setTitle("地图白天黑夜显示：");
    this.mapStyleOption.appendChoice("自动");
    this.mapStyleOption.appendChoice("白天");
    this.mapStyleOption.appendChoice("黑夜");

    bTemp = SystemStore.getInstance().load("mapstyle");
    if (bTemp != null) {
      try {
        String sTemp = new String(bTemp, "utf-8");

        // The stored names day and neight must match what onSelect saves; anything else, including
        // auto, selects index 0.
        if ("day".equalsIgnoreCase(sTemp)) {
          this.mapStyleOption.setSelectedIndex(1);
        } else if ("neight".equalsIgnoreCase(sTemp)) {
          this.mapStyleOption.setSelectedIndex(2);
        } else {
          this.mapStyleOption.setSelectedIndex(0);
        }
      } catch (UnsupportedEncodingException e1) {
        e1.printStackTrace();
      }
    }

    /*************************************************************
     * 导航路线计算方式设置
     *************************************************************/
    //1：最快路线/时间优先
    //2：不走高速/路费优先
    //0：最近路线/距离优先
    this.routeOption = new RadioButton();
    this.routeOption.setTitle("导航路线计算方式：");
    this.routeOption.appendChoice("最快路线（时间优先）");
    this.routeOption.appendChoice("不走高速（路费优先）");
    this.routeOption.appendChoice("最近路线（距离优先）");

    bTemp = SystemStore.getInstance().load("rctype");
    if (bTemp != null) {
      try {
        String sTemp = new String(bTemp, "utf-8");

        // Stored codes 1 and 2 select the first two choices; any other code selects the third,
        // which is saved as 0.
        if ("1".equalsIgnoreCase(sTemp)) {
          this.routeOption.setSelectedIndex(0);
        } else if ("2".equalsIgnoreCase(sTemp)) {
          this.routeOption.setSelectedIndex(1);
        } else {
          this.routeOption.setSelectedIndex(2);
        }
      } catch (UnsupportedEncodingException e1) {
        e1.printStackTrace();
      }
    }
  }

  /**
   * @see BaseScreen#onShow
   */
  public void onShow(ScreenNavigator navigator) {
    super.onShow(navigator);
    // The item gap grows by 2 here and shrinks by 2 in onHide, so the two calls must stay paired
    // or the spacing drifts.
    navigator.setKeepHistory(true);
    navigator.setItemGap(navigator.getItemGap() + 2);
    navigator.addItem(this.gpsOption);
    navigator.addItem(this.connOption);
    navigator.addItem(this.intervalOption);
    navigator.addItem(this.mapStyleOption);
    navigator.addItem(this.routeOption);
  }

  /**
   * @see BaseScreen#onHide
   */
  public void onHide() {
    this.screen.setItemGap(this.screen.getItemGap() - 2);
    super.onHide();
  }

  /**
   * @see BaseScreen#onSelect
   */
  public void onSelect(ToggleItem item) {
    // Matching is by label, so only the item labelled 保存 saves; any other selection, such as the
    // cancel item, goes back without saving.
    if (item.getLabel().equals("保存")) {

      /*************************************************************
       * 保存系统设置
       *************************************************************/
      String sTemp = "";
      // 启动时是否自动开启GPS
      if (this.gpsOption.getSelectedIndex() == 0) {
        sTemp = "yes";
      } else if (this.gpsOption.getSelectedIndex() == 1) {
        sTemp = "no";
      }
      // The GPS choice is stored as yes or no under OPENGPSONSTART, the key the constructor reads.
      SystemStore.getInstance().save("OPENGPSONSTART", sTemp.getBytes());

      // 网络连接设置
      if (AppState.operatorCode.equals("01")) {
        if (this.connOption.getSelectedIndex() == 0) {
          sTemp = "uniwap";
        } else if (this.connOption.getSelectedIndex() == 1) {
          sTemp = "uninet";
        }
      } else {
        if (this.connOption.getSelectedIndex() == 0) {
          sTemp = "cmwap";
        } else if (this.connOption.getSelectedIndex() == 1) {
          sTemp = "cmnet";
        }
      }
      // The connection name follows the same operatorCode split used to build the choices.
      SystemStore.getInstance().save("connmode", sTemp.getBytes());

      // 路况刷新时间间隔设置
      int iTemp = 0;
      // Reverses the constructor's mapping. The value goes to the its_vtime key and to
      // AppState.refreshInterval, and an index outside 0 to 4 leaves it at 0.
      switch (this.intervalOption.getSelectedIndex()) {
        case 0 :
          iTemp = 80;
          break;
        case 1 :
          iTemp = 180;
          break;
        case 2 :
          iTemp = 300;
          break;
        case 3 :
          iTemp = 600;
          break;
        case 4 :
          iTemp = 900;
          break;
      }
      SystemStore.getInstance().save("its_vtime", String.valueOf(iTemp).getBytes());
      AppState.refreshInterval = iTemp;

      boolean mapStyleChanged = false;
      // 地图白天黑夜显示：0 自动、1 白天、2 黑夜
      if (this.mapStyleOption.getSelectedIndex() == 1) {
        sTemp = "day";
        // mapStyleChanged is set only when AppState.mapStyle actually differs, so saving an
        // unchanged style skips the archive reload.
        if (AppState.mapStyle != 1) {
          AppState.mapStyle = 1;
          mapStyleChanged = true;
        }
      } else if (this.mapStyleOption.getSelectedIndex() == 2) {
        sTemp = "neight";
        if (AppState.mapStyle != 2) {
          AppState.mapStyle = 2;
          mapStyleChanged = true;
        }
      } else {
        sTemp = "auto";
        if (AppState.mapStyle != 0) {
          AppState.mapStyle = 0;
          mapStyleChanged = true;
        }
      }
      if (mapStyleChanged) {
        try {
          // Exceptions from the reload are discarded so saving continues; the style name is stored
          // afterwards either way.
          reloadMapData();
        } catch (Exception e) {
        }
      }
      SystemStore.getInstance().save("mapstyle", sTemp.getBytes());

      // 导航路线计算方式设置
      // 1：最快路线/时间优先
      // 2：不走高速/路费优先
      // 0：最近路线/距离优先
      if (this.routeOption.getSelectedIndex() == 0) {
        sTemp = "1";
      } else if (this.routeOption.getSelectedIndex() == 1) {
        sTemp = "2";
      } else {
        sTemp = "0";
      }
      SystemStore.getInstance().save("rctype", sTemp.getBytes());
      // The same string becomes AppState.routeType, which RouteRequest sends as the T parameter of
      // route URLs.
      AppState.routeType = Integer.parseInt(sTemp);

      // A changed connection choice shows a notice that the change applies after a restart,
      // passing a SettingsRestartListener built on this screen; otherwise the screen goes back at
      // once.
      if (initialConnMode != this.connOption.getSelectedIndex()) {
        // 网络连接方式已修改，提示重新启动后生效
        AppState.navigator.showAlert(null, null, new SettingsRestartListener(this), AlertType.INFO, "设置修改完成，重新启动【畅易行】后生效");
      } else {
        // 设置保存完毕，返回
        AppState.navigator.goBack(false);
      }
    } else {
      // 取消修改
      this.screen.goBack(false);
    }
  }

  /**
   * Clears the style archive and loads the day or night file for the chosen style. In auto mode
   * AppState.getCurrentStyle() decides, with 1 picking the day file and any other value the night
   * file.
   */
  private void reloadMapData() {
    if (AppState.mapStyle == 1) {
      // 白天
      AppState.styleArchive.clearEntries();
      AppState.styleArchive.loadArchive("/d.bin", null);
    } else if (AppState.mapStyle == 2) {
      // 黑夜
      AppState.styleArchive.clearEntries();
      AppState.styleArchive.loadArchive("/n.bin", null);
    } else {
      // The current style is read before the archive is cleared.
      int tmpStyle = AppState.getCurrentStyle();
      AppState.styleArchive.clearEntries();
      if (tmpStyle == 1) {
        // 白天
        AppState.styleArchive.loadArchive("/d.bin", null);
      } else {
        // 黑夜
        AppState.styleArchive.loadArchive("/n.bin", null);
      }
    }
  }
}
