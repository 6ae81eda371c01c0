/*
 * Turns page XML into the ScriptContext held in result. handleElement dispatches each element by
 * name to a builder that reads its attributes, consumes its text or child tags, and adds items,
 * actions, menus or parameters to the context in document order. Images are first loaded from the
 * bundled path after the last slash; if that throws, they are requested over HTTP through
 * Dispatcher with $w and $h set to 240 and 320. carrier and language are filled lazily from
 * GlobalState for $c and $g, and a deviceId given through its setter replaces the address lookup
 * for $e.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

public class PageParser extends XmlParser
{
  private String carrier = null;
  
  private String language = null;
  
  private String deviceId = null;
  
  /**
   * Element names are matched case-insensitively. An unknown start tag has its text skipped with
   * nextText so that parsing moves past it, and other events are ignored.
   */
  protected void handleElement(String paramString, Hashtable paramHashtable)
  {
    if (paramString.equalsIgnoreCase("jg")) {
      readHeader(paramHashtable);
    } else if (paramString.equalsIgnoreCase("var")) {
      parseVariable(paramHashtable);
    } else if (paramString.equalsIgnoreCase("m")) {
      parseMenu(paramHashtable);
    } else if (paramString.equalsIgnoreCase("title")) {
      setTitle();
    } else if (paramString.equalsIgnoreCase("f")) {
      buildTextElement(paramHashtable);
    } else if (paramString.equalsIgnoreCase("grid")) {
      parseGrid(paramHashtable);
    } else if (paramString.equalsIgnoreCase("mb")) {
      parseMenuBar(paramHashtable);
    } else if (paramString.equalsIgnoreCase("h")) {
      parseHeading(paramHashtable);
    } else if (paramString.equalsIgnoreCase("form")) {
      parseForm(paramHashtable);
    } else if (paramString.equalsIgnoreCase("input")) {
      parseInput(paramHashtable);
    } else if (paramString.equalsIgnoreCase("hl")) {
      parseHighlight(paramHashtable);
    } else if (paramString.equalsIgnoreCase("br")) {
      parseBreak(paramHashtable);
    } else if (paramString.equalsIgnoreCase("im")) {
      parseImage(paramHashtable);
    } else if (paramString.equalsIgnoreCase("map")) {
      parseMap(paramHashtable);
    } else if (parser.isStartTag()) {
      parser.nextText();
    }
  }
  
  public void readHeader(Hashtable paramHashtable)
  {
    if (parser.getEventType() == 2)
    {
      String str1 = (String)paramHashtable.get("ver");
      // cache defaults to "true"; because equals is case-sensitive, any other value, "TRUE"
      // included, turns caching off.
      String str2 = (String)paramHashtable.get("cache") == null ? "true" : (String)paramHashtable.get("cache");
      result.setVersion(str1);
      if (str2.equals("true")) {
        result.setCacheEnabled(true);
      } else {
        result.setCacheEnabled(false);
      }
    }
  }
  
  /**
   * Any of text, call, args and fun may be null. Registering the action under its id is left to
   * callers.
   */
  private ScriptAction buildCommand(Hashtable paramHashtable)
  {
    String id = (String)paramHashtable.get("id");
    String text = (String)paramHashtable.get("text");
    String call = (String)paramHashtable.get("call");
    String args = (String)paramHashtable.get("args");
    String function = (String)paramHashtable.get("fun");
    ScriptAction action = new ScriptAction(text, call, args, function);
    return action;
  }
  
  /**
   * Registers the menu element's own action under its id, then reads child tags until nextTag
   * returns 3. Each child becomes a child action registered under its own id, and nextText moves
   * past that child's content.
   */
  private void parseMenu(Hashtable paramHashtable)
  {
    String id = (String)paramHashtable.get("id");
    ScriptAction parentAction = buildCommand(paramHashtable);
    result.putAction(id, parentAction);
    Hashtable attr = null;
    ScriptAction child = null;
    while (parser.nextTag() != 3)
    {
      attr = super.readAttributes(parser);
      child = buildCommand(attr);
      parentAction.addItem(child);
      String childId = (String)attr.get("id");
      result.putAction(childId, child);
      attr = null;
      child = null;
      parser.nextText();
    }
  }
  
  /**
   * The title text becomes the context title after placeholder substitution.
   */
  private void setTitle()
  {
    String str1 = parser.nextText();
    str1 = resolvePlaceholders(str1);
    result.setTitle(str1);
  }
  
  /**
   * Builds a styled TextBlock from f attributes and the element text: s selects the font size, al
   * the alignment, c the text color and bg the background. A block at depth 2 is also added to
   * result; at other depths the caller must place the returned block.
   */
  private TextBlock buildTextElement(Hashtable paramHashtable)
  {
    String id = (String)paramHashtable.get("id");
    String sizeAttr = (String)paramHashtable.get("s") == null ? "0" : (String)paramHashtable.get("s");
    String alignAttr = (String)paramHashtable.get("al") == null ? "0" : (String)paramHashtable.get("al");
    String bgAttr = (String)paramHashtable.get("bg");
    String gradientAttr = (String)paramHashtable.get("gdbg");
    String value = (String)paramHashtable.get("val");
    String colorAttr = (String)paramHashtable.get("c");
    String wrapAttr = (String)paramHashtable.get("w") == null ? "1" : (String)paramHashtable.get("w");
    String text = parser.nextText();
    // $v is replaced with the fixed version string here; only $e is resolved afterwards, through
    // resolveAddress.
    text = StringUtil.replace(text, "$v", "1.0.4");
    Font font = Font.getFont(0, 0, parseFontSize(sizeAttr));

    int align = parseAlign(alignAttr);
    // 16777215 is 0xFFFFFF (white). A value that starts with 0x is parsed as hex, so "0xFF0000"
    // gives 16711680; other values are parsed as decimal, and any parse error falls back to white.
    int color = 16777215;
    try {
      if (colorAttr != null) {
        if (colorAttr.startsWith("0x"))
          color = Integer.parseInt(colorAttr.substring(2), 16);
        else
          color = Integer.parseInt(colorAttr);
      }
    } catch (Exception e) {
      color = 16777215;
    }
    // -1 is kept when bg is missing or cannot be parsed.
    int bg = -1;
    try {
      if (bgAttr != null) {
        if (bgAttr.startsWith("0x"))
          bg = Integer.parseInt(bgAttr.substring(2), 16);
        else
          bg = Integer.parseInt(bgAttr);
      }
    } catch (Exception e) {
      bg = -1;
    }

    // "gdbg" is "start;end[;horizontal[;position]]"
    int[] gdbg = null;
    boolean horizontal = true;
    double position = 1.0D;
    try {
      if ((gradientAttr != null) && (!"".equals(gradientAttr))) {
        // Example: "0xFF0000;255;false;0.5" gives start 16711680, end 255, horizontal false and
        // position 0.5. Position defaults to 1.0, and a parse error in any part drops the
        // gradient.
        gdbg = new int[2];
        String[] gdbgs = StringUtil.split(gradientAttr, ';');
        if (gdbgs.length > 1) {
          if (gdbgs[0].startsWith("0x")) {
            gdbgs[0] = gdbgs[0].substring(2);
            gdbg[0] = Integer.parseInt(gdbgs[0], 16);
          } else {
            gdbg[0] = Integer.parseInt(gdbgs[0]);
          }
          if (gdbgs[1].startsWith("0x")) {
            gdbgs[1] = gdbgs[1].substring(2);
            gdbg[1] = Integer.parseInt(gdbgs[1], 16);
          } else {
            gdbg[1] = Integer.parseInt(gdbgs[1]);
          }
          if ((gdbgs.length > 2) && ("false".equals(gdbgs[2]))) {
            horizontal = false;
          }
          if (gdbgs.length > 3) {
            position = Double.valueOf(gdbgs[3]).doubleValue();
          }
        }
      }
    } catch (Exception e) {
      gdbg = null;
    }

    TextBlock block = new TextBlock(text);
    // The block is created first so that it can be handed to AddressResolver when $e needs a
    // lookup.
    text = resolveAddress(block);
    block.setText(text);
    block.setFont(font);
    block.setColor(color);
    block.setBackgroundColor(bg);
    if (gdbg != null)
      block.setGradient(horizontal, gdbg[0], gdbg[1], position);
    block.setAlignment(align);

    // with w="0" the block joins the previous text on the same line
    if (parser.getDepth() == 2)
    {
      // Example: a top-level TextBlock followed by a w="0" block becomes an ItemContainer holding
      // both. A further w="0" block is appended to that container instead of starting a new one.
      if ((result.getItems() != null) && ((result.getItems().lastElement() instanceof TextBlock)) && (wrapAttr.equalsIgnoreCase("0")))
      {
        TextBlock last = (TextBlock)result.getItems().lastElement();
        result.getItems().removeElement(last);
        ItemContainer ic = new ItemContainer();
        ic.addItem(last);
        ic.addItem(block);
        result.addItem(ic);
      }
      else if ((result.getItems() != null) && ((result.getItems().lastElement() instanceof ItemContainer)) && (wrapAttr.equalsIgnoreCase("0")))
      {
        ItemContainer ic = (ItemContainer)result.getItems().lastElement();
        ic.addItem(block);
      }
      else {
        result.addItem(block);
      }
    }

    return block;
  }

  /**
   * Adds a parameter whose label is id, whose hint is val after placeholder substitution, and
   * whose value is the cache attribute; val and cache default to empty.
   */
  private void parseVariable(Hashtable paramHashtable)
  {
    String str1 = (String)paramHashtable.get("id");
    String str2 = (String)paramHashtable.get("val") == null ? "" : (String)paramHashtable.get("val");
    String str3 = (String)paramHashtable.get("cache") == null ? "" : (String)paramHashtable.get("cache");
    ItemDescriptor localScriptParam = new ItemDescriptor(result);
    localScriptParam.label = str1;
    str2 = resolvePlaceholders(str2);
    localScriptParam.hint = str2;
    localScriptParam.value = str3;
    result.addParam(localScriptParam);
    parser.nextText();
  }

  /**
   * The grid is added to result before its children are read, so it keeps its place in document
   * order. Child tags are read until nextTag returns 3.
   */
  private void parseGrid(Hashtable paramHashtable)
  {
    String str1 = (String)paramHashtable.get("df");
    IconGrid localHashGrid = new IconGrid(str1);
    result.addItem(localHashGrid);
    Hashtable attr = null;
    LabelItem localLabelItem = null;
    String str4 = null;
    while (parser.nextTag() != 3)
    {
      attr = readAttributes(parser);
      str4 = (String)attr.get("id");
      localLabelItem = buildGridItem(attr);
      localHashGrid.add(localLabelItem, str4);
      attr = null;
      localLabelItem = null;
    }
  }

  /**
   * Creates the label item for one grid child, passing it the text, the sprite, onfo and onh.
   * Reading the child's text leaves the parser ready for the next nextTag.
   */
  private LabelItem buildGridItem(Hashtable paramHashtable)
  {
    SpriteItem sprite = null;
    String str1 = (String)paramHashtable.get("id");
    String img = (String)paramHashtable.get("img");
    String str3 = (String)paramHashtable.get("onfo");
    String str4 = (String)paramHashtable.get("onh");
    String text = (String)paramHashtable.get("text");
    String type = parser.nextText();
    if (img != null) {
      HttpRequest hr = null;
      try {
        sprite = new SpriteItem();
        // The bundled path is the part from the last slash on, slash included: "icons/home.png"
        // gives "/home.png". Without a slash, substring(-1) throws and the image is downloaded
        // instead.
        String relativePath = img.substring(img.lastIndexOf('/'));
        sprite.loadImage(relativePath);
      } catch (Exception e1) {
        // not bundled: download it instead
        img = StringUtil.replace(img, "$w", "240");
        img = StringUtil.replace(img, "$h", "320");
        // The sprite already exists when the request is sent, so the response can be loaded into
        // the item that is placed in the grid.
        hr = new HttpRequest(img, GlobalState.host, GlobalState.port, "GET");
        hr.setTarget(sprite);
        Dispatcher.getInstance().send(hr);
      }
    }

    LabelItem localLabelItem = new LabelItem(text, null, sprite, str3, str4, null);
    return localLabelItem;
  }

  /**
   * Builds the page's soft-key menu from df, vm and om and sets it on the context; the element
   * text is only consumed.
   */
  private void parseMenuBar(Hashtable paramHashtable)
  {
    String str1 = (String)paramHashtable.get("df");
    String str2 = (String)paramHashtable.get("vm");
    String str3 = (String)paramHashtable.get("om");
    String str4 = parser.nextText();
    SoftKeyMenu localSoftKeyMenu = ScriptEngine.getInstance().createMenu(str1, str2, str3, result, null);
    result.setMenu(localSoftKeyMenu);
  }

  /**
   * A heading is a LabelItem that carries an icon, a sprite from img, onfo and the m menu name.
   * Its target is a menu built from m, vm and om.
   */
  private void parseHeading(Hashtable paramHashtable)
  {
    String str1 = (String)paramHashtable.get("onfo");
    String str2 = (String)paramHashtable.get("m");
    String str3 = (String)paramHashtable.get("val");
    String str4 = (String)paramHashtable.get("vm");
    String str5 = (String)paramHashtable.get("img");
    String str6 = (String)paramHashtable.get("icon");
    String str7 = (String)paramHashtable.get("om");
    String str8 = parser.nextText();
    SoftKeyMenu localSoftKeyMenu = null;
    ImageItem img = null;
    if (str6 != null) {
      HttpRequest hr = null;
      try {
        String relativePath = str6.substring(str6.lastIndexOf('/'));
        img = new ImageItem();
        img.loadImage(relativePath);
      } catch (Exception e1) {
        str6 = StringUtil.replace(str6, "$w", "240");
        str6 = StringUtil.replace(str6, "$h", "320");
        // Unlike the other images in this parser, the icon URL is prefixed with
        // GlobalState.imageBaseUrl before it is requested.
        hr = new HttpRequest(new StringBuffer().append(GlobalState.imageBaseUrl).append(str6).toString(), GlobalState.host, GlobalState.port, "GET");
        // If substring threw before the ImageItem was created, img is still null at this point.
        if (img == null) {
          img = new ImageItem();
        }
        img.setImage(GlobalState.getLoadingImage());
        hr.setTarget(img);
        Dispatcher.getInstance().send(hr);
      }
    }

    SpriteItem sprite = null;
    if (str5 != null) {
      HttpRequest hr = null;
      try {
        sprite = new SpriteItem();
        String relativePath = str5.substring(str5.lastIndexOf('/'));
        sprite.loadImage(relativePath);
      } catch (Exception e1) {
        str5 = StringUtil.replace(str5, "$w", "240");
        str5 = StringUtil.replace(str5, "$h", "320");
        hr = new HttpRequest(str5, GlobalState.host, GlobalState.port, "GET");
        hr.setTarget(sprite);
        Dispatcher.getInstance().send(hr);
      }
    }

    localSoftKeyMenu = ScriptEngine.getInstance().createMenu(str2, str4, str7, result, null);

    LabelItem heading = new LabelItem(str8, img, sprite, str1, null, str2);
    heading.setTarget(localSoftKeyMenu);
    result.addItem(heading);
  }

  /**
   * A form becomes a CaptionedTextItem with caption t, onfo, an optional icon, menu name m and
   * color c (white by default), listening to a menu built from m, vm and om. Each child tag is
   * then built as a TextBlock and added as a child.
   */
  private void parseForm(Hashtable paramHashtable)
  {
    String str1 = (String)paramHashtable.get("t");
    String str2 = (String)paramHashtable.get("onfo");
    String str3 = (String)paramHashtable.get("icon");
    String str5 = (String)paramHashtable.get("c");
    String str6 = (String)paramHashtable.get("w");
    String str7 = (String)paramHashtable.get("m");
    String str8 = (String)paramHashtable.get("vm");
    String str9 = (String)paramHashtable.get("om");

    ImageItem img = null;
    if (str3 != null) {
      HttpRequest hr = null;
      try {
        String relativePath = str3.substring(str3.lastIndexOf('/'));
        img = new ImageItem();
        img.loadImage(relativePath);
      } catch (Exception e1) {
        str3 = StringUtil.replace(str3, "$w", "240");
        str3 = StringUtil.replace(str3, "$h", "320");
        
        hr = new HttpRequest(str3, GlobalState.host, GlobalState.port, "GET");
        if (img == null) {
          img = new ImageItem();
        }
        img.setImage(GlobalState.getLoadingImage());
        hr.setTarget(img);
        Dispatcher.getInstance().send(hr);
      }
    }

    int color = 16777215;
    try {
      if ((str5 != null) && (!"".equals(str5)))
        if (str5.startsWith("0x"))
          color = Integer.parseInt(str5.substring(2), 16);
        else
          color = Integer.parseInt(str5);
    } catch (Exception e) {
      color = 16777215;
    }
    SoftKeyMenu localSoftKeyMenu = ScriptEngine.getInstance().createMenu(str7, str8, str9, result, null);

    CaptionedTextItem item = new CaptionedTextItem(str1, str2, img, str7, color);
    item.setListener(localSoftKeyMenu);
    result.addItem(item);
    Hashtable attr = null;
    TextBlock localTextBlock = null;
    while (parser.nextTag() != 3)
    {
      attr = super.readAttributes(parser);
      localTextBlock = buildTextElement(attr);
      // A child whose w is missing or "1" gets a leading carriage return in its text; a w="0"
      // child is added unchanged.
      str6 = (String)attr.get("w") == null ? "1" : (String)attr.get("w");
      if (str6.equalsIgnoreCase("1")) {
        localTextBlock.setText(new StringBuffer().append("\r").append(localTextBlock.getText()).toString());
      }
      item.addChild(localTextBlock);
      attr = null;
      localTextBlock = null;
    }
  }

  /**
   * Creates an input bound to the parameter named by var, which is null when var is absent or
   * unknown. ifn and iff are passed to InputItem, val is converted by toHalfWidth, and lab becomes
   * the label.
   */
  private void parseInput(Hashtable paramHashtable)
  {
    String str1 = (String)paramHashtable.get("id");
    String str2 = (String)paramHashtable.get("lab");
    String str3 = (String)paramHashtable.get("val");
    String str4 = (String)paramHashtable.get("ifn");
    String str5 = (String)paramHashtable.get("iff");
    String str6 = (String)paramHashtable.get("l") == null ? "0" : (String)paramHashtable.get("l");
    String str7 = (String)paramHashtable.get("var");
    String str8 = (String)paramHashtable.get("m");
    String str9 = (String)paramHashtable.get("vm");
    String str10 = (String)paramHashtable.get("om");

    String str11 = parser.nextText();

    if (str3 != null) {
      str3 = StringUtil.toHalfWidth(str3);
    }
    ItemDescriptor sp = str7 == null ? null : (ItemDescriptor)result.getEntries().get(str7);
    InputItem field = new InputItem(sp, str4, str5);
    field.setValue(str3);
    field.setLabel(str2);
    // l defaults to "0"; a non-numeric value leaves -1 as the maximum length.
    int max_value = -1;
    try {
      max_value = Integer.parseInt(str6);
    }
    catch (Exception e)
    {
    }
    field.setMaxLength(max_value);

    // A menu is built only when at least one of m, vm or om is present.
    if ((str8 != null) || (str9 != null) || (str10 != null)) {
      SoftKeyMenu menu = ScriptEngine.getInstance().createMenu(str8, str9, str10, result, null);
      field.setMenu(menu);
    }

    result.addItem(field);
  }

  /**
   * The text attribute takes precedence over the element text as the label.
   */
  private void parseHighlight(Hashtable paramHashtable)
  {
    String str1 = (String)paramHashtable.get("id");
    String str2 = (String)paramHashtable.get("text");
    String str3 = (String)paramHashtable.get("var");
    String str4 = (String)paramHashtable.get("onh");
    String str5 = parser.nextText();
    // a link: fire runs the command that onh names
    LabelItem link = new LabelItem(str2 != null ? str2 : str5, null, null, null, str4, null);
    link.setTarget(ScriptEngine.getInstance().createMenu(null, str4, null, result, null));
    result.addItem(link);
  }

  /**
   * t="l" adds a ScaleBar with alignment 4; any other t, "b" by default, adds a Spacer.
   */
  private void parseBreak(Hashtable paramHashtable)
  {
    String str1 = (String)paramHashtable.get("h") == null ? "0" : (String)paramHashtable.get("h");
    String str2 = (String)paramHashtable.get("t") == null ? "b" : (String)paramHashtable.get("t");
    String str3 = parser.nextText();

    if (str2.equalsIgnoreCase("l")) {
      ScaleBar sc = new ScaleBar();
      sc.setAlignment(4);
      result.addItem(sc);
    }
    else {
      Spacer hollowItem = null;
      try {
        if (str1 != null)
        {
          // "h" is a percentage of the 320 px screen height
          int height = Integer.parseInt(str1);
          int maxValue = 320;
          // Example: h="25" gives 25 * 320 / 100 = 80, and a non-numeric h gives a zero-height
          // Spacer.
          height = height * maxValue / 100;
          hollowItem = new Spacer(height);
        }
      } catch (Exception e) {
        hollowItem = new Spacer(0);
      }
      result.addItem(hollowItem);
    }
  }

  /**
   * Without onh, src becomes an ImageItem that shows the loading image while it downloads; with
   * onh and a src, it becomes a SpriteItem. Either item is added to result.
   */
  private void parseImage(Hashtable paramHashtable)
  {
    String str1 = (String)paramHashtable.get("id");
    String str2 = (String)paramHashtable.get("src");
    String type = (String)paramHashtable.get("onh");
    String str4 = parser.nextText();

    if (type == null) {
      HttpRequest hr = null;
      ImageItem imageItem = null;
      try {
        String relativePath = str2.substring(str2.lastIndexOf('/'));
        imageItem = new ImageItem();
        imageItem.loadImage(relativePath);
      } catch (Exception e1) {
        str2 = StringUtil.replace(str2, "$w", "240");
        str2 = StringUtil.replace(str2, "$h", "320");
        hr = new HttpRequest(str2, GlobalState.host, GlobalState.port, "GET");
        if (imageItem == null) {
          imageItem = new ImageItem();
        }
        imageItem.setImage(GlobalState.getLoadingImage());
        hr.setTarget(imageItem);
        Dispatcher.getInstance().send(hr);
      }
      result.addItem(imageItem);
    }
    else if (str2 != null) {
      HttpRequest hr = null;
      SpriteItem sprite = null;
      try {
        sprite = new SpriteItem();
        String relativePath = str2.substring(str2.lastIndexOf('/'));
        sprite.loadImage(relativePath);
      } catch (Exception e1) {
        str2 = StringUtil.replace(str2, "$w", "240");
        str2 = StringUtil.replace(str2, "$h", "320");
        hr = new HttpRequest(str2, GlobalState.host, GlobalState.port, "GET");
        hr.setTarget(sprite);
        Dispatcher.getInstance().send(hr);
      }
      result.addItem(sprite);
    }
  }

  /**
   * Reads the map attributes and consumes the element text; nothing is added to the context.
   */
  private void parseMap(Hashtable paramHashtable)
  {
    String str1 = (String)paramHashtable.get("id");
    String str2 = (String)paramHashtable.get("c") == null ? "0" : (String)paramHashtable.get("c");
    String str3 = (String)paramHashtable.get("style");
    String str4 = parser.nextText();
  }

  /**
   * Each check looks at the original string, so a placeholder that appears only inside a
   * substituted value is left alone. $g and $c use lazily cached values from GlobalState; $e uses
   * deviceId when it is set and otherwise asks AddressResolver; $b, $n and $v are fixed strings.
   * Example: "$c-$g" with city X and code Y gives "X-Y".
   */
  private String resolvePlaceholders(String paramString)
  {
    String str = paramString;
    if (paramString.indexOf("$g") > -1)
    {
      if (language == null) {
        language = GlobalState.lastIcode;
      }
      str = StringUtil.replace(str, "$g", language);
    }
    if (paramString.indexOf("$c") > -1)
    {
      if (carrier == null) {
        carrier = GlobalState.getCity();
      }
      str = StringUtil.replace(str, "$c", carrier);
    }
    if (paramString.indexOf("$e") > -1)
    {
      if (deviceId == null)
      {
        if (language == null) {
          language = GlobalState.lastIcode;
        }
        AddressResolver localAddressPicker = new AddressResolver(language,paramString,null);
        String str1 = localAddressPicker.getAddress();
        str = StringUtil.replace(str, "$e", str1);
      }
      else
      {
        str = StringUtil.replace(str, "$e", deviceId);
      }
    }
    if (paramString.indexOf("$b") > -1)
    {
      str = StringUtil.replace(str, "$b", "Sony-Ericsson");
    }

    if (paramString.indexOf("$n") > -1)
    {
      str = StringUtil.replace(str, "$n", "W715");
    }

    if (paramString.indexOf("$v") > -1)
    {
      str = StringUtil.replace(str, "$v", "1.0.4");
    }
    return str;
  }

  /**
   * Follows the same $e rule as resolvePlaceholders, but the resolver receives the block's own
   * text and the block itself.
   */
  private String resolveAddress(TextBlock textBlock) {
    String str = textBlock.getText();
    if (str.indexOf("$e") > -1) {
      if (deviceId == null) {
        if (language == null) {
          language = GlobalState.lastIcode;
        }
        AddressResolver localAddressPicker = new AddressResolver(language,str,textBlock);
        String deveiceId = localAddressPicker.getAddress();
        str = StringUtil.replace(str, "$e", deveiceId);
      } else {
        str = StringUtil.replace(str, "$e", deviceId);
      }
    }
    return str;
  }

  /**
   * Maps n, l and s to the lcdui Font sizes SIZE_MEDIUM 0, SIZE_LARGE 16 and SIZE_SMALL 8;
   * anything else, the default "0" included, gives small.
   */
  private int parseFontSize(String paramString) {
    int i = 8;
    if (paramString.equalsIgnoreCase("n"))
      i = 0;
    else if (paramString.equalsIgnoreCase("l"))
      i = 16;
    else if (paramString.equalsIgnoreCase("s")) {
      i = 8;
    }
    return i;
  }

  /**
   * Maps c, l and r to the Graphics anchors HCENTER 1, LEFT 4 and RIGHT 8; anything else, the
   * default "0" included, gives left.
   */
  private int parseAlign(String paramString)
  {
    int i = 4;
    if (paramString.equalsIgnoreCase("c"))
      i = 1;
    else if (paramString.equalsIgnoreCase("l"))
      i = 4;
    else if (paramString.equalsIgnoreCase("r")) {
      i = 8;
    }
    return i;
  }

  /**
   * Public entry point that delegates to the inherited parse.
   */
  public ScriptContext parsePage(byte[] data)
  {
    return parse(data);
  }

  /**
   * A preset value makes $c resolve to this string instead of the city from GlobalState.
   */
  public void setCarrier(String paramString)
  {
    carrier = paramString;
  }

  /**
   * A preset value is used for $g, and by AddressResolver, instead of GlobalState.lastIcode.
   */
  public void setLanguage(String paramString)
  {
    language = paramString;
  }

  /**
   * Once this is set, $e is replaced with this value and no AddressResolver is created.
   */
  public void setDeviceId(String paramString)
  {
    deviceId = paramString;
  }
}
