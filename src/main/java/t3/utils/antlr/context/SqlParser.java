// Generated from SqlParser.g4 by ANTLR 4.13.2 (the SQL grammar of the SQL query tab; its parse-tree
// contexts are the top-level classes of this package, the lexer is KeywordTable). Patched after
// generation (patch_prec.py): the inner operands of BETWEEN and LIKE were expr(0) -> precedence
// of their alternative, so AND/OR after them are not taken into the operand.
package t3.utils.antlr.context;
import org.antlr.v4.runtime.atn.*;
import org.antlr.v4.runtime.dfa.DFA;
import org.antlr.v4.runtime.*;
import org.antlr.v4.runtime.misc.*;
import org.antlr.v4.runtime.tree.*;
import java.util.List;
import java.util.Iterator;
import java.util.ArrayList;

@SuppressWarnings({"all", "warnings", "unchecked", "unused", "cast", "CheckReturnValue", "this-escape"})
public class SqlParser extends Parser {
	static { RuntimeMetaData.checkVersion("4.13.2", RuntimeMetaData.VERSION); }

	protected static final DFA[] _decisionToDFA;
	protected static final PredictionContextCache _sharedContextCache =
		new PredictionContextCache();
	public static final int
		BOOLEAN_LITERAL=1, SCOL=2, DOT=3, OPEN_PAR=4, CLOSE_PAR=5, COMMA=6, ASSIGN=7, 
		STAR=8, PLUS=9, MINUS=10, TILDE=11, PIPE2=12, DIV=13, MOD=14, LT2=15, 
		GT2=16, AMP=17, PIPE=18, LT=19, LT_EQ=20, GT=21, GT_EQ=22, EQ=23, NOT_EQ1=24, 
		NOT_EQ2=25, JSON_OPEN=26, K_ABORT=27, K_ACTION=28, K_ADD=29, K_AFTER=30, 
		K_ALL=31, K_ALTER=32, K_ANALYZE=33, K_AND=34, K_AS=35, K_ASC=36, K_ATTACH=37, 
		K_AUTOINCREMENT=38, K_BEFORE=39, K_BEGIN=40, K_BETWEEN=41, K_BY=42, K_CASCADE=43, 
		K_CASE=44, K_CAST=45, K_CHECK=46, K_COLLATE=47, K_COLUMN=48, K_COMMIT=49, 
		K_CONFLICT=50, K_CONSTRAINT=51, K_CREATE=52, K_CROSS=53, K_CURRENT_DATE=54, 
		K_CURRENT_TIME=55, K_CURRENT_TIMESTAMP=56, K_DATABASE=57, K_DEFAULT=58, 
		K_DEFERRABLE=59, K_DEFERRED=60, K_DELETE=61, K_DESC=62, K_DETACH=63, K_DISTINCT=64, 
		K_DROP=65, K_EACH=66, K_ELSE=67, K_END=68, K_ESCAPE=69, K_EXCEPT=70, K_EXCLUSIVE=71, 
		K_EXISTS=72, K_EXPLAIN=73, K_FAIL=74, K_FOR=75, K_FOREIGN=76, K_FROM=77, 
		K_FULL=78, K_GLOB=79, K_GROUP=80, K_HAVING=81, K_IF=82, K_IGNORE=83, K_IMMEDIATE=84, 
		K_IN=85, K_INDEX=86, K_INDEXED=87, K_INITIALLY=88, K_INNER=89, K_INSERT=90, 
		K_INSTEAD=91, K_INTERSECT=92, K_INTO=93, K_IS=94, K_ISNULL=95, K_JOIN=96, 
		K_KEY=97, K_LEFT=98, K_LIKE=99, K_LIMIT=100, K_MATCH=101, K_NATURAL=102, 
		K_NO=103, K_NOT=104, K_NOTNULL=105, K_NULL=106, K_OF=107, K_OFFSET=108, 
		K_ON=109, K_OR=110, K_ORDER=111, K_OUTER=112, K_PLAN=113, K_PRAGMA=114, 
		K_PRIMARY=115, K_QUERY=116, K_RAISE=117, K_RECURSIVE=118, K_REFERENCES=119, 
		K_REGEXP=120, K_REINDEX=121, K_RELEASE=122, K_RENAME=123, K_REPLACE=124, 
		K_RESTRICT=125, K_RIGHT=126, K_ROLLBACK=127, K_ROW=128, K_SAVEPOINT=129, 
		K_SELECT=130, K_SET=131, K_TABLE=132, K_TEMP=133, K_TEMPORARY=134, K_THEN=135, 
		K_TO=136, K_TRANSACTION=137, K_TRIGGER=138, K_UNION=139, K_UNIQUE=140, 
		K_UPDATE=141, K_USING=142, K_VACUUM=143, K_VALUES=144, K_VIEW=145, K_VIRTUAL=146, 
		K_WHEN=147, K_WHERE=148, K_WITH=149, K_WITHOUT=150, QUOTED_IDENTIFIER=151, 
		BRACKET_IDENTIFIER=152, IDENTIFIER=153, NUMERIC_LITERAL=154, BIND_PARAMETER=155, 
		STRING_LITERAL=156, BLOB_LITERAL=157, SINGLE_LINE_COMMENT=158, MULTILINE_COMMENT=159, 
		SPACES=160, UNEXPECTED_CHAR=161, J_CLOSE_BRACE=162, J_COLON=163, J_TRUE=164, 
		J_FALSE=165, J_NULL=166, J_NEW=167, J_OPEN_BRACKET=168, J_CLOSE_BRACKET=169, 
		J_STRING=170, J_IDENTIFIER=171, J_OPERATOR=172, J_REGEX=173, J_NUMBER=174, 
		J_SPACES=175;
	public static final int
		RULE_parse = 0, RULE_unexpectedChars = 1, RULE_statements = 2, RULE_statementEnd = 3, 
		RULE_statement = 4, RULE_alterTableStmt = 5, RULE_analyzeStmt = 6, RULE_attachStmt = 7, 
		RULE_beginStmt = 8, RULE_commitStmt = 9, RULE_limit = 10, RULE_compoundSelect = 11, 
		RULE_createIndexStmt = 12, RULE_createTableStmt = 13, RULE_createTriggerStmt = 14, 
		RULE_createViewStmt = 15, RULE_createVirtualTableStmt = 16, RULE_deleteStmt = 17, 
		RULE_deleteLimitedStmt = 18, RULE_detachStmt = 19, RULE_dropIndexStmt = 20, 
		RULE_dropTableStmt = 21, RULE_dropTriggerStmt = 22, RULE_dropViewStmt = 23, 
		RULE_selectStmt = 24, RULE_insertStmt = 25, RULE_pragmaStmt = 26, RULE_reindexStmt = 27, 
		RULE_releaseStmt = 28, RULE_rollbackStmt = 29, RULE_savepointStmt = 30, 
		RULE_orderedSelectStmt = 31, RULE_selectSetStmt = 32, RULE_simpleSelect = 33, 
		RULE_orderBy = 34, RULE_updateStmt = 35, RULE_updateLimitedStmt = 36, 
		RULE_vacuumStmt = 37, RULE_columnDef = 38, RULE_typeName = 39, RULE_columnConstraint = 40, 
		RULE_conflictClause = 41, RULE_where = 42, RULE_exprList = 43, RULE_groupBy = 44, 
		RULE_groupList = 45, RULE_groupItem = 46, RULE_having = 47, RULE_expr = 48, 
		RULE_foreignKeyClause = 49, RULE_raiseFunction = 50, RULE_indexedColumn = 51, 
		RULE_tableConstraint = 52, RULE_withClause = 53, RULE_qualifiedTableName = 54, 
		RULE_orderingTerm = 55, RULE_pragmaValue = 56, RULE_commonTableExpression = 57, 
		RULE_from = 58, RULE_resultColumns = 59, RULE_resultColumn = 60, RULE_tableOrSubquery = 61, 
		RULE_joinClause = 62, RULE_joinOperator = 63, RULE_joinConstraint = 64, 
		RULE_selectCore = 65, RULE_compoundOperator = 66, RULE_signedNumber = 67, 
		RULE_literalValue = 68, RULE_unaryOperator = 69, RULE_errorMessage = 70, 
		RULE_moduleArgument = 71, RULE_columnAlias = 72, RULE_keyword = 73, RULE_name = 74, 
		RULE_functionName = 75, RULE_databaseName = 76, RULE_schemaName = 77, 
		RULE_tableFunctionName = 78, RULE_tableName = 79, RULE_tableOrIndexName = 80, 
		RULE_newTableName = 81, RULE_columnName = 82, RULE_collationName = 83, 
		RULE_foreignTable = 84, RULE_indexName = 85, RULE_triggerName = 86, RULE_viewName = 87, 
		RULE_moduleName = 88, RULE_pragmaName = 89, RULE_savepointName = 90, RULE_tableAlias = 91, 
		RULE_transactionName = 92, RULE_columnRef = 93, RULE_fieldPath = 94, RULE_fieldName = 95, 
		RULE_jsonObject = 96, RULE_jsonPair = 97, RULE_jsonArray = 98, RULE_jsonKey = 99, 
		RULE_jsonValue = 100, RULE_jsonElement = 101, RULE_jsonCall = 102, RULE_anyName = 103;
	private static String[] makeRuleNames() {
		return new String[] {
			"parse", "unexpectedChars", "statements", "statementEnd", "statement", 
			"alterTableStmt", "analyzeStmt", "attachStmt", "beginStmt", "commitStmt", 
			"limit", "compoundSelect", "createIndexStmt", "createTableStmt", "createTriggerStmt", 
			"createViewStmt", "createVirtualTableStmt", "deleteStmt", "deleteLimitedStmt", 
			"detachStmt", "dropIndexStmt", "dropTableStmt", "dropTriggerStmt", "dropViewStmt", 
			"selectStmt", "insertStmt", "pragmaStmt", "reindexStmt", "releaseStmt", 
			"rollbackStmt", "savepointStmt", "orderedSelectStmt", "selectSetStmt", 
			"simpleSelect", "orderBy", "updateStmt", "updateLimitedStmt", "vacuumStmt", 
			"columnDef", "typeName", "columnConstraint", "conflictClause", "where", 
			"exprList", "groupBy", "groupList", "groupItem", "having", "expr", "foreignKeyClause", 
			"raiseFunction", "indexedColumn", "tableConstraint", "withClause", "qualifiedTableName", 
			"orderingTerm", "pragmaValue", "commonTableExpression", "from", "resultColumns", 
			"resultColumn", "tableOrSubquery", "joinClause", "joinOperator", "joinConstraint", 
			"selectCore", "compoundOperator", "signedNumber", "literalValue", "unaryOperator", 
			"errorMessage", "moduleArgument", "columnAlias", "keyword", "name", "functionName", 
			"databaseName", "schemaName", "tableFunctionName", "tableName", "tableOrIndexName", 
			"newTableName", "columnName", "collationName", "foreignTable", "indexName", 
			"triggerName", "viewName", "moduleName", "pragmaName", "savepointName", 
			"tableAlias", "transactionName", "columnRef", "fieldPath", "fieldName", 
			"jsonObject", "jsonPair", "jsonArray", "jsonKey", "jsonValue", "jsonElement", 
			"jsonCall", "anyName"
		};
	}
	public static final String[] ruleNames = makeRuleNames();

	private static String[] makeLiteralNames() {
		return new String[] {
			null, null, "';'", "'.'", null, null, null, "'='", "'*'", "'+'", "'-'", 
			"'~'", "'||'", "'/'", "'%'", "'<<'", "'>>'", "'&'", "'|'", "'<'", "'<='", 
			"'>'", "'>='", "'=='", "'!='", "'<>'", "'{'", null, null, null, null, 
			null, null, null, null, null, null, null, null, null, null, null, null, 
			null, null, null, null, null, null, null, null, null, null, null, null, 
			null, null, null, null, null, null, null, null, null, null, null, null, 
			null, null, null, null, null, null, null, null, null, null, null, null, 
			null, null, null, null, null, null, null, null, null, null, null, null, 
			null, null, null, null, null, null, null, null, null, null, null, null, 
			null, null, null, null, null, null, null, null, null, null, null, null, 
			null, null, null, null, null, null, null, null, null, null, null, null, 
			null, null, null, null, null, null, null, null, null, null, null, null, 
			null, null, null, null, null, null, null, null, null, null, null, null, 
			null, null, null, null, null, null, null, null, null, null, null, "'}'", 
			"':'", "'true'", "'false'", "'null'", "'new'", "'['", "']'"
		};
	}
	private static final String[] _LITERAL_NAMES = makeLiteralNames();
	private static String[] makeSymbolicNames() {
		return new String[] {
			null, "BOOLEAN_LITERAL", "SCOL", "DOT", "OPEN_PAR", "CLOSE_PAR", "COMMA", 
			"ASSIGN", "STAR", "PLUS", "MINUS", "TILDE", "PIPE2", "DIV", "MOD", "LT2", 
			"GT2", "AMP", "PIPE", "LT", "LT_EQ", "GT", "GT_EQ", "EQ", "NOT_EQ1", 
			"NOT_EQ2", "JSON_OPEN", "K_ABORT", "K_ACTION", "K_ADD", "K_AFTER", "K_ALL", 
			"K_ALTER", "K_ANALYZE", "K_AND", "K_AS", "K_ASC", "K_ATTACH", "K_AUTOINCREMENT", 
			"K_BEFORE", "K_BEGIN", "K_BETWEEN", "K_BY", "K_CASCADE", "K_CASE", "K_CAST", 
			"K_CHECK", "K_COLLATE", "K_COLUMN", "K_COMMIT", "K_CONFLICT", "K_CONSTRAINT", 
			"K_CREATE", "K_CROSS", "K_CURRENT_DATE", "K_CURRENT_TIME", "K_CURRENT_TIMESTAMP", 
			"K_DATABASE", "K_DEFAULT", "K_DEFERRABLE", "K_DEFERRED", "K_DELETE", 
			"K_DESC", "K_DETACH", "K_DISTINCT", "K_DROP", "K_EACH", "K_ELSE", "K_END", 
			"K_ESCAPE", "K_EXCEPT", "K_EXCLUSIVE", "K_EXISTS", "K_EXPLAIN", "K_FAIL", 
			"K_FOR", "K_FOREIGN", "K_FROM", "K_FULL", "K_GLOB", "K_GROUP", "K_HAVING", 
			"K_IF", "K_IGNORE", "K_IMMEDIATE", "K_IN", "K_INDEX", "K_INDEXED", "K_INITIALLY", 
			"K_INNER", "K_INSERT", "K_INSTEAD", "K_INTERSECT", "K_INTO", "K_IS", 
			"K_ISNULL", "K_JOIN", "K_KEY", "K_LEFT", "K_LIKE", "K_LIMIT", "K_MATCH", 
			"K_NATURAL", "K_NO", "K_NOT", "K_NOTNULL", "K_NULL", "K_OF", "K_OFFSET", 
			"K_ON", "K_OR", "K_ORDER", "K_OUTER", "K_PLAN", "K_PRAGMA", "K_PRIMARY", 
			"K_QUERY", "K_RAISE", "K_RECURSIVE", "K_REFERENCES", "K_REGEXP", "K_REINDEX", 
			"K_RELEASE", "K_RENAME", "K_REPLACE", "K_RESTRICT", "K_RIGHT", "K_ROLLBACK", 
			"K_ROW", "K_SAVEPOINT", "K_SELECT", "K_SET", "K_TABLE", "K_TEMP", "K_TEMPORARY", 
			"K_THEN", "K_TO", "K_TRANSACTION", "K_TRIGGER", "K_UNION", "K_UNIQUE", 
			"K_UPDATE", "K_USING", "K_VACUUM", "K_VALUES", "K_VIEW", "K_VIRTUAL", 
			"K_WHEN", "K_WHERE", "K_WITH", "K_WITHOUT", "QUOTED_IDENTIFIER", "BRACKET_IDENTIFIER", 
			"IDENTIFIER", "NUMERIC_LITERAL", "BIND_PARAMETER", "STRING_LITERAL", 
			"BLOB_LITERAL", "SINGLE_LINE_COMMENT", "MULTILINE_COMMENT", "SPACES", 
			"UNEXPECTED_CHAR", "J_CLOSE_BRACE", "J_COLON", "J_TRUE", "J_FALSE", "J_NULL", 
			"J_NEW", "J_OPEN_BRACKET", "J_CLOSE_BRACKET", "J_STRING", "J_IDENTIFIER", 
			"J_OPERATOR", "J_REGEX", "J_NUMBER", "J_SPACES"
		};
	}
	private static final String[] _SYMBOLIC_NAMES = makeSymbolicNames();
	public static final Vocabulary VOCABULARY = new VocabularyImpl(_LITERAL_NAMES, _SYMBOLIC_NAMES);

	/**
	 * @deprecated Use {@link #VOCABULARY} instead.
	 */
	@Deprecated
	public static final String[] tokenNames;
	static {
		tokenNames = new String[_SYMBOLIC_NAMES.length];
		for (int i = 0; i < tokenNames.length; i++) {
			tokenNames[i] = VOCABULARY.getLiteralName(i);
			if (tokenNames[i] == null) {
				tokenNames[i] = VOCABULARY.getSymbolicName(i);
			}

			if (tokenNames[i] == null) {
				tokenNames[i] = "<INVALID>";
			}
		}
	}

	@Override
	@Deprecated
	public String[] getTokenNames() {
		return tokenNames;
	}

	@Override

	public Vocabulary getVocabulary() {
		return VOCABULARY;
	}

	@Override
	public String getGrammarFileName() { return "SqlParser.g4"; }

	@Override
	public String[] getRuleNames() { return ruleNames; }

	@Override
	public String getSerializedATN() { return _serializedATN; }

	@Override
	public ATN getATN() { return _ATN; }

	public SqlParser(TokenStream input) {
		super(input);
		_interp = new ParserATNSimulator(this,_ATN,_decisionToDFA,_sharedContextCache);
	}

	public final ParseContext parse() throws RecognitionException {
		ParseContext _localctx = new ParseContext(_ctx, getState());
		enterRule(_localctx, 0, RULE_parse);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(212);
			_errHandler.sync(this);
			_la = _input.LA(1);
			while ((((_la) & ~0x3f) == 0 && ((1L << _la) & -6912461228224806908L) != 0) || ((((_la - 65)) & ~0x3f) == 0 && ((1L << (_la - 65)) & 5404882502831571209L) != 0) || ((((_la - 129)) & ~0x3f) == 0 && ((1L << (_la - 129)) & 4296069123L) != 0)) {
				{
				setState(210);
				_errHandler.sync(this);
				switch (_input.LA(1)) {
				case SCOL:
				case K_ALTER:
				case K_ANALYZE:
				case K_ATTACH:
				case K_BEGIN:
				case K_COMMIT:
				case K_CREATE:
				case K_DELETE:
				case K_DETACH:
				case K_DROP:
				case K_END:
				case K_EXPLAIN:
				case K_INSERT:
				case K_PRAGMA:
				case K_REINDEX:
				case K_RELEASE:
				case K_REPLACE:
				case K_ROLLBACK:
				case K_SAVEPOINT:
				case K_SELECT:
				case K_UPDATE:
				case K_VACUUM:
				case K_VALUES:
				case K_WITH:
					{
					setState(208);
					statements();
					}
					break;
				case UNEXPECTED_CHAR:
					{
					setState(209);
					unexpectedChars();
					}
					break;
				default:
					throw new NoViableAltException(this);
				}
				}
				setState(214);
				_errHandler.sync(this);
				_la = _input.LA(1);
			}
			setState(215);
			match(EOF);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final UnexpectedCharsContext unexpectedChars() throws RecognitionException {
		UnexpectedCharsContext _localctx = new UnexpectedCharsContext(_ctx, getState());
		enterRule(_localctx, 2, RULE_unexpectedChars);
		try {
			int _alt;
			enterOuterAlt(_localctx, 1);
			{
			setState(218); 
			_errHandler.sync(this);
			_alt = 1;
			do {
				switch (_alt) {
				case 1:
					{
					{
					setState(217);
					match(UNEXPECTED_CHAR);
					}
					}
					break;
				default:
					throw new NoViableAltException(this);
				}
				setState(220); 
				_errHandler.sync(this);
				_alt = getInterpreter().adaptivePredict(_input,2,_ctx);
			} while ( _alt!=2 && _alt!=org.antlr.v4.runtime.atn.ATN.INVALID_ALT_NUMBER );
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final StatementsContext statements() throws RecognitionException {
		StatementsContext _localctx = new StatementsContext(_ctx, getState());
		enterRule(_localctx, 4, RULE_statements);
		int _la;
		try {
			int _alt;
			enterOuterAlt(_localctx, 1);
			{
			setState(225);
			_errHandler.sync(this);
			_la = _input.LA(1);
			while (_la==SCOL) {
				{
				{
				setState(222);
				match(SCOL);
				}
				}
				setState(227);
				_errHandler.sync(this);
				_la = _input.LA(1);
			}
			setState(228);
			statementEnd();
			setState(237);
			_errHandler.sync(this);
			_alt = getInterpreter().adaptivePredict(_input,5,_ctx);
			while ( _alt!=2 && _alt!=org.antlr.v4.runtime.atn.ATN.INVALID_ALT_NUMBER ) {
				if ( _alt==1 ) {
					{
					{
					setState(230); 
					_errHandler.sync(this);
					_la = _input.LA(1);
					do {
						{
						{
						setState(229);
						match(SCOL);
						}
						}
						setState(232); 
						_errHandler.sync(this);
						_la = _input.LA(1);
					} while ( _la==SCOL );
					setState(234);
					statementEnd();
					}
					} 
				}
				setState(239);
				_errHandler.sync(this);
				_alt = getInterpreter().adaptivePredict(_input,5,_ctx);
			}
			setState(243);
			_errHandler.sync(this);
			_alt = getInterpreter().adaptivePredict(_input,6,_ctx);
			while ( _alt!=2 && _alt!=org.antlr.v4.runtime.atn.ATN.INVALID_ALT_NUMBER ) {
				if ( _alt==1 ) {
					{
					{
					setState(240);
					match(SCOL);
					}
					} 
				}
				setState(245);
				_errHandler.sync(this);
				_alt = getInterpreter().adaptivePredict(_input,6,_ctx);
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final StatementEndContext statementEnd() throws RecognitionException {
		StatementEndContext _localctx = new StatementEndContext(_ctx, getState());
		enterRule(_localctx, 6, RULE_statementEnd);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(246);
			statement();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final StatementContext statement() throws RecognitionException {
		StatementContext _localctx = new StatementContext(_ctx, getState());
		enterRule(_localctx, 8, RULE_statement);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(253);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_EXPLAIN) {
				{
				setState(248);
				match(K_EXPLAIN);
				setState(251);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==K_QUERY) {
					{
					setState(249);
					match(K_QUERY);
					setState(250);
					match(K_PLAN);
					}
				}

				}
			}

			setState(285);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,9,_ctx) ) {
			case 1:
				{
				setState(255);
				alterTableStmt();
				}
				break;
			case 2:
				{
				setState(256);
				analyzeStmt();
				}
				break;
			case 3:
				{
				setState(257);
				attachStmt();
				}
				break;
			case 4:
				{
				setState(258);
				beginStmt();
				}
				break;
			case 5:
				{
				setState(259);
				commitStmt();
				}
				break;
			case 6:
				{
				setState(260);
				compoundSelect();
				}
				break;
			case 7:
				{
				setState(261);
				createIndexStmt();
				}
				break;
			case 8:
				{
				setState(262);
				createTableStmt();
				}
				break;
			case 9:
				{
				setState(263);
				createTriggerStmt();
				}
				break;
			case 10:
				{
				setState(264);
				createViewStmt();
				}
				break;
			case 11:
				{
				setState(265);
				createVirtualTableStmt();
				}
				break;
			case 12:
				{
				setState(266);
				deleteStmt();
				}
				break;
			case 13:
				{
				setState(267);
				deleteLimitedStmt();
				}
				break;
			case 14:
				{
				setState(268);
				detachStmt();
				}
				break;
			case 15:
				{
				setState(269);
				dropIndexStmt();
				}
				break;
			case 16:
				{
				setState(270);
				dropTableStmt();
				}
				break;
			case 17:
				{
				setState(271);
				dropTriggerStmt();
				}
				break;
			case 18:
				{
				setState(272);
				dropViewStmt();
				}
				break;
			case 19:
				{
				setState(273);
				selectStmt();
				}
				break;
			case 20:
				{
				setState(274);
				insertStmt();
				}
				break;
			case 21:
				{
				setState(275);
				pragmaStmt();
				}
				break;
			case 22:
				{
				setState(276);
				reindexStmt();
				}
				break;
			case 23:
				{
				setState(277);
				releaseStmt();
				}
				break;
			case 24:
				{
				setState(278);
				rollbackStmt();
				}
				break;
			case 25:
				{
				setState(279);
				savepointStmt();
				}
				break;
			case 26:
				{
				setState(280);
				orderedSelectStmt();
				}
				break;
			case 27:
				{
				setState(281);
				selectSetStmt();
				}
				break;
			case 28:
				{
				setState(282);
				updateStmt();
				}
				break;
			case 29:
				{
				setState(283);
				updateLimitedStmt();
				}
				break;
			case 30:
				{
				setState(284);
				vacuumStmt();
				}
				break;
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final AlterTableStmtContext alterTableStmt() throws RecognitionException {
		AlterTableStmtContext _localctx = new AlterTableStmtContext(_ctx, getState());
		enterRule(_localctx, 10, RULE_alterTableStmt);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(287);
			match(K_ALTER);
			setState(288);
			match(K_TABLE);
			setState(292);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,10,_ctx) ) {
			case 1:
				{
				setState(289);
				databaseName();
				setState(290);
				match(DOT);
				}
				break;
			}
			setState(294);
			tableName();
			setState(303);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case K_RENAME:
				{
				setState(295);
				match(K_RENAME);
				setState(296);
				match(K_TO);
				setState(297);
				newTableName();
				}
				break;
			case K_ADD:
				{
				setState(298);
				match(K_ADD);
				setState(300);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,11,_ctx) ) {
				case 1:
					{
					setState(299);
					match(K_COLUMN);
					}
					break;
				}
				setState(302);
				columnDef();
				}
				break;
			default:
				throw new NoViableAltException(this);
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final AnalyzeStmtContext analyzeStmt() throws RecognitionException {
		AnalyzeStmtContext _localctx = new AnalyzeStmtContext(_ctx, getState());
		enterRule(_localctx, 12, RULE_analyzeStmt);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(305);
			match(K_ANALYZE);
			setState(312);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,13,_ctx) ) {
			case 1:
				{
				setState(306);
				databaseName();
				}
				break;
			case 2:
				{
				setState(307);
				tableOrIndexName();
				}
				break;
			case 3:
				{
				setState(308);
				databaseName();
				setState(309);
				match(DOT);
				setState(310);
				tableOrIndexName();
				}
				break;
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final AttachStmtContext attachStmt() throws RecognitionException {
		AttachStmtContext _localctx = new AttachStmtContext(_ctx, getState());
		enterRule(_localctx, 14, RULE_attachStmt);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(314);
			match(K_ATTACH);
			setState(316);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,14,_ctx) ) {
			case 1:
				{
				setState(315);
				match(K_DATABASE);
				}
				break;
			}
			setState(318);
			expr(0);
			setState(319);
			match(K_AS);
			setState(320);
			databaseName();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final BeginStmtContext beginStmt() throws RecognitionException {
		BeginStmtContext _localctx = new BeginStmtContext(_ctx, getState());
		enterRule(_localctx, 16, RULE_beginStmt);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(322);
			match(K_BEGIN);
			setState(324);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (((((_la - 60)) & ~0x3f) == 0 && ((1L << (_la - 60)) & 16779265L) != 0)) {
				{
				setState(323);
				_la = _input.LA(1);
				if ( !(((((_la - 60)) & ~0x3f) == 0 && ((1L << (_la - 60)) & 16779265L) != 0)) ) {
				_errHandler.recoverInline(this);
				}
				else {
					if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
					_errHandler.reportMatch(this);
					consume();
				}
				}
			}

			setState(330);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_TRANSACTION) {
				{
				setState(326);
				match(K_TRANSACTION);
				setState(328);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,16,_ctx) ) {
				case 1:
					{
					setState(327);
					transactionName();
					}
					break;
				}
				}
			}

			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final CommitStmtContext commitStmt() throws RecognitionException {
		CommitStmtContext _localctx = new CommitStmtContext(_ctx, getState());
		enterRule(_localctx, 18, RULE_commitStmt);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(332);
			_la = _input.LA(1);
			if ( !(_la==K_COMMIT || _la==K_END) ) {
			_errHandler.recoverInline(this);
			}
			else {
				if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
				_errHandler.reportMatch(this);
				consume();
			}
			setState(337);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_TRANSACTION) {
				{
				setState(333);
				match(K_TRANSACTION);
				setState(335);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,18,_ctx) ) {
				case 1:
					{
					setState(334);
					transactionName();
					}
					break;
				}
				}
			}

			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final LimitContext limit() throws RecognitionException {
		LimitContext _localctx = new LimitContext(_ctx, getState());
		enterRule(_localctx, 20, RULE_limit);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(339);
			match(K_LIMIT);
			setState(340);
			expr(0);
			setState(343);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==COMMA || _la==K_OFFSET) {
				{
				setState(341);
				_la = _input.LA(1);
				if ( !(_la==COMMA || _la==K_OFFSET) ) {
				_errHandler.recoverInline(this);
				}
				else {
					if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
					_errHandler.reportMatch(this);
					consume();
				}
				setState(342);
				expr(0);
				}
			}

			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final CompoundSelectContext compoundSelect() throws RecognitionException {
		CompoundSelectContext _localctx = new CompoundSelectContext(_ctx, getState());
		enterRule(_localctx, 22, RULE_compoundSelect);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(346);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_WITH) {
				{
				setState(345);
				withClause();
				}
			}

			setState(348);
			selectCore();
			setState(352); 
			_errHandler.sync(this);
			_la = _input.LA(1);
			do {
				{
				{
				setState(349);
				compoundOperator();
				setState(350);
				selectCore();
				}
				}
				setState(354); 
				_errHandler.sync(this);
				_la = _input.LA(1);
			} while ( _la==K_EXCEPT || _la==K_INTERSECT || _la==K_UNION );
			setState(357);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_ORDER) {
				{
				setState(356);
				orderBy();
				}
			}

			setState(360);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_LIMIT) {
				{
				setState(359);
				limit();
				}
			}

			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final CreateIndexStmtContext createIndexStmt() throws RecognitionException {
		CreateIndexStmtContext _localctx = new CreateIndexStmtContext(_ctx, getState());
		enterRule(_localctx, 24, RULE_createIndexStmt);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(362);
			match(K_CREATE);
			setState(364);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_UNIQUE) {
				{
				setState(363);
				match(K_UNIQUE);
				}
			}

			setState(366);
			match(K_INDEX);
			setState(370);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,26,_ctx) ) {
			case 1:
				{
				setState(367);
				match(K_IF);
				setState(368);
				match(K_NOT);
				setState(369);
				match(K_EXISTS);
				}
				break;
			}
			setState(375);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,27,_ctx) ) {
			case 1:
				{
				setState(372);
				databaseName();
				setState(373);
				match(DOT);
				}
				break;
			}
			setState(377);
			indexName();
			setState(378);
			match(K_ON);
			setState(379);
			tableName();
			setState(380);
			match(OPEN_PAR);
			setState(381);
			indexedColumn();
			setState(386);
			_errHandler.sync(this);
			_la = _input.LA(1);
			while (_la==COMMA) {
				{
				{
				setState(382);
				match(COMMA);
				setState(383);
				indexedColumn();
				}
				}
				setState(388);
				_errHandler.sync(this);
				_la = _input.LA(1);
			}
			setState(389);
			match(CLOSE_PAR);
			setState(391);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_WHERE) {
				{
				setState(390);
				where();
				}
			}

			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final CreateTableStmtContext createTableStmt() throws RecognitionException {
		CreateTableStmtContext _localctx = new CreateTableStmtContext(_ctx, getState());
		enterRule(_localctx, 26, RULE_createTableStmt);
		int _la;
		try {
			int _alt;
			enterOuterAlt(_localctx, 1);
			{
			setState(393);
			match(K_CREATE);
			setState(395);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_TEMP || _la==K_TEMPORARY) {
				{
				setState(394);
				_la = _input.LA(1);
				if ( !(_la==K_TEMP || _la==K_TEMPORARY) ) {
				_errHandler.recoverInline(this);
				}
				else {
					if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
					_errHandler.reportMatch(this);
					consume();
				}
				}
			}

			setState(397);
			match(K_TABLE);
			setState(401);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,31,_ctx) ) {
			case 1:
				{
				setState(398);
				match(K_IF);
				setState(399);
				match(K_NOT);
				setState(400);
				match(K_EXISTS);
				}
				break;
			}
			setState(406);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,32,_ctx) ) {
			case 1:
				{
				setState(403);
				databaseName();
				setState(404);
				match(DOT);
				}
				break;
			}
			setState(408);
			tableName();
			setState(432);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case OPEN_PAR:
				{
				setState(409);
				match(OPEN_PAR);
				setState(410);
				columnDef();
				setState(415);
				_errHandler.sync(this);
				_alt = getInterpreter().adaptivePredict(_input,33,_ctx);
				while ( _alt!=2 && _alt!=org.antlr.v4.runtime.atn.ATN.INVALID_ALT_NUMBER ) {
					if ( _alt==1 ) {
						{
						{
						setState(411);
						match(COMMA);
						setState(412);
						columnDef();
						}
						} 
					}
					setState(417);
					_errHandler.sync(this);
					_alt = getInterpreter().adaptivePredict(_input,33,_ctx);
				}
				setState(422);
				_errHandler.sync(this);
				_la = _input.LA(1);
				while (_la==COMMA) {
					{
					{
					setState(418);
					match(COMMA);
					setState(419);
					tableConstraint();
					}
					}
					setState(424);
					_errHandler.sync(this);
					_la = _input.LA(1);
				}
				setState(425);
				match(CLOSE_PAR);
				setState(428);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==K_WITHOUT) {
					{
					setState(426);
					match(K_WITHOUT);
					setState(427);
					match(IDENTIFIER);
					}
				}

				}
				break;
			case K_AS:
				{
				setState(430);
				match(K_AS);
				setState(431);
				selectSetStmt();
				}
				break;
			default:
				throw new NoViableAltException(this);
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final CreateTriggerStmtContext createTriggerStmt() throws RecognitionException {
		CreateTriggerStmtContext _localctx = new CreateTriggerStmtContext(_ctx, getState());
		enterRule(_localctx, 28, RULE_createTriggerStmt);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(434);
			match(K_CREATE);
			setState(436);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_TEMP || _la==K_TEMPORARY) {
				{
				setState(435);
				_la = _input.LA(1);
				if ( !(_la==K_TEMP || _la==K_TEMPORARY) ) {
				_errHandler.recoverInline(this);
				}
				else {
					if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
					_errHandler.reportMatch(this);
					consume();
				}
				}
			}

			setState(438);
			match(K_TRIGGER);
			setState(442);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,38,_ctx) ) {
			case 1:
				{
				setState(439);
				match(K_IF);
				setState(440);
				match(K_NOT);
				setState(441);
				match(K_EXISTS);
				}
				break;
			}
			setState(447);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,39,_ctx) ) {
			case 1:
				{
				setState(444);
				databaseName();
				setState(445);
				match(DOT);
				}
				break;
			}
			setState(449);
			triggerName();
			setState(454);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case K_BEFORE:
				{
				setState(450);
				match(K_BEFORE);
				}
				break;
			case K_AFTER:
				{
				setState(451);
				match(K_AFTER);
				}
				break;
			case K_INSTEAD:
				{
				setState(452);
				match(K_INSTEAD);
				setState(453);
				match(K_OF);
				}
				break;
			case K_DELETE:
			case K_INSERT:
			case K_UPDATE:
				break;
			default:
				break;
			}
			setState(470);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case K_DELETE:
				{
				setState(456);
				match(K_DELETE);
				}
				break;
			case K_INSERT:
				{
				setState(457);
				match(K_INSERT);
				}
				break;
			case K_UPDATE:
				{
				setState(458);
				match(K_UPDATE);
				setState(468);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==K_OF) {
					{
					setState(459);
					match(K_OF);
					setState(460);
					columnName();
					setState(465);
					_errHandler.sync(this);
					_la = _input.LA(1);
					while (_la==COMMA) {
						{
						{
						setState(461);
						match(COMMA);
						setState(462);
						columnName();
						}
						}
						setState(467);
						_errHandler.sync(this);
						_la = _input.LA(1);
					}
					}
				}

				}
				break;
			default:
				throw new NoViableAltException(this);
			}
			setState(472);
			match(K_ON);
			setState(476);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,44,_ctx) ) {
			case 1:
				{
				setState(473);
				databaseName();
				setState(474);
				match(DOT);
				}
				break;
			}
			setState(478);
			tableName();
			setState(482);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_FOR) {
				{
				setState(479);
				match(K_FOR);
				setState(480);
				match(K_EACH);
				setState(481);
				match(K_ROW);
				}
			}

			setState(486);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_WHEN) {
				{
				setState(484);
				match(K_WHEN);
				setState(485);
				expr(0);
				}
			}

			setState(488);
			match(K_BEGIN);
			setState(497); 
			_errHandler.sync(this);
			_la = _input.LA(1);
			do {
				{
				{
				setState(493);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,47,_ctx) ) {
				case 1:
					{
					setState(489);
					updateStmt();
					}
					break;
				case 2:
					{
					setState(490);
					insertStmt();
					}
					break;
				case 3:
					{
					setState(491);
					deleteStmt();
					}
					break;
				case 4:
					{
					setState(492);
					selectSetStmt();
					}
					break;
				}
				setState(495);
				match(SCOL);
				}
				}
				setState(499); 
				_errHandler.sync(this);
				_la = _input.LA(1);
			} while ( _la==K_DELETE || ((((_la - 90)) & ~0x3f) == 0 && ((1L << (_la - 90)) & 596728067318087681L) != 0) );
			setState(501);
			match(K_END);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final CreateViewStmtContext createViewStmt() throws RecognitionException {
		CreateViewStmtContext _localctx = new CreateViewStmtContext(_ctx, getState());
		enterRule(_localctx, 30, RULE_createViewStmt);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(503);
			match(K_CREATE);
			setState(505);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_TEMP || _la==K_TEMPORARY) {
				{
				setState(504);
				_la = _input.LA(1);
				if ( !(_la==K_TEMP || _la==K_TEMPORARY) ) {
				_errHandler.recoverInline(this);
				}
				else {
					if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
					_errHandler.reportMatch(this);
					consume();
				}
				}
			}

			setState(507);
			match(K_VIEW);
			setState(511);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,50,_ctx) ) {
			case 1:
				{
				setState(508);
				match(K_IF);
				setState(509);
				match(K_NOT);
				setState(510);
				match(K_EXISTS);
				}
				break;
			}
			setState(516);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,51,_ctx) ) {
			case 1:
				{
				setState(513);
				databaseName();
				setState(514);
				match(DOT);
				}
				break;
			}
			setState(518);
			viewName();
			setState(519);
			match(K_AS);
			setState(520);
			selectSetStmt();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final CreateVirtualTableStmtContext createVirtualTableStmt() throws RecognitionException {
		CreateVirtualTableStmtContext _localctx = new CreateVirtualTableStmtContext(_ctx, getState());
		enterRule(_localctx, 32, RULE_createVirtualTableStmt);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(522);
			match(K_CREATE);
			setState(523);
			match(K_VIRTUAL);
			setState(524);
			match(K_TABLE);
			setState(528);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,52,_ctx) ) {
			case 1:
				{
				setState(525);
				match(K_IF);
				setState(526);
				match(K_NOT);
				setState(527);
				match(K_EXISTS);
				}
				break;
			}
			setState(533);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,53,_ctx) ) {
			case 1:
				{
				setState(530);
				databaseName();
				setState(531);
				match(DOT);
				}
				break;
			}
			setState(535);
			tableName();
			setState(536);
			match(K_USING);
			setState(537);
			moduleName();
			setState(549);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==OPEN_PAR) {
				{
				setState(538);
				match(OPEN_PAR);
				setState(539);
				moduleArgument();
				setState(544);
				_errHandler.sync(this);
				_la = _input.LA(1);
				while (_la==COMMA) {
					{
					{
					setState(540);
					match(COMMA);
					setState(541);
					moduleArgument();
					}
					}
					setState(546);
					_errHandler.sync(this);
					_la = _input.LA(1);
				}
				setState(547);
				match(CLOSE_PAR);
				}
			}

			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final DeleteStmtContext deleteStmt() throws RecognitionException {
		DeleteStmtContext _localctx = new DeleteStmtContext(_ctx, getState());
		enterRule(_localctx, 34, RULE_deleteStmt);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(552);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_WITH) {
				{
				setState(551);
				withClause();
				}
			}

			setState(554);
			match(K_DELETE);
			setState(555);
			match(K_FROM);
			setState(556);
			qualifiedTableName();
			setState(558);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_WHERE) {
				{
				setState(557);
				where();
				}
			}

			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final DeleteLimitedStmtContext deleteLimitedStmt() throws RecognitionException {
		DeleteLimitedStmtContext _localctx = new DeleteLimitedStmtContext(_ctx, getState());
		enterRule(_localctx, 36, RULE_deleteLimitedStmt);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(561);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_WITH) {
				{
				setState(560);
				withClause();
				}
			}

			setState(563);
			match(K_DELETE);
			setState(564);
			match(K_FROM);
			setState(565);
			qualifiedTableName();
			setState(567);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_WHERE) {
				{
				setState(566);
				where();
				}
			}

			setState(573);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_LIMIT || _la==K_ORDER) {
				{
				setState(570);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==K_ORDER) {
					{
					setState(569);
					orderBy();
					}
				}

				setState(572);
				limit();
				}
			}

			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final DetachStmtContext detachStmt() throws RecognitionException {
		DetachStmtContext _localctx = new DetachStmtContext(_ctx, getState());
		enterRule(_localctx, 38, RULE_detachStmt);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(575);
			match(K_DETACH);
			setState(577);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,62,_ctx) ) {
			case 1:
				{
				setState(576);
				match(K_DATABASE);
				}
				break;
			}
			setState(579);
			databaseName();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final DropIndexStmtContext dropIndexStmt() throws RecognitionException {
		DropIndexStmtContext _localctx = new DropIndexStmtContext(_ctx, getState());
		enterRule(_localctx, 40, RULE_dropIndexStmt);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(581);
			match(K_DROP);
			setState(582);
			match(K_INDEX);
			setState(585);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,63,_ctx) ) {
			case 1:
				{
				setState(583);
				match(K_IF);
				setState(584);
				match(K_EXISTS);
				}
				break;
			}
			setState(590);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,64,_ctx) ) {
			case 1:
				{
				setState(587);
				databaseName();
				setState(588);
				match(DOT);
				}
				break;
			}
			setState(592);
			indexName();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final DropTableStmtContext dropTableStmt() throws RecognitionException {
		DropTableStmtContext _localctx = new DropTableStmtContext(_ctx, getState());
		enterRule(_localctx, 42, RULE_dropTableStmt);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(594);
			match(K_DROP);
			setState(595);
			match(K_TABLE);
			setState(598);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,65,_ctx) ) {
			case 1:
				{
				setState(596);
				match(K_IF);
				setState(597);
				match(K_EXISTS);
				}
				break;
			}
			setState(603);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,66,_ctx) ) {
			case 1:
				{
				setState(600);
				databaseName();
				setState(601);
				match(DOT);
				}
				break;
			}
			setState(605);
			tableName();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final DropTriggerStmtContext dropTriggerStmt() throws RecognitionException {
		DropTriggerStmtContext _localctx = new DropTriggerStmtContext(_ctx, getState());
		enterRule(_localctx, 44, RULE_dropTriggerStmt);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(607);
			match(K_DROP);
			setState(608);
			match(K_TRIGGER);
			setState(611);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,67,_ctx) ) {
			case 1:
				{
				setState(609);
				match(K_IF);
				setState(610);
				match(K_EXISTS);
				}
				break;
			}
			setState(616);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,68,_ctx) ) {
			case 1:
				{
				setState(613);
				databaseName();
				setState(614);
				match(DOT);
				}
				break;
			}
			setState(618);
			triggerName();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final DropViewStmtContext dropViewStmt() throws RecognitionException {
		DropViewStmtContext _localctx = new DropViewStmtContext(_ctx, getState());
		enterRule(_localctx, 46, RULE_dropViewStmt);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(620);
			match(K_DROP);
			setState(621);
			match(K_VIEW);
			setState(624);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,69,_ctx) ) {
			case 1:
				{
				setState(622);
				match(K_IF);
				setState(623);
				match(K_EXISTS);
				}
				break;
			}
			setState(629);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,70,_ctx) ) {
			case 1:
				{
				setState(626);
				databaseName();
				setState(627);
				match(DOT);
				}
				break;
			}
			setState(631);
			viewName();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final SelectStmtContext selectStmt() throws RecognitionException {
		SelectStmtContext _localctx = new SelectStmtContext(_ctx, getState());
		enterRule(_localctx, 48, RULE_selectStmt);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(634);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_WITH) {
				{
				setState(633);
				withClause();
				}
			}

			setState(636);
			selectCore();
			setState(642);
			_errHandler.sync(this);
			_la = _input.LA(1);
			while (_la==K_EXCEPT || _la==K_INTERSECT || _la==K_UNION) {
				{
				{
				setState(637);
				compoundOperator();
				setState(638);
				selectCore();
				}
				}
				setState(644);
				_errHandler.sync(this);
				_la = _input.LA(1);
			}
			setState(646);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_ORDER) {
				{
				setState(645);
				orderBy();
				}
			}

			setState(649);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_LIMIT) {
				{
				setState(648);
				limit();
				}
			}

			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final InsertStmtContext insertStmt() throws RecognitionException {
		InsertStmtContext _localctx = new InsertStmtContext(_ctx, getState());
		enterRule(_localctx, 50, RULE_insertStmt);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(652);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_WITH) {
				{
				setState(651);
				withClause();
				}
			}

			setState(671);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,76,_ctx) ) {
			case 1:
				{
				setState(654);
				match(K_INSERT);
				}
				break;
			case 2:
				{
				setState(655);
				match(K_REPLACE);
				}
				break;
			case 3:
				{
				setState(656);
				match(K_INSERT);
				setState(657);
				match(K_OR);
				setState(658);
				match(K_REPLACE);
				}
				break;
			case 4:
				{
				setState(659);
				match(K_INSERT);
				setState(660);
				match(K_OR);
				setState(661);
				match(K_ROLLBACK);
				}
				break;
			case 5:
				{
				setState(662);
				match(K_INSERT);
				setState(663);
				match(K_OR);
				setState(664);
				match(K_ABORT);
				}
				break;
			case 6:
				{
				setState(665);
				match(K_INSERT);
				setState(666);
				match(K_OR);
				setState(667);
				match(K_FAIL);
				}
				break;
			case 7:
				{
				setState(668);
				match(K_INSERT);
				setState(669);
				match(K_OR);
				setState(670);
				match(K_IGNORE);
				}
				break;
			}
			setState(673);
			match(K_INTO);
			setState(677);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,77,_ctx) ) {
			case 1:
				{
				setState(674);
				databaseName();
				setState(675);
				match(DOT);
				}
				break;
			}
			setState(679);
			tableName();
			setState(691);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==OPEN_PAR) {
				{
				setState(680);
				match(OPEN_PAR);
				setState(681);
				columnName();
				setState(686);
				_errHandler.sync(this);
				_la = _input.LA(1);
				while (_la==COMMA) {
					{
					{
					setState(682);
					match(COMMA);
					setState(683);
					columnName();
					}
					}
					setState(688);
					_errHandler.sync(this);
					_la = _input.LA(1);
				}
				setState(689);
				match(CLOSE_PAR);
				}
			}

			setState(710);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,81,_ctx) ) {
			case 1:
				{
				setState(693);
				match(K_VALUES);
				setState(694);
				match(OPEN_PAR);
				setState(695);
				exprList();
				setState(696);
				match(CLOSE_PAR);
				setState(704);
				_errHandler.sync(this);
				_la = _input.LA(1);
				while (_la==COMMA) {
					{
					{
					setState(697);
					match(COMMA);
					setState(698);
					match(OPEN_PAR);
					setState(699);
					exprList();
					setState(700);
					match(CLOSE_PAR);
					}
					}
					setState(706);
					_errHandler.sync(this);
					_la = _input.LA(1);
				}
				}
				break;
			case 2:
				{
				setState(707);
				selectSetStmt();
				}
				break;
			case 3:
				{
				setState(708);
				match(K_DEFAULT);
				setState(709);
				match(K_VALUES);
				}
				break;
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final PragmaStmtContext pragmaStmt() throws RecognitionException {
		PragmaStmtContext _localctx = new PragmaStmtContext(_ctx, getState());
		enterRule(_localctx, 52, RULE_pragmaStmt);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(712);
			match(K_PRAGMA);
			setState(716);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,82,_ctx) ) {
			case 1:
				{
				setState(713);
				databaseName();
				setState(714);
				match(DOT);
				}
				break;
			}
			setState(718);
			pragmaName();
			setState(725);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case ASSIGN:
				{
				setState(719);
				match(ASSIGN);
				setState(720);
				pragmaValue();
				}
				break;
			case OPEN_PAR:
				{
				setState(721);
				match(OPEN_PAR);
				setState(722);
				pragmaValue();
				setState(723);
				match(CLOSE_PAR);
				}
				break;
			case EOF:
			case SCOL:
			case K_ALTER:
			case K_ANALYZE:
			case K_ATTACH:
			case K_BEGIN:
			case K_COMMIT:
			case K_CREATE:
			case K_DELETE:
			case K_DETACH:
			case K_DROP:
			case K_END:
			case K_EXPLAIN:
			case K_INSERT:
			case K_PRAGMA:
			case K_REINDEX:
			case K_RELEASE:
			case K_REPLACE:
			case K_ROLLBACK:
			case K_SAVEPOINT:
			case K_SELECT:
			case K_UPDATE:
			case K_VACUUM:
			case K_VALUES:
			case K_WITH:
			case UNEXPECTED_CHAR:
				break;
			default:
				break;
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final ReindexStmtContext reindexStmt() throws RecognitionException {
		ReindexStmtContext _localctx = new ReindexStmtContext(_ctx, getState());
		enterRule(_localctx, 54, RULE_reindexStmt);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(727);
			match(K_REINDEX);
			setState(738);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,86,_ctx) ) {
			case 1:
				{
				setState(728);
				collationName();
				}
				break;
			case 2:
				{
				setState(732);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,84,_ctx) ) {
				case 1:
					{
					setState(729);
					databaseName();
					setState(730);
					match(DOT);
					}
					break;
				}
				setState(736);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,85,_ctx) ) {
				case 1:
					{
					setState(734);
					tableName();
					}
					break;
				case 2:
					{
					setState(735);
					indexName();
					}
					break;
				}
				}
				break;
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final ReleaseStmtContext releaseStmt() throws RecognitionException {
		ReleaseStmtContext _localctx = new ReleaseStmtContext(_ctx, getState());
		enterRule(_localctx, 56, RULE_releaseStmt);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(740);
			match(K_RELEASE);
			setState(742);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,87,_ctx) ) {
			case 1:
				{
				setState(741);
				match(K_SAVEPOINT);
				}
				break;
			}
			setState(744);
			savepointName();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final RollbackStmtContext rollbackStmt() throws RecognitionException {
		RollbackStmtContext _localctx = new RollbackStmtContext(_ctx, getState());
		enterRule(_localctx, 58, RULE_rollbackStmt);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(746);
			match(K_ROLLBACK);
			setState(751);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_TRANSACTION) {
				{
				setState(747);
				match(K_TRANSACTION);
				setState(749);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,88,_ctx) ) {
				case 1:
					{
					setState(748);
					transactionName();
					}
					break;
				}
				}
			}

			setState(758);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_TO) {
				{
				setState(753);
				match(K_TO);
				setState(755);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,90,_ctx) ) {
				case 1:
					{
					setState(754);
					match(K_SAVEPOINT);
					}
					break;
				}
				setState(757);
				savepointName();
				}
			}

			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final SavepointStmtContext savepointStmt() throws RecognitionException {
		SavepointStmtContext _localctx = new SavepointStmtContext(_ctx, getState());
		enterRule(_localctx, 60, RULE_savepointStmt);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(760);
			match(K_SAVEPOINT);
			setState(761);
			savepointName();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final OrderedSelectStmtContext orderedSelectStmt() throws RecognitionException {
		OrderedSelectStmtContext _localctx = new OrderedSelectStmtContext(_ctx, getState());
		enterRule(_localctx, 62, RULE_orderedSelectStmt);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(764);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_WITH) {
				{
				setState(763);
				withClause();
				}
			}

			setState(766);
			selectCore();
			setState(768);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_ORDER) {
				{
				setState(767);
				orderBy();
				}
			}

			setState(771);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_LIMIT) {
				{
				setState(770);
				limit();
				}
			}

			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final SelectSetStmtContext selectSetStmt() throws RecognitionException {
		SelectSetStmtContext _localctx = new SelectSetStmtContext(_ctx, getState());
		enterRule(_localctx, 64, RULE_selectSetStmt);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(774);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_WITH) {
				{
				setState(773);
				withClause();
				}
			}

			setState(776);
			simpleSelect();
			setState(782);
			_errHandler.sync(this);
			_la = _input.LA(1);
			while (_la==K_EXCEPT || _la==K_INTERSECT || _la==K_UNION) {
				{
				{
				setState(777);
				compoundOperator();
				setState(778);
				simpleSelect();
				}
				}
				setState(784);
				_errHandler.sync(this);
				_la = _input.LA(1);
			}
			setState(786);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_ORDER) {
				{
				setState(785);
				orderBy();
				}
			}

			setState(789);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_LIMIT) {
				{
				setState(788);
				limit();
				}
			}

			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final SimpleSelectContext simpleSelect() throws RecognitionException {
		SimpleSelectContext _localctx = new SimpleSelectContext(_ctx, getState());
		enterRule(_localctx, 66, RULE_simpleSelect);
		int _la;
		try {
			setState(819);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case K_SELECT:
				enterOuterAlt(_localctx, 1);
				{
				setState(791);
				match(K_SELECT);
				setState(793);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,99,_ctx) ) {
				case 1:
					{
					setState(792);
					_la = _input.LA(1);
					if ( !(_la==K_ALL || _la==K_DISTINCT) ) {
					_errHandler.recoverInline(this);
					}
					else {
						if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
						_errHandler.reportMatch(this);
						consume();
					}
					}
					break;
				}
				setState(795);
				resultColumns();
				setState(797);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==K_FROM) {
					{
					setState(796);
					from();
					}
				}

				setState(800);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==K_WHERE) {
					{
					setState(799);
					where();
					}
				}

				setState(803);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==K_GROUP) {
					{
					setState(802);
					groupBy();
					}
				}

				}
				break;
			case K_VALUES:
				enterOuterAlt(_localctx, 2);
				{
				setState(805);
				match(K_VALUES);
				setState(806);
				match(OPEN_PAR);
				setState(807);
				exprList();
				setState(808);
				match(CLOSE_PAR);
				setState(816);
				_errHandler.sync(this);
				_la = _input.LA(1);
				while (_la==COMMA) {
					{
					{
					setState(809);
					match(COMMA);
					setState(810);
					match(OPEN_PAR);
					setState(811);
					exprList();
					setState(812);
					match(CLOSE_PAR);
					}
					}
					setState(818);
					_errHandler.sync(this);
					_la = _input.LA(1);
				}
				}
				break;
			default:
				throw new NoViableAltException(this);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final OrderByContext orderBy() throws RecognitionException {
		OrderByContext _localctx = new OrderByContext(_ctx, getState());
		enterRule(_localctx, 68, RULE_orderBy);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(821);
			match(K_ORDER);
			setState(822);
			match(K_BY);
			setState(823);
			orderingTerm();
			setState(828);
			_errHandler.sync(this);
			_la = _input.LA(1);
			while (_la==COMMA) {
				{
				{
				setState(824);
				match(COMMA);
				setState(825);
				orderingTerm();
				}
				}
				setState(830);
				_errHandler.sync(this);
				_la = _input.LA(1);
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final UpdateStmtContext updateStmt() throws RecognitionException {
		UpdateStmtContext _localctx = new UpdateStmtContext(_ctx, getState());
		enterRule(_localctx, 70, RULE_updateStmt);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(832);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_WITH) {
				{
				setState(831);
				withClause();
				}
			}

			setState(834);
			match(K_UPDATE);
			setState(845);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,107,_ctx) ) {
			case 1:
				{
				setState(835);
				match(K_OR);
				setState(836);
				match(K_ROLLBACK);
				}
				break;
			case 2:
				{
				setState(837);
				match(K_OR);
				setState(838);
				match(K_ABORT);
				}
				break;
			case 3:
				{
				setState(839);
				match(K_OR);
				setState(840);
				match(K_REPLACE);
				}
				break;
			case 4:
				{
				setState(841);
				match(K_OR);
				setState(842);
				match(K_FAIL);
				}
				break;
			case 5:
				{
				setState(843);
				match(K_OR);
				setState(844);
				match(K_IGNORE);
				}
				break;
			}
			setState(847);
			qualifiedTableName();
			setState(848);
			match(K_SET);
			setState(849);
			columnName();
			setState(850);
			match(ASSIGN);
			setState(851);
			expr(0);
			setState(859);
			_errHandler.sync(this);
			_la = _input.LA(1);
			while (_la==COMMA) {
				{
				{
				setState(852);
				match(COMMA);
				setState(853);
				columnName();
				setState(854);
				match(ASSIGN);
				setState(855);
				expr(0);
				}
				}
				setState(861);
				_errHandler.sync(this);
				_la = _input.LA(1);
			}
			setState(863);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_WHERE) {
				{
				setState(862);
				where();
				}
			}

			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final UpdateLimitedStmtContext updateLimitedStmt() throws RecognitionException {
		UpdateLimitedStmtContext _localctx = new UpdateLimitedStmtContext(_ctx, getState());
		enterRule(_localctx, 72, RULE_updateLimitedStmt);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(866);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_WITH) {
				{
				setState(865);
				withClause();
				}
			}

			setState(868);
			match(K_UPDATE);
			setState(879);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,111,_ctx) ) {
			case 1:
				{
				setState(869);
				match(K_OR);
				setState(870);
				match(K_ROLLBACK);
				}
				break;
			case 2:
				{
				setState(871);
				match(K_OR);
				setState(872);
				match(K_ABORT);
				}
				break;
			case 3:
				{
				setState(873);
				match(K_OR);
				setState(874);
				match(K_REPLACE);
				}
				break;
			case 4:
				{
				setState(875);
				match(K_OR);
				setState(876);
				match(K_FAIL);
				}
				break;
			case 5:
				{
				setState(877);
				match(K_OR);
				setState(878);
				match(K_IGNORE);
				}
				break;
			}
			setState(881);
			qualifiedTableName();
			setState(882);
			match(K_SET);
			setState(883);
			columnName();
			setState(884);
			match(ASSIGN);
			setState(885);
			expr(0);
			setState(893);
			_errHandler.sync(this);
			_la = _input.LA(1);
			while (_la==COMMA) {
				{
				{
				setState(886);
				match(COMMA);
				setState(887);
				columnName();
				setState(888);
				match(ASSIGN);
				setState(889);
				expr(0);
				}
				}
				setState(895);
				_errHandler.sync(this);
				_la = _input.LA(1);
			}
			setState(897);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_WHERE) {
				{
				setState(896);
				where();
				}
			}

			setState(903);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_LIMIT || _la==K_ORDER) {
				{
				setState(900);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==K_ORDER) {
					{
					setState(899);
					orderBy();
					}
				}

				setState(902);
				limit();
				}
			}

			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final VacuumStmtContext vacuumStmt() throws RecognitionException {
		VacuumStmtContext _localctx = new VacuumStmtContext(_ctx, getState());
		enterRule(_localctx, 74, RULE_vacuumStmt);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(905);
			match(K_VACUUM);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final ColumnDefContext columnDef() throws RecognitionException {
		ColumnDefContext _localctx = new ColumnDefContext(_ctx, getState());
		enterRule(_localctx, 76, RULE_columnDef);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(907);
			columnName();
			setState(909);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,116,_ctx) ) {
			case 1:
				{
				setState(908);
				typeName();
				}
				break;
			}
			setState(914);
			_errHandler.sync(this);
			_la = _input.LA(1);
			while ((((_la) & ~0x3f) == 0 && ((1L << _la) & 290693282197929984L) != 0) || ((((_la - 104)) & ~0x3f) == 0 && ((1L << (_la - 104)) & 68719511557L) != 0)) {
				{
				{
				setState(911);
				columnConstraint();
				}
				}
				setState(916);
				_errHandler.sync(this);
				_la = _input.LA(1);
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final TypeNameContext typeName() throws RecognitionException {
		TypeNameContext _localctx = new TypeNameContext(_ctx, getState());
		enterRule(_localctx, 78, RULE_typeName);
		try {
			int _alt;
			enterOuterAlt(_localctx, 1);
			{
			setState(918); 
			_errHandler.sync(this);
			_alt = 1;
			do {
				switch (_alt) {
				case 1:
					{
					{
					setState(917);
					name();
					}
					}
					break;
				default:
					throw new NoViableAltException(this);
				}
				setState(920); 
				_errHandler.sync(this);
				_alt = getInterpreter().adaptivePredict(_input,118,_ctx);
			} while ( _alt!=2 && _alt!=org.antlr.v4.runtime.atn.ATN.INVALID_ALT_NUMBER );
			setState(932);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,119,_ctx) ) {
			case 1:
				{
				setState(922);
				match(OPEN_PAR);
				setState(923);
				signedNumber();
				setState(924);
				match(CLOSE_PAR);
				}
				break;
			case 2:
				{
				setState(926);
				match(OPEN_PAR);
				setState(927);
				signedNumber();
				setState(928);
				match(COMMA);
				setState(929);
				signedNumber();
				setState(930);
				match(CLOSE_PAR);
				}
				break;
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final ColumnConstraintContext columnConstraint() throws RecognitionException {
		ColumnConstraintContext _localctx = new ColumnConstraintContext(_ctx, getState());
		enterRule(_localctx, 80, RULE_columnConstraint);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(936);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_CONSTRAINT) {
				{
				setState(934);
				match(K_CONSTRAINT);
				setState(935);
				name();
				}
			}

			setState(971);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case K_PRIMARY:
				{
				setState(938);
				match(K_PRIMARY);
				setState(939);
				match(K_KEY);
				setState(941);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==K_ASC || _la==K_DESC) {
					{
					setState(940);
					_la = _input.LA(1);
					if ( !(_la==K_ASC || _la==K_DESC) ) {
					_errHandler.recoverInline(this);
					}
					else {
						if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
						_errHandler.reportMatch(this);
						consume();
					}
					}
				}

				setState(943);
				conflictClause();
				setState(945);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==K_AUTOINCREMENT) {
					{
					setState(944);
					match(K_AUTOINCREMENT);
					}
				}

				}
				break;
			case K_NOT:
			case K_NULL:
				{
				setState(948);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==K_NOT) {
					{
					setState(947);
					match(K_NOT);
					}
				}

				setState(950);
				match(K_NULL);
				setState(951);
				conflictClause();
				}
				break;
			case K_UNIQUE:
				{
				setState(952);
				match(K_UNIQUE);
				setState(953);
				conflictClause();
				}
				break;
			case K_CHECK:
				{
				setState(954);
				match(K_CHECK);
				setState(955);
				match(OPEN_PAR);
				setState(956);
				expr(0);
				setState(957);
				match(CLOSE_PAR);
				}
				break;
			case K_DEFAULT:
				{
				setState(959);
				match(K_DEFAULT);
				setState(966);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,124,_ctx) ) {
				case 1:
					{
					setState(960);
					signedNumber();
					}
					break;
				case 2:
					{
					setState(961);
					literalValue();
					}
					break;
				case 3:
					{
					setState(962);
					match(OPEN_PAR);
					setState(963);
					expr(0);
					setState(964);
					match(CLOSE_PAR);
					}
					break;
				}
				}
				break;
			case K_COLLATE:
				{
				setState(968);
				match(K_COLLATE);
				setState(969);
				collationName();
				}
				break;
			case K_REFERENCES:
				{
				setState(970);
				foreignKeyClause();
				}
				break;
			default:
				throw new NoViableAltException(this);
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final ConflictClauseContext conflictClause() throws RecognitionException {
		ConflictClauseContext _localctx = new ConflictClauseContext(_ctx, getState());
		enterRule(_localctx, 82, RULE_conflictClause);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(976);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_ON) {
				{
				setState(973);
				match(K_ON);
				setState(974);
				match(K_CONFLICT);
				setState(975);
				_la = _input.LA(1);
				if ( !(_la==K_ABORT || ((((_la - 74)) & ~0x3f) == 0 && ((1L << (_la - 74)) & 10133099161584129L) != 0)) ) {
				_errHandler.recoverInline(this);
				}
				else {
					if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
					_errHandler.reportMatch(this);
					consume();
				}
				}
			}

			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final WhereContext where() throws RecognitionException {
		WhereContext _localctx = new WhereContext(_ctx, getState());
		enterRule(_localctx, 84, RULE_where);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(978);
			match(K_WHERE);
			setState(979);
			expr(0);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final ExprListContext exprList() throws RecognitionException {
		ExprListContext _localctx = new ExprListContext(_ctx, getState());
		enterRule(_localctx, 86, RULE_exprList);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(981);
			expr(0);
			setState(986);
			_errHandler.sync(this);
			_la = _input.LA(1);
			while (_la==COMMA) {
				{
				{
				setState(982);
				match(COMMA);
				setState(983);
				expr(0);
				}
				}
				setState(988);
				_errHandler.sync(this);
				_la = _input.LA(1);
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final GroupByContext groupBy() throws RecognitionException {
		GroupByContext _localctx = new GroupByContext(_ctx, getState());
		enterRule(_localctx, 88, RULE_groupBy);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(989);
			match(K_GROUP);
			setState(990);
			match(K_BY);
			setState(991);
			groupList();
			setState(993);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_HAVING) {
				{
				setState(992);
				having();
				}
			}

			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final GroupListContext groupList() throws RecognitionException {
		GroupListContext _localctx = new GroupListContext(_ctx, getState());
		enterRule(_localctx, 90, RULE_groupList);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(995);
			groupItem();
			setState(1000);
			_errHandler.sync(this);
			_la = _input.LA(1);
			while (_la==COMMA) {
				{
				{
				setState(996);
				match(COMMA);
				setState(997);
				groupItem();
				}
				}
				setState(1002);
				_errHandler.sync(this);
				_la = _input.LA(1);
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final GroupItemContext groupItem() throws RecognitionException {
		GroupItemContext _localctx = new GroupItemContext(_ctx, getState());
		enterRule(_localctx, 92, RULE_groupItem);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1003);
			expr(0);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final HavingContext having() throws RecognitionException {
		HavingContext _localctx = new HavingContext(_ctx, getState());
		enterRule(_localctx, 94, RULE_having);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1005);
			match(K_HAVING);
			setState(1006);
			expr(0);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final ExprContext expr() throws RecognitionException {
		return expr(0);
	}

	private ExprContext expr(int _p) throws RecognitionException {
		ParserRuleContext _parentctx = _ctx;
		int _parentState = getState();
		ExprContext _localctx = new ExprContext(_ctx, _parentState);
		ExprContext _prevctx = _localctx;
		int _startState = 96;
		enterRecursionRule(_localctx, 96, RULE_expr, _p);
		int _la;
		try {
			int _alt;
			enterOuterAlt(_localctx, 1);
			{
			setState(1031);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,132,_ctx) ) {
			case 1:
				{
				_localctx = new LiteralExprContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;

				setState(1009);
				literalValue();
				}
				break;
			case 2:
				{
				_localctx = new ColumnRefExprContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(1010);
				columnRef();
				}
				break;
			case 3:
				{
				_localctx = new FunctionCallExprContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(1011);
				functionName();
				setState(1012);
				match(OPEN_PAR);
				setState(1018);
				_errHandler.sync(this);
				switch (_input.LA(1)) {
				case BOOLEAN_LITERAL:
				case OPEN_PAR:
				case PLUS:
				case MINUS:
				case TILDE:
				case JSON_OPEN:
				case K_ABORT:
				case K_ACTION:
				case K_ADD:
				case K_AFTER:
				case K_ALL:
				case K_ALTER:
				case K_ANALYZE:
				case K_AND:
				case K_AS:
				case K_ASC:
				case K_ATTACH:
				case K_AUTOINCREMENT:
				case K_BEFORE:
				case K_BEGIN:
				case K_BETWEEN:
				case K_BY:
				case K_CASCADE:
				case K_CASE:
				case K_CAST:
				case K_CHECK:
				case K_COLLATE:
				case K_COLUMN:
				case K_COMMIT:
				case K_CONFLICT:
				case K_CONSTRAINT:
				case K_CREATE:
				case K_CROSS:
				case K_CURRENT_DATE:
				case K_CURRENT_TIME:
				case K_CURRENT_TIMESTAMP:
				case K_DATABASE:
				case K_DEFAULT:
				case K_DEFERRABLE:
				case K_DEFERRED:
				case K_DELETE:
				case K_DESC:
				case K_DETACH:
				case K_DISTINCT:
				case K_DROP:
				case K_EACH:
				case K_ELSE:
				case K_END:
				case K_ESCAPE:
				case K_EXCEPT:
				case K_EXCLUSIVE:
				case K_EXISTS:
				case K_EXPLAIN:
				case K_FAIL:
				case K_FOR:
				case K_FOREIGN:
				case K_FROM:
				case K_FULL:
				case K_GLOB:
				case K_GROUP:
				case K_HAVING:
				case K_IF:
				case K_IGNORE:
				case K_IMMEDIATE:
				case K_IN:
				case K_INDEX:
				case K_INDEXED:
				case K_INITIALLY:
				case K_INNER:
				case K_INSERT:
				case K_INSTEAD:
				case K_INTERSECT:
				case K_INTO:
				case K_IS:
				case K_ISNULL:
				case K_JOIN:
				case K_KEY:
				case K_LEFT:
				case K_LIKE:
				case K_LIMIT:
				case K_MATCH:
				case K_NATURAL:
				case K_NO:
				case K_NOT:
				case K_NOTNULL:
				case K_NULL:
				case K_OF:
				case K_OFFSET:
				case K_ON:
				case K_OR:
				case K_ORDER:
				case K_OUTER:
				case K_PLAN:
				case K_PRAGMA:
				case K_PRIMARY:
				case K_QUERY:
				case K_RAISE:
				case K_RECURSIVE:
				case K_REFERENCES:
				case K_REGEXP:
				case K_REINDEX:
				case K_RELEASE:
				case K_RENAME:
				case K_REPLACE:
				case K_RESTRICT:
				case K_RIGHT:
				case K_ROLLBACK:
				case K_ROW:
				case K_SAVEPOINT:
				case K_SELECT:
				case K_SET:
				case K_TABLE:
				case K_TEMP:
				case K_TEMPORARY:
				case K_THEN:
				case K_TO:
				case K_TRANSACTION:
				case K_TRIGGER:
				case K_UNION:
				case K_UNIQUE:
				case K_UPDATE:
				case K_USING:
				case K_VACUUM:
				case K_VALUES:
				case K_VIEW:
				case K_VIRTUAL:
				case K_WHEN:
				case K_WHERE:
				case K_WITH:
				case K_WITHOUT:
				case QUOTED_IDENTIFIER:
				case BRACKET_IDENTIFIER:
				case IDENTIFIER:
				case NUMERIC_LITERAL:
				case STRING_LITERAL:
				case BLOB_LITERAL:
					{
					setState(1014);
					_errHandler.sync(this);
					switch ( getInterpreter().adaptivePredict(_input,130,_ctx) ) {
					case 1:
						{
						setState(1013);
						match(K_DISTINCT);
						}
						break;
					}
					setState(1016);
					exprList();
					}
					break;
				case STAR:
					{
					setState(1017);
					match(STAR);
					}
					break;
				case CLOSE_PAR:
					break;
				default:
					break;
				}
				setState(1020);
				match(CLOSE_PAR);
				}
				break;
			case 4:
				{
				_localctx = new NestedExprContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(1022);
				match(OPEN_PAR);
				setState(1023);
				expr(0);
				setState(1024);
				match(CLOSE_PAR);
				}
				break;
			case 5:
				{
				_localctx = new UnaryOperatorExprContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(1026);
				unaryOperator();
				setState(1027);
				expr(15);
				}
				break;
			case 6:
				{
				_localctx = new LogicalNotExprContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(1029);
				match(K_NOT);
				setState(1030);
				expr(3);
				}
				break;
			}
			_ctx.stop = _input.LT(-1);
			setState(1110);
			_errHandler.sync(this);
			_alt = getInterpreter().adaptivePredict(_input,143,_ctx);
			while ( _alt!=2 && _alt!=org.antlr.v4.runtime.atn.ATN.INVALID_ALT_NUMBER ) {
				if ( _alt==1 ) {
					if ( _parseListeners!=null ) triggerExitRuleEvent();
					_prevctx = _localctx;
					{
					setState(1108);
					_errHandler.sync(this);
					switch ( getInterpreter().adaptivePredict(_input,142,_ctx) ) {
					case 1:
						{
						_localctx = new ConcatExprContext(new ExprContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_expr);
						setState(1033);
						if (!(precpred(_ctx, 13))) throw new FailedPredicateException(this, "precpred(_ctx, 13)");
						setState(1034);
						match(PIPE2);
						setState(1035);
						expr(14);
						}
						break;
					case 2:
						{
						_localctx = new MultiplicativeExprContext(new ExprContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_expr);
						setState(1036);
						if (!(precpred(_ctx, 12))) throw new FailedPredicateException(this, "precpred(_ctx, 12)");
						setState(1037);
						_la = _input.LA(1);
						if ( !((((_la) & ~0x3f) == 0 && ((1L << _la) & 24832L) != 0)) ) {
						_errHandler.recoverInline(this);
						}
						else {
							if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
							_errHandler.reportMatch(this);
							consume();
						}
						setState(1038);
						expr(13);
						}
						break;
					case 3:
						{
						_localctx = new AdditiveExprContext(new ExprContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_expr);
						setState(1039);
						if (!(precpred(_ctx, 11))) throw new FailedPredicateException(this, "precpred(_ctx, 11)");
						setState(1040);
						_la = _input.LA(1);
						if ( !(_la==PLUS || _la==MINUS) ) {
						_errHandler.recoverInline(this);
						}
						else {
							if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
							_errHandler.reportMatch(this);
							consume();
						}
						setState(1041);
						expr(12);
						}
						break;
					case 4:
						{
						_localctx = new BitwiseExprContext(new ExprContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_expr);
						setState(1042);
						if (!(precpred(_ctx, 10))) throw new FailedPredicateException(this, "precpred(_ctx, 10)");
						setState(1043);
						_la = _input.LA(1);
						if ( !((((_la) & ~0x3f) == 0 && ((1L << _la) & 491520L) != 0)) ) {
						_errHandler.recoverInline(this);
						}
						else {
							if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
							_errHandler.reportMatch(this);
							consume();
						}
						setState(1044);
						expr(11);
						}
						break;
					case 5:
						{
						_localctx = new ComparisonExprContext(new ExprContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_expr);
						setState(1045);
						if (!(precpred(_ctx, 8))) throw new FailedPredicateException(this, "precpred(_ctx, 8)");
						setState(1046);
						_la = _input.LA(1);
						if ( !((((_la) & ~0x3f) == 0 && ((1L << _la) & 66584704L) != 0)) ) {
						_errHandler.recoverInline(this);
						}
						else {
							if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
							_errHandler.reportMatch(this);
							consume();
						}
						setState(1047);
						expr(9);
						}
						break;
					case 6:
						{
						_localctx = new IsExprContext(new ExprContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_expr);
						setState(1048);
						if (!(precpred(_ctx, 7))) throw new FailedPredicateException(this, "precpred(_ctx, 7)");
						setState(1049);
						match(K_IS);
						setState(1051);
						_errHandler.sync(this);
						switch ( getInterpreter().adaptivePredict(_input,133,_ctx) ) {
						case 1:
							{
							setState(1050);
							match(K_NOT);
							}
							break;
						}
						setState(1053);
						expr(8);
						}
						break;
					case 7:
						{
						_localctx = new BetweenExprContext(new ExprContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_expr);
						setState(1054);
						if (!(precpred(_ctx, 4))) throw new FailedPredicateException(this, "precpred(_ctx, 4)");
						setState(1056);
						_errHandler.sync(this);
						_la = _input.LA(1);
						if (_la==K_NOT) {
							{
							setState(1055);
							match(K_NOT);
							}
						}

						setState(1058);
						match(K_BETWEEN);
						setState(1059);
						expr(5);
						setState(1060);
						match(K_AND);
						setState(1061);
						expr(5);
						}
						break;
					case 8:
						{
						_localctx = new AndExprContext(new ExprContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_expr);
						setState(1063);
						if (!(precpred(_ctx, 2))) throw new FailedPredicateException(this, "precpred(_ctx, 2)");
						setState(1064);
						match(K_AND);
						setState(1065);
						expr(3);
						}
						break;
					case 9:
						{
						_localctx = new OrExprContext(new ExprContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_expr);
						setState(1066);
						if (!(precpred(_ctx, 1))) throw new FailedPredicateException(this, "precpred(_ctx, 1)");
						setState(1067);
						match(K_OR);
						setState(1068);
						expr(2);
						}
						break;
					case 10:
						{
						_localctx = new CollateExprContext(new ExprContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_expr);
						setState(1069);
						if (!(precpred(_ctx, 14))) throw new FailedPredicateException(this, "precpred(_ctx, 14)");
						setState(1070);
						match(K_COLLATE);
						setState(1071);
						collationName();
						}
						break;
					case 11:
						{
						_localctx = new NullCheckExprContext(new ExprContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_expr);
						setState(1072);
						if (!(precpred(_ctx, 9))) throw new FailedPredicateException(this, "precpred(_ctx, 9)");
						setState(1077);
						_errHandler.sync(this);
						switch (_input.LA(1)) {
						case K_ISNULL:
							{
							setState(1073);
							match(K_ISNULL);
							}
							break;
						case K_NOTNULL:
							{
							setState(1074);
							match(K_NOTNULL);
							}
							break;
						case K_NOT:
							{
							setState(1075);
							match(K_NOT);
							setState(1076);
							match(K_NULL);
							}
							break;
						default:
							throw new NoViableAltException(this);
						}
						}
						break;
					case 12:
						{
						_localctx = new InExprContext(new ExprContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_expr);
						setState(1079);
						if (!(precpred(_ctx, 6))) throw new FailedPredicateException(this, "precpred(_ctx, 6)");
						setState(1081);
						_errHandler.sync(this);
						_la = _input.LA(1);
						if (_la==K_NOT) {
							{
							setState(1080);
							match(K_NOT);
							}
						}

						setState(1083);
						match(K_IN);
						setState(1096);
						_errHandler.sync(this);
						switch ( getInterpreter().adaptivePredict(_input,139,_ctx) ) {
						case 1:
							{
							setState(1084);
							match(OPEN_PAR);
							setState(1087);
							_errHandler.sync(this);
							switch ( getInterpreter().adaptivePredict(_input,137,_ctx) ) {
							case 1:
								{
								setState(1085);
								selectSetStmt();
								}
								break;
							case 2:
								{
								setState(1086);
								exprList();
								}
								break;
							}
							setState(1089);
							match(CLOSE_PAR);
							}
							break;
						case 2:
							{
							setState(1093);
							_errHandler.sync(this);
							switch ( getInterpreter().adaptivePredict(_input,138,_ctx) ) {
							case 1:
								{
								setState(1090);
								databaseName();
								setState(1091);
								match(DOT);
								}
								break;
							}
							setState(1095);
							tableName();
							}
							break;
						}
						}
						break;
					case 13:
						{
						_localctx = new LikeExprContext(new ExprContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_expr);
						setState(1098);
						if (!(precpred(_ctx, 5))) throw new FailedPredicateException(this, "precpred(_ctx, 5)");
						setState(1100);
						_errHandler.sync(this);
						_la = _input.LA(1);
						if (_la==K_NOT) {
							{
							setState(1099);
							match(K_NOT);
							}
						}

						setState(1102);
						_la = _input.LA(1);
						if ( !(((((_la - 79)) & ~0x3f) == 0 && ((1L << (_la - 79)) & 2199028498433L) != 0)) ) {
						_errHandler.recoverInline(this);
						}
						else {
							if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
							_errHandler.reportMatch(this);
							consume();
						}
						setState(1103);
						expr(6);
						setState(1106);
						_errHandler.sync(this);
						switch ( getInterpreter().adaptivePredict(_input,141,_ctx) ) {
						case 1:
							{
							setState(1104);
							match(K_ESCAPE);
							setState(1105);
							expr(6);
							}
							break;
						}
						}
						break;
					}
					} 
				}
				setState(1112);
				_errHandler.sync(this);
				_alt = getInterpreter().adaptivePredict(_input,143,_ctx);
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			unrollRecursionContexts(_parentctx);
		}
		return _localctx;
	}

	public final ForeignKeyClauseContext foreignKeyClause() throws RecognitionException {
		ForeignKeyClauseContext _localctx = new ForeignKeyClauseContext(_ctx, getState());
		enterRule(_localctx, 98, RULE_foreignKeyClause);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1113);
			match(K_REFERENCES);
			setState(1114);
			foreignTable();
			setState(1126);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==OPEN_PAR) {
				{
				setState(1115);
				match(OPEN_PAR);
				setState(1116);
				columnName();
				setState(1121);
				_errHandler.sync(this);
				_la = _input.LA(1);
				while (_la==COMMA) {
					{
					{
					setState(1117);
					match(COMMA);
					setState(1118);
					columnName();
					}
					}
					setState(1123);
					_errHandler.sync(this);
					_la = _input.LA(1);
				}
				setState(1124);
				match(CLOSE_PAR);
				}
			}

			setState(1146);
			_errHandler.sync(this);
			_la = _input.LA(1);
			while (_la==K_MATCH || _la==K_ON) {
				{
				{
				setState(1142);
				_errHandler.sync(this);
				switch (_input.LA(1)) {
				case K_ON:
					{
					setState(1128);
					match(K_ON);
					setState(1129);
					_la = _input.LA(1);
					if ( !(_la==K_DELETE || _la==K_UPDATE) ) {
					_errHandler.recoverInline(this);
					}
					else {
						if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
						_errHandler.reportMatch(this);
						consume();
					}
					setState(1138);
					_errHandler.sync(this);
					switch ( getInterpreter().adaptivePredict(_input,146,_ctx) ) {
					case 1:
						{
						setState(1130);
						match(K_SET);
						setState(1131);
						match(K_NULL);
						}
						break;
					case 2:
						{
						setState(1132);
						match(K_SET);
						setState(1133);
						match(K_DEFAULT);
						}
						break;
					case 3:
						{
						setState(1134);
						match(K_CASCADE);
						}
						break;
					case 4:
						{
						setState(1135);
						match(K_RESTRICT);
						}
						break;
					case 5:
						{
						setState(1136);
						match(K_NO);
						setState(1137);
						match(K_ACTION);
						}
						break;
					}
					}
					break;
				case K_MATCH:
					{
					setState(1140);
					match(K_MATCH);
					setState(1141);
					name();
					}
					break;
				default:
					throw new NoViableAltException(this);
				}
				}
				}
				setState(1148);
				_errHandler.sync(this);
				_la = _input.LA(1);
			}
			setState(1159);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,151,_ctx) ) {
			case 1:
				{
				setState(1150);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==K_NOT) {
					{
					setState(1149);
					match(K_NOT);
					}
				}

				setState(1152);
				match(K_DEFERRABLE);
				setState(1157);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,150,_ctx) ) {
				case 1:
					{
					setState(1153);
					match(K_INITIALLY);
					setState(1154);
					match(K_DEFERRED);
					}
					break;
				case 2:
					{
					setState(1155);
					match(K_INITIALLY);
					setState(1156);
					match(K_IMMEDIATE);
					}
					break;
				}
				}
				break;
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final RaiseFunctionContext raiseFunction() throws RecognitionException {
		RaiseFunctionContext _localctx = new RaiseFunctionContext(_ctx, getState());
		enterRule(_localctx, 100, RULE_raiseFunction);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1161);
			match(K_RAISE);
			setState(1162);
			match(OPEN_PAR);
			setState(1167);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case K_IGNORE:
				{
				setState(1163);
				match(K_IGNORE);
				}
				break;
			case K_ABORT:
			case K_FAIL:
			case K_ROLLBACK:
				{
				setState(1164);
				_la = _input.LA(1);
				if ( !(_la==K_ABORT || _la==K_FAIL || _la==K_ROLLBACK) ) {
				_errHandler.recoverInline(this);
				}
				else {
					if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
					_errHandler.reportMatch(this);
					consume();
				}
				setState(1165);
				match(COMMA);
				setState(1166);
				errorMessage();
				}
				break;
			default:
				throw new NoViableAltException(this);
			}
			setState(1169);
			match(CLOSE_PAR);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final IndexedColumnContext indexedColumn() throws RecognitionException {
		IndexedColumnContext _localctx = new IndexedColumnContext(_ctx, getState());
		enterRule(_localctx, 102, RULE_indexedColumn);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1171);
			columnName();
			setState(1174);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_COLLATE) {
				{
				setState(1172);
				match(K_COLLATE);
				setState(1173);
				collationName();
				}
			}

			setState(1177);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_ASC || _la==K_DESC) {
				{
				setState(1176);
				_la = _input.LA(1);
				if ( !(_la==K_ASC || _la==K_DESC) ) {
				_errHandler.recoverInline(this);
				}
				else {
					if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
					_errHandler.reportMatch(this);
					consume();
				}
				}
			}

			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final TableConstraintContext tableConstraint() throws RecognitionException {
		TableConstraintContext _localctx = new TableConstraintContext(_ctx, getState());
		enterRule(_localctx, 104, RULE_tableConstraint);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1181);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_CONSTRAINT) {
				{
				setState(1179);
				match(K_CONSTRAINT);
				setState(1180);
				name();
				}
			}

			setState(1219);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case K_PRIMARY:
			case K_UNIQUE:
				{
				setState(1186);
				_errHandler.sync(this);
				switch (_input.LA(1)) {
				case K_PRIMARY:
					{
					setState(1183);
					match(K_PRIMARY);
					setState(1184);
					match(K_KEY);
					}
					break;
				case K_UNIQUE:
					{
					setState(1185);
					match(K_UNIQUE);
					}
					break;
				default:
					throw new NoViableAltException(this);
				}
				setState(1188);
				match(OPEN_PAR);
				setState(1189);
				indexedColumn();
				setState(1194);
				_errHandler.sync(this);
				_la = _input.LA(1);
				while (_la==COMMA) {
					{
					{
					setState(1190);
					match(COMMA);
					setState(1191);
					indexedColumn();
					}
					}
					setState(1196);
					_errHandler.sync(this);
					_la = _input.LA(1);
				}
				setState(1197);
				match(CLOSE_PAR);
				setState(1198);
				conflictClause();
				}
				break;
			case K_CHECK:
				{
				setState(1200);
				match(K_CHECK);
				setState(1201);
				match(OPEN_PAR);
				setState(1202);
				expr(0);
				setState(1203);
				match(CLOSE_PAR);
				}
				break;
			case K_FOREIGN:
				{
				setState(1205);
				match(K_FOREIGN);
				setState(1206);
				match(K_KEY);
				setState(1207);
				match(OPEN_PAR);
				setState(1208);
				columnName();
				setState(1213);
				_errHandler.sync(this);
				_la = _input.LA(1);
				while (_la==COMMA) {
					{
					{
					setState(1209);
					match(COMMA);
					setState(1210);
					columnName();
					}
					}
					setState(1215);
					_errHandler.sync(this);
					_la = _input.LA(1);
				}
				setState(1216);
				match(CLOSE_PAR);
				setState(1217);
				foreignKeyClause();
				}
				break;
			default:
				throw new NoViableAltException(this);
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final WithClauseContext withClause() throws RecognitionException {
		WithClauseContext _localctx = new WithClauseContext(_ctx, getState());
		enterRule(_localctx, 106, RULE_withClause);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1221);
			match(K_WITH);
			setState(1223);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,160,_ctx) ) {
			case 1:
				{
				setState(1222);
				match(K_RECURSIVE);
				}
				break;
			}
			setState(1225);
			commonTableExpression();
			setState(1230);
			_errHandler.sync(this);
			_la = _input.LA(1);
			while (_la==COMMA) {
				{
				{
				setState(1226);
				match(COMMA);
				setState(1227);
				commonTableExpression();
				}
				}
				setState(1232);
				_errHandler.sync(this);
				_la = _input.LA(1);
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final QualifiedTableNameContext qualifiedTableName() throws RecognitionException {
		QualifiedTableNameContext _localctx = new QualifiedTableNameContext(_ctx, getState());
		enterRule(_localctx, 108, RULE_qualifiedTableName);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1236);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,162,_ctx) ) {
			case 1:
				{
				setState(1233);
				databaseName();
				setState(1234);
				match(DOT);
				}
				break;
			}
			setState(1238);
			tableName();
			setState(1244);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case K_INDEXED:
				{
				setState(1239);
				match(K_INDEXED);
				setState(1240);
				match(K_BY);
				setState(1241);
				indexName();
				}
				break;
			case K_NOT:
				{
				setState(1242);
				match(K_NOT);
				setState(1243);
				match(K_INDEXED);
				}
				break;
			case EOF:
			case SCOL:
			case K_ALTER:
			case K_ANALYZE:
			case K_ATTACH:
			case K_BEGIN:
			case K_COMMIT:
			case K_CREATE:
			case K_DELETE:
			case K_DETACH:
			case K_DROP:
			case K_END:
			case K_EXPLAIN:
			case K_INSERT:
			case K_LIMIT:
			case K_ORDER:
			case K_PRAGMA:
			case K_REINDEX:
			case K_RELEASE:
			case K_REPLACE:
			case K_ROLLBACK:
			case K_SAVEPOINT:
			case K_SELECT:
			case K_SET:
			case K_UPDATE:
			case K_VACUUM:
			case K_VALUES:
			case K_WHERE:
			case K_WITH:
			case UNEXPECTED_CHAR:
				break;
			default:
				break;
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final OrderingTermContext orderingTerm() throws RecognitionException {
		OrderingTermContext _localctx = new OrderingTermContext(_ctx, getState());
		enterRule(_localctx, 110, RULE_orderingTerm);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1246);
			expr(0);
			setState(1249);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_COLLATE) {
				{
				setState(1247);
				match(K_COLLATE);
				setState(1248);
				collationName();
				}
			}

			setState(1252);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_ASC || _la==K_DESC) {
				{
				setState(1251);
				_la = _input.LA(1);
				if ( !(_la==K_ASC || _la==K_DESC) ) {
				_errHandler.recoverInline(this);
				}
				else {
					if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
					_errHandler.reportMatch(this);
					consume();
				}
				}
			}

			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final PragmaValueContext pragmaValue() throws RecognitionException {
		PragmaValueContext _localctx = new PragmaValueContext(_ctx, getState());
		enterRule(_localctx, 112, RULE_pragmaValue);
		try {
			setState(1257);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,166,_ctx) ) {
			case 1:
				enterOuterAlt(_localctx, 1);
				{
				setState(1254);
				signedNumber();
				}
				break;
			case 2:
				enterOuterAlt(_localctx, 2);
				{
				setState(1255);
				name();
				}
				break;
			case 3:
				enterOuterAlt(_localctx, 3);
				{
				setState(1256);
				match(STRING_LITERAL);
				}
				break;
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final CommonTableExpressionContext commonTableExpression() throws RecognitionException {
		CommonTableExpressionContext _localctx = new CommonTableExpressionContext(_ctx, getState());
		enterRule(_localctx, 114, RULE_commonTableExpression);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1259);
			tableName();
			setState(1271);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==OPEN_PAR) {
				{
				setState(1260);
				match(OPEN_PAR);
				setState(1261);
				columnName();
				setState(1266);
				_errHandler.sync(this);
				_la = _input.LA(1);
				while (_la==COMMA) {
					{
					{
					setState(1262);
					match(COMMA);
					setState(1263);
					columnName();
					}
					}
					setState(1268);
					_errHandler.sync(this);
					_la = _input.LA(1);
				}
				setState(1269);
				match(CLOSE_PAR);
				}
			}

			setState(1273);
			match(K_AS);
			setState(1274);
			match(OPEN_PAR);
			setState(1275);
			selectSetStmt();
			setState(1276);
			match(CLOSE_PAR);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final FromContext from() throws RecognitionException {
		FromContext _localctx = new FromContext(_ctx, getState());
		enterRule(_localctx, 116, RULE_from);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1278);
			match(K_FROM);
			setState(1288);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,170,_ctx) ) {
			case 1:
				{
				setState(1279);
				tableOrSubquery();
				setState(1284);
				_errHandler.sync(this);
				_la = _input.LA(1);
				while (_la==COMMA) {
					{
					{
					setState(1280);
					match(COMMA);
					setState(1281);
					tableOrSubquery();
					}
					}
					setState(1286);
					_errHandler.sync(this);
					_la = _input.LA(1);
				}
				}
				break;
			case 2:
				{
				setState(1287);
				joinClause();
				}
				break;
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final ResultColumnsContext resultColumns() throws RecognitionException {
		ResultColumnsContext _localctx = new ResultColumnsContext(_ctx, getState());
		enterRule(_localctx, 118, RULE_resultColumns);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1290);
			resultColumn();
			setState(1295);
			_errHandler.sync(this);
			_la = _input.LA(1);
			while (_la==COMMA) {
				{
				{
				setState(1291);
				match(COMMA);
				setState(1292);
				resultColumn();
				}
				}
				setState(1297);
				_errHandler.sync(this);
				_la = _input.LA(1);
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final ResultColumnContext resultColumn() throws RecognitionException {
		ResultColumnContext _localctx = new ResultColumnContext(_ctx, getState());
		enterRule(_localctx, 120, RULE_resultColumn);
		int _la;
		try {
			setState(1310);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,174,_ctx) ) {
			case 1:
				enterOuterAlt(_localctx, 1);
				{
				setState(1298);
				match(STAR);
				}
				break;
			case 2:
				enterOuterAlt(_localctx, 2);
				{
				setState(1299);
				tableName();
				setState(1300);
				match(DOT);
				setState(1301);
				match(STAR);
				}
				break;
			case 3:
				enterOuterAlt(_localctx, 3);
				{
				setState(1303);
				expr(0);
				setState(1308);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==K_AS || _la==IDENTIFIER || _la==STRING_LITERAL) {
					{
					setState(1305);
					_errHandler.sync(this);
					_la = _input.LA(1);
					if (_la==K_AS) {
						{
						setState(1304);
						match(K_AS);
						}
					}

					setState(1307);
					columnAlias();
					}
				}

				}
				break;
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final TableOrSubqueryContext tableOrSubquery() throws RecognitionException {
		TableOrSubqueryContext _localctx = new TableOrSubqueryContext(_ctx, getState());
		enterRule(_localctx, 122, RULE_tableOrSubquery);
		int _la;
		try {
			setState(1352);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,184,_ctx) ) {
			case 1:
				enterOuterAlt(_localctx, 1);
				{
				setState(1315);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,175,_ctx) ) {
				case 1:
					{
					setState(1312);
					schemaName();
					setState(1313);
					match(DOT);
					}
					break;
				}
				setState(1317);
				tableName();
				setState(1322);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,177,_ctx) ) {
				case 1:
					{
					setState(1319);
					_errHandler.sync(this);
					switch ( getInterpreter().adaptivePredict(_input,176,_ctx) ) {
					case 1:
						{
						setState(1318);
						match(K_AS);
						}
						break;
					}
					setState(1321);
					tableAlias();
					}
					break;
				}
				setState(1329);
				_errHandler.sync(this);
				switch (_input.LA(1)) {
				case K_INDEXED:
					{
					setState(1324);
					match(K_INDEXED);
					setState(1325);
					match(K_BY);
					setState(1326);
					indexName();
					}
					break;
				case K_NOT:
					{
					setState(1327);
					match(K_NOT);
					setState(1328);
					match(K_INDEXED);
					}
					break;
				case EOF:
				case SCOL:
				case CLOSE_PAR:
				case COMMA:
				case K_ALTER:
				case K_ANALYZE:
				case K_ATTACH:
				case K_BEGIN:
				case K_COMMIT:
				case K_CREATE:
				case K_CROSS:
				case K_DELETE:
				case K_DETACH:
				case K_DROP:
				case K_END:
				case K_EXCEPT:
				case K_EXPLAIN:
				case K_GROUP:
				case K_INNER:
				case K_INSERT:
				case K_INTERSECT:
				case K_JOIN:
				case K_LEFT:
				case K_LIMIT:
				case K_NATURAL:
				case K_ON:
				case K_ORDER:
				case K_PRAGMA:
				case K_REINDEX:
				case K_RELEASE:
				case K_REPLACE:
				case K_ROLLBACK:
				case K_SAVEPOINT:
				case K_SELECT:
				case K_UNION:
				case K_UPDATE:
				case K_USING:
				case K_VACUUM:
				case K_VALUES:
				case K_WHERE:
				case K_WITH:
				case UNEXPECTED_CHAR:
					break;
				default:
					break;
				}
				}
				break;
			case 2:
				enterOuterAlt(_localctx, 2);
				{
				setState(1331);
				tableFunctionName();
				setState(1332);
				match(OPEN_PAR);
				setState(1334);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if ((((_la) & ~0x3f) == 0 && ((1L << _la) & -67105262L) != 0) || ((((_la - 64)) & ~0x3f) == 0 && ((1L << (_la - 64)) & -1L) != 0) || ((((_la - 128)) & ~0x3f) == 0 && ((1L << (_la - 128)) & 939524095L) != 0)) {
					{
					setState(1333);
					exprList();
					}
				}

				setState(1336);
				match(CLOSE_PAR);
				setState(1341);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,181,_ctx) ) {
				case 1:
					{
					setState(1338);
					_errHandler.sync(this);
					switch ( getInterpreter().adaptivePredict(_input,180,_ctx) ) {
					case 1:
						{
						setState(1337);
						match(K_AS);
						}
						break;
					}
					setState(1340);
					tableAlias();
					}
					break;
				}
				}
				break;
			case 3:
				enterOuterAlt(_localctx, 3);
				{
				setState(1343);
				match(OPEN_PAR);
				setState(1344);
				selectSetStmt();
				setState(1345);
				match(CLOSE_PAR);
				setState(1350);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,183,_ctx) ) {
				case 1:
					{
					setState(1347);
					_errHandler.sync(this);
					switch ( getInterpreter().adaptivePredict(_input,182,_ctx) ) {
					case 1:
						{
						setState(1346);
						match(K_AS);
						}
						break;
					}
					setState(1349);
					tableAlias();
					}
					break;
				}
				}
				break;
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final JoinClauseContext joinClause() throws RecognitionException {
		JoinClauseContext _localctx = new JoinClauseContext(_ctx, getState());
		enterRule(_localctx, 124, RULE_joinClause);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1354);
			tableOrSubquery();
			setState(1361);
			_errHandler.sync(this);
			_la = _input.LA(1);
			while (((((_la - 53)) & ~0x3f) == 0 && ((1L << (_la - 53)) & 606999138009089L) != 0)) {
				{
				{
				setState(1355);
				joinOperator();
				setState(1356);
				tableOrSubquery();
				setState(1357);
				joinConstraint();
				}
				}
				setState(1363);
				_errHandler.sync(this);
				_la = _input.LA(1);
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final JoinOperatorContext joinOperator() throws RecognitionException {
		JoinOperatorContext _localctx = new JoinOperatorContext(_ctx, getState());
		enterRule(_localctx, 126, RULE_joinOperator);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1365);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==K_NATURAL) {
				{
				setState(1364);
				match(K_NATURAL);
				}
			}

			setState(1373);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case K_LEFT:
				{
				setState(1367);
				match(K_LEFT);
				setState(1369);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==K_OUTER) {
					{
					setState(1368);
					match(K_OUTER);
					}
				}

				}
				break;
			case K_INNER:
				{
				setState(1371);
				match(K_INNER);
				}
				break;
			case K_CROSS:
				{
				setState(1372);
				match(K_CROSS);
				}
				break;
			case K_JOIN:
				break;
			default:
				break;
			}
			setState(1375);
			match(K_JOIN);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final JoinConstraintContext joinConstraint() throws RecognitionException {
		JoinConstraintContext _localctx = new JoinConstraintContext(_ctx, getState());
		enterRule(_localctx, 128, RULE_joinConstraint);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1391);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case K_ON:
				{
				setState(1377);
				match(K_ON);
				setState(1378);
				expr(0);
				}
				break;
			case K_USING:
				{
				setState(1379);
				match(K_USING);
				setState(1380);
				match(OPEN_PAR);
				setState(1381);
				columnName();
				setState(1386);
				_errHandler.sync(this);
				_la = _input.LA(1);
				while (_la==COMMA) {
					{
					{
					setState(1382);
					match(COMMA);
					setState(1383);
					columnName();
					}
					}
					setState(1388);
					_errHandler.sync(this);
					_la = _input.LA(1);
				}
				setState(1389);
				match(CLOSE_PAR);
				}
				break;
			case EOF:
			case SCOL:
			case CLOSE_PAR:
			case K_ALTER:
			case K_ANALYZE:
			case K_ATTACH:
			case K_BEGIN:
			case K_COMMIT:
			case K_CREATE:
			case K_CROSS:
			case K_DELETE:
			case K_DETACH:
			case K_DROP:
			case K_END:
			case K_EXCEPT:
			case K_EXPLAIN:
			case K_GROUP:
			case K_INNER:
			case K_INSERT:
			case K_INTERSECT:
			case K_JOIN:
			case K_LEFT:
			case K_LIMIT:
			case K_NATURAL:
			case K_ORDER:
			case K_PRAGMA:
			case K_REINDEX:
			case K_RELEASE:
			case K_REPLACE:
			case K_ROLLBACK:
			case K_SAVEPOINT:
			case K_SELECT:
			case K_UNION:
			case K_UPDATE:
			case K_VACUUM:
			case K_VALUES:
			case K_WHERE:
			case K_WITH:
			case UNEXPECTED_CHAR:
				break;
			default:
				break;
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final SelectCoreContext selectCore() throws RecognitionException {
		SelectCoreContext _localctx = new SelectCoreContext(_ctx, getState());
		enterRule(_localctx, 130, RULE_selectCore);
		int _la;
		try {
			setState(1421);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case K_SELECT:
				enterOuterAlt(_localctx, 1);
				{
				setState(1393);
				match(K_SELECT);
				setState(1395);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,191,_ctx) ) {
				case 1:
					{
					setState(1394);
					_la = _input.LA(1);
					if ( !(_la==K_ALL || _la==K_DISTINCT) ) {
					_errHandler.recoverInline(this);
					}
					else {
						if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
						_errHandler.reportMatch(this);
						consume();
					}
					}
					break;
				}
				setState(1397);
				resultColumns();
				setState(1399);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==K_FROM) {
					{
					setState(1398);
					from();
					}
				}

				setState(1402);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==K_WHERE) {
					{
					setState(1401);
					where();
					}
				}

				setState(1405);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==K_GROUP) {
					{
					setState(1404);
					groupBy();
					}
				}

				}
				break;
			case K_VALUES:
				enterOuterAlt(_localctx, 2);
				{
				setState(1407);
				match(K_VALUES);
				setState(1408);
				match(OPEN_PAR);
				setState(1409);
				exprList();
				setState(1410);
				match(CLOSE_PAR);
				setState(1418);
				_errHandler.sync(this);
				_la = _input.LA(1);
				while (_la==COMMA) {
					{
					{
					setState(1411);
					match(COMMA);
					setState(1412);
					match(OPEN_PAR);
					setState(1413);
					exprList();
					setState(1414);
					match(CLOSE_PAR);
					}
					}
					setState(1420);
					_errHandler.sync(this);
					_la = _input.LA(1);
				}
				}
				break;
			default:
				throw new NoViableAltException(this);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final CompoundOperatorContext compoundOperator() throws RecognitionException {
		CompoundOperatorContext _localctx = new CompoundOperatorContext(_ctx, getState());
		enterRule(_localctx, 132, RULE_compoundOperator);
		try {
			setState(1428);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,197,_ctx) ) {
			case 1:
				enterOuterAlt(_localctx, 1);
				{
				setState(1423);
				match(K_UNION);
				}
				break;
			case 2:
				enterOuterAlt(_localctx, 2);
				{
				setState(1424);
				match(K_UNION);
				setState(1425);
				match(K_ALL);
				}
				break;
			case 3:
				enterOuterAlt(_localctx, 3);
				{
				setState(1426);
				match(K_INTERSECT);
				}
				break;
			case 4:
				enterOuterAlt(_localctx, 4);
				{
				setState(1427);
				match(K_EXCEPT);
				}
				break;
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final SignedNumberContext signedNumber() throws RecognitionException {
		SignedNumberContext _localctx = new SignedNumberContext(_ctx, getState());
		enterRule(_localctx, 134, RULE_signedNumber);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1431);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==PLUS || _la==MINUS) {
				{
				setState(1430);
				_la = _input.LA(1);
				if ( !(_la==PLUS || _la==MINUS) ) {
				_errHandler.recoverInline(this);
				}
				else {
					if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
					_errHandler.reportMatch(this);
					consume();
				}
				}
			}

			setState(1433);
			match(NUMERIC_LITERAL);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final LiteralValueContext literalValue() throws RecognitionException {
		LiteralValueContext _localctx = new LiteralValueContext(_ctx, getState());
		enterRule(_localctx, 136, RULE_literalValue);
		try {
			setState(1444);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case NUMERIC_LITERAL:
				enterOuterAlt(_localctx, 1);
				{
				setState(1435);
				match(NUMERIC_LITERAL);
				}
				break;
			case BOOLEAN_LITERAL:
				enterOuterAlt(_localctx, 2);
				{
				setState(1436);
				match(BOOLEAN_LITERAL);
				}
				break;
			case STRING_LITERAL:
				enterOuterAlt(_localctx, 3);
				{
				setState(1437);
				match(STRING_LITERAL);
				}
				break;
			case BLOB_LITERAL:
				enterOuterAlt(_localctx, 4);
				{
				setState(1438);
				match(BLOB_LITERAL);
				}
				break;
			case K_NULL:
				enterOuterAlt(_localctx, 5);
				{
				setState(1439);
				match(K_NULL);
				}
				break;
			case K_CURRENT_TIME:
				enterOuterAlt(_localctx, 6);
				{
				setState(1440);
				match(K_CURRENT_TIME);
				}
				break;
			case K_CURRENT_DATE:
				enterOuterAlt(_localctx, 7);
				{
				setState(1441);
				match(K_CURRENT_DATE);
				}
				break;
			case K_CURRENT_TIMESTAMP:
				enterOuterAlt(_localctx, 8);
				{
				setState(1442);
				match(K_CURRENT_TIMESTAMP);
				}
				break;
			case JSON_OPEN:
				enterOuterAlt(_localctx, 9);
				{
				setState(1443);
				jsonObject();
				}
				break;
			default:
				throw new NoViableAltException(this);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final UnaryOperatorContext unaryOperator() throws RecognitionException {
		UnaryOperatorContext _localctx = new UnaryOperatorContext(_ctx, getState());
		enterRule(_localctx, 138, RULE_unaryOperator);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1446);
			_la = _input.LA(1);
			if ( !((((_la) & ~0x3f) == 0 && ((1L << _la) & 3584L) != 0)) ) {
			_errHandler.recoverInline(this);
			}
			else {
				if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
				_errHandler.reportMatch(this);
				consume();
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final ErrorMessageContext errorMessage() throws RecognitionException {
		ErrorMessageContext _localctx = new ErrorMessageContext(_ctx, getState());
		enterRule(_localctx, 140, RULE_errorMessage);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1448);
			match(STRING_LITERAL);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final ModuleArgumentContext moduleArgument() throws RecognitionException {
		ModuleArgumentContext _localctx = new ModuleArgumentContext(_ctx, getState());
		enterRule(_localctx, 142, RULE_moduleArgument);
		try {
			setState(1452);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,200,_ctx) ) {
			case 1:
				enterOuterAlt(_localctx, 1);
				{
				setState(1450);
				expr(0);
				}
				break;
			case 2:
				enterOuterAlt(_localctx, 2);
				{
				setState(1451);
				columnDef();
				}
				break;
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final ColumnAliasContext columnAlias() throws RecognitionException {
		ColumnAliasContext _localctx = new ColumnAliasContext(_ctx, getState());
		enterRule(_localctx, 144, RULE_columnAlias);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1454);
			_la = _input.LA(1);
			if ( !(_la==IDENTIFIER || _la==STRING_LITERAL) ) {
			_errHandler.recoverInline(this);
			}
			else {
				if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
				_errHandler.reportMatch(this);
				consume();
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final KeywordContext keyword() throws RecognitionException {
		KeywordContext _localctx = new KeywordContext(_ctx, getState());
		enterRule(_localctx, 146, RULE_keyword);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1456);
			_la = _input.LA(1);
			if ( !(((((_la - 27)) & ~0x3f) == 0 && ((1L << (_la - 27)) & -1L) != 0) || ((((_la - 91)) & ~0x3f) == 0 && ((1L << (_la - 91)) & 1152921504606846975L) != 0)) ) {
			_errHandler.recoverInline(this);
			}
			else {
				if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
				_errHandler.reportMatch(this);
				consume();
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final NameContext name() throws RecognitionException {
		NameContext _localctx = new NameContext(_ctx, getState());
		enterRule(_localctx, 148, RULE_name);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1458);
			anyName();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final FunctionNameContext functionName() throws RecognitionException {
		FunctionNameContext _localctx = new FunctionNameContext(_ctx, getState());
		enterRule(_localctx, 150, RULE_functionName);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1460);
			anyName();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final DatabaseNameContext databaseName() throws RecognitionException {
		DatabaseNameContext _localctx = new DatabaseNameContext(_ctx, getState());
		enterRule(_localctx, 152, RULE_databaseName);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1462);
			anyName();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final SchemaNameContext schemaName() throws RecognitionException {
		SchemaNameContext _localctx = new SchemaNameContext(_ctx, getState());
		enterRule(_localctx, 154, RULE_schemaName);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1464);
			anyName();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final TableFunctionNameContext tableFunctionName() throws RecognitionException {
		TableFunctionNameContext _localctx = new TableFunctionNameContext(_ctx, getState());
		enterRule(_localctx, 156, RULE_tableFunctionName);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1466);
			anyName();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final TableNameContext tableName() throws RecognitionException {
		TableNameContext _localctx = new TableNameContext(_ctx, getState());
		enterRule(_localctx, 158, RULE_tableName);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1468);
			anyName();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final TableOrIndexNameContext tableOrIndexName() throws RecognitionException {
		TableOrIndexNameContext _localctx = new TableOrIndexNameContext(_ctx, getState());
		enterRule(_localctx, 160, RULE_tableOrIndexName);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1470);
			anyName();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final NewTableNameContext newTableName() throws RecognitionException {
		NewTableNameContext _localctx = new NewTableNameContext(_ctx, getState());
		enterRule(_localctx, 162, RULE_newTableName);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1472);
			anyName();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final ColumnNameContext columnName() throws RecognitionException {
		ColumnNameContext _localctx = new ColumnNameContext(_ctx, getState());
		enterRule(_localctx, 164, RULE_columnName);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1474);
			anyName();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final CollationNameContext collationName() throws RecognitionException {
		CollationNameContext _localctx = new CollationNameContext(_ctx, getState());
		enterRule(_localctx, 166, RULE_collationName);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1476);
			anyName();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final ForeignTableContext foreignTable() throws RecognitionException {
		ForeignTableContext _localctx = new ForeignTableContext(_ctx, getState());
		enterRule(_localctx, 168, RULE_foreignTable);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1478);
			anyName();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final IndexNameContext indexName() throws RecognitionException {
		IndexNameContext _localctx = new IndexNameContext(_ctx, getState());
		enterRule(_localctx, 170, RULE_indexName);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1480);
			anyName();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final TriggerNameContext triggerName() throws RecognitionException {
		TriggerNameContext _localctx = new TriggerNameContext(_ctx, getState());
		enterRule(_localctx, 172, RULE_triggerName);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1482);
			anyName();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final ViewNameContext viewName() throws RecognitionException {
		ViewNameContext _localctx = new ViewNameContext(_ctx, getState());
		enterRule(_localctx, 174, RULE_viewName);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1484);
			anyName();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final ModuleNameContext moduleName() throws RecognitionException {
		ModuleNameContext _localctx = new ModuleNameContext(_ctx, getState());
		enterRule(_localctx, 176, RULE_moduleName);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1486);
			anyName();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final PragmaNameContext pragmaName() throws RecognitionException {
		PragmaNameContext _localctx = new PragmaNameContext(_ctx, getState());
		enterRule(_localctx, 178, RULE_pragmaName);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1488);
			anyName();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final SavepointNameContext savepointName() throws RecognitionException {
		SavepointNameContext _localctx = new SavepointNameContext(_ctx, getState());
		enterRule(_localctx, 180, RULE_savepointName);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1490);
			anyName();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final TableAliasContext tableAlias() throws RecognitionException {
		TableAliasContext _localctx = new TableAliasContext(_ctx, getState());
		enterRule(_localctx, 182, RULE_tableAlias);
		try {
			setState(1494);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,201,_ctx) ) {
			case 1:
				enterOuterAlt(_localctx, 1);
				{
				setState(1492);
				match(IDENTIFIER);
				}
				break;
			case 2:
				enterOuterAlt(_localctx, 2);
				{
				setState(1493);
				anyName();
				}
				break;
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final TransactionNameContext transactionName() throws RecognitionException {
		TransactionNameContext _localctx = new TransactionNameContext(_ctx, getState());
		enterRule(_localctx, 184, RULE_transactionName);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1496);
			anyName();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final ColumnRefContext columnRef() throws RecognitionException {
		ColumnRefContext _localctx = new ColumnRefContext(_ctx, getState());
		enterRule(_localctx, 186, RULE_columnRef);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1498);
			fieldPath();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final FieldPathContext fieldPath() throws RecognitionException {
		FieldPathContext _localctx = new FieldPathContext(_ctx, getState());
		enterRule(_localctx, 188, RULE_fieldPath);
		try {
			int _alt;
			enterOuterAlt(_localctx, 1);
			{
			setState(1500);
			fieldName();
			setState(1505);
			_errHandler.sync(this);
			_alt = getInterpreter().adaptivePredict(_input,202,_ctx);
			while ( _alt!=2 && _alt!=org.antlr.v4.runtime.atn.ATN.INVALID_ALT_NUMBER ) {
				if ( _alt==1 ) {
					{
					{
					setState(1501);
					match(DOT);
					setState(1502);
					fieldName();
					}
					} 
				}
				setState(1507);
				_errHandler.sync(this);
				_alt = getInterpreter().adaptivePredict(_input,202,_ctx);
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final FieldNameContext fieldName() throws RecognitionException {
		FieldNameContext _localctx = new FieldNameContext(_ctx, getState());
		enterRule(_localctx, 190, RULE_fieldName);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1508);
			anyName();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final JsonObjectContext jsonObject() throws RecognitionException {
		JsonObjectContext _localctx = new JsonObjectContext(_ctx, getState());
		enterRule(_localctx, 192, RULE_jsonObject);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1510);
			match(JSON_OPEN);
			setState(1519);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (((((_la - 170)) & ~0x3f) == 0 && ((1L << (_la - 170)) & 7L) != 0)) {
				{
				setState(1511);
				jsonPair();
				setState(1516);
				_errHandler.sync(this);
				_la = _input.LA(1);
				while (_la==COMMA) {
					{
					{
					setState(1512);
					match(COMMA);
					setState(1513);
					jsonPair();
					}
					}
					setState(1518);
					_errHandler.sync(this);
					_la = _input.LA(1);
				}
				}
			}

			setState(1521);
			match(J_CLOSE_BRACE);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final JsonPairContext jsonPair() throws RecognitionException {
		JsonPairContext _localctx = new JsonPairContext(_ctx, getState());
		enterRule(_localctx, 194, RULE_jsonPair);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1523);
			jsonKey();
			setState(1524);
			match(J_COLON);
			setState(1525);
			jsonElement();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final JsonArrayContext jsonArray() throws RecognitionException {
		JsonArrayContext _localctx = new JsonArrayContext(_ctx, getState());
		enterRule(_localctx, 196, RULE_jsonArray);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1527);
			match(J_OPEN_BRACKET);
			setState(1536);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==JSON_OPEN || ((((_la - 164)) & ~0x3f) == 0 && ((1L << (_la - 164)) & 1759L) != 0)) {
				{
				setState(1528);
				jsonElement();
				setState(1533);
				_errHandler.sync(this);
				_la = _input.LA(1);
				while (_la==COMMA) {
					{
					{
					setState(1529);
					match(COMMA);
					setState(1530);
					jsonElement();
					}
					}
					setState(1535);
					_errHandler.sync(this);
					_la = _input.LA(1);
				}
				}
			}

			setState(1538);
			match(J_CLOSE_BRACKET);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final JsonKeyContext jsonKey() throws RecognitionException {
		JsonKeyContext _localctx = new JsonKeyContext(_ctx, getState());
		enterRule(_localctx, 198, RULE_jsonKey);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1540);
			_la = _input.LA(1);
			if ( !(((((_la - 170)) & ~0x3f) == 0 && ((1L << (_la - 170)) & 7L) != 0)) ) {
			_errHandler.recoverInline(this);
			}
			else {
				if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
				_errHandler.reportMatch(this);
				consume();
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final JsonValueContext jsonValue() throws RecognitionException {
		JsonValueContext _localctx = new JsonValueContext(_ctx, getState());
		enterRule(_localctx, 200, RULE_jsonValue);
		try {
			setState(1550);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case J_STRING:
				enterOuterAlt(_localctx, 1);
				{
				setState(1542);
				match(J_STRING);
				}
				break;
			case J_NUMBER:
				enterOuterAlt(_localctx, 2);
				{
				setState(1543);
				match(J_NUMBER);
				}
				break;
			case J_TRUE:
				enterOuterAlt(_localctx, 3);
				{
				setState(1544);
				match(J_TRUE);
				}
				break;
			case J_FALSE:
				enterOuterAlt(_localctx, 4);
				{
				setState(1545);
				match(J_FALSE);
				}
				break;
			case J_NULL:
				enterOuterAlt(_localctx, 5);
				{
				setState(1546);
				match(J_NULL);
				}
				break;
			case J_NEW:
			case J_IDENTIFIER:
				enterOuterAlt(_localctx, 6);
				{
				setState(1547);
				jsonCall();
				}
				break;
			case JSON_OPEN:
				enterOuterAlt(_localctx, 7);
				{
				setState(1548);
				jsonObject();
				}
				break;
			case J_REGEX:
				enterOuterAlt(_localctx, 8);
				{
				setState(1549);
				match(J_REGEX);
				}
				break;
			default:
				throw new NoViableAltException(this);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final JsonElementContext jsonElement() throws RecognitionException {
		JsonElementContext _localctx = new JsonElementContext(_ctx, getState());
		enterRule(_localctx, 202, RULE_jsonElement);
		try {
			setState(1554);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case JSON_OPEN:
			case J_TRUE:
			case J_FALSE:
			case J_NULL:
			case J_NEW:
			case J_STRING:
			case J_IDENTIFIER:
			case J_REGEX:
			case J_NUMBER:
				enterOuterAlt(_localctx, 1);
				{
				setState(1552);
				jsonValue();
				}
				break;
			case J_OPEN_BRACKET:
				enterOuterAlt(_localctx, 2);
				{
				setState(1553);
				jsonArray();
				}
				break;
			default:
				throw new NoViableAltException(this);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final JsonCallContext jsonCall() throws RecognitionException {
		JsonCallContext _localctx = new JsonCallContext(_ctx, getState());
		enterRule(_localctx, 204, RULE_jsonCall);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1559);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case J_NEW:
				{
				setState(1556);
				match(J_NEW);
				setState(1557);
				match(J_IDENTIFIER);
				}
				break;
			case J_IDENTIFIER:
				{
				setState(1558);
				match(J_IDENTIFIER);
				}
				break;
			default:
				throw new NoViableAltException(this);
			}
			setState(1561);
			match(OPEN_PAR);
			setState(1563);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==JSON_OPEN || ((((_la - 164)) & ~0x3f) == 0 && ((1L << (_la - 164)) & 1759L) != 0)) {
				{
				setState(1562);
				jsonElement();
				}
			}

			setState(1565);
			match(CLOSE_PAR);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public final AnyNameContext anyName() throws RecognitionException {
		AnyNameContext _localctx = new AnyNameContext(_ctx, getState());
		enterRule(_localctx, 206, RULE_anyName);
		try {
			setState(1576);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case IDENTIFIER:
				enterOuterAlt(_localctx, 1);
				{
				setState(1567);
				match(IDENTIFIER);
				}
				break;
			case QUOTED_IDENTIFIER:
				enterOuterAlt(_localctx, 2);
				{
				setState(1568);
				match(QUOTED_IDENTIFIER);
				}
				break;
			case BRACKET_IDENTIFIER:
				enterOuterAlt(_localctx, 3);
				{
				setState(1569);
				match(BRACKET_IDENTIFIER);
				}
				break;
			case K_ABORT:
			case K_ACTION:
			case K_ADD:
			case K_AFTER:
			case K_ALL:
			case K_ALTER:
			case K_ANALYZE:
			case K_AND:
			case K_AS:
			case K_ASC:
			case K_ATTACH:
			case K_AUTOINCREMENT:
			case K_BEFORE:
			case K_BEGIN:
			case K_BETWEEN:
			case K_BY:
			case K_CASCADE:
			case K_CASE:
			case K_CAST:
			case K_CHECK:
			case K_COLLATE:
			case K_COLUMN:
			case K_COMMIT:
			case K_CONFLICT:
			case K_CONSTRAINT:
			case K_CREATE:
			case K_CROSS:
			case K_CURRENT_DATE:
			case K_CURRENT_TIME:
			case K_CURRENT_TIMESTAMP:
			case K_DATABASE:
			case K_DEFAULT:
			case K_DEFERRABLE:
			case K_DEFERRED:
			case K_DELETE:
			case K_DESC:
			case K_DETACH:
			case K_DISTINCT:
			case K_DROP:
			case K_EACH:
			case K_ELSE:
			case K_END:
			case K_ESCAPE:
			case K_EXCEPT:
			case K_EXCLUSIVE:
			case K_EXISTS:
			case K_EXPLAIN:
			case K_FAIL:
			case K_FOR:
			case K_FOREIGN:
			case K_FROM:
			case K_FULL:
			case K_GLOB:
			case K_GROUP:
			case K_HAVING:
			case K_IF:
			case K_IGNORE:
			case K_IMMEDIATE:
			case K_IN:
			case K_INDEX:
			case K_INDEXED:
			case K_INITIALLY:
			case K_INNER:
			case K_INSERT:
			case K_INSTEAD:
			case K_INTERSECT:
			case K_INTO:
			case K_IS:
			case K_ISNULL:
			case K_JOIN:
			case K_KEY:
			case K_LEFT:
			case K_LIKE:
			case K_LIMIT:
			case K_MATCH:
			case K_NATURAL:
			case K_NO:
			case K_NOT:
			case K_NOTNULL:
			case K_NULL:
			case K_OF:
			case K_OFFSET:
			case K_ON:
			case K_OR:
			case K_ORDER:
			case K_OUTER:
			case K_PLAN:
			case K_PRAGMA:
			case K_PRIMARY:
			case K_QUERY:
			case K_RAISE:
			case K_RECURSIVE:
			case K_REFERENCES:
			case K_REGEXP:
			case K_REINDEX:
			case K_RELEASE:
			case K_RENAME:
			case K_REPLACE:
			case K_RESTRICT:
			case K_RIGHT:
			case K_ROLLBACK:
			case K_ROW:
			case K_SAVEPOINT:
			case K_SELECT:
			case K_SET:
			case K_TABLE:
			case K_TEMP:
			case K_TEMPORARY:
			case K_THEN:
			case K_TO:
			case K_TRANSACTION:
			case K_TRIGGER:
			case K_UNION:
			case K_UNIQUE:
			case K_UPDATE:
			case K_USING:
			case K_VACUUM:
			case K_VALUES:
			case K_VIEW:
			case K_VIRTUAL:
			case K_WHEN:
			case K_WHERE:
			case K_WITH:
			case K_WITHOUT:
				enterOuterAlt(_localctx, 4);
				{
				setState(1570);
				keyword();
				}
				break;
			case STRING_LITERAL:
				enterOuterAlt(_localctx, 5);
				{
				setState(1571);
				match(STRING_LITERAL);
				}
				break;
			case OPEN_PAR:
				enterOuterAlt(_localctx, 6);
				{
				setState(1572);
				match(OPEN_PAR);
				setState(1573);
				anyName();
				setState(1574);
				match(CLOSE_PAR);
				}
				break;
			default:
				throw new NoViableAltException(this);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public boolean sempred(RuleContext _localctx, int ruleIndex, int predIndex) {
		switch (ruleIndex) {
		case 48:
			return expr_sempred((ExprContext)_localctx, predIndex);
		}
		return true;
	}
	private boolean expr_sempred(ExprContext _localctx, int predIndex) {
		switch (predIndex) {
		case 0:
			return precpred(_ctx, 13);
		case 1:
			return precpred(_ctx, 12);
		case 2:
			return precpred(_ctx, 11);
		case 3:
			return precpred(_ctx, 10);
		case 4:
			return precpred(_ctx, 8);
		case 5:
			return precpred(_ctx, 7);
		case 6:
			return precpred(_ctx, 4);
		case 7:
			return precpred(_ctx, 2);
		case 8:
			return precpred(_ctx, 1);
		case 9:
			return precpred(_ctx, 14);
		case 10:
			return precpred(_ctx, 9);
		case 11:
			return precpred(_ctx, 6);
		case 12:
			return precpred(_ctx, 5);
		}
		return true;
	}

	public static final String _serializedATN =
		"\u0004\u0001\u00af\u062b\u0002\u0000\u0007\u0000\u0002\u0001\u0007\u0001"+
		"\u0002\u0002\u0007\u0002\u0002\u0003\u0007\u0003\u0002\u0004\u0007\u0004"+
		"\u0002\u0005\u0007\u0005\u0002\u0006\u0007\u0006\u0002\u0007\u0007\u0007"+
		"\u0002\b\u0007\b\u0002\t\u0007\t\u0002\n\u0007\n\u0002\u000b\u0007\u000b"+
		"\u0002\f\u0007\f\u0002\r\u0007\r\u0002\u000e\u0007\u000e\u0002\u000f\u0007"+
		"\u000f\u0002\u0010\u0007\u0010\u0002\u0011\u0007\u0011\u0002\u0012\u0007"+
		"\u0012\u0002\u0013\u0007\u0013\u0002\u0014\u0007\u0014\u0002\u0015\u0007"+
		"\u0015\u0002\u0016\u0007\u0016\u0002\u0017\u0007\u0017\u0002\u0018\u0007"+
		"\u0018\u0002\u0019\u0007\u0019\u0002\u001a\u0007\u001a\u0002\u001b\u0007"+
		"\u001b\u0002\u001c\u0007\u001c\u0002\u001d\u0007\u001d\u0002\u001e\u0007"+
		"\u001e\u0002\u001f\u0007\u001f\u0002 \u0007 \u0002!\u0007!\u0002\"\u0007"+
		"\"\u0002#\u0007#\u0002$\u0007$\u0002%\u0007%\u0002&\u0007&\u0002\'\u0007"+
		"\'\u0002(\u0007(\u0002)\u0007)\u0002*\u0007*\u0002+\u0007+\u0002,\u0007"+
		",\u0002-\u0007-\u0002.\u0007.\u0002/\u0007/\u00020\u00070\u00021\u0007"+
		"1\u00022\u00072\u00023\u00073\u00024\u00074\u00025\u00075\u00026\u0007"+
		"6\u00027\u00077\u00028\u00078\u00029\u00079\u0002:\u0007:\u0002;\u0007"+
		";\u0002<\u0007<\u0002=\u0007=\u0002>\u0007>\u0002?\u0007?\u0002@\u0007"+
		"@\u0002A\u0007A\u0002B\u0007B\u0002C\u0007C\u0002D\u0007D\u0002E\u0007"+
		"E\u0002F\u0007F\u0002G\u0007G\u0002H\u0007H\u0002I\u0007I\u0002J\u0007"+
		"J\u0002K\u0007K\u0002L\u0007L\u0002M\u0007M\u0002N\u0007N\u0002O\u0007"+
		"O\u0002P\u0007P\u0002Q\u0007Q\u0002R\u0007R\u0002S\u0007S\u0002T\u0007"+
		"T\u0002U\u0007U\u0002V\u0007V\u0002W\u0007W\u0002X\u0007X\u0002Y\u0007"+
		"Y\u0002Z\u0007Z\u0002[\u0007[\u0002\\\u0007\\\u0002]\u0007]\u0002^\u0007"+
		"^\u0002_\u0007_\u0002`\u0007`\u0002a\u0007a\u0002b\u0007b\u0002c\u0007"+
		"c\u0002d\u0007d\u0002e\u0007e\u0002f\u0007f\u0002g\u0007g\u0001\u0000"+
		"\u0001\u0000\u0005\u0000\u00d3\b\u0000\n\u0000\f\u0000\u00d6\t\u0000\u0001"+
		"\u0000\u0001\u0000\u0001\u0001\u0004\u0001\u00db\b\u0001\u000b\u0001\f"+
		"\u0001\u00dc\u0001\u0002\u0005\u0002\u00e0\b\u0002\n\u0002\f\u0002\u00e3"+
		"\t\u0002\u0001\u0002\u0001\u0002\u0004\u0002\u00e7\b\u0002\u000b\u0002"+
		"\f\u0002\u00e8\u0001\u0002\u0005\u0002\u00ec\b\u0002\n\u0002\f\u0002\u00ef"+
		"\t\u0002\u0001\u0002\u0005\u0002\u00f2\b\u0002\n\u0002\f\u0002\u00f5\t"+
		"\u0002\u0001\u0003\u0001\u0003\u0001\u0004\u0001\u0004\u0001\u0004\u0003"+
		"\u0004\u00fc\b\u0004\u0003\u0004\u00fe\b\u0004\u0001\u0004\u0001\u0004"+
		"\u0001\u0004\u0001\u0004\u0001\u0004\u0001\u0004\u0001\u0004\u0001\u0004"+
		"\u0001\u0004\u0001\u0004\u0001\u0004\u0001\u0004\u0001\u0004\u0001\u0004"+
		"\u0001\u0004\u0001\u0004\u0001\u0004\u0001\u0004\u0001\u0004\u0001\u0004"+
		"\u0001\u0004\u0001\u0004\u0001\u0004\u0001\u0004\u0001\u0004\u0001\u0004"+
		"\u0001\u0004\u0001\u0004\u0001\u0004\u0001\u0004\u0003\u0004\u011e\b\u0004"+
		"\u0001\u0005\u0001\u0005\u0001\u0005\u0001\u0005\u0001\u0005\u0003\u0005"+
		"\u0125\b\u0005\u0001\u0005\u0001\u0005\u0001\u0005\u0001\u0005\u0001\u0005"+
		"\u0001\u0005\u0003\u0005\u012d\b\u0005\u0001\u0005\u0003\u0005\u0130\b"+
		"\u0005\u0001\u0006\u0001\u0006\u0001\u0006\u0001\u0006\u0001\u0006\u0001"+
		"\u0006\u0001\u0006\u0003\u0006\u0139\b\u0006\u0001\u0007\u0001\u0007\u0003"+
		"\u0007\u013d\b\u0007\u0001\u0007\u0001\u0007\u0001\u0007\u0001\u0007\u0001"+
		"\b\u0001\b\u0003\b\u0145\b\b\u0001\b\u0001\b\u0003\b\u0149\b\b\u0003\b"+
		"\u014b\b\b\u0001\t\u0001\t\u0001\t\u0003\t\u0150\b\t\u0003\t\u0152\b\t"+
		"\u0001\n\u0001\n\u0001\n\u0001\n\u0003\n\u0158\b\n\u0001\u000b\u0003\u000b"+
		"\u015b\b\u000b\u0001\u000b\u0001\u000b\u0001\u000b\u0001\u000b\u0004\u000b"+
		"\u0161\b\u000b\u000b\u000b\f\u000b\u0162\u0001\u000b\u0003\u000b\u0166"+
		"\b\u000b\u0001\u000b\u0003\u000b\u0169\b\u000b\u0001\f\u0001\f\u0003\f"+
		"\u016d\b\f\u0001\f\u0001\f\u0001\f\u0001\f\u0003\f\u0173\b\f\u0001\f\u0001"+
		"\f\u0001\f\u0003\f\u0178\b\f\u0001\f\u0001\f\u0001\f\u0001\f\u0001\f\u0001"+
		"\f\u0001\f\u0005\f\u0181\b\f\n\f\f\f\u0184\t\f\u0001\f\u0001\f\u0003\f"+
		"\u0188\b\f\u0001\r\u0001\r\u0003\r\u018c\b\r\u0001\r\u0001\r\u0001\r\u0001"+
		"\r\u0003\r\u0192\b\r\u0001\r\u0001\r\u0001\r\u0003\r\u0197\b\r\u0001\r"+
		"\u0001\r\u0001\r\u0001\r\u0001\r\u0005\r\u019e\b\r\n\r\f\r\u01a1\t\r\u0001"+
		"\r\u0001\r\u0005\r\u01a5\b\r\n\r\f\r\u01a8\t\r\u0001\r\u0001\r\u0001\r"+
		"\u0003\r\u01ad\b\r\u0001\r\u0001\r\u0003\r\u01b1\b\r\u0001\u000e\u0001"+
		"\u000e\u0003\u000e\u01b5\b\u000e\u0001\u000e\u0001\u000e\u0001\u000e\u0001"+
		"\u000e\u0003\u000e\u01bb\b\u000e\u0001\u000e\u0001\u000e\u0001\u000e\u0003"+
		"\u000e\u01c0\b\u000e\u0001\u000e\u0001\u000e\u0001\u000e\u0001\u000e\u0001"+
		"\u000e\u0003\u000e\u01c7\b\u000e\u0001\u000e\u0001\u000e\u0001\u000e\u0001"+
		"\u000e\u0001\u000e\u0001\u000e\u0001\u000e\u0005\u000e\u01d0\b\u000e\n"+
		"\u000e\f\u000e\u01d3\t\u000e\u0003\u000e\u01d5\b\u000e\u0003\u000e\u01d7"+
		"\b\u000e\u0001\u000e\u0001\u000e\u0001\u000e\u0001\u000e\u0003\u000e\u01dd"+
		"\b\u000e\u0001\u000e\u0001\u000e\u0001\u000e\u0001\u000e\u0003\u000e\u01e3"+
		"\b\u000e\u0001\u000e\u0001\u000e\u0003\u000e\u01e7\b\u000e\u0001\u000e"+
		"\u0001\u000e\u0001\u000e\u0001\u000e\u0001\u000e\u0003\u000e\u01ee\b\u000e"+
		"\u0001\u000e\u0001\u000e\u0004\u000e\u01f2\b\u000e\u000b\u000e\f\u000e"+
		"\u01f3\u0001\u000e\u0001\u000e\u0001\u000f\u0001\u000f\u0003\u000f\u01fa"+
		"\b\u000f\u0001\u000f\u0001\u000f\u0001\u000f\u0001\u000f\u0003\u000f\u0200"+
		"\b\u000f\u0001\u000f\u0001\u000f\u0001\u000f\u0003\u000f\u0205\b\u000f"+
		"\u0001\u000f\u0001\u000f\u0001\u000f\u0001\u000f\u0001\u0010\u0001\u0010"+
		"\u0001\u0010\u0001\u0010\u0001\u0010\u0001\u0010\u0003\u0010\u0211\b\u0010"+
		"\u0001\u0010\u0001\u0010\u0001\u0010\u0003\u0010\u0216\b\u0010\u0001\u0010"+
		"\u0001\u0010\u0001\u0010\u0001\u0010\u0001\u0010\u0001\u0010\u0001\u0010"+
		"\u0005\u0010\u021f\b\u0010\n\u0010\f\u0010\u0222\t\u0010\u0001\u0010\u0001"+
		"\u0010\u0003\u0010\u0226\b\u0010\u0001\u0011\u0003\u0011\u0229\b\u0011"+
		"\u0001\u0011\u0001\u0011\u0001\u0011\u0001\u0011\u0003\u0011\u022f\b\u0011"+
		"\u0001\u0012\u0003\u0012\u0232\b\u0012\u0001\u0012\u0001\u0012\u0001\u0012"+
		"\u0001\u0012\u0003\u0012\u0238\b\u0012\u0001\u0012\u0003\u0012\u023b\b"+
		"\u0012\u0001\u0012\u0003\u0012\u023e\b\u0012\u0001\u0013\u0001\u0013\u0003"+
		"\u0013\u0242\b\u0013\u0001\u0013\u0001\u0013\u0001\u0014\u0001\u0014\u0001"+
		"\u0014\u0001\u0014\u0003\u0014\u024a\b\u0014\u0001\u0014\u0001\u0014\u0001"+
		"\u0014\u0003\u0014\u024f\b\u0014\u0001\u0014\u0001\u0014\u0001\u0015\u0001"+
		"\u0015\u0001\u0015\u0001\u0015\u0003\u0015\u0257\b\u0015\u0001\u0015\u0001"+
		"\u0015\u0001\u0015\u0003\u0015\u025c\b\u0015\u0001\u0015\u0001\u0015\u0001"+
		"\u0016\u0001\u0016\u0001\u0016\u0001\u0016\u0003\u0016\u0264\b\u0016\u0001"+
		"\u0016\u0001\u0016\u0001\u0016\u0003\u0016\u0269\b\u0016\u0001\u0016\u0001"+
		"\u0016\u0001\u0017\u0001\u0017\u0001\u0017\u0001\u0017\u0003\u0017\u0271"+
		"\b\u0017\u0001\u0017\u0001\u0017\u0001\u0017\u0003\u0017\u0276\b\u0017"+
		"\u0001\u0017\u0001\u0017\u0001\u0018\u0003\u0018\u027b\b\u0018\u0001\u0018"+
		"\u0001\u0018\u0001\u0018\u0001\u0018\u0005\u0018\u0281\b\u0018\n\u0018"+
		"\f\u0018\u0284\t\u0018\u0001\u0018\u0003\u0018\u0287\b\u0018\u0001\u0018"+
		"\u0003\u0018\u028a\b\u0018\u0001\u0019\u0003\u0019\u028d\b\u0019\u0001"+
		"\u0019\u0001\u0019\u0001\u0019\u0001\u0019\u0001\u0019\u0001\u0019\u0001"+
		"\u0019\u0001\u0019\u0001\u0019\u0001\u0019\u0001\u0019\u0001\u0019\u0001"+
		"\u0019\u0001\u0019\u0001\u0019\u0001\u0019\u0001\u0019\u0003\u0019\u02a0"+
		"\b\u0019\u0001\u0019\u0001\u0019\u0001\u0019\u0001\u0019\u0003\u0019\u02a6"+
		"\b\u0019\u0001\u0019\u0001\u0019\u0001\u0019\u0001\u0019\u0001\u0019\u0005"+
		"\u0019\u02ad\b\u0019\n\u0019\f\u0019\u02b0\t\u0019\u0001\u0019\u0001\u0019"+
		"\u0003\u0019\u02b4\b\u0019\u0001\u0019\u0001\u0019\u0001\u0019\u0001\u0019"+
		"\u0001\u0019\u0001\u0019\u0001\u0019\u0001\u0019\u0001\u0019\u0005\u0019"+
		"\u02bf\b\u0019\n\u0019\f\u0019\u02c2\t\u0019\u0001\u0019\u0001\u0019\u0001"+
		"\u0019\u0003\u0019\u02c7\b\u0019\u0001\u001a\u0001\u001a\u0001\u001a\u0001"+
		"\u001a\u0003\u001a\u02cd\b\u001a\u0001\u001a\u0001\u001a\u0001\u001a\u0001"+
		"\u001a\u0001\u001a\u0001\u001a\u0001\u001a\u0003\u001a\u02d6\b\u001a\u0001"+
		"\u001b\u0001\u001b\u0001\u001b\u0001\u001b\u0001\u001b\u0003\u001b\u02dd"+
		"\b\u001b\u0001\u001b\u0001\u001b\u0003\u001b\u02e1\b\u001b\u0003\u001b"+
		"\u02e3\b\u001b\u0001\u001c\u0001\u001c\u0003\u001c\u02e7\b\u001c\u0001"+
		"\u001c\u0001\u001c\u0001\u001d\u0001\u001d\u0001\u001d\u0003\u001d\u02ee"+
		"\b\u001d\u0003\u001d\u02f0\b\u001d\u0001\u001d\u0001\u001d\u0003\u001d"+
		"\u02f4\b\u001d\u0001\u001d\u0003\u001d\u02f7\b\u001d\u0001\u001e\u0001"+
		"\u001e\u0001\u001e\u0001\u001f\u0003\u001f\u02fd\b\u001f\u0001\u001f\u0001"+
		"\u001f\u0003\u001f\u0301\b\u001f\u0001\u001f\u0003\u001f\u0304\b\u001f"+
		"\u0001 \u0003 \u0307\b \u0001 \u0001 \u0001 \u0001 \u0005 \u030d\b \n"+
		" \f \u0310\t \u0001 \u0003 \u0313\b \u0001 \u0003 \u0316\b \u0001!\u0001"+
		"!\u0003!\u031a\b!\u0001!\u0001!\u0003!\u031e\b!\u0001!\u0003!\u0321\b"+
		"!\u0001!\u0003!\u0324\b!\u0001!\u0001!\u0001!\u0001!\u0001!\u0001!\u0001"+
		"!\u0001!\u0001!\u0005!\u032f\b!\n!\f!\u0332\t!\u0003!\u0334\b!\u0001\""+
		"\u0001\"\u0001\"\u0001\"\u0001\"\u0005\"\u033b\b\"\n\"\f\"\u033e\t\"\u0001"+
		"#\u0003#\u0341\b#\u0001#\u0001#\u0001#\u0001#\u0001#\u0001#\u0001#\u0001"+
		"#\u0001#\u0001#\u0001#\u0003#\u034e\b#\u0001#\u0001#\u0001#\u0001#\u0001"+
		"#\u0001#\u0001#\u0001#\u0001#\u0001#\u0005#\u035a\b#\n#\f#\u035d\t#\u0001"+
		"#\u0003#\u0360\b#\u0001$\u0003$\u0363\b$\u0001$\u0001$\u0001$\u0001$\u0001"+
		"$\u0001$\u0001$\u0001$\u0001$\u0001$\u0001$\u0003$\u0370\b$\u0001$\u0001"+
		"$\u0001$\u0001$\u0001$\u0001$\u0001$\u0001$\u0001$\u0001$\u0005$\u037c"+
		"\b$\n$\f$\u037f\t$\u0001$\u0003$\u0382\b$\u0001$\u0003$\u0385\b$\u0001"+
		"$\u0003$\u0388\b$\u0001%\u0001%\u0001&\u0001&\u0003&\u038e\b&\u0001&\u0005"+
		"&\u0391\b&\n&\f&\u0394\t&\u0001\'\u0004\'\u0397\b\'\u000b\'\f\'\u0398"+
		"\u0001\'\u0001\'\u0001\'\u0001\'\u0001\'\u0001\'\u0001\'\u0001\'\u0001"+
		"\'\u0001\'\u0003\'\u03a5\b\'\u0001(\u0001(\u0003(\u03a9\b(\u0001(\u0001"+
		"(\u0001(\u0003(\u03ae\b(\u0001(\u0001(\u0003(\u03b2\b(\u0001(\u0003(\u03b5"+
		"\b(\u0001(\u0001(\u0001(\u0001(\u0001(\u0001(\u0001(\u0001(\u0001(\u0001"+
		"(\u0001(\u0001(\u0001(\u0001(\u0001(\u0001(\u0003(\u03c7\b(\u0001(\u0001"+
		"(\u0001(\u0003(\u03cc\b(\u0001)\u0001)\u0001)\u0003)\u03d1\b)\u0001*\u0001"+
		"*\u0001*\u0001+\u0001+\u0001+\u0005+\u03d9\b+\n+\f+\u03dc\t+\u0001,\u0001"+
		",\u0001,\u0001,\u0003,\u03e2\b,\u0001-\u0001-\u0001-\u0005-\u03e7\b-\n"+
		"-\f-\u03ea\t-\u0001.\u0001.\u0001/\u0001/\u0001/\u00010\u00010\u00010"+
		"\u00010\u00010\u00010\u00030\u03f7\b0\u00010\u00010\u00030\u03fb\b0\u0001"+
		"0\u00010\u00010\u00010\u00010\u00010\u00010\u00010\u00010\u00010\u0001"+
		"0\u00030\u0408\b0\u00010\u00010\u00010\u00010\u00010\u00010\u00010\u0001"+
		"0\u00010\u00010\u00010\u00010\u00010\u00010\u00010\u00010\u00010\u0001"+
		"0\u00030\u041c\b0\u00010\u00010\u00010\u00030\u0421\b0\u00010\u00010\u0001"+
		"0\u00010\u00010\u00010\u00010\u00010\u00010\u00010\u00010\u00010\u0001"+
		"0\u00010\u00010\u00010\u00010\u00010\u00010\u00030\u0436\b0\u00010\u0001"+
		"0\u00030\u043a\b0\u00010\u00010\u00010\u00010\u00030\u0440\b0\u00010\u0001"+
		"0\u00010\u00010\u00030\u0446\b0\u00010\u00030\u0449\b0\u00010\u00010\u0003"+
		"0\u044d\b0\u00010\u00010\u00010\u00010\u00030\u0453\b0\u00050\u0455\b"+
		"0\n0\f0\u0458\t0\u00011\u00011\u00011\u00011\u00011\u00011\u00051\u0460"+
		"\b1\n1\f1\u0463\t1\u00011\u00011\u00031\u0467\b1\u00011\u00011\u00011"+
		"\u00011\u00011\u00011\u00011\u00011\u00011\u00011\u00031\u0473\b1\u0001"+
		"1\u00011\u00031\u0477\b1\u00051\u0479\b1\n1\f1\u047c\t1\u00011\u00031"+
		"\u047f\b1\u00011\u00011\u00011\u00011\u00011\u00031\u0486\b1\u00031\u0488"+
		"\b1\u00012\u00012\u00012\u00012\u00012\u00012\u00032\u0490\b2\u00012\u0001"+
		"2\u00013\u00013\u00013\u00033\u0497\b3\u00013\u00033\u049a\b3\u00014\u0001"+
		"4\u00034\u049e\b4\u00014\u00014\u00014\u00034\u04a3\b4\u00014\u00014\u0001"+
		"4\u00014\u00054\u04a9\b4\n4\f4\u04ac\t4\u00014\u00014\u00014\u00014\u0001"+
		"4\u00014\u00014\u00014\u00014\u00014\u00014\u00014\u00014\u00014\u0005"+
		"4\u04bc\b4\n4\f4\u04bf\t4\u00014\u00014\u00014\u00034\u04c4\b4\u00015"+
		"\u00015\u00035\u04c8\b5\u00015\u00015\u00015\u00055\u04cd\b5\n5\f5\u04d0"+
		"\t5\u00016\u00016\u00016\u00036\u04d5\b6\u00016\u00016\u00016\u00016\u0001"+
		"6\u00016\u00036\u04dd\b6\u00017\u00017\u00017\u00037\u04e2\b7\u00017\u0003"+
		"7\u04e5\b7\u00018\u00018\u00018\u00038\u04ea\b8\u00019\u00019\u00019\u0001"+
		"9\u00019\u00059\u04f1\b9\n9\f9\u04f4\t9\u00019\u00019\u00039\u04f8\b9"+
		"\u00019\u00019\u00019\u00019\u00019\u0001:\u0001:\u0001:\u0001:\u0005"+
		":\u0503\b:\n:\f:\u0506\t:\u0001:\u0003:\u0509\b:\u0001;\u0001;\u0001;"+
		"\u0005;\u050e\b;\n;\f;\u0511\t;\u0001<\u0001<\u0001<\u0001<\u0001<\u0001"+
		"<\u0001<\u0003<\u051a\b<\u0001<\u0003<\u051d\b<\u0003<\u051f\b<\u0001"+
		"=\u0001=\u0001=\u0003=\u0524\b=\u0001=\u0001=\u0003=\u0528\b=\u0001=\u0003"+
		"=\u052b\b=\u0001=\u0001=\u0001=\u0001=\u0001=\u0003=\u0532\b=\u0001=\u0001"+
		"=\u0001=\u0003=\u0537\b=\u0001=\u0001=\u0003=\u053b\b=\u0001=\u0003=\u053e"+
		"\b=\u0001=\u0001=\u0001=\u0001=\u0003=\u0544\b=\u0001=\u0003=\u0547\b"+
		"=\u0003=\u0549\b=\u0001>\u0001>\u0001>\u0001>\u0001>\u0005>\u0550\b>\n"+
		">\f>\u0553\t>\u0001?\u0003?\u0556\b?\u0001?\u0001?\u0003?\u055a\b?\u0001"+
		"?\u0001?\u0003?\u055e\b?\u0001?\u0001?\u0001@\u0001@\u0001@\u0001@\u0001"+
		"@\u0001@\u0001@\u0005@\u0569\b@\n@\f@\u056c\t@\u0001@\u0001@\u0003@\u0570"+
		"\b@\u0001A\u0001A\u0003A\u0574\bA\u0001A\u0001A\u0003A\u0578\bA\u0001"+
		"A\u0003A\u057b\bA\u0001A\u0003A\u057e\bA\u0001A\u0001A\u0001A\u0001A\u0001"+
		"A\u0001A\u0001A\u0001A\u0001A\u0005A\u0589\bA\nA\fA\u058c\tA\u0003A\u058e"+
		"\bA\u0001B\u0001B\u0001B\u0001B\u0001B\u0003B\u0595\bB\u0001C\u0003C\u0598"+
		"\bC\u0001C\u0001C\u0001D\u0001D\u0001D\u0001D\u0001D\u0001D\u0001D\u0001"+
		"D\u0001D\u0003D\u05a5\bD\u0001E\u0001E\u0001F\u0001F\u0001G\u0001G\u0003"+
		"G\u05ad\bG\u0001H\u0001H\u0001I\u0001I\u0001J\u0001J\u0001K\u0001K\u0001"+
		"L\u0001L\u0001M\u0001M\u0001N\u0001N\u0001O\u0001O\u0001P\u0001P\u0001"+
		"Q\u0001Q\u0001R\u0001R\u0001S\u0001S\u0001T\u0001T\u0001U\u0001U\u0001"+
		"V\u0001V\u0001W\u0001W\u0001X\u0001X\u0001Y\u0001Y\u0001Z\u0001Z\u0001"+
		"[\u0001[\u0003[\u05d7\b[\u0001\\\u0001\\\u0001]\u0001]\u0001^\u0001^\u0001"+
		"^\u0005^\u05e0\b^\n^\f^\u05e3\t^\u0001_\u0001_\u0001`\u0001`\u0001`\u0001"+
		"`\u0005`\u05eb\b`\n`\f`\u05ee\t`\u0003`\u05f0\b`\u0001`\u0001`\u0001a"+
		"\u0001a\u0001a\u0001a\u0001b\u0001b\u0001b\u0001b\u0005b\u05fc\bb\nb\f"+
		"b\u05ff\tb\u0003b\u0601\bb\u0001b\u0001b\u0001c\u0001c\u0001d\u0001d\u0001"+
		"d\u0001d\u0001d\u0001d\u0001d\u0001d\u0003d\u060f\bd\u0001e\u0001e\u0003"+
		"e\u0613\be\u0001f\u0001f\u0001f\u0003f\u0618\bf\u0001f\u0001f\u0003f\u061c"+
		"\bf\u0001f\u0001f\u0001g\u0001g\u0001g\u0001g\u0001g\u0001g\u0001g\u0001"+
		"g\u0001g\u0003g\u0629\bg\u0001g\u0000\u0001`h\u0000\u0002\u0004\u0006"+
		"\b\n\f\u000e\u0010\u0012\u0014\u0016\u0018\u001a\u001c\u001e \"$&(*,."+
		"02468:<>@BDFHJLNPRTVXZ\\^`bdfhjlnprtvxz|~\u0080\u0082\u0084\u0086\u0088"+
		"\u008a\u008c\u008e\u0090\u0092\u0094\u0096\u0098\u009a\u009c\u009e\u00a0"+
		"\u00a2\u00a4\u00a6\u00a8\u00aa\u00ac\u00ae\u00b0\u00b2\u00b4\u00b6\u00b8"+
		"\u00ba\u00bc\u00be\u00c0\u00c2\u00c4\u00c6\u00c8\u00ca\u00cc\u00ce\u0000"+
		"\u0012\u0003\u0000<<GGTT\u0002\u000011DD\u0002\u0000\u0006\u0006ll\u0001"+
		"\u0000\u0085\u0086\u0002\u0000\u001f\u001f@@\u0002\u0000$$>>\u0005\u0000"+
		"\u001b\u001bJJSS||\u007f\u007f\u0002\u0000\b\b\r\u000e\u0001\u0000\t\n"+
		"\u0001\u0000\u000f\u0012\u0002\u0000\u0007\u0007\u0013\u0019\u0004\u0000"+
		"OOcceexx\u0002\u0000==\u008d\u008d\u0003\u0000\u001b\u001bJJ\u007f\u007f"+
		"\u0001\u0000\t\u000b\u0002\u0000\u0099\u0099\u009c\u009c\u0001\u0000\u001b"+
		"\u0096\u0001\u0000\u00aa\u00ac\u0702\u0000\u00d4\u0001\u0000\u0000\u0000"+
		"\u0002\u00da\u0001\u0000\u0000\u0000\u0004\u00e1\u0001\u0000\u0000\u0000"+
		"\u0006\u00f6\u0001\u0000\u0000\u0000\b\u00fd\u0001\u0000\u0000\u0000\n"+
		"\u011f\u0001\u0000\u0000\u0000\f\u0131\u0001\u0000\u0000\u0000\u000e\u013a"+
		"\u0001\u0000\u0000\u0000\u0010\u0142\u0001\u0000\u0000\u0000\u0012\u014c"+
		"\u0001\u0000\u0000\u0000\u0014\u0153\u0001\u0000\u0000\u0000\u0016\u015a"+
		"\u0001\u0000\u0000\u0000\u0018\u016a\u0001\u0000\u0000\u0000\u001a\u0189"+
		"\u0001\u0000\u0000\u0000\u001c\u01b2\u0001\u0000\u0000\u0000\u001e\u01f7"+
		"\u0001\u0000\u0000\u0000 \u020a\u0001\u0000\u0000\u0000\"\u0228\u0001"+
		"\u0000\u0000\u0000$\u0231\u0001\u0000\u0000\u0000&\u023f\u0001\u0000\u0000"+
		"\u0000(\u0245\u0001\u0000\u0000\u0000*\u0252\u0001\u0000\u0000\u0000,"+
		"\u025f\u0001\u0000\u0000\u0000.\u026c\u0001\u0000\u0000\u00000\u027a\u0001"+
		"\u0000\u0000\u00002\u028c\u0001\u0000\u0000\u00004\u02c8\u0001\u0000\u0000"+
		"\u00006\u02d7\u0001\u0000\u0000\u00008\u02e4\u0001\u0000\u0000\u0000:"+
		"\u02ea\u0001\u0000\u0000\u0000<\u02f8\u0001\u0000\u0000\u0000>\u02fc\u0001"+
		"\u0000\u0000\u0000@\u0306\u0001\u0000\u0000\u0000B\u0333\u0001\u0000\u0000"+
		"\u0000D\u0335\u0001\u0000\u0000\u0000F\u0340\u0001\u0000\u0000\u0000H"+
		"\u0362\u0001\u0000\u0000\u0000J\u0389\u0001\u0000\u0000\u0000L\u038b\u0001"+
		"\u0000\u0000\u0000N\u0396\u0001\u0000\u0000\u0000P\u03a8\u0001\u0000\u0000"+
		"\u0000R\u03d0\u0001\u0000\u0000\u0000T\u03d2\u0001\u0000\u0000\u0000V"+
		"\u03d5\u0001\u0000\u0000\u0000X\u03dd\u0001\u0000\u0000\u0000Z\u03e3\u0001"+
		"\u0000\u0000\u0000\\\u03eb\u0001\u0000\u0000\u0000^\u03ed\u0001\u0000"+
		"\u0000\u0000`\u0407\u0001\u0000\u0000\u0000b\u0459\u0001\u0000\u0000\u0000"+
		"d\u0489\u0001\u0000\u0000\u0000f\u0493\u0001\u0000\u0000\u0000h\u049d"+
		"\u0001\u0000\u0000\u0000j\u04c5\u0001\u0000\u0000\u0000l\u04d4\u0001\u0000"+
		"\u0000\u0000n\u04de\u0001\u0000\u0000\u0000p\u04e9\u0001\u0000\u0000\u0000"+
		"r\u04eb\u0001\u0000\u0000\u0000t\u04fe\u0001\u0000\u0000\u0000v\u050a"+
		"\u0001\u0000\u0000\u0000x\u051e\u0001\u0000\u0000\u0000z\u0548\u0001\u0000"+
		"\u0000\u0000|\u054a\u0001\u0000\u0000\u0000~\u0555\u0001\u0000\u0000\u0000"+
		"\u0080\u056f\u0001\u0000\u0000\u0000\u0082\u058d\u0001\u0000\u0000\u0000"+
		"\u0084\u0594\u0001\u0000\u0000\u0000\u0086\u0597\u0001\u0000\u0000\u0000"+
		"\u0088\u05a4\u0001\u0000\u0000\u0000\u008a\u05a6\u0001\u0000\u0000\u0000"+
		"\u008c\u05a8\u0001\u0000\u0000\u0000\u008e\u05ac\u0001\u0000\u0000\u0000"+
		"\u0090\u05ae\u0001\u0000\u0000\u0000\u0092\u05b0\u0001\u0000\u0000\u0000"+
		"\u0094\u05b2\u0001\u0000\u0000\u0000\u0096\u05b4\u0001\u0000\u0000\u0000"+
		"\u0098\u05b6\u0001\u0000\u0000\u0000\u009a\u05b8\u0001\u0000\u0000\u0000"+
		"\u009c\u05ba\u0001\u0000\u0000\u0000\u009e\u05bc\u0001\u0000\u0000\u0000"+
		"\u00a0\u05be\u0001\u0000\u0000\u0000\u00a2\u05c0\u0001\u0000\u0000\u0000"+
		"\u00a4\u05c2\u0001\u0000\u0000\u0000\u00a6\u05c4\u0001\u0000\u0000\u0000"+
		"\u00a8\u05c6\u0001\u0000\u0000\u0000\u00aa\u05c8\u0001\u0000\u0000\u0000"+
		"\u00ac\u05ca\u0001\u0000\u0000\u0000\u00ae\u05cc\u0001\u0000\u0000\u0000"+
		"\u00b0\u05ce\u0001\u0000\u0000\u0000\u00b2\u05d0\u0001\u0000\u0000\u0000"+
		"\u00b4\u05d2\u0001\u0000\u0000\u0000\u00b6\u05d6\u0001\u0000\u0000\u0000"+
		"\u00b8\u05d8\u0001\u0000\u0000\u0000\u00ba\u05da\u0001\u0000\u0000\u0000"+
		"\u00bc\u05dc\u0001\u0000\u0000\u0000\u00be\u05e4\u0001\u0000\u0000\u0000"+
		"\u00c0\u05e6\u0001\u0000\u0000\u0000\u00c2\u05f3\u0001\u0000\u0000\u0000"+
		"\u00c4\u05f7\u0001\u0000\u0000\u0000\u00c6\u0604\u0001\u0000\u0000\u0000"+
		"\u00c8\u060e\u0001\u0000\u0000\u0000\u00ca\u0612\u0001\u0000\u0000\u0000"+
		"\u00cc\u0617\u0001\u0000\u0000\u0000\u00ce\u0628\u0001\u0000\u0000\u0000"+
		"\u00d0\u00d3\u0003\u0004\u0002\u0000\u00d1\u00d3\u0003\u0002\u0001\u0000"+
		"\u00d2\u00d0\u0001\u0000\u0000\u0000\u00d2\u00d1\u0001\u0000\u0000\u0000"+
		"\u00d3\u00d6\u0001\u0000\u0000\u0000\u00d4\u00d2\u0001\u0000\u0000\u0000"+
		"\u00d4\u00d5\u0001\u0000\u0000\u0000\u00d5\u00d7\u0001\u0000\u0000\u0000"+
		"\u00d6\u00d4\u0001\u0000\u0000\u0000\u00d7\u00d8\u0005\u0000\u0000\u0001"+
		"\u00d8\u0001\u0001\u0000\u0000\u0000\u00d9\u00db\u0005\u00a1\u0000\u0000"+
		"\u00da\u00d9\u0001\u0000\u0000\u0000\u00db\u00dc\u0001\u0000\u0000\u0000"+
		"\u00dc\u00da\u0001\u0000\u0000\u0000\u00dc\u00dd\u0001\u0000\u0000\u0000"+
		"\u00dd\u0003\u0001\u0000\u0000\u0000\u00de\u00e0\u0005\u0002\u0000\u0000"+
		"\u00df\u00de\u0001\u0000\u0000\u0000\u00e0\u00e3\u0001\u0000\u0000\u0000"+
		"\u00e1\u00df\u0001\u0000\u0000\u0000\u00e1\u00e2\u0001\u0000\u0000\u0000"+
		"\u00e2\u00e4\u0001\u0000\u0000\u0000\u00e3\u00e1\u0001\u0000\u0000\u0000"+
		"\u00e4\u00ed\u0003\u0006\u0003\u0000\u00e5\u00e7\u0005\u0002\u0000\u0000"+
		"\u00e6\u00e5\u0001\u0000\u0000\u0000\u00e7\u00e8\u0001\u0000\u0000\u0000"+
		"\u00e8\u00e6\u0001\u0000\u0000\u0000\u00e8\u00e9\u0001\u0000\u0000\u0000"+
		"\u00e9\u00ea\u0001\u0000\u0000\u0000\u00ea\u00ec\u0003\u0006\u0003\u0000"+
		"\u00eb\u00e6\u0001\u0000\u0000\u0000\u00ec\u00ef\u0001\u0000\u0000\u0000"+
		"\u00ed\u00eb\u0001\u0000\u0000\u0000\u00ed\u00ee\u0001\u0000\u0000\u0000"+
		"\u00ee\u00f3\u0001\u0000\u0000\u0000\u00ef\u00ed\u0001\u0000\u0000\u0000"+
		"\u00f0\u00f2\u0005\u0002\u0000\u0000\u00f1\u00f0\u0001\u0000\u0000\u0000"+
		"\u00f2\u00f5\u0001\u0000\u0000\u0000\u00f3\u00f1\u0001\u0000\u0000\u0000"+
		"\u00f3\u00f4\u0001\u0000\u0000\u0000\u00f4\u0005\u0001\u0000\u0000\u0000"+
		"\u00f5\u00f3\u0001\u0000\u0000\u0000\u00f6\u00f7\u0003\b\u0004\u0000\u00f7"+
		"\u0007\u0001\u0000\u0000\u0000\u00f8\u00fb\u0005I\u0000\u0000\u00f9\u00fa"+
		"\u0005t\u0000\u0000\u00fa\u00fc\u0005q\u0000\u0000\u00fb\u00f9\u0001\u0000"+
		"\u0000\u0000\u00fb\u00fc\u0001\u0000\u0000\u0000\u00fc\u00fe\u0001\u0000"+
		"\u0000\u0000\u00fd\u00f8\u0001\u0000\u0000\u0000\u00fd\u00fe\u0001\u0000"+
		"\u0000\u0000\u00fe\u011d\u0001\u0000\u0000\u0000\u00ff\u011e\u0003\n\u0005"+
		"\u0000\u0100\u011e\u0003\f\u0006\u0000\u0101\u011e\u0003\u000e\u0007\u0000"+
		"\u0102\u011e\u0003\u0010\b\u0000\u0103\u011e\u0003\u0012\t\u0000\u0104"+
		"\u011e\u0003\u0016\u000b\u0000\u0105\u011e\u0003\u0018\f\u0000\u0106\u011e"+
		"\u0003\u001a\r\u0000\u0107\u011e\u0003\u001c\u000e\u0000\u0108\u011e\u0003"+
		"\u001e\u000f\u0000\u0109\u011e\u0003 \u0010\u0000\u010a\u011e\u0003\""+
		"\u0011\u0000\u010b\u011e\u0003$\u0012\u0000\u010c\u011e\u0003&\u0013\u0000"+
		"\u010d\u011e\u0003(\u0014\u0000\u010e\u011e\u0003*\u0015\u0000\u010f\u011e"+
		"\u0003,\u0016\u0000\u0110\u011e\u0003.\u0017\u0000\u0111\u011e\u00030"+
		"\u0018\u0000\u0112\u011e\u00032\u0019\u0000\u0113\u011e\u00034\u001a\u0000"+
		"\u0114\u011e\u00036\u001b\u0000\u0115\u011e\u00038\u001c\u0000\u0116\u011e"+
		"\u0003:\u001d\u0000\u0117\u011e\u0003<\u001e\u0000\u0118\u011e\u0003>"+
		"\u001f\u0000\u0119\u011e\u0003@ \u0000\u011a\u011e\u0003F#\u0000\u011b"+
		"\u011e\u0003H$\u0000\u011c\u011e\u0003J%\u0000\u011d\u00ff\u0001\u0000"+
		"\u0000\u0000\u011d\u0100\u0001\u0000\u0000\u0000\u011d\u0101\u0001\u0000"+
		"\u0000\u0000\u011d\u0102\u0001\u0000\u0000\u0000\u011d\u0103\u0001\u0000"+
		"\u0000\u0000\u011d\u0104\u0001\u0000\u0000\u0000\u011d\u0105\u0001\u0000"+
		"\u0000\u0000\u011d\u0106\u0001\u0000\u0000\u0000\u011d\u0107\u0001\u0000"+
		"\u0000\u0000\u011d\u0108\u0001\u0000\u0000\u0000\u011d\u0109\u0001\u0000"+
		"\u0000\u0000\u011d\u010a\u0001\u0000\u0000\u0000\u011d\u010b\u0001\u0000"+
		"\u0000\u0000\u011d\u010c\u0001\u0000\u0000\u0000\u011d\u010d\u0001\u0000"+
		"\u0000\u0000\u011d\u010e\u0001\u0000\u0000\u0000\u011d\u010f\u0001\u0000"+
		"\u0000\u0000\u011d\u0110\u0001\u0000\u0000\u0000\u011d\u0111\u0001\u0000"+
		"\u0000\u0000\u011d\u0112\u0001\u0000\u0000\u0000\u011d\u0113\u0001\u0000"+
		"\u0000\u0000\u011d\u0114\u0001\u0000\u0000\u0000\u011d\u0115\u0001\u0000"+
		"\u0000\u0000\u011d\u0116\u0001\u0000\u0000\u0000\u011d\u0117\u0001\u0000"+
		"\u0000\u0000\u011d\u0118\u0001\u0000\u0000\u0000\u011d\u0119\u0001\u0000"+
		"\u0000\u0000\u011d\u011a\u0001\u0000\u0000\u0000\u011d\u011b\u0001\u0000"+
		"\u0000\u0000\u011d\u011c\u0001\u0000\u0000\u0000\u011e\t\u0001\u0000\u0000"+
		"\u0000\u011f\u0120\u0005 \u0000\u0000\u0120\u0124\u0005\u0084\u0000\u0000"+
		"\u0121\u0122\u0003\u0098L\u0000\u0122\u0123\u0005\u0003\u0000\u0000\u0123"+
		"\u0125\u0001\u0000\u0000\u0000\u0124\u0121\u0001\u0000\u0000\u0000\u0124"+
		"\u0125\u0001\u0000\u0000\u0000\u0125\u0126\u0001\u0000\u0000\u0000\u0126"+
		"\u012f\u0003\u009eO\u0000\u0127\u0128\u0005{\u0000\u0000\u0128\u0129\u0005"+
		"\u0088\u0000\u0000\u0129\u0130\u0003\u00a2Q\u0000\u012a\u012c\u0005\u001d"+
		"\u0000\u0000\u012b\u012d\u00050\u0000\u0000\u012c\u012b\u0001\u0000\u0000"+
		"\u0000\u012c\u012d\u0001\u0000\u0000\u0000\u012d\u012e\u0001\u0000\u0000"+
		"\u0000\u012e\u0130\u0003L&\u0000\u012f\u0127\u0001\u0000\u0000\u0000\u012f"+
		"\u012a\u0001\u0000\u0000\u0000\u0130\u000b\u0001\u0000\u0000\u0000\u0131"+
		"\u0138\u0005!\u0000\u0000\u0132\u0139\u0003\u0098L\u0000\u0133\u0139\u0003"+
		"\u00a0P\u0000\u0134\u0135\u0003\u0098L\u0000\u0135\u0136\u0005\u0003\u0000"+
		"\u0000\u0136\u0137\u0003\u00a0P\u0000\u0137\u0139\u0001\u0000\u0000\u0000"+
		"\u0138\u0132\u0001\u0000\u0000\u0000\u0138\u0133\u0001\u0000\u0000\u0000"+
		"\u0138\u0134\u0001\u0000\u0000\u0000\u0138\u0139\u0001\u0000\u0000\u0000"+
		"\u0139\r\u0001\u0000\u0000\u0000\u013a\u013c\u0005%\u0000\u0000\u013b"+
		"\u013d\u00059\u0000\u0000\u013c\u013b\u0001\u0000\u0000\u0000\u013c\u013d"+
		"\u0001\u0000\u0000\u0000\u013d\u013e\u0001\u0000\u0000\u0000\u013e\u013f"+
		"\u0003`0\u0000\u013f\u0140\u0005#\u0000\u0000\u0140\u0141\u0003\u0098"+
		"L\u0000\u0141\u000f\u0001\u0000\u0000\u0000\u0142\u0144\u0005(\u0000\u0000"+
		"\u0143\u0145\u0007\u0000\u0000\u0000\u0144\u0143\u0001\u0000\u0000\u0000"+
		"\u0144\u0145\u0001\u0000\u0000\u0000\u0145\u014a\u0001\u0000\u0000\u0000"+
		"\u0146\u0148\u0005\u0089\u0000\u0000\u0147\u0149\u0003\u00b8\\\u0000\u0148"+
		"\u0147\u0001\u0000\u0000\u0000\u0148\u0149\u0001\u0000\u0000\u0000\u0149"+
		"\u014b\u0001\u0000\u0000\u0000\u014a\u0146\u0001\u0000\u0000\u0000\u014a"+
		"\u014b\u0001\u0000\u0000\u0000\u014b\u0011\u0001\u0000\u0000\u0000\u014c"+
		"\u0151\u0007\u0001\u0000\u0000\u014d\u014f\u0005\u0089\u0000\u0000\u014e"+
		"\u0150\u0003\u00b8\\\u0000\u014f\u014e\u0001\u0000\u0000\u0000\u014f\u0150"+
		"\u0001\u0000\u0000\u0000\u0150\u0152\u0001\u0000\u0000\u0000\u0151\u014d"+
		"\u0001\u0000\u0000\u0000\u0151\u0152\u0001\u0000\u0000\u0000\u0152\u0013"+
		"\u0001\u0000\u0000\u0000\u0153\u0154\u0005d\u0000\u0000\u0154\u0157\u0003"+
		"`0\u0000\u0155\u0156\u0007\u0002\u0000\u0000\u0156\u0158\u0003`0\u0000"+
		"\u0157\u0155\u0001\u0000\u0000\u0000\u0157\u0158\u0001\u0000\u0000\u0000"+
		"\u0158\u0015\u0001\u0000\u0000\u0000\u0159\u015b\u0003j5\u0000\u015a\u0159"+
		"\u0001\u0000\u0000\u0000\u015a\u015b\u0001\u0000\u0000\u0000\u015b\u015c"+
		"\u0001\u0000\u0000\u0000\u015c\u0160\u0003\u0082A\u0000\u015d\u015e\u0003"+
		"\u0084B\u0000\u015e\u015f\u0003\u0082A\u0000\u015f\u0161\u0001\u0000\u0000"+
		"\u0000\u0160\u015d\u0001\u0000\u0000\u0000\u0161\u0162\u0001\u0000\u0000"+
		"\u0000\u0162\u0160\u0001\u0000\u0000\u0000\u0162\u0163\u0001\u0000\u0000"+
		"\u0000\u0163\u0165\u0001\u0000\u0000\u0000\u0164\u0166\u0003D\"\u0000"+
		"\u0165\u0164\u0001\u0000\u0000\u0000\u0165\u0166\u0001\u0000\u0000\u0000"+
		"\u0166\u0168\u0001\u0000\u0000\u0000\u0167\u0169\u0003\u0014\n\u0000\u0168"+
		"\u0167\u0001\u0000\u0000\u0000\u0168\u0169\u0001\u0000\u0000\u0000\u0169"+
		"\u0017\u0001\u0000\u0000\u0000\u016a\u016c\u00054\u0000\u0000\u016b\u016d"+
		"\u0005\u008c\u0000\u0000\u016c\u016b\u0001\u0000\u0000\u0000\u016c\u016d"+
		"\u0001\u0000\u0000\u0000\u016d\u016e\u0001\u0000\u0000\u0000\u016e\u0172"+
		"\u0005V\u0000\u0000\u016f\u0170\u0005R\u0000\u0000\u0170\u0171\u0005h"+
		"\u0000\u0000\u0171\u0173\u0005H\u0000\u0000\u0172\u016f\u0001\u0000\u0000"+
		"\u0000\u0172\u0173\u0001\u0000\u0000\u0000\u0173\u0177\u0001\u0000\u0000"+
		"\u0000\u0174\u0175\u0003\u0098L\u0000\u0175\u0176\u0005\u0003\u0000\u0000"+
		"\u0176\u0178\u0001\u0000\u0000\u0000\u0177\u0174\u0001\u0000\u0000\u0000"+
		"\u0177\u0178\u0001\u0000\u0000\u0000\u0178\u0179\u0001\u0000\u0000\u0000"+
		"\u0179\u017a\u0003\u00aaU\u0000\u017a\u017b\u0005m\u0000\u0000\u017b\u017c"+
		"\u0003\u009eO\u0000\u017c\u017d\u0005\u0004\u0000\u0000\u017d\u0182\u0003"+
		"f3\u0000\u017e\u017f\u0005\u0006\u0000\u0000\u017f\u0181\u0003f3\u0000"+
		"\u0180\u017e\u0001\u0000\u0000\u0000\u0181\u0184\u0001\u0000\u0000\u0000"+
		"\u0182\u0180\u0001\u0000\u0000\u0000\u0182\u0183\u0001\u0000\u0000\u0000"+
		"\u0183\u0185\u0001\u0000\u0000\u0000\u0184\u0182\u0001\u0000\u0000\u0000"+
		"\u0185\u0187\u0005\u0005\u0000\u0000\u0186\u0188\u0003T*\u0000\u0187\u0186"+
		"\u0001\u0000\u0000\u0000\u0187\u0188\u0001\u0000\u0000\u0000\u0188\u0019"+
		"\u0001\u0000\u0000\u0000\u0189\u018b\u00054\u0000\u0000\u018a\u018c\u0007"+
		"\u0003\u0000\u0000\u018b\u018a\u0001\u0000\u0000\u0000\u018b\u018c\u0001"+
		"\u0000\u0000\u0000\u018c\u018d\u0001\u0000\u0000\u0000\u018d\u0191\u0005"+
		"\u0084\u0000\u0000\u018e\u018f\u0005R\u0000\u0000\u018f\u0190\u0005h\u0000"+
		"\u0000\u0190\u0192\u0005H\u0000\u0000\u0191\u018e\u0001\u0000\u0000\u0000"+
		"\u0191\u0192\u0001\u0000\u0000\u0000\u0192\u0196\u0001\u0000\u0000\u0000"+
		"\u0193\u0194\u0003\u0098L\u0000\u0194\u0195\u0005\u0003\u0000\u0000\u0195"+
		"\u0197\u0001\u0000\u0000\u0000\u0196\u0193\u0001\u0000\u0000\u0000\u0196"+
		"\u0197\u0001\u0000\u0000\u0000\u0197\u0198\u0001\u0000\u0000\u0000\u0198"+
		"\u01b0\u0003\u009eO\u0000\u0199\u019a\u0005\u0004\u0000\u0000\u019a\u019f"+
		"\u0003L&\u0000\u019b\u019c\u0005\u0006\u0000\u0000\u019c\u019e\u0003L"+
		"&\u0000\u019d\u019b\u0001\u0000\u0000\u0000\u019e\u01a1\u0001\u0000\u0000"+
		"\u0000\u019f\u019d\u0001\u0000\u0000\u0000\u019f\u01a0\u0001\u0000\u0000"+
		"\u0000\u01a0\u01a6\u0001\u0000\u0000\u0000\u01a1\u019f\u0001\u0000\u0000"+
		"\u0000\u01a2\u01a3\u0005\u0006\u0000\u0000\u01a3\u01a5\u0003h4\u0000\u01a4"+
		"\u01a2\u0001\u0000\u0000\u0000\u01a5\u01a8\u0001\u0000\u0000\u0000\u01a6"+
		"\u01a4\u0001\u0000\u0000\u0000\u01a6\u01a7\u0001\u0000\u0000\u0000\u01a7"+
		"\u01a9\u0001\u0000\u0000\u0000\u01a8\u01a6\u0001\u0000\u0000\u0000\u01a9"+
		"\u01ac\u0005\u0005\u0000\u0000\u01aa\u01ab\u0005\u0096\u0000\u0000\u01ab"+
		"\u01ad\u0005\u0099\u0000\u0000\u01ac\u01aa\u0001\u0000\u0000\u0000\u01ac"+
		"\u01ad\u0001\u0000\u0000\u0000\u01ad\u01b1\u0001\u0000\u0000\u0000\u01ae"+
		"\u01af\u0005#\u0000\u0000\u01af\u01b1\u0003@ \u0000\u01b0\u0199\u0001"+
		"\u0000\u0000\u0000\u01b0\u01ae\u0001\u0000\u0000\u0000\u01b1\u001b\u0001"+
		"\u0000\u0000\u0000\u01b2\u01b4\u00054\u0000\u0000\u01b3\u01b5\u0007\u0003"+
		"\u0000\u0000\u01b4\u01b3\u0001\u0000\u0000\u0000\u01b4\u01b5\u0001\u0000"+
		"\u0000\u0000\u01b5\u01b6\u0001\u0000\u0000\u0000\u01b6\u01ba\u0005\u008a"+
		"\u0000\u0000\u01b7\u01b8\u0005R\u0000\u0000\u01b8\u01b9\u0005h\u0000\u0000"+
		"\u01b9\u01bb\u0005H\u0000\u0000\u01ba\u01b7\u0001\u0000\u0000\u0000\u01ba"+
		"\u01bb\u0001\u0000\u0000\u0000\u01bb\u01bf\u0001\u0000\u0000\u0000\u01bc"+
		"\u01bd\u0003\u0098L\u0000\u01bd\u01be\u0005\u0003\u0000\u0000\u01be\u01c0"+
		"\u0001\u0000\u0000\u0000\u01bf\u01bc\u0001\u0000\u0000\u0000\u01bf\u01c0"+
		"\u0001\u0000\u0000\u0000\u01c0\u01c1\u0001\u0000\u0000\u0000\u01c1\u01c6"+
		"\u0003\u00acV\u0000\u01c2\u01c7\u0005\'\u0000\u0000\u01c3\u01c7\u0005"+
		"\u001e\u0000\u0000\u01c4\u01c5\u0005[\u0000\u0000\u01c5\u01c7\u0005k\u0000"+
		"\u0000\u01c6\u01c2\u0001\u0000\u0000\u0000\u01c6\u01c3\u0001\u0000\u0000"+
		"\u0000\u01c6\u01c4\u0001\u0000\u0000\u0000\u01c6\u01c7\u0001\u0000\u0000"+
		"\u0000\u01c7\u01d6\u0001\u0000\u0000\u0000\u01c8\u01d7\u0005=\u0000\u0000"+
		"\u01c9\u01d7\u0005Z\u0000\u0000\u01ca\u01d4\u0005\u008d\u0000\u0000\u01cb"+
		"\u01cc\u0005k\u0000\u0000\u01cc\u01d1\u0003\u00a4R\u0000\u01cd\u01ce\u0005"+
		"\u0006\u0000\u0000\u01ce\u01d0\u0003\u00a4R\u0000\u01cf\u01cd\u0001\u0000"+
		"\u0000\u0000\u01d0\u01d3\u0001\u0000\u0000\u0000\u01d1\u01cf\u0001\u0000"+
		"\u0000\u0000\u01d1\u01d2\u0001\u0000\u0000\u0000\u01d2\u01d5\u0001\u0000"+
		"\u0000\u0000\u01d3\u01d1\u0001\u0000\u0000\u0000\u01d4\u01cb\u0001\u0000"+
		"\u0000\u0000\u01d4\u01d5\u0001\u0000\u0000\u0000\u01d5\u01d7\u0001\u0000"+
		"\u0000\u0000\u01d6\u01c8\u0001\u0000\u0000\u0000\u01d6\u01c9\u0001\u0000"+
		"\u0000\u0000\u01d6\u01ca\u0001\u0000\u0000\u0000\u01d7\u01d8\u0001\u0000"+
		"\u0000\u0000\u01d8\u01dc\u0005m\u0000\u0000\u01d9\u01da\u0003\u0098L\u0000"+
		"\u01da\u01db\u0005\u0003\u0000\u0000\u01db\u01dd\u0001\u0000\u0000\u0000"+
		"\u01dc\u01d9\u0001\u0000\u0000\u0000\u01dc\u01dd\u0001\u0000\u0000\u0000"+
		"\u01dd\u01de\u0001\u0000\u0000\u0000\u01de\u01e2\u0003\u009eO\u0000\u01df"+
		"\u01e0\u0005K\u0000\u0000\u01e0\u01e1\u0005B\u0000\u0000\u01e1\u01e3\u0005"+
		"\u0080\u0000\u0000\u01e2\u01df\u0001\u0000\u0000\u0000\u01e2\u01e3\u0001"+
		"\u0000\u0000\u0000\u01e3\u01e6\u0001\u0000\u0000\u0000\u01e4\u01e5\u0005"+
		"\u0093\u0000\u0000\u01e5\u01e7\u0003`0\u0000\u01e6\u01e4\u0001\u0000\u0000"+
		"\u0000\u01e6\u01e7\u0001\u0000\u0000\u0000\u01e7\u01e8\u0001\u0000\u0000"+
		"\u0000\u01e8\u01f1\u0005(\u0000\u0000\u01e9\u01ee\u0003F#\u0000\u01ea"+
		"\u01ee\u00032\u0019\u0000\u01eb\u01ee\u0003\"\u0011\u0000\u01ec\u01ee"+
		"\u0003@ \u0000\u01ed\u01e9\u0001\u0000\u0000\u0000\u01ed\u01ea\u0001\u0000"+
		"\u0000\u0000\u01ed\u01eb\u0001\u0000\u0000\u0000\u01ed\u01ec\u0001\u0000"+
		"\u0000\u0000\u01ee\u01ef\u0001\u0000\u0000\u0000\u01ef\u01f0\u0005\u0002"+
		"\u0000\u0000\u01f0\u01f2\u0001\u0000\u0000\u0000\u01f1\u01ed\u0001\u0000"+
		"\u0000\u0000\u01f2\u01f3\u0001\u0000\u0000\u0000\u01f3\u01f1\u0001\u0000"+
		"\u0000\u0000\u01f3\u01f4\u0001\u0000\u0000\u0000\u01f4\u01f5\u0001\u0000"+
		"\u0000\u0000\u01f5\u01f6\u0005D\u0000\u0000\u01f6\u001d\u0001\u0000\u0000"+
		"\u0000\u01f7\u01f9\u00054\u0000\u0000\u01f8\u01fa\u0007\u0003\u0000\u0000"+
		"\u01f9\u01f8\u0001\u0000\u0000\u0000\u01f9\u01fa\u0001\u0000\u0000\u0000"+
		"\u01fa\u01fb\u0001\u0000\u0000\u0000\u01fb\u01ff\u0005\u0091\u0000\u0000"+
		"\u01fc\u01fd\u0005R\u0000\u0000\u01fd\u01fe\u0005h\u0000\u0000\u01fe\u0200"+
		"\u0005H\u0000\u0000\u01ff\u01fc\u0001\u0000\u0000\u0000\u01ff\u0200\u0001"+
		"\u0000\u0000\u0000\u0200\u0204\u0001\u0000\u0000\u0000\u0201\u0202\u0003"+
		"\u0098L\u0000\u0202\u0203\u0005\u0003\u0000\u0000\u0203\u0205\u0001\u0000"+
		"\u0000\u0000\u0204\u0201\u0001\u0000\u0000\u0000\u0204\u0205\u0001\u0000"+
		"\u0000\u0000\u0205\u0206\u0001\u0000\u0000\u0000\u0206\u0207\u0003\u00ae"+
		"W\u0000\u0207\u0208\u0005#\u0000\u0000\u0208\u0209\u0003@ \u0000\u0209"+
		"\u001f\u0001\u0000\u0000\u0000\u020a\u020b\u00054\u0000\u0000\u020b\u020c"+
		"\u0005\u0092\u0000\u0000\u020c\u0210\u0005\u0084\u0000\u0000\u020d\u020e"+
		"\u0005R\u0000\u0000\u020e\u020f\u0005h\u0000\u0000\u020f\u0211\u0005H"+
		"\u0000\u0000\u0210\u020d\u0001\u0000\u0000\u0000\u0210\u0211\u0001\u0000"+
		"\u0000\u0000\u0211\u0215\u0001\u0000\u0000\u0000\u0212\u0213\u0003\u0098"+
		"L\u0000\u0213\u0214\u0005\u0003\u0000\u0000\u0214\u0216\u0001\u0000\u0000"+
		"\u0000\u0215\u0212\u0001\u0000\u0000\u0000\u0215\u0216\u0001\u0000\u0000"+
		"\u0000\u0216\u0217\u0001\u0000\u0000\u0000\u0217\u0218\u0003\u009eO\u0000"+
		"\u0218\u0219\u0005\u008e\u0000\u0000\u0219\u0225\u0003\u00b0X\u0000\u021a"+
		"\u021b\u0005\u0004\u0000\u0000\u021b\u0220\u0003\u008eG\u0000\u021c\u021d"+
		"\u0005\u0006\u0000\u0000\u021d\u021f\u0003\u008eG\u0000\u021e\u021c\u0001"+
		"\u0000\u0000\u0000\u021f\u0222\u0001\u0000\u0000\u0000\u0220\u021e\u0001"+
		"\u0000\u0000\u0000\u0220\u0221\u0001\u0000\u0000\u0000\u0221\u0223\u0001"+
		"\u0000\u0000\u0000\u0222\u0220\u0001\u0000\u0000\u0000\u0223\u0224\u0005"+
		"\u0005\u0000\u0000\u0224\u0226\u0001\u0000\u0000\u0000\u0225\u021a\u0001"+
		"\u0000\u0000\u0000\u0225\u0226\u0001\u0000\u0000\u0000\u0226!\u0001\u0000"+
		"\u0000\u0000\u0227\u0229\u0003j5\u0000\u0228\u0227\u0001\u0000\u0000\u0000"+
		"\u0228\u0229\u0001\u0000\u0000\u0000\u0229\u022a\u0001\u0000\u0000\u0000"+
		"\u022a\u022b\u0005=\u0000\u0000\u022b\u022c\u0005M\u0000\u0000\u022c\u022e"+
		"\u0003l6\u0000\u022d\u022f\u0003T*\u0000\u022e\u022d\u0001\u0000\u0000"+
		"\u0000\u022e\u022f\u0001\u0000\u0000\u0000\u022f#\u0001\u0000\u0000\u0000"+
		"\u0230\u0232\u0003j5\u0000\u0231\u0230\u0001\u0000\u0000\u0000\u0231\u0232"+
		"\u0001\u0000\u0000\u0000\u0232\u0233\u0001\u0000\u0000\u0000\u0233\u0234"+
		"\u0005=\u0000\u0000\u0234\u0235\u0005M\u0000\u0000\u0235\u0237\u0003l"+
		"6\u0000\u0236\u0238\u0003T*\u0000\u0237\u0236\u0001\u0000\u0000\u0000"+
		"\u0237\u0238\u0001\u0000\u0000\u0000\u0238\u023d\u0001\u0000\u0000\u0000"+
		"\u0239\u023b\u0003D\"\u0000\u023a\u0239\u0001\u0000\u0000\u0000\u023a"+
		"\u023b\u0001\u0000\u0000\u0000\u023b\u023c\u0001\u0000\u0000\u0000\u023c"+
		"\u023e\u0003\u0014\n\u0000\u023d\u023a\u0001\u0000\u0000\u0000\u023d\u023e"+
		"\u0001\u0000\u0000\u0000\u023e%\u0001\u0000\u0000\u0000\u023f\u0241\u0005"+
		"?\u0000\u0000\u0240\u0242\u00059\u0000\u0000\u0241\u0240\u0001\u0000\u0000"+
		"\u0000\u0241\u0242\u0001\u0000\u0000\u0000\u0242\u0243\u0001\u0000\u0000"+
		"\u0000\u0243\u0244\u0003\u0098L\u0000\u0244\'\u0001\u0000\u0000\u0000"+
		"\u0245\u0246\u0005A\u0000\u0000\u0246\u0249\u0005V\u0000\u0000\u0247\u0248"+
		"\u0005R\u0000\u0000\u0248\u024a\u0005H\u0000\u0000\u0249\u0247\u0001\u0000"+
		"\u0000\u0000\u0249\u024a\u0001\u0000\u0000\u0000\u024a\u024e\u0001\u0000"+
		"\u0000\u0000\u024b\u024c\u0003\u0098L\u0000\u024c\u024d\u0005\u0003\u0000"+
		"\u0000\u024d\u024f\u0001\u0000\u0000\u0000\u024e\u024b\u0001\u0000\u0000"+
		"\u0000\u024e\u024f\u0001\u0000\u0000\u0000\u024f\u0250\u0001\u0000\u0000"+
		"\u0000\u0250\u0251\u0003\u00aaU\u0000\u0251)\u0001\u0000\u0000\u0000\u0252"+
		"\u0253\u0005A\u0000\u0000\u0253\u0256\u0005\u0084\u0000\u0000\u0254\u0255"+
		"\u0005R\u0000\u0000\u0255\u0257\u0005H\u0000\u0000\u0256\u0254\u0001\u0000"+
		"\u0000\u0000\u0256\u0257\u0001\u0000\u0000\u0000\u0257\u025b\u0001\u0000"+
		"\u0000\u0000\u0258\u0259\u0003\u0098L\u0000\u0259\u025a\u0005\u0003\u0000"+
		"\u0000\u025a\u025c\u0001\u0000\u0000\u0000\u025b\u0258\u0001\u0000\u0000"+
		"\u0000\u025b\u025c\u0001\u0000\u0000\u0000\u025c\u025d\u0001\u0000\u0000"+
		"\u0000\u025d\u025e\u0003\u009eO\u0000\u025e+\u0001\u0000\u0000\u0000\u025f"+
		"\u0260\u0005A\u0000\u0000\u0260\u0263\u0005\u008a\u0000\u0000\u0261\u0262"+
		"\u0005R\u0000\u0000\u0262\u0264\u0005H\u0000\u0000\u0263\u0261\u0001\u0000"+
		"\u0000\u0000\u0263\u0264\u0001\u0000\u0000\u0000\u0264\u0268\u0001\u0000"+
		"\u0000\u0000\u0265\u0266\u0003\u0098L\u0000\u0266\u0267\u0005\u0003\u0000"+
		"\u0000\u0267\u0269\u0001\u0000\u0000\u0000\u0268\u0265\u0001\u0000\u0000"+
		"\u0000\u0268\u0269\u0001\u0000\u0000\u0000\u0269\u026a\u0001\u0000\u0000"+
		"\u0000\u026a\u026b\u0003\u00acV\u0000\u026b-\u0001\u0000\u0000\u0000\u026c"+
		"\u026d\u0005A\u0000\u0000\u026d\u0270\u0005\u0091\u0000\u0000\u026e\u026f"+
		"\u0005R\u0000\u0000\u026f\u0271\u0005H\u0000\u0000\u0270\u026e\u0001\u0000"+
		"\u0000\u0000\u0270\u0271\u0001\u0000\u0000\u0000\u0271\u0275\u0001\u0000"+
		"\u0000\u0000\u0272\u0273\u0003\u0098L\u0000\u0273\u0274\u0005\u0003\u0000"+
		"\u0000\u0274\u0276\u0001\u0000\u0000\u0000\u0275\u0272\u0001\u0000\u0000"+
		"\u0000\u0275\u0276\u0001\u0000\u0000\u0000\u0276\u0277\u0001\u0000\u0000"+
		"\u0000\u0277\u0278\u0003\u00aeW\u0000\u0278/\u0001\u0000\u0000\u0000\u0279"+
		"\u027b\u0003j5\u0000\u027a\u0279\u0001\u0000\u0000\u0000\u027a\u027b\u0001"+
		"\u0000\u0000\u0000\u027b\u027c\u0001\u0000\u0000\u0000\u027c\u0282\u0003"+
		"\u0082A\u0000\u027d\u027e\u0003\u0084B\u0000\u027e\u027f\u0003\u0082A"+
		"\u0000\u027f\u0281\u0001\u0000\u0000\u0000\u0280\u027d\u0001\u0000\u0000"+
		"\u0000\u0281\u0284\u0001\u0000\u0000\u0000\u0282\u0280\u0001\u0000\u0000"+
		"\u0000\u0282\u0283\u0001\u0000\u0000\u0000\u0283\u0286\u0001\u0000\u0000"+
		"\u0000\u0284\u0282\u0001\u0000\u0000\u0000\u0285\u0287\u0003D\"\u0000"+
		"\u0286\u0285\u0001\u0000\u0000\u0000\u0286\u0287\u0001\u0000\u0000\u0000"+
		"\u0287\u0289\u0001\u0000\u0000\u0000\u0288\u028a\u0003\u0014\n\u0000\u0289"+
		"\u0288\u0001\u0000\u0000\u0000\u0289\u028a\u0001\u0000\u0000\u0000\u028a"+
		"1\u0001\u0000\u0000\u0000\u028b\u028d\u0003j5\u0000\u028c\u028b\u0001"+
		"\u0000\u0000\u0000\u028c\u028d\u0001\u0000\u0000\u0000\u028d\u029f\u0001"+
		"\u0000\u0000\u0000\u028e\u02a0\u0005Z\u0000\u0000\u028f\u02a0\u0005|\u0000"+
		"\u0000\u0290\u0291\u0005Z\u0000\u0000\u0291\u0292\u0005n\u0000\u0000\u0292"+
		"\u02a0\u0005|\u0000\u0000\u0293\u0294\u0005Z\u0000\u0000\u0294\u0295\u0005"+
		"n\u0000\u0000\u0295\u02a0\u0005\u007f\u0000\u0000\u0296\u0297\u0005Z\u0000"+
		"\u0000\u0297\u0298\u0005n\u0000\u0000\u0298\u02a0\u0005\u001b\u0000\u0000"+
		"\u0299\u029a\u0005Z\u0000\u0000\u029a\u029b\u0005n\u0000\u0000\u029b\u02a0"+
		"\u0005J\u0000\u0000\u029c\u029d\u0005Z\u0000\u0000\u029d\u029e\u0005n"+
		"\u0000\u0000\u029e\u02a0\u0005S\u0000\u0000\u029f\u028e\u0001\u0000\u0000"+
		"\u0000\u029f\u028f\u0001\u0000\u0000\u0000\u029f\u0290\u0001\u0000\u0000"+
		"\u0000\u029f\u0293\u0001\u0000\u0000\u0000\u029f\u0296\u0001\u0000\u0000"+
		"\u0000\u029f\u0299\u0001\u0000\u0000\u0000\u029f\u029c\u0001\u0000\u0000"+
		"\u0000\u02a0\u02a1\u0001\u0000\u0000\u0000\u02a1\u02a5\u0005]\u0000\u0000"+
		"\u02a2\u02a3\u0003\u0098L\u0000\u02a3\u02a4\u0005\u0003\u0000\u0000\u02a4"+
		"\u02a6\u0001\u0000\u0000\u0000\u02a5\u02a2\u0001\u0000\u0000\u0000\u02a5"+
		"\u02a6\u0001\u0000\u0000\u0000\u02a6\u02a7\u0001\u0000\u0000\u0000\u02a7"+
		"\u02b3\u0003\u009eO\u0000\u02a8\u02a9\u0005\u0004\u0000\u0000\u02a9\u02ae"+
		"\u0003\u00a4R\u0000\u02aa\u02ab\u0005\u0006\u0000\u0000\u02ab\u02ad\u0003"+
		"\u00a4R\u0000\u02ac\u02aa\u0001\u0000\u0000\u0000\u02ad\u02b0\u0001\u0000"+
		"\u0000\u0000\u02ae\u02ac\u0001\u0000\u0000\u0000\u02ae\u02af\u0001\u0000"+
		"\u0000\u0000\u02af\u02b1\u0001\u0000\u0000\u0000\u02b0\u02ae\u0001\u0000"+
		"\u0000\u0000\u02b1\u02b2\u0005\u0005\u0000\u0000\u02b2\u02b4\u0001\u0000"+
		"\u0000\u0000\u02b3\u02a8\u0001\u0000\u0000\u0000\u02b3\u02b4\u0001\u0000"+
		"\u0000\u0000\u02b4\u02c6\u0001\u0000\u0000\u0000\u02b5\u02b6\u0005\u0090"+
		"\u0000\u0000\u02b6\u02b7\u0005\u0004\u0000\u0000\u02b7\u02b8\u0003V+\u0000"+
		"\u02b8\u02c0\u0005\u0005\u0000\u0000\u02b9\u02ba\u0005\u0006\u0000\u0000"+
		"\u02ba\u02bb\u0005\u0004\u0000\u0000\u02bb\u02bc\u0003V+\u0000\u02bc\u02bd"+
		"\u0005\u0005\u0000\u0000\u02bd\u02bf\u0001\u0000\u0000\u0000\u02be\u02b9"+
		"\u0001\u0000\u0000\u0000\u02bf\u02c2\u0001\u0000\u0000\u0000\u02c0\u02be"+
		"\u0001\u0000\u0000\u0000\u02c0\u02c1\u0001\u0000\u0000\u0000\u02c1\u02c7"+
		"\u0001\u0000\u0000\u0000\u02c2\u02c0\u0001\u0000\u0000\u0000\u02c3\u02c7"+
		"\u0003@ \u0000\u02c4\u02c5\u0005:\u0000\u0000\u02c5\u02c7\u0005\u0090"+
		"\u0000\u0000\u02c6\u02b5\u0001\u0000\u0000\u0000\u02c6\u02c3\u0001\u0000"+
		"\u0000\u0000\u02c6\u02c4\u0001\u0000\u0000\u0000\u02c73\u0001\u0000\u0000"+
		"\u0000\u02c8\u02cc\u0005r\u0000\u0000\u02c9\u02ca\u0003\u0098L\u0000\u02ca"+
		"\u02cb\u0005\u0003\u0000\u0000\u02cb\u02cd\u0001\u0000\u0000\u0000\u02cc"+
		"\u02c9\u0001\u0000\u0000\u0000\u02cc\u02cd\u0001\u0000\u0000\u0000\u02cd"+
		"\u02ce\u0001\u0000\u0000\u0000\u02ce\u02d5\u0003\u00b2Y\u0000\u02cf\u02d0"+
		"\u0005\u0007\u0000\u0000\u02d0\u02d6\u0003p8\u0000\u02d1\u02d2\u0005\u0004"+
		"\u0000\u0000\u02d2\u02d3\u0003p8\u0000\u02d3\u02d4\u0005\u0005\u0000\u0000"+
		"\u02d4\u02d6\u0001\u0000\u0000\u0000\u02d5\u02cf\u0001\u0000\u0000\u0000"+
		"\u02d5\u02d1\u0001\u0000\u0000\u0000\u02d5\u02d6\u0001\u0000\u0000\u0000"+
		"\u02d65\u0001\u0000\u0000\u0000\u02d7\u02e2\u0005y\u0000\u0000\u02d8\u02e3"+
		"\u0003\u00a6S\u0000\u02d9\u02da\u0003\u0098L\u0000\u02da\u02db\u0005\u0003"+
		"\u0000\u0000\u02db\u02dd\u0001\u0000\u0000\u0000\u02dc\u02d9\u0001\u0000"+
		"\u0000\u0000\u02dc\u02dd\u0001\u0000\u0000\u0000\u02dd\u02e0\u0001\u0000"+
		"\u0000\u0000\u02de\u02e1\u0003\u009eO\u0000\u02df\u02e1\u0003\u00aaU\u0000"+
		"\u02e0\u02de\u0001\u0000\u0000\u0000\u02e0\u02df\u0001\u0000\u0000\u0000"+
		"\u02e1\u02e3\u0001\u0000\u0000\u0000\u02e2\u02d8\u0001\u0000\u0000\u0000"+
		"\u02e2\u02dc\u0001\u0000\u0000\u0000\u02e2\u02e3\u0001\u0000\u0000\u0000"+
		"\u02e37\u0001\u0000\u0000\u0000\u02e4\u02e6\u0005z\u0000\u0000\u02e5\u02e7"+
		"\u0005\u0081\u0000\u0000\u02e6\u02e5\u0001\u0000\u0000\u0000\u02e6\u02e7"+
		"\u0001\u0000\u0000\u0000\u02e7\u02e8\u0001\u0000\u0000\u0000\u02e8\u02e9"+
		"\u0003\u00b4Z\u0000\u02e99\u0001\u0000\u0000\u0000\u02ea\u02ef\u0005\u007f"+
		"\u0000\u0000\u02eb\u02ed\u0005\u0089\u0000\u0000\u02ec\u02ee\u0003\u00b8"+
		"\\\u0000\u02ed\u02ec\u0001\u0000\u0000\u0000\u02ed\u02ee\u0001\u0000\u0000"+
		"\u0000\u02ee\u02f0\u0001\u0000\u0000\u0000\u02ef\u02eb\u0001\u0000\u0000"+
		"\u0000\u02ef\u02f0\u0001\u0000\u0000\u0000\u02f0\u02f6\u0001\u0000\u0000"+
		"\u0000\u02f1\u02f3\u0005\u0088\u0000\u0000\u02f2\u02f4\u0005\u0081\u0000"+
		"\u0000\u02f3\u02f2\u0001\u0000\u0000\u0000\u02f3\u02f4\u0001\u0000\u0000"+
		"\u0000\u02f4\u02f5\u0001\u0000\u0000\u0000\u02f5\u02f7\u0003\u00b4Z\u0000"+
		"\u02f6\u02f1\u0001\u0000\u0000\u0000\u02f6\u02f7\u0001\u0000\u0000\u0000"+
		"\u02f7;\u0001\u0000\u0000\u0000\u02f8\u02f9\u0005\u0081\u0000\u0000\u02f9"+
		"\u02fa\u0003\u00b4Z\u0000\u02fa=\u0001\u0000\u0000\u0000\u02fb\u02fd\u0003"+
		"j5\u0000\u02fc\u02fb\u0001\u0000\u0000\u0000\u02fc\u02fd\u0001\u0000\u0000"+
		"\u0000\u02fd\u02fe\u0001\u0000\u0000\u0000\u02fe\u0300\u0003\u0082A\u0000"+
		"\u02ff\u0301\u0003D\"\u0000\u0300\u02ff\u0001\u0000\u0000\u0000\u0300"+
		"\u0301\u0001\u0000\u0000\u0000\u0301\u0303\u0001\u0000\u0000\u0000\u0302"+
		"\u0304\u0003\u0014\n\u0000\u0303\u0302\u0001\u0000\u0000\u0000\u0303\u0304"+
		"\u0001\u0000\u0000\u0000\u0304?\u0001\u0000\u0000\u0000\u0305\u0307\u0003"+
		"j5\u0000\u0306\u0305\u0001\u0000\u0000\u0000\u0306\u0307\u0001\u0000\u0000"+
		"\u0000\u0307\u0308\u0001\u0000\u0000\u0000\u0308\u030e\u0003B!\u0000\u0309"+
		"\u030a\u0003\u0084B\u0000\u030a\u030b\u0003B!\u0000\u030b\u030d\u0001"+
		"\u0000\u0000\u0000\u030c\u0309\u0001\u0000\u0000\u0000\u030d\u0310\u0001"+
		"\u0000\u0000\u0000\u030e\u030c\u0001\u0000\u0000\u0000\u030e\u030f\u0001"+
		"\u0000\u0000\u0000\u030f\u0312\u0001\u0000\u0000\u0000\u0310\u030e\u0001"+
		"\u0000\u0000\u0000\u0311\u0313\u0003D\"\u0000\u0312\u0311\u0001\u0000"+
		"\u0000\u0000\u0312\u0313\u0001\u0000\u0000\u0000\u0313\u0315\u0001\u0000"+
		"\u0000\u0000\u0314\u0316\u0003\u0014\n\u0000\u0315\u0314\u0001\u0000\u0000"+
		"\u0000\u0315\u0316\u0001\u0000\u0000\u0000\u0316A\u0001\u0000\u0000\u0000"+
		"\u0317\u0319\u0005\u0082\u0000\u0000\u0318\u031a\u0007\u0004\u0000\u0000"+
		"\u0319\u0318\u0001\u0000\u0000\u0000\u0319\u031a\u0001\u0000\u0000\u0000"+
		"\u031a\u031b\u0001\u0000\u0000\u0000\u031b\u031d\u0003v;\u0000\u031c\u031e"+
		"\u0003t:\u0000\u031d\u031c\u0001\u0000\u0000\u0000\u031d\u031e\u0001\u0000"+
		"\u0000\u0000\u031e\u0320\u0001\u0000\u0000\u0000\u031f\u0321\u0003T*\u0000"+
		"\u0320\u031f\u0001\u0000\u0000\u0000\u0320\u0321\u0001\u0000\u0000\u0000"+
		"\u0321\u0323\u0001\u0000\u0000\u0000\u0322\u0324\u0003X,\u0000\u0323\u0322"+
		"\u0001\u0000\u0000\u0000\u0323\u0324\u0001\u0000\u0000\u0000\u0324\u0334"+
		"\u0001\u0000\u0000\u0000\u0325\u0326\u0005\u0090\u0000\u0000\u0326\u0327"+
		"\u0005\u0004\u0000\u0000\u0327\u0328\u0003V+\u0000\u0328\u0330\u0005\u0005"+
		"\u0000\u0000\u0329\u032a\u0005\u0006\u0000\u0000\u032a\u032b\u0005\u0004"+
		"\u0000\u0000\u032b\u032c\u0003V+\u0000\u032c\u032d\u0005\u0005\u0000\u0000"+
		"\u032d\u032f\u0001\u0000\u0000\u0000\u032e\u0329\u0001\u0000\u0000\u0000"+
		"\u032f\u0332\u0001\u0000\u0000\u0000\u0330\u032e\u0001\u0000\u0000\u0000"+
		"\u0330\u0331\u0001\u0000\u0000\u0000\u0331\u0334\u0001\u0000\u0000\u0000"+
		"\u0332\u0330\u0001\u0000\u0000\u0000\u0333\u0317\u0001\u0000\u0000\u0000"+
		"\u0333\u0325\u0001\u0000\u0000\u0000\u0334C\u0001\u0000\u0000\u0000\u0335"+
		"\u0336\u0005o\u0000\u0000\u0336\u0337\u0005*\u0000\u0000\u0337\u033c\u0003"+
		"n7\u0000\u0338\u0339\u0005\u0006\u0000\u0000\u0339\u033b\u0003n7\u0000"+
		"\u033a\u0338\u0001\u0000\u0000\u0000\u033b\u033e\u0001\u0000\u0000\u0000"+
		"\u033c\u033a\u0001\u0000\u0000\u0000\u033c\u033d\u0001\u0000\u0000\u0000"+
		"\u033dE\u0001\u0000\u0000\u0000\u033e\u033c\u0001\u0000\u0000\u0000\u033f"+
		"\u0341\u0003j5\u0000\u0340\u033f\u0001\u0000\u0000\u0000\u0340\u0341\u0001"+
		"\u0000\u0000\u0000\u0341\u0342\u0001\u0000\u0000\u0000\u0342\u034d\u0005"+
		"\u008d\u0000\u0000\u0343\u0344\u0005n\u0000\u0000\u0344\u034e\u0005\u007f"+
		"\u0000\u0000\u0345\u0346\u0005n\u0000\u0000\u0346\u034e\u0005\u001b\u0000"+
		"\u0000\u0347\u0348\u0005n\u0000\u0000\u0348\u034e\u0005|\u0000\u0000\u0349"+
		"\u034a\u0005n\u0000\u0000\u034a\u034e\u0005J\u0000\u0000\u034b\u034c\u0005"+
		"n\u0000\u0000\u034c\u034e\u0005S\u0000\u0000\u034d\u0343\u0001\u0000\u0000"+
		"\u0000\u034d\u0345\u0001\u0000\u0000\u0000\u034d\u0347\u0001\u0000\u0000"+
		"\u0000\u034d\u0349\u0001\u0000\u0000\u0000\u034d\u034b\u0001\u0000\u0000"+
		"\u0000\u034d\u034e\u0001\u0000\u0000\u0000\u034e\u034f\u0001\u0000\u0000"+
		"\u0000\u034f\u0350\u0003l6\u0000\u0350\u0351\u0005\u0083\u0000\u0000\u0351"+
		"\u0352\u0003\u00a4R\u0000\u0352\u0353\u0005\u0007\u0000\u0000\u0353\u035b"+
		"\u0003`0\u0000\u0354\u0355\u0005\u0006\u0000\u0000\u0355\u0356\u0003\u00a4"+
		"R\u0000\u0356\u0357\u0005\u0007\u0000\u0000\u0357\u0358\u0003`0\u0000"+
		"\u0358\u035a\u0001\u0000\u0000\u0000\u0359\u0354\u0001\u0000\u0000\u0000"+
		"\u035a\u035d\u0001\u0000\u0000\u0000\u035b\u0359\u0001\u0000\u0000\u0000"+
		"\u035b\u035c\u0001\u0000\u0000\u0000\u035c\u035f\u0001\u0000\u0000\u0000"+
		"\u035d\u035b\u0001\u0000\u0000\u0000\u035e\u0360\u0003T*\u0000\u035f\u035e"+
		"\u0001\u0000\u0000\u0000\u035f\u0360\u0001\u0000\u0000\u0000\u0360G\u0001"+
		"\u0000\u0000\u0000\u0361\u0363\u0003j5\u0000\u0362\u0361\u0001\u0000\u0000"+
		"\u0000\u0362\u0363\u0001\u0000\u0000\u0000\u0363\u0364\u0001\u0000\u0000"+
		"\u0000\u0364\u036f\u0005\u008d\u0000\u0000\u0365\u0366\u0005n\u0000\u0000"+
		"\u0366\u0370\u0005\u007f\u0000\u0000\u0367\u0368\u0005n\u0000\u0000\u0368"+
		"\u0370\u0005\u001b\u0000\u0000\u0369\u036a\u0005n\u0000\u0000\u036a\u0370"+
		"\u0005|\u0000\u0000\u036b\u036c\u0005n\u0000\u0000\u036c\u0370\u0005J"+
		"\u0000\u0000\u036d\u036e\u0005n\u0000\u0000\u036e\u0370\u0005S\u0000\u0000"+
		"\u036f\u0365\u0001\u0000\u0000\u0000\u036f\u0367\u0001\u0000\u0000\u0000"+
		"\u036f\u0369\u0001\u0000\u0000\u0000\u036f\u036b\u0001\u0000\u0000\u0000"+
		"\u036f\u036d\u0001\u0000\u0000\u0000\u036f\u0370\u0001\u0000\u0000\u0000"+
		"\u0370\u0371\u0001\u0000\u0000\u0000\u0371\u0372\u0003l6\u0000\u0372\u0373"+
		"\u0005\u0083\u0000\u0000\u0373\u0374\u0003\u00a4R\u0000\u0374\u0375\u0005"+
		"\u0007\u0000\u0000\u0375\u037d\u0003`0\u0000\u0376\u0377\u0005\u0006\u0000"+
		"\u0000\u0377\u0378\u0003\u00a4R\u0000\u0378\u0379\u0005\u0007\u0000\u0000"+
		"\u0379\u037a\u0003`0\u0000\u037a\u037c\u0001\u0000\u0000\u0000\u037b\u0376"+
		"\u0001\u0000\u0000\u0000\u037c\u037f\u0001\u0000\u0000\u0000\u037d\u037b"+
		"\u0001\u0000\u0000\u0000\u037d\u037e\u0001\u0000\u0000\u0000\u037e\u0381"+
		"\u0001\u0000\u0000\u0000\u037f\u037d\u0001\u0000\u0000\u0000\u0380\u0382"+
		"\u0003T*\u0000\u0381\u0380\u0001\u0000\u0000\u0000\u0381\u0382\u0001\u0000"+
		"\u0000\u0000\u0382\u0387\u0001\u0000\u0000\u0000\u0383\u0385\u0003D\""+
		"\u0000\u0384\u0383\u0001\u0000\u0000\u0000\u0384\u0385\u0001\u0000\u0000"+
		"\u0000\u0385\u0386\u0001\u0000\u0000\u0000\u0386\u0388\u0003\u0014\n\u0000"+
		"\u0387\u0384\u0001\u0000\u0000\u0000\u0387\u0388\u0001\u0000\u0000\u0000"+
		"\u0388I\u0001\u0000\u0000\u0000\u0389\u038a\u0005\u008f\u0000\u0000\u038a"+
		"K\u0001\u0000\u0000\u0000\u038b\u038d\u0003\u00a4R\u0000\u038c\u038e\u0003"+
		"N\'\u0000\u038d\u038c\u0001\u0000\u0000\u0000\u038d\u038e\u0001\u0000"+
		"\u0000\u0000\u038e\u0392\u0001\u0000\u0000\u0000\u038f\u0391\u0003P(\u0000"+
		"\u0390\u038f\u0001\u0000\u0000\u0000\u0391\u0394\u0001\u0000\u0000\u0000"+
		"\u0392\u0390\u0001\u0000\u0000\u0000\u0392\u0393\u0001\u0000\u0000\u0000"+
		"\u0393M\u0001\u0000\u0000\u0000\u0394\u0392\u0001\u0000\u0000\u0000\u0395"+
		"\u0397\u0003\u0094J\u0000\u0396\u0395\u0001\u0000\u0000\u0000\u0397\u0398"+
		"\u0001\u0000\u0000\u0000\u0398\u0396\u0001\u0000\u0000\u0000\u0398\u0399"+
		"\u0001\u0000\u0000\u0000\u0399\u03a4\u0001\u0000\u0000\u0000\u039a\u039b"+
		"\u0005\u0004\u0000\u0000\u039b\u039c\u0003\u0086C\u0000\u039c\u039d\u0005"+
		"\u0005\u0000\u0000\u039d\u03a5\u0001\u0000\u0000\u0000\u039e\u039f\u0005"+
		"\u0004\u0000\u0000\u039f\u03a0\u0003\u0086C\u0000\u03a0\u03a1\u0005\u0006"+
		"\u0000\u0000\u03a1\u03a2\u0003\u0086C\u0000\u03a2\u03a3\u0005\u0005\u0000"+
		"\u0000\u03a3\u03a5\u0001\u0000\u0000\u0000\u03a4\u039a\u0001\u0000\u0000"+
		"\u0000\u03a4\u039e\u0001\u0000\u0000\u0000\u03a4\u03a5\u0001\u0000\u0000"+
		"\u0000\u03a5O\u0001\u0000\u0000\u0000\u03a6\u03a7\u00053\u0000\u0000\u03a7"+
		"\u03a9\u0003\u0094J\u0000\u03a8\u03a6\u0001\u0000\u0000\u0000\u03a8\u03a9"+
		"\u0001\u0000\u0000\u0000\u03a9\u03cb\u0001\u0000\u0000\u0000\u03aa\u03ab"+
		"\u0005s\u0000\u0000\u03ab\u03ad\u0005a\u0000\u0000\u03ac\u03ae\u0007\u0005"+
		"\u0000\u0000\u03ad\u03ac\u0001\u0000\u0000\u0000\u03ad\u03ae\u0001\u0000"+
		"\u0000\u0000\u03ae\u03af\u0001\u0000\u0000\u0000\u03af\u03b1\u0003R)\u0000"+
		"\u03b0\u03b2\u0005&\u0000\u0000\u03b1\u03b0\u0001\u0000\u0000\u0000\u03b1"+
		"\u03b2\u0001\u0000\u0000\u0000\u03b2\u03cc\u0001\u0000\u0000\u0000\u03b3"+
		"\u03b5\u0005h\u0000\u0000\u03b4\u03b3\u0001\u0000\u0000\u0000\u03b4\u03b5"+
		"\u0001\u0000\u0000\u0000\u03b5\u03b6\u0001\u0000\u0000\u0000\u03b6\u03b7"+
		"\u0005j\u0000\u0000\u03b7\u03cc\u0003R)\u0000\u03b8\u03b9\u0005\u008c"+
		"\u0000\u0000\u03b9\u03cc\u0003R)\u0000\u03ba\u03bb\u0005.\u0000\u0000"+
		"\u03bb\u03bc\u0005\u0004\u0000\u0000\u03bc\u03bd\u0003`0\u0000\u03bd\u03be"+
		"\u0005\u0005\u0000\u0000\u03be\u03cc\u0001\u0000\u0000\u0000\u03bf\u03c6"+
		"\u0005:\u0000\u0000\u03c0\u03c7\u0003\u0086C\u0000\u03c1\u03c7\u0003\u0088"+
		"D\u0000\u03c2\u03c3\u0005\u0004\u0000\u0000\u03c3\u03c4\u0003`0\u0000"+
		"\u03c4\u03c5\u0005\u0005\u0000\u0000\u03c5\u03c7\u0001\u0000\u0000\u0000"+
		"\u03c6\u03c0\u0001\u0000\u0000\u0000\u03c6\u03c1\u0001\u0000\u0000\u0000"+
		"\u03c6\u03c2\u0001\u0000\u0000\u0000\u03c7\u03cc\u0001\u0000\u0000\u0000"+
		"\u03c8\u03c9\u0005/\u0000\u0000\u03c9\u03cc\u0003\u00a6S\u0000\u03ca\u03cc"+
		"\u0003b1\u0000\u03cb\u03aa\u0001\u0000\u0000\u0000\u03cb\u03b4\u0001\u0000"+
		"\u0000\u0000\u03cb\u03b8\u0001\u0000\u0000\u0000\u03cb\u03ba\u0001\u0000"+
		"\u0000\u0000\u03cb\u03bf\u0001\u0000\u0000\u0000\u03cb\u03c8\u0001\u0000"+
		"\u0000\u0000\u03cb\u03ca\u0001\u0000\u0000\u0000\u03ccQ\u0001\u0000\u0000"+
		"\u0000\u03cd\u03ce\u0005m\u0000\u0000\u03ce\u03cf\u00052\u0000\u0000\u03cf"+
		"\u03d1\u0007\u0006\u0000\u0000\u03d0\u03cd\u0001\u0000\u0000\u0000\u03d0"+
		"\u03d1\u0001\u0000\u0000\u0000\u03d1S\u0001\u0000\u0000\u0000\u03d2\u03d3"+
		"\u0005\u0094\u0000\u0000\u03d3\u03d4\u0003`0\u0000\u03d4U\u0001\u0000"+
		"\u0000\u0000\u03d5\u03da\u0003`0\u0000\u03d6\u03d7\u0005\u0006\u0000\u0000"+
		"\u03d7\u03d9\u0003`0\u0000\u03d8\u03d6\u0001\u0000\u0000\u0000\u03d9\u03dc"+
		"\u0001\u0000\u0000\u0000\u03da\u03d8\u0001\u0000\u0000\u0000\u03da\u03db"+
		"\u0001\u0000\u0000\u0000\u03dbW\u0001\u0000\u0000\u0000\u03dc\u03da\u0001"+
		"\u0000\u0000\u0000\u03dd\u03de\u0005P\u0000\u0000\u03de\u03df\u0005*\u0000"+
		"\u0000\u03df\u03e1\u0003Z-\u0000\u03e0\u03e2\u0003^/\u0000\u03e1\u03e0"+
		"\u0001\u0000\u0000\u0000\u03e1\u03e2\u0001\u0000\u0000\u0000\u03e2Y\u0001"+
		"\u0000\u0000\u0000\u03e3\u03e8\u0003\\.\u0000\u03e4\u03e5\u0005\u0006"+
		"\u0000\u0000\u03e5\u03e7\u0003\\.\u0000\u03e6\u03e4\u0001\u0000\u0000"+
		"\u0000\u03e7\u03ea\u0001\u0000\u0000\u0000\u03e8\u03e6\u0001\u0000\u0000"+
		"\u0000\u03e8\u03e9\u0001\u0000\u0000\u0000\u03e9[\u0001\u0000\u0000\u0000"+
		"\u03ea\u03e8\u0001\u0000\u0000\u0000\u03eb\u03ec\u0003`0\u0000\u03ec]"+
		"\u0001\u0000\u0000\u0000\u03ed\u03ee\u0005Q\u0000\u0000\u03ee\u03ef\u0003"+
		"`0\u0000\u03ef_\u0001\u0000\u0000\u0000\u03f0\u03f1\u00060\uffff\uffff"+
		"\u0000\u03f1\u0408\u0003\u0088D\u0000\u03f2\u0408\u0003\u00ba]\u0000\u03f3"+
		"\u03f4\u0003\u0096K\u0000\u03f4\u03fa\u0005\u0004\u0000\u0000\u03f5\u03f7"+
		"\u0005@\u0000\u0000\u03f6\u03f5\u0001\u0000\u0000\u0000\u03f6\u03f7\u0001"+
		"\u0000\u0000\u0000\u03f7\u03f8\u0001\u0000\u0000\u0000\u03f8\u03fb\u0003"+
		"V+\u0000\u03f9\u03fb\u0005\b\u0000\u0000\u03fa\u03f6\u0001\u0000\u0000"+
		"\u0000\u03fa\u03f9\u0001\u0000\u0000\u0000\u03fa\u03fb\u0001\u0000\u0000"+
		"\u0000\u03fb\u03fc\u0001\u0000\u0000\u0000\u03fc\u03fd\u0005\u0005\u0000"+
		"\u0000\u03fd\u0408\u0001\u0000\u0000\u0000\u03fe\u03ff\u0005\u0004\u0000"+
		"\u0000\u03ff\u0400\u0003`0\u0000\u0400\u0401\u0005\u0005\u0000\u0000\u0401"+
		"\u0408\u0001\u0000\u0000\u0000\u0402\u0403\u0003\u008aE\u0000\u0403\u0404"+
		"\u0003`0\u000f\u0404\u0408\u0001\u0000\u0000\u0000\u0405\u0406\u0005h"+
		"\u0000\u0000\u0406\u0408\u0003`0\u0003\u0407\u03f0\u0001\u0000\u0000\u0000"+
		"\u0407\u03f2\u0001\u0000\u0000\u0000\u0407\u03f3\u0001\u0000\u0000\u0000"+
		"\u0407\u03fe\u0001\u0000\u0000\u0000\u0407\u0402\u0001\u0000\u0000\u0000"+
		"\u0407\u0405\u0001\u0000\u0000\u0000\u0408\u0456\u0001\u0000\u0000\u0000"+
		"\u0409\u040a\n\r\u0000\u0000\u040a\u040b\u0005\f\u0000\u0000\u040b\u0455"+
		"\u0003`0\u000e\u040c\u040d\n\f\u0000\u0000\u040d\u040e\u0007\u0007\u0000"+
		"\u0000\u040e\u0455\u0003`0\r\u040f\u0410\n\u000b\u0000\u0000\u0410\u0411"+
		"\u0007\b\u0000\u0000\u0411\u0455\u0003`0\f\u0412\u0413\n\n\u0000\u0000"+
		"\u0413\u0414\u0007\t\u0000\u0000\u0414\u0455\u0003`0\u000b\u0415\u0416"+
		"\n\b\u0000\u0000\u0416\u0417\u0007\n\u0000\u0000\u0417\u0455\u0003`0\t"+
		"\u0418\u0419\n\u0007\u0000\u0000\u0419\u041b\u0005^\u0000\u0000\u041a"+
		"\u041c\u0005h\u0000\u0000\u041b\u041a\u0001\u0000\u0000\u0000\u041b\u041c"+
		"\u0001\u0000\u0000\u0000\u041c\u041d\u0001\u0000\u0000\u0000\u041d\u0455"+
		"\u0003`0\b\u041e\u0420\n\u0004\u0000\u0000\u041f\u0421\u0005h\u0000\u0000"+
		"\u0420\u041f\u0001\u0000\u0000\u0000\u0420\u0421\u0001\u0000\u0000\u0000"+
		"\u0421\u0422\u0001\u0000\u0000\u0000\u0422\u0423\u0005)\u0000\u0000\u0423"+
		"\u0424\u0003`0\u0000\u0424\u0425\u0005\"\u0000\u0000\u0425\u0426\u0003"+
		"`0\u0005\u0426\u0455\u0001\u0000\u0000\u0000\u0427\u0428\n\u0002\u0000"+
		"\u0000\u0428\u0429\u0005\"\u0000\u0000\u0429\u0455\u0003`0\u0003\u042a"+
		"\u042b\n\u0001\u0000\u0000\u042b\u042c\u0005n\u0000\u0000\u042c\u0455"+
		"\u0003`0\u0002\u042d\u042e\n\u000e\u0000\u0000\u042e\u042f\u0005/\u0000"+
		"\u0000\u042f\u0455\u0003\u00a6S\u0000\u0430\u0435\n\t\u0000\u0000\u0431"+
		"\u0436\u0005_\u0000\u0000\u0432\u0436\u0005i\u0000\u0000\u0433\u0434\u0005"+
		"h\u0000\u0000\u0434\u0436\u0005j\u0000\u0000\u0435\u0431\u0001\u0000\u0000"+
		"\u0000\u0435\u0432\u0001\u0000\u0000\u0000\u0435\u0433\u0001\u0000\u0000"+
		"\u0000\u0436\u0455\u0001\u0000\u0000\u0000\u0437\u0439\n\u0006\u0000\u0000"+
		"\u0438\u043a\u0005h\u0000\u0000\u0439\u0438\u0001\u0000\u0000\u0000\u0439"+
		"\u043a\u0001\u0000\u0000\u0000\u043a\u043b\u0001\u0000\u0000\u0000\u043b"+
		"\u0448\u0005U\u0000\u0000\u043c\u043f\u0005\u0004\u0000\u0000\u043d\u0440"+
		"\u0003@ \u0000\u043e\u0440\u0003V+\u0000\u043f\u043d\u0001\u0000\u0000"+
		"\u0000\u043f\u043e\u0001\u0000\u0000\u0000\u043f\u0440\u0001\u0000\u0000"+
		"\u0000\u0440\u0441\u0001\u0000\u0000\u0000\u0441\u0449\u0005\u0005\u0000"+
		"\u0000\u0442\u0443\u0003\u0098L\u0000\u0443\u0444\u0005\u0003\u0000\u0000"+
		"\u0444\u0446\u0001\u0000\u0000\u0000\u0445\u0442\u0001\u0000\u0000\u0000"+
		"\u0445\u0446\u0001\u0000\u0000\u0000\u0446\u0447\u0001\u0000\u0000\u0000"+
		"\u0447\u0449\u0003\u009eO\u0000\u0448\u043c\u0001\u0000\u0000\u0000\u0448"+
		"\u0445\u0001\u0000\u0000\u0000\u0449\u0455\u0001\u0000\u0000\u0000\u044a"+
		"\u044c\n\u0005\u0000\u0000\u044b\u044d\u0005h\u0000\u0000\u044c\u044b"+
		"\u0001\u0000\u0000\u0000\u044c\u044d\u0001\u0000\u0000\u0000\u044d\u044e"+
		"\u0001\u0000\u0000\u0000\u044e\u044f\u0007\u000b\u0000\u0000\u044f\u0452"+
		"\u0003`0\u0000\u0450\u0451\u0005E\u0000\u0000\u0451\u0453\u0003`0\u0000"+
		"\u0452\u0450\u0001\u0000\u0000\u0000\u0452\u0453\u0001\u0000\u0000\u0000"+
		"\u0453\u0455\u0001\u0000\u0000\u0000\u0454\u0409\u0001\u0000\u0000\u0000"+
		"\u0454\u040c\u0001\u0000\u0000\u0000\u0454\u040f\u0001\u0000\u0000\u0000"+
		"\u0454\u0412\u0001\u0000\u0000\u0000\u0454\u0415\u0001\u0000\u0000\u0000"+
		"\u0454\u0418\u0001\u0000\u0000\u0000\u0454\u041e\u0001\u0000\u0000\u0000"+
		"\u0454\u0427\u0001\u0000\u0000\u0000\u0454\u042a\u0001\u0000\u0000\u0000"+
		"\u0454\u042d\u0001\u0000\u0000\u0000\u0454\u0430\u0001\u0000\u0000\u0000"+
		"\u0454\u0437\u0001\u0000\u0000\u0000\u0454\u044a\u0001\u0000\u0000\u0000"+
		"\u0455\u0458\u0001\u0000\u0000\u0000\u0456\u0454\u0001\u0000\u0000\u0000"+
		"\u0456\u0457\u0001\u0000\u0000\u0000\u0457a\u0001\u0000\u0000\u0000\u0458"+
		"\u0456\u0001\u0000\u0000\u0000\u0459\u045a\u0005w\u0000\u0000\u045a\u0466"+
		"\u0003\u00a8T\u0000\u045b\u045c\u0005\u0004\u0000\u0000\u045c\u0461\u0003"+
		"\u00a4R\u0000\u045d\u045e\u0005\u0006\u0000\u0000\u045e\u0460\u0003\u00a4"+
		"R\u0000\u045f\u045d\u0001\u0000\u0000\u0000\u0460\u0463\u0001\u0000\u0000"+
		"\u0000\u0461\u045f\u0001\u0000\u0000\u0000\u0461\u0462\u0001\u0000\u0000"+
		"\u0000\u0462\u0464\u0001\u0000\u0000\u0000\u0463\u0461\u0001\u0000\u0000"+
		"\u0000\u0464\u0465\u0005\u0005\u0000\u0000\u0465\u0467\u0001\u0000\u0000"+
		"\u0000\u0466\u045b\u0001\u0000\u0000\u0000\u0466\u0467\u0001\u0000\u0000"+
		"\u0000\u0467\u047a\u0001\u0000\u0000\u0000\u0468\u0469\u0005m\u0000\u0000"+
		"\u0469\u0472\u0007\f\u0000\u0000\u046a\u046b\u0005\u0083\u0000\u0000\u046b"+
		"\u0473\u0005j\u0000\u0000\u046c\u046d\u0005\u0083\u0000\u0000\u046d\u0473"+
		"\u0005:\u0000\u0000\u046e\u0473\u0005+\u0000\u0000\u046f\u0473\u0005}"+
		"\u0000\u0000\u0470\u0471\u0005g\u0000\u0000\u0471\u0473\u0005\u001c\u0000"+
		"\u0000\u0472\u046a\u0001\u0000\u0000\u0000\u0472\u046c\u0001\u0000\u0000"+
		"\u0000\u0472\u046e\u0001\u0000\u0000\u0000\u0472\u046f\u0001\u0000\u0000"+
		"\u0000\u0472\u0470\u0001\u0000\u0000\u0000\u0473\u0477\u0001\u0000\u0000"+
		"\u0000\u0474\u0475\u0005e\u0000\u0000\u0475\u0477\u0003\u0094J\u0000\u0476"+
		"\u0468\u0001\u0000\u0000\u0000\u0476\u0474\u0001\u0000\u0000\u0000\u0477"+
		"\u0479\u0001\u0000\u0000\u0000\u0478\u0476\u0001\u0000\u0000\u0000\u0479"+
		"\u047c\u0001\u0000\u0000\u0000\u047a\u0478\u0001\u0000\u0000\u0000\u047a"+
		"\u047b\u0001\u0000\u0000\u0000\u047b\u0487\u0001\u0000\u0000\u0000\u047c"+
		"\u047a\u0001\u0000\u0000\u0000\u047d\u047f\u0005h\u0000\u0000\u047e\u047d"+
		"\u0001\u0000\u0000\u0000\u047e\u047f\u0001\u0000\u0000\u0000\u047f\u0480"+
		"\u0001\u0000\u0000\u0000\u0480\u0485\u0005;\u0000\u0000\u0481\u0482\u0005"+
		"X\u0000\u0000\u0482\u0486\u0005<\u0000\u0000\u0483\u0484\u0005X\u0000"+
		"\u0000\u0484\u0486\u0005T\u0000\u0000\u0485\u0481\u0001\u0000\u0000\u0000"+
		"\u0485\u0483\u0001\u0000\u0000\u0000\u0485\u0486\u0001\u0000\u0000\u0000"+
		"\u0486\u0488\u0001\u0000\u0000\u0000\u0487\u047e\u0001\u0000\u0000\u0000"+
		"\u0487\u0488\u0001\u0000\u0000\u0000\u0488c\u0001\u0000\u0000\u0000\u0489"+
		"\u048a\u0005u\u0000\u0000\u048a\u048f\u0005\u0004\u0000\u0000\u048b\u0490"+
		"\u0005S\u0000\u0000\u048c\u048d\u0007\r\u0000\u0000\u048d\u048e\u0005"+
		"\u0006\u0000\u0000\u048e\u0490\u0003\u008cF\u0000\u048f\u048b\u0001\u0000"+
		"\u0000\u0000\u048f\u048c\u0001\u0000\u0000\u0000\u0490\u0491\u0001\u0000"+
		"\u0000\u0000\u0491\u0492\u0005\u0005\u0000\u0000\u0492e\u0001\u0000\u0000"+
		"\u0000\u0493\u0496\u0003\u00a4R\u0000\u0494\u0495\u0005/\u0000\u0000\u0495"+
		"\u0497\u0003\u00a6S\u0000\u0496\u0494\u0001\u0000\u0000\u0000\u0496\u0497"+
		"\u0001\u0000\u0000\u0000\u0497\u0499\u0001\u0000\u0000\u0000\u0498\u049a"+
		"\u0007\u0005\u0000\u0000\u0499\u0498\u0001\u0000\u0000\u0000\u0499\u049a"+
		"\u0001\u0000\u0000\u0000\u049ag\u0001\u0000\u0000\u0000\u049b\u049c\u0005"+
		"3\u0000\u0000\u049c\u049e\u0003\u0094J\u0000\u049d\u049b\u0001\u0000\u0000"+
		"\u0000\u049d\u049e\u0001\u0000\u0000\u0000\u049e\u04c3\u0001\u0000\u0000"+
		"\u0000\u049f\u04a0\u0005s\u0000\u0000\u04a0\u04a3\u0005a\u0000\u0000\u04a1"+
		"\u04a3\u0005\u008c\u0000\u0000\u04a2\u049f\u0001\u0000\u0000\u0000\u04a2"+
		"\u04a1\u0001\u0000\u0000\u0000\u04a3\u04a4\u0001\u0000\u0000\u0000\u04a4"+
		"\u04a5\u0005\u0004\u0000\u0000\u04a5\u04aa\u0003f3\u0000\u04a6\u04a7\u0005"+
		"\u0006\u0000\u0000\u04a7\u04a9\u0003f3\u0000\u04a8\u04a6\u0001\u0000\u0000"+
		"\u0000\u04a9\u04ac\u0001\u0000\u0000\u0000\u04aa\u04a8\u0001\u0000\u0000"+
		"\u0000\u04aa\u04ab\u0001\u0000\u0000\u0000\u04ab\u04ad\u0001\u0000\u0000"+
		"\u0000\u04ac\u04aa\u0001\u0000\u0000\u0000\u04ad\u04ae\u0005\u0005\u0000"+
		"\u0000\u04ae\u04af\u0003R)\u0000\u04af\u04c4\u0001\u0000\u0000\u0000\u04b0"+
		"\u04b1\u0005.\u0000\u0000\u04b1\u04b2\u0005\u0004\u0000\u0000\u04b2\u04b3"+
		"\u0003`0\u0000\u04b3\u04b4\u0005\u0005\u0000\u0000\u04b4\u04c4\u0001\u0000"+
		"\u0000\u0000\u04b5\u04b6\u0005L\u0000\u0000\u04b6\u04b7\u0005a\u0000\u0000"+
		"\u04b7\u04b8\u0005\u0004\u0000\u0000\u04b8\u04bd\u0003\u00a4R\u0000\u04b9"+
		"\u04ba\u0005\u0006\u0000\u0000\u04ba\u04bc\u0003\u00a4R\u0000\u04bb\u04b9"+
		"\u0001\u0000\u0000\u0000\u04bc\u04bf\u0001\u0000\u0000\u0000\u04bd\u04bb"+
		"\u0001\u0000\u0000\u0000\u04bd\u04be\u0001\u0000\u0000\u0000\u04be\u04c0"+
		"\u0001\u0000\u0000\u0000\u04bf\u04bd\u0001\u0000\u0000\u0000\u04c0\u04c1"+
		"\u0005\u0005\u0000\u0000\u04c1\u04c2\u0003b1\u0000\u04c2\u04c4\u0001\u0000"+
		"\u0000\u0000\u04c3\u04a2\u0001\u0000\u0000\u0000\u04c3\u04b0\u0001\u0000"+
		"\u0000\u0000\u04c3\u04b5\u0001\u0000\u0000\u0000\u04c4i\u0001\u0000\u0000"+
		"\u0000\u04c5\u04c7\u0005\u0095\u0000\u0000\u04c6\u04c8\u0005v\u0000\u0000"+
		"\u04c7\u04c6\u0001\u0000\u0000\u0000\u04c7\u04c8\u0001\u0000\u0000\u0000"+
		"\u04c8\u04c9\u0001\u0000\u0000\u0000\u04c9\u04ce\u0003r9\u0000\u04ca\u04cb"+
		"\u0005\u0006\u0000\u0000\u04cb\u04cd\u0003r9\u0000\u04cc\u04ca\u0001\u0000"+
		"\u0000\u0000\u04cd\u04d0\u0001\u0000\u0000\u0000\u04ce\u04cc\u0001\u0000"+
		"\u0000\u0000\u04ce\u04cf\u0001\u0000\u0000\u0000\u04cfk\u0001\u0000\u0000"+
		"\u0000\u04d0\u04ce\u0001\u0000\u0000\u0000\u04d1\u04d2\u0003\u0098L\u0000"+
		"\u04d2\u04d3\u0005\u0003\u0000\u0000\u04d3\u04d5\u0001\u0000\u0000\u0000"+
		"\u04d4\u04d1\u0001\u0000\u0000\u0000\u04d4\u04d5\u0001\u0000\u0000\u0000"+
		"\u04d5\u04d6\u0001\u0000\u0000\u0000\u04d6\u04dc\u0003\u009eO\u0000\u04d7"+
		"\u04d8\u0005W\u0000\u0000\u04d8\u04d9\u0005*\u0000\u0000\u04d9\u04dd\u0003"+
		"\u00aaU\u0000\u04da\u04db\u0005h\u0000\u0000\u04db\u04dd\u0005W\u0000"+
		"\u0000\u04dc\u04d7\u0001\u0000\u0000\u0000\u04dc\u04da\u0001\u0000\u0000"+
		"\u0000\u04dc\u04dd\u0001\u0000\u0000\u0000\u04ddm\u0001\u0000\u0000\u0000"+
		"\u04de\u04e1\u0003`0\u0000\u04df\u04e0\u0005/\u0000\u0000\u04e0\u04e2"+
		"\u0003\u00a6S\u0000\u04e1\u04df\u0001\u0000\u0000\u0000\u04e1\u04e2\u0001"+
		"\u0000\u0000\u0000\u04e2\u04e4\u0001\u0000\u0000\u0000\u04e3\u04e5\u0007"+
		"\u0005\u0000\u0000\u04e4\u04e3\u0001\u0000\u0000\u0000\u04e4\u04e5\u0001"+
		"\u0000\u0000\u0000\u04e5o\u0001\u0000\u0000\u0000\u04e6\u04ea\u0003\u0086"+
		"C\u0000\u04e7\u04ea\u0003\u0094J\u0000\u04e8\u04ea\u0005\u009c\u0000\u0000"+
		"\u04e9\u04e6\u0001\u0000\u0000\u0000\u04e9\u04e7\u0001\u0000\u0000\u0000"+
		"\u04e9\u04e8\u0001\u0000\u0000\u0000\u04eaq\u0001\u0000\u0000\u0000\u04eb"+
		"\u04f7\u0003\u009eO\u0000\u04ec\u04ed\u0005\u0004\u0000\u0000\u04ed\u04f2"+
		"\u0003\u00a4R\u0000\u04ee\u04ef\u0005\u0006\u0000\u0000\u04ef\u04f1\u0003"+
		"\u00a4R\u0000\u04f0\u04ee\u0001\u0000\u0000\u0000\u04f1\u04f4\u0001\u0000"+
		"\u0000\u0000\u04f2\u04f0\u0001\u0000\u0000\u0000\u04f2\u04f3\u0001\u0000"+
		"\u0000\u0000\u04f3\u04f5\u0001\u0000\u0000\u0000\u04f4\u04f2\u0001\u0000"+
		"\u0000\u0000\u04f5\u04f6\u0005\u0005\u0000\u0000\u04f6\u04f8\u0001\u0000"+
		"\u0000\u0000\u04f7\u04ec\u0001\u0000\u0000\u0000\u04f7\u04f8\u0001\u0000"+
		"\u0000\u0000\u04f8\u04f9\u0001\u0000\u0000\u0000\u04f9\u04fa\u0005#\u0000"+
		"\u0000\u04fa\u04fb\u0005\u0004\u0000\u0000\u04fb\u04fc\u0003@ \u0000\u04fc"+
		"\u04fd\u0005\u0005\u0000\u0000\u04fds\u0001\u0000\u0000\u0000\u04fe\u0508"+
		"\u0005M\u0000\u0000\u04ff\u0504\u0003z=\u0000\u0500\u0501\u0005\u0006"+
		"\u0000\u0000\u0501\u0503\u0003z=\u0000\u0502\u0500\u0001\u0000\u0000\u0000"+
		"\u0503\u0506\u0001\u0000\u0000\u0000\u0504\u0502\u0001\u0000\u0000\u0000"+
		"\u0504\u0505\u0001\u0000\u0000\u0000\u0505\u0509\u0001\u0000\u0000\u0000"+
		"\u0506\u0504\u0001\u0000\u0000\u0000\u0507\u0509\u0003|>\u0000\u0508\u04ff"+
		"\u0001\u0000\u0000\u0000\u0508\u0507\u0001\u0000\u0000\u0000\u0509u\u0001"+
		"\u0000\u0000\u0000\u050a\u050f\u0003x<\u0000\u050b\u050c\u0005\u0006\u0000"+
		"\u0000\u050c\u050e\u0003x<\u0000\u050d\u050b\u0001\u0000\u0000\u0000\u050e"+
		"\u0511\u0001\u0000\u0000\u0000\u050f\u050d\u0001\u0000\u0000\u0000\u050f"+
		"\u0510\u0001\u0000\u0000\u0000\u0510w\u0001\u0000\u0000\u0000\u0511\u050f"+
		"\u0001\u0000\u0000\u0000\u0512\u051f\u0005\b\u0000\u0000\u0513\u0514\u0003"+
		"\u009eO\u0000\u0514\u0515\u0005\u0003\u0000\u0000\u0515\u0516\u0005\b"+
		"\u0000\u0000\u0516\u051f\u0001\u0000\u0000\u0000\u0517\u051c\u0003`0\u0000"+
		"\u0518\u051a\u0005#\u0000\u0000\u0519\u0518\u0001\u0000\u0000\u0000\u0519"+
		"\u051a\u0001\u0000\u0000\u0000\u051a\u051b\u0001\u0000\u0000\u0000\u051b"+
		"\u051d\u0003\u0090H\u0000\u051c\u0519\u0001\u0000\u0000\u0000\u051c\u051d"+
		"\u0001\u0000\u0000\u0000\u051d\u051f\u0001\u0000\u0000\u0000\u051e\u0512"+
		"\u0001\u0000\u0000\u0000\u051e\u0513\u0001\u0000\u0000\u0000\u051e\u0517"+
		"\u0001\u0000\u0000\u0000\u051fy\u0001\u0000\u0000\u0000\u0520\u0521\u0003"+
		"\u009aM\u0000\u0521\u0522\u0005\u0003\u0000\u0000\u0522\u0524\u0001\u0000"+
		"\u0000\u0000\u0523\u0520\u0001\u0000\u0000\u0000\u0523\u0524\u0001\u0000"+
		"\u0000\u0000\u0524\u0525\u0001\u0000\u0000\u0000\u0525\u052a\u0003\u009e"+
		"O\u0000\u0526\u0528\u0005#\u0000\u0000\u0527\u0526\u0001\u0000\u0000\u0000"+
		"\u0527\u0528\u0001\u0000\u0000\u0000\u0528\u0529\u0001\u0000\u0000\u0000"+
		"\u0529\u052b\u0003\u00b6[\u0000\u052a\u0527\u0001\u0000\u0000\u0000\u052a"+
		"\u052b\u0001\u0000\u0000\u0000\u052b\u0531\u0001\u0000\u0000\u0000\u052c"+
		"\u052d\u0005W\u0000\u0000\u052d\u052e\u0005*\u0000\u0000\u052e\u0532\u0003"+
		"\u00aaU\u0000\u052f\u0530\u0005h\u0000\u0000\u0530\u0532\u0005W\u0000"+
		"\u0000\u0531\u052c\u0001\u0000\u0000\u0000\u0531\u052f\u0001\u0000\u0000"+
		"\u0000\u0531\u0532\u0001\u0000\u0000\u0000\u0532\u0549\u0001\u0000\u0000"+
		"\u0000\u0533\u0534\u0003\u009cN\u0000\u0534\u0536\u0005\u0004\u0000\u0000"+
		"\u0535\u0537\u0003V+\u0000\u0536\u0535\u0001\u0000\u0000\u0000\u0536\u0537"+
		"\u0001\u0000\u0000\u0000\u0537\u0538\u0001\u0000\u0000\u0000\u0538\u053d"+
		"\u0005\u0005\u0000\u0000\u0539\u053b\u0005#\u0000\u0000\u053a\u0539\u0001"+
		"\u0000\u0000\u0000\u053a\u053b\u0001\u0000\u0000\u0000\u053b\u053c\u0001"+
		"\u0000\u0000\u0000\u053c\u053e\u0003\u00b6[\u0000\u053d\u053a\u0001\u0000"+
		"\u0000\u0000\u053d\u053e\u0001\u0000\u0000\u0000\u053e\u0549\u0001\u0000"+
		"\u0000\u0000\u053f\u0540\u0005\u0004\u0000\u0000\u0540\u0541\u0003@ \u0000"+
		"\u0541\u0546\u0005\u0005\u0000\u0000\u0542\u0544\u0005#\u0000\u0000\u0543"+
		"\u0542\u0001\u0000\u0000\u0000\u0543\u0544\u0001\u0000\u0000\u0000\u0544"+
		"\u0545\u0001\u0000\u0000\u0000\u0545\u0547\u0003\u00b6[\u0000\u0546\u0543"+
		"\u0001\u0000\u0000\u0000\u0546\u0547\u0001\u0000\u0000\u0000\u0547\u0549"+
		"\u0001\u0000\u0000\u0000\u0548\u0523\u0001\u0000\u0000\u0000\u0548\u0533"+
		"\u0001\u0000\u0000\u0000\u0548\u053f\u0001\u0000\u0000\u0000\u0549{\u0001"+
		"\u0000\u0000\u0000\u054a\u0551\u0003z=\u0000\u054b\u054c\u0003~?\u0000"+
		"\u054c\u054d\u0003z=\u0000\u054d\u054e\u0003\u0080@\u0000\u054e\u0550"+
		"\u0001\u0000\u0000\u0000\u054f\u054b\u0001\u0000\u0000\u0000\u0550\u0553"+
		"\u0001\u0000\u0000\u0000\u0551\u054f\u0001\u0000\u0000\u0000\u0551\u0552"+
		"\u0001\u0000\u0000\u0000\u0552}\u0001\u0000\u0000\u0000\u0553\u0551\u0001"+
		"\u0000\u0000\u0000\u0554\u0556\u0005f\u0000\u0000\u0555\u0554\u0001\u0000"+
		"\u0000\u0000\u0555\u0556\u0001\u0000\u0000\u0000\u0556\u055d\u0001\u0000"+
		"\u0000\u0000\u0557\u0559\u0005b\u0000\u0000\u0558\u055a\u0005p\u0000\u0000"+
		"\u0559\u0558\u0001\u0000\u0000\u0000\u0559\u055a\u0001\u0000\u0000\u0000"+
		"\u055a\u055e\u0001\u0000\u0000\u0000\u055b\u055e\u0005Y\u0000\u0000\u055c"+
		"\u055e\u00055\u0000\u0000\u055d\u0557\u0001\u0000\u0000\u0000\u055d\u055b"+
		"\u0001\u0000\u0000\u0000\u055d\u055c\u0001\u0000\u0000\u0000\u055d\u055e"+
		"\u0001\u0000\u0000\u0000\u055e\u055f\u0001\u0000\u0000\u0000\u055f\u0560"+
		"\u0005`\u0000\u0000\u0560\u007f\u0001\u0000\u0000\u0000\u0561\u0562\u0005"+
		"m\u0000\u0000\u0562\u0570\u0003`0\u0000\u0563\u0564\u0005\u008e\u0000"+
		"\u0000\u0564\u0565\u0005\u0004\u0000\u0000\u0565\u056a\u0003\u00a4R\u0000"+
		"\u0566\u0567\u0005\u0006\u0000\u0000\u0567\u0569\u0003\u00a4R\u0000\u0568"+
		"\u0566\u0001\u0000\u0000\u0000\u0569\u056c\u0001\u0000\u0000\u0000\u056a"+
		"\u0568\u0001\u0000\u0000\u0000\u056a\u056b\u0001\u0000\u0000\u0000\u056b"+
		"\u056d\u0001\u0000\u0000\u0000\u056c\u056a\u0001\u0000\u0000\u0000\u056d"+
		"\u056e\u0005\u0005\u0000\u0000\u056e\u0570\u0001\u0000\u0000\u0000\u056f"+
		"\u0561\u0001\u0000\u0000\u0000\u056f\u0563\u0001\u0000\u0000\u0000\u056f"+
		"\u0570\u0001\u0000\u0000\u0000\u0570\u0081\u0001\u0000\u0000\u0000\u0571"+
		"\u0573\u0005\u0082\u0000\u0000\u0572\u0574\u0007\u0004\u0000\u0000\u0573"+
		"\u0572\u0001\u0000\u0000\u0000\u0573\u0574\u0001\u0000\u0000\u0000\u0574"+
		"\u0575\u0001\u0000\u0000\u0000\u0575\u0577\u0003v;\u0000\u0576\u0578\u0003"+
		"t:\u0000\u0577\u0576\u0001\u0000\u0000\u0000\u0577\u0578\u0001\u0000\u0000"+
		"\u0000\u0578\u057a\u0001\u0000\u0000\u0000\u0579\u057b\u0003T*\u0000\u057a"+
		"\u0579\u0001\u0000\u0000\u0000\u057a\u057b\u0001\u0000\u0000\u0000\u057b"+
		"\u057d\u0001\u0000\u0000\u0000\u057c\u057e\u0003X,\u0000\u057d\u057c\u0001"+
		"\u0000\u0000\u0000\u057d\u057e\u0001\u0000\u0000\u0000\u057e\u058e\u0001"+
		"\u0000\u0000\u0000\u057f\u0580\u0005\u0090\u0000\u0000\u0580\u0581\u0005"+
		"\u0004\u0000\u0000\u0581\u0582\u0003V+\u0000\u0582\u058a\u0005\u0005\u0000"+
		"\u0000\u0583\u0584\u0005\u0006\u0000\u0000\u0584\u0585\u0005\u0004\u0000"+
		"\u0000\u0585\u0586\u0003V+\u0000\u0586\u0587\u0005\u0005\u0000\u0000\u0587"+
		"\u0589\u0001\u0000\u0000\u0000\u0588\u0583\u0001\u0000\u0000\u0000\u0589"+
		"\u058c\u0001\u0000\u0000\u0000\u058a\u0588\u0001\u0000\u0000\u0000\u058a"+
		"\u058b\u0001\u0000\u0000\u0000\u058b\u058e\u0001\u0000\u0000\u0000\u058c"+
		"\u058a\u0001\u0000\u0000\u0000\u058d\u0571\u0001\u0000\u0000\u0000\u058d"+
		"\u057f\u0001\u0000\u0000\u0000\u058e\u0083\u0001\u0000\u0000\u0000\u058f"+
		"\u0595\u0005\u008b\u0000\u0000\u0590\u0591\u0005\u008b\u0000\u0000\u0591"+
		"\u0595\u0005\u001f\u0000\u0000\u0592\u0595\u0005\\\u0000\u0000\u0593\u0595"+
		"\u0005F\u0000\u0000\u0594\u058f\u0001\u0000\u0000\u0000\u0594\u0590\u0001"+
		"\u0000\u0000\u0000\u0594\u0592\u0001\u0000\u0000\u0000\u0594\u0593\u0001"+
		"\u0000\u0000\u0000\u0595\u0085\u0001\u0000\u0000\u0000\u0596\u0598\u0007"+
		"\b\u0000\u0000\u0597\u0596\u0001\u0000\u0000\u0000\u0597\u0598\u0001\u0000"+
		"\u0000\u0000\u0598\u0599\u0001\u0000\u0000\u0000\u0599\u059a\u0005\u009a"+
		"\u0000\u0000\u059a\u0087\u0001\u0000\u0000\u0000\u059b\u05a5\u0005\u009a"+
		"\u0000\u0000\u059c\u05a5\u0005\u0001\u0000\u0000\u059d\u05a5\u0005\u009c"+
		"\u0000\u0000\u059e\u05a5\u0005\u009d\u0000\u0000\u059f\u05a5\u0005j\u0000"+
		"\u0000\u05a0\u05a5\u00057\u0000\u0000\u05a1\u05a5\u00056\u0000\u0000\u05a2"+
		"\u05a5\u00058\u0000\u0000\u05a3\u05a5\u0003\u00c0`\u0000\u05a4\u059b\u0001"+
		"\u0000\u0000\u0000\u05a4\u059c\u0001\u0000\u0000\u0000\u05a4\u059d\u0001"+
		"\u0000\u0000\u0000\u05a4\u059e\u0001\u0000\u0000\u0000\u05a4\u059f\u0001"+
		"\u0000\u0000\u0000\u05a4\u05a0\u0001\u0000\u0000\u0000\u05a4\u05a1\u0001"+
		"\u0000\u0000\u0000\u05a4\u05a2\u0001\u0000\u0000\u0000\u05a4\u05a3\u0001"+
		"\u0000\u0000\u0000\u05a5\u0089\u0001\u0000\u0000\u0000\u05a6\u05a7\u0007"+
		"\u000e\u0000\u0000\u05a7\u008b\u0001\u0000\u0000\u0000\u05a8\u05a9\u0005"+
		"\u009c\u0000\u0000\u05a9\u008d\u0001\u0000\u0000\u0000\u05aa\u05ad\u0003"+
		"`0\u0000\u05ab\u05ad\u0003L&\u0000\u05ac\u05aa\u0001\u0000\u0000\u0000"+
		"\u05ac\u05ab\u0001\u0000\u0000\u0000\u05ad\u008f\u0001\u0000\u0000\u0000"+
		"\u05ae\u05af\u0007\u000f\u0000\u0000\u05af\u0091\u0001\u0000\u0000\u0000"+
		"\u05b0\u05b1\u0007\u0010\u0000\u0000\u05b1\u0093\u0001\u0000\u0000\u0000"+
		"\u05b2\u05b3\u0003\u00ceg\u0000\u05b3\u0095\u0001\u0000\u0000\u0000\u05b4"+
		"\u05b5\u0003\u00ceg\u0000\u05b5\u0097\u0001\u0000\u0000\u0000\u05b6\u05b7"+
		"\u0003\u00ceg\u0000\u05b7\u0099\u0001\u0000\u0000\u0000\u05b8\u05b9\u0003"+
		"\u00ceg\u0000\u05b9\u009b\u0001\u0000\u0000\u0000\u05ba\u05bb\u0003\u00ce"+
		"g\u0000\u05bb\u009d\u0001\u0000\u0000\u0000\u05bc\u05bd\u0003\u00ceg\u0000"+
		"\u05bd\u009f\u0001\u0000\u0000\u0000\u05be\u05bf\u0003\u00ceg\u0000\u05bf"+
		"\u00a1\u0001\u0000\u0000\u0000\u05c0\u05c1\u0003\u00ceg\u0000\u05c1\u00a3"+
		"\u0001\u0000\u0000\u0000\u05c2\u05c3\u0003\u00ceg\u0000\u05c3\u00a5\u0001"+
		"\u0000\u0000\u0000\u05c4\u05c5\u0003\u00ceg\u0000\u05c5\u00a7\u0001\u0000"+
		"\u0000\u0000\u05c6\u05c7\u0003\u00ceg\u0000\u05c7\u00a9\u0001\u0000\u0000"+
		"\u0000\u05c8\u05c9\u0003\u00ceg\u0000\u05c9\u00ab\u0001\u0000\u0000\u0000"+
		"\u05ca\u05cb\u0003\u00ceg\u0000\u05cb\u00ad\u0001\u0000\u0000\u0000\u05cc"+
		"\u05cd\u0003\u00ceg\u0000\u05cd\u00af\u0001\u0000\u0000\u0000\u05ce\u05cf"+
		"\u0003\u00ceg\u0000\u05cf\u00b1\u0001\u0000\u0000\u0000\u05d0\u05d1\u0003"+
		"\u00ceg\u0000\u05d1\u00b3\u0001\u0000\u0000\u0000\u05d2\u05d3\u0003\u00ce"+
		"g\u0000\u05d3\u00b5\u0001\u0000\u0000\u0000\u05d4\u05d7\u0005\u0099\u0000"+
		"\u0000\u05d5\u05d7\u0003\u00ceg\u0000\u05d6\u05d4\u0001\u0000\u0000\u0000"+
		"\u05d6\u05d5\u0001\u0000\u0000\u0000\u05d7\u00b7\u0001\u0000\u0000\u0000"+
		"\u05d8\u05d9\u0003\u00ceg\u0000\u05d9\u00b9\u0001\u0000\u0000\u0000\u05da"+
		"\u05db\u0003\u00bc^\u0000\u05db\u00bb\u0001\u0000\u0000\u0000\u05dc\u05e1"+
		"\u0003\u00be_\u0000\u05dd\u05de\u0005\u0003\u0000\u0000\u05de\u05e0\u0003"+
		"\u00be_\u0000\u05df\u05dd\u0001\u0000\u0000\u0000\u05e0\u05e3\u0001\u0000"+
		"\u0000\u0000\u05e1\u05df\u0001\u0000\u0000\u0000\u05e1\u05e2\u0001\u0000"+
		"\u0000\u0000\u05e2\u00bd\u0001\u0000\u0000\u0000\u05e3\u05e1\u0001\u0000"+
		"\u0000\u0000\u05e4\u05e5\u0003\u00ceg\u0000\u05e5\u00bf\u0001\u0000\u0000"+
		"\u0000\u05e6\u05ef\u0005\u001a\u0000\u0000\u05e7\u05ec\u0003\u00c2a\u0000"+
		"\u05e8\u05e9\u0005\u0006\u0000\u0000\u05e9\u05eb\u0003\u00c2a\u0000\u05ea"+
		"\u05e8\u0001\u0000\u0000\u0000\u05eb\u05ee\u0001\u0000\u0000\u0000\u05ec"+
		"\u05ea\u0001\u0000\u0000\u0000\u05ec\u05ed\u0001\u0000\u0000\u0000\u05ed"+
		"\u05f0\u0001\u0000\u0000\u0000\u05ee\u05ec\u0001\u0000\u0000\u0000\u05ef"+
		"\u05e7\u0001\u0000\u0000\u0000\u05ef\u05f0\u0001\u0000\u0000\u0000\u05f0"+
		"\u05f1\u0001\u0000\u0000\u0000\u05f1\u05f2\u0005\u00a2\u0000\u0000\u05f2"+
		"\u00c1\u0001\u0000\u0000\u0000\u05f3\u05f4\u0003\u00c6c\u0000\u05f4\u05f5"+
		"\u0005\u00a3\u0000\u0000\u05f5\u05f6\u0003\u00cae\u0000\u05f6\u00c3\u0001"+
		"\u0000\u0000\u0000\u05f7\u0600\u0005\u00a8\u0000\u0000\u05f8\u05fd\u0003"+
		"\u00cae\u0000\u05f9\u05fa\u0005\u0006\u0000\u0000\u05fa\u05fc\u0003\u00ca"+
		"e\u0000\u05fb\u05f9\u0001\u0000\u0000\u0000\u05fc\u05ff\u0001\u0000\u0000"+
		"\u0000\u05fd\u05fb\u0001\u0000\u0000\u0000\u05fd\u05fe\u0001\u0000\u0000"+
		"\u0000\u05fe\u0601\u0001\u0000\u0000\u0000\u05ff\u05fd\u0001\u0000\u0000"+
		"\u0000\u0600\u05f8\u0001\u0000\u0000\u0000\u0600\u0601\u0001\u0000\u0000"+
		"\u0000\u0601\u0602\u0001\u0000\u0000\u0000\u0602\u0603\u0005\u00a9\u0000"+
		"\u0000\u0603\u00c5\u0001\u0000\u0000\u0000\u0604\u0605\u0007\u0011\u0000"+
		"\u0000\u0605\u00c7\u0001\u0000\u0000\u0000\u0606\u060f\u0005\u00aa\u0000"+
		"\u0000\u0607\u060f\u0005\u00ae\u0000\u0000\u0608\u060f\u0005\u00a4\u0000"+
		"\u0000\u0609\u060f\u0005\u00a5\u0000\u0000\u060a\u060f\u0005\u00a6\u0000"+
		"\u0000\u060b\u060f\u0003\u00ccf\u0000\u060c\u060f\u0003\u00c0`\u0000\u060d"+
		"\u060f\u0005\u00ad\u0000\u0000\u060e\u0606\u0001\u0000\u0000\u0000\u060e"+
		"\u0607\u0001\u0000\u0000\u0000\u060e\u0608\u0001\u0000\u0000\u0000\u060e"+
		"\u0609\u0001\u0000\u0000\u0000\u060e\u060a\u0001\u0000\u0000\u0000\u060e"+
		"\u060b\u0001\u0000\u0000\u0000\u060e\u060c\u0001\u0000\u0000\u0000\u060e"+
		"\u060d\u0001\u0000\u0000\u0000\u060f\u00c9\u0001\u0000\u0000\u0000\u0610"+
		"\u0613\u0003\u00c8d\u0000\u0611\u0613\u0003\u00c4b\u0000\u0612\u0610\u0001"+
		"\u0000\u0000\u0000\u0612\u0611\u0001\u0000\u0000\u0000\u0613\u00cb\u0001"+
		"\u0000\u0000\u0000\u0614\u0615\u0005\u00a7\u0000\u0000\u0615\u0618\u0005"+
		"\u00ab\u0000\u0000\u0616\u0618\u0005\u00ab\u0000\u0000\u0617\u0614\u0001"+
		"\u0000\u0000\u0000\u0617\u0616\u0001\u0000\u0000\u0000\u0618\u0619\u0001"+
		"\u0000\u0000\u0000\u0619\u061b\u0005\u0004\u0000\u0000\u061a\u061c\u0003"+
		"\u00cae\u0000\u061b\u061a\u0001\u0000\u0000\u0000\u061b\u061c\u0001\u0000"+
		"\u0000\u0000\u061c\u061d\u0001\u0000\u0000\u0000\u061d\u061e\u0005\u0005"+
		"\u0000\u0000\u061e\u00cd\u0001\u0000\u0000\u0000\u061f\u0629\u0005\u0099"+
		"\u0000\u0000\u0620\u0629\u0005\u0097\u0000\u0000\u0621\u0629\u0005\u0098"+
		"\u0000\u0000\u0622\u0629\u0003\u0092I\u0000\u0623\u0629\u0005\u009c\u0000"+
		"\u0000\u0624\u0625\u0005\u0004\u0000\u0000\u0625\u0626\u0003\u00ceg\u0000"+
		"\u0626\u0627\u0005\u0005\u0000\u0000\u0627\u0629\u0001\u0000\u0000\u0000"+
		"\u0628\u061f\u0001\u0000\u0000\u0000\u0628\u0620\u0001\u0000\u0000\u0000"+
		"\u0628\u0621\u0001\u0000\u0000\u0000\u0628\u0622\u0001\u0000\u0000\u0000"+
		"\u0628\u0623\u0001\u0000\u0000\u0000\u0628\u0624\u0001\u0000\u0000\u0000"+
		"\u0629\u00cf\u0001\u0000\u0000\u0000\u00d4\u00d2\u00d4\u00dc\u00e1\u00e8"+
		"\u00ed\u00f3\u00fb\u00fd\u011d\u0124\u012c\u012f\u0138\u013c\u0144\u0148"+
		"\u014a\u014f\u0151\u0157\u015a\u0162\u0165\u0168\u016c\u0172\u0177\u0182"+
		"\u0187\u018b\u0191\u0196\u019f\u01a6\u01ac\u01b0\u01b4\u01ba\u01bf\u01c6"+
		"\u01d1\u01d4\u01d6\u01dc\u01e2\u01e6\u01ed\u01f3\u01f9\u01ff\u0204\u0210"+
		"\u0215\u0220\u0225\u0228\u022e\u0231\u0237\u023a\u023d\u0241\u0249\u024e"+
		"\u0256\u025b\u0263\u0268\u0270\u0275\u027a\u0282\u0286\u0289\u028c\u029f"+
		"\u02a5\u02ae\u02b3\u02c0\u02c6\u02cc\u02d5\u02dc\u02e0\u02e2\u02e6\u02ed"+
		"\u02ef\u02f3\u02f6\u02fc\u0300\u0303\u0306\u030e\u0312\u0315\u0319\u031d"+
		"\u0320\u0323\u0330\u0333\u033c\u0340\u034d\u035b\u035f\u0362\u036f\u037d"+
		"\u0381\u0384\u0387\u038d\u0392\u0398\u03a4\u03a8\u03ad\u03b1\u03b4\u03c6"+
		"\u03cb\u03d0\u03da\u03e1\u03e8\u03f6\u03fa\u0407\u041b\u0420\u0435\u0439"+
		"\u043f\u0445\u0448\u044c\u0452\u0454\u0456\u0461\u0466\u0472\u0476\u047a"+
		"\u047e\u0485\u0487\u048f\u0496\u0499\u049d\u04a2\u04aa\u04bd\u04c3\u04c7"+
		"\u04ce\u04d4\u04dc\u04e1\u04e4\u04e9\u04f2\u04f7\u0504\u0508\u050f\u0519"+
		"\u051c\u051e\u0523\u0527\u052a\u0531\u0536\u053a\u053d\u0543\u0546\u0548"+
		"\u0551\u0555\u0559\u055d\u056a\u056f\u0573\u0577\u057a\u057d\u058a\u058d"+
		"\u0594\u0597\u05a4\u05ac\u05d6\u05e1\u05ec\u05ef\u05fd\u0600\u060e\u0612"+
		"\u0617\u061b\u0628";
	public static final ATN _ATN =
		new ATNDeserializer().deserialize(_serializedATN.toCharArray());
	static {
		_decisionToDFA = new DFA[_ATN.getNumberOfDecisions()];
		for (int i = 0; i < _ATN.getNumberOfDecisions(); i++) {
			_decisionToDFA[i] = new DFA(_ATN.getDecisionState(i), i);
		}
	}
}