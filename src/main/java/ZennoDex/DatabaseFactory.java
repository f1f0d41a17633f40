/*
 * Opens or creates an Access file through a Jackcess DatabaseBuilder and wraps the result in a
 * Database.
 */
package ZennoDex;

import java.io.File;
import java.io.IOException;

import com.healthmarketscience.jackcess.DatabaseBuilder;

/**
 * Opens and creates Access files.
 */
public class DatabaseFactory {

	/**
	 * Opens a file; any failure is a DatabaseOpenException.
	 *
	 * @param readOnly Whether to open it for reading only.
	 */
	public static Database open( LogSink sink, File file, boolean readOnly ) throws DatabaseOpenException {
		try {
			return new Database( new DatabaseBuilder( file ).setReadOnly( readOnly ).open() );
		}
		catch ( IOException | RuntimeException ex ) {
			// I/O and runtime failures alike become one DatabaseOpenException. Its message names
			// the file and the cause's message, and the cause is attached.
			throw new DatabaseOpenException( "Could not open database file " + file + ": " + Strings.errorMessage( ex ), ex );
		}
	}

	/** Creates a new, empty file in the format, replacing any file of that name. */
	public static Database create( LogSink sink, FileFormat format, File file ) throws IOException {
		sink.log( 2, "Creating " + file + " as " + format );
		// Unlike open, create lets failures pass through as they are.
		return new Database( new DatabaseBuilder( file ).setFileFormat( format.jackcess() ).create() );
	}
}
