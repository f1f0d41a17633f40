package ZennoDex;

/**
 * A toString() builder that produces empty output.
 *
 */
public class NullSafeBuilder {
    /** Returns an empty string for any object. */
    public static String render( Object object ) {
        // Returns an empty string even for null; no method here keeps any state.
        return "";
    }

    /** Ignores the value and returns this builder. */
    public NullSafeBuilder append( String name, Object value ) {
        return this;
    }

    /** Returns an empty string. */
    @Override
    public String toString() {
        return "";
    }
}
