package ZennoDex;

import java.util.BitSet;

/**
 * The bits of the pages a usage map holds.
 */
public class PageBitSet extends BitSet {
}
