/*
 * Exposes the page size and usage-map offsets of each Access format, copied from Jackcess's
 * JetFormat when each constant is created.
 */
package ZennoDex;

import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.impl.DatabaseImpl;
import com.healthmarketscience.jackcess.impl.JetFormat;

/**
 * The Access file formats, with the page layout constants of each.
 */
public enum FileFormat {
	/**
	 * Each constant's name must also be a Jackcess Database.FileFormat name; otherwise valueOf
	 * throws IllegalArgumentException and the enum fails to initialize.
	 */
	V1997, GENERIC_JET4, V2000, V2003, V2007, V2010, V2016, V2019, MSISAM;

	/** The size of a page. */
	public final int pageSize;
	/** Where the map starts in a usage map row, after its type byte. */
	public final int usageMapStartOffset;
	/** Where the page numbers of the map pages start in a reference map row. */
	public final int reverseMapPagesOffset;
	/** Where the bits start on a map page. */
	public final int reverseMapBitsOffset;

	FileFormat() {
		// This runs once per constant during class initialization, so the values are fixed from
		// then on.
		JetFormat format = DatabaseImpl.getFileFormatDetails( jackcess() ).getFormat();
		pageSize = format.PAGE_SIZE;
		usageMapStartOffset = format.OFFSET_USAGE_MAP_START;
		reverseMapPagesOffset = format.OFFSET_REFERENCE_MAP_PAGE_NUMBERS;
		reverseMapBitsOffset = format.OFFSET_USAGE_MAP_PAGE_DATA;
	}

	/** The same format in Jackcess. */
	Database.FileFormat jackcess() {
		return Database.FileFormat.valueOf( name() );
	}
}
