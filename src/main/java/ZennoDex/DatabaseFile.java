/*
 * Captures an open database's file format and wraps its Jackcess page channel in this package's
 * PageChannel, both once at construction.
 */
package ZennoDex;

import java.io.IOException;

import com.healthmarketscience.jackcess.impl.DatabaseImpl;

/**
 * The page-level view of an open Access file.
 */
public class DatabaseFile {

	private final FileFormat format;
	private final PageChannel channel;

	public DatabaseFile( Database database ) throws IOException {
		format = database.getFileFormat();
		// The cast needs the Jackcess database to be a DatabaseImpl.
		channel = new PageChannel( ((DatabaseImpl)database.jackcess()).getPageChannel() );
	}

	public FileFormat getFormat() {
		return format;
	}

	public PageChannel getPageChannel() {
		return channel;
	}
}
