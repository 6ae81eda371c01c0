/*
 * Abstract driver for a pull parser. parse runs a fresh pass over UTF-8 bytes and hands every
 * start and end tag, with its trimmed attributes, to the subclass's handleElement, which builds
 * the ScriptContext that is returned. Any exception ends the pass silently, so parse returns
 * whatever had been built up to that point.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;

public abstract class XmlParser {

  protected PullParser parser = null;

  private byte[] input = null;

  protected ScriptContext result = null;

  public XmlParser() {
    parser = new PullParser();
  }

  public ScriptContext parse(final byte[] input) {
    this.input = input;
    doParse();
    return result;
  }

  protected abstract void handleElement(String name, Hashtable attrs);

  protected synchronized void doParse() {
    result = new ScriptContext();
    try {
      parser.setInput(new ByteArrayInputStream(this.input), "utf-8");
      parseLoop();
    } catch (XmlException ex) {
      // xml解析异常，程序继续运行
    } catch (IOException ex) {
      // io error，程序继续运行
    } catch (Exception ex) {
      // 其他异常，忽略
    }
  }

  protected void parseLoop() {
    int eventType = -1;
    while (eventType != 1) { // 1: 文档结束
      eventType = parser.next();
      if (eventType == 0) { // 0: 文档开始
        parser.skipDocumentStart();
        continue;
      }
      // handleElement receives no event type, so a subclass that must tell start tags from end
      // tags can read it from the protected parser.
      if (eventType == 2 || eventType == 3) { // 标签开始或结束
        dispatchTag();
      }
      parser.advance();
    }
  }

  protected Hashtable readAttributes(final PullParser parser) {
    int attrCount = parser.getAttributeCount();
    Hashtable attrs = new Hashtable(10);
    for (int i = 0; i < attrCount; i++) {
      // If an attribute name appears twice, the later value is kept.
      attrs.put(parser.getAttributeName(i).trim(), parser.getAttributeValue(i).trim());
    }
    return attrs;
  }

  protected void dispatchTag() {
    String tagName = parser.getName();
    handleElement(tagName, readAttributes(parser));
  }

}
