/*
 * Parses an HTTP response header block from a byte stream into a table of names and values. parse
 * pulls lines through readLine, which uses readRawLine to collect bytes up to and including the
 * newline, then strips LF or CRLF and decodes the rest with StringUtil. Each parse first clears
 * the table, the value buffer and the byte count, so one instance can be reused, but earlier
 * results are lost. getHeader looks names up exactly as they were received, after trimming.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class HttpHeaders {

  private Hashtable headers = new Hashtable(8);

  private StringBuffer valueBuffer = new StringBuffer();

  private int bytesRead = 0;

  public boolean parse(InputStream is, String encoding)
          throws IOException {
    String headerName = null;
    this.valueBuffer.delete(0, this.valueBuffer.length());
    this.bytesRead = 0;
    this.headers.clear();
    String header = null;
    // Stops at end of stream or at the first blank or whitespace-only line, which ends the header
    // block.
    while ((header = this.readLine(is, encoding)) != null && header.trim().length() >= 1) {
      // continuation lines start with whitespace and extend the previous value
      if (header.charAt(0) == ' ' || header.charAt(0) == '\t') {
        this.valueBuffer.append(' ');
        this.valueBuffer.append(header.trim());
        continue;
      }
      // A new header line stores the value gathered for the previous name, so any folded
      // continuation text is included first.
      if (headerName != null) {
        this.headers.put(headerName, this.valueBuffer.toString());
      }
      int lastIndex = header.indexOf(":");
      if (lastIndex < 0) {
        // A line without a colon is kept only if it starts with HTTP, such as the status line
        // "HTTP/1.1 200 OK", stored under "code".
        if ("HTTP".equals(header.substring(0, 4))) {
          this.headers.put("code", header);
        }
      } else {
        headerName = header.substring(0, lastIndex).trim();
        this.valueBuffer.delete(0, this.valueBuffer.length());
        this.valueBuffer.append(header.substring(lastIndex + 1).trim());
      }
    }
    // The last header has no following line to commit it, so it is stored here.
    if (headerName != null) {
      this.headers.put(headerName, this.valueBuffer.toString());
    }
    // Returns false when nothing was stored, for example when the stream is already at its end.
    return this.headers.size() >= 1;
  }

  public String readLine(InputStream is, String encoding)
          throws IOException {
    byte[] byteArray = this.readRawLine(is);
    if (byteArray == null) {
      return null;
    }
    int length = byteArray.length;
    int ignored = 0;
    if (length > 0 && byteArray[length - 1] == '\n') {
      length--;
      ignored++;
      if (length > 0 && byteArray[length - 1] == '\r') {
        length--;
        ignored++;
      }
    }
    String str = StringUtil.decode(byteArray, 0, length, encoding);
    Object str2 = null;
    return str;
  }

  private byte[] readRawLine(InputStream is)
          throws IOException {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    int i = 0;
    while ((i = is.read()) >= 0) {
      byteArrayOutputStream.write(i);
      if (i == '\n') {
        break;
      }
    }
    // Null only when the stream ended before any byte was read; a final line without a newline is
    // still returned.
    if (byteArrayOutputStream.size() == 0) {
      return null;
    }
    // Counts raw bytes, including the line terminators.
    this.bytesRead += byteArrayOutputStream.size();
    byte[] byteArray;
    byteArray = byteArrayOutputStream.toByteArray();
    byteArrayOutputStream.close();
    Object localObject = null;
    return byteArray;

  }

  public String getHeader(String headerName) {
    return (String) this.headers.get(headerName);
  }

}
