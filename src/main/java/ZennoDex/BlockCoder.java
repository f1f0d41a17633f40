/*
 * Copies each whole block of the data into a scratch buffer, lets the subclass transform it the
 * given number of rounds, and copies it back. A subclass sets initialized and keyScheduled once
 * its key is ready, and process refuses to run until both are true.
 */
package ZennoDex;

/**
 * Runs a block transform over data, one block at a time, in place.
 */
public abstract class BlockCoder {

	/** The block being processed. */
	protected final byte[] block;
	/** What the subclass does with a block, such as encoding or decoding. */
	protected final int mode;
	/** Whether the key schedule is ready. */
	protected boolean keyScheduled;
	/** Whether the coder is ready to process. */
	protected boolean initialized;

	private final byte[] data;
	private final int rounds;
	private final int suffix;

	/**
	 * @param data      The data, changed in place.
	 * @param blockSize The size of a block.
	 * @param keySize   The size of the key in bytes.
	 * @param mode      The mode the subclass reads.
	 * @param rounds    How many times each block is processed.
	 * @param suffix    The number of bytes at the end of the data left as they are.
	 */
	protected BlockCoder( byte[] data, int blockSize, int keySize, int mode, int rounds, int suffix ) {
		this.data = data;
		this.block = new byte[blockSize];
		this.mode = mode;
		this.rounds = rounds;
		this.suffix = suffix;
	}

	/** Processes every whole block before the suffix; a shorter rest stays as it is. */
	public byte[] process() throws Exception {
		if ( !initialized || !keyScheduled ) {
			throw new IllegalStateException( "The coder has no key." );
		}
		// Stops at the last block that fits before the suffix. With 20 bytes, blocks of 8 and a
		// suffix of 2, blocks start at 0 and 8, and bytes 16 to 19 stay as they are.
		for ( int start = 0; start + block.length <= data.length - suffix; start += block.length ) {
			System.arraycopy( data, start, block, 0, block.length );
			// The block buffer carries each round's output into the next round.
			for ( int round = 0; round < rounds; round++ ) {
				processBlock();
			}
			System.arraycopy( block, 0, data, start, block.length );
		}
		return data;
	}

	/** Transforms the block in place. */
	protected abstract void processBlock() throws Exception;
}
