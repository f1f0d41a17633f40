/*
 * Exercises the page-usage maps of a table in a file built with Jackcess, checking each map
 * against Jackcess's own reading of the same bytes. setUp writes the file once through Jackcess
 * and then reopens it through DatabaseFile, so every test starts from the same on-disk maps. map()
 * and reopenedAgrees() reread the table-definition page on every call, so each check works from a
 * freshly opened map that shows what earlier writes left on disk. pages() drains a PageIterator in
 * either direction. The last two tests cover PackedBlockCoder and BitFieldRecord on their own.
 */
package ZennoDex;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.TableBuilder;
import com.healthmarketscience.jackcess.impl.DatabaseImpl;
import com.healthmarketscience.jackcess.impl.TableImpl;

public class PagesTest {

	private static final int OWNED = 55;
	private static final int INLINE = 59;
	/**
	 * (4096 - 4) * 8 = 32736; tests use multiples of it to aim at page numbers in the third and
	 * fourth stretches of 32736 pages.
	 */
	private static final int BITS_PER_PAGE = (4096 - 4) * 8;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private DatabaseFile file;
	private Table big;

	@Before
	public void setUp() throws Exception {
		File path = new File( folder.getRoot(), "pages.mdb" );
		try ( com.healthmarketscience.jackcess.Database db = DatabaseBuilder.create( com.healthmarketscience.jackcess.Database.FileFormat.V2003, path ) ) {
			Table table = new TableBuilder( "Big" ).addColumn( new ColumnBuilder( "Text", DataType.TEXT ) ).toTable( db );
			// Forty rows of 255 non-ASCII characters fill more than two data pages, which
			// ownedPagesAgreeWithJackcess relies on.
			char[] text = new char[255];
			Arrays.fill( text, '\u4e00' );
			for ( int i = 0; i < 40; i++ ) {
				table.addRow( new String( text ) );
			}
		}
		// The file is reopened only after the Jackcess handle above is closed, so all rows are on
		// disk; big is the Jackcess view of this second opening and supplies the table-definition
		// page number and a reference reader.
		Database db = DatabaseFactory.open( null, path, false );
		big = db.jackcess().getTable( "Big" );
		file = new DatabaseFile( db );
	}

	/**
	 * Reads the table-definition page and positions at the map reference at offset. With addPage
	 * false the map is opened from that reference. With true, the reference's leading row byte and
	 * the page number after it are read by hand and passed to create with true, which gives a map
	 * that accepts addPage and removePageQuietly but throws UnsupportedOperationException from
	 * contains.
	 */
	private UsageMap map( int offset, boolean addPage ) throws IOException {
		PageBuffer tdef = file.getPageChannel().createPageBuffer();
		file.getPageChannel().readPage( tdef, ((TableImpl)big).getTableDefPageNumber() );
		tdef.setPosition( offset );
		if ( !addPage ) {
			return UsageMap.open( file, tdef );
		}
		byte row = tdef.readByte();
		return UsageMap.create( file, PageUtils.readPageNumber( tdef ), row, true );
	}

	/** Reopens the map at the offset and checks its range and pages against Jackcess's reading. */
	private UsageMap reopenedAgrees( int offset ) throws IOException {
		DatabaseImpl db = (DatabaseImpl)big.getDatabase();
		ByteBuffer tdef = db.getPageChannel().createPageBuffer();
		db.getPageChannel().readPage( tdef, ((TableImpl)big).getTableDefPageNumber() );
		tdef.position( offset );
		String expected = com.healthmarketscience.jackcess.impl.UsageMap.read( db, tdef ).toString();
		UsageMap reopened = map( offset, false );
		// Spaces are stripped from our output only, and both strings are compared from the first
		// '[' so the differing class names in front are ignored.
		String actual = reopened.toString().replace( " ", "" );
		assertEquals( expected.substring( expected.indexOf( '[' ) ), actual.substring( actual.indexOf( '[' ) ) );
		return reopened;
	}

	/**
	 * Collects pages until the iterator returns a negative value, its end marker; startReverse
	 * must come first so that prev begins at the last page.
	 */
	private static List<Integer> pages( UsageMap map, boolean forward ) {
		UsageMap.PageIterator iterator = map.iterator();
		List<Integer> pages = new ArrayList<Integer>();
		if ( !forward ) {
			iterator.startReverse();
		}
		for ( int page = forward ? iterator.next() : iterator.prev(); page >= 0; page = forward ? iterator.next() : iterator.prev() ) {
			pages.add( page );
		}
		return pages;
	}

	/**
	 * Passes only if addPage throws an IOException whose message contains the text; a quiet
	 * success fails the test.
	 */
	private static void assertFails( UsageMap map, int page, String message ) {
		try {
			map.addPage( page );
			fail();
		}
		catch ( IOException ex ) {
			assertTrue( ex.getMessage(), ex.getMessage().contains( message ) );
		}
	}

	@Test
	public void ownedPagesAgreeWithJackcess() throws Exception {
		UsageMap owned = reopenedAgrees( OWNED );
		List<Integer> expected = pages( owned, true );
		// The owned map must list at least three pages, contain the second and not contain the
		// page just before the first.
		assertTrue( expected.size() > 2 && owned.contains( expected.get( 1 ) ) && !owned.contains( expected.get( 0 ) - 1 ) );
		// The range bound 556512 equals 17 × 32736, and pageNumbers must show at least one run
		// printed as low-high.
		assertTrue( owned.toString(), owned.toString().matches( "BitMapper\\[range=\\(0-556512\\), pageNumbers=\\[.*\\d+-\\d+.*\\]\\]" ) );
		assertTrue( reopenedAgrees( INLINE ).toString().contains( "(0-512)" ) );
	}

	@Test
	public void inlineMapAddsRemovesAndSwitchesToReverse() throws Exception {
		UsageMap inline = map( INLINE, false );
		List<Integer> before = pages( inline, true );
		inline.addPage( 300 );
		assertTrue( reopenedAgrees( INLINE ).contains( 300 ) );
		// A second add of 300 is refused with "already added".
		assertFails( inline, 300, "already added" );
		// Removing an absent page is silent, so the second call must not throw; a fresh open then
		// confirms that the removal reached disk.
		inline.removePageQuietly( 300 );
		inline.removePageQuietly( 300 );
		assertFalse( map( INLINE, false ).contains( 300 ) );
		// 700 lies beyond the inline range of 0-512; the map keeps its earlier pages, lists 700
		// last, and afterwards prints as a BitMapper.
		inline.addPage( 700 );
		List<Integer> after = new ArrayList<Integer>( before );
		after.add( 700 );
		assertEquals( after, pages( reopenedAgrees( INLINE ), true ) );
		assertTrue( inline.toString().startsWith( "BitMapper" ) );
	}

	@Test
	public void reverseMapAllocatesMapPages() throws Exception {
		// 2 × 32736 + 7 = 65479.
		int page = 2 * BITS_PER_PAGE + 7;
		map( OWNED, false ).addPage( page );
		assertTrue( reopenedAgrees( OWNED ).contains( page ) );
		PageBuffer tdef = file.getPageChannel().createPageBuffer();
		file.getPageChannel().readPage( tdef, ((TableImpl)big).getTableDefPageNumber() );
		tdef.setPosition( OWNED );
		int row = tdef.readByte();
		PageBuffer rowPage = file.getPageChannel().createPageBuffer();
		file.getPageChannel().readPage( rowPage, PageUtils.readPageNumber( tdef ) );
		// Skips a one-byte lead at the row start and two 4-byte entries to read the third entry,
		// the one for the stretch 65472 to 98207 that contains 65479.
		int mapPage = rowPage.getInt( RowOffsets.getRowStart( rowPage, row, file.getFormat() ) + 1 + 2 * 4 );
		file.getPageChannel().readPage( rowPage, mapPage );
		assertEquals( 5, rowPage.getByte( 0 ) );
	}

	@Test
	public void mappersOpenedToAddPages() throws Exception {
		// Opened through create, this map only supports adding and removing.
		UsageMap block = map( INLINE, true );
		try {
			block.contains( 1 );
			fail();
		}
		catch ( UnsupportedOperationException expected ) {
		}
		block.addPage( 9000 );
		block.removePageQuietly( 3000 );
		// The reopened inline map splits into two runs around the removed page 3000.
		assertTrue( block.toString(), reopenedAgrees( INLINE ).toString().endsWith( "pageNumbers=[2744-2999, 3001-3255]]" ) );
		// 3 × 32736 + 10 = 98218.
		int page = 3 * BITS_PER_PAGE + 10;
		map( OWNED, true ).removePageQuietly( page );
		UsageMap reopened = reopenedAgrees( OWNED );
		assertFalse( reopened.contains( page ) );
		// Only that one page is cleared: its neighbours and 130943 (4 × 32736 − 1), the last page
		// of the same stretch, still read as present.
		assertTrue( reopened.contains( page - 1 ) && reopened.contains( page + 1 ) && reopened.contains( 4 * BITS_PER_PAGE - 1 ) );
	}

	@Test
	public void iteratorWalksBothWaysAndFollowsChanges() throws Exception {
		UsageMap inline = map( INLINE, false );
		for ( int page : new int[] { 100, 101, 102, 110 } ) {
			inline.addPage( page );
		}
		List<Integer> forward = pages( inline, true );
		List<Integer> reverse = pages( inline, false );
		// Reversing the backward walk must reproduce the forward one.
		java.util.Collections.reverse( reverse );
		assertEquals( forward, reverse );
		// Consecutive pages print as one run, and a lone page prints on its own.
		assertTrue( inline.toString().contains( "100-102, 110" ) );
		UsageMap.PageIterator iterator = inline.iterator();
		// Parks the iterator on 110.
		while ( iterator.next() != 110 ) {
		}
		// 105 lies behind the cursor and is skipped; 120 lies ahead and is returned next.
		inline.addPage( 105 );
		inline.addPage( 120 );
		assertEquals( 120, iterator.next() );
		assertEquals( UsageMap.PageIterator.IDX_LAST, iterator.next() );
		// Even after the end marker has been returned, a later add of 130 is picked up by the same
		// iterator.
		inline.addPage( 130 );
		assertEquals( 130, iterator.next() );
	}

	@Test
	public void packedBlockCoderRoundTrips() throws Exception {
		byte[] original = "twenty bytes of data".getBytes( "UTF-8" );
		byte[] key = { 1, 2, 3, 4, 5, 6, 7, 8 };
		// Clones keep original and encoded intact whether or not process works in place.
		byte[] encoded = new PackedBlockCoder( key, original.clone(), 1, 2, 0 ).process();
		// Twenty bytes make one full 16-byte block plus a 4-byte tail; the block changes while the
		// tail comes through unchanged.
		assertFalse( Arrays.equals( Arrays.copyOf( original, 16 ), Arrays.copyOf( encoded, 16 ) ) );
		assertArrayEquals( Arrays.copyOfRange( original, 16, 20 ), Arrays.copyOfRange( encoded, 16, 20 ) );
		// The same key with the fourth argument 3 restores the input; a different key with 4 does
		// not.
		assertArrayEquals( original, new PackedBlockCoder( key, encoded.clone(), 3, 2, 0 ).process() );
		assertFalse( Arrays.equals( original, new PackedBlockCoder( new byte[] { 9 }, encoded.clone(), 4, 2, 0 ).process() ) );
	}

	@Test
	public void bitFieldRecordSlots() {
		BitFieldRecord record = new BitFieldRecord();
		assertEquals( 192, record.getField4() );
		assertEquals( 38, record.getField1() );
		assertFalse( record.isFlag0() );
		record.setField0( 5 );
		record.setFlag8( true );
		assertTrue( record.isFlag0() && record.getFlag8() && !record.isFlag2() );
		assertEquals( 5, record.getField0() );
	}
}
