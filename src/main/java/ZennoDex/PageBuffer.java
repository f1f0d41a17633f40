/*
 * Gives two views of the same bytes. buffer has the position and limit used by relative reads and
 * writes, while page spans the full capacity for access at an index. Because the contents are
 * shared, a write through one view shows in the other.
 */
package ZennoDex;

import java.nio.ByteBuffer;

/**
 * The little-endian bytes of a page, with a position and limit for relative reads and writes;
 * reads and writes at an index reach the whole page.
 */
public class PageBuffer {

	final ByteBuffer buffer;
	/** The same bytes without the limit. */
	final ByteBuffer page;

	PageBuffer( ByteBuffer buffer ) {
		this.buffer = buffer;
		// duplicate shares the contents but not the position, limit or byte order, so the order is
		// copied. clear then lifts page's limit to the capacity, which lets index access reach
		// past buffer's limit.
		page = buffer.duplicate().order( buffer.order() );
		page.clear();
	}

	/** The end of the page's bytes in use: the limit it was given. */
	public int capacity() {
		// Because this is buffer's limit, setLimit changes what capacity reports.
		return buffer.limit();
	}

	public int getPosition() {
		return buffer.position();
	}

	public void setPosition( int position ) {
		buffer.position( position );
	}

	public void setLimit( int limit ) {
		buffer.limit( limit );
	}

	public boolean hasRemaining() {
		return buffer.hasRemaining();
	}

	public byte getByte( int index ) {
		return page.get( index );
	}

	public void putByte( int index, byte value ) {
		page.put( index, value );
	}

	public int getInt( int index ) {
		return page.getInt( index );
	}

	public void putInt( int index, int value ) {
		page.putInt( index, value );
	}

	public byte readByte() {
		return buffer.get();
	}

	public void writeByte( byte value ) {
		buffer.put( value );
	}

	public void writeShort( short value ) {
		buffer.putShort( value );
	}

	public void writeInt( int value ) {
		buffer.putInt( value );
	}
}
