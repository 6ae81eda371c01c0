/*
 * A DataReader whose reads return bytes after StreamUtil's XOR transform. Bulk reads transform
 * only the bytes actually read, and end of stream (-1) is passed through unchanged.
 */
package unnamed;

import java.io.IOException;

/**
 * 在文件系统读取文件时经过异或之后的bytes每个byte都不是实际byte
 */
class XorFileStream extends DataReader
{
	private final Downloader downloader;
	
	public XorFileStream(final Downloader downloader, String pathname,
			int imode, int converter)
	{
		super (pathname, imode, converter);
		this.downloader = downloader;
	}
	
	public int read(byte[] pRead, int iOffset, int iLen) throws IOException
  {
    int iReadResult = super.read(pRead, iOffset, iLen);
    if (iReadResult == -1)
    {
      return iReadResult;
    }
    // Only iReadResult bytes are transformed, so the rest of pRead stays as it was.
    StreamUtil.xorTransform(pRead, iOffset, iReadResult);
    return iReadResult;
  }
  
  public int read() throws IOException
  {
    int iReadResult = super.read();
    if (iReadResult != -1)
    {
      return StreamUtil.xorByte(iReadResult);
    }
    return -1;
  }
}
