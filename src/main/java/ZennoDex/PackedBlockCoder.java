/*
 * Block coder over 8-byte blocks whose key material is prepared once, in the constructor.
 */
package ZennoDex;

class PackedBlockCoder extends BlockCoder {

	private int[] keys = new int[16];
	private byte[] values = new byte[16];
	private int pad = 16;

	PackedBlockCoder(byte[] key,
							   byte[] data,
							   int mode,
							   int rounds,
							   int suffix) {

		super(data, 8, 8, mode, rounds, suffix);


		// prepareKey fills keys and values from the key and returns the pad, replacing the default
		// of 16.
		pad = BlockCoderSupport.prepareKey(key, keys, values);
		
		keyScheduled = true;
		initialized = true;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	protected void processBlock() throws Exception {
		// Modes 3 and 4 decode; every other mode encodes.
		if (mode == 4 || mode == 3)
			BlockCoderSupport.decodeBlock(block, keys, values, pad);
		else
			BlockCoderSupport.encodeBlock(block, keys, values, pad);

	}
			

}
