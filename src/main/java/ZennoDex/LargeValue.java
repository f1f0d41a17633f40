/*
 * Lets a value held in parts hand over its whole content at once, and getContent may throw.
 */
package ZennoDex;

/**
 * A value read in parts, such as a long text of another source; its content is the whole.
 */
public interface LargeValue {
	public Object getContent() throws Exception;
}
