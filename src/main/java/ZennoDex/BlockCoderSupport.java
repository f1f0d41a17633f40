/*
 * Turns a key into per-round keys and rotation amounts. Blocks of 8 bytes then go through a
 * Feistel network, with a whitening byte XORed into every byte before and after. Encoding and
 * decoding must get the same keys, values and pad from prepareKey; keys.length sets the number of
 * rounds.
 */
package ZennoDex;

/**
 * A keyed, reversible transform of 8-byte blocks: a 16-round Feistel network whose round keys
 * and rotations come from the key.
 */
public class BlockCoderSupport {

	/**
	 * Derives the round keys and rotations from the key.
	 *
	 * @return The whitening byte that frames each block.
	 */
	public static int prepareKey( byte[] key, int[] keys, byte[] values ) {
		int hash = 0x811C9DC5;
		// The hash carries over from round to round, so each round key depends on the whole key
		// and on every earlier round. The top five bits, made odd, give a rotation from 1 to 31.
		for ( int i = 0; i < keys.length; i++ ) {
			for ( byte b : key ) {
				hash = (hash ^ (b & 0xFF) ^ i) * 0x01000193;
			}
			keys[i] = hash;
			values[i] = (byte)((hash >>> 27) | 1);
		}
		return (hash >>> 8) & 0xFF;
	}

	private static int round( int half, int key, byte rotation ) {
		// The round function need not be invertible, because decoding only recomputes it on the
		// half that encoding left unchanged.
		return Integer.rotateLeft( half ^ key, rotation ) + key;
	}

	private static int half( byte[] block, int start ) {
		return (block[start] & 0xFF) << 24 | (block[start + 1] & 0xFF) << 16 | (block[start + 2] & 0xFF) << 8 | block[start + 3] & 0xFF;
	}

	private static void whiten( byte[] block, int pad ) {
		for ( int i = 0; i < 8; i++ ) {
			block[i] ^= pad;
		}
	}

	private static void store( byte[] block, int left, int right, int pad ) {
		for ( int i = 0; i < 4; i++ ) {
			block[i] = (byte)(left >>> (24 - 8 * i));
			block[i + 4] = (byte)(right >>> (24 - 8 * i));
		}
		whiten( block, pad );
	}

	/** Encodes the block in place. */
	public static void encodeBlock( byte[] block, int[] keys, byte[] values, int pad ) {
		whiten( block, pad );
		int left = half( block, 0 );
		int right = half( block, 4 );
		for ( int i = 0; i < keys.length; i++ ) {
			int next = left ^ round( right, keys[i], values[i] );
			left = right;
			right = next;
		}
		store( block, left, right, pad );
	}

	/** Decodes a block that encodeBlock encoded with the same key. */
	public static void decodeBlock( byte[] block, int[] keys, byte[] values, int pad ) {
		whiten( block, pad );
		int left = half( block, 0 );
		int right = half( block, 4 );
		// Runs the rounds backwards. Encoding left left' = right and right' = left ^ F(right), so
		// this recovers left as right' ^ F(left') and restores left' as right.
		for ( int i = keys.length - 1; i >= 0; i-- ) {
			int previous = right ^ round( left, keys[i], values[i] );
			right = left;
			left = previous;
		}
		store( block, left, right, pad );
	}
}
