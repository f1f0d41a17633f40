package ZennoDex;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * SQL Server dialect: identifiers are bracket-delimited, LIMIT is emulated with ROW_NUMBER(),
 * MERGE is supported and booleans are carried as integers.
 */
class SqlServerDialect
    extends SqlDialect
{
    /** The type mapper used for the dialect. */
    private final static TypeMapper typeMapper =
		new SqlServerTypeMapper();

    /** The remarks for the maximum date allowed in MS SQL Server. */
    public static Timestamp maxDate;

    /** The remarks for the minimum date allowed in MS SQL Server. */
    public static Timestamp minDate;

    /**
     * Static constructor for the class
     */
    static {
        // Initialize min/max date
        try
        {
            // Both bounds are parsed in the JVM's default time zone. If parsing fails, the
            // exception is swallowed and the bounds stay null.
            SimpleDateFormat format =
                new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            maxDate = new Timestamp(format.parse("9999/12/31 23:59:59").getTime());
            // This lower bound matches the earliest value of SQL Server's datetime type.
            minDate = new Timestamp(format.parse("1753/1/1 00:00:00").getTime());
        }
        catch (Exception ex) { }
    }

    /**
     * Construct the SQLServerDialect class.
     */
    public SqlServerDialect()
    {
        super();
    }

    @Override
	public TypeMapper getTypeMapper()
    {
        return typeMapper;
    }

    @Override
	public String getDriverClassName()
    {
        return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
    }

    @Override
	public boolean supportsLimit()
    {
        // Paging is emulated in formatSelect with ROW_NUMBER(), so callers must not emit LIMIT
        // themselves.
        return false;
    }

    @Override
	public boolean supportsMerge()
    {
        return true;
    }

    @Override
	public boolean supportsBoolean()
    {
        return false;
    }

    @Override
	public String getIdentifierFormat()
    {
        // Used by delimitIdentifier through String.format, so the name replaces the single %s.
        return "[%s]";
    }

    /**
     * Get brand new SQL Server dialect.
     *
     * @return  The brand new dialect.
     */
    @Override
	protected SqlDialect newInstance()
    {
        return new SqlServerDialect();
    }

    /**
     * SQL Server has no boolean type; booleans are mapped to integers.
     *
     * @param   sqlType     The data type from which to convert.
     *
     * @return  The suggested output data type.
     */
    @Override
	public int mapSqlType(int sqlType)
    {
        // Only BOOLEAN is remapped; every other type passes through unchanged.
        switch (sqlType)
        {
            case Types.BOOLEAN:
                return Types.INTEGER;

            default:
                return sqlType;
        }
    }

    /**
     * Process the original value formatted in original data type to target
     * value with target jdbc data type. The value returned is fit for setting
     * to a SQL Server prepared statement.
     *
     * @param   value       The original value read from original data source.
     * @param   targetType  The converted jdbc data type of the value.
     *
     * @return  The processed value.
     */
    @Override
	public Object convertValue(Object value, int targetType)
        throws SQLException
    {
        // The value is returned as given for any target type other than BOOLEAN, DATE and
        // TIMESTAMP.
        Object result = value;
        switch (targetType)
        {
            case Types.BOOLEAN:
                // Boolean is mapped to an integer, which takes 0 and 1 values
                if (value instanceof Boolean)
                    result = ((Boolean)value).booleanValue() ? 1 : 0;
                break;

            case Types.DATE:
            case Types.TIMESTAMP:
            {
                // Only Timestamp instances are range-checked; other date objects pass through
                // unchecked.
                if (value instanceof Timestamp)
                {
                    Timestamp timestamp = (Timestamp)value;
                    // The bounds are inclusive: a value exactly equal to minDate or maxDate is
                    // accepted.
                    if (timestamp.after(maxDate) || timestamp.before(minDate))
                    {
                        // With the replace option set, an out-of-range date becomes null instead
                        // of raising ConversionException.
                        if (replaceInvalidDatesWithNull())
                            return null;

                        throw new ConversionException(Messages.format(
                                "Value [{0}] does not fall within the expected range,",
                                new Object[] { value.toString() }));
                    }
                }

                break;
            }
        }

        return result;
    }

    /*
     * Process the parsed statement and convert it into a statement that
     * can be recognized by SQL Server.
     *
     * @param parser  The parser holding the statement.
     * @return  The output SQL statement.
     */
    @Override
	public String toSql(SqlParser parser)
        throws Exception
    {
        // Only query statements are normalized and rewritten; all other statements go straight to
        // formatSelect.
        if (parser.getStatement() != null
            && parser.getStatement() instanceof QueryStatement)
        {
            NormalizationOptionsBuilder options =
                new NormalizationOptionsBuilder();
            options.set(NormalizationOption.PredictTrue,
					Boolean.valueOf(true));
            // Normalization runs before the rewrite, so SqlServerRewriter sees the normalized
            // tree.
            parser.normalize(options.build(), (NormalizationListener)null);

            SqlServerRewriter rewriter =
                new SqlServerRewriter(this);
            rewriter.rewrite(parser);
        }

        return formatSelect(parser, getExpressionFormatter(), getTypeMapper());
    }

    /**
     * Process the parsed select statement and convert it into a statement that
     * can be recognized by SQL Server.
     *
     * @param   parser          The parser holding the statement.
     * @param   dialect         The expression formatter to use.
     * @param   typeMapper      The jdbc type mapper to use.
     *
     * @return  The output SQL statement.
     */
    static String formatSelect(
        SqlParser parser,
        ExpressionFormatter dialect,
        TypeMapper typeMapper)
        throws Exception
    {
        SelectStatement parsedSelect = parser.getSelect();
        Formatter formatter = Formatter.create(typeMapper);
        formatter.setExpressionFormatter(dialect);

        // The plain formatter is used unless both limit and offset are positive. A limit with a
        // zero offset takes this path too.
        if (parsedSelect == null
            || parsedSelect.getLimit() <= 0
            || parsedSelect.getOffset() <= 0)
        {
            return formatter.format(parser.getStatement());
        }

        // ROW_NUMBER() OVER needs an ORDER BY, so paging without one is rejected.
        if (parsedSelect.getOrderBy().size() <= 0)
        {
            throw ParserErrors.create(
					403);
        }

        int offset = parsedSelect.getOffset();
        int fetch = parsedSelect.getLimit();

        parsedSelect.setLimit(new ConstantExpression(
							ConstantKind.NUMBER,
							(parsedSelect.getLimit() + offset) + ""));
        parsedSelect.setLimit(new ConstantExpression(
							ConstantKind.NUMBER,
							fetch + ""));

        // Add where clause if necessary
        String criteria =
            "";
        // criteria stays empty when the WHERE clause formats to nothing.
        if (!Strings.isNullOrEmpty(formatter.format(parsedSelect.getWhere())))
            criteria = " WHERE " + formatter.format(parsedSelect.getWhere());

        // Number the rows and keep only the requested range
        String returnStr =
            "SELECT * FROM (";
        returnStr =
            returnStr + "SELECT " +
                "ROW_NUMBER() OVER (" + buildOrderByClause(
										parsedSelect,
										dialect) + ") AS RowNum, " +
                        formatter.formatColumns(parsedSelect.getColumns()) + " FROM " +
                parsedSelect.getFrom().getText();
        returnStr = returnStr + criteria + ") AS RowConstrainedResult";
        // ROW_NUMBER() starts at 1. With offset 20 and fetch 10, this gives RowNum >= 21 AND
        // RowNum < 31, which is rows 21 through 30.
        returnStr = returnStr + " WHERE RowNum >= " + (offset + 1) +
            " AND RowNum < " + (offset + fetch + 1) + " ORDER BY RowNum";

        return returnStr;
    }

    /**
     * Generate ORDER BY clause
     *
     * @param   parsedSelect        The structure of the parsed select
     *          statement for which to build the order-by list.
     * @param   formatter           The expression formatter.
     *
     * @return  The order-by clause of the select, starting with "ORDER BY".
     */
    private static String buildOrderByClause(
        SelectStatement parsedSelect,
        ExpressionFormatter formatter)
    {
        String orderby =
            "ORDER BY ";
        // Each item ends in " ASC " or " DESC " with a trailing space, e.g. "ORDER BY a ASC ,b
        // DESC ".
        for (int i = 0;
            i < parsedSelect.getOrderBy().size(); ++i)
        {
            String separator =
                ",";
            OrderByItem orderItem =
                parsedSelect.getOrderBy().get(i);
            String expr =
                formatter.formatExpression(orderItem.getExpression());
            // Any sort order other than Asc is emitted as DESC.
            boolean isAsc =
                orderItem.getSortOrder() == SortOrder.Asc;
            if (i == 0)
                separator = "";
            orderby = orderby + separator + expr + (isAsc ? " ASC " : " DESC ");
        }

        return orderby;
    }

    /**
     * Generate merge statement for SQL Server
     *
     * @param   tableName         The target table name.
     * @param   srcTableName      The source table name
     * @param   colNames          The column names to be merged
     * @param   keyIndexes        The column indexes of columns of key
     *
     * @return  The merge statement, in form
     *          (MERGE ... AS A USING ... AS B ON (...) WHEN MATCHED ...
     *           WHEN NOT MATCHED ...;)
     */
    @Override
	public String buildMergeStatement(
        String tableName,
		String srcTableName,
        List<String> colNames,
        int[] keyIndexes)
        throws Exception
    {
        // Key columns go into the ON clause joined by AND, non-key columns into UPDATE SET, and
        // every column into INSERT.
        StringBuilder indexColsBuff =
            new StringBuilder();
        StringBuilder updateBuff =
            new StringBuilder();
        StringBuilder insertNamesBuff =
            new StringBuilder();
        StringBuilder insertValsBuff =
            new StringBuilder();

        for (int i = 0; i < colNames.size(); ++i)
        {
            String colName =
			    colNames.get(i);

			if (insertNamesBuff.length() > 0)
                insertNamesBuff.append(",");
            insertNamesBuff.append(quoteIdentifier(colName));

            // Check if the column is an index column of the table
            boolean isIndexed = false;
            // keyIndexes are 0-based positions in colNames. An index with no matching position is
            // ignored. A duplicated index repeats its ON condition.
            for (int j = 0; j < keyIndexes.length; ++j)
            {
                if (keyIndexes[j] == i)
                {
                    isIndexed = true;
                    if (indexColsBuff.length() > 0)
                        indexColsBuff.append(" AND ");
                    indexColsBuff.append("A.").append(quoteIdentifier(colName)).
                        append("=B.").append(quoteIdentifier(colName));
                }
            }
            if (!isIndexed)
            {
                if (updateBuff.length() > 0)
                    updateBuff.append(",");
                updateBuff.append("A.").append(quoteIdentifier(colName)).
                    append("=B.").append(quoteIdentifier(colName));
            }
            if (insertValsBuff.length() > 0)
                insertValsBuff.append(",");
            insertValsBuff.append("B.").append(quoteIdentifier(colName));
        }

        // WHEN MATCHED is left out when every column is a key, because UPDATE SET would have
        // nothing to set. Table names are inserted as given, without delimiting. For example,
        // columns [id,name] with key {0} give MERGE t AS A USING s AS B ON (A.[id]=B.[id]) WHEN
        // MATCHED THEN UPDATE SET A.[name]=B.[name] WHEN NOT MATCHED THEN INSERT ([id],[name])
        // VALUES (B.[id],B.[name]);
        return "MERGE " + tableName + " AS A USING " + srcTableName +
			" AS B ON (" + indexColsBuff.toString() + ")" +
            ((updateBuff.length() > 0) ? " WHEN MATCHED THEN UPDATE SET " +
            updateBuff.toString() : "") + " WHEN NOT MATCHED THEN INSERT (" +
            insertNamesBuff.toString() + ") VALUES (" +
            insertValsBuff.toString() + ");";
    }

    @Override
	public String getVersion()
        throws Exception
    {
        // A fixed string; no server is queried.
        return "10.0.0";
    }

    /**
     * Delimit the given identifier.
     *
     * @param   name    The identifier name to delimit.
     */
    @Override
	public String delimitIdentifier(String name)
    {
        // A closing bracket is doubled so it stays inside the delimiters: a]b becomes [a]]b].
        if (!Strings.isNullOrEmpty(name) && name.indexOf(']') != -1)
        {
            // Replace ] with ]].
            name =
				Strings.replace(name, "]", "]]");
        }

        return String.format(getIdentifierFormat(), name);
    }

    /**
     * Rewrites expressions into SQL Server syntax.
     */
    class SqlServerRewriter extends ExpressionRewriter
    {
        private SqlDialect dialect;

        /**
         * Construct the rewriter.
         * 
         * @param   dialect         The dialect
         */
        public SqlServerRewriter(SqlDialect dialect)
        {
            this.dialect = dialect;
        }

        @Override
		protected FunctionElement visitFunction(FunctionElement elm)
	        throws Exception
		{
		    if (elm instanceof FunctionCall)
		    {
		        FunctionCall func = (FunctionCall)elm;
		        // CHARINDEX is rebuilt with its first two arguments in swapped order, keeping the
		        // same name and owner.
		        if (Strings.matchesIgnoreCase(func.getName(), "charindex"))
		        {
		            // Swap the first two arguments
		            ExpressionList<Expression> args = 
						func.getArguments();
		            Expression arg0 =
		                args.get(0);
		            args.set(0, args.get(1));
		            args.set(1, arg0);
		            return new FunctionCall(func.getName(), func.getOwner(), args);
		        }
		    }
		    
		    return elm;
		}

		@Override
		protected Predicate visitPredicate(Predicate predicate) throws Exception
        {
            Predicate rewritten =
				null;

		    // Rewrite comparisons with search()
            if (predicate instanceof Comparison)
            {
                rewritten = rewritePredicate((Comparison)predicate);
            }

            // A different, non-null predicate is returned as is, so its children are not visited
            // again. Otherwise default visiting applies.
            if (rewritten != null
				&& rewritten != predicate)
			{
				return rewritten;
			}
	            
            return super.visitPredicate(predicate);
        }

        @Override
		protected Expression visitExpression(
			Expression expr)
            throws Exception
        {
			if (expr instanceof ConstantExpression)
            {
                ConstantExpression constant = (ConstantExpression)expr;
                // Only non-null boolean literals are replaced, because mapSqlType maps BOOLEAN to
                // INTEGER.
                if (constant.isLiteral()
                    && !constant.isNull())
                {
                    Object value =
                        null;
					ConstantValue cdata =
                        constant.getValue();
                    int targetType =
					    dialect.mapSqlType(
							SqlTypes.toJdbcType(cdata.getSqlType()));
				    if ((targetType ==
						SqlTypes.toJdbcType(Types.INTEGER))
					    && cdata.getSqlType() == Types.BOOLEAN)
					{
					    Boolean bValue = cdata.toBoolean(false);
						
						// convertValue with a BOOLEAN target turns true into 1 and false into 0. A
						// value that does not convert is read as false.
						value = dialect.convertValue(bValue, SqlTypes.toJdbcType(cdata.getSqlType()));
						
						ConstantValue mdata = new ConstantValue(
						    targetType, value, null);
				        return new ConstantExpression(mdata);
					}
                }
            }
			
			return super.visitExpression(expr);
        }

        /**
         * Rewrite search() --> CONTAINS().
         * 
         * @param   searchFn    The function node to convert.
         */
        private FunctionCall rewriteSearch(FunctionCall searchFn)
        {
            // Returns null for any function other than search(). Callers treat null as "side
            // unchanged".
            if (Strings.matchesIgnoreCase(searchFn.getName(), "search"))
            {
                if (searchFn.hasOwner())
                {
                    return new FunctionCall("CONTAINS",
						searchFn.getOwner(), 
					    wrapSearchArgs(searchFn.getArguments()), 
					    searchFn.getOptions());
                }
                else
                {
                    return new FunctionCall("CONTAINS", 
					    wrapSearchArgs(searchFn.getArguments()), 
						searchFn.getOptions());
                }
            }
            else
                return null;
        }

        /**
         * Group all arguments but the last into one expression group when
         * there are more than two arguments.
         *
         * @param   args    The arguments to process.
         */
        private ExpressionList<Expression> wrapSearchArgs(ExpressionList<Expression> args)
        {
            // Two or fewer arguments are returned unchanged. For search(a, b, c, 'x'), a, b and c
            // become one ExpressionGroup and 'x' stays as the second argument.
            if (args != null
                && args.size() > 2)
            {
                int size = args.size();
                Expression[] cols =
                    new Expression[size - 1];
                for (int i = 0; i < (size - 1); ++i)
                    cols[i] = args.get(i);
                ExpressionList<Expression> newArgs =
                    new ExpressionList<Expression>();
                newArgs.add(new ExpressionGroup(cols));
                newArgs.add(args.get(size - 1));
                return newArgs;
            }
            else
                return args;
        }

        /**
         * Rewrite a comparison with search() functions --
         * 1. Rewrite search() --> CONTAINS().
         * 2. Rewrite search() compared to a boolean --> PREDICT TRUE, negated
         *    for false.
         *
         * @param   predicate   The predicate to rewrite.
         */
        private Predicate rewritePredicate(Comparison predicate)
            throws Exception
        {
            Expression left =
                predicate.getLeft();
			Expression right =
                predicate.getRight();
			boolean leftChanged =
				false;
			boolean rightChanged =
				false;
			boolean hasNot =
				false;

            // Operator, replaced for boolean comparisons
            String op = predicate.getOperator();

			// Rewrite left expression
			if (left instanceof FunctionCall)
			{
				// left becomes null when the call is not search(). That null fails every
				// instanceof test below.
				left = rewriteSearch((FunctionCall)left);
				leftChanged = (left != null);

				if (leftChanged)
				{
				    if (right instanceof ConstantExpression)
                    {
                        ConstantValue rightc = right.getValue();
						if (rightc.getKind() == ConstantKind.BOOLEAN)
						{
							// A search() compared with a boolean constant becomes PREDICT TRUE. A
							// false constant sets hasNot, so the result is negated. If both sides
							// set these, the right side's values win.
							op = "PREDICT TRUE";
							hasNot = !rightc.toBoolean(false);
						}
					}
				}
			}

			// Rewrite right expression
			if (right instanceof FunctionCall)
			{
				right = rewriteSearch((FunctionCall)right);
				rightChanged = (right != null);

				if (rightChanged)
				{
				    if (left instanceof ConstantExpression)
                    {
                        ConstantValue leftc = left.getValue();
						if (leftc.getKind() == ConstantKind.BOOLEAN)
						{
							op = "PREDICT TRUE";
							hasNot = !leftc.toBoolean(false);
						}
					}
				}
			}

			Comparison rewritten =
				null;
			// Every branch passes the right side first and the left side fourth; only sides that
			// were rewritten replace the originals.
			if (leftChanged && rightChanged)
			{
				// Change comparison
				rewritten = new Comparison(
				    right, 
					predicate.getLeadingModifier(), 
					op, 
					left,
					predicate.getTrailingModifier());
			}
			else if (leftChanged)
			{
				rewritten = new Comparison(
				    predicate.getRight(),
					predicate.getLeadingModifier(),
					op,
					left,
					predicate.getTrailingModifier());
			}
			else if (rightChanged)
			{
				rewritten = new Comparison(
				    right,
					predicate.getLeadingModifier(),
					op,
					predicate.getLeft(),
					predicate.getTrailingModifier());
			}

			// hasNot is set only after a side was rewritten, so negation wraps the rewritten
			// comparison.
			if (hasNot && rewritten != null)
				return new NotPredicate(rewritten);
			else if (hasNot)
				return new NotPredicate(predicate);
			else if (rewritten != null)
				return rewritten;
			else
				return predicate;
        }
    }
}
