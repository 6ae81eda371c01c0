/*
 * Loads a style resource and splits it into StyleEntry records that can be looked up by code. The
 * constructor builds the index from its own file first and then loads the archive. loadArchive
 * checks a 24-byte header for the STYLE tag and parses the record block that follows. findEntry
 * scans the parsed entries in load order.
 */
package unnamed;

import com.MainMidlet;

import java.util.Hashtable;
import java.util.Vector;

/**
 * data file for style
 */
public class StyleArchive {
	
	private Vector entries = new Vector();
	private ArchiveIndex index;
	
	public StyleArchive(String styleArchiveFileLoc, String styleIndexFileLoc){
		index = new ArchiveIndex(styleIndexFileLoc);
		loadArchive(styleArchiveFileLoc,null);
		
	}
	
	public ArchiveIndex getIndex(){
		return index;
	}
	
	public boolean loadArchive( String resId, Hashtable params )
	{
		try{
			int i=0;
			StyleHeader charBuffer = new StyleHeader();
			
			byte bytArray[] = MainMidlet.loadBytes( resId );
			// Header layout: eight 16-bit chars at offsets 0 to 14, then an int at 16 used as the
			// record-block length and an int at 20.
			byte tmpArr[] = new byte[24]; 
			System.arraycopy( bytArray, 0, tmpArr, 0, 24 );
			i += 24;
			for(int j=0;j<8;j++){
				charBuffer.chars[j] = (char)BlockCodec.readShortLE(tmpArr,j*2);
			}
			charBuffer.start = BlockCodec.readIntLE(tmpArr,16);
			charBuffer.end   = BlockCodec.readIntLE(tmpArr,20);
			
			// a style package...
			if( 'S' != charBuffer.chars[0]
			 || 'T' != charBuffer.chars[1]
			 || 'Y' != charBuffer.chars[2]
			 || 'L' != charBuffer.chars[3]
			 || 'E' != charBuffer.chars[4] )
			{
				return false;
			}
			
			// The start value is taken as the byte length of the records that follow the header,
			// at offsets 24 to 24+start-1.
			byte tmpRecords[] = new byte[(int)charBuffer.start];
			System.arraycopy( bytArray, i, tmpRecords, 0, (int)charBuffer.start );
			
			int offset = 0;
			int size = charBuffer.start;
			int hSize = 0;
			
			byte[] records = tmpRecords;
			// Entries are cleared only after the tag check passes, so a rejected file leaves the
			// previously loaded entries in place.
			clearEntries();
			
			// Each parseRecords call returns the bytes it consumed, and the next offset is start
			// minus the remaining size. For example, with start 100 and a first entry of 40 bytes,
			// size becomes 60 and the next entry begins at offset 40.
			while( size != 0 )
			{
				hSize = size;
				offset = charBuffer.start-size;
				StyleEntry entry = new StyleEntry(this);
				size -= entry.parseRecords( records, offset, hSize );
				entries.addElement( entry );
			}
			
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	public StyleEntry findEntry( int code )
	{
		StyleEntry tmp = null;
		for( int i = 0 ; i < entries.size() ; ++i ) {
			tmp = (StyleEntry)entries.elementAt(i);
			// Matches on the entry header's count field; the first match wins, and the method
			// returns null when nothing matches.
			if( code == tmp.header.count ) {
				return tmp;
			}
		}
		return null;
	}
	
	public void clearEntries()
	{
		entries.removeAllElements();
	}
}
