package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The pull parser the page parsers read with: kXML2's, whose errors it reports as XmlException.
 */
public class PullParser {

  private final KXmlParser parser = new KXmlParser();

  public void setInput(InputStream in, String encoding) throws IOException {
    try {
      parser.setInput(in, encoding);
    } catch (XmlPullParserException ex) {
      throw new XmlException(ex.getMessage());
    }
  }

  public int next() {
    try {
      return parser.next();
    } catch (XmlPullParserException ex) {
      throw new XmlException(ex.getMessage());
    } catch (IOException ex) {
      throw new XmlException(ex.getMessage());
    }
  }

  /**
   * Skips white space to the next start or end tag and returns its type.
   */
  public int nextTag() {
    try {
      return parser.nextTag();
    } catch (XmlPullParserException ex) {
      throw new XmlException(ex.getMessage());
    } catch (IOException ex) {
      throw new XmlException(ex.getMessage());
    }
  }

  /**
   * On a start tag: reads the element's text and stops on its end tag.
   */
  public String nextText() {
    try {
      return parser.nextText();
    } catch (XmlPullParserException ex) {
      throw new XmlException(ex.getMessage());
    } catch (IOException ex) {
      throw new XmlException(ex.getMessage());
    }
  }

  /**
   * next() already steps over the document start: nothing to skip.
   */
  public void skipDocumentStart() {
  }

  /**
   * The parse loop moves on with next(): nothing more to do after an element.
   */
  public void advance() {
  }

  public int getEventType() {
    try {
      return parser.getEventType();
    } catch (XmlPullParserException ex) {
      throw new XmlException(ex.getMessage());
    }
  }

  public boolean isStartTag() {
    return getEventType() == XmlPullParser.START_TAG;
  }

  public String getName() {
    return parser.getName();
  }

  public int getDepth() {
    return parser.getDepth();
  }

  public int getAttributeCount() {
    return parser.getAttributeCount();
  }

  public String getAttributeName(int index) {
    return parser.getAttributeName(index);
  }

  public String getAttributeValue(int index) {
    return parser.getAttributeValue(index);
  }
}
