package ZennoDex;

/**
 * Interprets paths that contain wild cards and does the appropriate conversion.
 *
 * 
 */
class WildcardPathAdapter
        extends PathAdapter {
    /**
     * Null until prepare runs and again after resetMatches(true); findMatch, getMatchCount and
     * getMatchGroup assume it is set.
     */
    private PatternMatcher pathMatcher;

    private int mode;

    /**
     * Create the instance with the specified results and auxiliary column attributes.
     *
     * @param jdbcDataResults The results containing the path.
     * @param pathColumn      The column index of the path.
     * @param pathTableInfo          The table information.
     * @throws Exception If there is an error initializing the class.
     */
    public WildcardPathAdapter( ResultTable jdbcDataResults, int pathColumn, TableInfo pathTableInfo )
            throws Exception {
        super( jdbcDataResults, pathColumn, pathTableInfo );

        mode = PathOptions.getConversionMode( pathTableInfo );
    }

    /** @return Whether the conversion applies to the first component of the path. */
    private boolean appliesToFirst() {
        // Mode 0 applies both lookups, 1 only the first, 2 only the second; any other value
        // disables both.
        return mode == 1 || mode == 0;
    }

    /** @return Whether the conversion applies to the second component of the path. */
    private boolean appliesToSecond() {
        return mode == 2 || mode == 0;
    }

    /**
     * Returns the substitution value for the component path.
     *
     * @param component the component path part to substitute.
     * @return The substitution for the component value.
     */
    private String lookupMapping( String component ) {

        // The first rule whose pattern matches wins; null when none does.
        for ( int i = 0; i < pathMatcher.getRuleCount(); i++ ) {

            if ( Strings.matches( component, pathMatcher.getPattern( i ) ) )
                return pathMatcher.getReplacement( i );
        }

        return null;
    }

    /** {@inheritDoc} */
    @Override
    protected String normalizeMapping( String mapping ) {
        if ( Strings.isEmpty( mapping ) ) {
            // An empty mapping defaults to two wildcard components.
            mapping = "/*/*";
        }
        return mapping;
    }

    /** {@inheritDoc} */
    @Override
    protected void resetMatches( boolean cache )
            throws Exception {
        // Drop the matcher so that a new one is built.
        if ( cache ) {
            // With cache false the current matcher stays.
            pathMatcher = null;
        }
    }

    /** {@inheritDoc} */
    @Override
    protected boolean isMatch( String path, int matchValue ) {
        if ( pathMatcher == null ) {
            return false;
        }

        return pathMatcher.matches( buildPath( path, matchValue, true ) );
    }

    /** {@inheritDoc} */
    @Override
    protected String findMatch( String currentElement )
            throws Exception {
        return pathMatcher.matches( currentElement ) ? pathMatcher.getMatch() : null;
    }

    /** {@inheritDoc} */
    @Override
    protected int getMatchCount() {
        return pathMatcher.getMatchCount();
    }

    /** {@inheritDoc} */
    @Override
    protected String getMatchGroup( int index ) {
        return pathMatcher.getMatchGroup( index );
    }

    /** {@inheritDoc} */
    @Override
    protected boolean[] prepare( String matchValue, String resultStr ) {
        // Every prepare builds a fresh matcher for the new match value.
        pathMatcher = new PatternMatcher();
        pathMatcher.setExact( true );
        pathMatcher.setPattern( matchValue );
        pathMatcher.compile();

        // resetBase is false only when the trimmed result ends with "]"; the second flag is always
        // false.
        boolean resetBase = !resultStr.trim().endsWith( "]" );
        return new boolean[]{ resetBase, false };
    }

    /** {@inheritDoc} */
    @Override
    protected String mapPath( String path ) {
        if ( pathMatcher == null ) {
            return null;
        }

        String mapping = null;

        if ( appliesToFirst() ) {
            mapping = lookupMapping( path );
        }

        // The second lookup runs only when the first gave nothing or was skipped.
        if ( Strings.isEmpty( mapping ) && appliesToSecond() ) {
            mapping = super.mapPath( path );
        }

        return mapping;
    }
}
