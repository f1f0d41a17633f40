/*
 * Locates a row inside a raw data page by passing the page buffer to Jackcess's TableImpl, which
 * needs the JetFormat of the file's format. jet() looks that format up through DatabaseImpl on
 * every call, and both results are offsets within the page buffer.
 */
package ZennoDex;

import com.healthmarketscience.jackcess.impl.DatabaseImpl;
import com.healthmarketscience.jackcess.impl.JetFormat;
import com.healthmarketscience.jackcess.impl.TableImpl;

/**
 * Where the rows of a data page lie.
 */
public class RowOffsets {

	private static JetFormat jet( FileFormat format ) {
		return DatabaseImpl.getFileFormatDetails( format.jackcess() ).getFormat();
	}

	/** The offset of the row's first byte. */
	public static short getRowStart( PageBuffer page, int row, FileFormat format ) {
		return TableImpl.findRowStart( page.buffer, row, jet( format ) );
	}

	/** The offset after the row's last byte. */
	public static short getRowEnd( PageBuffer page, int row, FileFormat format ) {
		return TableImpl.findRowEnd( page.buffer, row, jet( format ) );
	}
}
