/*
 * Reads a SortKey and then a 1024-byte UTF-16 name; if the key read throws an IOException, it is
 * printed and the name is not read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class Zone
{
	public SortKey key;
	public String name;
	
	public void read(DataInputStream stream)
	{
		try
		{
			key = new SortKey();
			key.read(stream);
			name = StringUtil.readString(stream, 1024);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
