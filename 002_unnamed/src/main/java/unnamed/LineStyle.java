/*
 * A list of GroupItem entries read from a binary block. resize keeps existing entries and fills
 * new slots with defaults matching the constructor. parse reads the entry count, resizes to it and
 * decodes fixed 88-byte records.
 */
package unnamed;

public class LineStyle extends StyleElement
{
	public GroupItem[] items;
	public int count;
	
	public LineStyle()
	{
		this.count = 1;
		this.items = new GroupItem[1];
		this.items[0] = new GroupItem();
		this.items[0].style = 0;
		this.items[0].state = 0;
		this.items[0].layer = 1;
		this.items[0].offset = 1;
		this.items[0].fillColor = NumUtil.packKey(0, 0, 0);
		this.items[0].penColor = NumUtil.packKey(255, 255, 255);
	}
	
  boolean resize(int new_size)
  {
  	GroupItem[] newItems;
    
    // A size of zero or less is rejected and leaves items unchanged.
    if (new_size <= 0) {
      return false;
    }
    if (new_size == count) {
      return true;
    }
    newItems = new GroupItem[new_size];
    if (new_size < count) {
        System.arraycopy(items, 0, newItems, 0, new_size);
    }
    else {
        System.arraycopy(items, 0, newItems, 0, count);
        for (int i = this.count; i < new_size; i++) {
          newItems[i] = new GroupItem();
          newItems[i].style = 0;
          newItems[i].state = 0;
          newItems[i].layer = 1;
          newItems[i].offset = 1;
          newItems[i].fillColor = NumUtil.packKey(0, 0, 0);
          newItems[i].penColor = NumUtil.packKey(255, 255, 255);
        }
    }
    items = newItems;
    count = new_size;
    return true;
  }

  int parse(byte[] buf, int offset, int size) {
		try {
	    // Layout is an int LE count, then 88-byte records: style at 0, state at 4, layer at 8,
	    // fill color at 12, pen color at 16, a 64-byte pattern at 20 and the offset short at 84.
	    int itemCount = BlockCodec.readIntLE(buf, offset);
	    offset += 4;
	    resize(itemCount);
	    if (size < 4 + count * 88)
	    		throw new Exception();
	
	    int index = 0;
	    
	    while (index < itemCount) {    	
	      items[index].penColor = BlockCodec.readColor(buf, 16 + offset);
	      items[index].fillColor = BlockCodec.readColor(buf, 12 + offset);
	      items[index].style = (byte) BlockCodec.readIntLE(buf, offset);
	      items[index].offset = BlockCodec.readShortLE(buf, 0x54 + offset);
	      items[index].layer = (byte) BlockCodec.readIntLE(buf, 8 + offset);
	      items[index].state = (byte) BlockCodec.readIntLE(buf, 4 + offset);
	      // The pattern is copied only for style 7; other styles leave pattern unset.
	      if (items[index].style == 7) {
	        items[index].pattern = new byte[64];
	        System.arraycopy(buf, 20 + offset, items[index].pattern, 0, 64);
	      }
	      index++;
	      offset += 88;
	    }
	    // Returns the bytes consumed; 2 records give 180.
	    return 4 + count * 88;
		} catch(Throwable e) {
			// Any failure, including the size check, is rethrown unchecked through sneakyThrow.
			throw sneakyThrow(e);
		}
  }

  // 不声明受检异常地重新抛出
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
