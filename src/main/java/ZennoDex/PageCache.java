/*
 * Wraps a jackcess TempPageHolder, which keeps a single page buffer. Reading the page it holds
 * again reuses that buffer, and allocating a page puts the new page in its place.
 */
package ZennoDex;

import java.io.IOException;

import com.healthmarketscience.jackcess.impl.TempBufferHolder;
import com.healthmarketscience.jackcess.impl.TempPageHolder;

/**
 * Holds the last page read or allocated.
 */
public class PageCache {

	private final TempPageHolder holder;

	private PageCache( TempPageHolder holder ) {
		this.holder = holder;
	}

	public static PageCache create( CacheSupport.ReferenceType type ) {
		// The reference type's name must equal a TempBufferHolder.Type constant, or valueOf throws
		// IllegalArgumentException.
		return new PageCache( TempPageHolder.newHolder( TempBufferHolder.Type.valueOf( type.name() ) ) );
	}

	/** The page, read unless it is the one held; positioned at its start. */
	public PageBuffer getPage( PageChannel channel, int pageNumber ) throws IOException {
		PageBuffer page = new PageBuffer( holder.setPage( channel.channel, pageNumber ) );
		// Resets the position to 0 and the limit to the capacity, whatever the held buffer had
		// before.
		page.buffer.clear();
		return page;
	}

	/** A new page of the file, held as the last page. */
	public PageBuffer allocatePage( PageChannel channel ) throws IOException {
		// Allocation runs inside one write operation of the file, and that operation is finished
		// even when allocation throws.
		channel.channel.startWrite();
		try {
			return new PageBuffer( holder.setNewPage( channel.channel ) );
		}
		finally {
			channel.channel.finishWrite();
		}
	}

	/** The number of the page held. */
	public int getLastPageNumber() {
		return holder.getPageNumber();
	}
}
