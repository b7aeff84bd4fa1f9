package app.utils.schema;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import app.utils.CompletionDefinition;

public class MongoShellHelp {
    // Relative date/time hashtags offered as completions
    public static final ImmutableList timeHashtags = ImmutableList.of(
            new CompletionDefinition("#nexthour", "hashtag",           createDescription("Within the next hour.")),
            new CompletionDefinition("#lasthour", "hashtag",           createDescription("Within the last hour.")),
            new CompletionDefinition("#nextminute", "hashtag",         createDescription("Within the next minute.")),
            new CompletionDefinition("#lastminute", "hashtag",         createDescription("Within the last minute.")),
            new CompletionDefinition("#uptonow", "hashtag",            createDescription("Any time before now (in the past).")),
            new CompletionDefinition("#fromnow", "hashtag",            createDescription("Any time from now (in the future).")),
            new CompletionDefinition("#aftertoday", "hashtag",         createDescription("Any time after today.")),
            new CompletionDefinition("#beforetoday", "hashtag",        createDescription("Any time before today.")),
            new CompletionDefinition("#today", "hashtag",              createDescription("Any time today.")),
            new CompletionDefinition("#tomorrow", "hashtag",           createDescription("Any time tomorrow.")),
            new CompletionDefinition("#yesterday", "hashtag",          createDescription("Any time yesterday.")),

            new CompletionDefinition("#lastweek", "hashtag",           createDescription("The last seven days.")),
            new CompletionDefinition("#lastcalweek", "hashtag",        createDescription("The calendar week before the current calendar week.")),
            new CompletionDefinition("#nextweek", "hashtag",           createDescription("The next week (the rest of today plus the next 7 calendar days).")),
            new CompletionDefinition("#nextcalweek", "hashtag",        createDescription("The next calendar week following the current calendar week.")),
            new CompletionDefinition("#thisweek", "hashtag",           createDescription("The current calendar week (Monday to Sunday).")),
            new CompletionDefinition("#thiscalweek", "hashtag",        createDescription("The current calendar week (Monday to Sunday).")),

            new CompletionDefinition("#lastmonth", "hashtag",          createDescription("The last month leading up to and including the start of today until now.")),
            new CompletionDefinition("#lastcalmonth", "hashtag",       createDescription("The last calendar month before the current month.")),
            new CompletionDefinition("#nextmonth", "hashtag",          createDescription("The next month from today including the rest of today.")),
            new CompletionDefinition("#nextcalmonth", "hashtag",       createDescription("The next calendar month following the current month.")),
            new CompletionDefinition("#thismonth", "hashtag",          createDescription("The current calendar month.")),
            new CompletionDefinition("#thiscalmonth", "hashtag",       createDescription("The current calendar month.")),

            new CompletionDefinition("#lastyear", "hashtag",           createDescription("The last year up to and including the start of today until now.")),
            new CompletionDefinition("#lastcalyear", "hashtag",        createDescription("The last calendar year before this year.")),
            new CompletionDefinition("#nextyear", "hashtag",           createDescription("The next year from now including the rest of today.")),
            new CompletionDefinition("#nextcalyear", "hashtag",        createDescription("The next calendar year after this year.")),
            new CompletionDefinition("#thisyear", "hashtag",           createDescription("The current calendar year.")),
            new CompletionDefinition("#thiscalyear", "hashtag",        createDescription("The current calendar year."))
        );

    // Maps a shell object type to its methods and the types each method returns
    public static final ImmutableMap shellCompletions = ImmutableMap.builder()
            .put("collection", ImmutableMap.builder()
                    .put("find", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("aggregate", ImmutableSet.of("command-cursor", "prettyable"))
                    .put("explain", ImmutableSet.of("collection_explain"))
                    .put("getPlanCache", ImmutableSet.of("planCache"))
                    .put("initializeOrderedBulkOp", ImmutableSet.of("bulk"))
                    .put("initializeUnorderedBulkOp", ImmutableSet.of("bulk"))
                    .build())

            .put("query-cursor", ImmutableMap.builder()
                    .put("_addSpecial", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("addOption", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("batchSize", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("collation", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("hint", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("limit", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("max", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("maxScan", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("maxTimeMS", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("min", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("noCursorTimeout", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("readConcern", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("readPref", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("returnKey", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("showDiskLoc", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("showRecordId", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("skip", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("snapshot", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("sort", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("pretty", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("tailable", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("allowPartialResults", ImmutableSet.of("query-cursor", "prettyable"))
                    .put("allowDiskUse", ImmutableSet.of("query-cursor", "prettyable"))
                    .build())
            .put("bulk", ImmutableMap.builder()
                    .put("find", ImmutableSet.of("bulk_find"))
                    .build())
            .put("bulk_find", ImmutableMap.builder()
                    .put("upsert", ImmutableSet.of("bulk_find_upsert"))
                    .build())
            .put("database", ImmutableMap.builder()
                    .put("getMongo", ImmutableSet.of("connection"))
                    .put("getSiblingDB", ImmutableSet.of("database"))
                    .put("getSisterDB", ImmutableSet.of("database"))
                    .put("getCollection", ImmutableSet.of("collection"))
                    .build())
            .put("connection", ImmutableMap.builder()
                    .put("getDB", ImmutableSet.of("database"))
                    .build())

            .build();

}
