/*
 * Turns one SQL string into a statement tree in two passes. parse first splits the text into
 * tokens with one regular expression, keeping each token's kind (the number of the group that
 * matched) and its text in two parallel lists. A recursive-descent parser then walks those lists
 * with pos as its cursor. The statement methods build Insert, Update, Delete, CreateTable,
 * DropTable or SelectStatement objects, and the expression methods nest from OR down to primary so
 * that tighter operators bind first. normalize and resolve later rewrite the finished tree and
 * hand it to a Binder.
 */
package ZennoDex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses one SQL statement: SELECT, INSERT, UPDATE, DELETE, CREATE TABLE or DROP TABLE.
 */
public class SqlParser {

	/**
	 * Words that atName refuses as plain names; written in brackets or quotes they can still be
	 * names. They are matched ignoring case.
	 */
	private static final Set<String> KEYWORDS = new HashSet<String>( Arrays.asList( "SELECT", "FROM", "WHERE",
			"ORDER", "BY", "ASC", "DESC", "TOP", "DISTINCT", "DISTINCTROW", "LIMIT", "OFFSET", "INSERT", "INTO",
			"VALUES", "UPDATE", "SET", "DELETE", "CREATE", "TABLE", "DROP", "AND", "OR", "NOT", "LIKE", "IS",
			"NULL", "TRUE", "FALSE", "CASE", "WHEN", "THEN", "ELSE", "END", "AS" ) );

	/** Groups: 1 [name], 2 "name", 3 'string', 4 number, 5 parameter, 6 word, 7 symbol. */
	private static final Pattern TOKEN = Pattern.compile( "\\s*(?:(\\[[^\\]]*\\])|(\"[^\"]*\")|('(?:[^']|'')*')"
			+ "|(\\d+(?:\\.\\d*)?(?:[eE][-+]?\\d+)?|\\.\\d+)|([@?][A-Za-z0-9_]*)|([A-Za-z_][A-Za-z0-9_$#]*)"
			+ "|(<=|>=|<>|!=|[-+*/=<>(),.;]))" );

	/**
	 * Shared by all parsers; normalize tries each converter on every function call.
	 */
	private static final ExpressionConverter[] CONVERTERS = { new IfToCaseConverter() };

	/** The syntax error of a statement parsed with a ParseListener, or null. */
	public Exception error;

	private SqlStatement statement;
	/**
	 * Token kinds, as TOKEN group numbers, aligned by index with texts.
	 */
	private final List<Integer> kinds = new ArrayList<Integer>();
	private final List<String> texts = new ArrayList<String>();
	/**
	 * Index of the next token not yet read.
	 */
	private int pos;

	private SqlParser() {
	}

	/** Parses a statement; a syntax error throws a ServiceException. */
	public static SqlParser parse( String sql ) {
		SqlParser parser = new SqlParser();
		Matcher token = TOKEN.matcher( sql );
		int end = 0;
		// lookingAt matches only at the start of the region, and the region moves past each token,
		// so tokens must follow one another with nothing but whitespace between them.
		while ( token.lookingAt() ) {
			// The alternatives exclude each other, so exactly one group is set for each match.
			for ( int group = 1; group <= 7; group++ ) {
				if ( token.group( group ) != null ) {
					parser.kinds.add( group );
					parser.texts.add( token.group( group ) );
				}
			}
			end = token.end();
			token.region( end, sql.length() );
		}
		// Leftover text other than whitespace is something no group accepts, such as an unclosed
		// 'abc, and is reported before any parsing.
		if ( !sql.substring( end ).trim().isEmpty() ) {
			throw new ServiceException( "SQL", "Syntax error at '" + sql.substring( end ).trim() + "'." );
		}
		parser.statement = parser.statement();
		return parser;
	}

	/** Parses a statement, keeping a syntax error in error instead of throwing it. */
	public static SqlParser parse( String sql, ParseListener listener ) {
		try {
			return parse( sql );
		}
		catch ( ServiceException ex ) {
			// The parser returned here has no statement; only error is set.
			SqlParser parser = new SqlParser();
			parser.error = ex;
			return parser;
		}
	}

	public SqlStatement getStatement() {
		return statement;
	}

	/** The statement when it is a SELECT, else null. */
	public SelectStatement getSelect() {
		return statement instanceof SelectStatement ? (SelectStatement)statement : null;
	}

	public StatementType getStatementType() {
		return statement.getType();
	}

	static boolean isKeyword( String word ) {
		return KEYWORDS.contains( word.toUpperCase() );
	}

	/** Whether a function name is an arithmetic operator. */
	static boolean isOperator( String name ) {
		// Arithmetic is parsed as FunctionCalls named "+", "-", "*" or "/", and this tells them
		// apart from real functions.
		return name.length() == 1 && "+-*/".contains( name );
	}

	/**
	 * Applies the expression converters (IF to CASE) to every function call and, with
	 * PredictTrue, turns a function standing alone as a condition into f(...) = TRUE.
	 */
	public void normalize( NormalizationOptions options, NormalizationListener listener ) throws Exception {
		// Null options turn PredictTrue off, while the IF converter runs either way.
		final boolean predictTrue = options != null && options.isSet( NormalizationOption.PredictTrue );
		new ExpressionRewriter() {
			@Override
			protected Expression visitExpression( Expression expression ) throws Exception {
				expression = super.visitExpression( expression );
				for ( ExpressionConverter converter : CONVERTERS ) {
					if ( expression instanceof FunctionElement && converter.canConvert( (FunctionElement)expression ) ) {
						expression = converter.convert( (FunctionElement)expression );
					}
				}
				return expression;
			}

			@Override
			protected Expression visitCondition( Expression expression ) throws Exception {
				expression = super.visitCondition( expression );
				// Only conditions are changed: WHERE x > 1 is left alone, while WHERE IsNull(x)
				// becomes IsNull(x) = TRUE; arithmetic calls are skipped.
				if ( predictTrue && expression instanceof FunctionCall && !isOperator( ((FunctionCall)expression).getName() ) ) {
					return new Comparison( expression, null, "=", new ConstantExpression( ConstantKind.BOOLEAN, "TRUE" ), null );
				}
				return expression;
			}
		}.rewrite( this );
	}

	/** Normalizes the statement by the options, when given, and binds it. */
	public static void resolve( SqlParser parser, Connection connection, Binder binder, NormalizationOptions options )
			throws Exception {
		// Normalizing before binding means the binder sees the rewritten tree; with null options
		// the tree is bound as parsed.
		if ( options != null ) {
			parser.normalize( options, null );
		}
		binder.bind( parser );
	}

	// ---- tokens

	private boolean atWord( String word ) {
		// Only word tokens match, so a bracketed [SELECT] never counts as the keyword.
		return pos < kinds.size() && kinds.get( pos ) == 6 && texts.get( pos ).equalsIgnoreCase( word );
	}

	private boolean atSymbol( String symbol ) {
		return pos < kinds.size() && kinds.get( pos ) == 7 && texts.get( pos ).equals( symbol );
	}

	/**
	 * Consumes the current token when it is the given word, in any case, or the given symbol, and
	 * reports whether it did.
	 */
	private boolean accept( String wordOrSymbol ) {
		if ( atWord( wordOrSymbol ) || atSymbol( wordOrSymbol ) ) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect( String wordOrSymbol ) {
		if ( !accept( wordOrSymbol ) ) {
			throw fail( wordOrSymbol );
		}
	}

	private ServiceException fail( String expected ) {
		// Quotes the current token, or says "at the end" when no tokens are left, e.g. "Syntax
		// error: FROM expected at 'WHERE'."
		return new ServiceException( "SQL", "Syntax error: " + expected + " expected "
				+ (pos < texts.size() ? "at '" + texts.get( pos ) + "'" : "at the end") + "." );
	}

	private boolean atName() {
		int kind = pos < kinds.size() ? kinds.get( pos ) : 0;
		// A word counts only if it is not a keyword, while bracketed and quoted names always
		// count.
		return kind == 1 || kind == 2 || kind == 6 && !isKeyword( texts.get( pos ) );
	}

	/** A plain, [bracketed] or "quoted" name. */
	private String name() {
		if ( !atName() ) {
			throw fail( "a name" );
		}
		String text = texts.get( pos++ );
		// Brackets and quotes are removed by dropping the first and last characters, so [Order
		// Details] becomes Order Details.
		return kinds.get( pos - 1 ) == 6 ? text : text.substring( 1, text.length() - 1 );
	}

	private TableReference table() {
		String name = name();
		// A dotted pair passes its first part first; a single name passes null first.
		return accept( "." ) ? new TableReference( name, name() ) : new TableReference( null, name );
	}

	// ---- statements

	private SqlStatement statement() {
		SqlStatement result;
		if ( accept( "SELECT" ) ) {
			result = select();
		}
		else if ( accept( "INSERT" ) ) {
			expect( "INTO" );
			Insert insert = new Insert();
			insert.table = table();
			if ( accept( "(" ) ) {
				do {
					insert.columns.add( name() );
				} while ( accept( "," ) );
				expect( ")" );
			}
			// The column list is optional, and the values come from either VALUES (...) or a
			// SELECT.
			if ( accept( "VALUES" ) ) {
				expect( "(" );
				do {
					insert.values.add( expression() );
				} while ( accept( "," ) );
				expect( ")" );
			}
			else {
				expect( "SELECT" );
				insert.select = select();
			}
			result = insert;
		}
		else if ( accept( "UPDATE" ) ) {
			Update update = new Update();
			update.table = table();
			expect( "SET" );
			do {
				String column = name();
				expect( "=" );
				update.assignments.add( new Assignment( column, expression() ) );
			} while ( accept( "," ) );
			update.source = source();
			update.where = accept( "WHERE" ) ? expression() : null;
			result = update;
		}
		else if ( accept( "DELETE" ) ) {
			expect( "FROM" );
			Delete delete = new Delete();
			delete.table = table();
			delete.source = source();
			delete.where = accept( "WHERE" ) ? expression() : null;
			result = delete;
		}
		else if ( accept( "CREATE" ) ) {
			expect( "TABLE" );
			CreateTable create = new CreateTable();
			create.table = table();
			expect( "(" );
			do {
				ColumnDef column = new ColumnDef();
				column.name = name();
				column.typeName = name();
				if ( accept( "(" ) ) {
					// Takes whatever single token follows, so (255) stores "255".
					column.size = texts.get( pos++ );
					expect( ")" );
				}
				List<String> extra = new ArrayList<String>();
				// Trailing words, keywords included, are joined, so id INTEGER NOT NULL gives
				// extra "NOT NULL".
				while ( pos < kinds.size() && kinds.get( pos ) == 6 ) {
					extra.add( texts.get( pos++ ) );
				}
				column.extra = extra.isEmpty() ? null : String.join( " ", extra );
				create.columns.add( column );
			} while ( accept( "," ) );
			expect( ")" );
			result = create;
		}
		else if ( accept( "DROP" ) ) {
			expect( "TABLE" );
			DropTable drop = new DropTable();
			drop.table = table();
			result = drop;
		}
		else {
			throw fail( "SELECT, INSERT, UPDATE, DELETE, CREATE or DROP" );
		}
		// One trailing ';' is allowed, and any token after it fails.
		accept( ";" );
		if ( pos < kinds.size() ) {
			throw fail( "the end" );
		}
		return result;
	}

	/** FROM source of UPDATE and DELETE, as SELECT * FROM source. */
	private SelectStatement source() {
		// Returns null when there is no FROM; otherwise the source is held as SELECT * FROM
		// source.
		if ( !accept( "FROM" ) ) {
			return null;
		}
		SelectStatement source = new SelectStatement();
		source.columns.add( new ConstantExpression( ConstantKind.NAME, "*" ) );
		source.from = table();
		return source;
	}

	private SelectStatement select() {
		SelectStatement select = new SelectStatement();
		select.distinct = accept( "DISTINCT" );
		if ( accept( "DISTINCTROW" ) ) {
			select.top = new ConstantExpression( ConstantKind.NAME, "DISTINCTROW" );
		}
		else if ( accept( "TOP" ) ) {
			// Uses primary, not expression, so TOP 5 * FROM t reads 5 and leaves * for the select
			// list.
			select.top = primary();
		}
		do {
			Expression column = accept( "*" ) ? new ConstantExpression( ConstantKind.NAME, "*" ) : expression();
			// An alias needs AS: SELECT a b FROM t fails with FROM expected at 'b'.
			if ( accept( "AS" ) ) {
				column.setAlias( name() );
			}
			select.columns.add( column );
		} while ( accept( "," ) );
		expect( "FROM" );
		select.from = table();
		select.where = accept( "WHERE" ) ? expression() : null;
		if ( accept( "ORDER" ) ) {
			expect( "BY" );
			do {
				Expression item = expression();
				// DESC gives Desc, and ASC or nothing gives Asc.
				SortOrder order = accept( "DESC" ) ? SortOrder.Desc : SortOrder.Asc;
				accept( "ASC" );
				select.orderBy.add( new OrderByItem( item, order ) );
			} while ( accept( "," ) );
		}
		if ( accept( "LIMIT" ) ) {
			// Uses primary again, so LIMIT and OFFSET each take one literal, parameter, name or
			// parenthesized expression.
			select.limit = primary();
			select.offset = accept( "OFFSET" ) ? primary() : null;
		}
		return select;
	}

	// ---- expressions, loosest first

	private Expression expression() {
		Expression left = and();
		while ( accept( "OR" ) ) {
			// Folds to the left: a OR b OR c becomes (a OR b) OR c, and AND does the same one
			// level tighter.
			left = new Comparison( left, null, "OR", and(), null );
		}
		return left;
	}

	private Expression and() {
		Expression left = not();
		while ( accept( "AND" ) ) {
			left = new Comparison( left, null, "AND", not(), null );
		}
		return left;
	}

	private Expression not() {
		// NOT can repeat: NOT NOT a gives two nested NotPredicates.
		return accept( "NOT" ) ? new NotPredicate( not() ) : comparison();
	}

	private Expression comparison() {
		// Both sides of a comparison are additive expressions, so a + 1 = b compares the sum; at
		// most one comparison is read at this level.
		Expression left = additive();
		for ( String op : new String[] { "=", "<>", "!=", "<=", ">=", "<", ">" } ) {
			if ( accept( op ) ) {
				return new Comparison( left, null, op, additive(), null );
			}
		}
		if ( accept( "IS" ) ) {
			// For IS the NOT goes in the last argument, for LIKE in the second.
			String not = accept( "NOT" ) ? "NOT" : null;
			expect( "NULL" );
			return new Comparison( left, null, "IS", new ConstantExpression( ConstantKind.NULL, "NULL" ), not );
		}
		// A NOT here must begin NOT LIKE; anything else after it fails.
		String not = accept( "NOT" ) ? "NOT" : null;
		if ( not != null || atWord( "LIKE" ) ) {
			expect( "LIKE" );
			return new Comparison( left, not, "LIKE", additive(), null );
		}
		return left;
	}

	private Expression additive() {
		Expression left = multiplicative();
		while ( atSymbol( "+" ) || atSymbol( "-" ) ) {
			// Left-associative: a - b - c becomes "-"("-"(a, b), c).
			left = operation( texts.get( pos++ ), left, multiplicative() );
		}
		return left;
	}

	private Expression multiplicative() {
		Expression left = unary();
		while ( atSymbol( "*" ) || atSymbol( "/" ) ) {
			left = operation( texts.get( pos++ ), left, unary() );
		}
		return left;
	}

	private static FunctionCall operation( String operator, Expression... operands ) {
		ExpressionList<Expression> args = new ExpressionList<Expression>();
		args.addAll( Arrays.asList( operands ) );
		// Operators become FunctionCalls named by their symbol, with no owner.
		return new FunctionCall( operator, (String)null, args );
	}

	private Expression unary() {
		if ( accept( "-" ) ) {
			Expression operand = unary();
			ConstantValue value = operand.getValue();
			// A plain number absorbs the minus: -5 becomes the constant -5, while - -5 keeps the
			// inner -5 and wraps it in a one-argument "-" call.
			return value != null && value.getKind() == ConstantKind.NUMBER && !value.getText( "" ).startsWith( "-" )
					? new ConstantExpression( ConstantKind.NUMBER, "-" + value.getText( "" ) ) : operation( "-", operand );
		}
		// A unary plus is dropped.
		accept( "+" );
		return primary();
	}

	private Expression primary() {
		int kind = pos < kinds.size() ? kinds.get( pos ) : 0;
		// Kind 0 means no tokens are left; the branches below then fail in name() with "a name
		// expected at the end".
		String text = kind == 0 ? null : texts.get( pos );
		if ( kind == 3 ) {
			pos++;
			// Removes the outer quotes and turns doubled quotes into single ones: 'it''s' becomes
			// it's.
			return new ConstantExpression( ConstantKind.STRING, text.substring( 1, text.length() - 1 ).replace( "''", "'" ) );
		}
		if ( kind == 4 ) {
			pos++;
			return new ConstantExpression( ConstantKind.NUMBER, text );
		}
		if ( kind == 5 ) {
			pos++;
			return new ParameterExpression( text );
		}
		if ( accept( "(" ) ) {
			Expression inner = expression();
			// A comma inside parentheses makes a group: (1, 2, 3) gives an ExpressionGroup of
			// three expressions.
			if ( atSymbol( "," ) ) {
				List<Expression> items = new ArrayList<Expression>( Arrays.asList( inner ) );
				while ( accept( "," ) ) {
					items.add( expression() );
				}
				inner = new ExpressionGroup( items.toArray( new Expression[items.size()] ) );
			}
			expect( ")" );
			return inner;
		}
		if ( accept( "TRUE" ) || accept( "FALSE" ) ) {
			// text was read before accept, so the constant keeps the case it was written in.
			return new ConstantExpression( ConstantKind.BOOLEAN, text );
		}
		if ( accept( "NULL" ) ) {
			return new ConstantExpression( ConstantKind.NULL, "NULL" );
		}
		if ( accept( "CASE" ) ) {
			ExpressionList<Expression> args = new ExpressionList<Expression>();
			// A searched CASE has WHEN next and gets null as its first argument. CASE x WHEN 1
			// THEN 'a' ELSE 'b' END gives [x, 1, 'a', 'b']; an even argument count means an ELSE
			// is present.
			args.add( atWord( "WHEN" ) ? null : expression() );
			while ( accept( "WHEN" ) ) {
				args.add( expression() );
				expect( "THEN" );
				args.add( expression() );
			}
			if ( accept( "ELSE" ) ) {
				args.add( expression() );
			}
			expect( "END" );
			return new FunctionCall( "CASE", (String)null, args );
		}
		String name = name();
		String owner = null;
		if ( accept( "." ) ) {
			if ( accept( "*" ) ) {
				// t.* stays the single name "t.*", which QueryAnalyzer reduces to *.
				return new ConstantExpression( ConstantKind.NAME, name + ".*" );
			}
			owner = name;
			name = name();
		}
		if ( !accept( "(" ) ) {
			// Without parentheses this is a column name, kept as "owner.name" when qualified.
			return new ConstantExpression( ConstantKind.NAME, owner == null ? name : owner + "." + name );
		}
		// A DISTINCT inside the call, as in COUNT(DISTINCT x), is passed as the call's options.
		String options = accept( "DISTINCT" ) ? "DISTINCT" : null;
		ExpressionList<Expression> args = new ExpressionList<Expression>();
		if ( !accept( ")" ) ) {
			do {
				// COUNT(*) gets the name * as its argument, and f() gets no arguments.
				args.add( accept( "*" ) ? new ConstantExpression( ConstantKind.NAME, "*" ) : expression() );
			} while ( accept( "," ) );
			expect( ")" );
		}
		return new FunctionCall( name, owner, args, options );
	}
}
