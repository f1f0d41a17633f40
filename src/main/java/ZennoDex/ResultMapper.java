/*
 * Converts one column value into another object using its column metadata.
 */
package ZennoDex;

import java.io.IOException;

public interface ResultMapper {
	public Object map(ColumnMeta colMeta, Object value) throws IOException;
}
