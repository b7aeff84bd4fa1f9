/*
 * Recognises MongoDB shell statements that read data through find or aggregate, and turns a find
 * chain into a FindQuery that holds the database name, the collection name and the chain's calls
 * in source order. Recognition is static and uses only the parse tree: isCalledOnDb walks a call
 * chain from its outermost call inward, steps over cursor-option calls until it meets the wanted
 * method, and then checks that the receiver leads back to the db identifier. Building is per
 * instance: analyze defers buildQuery, which walks the same chain, evaluates each call's argument
 * text through the extended JSON parser and resolves the names. Every evaluation adds the
 * collections the parser reports to a set, and that set is passed into each FindQuery the instance
 * builds.
 */
package t3.utils.mongo.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.TextUtils;
import app.utils.TextUtils2;
import t3.utils.datefilter.ParseException2;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.ObjectField;
import t3.utils.mapping.aggregate.FindQuery;
import t3.utils.mapping.aggregate.QueryCall;
import t3.utils.mapping.aggregate.CallChain;
import t3.utils.uuid.DocumentConverter;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.format2.ParseTreeFormatter;
import app.utils.parser.tree.ExpressionStatementContext;
import app.utils.parser.tree.ExpressionSequenceContext;
import app.utils.parser.tree.StatementContext;
import app.utils.parser.tree.ArgumentsContext;
import app.utils.parser.tree.MemberDotExpressionContext;
import app.utils.parser.tree.LiteralExpressionContext;
import app.utils.parser.tree.SingleExpressionContext;
import app.utils.parser.tree.MemberIndexExpressionContext;
import app.utils.parser.tree.AdditiveExpressionContext;
import app.utils.parser.tree.IdentifierExpressionContext;
import app.utils.parser.tree.ArgumentsExpressionContext;
import app.utils.parser.tree.SourceElementContext;
import app.utils.parser.tree.ProgramContext;
import app.utils.parser.tree.IdentifierNameContext;

public class MongoQueryAnalyzer {

    /**
     * Method names that may follow find or aggregate in a chain. isFind and isAggregate pass them
     * to isCalledOnDb as the calls to step over, so db.c.find().sort({a:1}).limit(5) still counts
     * as a find.
     */
    private static final Set CURSOR_OPTION_NAMES;

    /**
     * Parser used by evaluateArgument; each analyzer instance gets its own, created in the
     * instance initializer.
     */
    private final ExtendedJsonParser evaluator;

    /**
     * Collections reported by the JSON parser during each evaluateArgument call on this instance.
     * The analyzer never clears this set, so a reused instance hands each FindQuery the union of
     * all collections seen so far.
     */
    private Set referencedCollections;

    // static initializer
    static {
        CURSOR_OPTION_NAMES = Set.of(
                "_addSpecial",
                "addOption",
                "batchSize",
                "hint",
                "limit",
                "max",
                "maxTimeMS",
                "min",
                "pretty",
                "readPref",
                "showDiskLoc",
                "skip",
                "snapshot",
                "sort",
                "allowDiskUse",
                "collation"
        );
    }

    // instance initializer
    {
        evaluator = new ExtendedJsonParser();
        referencedCollections = new HashSet<>();
    }

    /**
     * Returns the formatted text of the whole program tree. If the formatter throws any exception,
     * it formats the raw source string instead, so the caller always gets text back.
     */
    public static String sourceText(String source, ProgramContext tree) {
        try {
            return ParseTreeFormatter.formatTree(tree);
        } catch (Exception err) {
            return TextUtils.formatSource(source);
        }
    }

    /**
     * Uses the same fallback as the program variant but formats a single source element; addNodes
     * goes straight to the formatter.
     */
    public static String sourceText(String source, SourceElementContext query, boolean addNodes) {
        try {
            return ParseTreeFormatter.formatUnit(query, addNodes);
        } catch (Exception err) {
            return TextUtils.formatSource(source);
        }
    }

    /**
     * Walks the whole tree with a TopLevelStatementCollector that appends into the new list.
     * ParsedShellInput keeps this list as its statements and treats its elements as
     * ScriptStatement.
     */
    public static List collectTerminals(ParserRuleContext tree) {
        List terminals = new ArrayList<>();
        ParseTreeWalker.DEFAULT.walk(new TopLevelStatementCollector(terminals), tree);
        return terminals;
    }

    // Checks whether the statement is a single call chain that invokes the given method on a collection
    // of "db" (optionally via getCollection/getSiblingDB/getSisterDB), followed only by skipped methods.
    public static boolean isCalledOnDb(String methodName, Set skippedMethodNames, SourceElementContext query) {
        StatementContext rootArgList = query.statement();
        if (rootArgList != null) {
            ExpressionStatementContext rootAec = rootArgList.expressionStatement();
            if (rootAec != null) {
                ExpressionSequenceContext args = rootAec.expressionSequence();
                if (args != null) {
                    List argList = args.expressions();
                    // The statement must be exactly one expression, and it must be a call. Any
                    // missing level, or a sequence such as a(), b(), falls through to the final
                    // false.
                    if (argList.size() == 1) {
                        SingleExpressionContext arg = (SingleExpressionContext) argList.get(0);
                        if (arg instanceof ArgumentsExpressionContext) {
                            ArgumentsExpressionContext pec = (ArgumentsExpressionContext) arg;
                            SingleExpressionContext pecTarget = pec.expression();
                            // Each pass handles one link of the chain, starting at the outermost
                            // call; pec is the call and bec is the member access it calls. For
                            // db.c.find().limit(5), the first pass sees limit and the second sees
                            // find.
                            while (pecTarget instanceof MemberDotExpressionContext) {
                                Logger.debug("aec: " + pec.getText());
                                MemberDotExpressionContext bec = (MemberDotExpressionContext) pecTarget;
                                Logger.debug("mde: " + bec.getText());
                                ParseTree node = bec.memberName();
                                if (node != null) {
                                    ParseTree n2 = node;
                                    // The member name must reduce to a single terminal by
                                    // following only-child nodes. A node with two or more children
                                    // means the name is not a plain token, and the statement is
                                    // rejected.
                                    while (n2.getChildCount() > 0) {
                                        if (n2.getChildCount() == 1) {
                                            n2 = n2.getChild(0);
                                        } else {
                                            return false;
                                        }
                                    }
                                    if (n2 instanceof TerminalNodeImpl) {
                                        ParseTree terminalNode = n2;
                                        String methodName2 = terminalNode.getText();
                                        if (methodName.equals(methodName2)) {
                                            SingleExpressionContext target = null;
                                            // The receiver of the wanted method must name a
                                            // collection in one of three ways. For db.c, the
                                            // receiver of the property is taken; for db['c'], the
                                            // receiver of the index; for db.getCollection('c'),
                                            // the receiver of the getCollection callee. Any other
                                            // shape leaves target null.
                                            SingleExpressionContext targetCtx = bec.expression();
                                            if (targetCtx instanceof MemberDotExpressionContext) {
                                                MemberDotExpressionContext bec1 = (MemberDotExpressionContext) targetCtx;
                                                target = bec1.expression();
                                            } else if (targetCtx instanceof MemberIndexExpressionContext) {
                                                MemberIndexExpressionContext iec = (MemberIndexExpressionContext) targetCtx;
                                                target = iec.expression();
                                            } else if (targetCtx instanceof ArgumentsExpressionContext) {
                                                ArgumentsExpressionContext getCollectionPec = (ArgumentsExpressionContext) targetCtx;
                                                if (getCollectionPec.expression() instanceof MemberDotExpressionContext) {
                                                    MemberDotExpressionContext getCollectionBec = (MemberDotExpressionContext) getCollectionPec.expression();
                                                    String getCollectionBecText = getCollectionBec.getText();
                                                    if (getCollectionBecText.endsWith(".getCollection")) {
                                                        target = getCollectionBec.expression();
                                                    }
                                                }
                                            }
                                            if (target == null) {
                                                return false;
                                            }
                                            // Strips any number of getSiblingDB or getSisterDB
                                            // calls, so db.getSiblingDB('x').c.find() reaches db.
                                            // A call through any other method returns false. A
                                            // call whose callee is not a member access stops the
                                            // loop and then fails the identifier check below.
                                            while (target instanceof ArgumentsExpressionContext) {
                                                ArgumentsExpressionContext getDbPec = (ArgumentsExpressionContext) target;
                                                if (getDbPec.expression() instanceof MemberDotExpressionContext) {
                                                    MemberDotExpressionContext getDbBec = (MemberDotExpressionContext) getDbPec.expression();
                                                    String getDbBecText = getDbBec.getText();
                                                    if (getDbBecText.endsWith(".getSiblingDB") || getDbBecText.endsWith(".getSisterDB")) {
                                                        target = getDbBec.expression();
                                                    } else {
                                                        return false;
                                                    }
                                                } else {
                                                    break;
                                                }
                                            }
                                            // Only the bare identifier db is accepted, so
                                            // mydb.c.find() returns false.
                                            if (target instanceof IdentifierExpressionContext) {
                                                IdentifierExpressionContext pec1 = (IdentifierExpressionContext) target;
                                                String targetName = pec1.identifier().getText();
                                                return "db".equals(targetName);
                                            } else {
                                                return false;
                                            }
                                        }
                                        // A non-matching name is allowed only if it is one of the
                                        // skipped methods and is itself called on another call;
                                        // the loop then continues with that inner call. So
                                        // db.c.count() returns false when looking for find.
                                        if (skippedMethodNames.contains(methodName2)) {
                                            SingleExpressionContext ctx = bec.expression();
                                            if (ctx instanceof ArgumentsExpressionContext) {
                                                pec = (ArgumentsExpressionContext) ctx;
                                                pecTarget = pec.expression();
                                            } else {
                                                return false;
                                            }
                                        } else {
                                            return false;
                                        }
                                    } else {
                                        return false;
                                    }
                                } else {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Nothing is parsed here; the query is built each time the returned factory is invoked. Any
     * ParseException2 from argument evaluation surfaces at that point, and the evaluations add to
     * this instance's referencedCollections.
     */
    public ParserFactory analyze(SourceElementContext query) {
        return () -> buildQuery(query);
    }

    /**
     * Expects the statement shape that isFind accepts: a single expression made of a chain of
     * calls. Walking from the outermost call inward, it records each call that has an argument
     * list. On reaching find, it resolves the collection and database names and stops the loop.
     */
    private FindQuery buildQuery(SourceElementContext query) throws ParseException2 {
        String dbName = null;
        String collectionName = null;

        CallChain jsonQuery = new CallChain();
        StatementContext shellArgList = query.statement();
        ExpressionStatementContext shellAec = shellArgList.expressionStatement();
        ExpressionSequenceContext argumentContext = shellAec.expressionSequence();
        ArgumentsExpressionContext selector = (ArgumentsExpressionContext) argumentContext.expressionAt(0);
        // The loop ends when a callee is no longer a member access, which is also how it exits
        // when find never appears.
        while (selector.expression() instanceof MemberDotExpressionContext) {
            MemberDotExpressionContext methodCall = (MemberDotExpressionContext) selector.expression();
            String methodName = methodCall.memberName().getText();
            boolean isFind = "find".equals(methodName);
            // A call with no argument list is neither recorded nor checked for find; the walk
            // simply moves inward.
            ArgumentsContext argList = selector.arguments();
            if (argList != null) {
                List argTexts = argList.argumentList().stream()
                        .map(arg -> {
                            // Reads the argument's exact characters from the input stream, from
                            // its first to its last token. getText is not used because it joins
                            // tokens and drops whitespace and comments that sit on hidden
                            // channels.
                            Interval interval = new Interval(arg.expression().start.getStartIndex(), arg.expression().stop.getStopIndex());
                            return arg.expression().start.getInputStream().getText(interval);
                        })
                        .collect(Collectors.toList());

                Logger.debug("'" + methodName + "' method argument texts: '" + argTexts + "'");
                List argValues = new ArrayList();
                for (String argText : (List<String>) argTexts) {
                    // Arguments are evaluated in source order, so a ParseException2 from any one
                    // of them abandons the whole build.
                    argValues.add(evaluateArgument(argText));
                }

                Object[] argValuesArray = argValues.toArray();
                Logger.debug("'" + methodName + "' method argument values: '" + Arrays.toString(argValuesArray) + "'");

                // Inserting at the front while walking from the outside in yields the calls in
                // source order. For db.c.find({a:1}).sort({b:1}), sort is inserted first and then
                // find goes ahead of it, giving find, sort.
                jsonQuery.insert(0, new QueryCall(methodName, argValuesArray));

                if (isFind) {
                    // target ends up as whatever the collection was selected from, and that
                    // decides the database name below.
                    SingleExpressionContext target = null;
                    // For db.c.find(), the collection name is the property name and the receiver
                    // of the property becomes the target.
                    if (methodCall.expression() instanceof MemberDotExpressionContext) {
                        MemberDotExpressionContext methodCall2 = (MemberDotExpressionContext) methodCall.expression();
                        IdentifierNameContext methodSelector = methodCall2.memberName();
                        if (methodSelector != null && methodSelector.identifier() != null) {
                            collectionName = methodSelector.identifier().getText();
                        }
                        target = methodCall2.expression();
                    } else if (methodCall.expression() instanceof MemberIndexExpressionContext) {
                        MemberIndexExpressionContext collectionSelector = (MemberIndexExpressionContext) methodCall.expression();
                        ExpressionSequenceContext collectionNameExpression = collectionSelector.expressionSequence();
                        // For db['c'].find(), a literal index is unquoted and unescaped directly.
                        // Any other expression is evaluated as an argument and its value turned
                        // into a string, or null.
                        if (collectionNameExpression != null && !collectionNameExpression.isEmpty()) {
                            SingleExpressionContext collectionNameSelector = collectionNameExpression.expressionAt(0);
                            String collectionNameText = collectionNameSelector.getText();
                            Logger.debug("index argument text: '" + collectionNameText + "', class: " + collectionNameSelector.getClass());
                            if (collectionNameSelector instanceof LiteralExpressionContext) {
                                collectionName = TextUtils.unescape(TextUtils2.unquote(collectionNameText));
                                Logger.debug("Literal expression, collection name: '" + collectionName + "'.");
                            } else {
                                // Applies only when the index is a + expression with at least one
                                // literal operand; the text 'a'+x then becomes '\'a\'+x' before
                                // evaluation.
                                if (collectionNameSelector instanceof AdditiveExpressionContext isec && isec.expressions().stream().anyMatch(elm -> elm instanceof LiteralExpressionContext)) {
                                    // quote the whole text so that it evaluates as a single string value
                                    collectionNameText = "'" + collectionNameText.replace("'", "\\'") + "'";
                                    Logger.debug("Additive expression containing literal expression, argument text now: '" + collectionNameText + "'.");
                                }
                                Object obj = evaluateArgument(collectionNameText);
                                Logger.debug("Collection name: " + obj);
                                collectionName = TextUtils2.toStringOrNull(obj);
                            }
                        }
                        target = collectionSelector.expression();
                    } else if (methodCall.expression() instanceof ArgumentsExpressionContext) {
                        // db.getCollection('a').find...
                        ArgumentsExpressionContext getCollectionPec = (ArgumentsExpressionContext) methodCall.expression();
                        if (!(getCollectionPec.expression() instanceof MemberDotExpressionContext)) {
                            // A call in collection position must be a getCollection call on some
                            // receiver; anything else throws instead of returning a partial query.
                            throw new RuntimeException("expected a call to getCollection");
                        } else {
                            String getCollectionText = getCollectionPec.expression().getText();
                            if (!getCollectionText.endsWith(".getCollection")) {
                                throw new RuntimeException("expected a call to getCollection");
                            }
                            ArgumentsContext getCollectionArgs = getCollectionPec.arguments();
                            if (getCollectionArgs != null) {
                                // Only the first getCollection argument is read, with the same
                                // literal, additive and evaluated cases as the index form.
                                SingleExpressionContext getCollectionSelector = getCollectionArgs.argumentAt(0).expression();
                                String getCollectionValueText = getCollectionSelector.getText();
                                Logger.debug("getCollection argument text: '" + getCollectionValueText + "', class: " + getCollectionSelector.getClass());
                                if (getCollectionSelector instanceof LiteralExpressionContext) {
                                    collectionName = TextUtils.unescape(TextUtils2.unquote(getCollectionValueText));
                                    Logger.debug("Literal expression, collection name: '" + collectionName + "'.");
                                } else {
                                    if (getCollectionSelector instanceof AdditiveExpressionContext isec && isec.expressions().stream().anyMatch(elm -> elm instanceof LiteralExpressionContext)) {
                                        // quote the whole text so that it evaluates as a single string value
                                        getCollectionValueText = "'" + getCollectionValueText.replace("'", "\\'") + "'";
                                        Logger.debug("Additive expression containing literal expression, argument text now: '" + getCollectionValueText + "'.");
                                    }
                                    Object obj = evaluateArgument(getCollectionValueText);
                                    Logger.debug("Collection name: " + obj);
                                    collectionName = TextUtils2.toStringOrNull(obj);
                                }
                            }
                            // The target becomes the getCollection member access and then, just
                            // below, its receiver, so db.getCollection('a').find() ends with
                            // target db.
                            target = getCollectionPec.expression();
                        }
                        if (target instanceof MemberDotExpressionContext) {
                            MemberDotExpressionContext methodCall2 = (MemberDotExpressionContext) target;
                            target = methodCall2.expression();
                        }
                    }
                    // When the chain starts at an identifier, the database name is set to "db"
                    // whatever the identifier's text is, as long as it is not blank. From here on,
                    // each branch ends the loop.
                    if (target instanceof IdentifierExpressionContext) {
                        // db.a.find...
                        IdentifierExpressionContext pec1 = (IdentifierExpressionContext) target;
                        String dbNameText = pec1.identifier() != null ? pec1.identifier().getText() : null;
                        if (!StringUtils.isBlank(dbNameText)) {
                            dbName = "db";
                        }
                        break;
                    } else if (target instanceof ArgumentsExpressionContext) {
                        // db.getSiblingDB('b').a.find...
                        ArgumentsExpressionContext getSiblingDBPec = (ArgumentsExpressionContext) target;
                        // For db.getSiblingDB('b').a.find(), the target is the getSiblingDB call.
                        // A callee that is not a member access leaves dbName null.
                        if (!(getSiblingDBPec.expression() instanceof MemberDotExpressionContext)) {
                            break;
                        } else {
                            String getSiblingDBText = getSiblingDBPec.expression().getText();
                            // Any method other than getSiblingDB or getSisterDB in this position
                            // throws.
                            if (!getSiblingDBText.endsWith(".getSiblingDB") && !getSiblingDBText.endsWith(".getSisterDB")) {
                                throw new RuntimeException("expected a call to getSiblingDB/getSisterDB");
                            }
                            ArgumentsContext getSiblingDBArgs = getSiblingDBPec.arguments();
                            if (getSiblingDBArgs != null) {
                                // The first argument becomes the database name, resolved the same
                                // way as the collection name, so a literal 'b' gives "b".
                                SingleExpressionContext getSiblingDBSelector = getSiblingDBArgs.argumentAt(0).expression();
                                String getSiblingDBText2 = getSiblingDBSelector.getText();
                                Logger.debug("getSiblingDB argument text: '" + getSiblingDBText2 + "', class: " + getSiblingDBSelector.getClass());
                                if (getSiblingDBSelector instanceof LiteralExpressionContext) {
                                    dbName = TextUtils.unescape(TextUtils2.unquote(getSiblingDBText2));
                                    Logger.debug("Literal expression, database name: '" + dbName + "'.");
                                    break;
                                } else {
                                    if (getSiblingDBSelector instanceof AdditiveExpressionContext isec && isec.expressions().stream().anyMatch(elm -> elm instanceof LiteralExpressionContext)) {
                                        // quote the whole text so that it evaluates as a single string value
                                        getSiblingDBText2 = "'" + getSiblingDBText2.replace("'", "\\'") + "'";
                                        Logger.debug("Additive expression containing literal expression, argument text now: '" + getSiblingDBText2 + "'.");
                                    }
                                    Object obj = evaluateArgument(getSiblingDBText2);
                                    Logger.debug("index value: " + obj);
                                    dbName = TextUtils2.toStringOrNull(obj);
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
            }
            selector = (ArgumentsExpressionContext) methodCall.expression();
        }

        // dbName or collectionName stays null when the chain gives no name for it, for example
        // when the receiver is neither an identifier nor a getSiblingDB call.
        return FindQuery.createWithCallsAndNames(dbName, collectionName, jsonQuery, referencedCollections);
    }

    public Object evaluateArgument(String argText) throws ParseException2 {
        // Wraps the text as the value of a result key so that any argument, scalar or not, parses
        // as one document. For the text {a: 1}, the parser sees {result:{a: 1}}.
        String text = "{result:" + argText + "}";
        Pair rootNode = evaluator.parseWithHashtags(text, false, false);
        Collection collNodes = (Collection) rootNode.getFirst();
        // Collections the parser found in this argument are added to the instance-wide set that
        // later goes into FindQuery.
        referencedCollections.addAll(collNodes);

        DocumentField2 df = (DocumentField2) rootNode.getSecond();
        DocumentField field = df.getField("result");
        Object argValue = null;
        // An object field becomes a document, an array field becomes a list, and any other field
        // yields its plain value. Parse failures propagate as ParseException2.
        if (field instanceof ObjectField) {
            argValue = DocumentConverter.toDocument((ObjectField) field);
        } else if (field instanceof ArrayField) {
            argValue = DocumentConverter.toList((ArrayField) field);
        } else {
            argValue = field.getValue();
        }
        return argValue;
    }

    /**
     * True for a find chain on db, optionally followed by cursor-option calls such as sort or
     * limit.
     */
    public static boolean isFind(SourceElementContext query) {
        return MongoQueryAnalyzer.isCalledOnDb("find", CURSOR_OPTION_NAMES, query);
    }

    /**
     * Applies the same test to aggregate, with the same set of cursor methods that may be skipped.
     */
    public static boolean isAggregate(SourceElementContext query) {
        return MongoQueryAnalyzer.isCalledOnDb("aggregate", CURSOR_OPTION_NAMES, query);
    }

    /**
     * ParsedShellInput keeps as query statements exactly those statements for which this returns
     * true.
     */
    public static boolean isReadQuery(SourceElementContext query) {
        return isFind(query) || isAggregate(query);
    }
}
