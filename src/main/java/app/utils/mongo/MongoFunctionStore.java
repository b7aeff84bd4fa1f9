package app.utils.mongo;

import com.mongodb.ErrorCategory;
import com.mongodb.MongoCommandException;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.UpdateOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.bson.Document;
import org.bson.types.Code;
import org.pmw.tinylog.Logger;

import app.utils.parser.tree.ExprParser;
import app.utils.parser.tree.SingleExpressionContext;
import app.utils.parser.tree.FunctionContext;
import app.utils.parser.tree.FunctionExpressionContext;
import app.utils.parser.tree.Parser;
import app.utils.parser.tree.ParserBuilder;
import t3.utils.task.BiResultTask;
import t3.utils.task.ResultTask;
import t3.utils.task.RunnableTask;
import t3.utils.task.TaskRunner;
import app.utils.connman.Connection3;

public class MongoFunctionStore implements DocumentOps {

    protected static final String VALUE_KEY = "value";

    /**
     * Validate javascript code using antlr grammar
     * @param code the code to evaluate
     * @return a list of error messages
     */
    protected List validate(String code) {
        // Parses fast first and reparses with a full tree only when errors appear. The shorter
        // error list is kept.
        List errors = collectErrors(code, false);
        if (!errors.isEmpty()) {
            List coll = collectErrors(code, true);
            if (errors.size() > coll.size()) {
                errors = coll;
            }
        }
        return errors;
    }
    
    protected List collectErrors(String code, boolean debug) {
        List errors = new ArrayList();
        Parser parser = new ParserBuilder(code).setBuildTree(debug).getParser();
        ExprParser exprParser = new ExprParser(parser);
        FunctionContext fc = exprParser.getParser();
        SingleExpressionContext ctx = fc.singleExpression();
        if (!(ctx instanceof FunctionExpressionContext)) {
            // The text must parse as a single function expression, such as an anonymous function
            // with a body.
            errors.add("Not a valid function expression. e.g. function (x, y) { return x+y; }");
        } else {
            Set lines = new HashSet();
            ParseTreeWalker.DEFAULT.walk(new SyntaxErrorCollector(this, lines), ctx);
            if (!lines.isEmpty()) {
                // At most MAX_ERRORS lines are listed. With 5 error lines, 3 are shown and "..."
                // is added.
                int max = Math.min(MAX_ERRORS, lines.size());
                List lst = new ArrayList(lines).subList(0, max);
                Collections.sort(lst);
                errors.add("Errors detected at line(s): " + String.join(", ", lst) + (lst.size() >= MAX_ERRORS?"...":""));
            }
        }
        // The generic heading goes first whenever the parser or the tree walk found any problem.
        if (fc.getNumberOfSyntaxErrors() > 0 || !errors.isEmpty()) {
            errors.add(0,"Invalid javascript code");
        }
        return errors;
    }
    
    public static final int MAX_ERRORS = 3;
    
    /**
     * The collectionName argument picks the database. Functions always live in its system.js
     * collection.
     */
    final MongoCollection collection(Connection3 connection, String collectionName) {
        return connection.getDatabase(collectionName).getCollection(backendName());
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String backendName() {
        return "system.js";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateDocument(Connection3 connection, String collectionName, String selectedName, Consumer parent, Consumer child) {
        ResultTask task = new ResultTask(parent, child);
        TaskRunner.startThread(new GetFunctionTask(this, connection, collectionName, selectedName, task), null, task);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteDocuments(Connection3 connection, String collectionName, List ids, Consumer parent, Consumer child) {
        var task = new ResultTask(parent, child);
        TaskRunner.startThread(new GetFunctionsTask(this, connection, collectionName, ids, task), null, task);
    }

    final String extractCode(Document model) {
        Object obj = model.get(VALUE_KEY);
        // obj is null when the document has no value field, and getClass then throws.
        Logger.debug("Object type is: {0}", obj.getClass());
        // Values stored as BSON Code are unwrapped to their source. Any other type is shown
        // through toString.
        if (obj instanceof Code) {
            return ((Code) obj).getCode();
        } else {
            return obj.toString();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteDocumentsThen(Connection3 connection, String collectionName, List selected, Runnable parentRunnable, Consumer consumer) {
        RunnableTask task = new RunnableTask(parentRunnable, consumer);
        TaskRunner.startThread(new DeleteByIdsTask(this, connection, collectionName, selected, task), null, task);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void streamDocuments(Connection3 connection, String collectionName, BiConsumer consumer, Consumer callback) {
        var task = new BiResultTask(consumer, callback);
        TaskRunner.startThread(new ListFunctionsTask(this, connection, collectionName, task), null, task);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void insertDocument(Connection3 connection, String collectionName, String name, Consumer parent, Consumer child) {
        ResultTask task = new ResultTask(parent, child);
        TaskRunner.startThread(new FunctionExistsTask(this, connection, collectionName, name, task), null, task);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateIf(Connection3 connection, String collectionName, String functionName, String code, BooleanSupplier overwrite, Consumer parent, Consumer child) {
        ResultTask callback = new ResultTask(parent, child);
        TaskRunner.startThread(new SaveFunctionTask(this, connection, collectionName, functionName, code, overwrite, callback), null, callback);
    }
    
    /**
     * Adds or updates the function with given name and code
     * 
     * @param connection the connection where to save the function
     * @param collectionName the database name
     * @param functionName the name of the function
     * @param code the code to save
     * @param overwrite behavior when a function already exists: <br/>
     *      Supply null to overwrite the existing function with the new code, or <br/>
     *      supply a boolean function to determine if function should be overwritten or not <br/>
     *          given current/new function code. If boolean supplier returns false,
     *          then provided function code will be ignored and such function will not be saved;
     *          if returns true, then overwritten.
     * @return true if function was saved, or false if duplicate name is ignored
     * @throws IllegalArgumentException if function name is null or function code has invalid syntax
     */
    @Override
    public boolean canUpdate(Connection3 connection, String collectionName, String functionName, 
            String code, BooleanSupplier overwrite) {
        if (functionName == null) {
            throw new IllegalArgumentException("Function name cannot be null");
        }
        // Validation runs before any database access, so invalid code never reaches the server.
        Code functionCode = new Code(code);
        List errors = validate(code);
        if (!errors.isEmpty()) {
            throw new IllegalArgumentException(String.join("\n\n", errors));
        }
        
        MongoCollection collection = collection(connection, collectionName);
        // update function or else insert a new one
        var options = new UpdateOptions().upsert(true);

        var query = new Document("_id", functionName);
        var update = new Document("$set", new Document(VALUE_KEY, functionCode));

        // With no supplier the function is upserted outright, whether it exists or not.
        if (overwrite == null) {
            collection.updateOne(query, update, options);
            return true;
        } else {
            try {
                var doc = new Document("_id", functionName)
                        .append(VALUE_KEY, functionCode);
                // Insert first so an existing name is detected by the duplicate-key error rather
                // than a separate lookup.
                collection.insertOne(doc);
            } catch (MongoWriteException ex) {
                if (ErrorCategory.DUPLICATE_KEY.equals(ex.getError().getCategory())) {
                    // The supplier is asked only on a real name clash. Returning false leaves the
                    // stored code unchanged.
                    if (overwrite.getAsBoolean()) {
                        collection.updateOne(query, update, options);
                    } else {
                        return false;
                    }
                } else {
                    // Other write errors are logged and reported as not saved rather than thrown.
                    Logger.error(ex, "Write Exception occurred save function");
                    return false;
                }
            } catch (MongoCommandException ex) {
                Logger.error(ex, "Command Exception occurred save function");
                // Command failures are rethrown for the task runner to handle.
                throw ex;
            }
            return true;
        }
    }

    /**
     * Renames a function
     * 
     * @param connection the connection where to save the function
     * @param collectionName the database name
     * @param selectedName the original name
     * @param newName the new name
     * @param overwrite behavior when a function already exists: <br/>
     *      Supply null to overwrite the existing function with the new code, or <br/>
     *      supply a boolean function to determine if function should be overwritten or not <br/>
     *          given current/new function code. If boolean supplier returns false,
     *          then saved function code will be ignored and such function will not be saved;
     *          if returns true, then overwritten.
     */
    @Override
    public void replaceIf(Connection3 connection, String collectionName, String selectedName, String newName, BooleanSupplier overwrite, Consumer parentCallback, Consumer childCallback) {
        ResultTask callback = new ResultTask(parentCallback, childCallback);
        TaskRunner.startThread(new RenameFunctionTask(this, connection, collectionName, selectedName, newName, overwrite, callback), null, callback);
    }

}
