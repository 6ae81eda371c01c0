package unnamed;

/**
 * A page that is not well-formed xml (unchecked, so the parsing code need not declare it).
 */
public class XmlException extends RuntimeException {

  public XmlException(String message) {
    super(message);
  }
}
