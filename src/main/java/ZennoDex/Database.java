/*
 * Wraps an open Jackcess database and gives its tables, relationships, saved queries and file
 * details in this package's types. Reads go through the public Jackcess API. The read-only check
 * and dropTable reach into its implementation classes, and dropTable deletes the table's catalog
 * rows directly inside one write on the page channel.
 */
package ZennoDex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.healthmarketscience.jackcess.Cursor;
import com.healthmarketscience.jackcess.CursorBuilder;
import com.healthmarketscience.jackcess.Row;
import com.healthmarketscience.jackcess.impl.DatabaseImpl;
import com.healthmarketscience.jackcess.impl.PageChannel;
import com.healthmarketscience.jackcess.impl.TableImpl;
import com.healthmarketscience.jackcess.query.Query;

/**
 * An open Access file.
 */
public class Database {

	private final com.healthmarketscience.jackcess.Database db;

	Database( com.healthmarketscience.jackcess.Database db ) {
		this.db = db;
	}

	/** The Jackcess database. */
	com.healthmarketscience.jackcess.Database jackcess() {
		return db;
	}

	public boolean isReadOnly() {
		// Needs the database to be a Jackcess DatabaseImpl, or the cast throws ClassCastException.
		return ((DatabaseImpl)db).isReadOnly();
	}

	public void close() throws IOException {
		db.close();
	}

	public void flush() throws IOException {
		db.flush();
	}

	public File getFile() {
		return db.getFile();
	}

	public FileFormat getFileFormat() throws IOException {
		// Maps the Jackcess format by enum name; a format with no counterpart here makes valueOf
		// throw IllegalArgumentException.
		return FileFormat.valueOf( db.getFileFormat().name() );
	}

	/**
	 * The tables as {name, owner, "true"/"false" system}; the file keeps no owner name, so the
	 * owner is null. System tables are listed only when asked for.
	 */
	public List<String[]> listTables( boolean includeSystem ) throws IOException {
		List<String[]> tables = new ArrayList<String[]>();
		for ( String name : db.getTableNames() ) {
			// User tables come first, then system tables, each marked in the third entry.
			tables.add( new String[] { name, null, "false" } );
		}
		if ( includeSystem ) {
			for ( String name : db.getSystemTableNames() ) {
				tables.add( new String[] { name, null, "true" } );
			}
		}
		return tables;
	}

	/** The table of that name, any case; system tables only when asked for; null when none. */
	public TableDef getTable( String name, boolean includeSystem ) throws IOException {
		com.healthmarketscience.jackcess.Table table = db.getTable( name );
		if ( table == null && includeSystem ) {
			// A system table is looked up only when no user table matches.
			table = db.getSystemTable( name );
		}
		return table == null ? null : new TableDef( table );
	}

	/** The same lookup as getTable. */
	public TableDef findTable( String name, boolean includeSystem ) throws IOException {
		return getTable( name, includeSystem );
	}

	public List<Relationship> getRelationships() throws IOException {
		return Relationship.wrap( db.getRelationships() );
	}

	/** The relationships the table takes part in, on either side. */
	public List<Relationship> getTableRelationships( TableDef table ) throws IOException {
		return Relationship.wrap( db.getRelationships( table.jackcess() ) );
	}

	/** The saved queries. */
	List<Query> getQueries() throws IOException {
		return db.getQueries();
	}

	/**
	 * Removes a table from the catalog (MSysObjects and MSysACEs). A table that takes part in a
	 * relationship is refused, since the indexes of the other table would point at it. The file
	 * must be reopened before the table is gone for this object.
	 */
	public void dropTable( String name ) throws IOException {
		TableDef table = getTable( name, false );
		if ( table == null ) {
			throw new IOException( "Table with name '" + name + "' does not exist." );
		}
		// The check comes before any writing, so a refused drop changes nothing.
		if ( !getTableRelationships( table ).isEmpty() ) {
			throw new IOException( "Table '" + name + "' takes part in a relationship and cannot be dropped." );
		}
		// The page number of the table's definition is the id matched in both catalog tables.
		int id = ((TableImpl)table.jackcess()).getTableDefPageNumber();
		PageChannel channel = ((DatabaseImpl)db).getPageChannel();
		// startWrite and finishWrite bracket both deletions. The finally ends the write even when
		// a deletion throws, but rows already deleted stay deleted.
		channel.startWrite();
		try {
			deleteRows( "MSysObjects", "Id", id );
			deleteRows( "MSysACEs", "ObjectId", id );
		}
		finally {
			channel.finishWrite();
		}
	}

	private void deleteRows( String systemTable, String column, int id ) throws IOException {
		Cursor cursor = CursorBuilder.createCursor( db.getSystemTable( systemTable ) );
		for ( Row row : cursor ) {
			// Integer.equals matches only an Integer of the same value, so a cell of another type,
			// or null, is kept. Every matching row is deleted, not just the first.
			if ( Integer.valueOf( id ).equals( row.get( column ) ) ) {
				cursor.deleteCurrentRow();
			}
		}
	}
}
