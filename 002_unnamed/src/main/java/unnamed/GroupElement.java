package unnamed;

public class GroupElement extends Canvas2
{
	public GroupItem[] items;
	public int count;
	
	public GroupElement()
	{
		this.count = 1;
		this.items = new GroupItem[1];
		this.items[0] = new GroupItem();
		this.items[0].type = 0;
		this.items[0].mode = 0;
		this.items[0].layer = 1;
		this.items[0].weight = 1;
		this.items[0].fillColor = ColorUtil.packKey(0, 0, 0);
		this.items[0].lineColor = ColorUtil.packKey(255, 255, 255);
	}
	
  boolean resize(int new_size)
  {
  	GroupItem[] newItems;
    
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
          newItems[i].type = 0;
          newItems[i].mode = 0;
          newItems[i].layer = 1;
          newItems[i].weight = 1;
          newItems[i].fillColor = ColorUtil.packKey(0, 0, 0);
          newItems[i].lineColor = ColorUtil.packKey(255, 255, 255);
        }
    }
    items = newItems;
    count = new_size;
    return true;
  }

  int readItems(byte[] buf, int offset, int size) {
		try {
	    if (size < 4 + count * 88)
	    		throw new Exception();
	
	    int itemCount = NumUtil.readInt(buf, offset);
	    offset += 4;
	    resize(itemCount);
	    int index = 0;
	    
	    while (index < itemCount) {    	
	      items[index].lineColor = NumUtil.readColor(buf, 16 + offset);
	      items[index].fillColor = NumUtil.readColor(buf, 12 + offset);
	      items[index].type = (byte) NumUtil.readInt(buf, offset);
	      items[index].weight = NumUtil.readShort(buf, 0x54 + offset);
	      items[index].layer = (byte) NumUtil.readInt(buf, 8 + offset);
	      items[index].mode = (byte) NumUtil.readInt(buf, 4 + offset);
	      if (items[index].type == 7) {
	        items[index].data = new byte[64];
	        System.arraycopy(buf, 20 + offset, items[index].data, 0, 64);
	      }
	      index++;
	      offset += 88;
	    }
	    return 4 + count * 88;
		} catch(Throwable e) {
			throw sneakyThrow(e);
		}
  }

  // 不声明受检异常地重新抛出
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
