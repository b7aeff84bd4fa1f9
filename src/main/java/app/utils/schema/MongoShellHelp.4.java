package app.utils.schema;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import app.utils.DocLinks;
import app.utils.FunctionElement;
import app.utils.ShellFlavor;
import t3.utils.connman.version.ServerVersion;
import t3.utils.editor2.DocSection;

public class MongoShellHelp {

// Shell help entries grouped by context: the root, collections, cursors, bulk operations,
// replica sets, sharding and connections.
public static final ImmutableMap functionsByContext =
		ImmutableMap.builder()
	.put("root", ImmutableList.of(
			
		new FunctionElement("rs" , "object", ""),
        new FunctionElement("sh" , "object", ""),
        new FunctionElement("db" , "database", ""),
        new FunctionElement("connect" , "function", "connect(url, user?, password?)"),
        new FunctionElement("cat" , "function", "cat(filename)"),
        new FunctionElement("version" , "function", "version()"),
        new FunctionElement("cd" , "function", "cd(path)"),
        new FunctionElement("sleep" , "function", "sleep(timeout)"),
        new FunctionElement("copyDbpath" , "function", "copyDbpath()"),
        new FunctionElement("resetDbpath" , "function", "resetDbpath()"),
        new FunctionElement("fuzzFile" , "function", "fuzzFile(filename)"),
        new FunctionElement("getHostName" , "function", "getHostName()"),
        new FunctionElement("getMemInfo" , "function", "getMemInfo()"),
        new FunctionElement("hostname" , "function", "hostname()"),
        new FunctionElement("_isWindows" , "function", "_isWindows()"),
        new FunctionElement("listFiles" , "function", "listFiles()"),
        new FunctionElement("load" , "function", "load(filename)")
          .withHandlers(null, ServerVersion.of(0, 9, 0)),
        new FunctionElement("ls" , "function", "ls()"),
        new FunctionElement("md5sumFile" , "function", "md5sumFile(filename)"),
        new FunctionElement("mkdir" , "function", "mkdir(path)"),
        new FunctionElement("pwd" , "function", "pwd()"),
        new FunctionElement("quit" , "function", "quit()"),
        new FunctionElement("_rand" , "function", "_rand()"),
        new FunctionElement("removeFile" , "function", "removeFile(filename)"),
        new FunctionElement("setVerboseShell" , "function", "setVerboseShell(isVerbose?)"),
        new FunctionElement("_srand" , "function", "_srand()"),
        new FunctionElement("print" , "function", "print(text)")
        
        ))
	.put("root.db", shellFunctionHelp)
	.put("collection_explain", ImmutableList.of(
        new FunctionElement("aggregate" , "function", "aggregate(pipeline, options?)", "aggregate([{|}])"),
        new FunctionElement("count" , "function", "count(query?, options?)")
        	.withHandlers(null, ServerVersion.of(0, 7, 7)),
        new FunctionElement("distinct" , "function", "distinct(field, query?)")
        	.withHandlers(null, ServerVersion.of(0, 7, 7)),
        new FunctionElement("find" , "function", "find(criteria?, projection?)", "find({|})"),
        new FunctionElement("findAndModify" , "function", "findAndModify(document)", "findAndModify({|})")
        	.withHandlers(null, ServerVersion.of(0, 7, 7)),
        new FunctionElement("group" , "function", "group({ key, reduce, initial, keyf?, cond?, finalize? })"),
        new FunctionElement("remove" , "function", "remove(query, justOne?, writeConcern?)")
        	.withHandlers(null, ServerVersion.of(0, 7, 7)),
        new FunctionElement("update" , "function", "update(query, update, options?)")
        	.withHandlers(null, ServerVersion.of(0, 7, 7))
		)
			)
	.put("collection", ImmutableList.of(
        new FunctionElement("help" , "function", "help()", buildDocument(
        		DocLinks.methodReference.asString(), DocSection.DESCRIPTION,
                "Show help on collection methods." ,DocSection.DESCRIPTION,
        		"The <collection> can be the name of an existing collection or a non-existing collection.")),
        new FunctionElement("aggregate" , "function", "aggregate(pipeline, options?)", "aggregate([{|}])", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.aggregate/", DocSection.DESCRIPTION,
                "Calculates aggregate values for the data in a collection." ,DocSection.DESCRIPTION,
        		"The following aggregation operation selects documents with status equal to \"A\", groups the matching documents by the cust_id field and calculates the total for each cust_id field from the sum of the amount field, and sorts the results by the total field in descending order:",
        		DocSection.EXAMPLE, "db.orders.aggregate([\n"+
        				"  { $match: { status: \"A\" } },\n"+
        				"  { $group: {\n"+
        				"    _id: \"$cust_id\",\n"+
        				"    total: { $sum: \"$amount\" }\n"+
        				"  } },\n"+
        				"  { $sort: { total: -1 } }\n"+
        				"])")),
        new FunctionElement("bulkWrite" , "function", "bulkWrite(operations, { writeConcern? , ordered? }?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.bulkWrite/", DocSection.DESCRIPTION,
                "Performs multiple write operations with controls for order of execution.", DocSection.DESCRIPTION,
                "bulkWrite() has the following syntax:",	DocSection.EXAMPLE,"db.collection.bulkWrite(\n"+
                		"  [ <operation 1>, <operation 2>, ... ],\n"+
                		"  {\n"+
                		"    writeConcern : <document>,\n"+
                		"    ordered : <boolean>\n"+
                		"  }\n"+
                		")",DocSection.DESCRIPTION,"The following code represents an unordered bulkWrite() with six operations:",DocSection.EXAMPLE,"db.collection.bulkWrite(\n"+
                				"  [\n"+
                				"    { insertOne : <document> },\n"+
                				"    { updateOne : <document> },\n"+
                				"    { updateMany : <document> },\n"+
                				"    { replaceOne : <document> },\n"+
                				"    { deleteOne : <document> },\n"+
                				"    { deleteMany : <document> }\n"+
                				"  ],\n"+
                				"  { ordered : false }\n"+
                				")"
                				)),

        new FunctionElement("count" , "function", "count(query?, options?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.count/", DocSection.DESCRIPTION,
                "Returns the count of documents that would match a find() query. The db.collection.count() method does not perform the find() operation but instead counts and returns the number of results that match a query.",
                DocSection.DESCRIPTION,"To count the number of all documents in the orders collection, use the following operation:",DocSection.EXAMPLE,
                "db.orders.count()",DocSection.DESCRIPTION,
                "Count the number of the documents in the orders collection with the field ord_dt greater than new Date('01/01/2012'):",DocSection.EXAMPLE,"db.orders.count({\n"+
                		"  ord_dt: { $gt: new Date('01/01/2012') }\n"+
                		"})"
                		)),
        new FunctionElement("countDocuments" , "function", "countDocuments(query?, options?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.countDocuments/", DocSection.DESCRIPTION,
                "Returns the count of documents that match the query for a collection or view.", DocSection.DESCRIPTION,
                "Unlike db.collection.count(), db.collection.countDocuments() does not use the metadata \n"+
                "to return the count. Instead, it performs an aggregation of the document to return an accurate count.",
                DocSection.DESCRIPTION,
                "The following operation counts the number of the documents in the orders collection with the field ord_dt greater than new Date('01/01/2012') with the limit of 100:",DocSection.EXAMPLE,"db.orders.countDocuments(\n"+
                		"  { ord_dt: { $gt: new Date('01/01/2012') } },\n"+
                		"  { limit: 100 }\n"+
                		")"
                		)),
        new FunctionElement("estimatedDocumentCount" , "function", "estimatedDocumentCount(options?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.estimatedDocumentCount/", DocSection.DESCRIPTION,
                "Returns the count of all documents in a collection or view.", DocSection.DESCRIPTION,
                "db.collection.estimatedDocumentCount() does not take a query filter\n"+
                "and instead uses metadata to return the count for a collection.",DocSection.DESCRIPTION,
                "The following example uses \n"+
                "db.collection.estimatedDocumentCount()\n"+
                " to retrieve the count of all documents in the orders collection:",DocSection.EXAMPLE,"db.orders.estimatedDocumentCount({})"
                		)),
        new FunctionElement("copyTo" , "function", "copyTo(newCollection)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.copyTo/", DocSection.DESCRIPTION,
                "Copies all documents from collection into newCollection using server-side JavaScript. If newCollection does not exist, MongoDB creates it.", DocSection.DESCRIPTION,
                "The following operation copies all documents from the source collection into the target collection.",DocSection.EXAMPLE,
                "db.source.copyTo(target)")),
        new FunctionElement("createIndex" , "function", "createIndex(keys, options?, commitQuorum?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.createIndex/", DocSection.DESCRIPTION,
                "Creates indexes on collections.", DocSection.DESCRIPTION,
                "The following example creates an ascending index on the field orderDate.",DocSection.EXAMPLE,
                "db.collection.createIndex( { orderDate: 1 } )",DocSection.DESCRIPTION,
                "The following example creates a compound index on the orderDate field (in ascending order) and the zipcode field (in descending order).",DocSection.EXAMPLE,"db.collection.createIndex(\n"+
                		"  { orderDate: 1, zipcode: -1 },\n"+
                		"  { },\n"+
                		"  \"majority\"    // commitQuorum parameter is added in MongoDB 4.4\n"+
                		")"
                		)),
        new FunctionElement("createIndexes" , "function", "createIndexes([ keyPatterns ], options?, commitQuorum?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.createIndexes/", DocSection.DESCRIPTION,
                "Creates one or more indexes on a collection." ,DocSection.DESCRIPTION,
                "The following example creates an ascending index on the field orderDate.", DocSection.EXAMPLE,
                "db.collection.createIndex( { orderDate: 1 } )",DocSection.DESCRIPTION,
                "The following example creates two indexes on the restaurants collection: an ascending index on the borough field and a 2dsphere index on the location field.",DocSection.EXAMPLE,
                "db.restaurants.createIndexes(\n"+
                		"  [\n"+
                		"    {\"borough\": 1},\n"+
                		"    {\"location\": \"2dsphere\"}\n"+
                		"  ],\n"+
                		"  { },\n"+
                		"  \"majority\"    // commitQuorum parameter is added in MongoDB 4.4. It is supported in mongosh since v1.2.3\n"+
                		")")),
        new FunctionElement("dataSize" , "function", "dataSize()", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.dataSize/", DocSection.DESCRIPTION,
                "The size of the collection. This method provides a wrapper around the size output of the collStats (i.e. db.collection.stats()) command.")),

        new FunctionElement("deleteOne" , "function", "deleteOne(filter, { writeConcern?, collation? }?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.deleteOne/", DocSection.DESCRIPTION,
                "Removes a single document from a collection.", DocSection.DESCRIPTION,
                "The following operation deletes the order with _id: ObjectId(\"563237a41a4d68582c2509da\"):",DocSection.EXAMPLE,"try {\n"+
                		"  db.orders.deleteOne({\n"+
                		"    \"_id\" : ObjectId(\"563237a41a4d68582c2509da\")\n"+
                		"  });\n"+
                		"} catch (e) {\n"+
                		"  print(e);\n"+
                		"}",
                		DocSection.DESCRIPTION,
                "The following operation deletes the first document with expiryts greater than ISODate(\"2015-11-01T12:40:15Z\"):",
                DocSection.EXAMPLE,"try {\n"+
                		"  db.orders.deleteOne({\n"+
                		"    \"expiryts\" : {\n"+
                		"      $lt: ISODate(\"2015-11-01T12:40:15Z\")\n"+
                		"    }\n"+
                		"  });\n"+
                		"} catch (e) {\n"+
                		"  print(e);\n"+
                		"}"
                		)),
        new FunctionElement("deleteMany" , "function", "deleteMany(filter, { writeConcern?, collation? }? )", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.deleteMany/", DocSection.DESCRIPTION,
                "Removes all documents that match the filter from a collection.", DocSection.DESCRIPTION,

                "The following operation deletes all documents where client : \"Crude Traders Inc.\":",DocSection.EXAMPLE,"try {\n"+
                		"  db.orders.deleteMany({\n"+
                		"    \"client\" : \"Crude Traders Inc.\"\n"+
                		"  });\n"+
                		"} catch (e) {\n"+
                		"  print (e);\n"+
                		"}",DocSection.DESCRIPTION,

                "The following operation deletes all documents where stock : \"Brent Crude Futures\" and limit is greater than 48.88:",DocSection.EXAMPLE,"try {\n"+
                		"  db.orders.deleteMany({\n"+
                		"    \"stock\" : \"Brent Crude Futures\",\n"+
                		"    \"limit\" : { $gt : 48.88 }\n"+
                		"  });\n"+
                		"} catch (e) {\n"+
                		"  print (e);\n"+
                		"}"
                		)),
        new FunctionElement("distinct" , "function", "distinct(field, { collation? }? )", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.distinct/", DocSection.DESCRIPTION,
                "Finds the distinct values for a specified field across a single collection and returns the results in an array.",
                DocSection.DESCRIPTION,
                "The following example returns the distinct values for the field dept from all documents in the inventory collection:",
                DocSection.EXAMPLE,"db.inventory.distinct( \"dept\" )",DocSection.DESCRIPTION,
                "The following example returns the distinct values for the field sku, embedded in the item field, from the documents whose dept is equal to \"A\":",DocSection.EXAMPLE,
"db.inventory.distinct( \"item.sku\", { dept: \"A\" } )"
                		)),
        new FunctionElement("drop" , "function", "drop()", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.drop/", DocSection.DESCRIPTION,
                "Removes a collection from the database. The method also removes any indexes associated with the dropped collection.",DocSection.DESCRIPTION,
                "db.collection.drop() has the form:",DocSection.EXAMPLE,
                "db.collection.drop()",DocSection.DESCRIPTION,
                "The following operation drops the students collection in the current database.",DocSection.EXAMPLE,
                "db.students.drop()"
                		)),
        new FunctionElement("hideIndex" , "function", "hideIndex(index)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.hideIndex/", DocSection.DESCRIPTION,
                "Hides an existing index from the query planner..", DocSection.DESCRIPTION,
                "To hide an index, you must have featureCompatibilityVersion set to 4.4 or greater.",
                DocSection.DESCRIPTION,
                "NOTE\n"+
                "  You cannot hide the _id index.",
                DocSection.DESCRIPTION,
                "To hide the index catIdx, you can use either the index name:",DocSection.EXAMPLE,
                "db.pets.hideIndex( \"catIdx\" )",DocSection.DESCRIPTION,
                "Or you can use the index specification document { \"cat\" : -1 }:",DocSection.EXAMPLE,
                "db.pets.hideIndex( { \"cat\" : -1 } )"
                		)).withHandlers(ServerVersion.of(4, 4, 0),null),
        new FunctionElement("unhideIndex" , "function", "unhideIndex(index)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.unhideIndex/", DocSection.DESCRIPTION,
                "Unhides an existing index from the query planner..", DocSection.DESCRIPTION,
                "To hide an index, you must have featureCompatibilityVersion set to 4.4 or greater.",DocSection.DESCRIPTION,
                "To unhide the index catIdx, you can use either the index name:",DocSection.EXAMPLE,
                "db.pets.unhideIndex( \"catIdx\" )",DocSection.DESCRIPTION,
                "Or you can use the index specification document { \"cat\" : -1 }:",DocSection.EXAMPLE,
                "db.pets.unhideIndex( { \"cat\" : -1 } )"
                		)).withHandlers(ServerVersion.of(4, 4, 0),null),
        new FunctionElement("dropIndex" , "function", "dropIndex(index)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.dropIndex/", DocSection.DESCRIPTION,
                "Drops or removes the specified index from a collection.",
                DocSection.DESCRIPTION,
                "NOTE\n"+
                "  You cannot drop the default index on the _id field.",
                DocSection.DESCRIPTION,
                "To drop the index catIdx, you can use either the index name:",DocSection.EXAMPLE,
                "db.pets.dropIndex( \"catIdx\" )",DocSection.DESCRIPTION,
                "Or you can use the index specification document { \"cat\" : -1 }:",DocSection.EXAMPLE,
                "db.pets.dropIndex( { \"cat\" : -1 } )"
                		)),
        new FunctionElement("dropIndexes" , "function", "dropIndexes(indexes?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.dropIndexes/", DocSection.DESCRIPTION,
                "To drop all but the _id index from the collection, omit the parameter.\n\n"+
                		"To drop a single index, specify either the index name, the index specification document (unless the index is a text index), or an array of the index name. To drop a text index, specify the index name or an array of the index name instead of the index specification document.\n\n"+
                		"To drop multiple indexes (Available starting in MongoDB 4.2), specify an array of the index names.")),
        new FunctionElement("ensureIndex" , "function", "ensureIndex(keys, options?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.ensureIndex/", DocSection.DESCRIPTION,
                "Removed in MongoDB 5.0.",DocSection.DESCRIPTION,
                "Creates an index on the specified field if the index does not already exist.",DocSection.DESCRIPTION,
        		"The following example creates an ascending index on the field orderDate.",DocSection.EXAMPLE,
                "db.collection.ensureIndex( { orderDate: 1 } )",DocSection.DESCRIPTION,
                "The following example creates a compound index on the orderDate field (in ascending order) and the zipcode field (in descending order).",DocSection.EXAMPLE,
                "db.collection.ensureIndex( { orderDate: 1, zipcode: -1 } )"
        		)).withRightHandlers(ServerVersion.of(5, 0, 0), null),
        new FunctionElement("explain" , "function", "explain(verbosity?)", buildDocument(
                DocLinks.methodReference.asString()+"cursor.explain/", DocSection.DESCRIPTION,
                "Returns information on the query plan for the following operations: aggregate(); count(); distinct(); find(); group(); remove(); and update() methods.", DocSection.DESCRIPTION,
                "To use db.collection.explain(), append to db.collection.explain() the method(s) available to explain:",DocSection.EXAMPLE,
                "db.products.explain().remove( { category: \"apparel\" }, { justOne: true } )")),
        new FunctionElement("find" , "function", "find(criteria?, projection?)", "find({|})", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.find/", DocSection.DESCRIPTION,
                "Selects documents in a collection and returns a cursor to the selected documents.",DocSection.DESCRIPTION,
                "The following query uses $gt to return documents where the value of qty is greater than 4.",DocSection.EXAMPLE,
                "db.collection.find( { qty: { $gt: 4 } } )",DocSection.DESCRIPTION,
                "The following operation uses dot notation to access fields in an embedded document.",DocSection.EXAMPLE,
                "db.bios.find({\n"+
                		"  \"name.first\": \"Yukihiro\",\n"+
                		"  \"name.last\": \"Matsumoto\"\n"+
                		"})"
                		)),
        new FunctionElement("findAndModify" , "function", "findAndModify(document)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.findAndModify/", DocSection.DESCRIPTION,
                "Modifies and returns a single document. By default, the returned document does not include the modifications made on the update. To return the document with the modifications made on the update, use the new option.", DocSection.DESCRIPTION,
                "The following method updates and returns an existing document in the people collection where the document matches the query criteria:",DocSection.EXAMPLE,
                "db.people.findAndModify({\n"+
                		"  query: { name: \"Tom\", state: \"active\", rating: { $gt: 10 } },\n"+
                		"  sort: { rating: 1 },\n"+
                		"  update: { $inc: { score: 1 } }\n"+
                		"})"
                		)),
        new FunctionElement("findOne" , "function", "findOne(criteria?, projection?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.findOne/", DocSection.DESCRIPTION,
                "Returns one document that satisfies the specified query criteria.", DocSection.DESCRIPTION,
                "The following operation returns a single document from the bios collection:",DocSection.EXAMPLE,
                "db.bios.findOne()",DocSection.DESCRIPTION,
                "The following operation returns the first matching document from the bios collection where either the field first in the embedded document name starts with the letter G or where the field birth is less than new Date('01/01/1945'):",DocSection.EXAMPLE,
                "db.bios.findOne({\n"+
                		"  $or: [\n"+
                		"    { 'name.first' : /^G/ },\n"+
                		"    { birth: { $lt: new Date('01/01/1945') } }\n"+
                		"  ]\n"+
                		"})"
        		
                		)),
        new FunctionElement("findOneAndDelete" , "function", "findOneAndDelete(filter, options?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.findOneAndDelete/", DocSection.DESCRIPTION,
                "Deletes a single document based on the filter and sort criteria, returning the deleted document.",DocSection.DESCRIPTION,
                "The following operation finds the first document where name : M. Tagnum and deletes it:",DocSection.EXAMPLE,
                "db.scores.findOneAndDelete(\n"+
                		"  { \"name\" : \"M. Tagnum\" }\n"+
                		")",DocSection.DESCRIPTION,
        		"The following operation first finds all documents where name : \"A. MacDyver\". It then sorts by points ascending before deleting the document with the lowest points value:",DocSection.EXAMPLE,
        		     "db.scores.findOneAndDelete(\n"+
        		     		"  { \"name\" : \"A. MacDyver\" },\n"+
        		     		"  { sort : { \"points\" : 1 } }\n"+
        		     		")"
        		)),
        new FunctionElement("findOneAndReplace" , "function", "findOneAndReplace(filter, replacement, options?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.findOneAndReplace/", DocSection.DESCRIPTION,
                "Modifies and replaces a single document based on the filter and sort criteria.", DocSection.DESCRIPTION,
                "The following operation finds the first document with score less than 20000 and replaces it:",DocSection.EXAMPLE,
                "db.scores.findOneAndReplace(\n"+
                		"  { \"score\" : { $lt : 20000 } },\n"+
                		"  { \"team\" : \"Observant Badgers\", \"score\" : 20000 }\n"+
                		")",DocSection.DESCRIPTION,
        		"The following operation sorts the result of the filter by score ascending, and replaces the lowest scoring document:",DocSection.EXAMPLE,
        		     "db.scores.findOneAndReplace(\n"+
        		     		"  { \"score\" : { $lt : 20000 } },\n"+
        		     		"  { \"team\" : \"Observant Badgers\", \"score\" : 20000 },\n"+
        		     		"  { sort: { \"score\" : 1 } }\n"+
        		     		")"
        		)),
        new FunctionElement("findOneAndUpdate" , "function", "findOneAndUpdate(filter, update, options?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.findOneAndUpdate/", DocSection.DESCRIPTION,
                "Updates a single document based on the filter and sort criteria.", DocSection.DESCRIPTION,
                "The following operation finds the first document where name : R. Stiles and increments the score by 5:",DocSection.EXAMPLE,
                "db.scores.findOneAndUpdate(\n"+
                		"  { \"name\" : \"R. Stiles\" },\n"+
                		"  { $inc: { \"points\" : 5 } }\n"+
                		")",DocSection.DESCRIPTION,
        		"The following operation updates a document where name : \"A. MacGyver\". The operation sorts the matching documents by points ascending to update the matching document with the least points.",DocSection.EXAMPLE,
        		     "db.scores.findOneAndUpdate(\n"+
        		     		"  { \"name\" : \"A. MacDyver\" },\n"+
        		     		"  { $inc : { \"points\" : 5 } },\n"+
        		     		"  { sort : { \"points\" : 1 } }\n"+
        		     		")"
        		)),
        new FunctionElement("getIndexes" , "function", "getIndexes()", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.getIndexes/", DocSection.DESCRIPTION,
                "Returns an array that holds a list of documents that identify and describe the existing indexes on the collection.")),
        new FunctionElement("getShardDistribution" , "function", "getShardDistribution()", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.getShardDistribution/", DocSection.DESCRIPTION,
                "Prints the data distribution statistics for a sharded collection.", DocSection.DESCRIPTION,
                "You must call the getShardDistribution() method on a sharded collection, as in the following example:",DocSection.EXAMPLE,
                "db.myShardedCollection.getShardDistribution()"
                )).withHandlers(null, ServerVersion.of(0, 5, 0)),
        new FunctionElement("getShardVersion" , "function", "getShardVersion()", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.getShardVersion/", DocSection.DESCRIPTION,
                "This method returns information regarding the state of data in a sharded cluster that is useful when diagnosing underlying issues with a sharded cluster.",DocSection.DESCRIPTION,
                "For internal and diagnostic use only.")).withHandlers(null, ServerVersion.of(0, 5, 0)),
        new FunctionElement("group" , "function", "group({ key, reduce, initial, keyf?, cond?, finalize?, collation? })", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.group/", DocSection.DESCRIPTION,

                "Removed in MongoDB 4.2", DocSection.DESCRIPTION,
                 "Groups documents in a collection by the specified keys and performs simple aggregation functions such as computing counts and sums.",
                DocSection.DESCRIPTION,
                "NOTE\n"+
                		"Because db.collection.group() uses JavaScript, it is subject to a number of performance limitations. For most cases the $group operator in the aggregation pipeline provides a suitable alternative with fewer restrictions.",
                DocSection.DESCRIPTION,
                "The following example groups by the ord_dt and item.sku fields, those documents that have ord_dt greater than 01/01/2011 and calculates the sum of the qty field for each grouping:",DocSection.EXAMPLE,
                "db.orders.group({\n"+
                		"  key: { ord_dt: 1, 'item.sku': 1 },\n"+
                		"  cond: { ord_dt: { $gt: new Date( '01/01/2012' ) } },\n"+
                		"  reduce: function( curr, result ) {\n"+
                		"      result.total += curr.item.qty;\n"+
                		"    },\n"+
                		"  initial: { total : 0 }\n"+
                		"})"
        		)).withTypes(ShellFlavor.MONGO)
                .withRightHandlers(ServerVersion.of(4, 2, 0), null),
        new FunctionElement("insert" , "function", "insert(document, { writeConcern?, ordered? }?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.insert/", DocSection.DESCRIPTION,
                "Inserts a document or documents into a collection.", DocSection.DESCRIPTION,
                "In the following example, the document passed to the insert() method does not contain the _id field:",DocSection.EXAMPLE,"db.products.insert( { item: \"card\", qty: 15 } )",DocSection.DESCRIPTION,
                "The following example performs a bulk insert of three documents by passing an array of documents to the insert() method.",DocSection.EXAMPLE,
                "db.products.insert([\n"+
                		"  { _id: 11, item: \"pencil\", qty: 50, type: \"no.2\" },\n"+
                		"  { item: \"pen\", qty: 20 },\n"+
                		"  { item: \"eraser\", qty: 25 }\n"+
                		"])"
                		)),
        new FunctionElement("insertOne" , "function", "insertOne(document, { writeConcern? }?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.insertOne/", DocSection.DESCRIPTION,
                "Inserts a document into a collection.", DocSection.DESCRIPTION,
                "In the following example, the document passed to the insertOne() method does not contain the _id field:",DocSection.EXAMPLE,
                "try {\n"+
                		"  db.products.insertOne( { item: \"card\", qty: 15 } );\n"+
                		"} catch (e) {\n"+
                		"  print (e);\n"+
                		"};")),
        new FunctionElement("insertMany" , "function", "insertMany(documents, { writeConcern?, ordered? }?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.insertMany/", DocSection.DESCRIPTION,
                "Inserts multiple documents into a collection.", DocSection.DESCRIPTION,
                "The following example uses db.collection.insertMany() to insert documents that do not contain the _id field:",DocSection.EXAMPLE,
                "try {\n"+
                		"  db.products.insertMany([\n"+
                		"    { item: \"card\", qty: 15 },\n"+
                		"    { item: \"envelope\", qty: 20 },\n"+
                		"    { item: \"stamps\" , qty: 30 }\n"+
                		"  ]);\n"+
                		"} catch (e) {\n"+
                		"  print (e);\n"+
                		"}"
                		)),
        new FunctionElement("isCapped" , "function", "isCapped()", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.isCapped/", DocSection.DESCRIPTION,
                "Returns true if the collection is a capped collection, otherwise returns false.")),
        new FunctionElement("latencyStats" , "function", "latencyStats({ histograms? }?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.latencyStats/", DocSection.DESCRIPTION,
                "Returns latency statistics for a given collection. It is a wrapper around $collStats."))
               .withHandlers(ServerVersion.of(3, 4, 0), null),
        new FunctionElement("mapReduce" , "function", "mapReduce(map, reduce, options)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.mapReduce/", DocSection.DESCRIPTION,
                "The db.collection.mapReduce() method allows you to run map-reduce aggregation operations over a collection.",
                DocSection.DESCRIPTION,
                "Perform the map-reduce operation on the orders collection to group by the cust_id, and calculate the sum of the price for each cust_id:",DocSection.EXAMPLE,
                "var mapFunction1 = function() {\n"+
                		"  emit(this.cust_id, this.price);\n"+
                		"};\n"+
                		"var reduceFunction1 = function(keyCustId, valuesPrices) {\n"+
                		" return Array.sum(valuesPrices);\n"+
                		"};\n"+
                		"db.orders.mapReduce(\n"+
                		"  mapFunction1,\n"+
                		"  reduceFunction1,\n"+
                		"  { out: \"map_reduce_example\" }\n"+
                		")",DocSection.DESCRIPTION,
                "This operation outputs the results to a collection named map_reduce_example."
                		))
                .withHandlers(null, ServerVersion.of(0, 4, 0)),
        new FunctionElement("reIndex" , "function", "reIndex()", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.reIndex/", DocSection.DESCRIPTION,
                "The db.collection.reIndex() drops all indexes on a collection and recreates them. This operation may be expensive for collections that have a large amount of data and/or a large number of indexes.",DocSection.DESCRIPTION,
                "Call this method, which takes no arguments, on a collection object. For example:",DocSection.EXAMPLE,
                "db.collection.reIndex()"
                		)),
        new FunctionElement("replaceOne" , "function", "replaceOne(filter, replacement, options?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.replaceOne/", DocSection.DESCRIPTION,
                "Replaces a single document within the collection based on the filter.",DocSection.DESCRIPTION,
                "The following operation replaces a single document where name: \"Central Perk Cafe\":",DocSection.EXAMPLE,
                "try {\n"+
                		"  db.restaurant.replaceOne(\n"+
                		"    { \"name\" : \"Central Perk Cafe\" },\n"+
                		"    { \"name\" : \"Central Pork Cafe\", \"Borough\" : \"Manhattan\" }\n"+
                		"  );\n"+
                		"} catch (e){\n"+
                		"  print(e);\n"+
                		"}",
        		DocSection.DESCRIPTION,
        		"The following operation attempts to replace the document with name : \"Pizza Rat's Pizzaria\", with upsert : true:",DocSection.EXAMPLE,
        		     "try {\n"+
        		     		"  db.restaurant.replaceOne(\n"+
        		     		"    { \"name\" : \"Pizza Rat's Pizzaria\" },\n"+
        		     		"    { \"_id\": 4, \"name\" : \"Pizza Rat's Pizzaria\", \"Borough\" : \"Manhattan\", \"violations\" : 8 },\n"+
        		     		"    { upsert: true }\n"+
        		     		"  );\n"+
        		     		"} catch (e){\n"+
        		     		"  print(e);\n"+
        		     		"}"
        		)),
        new FunctionElement("remove" , "function", "remove(query, { justOne?, writeConcern?, collation? }?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.remove/", DocSection.DESCRIPTION,
                "Removes documents from a collection.", DocSection.DESCRIPTION,
                "To remove all documents in a collection, call the remove method with an empty query document {}. The following operation deletes all documents from the bios collection:",DocSection.EXAMPLE,
                "db.bios.remove( { } )",DocSection.DESCRIPTION,
                "The following operation removes all the documents from the collection products where qty is greater than 20:",DocSection.EXAMPLE,
                "db.products.remove( { qty: { $gt: 20 } } )"
                		)),
        new FunctionElement("renameCollection" , "function", "renameCollection(target, dropTarget?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.renameCollection/", DocSection.DESCRIPTION,
                "Renames a collection.", DocSection.DESCRIPTION,
                "Call the db.collection.renameCollection() method on a collection object. For example:",DocSection.EXAMPLE,
                "db.rrecord.renameCollection(\"record\")",DocSection.DESCRIPTION,
                "This operation will rename the rrecord collection to record. If the target name (i.e. record) is the name of an existing collection, then the operation will fail."
                		)),
        new FunctionElement("save" , "function", "save(document, { writeConcern? }?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.save/", DocSection.DESCRIPTION,
                "Updates an existing document or inserts a new document, depending on its document parameter.", DocSection.DESCRIPTION,
                "In the following example, save() method performs an insert since the document passed to the method does not contain the _id field:",DocSection.EXAMPLE,
                "db.products.save( { item: \"book\", qty: 40 } )",DocSection.DESCRIPTION,
                "In the following example, save() performs an update with upsert:true since the document contains an _id field:",DocSection.EXAMPLE,
                "db.products.save( { _id: 100, item: \"water\", qty: 30 } )"
                		)).withTypes(ShellFlavor.MONGO),
        new FunctionElement("stats" , "function", "stats(scale?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.stats/", DocSection.DESCRIPTION,
                "Returns statistics about the collection.", DocSection.DESCRIPTION,
                "The following operation returns stats on the restaurants collection:",DocSection.EXAMPLE,
                "db.restaurants.stats()",DocSection.DESCRIPTION,
                "The following operation changes the scale of data from bytes to kilobytes by specifying a scale of 1024:",
                DocSection.EXAMPLE,"db.restaurants.stats( { scale : 1024 } )"
                		)),
        new FunctionElement("storageSize" , "function", "storageSize()", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.storageSize/", DocSection.DESCRIPTION,
                "The total amount of storage allocated to this collection for document storage.")),
        new FunctionElement("totalSize" , "function", "totalSize()", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.totalSize/", DocSection.DESCRIPTION,
                "The total size in bytes of the data in the collection plus the size of every indexes on the collection.")),
        new FunctionElement("totalIndexSize" , "function", "totalIndexSize()", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.totalIndexSize/", DocSection.DESCRIPTION,
                "The total size of all indexes for the collection. ")),
        new FunctionElement("update" , "function", "update(query, update, options?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.update/", DocSection.DESCRIPTION,

                "Modifies an existing document or documents in a collection.",DocSection.DESCRIPTION,
                "The following operation uses the $inc operator to increment the stock field; and the $set operator to replace the value of the item field, the publisher field in the info embedded document, the tags field, and the second element in the ratings array.",DocSection.EXAMPLE,
                "db.books.update(\n"+
                		"  { _id: 1 },\n"+
                		"  {\n"+
                		"    $inc: { stock: 5 },\n"+
                		"    $set: {\n"+
                		"      item: \"ABC123\",\n"+
                		"      \"info.publisher\": \"2222\",\n"+
                		"      tags: [ \"software\" ],\n"+
                		"      \"ratings.1\": { by: \"xyz\", rating: 3 }\n"+
                		"    }\n"+
                		"  }\n"+
                		")",DocSection.DESCRIPTION,
        		"The following operation uses the $unset operator to remove the tags field:",DocSection.EXAMPLE,
        		"db.books.update( { _id: 1 }, { $unset: { tags: 1 } } )"
        		
        		)),
        new FunctionElement("updateOne" , "function", "updateOne(filter, update, options?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.updateOne/", DocSection.DESCRIPTION,
                "Updates a single document within the collection based on the filter.", DocSection.DESCRIPTION,
                "The following operation updates a single document where name: \"Central Perk Cafe\" with the violations field:",DocSection.EXAMPLE,
                "try {\n"+
                		"  db.restaurant.updateOne(\n"+
                		"    { \"name\" : \"Central Perk Cafe\" },\n"+
                		"    { $set: { \"violations\" : 3 } }\n"+
                		"  );\n"+
                		"} catch (e) {\n"+
                		"  print(e);\n"+
                		"}",
        		DocSection.DESCRIPTION,
        		"The following operation attempts to update the document with name : \"Pizza Rat's Pizzaria\", while upsert: true :",DocSection.EXAMPLE,
        		     "try {\n"+
        		     		"  db.restaurant.updateOne(\n"+
        		     		"    { \"name\" : \"Pizza Rat's Pizzaria\" },\n"+
        		     		"    { $set: {\"_id\" : 4, \"violations\" : 7, \"borough\" : \"Manhattan\" } },\n"+
        		     		"    { upsert: true }\n"+
        		     		"  );\n"+
        		     		"} catch (e) {\n"+
        		     		"  print(e);\n"+
        		     		"}"
        		)),
        new FunctionElement("updateMany" , "function", "updateMany(filter, update, options?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.updateMany/", DocSection.DESCRIPTION,
        		 
        		"Updates multiple documents within the collection based on the filter.", DocSection.DESCRIPTION,
        		"The following operation updates all documents where violations are greater than 4 and $set a flag for review:",DocSection.EXAMPLE,
        		     "try {\n"+
        		     		"  db.restaurant.updateMany(\n"+
        		     		"    { violations: { $gt: 4 } },\n"+
        		     		"    { $set: { \"Review\" : true } }\n"+
        		     		"  );\n"+
        		     		"} catch (e) {\n"+
        		     		"  print(e);\n"+
        		     		"}"
        		)),
        new FunctionElement("validate" , "function", "validate(documents?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.validate/", DocSection.DESCRIPTION,
                "Validates a collection.", DocSection.DESCRIPTION,
                "The method scans a collection\u2019s data structures for correctness and returns a single document that describes the relationship between the logical collection and the physical representation of the data.", DocSection.DESCRIPTION,
                "The db.collection.validate() method has the following syntax:", DocSection.DESCRIPTION, "db.collection.validate({\n"+
                		"   full: <boolean>,    // Optional\n"+
                		"   repair: <boolean>    // Optional, added in MongoDB 5.0\n"+
                		"})"
        		))
                .withHandlers(null, ServerVersion.of(0, 4, 0)),
        new FunctionElement("getPlanCache" , "function", "getPlanCache()", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.getPlanCache/", DocSection.DESCRIPTION,
                "Returns an interface to access the query plan cache for a collection. The interface provides methods to view and clear the query plan cache."))
               .withHandlers(null, ServerVersion.of(0, 3, 1)),
        new FunctionElement("initializeOrderedBulkOp" , "function", "initializeOrderedBulkOp()", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.initializeOrderedBulkOp/", DocSection.DESCRIPTION,
                "Initializes and returns a new Bulk() operations builder for a collection. The builder constructs an ordered list of write operations that MongoDB executes in bulk.",DocSection.DESCRIPTION,
                "The following initializes a Bulk() operations builder on the users collection, adds a series of write operations, and executes the operations:",DocSection.EXAMPLE,
                "var bulk = db.users.initializeOrderedBulkOp();\n"+
                		"bulk.insert( { user: \"abc123\", status: \"A\", points: 0 } );\n"+
                		"bulk.insert( { user: \"ijk123\", status: \"A\", points: 0 } );\n"+
                		"bulk.insert( { user: \"mop123\", status: \"P\", points: 0 } );\n"+
                		"bulk.find( { status: \"D\" } ).remove();\n"+
                		"bulk.find( { status: \"P\" } ).update( { $set: { comment: \"Pending\" } } );\n"+
                		"bulk.execute();"
                		)).withHandlers(null, ServerVersion.of(0, 2, 2)),
        new FunctionElement("initializeUnorderedBulkOp" , "function", "initializeUnorderedBulkOp()", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.initializeUnorderedBulkOp/", DocSection.DESCRIPTION,
                "Initializes and returns a new Bulk() operations builder for a collection. The builder constructs an unordered list of write operations that MongoDB executes in bulk.", DocSection.DESCRIPTION,
                "The following initializes a Bulk() operations builder and adds a series of insert operations to add multiple documents:",DocSection.EXAMPLE,
                "var bulk = db.users.initializeUnorderedBulkOp();\n"+
                		"bulk.insert( { user: \"abc123\", status: \"A\", points: 0 } );\n"+
                		"bulk.insert( { user: \"ijk123\", status: \"A\", points: 0 } );\n"+
                		"bulk.insert( { user: \"mop123\", status: \"P\", points: 0 } );\n"+
                		"bulk.execute();"
                		)).withHandlers(null, ServerVersion.of(0, 2, 2)),
        new FunctionElement("watch" , "function", "watch(pipeline?, options?)", buildDocument(
        		DocLinks.methodReference.asString()+"db.collection.watch/", DocSection.DESCRIPTION,
                "For replica sets and sharded clusters only\n" +
                "Opens a change stream cursor on the collection.\n"))
)
			)
	.put("query-cursor", ImmutableList.of(
        new FunctionElement("_addSpecial" , "function", "_addSpecial(name, value)"),
        new FunctionElement("addOption" , "function", "addOption(flag)"),
        new FunctionElement("batchSize" , "function", "batchSize(size)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.batchSize/", DocSection.DESCRIPTION,
                "Specifies the number of documents to return in each batch of the response from the MongoDB instance. In most cases, modifying the batch size will not affect the user or the application, as the MongoDB Shell and most drivers return results as if MongoDB returned a single batch.", DocSection.DESCRIPTION,
                "The following example sets the batch size for the results of a query (i.e. find()) to 10. The batchSize() method does not change the output in the MongoDB Shell, which, by default, iterates over the first 20 documents.",DocSection.EXAMPLE,
                "db.inventory.find().batchSize(10)"
                		))
                .withHandlers(null, ServerVersion.of(0, 7, 7)),
        new FunctionElement("close" , "function", "close()", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.close/", DocSection.DESCRIPTION,
                "Instructs the server to close a cursor and free associated server resources.",DocSection.DESCRIPTION,
                "The server will automatically close cursors that have no remaining results, as well as cursors that have been idle for a period of time and lack the cursor.noCursorTimeout() option."
        		)),
        new FunctionElement("collation" , "function", "collation(<collation document>)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.collation/", DocSection.DESCRIPTION,
                "Specifies the collation for the cursor returned by the db.collection.find(). To use, append to the db.collection.find().",DocSection.DESCRIPTION,
                "The following operation specifies a query filter of 'x: \"a\"'. The operation also includes a collation option with 'locale: \"en_US\"' (US English locale) and 'strength: 1' (compare base characters only; i.e. ignore case and diacritics):",DocSection.EXAMPLE,
               	"db.foo.find( { x: \"a\" } ).collation( {\n"+
                		"  locale: \"en_US\",\n"+
                		"  strength: 1\n"+
                		"} )"
                		)).withHandlers(ServerVersion.of(3, 4, 0),null),
        new FunctionElement("comment" , "function", "comment(comment)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.comment/", DocSection.DESCRIPTION,
                "Adds a comment field to the query.",DocSection.DESCRIPTION,
                "The following operation attaches a comment to a query on the restaurants collection:",DocSection.EXAMPLE,
                "db.restaurants.find(\n"+
                		"  { \"borough\" : \"Manhattan\" }\n"+
                		").comment( \"Find all Manhattan restaurants\" )"
        		)),
        new FunctionElement("count" , "function", "count(applySkipLimit?)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.count/", DocSection.DESCRIPTION,
                "Counts the number of documents referenced by a cursor.", DocSection.DESCRIPTION,
                "The following operation counts the number of all documents in the orders collection:",DocSection.EXAMPLE,
                "db.orders.find().count()",DocSection.DESCRIPTION,
                "The following operation counts the number of the documents in the orders collection with the field ord_dt greater than new Date('01/01/2012') taking into account the effect of the limit(5):",DocSection.EXAMPLE,
                "db.orders.find({\n"+
                		"  ord_dt: { $gt: new Date('01/01/2012') }\n"+
                		"}).limit(5).count(true)"
                		)),
        new FunctionElement("explain" , "function", "explain(verbosity?)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.explain/", DocSection.DESCRIPTION,
                "Provides information on the query plan for the db.collection.find() method.", DocSection.DESCRIPTION,
                "The following example runs cursor.explain() in \u201cexecutionStats\u201d verbosity mode to return the query planning and execution information for the specified db.collection.find() operation:",DocSection.EXAMPLE,"db.products.find(\n"+
                		"  { quantity: { $gt: 50 }, category: \"apparel\" }\n"+
                		").explain(\"executionStats\")"
                		)),
        new FunctionElement("forEach" , "function", "forEach(function)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.forEach/", DocSection.DESCRIPTION,
                "Iterates the cursor to apply a JavaScript function to each document from the cursor.", DocSection.DESCRIPTION,
                "The following example invokes the forEach() method on the cursor returned by find() to print the name of each user in the collection:",DocSection.EXAMPLE,
                "db.users.find().forEach(function(myDoc) {\n"+
                		"print( \"user: \" + myDoc.name );\n"+
                		"});"
                		)),
        new FunctionElement("hasNext" , "function", "hasNext()", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.hasNext/", DocSection.DESCRIPTION,
                "cursor.hasNext() returns true if the cursor returned by the db.collection.find() query can iterate further to return more documents.")),
        new FunctionElement("hint" , "function", "hint(index)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.hint/", DocSection.DESCRIPTION,
                "Call this method on a query to override MongoDB\u2019s default index selection and query optimization process.", DocSection.DESCRIPTION,
                "The following example returns all documents in the collection named users using the index on the age field.",DocSection.EXAMPLE,
                "db.users.find().hint( { age: 1 } )",DocSection.DESCRIPTION,
                "You can also specify the index using the index name:",DocSection.EXAMPLE,
      "db.users.find().hint( \"age_1\" )"
        		)),
        new FunctionElement("itcount" , "function", "itcount()", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.itcount/", DocSection.DESCRIPTION,
                "Counts the number of documents remaining in a cursor.")),
        new FunctionElement("limit" , "function", "limit(maxNumDocuments)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.limit/", DocSection.DESCRIPTION,
                "Use the limit() method on a cursor to specify the maximum number of documents the cursor will return.", DocSection.DESCRIPTION,
                "Use limit() to maximize performance and prevent MongoDB from returning more results than required for processing."
        		)),
        new FunctionElement("map" , "function", "map(function)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.map/", DocSection.DESCRIPTION,
                "Applies function to each document visited by the cursor and collects the return values from successive application into an array.",DocSection.EXAMPLE,
                "db.users.find().map(function(u) {\n"+
                		"  return u.name;\n"+
                		"});"
                		)),
        new FunctionElement("maxScan" , "function", "maxScan(maxScan)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.maxScan/", DocSection.DESCRIPTION,
                "Removed in MongoDB 4.2", DocSection.DESCRIPTION,
        		"Specifies a maximum number of documents or index keys the query plan will scan. Once the limit is reached, the query terminates execution and returns the current batch of results.",DocSection.DESCRIPTION,
        		"Assuming this query were answered with a collection scan, the following limits the number of documents to scan to 5:",DocSection.EXAMPLE,
        		"db.collection.find({\n"+
        				"  \"status\" : \"OK\"\n"+
        				"}).maxScan(5)"
        		)).withTypes(ShellFlavor.MONGO)
                .withRightHandlers(ServerVersion.of(4, 2, 0), null),
        new FunctionElement("maxTimeMS" , "function", "maxTimeMS(timeLimit)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.maxTimeMS/", DocSection.DESCRIPTION,

                "Specifies a cumulative time limit in milliseconds for processing operations on a cursor.", DocSection.DESCRIPTION,
                "The following query specifies a time limit of 50 milliseconds:",DocSection.EXAMPLE,
                "db.collection.find({\n"+
                		"  description: /August [0-9]+, 1969/\n"+
                		"}).maxTimeMS(50)"
                		)),
        new FunctionElement("maxAwaitTimeMS" , "function", "maxAwaitTimeMS(timeLimit)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.maxAwaitTimeMS/", DocSection.DESCRIPTION,
        		
                "Specifies the maximum time for the server to wait for new documents that match a tailable cursor query on a capped collection.", DocSection.DESCRIPTION,
                "The following example Queries the capped sales collection to find agent Mary Kay's weekly sales totals::",DocSection.EXAMPLE,
                "db.sales.find(\n"+
                		"   { agent: \"Mary Kay\" },\n"+
                		"   { _id: 0, agent: 1, weeklyTotal: 1}\n"+
                		").tailable({ \n"+
                		"awaitData: true \n"+
                		"}).maxAwaitTimeMS(1000)"
                		))
                .withHandlers(null, ServerVersion.of(0, 4, 0)),
        new FunctionElement("max" , "function", "max(<index bounds>)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.max/", DocSection.DESCRIPTION,

                "Specifies the exclusive upper bound for a specific index in order to constrain the results of find(). max() provides a way to specify an upper bound on compound key indexes.",
                DocSection.DESCRIPTION,
                "Using the ordering of { item: 1, type: 1 } index, max() limits the query to the documents that are below the bound of item equal to apple and type equal to jonagold:",DocSection.EXAMPLE,
                "db.products.find().max({\n"+
                		"  item: 'apple', type: 'jonagold'\n"+
                		"}).hint({\n"+
                		"  item: 1, type: 1\n"+
                		"})"
                		)),
        new FunctionElement("min" , "function", "min(<index bounds>)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.min/", DocSection.DESCRIPTION,
        		
                "Specifies the inclusive lower bound for a specific index in order to constrain the results of find(). min() provides a way to specify lower bounds on compound key indexes.", DocSection.DESCRIPTION,
                "Using the ordering of the { item: 1, type: 1 } index, min() limits the query to the documents that are at or above the index key bound of item equal to apple and type equal to jonagold, as in the following:",DocSection.EXAMPLE,
                "db.products.find().min({\n"+
                		"  item: 'apple', type: 'jonagold'\n"+
                		"}).hint({\n"+
                		"  item: 1, type: 1\n"+
                		"})"
                		)),
        new FunctionElement("next" , "function", "next()", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.next/", DocSection.DESCRIPTION,
                "The next document in the cursor returned by the db.collection.find() method.")),
        new FunctionElement("noCursorTimeout" , "function", "noCursorTimeout()", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.noCursorTimeout/", DocSection.DESCRIPTION,
                "Instructs the server to avoid closing a cursor automatically after a period of inactivity.")),
        new FunctionElement("objsLeftInBatch" , "function", "objsLeftInBatch()",  buildDocument(
        		DocLinks.methodReference.asString()+"cursor.objsLeftInBatch/", DocSection.DESCRIPTION,
        		"cursor.objsLeftInBatch() returns the number of documents remaining in the current batch.")),
        new FunctionElement("readConcern" , "function", "readConcern(level)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.readConcern/", DocSection.DESCRIPTION,
                "Specify a read concern for the db.collection.find() method.")),
        new FunctionElement("readPref" , "function", "readPref(mode, tagSet?)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.readPref/", DocSection.DESCRIPTION,
                "Append readPref() to a cursor to control how the client routes the query to members of the replica set.",
                DocSection.DESCRIPTION,
                "NOTE\n"+
                		"  You must apply readPref() to the cursor before retrieving any documents from the database."
            		
        		)),
        new FunctionElement("returnKey" , "function", "returnKey()", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.returnKey/", DocSection.DESCRIPTION,
                "Modifies the cursor to return index keys rather than the documents.")),
        new FunctionElement("showDiskLoc" , "function", "showDiskLoc()"),
        new FunctionElement("showRecordId" , "function", "showRecordId()", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.showRecordId/", DocSection.DESCRIPTION,
                "Modifies the output of a query by adding a field $recordId to matching documents. $recordId is the internal key which uniquely identifies a document in a collection.", DocSection.DESCRIPTION,
                "The following operation appends the showRecordId() method to the db.collection.find() method in order to include storage engine record information in the matching documents:",DocSection.EXAMPLE,
                "db.collection.find(\n"+
                		"  { a: 1 }\n"+
                		").showRecordId()"
                		)),
        new FunctionElement("size" , "function", "size()", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.size/", DocSection.DESCRIPTION,
                "A count of the number of documents that match the db.collection.find() query after applying any cursor.skip() and cursor.limit() methods.")),
        new FunctionElement("skip" , "function", "skip(numDocumentsToSkip)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.skip/", DocSection.DESCRIPTION,
                "Call the cursor.skip() method on a cursor to control where MongoDB begins returning results.",DocSection.DESCRIPTION,
                "NOTE\n"+
                "  You must apply cursor.skip() to the cursor before retrieving any documents from the database."
        		)),
        new FunctionElement("snapshot" , "function", "snapshot()", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.snapshot/", DocSection.DESCRIPTION,
                "Append the snapshot() method to a cursor to toggle the \u201csnapshot\u201d mode.", DocSection.DESCRIPTION,
                "This ensures that the query will not return a document multiple times, even if intervening write operations result in a move of the document  due to the growth in document size."
        		)),
        new FunctionElement("sort" , "function", "sort(sort)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.sort/", DocSection.DESCRIPTION,
                "Specifies the order in which the query returns matching documents.", DocSection.DESCRIPTION,
                "The following query specifies a sort on the amount field in descending order.",DocSection.EXAMPLE,
                "db.orders.find().sort({ amount: -1 })",DocSection.DESCRIPTION,
                "The following query specifies the sort order using the fields from an embedded document item. The query sorts first by the category field in ascending order, and then within each category, by the type field in ascending order.",DocSection.EXAMPLE,
                "db.orders.find().sort(\n"+
                		"  { \"item.category\": 1, \"item.type\": 1 }\n"+
                		")"
                		)),
        new FunctionElement("tailable" , "function", "tailable(isAwaitData)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.tailable/", DocSection.DESCRIPTION,
                "Marks the cursor as tailable. A tailable cursor performs a collection scan over a capped collection. It remains open even after reaching the end of the collection. Applications can continue to iterate the tailable cursor as new data is inserted into the collection.", DocSection.DESCRIPTION,
                "For use against a capped collection only. Using tailable against a non-capped collection will return an error."
        		)),
        new FunctionElement("toArray" , "function", "toArray()",  buildDocument(
        		DocLinks.methodReference.asString()+"cursor.toArray/", DocSection.DESCRIPTION,
                "The toArray() method returns an array that contains all the documents from a cursor.", DocSection.DESCRIPTION,
                "The method iterates completely the cursor, loading all the documents into RAM and exhausting the cursor.")),
        new FunctionElement("allowPartialResults" , "function", "allowPartialResults()", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.allowPartialResults/", DocSection.DESCRIPTION,
                "When used with db.collection.find() operations against a sharded collection, returns partial results, rather than an error, if one or more queried shards are unavailable.")),
        new FunctionElement("allowDiskUse" , "function", "allowDiskUse()", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.allowDiskUse/", DocSection.DESCRIPTION,
                "allowDiskUse() is used to either allow or prohibit writing temporary files on disk when a pipeline stage exceeds the 100 megabyte limit.",
                DocSection.DESCRIPTION,
                "Starting in MongoDB 6.0, operations that require greater than 100 megabytes of memory automatically write data to temporary files by default.",DocSection.DESCRIPTION,
                "allowDiskUse() has the following form:",DocSection.EXAMPLE,
                "db.collection.find(<match>)" +
                   "\n" + "     .sort(<sort>)" +
                   "\n" + "     .allowDiskUse()"
        		)).withTypes(ShellFlavor.MONGOSH)

        )
			)
	.put("command-cursor", ImmutableList.of(
	        new FunctionElement("close" , "function", "close()", buildDocument(
	        		DocLinks.methodReference.asString()+"cursor.close/", DocSection.DESCRIPTION,
	                "Instructs the server to close a cursor and free associated server resources.",DocSection.DESCRIPTION,
	                "The server will automatically close cursors that have no remaining results, as well as cursors that have been idle for a period of time and lack the cursor.noCursorTimeout() option."
	        		)),
        new FunctionElement("forEach" , "function", "forEach(function)", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.forEach/", DocSection.DESCRIPTION,
                "Iterates the cursor to apply a JavaScript function to each document from the cursor.", DocSection.DESCRIPTION,
                "The following example invokes the forEach() method on the cursor returned by find() to print the name of each user in the collection:",DocSection.EXAMPLE,
                "db.users.find().forEach(function(myDoc) {\n"+
                		"print( \"user: \" + myDoc.name );\n"+
                		"});"
                		)),
        new FunctionElement("hasNext" , "function", "hasNext()", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.hasNext/", DocSection.DESCRIPTION,
                "cursor.hasNext() returns true if the cursor returned by the db.collection.find() query can iterate further to return more documents.")),
        new FunctionElement("itcount" , "function", "itcount()", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.itcount/", DocSection.DESCRIPTION,
                "Counts the number of documents remaining in a cursor.")),
        new FunctionElement("next" , "function", "next()", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.next/", DocSection.DESCRIPTION,
                "The next document in the cursor returned by the db.collection.find() method.")),
        new FunctionElement("objsLeftInBatch" , "function", "objsLeftInBatch()",  buildDocument(
        		DocLinks.methodReference.asString()+"cursor.objsLeftInBatch/", DocSection.DESCRIPTION,
                "cursor.objsLeftInBatch() returns the number of documents remaining in the current batch.")),
        new FunctionElement("toArray" , "function", "toArray()",  buildDocument(
        		DocLinks.methodReference.asString()+"cursor.toArray/", DocSection.DESCRIPTION,
                "The toArray() method returns an array that contains all the documents from a cursor.", DocSection.DESCRIPTION,
                "The method iterates completely the cursor, loading all the documents into RAM and exhausting the cursor."))

			))
	.put("prettyable", ImmutableList.of(
        new FunctionElement("pretty" , "function", "pretty()", buildDocument(
        		DocLinks.methodReference.asString()+"cursor.pretty/", DocSection.DESCRIPTION,
                "Configures the cursor to display results in an easy-to-read format.")))
			)
	.put("database", shellFunctionHelp)
	.put("planCache", ImmutableList.of(
        new FunctionElement("help" , "function", "help()")
        	.withHandlers(null, ServerVersion.of(0, 3, 1)),
        new FunctionElement("listQueryShapes" , "function", "listQueryShapes()")
           .withTypes(ShellFlavor.MONGO)
           .withRightHandlers(ServerVersion.of(4, 4, 0), null),
        new FunctionElement("getPlansByQuery" , "function", "getPlansByQuery(query, projection?, sort?)")
           .withTypes(ShellFlavor.MONGO)
           .withRightHandlers(ServerVersion.of(4, 4, 0), null),
        new FunctionElement("clearPlansByQuery" , "function", "clearPlansByQuery(query, projection?, sort?)")
        	.withHandlers(null, ServerVersion.of(0, 3, 1)),
        new FunctionElement("clear" , "function", "clear()")
        	.withHandlers(null, ServerVersion.of(0, 3, 1)),
        new FunctionElement("list" , "function", "list(<pipeline>)")
           .withHandlers(ServerVersion.of(4, 4, 0), ServerVersion.of(0, 3, 1))
			)
	  )
	.put("bulk", ImmutableList.of(
        new FunctionElement("insert" , "function", "insert(document)")
         .withHandlers(null, ServerVersion.of(0, 2, 2)),
        new FunctionElement("find" , "function", "find(query)")
         .withHandlers(null, ServerVersion.of(0, 2, 2)),
        new FunctionElement("execute" , "function", "execute(writeConcern?)")
         .withHandlers(null, ServerVersion.of(0, 2, 2)),
        new FunctionElement("getOperations" , "function", "getOperations()")
         .withHandlers(null, ServerVersion.of(0, 2, 2)),
        new FunctionElement("tojson" , "function", "tojson()")
         .withHandlers(null, ServerVersion.of(0, 2, 2)),
        new FunctionElement("toString" , "function", "toString()")
         .withHandlers(null, ServerVersion.of(0, 2, 2))
        
        ))
	.put("bulk_find", ImmutableList.of(
			new FunctionElement("collation" , "function", "collation(document)")
			.withHandlers(ServerVersion.of(3, 4, 0), ServerVersion.of(0, 2, 2)),
			new FunctionElement("removeOne" , "function", "removeOne()")
			.withHandlers(null, ServerVersion.of(0, 2, 2)),
			new FunctionElement("remove" , "function", "remove()")
			.withHandlers(null, ServerVersion.of(0, 2, 2)),
			new FunctionElement("replaceOne" , "function", "replaceOne(document)")
			.withHandlers(null, ServerVersion.of(0, 2, 2)),
			new FunctionElement("updateOne" , "function", "updateOne(update)")
			.withHandlers(null, ServerVersion.of(0, 2, 2)),
			new FunctionElement("update" , "function", "update(update)")
			.withHandlers(null, ServerVersion.of(0, 2, 2)),
			new FunctionElement("upsert" , "function", "upsert()")
			.withHandlers(null, ServerVersion.of(0, 2, 2))
        ))
	.put("bulk_find_upsert", ImmutableList.of(
			new FunctionElement("update" , "function", "update(update)"),
			new FunctionElement("updateOne" , "function", "updateOne(update)"),
			new FunctionElement("replaceOne" , "function", "replaceOne(document)")
        
        ))
	.put("root.rs", ImmutableList.of(
			new FunctionElement("add" , "function", "add(host, arbiterOnly?)")
			.withHandlers(null, ServerVersion.of(0, 5, 0)),
			new FunctionElement("addArb" , "function", "addArb(host)")
			.withHandlers(null, ServerVersion.of(0, 5, 0)),
			new FunctionElement("conf" , "function", "conf()")
			.withHandlers(null, ServerVersion.of(0, 5, 0)),
			new FunctionElement("freeze" , "function", "freeze(seconds)")
			.withHandlers(null, ServerVersion.of(0, 5, 0)),
			new FunctionElement("help" , "function", "help()"),
			new FunctionElement("initiate" , "function", "initiate(configuration?)")
			.withHandlers(null, ServerVersion.of(0, 5, 0)),
			new FunctionElement("printReplicationInfo" , "function", "printReplicationInfo()")
			.withHandlers(null, ServerVersion.of(0, 5, 0)),
			new FunctionElement("printSlaveReplicationInfo" , "function", "printSlaveReplicationInfo()")
			.withHandlers(ServerVersion.of(0, 5, 0), null)
			.withRightHandlers(ServerVersion.of(4, 4, 1), null)
			.withTypes(ShellFlavor.MONGO),
			new FunctionElement("printSecondaryReplicationInfo" , "function", "printSecondaryReplicationInfo()")
			.withHandlers(ServerVersion.of(4, 4, 1), null),
			new FunctionElement("reconfig" , "function", "reconfig(configuration, force?)")
			.withHandlers(null, ServerVersion.of(0, 5, 0)),
			new FunctionElement("reconfigForPSASet" , "function", "reconfigForPSASet( memberIndex, config, options?)")
			.withHandlers(ServerVersion.of(5, 0, 0), null),
			new FunctionElement("remove" , "function", "remove(hostname)")
			.withHandlers(null, ServerVersion.of(0, 5, 0)),
			new FunctionElement("slaveOk" , "function", "slaveOk()"),
			new FunctionElement("status" , "function", "status()")
			.withHandlers(null, ServerVersion.of(0, 5, 0)),
			new FunctionElement("stepDown" , "function", "stepDown(stepDownSecs?, secondaryCatchUpPeriodSecs?)")
			.withHandlers(null, ServerVersion.of(0, 5, 0)),
			new FunctionElement("syncFrom" , "function", "syncFrom(host)")
			.withHandlers(null, ServerVersion.of(0, 5, 0))
        
        ))
	.put("root.sh", ImmutableList.of(
			new FunctionElement("_adminCommand" , "function", "_adminCommand(command, checkMongos)"),
			new FunctionElement("balancerCollectionStatus" , "function", "balancerCollectionStatus(namespace)")
			.withHandlers(ServerVersion.of(4, 4, 0), ServerVersion.of(0, 5, 0)),
			new FunctionElement("getBalancerLockDetails" , "function", "getBalancerLockDetails()"),
			new FunctionElement("getShardedDataDistribution" , "function", "getShardedDataDistribution()", buildDocument(
					DocLinks.aggregationOperatorReference.asString()+"shardedDataDistribution/", DocSection.DESCRIPTION,
	                "Runs the $shardedDataDistribution aggregation stage and returns a cursor for the result"))
			.withTypes(ShellFlavor.MONGOSH).withHandlers(null, ServerVersion.of(1, 6, 0)),
			new FunctionElement("_checkFullName" , "function", "_checkFullName(namespace)"),
			new FunctionElement("_checkMongos" , "function", "_checkMongos()"),
			new FunctionElement("_lastMigration" , "function", "_lastMigration(namespace)"),
			new FunctionElement("addShard" , "function", "addShard(host)")
			.withHandlers(null, ServerVersion.of(0, 5, 0)),
			new FunctionElement("addShardTag" , "function", "addShardTag(shard, tag)")
			.withHandlers(null, ServerVersion.of(0, 5, 0)),
			new FunctionElement("addShardToZone" , "function", "addShardToZone(shard, zone)")
			.withHandlers(ServerVersion.of(3, 4, 0), ServerVersion.of(0, 5, 0)),
			new FunctionElement("addTagRange" , "function", "addTagRange(namespace, min, max, tag)")
			.withHandlers(ServerVersion.of(3, 4, 0), ServerVersion.of(0, 5, 0)),
			new FunctionElement("enableAutoSplit" , "function", "enableAutoSplit()", buildDocument(
					DocLinks.methodReference.asString()+"ensableAutoSplit/", DocSection.DESCRIPTION,
	                "Enables the autosplit flag in the config.settings collection. When auto-splitting is enabled for a sharded cluster, MongoDB automatically splits chunks based on the shard key values the chunk represents to keep the chunks from growing too large.",DocSection.DESCRIPTION,
					"You can only run sh.enableAutoSplit() from a mongosh session that is connected to a mongos instance."
	                		))
			.withTypes(ShellFlavor.MONGOSH).withHandlers(null, ServerVersion.of(0, 5, 0)),
			new FunctionElement("disableAutoSplit" , "function", "disableAutoSplit()", buildDocument(
					DocLinks.methodReference.asString()+"disableAutoSplit/", DocSection.DESCRIPTION,
	                "Disables the autosplit flag in the config.settings collection. When auto-splitting is enabled for a sharded cluster, MongoDB automatically splits chunks based on the shard key values the chunk represents to keep the chunks from growing too large.",DocSection.DESCRIPTION,
					"You can only run sh.disableAutoSplit() from a mongosh session that is connected to a mongos instance."
	                		
					))
			.withTypes(ShellFlavor.MONGOSH).withHandlers(null, ServerVersion.of(0, 5, 0)),
			new FunctionElement("updateZoneKeyRange" , "function", "updateZoneKeyRange(namespace, min, max, zone)")
			.withHandlers(ServerVersion.of(3, 4, 0), ServerVersion.of(0, 5, 0)),
			new FunctionElement("removeTagRange" , "function", "removeTagRange(namespace, min, max, tag)")
			.withHandlers(null, ServerVersion.of(0, 5, 0)),
			new FunctionElement("removeRangeFromZone" , "function", "removeRangeFromZone(namespace, min, max)")
			.withHandlers(ServerVersion.of(3, 4, 0), ServerVersion.of(0, 5, 0)),
			new FunctionElement("disableBalancing" , "function", "disableBalancing(namespace)")
			.withHandlers(null, ServerVersion.of(0, 5, 0)),
			new FunctionElement("reshardCollection", "function", "reshardCollection(namespace, key, unique?, options?)", buildDocument(
					DocLinks.methodReference.asString()+"reshardCollection/", DocSection.DESCRIPTION,
					"This method changes the shard key for a collection and changes the distribution of your data.")
	                		)
		       .withHandlers(ServerVersion.of(5, 0, 0), ServerVersion.of(0, 14, 0)),
			new FunctionElement("enableBalancing" , "function", "enableBalancing(namespace)")
			.withHandlers(null, ServerVersion.of(0, 5, 0)),
			new FunctionElement("enableSharding" , "function", "enableSharding(database)")
			.withHandlers(null, ServerVersion.of(0, 5, 0)),
			new FunctionElement("getBalancerHost" , "function", "getBalancerHost()"),
			new FunctionElement("getBalancerState" , "function", "getBalancerState()")
			.withHandlers(null, ServerVersion.of(0, 5, 0)),
			new FunctionElement("help" , "function", "help()"),
			new FunctionElement("isBalancerRunning" , "function", "isBalancerRunning()")
			.withHandlers(null, ServerVersion.of(0, 5, 0)),
			new FunctionElement("moveChunk" , "function", "moveChunk(namespace, query, destination)")
			.withHandlers(null, ServerVersion.of(0, 5, 0)),
			new FunctionElement("removeShardTag" , "function", "removeShardTag(shard, tag)")
			.withHandlers(null, ServerVersion.of(0, 5, 0)),
			new FunctionElement("removeShardFromZone" , "function", "removeShardFromZone(shard, zone)")
			.withHandlers(ServerVersion.of(3, 4, 0), ServerVersion.of(0, 5, 0)),
			new FunctionElement("setBalancerState" , "function", "setBalancerState(state)")
			.withHandlers(null, ServerVersion.of(0, 5, 0)),
			new FunctionElement("shardCollection" , "function", "shardCollection(namespace, key, unique?, options?)")
			.withHandlers(null, ServerVersion.of(0, 5, 0)),
			new FunctionElement("splitAt" , "function", "splitAt(namespace, query)")
			.withHandlers(null, ServerVersion.of(0, 5, 0)),
			new FunctionElement("splitFind" , "function", "splitFind(namespace, query)")
			.withHandlers(null, ServerVersion.of(0, 5, 0)),
			new FunctionElement("startBalancer" , "function", "startBalancer(timeout?, interval?)")
			.withHandlers(null, ServerVersion.of(0, 5, 0)),
			new FunctionElement("status" , "function", "status(verbose?)")
			.withHandlers(null, ServerVersion.of(0, 5, 0)),
			new FunctionElement("stopBalancer" , "function", "stopBalancer(timeout, interval)")
			.withHandlers(null, ServerVersion.of(0, 5, 0)),
			new FunctionElement("waitForBalancer" , "function", "waitForBalancer(wait?, timeout, interval)"),
			new FunctionElement("waitForBalancerOff" , "function", "waitForBalancerOff(timeout, interval)"),
			new FunctionElement("waitForDLock" , "function", "waitForDLock(lockname, wait?, timeout, interval)"),
			new FunctionElement("waitForPingChange" , "function", "waitForPingChange(activePings, timeout, interval)")
        
        ))
	.put("connection", ImmutableList.of(
			new FunctionElement("getDB" , "function", "getDB(database)"),
			new FunctionElement("getDBNames" , "function", "getDBNames()")
			.withHandlers(null, ServerVersion.of(0, 13, 1)),
			new FunctionElement("getDBs" , "function", "getDBs()")
			.withHandlers(null, ServerVersion.of(0, 13, 1)),
			new FunctionElement("getReadPrefMode" , "function", "getReadPrefMode()"),
			new FunctionElement("getReadPrefTagSet" , "function", "getReadPrefTagSet()"),
			new FunctionElement("setReadPref" , "function", "setReadPref(mode, tagSet?)")
			.withHandlers(null, ServerVersion.of(0, 3, 1)),
			new FunctionElement("setReadConcern" , "function", "setReadConcern(level)")
			.withHandlers(null, ServerVersion.of(0, 3, 1)),
			new FunctionElement("getReadConcern" , "function", "getReadConcern()")
			.withHandlers(null, ServerVersion.of(0, 3, 1)),
			new FunctionElement("setWriteConcern" , "function", "setWriteConcern()", buildDocument(
					DocLinks.methodReference.asString()+"Mongo.setWriteConcern/", DocSection.DESCRIPTION,
					"Sets the write concern for the Mongo() connection object.",DocSection.DESCRIPTION,
					"The command takes the following form:",DocSection.EXAMPLE,
					"db.getMongo().setWriteConcern({" +
					"   w: <value>," +
					"\n" + "   j: <boolean>," +
					"\n" + "   wtimeout: <number>" +
					"\n" + "})"
					))
			.withHandlers(null, ServerVersion.of(0, 14, 0)),
			new FunctionElement("getWriteConcern" , "function", "getWriteConcern()", buildDocument(
					DocLinks.methodReference.asString()+"Mongo.getWriteConcern/", DocSection.DESCRIPTION,
					"Returns the current write concern for the Mongo() connection object.\n"
					))
			.withHandlers(null, ServerVersion.of(0, 14, 0)),
			new FunctionElement("setSlaveOk" , "function", "setSlaveOk()")
        
        ))
			.put("operators", operators)
			.put("hashtags", timeHashtags)
			.build();
	}
