/*
 * Adapts the jackcess page channel to PageBuffer by passing along its limited buffer view.
 * PageCache reaches the inner channel directly through the package-private field.
 */
package ZennoDex;

import java.io.IOException;

/**
 * Reads and writes the pages of a file; each write runs as one write operation of the file.
 */
public class PageChannel {

	final com.healthmarketscience.jackcess.impl.PageChannel channel;

	PageChannel( com.healthmarketscience.jackcess.impl.PageChannel channel ) {
		this.channel = channel;
	}

	/** A buffer of one page. */
	public PageBuffer createPageBuffer() {
		return new PageBuffer( channel.createPageBuffer() );
	}

	public void readPage( PageBuffer page, int pageNumber ) throws IOException {
		channel.readPage( page.buffer, pageNumber );
	}

	public void writePage( PageBuffer page, int pageNumber ) throws IOException {
		// A whole-page write is a row write from offset 0.
		writePageRow( page, pageNumber, (short)0 );
	}

	/** Writes the page from the offset up to the buffer's limit. */
	public void writePageRow( PageBuffer page, int pageNumber, short offset ) throws IOException {
		// finishWrite is in a finally block, so the write operation is closed even when writing
		// throws.
		channel.startWrite();
		try {
			channel.writePage( page.buffer, pageNumber, offset );
		}
		finally {
			channel.finishWrite();
		}
	}
}
