package app.utils.schema;

import com.google.common.collect.ImmutableList;
import app.utils.FunctionElement;
import app.utils.DocLinks;
import app.utils.ShellFlavor;
import t3.utils.connman.version.ServerVersion;

import static t3.utils.editor2.DocSection.DESCRIPTION;
import static t3.utils.editor2.DocSection.EXAMPLE;

public class MongoShellHelp {

    // Help entries for the methods of the shell's db object
    public static final ImmutableList shellFunctionHelp = ImmutableList.of(
            new FunctionElement("aggregate", "function", "aggregate(pipeline, options?)",
                    "aggregate([{|}])",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.aggregate/",
                            DESCRIPTION,
                            "Runs a specified admin/diagnostic pipeline which does not require an " +
                                    "underlying collection.",
                            DESCRIPTION,
                            "The pipeline parameter is an array of stages to execute. It must start " +
                                    "with a compatible stage that does not require an underlying collection, "
                                    +
                                    "such as $currentOp or $listLocalSessions.",
                            DESCRIPTION,
                            "The following example runs a pipeline with two stages. The first stage runs "
                                    +
                                    "the $currentOp operation and the second stage filters the results of that " +
                                    "operation.",
                            EXAMPLE,
                            """
                                    use admin
                                    db.aggregate([
                                    { $currentOp : { allUsers: true, idleConnections: true } },
                                    { $match : { shard: "shard01" } }
                                    ])""")
            ).withHandlers(ServerVersion.of(3, 6, 0), null),

            new FunctionElement("cloneCollection", "function", "cloneCollection(from, " +
                    "collection, query?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.cloneCollection/",
                            DESCRIPTION,
                            "Removed in MongoDB 4.4",
                            DESCRIPTION,
                            "Copies data directly between MongoDB instances.",
                            DESCRIPTION,
                            "mongos does not support db.cloneCollection(). " +
                                    "db.cloneCollection() cannot be used if the from server has " +
                                    "authorization enabled.",
                            DESCRIPTION,
                            "This operation copies the profiles collection from the users database " +
                                    "on the server at mongodb.example.net. " +
                                    "The operation only copies documents that satisfy the query " +
                                    "{ 'active' : true }.",
                            EXAMPLE,
                            """
                                    db.cloneCollection('mongodb.example.net:27017', 'users.profile',
                                                        { 'active' : true } )""")
            ).withTypes(new ShellFlavor[]{ShellFlavor.MONGO})
                    .withRightHandlers(ServerVersion.of(4, 4, 0), null),

            new FunctionElement("cloneDatabase", "function", "cloneDatabase(hostname)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.cloneDatabase/",
                            DESCRIPTION,
                            "Copies a remote database to the current database. The command assumes that " +
                                    "the remote database has the same name as the current database.",
                            DESCRIPTION,
                            "To clone a database named importdb on a host named hostname, issue the " +
                                    "following:",
                            EXAMPLE,
                            """
                                   use importdb
                                   db.cloneDatabase("hostname")""")
            ).withTypes(new ShellFlavor[]{ShellFlavor.MONGO})
                    .withRightHandlers(ServerVersion.of(4, 2, 0), null),

            new FunctionElement("commandHelp", "function", "commandHelp(command)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.commandHelp/",
                            DESCRIPTION,
                            "Displays help text for the specified database command.")
            ),

            new FunctionElement("copyDatabase", "function", "copyDatabase(fromdb, " +
                    "todb, fromhost?, username?, password?, mechanism?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.copyDatabase/",
                            DESCRIPTION,
                            "Copies a database either from one mongod instance to the current mongod " +
                                    "instance or within the current mongod.",
                            DESCRIPTION, "The following operation copies a database named records into a" +
                            " database named archive_records:",
                            EXAMPLE,
                            "db.copyDatabase('records', 'archive_records')")
            ).withTypes(new ShellFlavor[]{ShellFlavor.MONGO}).withRightHandlers(ServerVersion.of(4, 2, 0), null),

            new FunctionElement("createCollection", "function", "createCollection(name, options?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.createCollection/",
                            DESCRIPTION,
                            "Because MongoDB creates a collection implicitly when the collection is" +
                                    " first referenced in a command, this method is used primarily for " +
                                    "creating new collections that use specific options. For example, " +
                                    "you use db.createCollection() to create a capped collection, " +
                                    "or to create a new collection that uses document validation.",
                            DESCRIPTION, "This command creates a collection named log with a maximum " +
                            "size of 5 megabytes and a maximum of 5000 documents.",
                            EXAMPLE,
                            "db.createCollection(\"log\", { capped : true, size : 5242880, max : 5000 } )",
                            DESCRIPTION, "The following example creates a contacts collection " +
                            "with a validator that specifies that inserted or updated documents" +
                            " should match at least one of three following conditions:",
                            EXAMPLE,
                            """
                                    db.createCollection( "contacts",
                                    {  validator: { $or:
                                        [
                                          { phone: { $type: "string" } },
                                          { email: { $regex: /@mongodb\\.com$/ } },
                                          { status: { $in: [ "Unknown", "Incomplete" ] } }
                                        ]
                                      }
                                    })""")
            ),

            new FunctionElement("createView", "function", "createView(view, source, pipeline, options?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.createView/",
                            DESCRIPTION,
                            "Creates a view as the result of the applying the specified aggregation pipeline " +
                                    "to the source collection or view. Views act as read-only collections, " +
                                    "and are computed on demand during read operations. " +
                                    "MongoDB executes read operations on views as part of the underlying " +
                                    "aggregation pipeline.",
                            DESCRIPTION, "The following operation creates a managementRatings view " +
                            "with the _id, feedback.management, and department fields:",
                            EXAMPLE, """
                                    db.createView(
                                      "managementRatings",
                                      "survey",
                                      [ { $project: {
                                        management: "$feedback.management",
                                        department: 1  } } ]
                                    )""")
            ),

            new FunctionElement("currentOp", "function", "currentOp(operations?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.currentOp/",
                            DESCRIPTION,
                            "Returns a document that contains information on in-progress operations " +
                                    "for the database instance.",
                            DESCRIPTION, "The following example returns information on " +
                            "all write operations that are waiting for a lock:",
                            EXAMPLE, """
                                    db.currentOp({
                                      "waitingForLock" : true,
                                      $or: [
                                        { "op" : { "$in" : [ "insert", "update", "remove" ] } },
                                        { "query.findandmodify": { $exists: true } }
                                      ]
                                    })""",
                            DESCRIPTION, "The following example returns information on " +
                            "all active operations for database db1 that have been running longer than 3 seconds:",
                            EXAMPLE, """
                                    db.currentOp({
                                      "active" : true,
                                      "secs_running" : { "$gt" : 3 },
                                      "ns" : /^db1\\./
                                    })""")
            ).withHandlers(null, ServerVersion.of(0, 2, 2)),

            new FunctionElement("disableFreeMonitoring", "function", "disableFreeMonitoring()",

                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.disableFreeMonitoring/",
                            DESCRIPTION,
                            "Disables free Cloud monitoring.",
                            DESCRIPTION, """
                            To run db.disableFreeMonitoring(), you must have specified --enableFreeMonitoring command-line option or cloud.monitoring.free.state configuration file set to runtime.
                            Otherwise, you can only enable or disable at startup.""")
            ).withHandlers(ServerVersion.of(4, 0, 0), ServerVersion.of(0, 2, 2)),

            new FunctionElement("dropDatabase", "function", "dropDatabase(writeConcern?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.dropDatabase/",
                            DESCRIPTION,
                            "Removes the current database, deleting the associated data files.",
                            DESCRIPTION, """
                            WARNING
                              This command obtains a global write lock and will block other operations until it has completed.""",

                            DESCRIPTION, "The following example in the MongoDB Shell " +
                            "uses the use <database> operation to switch the current database " +
                            "to the temp database and then uses the db.dropDatabase() method to drops the temp database:",
                            EXAMPLE, """
                                    use temp
                                    db.dropDatabase()""")
            ),

            new FunctionElement("enableFreeMonitoring", "function", "enableFreeMonitoring()",

                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.enableFreeMonitoring/",
                            DESCRIPTION,
                            "Enables free monitoring for standalones and replica sets and returns the free monitoring status.",
                            DESCRIPTION, """
                            To run db.enableFreeMonitoring(), you must have specified --enableFreeMonitoring command-line option or cloud.monitoring.free.state configuration file set to runtime.
                            Otherwise, you can only enable or disable at startup.""")
            ).withHandlers(ServerVersion.of(4, 0, 0), null),

            new FunctionElement("eval", "function", "eval(function, arguments?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.eval/",
                            DESCRIPTION,
                            "Provides the ability to run JavaScript code on the MongoDB server.",
                            DESCRIPTION, "The following is an example of the db.eval() method:",
                            EXAMPLE, """
                                    db.eval( function(name, incAmount) {
                                      var doc = db.myCollection.findOne( { name : name } );
                                    
                                      doc = doc || { name : name , num : 0 , total : 0 , avg : 0 };
                                    
                                       doc.num++;
                                       doc.total += incAmount;
                                       doc.avg = doc.total / doc.num;
                                    
                                      db.myCollection.insert( doc );
                                      return doc;
                                    }, "eliot", 5 );""")
            ),

            new FunctionElement("fsyncLock", "function", "fsyncLock()",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.fsyncLock/",
                            DESCRIPTION,
                            "Forces the mongod to flush all pending write operations to disk and " +
                                    "locks the entire mongod instance to prevent additional writes until" +
                                    " the user releases the lock with the db.fsyncUnlock() command.",
                            DESCRIPTION, "db.fsyncLock() is an administrative command.")),


            new FunctionElement("fsyncUnlock", "function", "fsyncUnlock()",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.fsyncUnlock/",
                            DESCRIPTION,
                            "Unlocks a mongod instance to allow writes and reverses the operation of a" +
                                    " db.fsyncLock() operation. Typically you will use db.fsyncUnlock() following " +
                                    "a database backup operation.", DESCRIPTION, "db.fsyncUnlock() is an administrative operation.")
            ),

            new FunctionElement("getCollection", "function", "getCollection(name)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.getCollection/",
                            DESCRIPTION,
                            "Returns a collection object that is functionally equivalent to using the db.<collectionName> " +
                                    "syntax. The method is useful for a collection whose name might interact with the " +
                                    "shell itself, such as names that begin with _ or that match a database shell method.",
                            DESCRIPTION, "The following example uses db.getCollection() to access the " +
                            "auth collection and insert a document into it.",
                            EXAMPLE, """
                                    var authColl = db.getCollection("auth")
                                    
                                    authColl.insertOne({
                                      usrName : "John Doe",
                                      usrDept : "Sales",
                                      usrTitle : "Executive Account Manager",
                                      authLevel : 4,
                                      authDept : [ "Sales", "Customers"]
                                    })""")
            ),

            new FunctionElement("getCollectionInfos", "function", "getCollectionInfos(filter?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.getCollectionInfos/",
                            DESCRIPTION,
                            "Returns an array of documents with collection information, " +
                                    "i.e. collection name and options, for the current database.",
                            DESCRIPTION, "The following returns information for all collections in the example database:",
                            EXAMPLE, "use example\ndb.getCollectionInfos()",
                            DESCRIPTION, "To request collection information for a specific " +
                            "collection, specify the collection name when calling the method, " +
                            "as in the following:",
                            EXAMPLE, "use example\ndb.getCollectionInfos( { name: \"restaurants\" } )")
            ),

            new FunctionElement("getCollectionNames", "function", "getCollectionNames()",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.getCollectionNames/",
                            DESCRIPTION,
                            "Returns an array containing the names of all collections in the current database.",
                            DESCRIPTION, "The following returns the names of all collections in the records database:",
                            EXAMPLE, "use records\ndb.getCollectionNames()")
            ),

            new FunctionElement("getFreeMonitoringStatus", "function", "getFreeMonitoringStatus()",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.getFreeMonitoringStatus/",
                            DESCRIPTION,
                            "Returns information on free monitoring status.",
                            DESCRIPTION, "The following returns a document with information on free monitoring status",
                            EXAMPLE, "db.getFreeMonitoringStatus()")
            ).withHandlers(ServerVersion.of(4, 0, 0), null),


            new FunctionElement("getLastError", "function", "getLastError(w?, wtimeout?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.getLastError/",
                            DESCRIPTION,
                            "Specifies the level of write concern for confirming the success of previous " +
                                    "write operation issued over the same connection and returns the error " +
                                    "string for that operation.",
                            DESCRIPTION,
                            "When using db.getLastError(), clients must issue the db.getLastError() on " +
                                    "the same connection as the write operation they wish to confirm.",
                            DESCRIPTION,
                            "The following example issues a db.getLastError() operation that verifies " +
                                    "that the preceding write operation, issued over the same connection, has " +
                                    "propagated to at least two members of the replica set.",
                            EXAMPLE, "db.getLastError(2)")
            ).withHandlers(null, ServerVersion.of(0, 3, 1)),
            new FunctionElement("getLastErrorObj", "function", "getLastErrorObj(w?, wtimeout?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.getLastErrorObj/",
                            DESCRIPTION,
                            "Specifies the level of write concern for confirming the success of previous " +
                                    "write operation issued over the same connection and returns the document for " +
                                    "that operation.",
                            DESCRIPTION,
                            "When using db.getLastErrorObj(), clients must issue the db.getLastErrorObj() on " +
                                    "the same connection as the write operation they wish to confirm.",
                            DESCRIPTION,
                            "The following example issues a db.getLastErrorObj() operation that verifies " +
                                    "that the preceding write operation, issued over the same connection, has " +
                                    "propagated to at least two members of the replica set.",
                            EXAMPLE, "db.getLastErrorObj(2)")).withHandlers(null, ServerVersion.of(0, 3, 1)),

            new FunctionElement("getLogComponents", "function", "getLogComponents()",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.getLogComponents/",
                            DESCRIPTION,
                            "Returns the current verbosity settings. " +
                                    "The verbosity settings determine the amount of Log Messages that MongoDB produces for each log message component.")),

            new FunctionElement("getMongo", "function", "getMongo()",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.getMongo/",
                            DESCRIPTION,
                            "Returns the current database connection.")),

            new FunctionElement("getName", "function", "getName()",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.getName/",
                            DESCRIPTION,
                            "Returns the current database name.")),

            new FunctionElement("getPrevError", "function", "getPrevError()",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.getPrevError/",
                            DESCRIPTION,
                            "Removed in MongoDB 4.2",
                            DESCRIPTION,
                            "This output reports all errors since the last time the " +
                                    "database received a resetError (also db.resetError()) command.")
            ).withTypes(new ShellFlavor[]{ShellFlavor.MONGO}).withRightHandlers(ServerVersion.of(4, 2, 0), null),


            new FunctionElement("getProfilingLevel", "function", "getProfilingLevel()",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.getProfilingLevel/",
                            DESCRIPTION,
                            "This method provides a wrapper around the database command " +
                                    "“profile” and returns the current profiling level.",
                            DESCRIPTION,
                            "Deprecated since version 1.8.4: " +
                                    "Use db.getProfilingStatus() for related functionality.")),

            new FunctionElement("getProfilingStatus", "function", "getProfilingStatus()",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.getProfilingStatus/",
                            DESCRIPTION,
                            "Returns the current profile level and slowOpThresholdMs setting.")),

            new FunctionElement("getReplicationInfo", "function", "getReplicationInfo()",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.getReplicationInfo/",
                            DESCRIPTION,
                            "Returns a document with the status of the replica set, " +
                                    "using data polled from the oplog. " +
                                    "Use this output when diagnosing issues with replication.")
            ).withHandlers(null, ServerVersion.of(0, 5, 0)),


            new FunctionElement("getSiblingDB", "function", "getSiblingDB(database)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.getSiblingDB/",
                            DESCRIPTION,
                            "Used to return another database without modifying the db variable in " +
                                    "the shell environment.",
                            DESCRIPTION, "You can use db.getSiblingDB() as an alternative to the use <database> " +
                            "helper. This is particularly useful when writing scripts using the " +
                            "MongoDB Shell where the use helper is not available. " +
                            "Consider the following sequence of operations:",
                            EXAMPLE, """
                                    db = db.getSiblingDB('users')
                                    db.active.count()""",
                            DESCRIPTION, "This operation sets the db object to point to the " +
                            "database named users, and then returns a count of the collection " +
                            "named active. You can create multiple db objects, that refer to different " +
                            "databases, as in the following sequence of operations:",
                            EXAMPLE, """
                                    users = db.getSiblingDB('users')
                                    records = db.getSiblingDB('records')
                                    
                                    users.active.count()
                                    users.active.findOne()
                                    
                                    records.requests.count()
                                    records.requests.findOne()""")
            ),

            new FunctionElement("hello", "function", "hello()",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.hello/",
                            DESCRIPTION,
                            "Returns a document that describes the role of the mongod instance.")
            ).withHandlers(ServerVersion.of(3, 6, 21), ServerVersion.of(0, 12, 1)),

            new FunctionElement("help", "function", "help()",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.help/",
                            DESCRIPTION,
                            "Returns text output listing common methods on the db object.")),

            new FunctionElement("hostInfo", "function", "hostInfo()",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.hostInfo/",
                            DESCRIPTION,
                            "Returns a document with information about the underlying system " +
                                    "that the mongod or mongos runs on. Some of the returned fields " +
                                    "are only included on some platforms.")),

            new FunctionElement("isMaster", "function", "isMaster()",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.isMaster/",
                            DESCRIPTION,
                            "Returns a document that describes the role of the mongod instance.",
                            DESCRIPTION,
                            "If the mongod is a member of a replica set, then the ismaster " +
                                    "and secondary fields report if the instance is the primary or if " +
                                    "it is a secondary member of the replica set.")
            ).withHandlers(null, ServerVersion.of(0, 5, 0)),

            new FunctionElement("killOp", "function", "killOp(opid)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.killOp/",
                            DESCRIPTION,
                            "Terminates an operation as specified by the operation ID. " +
                                    "To find operations and their corresponding IDs, " +
                                    "see db.currentOp().",
                            DESCRIPTION, """
                                    WARNING
                                      Terminate running operations with extreme caution. Only use db.killOp() to terminate operations initiated by clients and do not terminate internal database operations.""")
            ).withHandlers(null, ServerVersion.of(0, 2, 2)),

            new FunctionElement("listCommands", "function", "listCommands()",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.listCommands/",
                            DESCRIPTION,
                            "Provides a list of all database commands.")
            ).withHandlers(null, ServerVersion.of(0, 2, 2)),

            new FunctionElement("loadServerScripts", "function", "loadServerScripts()",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.loadServerScripts/",
                            DESCRIPTION,
                            "db.loadServerScripts() loads all scripts in the system.js " +
                                    "collection for the current database into the MongoDB Shell session.",
                            DESCRIPTION,
                            "The documents in the system.js collection provide functions that your " +
                                    "applications can use in any JavaScript context with MongoDB in this " +
                                    "database. These contexts include $where clauses and mapReduce operations.")),

            new FunctionElement("logout", "function", "logout()",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.logout/",
                            DESCRIPTION,
                            "Ends the current authentication session. This function has no effect if " +
                                    "the current session is not authenticated.")
            ),

            new FunctionElement("printCollectionStats", "function", "printCollectionStats()",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.printCollectionStats/",
                            DESCRIPTION,
                            "Provides a wrapper around the db.collection.stats() method. " +
                                    "Returns statistics from every collection separated by three hyphen characters.")),

            new FunctionElement("printReplicationInfo", "function", "printReplicationInfo()",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.printReplicationInfo/",
                            DESCRIPTION,
                            "Prints a formatted report of the replica set member’s oplog.")
            ).withHandlers(null, ServerVersion.of(0, 5, 0)),

            new FunctionElement("printShardingStatus", "function", "printShardingStatus(verbose?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.printShardingStatus/",
                            DESCRIPTION,
                            "Prints a formatted report of the sharding configuration and the information " +
                                    "regarding existing chunks in a sharded cluster.")
            ).withHandlers(null, ServerVersion.of(0, 5, 0)),

            new FunctionElement("printSlaveReplicationInfo", "function", "printSlaveReplicationInfo()",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.printSlaveReplicationInfo/",
                            DESCRIPTION,
                            "Returns a formatted report of the status of a replica set from the " +
                                    "perspective of the secondary member of the set.")
            ).withHandlers(ServerVersion.of(0, 5, 0), null)
                    .withRightHandlers(ServerVersion.of(4, 4, 1), null)
                    .withTypes(new ShellFlavor[]{ShellFlavor.MONGO}),

            new FunctionElement("printSecondaryReplicationInfo", "function",
                    "printSecondaryReplicationInfo()",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.printSecondaryReplicationInfo/",
                            DESCRIPTION,
                            "Prints a formatted report of the replica set status from the perspective of the secondary member of the set.")
            ).withHandlers(ServerVersion.of(4, 4, 1), null),

            new FunctionElement("repairDatabase", "function", "repairDatabase()",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.repairDatabase/",
                            DESCRIPTION,
                            "Removed in MongoDB 4.2",
                            DESCRIPTION,
                            "db.repairDatabase() provides a wrapper around the database command " +
                                    "repairDatabase, and has the same effect as the run-time option " +
                                    "mongod --repair option, limited to only the current database.")
            ).withTypes(new ShellFlavor[]{ShellFlavor.MONGO}).withRightHandlers(ServerVersion.of(4, 2, 0), null),

            new FunctionElement("resetError", "function", "resetError()",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.resetError/",
                            DESCRIPTION,
                            "Removed in MongoDB 5.0.",
                            DESCRIPTION,
                            "Resets the error message returned by db.getPrevError or getPrevError.")
            ).withTypes(new ShellFlavor[]{ShellFlavor.MONGO}).withRightHandlers(ServerVersion.of(5, 0, 0), null),


            new FunctionElement("runCommand", "function", "runCommand(command)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.runCommand/",
                            DESCRIPTION,
                            "Provides a helper to run specified database commands. This is the " +
                                    "preferred method to issue database commands, as it provides a" +
                                    " consistent interface between the shell and drivers.")
            ),

            new FunctionElement("serverBuildInfo", "function", "serverBuildInfo()",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.serverBuildInfo/",
                            DESCRIPTION,
                            "Provides a wrapper around the buildInfo database command. " +
                                    "buildInfo returns a document that contains an overview of " +
                                    "parameters used to compile this mongod instance.")
            ).withHandlers(null, ServerVersion.of(0, 2, 2)),


            new FunctionElement("serverCmdLineOpts", "function", "serverCmdLineOpts()",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.serverCmdLineOpts/",
                            DESCRIPTION,
                            "Returns a document that reports on the arguments and configuration options " +
                                    "used to start the mongod or mongos instance.")
            ),

            new FunctionElement("serverStatus", "function", "serverStatus(options?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.serverStatus/",
                            DESCRIPTION,
                            "Returns a document that provides an overview of the database process’s state.")
            ).withHandlers(null, ServerVersion.of(0, 2, 2)),

            new FunctionElement("setLogLevel", "function", "setLogLevel(level, component?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.setLogLevel/",
                            DESCRIPTION,
                            "Sets a single verbosity level for log messages.",
                            DESCRIPTION,
                            "Omit the <component> parameter to set the default verbosity for all" +
                                    " components; i.e. the systemLog.verbosity setting. The operation sets " +
                                    "the default verbosity to 1:",
                            EXAMPLE, "db.setLogLevel(1)",
                            DESCRIPTION,
                            "Specify the <component> parameter to set the verbosity for the " +
                                    "component. The following operation updates the " +
                                    "systemLog.component.storage.journal.verbosity to 2:",
                            EXAMPLE, "db.setLogLevel(2, \"storage.journal\" )")
            ).withHandlers(null, ServerVersion.of(0, 2, 2)),

            new FunctionElement("setProfilingLevel", "function", "setProfilingLevel(level, slowms?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.setProfilingLevel/",
                            DESCRIPTION,
                            "Modifies the current database profiler level used by the database " +
                                    "profiling system to capture data about performance.")
            ),

            new FunctionElement("shutdownServer", "function", "shutdownServer()",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.shutdownServer/",
                            DESCRIPTION,
                            "Shuts down the current mongod or mongos process cleanly and safely.")
            ),

            new FunctionElement("stats", "function", "stats(scale?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.stats/",
                            DESCRIPTION,
                            "Returns statistics that reflect the use state of a single database.",
                            DESCRIPTION,
                            "The following example converts the returned values to kilobytes:",
                            EXAMPLE, "db.stats(1024)")
            ),

            new FunctionElement("version", "function", "version()",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.version/",
                            DESCRIPTION,
                            "Returns the version of the mongod or mongos instance.")),

            new FunctionElement("upgradeCheck", "function", "upgradeCheck({ collection? }?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.upgradeCheck/",
                            DESCRIPTION,
                            "Performs a preliminary check for upgrade preparedness to 2.6. " +
                                    "The helper, available in the 2.6 MongoDB Shell, " +
                                    "can run connected to either a 2.4 or a 2.6 server.",
                            DESCRIPTION, "The following example connects to a secondary running on localhost" +
                            " and runs db.upgradeCheck() against the employees collection in the records " +
                            "database. Because the output from the method can be quite large," +
                            " the example pipes the output to a file.",
                            EXAMPLE, "./mongo --eval \"db.getMongo().setSlaveOk(); db.upgradeCheck( {" +
                            " collection: 'employees' } )\"  localhost/records | tee /tmp/upgradecheck.txt")
            ),

            new FunctionElement("upgradeCheckAllDBs", "function", "upgradeCheckAllDBs()",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.upgradeCheckAllDBs/",
                            DESCRIPTION,
                            "Performs a preliminary check for upgrade preparedness to 2.6. " +
                                    "The helper, available in the 2.6 MongoDB Shell, can run connected to " +
                                    "either a 2.4 or a 2.6 server in the admin database.",
                            DESCRIPTION, "The following example connects to a secondary running on " +
                            "localhost and runs db.upgradeCheckAllDBs() against the admin database. " +
                            "Because the output from the method can be quite large, " +
                            "the example pipes the output to a file.",
                            EXAMPLE, "./mongo --eval \"db.getMongo().setSlaveOk(); " +
                            "db.upgradeCheckAllDBs();\" localhost/admin | tee /tmp/upgradecheckalldbs.txt")
            ),

            new FunctionElement("auth", "function", "auth(username, password)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.auth/",
                            DESCRIPTION,
                            "Allows a user to authenticate to the database from within the shell.",
                            DESCRIPTION, "The db.auth() method can accept either the username and password:",
                            EXAMPLE, "db.auth( <username>, <password> )",
                            DESCRIPTION, "a user document that contains the username and password, " +
                            "and optionally, the authentication mechanism and a digest password flag:",
                            EXAMPLE, """
                                    db.auth({
                                      user: <username>,
                                      pwd: <password>,
                                      mechanism: <authentication mechanism>,
                                      digestPassword: <boolean>
                                    })""")
            ),

            new FunctionElement("createUser", "function", "createUser(user, writeConcern?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.createUser/",
                            DESCRIPTION,
                            "Creates a new user for the database where the method runs. " +
                                    "db.createUser() returns a duplicate user error if the user already exists on the database.",
                            DESCRIPTION,
                            "The following operation creates accountUser in the products database and gives the user the readWrite and dbAdmin roles.",
                            EXAMPLE, """
                                    use products
                                    db.createUser({
                                      user: "accountUser",
                                      pwd: "password",
                                      roles: [ "readWrite", "dbAdmin" ],
                                      authenticationRestrictions: [
                                            {
                                              clientSource: ["<IP>" | "<CIDR range>", ...],
                                              serverAddress: ["<IP>", | "<CIDR range>", ...]
                                            }],    // Optional, added in MongoDB 3.6
                                      mechanisms: [ "SCRAM-SHA-256" ]    // Optional, added in MongoDB 4.0
                                    })""",
                            DESCRIPTION,
                            "The following operation creates a user named appAdmin in the admin " +
                                    "database and gives the user readWrite access to the config database, " +
                                    "which lets the user change certain settings for sharded clusters, " +
                                    "such as to the balancer setting.",
                            EXAMPLE, """
                                    use admin
                                    db.createUser({
                                      user: "appAdmin",
                                      pwd: "password",
                                      roles:
                                        [
                                          { role: "readWrite", db: "config" },
                                          "clusterAdmin"
                                        ],
                                      authenticationRestrictions: [{
                                            clientSource: ["192.0.2.0"],
                                            serverAddress: ["198.51.100.0"]
                                         }],    // Optional, added in MongoDB 3.6
                                      mechanisms: [ "SCRAM-SHA-256" ]    // Optional, added in MongoDB 4.0
                                    })""")
            ),

            new FunctionElement("updateUser", "function", "updateUser(username, update, writeConcern?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.updateUser/",
                            DESCRIPTION,
                            "Updates the user’s profile on the database on which you run the method. " +
                                    "An update to a field completely replaces the previous field’s values. " +
                                    "This includes updates to the user’s roles array.",
                            DESCRIPTION,
                            "The following db.updateUser() method completely replaces the user’s customData and roles data:",
                            EXAMPLE, """
                                    use products
                                    db.updateUser( "appClient01", {
                                      customData : { employeeId : "0x3039" },
                                      roles : [
                                        { role : "read", db : "assets"  }
                                      ],
                                      authenticationRestrictions: [ {
                                            clientSource: ["192.0.2.0"],
                                            serverAddress: ["198.51.100.0"]
                                         }],    // Optional,  in version 3.6
                                      mechanisms: [ "SCRAM-SHA-256" ]    // Optional, added in MongoDB 4.0
                                    })""")
            ),

            new FunctionElement("changeUserPassword", "function", "changeUserPassword(username, " +
                    "password, mechanism?, digestPassword?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.changeUserPassword/",
                            DESCRIPTION,
                            "Updates a user’s password. Run the method in the database where the user is defined, i.e. the database you created the user.",
                            DESCRIPTION,
                            "The following operation changes the password of the user named accountUser in the products database to SOh3TbYhx8ypJPxmt1oOfL:",
                            EXAMPLE, """
                                    use products
                                    db.changeUserPassword(
                                      "accountUser", "SOh3TbYhx8ypJPxmt1oOfL"
                                    )""")
            ),

            new FunctionElement("removeUser", "function", "removeUser(username)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.removeUser/",
                            DESCRIPTION,
                            "Removes the specified username from the database.",
                            DESCRIPTION, "Deprecated since version 2.6: Use db.dropUser() instead of db.removeUser()")
            ),

            new FunctionElement("dropAllUsers", "function", "dropAllUsers(writeConcern?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.dropAllUsers/",
                            DESCRIPTION,
                            "Removes all users from the current database.",
                            DESCRIPTION,
                            "The following db.dropAllUsers() operation drops every user from the products database.",
                            EXAMPLE, """
                                    use products
                                    db.dropAllUsers( {w: "majority", wtimeout: 5000} )""")
            ),

            new FunctionElement("dropUser", "function", "dropUser(username, writeConcern?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.dropUser/",
                            DESCRIPTION,
                            "Removes the user from the current database.",
                            DESCRIPTION,
                            "The following db.dropUser() operation drops the reportUser1 user on the products database.",
                            EXAMPLE, """
                                    use products
                                    db.dropUser("reportUser1", {w: "majority", wtimeout: 5000})""")
            ),

            new FunctionElement("grantRolesToUser", "function", "grantRolesToUser(username, roles, writeConcern?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.grantRolesToUser/",
                            DESCRIPTION,
                            "Grants additional roles to a user.",
                            DESCRIPTION,
                            "The following grantRolesToUser() operation gives accountUser01 the readWrite role on the products database and the read role on the stock database.",
                            EXAMPLE, """
                                    use products
                                    db.grantRolesToUser(
                                      "accountUser01",
                                      [ "readWrite" , { role: "read", db: "stock" } ],
                                      { w: "majority" , wtimeout: 4000 }
                                    )""")
            ),

            new FunctionElement("revokeRolesFromUser", "function", "revokeRolesFromUser(user, roles, writeConcern?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.revokeRolesFromUser/",
                            DESCRIPTION,
                            "Removes a one or more roles from a user on the current database.",
                            DESCRIPTION,
                            "The following db.revokeRolesFromUser() method removes the two of the user’s roles: the read role on the stock database and the readWrite role on the products database, which is also the database on which the method runs:",
                            EXAMPLE, """
                                    use products
                                    db.revokeRolesFromUser( "accountUser01",
                                      [ { role: "read", db: "stock" }, "readWrite" ],
                                      { w: "majority" }
                                    )""")
            ),

            new FunctionElement("getUser", "function", "getUser(username, { showPrivileges?, showCredentials? }?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.getUser/",
                            DESCRIPTION,
                            "Returns user information for a specified user. Run this method on the user’s database. The user must exist on the database on which the method runs.",
                            DESCRIPTION,
                            "The following sequence of operations returns information about the appClient user on the accounts database:",
                            EXAMPLE, """
                                    use accounts
                                    db.getUser("appClient")""")
            ),

            new FunctionElement("getUsers", "function", "getUsers(options?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.getUsers/",
                            DESCRIPTION,
                            "Returns information for all the users in the database.",
                            DESCRIPTION,
                            "The \n db.getUsers() method can take the following options:",
                            DESCRIPTION,
                            """
                            db.getUsers( {
                               showCredentials: <Boolean>,    // Optional
                               showCustomData: <Boolean>,    // Optional, added in MongoDB 5.2
                               filter: <document>    // Optional, added in MongoDB 4.0
                            } )""")
            ),

            new FunctionElement("createRole", "function", "createRole(role, writeConcern?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.createRole/",
                            DESCRIPTION,
                            "Creates a role in a database. You can specify privileges for " +
                                    "the role by explicitly listing the privileges or by " +
                                    "having the role inherit privileges from other roles or " +
                                    "both. The role applies to the database on which you run the method.",
                            DESCRIPTION,
                            "The following db.createRole() method creates the " +
                                    "myClusterwideAdmin role on the admin database:",
                            EXAMPLE, """
                                    use admin
                                    db.createRole(
                                      {
                                        role: "myClusterwideAdmin",
                                        privileges: [
                                          { resource: { cluster: true }, actions: [ "addShard" ] },
                                          { resource: { db: "config", collection: "" }, actions: [ "find", "update", "insert", "remove" ] },
                                          { resource: { db: "users", collection: "usersCollection" }, actions: [ "update", "insert", "remove" ] },
                                          { resource: { db: "", collection: "" }, actions: [ "find" ] }
                                        ],
                                        roles: [
                                          { role: "read", db: "admin" }
                                        ],
                                      authenticationRestrictions: [ {
                                            clientSource: ["192.0.2.0"],
                                            serverAddress: ["198.51.100.0"]
                                         }],    // Optional, added in MongoDB 3.6
                                      },
                                      { w: "majority" , wtimeout: 5000 }
                                    )""")
            ),
            new FunctionElement("updateRole", "function", "updateRole(rolename, update, writeConcern?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.updateRole/",
                            DESCRIPTION,
                            "Updates a user-defined role. The db.updateRole() method must run on the role’s database.",
                            DESCRIPTION,
                            "The following db.updateRole() method replaces the privileges and the roles for the inventoryControl role that exists in the products database. The method runs on the database that contains inventoryControl:",
                            EXAMPLE, """
                                    use products
                                    db.updateRole(
                                      "inventoryControl",
                                      {
                                        privileges:
                                          [
                                            {
                                              resource: { db:"products", collection:"clothing" },
                                              actions: [ "update", "createCollection", "createIndex"]
                                            }
                                          ],
                                        roles:
                                          [
                                            {
                                              role: "read",
                                              db: "products"
                                            }
                                          ],
                                      authenticationRestrictions: [ {
                                            clientSource: ["192.0.2.0"],
                                            serverAddress: ["198.51.100.0"]
                                         }],    // Optional, added in MongoDB 3.6
                                      },
                                      { w:"majority" }
                                    )""")
            ),
            new FunctionElement("dropRole", "function", "dropRole(rolename, writeConcern?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.dropRole/",
                            DESCRIPTION,
                            "Deletes a user-defined role from the database on which you run the method.",
                            DESCRIPTION,
                            "The following operations remove the readPrices role from the products database:",
                            EXAMPLE, """
                                    use products
                                    db.dropRole( "readPrices", { w: "majority" } )""")
            ),
            new FunctionElement("dropAllRoles", "function", "dropAllRoles(writeConcern?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.dropAllRoles/",
                            DESCRIPTION,
                            "Deletes all user-defined roles on the database where you run the method.",
                            DESCRIPTION,
                            "The following operations drop all user-defined roles from the products database and uses a write concern of majority.",
                            EXAMPLE, """
                                    use products
                                    db.dropAllRoles( { w: "majority" } )""")
            ),
            new FunctionElement("grantPrivilegesToRole", "function", "grantPrivilegesToRole(rolename, privileges, writeConcern?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.grantPrivilegesToRole/",
                            DESCRIPTION,
                            "Grants additional privileges to a user-defined role.",
                            DESCRIPTION,
                            "The following db.grantPrivilegesToRole() operation grants two additional privileges to the role inventoryCntrl01, which exists on the products database. The operation is run on that database:",
                            EXAMPLE, """
                                    use products
                                    db.grantPrivilegesToRole(
                                      "inventoryCntrl01",
                                      [
                                        {
                                          resource: { db: "products", collection: "" },
                                          actions: [ "insert" ]
                                        },
                                        {
                                          resource: { db: "products", collection: "system.js" },
                                          actions: [ "find" ]
                                        }
                                      ],
                                      { w: "majority" }
                                    )""")
            ),
            new FunctionElement("revokePrivilegesFromRole", "function", "revokePrivilegesFromRole(rolename, privileges, writeConcern?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.revokePrivilegesFromRole/",
                            DESCRIPTION,
                            "Removes the specified privileges from the user-defined role on the database where the method runs.",
                            DESCRIPTION,
                            "The following operation removes multiple privileges from the associates role:",
                            EXAMPLE, """
                                    db.revokePrivilegesFromRole(
                                      "associate",
                                      [
                                        {
                                           resource: { db: "products", collection: "" },
                                           actions: [ "createCollection", "createIndex", "find" ]
                                        },
                                        {
                                          resource: { db: "products", collection: "orders" },
                                          actions: [ "insert" ]
                                        }
                                      ],
                                      { w: "majority" }
                                    )""")
            ),
            new FunctionElement("grantRolesToRole", "function", "grantRolesToRole(rolename, roles, writeConcern?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.grantRolesToRole/",
                            DESCRIPTION,
                            "Grants roles to a user-defined role.",
                            DESCRIPTION,
                            "The following grantRolesToRole() operation updates the productsReaderWriter role in the products database to inherit the privileges of productsReader role:",
                            EXAMPLE, """
                                    use products
                                    db.grantRolesToRole(
                                      "productsReaderWriter",
                                      [ "productsReader" ],
                                      { w: "majority" , wtimeout: 5000 }
                                    )""")
            ),
            new FunctionElement("revokeRolesFromRole", "function", "revokeRolesFromRole(rolename, roles, writeConcern?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.revokeRolesFromRole/",
                            DESCRIPTION,
                            "Removes the specified inherited roles from a role.",
                            DESCRIPTION,
                            "The following db.revokeRolesFromRole() operation on the emea database removes two roles from the purchaseAgents role:",
                            EXAMPLE, """
                                    use emea
                                    db.revokeRolesFromRole(\s
                                      "purchaseAgents",
                                      [
                                        "writeOrdersCollection",
                                        "readOrdersCollection"
                                      ],
                                      { w: "majority" , wtimeout: 5000 }
                                    )""")
            ),

            new FunctionElement("getRole", "function", "getRole(rolename, { showPrivileges?, showBuiltinRoles? }?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.getRole/",
                            DESCRIPTION,
                            "Returns the roles from which this role inherits privileges. Optionally, the method can also return all the role’s privileges.",
                            DESCRIPTION,
                            "The following operation returns role inheritance information for the role associate defined on the products database:",
                            EXAMPLE, """
                                    use products
                                    db.getRole( "associate" )""",
                            DESCRIPTION,
                            "The following operation returns role inheritance information and privileges for the role associate defined on the products database:",
                            EXAMPLE, """
                                    use products
                                    db.getRole( "associate", { showPrivileges: true } )""")
            ),

            new FunctionElement("getRoles", "function", "getRoles({ rolesInfo?, showPrivileges?, showBuiltinRoles? }?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.getRoles/",
                            DESCRIPTION,
                            "Returns information for all the roles in the database on which the command runs.",
                            DESCRIPTION,
                            "The following operations return documents for all the roles on the products database, including role privileges and built-in roles:",
                            EXAMPLE, """
                                    db.getRoles({
                                      rolesInfo: 1,
                                      showPrivileges:true,
                                      showBuiltinRoles: true
                                    })""")
            ),

            new FunctionElement("addUser", "function", "addUser(document)"),


            new FunctionElement("adminCommand", "function", "adminCommand(command)"),


            new FunctionElement("currentOP", "function", "currentOP(operations?)"),


            new FunctionElement("dbEval", "function", "dbEval(function, arguments?)"),


            new FunctionElement("forceError", "function", "forceError()"),

            new FunctionElement("getLastErrorCmd", "function", "getLastErrorCmd()"),


            new FunctionElement("getSisterDB", "function", "getSisterDB(database)"),


            new FunctionElement("getSlaveOk", "function", "getSlaveOk()"),


            new FunctionElement("getWriteConcern", "function", "getWriteConcern()")
                    .withTypes(new ShellFlavor[]{ShellFlavor.MONGO}),


            new FunctionElement("group", "function", "group(parameters)"),


            new FunctionElement("groupcmd", "function", "groupcmd(parameters)"),


            new FunctionElement("groupeval", "function", "groupeval(parameters)"),


            new FunctionElement("killOP", "function", "killOP(opid)"),


            new FunctionElement("serverBits", "function", "serverBits()"),


            new FunctionElement("setSlaveOk", "function", "setSlaveOk(ok?)"),


            new FunctionElement("setWriteConcern", "function",
                    "setWriteConcern(writeConcern)")
                    .withTypes(new ShellFlavor[]{ShellFlavor.MONGO}),


            new FunctionElement("tojson", "function", "tojson()"),


            new FunctionElement("toString", "function", "toString()"),


            new FunctionElement("unsetWriteConcern", "function", "unsetWriteConcern()"),


            new FunctionElement("watch", "function", "watch(pipeline?, options?)",
                    buildDocument(DocLinks.METHOD_REFERENCE.getUrl() + "db.watch/",
                            DESCRIPTION,
                            "For replica sets and sharded clusters only.\n" +
                                    "Opens a change stream cursor for a database to report on all its non-system collections."))
    );


}
