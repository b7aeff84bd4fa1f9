// Generated from FunctionContext.g4 by ANTLR 4.13.2
package app.utils.parser.tree;
import org.antlr.v4.runtime.atn.*;
import org.antlr.v4.runtime.dfa.DFA;
import org.antlr.v4.runtime.*;
import org.antlr.v4.runtime.misc.*;
import org.antlr.v4.runtime.tree.*;
import java.util.List;
import java.util.Iterator;
import java.util.ArrayList;

@SuppressWarnings({"all", "warnings", "unchecked", "unused", "cast", "CheckReturnValue", "this-escape"})
public class FunctionContext extends LookaheadParserBase {
	static { RuntimeMetaData.checkVersion("4.13.2", RuntimeMetaData.VERSION); }

	protected static final DFA[] _decisionToDFA;
	protected static final PredictionContextCache _sharedContextCache =
		new PredictionContextCache();
	public static final int
		HashBangLine=1, MultiLineComment=2, SingleLineComment=3, RegularExpressionLiteral=4, 
		OpenBracket=5, CloseBracket=6, OpenParen=7, CloseParen=8, OpenBrace=9, 
		TemplateCloseBrace=10, CloseBrace=11, SemiColon=12, Comma=13, Assign=14, 
		QuestionMark=15, Colon=16, Ellipsis=17, Dot=18, PlusPlus=19, MinusMinus=20, 
		Plus=21, Minus=22, BitNot=23, Not=24, Multiply=25, Divide=26, Modulus=27, 
		Power=28, NullCoalesce=29, Hashtag=30, RightShiftArithmetic=31, LeftShiftArithmetic=32, 
		RightShiftLogical=33, LessThan=34, MoreThan=35, LessThanEquals=36, GreaterThanEquals=37, 
		Equals_=38, NotEquals=39, IdentityEquals=40, IdentityNotEquals=41, BitAnd=42, 
		BitXOr=43, BitOr=44, And=45, Or=46, MultiplyAssign=47, DivideAssign=48, 
		ModulusAssign=49, PlusAssign=50, MinusAssign=51, LeftShiftArithmeticAssign=52, 
		RightShiftArithmeticAssign=53, RightShiftLogicalAssign=54, BitAndAssign=55, 
		BitXorAssign=56, BitOrAssign=57, PowerAssign=58, ARROW=59, NullLiteral=60, 
		BooleanLiteral=61, DecimalLiteral=62, HexIntegerLiteral=63, OctalIntegerLiteral=64, 
		OctalIntegerLiteral2=65, BinaryIntegerLiteral=66, BigHexIntegerLiteral=67, 
		BigOctalIntegerLiteral=68, BigBinaryIntegerLiteral=69, BigDecimalIntegerLiteral=70, 
		Break=71, Do=72, Instanceof=73, Typeof=74, Case=75, Else=76, New=77, Var=78, 
		Catch=79, Finally=80, Return=81, Void=82, Continue=83, For=84, Switch=85, 
		While=86, Debugger=87, Function_=88, This=89, With=90, Default=91, If=92, 
		Throw=93, Delete=94, In=95, Try=96, As=97, From=98, Use=99, Help=100, 
		Show=101, UseTarget=102, Databases=103, Dbs=104, Collections=105, Users=106, 
		Profile=107, Logs=108, Roles=109, Log=110, Class=111, Enum=112, Extends=113, 
		Super=114, Const=115, Export=116, Import=117, Async=118, Await=119, Implements=120, 
		StrictLet=121, NonStrictLet=122, Private=123, Public=124, Interface=125, 
		Package=126, Protected=127, Static=128, Yield=129, Identifier=130, StringLiteral=131, 
		BackTick=132, WhiteSpaces=133, LineTerminator=134, HtmlComment=135, CDataComment=136, 
		UnexpectedCharacter=137, TemplateStringStartExpression=138, TemplateStringAtom=139;
	public static final int
		RULE_program = 0, RULE_sourceElement = 1, RULE_statement = 2, RULE_block = 3, 
		RULE_statementList = 4, RULE_importStatement = 5, RULE_importFromBlock = 6, 
		RULE_moduleItems = 7, RULE_importDefault = 8, RULE_importNamespace = 9, 
		RULE_importFrom = 10, RULE_aliasName = 11, RULE_exportStatement = 12, 
		RULE_exportFromBlock = 13, RULE_declaration = 14, RULE_variableStatement = 15, 
		RULE_variableDeclarationList = 16, RULE_variableDeclaration = 17, RULE_emptyStatement = 18, 
		RULE_expressionStatement = 19, RULE_ifStatement = 20, RULE_iterationStatement = 21, 
		RULE_varModifier = 22, RULE_continueStatement = 23, RULE_breakStatement = 24, 
		RULE_returnStatement = 25, RULE_yieldStatement = 26, RULE_withStatement = 27, 
		RULE_switchStatement = 28, RULE_caseBlock = 29, RULE_caseClauses = 30, 
		RULE_caseClause = 31, RULE_defaultClause = 32, RULE_labelledStatement = 33, 
		RULE_throwStatement = 34, RULE_tryStatement = 35, RULE_catchProduction = 36, 
		RULE_finallyProduction = 37, RULE_keywordCommand = 38, RULE_commandArgument = 39, 
		RULE_target = 40, RULE_targetCommandStatement = 41, RULE_operandCommandStatement = 42, 
		RULE_keywordCommandStatement = 43, RULE_debuggerStatement = 44, RULE_functionDeclaration = 45, 
		RULE_classDeclaration = 46, RULE_classTail = 47, RULE_classElement = 48, 
		RULE_methodDefinition = 49, RULE_formalParameterList = 50, RULE_formalParameterArg = 51, 
		RULE_lastFormalParameterArg = 52, RULE_functionBody = 53, RULE_sourceElements = 54, 
		RULE_arrayLiteral = 55, RULE_elementList = 56, RULE_arrayElement = 57, 
		RULE_propertyAssignment = 58, RULE_propertyName = 59, RULE_arguments = 60, 
		RULE_argument = 61, RULE_expressionSequence = 62, RULE_singleExpression = 63, 
		RULE_assignable = 64, RULE_objectLiteral = 65, RULE_anonymousFunction = 66, 
		RULE_arrowFunctionParameters = 67, RULE_arrowFunctionBody = 68, RULE_assignmentOperator = 69, 
		RULE_literal = 70, RULE_templateStringLiteral = 71, RULE_templateStringAtom = 72, 
		RULE_numericLiteral = 73, RULE_bigintLiteral = 74, RULE_getter = 75, RULE_setter = 76, 
		RULE_identifierName = 77, RULE_identifier = 78, RULE_reservedWord = 79, 
		RULE_keyword = 80, RULE_let_ = 81, RULE_eos = 82;
	private static String[] makeRuleNames() {
		return new String[] {
			"program", "sourceElement", "statement", "block", "statementList", "importStatement", 
			"importFromBlock", "moduleItems", "importDefault", "importNamespace", 
			"importFrom", "aliasName", "exportStatement", "exportFromBlock", "declaration", 
			"variableStatement", "variableDeclarationList", "variableDeclaration", 
			"emptyStatement", "expressionStatement", "ifStatement", "iterationStatement", 
			"varModifier", "continueStatement", "breakStatement", "returnStatement", 
			"yieldStatement", "withStatement", "switchStatement", "caseBlock", "caseClauses", 
			"caseClause", "defaultClause", "labelledStatement", "throwStatement", 
			"tryStatement", "catchProduction", "finallyProduction", "keywordCommand", 
			"commandArgument", "target", "targetCommandStatement", "operandCommandStatement", 
			"keywordCommandStatement", "debuggerStatement", "functionDeclaration", 
			"classDeclaration", "classTail", "classElement", "methodDefinition", 
			"formalParameterList", "formalParameterArg", "lastFormalParameterArg", 
			"functionBody", "sourceElements", "arrayLiteral", "elementList", "arrayElement", 
			"propertyAssignment", "propertyName", "arguments", "argument", "expressionSequence", 
			"singleExpression", "assignable", "objectLiteral", "anonymousFunction", 
			"arrowFunctionParameters", "arrowFunctionBody", "assignmentOperator", 
			"literal", "templateStringLiteral", "templateStringAtom", "numericLiteral", 
			"bigintLiteral", "getter", "setter", "identifierName", "identifier", 
			"reservedWord", "keyword", "let_", "eos"
		};
	}
	public static final String[] ruleNames = makeRuleNames();

	private static String[] makeLiteralNames() {
		return new String[] {
			null, null, null, null, null, "'['", "']'", "'('", "')'", "'{'", null, 
			"'}'", "';'", "','", "'='", "'?'", "':'", "'...'", "'.'", "'++'", "'--'", 
			"'+'", "'-'", "'~'", "'!'", "'*'", "'/'", "'%'", "'**'", "'??'", "'#'", 
			"'>>'", "'<<'", "'>>>'", "'<'", "'>'", "'<='", "'>='", "'=='", "'!='", 
			"'==='", "'!=='", "'&'", "'^'", "'|'", "'&&'", "'||'", "'*='", "'/='", 
			"'%='", "'+='", "'-='", "'<<='", "'>>='", "'>>>='", "'&='", "'^='", "'|='", 
			"'**='", "'=>'", "'null'", null, null, null, null, null, null, null, 
			null, null, null, "'break'", "'do'", "'instanceof'", "'typeof'", "'case'", 
			"'else'", "'new'", "'var'", "'catch'", "'finally'", "'return'", "'void'", 
			"'continue'", "'for'", "'switch'", "'while'", "'debugger'", "'function'", 
			"'this'", "'with'", "'default'", "'if'", "'throw'", "'delete'", "'in'", 
			"'try'", "'as'", "'from'", "'use'", "'help'", "'show'", null, "'databases'", 
			"'dbs'", "'collections'", "'users'", "'profile'", "'logs'", "'roles'", 
			"'log'", "'class'", "'enum'", "'extends'", "'super'", "'const'", "'export'", 
			"'import'", "'async'", "'await'", "'implements'", null, null, "'private'", 
			"'public'", "'interface'", "'package'", "'protected'", "'static'", "'yield'", 
			null, null, null, null, null, null, null, null, "'${'"
		};
	}
	private static final String[] _LITERAL_NAMES = makeLiteralNames();
	private static String[] makeSymbolicNames() {
		return new String[] {
			null, "HashBangLine", "MultiLineComment", "SingleLineComment", "RegularExpressionLiteral", 
			"OpenBracket", "CloseBracket", "OpenParen", "CloseParen", "OpenBrace", 
			"TemplateCloseBrace", "CloseBrace", "SemiColon", "Comma", "Assign", "QuestionMark", 
			"Colon", "Ellipsis", "Dot", "PlusPlus", "MinusMinus", "Plus", "Minus", 
			"BitNot", "Not", "Multiply", "Divide", "Modulus", "Power", "NullCoalesce", 
			"Hashtag", "RightShiftArithmetic", "LeftShiftArithmetic", "RightShiftLogical", 
			"LessThan", "MoreThan", "LessThanEquals", "GreaterThanEquals", "Equals_", 
			"NotEquals", "IdentityEquals", "IdentityNotEquals", "BitAnd", "BitXOr", 
			"BitOr", "And", "Or", "MultiplyAssign", "DivideAssign", "ModulusAssign", 
			"PlusAssign", "MinusAssign", "LeftShiftArithmeticAssign", "RightShiftArithmeticAssign", 
			"RightShiftLogicalAssign", "BitAndAssign", "BitXorAssign", "BitOrAssign", 
			"PowerAssign", "ARROW", "NullLiteral", "BooleanLiteral", "DecimalLiteral", 
			"HexIntegerLiteral", "OctalIntegerLiteral", "OctalIntegerLiteral2", "BinaryIntegerLiteral", 
			"BigHexIntegerLiteral", "BigOctalIntegerLiteral", "BigBinaryIntegerLiteral", 
			"BigDecimalIntegerLiteral", "Break", "Do", "Instanceof", "Typeof", "Case", 
			"Else", "New", "Var", "Catch", "Finally", "Return", "Void", "Continue", 
			"For", "Switch", "While", "Debugger", "Function_", "This", "With", "Default", 
			"If", "Throw", "Delete", "In", "Try", "As", "From", "Use", "Help", "Show", 
			"UseTarget", "Databases", "Dbs", "Collections", "Users", "Profile", "Logs", 
			"Roles", "Log", "Class", "Enum", "Extends", "Super", "Const", "Export", 
			"Import", "Async", "Await", "Implements", "StrictLet", "NonStrictLet", 
			"Private", "Public", "Interface", "Package", "Protected", "Static", "Yield", 
			"Identifier", "StringLiteral", "BackTick", "WhiteSpaces", "LineTerminator", 
			"HtmlComment", "CDataComment", "UnexpectedCharacter", "TemplateStringStartExpression", 
			"TemplateStringAtom"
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
	public String getGrammarFileName() { return "FunctionContext.g4"; }

	@Override
	public String[] getRuleNames() { return ruleNames; }

	@Override
	public String getSerializedATN() { return _serializedATN; }

	@Override
	public ATN getATN() { return _ATN; }

	public FunctionContext(TokenStream input) {
		super(input);
		_interp = new ParserATNSimulator(this,_ATN,_decisionToDFA,_sharedContextCache);
	}

	public final ProgramContext program() throws RecognitionException {
		ProgramContext _localctx = new ProgramContext(_ctx, getState());
		enterRule(_localctx, 0, RULE_program);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(167);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,0,_ctx) ) {
			case 1:
				{
				setState(166);
				match(HashBangLine);
				}
				break;
			}
			setState(170);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,1,_ctx) ) {
			case 1:
				{
				setState(169);
				sourceElements();
				}
				break;
			}
			setState(172);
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



	public final SourceElementContext sourceElement() throws RecognitionException {
		SourceElementContext _localctx = new SourceElementContext(_ctx, getState());
		enterRule(_localctx, 2, RULE_sourceElement);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(174);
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
		enterRule(_localctx, 4, RULE_statement);
		try {
			setState(199);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,2,_ctx) ) {
			case 1:
				enterOuterAlt(_localctx, 1);
				{
				setState(176);
				block();
				}
				break;
			case 2:
				enterOuterAlt(_localctx, 2);
				{
				setState(177);
				variableStatement();
				}
				break;
			case 3:
				enterOuterAlt(_localctx, 3);
				{
				setState(178);
				importStatement();
				}
				break;
			case 4:
				enterOuterAlt(_localctx, 4);
				{
				setState(179);
				exportStatement();
				}
				break;
			case 5:
				enterOuterAlt(_localctx, 5);
				{
				setState(180);
				emptyStatement();
				}
				break;
			case 6:
				enterOuterAlt(_localctx, 6);
				{
				setState(181);
				classDeclaration();
				}
				break;
			case 7:
				enterOuterAlt(_localctx, 7);
				{
				setState(182);
				expressionStatement();
				}
				break;
			case 8:
				enterOuterAlt(_localctx, 8);
				{
				setState(183);
				ifStatement();
				}
				break;
			case 9:
				enterOuterAlt(_localctx, 9);
				{
				setState(184);
				iterationStatement();
				}
				break;
			case 10:
				enterOuterAlt(_localctx, 10);
				{
				setState(185);
				continueStatement();
				}
				break;
			case 11:
				enterOuterAlt(_localctx, 11);
				{
				setState(186);
				breakStatement();
				}
				break;
			case 12:
				enterOuterAlt(_localctx, 12);
				{
				setState(187);
				returnStatement();
				}
				break;
			case 13:
				enterOuterAlt(_localctx, 13);
				{
				setState(188);
				yieldStatement();
				}
				break;
			case 14:
				enterOuterAlt(_localctx, 14);
				{
				setState(189);
				withStatement();
				}
				break;
			case 15:
				enterOuterAlt(_localctx, 15);
				{
				setState(190);
				labelledStatement();
				}
				break;
			case 16:
				enterOuterAlt(_localctx, 16);
				{
				setState(191);
				switchStatement();
				}
				break;
			case 17:
				enterOuterAlt(_localctx, 17);
				{
				setState(192);
				throwStatement();
				}
				break;
			case 18:
				enterOuterAlt(_localctx, 18);
				{
				setState(193);
				tryStatement();
				}
				break;
			case 19:
				enterOuterAlt(_localctx, 19);
				{
				setState(194);
				targetCommandStatement();
				}
				break;
			case 20:
				enterOuterAlt(_localctx, 20);
				{
				setState(195);
				operandCommandStatement();
				}
				break;
			case 21:
				enterOuterAlt(_localctx, 21);
				{
				setState(196);
				keywordCommandStatement();
				}
				break;
			case 22:
				enterOuterAlt(_localctx, 22);
				{
				setState(197);
				debuggerStatement();
				}
				break;
			case 23:
				enterOuterAlt(_localctx, 23);
				{
				setState(198);
				functionDeclaration();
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



	public final BlockContext block() throws RecognitionException {
		BlockContext _localctx = new BlockContext(_ctx, getState());
		enterRule(_localctx, 6, RULE_block);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(201);
			match(OpenBrace);
			setState(203);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,3,_ctx) ) {
			case 1:
				{
				setState(202);
				statementList();
				}
				break;
			}
			setState(205);
			match(CloseBrace);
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



	public final StatementListContext statementList() throws RecognitionException {
		StatementListContext _localctx = new StatementListContext(_ctx, getState());
		enterRule(_localctx, 8, RULE_statementList);
		try {
			int _alt;
			enterOuterAlt(_localctx, 1);
			{
			setState(208); 
			_errHandler.sync(this);
			_alt = 1;
			do {
				switch (_alt) {
				case 1:
					{
					{
					setState(207);
					statement();
					}
					}
					break;
				default:
					throw new NoViableAltException(this);
				}
				setState(210); 
				_errHandler.sync(this);
				_alt = getInterpreter().adaptivePredict(_input,4,_ctx);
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



	public final ImportStatementContext importStatement() throws RecognitionException {
		ImportStatementContext _localctx = new ImportStatementContext(_ctx, getState());
		enterRule(_localctx, 10, RULE_importStatement);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(212);
			match(Import);
			setState(213);
			importFromBlock();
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



	public final ImportFromBlockContext importFromBlock() throws RecognitionException {
		ImportFromBlockContext _localctx = new ImportFromBlockContext(_ctx, getState());
		enterRule(_localctx, 12, RULE_importFromBlock);
		try {
			setState(227);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case OpenBrace:
			case Multiply:
			case NullLiteral:
			case BooleanLiteral:
			case Break:
			case Do:
			case Instanceof:
			case Typeof:
			case Case:
			case Else:
			case New:
			case Var:
			case Catch:
			case Finally:
			case Return:
			case Void:
			case Continue:
			case For:
			case Switch:
			case While:
			case Debugger:
			case Function_:
			case This:
			case With:
			case Default:
			case If:
			case Throw:
			case Delete:
			case In:
			case Try:
			case As:
			case From:
			case Class:
			case Enum:
			case Extends:
			case Super:
			case Const:
			case Export:
			case Import:
			case Async:
			case Await:
			case Implements:
			case StrictLet:
			case NonStrictLet:
			case Private:
			case Public:
			case Interface:
			case Package:
			case Protected:
			case Static:
			case Yield:
			case Identifier:
				enterOuterAlt(_localctx, 1);
				{
				setState(216);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,5,_ctx) ) {
				case 1:
					{
					setState(215);
					importDefault();
					}
					break;
				}
				setState(220);
				_errHandler.sync(this);
				switch (_input.LA(1)) {
				case Multiply:
				case NullLiteral:
				case BooleanLiteral:
				case Break:
				case Do:
				case Instanceof:
				case Typeof:
				case Case:
				case Else:
				case New:
				case Var:
				case Catch:
				case Finally:
				case Return:
				case Void:
				case Continue:
				case For:
				case Switch:
				case While:
				case Debugger:
				case Function_:
				case This:
				case With:
				case Default:
				case If:
				case Throw:
				case Delete:
				case In:
				case Try:
				case As:
				case From:
				case Class:
				case Enum:
				case Extends:
				case Super:
				case Const:
				case Export:
				case Import:
				case Async:
				case Await:
				case Implements:
				case StrictLet:
				case NonStrictLet:
				case Private:
				case Public:
				case Interface:
				case Package:
				case Protected:
				case Static:
				case Yield:
				case Identifier:
					{
					setState(218);
					importNamespace();
					}
					break;
				case OpenBrace:
					{
					setState(219);
					moduleItems();
					}
					break;
				default:
					throw new NoViableAltException(this);
				}
				setState(222);
				importFrom();
				setState(223);
				eos();
				}
				break;
			case StringLiteral:
				enterOuterAlt(_localctx, 2);
				{
				setState(225);
				match(StringLiteral);
				setState(226);
				eos();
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



	public final ModuleItemsContext moduleItems() throws RecognitionException {
		ModuleItemsContext _localctx = new ModuleItemsContext(_ctx, getState());
		enterRule(_localctx, 14, RULE_moduleItems);
		int _la;
		try {
			int _alt;
			enterOuterAlt(_localctx, 1);
			{
			setState(229);
			match(OpenBrace);
			setState(235);
			_errHandler.sync(this);
			_alt = getInterpreter().adaptivePredict(_input,8,_ctx);
			while ( _alt!=2 && _alt!=org.antlr.v4.runtime.atn.ATN.INVALID_ALT_NUMBER ) {
				if ( _alt==1 ) {
					{
					{
					setState(230);
					aliasName();
					setState(231);
					match(Comma);
					}
					} 
				}
				setState(237);
				_errHandler.sync(this);
				_alt = getInterpreter().adaptivePredict(_input,8,_ctx);
			}
			setState(242);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==NullLiteral || _la==BooleanLiteral || ((((_la - 71)) & ~0x3f) == 0 && ((1L << (_la - 71)) & 1152920405363654655L) != 0)) {
				{
				setState(238);
				aliasName();
				setState(240);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==Comma) {
					{
					setState(239);
					match(Comma);
					}
				}

				}
			}

			setState(244);
			match(CloseBrace);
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



	public final ImportDefaultContext importDefault() throws RecognitionException {
		ImportDefaultContext _localctx = new ImportDefaultContext(_ctx, getState());
		enterRule(_localctx, 16, RULE_importDefault);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(246);
			aliasName();
			setState(247);
			match(Comma);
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



	public final ImportNamespaceContext importNamespace() throws RecognitionException {
		ImportNamespaceContext _localctx = new ImportNamespaceContext(_ctx, getState());
		enterRule(_localctx, 18, RULE_importNamespace);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(251);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case Multiply:
				{
				setState(249);
				match(Multiply);
				}
				break;
			case NullLiteral:
			case BooleanLiteral:
			case Break:
			case Do:
			case Instanceof:
			case Typeof:
			case Case:
			case Else:
			case New:
			case Var:
			case Catch:
			case Finally:
			case Return:
			case Void:
			case Continue:
			case For:
			case Switch:
			case While:
			case Debugger:
			case Function_:
			case This:
			case With:
			case Default:
			case If:
			case Throw:
			case Delete:
			case In:
			case Try:
			case As:
			case From:
			case Class:
			case Enum:
			case Extends:
			case Super:
			case Const:
			case Export:
			case Import:
			case Async:
			case Await:
			case Implements:
			case StrictLet:
			case NonStrictLet:
			case Private:
			case Public:
			case Interface:
			case Package:
			case Protected:
			case Static:
			case Yield:
			case Identifier:
				{
				setState(250);
				identifierName();
				}
				break;
			default:
				throw new NoViableAltException(this);
			}
			setState(255);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==As) {
				{
				setState(253);
				match(As);
				setState(254);
				identifierName();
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



	public final ImportFromContext importFrom() throws RecognitionException {
		ImportFromContext _localctx = new ImportFromContext(_ctx, getState());
		enterRule(_localctx, 20, RULE_importFrom);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(257);
			match(From);
			setState(258);
			match(StringLiteral);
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



	public final AliasNameContext aliasName() throws RecognitionException {
		AliasNameContext _localctx = new AliasNameContext(_ctx, getState());
		enterRule(_localctx, 22, RULE_aliasName);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(260);
			identifierName();
			setState(263);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==As) {
				{
				setState(261);
				match(As);
				setState(262);
				identifierName();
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





	public final ExportStatementContext exportStatement() throws RecognitionException {
		ExportStatementContext _localctx = new ExportStatementContext(_ctx, getState());
		enterRule(_localctx, 24, RULE_exportStatement);
		try {
			setState(277);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,15,_ctx) ) {
			case 1:
				_localctx = new ExportDeclarationContext(_localctx);
				enterOuterAlt(_localctx, 1);
				{
				setState(265);
				match(Export);
				setState(268);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,14,_ctx) ) {
				case 1:
					{
					setState(266);
					exportFromBlock();
					}
					break;
				case 2:
					{
					setState(267);
					declaration();
					}
					break;
				}
				setState(270);
				eos();
				}
				break;
			case 2:
				_localctx = new ExportDefaultDeclarationContext(_localctx);
				enterOuterAlt(_localctx, 2);
				{
				setState(272);
				match(Export);
				setState(273);
				match(Default);
				setState(274);
				singleExpression(0);
				setState(275);
				eos();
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



	public final ExportFromBlockContext exportFromBlock() throws RecognitionException {
		ExportFromBlockContext _localctx = new ExportFromBlockContext(_ctx, getState());
		enterRule(_localctx, 26, RULE_exportFromBlock);
		try {
			setState(289);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case Multiply:
			case NullLiteral:
			case BooleanLiteral:
			case Break:
			case Do:
			case Instanceof:
			case Typeof:
			case Case:
			case Else:
			case New:
			case Var:
			case Catch:
			case Finally:
			case Return:
			case Void:
			case Continue:
			case For:
			case Switch:
			case While:
			case Debugger:
			case Function_:
			case This:
			case With:
			case Default:
			case If:
			case Throw:
			case Delete:
			case In:
			case Try:
			case As:
			case From:
			case Class:
			case Enum:
			case Extends:
			case Super:
			case Const:
			case Export:
			case Import:
			case Async:
			case Await:
			case Implements:
			case StrictLet:
			case NonStrictLet:
			case Private:
			case Public:
			case Interface:
			case Package:
			case Protected:
			case Static:
			case Yield:
			case Identifier:
				enterOuterAlt(_localctx, 1);
				{
				setState(279);
				importNamespace();
				setState(280);
				importFrom();
				setState(281);
				eos();
				}
				break;
			case OpenBrace:
				enterOuterAlt(_localctx, 2);
				{
				setState(283);
				moduleItems();
				setState(285);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,16,_ctx) ) {
				case 1:
					{
					setState(284);
					importFrom();
					}
					break;
				}
				setState(287);
				eos();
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



	public final DeclarationContext declaration() throws RecognitionException {
		DeclarationContext _localctx = new DeclarationContext(_ctx, getState());
		enterRule(_localctx, 28, RULE_declaration);
		try {
			setState(294);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case Var:
			case Const:
			case StrictLet:
			case NonStrictLet:
				enterOuterAlt(_localctx, 1);
				{
				setState(291);
				variableStatement();
				}
				break;
			case Class:
				enterOuterAlt(_localctx, 2);
				{
				setState(292);
				classDeclaration();
				}
				break;
			case Function_:
			case Async:
				enterOuterAlt(_localctx, 3);
				{
				setState(293);
				functionDeclaration();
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



	public final VariableStatementContext variableStatement() throws RecognitionException {
		VariableStatementContext _localctx = new VariableStatementContext(_ctx, getState());
		enterRule(_localctx, 30, RULE_variableStatement);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(296);
			variableDeclarationList();
			setState(297);
			eos();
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



	public final VariableDeclarationListContext variableDeclarationList() throws RecognitionException {
		VariableDeclarationListContext _localctx = new VariableDeclarationListContext(_ctx, getState());
		enterRule(_localctx, 32, RULE_variableDeclarationList);
		try {
			int _alt;
			enterOuterAlt(_localctx, 1);
			{
			setState(299);
			varModifier();
			setState(300);
			variableDeclaration();
			setState(305);
			_errHandler.sync(this);
			_alt = getInterpreter().adaptivePredict(_input,19,_ctx);
			while ( _alt!=2 && _alt!=org.antlr.v4.runtime.atn.ATN.INVALID_ALT_NUMBER ) {
				if ( _alt==1 ) {
					{
					{
					setState(301);
					match(Comma);
					setState(302);
					variableDeclaration();
					}
					} 
				}
				setState(307);
				_errHandler.sync(this);
				_alt = getInterpreter().adaptivePredict(_input,19,_ctx);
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



	public final VariableDeclarationContext variableDeclaration() throws RecognitionException {
		VariableDeclarationContext _localctx = new VariableDeclarationContext(_ctx, getState());
		enterRule(_localctx, 34, RULE_variableDeclaration);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(308);
			assignable();
			setState(311);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,20,_ctx) ) {
			case 1:
				{
				setState(309);
				match(Assign);
				setState(310);
				singleExpression(0);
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



	public final EmptyStatementContext emptyStatement() throws RecognitionException {
		EmptyStatementContext _localctx = new EmptyStatementContext(_ctx, getState());
		enterRule(_localctx, 36, RULE_emptyStatement);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(313);
			match(SemiColon);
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



	public final ExpressionStatementContext expressionStatement() throws RecognitionException {
		ExpressionStatementContext _localctx = new ExpressionStatementContext(_ctx, getState());
		enterRule(_localctx, 38, RULE_expressionStatement);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(315);
			if (!(this.isNextNotSeparator())) throw new FailedPredicateException(this, "this.isNextNotSeparator()");
			setState(316);
			expressionSequence();
			setState(317);
			eos();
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



	public final IfStatementContext ifStatement() throws RecognitionException {
		IfStatementContext _localctx = new IfStatementContext(_ctx, getState());
		enterRule(_localctx, 40, RULE_ifStatement);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(319);
			match(If);
			setState(320);
			match(OpenParen);
			setState(321);
			expressionSequence();
			setState(322);
			match(CloseParen);
			setState(323);
			statement();
			setState(326);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,21,_ctx) ) {
			case 1:
				{
				setState(324);
				match(Else);
				setState(325);
				statement();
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








	public final IterationStatementContext iterationStatement() throws RecognitionException {
		IterationStatementContext _localctx = new IterationStatementContext(_ctx, getState());
		enterRule(_localctx, 42, RULE_iterationStatement);
		int _la;
		try {
			setState(384);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,28,_ctx) ) {
			case 1:
				_localctx = new DoStatementContext(_localctx);
				enterOuterAlt(_localctx, 1);
				{
				setState(328);
				match(Do);
				setState(329);
				statement();
				setState(330);
				match(While);
				setState(331);
				match(OpenParen);
				setState(332);
				expressionSequence();
				setState(333);
				match(CloseParen);
				setState(334);
				eos();
				}
				break;
			case 2:
				_localctx = new WhileStatementContext(_localctx);
				enterOuterAlt(_localctx, 2);
				{
				setState(336);
				match(While);
				setState(337);
				match(OpenParen);
				setState(338);
				expressionSequence();
				setState(339);
				match(CloseParen);
				setState(340);
				statement();
				}
				break;
			case 3:
				_localctx = new ForStatementContext(_localctx);
				enterOuterAlt(_localctx, 3);
				{
				setState(342);
				match(For);
				setState(343);
				match(OpenParen);
				setState(346);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,22,_ctx) ) {
				case 1:
					{
					setState(344);
					expressionSequence();
					}
					break;
				case 2:
					{
					setState(345);
					variableDeclarationList();
					}
					break;
				}
				setState(348);
				match(SemiColon);
				setState(350);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if ((((_la) & ~0x3f) == 0 && ((1L << _la) & -1152921504573816144L) != 0) || ((((_la - 64)) & ~0x3f) == 0 && ((1L << (_la - 64)) & 352547409454441599L) != 0) || ((((_la - 129)) & ~0x3f) == 0 && ((1L << (_la - 129)) & 15L) != 0)) {
					{
					setState(349);
					expressionSequence();
					}
				}

				setState(352);
				match(SemiColon);
				setState(354);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if ((((_la) & ~0x3f) == 0 && ((1L << _la) & -1152921504573816144L) != 0) || ((((_la - 64)) & ~0x3f) == 0 && ((1L << (_la - 64)) & 352547409454441599L) != 0) || ((((_la - 129)) & ~0x3f) == 0 && ((1L << (_la - 129)) & 15L) != 0)) {
					{
					setState(353);
					expressionSequence();
					}
				}

				setState(356);
				match(CloseParen);
				setState(357);
				statement();
				}
				break;
			case 4:
				_localctx = new ForInStatementContext(_localctx);
				enterOuterAlt(_localctx, 4);
				{
				setState(358);
				match(For);
				setState(359);
				match(OpenParen);
				setState(362);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,25,_ctx) ) {
				case 1:
					{
					setState(360);
					singleExpression(0);
					}
					break;
				case 2:
					{
					setState(361);
					variableDeclarationList();
					}
					break;
				}
				setState(364);
				match(In);
				setState(365);
				expressionSequence();
				setState(366);
				match(CloseParen);
				setState(367);
				statement();
				}
				break;
			case 5:
				_localctx = new ForOfStatementContext(_localctx);
				enterOuterAlt(_localctx, 5);
				{
				setState(369);
				match(For);
				setState(371);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==Await) {
					{
					setState(370);
					match(Await);
					}
				}

				setState(373);
				match(OpenParen);
				setState(376);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,27,_ctx) ) {
				case 1:
					{
					setState(374);
					singleExpression(0);
					}
					break;
				case 2:
					{
					setState(375);
					variableDeclarationList();
					}
					break;
				}
				setState(378);
				identifier();
				setState(379);
				if (!(this.previousTokenIs("of"))) throw new FailedPredicateException(this, "this.previousTokenIs(\"of\")");
				setState(380);
				expressionSequence();
				setState(381);
				match(CloseParen);
				setState(382);
				statement();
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



	public final VarModifierContext varModifier() throws RecognitionException {
		VarModifierContext _localctx = new VarModifierContext(_ctx, getState());
		enterRule(_localctx, 44, RULE_varModifier);
		try {
			setState(389);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case Var:
				enterOuterAlt(_localctx, 1);
				{
				setState(386);
				match(Var);
				}
				break;
			case StrictLet:
			case NonStrictLet:
				enterOuterAlt(_localctx, 2);
				{
				setState(387);
				let_();
				}
				break;
			case Const:
				enterOuterAlt(_localctx, 3);
				{
				setState(388);
				match(Const);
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



	public final ContinueStatementContext continueStatement() throws RecognitionException {
		ContinueStatementContext _localctx = new ContinueStatementContext(_ctx, getState());
		enterRule(_localctx, 46, RULE_continueStatement);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(391);
			match(Continue);
			setState(394);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,30,_ctx) ) {
			case 1:
				{
				setState(392);
				if (!(this.isNotAfterLineTerminator())) throw new FailedPredicateException(this, "this.isNotAfterLineTerminator()");
				setState(393);
				identifier();
				}
				break;
			}
			setState(396);
			eos();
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



	public final BreakStatementContext breakStatement() throws RecognitionException {
		BreakStatementContext _localctx = new BreakStatementContext(_ctx, getState());
		enterRule(_localctx, 48, RULE_breakStatement);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(398);
			match(Break);
			setState(401);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,31,_ctx) ) {
			case 1:
				{
				setState(399);
				if (!(this.isNotAfterLineTerminator())) throw new FailedPredicateException(this, "this.isNotAfterLineTerminator()");
				setState(400);
				identifier();
				}
				break;
			}
			setState(403);
			eos();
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



	public final ReturnStatementContext returnStatement() throws RecognitionException {
		ReturnStatementContext _localctx = new ReturnStatementContext(_ctx, getState());
		enterRule(_localctx, 50, RULE_returnStatement);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(405);
			match(Return);
			setState(408);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,32,_ctx) ) {
			case 1:
				{
				setState(406);
				if (!(this.isNotAfterLineTerminator())) throw new FailedPredicateException(this, "this.isNotAfterLineTerminator()");
				setState(407);
				expressionSequence();
				}
				break;
			}
			setState(410);
			eos();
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



	public final YieldStatementContext yieldStatement() throws RecognitionException {
		YieldStatementContext _localctx = new YieldStatementContext(_ctx, getState());
		enterRule(_localctx, 52, RULE_yieldStatement);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(412);
			match(Yield);
			setState(415);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,33,_ctx) ) {
			case 1:
				{
				setState(413);
				if (!(this.isNotAfterLineTerminator())) throw new FailedPredicateException(this, "this.isNotAfterLineTerminator()");
				setState(414);
				expressionSequence();
				}
				break;
			}
			setState(417);
			eos();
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



	public final WithStatementContext withStatement() throws RecognitionException {
		WithStatementContext _localctx = new WithStatementContext(_ctx, getState());
		enterRule(_localctx, 54, RULE_withStatement);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(419);
			match(With);
			setState(420);
			match(OpenParen);
			setState(421);
			expressionSequence();
			setState(422);
			match(CloseParen);
			setState(423);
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



	public final SwitchStatementContext switchStatement() throws RecognitionException {
		SwitchStatementContext _localctx = new SwitchStatementContext(_ctx, getState());
		enterRule(_localctx, 56, RULE_switchStatement);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(425);
			match(Switch);
			setState(426);
			match(OpenParen);
			setState(427);
			expressionSequence();
			setState(428);
			match(CloseParen);
			setState(429);
			caseBlock();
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



	public final CaseBlockContext caseBlock() throws RecognitionException {
		CaseBlockContext _localctx = new CaseBlockContext(_ctx, getState());
		enterRule(_localctx, 58, RULE_caseBlock);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(431);
			match(OpenBrace);
			setState(433);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==Case) {
				{
				setState(432);
				caseClauses();
				}
			}

			setState(439);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==Default) {
				{
				setState(435);
				defaultClause();
				setState(437);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==Case) {
					{
					setState(436);
					caseClauses();
					}
				}

				}
			}

			setState(441);
			match(CloseBrace);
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



	public final CaseClausesContext caseClauses() throws RecognitionException {
		CaseClausesContext _localctx = new CaseClausesContext(_ctx, getState());
		enterRule(_localctx, 60, RULE_caseClauses);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(444); 
			_errHandler.sync(this);
			_la = _input.LA(1);
			do {
				{
				{
				setState(443);
				caseClause();
				}
				}
				setState(446); 
				_errHandler.sync(this);
				_la = _input.LA(1);
			} while ( _la==Case );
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



	public final CaseClauseContext caseClause() throws RecognitionException {
		CaseClauseContext _localctx = new CaseClauseContext(_ctx, getState());
		enterRule(_localctx, 62, RULE_caseClause);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(448);
			match(Case);
			setState(449);
			expressionSequence();
			setState(450);
			match(Colon);
			setState(452);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,38,_ctx) ) {
			case 1:
				{
				setState(451);
				statementList();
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



	public final DefaultClauseContext defaultClause() throws RecognitionException {
		DefaultClauseContext _localctx = new DefaultClauseContext(_ctx, getState());
		enterRule(_localctx, 64, RULE_defaultClause);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(454);
			match(Default);
			setState(455);
			match(Colon);
			setState(457);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,39,_ctx) ) {
			case 1:
				{
				setState(456);
				statementList();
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



	public final LabelledStatementContext labelledStatement() throws RecognitionException {
		LabelledStatementContext _localctx = new LabelledStatementContext(_ctx, getState());
		enterRule(_localctx, 66, RULE_labelledStatement);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(459);
			identifier();
			setState(460);
			match(Colon);
			setState(461);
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



	public final ThrowStatementContext throwStatement() throws RecognitionException {
		ThrowStatementContext _localctx = new ThrowStatementContext(_ctx, getState());
		enterRule(_localctx, 68, RULE_throwStatement);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(463);
			match(Throw);
			setState(464);
			if (!(this.isNotAfterLineTerminator())) throw new FailedPredicateException(this, "this.isNotAfterLineTerminator()");
			setState(465);
			expressionSequence();
			setState(466);
			eos();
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



	public final TryStatementContext tryStatement() throws RecognitionException {
		TryStatementContext _localctx = new TryStatementContext(_ctx, getState());
		enterRule(_localctx, 70, RULE_tryStatement);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(468);
			match(Try);
			setState(469);
			block();
			setState(475);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case Catch:
				{
				setState(470);
				catchProduction();
				setState(472);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,40,_ctx) ) {
				case 1:
					{
					setState(471);
					finallyProduction();
					}
					break;
				}
				}
				break;
			case Finally:
				{
				setState(474);
				finallyProduction();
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



	public final CatchProductionContext catchProduction() throws RecognitionException {
		CatchProductionContext _localctx = new CatchProductionContext(_ctx, getState());
		enterRule(_localctx, 72, RULE_catchProduction);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(477);
			match(Catch);
			setState(483);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==OpenParen) {
				{
				setState(478);
				match(OpenParen);
				setState(480);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==OpenBracket || _la==OpenBrace || ((((_la - 118)) & ~0x3f) == 0 && ((1L << (_la - 118)) & 4113L) != 0)) {
					{
					setState(479);
					assignable();
					}
				}

				setState(482);
				match(CloseParen);
				}
			}

			setState(485);
			block();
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



	public final FinallyProductionContext finallyProduction() throws RecognitionException {
		FinallyProductionContext _localctx = new FinallyProductionContext(_ctx, getState());
		enterRule(_localctx, 74, RULE_finallyProduction);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(487);
			match(Finally);
			setState(488);
			block();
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



	public final KeywordCommandContext keywordCommand() throws RecognitionException {
		KeywordCommandContext _localctx = new KeywordCommandContext(_ctx, getState());
		enterRule(_localctx, 76, RULE_keywordCommand);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(490);
			match(Log);
			setState(492);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,44,_ctx) ) {
			case 1:
				{
				setState(491);
				identifierName();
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



	public final CommandArgumentContext commandArgument() throws RecognitionException {
		CommandArgumentContext _localctx = new CommandArgumentContext(_ctx, getState());
		enterRule(_localctx, 78, RULE_commandArgument);
		try {
			setState(502);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case Databases:
				enterOuterAlt(_localctx, 1);
				{
				setState(494);
				match(Databases);
				}
				break;
			case Dbs:
				enterOuterAlt(_localctx, 2);
				{
				setState(495);
				match(Dbs);
				}
				break;
			case Collections:
				enterOuterAlt(_localctx, 3);
				{
				setState(496);
				match(Collections);
				}
				break;
			case Users:
				enterOuterAlt(_localctx, 4);
				{
				setState(497);
				match(Users);
				}
				break;
			case Profile:
				enterOuterAlt(_localctx, 5);
				{
				setState(498);
				match(Profile);
				}
				break;
			case Logs:
				enterOuterAlt(_localctx, 6);
				{
				setState(499);
				match(Logs);
				}
				break;
			case Roles:
				enterOuterAlt(_localctx, 7);
				{
				setState(500);
				match(Roles);
				}
				break;
			case Log:
				enterOuterAlt(_localctx, 8);
				{
				setState(501);
				keywordCommand();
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



	public final TargetContext target() throws RecognitionException {
		TargetContext _localctx = new TargetContext(_ctx, getState());
		enterRule(_localctx, 80, RULE_target);
		try {
			setState(507);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case UseTarget:
				enterOuterAlt(_localctx, 1);
				{
				setState(504);
				match(UseTarget);
				}
				break;
			case NullLiteral:
			case BooleanLiteral:
			case Break:
			case Do:
			case Instanceof:
			case Typeof:
			case Case:
			case Else:
			case New:
			case Var:
			case Catch:
			case Finally:
			case Return:
			case Void:
			case Continue:
			case For:
			case Switch:
			case While:
			case Debugger:
			case Function_:
			case This:
			case With:
			case Default:
			case If:
			case Throw:
			case Delete:
			case In:
			case Try:
			case As:
			case From:
			case Class:
			case Enum:
			case Extends:
			case Super:
			case Const:
			case Export:
			case Import:
			case Async:
			case Await:
			case Implements:
			case StrictLet:
			case NonStrictLet:
			case Private:
			case Public:
			case Interface:
			case Package:
			case Protected:
			case Static:
			case Yield:
			case Identifier:
				enterOuterAlt(_localctx, 2);
				{
				setState(505);
				identifierName();
				}
				break;
			case DecimalLiteral:
			case HexIntegerLiteral:
			case OctalIntegerLiteral:
			case OctalIntegerLiteral2:
			case BinaryIntegerLiteral:
				enterOuterAlt(_localctx, 3);
				{
				setState(506);
				numericLiteral();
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



	public final TargetCommandStatementContext targetCommandStatement() throws RecognitionException {
		TargetCommandStatementContext _localctx = new TargetCommandStatementContext(_ctx, getState());
		enterRule(_localctx, 82, RULE_targetCommandStatement);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(509);
			match(Use);
			setState(510);
			target();
			setState(511);
			eos();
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



	public final OperandCommandStatementContext operandCommandStatement() throws RecognitionException {
		OperandCommandStatementContext _localctx = new OperandCommandStatementContext(_ctx, getState());
		enterRule(_localctx, 84, RULE_operandCommandStatement);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(513);
			match(Help);
			setState(515);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,47,_ctx) ) {
			case 1:
				{
				setState(514);
				identifierName();
				}
				break;
			}
			setState(517);
			eos();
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



	public final KeywordCommandStatementContext keywordCommandStatement() throws RecognitionException {
		KeywordCommandStatementContext _localctx = new KeywordCommandStatementContext(_ctx, getState());
		enterRule(_localctx, 86, RULE_keywordCommandStatement);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(519);
			match(Show);
			setState(520);
			commandArgument();
			setState(521);
			eos();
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



	public final DebuggerStatementContext debuggerStatement() throws RecognitionException {
		DebuggerStatementContext _localctx = new DebuggerStatementContext(_ctx, getState());
		enterRule(_localctx, 88, RULE_debuggerStatement);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(523);
			match(Debugger);
			setState(524);
			eos();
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



	public final FunctionDeclarationContext functionDeclaration() throws RecognitionException {
		FunctionDeclarationContext _localctx = new FunctionDeclarationContext(_ctx, getState());
		enterRule(_localctx, 90, RULE_functionDeclaration);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(527);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==Async) {
				{
				setState(526);
				match(Async);
				}
			}

			setState(529);
			match(Function_);
			setState(531);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==Multiply) {
				{
				setState(530);
				match(Multiply);
				}
			}

			setState(533);
			identifier();
			setState(534);
			match(OpenParen);
			setState(536);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if ((((_la) & ~0x3f) == 0 && ((1L << _la) & 131616L) != 0) || ((((_la - 118)) & ~0x3f) == 0 && ((1L << (_la - 118)) & 4113L) != 0)) {
				{
				setState(535);
				formalParameterList();
				}
			}

			setState(538);
			match(CloseParen);
			setState(539);
			functionBody();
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



	public final ClassDeclarationContext classDeclaration() throws RecognitionException {
		ClassDeclarationContext _localctx = new ClassDeclarationContext(_ctx, getState());
		enterRule(_localctx, 92, RULE_classDeclaration);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(541);
			match(Class);
			setState(542);
			identifier();
			setState(543);
			classTail();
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



	public final ClassTailContext classTail() throws RecognitionException {
		ClassTailContext _localctx = new ClassTailContext(_ctx, getState());
		enterRule(_localctx, 94, RULE_classTail);
		int _la;
		try {
			int _alt;
			enterOuterAlt(_localctx, 1);
			{
			setState(547);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==Extends) {
				{
				setState(545);
				match(Extends);
				setState(546);
				singleExpression(0);
				}
			}

			setState(549);
			match(OpenBrace);
			setState(553);
			_errHandler.sync(this);
			_alt = getInterpreter().adaptivePredict(_input,52,_ctx);
			while ( _alt!=2 && _alt!=org.antlr.v4.runtime.atn.ATN.INVALID_ALT_NUMBER ) {
				if ( _alt==1 ) {
					{
					{
					setState(550);
					classElement();
					}
					} 
				}
				setState(555);
				_errHandler.sync(this);
				_alt = getInterpreter().adaptivePredict(_input,52,_ctx);
			}
			setState(556);
			match(CloseBrace);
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



	public final ClassElementContext classElement() throws RecognitionException {
		ClassElementContext _localctx = new ClassElementContext(_ctx, getState());
		enterRule(_localctx, 96, RULE_classElement);
		int _la;
		try {
			int _alt;
			setState(583);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,57,_ctx) ) {
			case 1:
				enterOuterAlt(_localctx, 1);
				{
				setState(564);
				_errHandler.sync(this);
				_alt = getInterpreter().adaptivePredict(_input,54,_ctx);
				while ( _alt!=2 && _alt!=org.antlr.v4.runtime.atn.ATN.INVALID_ALT_NUMBER ) {
					if ( _alt==1 ) {
						{
						setState(562);
						_errHandler.sync(this);
						switch ( getInterpreter().adaptivePredict(_input,53,_ctx) ) {
						case 1:
							{
							setState(558);
							match(Static);
							}
							break;
						case 2:
							{
							setState(559);
							if (!(this.nextTokenIs("static"))) throw new FailedPredicateException(this, "this.nextTokenIs(\"static\")");
							setState(560);
							identifier();
							}
							break;
						case 3:
							{
							setState(561);
							match(Async);
							}
							break;
						}
						} 
					}
					setState(566);
					_errHandler.sync(this);
					_alt = getInterpreter().adaptivePredict(_input,54,_ctx);
				}
				setState(573);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,55,_ctx) ) {
				case 1:
					{
					setState(567);
					methodDefinition();
					}
					break;
				case 2:
					{
					setState(568);
					assignable();
					setState(569);
					match(Assign);
					setState(570);
					objectLiteral();
					setState(571);
					match(SemiColon);
					}
					break;
				}
				}
				break;
			case 2:
				enterOuterAlt(_localctx, 2);
				{
				setState(575);
				emptyStatement();
				}
				break;
			case 3:
				enterOuterAlt(_localctx, 3);
				{
				setState(577);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==Hashtag) {
					{
					setState(576);
					match(Hashtag);
					}
				}

				setState(579);
				propertyName();
				setState(580);
				match(Assign);
				setState(581);
				singleExpression(0);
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



	public final MethodDefinitionContext methodDefinition() throws RecognitionException {
		MethodDefinitionContext _localctx = new MethodDefinitionContext(_ctx, getState());
		enterRule(_localctx, 98, RULE_methodDefinition);
		int _la;
		try {
			setState(624);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,66,_ctx) ) {
			case 1:
				enterOuterAlt(_localctx, 1);
				{
				setState(586);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==Multiply) {
					{
					setState(585);
					match(Multiply);
					}
				}

				setState(589);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==Hashtag) {
					{
					setState(588);
					match(Hashtag);
					}
				}

				setState(591);
				propertyName();
				setState(592);
				match(OpenParen);
				setState(594);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if ((((_la) & ~0x3f) == 0 && ((1L << _la) & 131616L) != 0) || ((((_la - 118)) & ~0x3f) == 0 && ((1L << (_la - 118)) & 4113L) != 0)) {
					{
					setState(593);
					formalParameterList();
					}
				}

				setState(596);
				match(CloseParen);
				setState(597);
				functionBody();
				}
				break;
			case 2:
				enterOuterAlt(_localctx, 2);
				{
				setState(600);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,61,_ctx) ) {
				case 1:
					{
					setState(599);
					match(Multiply);
					}
					break;
				}
				setState(603);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,62,_ctx) ) {
				case 1:
					{
					setState(602);
					match(Hashtag);
					}
					break;
				}
				setState(605);
				getter();
				setState(606);
				match(OpenParen);
				setState(607);
				match(CloseParen);
				setState(608);
				functionBody();
				}
				break;
			case 3:
				enterOuterAlt(_localctx, 3);
				{
				setState(611);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,63,_ctx) ) {
				case 1:
					{
					setState(610);
					match(Multiply);
					}
					break;
				}
				setState(614);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,64,_ctx) ) {
				case 1:
					{
					setState(613);
					match(Hashtag);
					}
					break;
				}
				setState(616);
				setter();
				setState(617);
				match(OpenParen);
				setState(619);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if ((((_la) & ~0x3f) == 0 && ((1L << _la) & 131616L) != 0) || ((((_la - 118)) & ~0x3f) == 0 && ((1L << (_la - 118)) & 4113L) != 0)) {
					{
					setState(618);
					formalParameterList();
					}
				}

				setState(621);
				match(CloseParen);
				setState(622);
				functionBody();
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



	public final FormalParameterListContext formalParameterList() throws RecognitionException {
		FormalParameterListContext _localctx = new FormalParameterListContext(_ctx, getState());
		enterRule(_localctx, 100, RULE_formalParameterList);
		int _la;
		try {
			int _alt;
			setState(639);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case OpenBracket:
			case OpenBrace:
			case Async:
			case NonStrictLet:
			case Identifier:
				enterOuterAlt(_localctx, 1);
				{
				setState(626);
				formalParameterArg();
				setState(631);
				_errHandler.sync(this);
				_alt = getInterpreter().adaptivePredict(_input,67,_ctx);
				while ( _alt!=2 && _alt!=org.antlr.v4.runtime.atn.ATN.INVALID_ALT_NUMBER ) {
					if ( _alt==1 ) {
						{
						{
						setState(627);
						match(Comma);
						setState(628);
						formalParameterArg();
						}
						} 
					}
					setState(633);
					_errHandler.sync(this);
					_alt = getInterpreter().adaptivePredict(_input,67,_ctx);
				}
				setState(636);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==Comma) {
					{
					setState(634);
					match(Comma);
					setState(635);
					lastFormalParameterArg();
					}
				}

				}
				break;
			case Ellipsis:
				enterOuterAlt(_localctx, 2);
				{
				setState(638);
				lastFormalParameterArg();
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



	public final FormalParameterArgContext formalParameterArg() throws RecognitionException {
		FormalParameterArgContext _localctx = new FormalParameterArgContext(_ctx, getState());
		enterRule(_localctx, 102, RULE_formalParameterArg);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(641);
			assignable();
			setState(644);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==Assign) {
				{
				setState(642);
				match(Assign);
				setState(643);
				singleExpression(0);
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



	public final LastFormalParameterArgContext lastFormalParameterArg() throws RecognitionException {
		LastFormalParameterArgContext _localctx = new LastFormalParameterArgContext(_ctx, getState());
		enterRule(_localctx, 104, RULE_lastFormalParameterArg);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(646);
			match(Ellipsis);
			setState(647);
			singleExpression(0);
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



	public final FunctionBodyContext functionBody() throws RecognitionException {
		FunctionBodyContext _localctx = new FunctionBodyContext(_ctx, getState());
		enterRule(_localctx, 106, RULE_functionBody);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(649);
			match(OpenBrace);
			setState(651);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,71,_ctx) ) {
			case 1:
				{
				setState(650);
				sourceElements();
				}
				break;
			}
			setState(653);
			match(CloseBrace);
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



	public final SourceElementsContext sourceElements() throws RecognitionException {
		SourceElementsContext _localctx = new SourceElementsContext(_ctx, getState());
		enterRule(_localctx, 108, RULE_sourceElements);
		try {
			int _alt;
			enterOuterAlt(_localctx, 1);
			{
			setState(656); 
			_errHandler.sync(this);
			_alt = 1;
			do {
				switch (_alt) {
				case 1:
					{
					{
					setState(655);
					sourceElement();
					}
					}
					break;
				default:
					throw new NoViableAltException(this);
				}
				setState(658); 
				_errHandler.sync(this);
				_alt = getInterpreter().adaptivePredict(_input,72,_ctx);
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



	public final ArrayLiteralContext arrayLiteral() throws RecognitionException {
		ArrayLiteralContext _localctx = new ArrayLiteralContext(_ctx, getState());
		enterRule(_localctx, 110, RULE_arrayLiteral);
		try {
			enterOuterAlt(_localctx, 1);
			{
			{
			setState(660);
			match(OpenBracket);
			setState(661);
			elementList();
			setState(662);
			match(CloseBracket);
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



	public final ElementListContext elementList() throws RecognitionException {
		ElementListContext _localctx = new ElementListContext(_ctx, getState());
		enterRule(_localctx, 112, RULE_elementList);
		int _la;
		try {
			int _alt;
			enterOuterAlt(_localctx, 1);
			{
			setState(667);
			_errHandler.sync(this);
			_alt = getInterpreter().adaptivePredict(_input,73,_ctx);
			while ( _alt!=2 && _alt!=org.antlr.v4.runtime.atn.ATN.INVALID_ALT_NUMBER ) {
				if ( _alt==1 ) {
					{
					{
					setState(664);
					match(Comma);
					}
					} 
				}
				setState(669);
				_errHandler.sync(this);
				_alt = getInterpreter().adaptivePredict(_input,73,_ctx);
			}
			setState(671);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if ((((_la) & ~0x3f) == 0 && ((1L << _la) & -1152921504573685072L) != 0) || ((((_la - 64)) & ~0x3f) == 0 && ((1L << (_la - 64)) & 352547409454441599L) != 0) || ((((_la - 129)) & ~0x3f) == 0 && ((1L << (_la - 129)) & 15L) != 0)) {
				{
				setState(670);
				arrayElement();
				}
			}

			setState(681);
			_errHandler.sync(this);
			_alt = getInterpreter().adaptivePredict(_input,76,_ctx);
			while ( _alt!=2 && _alt!=org.antlr.v4.runtime.atn.ATN.INVALID_ALT_NUMBER ) {
				if ( _alt==1 ) {
					{
					{
					setState(674); 
					_errHandler.sync(this);
					_la = _input.LA(1);
					do {
						{
						{
						setState(673);
						match(Comma);
						}
						}
						setState(676); 
						_errHandler.sync(this);
						_la = _input.LA(1);
					} while ( _la==Comma );
					setState(678);
					arrayElement();
					}
					} 
				}
				setState(683);
				_errHandler.sync(this);
				_alt = getInterpreter().adaptivePredict(_input,76,_ctx);
			}
			setState(687);
			_errHandler.sync(this);
			_la = _input.LA(1);
			while (_la==Comma) {
				{
				{
				setState(684);
				match(Comma);
				}
				}
				setState(689);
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



	public final ArrayElementContext arrayElement() throws RecognitionException {
		ArrayElementContext _localctx = new ArrayElementContext(_ctx, getState());
		enterRule(_localctx, 114, RULE_arrayElement);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(691);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==Ellipsis) {
				{
				setState(690);
				match(Ellipsis);
				}
			}

			setState(693);
			singleExpression(0);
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










	public final PropertyAssignmentContext propertyAssignment() throws RecognitionException {
		PropertyAssignmentContext _localctx = new PropertyAssignmentContext(_ctx, getState());
		enterRule(_localctx, 116, RULE_propertyAssignment);
		int _la;
		try {
			setState(739);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,83,_ctx) ) {
			case 1:
				_localctx = new PropertyExpressionAssignmentContext(_localctx);
				enterOuterAlt(_localctx, 1);
				{
				setState(695);
				propertyName();
				setState(696);
				match(Colon);
				setState(697);
				singleExpression(0);
				}
				break;
			case 2:
				_localctx = new PrefixedPropertyAssignmentContext(_localctx);
				enterOuterAlt(_localctx, 2);
				{
				setState(699);
				propertyName();
				setState(700);
				match(Colon);
				setState(701);
				match(Hashtag);
				setState(702);
				identifier();
				}
				break;
			case 3:
				_localctx = new ComputedPropertyExpressionAssignmentContext(_localctx);
				enterOuterAlt(_localctx, 3);
				{
				setState(704);
				match(OpenBracket);
				setState(705);
				singleExpression(0);
				setState(706);
				match(CloseBracket);
				setState(707);
				match(Colon);
				setState(708);
				singleExpression(0);
				}
				break;
			case 4:
				_localctx = new FunctionPropertyContext(_localctx);
				enterOuterAlt(_localctx, 4);
				{
				setState(711);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,79,_ctx) ) {
				case 1:
					{
					setState(710);
					match(Async);
					}
					break;
				}
				setState(714);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==Multiply) {
					{
					setState(713);
					match(Multiply);
					}
				}

				setState(716);
				propertyName();
				setState(717);
				match(OpenParen);
				setState(719);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if ((((_la) & ~0x3f) == 0 && ((1L << _la) & 131616L) != 0) || ((((_la - 118)) & ~0x3f) == 0 && ((1L << (_la - 118)) & 4113L) != 0)) {
					{
					setState(718);
					formalParameterList();
					}
				}

				setState(721);
				match(CloseParen);
				setState(722);
				functionBody();
				}
				break;
			case 5:
				_localctx = new PropertyGetterContext(_localctx);
				enterOuterAlt(_localctx, 5);
				{
				setState(724);
				getter();
				setState(725);
				match(OpenParen);
				setState(726);
				match(CloseParen);
				setState(727);
				functionBody();
				}
				break;
			case 6:
				_localctx = new PropertySetterContext(_localctx);
				enterOuterAlt(_localctx, 6);
				{
				setState(729);
				setter();
				setState(730);
				match(OpenParen);
				setState(731);
				formalParameterArg();
				setState(732);
				match(CloseParen);
				setState(733);
				functionBody();
				}
				break;
			case 7:
				_localctx = new PropertyShorthandContext(_localctx);
				enterOuterAlt(_localctx, 7);
				{
				setState(736);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==Ellipsis) {
					{
					setState(735);
					match(Ellipsis);
					}
				}

				setState(738);
				singleExpression(0);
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



	public final PropertyNameContext propertyName() throws RecognitionException {
		PropertyNameContext _localctx = new PropertyNameContext(_ctx, getState());
		enterRule(_localctx, 118, RULE_propertyName);
		try {
			setState(748);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case NullLiteral:
			case BooleanLiteral:
			case Break:
			case Do:
			case Instanceof:
			case Typeof:
			case Case:
			case Else:
			case New:
			case Var:
			case Catch:
			case Finally:
			case Return:
			case Void:
			case Continue:
			case For:
			case Switch:
			case While:
			case Debugger:
			case Function_:
			case This:
			case With:
			case Default:
			case If:
			case Throw:
			case Delete:
			case In:
			case Try:
			case As:
			case From:
			case Class:
			case Enum:
			case Extends:
			case Super:
			case Const:
			case Export:
			case Import:
			case Async:
			case Await:
			case Implements:
			case StrictLet:
			case NonStrictLet:
			case Private:
			case Public:
			case Interface:
			case Package:
			case Protected:
			case Static:
			case Yield:
			case Identifier:
				enterOuterAlt(_localctx, 1);
				{
				setState(741);
				identifierName();
				}
				break;
			case StringLiteral:
				enterOuterAlt(_localctx, 2);
				{
				setState(742);
				match(StringLiteral);
				}
				break;
			case DecimalLiteral:
			case HexIntegerLiteral:
			case OctalIntegerLiteral:
			case OctalIntegerLiteral2:
			case BinaryIntegerLiteral:
				enterOuterAlt(_localctx, 3);
				{
				setState(743);
				numericLiteral();
				}
				break;
			case OpenBracket:
				enterOuterAlt(_localctx, 4);
				{
				setState(744);
				match(OpenBracket);
				setState(745);
				singleExpression(0);
				setState(746);
				match(CloseBracket);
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



	public final ArgumentsContext arguments() throws RecognitionException {
		ArgumentsContext _localctx = new ArgumentsContext(_ctx, getState());
		enterRule(_localctx, 120, RULE_arguments);
		int _la;
		try {
			int _alt;
			enterOuterAlt(_localctx, 1);
			{
			setState(750);
			match(OpenParen);
			setState(762);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if ((((_la) & ~0x3f) == 0 && ((1L << _la) & -1152921504573685072L) != 0) || ((((_la - 64)) & ~0x3f) == 0 && ((1L << (_la - 64)) & 352547409454441599L) != 0) || ((((_la - 129)) & ~0x3f) == 0 && ((1L << (_la - 129)) & 15L) != 0)) {
				{
				setState(751);
				argument();
				setState(756);
				_errHandler.sync(this);
				_alt = getInterpreter().adaptivePredict(_input,85,_ctx);
				while ( _alt!=2 && _alt!=org.antlr.v4.runtime.atn.ATN.INVALID_ALT_NUMBER ) {
					if ( _alt==1 ) {
						{
						{
						setState(752);
						match(Comma);
						setState(753);
						argument();
						}
						} 
					}
					setState(758);
					_errHandler.sync(this);
					_alt = getInterpreter().adaptivePredict(_input,85,_ctx);
				}
				setState(760);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==Comma) {
					{
					setState(759);
					match(Comma);
					}
				}

				}
			}

			setState(764);
			match(CloseParen);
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



	public final ArgumentContext argument() throws RecognitionException {
		ArgumentContext _localctx = new ArgumentContext(_ctx, getState());
		enterRule(_localctx, 122, RULE_argument);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(767);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==Ellipsis) {
				{
				setState(766);
				match(Ellipsis);
				}
			}

			setState(771);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,89,_ctx) ) {
			case 1:
				{
				setState(769);
				singleExpression(0);
				}
				break;
			case 2:
				{
				setState(770);
				identifier();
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



	public final ExpressionSequenceContext expressionSequence() throws RecognitionException {
		ExpressionSequenceContext _localctx = new ExpressionSequenceContext(_ctx, getState());
		enterRule(_localctx, 124, RULE_expressionSequence);
		try {
			int _alt;
			enterOuterAlt(_localctx, 1);
			{
			setState(773);
			singleExpression(0);
			setState(778);
			_errHandler.sync(this);
			_alt = getInterpreter().adaptivePredict(_input,90,_ctx);
			while ( _alt!=2 && _alt!=org.antlr.v4.runtime.atn.ATN.INVALID_ALT_NUMBER ) {
				if ( _alt==1 ) {
					{
					{
					setState(774);
					match(Comma);
					setState(775);
					singleExpression(0);
					}
					} 
				}
				setState(780);
				_errHandler.sync(this);
				_alt = getInterpreter().adaptivePredict(_input,90,_ctx);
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

















































	public final SingleExpressionContext singleExpression() throws RecognitionException {
		return singleExpression(0);
	}

	private SingleExpressionContext singleExpression(int _p) throws RecognitionException {
		ParserRuleContext _parentctx = _ctx;
		int _parentState = getState();
		SingleExpressionContext _localctx = new SingleExpressionContext(_ctx, _parentState);
		SingleExpressionContext _prevctx = _localctx;
		int _startState = 126;
		enterRecursionRule(_localctx, 126, RULE_singleExpression, _p);
		int _la;
		try {
			int _alt;
			enterOuterAlt(_localctx, 1);
			{
			setState(832);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,93,_ctx) ) {
			case 1:
				{
				_localctx = new FunctionExpressionContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;

				setState(782);
				anonymousFunction();
				}
				break;
			case 2:
				{
				_localctx = new ClassExpressionContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(783);
				match(Class);
				setState(785);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (((((_la - 118)) & ~0x3f) == 0 && ((1L << (_la - 118)) & 4113L) != 0)) {
					{
					setState(784);
					identifier();
					}
				}

				setState(787);
				classTail();
				}
				break;
			case 3:
				{
				_localctx = new NewExpressionContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(788);
				match(New);
				setState(789);
				singleExpression(0);
				setState(791);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,92,_ctx) ) {
				case 1:
					{
					setState(790);
					arguments();
					}
					break;
				}
				}
				break;
			case 4:
				{
				_localctx = new MetaExpressionContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(793);
				match(New);
				setState(794);
				match(Dot);
				setState(795);
				identifier();
				}
				break;
			case 5:
				{
				_localctx = new DeleteExpressionContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(796);
				match(Delete);
				setState(797);
				singleExpression(37);
				}
				break;
			case 6:
				{
				_localctx = new VoidExpressionContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(798);
				match(Void);
				setState(799);
				singleExpression(36);
				}
				break;
			case 7:
				{
				_localctx = new TypeofExpressionContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(800);
				match(Typeof);
				setState(801);
				singleExpression(35);
				}
				break;
			case 8:
				{
				_localctx = new PreIncrementExpressionContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(802);
				match(PlusPlus);
				setState(803);
				singleExpression(34);
				}
				break;
			case 9:
				{
				_localctx = new PreDecreaseExpressionContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(804);
				match(MinusMinus);
				setState(805);
				singleExpression(33);
				}
				break;
			case 10:
				{
				_localctx = new UnaryPlusExpressionContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(806);
				match(Plus);
				setState(807);
				singleExpression(32);
				}
				break;
			case 11:
				{
				_localctx = new UnaryMinusExpressionContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(808);
				match(Minus);
				setState(809);
				singleExpression(31);
				}
				break;
			case 12:
				{
				_localctx = new BitNotExpressionContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(810);
				match(BitNot);
				setState(811);
				singleExpression(30);
				}
				break;
			case 13:
				{
				_localctx = new NotExpressionContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(812);
				match(Not);
				setState(813);
				singleExpression(29);
				}
				break;
			case 14:
				{
				_localctx = new AwaitExpressionContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(814);
				match(Await);
				setState(815);
				singleExpression(28);
				}
				break;
			case 15:
				{
				_localctx = new ImportExpressionContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(816);
				match(Import);
				setState(817);
				match(OpenParen);
				setState(818);
				singleExpression(0);
				setState(819);
				match(CloseParen);
				}
				break;
			case 16:
				{
				_localctx = new YieldExpressionContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(821);
				yieldStatement();
				}
				break;
			case 17:
				{
				_localctx = new ThisExpressionContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(822);
				match(This);
				}
				break;
			case 18:
				{
				_localctx = new IdentifierExpressionContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(823);
				identifier();
				}
				break;
			case 19:
				{
				_localctx = new SuperExpressionContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(824);
				match(Super);
				}
				break;
			case 20:
				{
				_localctx = new LiteralExpressionContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(825);
				literal();
				}
				break;
			case 21:
				{
				_localctx = new ArrayLiteralExpressionContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(826);
				arrayLiteral();
				}
				break;
			case 22:
				{
				_localctx = new ObjectLiteralExpressionContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(827);
				objectLiteral();
				}
				break;
			case 23:
				{
				_localctx = new ParenthesizedExpressionContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(828);
				match(OpenParen);
				setState(829);
				expressionSequence();
				setState(830);
				match(CloseParen);
				}
				break;
			}
			_ctx.stop = _input.LT(-1);
			setState(915);
			_errHandler.sync(this);
			_alt = getInterpreter().adaptivePredict(_input,97,_ctx);
			while ( _alt!=2 && _alt!=org.antlr.v4.runtime.atn.ATN.INVALID_ALT_NUMBER ) {
				if ( _alt==1 ) {
					if ( _parseListeners!=null ) triggerExitRuleEvent();
					_prevctx = _localctx;
					{
					setState(913);
					_errHandler.sync(this);
					switch ( getInterpreter().adaptivePredict(_input,96,_ctx) ) {
					case 1:
						{
						_localctx = new PowerExpressionContext(new SingleExpressionContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_singleExpression);
						setState(834);
						if (!(precpred(_ctx, 27))) throw new FailedPredicateException(this, "precpred(_ctx, 27)");
						setState(835);
						match(Power);
						setState(836);
						singleExpression(27);
						}
						break;
					case 2:
						{
						_localctx = new MultiplicativeExpressionContext(new SingleExpressionContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_singleExpression);
						setState(837);
						if (!(precpred(_ctx, 26))) throw new FailedPredicateException(this, "precpred(_ctx, 26)");
						setState(838);
						_la = _input.LA(1);
						if ( !((((_la) & ~0x3f) == 0 && ((1L << _la) & 234881024L) != 0)) ) {
						_errHandler.recoverInline(this);
						}
						else {
							if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
							_errHandler.reportMatch(this);
							consume();
						}
						setState(839);
						singleExpression(27);
						}
						break;
					case 3:
						{
						_localctx = new AdditiveExpressionContext(new SingleExpressionContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_singleExpression);
						setState(840);
						if (!(precpred(_ctx, 25))) throw new FailedPredicateException(this, "precpred(_ctx, 25)");
						setState(841);
						_la = _input.LA(1);
						if ( !(_la==Plus || _la==Minus) ) {
						_errHandler.recoverInline(this);
						}
						else {
							if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
							_errHandler.reportMatch(this);
							consume();
						}
						setState(842);
						singleExpression(26);
						}
						break;
					case 4:
						{
						_localctx = new CoalesceExpressionContext(new SingleExpressionContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_singleExpression);
						setState(843);
						if (!(precpred(_ctx, 24))) throw new FailedPredicateException(this, "precpred(_ctx, 24)");
						setState(844);
						match(NullCoalesce);
						setState(845);
						singleExpression(25);
						}
						break;
					case 5:
						{
						_localctx = new BitShiftExpressionContext(new SingleExpressionContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_singleExpression);
						setState(846);
						if (!(precpred(_ctx, 23))) throw new FailedPredicateException(this, "precpred(_ctx, 23)");
						setState(847);
						_la = _input.LA(1);
						if ( !((((_la) & ~0x3f) == 0 && ((1L << _la) & 15032385536L) != 0)) ) {
						_errHandler.recoverInline(this);
						}
						else {
							if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
							_errHandler.reportMatch(this);
							consume();
						}
						setState(848);
						singleExpression(24);
						}
						break;
					case 6:
						{
						_localctx = new RelationalExpressionContext(new SingleExpressionContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_singleExpression);
						setState(849);
						if (!(precpred(_ctx, 22))) throw new FailedPredicateException(this, "precpred(_ctx, 22)");
						setState(850);
						_la = _input.LA(1);
						if ( !((((_la) & ~0x3f) == 0 && ((1L << _la) & 257698037760L) != 0)) ) {
						_errHandler.recoverInline(this);
						}
						else {
							if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
							_errHandler.reportMatch(this);
							consume();
						}
						setState(851);
						singleExpression(23);
						}
						break;
					case 7:
						{
						_localctx = new InstanceofExpressionContext(new SingleExpressionContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_singleExpression);
						setState(852);
						if (!(precpred(_ctx, 21))) throw new FailedPredicateException(this, "precpred(_ctx, 21)");
						setState(853);
						match(Instanceof);
						setState(854);
						singleExpression(22);
						}
						break;
					case 8:
						{
						_localctx = new InExpressionContext(new SingleExpressionContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_singleExpression);
						setState(855);
						if (!(precpred(_ctx, 20))) throw new FailedPredicateException(this, "precpred(_ctx, 20)");
						setState(856);
						match(In);
						setState(857);
						singleExpression(21);
						}
						break;
					case 9:
						{
						_localctx = new EqualityExpressionContext(new SingleExpressionContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_singleExpression);
						setState(858);
						if (!(precpred(_ctx, 19))) throw new FailedPredicateException(this, "precpred(_ctx, 19)");
						setState(859);
						_la = _input.LA(1);
						if ( !((((_la) & ~0x3f) == 0 && ((1L << _la) & 4123168604160L) != 0)) ) {
						_errHandler.recoverInline(this);
						}
						else {
							if ( _input.LA(1)==Token.EOF ) matchedEOF = true;
							_errHandler.reportMatch(this);
							consume();
						}
						setState(860);
						singleExpression(20);
						}
						break;
					case 10:
						{
						_localctx = new BitAndExpressionContext(new SingleExpressionContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_singleExpression);
						setState(861);
						if (!(precpred(_ctx, 18))) throw new FailedPredicateException(this, "precpred(_ctx, 18)");
						setState(862);
						match(BitAnd);
						setState(863);
						singleExpression(19);
						}
						break;
					case 11:
						{
						_localctx = new BitXOrExpressionContext(new SingleExpressionContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_singleExpression);
						setState(864);
						if (!(precpred(_ctx, 17))) throw new FailedPredicateException(this, "precpred(_ctx, 17)");
						setState(865);
						match(BitXOr);
						setState(866);
						singleExpression(18);
						}
						break;
					case 12:
						{
						_localctx = new BitOrExpressionContext(new SingleExpressionContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_singleExpression);
						setState(867);
						if (!(precpred(_ctx, 16))) throw new FailedPredicateException(this, "precpred(_ctx, 16)");
						setState(868);
						match(BitOr);
						setState(869);
						singleExpression(17);
						}
						break;
					case 13:
						{
						_localctx = new LogicalAndExpressionContext(new SingleExpressionContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_singleExpression);
						setState(870);
						if (!(precpred(_ctx, 15))) throw new FailedPredicateException(this, "precpred(_ctx, 15)");
						setState(871);
						match(And);
						setState(872);
						singleExpression(16);
						}
						break;
					case 14:
						{
						_localctx = new LogicalOrExpressionContext(new SingleExpressionContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_singleExpression);
						setState(873);
						if (!(precpred(_ctx, 14))) throw new FailedPredicateException(this, "precpred(_ctx, 14)");
						setState(874);
						match(Or);
						setState(875);
						singleExpression(15);
						}
						break;
					case 15:
						{
						_localctx = new TernaryExpressionContext(new SingleExpressionContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_singleExpression);
						setState(876);
						if (!(precpred(_ctx, 13))) throw new FailedPredicateException(this, "precpred(_ctx, 13)");
						setState(877);
						match(QuestionMark);
						setState(878);
						singleExpression(0);
						setState(879);
						match(Colon);
						setState(880);
						singleExpression(14);
						}
						break;
					case 16:
						{
						_localctx = new AssignmentExpressionContext(new SingleExpressionContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_singleExpression);
						setState(882);
						if (!(precpred(_ctx, 12))) throw new FailedPredicateException(this, "precpred(_ctx, 12)");
						setState(883);
						match(Assign);
						setState(884);
						singleExpression(12);
						}
						break;
					case 17:
						{
						_localctx = new AssignmentOperatorExpressionContext(new SingleExpressionContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_singleExpression);
						setState(885);
						if (!(precpred(_ctx, 11))) throw new FailedPredicateException(this, "precpred(_ctx, 11)");
						setState(886);
						assignmentOperator();
						setState(887);
						singleExpression(11);
						}
						break;
					case 18:
						{
						_localctx = new MemberIndexExpressionContext(new SingleExpressionContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_singleExpression);
						setState(889);
						if (!(precpred(_ctx, 44))) throw new FailedPredicateException(this, "precpred(_ctx, 44)");
						setState(890);
						match(OpenBracket);
						setState(891);
						expressionSequence();
						setState(892);
						match(CloseBracket);
						}
						break;
					case 19:
						{
						_localctx = new MemberDotExpressionContext(new SingleExpressionContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_singleExpression);
						setState(894);
						if (!(precpred(_ctx, 43))) throw new FailedPredicateException(this, "precpred(_ctx, 43)");
						setState(896);
						_errHandler.sync(this);
						_la = _input.LA(1);
						if (_la==QuestionMark) {
							{
							setState(895);
							match(QuestionMark);
							}
						}

						setState(898);
						match(Dot);
						setState(900);
						_errHandler.sync(this);
						_la = _input.LA(1);
						if (_la==Hashtag) {
							{
							setState(899);
							match(Hashtag);
							}
						}

						setState(902);
						identifierName();
						}
						break;
					case 20:
						{
						_localctx = new ArgumentsExpressionContext(new SingleExpressionContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_singleExpression);
						setState(903);
						if (!(precpred(_ctx, 42))) throw new FailedPredicateException(this, "precpred(_ctx, 42)");
						setState(904);
						arguments();
						}
						break;
					case 21:
						{
						_localctx = new PostIncrementExpressionContext(new SingleExpressionContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_singleExpression);
						setState(905);
						if (!(precpred(_ctx, 39))) throw new FailedPredicateException(this, "precpred(_ctx, 39)");
						setState(906);
						if (!(this.isNotAfterLineTerminator())) throw new FailedPredicateException(this, "this.isNotAfterLineTerminator()");
						setState(907);
						match(PlusPlus);
						}
						break;
					case 22:
						{
						_localctx = new PostDecreaseExpressionContext(new SingleExpressionContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_singleExpression);
						setState(908);
						if (!(precpred(_ctx, 38))) throw new FailedPredicateException(this, "precpred(_ctx, 38)");
						setState(909);
						if (!(this.isNotAfterLineTerminator())) throw new FailedPredicateException(this, "this.isNotAfterLineTerminator()");
						setState(910);
						match(MinusMinus);
						}
						break;
					case 23:
						{
						_localctx = new TemplateStringExpressionContext(new SingleExpressionContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_singleExpression);
						setState(911);
						if (!(precpred(_ctx, 9))) throw new FailedPredicateException(this, "precpred(_ctx, 9)");
						setState(912);
						templateStringLiteral();
						}
						break;
					}
					} 
				}
				setState(917);
				_errHandler.sync(this);
				_alt = getInterpreter().adaptivePredict(_input,97,_ctx);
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



	public final AssignableContext assignable() throws RecognitionException {
		AssignableContext _localctx = new AssignableContext(_ctx, getState());
		enterRule(_localctx, 128, RULE_assignable);
		try {
			setState(921);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case Async:
			case NonStrictLet:
			case Identifier:
				enterOuterAlt(_localctx, 1);
				{
				setState(918);
				identifier();
				}
				break;
			case OpenBracket:
				enterOuterAlt(_localctx, 2);
				{
				setState(919);
				arrayLiteral();
				}
				break;
			case OpenBrace:
				enterOuterAlt(_localctx, 3);
				{
				setState(920);
				objectLiteral();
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



	public final ObjectLiteralContext objectLiteral() throws RecognitionException {
		ObjectLiteralContext _localctx = new ObjectLiteralContext(_ctx, getState());
		enterRule(_localctx, 130, RULE_objectLiteral);
		int _la;
		try {
			int _alt;
			enterOuterAlt(_localctx, 1);
			{
			setState(923);
			match(OpenBrace);
			setState(932);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,100,_ctx) ) {
			case 1:
				{
				setState(924);
				propertyAssignment();
				setState(929);
				_errHandler.sync(this);
				_alt = getInterpreter().adaptivePredict(_input,99,_ctx);
				while ( _alt!=2 && _alt!=org.antlr.v4.runtime.atn.ATN.INVALID_ALT_NUMBER ) {
					if ( _alt==1 ) {
						{
						{
						setState(925);
						match(Comma);
						setState(926);
						propertyAssignment();
						}
						} 
					}
					setState(931);
					_errHandler.sync(this);
					_alt = getInterpreter().adaptivePredict(_input,99,_ctx);
				}
				}
				break;
			}
			setState(935);
			_errHandler.sync(this);
			_la = _input.LA(1);
			if (_la==Comma) {
				{
				setState(934);
				match(Comma);
				}
			}

			setState(937);
			match(CloseBrace);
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






	public final AnonymousFunctionContext anonymousFunction() throws RecognitionException {
		AnonymousFunctionContext _localctx = new AnonymousFunctionContext(_ctx, getState());
		enterRule(_localctx, 132, RULE_anonymousFunction);
		int _la;
		try {
			setState(960);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,106,_ctx) ) {
			case 1:
				_localctx = new FunctionDeclContext(_localctx);
				enterOuterAlt(_localctx, 1);
				{
				setState(939);
				functionDeclaration();
				}
				break;
			case 2:
				_localctx = new AnonymousFunctionDeclContext(_localctx);
				enterOuterAlt(_localctx, 2);
				{
				setState(941);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==Async) {
					{
					setState(940);
					match(Async);
					}
				}

				setState(943);
				match(Function_);
				setState(945);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if (_la==Multiply) {
					{
					setState(944);
					match(Multiply);
					}
				}

				setState(947);
				match(OpenParen);
				setState(949);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if ((((_la) & ~0x3f) == 0 && ((1L << _la) & 131616L) != 0) || ((((_la - 118)) & ~0x3f) == 0 && ((1L << (_la - 118)) & 4113L) != 0)) {
					{
					setState(948);
					formalParameterList();
					}
				}

				setState(951);
				match(CloseParen);
				setState(952);
				functionBody();
				}
				break;
			case 3:
				_localctx = new ArrowFunctionContext(_localctx);
				enterOuterAlt(_localctx, 3);
				{
				setState(954);
				_errHandler.sync(this);
				switch ( getInterpreter().adaptivePredict(_input,105,_ctx) ) {
				case 1:
					{
					setState(953);
					match(Async);
					}
					break;
				}
				setState(956);
				arrowFunctionParameters();
				setState(957);
				match(ARROW);
				setState(958);
				arrowFunctionBody();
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



	public final ArrowFunctionParametersContext arrowFunctionParameters() throws RecognitionException {
		ArrowFunctionParametersContext _localctx = new ArrowFunctionParametersContext(_ctx, getState());
		enterRule(_localctx, 134, RULE_arrowFunctionParameters);
		int _la;
		try {
			setState(968);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case Async:
			case NonStrictLet:
			case Identifier:
				enterOuterAlt(_localctx, 1);
				{
				setState(962);
				identifier();
				}
				break;
			case OpenParen:
				enterOuterAlt(_localctx, 2);
				{
				setState(963);
				match(OpenParen);
				setState(965);
				_errHandler.sync(this);
				_la = _input.LA(1);
				if ((((_la) & ~0x3f) == 0 && ((1L << _la) & 131616L) != 0) || ((((_la - 118)) & ~0x3f) == 0 && ((1L << (_la - 118)) & 4113L) != 0)) {
					{
					setState(964);
					formalParameterList();
					}
				}

				setState(967);
				match(CloseParen);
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



	public final ArrowFunctionBodyContext arrowFunctionBody() throws RecognitionException {
		ArrowFunctionBodyContext _localctx = new ArrowFunctionBodyContext(_ctx, getState());
		enterRule(_localctx, 136, RULE_arrowFunctionBody);
		try {
			setState(972);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,109,_ctx) ) {
			case 1:
				enterOuterAlt(_localctx, 1);
				{
				setState(970);
				singleExpression(0);
				}
				break;
			case 2:
				enterOuterAlt(_localctx, 2);
				{
				setState(971);
				functionBody();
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



	public final AssignmentOperatorContext assignmentOperator() throws RecognitionException {
		AssignmentOperatorContext _localctx = new AssignmentOperatorContext(_ctx, getState());
		enterRule(_localctx, 138, RULE_assignmentOperator);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(974);
			_la = _input.LA(1);
			if ( !((((_la) & ~0x3f) == 0 && ((1L << _la) & 576320014815068160L) != 0)) ) {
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



	public final LiteralContext literal() throws RecognitionException {
		LiteralContext _localctx = new LiteralContext(_ctx, getState());
		enterRule(_localctx, 140, RULE_literal);
		try {
			setState(983);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case NullLiteral:
				enterOuterAlt(_localctx, 1);
				{
				setState(976);
				match(NullLiteral);
				}
				break;
			case BooleanLiteral:
				enterOuterAlt(_localctx, 2);
				{
				setState(977);
				match(BooleanLiteral);
				}
				break;
			case StringLiteral:
				enterOuterAlt(_localctx, 3);
				{
				setState(978);
				match(StringLiteral);
				}
				break;
			case BackTick:
				enterOuterAlt(_localctx, 4);
				{
				setState(979);
				templateStringLiteral();
				}
				break;
			case RegularExpressionLiteral:
				enterOuterAlt(_localctx, 5);
				{
				setState(980);
				match(RegularExpressionLiteral);
				}
				break;
			case DecimalLiteral:
			case HexIntegerLiteral:
			case OctalIntegerLiteral:
			case OctalIntegerLiteral2:
			case BinaryIntegerLiteral:
				enterOuterAlt(_localctx, 6);
				{
				setState(981);
				numericLiteral();
				}
				break;
			case BigHexIntegerLiteral:
			case BigOctalIntegerLiteral:
			case BigBinaryIntegerLiteral:
			case BigDecimalIntegerLiteral:
				enterOuterAlt(_localctx, 7);
				{
				setState(982);
				bigintLiteral();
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



	public final TemplateStringLiteralContext templateStringLiteral() throws RecognitionException {
		TemplateStringLiteralContext _localctx = new TemplateStringLiteralContext(_ctx, getState());
		enterRule(_localctx, 142, RULE_templateStringLiteral);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(985);
			match(BackTick);
			setState(989);
			_errHandler.sync(this);
			_la = _input.LA(1);
			while (_la==TemplateStringStartExpression || _la==TemplateStringAtom) {
				{
				{
				setState(986);
				templateStringAtom();
				}
				}
				setState(991);
				_errHandler.sync(this);
				_la = _input.LA(1);
			}
			setState(992);
			match(BackTick);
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



	public final TemplateStringAtomContext templateStringAtom() throws RecognitionException {
		TemplateStringAtomContext _localctx = new TemplateStringAtomContext(_ctx, getState());
		enterRule(_localctx, 144, RULE_templateStringAtom);
		try {
			setState(999);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case TemplateStringAtom:
				enterOuterAlt(_localctx, 1);
				{
				setState(994);
				match(TemplateStringAtom);
				}
				break;
			case TemplateStringStartExpression:
				enterOuterAlt(_localctx, 2);
				{
				setState(995);
				match(TemplateStringStartExpression);
				setState(996);
				singleExpression(0);
				setState(997);
				match(TemplateCloseBrace);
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



	public final NumericLiteralContext numericLiteral() throws RecognitionException {
		NumericLiteralContext _localctx = new NumericLiteralContext(_ctx, getState());
		enterRule(_localctx, 146, RULE_numericLiteral);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1001);
			_la = _input.LA(1);
			if ( !(((((_la - 62)) & ~0x3f) == 0 && ((1L << (_la - 62)) & 31L) != 0)) ) {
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



	public final BigintLiteralContext bigintLiteral() throws RecognitionException {
		BigintLiteralContext _localctx = new BigintLiteralContext(_ctx, getState());
		enterRule(_localctx, 148, RULE_bigintLiteral);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1003);
			_la = _input.LA(1);
			if ( !(((((_la - 67)) & ~0x3f) == 0 && ((1L << (_la - 67)) & 15L) != 0)) ) {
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



	public final GetterContext getter() throws RecognitionException {
		GetterContext _localctx = new GetterContext(_ctx, getState());
		enterRule(_localctx, 150, RULE_getter);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1005);
			if (!(this.nextTokenIs("get"))) throw new FailedPredicateException(this, "this.nextTokenIs(\"get\")");
			setState(1006);
			identifier();
			setState(1007);
			propertyName();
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



	public final SetterContext setter() throws RecognitionException {
		SetterContext _localctx = new SetterContext(_ctx, getState());
		enterRule(_localctx, 152, RULE_setter);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1009);
			if (!(this.nextTokenIs("set"))) throw new FailedPredicateException(this, "this.nextTokenIs(\"set\")");
			setState(1010);
			identifier();
			setState(1011);
			propertyName();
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



	public final IdentifierNameContext identifierName() throws RecognitionException {
		IdentifierNameContext _localctx = new IdentifierNameContext(_ctx, getState());
		enterRule(_localctx, 154, RULE_identifierName);
		try {
			setState(1015);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,113,_ctx) ) {
			case 1:
				enterOuterAlt(_localctx, 1);
				{
				setState(1013);
				identifier();
				}
				break;
			case 2:
				enterOuterAlt(_localctx, 2);
				{
				setState(1014);
				reservedWord();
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



	public final IdentifierContext identifier() throws RecognitionException {
		IdentifierContext _localctx = new IdentifierContext(_ctx, getState());
		enterRule(_localctx, 156, RULE_identifier);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1017);
			_la = _input.LA(1);
			if ( !(((((_la - 118)) & ~0x3f) == 0 && ((1L << (_la - 118)) & 4113L) != 0)) ) {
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



	public final ReservedWordContext reservedWord() throws RecognitionException {
		ReservedWordContext _localctx = new ReservedWordContext(_ctx, getState());
		enterRule(_localctx, 158, RULE_reservedWord);
		try {
			setState(1022);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case Break:
			case Do:
			case Instanceof:
			case Typeof:
			case Case:
			case Else:
			case New:
			case Var:
			case Catch:
			case Finally:
			case Return:
			case Void:
			case Continue:
			case For:
			case Switch:
			case While:
			case Debugger:
			case Function_:
			case This:
			case With:
			case Default:
			case If:
			case Throw:
			case Delete:
			case In:
			case Try:
			case As:
			case From:
			case Class:
			case Enum:
			case Extends:
			case Super:
			case Const:
			case Export:
			case Import:
			case Async:
			case Await:
			case Implements:
			case StrictLet:
			case NonStrictLet:
			case Private:
			case Public:
			case Interface:
			case Package:
			case Protected:
			case Static:
			case Yield:
				enterOuterAlt(_localctx, 1);
				{
				setState(1019);
				keyword();
				}
				break;
			case NullLiteral:
				enterOuterAlt(_localctx, 2);
				{
				setState(1020);
				match(NullLiteral);
				}
				break;
			case BooleanLiteral:
				enterOuterAlt(_localctx, 3);
				{
				setState(1021);
				match(BooleanLiteral);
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



	public final KeywordContext keyword() throws RecognitionException {
		KeywordContext _localctx = new KeywordContext(_ctx, getState());
		enterRule(_localctx, 160, RULE_keyword);
		try {
			setState(1070);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case Break:
				enterOuterAlt(_localctx, 1);
				{
				setState(1024);
				match(Break);
				}
				break;
			case Do:
				enterOuterAlt(_localctx, 2);
				{
				setState(1025);
				match(Do);
				}
				break;
			case Instanceof:
				enterOuterAlt(_localctx, 3);
				{
				setState(1026);
				match(Instanceof);
				}
				break;
			case Typeof:
				enterOuterAlt(_localctx, 4);
				{
				setState(1027);
				match(Typeof);
				}
				break;
			case Case:
				enterOuterAlt(_localctx, 5);
				{
				setState(1028);
				match(Case);
				}
				break;
			case Else:
				enterOuterAlt(_localctx, 6);
				{
				setState(1029);
				match(Else);
				}
				break;
			case New:
				enterOuterAlt(_localctx, 7);
				{
				setState(1030);
				match(New);
				}
				break;
			case Var:
				enterOuterAlt(_localctx, 8);
				{
				setState(1031);
				match(Var);
				}
				break;
			case Catch:
				enterOuterAlt(_localctx, 9);
				{
				setState(1032);
				match(Catch);
				}
				break;
			case Finally:
				enterOuterAlt(_localctx, 10);
				{
				setState(1033);
				match(Finally);
				}
				break;
			case Return:
				enterOuterAlt(_localctx, 11);
				{
				setState(1034);
				match(Return);
				}
				break;
			case Void:
				enterOuterAlt(_localctx, 12);
				{
				setState(1035);
				match(Void);
				}
				break;
			case Continue:
				enterOuterAlt(_localctx, 13);
				{
				setState(1036);
				match(Continue);
				}
				break;
			case For:
				enterOuterAlt(_localctx, 14);
				{
				setState(1037);
				match(For);
				}
				break;
			case Switch:
				enterOuterAlt(_localctx, 15);
				{
				setState(1038);
				match(Switch);
				}
				break;
			case While:
				enterOuterAlt(_localctx, 16);
				{
				setState(1039);
				match(While);
				}
				break;
			case Debugger:
				enterOuterAlt(_localctx, 17);
				{
				setState(1040);
				match(Debugger);
				}
				break;
			case Function_:
				enterOuterAlt(_localctx, 18);
				{
				setState(1041);
				match(Function_);
				}
				break;
			case This:
				enterOuterAlt(_localctx, 19);
				{
				setState(1042);
				match(This);
				}
				break;
			case With:
				enterOuterAlt(_localctx, 20);
				{
				setState(1043);
				match(With);
				}
				break;
			case Default:
				enterOuterAlt(_localctx, 21);
				{
				setState(1044);
				match(Default);
				}
				break;
			case If:
				enterOuterAlt(_localctx, 22);
				{
				setState(1045);
				match(If);
				}
				break;
			case Throw:
				enterOuterAlt(_localctx, 23);
				{
				setState(1046);
				match(Throw);
				}
				break;
			case Delete:
				enterOuterAlt(_localctx, 24);
				{
				setState(1047);
				match(Delete);
				}
				break;
			case In:
				enterOuterAlt(_localctx, 25);
				{
				setState(1048);
				match(In);
				}
				break;
			case Try:
				enterOuterAlt(_localctx, 26);
				{
				setState(1049);
				match(Try);
				}
				break;
			case Class:
				enterOuterAlt(_localctx, 27);
				{
				setState(1050);
				match(Class);
				}
				break;
			case Enum:
				enterOuterAlt(_localctx, 28);
				{
				setState(1051);
				match(Enum);
				}
				break;
			case Extends:
				enterOuterAlt(_localctx, 29);
				{
				setState(1052);
				match(Extends);
				}
				break;
			case Super:
				enterOuterAlt(_localctx, 30);
				{
				setState(1053);
				match(Super);
				}
				break;
			case Const:
				enterOuterAlt(_localctx, 31);
				{
				setState(1054);
				match(Const);
				}
				break;
			case Export:
				enterOuterAlt(_localctx, 32);
				{
				setState(1055);
				match(Export);
				}
				break;
			case Import:
				enterOuterAlt(_localctx, 33);
				{
				setState(1056);
				match(Import);
				}
				break;
			case Implements:
				enterOuterAlt(_localctx, 34);
				{
				setState(1057);
				match(Implements);
				}
				break;
			case StrictLet:
			case NonStrictLet:
				enterOuterAlt(_localctx, 35);
				{
				setState(1058);
				let_();
				}
				break;
			case Private:
				enterOuterAlt(_localctx, 36);
				{
				setState(1059);
				match(Private);
				}
				break;
			case Public:
				enterOuterAlt(_localctx, 37);
				{
				setState(1060);
				match(Public);
				}
				break;
			case Interface:
				enterOuterAlt(_localctx, 38);
				{
				setState(1061);
				match(Interface);
				}
				break;
			case Package:
				enterOuterAlt(_localctx, 39);
				{
				setState(1062);
				match(Package);
				}
				break;
			case Protected:
				enterOuterAlt(_localctx, 40);
				{
				setState(1063);
				match(Protected);
				}
				break;
			case Static:
				enterOuterAlt(_localctx, 41);
				{
				setState(1064);
				match(Static);
				}
				break;
			case Yield:
				enterOuterAlt(_localctx, 42);
				{
				setState(1065);
				match(Yield);
				}
				break;
			case Async:
				enterOuterAlt(_localctx, 43);
				{
				setState(1066);
				match(Async);
				}
				break;
			case Await:
				enterOuterAlt(_localctx, 44);
				{
				setState(1067);
				match(Await);
				}
				break;
			case From:
				enterOuterAlt(_localctx, 45);
				{
				setState(1068);
				match(From);
				}
				break;
			case As:
				enterOuterAlt(_localctx, 46);
				{
				setState(1069);
				match(As);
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



	public final Let_Context let_() throws RecognitionException {
		Let_Context _localctx = new Let_Context(_ctx, getState());
		enterRule(_localctx, 162, RULE_let_);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(1072);
			_la = _input.LA(1);
			if ( !(_la==StrictLet || _la==NonStrictLet) ) {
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



	public final EosContext eos() throws RecognitionException {
		EosContext _localctx = new EosContext(_ctx, getState());
		enterRule(_localctx, 164, RULE_eos);
		try {
			setState(1078);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,116,_ctx) ) {
			case 1:
				enterOuterAlt(_localctx, 1);
				{
				setState(1074);
				match(SemiColon);
				}
				break;
			case 2:
				enterOuterAlt(_localctx, 2);
				{
				setState(1075);
				match(EOF);
				}
				break;
			case 3:
				enterOuterAlt(_localctx, 3);
				{
				setState(1076);
				if (!(this.precededByLineBreak())) throw new FailedPredicateException(this, "this.precededByLineBreak()");
				}
				break;
			case 4:
				enterOuterAlt(_localctx, 4);
				{
				setState(1077);
				if (!(this.isNextKeywordToken())) throw new FailedPredicateException(this, "this.isNextKeywordToken()");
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

	public boolean sempred(RuleContext _localctx, int ruleIndex, int predIndex) {
		switch (ruleIndex) {
		case 19:
			return expressionStatement_sempred((ExpressionStatementContext)_localctx, predIndex);
		case 21:
			return iterationStatement_sempred((IterationStatementContext)_localctx, predIndex);
		case 23:
			return continueStatement_sempred((ContinueStatementContext)_localctx, predIndex);
		case 24:
			return breakStatement_sempred((BreakStatementContext)_localctx, predIndex);
		case 25:
			return returnStatement_sempred((ReturnStatementContext)_localctx, predIndex);
		case 26:
			return yieldStatement_sempred((YieldStatementContext)_localctx, predIndex);
		case 34:
			return throwStatement_sempred((ThrowStatementContext)_localctx, predIndex);
		case 48:
			return classElement_sempred((ClassElementContext)_localctx, predIndex);
		case 63:
			return singleExpression_sempred((SingleExpressionContext)_localctx, predIndex);
		case 75:
			return getter_sempred((GetterContext)_localctx, predIndex);
		case 76:
			return setter_sempred((SetterContext)_localctx, predIndex);
		case 82:
			return eos_sempred((EosContext)_localctx, predIndex);
		}
		return true;
	}
	private boolean expressionStatement_sempred(ExpressionStatementContext _localctx, int predIndex) {
		switch (predIndex) {
		case 0:
			return this.isNextNotSeparator();
		}
		return true;
	}
	private boolean iterationStatement_sempred(IterationStatementContext _localctx, int predIndex) {
		switch (predIndex) {
		case 1:
			return this.previousTokenIs("of");
		}
		return true;
	}
	private boolean continueStatement_sempred(ContinueStatementContext _localctx, int predIndex) {
		switch (predIndex) {
		case 2:
			return this.isNotAfterLineTerminator();
		}
		return true;
	}
	private boolean breakStatement_sempred(BreakStatementContext _localctx, int predIndex) {
		switch (predIndex) {
		case 3:
			return this.isNotAfterLineTerminator();
		}
		return true;
	}
	private boolean returnStatement_sempred(ReturnStatementContext _localctx, int predIndex) {
		switch (predIndex) {
		case 4:
			return this.isNotAfterLineTerminator();
		}
		return true;
	}
	private boolean yieldStatement_sempred(YieldStatementContext _localctx, int predIndex) {
		switch (predIndex) {
		case 5:
			return this.isNotAfterLineTerminator();
		}
		return true;
	}
	private boolean throwStatement_sempred(ThrowStatementContext _localctx, int predIndex) {
		switch (predIndex) {
		case 6:
			return this.isNotAfterLineTerminator();
		}
		return true;
	}
	private boolean classElement_sempred(ClassElementContext _localctx, int predIndex) {
		switch (predIndex) {
		case 7:
			return this.nextTokenIs("static");
		}
		return true;
	}
	private boolean singleExpression_sempred(SingleExpressionContext _localctx, int predIndex) {
		switch (predIndex) {
		case 8:
			return precpred(_ctx, 27);
		case 9:
			return precpred(_ctx, 26);
		case 10:
			return precpred(_ctx, 25);
		case 11:
			return precpred(_ctx, 24);
		case 12:
			return precpred(_ctx, 23);
		case 13:
			return precpred(_ctx, 22);
		case 14:
			return precpred(_ctx, 21);
		case 15:
			return precpred(_ctx, 20);
		case 16:
			return precpred(_ctx, 19);
		case 17:
			return precpred(_ctx, 18);
		case 18:
			return precpred(_ctx, 17);
		case 19:
			return precpred(_ctx, 16);
		case 20:
			return precpred(_ctx, 15);
		case 21:
			return precpred(_ctx, 14);
		case 22:
			return precpred(_ctx, 13);
		case 23:
			return precpred(_ctx, 12);
		case 24:
			return precpred(_ctx, 11);
		case 25:
			return precpred(_ctx, 44);
		case 26:
			return precpred(_ctx, 43);
		case 27:
			return precpred(_ctx, 42);
		case 28:
			return precpred(_ctx, 39);
		case 29:
			return this.isNotAfterLineTerminator();
		case 30:
			return precpred(_ctx, 38);
		case 31:
			return this.isNotAfterLineTerminator();
		case 32:
			return precpred(_ctx, 9);
		}
		return true;
	}
	private boolean getter_sempred(GetterContext _localctx, int predIndex) {
		switch (predIndex) {
		case 33:
			return this.nextTokenIs("get");
		}
		return true;
	}
	private boolean setter_sempred(SetterContext _localctx, int predIndex) {
		switch (predIndex) {
		case 34:
			return this.nextTokenIs("set");
		}
		return true;
	}
	private boolean eos_sempred(EosContext _localctx, int predIndex) {
		switch (predIndex) {
		case 35:
			return this.precededByLineBreak();
		case 36:
			return this.isNextKeywordToken();
		}
		return true;
	}

	public static final String _serializedATN =
		"\u0004\u0001\u008b\u0439\u0002\u0000\u0007\u0000\u0002\u0001\u0007\u0001"+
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
		"O\u0002P\u0007P\u0002Q\u0007Q\u0002R\u0007R\u0001\u0000\u0003\u0000\u00a8"+
		"\b\u0000\u0001\u0000\u0003\u0000\u00ab\b\u0000\u0001\u0000\u0001\u0000"+
		"\u0001\u0001\u0001\u0001\u0001\u0002\u0001\u0002\u0001\u0002\u0001\u0002"+
		"\u0001\u0002\u0001\u0002\u0001\u0002\u0001\u0002\u0001\u0002\u0001\u0002"+
		"\u0001\u0002\u0001\u0002\u0001\u0002\u0001\u0002\u0001\u0002\u0001\u0002"+
		"\u0001\u0002\u0001\u0002\u0001\u0002\u0001\u0002\u0001\u0002\u0001\u0002"+
		"\u0001\u0002\u0003\u0002\u00c8\b\u0002\u0001\u0003\u0001\u0003\u0003\u0003"+
		"\u00cc\b\u0003\u0001\u0003\u0001\u0003\u0001\u0004\u0004\u0004\u00d1\b"+
		"\u0004\u000b\u0004\f\u0004\u00d2\u0001\u0005\u0001\u0005\u0001\u0005\u0001"+
		"\u0006\u0003\u0006\u00d9\b\u0006\u0001\u0006\u0001\u0006\u0003\u0006\u00dd"+
		"\b\u0006\u0001\u0006\u0001\u0006\u0001\u0006\u0001\u0006\u0001\u0006\u0003"+
		"\u0006\u00e4\b\u0006\u0001\u0007\u0001\u0007\u0001\u0007\u0001\u0007\u0005"+
		"\u0007\u00ea\b\u0007\n\u0007\f\u0007\u00ed\t\u0007\u0001\u0007\u0001\u0007"+
		"\u0003\u0007\u00f1\b\u0007\u0003\u0007\u00f3\b\u0007\u0001\u0007\u0001"+
		"\u0007\u0001\b\u0001\b\u0001\b\u0001\t\u0001\t\u0003\t\u00fc\b\t\u0001"+
		"\t\u0001\t\u0003\t\u0100\b\t\u0001\n\u0001\n\u0001\n\u0001\u000b\u0001"+
		"\u000b\u0001\u000b\u0003\u000b\u0108\b\u000b\u0001\f\u0001\f\u0001\f\u0003"+
		"\f\u010d\b\f\u0001\f\u0001\f\u0001\f\u0001\f\u0001\f\u0001\f\u0001\f\u0003"+
		"\f\u0116\b\f\u0001\r\u0001\r\u0001\r\u0001\r\u0001\r\u0001\r\u0003\r\u011e"+
		"\b\r\u0001\r\u0001\r\u0003\r\u0122\b\r\u0001\u000e\u0001\u000e\u0001\u000e"+
		"\u0003\u000e\u0127\b\u000e\u0001\u000f\u0001\u000f\u0001\u000f\u0001\u0010"+
		"\u0001\u0010\u0001\u0010\u0001\u0010\u0005\u0010\u0130\b\u0010\n\u0010"+
		"\f\u0010\u0133\t\u0010\u0001\u0011\u0001\u0011\u0001\u0011\u0003\u0011"+
		"\u0138\b\u0011\u0001\u0012\u0001\u0012\u0001\u0013\u0001\u0013\u0001\u0013"+
		"\u0001\u0013\u0001\u0014\u0001\u0014\u0001\u0014\u0001\u0014\u0001\u0014"+
		"\u0001\u0014\u0001\u0014\u0003\u0014\u0147\b\u0014\u0001\u0015\u0001\u0015"+
		"\u0001\u0015\u0001\u0015\u0001\u0015\u0001\u0015\u0001\u0015\u0001\u0015"+
		"\u0001\u0015\u0001\u0015\u0001\u0015\u0001\u0015\u0001\u0015\u0001\u0015"+
		"\u0001\u0015\u0001\u0015\u0001\u0015\u0001\u0015\u0003\u0015\u015b\b\u0015"+
		"\u0001\u0015\u0001\u0015\u0003\u0015\u015f\b\u0015\u0001\u0015\u0001\u0015"+
		"\u0003\u0015\u0163\b\u0015\u0001\u0015\u0001\u0015\u0001\u0015\u0001\u0015"+
		"\u0001\u0015\u0001\u0015\u0003\u0015\u016b\b\u0015\u0001\u0015\u0001\u0015"+
		"\u0001\u0015\u0001\u0015\u0001\u0015\u0001\u0015\u0001\u0015\u0003\u0015"+
		"\u0174\b\u0015\u0001\u0015\u0001\u0015\u0001\u0015\u0003\u0015\u0179\b"+
		"\u0015\u0001\u0015\u0001\u0015\u0001\u0015\u0001\u0015\u0001\u0015\u0001"+
		"\u0015\u0003\u0015\u0181\b\u0015\u0001\u0016\u0001\u0016\u0001\u0016\u0003"+
		"\u0016\u0186\b\u0016\u0001\u0017\u0001\u0017\u0001\u0017\u0003\u0017\u018b"+
		"\b\u0017\u0001\u0017\u0001\u0017\u0001\u0018\u0001\u0018\u0001\u0018\u0003"+
		"\u0018\u0192\b\u0018\u0001\u0018\u0001\u0018\u0001\u0019\u0001\u0019\u0001"+
		"\u0019\u0003\u0019\u0199\b\u0019\u0001\u0019\u0001\u0019\u0001\u001a\u0001"+
		"\u001a\u0001\u001a\u0003\u001a\u01a0\b\u001a\u0001\u001a\u0001\u001a\u0001"+
		"\u001b\u0001\u001b\u0001\u001b\u0001\u001b\u0001\u001b\u0001\u001b\u0001"+
		"\u001c\u0001\u001c\u0001\u001c\u0001\u001c\u0001\u001c\u0001\u001c\u0001"+
		"\u001d\u0001\u001d\u0003\u001d\u01b2\b\u001d\u0001\u001d\u0001\u001d\u0003"+
		"\u001d\u01b6\b\u001d\u0003\u001d\u01b8\b\u001d\u0001\u001d\u0001\u001d"+
		"\u0001\u001e\u0004\u001e\u01bd\b\u001e\u000b\u001e\f\u001e\u01be\u0001"+
		"\u001f\u0001\u001f\u0001\u001f\u0001\u001f\u0003\u001f\u01c5\b\u001f\u0001"+
		" \u0001 \u0001 \u0003 \u01ca\b \u0001!\u0001!\u0001!\u0001!\u0001\"\u0001"+
		"\"\u0001\"\u0001\"\u0001\"\u0001#\u0001#\u0001#\u0001#\u0003#\u01d9\b"+
		"#\u0001#\u0003#\u01dc\b#\u0001$\u0001$\u0001$\u0003$\u01e1\b$\u0001$\u0003"+
		"$\u01e4\b$\u0001$\u0001$\u0001%\u0001%\u0001%\u0001&\u0001&\u0003&\u01ed"+
		"\b&\u0001\'\u0001\'\u0001\'\u0001\'\u0001\'\u0001\'\u0001\'\u0001\'\u0003"+
		"\'\u01f7\b\'\u0001(\u0001(\u0001(\u0003(\u01fc\b(\u0001)\u0001)\u0001"+
		")\u0001)\u0001*\u0001*\u0003*\u0204\b*\u0001*\u0001*\u0001+\u0001+\u0001"+
		"+\u0001+\u0001,\u0001,\u0001,\u0001-\u0003-\u0210\b-\u0001-\u0001-\u0003"+
		"-\u0214\b-\u0001-\u0001-\u0001-\u0003-\u0219\b-\u0001-\u0001-\u0001-\u0001"+
		".\u0001.\u0001.\u0001.\u0001/\u0001/\u0003/\u0224\b/\u0001/\u0001/\u0005"+
		"/\u0228\b/\n/\f/\u022b\t/\u0001/\u0001/\u00010\u00010\u00010\u00010\u0005"+
		"0\u0233\b0\n0\f0\u0236\t0\u00010\u00010\u00010\u00010\u00010\u00010\u0003"+
		"0\u023e\b0\u00010\u00010\u00030\u0242\b0\u00010\u00010\u00010\u00010\u0003"+
		"0\u0248\b0\u00011\u00031\u024b\b1\u00011\u00031\u024e\b1\u00011\u0001"+
		"1\u00011\u00031\u0253\b1\u00011\u00011\u00011\u00011\u00031\u0259\b1\u0001"+
		"1\u00031\u025c\b1\u00011\u00011\u00011\u00011\u00011\u00011\u00031\u0264"+
		"\b1\u00011\u00031\u0267\b1\u00011\u00011\u00011\u00031\u026c\b1\u0001"+
		"1\u00011\u00011\u00031\u0271\b1\u00012\u00012\u00012\u00052\u0276\b2\n"+
		"2\f2\u0279\t2\u00012\u00012\u00032\u027d\b2\u00012\u00032\u0280\b2\u0001"+
		"3\u00013\u00013\u00033\u0285\b3\u00014\u00014\u00014\u00015\u00015\u0003"+
		"5\u028c\b5\u00015\u00015\u00016\u00046\u0291\b6\u000b6\f6\u0292\u0001"+
		"7\u00017\u00017\u00017\u00018\u00058\u029a\b8\n8\f8\u029d\t8\u00018\u0003"+
		"8\u02a0\b8\u00018\u00048\u02a3\b8\u000b8\f8\u02a4\u00018\u00058\u02a8"+
		"\b8\n8\f8\u02ab\t8\u00018\u00058\u02ae\b8\n8\f8\u02b1\t8\u00019\u0003"+
		"9\u02b4\b9\u00019\u00019\u0001:\u0001:\u0001:\u0001:\u0001:\u0001:\u0001"+
		":\u0001:\u0001:\u0001:\u0001:\u0001:\u0001:\u0001:\u0001:\u0001:\u0003"+
		":\u02c8\b:\u0001:\u0003:\u02cb\b:\u0001:\u0001:\u0001:\u0003:\u02d0\b"+
		":\u0001:\u0001:\u0001:\u0001:\u0001:\u0001:\u0001:\u0001:\u0001:\u0001"+
		":\u0001:\u0001:\u0001:\u0001:\u0001:\u0003:\u02e1\b:\u0001:\u0003:\u02e4"+
		"\b:\u0001;\u0001;\u0001;\u0001;\u0001;\u0001;\u0001;\u0003;\u02ed\b;\u0001"+
		"<\u0001<\u0001<\u0001<\u0005<\u02f3\b<\n<\f<\u02f6\t<\u0001<\u0003<\u02f9"+
		"\b<\u0003<\u02fb\b<\u0001<\u0001<\u0001=\u0003=\u0300\b=\u0001=\u0001"+
		"=\u0003=\u0304\b=\u0001>\u0001>\u0001>\u0005>\u0309\b>\n>\f>\u030c\t>"+
		"\u0001?\u0001?\u0001?\u0001?\u0003?\u0312\b?\u0001?\u0001?\u0001?\u0001"+
		"?\u0003?\u0318\b?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001"+
		"?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001"+
		"?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001"+
		"?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001"+
		"?\u0001?\u0003?\u0341\b?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001"+
		"?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001"+
		"?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001"+
		"?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001"+
		"?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001"+
		"?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001"+
		"?\u0001?\u0001?\u0001?\u0001?\u0001?\u0003?\u0381\b?\u0001?\u0001?\u0003"+
		"?\u0385\b?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001"+
		"?\u0001?\u0001?\u0005?\u0392\b?\n?\f?\u0395\t?\u0001@\u0001@\u0001@\u0003"+
		"@\u039a\b@\u0001A\u0001A\u0001A\u0001A\u0005A\u03a0\bA\nA\fA\u03a3\tA"+
		"\u0003A\u03a5\bA\u0001A\u0003A\u03a8\bA\u0001A\u0001A\u0001B\u0001B\u0003"+
		"B\u03ae\bB\u0001B\u0001B\u0003B\u03b2\bB\u0001B\u0001B\u0003B\u03b6\b"+
		"B\u0001B\u0001B\u0001B\u0003B\u03bb\bB\u0001B\u0001B\u0001B\u0001B\u0003"+
		"B\u03c1\bB\u0001C\u0001C\u0001C\u0003C\u03c6\bC\u0001C\u0003C\u03c9\b"+
		"C\u0001D\u0001D\u0003D\u03cd\bD\u0001E\u0001E\u0001F\u0001F\u0001F\u0001"+
		"F\u0001F\u0001F\u0001F\u0003F\u03d8\bF\u0001G\u0001G\u0005G\u03dc\bG\n"+
		"G\fG\u03df\tG\u0001G\u0001G\u0001H\u0001H\u0001H\u0001H\u0001H\u0003H"+
		"\u03e8\bH\u0001I\u0001I\u0001J\u0001J\u0001K\u0001K\u0001K\u0001K\u0001"+
		"L\u0001L\u0001L\u0001L\u0001M\u0001M\u0003M\u03f8\bM\u0001N\u0001N\u0001"+
		"O\u0001O\u0001O\u0003O\u03ff\bO\u0001P\u0001P\u0001P\u0001P\u0001P\u0001"+
		"P\u0001P\u0001P\u0001P\u0001P\u0001P\u0001P\u0001P\u0001P\u0001P\u0001"+
		"P\u0001P\u0001P\u0001P\u0001P\u0001P\u0001P\u0001P\u0001P\u0001P\u0001"+
		"P\u0001P\u0001P\u0001P\u0001P\u0001P\u0001P\u0001P\u0001P\u0001P\u0001"+
		"P\u0001P\u0001P\u0001P\u0001P\u0001P\u0001P\u0001P\u0001P\u0001P\u0001"+
		"P\u0003P\u042f\bP\u0001Q\u0001Q\u0001R\u0001R\u0001R\u0001R\u0003R\u0437"+
		"\bR\u0001R\u0000\u0001~S\u0000\u0002\u0004\u0006\b\n\f\u000e\u0010\u0012"+
		"\u0014\u0016\u0018\u001a\u001c\u001e \"$&(*,.02468:<>@BDFHJLNPRTVXZ\\"+
		"^`bdfhjlnprtvxz|~\u0080\u0082\u0084\u0086\u0088\u008a\u008c\u008e\u0090"+
		"\u0092\u0094\u0096\u0098\u009a\u009c\u009e\u00a0\u00a2\u00a4\u0000\n\u0001"+
		"\u0000\u0019\u001b\u0001\u0000\u0015\u0016\u0001\u0000\u001f!\u0001\u0000"+
		"\"%\u0001\u0000&)\u0001\u0000/:\u0001\u0000>B\u0001\u0000CF\u0003\u0000"+
		"vvzz\u0082\u0082\u0001\u0000yz\u04e6\u0000\u00a7\u0001\u0000\u0000\u0000"+
		"\u0002\u00ae\u0001\u0000\u0000\u0000\u0004\u00c7\u0001\u0000\u0000\u0000"+
		"\u0006\u00c9\u0001\u0000\u0000\u0000\b\u00d0\u0001\u0000\u0000\u0000\n"+
		"\u00d4\u0001\u0000\u0000\u0000\f\u00e3\u0001\u0000\u0000\u0000\u000e\u00e5"+
		"\u0001\u0000\u0000\u0000\u0010\u00f6\u0001\u0000\u0000\u0000\u0012\u00fb"+
		"\u0001\u0000\u0000\u0000\u0014\u0101\u0001\u0000\u0000\u0000\u0016\u0104"+
		"\u0001\u0000\u0000\u0000\u0018\u0115\u0001\u0000\u0000\u0000\u001a\u0121"+
		"\u0001\u0000\u0000\u0000\u001c\u0126\u0001\u0000\u0000\u0000\u001e\u0128"+
		"\u0001\u0000\u0000\u0000 \u012b\u0001\u0000\u0000\u0000\"\u0134\u0001"+
		"\u0000\u0000\u0000$\u0139\u0001\u0000\u0000\u0000&\u013b\u0001\u0000\u0000"+
		"\u0000(\u013f\u0001\u0000\u0000\u0000*\u0180\u0001\u0000\u0000\u0000,"+
		"\u0185\u0001\u0000\u0000\u0000.\u0187\u0001\u0000\u0000\u00000\u018e\u0001"+
		"\u0000\u0000\u00002\u0195\u0001\u0000\u0000\u00004\u019c\u0001\u0000\u0000"+
		"\u00006\u01a3\u0001\u0000\u0000\u00008\u01a9\u0001\u0000\u0000\u0000:"+
		"\u01af\u0001\u0000\u0000\u0000<\u01bc\u0001\u0000\u0000\u0000>\u01c0\u0001"+
		"\u0000\u0000\u0000@\u01c6\u0001\u0000\u0000\u0000B\u01cb\u0001\u0000\u0000"+
		"\u0000D\u01cf\u0001\u0000\u0000\u0000F\u01d4\u0001\u0000\u0000\u0000H"+
		"\u01dd\u0001\u0000\u0000\u0000J\u01e7\u0001\u0000\u0000\u0000L\u01ea\u0001"+
		"\u0000\u0000\u0000N\u01f6\u0001\u0000\u0000\u0000P\u01fb\u0001\u0000\u0000"+
		"\u0000R\u01fd\u0001\u0000\u0000\u0000T\u0201\u0001\u0000\u0000\u0000V"+
		"\u0207\u0001\u0000\u0000\u0000X\u020b\u0001\u0000\u0000\u0000Z\u020f\u0001"+
		"\u0000\u0000\u0000\\\u021d\u0001\u0000\u0000\u0000^\u0223\u0001\u0000"+
		"\u0000\u0000`\u0247\u0001\u0000\u0000\u0000b\u0270\u0001\u0000\u0000\u0000"+
		"d\u027f\u0001\u0000\u0000\u0000f\u0281\u0001\u0000\u0000\u0000h\u0286"+
		"\u0001\u0000\u0000\u0000j\u0289\u0001\u0000\u0000\u0000l\u0290\u0001\u0000"+
		"\u0000\u0000n\u0294\u0001\u0000\u0000\u0000p\u029b\u0001\u0000\u0000\u0000"+
		"r\u02b3\u0001\u0000\u0000\u0000t\u02e3\u0001\u0000\u0000\u0000v\u02ec"+
		"\u0001\u0000\u0000\u0000x\u02ee\u0001\u0000\u0000\u0000z\u02ff\u0001\u0000"+
		"\u0000\u0000|\u0305\u0001\u0000\u0000\u0000~\u0340\u0001\u0000\u0000\u0000"+
		"\u0080\u0399\u0001\u0000\u0000\u0000\u0082\u039b\u0001\u0000\u0000\u0000"+
		"\u0084\u03c0\u0001\u0000\u0000\u0000\u0086\u03c8\u0001\u0000\u0000\u0000"+
		"\u0088\u03cc\u0001\u0000\u0000\u0000\u008a\u03ce\u0001\u0000\u0000\u0000"+
		"\u008c\u03d7\u0001\u0000\u0000\u0000\u008e\u03d9\u0001\u0000\u0000\u0000"+
		"\u0090\u03e7\u0001\u0000\u0000\u0000\u0092\u03e9\u0001\u0000\u0000\u0000"+
		"\u0094\u03eb\u0001\u0000\u0000\u0000\u0096\u03ed\u0001\u0000\u0000\u0000"+
		"\u0098\u03f1\u0001\u0000\u0000\u0000\u009a\u03f7\u0001\u0000\u0000\u0000"+
		"\u009c\u03f9\u0001\u0000\u0000\u0000\u009e\u03fe\u0001\u0000\u0000\u0000"+
		"\u00a0\u042e\u0001\u0000\u0000\u0000\u00a2\u0430\u0001\u0000\u0000\u0000"+
		"\u00a4\u0436\u0001\u0000\u0000\u0000\u00a6\u00a8\u0005\u0001\u0000\u0000"+
		"\u00a7\u00a6\u0001\u0000\u0000\u0000\u00a7\u00a8\u0001\u0000\u0000\u0000"+
		"\u00a8\u00aa\u0001\u0000\u0000\u0000\u00a9\u00ab\u0003l6\u0000\u00aa\u00a9"+
		"\u0001\u0000\u0000\u0000\u00aa\u00ab\u0001\u0000\u0000\u0000\u00ab\u00ac"+
		"\u0001\u0000\u0000\u0000\u00ac\u00ad\u0005\u0000\u0000\u0001\u00ad\u0001"+
		"\u0001\u0000\u0000\u0000\u00ae\u00af\u0003\u0004\u0002\u0000\u00af\u0003"+
		"\u0001\u0000\u0000\u0000\u00b0\u00c8\u0003\u0006\u0003\u0000\u00b1\u00c8"+
		"\u0003\u001e\u000f\u0000\u00b2\u00c8\u0003\n\u0005\u0000\u00b3\u00c8\u0003"+
		"\u0018\f\u0000\u00b4\u00c8\u0003$\u0012\u0000\u00b5\u00c8\u0003\\.\u0000"+
		"\u00b6\u00c8\u0003&\u0013\u0000\u00b7\u00c8\u0003(\u0014\u0000\u00b8\u00c8"+
		"\u0003*\u0015\u0000\u00b9\u00c8\u0003.\u0017\u0000\u00ba\u00c8\u00030"+
		"\u0018\u0000\u00bb\u00c8\u00032\u0019\u0000\u00bc\u00c8\u00034\u001a\u0000"+
		"\u00bd\u00c8\u00036\u001b\u0000\u00be\u00c8\u0003B!\u0000\u00bf\u00c8"+
		"\u00038\u001c\u0000\u00c0\u00c8\u0003D\"\u0000\u00c1\u00c8\u0003F#\u0000"+
		"\u00c2\u00c8\u0003R)\u0000\u00c3\u00c8\u0003T*\u0000\u00c4\u00c8\u0003"+
		"V+\u0000\u00c5\u00c8\u0003X,\u0000\u00c6\u00c8\u0003Z-\u0000\u00c7\u00b0"+
		"\u0001\u0000\u0000\u0000\u00c7\u00b1\u0001\u0000\u0000\u0000\u00c7\u00b2"+
		"\u0001\u0000\u0000\u0000\u00c7\u00b3\u0001\u0000\u0000\u0000\u00c7\u00b4"+
		"\u0001\u0000\u0000\u0000\u00c7\u00b5\u0001\u0000\u0000\u0000\u00c7\u00b6"+
		"\u0001\u0000\u0000\u0000\u00c7\u00b7\u0001\u0000\u0000\u0000\u00c7\u00b8"+
		"\u0001\u0000\u0000\u0000\u00c7\u00b9\u0001\u0000\u0000\u0000\u00c7\u00ba"+
		"\u0001\u0000\u0000\u0000\u00c7\u00bb\u0001\u0000\u0000\u0000\u00c7\u00bc"+
		"\u0001\u0000\u0000\u0000\u00c7\u00bd\u0001\u0000\u0000\u0000\u00c7\u00be"+
		"\u0001\u0000\u0000\u0000\u00c7\u00bf\u0001\u0000\u0000\u0000\u00c7\u00c0"+
		"\u0001\u0000\u0000\u0000\u00c7\u00c1\u0001\u0000\u0000\u0000\u00c7\u00c2"+
		"\u0001\u0000\u0000\u0000\u00c7\u00c3\u0001\u0000\u0000\u0000\u00c7\u00c4"+
		"\u0001\u0000\u0000\u0000\u00c7\u00c5\u0001\u0000\u0000\u0000\u00c7\u00c6"+
		"\u0001\u0000\u0000\u0000\u00c8\u0005\u0001\u0000\u0000\u0000\u00c9\u00cb"+
		"\u0005\t\u0000\u0000\u00ca\u00cc\u0003\b\u0004\u0000\u00cb\u00ca\u0001"+
		"\u0000\u0000\u0000\u00cb\u00cc\u0001\u0000\u0000\u0000\u00cc\u00cd\u0001"+
		"\u0000\u0000\u0000\u00cd\u00ce\u0005\u000b\u0000\u0000\u00ce\u0007\u0001"+
		"\u0000\u0000\u0000\u00cf\u00d1\u0003\u0004\u0002\u0000\u00d0\u00cf\u0001"+
		"\u0000\u0000\u0000\u00d1\u00d2\u0001\u0000\u0000\u0000\u00d2\u00d0\u0001"+
		"\u0000\u0000\u0000\u00d2\u00d3\u0001\u0000\u0000\u0000\u00d3\t\u0001\u0000"+
		"\u0000\u0000\u00d4\u00d5\u0005u\u0000\u0000\u00d5\u00d6\u0003\f\u0006"+
		"\u0000\u00d6\u000b\u0001\u0000\u0000\u0000\u00d7\u00d9\u0003\u0010\b\u0000"+
		"\u00d8\u00d7\u0001\u0000\u0000\u0000\u00d8\u00d9\u0001\u0000\u0000\u0000"+
		"\u00d9\u00dc\u0001\u0000\u0000\u0000\u00da\u00dd\u0003\u0012\t\u0000\u00db"+
		"\u00dd\u0003\u000e\u0007\u0000\u00dc\u00da\u0001\u0000\u0000\u0000\u00dc"+
		"\u00db\u0001\u0000\u0000\u0000\u00dd\u00de\u0001\u0000\u0000\u0000\u00de"+
		"\u00df\u0003\u0014\n\u0000\u00df\u00e0\u0003\u00a4R\u0000\u00e0\u00e4"+
		"\u0001\u0000\u0000\u0000\u00e1\u00e2\u0005\u0083\u0000\u0000\u00e2\u00e4"+
		"\u0003\u00a4R\u0000\u00e3\u00d8\u0001\u0000\u0000\u0000\u00e3\u00e1\u0001"+
		"\u0000\u0000\u0000\u00e4\r\u0001\u0000\u0000\u0000\u00e5\u00eb\u0005\t"+
		"\u0000\u0000\u00e6\u00e7\u0003\u0016\u000b\u0000\u00e7\u00e8\u0005\r\u0000"+
		"\u0000\u00e8\u00ea\u0001\u0000\u0000\u0000\u00e9\u00e6\u0001\u0000\u0000"+
		"\u0000\u00ea\u00ed\u0001\u0000\u0000\u0000\u00eb\u00e9\u0001\u0000\u0000"+
		"\u0000\u00eb\u00ec\u0001\u0000\u0000\u0000\u00ec\u00f2\u0001\u0000\u0000"+
		"\u0000\u00ed\u00eb\u0001\u0000\u0000\u0000\u00ee\u00f0\u0003\u0016\u000b"+
		"\u0000\u00ef\u00f1\u0005\r\u0000\u0000\u00f0\u00ef\u0001\u0000\u0000\u0000"+
		"\u00f0\u00f1\u0001\u0000\u0000\u0000\u00f1\u00f3\u0001\u0000\u0000\u0000"+
		"\u00f2\u00ee\u0001\u0000\u0000\u0000\u00f2\u00f3\u0001\u0000\u0000\u0000"+
		"\u00f3\u00f4\u0001\u0000\u0000\u0000\u00f4\u00f5\u0005\u000b\u0000\u0000"+
		"\u00f5\u000f\u0001\u0000\u0000\u0000\u00f6\u00f7\u0003\u0016\u000b\u0000"+
		"\u00f7\u00f8\u0005\r\u0000\u0000\u00f8\u0011\u0001\u0000\u0000\u0000\u00f9"+
		"\u00fc\u0005\u0019\u0000\u0000\u00fa\u00fc\u0003\u009aM\u0000\u00fb\u00f9"+
		"\u0001\u0000\u0000\u0000\u00fb\u00fa\u0001\u0000\u0000\u0000\u00fc\u00ff"+
		"\u0001\u0000\u0000\u0000\u00fd\u00fe\u0005a\u0000\u0000\u00fe\u0100\u0003"+
		"\u009aM\u0000\u00ff\u00fd\u0001\u0000\u0000\u0000\u00ff\u0100\u0001\u0000"+
		"\u0000\u0000\u0100\u0013\u0001\u0000\u0000\u0000\u0101\u0102\u0005b\u0000"+
		"\u0000\u0102\u0103\u0005\u0083\u0000\u0000\u0103\u0015\u0001\u0000\u0000"+
		"\u0000\u0104\u0107\u0003\u009aM\u0000\u0105\u0106\u0005a\u0000\u0000\u0106"+
		"\u0108\u0003\u009aM\u0000\u0107\u0105\u0001\u0000\u0000\u0000\u0107\u0108"+
		"\u0001\u0000\u0000\u0000\u0108\u0017\u0001\u0000\u0000\u0000\u0109\u010c"+
		"\u0005t\u0000\u0000\u010a\u010d\u0003\u001a\r\u0000\u010b\u010d\u0003"+
		"\u001c\u000e\u0000\u010c\u010a\u0001\u0000\u0000\u0000\u010c\u010b\u0001"+
		"\u0000\u0000\u0000\u010d\u010e\u0001\u0000\u0000\u0000\u010e\u010f\u0003"+
		"\u00a4R\u0000\u010f\u0116\u0001\u0000\u0000\u0000\u0110\u0111\u0005t\u0000"+
		"\u0000\u0111\u0112\u0005[\u0000\u0000\u0112\u0113\u0003~?\u0000\u0113"+
		"\u0114\u0003\u00a4R\u0000\u0114\u0116\u0001\u0000\u0000\u0000\u0115\u0109"+
		"\u0001\u0000\u0000\u0000\u0115\u0110\u0001\u0000\u0000\u0000\u0116\u0019"+
		"\u0001\u0000\u0000\u0000\u0117\u0118\u0003\u0012\t\u0000\u0118\u0119\u0003"+
		"\u0014\n\u0000\u0119\u011a\u0003\u00a4R\u0000\u011a\u0122\u0001\u0000"+
		"\u0000\u0000\u011b\u011d\u0003\u000e\u0007\u0000\u011c\u011e\u0003\u0014"+
		"\n\u0000\u011d\u011c\u0001\u0000\u0000\u0000\u011d\u011e\u0001\u0000\u0000"+
		"\u0000\u011e\u011f\u0001\u0000\u0000\u0000\u011f\u0120\u0003\u00a4R\u0000"+
		"\u0120\u0122\u0001\u0000\u0000\u0000\u0121\u0117\u0001\u0000\u0000\u0000"+
		"\u0121\u011b\u0001\u0000\u0000\u0000\u0122\u001b\u0001\u0000\u0000\u0000"+
		"\u0123\u0127\u0003\u001e\u000f\u0000\u0124\u0127\u0003\\.\u0000\u0125"+
		"\u0127\u0003Z-\u0000\u0126\u0123\u0001\u0000\u0000\u0000\u0126\u0124\u0001"+
		"\u0000\u0000\u0000\u0126\u0125\u0001\u0000\u0000\u0000\u0127\u001d\u0001"+
		"\u0000\u0000\u0000\u0128\u0129\u0003 \u0010\u0000\u0129\u012a\u0003\u00a4"+
		"R\u0000\u012a\u001f\u0001\u0000\u0000\u0000\u012b\u012c\u0003,\u0016\u0000"+
		"\u012c\u0131\u0003\"\u0011\u0000\u012d\u012e\u0005\r\u0000\u0000\u012e"+
		"\u0130\u0003\"\u0011\u0000\u012f\u012d\u0001\u0000\u0000\u0000\u0130\u0133"+
		"\u0001\u0000\u0000\u0000\u0131\u012f\u0001\u0000\u0000\u0000\u0131\u0132"+
		"\u0001\u0000\u0000\u0000\u0132!\u0001\u0000\u0000\u0000\u0133\u0131\u0001"+
		"\u0000\u0000\u0000\u0134\u0137\u0003\u0080@\u0000\u0135\u0136\u0005\u000e"+
		"\u0000\u0000\u0136\u0138\u0003~?\u0000\u0137\u0135\u0001\u0000\u0000\u0000"+
		"\u0137\u0138\u0001\u0000\u0000\u0000\u0138#\u0001\u0000\u0000\u0000\u0139"+
		"\u013a\u0005\f\u0000\u0000\u013a%\u0001\u0000\u0000\u0000\u013b\u013c"+
		"\u0004\u0013\u0000\u0000\u013c\u013d\u0003|>\u0000\u013d\u013e\u0003\u00a4"+
		"R\u0000\u013e\'\u0001\u0000\u0000\u0000\u013f\u0140\u0005\\\u0000\u0000"+
		"\u0140\u0141\u0005\u0007\u0000\u0000\u0141\u0142\u0003|>\u0000\u0142\u0143"+
		"\u0005\b\u0000\u0000\u0143\u0146\u0003\u0004\u0002\u0000\u0144\u0145\u0005"+
		"L\u0000\u0000\u0145\u0147\u0003\u0004\u0002\u0000\u0146\u0144\u0001\u0000"+
		"\u0000\u0000\u0146\u0147\u0001\u0000\u0000\u0000\u0147)\u0001\u0000\u0000"+
		"\u0000\u0148\u0149\u0005H\u0000\u0000\u0149\u014a\u0003\u0004\u0002\u0000"+
		"\u014a\u014b\u0005V\u0000\u0000\u014b\u014c\u0005\u0007\u0000\u0000\u014c"+
		"\u014d\u0003|>\u0000\u014d\u014e\u0005\b\u0000\u0000\u014e\u014f\u0003"+
		"\u00a4R\u0000\u014f\u0181\u0001\u0000\u0000\u0000\u0150\u0151\u0005V\u0000"+
		"\u0000\u0151\u0152\u0005\u0007\u0000\u0000\u0152\u0153\u0003|>\u0000\u0153"+
		"\u0154\u0005\b\u0000\u0000\u0154\u0155\u0003\u0004\u0002\u0000\u0155\u0181"+
		"\u0001\u0000\u0000\u0000\u0156\u0157\u0005T\u0000\u0000\u0157\u015a\u0005"+
		"\u0007\u0000\u0000\u0158\u015b\u0003|>\u0000\u0159\u015b\u0003 \u0010"+
		"\u0000\u015a\u0158\u0001\u0000\u0000\u0000\u015a\u0159\u0001\u0000\u0000"+
		"\u0000\u015a\u015b\u0001\u0000\u0000\u0000\u015b\u015c\u0001\u0000\u0000"+
		"\u0000\u015c\u015e\u0005\f\u0000\u0000\u015d\u015f\u0003|>\u0000\u015e"+
		"\u015d\u0001\u0000\u0000\u0000\u015e\u015f\u0001\u0000\u0000\u0000\u015f"+
		"\u0160\u0001\u0000\u0000\u0000\u0160\u0162\u0005\f\u0000\u0000\u0161\u0163"+
		"\u0003|>\u0000\u0162\u0161\u0001\u0000\u0000\u0000\u0162\u0163\u0001\u0000"+
		"\u0000\u0000\u0163\u0164\u0001\u0000\u0000\u0000\u0164\u0165\u0005\b\u0000"+
		"\u0000\u0165\u0181\u0003\u0004\u0002\u0000\u0166\u0167\u0005T\u0000\u0000"+
		"\u0167\u016a\u0005\u0007\u0000\u0000\u0168\u016b\u0003~?\u0000\u0169\u016b"+
		"\u0003 \u0010\u0000\u016a\u0168\u0001\u0000\u0000\u0000\u016a\u0169\u0001"+
		"\u0000\u0000\u0000\u016b\u016c\u0001\u0000\u0000\u0000\u016c\u016d\u0005"+
		"_\u0000\u0000\u016d\u016e\u0003|>\u0000\u016e\u016f\u0005\b\u0000\u0000"+
		"\u016f\u0170\u0003\u0004\u0002\u0000\u0170\u0181\u0001\u0000\u0000\u0000"+
		"\u0171\u0173\u0005T\u0000\u0000\u0172\u0174\u0005w\u0000\u0000\u0173\u0172"+
		"\u0001\u0000\u0000\u0000\u0173\u0174\u0001\u0000\u0000\u0000\u0174\u0175"+
		"\u0001\u0000\u0000\u0000\u0175\u0178\u0005\u0007\u0000\u0000\u0176\u0179"+
		"\u0003~?\u0000\u0177\u0179\u0003 \u0010\u0000\u0178\u0176\u0001\u0000"+
		"\u0000\u0000\u0178\u0177\u0001\u0000\u0000\u0000\u0179\u017a\u0001\u0000"+
		"\u0000\u0000\u017a\u017b\u0003\u009cN\u0000\u017b\u017c\u0004\u0015\u0001"+
		"\u0000\u017c\u017d\u0003|>\u0000\u017d\u017e\u0005\b\u0000\u0000\u017e"+
		"\u017f\u0003\u0004\u0002\u0000\u017f\u0181\u0001\u0000\u0000\u0000\u0180"+
		"\u0148\u0001\u0000\u0000\u0000\u0180\u0150\u0001\u0000\u0000\u0000\u0180"+
		"\u0156\u0001\u0000\u0000\u0000\u0180\u0166\u0001\u0000\u0000\u0000\u0180"+
		"\u0171\u0001\u0000\u0000\u0000\u0181+\u0001\u0000\u0000\u0000\u0182\u0186"+
		"\u0005N\u0000\u0000\u0183\u0186\u0003\u00a2Q\u0000\u0184\u0186\u0005s"+
		"\u0000\u0000\u0185\u0182\u0001\u0000\u0000\u0000\u0185\u0183\u0001\u0000"+
		"\u0000\u0000\u0185\u0184\u0001\u0000\u0000\u0000\u0186-\u0001\u0000\u0000"+
		"\u0000\u0187\u018a\u0005S\u0000\u0000\u0188\u0189\u0004\u0017\u0002\u0000"+
		"\u0189\u018b\u0003\u009cN\u0000\u018a\u0188\u0001\u0000\u0000\u0000\u018a"+
		"\u018b\u0001\u0000\u0000\u0000\u018b\u018c\u0001\u0000\u0000\u0000\u018c"+
		"\u018d\u0003\u00a4R\u0000\u018d/\u0001\u0000\u0000\u0000\u018e\u0191\u0005"+
		"G\u0000\u0000\u018f\u0190\u0004\u0018\u0003\u0000\u0190\u0192\u0003\u009c"+
		"N\u0000\u0191\u018f\u0001\u0000\u0000\u0000\u0191\u0192\u0001\u0000\u0000"+
		"\u0000\u0192\u0193\u0001\u0000\u0000\u0000\u0193\u0194\u0003\u00a4R\u0000"+
		"\u01941\u0001\u0000\u0000\u0000\u0195\u0198\u0005Q\u0000\u0000\u0196\u0197"+
		"\u0004\u0019\u0004\u0000\u0197\u0199\u0003|>\u0000\u0198\u0196\u0001\u0000"+
		"\u0000\u0000\u0198\u0199\u0001\u0000\u0000\u0000\u0199\u019a\u0001\u0000"+
		"\u0000\u0000\u019a\u019b\u0003\u00a4R\u0000\u019b3\u0001\u0000\u0000\u0000"+
		"\u019c\u019f\u0005\u0081\u0000\u0000\u019d\u019e\u0004\u001a\u0005\u0000"+
		"\u019e\u01a0\u0003|>\u0000\u019f\u019d\u0001\u0000\u0000\u0000\u019f\u01a0"+
		"\u0001\u0000\u0000\u0000\u01a0\u01a1\u0001\u0000\u0000\u0000\u01a1\u01a2"+
		"\u0003\u00a4R\u0000\u01a25\u0001\u0000\u0000\u0000\u01a3\u01a4\u0005Z"+
		"\u0000\u0000\u01a4\u01a5\u0005\u0007\u0000\u0000\u01a5\u01a6\u0003|>\u0000"+
		"\u01a6\u01a7\u0005\b\u0000\u0000\u01a7\u01a8\u0003\u0004\u0002\u0000\u01a8"+
		"7\u0001\u0000\u0000\u0000\u01a9\u01aa\u0005U\u0000\u0000\u01aa\u01ab\u0005"+
		"\u0007\u0000\u0000\u01ab\u01ac\u0003|>\u0000\u01ac\u01ad\u0005\b\u0000"+
		"\u0000\u01ad\u01ae\u0003:\u001d\u0000\u01ae9\u0001\u0000\u0000\u0000\u01af"+
		"\u01b1\u0005\t\u0000\u0000\u01b0\u01b2\u0003<\u001e\u0000\u01b1\u01b0"+
		"\u0001\u0000\u0000\u0000\u01b1\u01b2\u0001\u0000\u0000\u0000\u01b2\u01b7"+
		"\u0001\u0000\u0000\u0000\u01b3\u01b5\u0003@ \u0000\u01b4\u01b6\u0003<"+
		"\u001e\u0000\u01b5\u01b4\u0001\u0000\u0000\u0000\u01b5\u01b6\u0001\u0000"+
		"\u0000\u0000\u01b6\u01b8\u0001\u0000\u0000\u0000\u01b7\u01b3\u0001\u0000"+
		"\u0000\u0000\u01b7\u01b8\u0001\u0000\u0000\u0000\u01b8\u01b9\u0001\u0000"+
		"\u0000\u0000\u01b9\u01ba\u0005\u000b\u0000\u0000\u01ba;\u0001\u0000\u0000"+
		"\u0000\u01bb\u01bd\u0003>\u001f\u0000\u01bc\u01bb\u0001\u0000\u0000\u0000"+
		"\u01bd\u01be\u0001\u0000\u0000\u0000\u01be\u01bc\u0001\u0000\u0000\u0000"+
		"\u01be\u01bf\u0001\u0000\u0000\u0000\u01bf=\u0001\u0000\u0000\u0000\u01c0"+
		"\u01c1\u0005K\u0000\u0000\u01c1\u01c2\u0003|>\u0000\u01c2\u01c4\u0005"+
		"\u0010\u0000\u0000\u01c3\u01c5\u0003\b\u0004\u0000\u01c4\u01c3\u0001\u0000"+
		"\u0000\u0000\u01c4\u01c5\u0001\u0000\u0000\u0000\u01c5?\u0001\u0000\u0000"+
		"\u0000\u01c6\u01c7\u0005[\u0000\u0000\u01c7\u01c9\u0005\u0010\u0000\u0000"+
		"\u01c8\u01ca\u0003\b\u0004\u0000\u01c9\u01c8\u0001\u0000\u0000\u0000\u01c9"+
		"\u01ca\u0001\u0000\u0000\u0000\u01caA\u0001\u0000\u0000\u0000\u01cb\u01cc"+
		"\u0003\u009cN\u0000\u01cc\u01cd\u0005\u0010\u0000\u0000\u01cd\u01ce\u0003"+
		"\u0004\u0002\u0000\u01ceC\u0001\u0000\u0000\u0000\u01cf\u01d0\u0005]\u0000"+
		"\u0000\u01d0\u01d1\u0004\"\u0006\u0000\u01d1\u01d2\u0003|>\u0000\u01d2"+
		"\u01d3\u0003\u00a4R\u0000\u01d3E\u0001\u0000\u0000\u0000\u01d4\u01d5\u0005"+
		"`\u0000\u0000\u01d5\u01db\u0003\u0006\u0003\u0000\u01d6\u01d8\u0003H$"+
		"\u0000\u01d7\u01d9\u0003J%\u0000\u01d8\u01d7\u0001\u0000\u0000\u0000\u01d8"+
		"\u01d9\u0001\u0000\u0000\u0000\u01d9\u01dc\u0001\u0000\u0000\u0000\u01da"+
		"\u01dc\u0003J%\u0000\u01db\u01d6\u0001\u0000\u0000\u0000\u01db\u01da\u0001"+
		"\u0000\u0000\u0000\u01dcG\u0001\u0000\u0000\u0000\u01dd\u01e3\u0005O\u0000"+
		"\u0000\u01de\u01e0\u0005\u0007\u0000\u0000\u01df\u01e1\u0003\u0080@\u0000"+
		"\u01e0\u01df\u0001\u0000\u0000\u0000\u01e0\u01e1\u0001\u0000\u0000\u0000"+
		"\u01e1\u01e2\u0001\u0000\u0000\u0000\u01e2\u01e4\u0005\b\u0000\u0000\u01e3"+
		"\u01de\u0001\u0000\u0000\u0000\u01e3\u01e4\u0001\u0000\u0000\u0000\u01e4"+
		"\u01e5\u0001\u0000\u0000\u0000\u01e5\u01e6\u0003\u0006\u0003\u0000\u01e6"+
		"I\u0001\u0000\u0000\u0000\u01e7\u01e8\u0005P\u0000\u0000\u01e8\u01e9\u0003"+
		"\u0006\u0003\u0000\u01e9K\u0001\u0000\u0000\u0000\u01ea\u01ec\u0005n\u0000"+
		"\u0000\u01eb\u01ed\u0003\u009aM\u0000\u01ec\u01eb\u0001\u0000\u0000\u0000"+
		"\u01ec\u01ed\u0001\u0000\u0000\u0000\u01edM\u0001\u0000\u0000\u0000\u01ee"+
		"\u01f7\u0005g\u0000\u0000\u01ef\u01f7\u0005h\u0000\u0000\u01f0\u01f7\u0005"+
		"i\u0000\u0000\u01f1\u01f7\u0005j\u0000\u0000\u01f2\u01f7\u0005k\u0000"+
		"\u0000\u01f3\u01f7\u0005l\u0000\u0000\u01f4\u01f7\u0005m\u0000\u0000\u01f5"+
		"\u01f7\u0003L&\u0000\u01f6\u01ee\u0001\u0000\u0000\u0000\u01f6\u01ef\u0001"+
		"\u0000\u0000\u0000\u01f6\u01f0\u0001\u0000\u0000\u0000\u01f6\u01f1\u0001"+
		"\u0000\u0000\u0000\u01f6\u01f2\u0001\u0000\u0000\u0000\u01f6\u01f3\u0001"+
		"\u0000\u0000\u0000\u01f6\u01f4\u0001\u0000\u0000\u0000\u01f6\u01f5\u0001"+
		"\u0000\u0000\u0000\u01f7O\u0001\u0000\u0000\u0000\u01f8\u01fc\u0005f\u0000"+
		"\u0000\u01f9\u01fc\u0003\u009aM\u0000\u01fa\u01fc\u0003\u0092I\u0000\u01fb"+
		"\u01f8\u0001\u0000\u0000\u0000\u01fb\u01f9\u0001\u0000\u0000\u0000\u01fb"+
		"\u01fa\u0001\u0000\u0000\u0000\u01fcQ\u0001\u0000\u0000\u0000\u01fd\u01fe"+
		"\u0005c\u0000\u0000\u01fe\u01ff\u0003P(\u0000\u01ff\u0200\u0003\u00a4"+
		"R\u0000\u0200S\u0001\u0000\u0000\u0000\u0201\u0203\u0005d\u0000\u0000"+
		"\u0202\u0204\u0003\u009aM\u0000\u0203\u0202\u0001\u0000\u0000\u0000\u0203"+
		"\u0204\u0001\u0000\u0000\u0000\u0204\u0205\u0001\u0000\u0000\u0000\u0205"+
		"\u0206\u0003\u00a4R\u0000\u0206U\u0001\u0000\u0000\u0000\u0207\u0208\u0005"+
		"e\u0000\u0000\u0208\u0209\u0003N\'\u0000\u0209\u020a\u0003\u00a4R\u0000"+
		"\u020aW\u0001\u0000\u0000\u0000\u020b\u020c\u0005W\u0000\u0000\u020c\u020d"+
		"\u0003\u00a4R\u0000\u020dY\u0001\u0000\u0000\u0000\u020e\u0210\u0005v"+
		"\u0000\u0000\u020f\u020e\u0001\u0000\u0000\u0000\u020f\u0210\u0001\u0000"+
		"\u0000\u0000\u0210\u0211\u0001\u0000\u0000\u0000\u0211\u0213\u0005X\u0000"+
		"\u0000\u0212\u0214\u0005\u0019\u0000\u0000\u0213\u0212\u0001\u0000\u0000"+
		"\u0000\u0213\u0214\u0001\u0000\u0000\u0000\u0214\u0215\u0001\u0000\u0000"+
		"\u0000\u0215\u0216\u0003\u009cN\u0000\u0216\u0218\u0005\u0007\u0000\u0000"+
		"\u0217\u0219\u0003d2\u0000\u0218\u0217\u0001\u0000\u0000\u0000\u0218\u0219"+
		"\u0001\u0000\u0000\u0000\u0219\u021a\u0001\u0000\u0000\u0000\u021a\u021b"+
		"\u0005\b\u0000\u0000\u021b\u021c\u0003j5\u0000\u021c[\u0001\u0000\u0000"+
		"\u0000\u021d\u021e\u0005o\u0000\u0000\u021e\u021f\u0003\u009cN\u0000\u021f"+
		"\u0220\u0003^/\u0000\u0220]\u0001\u0000\u0000\u0000\u0221\u0222\u0005"+
		"q\u0000\u0000\u0222\u0224\u0003~?\u0000\u0223\u0221\u0001\u0000\u0000"+
		"\u0000\u0223\u0224\u0001\u0000\u0000\u0000\u0224\u0225\u0001\u0000\u0000"+
		"\u0000\u0225\u0229\u0005\t\u0000\u0000\u0226\u0228\u0003`0\u0000\u0227"+
		"\u0226\u0001\u0000\u0000\u0000\u0228\u022b\u0001\u0000\u0000\u0000\u0229"+
		"\u0227\u0001\u0000\u0000\u0000\u0229\u022a\u0001\u0000\u0000\u0000\u022a"+
		"\u022c\u0001\u0000\u0000\u0000\u022b\u0229\u0001\u0000\u0000\u0000\u022c"+
		"\u022d\u0005\u000b\u0000\u0000\u022d_\u0001\u0000\u0000\u0000\u022e\u0233"+
		"\u0005\u0080\u0000\u0000\u022f\u0230\u00040\u0007\u0000\u0230\u0233\u0003"+
		"\u009cN\u0000\u0231\u0233\u0005v\u0000\u0000\u0232\u022e\u0001\u0000\u0000"+
		"\u0000\u0232\u022f\u0001\u0000\u0000\u0000\u0232\u0231\u0001\u0000\u0000"+
		"\u0000\u0233\u0236\u0001\u0000\u0000\u0000\u0234\u0232\u0001\u0000\u0000"+
		"\u0000\u0234\u0235\u0001\u0000\u0000\u0000\u0235\u023d\u0001\u0000\u0000"+
		"\u0000\u0236\u0234\u0001\u0000\u0000\u0000\u0237\u023e\u0003b1\u0000\u0238"+
		"\u0239\u0003\u0080@\u0000\u0239\u023a\u0005\u000e\u0000\u0000\u023a\u023b"+
		"\u0003\u0082A\u0000\u023b\u023c\u0005\f\u0000\u0000\u023c\u023e\u0001"+
		"\u0000\u0000\u0000\u023d\u0237\u0001\u0000\u0000\u0000\u023d\u0238\u0001"+
		"\u0000\u0000\u0000\u023e\u0248\u0001\u0000\u0000\u0000\u023f\u0248\u0003"+
		"$\u0012\u0000\u0240\u0242\u0005\u001e\u0000\u0000\u0241\u0240\u0001\u0000"+
		"\u0000\u0000\u0241\u0242\u0001\u0000\u0000\u0000\u0242\u0243\u0001\u0000"+
		"\u0000\u0000\u0243\u0244\u0003v;\u0000\u0244\u0245\u0005\u000e\u0000\u0000"+
		"\u0245\u0246\u0003~?\u0000\u0246\u0248\u0001\u0000\u0000\u0000\u0247\u0234"+
		"\u0001\u0000\u0000\u0000\u0247\u023f\u0001\u0000\u0000\u0000\u0247\u0241"+
		"\u0001\u0000\u0000\u0000\u0248a\u0001\u0000\u0000\u0000\u0249\u024b\u0005"+
		"\u0019\u0000\u0000\u024a\u0249\u0001\u0000\u0000\u0000\u024a\u024b\u0001"+
		"\u0000\u0000\u0000\u024b\u024d\u0001\u0000\u0000\u0000\u024c\u024e\u0005"+
		"\u001e\u0000\u0000\u024d\u024c\u0001\u0000\u0000\u0000\u024d\u024e\u0001"+
		"\u0000\u0000\u0000\u024e\u024f\u0001\u0000\u0000\u0000\u024f\u0250\u0003"+
		"v;\u0000\u0250\u0252\u0005\u0007\u0000\u0000\u0251\u0253\u0003d2\u0000"+
		"\u0252\u0251\u0001\u0000\u0000\u0000\u0252\u0253\u0001\u0000\u0000\u0000"+
		"\u0253\u0254\u0001\u0000\u0000\u0000\u0254\u0255\u0005\b\u0000\u0000\u0255"+
		"\u0256\u0003j5\u0000\u0256\u0271\u0001\u0000\u0000\u0000\u0257\u0259\u0005"+
		"\u0019\u0000\u0000\u0258\u0257\u0001\u0000\u0000\u0000\u0258\u0259\u0001"+
		"\u0000\u0000\u0000\u0259\u025b\u0001\u0000\u0000\u0000\u025a\u025c\u0005"+
		"\u001e\u0000\u0000\u025b\u025a\u0001\u0000\u0000\u0000\u025b\u025c\u0001"+
		"\u0000\u0000\u0000\u025c\u025d\u0001\u0000\u0000\u0000\u025d\u025e\u0003"+
		"\u0096K\u0000\u025e\u025f\u0005\u0007\u0000\u0000\u025f\u0260\u0005\b"+
		"\u0000\u0000\u0260\u0261\u0003j5\u0000\u0261\u0271\u0001\u0000\u0000\u0000"+
		"\u0262\u0264\u0005\u0019\u0000\u0000\u0263\u0262\u0001\u0000\u0000\u0000"+
		"\u0263\u0264\u0001\u0000\u0000\u0000\u0264\u0266\u0001\u0000\u0000\u0000"+
		"\u0265\u0267\u0005\u001e\u0000\u0000\u0266\u0265\u0001\u0000\u0000\u0000"+
		"\u0266\u0267\u0001\u0000\u0000\u0000\u0267\u0268\u0001\u0000\u0000\u0000"+
		"\u0268\u0269\u0003\u0098L\u0000\u0269\u026b\u0005\u0007\u0000\u0000\u026a"+
		"\u026c\u0003d2\u0000\u026b\u026a\u0001\u0000\u0000\u0000\u026b\u026c\u0001"+
		"\u0000\u0000\u0000\u026c\u026d\u0001\u0000\u0000\u0000\u026d\u026e\u0005"+
		"\b\u0000\u0000\u026e\u026f\u0003j5\u0000\u026f\u0271\u0001\u0000\u0000"+
		"\u0000\u0270\u024a\u0001\u0000\u0000\u0000\u0270\u0258\u0001\u0000\u0000"+
		"\u0000\u0270\u0263\u0001\u0000\u0000\u0000\u0271c\u0001\u0000\u0000\u0000"+
		"\u0272\u0277\u0003f3\u0000\u0273\u0274\u0005\r\u0000\u0000\u0274\u0276"+
		"\u0003f3\u0000\u0275\u0273\u0001\u0000\u0000\u0000\u0276\u0279\u0001\u0000"+
		"\u0000\u0000\u0277\u0275\u0001\u0000\u0000\u0000\u0277\u0278\u0001\u0000"+
		"\u0000\u0000\u0278\u027c\u0001\u0000\u0000\u0000\u0279\u0277\u0001\u0000"+
		"\u0000\u0000\u027a\u027b\u0005\r\u0000\u0000\u027b\u027d\u0003h4\u0000"+
		"\u027c\u027a\u0001\u0000\u0000\u0000\u027c\u027d\u0001\u0000\u0000\u0000"+
		"\u027d\u0280\u0001\u0000\u0000\u0000\u027e\u0280\u0003h4\u0000\u027f\u0272"+
		"\u0001\u0000\u0000\u0000\u027f\u027e\u0001\u0000\u0000\u0000\u0280e\u0001"+
		"\u0000\u0000\u0000\u0281\u0284\u0003\u0080@\u0000\u0282\u0283\u0005\u000e"+
		"\u0000\u0000\u0283\u0285\u0003~?\u0000\u0284\u0282\u0001\u0000\u0000\u0000"+
		"\u0284\u0285\u0001\u0000\u0000\u0000\u0285g\u0001\u0000\u0000\u0000\u0286"+
		"\u0287\u0005\u0011\u0000\u0000\u0287\u0288\u0003~?\u0000\u0288i\u0001"+
		"\u0000\u0000\u0000\u0289\u028b\u0005\t\u0000\u0000\u028a\u028c\u0003l"+
		"6\u0000\u028b\u028a\u0001\u0000\u0000\u0000\u028b\u028c\u0001\u0000\u0000"+
		"\u0000\u028c\u028d\u0001\u0000\u0000\u0000\u028d\u028e\u0005\u000b\u0000"+
		"\u0000\u028ek\u0001\u0000\u0000\u0000\u028f\u0291\u0003\u0002\u0001\u0000"+
		"\u0290\u028f\u0001\u0000\u0000\u0000\u0291\u0292\u0001\u0000\u0000\u0000"+
		"\u0292\u0290\u0001\u0000\u0000\u0000\u0292\u0293\u0001\u0000\u0000\u0000"+
		"\u0293m\u0001\u0000\u0000\u0000\u0294\u0295\u0005\u0005\u0000\u0000\u0295"+
		"\u0296\u0003p8\u0000\u0296\u0297\u0005\u0006\u0000\u0000\u0297o\u0001"+
		"\u0000\u0000\u0000\u0298\u029a\u0005\r\u0000\u0000\u0299\u0298\u0001\u0000"+
		"\u0000\u0000\u029a\u029d\u0001\u0000\u0000\u0000\u029b\u0299\u0001\u0000"+
		"\u0000\u0000\u029b\u029c\u0001\u0000\u0000\u0000\u029c\u029f\u0001\u0000"+
		"\u0000\u0000\u029d\u029b\u0001\u0000\u0000\u0000\u029e\u02a0\u0003r9\u0000"+
		"\u029f\u029e\u0001\u0000\u0000\u0000\u029f\u02a0\u0001\u0000\u0000\u0000"+
		"\u02a0\u02a9\u0001\u0000\u0000\u0000\u02a1\u02a3\u0005\r\u0000\u0000\u02a2"+
		"\u02a1\u0001\u0000\u0000\u0000\u02a3\u02a4\u0001\u0000\u0000\u0000\u02a4"+
		"\u02a2\u0001\u0000\u0000\u0000\u02a4\u02a5\u0001\u0000\u0000\u0000\u02a5"+
		"\u02a6\u0001\u0000\u0000\u0000\u02a6\u02a8\u0003r9\u0000\u02a7\u02a2\u0001"+
		"\u0000\u0000\u0000\u02a8\u02ab\u0001\u0000\u0000\u0000\u02a9\u02a7\u0001"+
		"\u0000\u0000\u0000\u02a9\u02aa\u0001\u0000\u0000\u0000\u02aa\u02af\u0001"+
		"\u0000\u0000\u0000\u02ab\u02a9\u0001\u0000\u0000\u0000\u02ac\u02ae\u0005"+
		"\r\u0000\u0000\u02ad\u02ac\u0001\u0000\u0000\u0000\u02ae\u02b1\u0001\u0000"+
		"\u0000\u0000\u02af\u02ad\u0001\u0000\u0000\u0000\u02af\u02b0\u0001\u0000"+
		"\u0000\u0000\u02b0q\u0001\u0000\u0000\u0000\u02b1\u02af\u0001\u0000\u0000"+
		"\u0000\u02b2\u02b4\u0005\u0011\u0000\u0000\u02b3\u02b2\u0001\u0000\u0000"+
		"\u0000\u02b3\u02b4\u0001\u0000\u0000\u0000\u02b4\u02b5\u0001\u0000\u0000"+
		"\u0000\u02b5\u02b6\u0003~?\u0000\u02b6s\u0001\u0000\u0000\u0000\u02b7"+
		"\u02b8\u0003v;\u0000\u02b8\u02b9\u0005\u0010\u0000\u0000\u02b9\u02ba\u0003"+
		"~?\u0000\u02ba\u02e4\u0001\u0000\u0000\u0000\u02bb\u02bc\u0003v;\u0000"+
		"\u02bc\u02bd\u0005\u0010\u0000\u0000\u02bd\u02be\u0005\u001e\u0000\u0000"+
		"\u02be\u02bf\u0003\u009cN\u0000\u02bf\u02e4\u0001\u0000\u0000\u0000\u02c0"+
		"\u02c1\u0005\u0005\u0000\u0000\u02c1\u02c2\u0003~?\u0000\u02c2\u02c3\u0005"+
		"\u0006\u0000\u0000\u02c3\u02c4\u0005\u0010\u0000\u0000\u02c4\u02c5\u0003"+
		"~?\u0000\u02c5\u02e4\u0001\u0000\u0000\u0000\u02c6\u02c8\u0005v\u0000"+
		"\u0000\u02c7\u02c6\u0001\u0000\u0000\u0000\u02c7\u02c8\u0001\u0000\u0000"+
		"\u0000\u02c8\u02ca\u0001\u0000\u0000\u0000\u02c9\u02cb\u0005\u0019\u0000"+
		"\u0000\u02ca\u02c9\u0001\u0000\u0000\u0000\u02ca\u02cb\u0001\u0000\u0000"+
		"\u0000\u02cb\u02cc\u0001\u0000\u0000\u0000\u02cc\u02cd\u0003v;\u0000\u02cd"+
		"\u02cf\u0005\u0007\u0000\u0000\u02ce\u02d0\u0003d2\u0000\u02cf\u02ce\u0001"+
		"\u0000\u0000\u0000\u02cf\u02d0\u0001\u0000\u0000\u0000\u02d0\u02d1\u0001"+
		"\u0000\u0000\u0000\u02d1\u02d2\u0005\b\u0000\u0000\u02d2\u02d3\u0003j"+
		"5\u0000\u02d3\u02e4\u0001\u0000\u0000\u0000\u02d4\u02d5\u0003\u0096K\u0000"+
		"\u02d5\u02d6\u0005\u0007\u0000\u0000\u02d6\u02d7\u0005\b\u0000\u0000\u02d7"+
		"\u02d8\u0003j5\u0000\u02d8\u02e4\u0001\u0000\u0000\u0000\u02d9\u02da\u0003"+
		"\u0098L\u0000\u02da\u02db\u0005\u0007\u0000\u0000\u02db\u02dc\u0003f3"+
		"\u0000\u02dc\u02dd\u0005\b\u0000\u0000\u02dd\u02de\u0003j5\u0000\u02de"+
		"\u02e4\u0001\u0000\u0000\u0000\u02df\u02e1\u0005\u0011\u0000\u0000\u02e0"+
		"\u02df\u0001\u0000\u0000\u0000\u02e0\u02e1\u0001\u0000\u0000\u0000\u02e1"+
		"\u02e2\u0001\u0000\u0000\u0000\u02e2\u02e4\u0003~?\u0000\u02e3\u02b7\u0001"+
		"\u0000\u0000\u0000\u02e3\u02bb\u0001\u0000\u0000\u0000\u02e3\u02c0\u0001"+
		"\u0000\u0000\u0000\u02e3\u02c7\u0001\u0000\u0000\u0000\u02e3\u02d4\u0001"+
		"\u0000\u0000\u0000\u02e3\u02d9\u0001\u0000\u0000\u0000\u02e3\u02e0\u0001"+
		"\u0000\u0000\u0000\u02e4u\u0001\u0000\u0000\u0000\u02e5\u02ed\u0003\u009a"+
		"M\u0000\u02e6\u02ed\u0005\u0083\u0000\u0000\u02e7\u02ed\u0003\u0092I\u0000"+
		"\u02e8\u02e9\u0005\u0005\u0000\u0000\u02e9\u02ea\u0003~?\u0000\u02ea\u02eb"+
		"\u0005\u0006\u0000\u0000\u02eb\u02ed\u0001\u0000\u0000\u0000\u02ec\u02e5"+
		"\u0001\u0000\u0000\u0000\u02ec\u02e6\u0001\u0000\u0000\u0000\u02ec\u02e7"+
		"\u0001\u0000\u0000\u0000\u02ec\u02e8\u0001\u0000\u0000\u0000\u02edw\u0001"+
		"\u0000\u0000\u0000\u02ee\u02fa\u0005\u0007\u0000\u0000\u02ef\u02f4\u0003"+
		"z=\u0000\u02f0\u02f1\u0005\r\u0000\u0000\u02f1\u02f3\u0003z=\u0000\u02f2"+
		"\u02f0\u0001\u0000\u0000\u0000\u02f3\u02f6\u0001\u0000\u0000\u0000\u02f4"+
		"\u02f2\u0001\u0000\u0000\u0000\u02f4\u02f5\u0001\u0000\u0000\u0000\u02f5"+
		"\u02f8\u0001\u0000\u0000\u0000\u02f6\u02f4\u0001\u0000\u0000\u0000\u02f7"+
		"\u02f9\u0005\r\u0000\u0000\u02f8\u02f7\u0001\u0000\u0000\u0000\u02f8\u02f9"+
		"\u0001\u0000\u0000\u0000\u02f9\u02fb\u0001\u0000\u0000\u0000\u02fa\u02ef"+
		"\u0001\u0000\u0000\u0000\u02fa\u02fb\u0001\u0000\u0000\u0000\u02fb\u02fc"+
		"\u0001\u0000\u0000\u0000\u02fc\u02fd\u0005\b\u0000\u0000\u02fdy\u0001"+
		"\u0000\u0000\u0000\u02fe\u0300\u0005\u0011\u0000\u0000\u02ff\u02fe\u0001"+
		"\u0000\u0000\u0000\u02ff\u0300\u0001\u0000\u0000\u0000\u0300\u0303\u0001"+
		"\u0000\u0000\u0000\u0301\u0304\u0003~?\u0000\u0302\u0304\u0003\u009cN"+
		"\u0000\u0303\u0301\u0001\u0000\u0000\u0000\u0303\u0302\u0001\u0000\u0000"+
		"\u0000\u0304{\u0001\u0000\u0000\u0000\u0305\u030a\u0003~?\u0000\u0306"+
		"\u0307\u0005\r\u0000\u0000\u0307\u0309\u0003~?\u0000\u0308\u0306\u0001"+
		"\u0000\u0000\u0000\u0309\u030c\u0001\u0000\u0000\u0000\u030a\u0308\u0001"+
		"\u0000\u0000\u0000\u030a\u030b\u0001\u0000\u0000\u0000\u030b}\u0001\u0000"+
		"\u0000\u0000\u030c\u030a\u0001\u0000\u0000\u0000\u030d\u030e\u0006?\uffff"+
		"\uffff\u0000\u030e\u0341\u0003\u0084B\u0000\u030f\u0311\u0005o\u0000\u0000"+
		"\u0310\u0312\u0003\u009cN\u0000\u0311\u0310\u0001\u0000\u0000\u0000\u0311"+
		"\u0312\u0001\u0000\u0000\u0000\u0312\u0313\u0001\u0000\u0000\u0000\u0313"+
		"\u0341\u0003^/\u0000\u0314\u0315\u0005M\u0000\u0000\u0315\u0317\u0003"+
		"~?\u0000\u0316\u0318\u0003x<\u0000\u0317\u0316\u0001\u0000\u0000\u0000"+
		"\u0317\u0318\u0001\u0000\u0000\u0000\u0318\u0341\u0001\u0000\u0000\u0000"+
		"\u0319\u031a\u0005M\u0000\u0000\u031a\u031b\u0005\u0012\u0000\u0000\u031b"+
		"\u0341\u0003\u009cN\u0000\u031c\u031d\u0005^\u0000\u0000\u031d\u0341\u0003"+
		"~?%\u031e\u031f\u0005R\u0000\u0000\u031f\u0341\u0003~?$\u0320\u0321\u0005"+
		"J\u0000\u0000\u0321\u0341\u0003~?#\u0322\u0323\u0005\u0013\u0000\u0000"+
		"\u0323\u0341\u0003~?\"\u0324\u0325\u0005\u0014\u0000\u0000\u0325\u0341"+
		"\u0003~?!\u0326\u0327\u0005\u0015\u0000\u0000\u0327\u0341\u0003~? \u0328"+
		"\u0329\u0005\u0016\u0000\u0000\u0329\u0341\u0003~?\u001f\u032a\u032b\u0005"+
		"\u0017\u0000\u0000\u032b\u0341\u0003~?\u001e\u032c\u032d\u0005\u0018\u0000"+
		"\u0000\u032d\u0341\u0003~?\u001d\u032e\u032f\u0005w\u0000\u0000\u032f"+
		"\u0341\u0003~?\u001c\u0330\u0331\u0005u\u0000\u0000\u0331\u0332\u0005"+
		"\u0007\u0000\u0000\u0332\u0333\u0003~?\u0000\u0333\u0334\u0005\b\u0000"+
		"\u0000\u0334\u0341\u0001\u0000\u0000\u0000\u0335\u0341\u00034\u001a\u0000"+
		"\u0336\u0341\u0005Y\u0000\u0000\u0337\u0341\u0003\u009cN\u0000\u0338\u0341"+
		"\u0005r\u0000\u0000\u0339\u0341\u0003\u008cF\u0000\u033a\u0341\u0003n"+
		"7\u0000\u033b\u0341\u0003\u0082A\u0000\u033c\u033d\u0005\u0007\u0000\u0000"+
		"\u033d\u033e\u0003|>\u0000\u033e\u033f\u0005\b\u0000\u0000\u033f\u0341"+
		"\u0001\u0000\u0000\u0000\u0340\u030d\u0001\u0000\u0000\u0000\u0340\u030f"+
		"\u0001\u0000\u0000\u0000\u0340\u0314\u0001\u0000\u0000\u0000\u0340\u0319"+
		"\u0001\u0000\u0000\u0000\u0340\u031c\u0001\u0000\u0000\u0000\u0340\u031e"+
		"\u0001\u0000\u0000\u0000\u0340\u0320\u0001\u0000\u0000\u0000\u0340\u0322"+
		"\u0001\u0000\u0000\u0000\u0340\u0324\u0001\u0000\u0000\u0000\u0340\u0326"+
		"\u0001\u0000\u0000\u0000\u0340\u0328\u0001\u0000\u0000\u0000\u0340\u032a"+
		"\u0001\u0000\u0000\u0000\u0340\u032c\u0001\u0000\u0000\u0000\u0340\u032e"+
		"\u0001\u0000\u0000\u0000\u0340\u0330\u0001\u0000\u0000\u0000\u0340\u0335"+
		"\u0001\u0000\u0000\u0000\u0340\u0336\u0001\u0000\u0000\u0000\u0340\u0337"+
		"\u0001\u0000\u0000\u0000\u0340\u0338\u0001\u0000\u0000\u0000\u0340\u0339"+
		"\u0001\u0000\u0000\u0000\u0340\u033a\u0001\u0000\u0000\u0000\u0340\u033b"+
		"\u0001\u0000\u0000\u0000\u0340\u033c\u0001\u0000\u0000\u0000\u0341\u0393"+
		"\u0001\u0000\u0000\u0000\u0342\u0343\n\u001b\u0000\u0000\u0343\u0344\u0005"+
		"\u001c\u0000\u0000\u0344\u0392\u0003~?\u001b\u0345\u0346\n\u001a\u0000"+
		"\u0000\u0346\u0347\u0007\u0000\u0000\u0000\u0347\u0392\u0003~?\u001b\u0348"+
		"\u0349\n\u0019\u0000\u0000\u0349\u034a\u0007\u0001\u0000\u0000\u034a\u0392"+
		"\u0003~?\u001a\u034b\u034c\n\u0018\u0000\u0000\u034c\u034d\u0005\u001d"+
		"\u0000\u0000\u034d\u0392\u0003~?\u0019\u034e\u034f\n\u0017\u0000\u0000"+
		"\u034f\u0350\u0007\u0002\u0000\u0000\u0350\u0392\u0003~?\u0018\u0351\u0352"+
		"\n\u0016\u0000\u0000\u0352\u0353\u0007\u0003\u0000\u0000\u0353\u0392\u0003"+
		"~?\u0017\u0354\u0355\n\u0015\u0000\u0000\u0355\u0356\u0005I\u0000\u0000"+
		"\u0356\u0392\u0003~?\u0016\u0357\u0358\n\u0014\u0000\u0000\u0358\u0359"+
		"\u0005_\u0000\u0000\u0359\u0392\u0003~?\u0015\u035a\u035b\n\u0013\u0000"+
		"\u0000\u035b\u035c\u0007\u0004\u0000\u0000\u035c\u0392\u0003~?\u0014\u035d"+
		"\u035e\n\u0012\u0000\u0000\u035e\u035f\u0005*\u0000\u0000\u035f\u0392"+
		"\u0003~?\u0013\u0360\u0361\n\u0011\u0000\u0000\u0361\u0362\u0005+\u0000"+
		"\u0000\u0362\u0392\u0003~?\u0012\u0363\u0364\n\u0010\u0000\u0000\u0364"+
		"\u0365\u0005,\u0000\u0000\u0365\u0392\u0003~?\u0011\u0366\u0367\n\u000f"+
		"\u0000\u0000\u0367\u0368\u0005-\u0000\u0000\u0368\u0392\u0003~?\u0010"+
		"\u0369\u036a\n\u000e\u0000\u0000\u036a\u036b\u0005.\u0000\u0000\u036b"+
		"\u0392\u0003~?\u000f\u036c\u036d\n\r\u0000\u0000\u036d\u036e\u0005\u000f"+
		"\u0000\u0000\u036e\u036f\u0003~?\u0000\u036f\u0370\u0005\u0010\u0000\u0000"+
		"\u0370\u0371\u0003~?\u000e\u0371\u0392\u0001\u0000\u0000\u0000\u0372\u0373"+
		"\n\f\u0000\u0000\u0373\u0374\u0005\u000e\u0000\u0000\u0374\u0392\u0003"+
		"~?\f\u0375\u0376\n\u000b\u0000\u0000\u0376\u0377\u0003\u008aE\u0000\u0377"+
		"\u0378\u0003~?\u000b\u0378\u0392\u0001\u0000\u0000\u0000\u0379\u037a\n"+
		",\u0000\u0000\u037a\u037b\u0005\u0005\u0000\u0000\u037b\u037c\u0003|>"+
		"\u0000\u037c\u037d\u0005\u0006\u0000\u0000\u037d\u0392\u0001\u0000\u0000"+
		"\u0000\u037e\u0380\n+\u0000\u0000\u037f\u0381\u0005\u000f\u0000\u0000"+
		"\u0380\u037f\u0001\u0000\u0000\u0000\u0380\u0381\u0001\u0000\u0000\u0000"+
		"\u0381\u0382\u0001\u0000\u0000\u0000\u0382\u0384\u0005\u0012\u0000\u0000"+
		"\u0383\u0385\u0005\u001e\u0000\u0000\u0384\u0383\u0001\u0000\u0000\u0000"+
		"\u0384\u0385\u0001\u0000\u0000\u0000\u0385\u0386\u0001\u0000\u0000\u0000"+
		"\u0386\u0392\u0003\u009aM\u0000\u0387\u0388\n*\u0000\u0000\u0388\u0392"+
		"\u0003x<\u0000\u0389\u038a\n\'\u0000\u0000\u038a\u038b\u0004?\u001d\u0000"+
		"\u038b\u0392\u0005\u0013\u0000\u0000\u038c\u038d\n&\u0000\u0000\u038d"+
		"\u038e\u0004?\u001f\u0000\u038e\u0392\u0005\u0014\u0000\u0000\u038f\u0390"+
		"\n\t\u0000\u0000\u0390\u0392\u0003\u008eG\u0000\u0391\u0342\u0001\u0000"+
		"\u0000\u0000\u0391\u0345\u0001\u0000\u0000\u0000\u0391\u0348\u0001\u0000"+
		"\u0000\u0000\u0391\u034b\u0001\u0000\u0000\u0000\u0391\u034e\u0001\u0000"+
		"\u0000\u0000\u0391\u0351\u0001\u0000\u0000\u0000\u0391\u0354\u0001\u0000"+
		"\u0000\u0000\u0391\u0357\u0001\u0000\u0000\u0000\u0391\u035a\u0001\u0000"+
		"\u0000\u0000\u0391\u035d\u0001\u0000\u0000\u0000\u0391\u0360\u0001\u0000"+
		"\u0000\u0000\u0391\u0363\u0001\u0000\u0000\u0000\u0391\u0366\u0001\u0000"+
		"\u0000\u0000\u0391\u0369\u0001\u0000\u0000\u0000\u0391\u036c\u0001\u0000"+
		"\u0000\u0000\u0391\u0372\u0001\u0000\u0000\u0000\u0391\u0375\u0001\u0000"+
		"\u0000\u0000\u0391\u0379\u0001\u0000\u0000\u0000\u0391\u037e\u0001\u0000"+
		"\u0000\u0000\u0391\u0387\u0001\u0000\u0000\u0000\u0391\u0389\u0001\u0000"+
		"\u0000\u0000\u0391\u038c\u0001\u0000\u0000\u0000\u0391\u038f\u0001\u0000"+
		"\u0000\u0000\u0392\u0395\u0001\u0000\u0000\u0000\u0393\u0391\u0001\u0000"+
		"\u0000\u0000\u0393\u0394\u0001\u0000\u0000\u0000\u0394\u007f\u0001\u0000"+
		"\u0000\u0000\u0395\u0393\u0001\u0000\u0000\u0000\u0396\u039a\u0003\u009c"+
		"N\u0000\u0397\u039a\u0003n7\u0000\u0398\u039a\u0003\u0082A\u0000\u0399"+
		"\u0396\u0001\u0000\u0000\u0000\u0399\u0397\u0001\u0000\u0000\u0000\u0399"+
		"\u0398\u0001\u0000\u0000\u0000\u039a\u0081\u0001\u0000\u0000\u0000\u039b"+
		"\u03a4\u0005\t\u0000\u0000\u039c\u03a1\u0003t:\u0000\u039d\u039e\u0005"+
		"\r\u0000\u0000\u039e\u03a0\u0003t:\u0000\u039f\u039d\u0001\u0000\u0000"+
		"\u0000\u03a0\u03a3\u0001\u0000\u0000\u0000\u03a1\u039f\u0001\u0000\u0000"+
		"\u0000\u03a1\u03a2\u0001\u0000\u0000\u0000\u03a2\u03a5\u0001\u0000\u0000"+
		"\u0000\u03a3\u03a1\u0001\u0000\u0000\u0000\u03a4\u039c\u0001\u0000\u0000"+
		"\u0000\u03a4\u03a5\u0001\u0000\u0000\u0000\u03a5\u03a7\u0001\u0000\u0000"+
		"\u0000\u03a6\u03a8\u0005\r\u0000\u0000\u03a7\u03a6\u0001\u0000\u0000\u0000"+
		"\u03a7\u03a8\u0001\u0000\u0000\u0000\u03a8\u03a9\u0001\u0000\u0000\u0000"+
		"\u03a9\u03aa\u0005\u000b\u0000\u0000\u03aa\u0083\u0001\u0000\u0000\u0000"+
		"\u03ab\u03c1\u0003Z-\u0000\u03ac\u03ae\u0005v\u0000\u0000\u03ad\u03ac"+
		"\u0001\u0000\u0000\u0000\u03ad\u03ae\u0001\u0000\u0000\u0000\u03ae\u03af"+
		"\u0001\u0000\u0000\u0000\u03af\u03b1\u0005X\u0000\u0000\u03b0\u03b2\u0005"+
		"\u0019\u0000\u0000\u03b1\u03b0\u0001\u0000\u0000\u0000\u03b1\u03b2\u0001"+
		"\u0000\u0000\u0000\u03b2\u03b3\u0001\u0000\u0000\u0000\u03b3\u03b5\u0005"+
		"\u0007\u0000\u0000\u03b4\u03b6\u0003d2\u0000\u03b5\u03b4\u0001\u0000\u0000"+
		"\u0000\u03b5\u03b6\u0001\u0000\u0000\u0000\u03b6\u03b7\u0001\u0000\u0000"+
		"\u0000\u03b7\u03b8\u0005\b\u0000\u0000\u03b8\u03c1\u0003j5\u0000\u03b9"+
		"\u03bb\u0005v\u0000\u0000\u03ba\u03b9\u0001\u0000\u0000\u0000\u03ba\u03bb"+
		"\u0001\u0000\u0000\u0000\u03bb\u03bc\u0001\u0000\u0000\u0000\u03bc\u03bd"+
		"\u0003\u0086C\u0000\u03bd\u03be\u0005;\u0000\u0000\u03be\u03bf\u0003\u0088"+
		"D\u0000\u03bf\u03c1\u0001\u0000\u0000\u0000\u03c0\u03ab\u0001\u0000\u0000"+
		"\u0000\u03c0\u03ad\u0001\u0000\u0000\u0000\u03c0\u03ba\u0001\u0000\u0000"+
		"\u0000\u03c1\u0085\u0001\u0000\u0000\u0000\u03c2\u03c9\u0003\u009cN\u0000"+
		"\u03c3\u03c5\u0005\u0007\u0000\u0000\u03c4\u03c6\u0003d2\u0000\u03c5\u03c4"+
		"\u0001\u0000\u0000\u0000\u03c5\u03c6\u0001\u0000\u0000\u0000\u03c6\u03c7"+
		"\u0001\u0000\u0000\u0000\u03c7\u03c9\u0005\b\u0000\u0000\u03c8\u03c2\u0001"+
		"\u0000\u0000\u0000\u03c8\u03c3\u0001\u0000\u0000\u0000\u03c9\u0087\u0001"+
		"\u0000\u0000\u0000\u03ca\u03cd\u0003~?\u0000\u03cb\u03cd\u0003j5\u0000"+
		"\u03cc\u03ca\u0001\u0000\u0000\u0000\u03cc\u03cb\u0001\u0000\u0000\u0000"+
		"\u03cd\u0089\u0001\u0000\u0000\u0000\u03ce\u03cf\u0007\u0005\u0000\u0000"+
		"\u03cf\u008b\u0001\u0000\u0000\u0000\u03d0\u03d8\u0005<\u0000\u0000\u03d1"+
		"\u03d8\u0005=\u0000\u0000\u03d2\u03d8\u0005\u0083\u0000\u0000\u03d3\u03d8"+
		"\u0003\u008eG\u0000\u03d4\u03d8\u0005\u0004\u0000\u0000\u03d5\u03d8\u0003"+
		"\u0092I\u0000\u03d6\u03d8\u0003\u0094J\u0000\u03d7\u03d0\u0001\u0000\u0000"+
		"\u0000\u03d7\u03d1\u0001\u0000\u0000\u0000\u03d7\u03d2\u0001\u0000\u0000"+
		"\u0000\u03d7\u03d3\u0001\u0000\u0000\u0000\u03d7\u03d4\u0001\u0000\u0000"+
		"\u0000\u03d7\u03d5\u0001\u0000\u0000\u0000\u03d7\u03d6\u0001\u0000\u0000"+
		"\u0000\u03d8\u008d\u0001\u0000\u0000\u0000\u03d9\u03dd\u0005\u0084\u0000"+
		"\u0000\u03da\u03dc\u0003\u0090H\u0000\u03db\u03da\u0001\u0000\u0000\u0000"+
		"\u03dc\u03df\u0001\u0000\u0000\u0000\u03dd\u03db\u0001\u0000\u0000\u0000"+
		"\u03dd\u03de\u0001\u0000\u0000\u0000\u03de\u03e0\u0001\u0000\u0000\u0000"+
		"\u03df\u03dd\u0001\u0000\u0000\u0000\u03e0\u03e1\u0005\u0084\u0000\u0000"+
		"\u03e1\u008f\u0001\u0000\u0000\u0000\u03e2\u03e8\u0005\u008b\u0000\u0000"+
		"\u03e3\u03e4\u0005\u008a\u0000\u0000\u03e4\u03e5\u0003~?\u0000\u03e5\u03e6"+
		"\u0005\n\u0000\u0000\u03e6\u03e8\u0001\u0000\u0000\u0000\u03e7\u03e2\u0001"+
		"\u0000\u0000\u0000\u03e7\u03e3\u0001\u0000\u0000\u0000\u03e8\u0091\u0001"+
		"\u0000\u0000\u0000\u03e9\u03ea\u0007\u0006\u0000\u0000\u03ea\u0093\u0001"+
		"\u0000\u0000\u0000\u03eb\u03ec\u0007\u0007\u0000\u0000\u03ec\u0095\u0001"+
		"\u0000\u0000\u0000\u03ed\u03ee\u0004K!\u0000\u03ee\u03ef\u0003\u009cN"+
		"\u0000\u03ef\u03f0\u0003v;\u0000\u03f0\u0097\u0001\u0000\u0000\u0000\u03f1"+
		"\u03f2\u0004L\"\u0000\u03f2\u03f3\u0003\u009cN\u0000\u03f3\u03f4\u0003"+
		"v;\u0000\u03f4\u0099\u0001\u0000\u0000\u0000\u03f5\u03f8\u0003\u009cN"+
		"\u0000\u03f6\u03f8\u0003\u009eO\u0000\u03f7\u03f5\u0001\u0000\u0000\u0000"+
		"\u03f7\u03f6\u0001\u0000\u0000\u0000\u03f8\u009b\u0001\u0000\u0000\u0000"+
		"\u03f9\u03fa\u0007\b\u0000\u0000\u03fa\u009d\u0001\u0000\u0000\u0000\u03fb"+
		"\u03ff\u0003\u00a0P\u0000\u03fc\u03ff\u0005<\u0000\u0000\u03fd\u03ff\u0005"+
		"=\u0000\u0000\u03fe\u03fb\u0001\u0000\u0000\u0000\u03fe\u03fc\u0001\u0000"+
		"\u0000\u0000\u03fe\u03fd\u0001\u0000\u0000\u0000\u03ff\u009f\u0001\u0000"+
		"\u0000\u0000\u0400\u042f\u0005G\u0000\u0000\u0401\u042f\u0005H\u0000\u0000"+
		"\u0402\u042f\u0005I\u0000\u0000\u0403\u042f\u0005J\u0000\u0000\u0404\u042f"+
		"\u0005K\u0000\u0000\u0405\u042f\u0005L\u0000\u0000\u0406\u042f\u0005M"+
		"\u0000\u0000\u0407\u042f\u0005N\u0000\u0000\u0408\u042f\u0005O\u0000\u0000"+
		"\u0409\u042f\u0005P\u0000\u0000\u040a\u042f\u0005Q\u0000\u0000\u040b\u042f"+
		"\u0005R\u0000\u0000\u040c\u042f\u0005S\u0000\u0000\u040d\u042f\u0005T"+
		"\u0000\u0000\u040e\u042f\u0005U\u0000\u0000\u040f\u042f\u0005V\u0000\u0000"+
		"\u0410\u042f\u0005W\u0000\u0000\u0411\u042f\u0005X\u0000\u0000\u0412\u042f"+
		"\u0005Y\u0000\u0000\u0413\u042f\u0005Z\u0000\u0000\u0414\u042f\u0005["+
		"\u0000\u0000\u0415\u042f\u0005\\\u0000\u0000\u0416\u042f\u0005]\u0000"+
		"\u0000\u0417\u042f\u0005^\u0000\u0000\u0418\u042f\u0005_\u0000\u0000\u0419"+
		"\u042f\u0005`\u0000\u0000\u041a\u042f\u0005o\u0000\u0000\u041b\u042f\u0005"+
		"p\u0000\u0000\u041c\u042f\u0005q\u0000\u0000\u041d\u042f\u0005r\u0000"+
		"\u0000\u041e\u042f\u0005s\u0000\u0000\u041f\u042f\u0005t\u0000\u0000\u0420"+
		"\u042f\u0005u\u0000\u0000\u0421\u042f\u0005x\u0000\u0000\u0422\u042f\u0003"+
		"\u00a2Q\u0000\u0423\u042f\u0005{\u0000\u0000\u0424\u042f\u0005|\u0000"+
		"\u0000\u0425\u042f\u0005}\u0000\u0000\u0426\u042f\u0005~\u0000\u0000\u0427"+
		"\u042f\u0005\u007f\u0000\u0000\u0428\u042f\u0005\u0080\u0000\u0000\u0429"+
		"\u042f\u0005\u0081\u0000\u0000\u042a\u042f\u0005v\u0000\u0000\u042b\u042f"+
		"\u0005w\u0000\u0000\u042c\u042f\u0005b\u0000\u0000\u042d\u042f\u0005a"+
		"\u0000\u0000\u042e\u0400\u0001\u0000\u0000\u0000\u042e\u0401\u0001\u0000"+
		"\u0000\u0000\u042e\u0402\u0001\u0000\u0000\u0000\u042e\u0403\u0001\u0000"+
		"\u0000\u0000\u042e\u0404\u0001\u0000\u0000\u0000\u042e\u0405\u0001\u0000"+
		"\u0000\u0000\u042e\u0406\u0001\u0000\u0000\u0000\u042e\u0407\u0001\u0000"+
		"\u0000\u0000\u042e\u0408\u0001\u0000\u0000\u0000\u042e\u0409\u0001\u0000"+
		"\u0000\u0000\u042e\u040a\u0001\u0000\u0000\u0000\u042e\u040b\u0001\u0000"+
		"\u0000\u0000\u042e\u040c\u0001\u0000\u0000\u0000\u042e\u040d\u0001\u0000"+
		"\u0000\u0000\u042e\u040e\u0001\u0000\u0000\u0000\u042e\u040f\u0001\u0000"+
		"\u0000\u0000\u042e\u0410\u0001\u0000\u0000\u0000\u042e\u0411\u0001\u0000"+
		"\u0000\u0000\u042e\u0412\u0001\u0000\u0000\u0000\u042e\u0413\u0001\u0000"+
		"\u0000\u0000\u042e\u0414\u0001\u0000\u0000\u0000\u042e\u0415\u0001\u0000"+
		"\u0000\u0000\u042e\u0416\u0001\u0000\u0000\u0000\u042e\u0417\u0001\u0000"+
		"\u0000\u0000\u042e\u0418\u0001\u0000\u0000\u0000\u042e\u0419\u0001\u0000"+
		"\u0000\u0000\u042e\u041a\u0001\u0000\u0000\u0000\u042e\u041b\u0001\u0000"+
		"\u0000\u0000\u042e\u041c\u0001\u0000\u0000\u0000\u042e\u041d\u0001\u0000"+
		"\u0000\u0000\u042e\u041e\u0001\u0000\u0000\u0000\u042e\u041f\u0001\u0000"+
		"\u0000\u0000\u042e\u0420\u0001\u0000\u0000\u0000\u042e\u0421\u0001\u0000"+
		"\u0000\u0000\u042e\u0422\u0001\u0000\u0000\u0000\u042e\u0423\u0001\u0000"+
		"\u0000\u0000\u042e\u0424\u0001\u0000\u0000\u0000\u042e\u0425\u0001\u0000"+
		"\u0000\u0000\u042e\u0426\u0001\u0000\u0000\u0000\u042e\u0427\u0001\u0000"+
		"\u0000\u0000\u042e\u0428\u0001\u0000\u0000\u0000\u042e\u0429\u0001\u0000"+
		"\u0000\u0000\u042e\u042a\u0001\u0000\u0000\u0000\u042e\u042b\u0001\u0000"+
		"\u0000\u0000\u042e\u042c\u0001\u0000\u0000\u0000\u042e\u042d\u0001\u0000"+
		"\u0000\u0000\u042f\u00a1\u0001\u0000\u0000\u0000\u0430\u0431\u0007\t\u0000"+
		"\u0000\u0431\u00a3\u0001\u0000\u0000\u0000\u0432\u0437\u0005\f\u0000\u0000"+
		"\u0433\u0437\u0005\u0000\u0000\u0001\u0434\u0437\u0004R#\u0000\u0435\u0437"+
		"\u0004R$\u0000\u0436\u0432\u0001\u0000\u0000\u0000\u0436\u0433\u0001\u0000"+
		"\u0000\u0000\u0436\u0434\u0001\u0000\u0000\u0000\u0436\u0435\u0001\u0000"+
		"\u0000\u0000\u0437\u00a5\u0001\u0000\u0000\u0000u\u00a7\u00aa\u00c7\u00cb"+
		"\u00d2\u00d8\u00dc\u00e3\u00eb\u00f0\u00f2\u00fb\u00ff\u0107\u010c\u0115"+
		"\u011d\u0121\u0126\u0131\u0137\u0146\u015a\u015e\u0162\u016a\u0173\u0178"+
		"\u0180\u0185\u018a\u0191\u0198\u019f\u01b1\u01b5\u01b7\u01be\u01c4\u01c9"+
		"\u01d8\u01db\u01e0\u01e3\u01ec\u01f6\u01fb\u0203\u020f\u0213\u0218\u0223"+
		"\u0229\u0232\u0234\u023d\u0241\u0247\u024a\u024d\u0252\u0258\u025b\u0263"+
		"\u0266\u026b\u0270\u0277\u027c\u027f\u0284\u028b\u0292\u029b\u029f\u02a4"+
		"\u02a9\u02af\u02b3\u02c7\u02ca\u02cf\u02e0\u02e3\u02ec\u02f4\u02f8\u02fa"+
		"\u02ff\u0303\u030a\u0311\u0317\u0340\u0380\u0384\u0391\u0393\u0399\u03a1"+
		"\u03a4\u03a7\u03ad\u03b1\u03b5\u03ba\u03c0\u03c5\u03c8\u03cc\u03d7\u03dd"+
		"\u03e7\u03f7\u03fe\u042e\u0436";
	public static final ATN _ATN =
		new ATNDeserializer().deserialize(_serializedATN.toCharArray());
	static {
		_decisionToDFA = new DFA[_ATN.getNumberOfDecisions()];
		for (int i = 0; i < _ATN.getNumberOfDecisions(); i++) {
			_decisionToDFA[i] = new DFA(_ATN.getDecisionState(i), i);
		}
	}
}