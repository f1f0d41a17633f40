/*
 * Applies jackcess ByteUtil helpers to a PageBuffer. The page-number read uses the limited buffer
 * and its position, while the range fills use the full-page view.
 */
package ZennoDex;

import com.healthmarketscience.jackcess.impl.ByteUtil;

/**
 * Byte helpers for pages.
 */
public class PageUtils {

	/** Reads a 3-byte page number at the position, moving past it. */
	public static int readPageNumber( PageBuffer page ) {
		// Three bytes must remain before the limit.
		return ByteUtil.get3ByteInt( page.buffer );
	}

	/** Sets the bytes from start up to end (exclusive) to 0. */
	public static void clearRange( PageBuffer page, int start, int end ) {
		ByteUtil.clearRange( page.page, start, end );
	}

	/** Sets the bytes from start up to end (exclusive) to 0xFF. */
	public static void fillRange( PageBuffer page, int start, int end ) {
		ByteUtil.fillRange( page.page, start, end );
	}
}
