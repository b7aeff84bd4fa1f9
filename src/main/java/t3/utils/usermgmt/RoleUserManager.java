package t3.utils.usermgmt;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.mongodb.ReadPreference;
import com.mongodb.client.MongoDatabase;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.CollectionStats;
import app.utils.ScanCallback;
import t3.utils.uuid.BsonUtils;
import t3.utils.uuid.DocumentConverter;
import t3.utils.task.TaskRunner;
import app.utils.connman.Connection3;
import t3.utils.connman.version.ServerVersion;
import app.utils.docsview.AppWindow;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;
import t3.utils.datefilter.ParseException2;
import app.utils.export.ExportFormat;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.mongo.MongoResult;
import t3.utils.role.PrivilegeAction;
import t3.utils.role.Privilege;
import t3.utils.role.ResourceTarget;
import t3.utils.role.Role;
import t3.utils.role.RoleEntry;
import t3.utils.role.RoleList;
import t3.utils.role.RoleType;

public class RoleUserManager
{
    private static Map privilegeTable;

    private static final String ROLES_FIELD = "roles";

    private final ExtendedJsonParser jsonConverter = new ExtendedJsonParser();

    static
    {
        initialize();
    }

    /**
     * Loads the action table from a bundled CSV resource. Each line has the form
     * "action,minVersion-maxVersion,description", split into three parts at most, so a description
     * may contain commas. If the resource is missing, an error is logged and the table stays
     * empty, so getAvailableActions returns an empty list and getActionDescription returns "" for
     * every action.
     */
    private static void initialize()
    {
        privilegeTable = new HashMap();

        final InputStream mongoActions = RoleUserManager.class.getResourceAsStream("/t3/eldanex/mongodb/privilegeActionsMongoDB30.csv");
        if (null == mongoActions)
        {
            Logger.error("Failed to access the list of available mongodb actions");
            return;
        }

        BufferedReader privilegeReader;

        try
        {
            privilegeReader = new BufferedReader(new InputStreamReader(mongoActions, "UTF-8"));

            privilegeReader.lines().forEach(line ->
            {
                // The limit of 3 keeps any later commas inside the description. A line without a
                // comma yields one item, so reading lineItems[1] throws
                // ArrayIndexOutOfBoundsException from inside the stream before the length check
                // below is reached.
                final String[] lineItems = line.split(",", 3);
                final String action = lineItems[0];
                final String name = lineItems[1];
                final String databaseName;       // might be null
                final String acceptedResources;
                final String description = lineItems[2];

                // The middle column is split at the first '-': the text before it is the minimum
                // version and the text after it, if any, is the maximum. For example "3.0-3.6"
                // gives min 3.0 and max 3.6, "3.0-" gives min 3.0 with no maximum, and "3.0" with
                // no dash also has no maximum.
                if (name.contains("-"))
                {
                    int index = name.indexOf("-");
                    acceptedResources = name.substring(0, index);

                    final String temp = name.substring(index + 1);
                    if (temp.equals(""))
                    {
                        databaseName = null;
                    }
                    else
                    {
                        databaseName = temp;
                    }
                }
                else
                {
                    acceptedResources = name;
                    databaseName = null;
                }

                // Only lines with exactly three items are stored. A line with two items still
                // reaches this check and is logged as unexpected.
                if (3 == lineItems.length)
                {
                    // The variable names here do not match their contents: acceptedResources holds
                    // the minimum version text and databaseName holds the maximum version text.
                    ServerVersion minVersion = ServerVersion.parseOr(acceptedResources, null);
                    ServerVersion maxVersion;
                    if (null == databaseName)
                    {
                        maxVersion = null;
                    }
                    else
                    {
                        maxVersion = ServerVersion.parseOr(databaseName, null);
                    }

                    // If an action appears more than once, the later line replaces the earlier
                    // one. The stored entry keeps the description in first, the minimum version in
                    // second and the maximum version, which may be null, in third;
                    // getAvailableActions and getActionDescription read it back in that order.
                    privilegeTable.put(action, new CollectionStats(description, minVersion, maxVersion));
                }
                else
                {
                    Logger.warn("Unexpected privilege line: " + line);
                }
            });
        }
        catch (UnsupportedEncodingException ignore)
        {
            // cannot happen for UTF-8
        }
    }

    /**
     * Fills roles with one Role per entry in the "users" array of a usersInfo reply. A null reply
     * or one without "users" leaves roles unchanged. Every user is tagged with dbName, whatever
     * its own "db" field says.
     */
    public static void parseUsers(Document allUsers, String dbName, RoleList roles)
    {
        if ((allUsers == null) ||
                (!allUsers.containsKey("users")))
        {
            // we don't throw exceptions here.
            return;
        }

        final List<Document> userDocs = allUsers.getList("users", Document.class);

        for (Document userDoc : userDocs)
        {
            final String userName = userDoc.getString("user");
            final Role user = new Role(userName, dbName);

            // If the user has no customData, rawDocument is null and is passed on to
            // DocumentConverter.toFieldTree as it is.
            Document rawDocument = userDoc.get("customData", Document.class);
            final DocumentField2 fieldTree = DocumentConverter.toFieldTree(rawDocument);
            user.setDocument(fieldTree);

            // these privileges are added to the user's main roles
            final List<Document> privileges = userDoc.getList("inheritedPrivileges", Document.class);
            // The same list of inherited privileges is attached to every main role and every
            // inherited role of this user, so the lists are shared rather than copied per entry.
            final List<Privilege> inheritedPrivilegeEntries = parseInheritedPrivileges(privileges);

            // these roles are the user's main roles
            final List<Document> roleDocs = userDoc.getList(ROLES_FIELD, Document.class);
            // The main roles are stored as the user's privileges. loadUsers and addUserFields both
            // read them back through getPrivileges.
            final List<RoleEntry> roleEntries = parseRoleReferences(roleDocs);

            for (RoleEntry e : roleEntries)
            {
                e.setOtherActions(inheritedPrivilegeEntries);
            }

            // add the privileges
            user.addPrivileges(roleEntries);

            // these are the grants that are inherited from within the roles in this database
            final List<Document> grantedRoles = userDoc.getList("inheritedRoles", Document.class);
            // Inherited roles are kept as grants, separate from the main roles. They are never
            // written back by the create or update commands.
            final List<RoleEntry> grantRoleEntries = parseRoleReferences(grantedRoles);

            for (RoleEntry e : grantRoleEntries)
            {
                e.setOtherActions(inheritedPrivilegeEntries);
            }

            // add the grants
            grantRoleEntries.forEach(user::addGrant);

            // add the user
            roles.add(user);
        }
    }

    /**
     * Adds at most one Role, built from the first entry of authInfo.authenticatedUsers in a
     * connectionStatus-style reply. If the reply is null, has no "authInfo", or has an empty
     * authenticatedUsers list, nothing is added.
     */
    public static void parseAuthInfo(final Document authInfo, RoleList roles)
    {
        if (null == authInfo || !authInfo.containsKey("authInfo"))
        {
            return;
        }

        Role authUser = null;

        Document authInfoDoc = authInfo.get("authInfo", Document.class);

        if(authInfoDoc.containsKey("authenticatedUsers"))
        {

            List<Document> authUserInfos = authInfoDoc.getList("authenticatedUsers", Document.class);

            Document authUserInfo = null;

            if(authUserInfos.isEmpty())
            {
                return;
            }
            else
            {
                // only the first authenticated user is taken
                authUserInfo = authUserInfos.get(0);
            }

            authUser = new Role(authUserInfo.getString("user"),authUserInfo.getString("db"));
        }

        // The roles are attached to the user created above. If "authenticatedUserRoles" is present
        // but "authenticatedUsers" is not, authUser is still null at this point.
        if(authInfoDoc.containsKey("authenticatedUserRoles"))
        {
            final List<Document> authUserRoles = authInfoDoc.getList("authenticatedUserRoles", Document.class);

            final List<RoleEntry> roleEntries = parseRoleReferences(authUserRoles);

            authUser.addPrivileges(roleEntries);
        }

        if(authUser != null)
        {
            roles.add(authUser);
        }


    }

    /**
     * Turns each inheritedPrivileges document into a Privilege, with its resource taken from db
     * and collection and one PrivilegeAction per action name. A null or empty input gives an empty,
     * mutable list. A privilege without a "resource" or "actions" field causes a null dereference.
     */
    public static List parseInheritedPrivileges(List privileges)
    {

        final List<Privilege> roles = new ArrayList<>();

        if (privileges == null || privileges.isEmpty())
        {
            return roles;
        }

        for (Document privilege : (List<Document>) privileges)
        {
            final Document resource = privilege.get("resource", Document.class);
            final String dbName = resource.getString("db");
            final String collectionName = resource.getString("collection");
            final List<String> actions = privilege.getList("actions", String.class);

            final List<PrivilegeAction> actionList = new ArrayList<>();
            for (String action : actions)
            {
                PrivilegeAction actionObj = new PrivilegeAction(action);

                actionList.add(actionObj);
            }

            // Unlike parseResource, this does not check for cluster or anyResource, and null db or
            // collection values are passed on unchanged.
            final ResourceTarget target = ResourceTarget.of(dbName, collectionName);
            final Privilege p = new Privilege(target);
            p.setActions(actionList);

            roles.add(p);
        }

        return roles;
    }

    /**
     * Converts {role, db} documents into RoleEntry objects in the order they are given. A null or
     * empty input gives an empty list. Missing fields are kept as null here, whereas
     * parseRoleReference turns them into "".
     */
    private static List parseRoleReferences(final List roleDocs)
    {
        final List<RoleEntry> references = new ArrayList<>();

        if (roleDocs == null || roleDocs.isEmpty())
        {
            return references;
        }

        for (Document roleDoc : (List<Document>) roleDocs)
        {
            final String roleName = roleDoc.getString("role");
            final String database = roleDoc.getString("db");

            final RoleEntry ref = new RoleEntry(roleName, database);
            references.add(ref);
        }

        return references;
    }

    /**
     * Calls <tt>rolesInfo</tt> in a background task.
     *
     * @param targetConnection the connection to use to talk to
     * @param dbName           the name of the database that is to be queried for the roles
     * @param showBuiltInRoles set to true to obtain MongoDb's built-in roles
     * @param showPrivileges   set to true to obtain the privileges of each role
     * @param converter        a function to be evaluated as "roles to the target type"
     * @param consumer         after the parsing has been done, this is called with the parsed result
     */
    public void fetchRolesAsync(final Connection3 targetConnection,
                                final String dbName,
                                final boolean showBuiltInRoles,
                                final boolean showPrivileges,
                                final Function<List<RoleEntry>, Void> converter,
                                final Consumer<Throwable> consumer)
    {
        // The task fills this list in the background, and the callback reads the same instance
        // afterwards. Sharing this object is the only way the result gets from the task to the
        // callback.
        final ArrayList roles = new ArrayList();

        FetchRolesTask backgroundTask = new FetchRolesTask(this,
                targetConnection,
                dbName,
                showBuiltInRoles,
                showPrivileges,
                roles);

        ResultMapTask callback = new ResultMapTask(this, consumer, converter, roles);

        TaskRunner.startThread(backgroundTask, null, callback);
    }

    /**
     * The role type is set only when the reply carries "isBuiltin". Otherwise it keeps whatever
     * default RoleEntry has.
     */
    private RoleEntry parseRole(Document doc)
    {
        final RoleEntry role = new RoleEntry();
        role.setName(doc.getString("role"));
        role.setDatabase(doc.getString("db"));
        if (doc.containsKey("isBuiltin"))
        {
            if (doc.getBoolean("isBuiltin"))
            {
                role.setRoleType(RoleType.BUILTIN);
            }
            else
            {
                role.setRoleType(RoleType.USER);
            }
        }

        return role;
    }

    /**
     * Cluster takes precedence over anyResource, and both take precedence over db and collection.
     * Missing db or collection values become "", which in MongoDB's resource syntax matches any
     * database or collection.
     */
    private ResourceTarget parseResource(Document resourceDoc)
    {
        final ResourceTarget resourceTarget;
        if (resourceDoc.getBoolean("cluster", false))
        {
            resourceTarget = ResourceTarget.newCluster();
        }
        else if (resourceDoc.getBoolean("anyResource", false))
        {
            resourceTarget = ResourceTarget.newAnyResource();
        }
        else
        {
            resourceTarget = ResourceTarget.of(Strings.nullToEmpty(resourceDoc.getString("db")),
                    Strings.nullToEmpty(resourceDoc.getString("collection")));
        }

        return resourceTarget;
    }

    /**
     * Each action receives its description from the bundled table, or "" if the action is not
     * listed there. Actions are appended to the list returned by getActions, so that list must be
     * mutable.
     */
    private Privilege parsePrivilege(Document doc)
    {
        final Privilege privilege = new Privilege();
        privilege.setResource(parseResource(doc.get("resource", Document.class)));

        for (final String actionValue : doc.getList("actions", String.class))
        {
            final PrivilegeAction action = new PrivilegeAction(actionValue);

            action.setDescription(getActionDescription(actionValue));

            privilege.getActions().add(action);
        }

        return privilege;
    }

    private RoleEntry parseRoleReference(Document doc)
    {
        final RoleEntry entry = new RoleEntry();
        entry.setName(Strings.nullToEmpty(doc.getString("role")));
        entry.setDatabase(Strings.nullToEmpty(doc.getString("db")));

        return entry;
    }

    /**
     * @param targetConnection the connection for talking to the mongo server
     * @param dbName           Must be the database in which the roles reside.
     * @param showBuiltInRoles set to true to obtain MongoDb's built-in roles
     * @param showPrivileges   set to true to obtain the privileges of each role
     * @return a list of {@link RoleEntry}, empty if the database does not exist
     */
    public ArrayList<RoleEntry> getRoles(final Connection3 targetConnection,
                                         final String dbName,
                                         final boolean showBuiltInRoles,
                                         final boolean showPrivileges)
    {
        final ArrayList<RoleEntry> roles;

        // This check fetches the full list of database names from the server on every call.
        if (!targetConnection.getDatabaseNames().contains(dbName))
        {
            roles = new ArrayList<>();
        }
        else
        {
            final MongoDatabase mongoDb = targetConnection.getDatabase(dbName);

            final Document command = new Document("rolesInfo", 1).
                    append("showBuiltinRoles", showBuiltInRoles).
                    append("showPrivileges", showPrivileges);

            final Document reply = mongoDb.runCommand(command, ReadPreference.primary());
            if (!MongoResult.isOk(reply))
            {
                throw new IllegalArgumentException(reply.toJson());
            }

            final List<Document> result = reply.getList("roles", Document.class);

            if (null == result)
            {
                Logger.warn("Failed to retrieve role information.");
                throw new RuntimeException("Failed to retrieve role information.");
            }
            else
            {

                roles = new ArrayList<>();

                for (final Document roleDoc : result)
                {
                    final RoleEntry role = parseRole(roleDoc);

                    // Direct privileges go into getActions and inherited ones into
                    // getOtherActions. Direct child roles go into getChildren and inherited ones
                    // into getChildrenCopy. Only getActions and getChildren are written back by
                    // addRoleFields.
                    List privilegeDocs = roleDoc.getList("privileges", Document.class);
                    if (null != privilegeDocs)
                    {
                        for (final Document privilegeDoc : (List<Document>) privilegeDocs)
                        {
                            final Privilege privilege = parsePrivilege(privilegeDoc);

                            role.getActions().add(privilege);
                        }
                    }

                    privilegeDocs = roleDoc.getList("inheritedPrivileges", Document.class);
                    if (privilegeDocs != null)
                    {
                        for (Document privilegeDoc : (List<Document>) privilegeDocs)
                        {
                            Privilege p = parsePrivilege(privilegeDoc);
                            role.getOtherActions().add(p);
                        }
                    }

                    List roleField = roleDoc.getList("roles", Document.class);
                    if (null != roleField)
                    {
                        for (final Document childRoleDoc : (List<Document>) roleField)
                        {
                            final RoleEntry childRole = parseRoleReference(childRoleDoc);

                            role.getChildren().add(childRole);
                        }
                    }

                    roleField = roleDoc.getList("inheritedRoles", Document.class);
                    if (roleField != null)
                    {
                        for (Document inheritedRoleDoc : (List<Document>) roleField)
                        {
                            final RoleEntry inheritedRole = parseRoleReference(inheritedRoleDoc);

                            role.getChildrenCopy().add(inheritedRole);
                        }
                    }

                    roles.add(role);
                }

            }
        }

        return roles;
    }

    /**
     * Works the same way as getRoles, but appends to the list the caller passes in, skips the
     * check that the database exists, and only logs, without throwing, when the reply has no
     * "roles".
     */
    void collectRoles(final Connection3 targetConnection,
                              final String dbName,
                              final boolean showBuiltInRoles,
                              final boolean showPrivileges,
                              final ArrayList<RoleEntry> roles)
    {
        final MongoDatabase mongoDb = targetConnection.getDatabase(dbName);

        final Document command = new Document("rolesInfo", 1).
                append("showBuiltinRoles", showBuiltInRoles).
                append("showPrivileges", showPrivileges);

        final Document reply = mongoDb.runCommand(command, ReadPreference.primary());

        if (!MongoResult.isOk(reply))
        {
            throw new IllegalArgumentException(reply.toJson());
        }

        final List<Document> result = reply.getList("roles", Document.class);

        if (null == result)
        {
            Logger.warn("Failed to retrieve role information.");
        }
        else
        {
            for (final Document roleDoc : result)
            {
                final RoleEntry role = parseRole(roleDoc);

                List privilegeDocs = roleDoc.getList("privileges", Document.class);
                if (null != privilegeDocs)
                {
                    for (final Document privilegeDoc : (List<Document>) privilegeDocs)
                    {
                        final Privilege privilege = parsePrivilege(privilegeDoc);

                        role.getActions().add(privilege);
                    }
                }

                privilegeDocs = roleDoc.getList("inheritedPrivileges", Document.class);
                if (privilegeDocs != null)
                {
                    for (Document privilegeDoc : (List<Document>) privilegeDocs)
                    {
                        Privilege p = parsePrivilege(privilegeDoc);
                        role.getOtherActions().add(p);
                    }
                }

                List roleField = roleDoc.getList("roles", Document.class);
                if (null != roleField)
                {
                    for (final Document childRoleDoc : (List<Document>) roleField)
                    {
                        final RoleEntry childRole = parseRoleReference(childRoleDoc);

                        role.getChildren().add(childRole);
                    }
                }

                roleField = roleDoc.getList("inheritedRoles", Document.class);
                if (roleField != null)
                {
                    for (Document inheritedRoleDoc : (List<Document>) roleField)
                    {
                        final RoleEntry inheritedRole = parseRoleReference(inheritedRoleDoc);

                        role.getChildrenCopy().add(inheritedRole);
                    }
                }

                roles.add(role);
            }
        }
    }

    /**
     * @param targetConnection used to access the target server
     * @param dbName           the name of the database in which the user data is supposed to be found
     * @param converter        a function to be evaluated as "roles to the target type"
     * @param consumer         after the parsing has been done, this is called with the parsed result
     * @param window           the window passed on to the task runner
     */
    public void fetchUsersAsync(final Connection3 targetConnection,
                                final String dbName,
                                final Function<RoleList, Void> converter,
                                final Consumer<Throwable> consumer,
                                final AppWindow window)
    {
        final RoleList roleList = new RoleList();

        LoadUsersTask backgroundTask = new LoadUsersTask(this, targetConnection, dbName, roleList);
        PrivilegeMapTask callback = new PrivilegeMapTask(this, consumer, converter, roleList);

        TaskRunner.startThread(backgroundTask, window, callback);
    }

    /**
     * @param targetConnection the connection to use for talking to the server
     * @param dbName           Must be the database in which the user data is supposed to be
     *                         found.
     */
    public List<Role> getUsers(final Connection3 targetConnection,
                               final String dbName)
    {
        final RoleList returnValue = CompletableFuture.supplyAsync(() ->
        {
            final RoleList roleList = new RoleList();
            loadUsers(targetConnection, dbName, roleList);
            return roleList;
        }).join();

        return returnValue.getRoles();
    }

    /**
     * Loads the users of dbName, then looks up every database that their main roles refer to, so
     * that each role can be marked as built-in or user-defined.
     */
    void loadUsers(final Connection3 connection,
                           final String dbName,
                           final RoleList rolesList)
    {
        final MongoDatabase selectedDb = connection.getDatabase(dbName);
        loadUsersFromDatabase(selectedDb, rolesList);

        // Each database is queried only once, even if many roles refer to it.
        final List<String> databaseNames = rolesList.getRoles().stream()
                .flatMap(x -> x.getPrivileges().stream())
                .map(RoleEntry::getDatabase)
                .distinct()
                .collect(Collectors.toList());

        // 1) go through the list of all used databases
        // 2) collect all roles
        // 3) associate them by database and name with their type.
        Map<Pair<String, String>, RoleEntry> roleMap = new HashMap<>();
        for (final String database : databaseNames)
        {
            try
            {
                final ArrayList<RoleEntry> allRoles = new ArrayList<>();
                // Built-in roles are requested too (true), since otherwise built-in role
                // references would get no type. Privileges are not needed here (false).
                collectRoles(connection, database, true, false, allRoles);
                for (final RoleEntry e : allRoles)
                {
                    roleMap.put(new Pair<>(e.getDatabase(), e.getName()), e);
                }
            }
            catch (Exception e)
            {
                // A database whose roles cannot be read is only logged at debug level. The roles
                // pointing into it keep their current type.
                Logger.debug(e);
            }
        }

        // add role type information:
        for (final Role user : rolesList.getRoles())
        {
            for (final RoleEntry role : user.getPrivileges())
            {
                // The lookup key is the pair (database, role name), because role names are unique
                // only within a database.
                final RoleEntry e = roleMap.get(new Pair<>(role.getDatabase(), role.getName()));
                if (e != null)
                {
                    role.setRoleType(e.getRoleType());
                }
            }
        }
    }

    private void loadUsersFromDatabase(final MongoDatabase selectedDb,
                                       final RoleList roleList)
    {
        final Document allUsers = selectedDb.runCommand(new Document("usersInfo", 1), ReadPreference.primary());

        if (!MongoResult.isOk(allUsers))
        {
            throw new IllegalArgumentException(allUsers.toJson());
        }

        parseUsers(allUsers, selectedDb.getName(), roleList);
    }

    /**
     * Write a script that, if executed, would create the given user.
     *
     * @param databaseName the name of the database to switch to before creating the user
     * @param users        the user to create
     * @return the string that can be edited and executed explicitly.
     */
    public String buildCreateUserScript(final String databaseName,
                                        final Role users)
    {
        return buildUserScript(databaseName, users, true);
    }

    /**
     * withUseDatabase is false when the create step is added to a rename script, since that script
     * has already written the "use" line.
     */
    private String buildUserScript(final String databaseName,
                                   final Role users,
                                   final boolean withUseDatabase)
    {
        final StringBuilder returnValue = new StringBuilder();

        if (withUseDatabase)
        {
            returnValue.append("use ").append(databaseName).append('\n');
        }

        returnValue.append(wrapRunCommand(toCreateUserCommand(users)));

        return returnValue.toString();
    }

    /**
     * Produces "db.runCommand(<json>);" as shell text. The JSON comes from the field tree, not
     * from a BSON Document.
     */
    private String wrapRunCommand(final DocumentField2 userCommand)
    {
        final StringBuilder returnValue = new StringBuilder();
        returnValue.append("db.runCommand(");
        final BsonUtils converter = new BsonUtils();
        returnValue.append(converter.getDefaultConverter().convert(userCommand).text);
        returnValue.append(");");
        return returnValue.toString();
    }

    /**
     * @param databaseName name of the database to switch to
     * @param users        the user with its new name
     * @param oldName      the user's current name
     * @return a list of statements for the shell that update the given
     * {@link Role}, or drop and recreate it if its name changed
     */
    public String buildRenameUserScript(final String databaseName,
                                        final Role users,
                                        final String oldName)
    {
        final StringBuilder returnValue = new StringBuilder();

        returnValue.append("use ").append(databaseName).append('\n');
        // If the name is unchanged, a single updateUser is enough. Otherwise the script drops the
        // user under the old name and creates it again, because MongoDB has no command to rename a
        // user.
        if (users.getName().equals(oldName))
        {
            returnValue.append(wrapRunCommand(toUpdateUserCommand(users)));
        }
        else
        {
            // insert info through which we explain how to rename the user.
            returnValue.append('\n');
            returnValue.append("// MongoDB doesn't support changing a user's name.\n");
            returnValue.append("// We therefore need to first delete the old user\n");
            returnValue.append("// and then add the user again under the new name.\n");
            returnValue.append('\n');
            returnValue.append("// 1. Remove user with old name\n");
            returnValue.append(wrapRunCommand(toDropUserCommand(oldName)));
            returnValue.append("\n\n");
            returnValue.append("// 2. Now add the user again with the new name\n");
            returnValue.append(buildUserScript(databaseName, users, false));

        }

        return returnValue.toString();
    }

    /**
     * Creates a user in a background task.
     *
     * @param targetConnection the connection to use for talking to the server
     * @param databaseName     the name of the database on which cmds are executed
     * @param user             the user to create
     * @param converter        a function to be evaluated as "roles to the target type"
     * @param consumer         after the parsing has been done, this is called with the parsed result
     * @param window           the window passed on to the task runner
     */
    public void createUserAsync(final Connection3 targetConnection,
                                final String databaseName,
                                final Role user,
                                final Function converter,
                                final Consumer consumer,
                                final AppWindow window)
    {
        CreateUserTask backgroundTask = new CreateUserTask(this, targetConnection, databaseName, user);
        UserCallbackTask callback = new UserCallbackTask(this, consumer, converter, user);

        TaskRunner.startThread(backgroundTask, window, callback);
    }

    public void createUser(Connection3 targetConnection, String databaseName, Role user)
    {
        final MongoDatabase selectedDb = targetConnection.getDatabase(databaseName);
        this.runCreateUser(selectedDb, user);
    }

    /**
     * Updates an existing user on the server.
     *
     * @param targetConnection the connection to use for talking to the server
     * @param databaseName     the name of the database in which the user is to be
     *                         updated.
     * @param user             the user to be updated
     */
    public void updateUser(final Connection3 targetConnection,
                           final String databaseName,
                           final Role user)
    {
        final MongoDatabase selectedDb = targetConnection.getDatabase(databaseName);
        this.runUpdateUser(selectedDb, user);
    }

    private DocumentField2 toCreateUserCommand(final Role user)
    {
        final DocumentField2 command = new DocumentField2();
        command.add(new DocumentField("createUser", FieldType.STRING, user.getName()));

        addUserFields(command, user);

        return command;
    }

    /**
     * Copies the top-level fields of customData into a new ObjectField that starts with the same
     * name. The caller renames it to "customData" afterwards. A null document here would fail on
     * getName.
     */
    private ObjectField toCustomDataField(final DocumentField2 customData)
    {
        final ObjectField value = new ObjectField(customData.getName());

        for (final DocumentField field : (List<DocumentField>) customData.getFields())
        {
            value.add(field);
        }

        return value;
    }

    void runCreateUser(final MongoDatabase selectedDb,
                               final Role user)
    {
        Logger.debug("adding user " + user.getName());

        Document command = DocumentConverter.toDocument(toCreateUserCommand(user));

        Document result = selectedDb.runCommand(command, ReadPreference.primary());

        if (!MongoResult.isOk(result))
        {
            throw new IllegalArgumentException(result.toJson());
        }
    }

    /**
     * Remove and recreate the user with the new name. There is no way of just renaming a
     * user.
     *
     * @param targetConnection the connection to use for talking to the server
     * @param databaseName     the name of the database on which cmds are executed
     * @param user             the user with its new name
     * @param oldName          the user's current name
     * @param window           the window passed on to the task runner
     */
    public void renameUserAsync(final Connection3 targetConnection,
                                final String databaseName,
                                final Role user,
                                final String oldName,
                                final Function converter,
                                final Consumer consumer,
                                final AppWindow window)
    {
        RenameUserTask backgroundTask = new RenameUserTask(this, targetConnection, databaseName, user, oldName);
        UserMapTask callback = new UserMapTask(this, consumer, converter, user);

        TaskRunner.startThread(backgroundTask, window, callback);
    }

    private DocumentField2 toUpdateUserCommand(final Role user)
    {
        final DocumentField2 command = new DocumentField2();
        command.add(new DocumentField("updateUser", FieldType.STRING, user.getName()));

        addUserFields(command, user);

        return command;
    }

    /**
     * The field order is: pwd (only if set), customData, then roles. Leaving out pwd means an
     * update keeps the existing password.
     */
    private void addUserFields(final DocumentField2 command,
                               final Role user)
    {
        // the password is only sent when one is set
        if (!Strings.isNullOrEmpty(user.getPassword()))
        {
            command.add(new DocumentField("pwd", FieldType.STRING, user.getPassword()));
        }

        final ObjectField customData = toCustomDataField(user.getDocument());
        customData.setName("customData");

        command.add(customData);

        // Only the main roles, taken from getPrivileges, are sent. Grants and inherited privileges
        // are never written to the server.
        command.add(toRolesArray(user.getPrivileges()));
    }

    private void runUpdateUser(final MongoDatabase selectedDb,
                               final Role user)
    {
        Logger.debug("Updating user " + user.getName());

        Document command = DocumentConverter.toDocument(toUpdateUserCommand(user));

        Document result = selectedDb.runCommand(command, ReadPreference.primary());
        if (!MongoResult.isOk(result))
        {
            throw new IllegalArgumentException(result.toJson());
        }
    }

    /**
     * Drops the given users in a background task.
     *
     * @param targetConnection the connection to use for talking to the server
     * @param databaseName     the name of the database on which cmds are executed
     * @param users            A {@link List} of {@link Role} elements, representing the
     *                         users to be dropped.
     * @param consumer         called with the result when the task has finished
     * @param converter        the callback handed to the completion step
     * @param window           the window passed on to the task runner
     */
    public void dropUsersAsync(final Connection3 targetConnection,
                                 final String databaseName,
                                 final List users,
                                 final Consumer<List<Role>> consumer,
                                 final ScanCallback<List<Role>, Role, Throwable> converter,
                                 final AppWindow window)
    {
        // A one-element array is used so that the background task and the callback can share which
        // user is currently being processed, for use in error reporting.
        final Role[] currentUser = {null};
        final ArrayList results = new ArrayList();

        DropUsersTask backgroundTask = new DropUsersTask(this, targetConnection, databaseName, users, currentUser, results);
        UserActionTask callback = new UserActionTask(this, converter, results, currentUser, consumer);

        TaskRunner.startThread(backgroundTask, window, callback);
    }

    private DocumentField2 toDropUserCommand(final String userName)
    {
        final DocumentField2 command = new DocumentField2();
        command.add(new DocumentField("dropUser", FieldType.STRING, userName));

        return command;
    }

    final void runDropUser(final MongoDatabase selectedDb, final String name)
    {
        Logger.debug("dropping user " + name);

        Document command = DocumentConverter.toDocument(toDropUserCommand(name));

        Document rawResult = selectedDb.runCommand(command, ReadPreference.primary());

        if (!MongoResult.isOk(rawResult))
        {
            throw new IllegalArgumentException(rawResult.toJson());
        }
    }

    /**
     * Grants roles to existing users in a background task.
     *
     * @param targetConnection the connection to use for talking to the server
     * @param users            A {@link List} of elements, representing the
     *                         users to be granted the roles.
     * @param databases        the list of {@link RoleEntry} roles to grant
     * @param consumer         called with the result when the task has finished
     * @param userSession      the callback handed to the completion step
     * @param window           the window passed on to the task runner
     */
    public void grantRolesAsync(final Connection3 targetConnection,
                               final List users,
                               final List databases,
                               final Consumer<List<Role>> consumer,
                               final ScanCallback<List<Role>, Role, Throwable> userSession,
                               final AppWindow window)
    {
        final ArrayList results = new ArrayList();
        final Role[] currentUser = {null};

        GrantRolesToUserTask backgroundTask = new GrantRolesToUserTask(this, users, targetConnection, currentUser, databases, results);
        GrantRolesToUsersTask finisher = new GrantRolesToUsersTask(this, results, databases, userSession, currentUser, consumer);

        TaskRunner.startThread(backgroundTask, window, finisher);
    }

    /**
     * Sets the roles of the given users in a background task.
     *
     * @param targetConnection the connection to use for talking to the server
     * @param usersMapToRoles  a map where the keys are the users
     * @param consumer         called with the result when the task has finished
     * @param converter        the callback handed to the completion step
     * @param window           the window passed on to the task runner
     */
    public void setUserPrivilegesAsync(final Connection3 targetConnection,
                                       final Map usersMapToRoles,
                                       final Consumer<List<Role>> consumer,
                                       final ScanCallback<List<Role>, Role, Throwable> converter,
                                       final AppWindow window)
    {
        final ArrayList users = new ArrayList();
        final Role[] currentUser = {null};

        RevokeRolesFromUsersTask backgroundTask = new RevokeRolesFromUsersTask(this, usersMapToRoles, targetConnection, currentUser, users);
        SetUserRolesTask finisher = new SetUserRolesTask(this, users, usersMapToRoles, converter, currentUser, consumer);

        TaskRunner.startThread(backgroundTask, window, finisher);
    }

    /**
     * Make JSON out of the custom data of a {@link Role}.
     *
     * @param user the {@link Role} to represent as JSON
     * @return a pretty printed String
     */
    public String buildUserJson(final Role user)
    {
        // A user with no custom data is shown as an empty JSON object, and no formatter is used.
        if (user.getDocument() == null)
        {
            return "{\n}";
        }

        BsonUtils json = new BsonUtils();

        return json.getConverterFor(ExportFormat.JSON_SIMPLE_MULTILINE).convert(user.getDocument()).text;
    }

    /**
     * Fetches the given role in a background task.
     *
     * @param targetConnection the connection to use for talking to the server
     * @param roleName         the role to fetch
     * @param showPrivileges   set to true to obtain the privileges of the role
     * @param consumer         called with the result when the task has finished
     * @param window           the window passed on to the task runner
     */
    public void fetchRoleAsync(final Connection3 targetConnection,
                               final RoleEntry roleName,
                               final boolean showPrivileges,
                               final Consumer consumer,
                               final BiConsumer converter,
                               final AppWindow window)
    {
        final ArrayList roles = new ArrayList();

        FetchRoleTask backgroundTask = new FetchRoleTask(this, showPrivileges, targetConnection, roleName, roles);
        ListCallbackTask finisher = new ListCallbackTask(this, converter, roles, consumer);

        TaskRunner.startThread(backgroundTask, window, finisher);
    }

    /**
     * @param targetServer        the server for which we want to know all available actions
     * @return the caller must test whether this {@link List} is empty.
     */
    public List getAvailableActions(Connection3 targetServer)
    {
        // Servers older than 2.6 get an empty list. Otherwise an action is included when the
        // server version is at least its minimum and, if it has a maximum, the server version is
        // below that maximum, so the maximum itself is excluded. For example, with min 3.0 and max
        // 3.6, 3.4 is included and 3.6 is not.
        final List rv;

        if (targetServer.isAtLeast(ServerVersion.of(2, 6, 0)))
        {
            rv = new ArrayList(privilegeTable.size());

            Set<Map.Entry<String, CollectionStats>> entrySet = privilegeTable.entrySet();

            for (final Map.Entry<String, CollectionStats> e : entrySet)
            {
                final CollectionStats values = e.getValue();
                final ServerVersion minVersion = (ServerVersion) values.second;
                final ServerVersion maxVersion = (ServerVersion) values.third;

                if (targetServer.isAtLeast(minVersion))
                {
                    if ((null == maxVersion) ||
                            (!(maxVersion.isAtMost(targetServer.getServerVersion()))))
                    {
                        final PrivilegeAction action = new PrivilegeAction(e.getKey(), (String) values.first);
                        rv.add(action);
                    }
                }
            }
        }
        else
        {
            rv = new ArrayList();
        }

        return rv;
    }

    /**
     * Returns "" both for an unknown action and for a listed action with no description, so
     * callers never get null.
     */
    private String getActionDescription(final String actionName)
    {
        if ((null == privilegeTable.get(actionName)))
        {
            return "";
        }
        else
        {
            String returnValue = (String) ((CollectionStats) privilegeTable.get(actionName)).first;
            if (null == returnValue)
            {
                returnValue = "";
            }

            return returnValue;
        }
    }

    private DocumentField2 toCreateRoleCommand(final RoleEntry role)
    {
        final DocumentField2 command = new DocumentField2();
        command.add(new DocumentField("createRole", FieldType.STRING, role.getName()));

        addRoleFields(command, role);

        return command;
    }

    /**
     * @param targetConnection the connection to use for talking to the server
     * @param entry            Role to be added
     * @param consumer         called with the result when the task has finished
     * @param window           the window passed on to the task runner
     */
    public void createRoleAsync(final Connection3 targetConnection,
                                final RoleEntry entry,
                                final Consumer consumer,
                                final BiConsumer converter,
                                final AppWindow window)
    {
        CreateRoleTask backgroundTask = new CreateRoleTask(this, targetConnection, entry);
        GrantRoleTask finisher = new GrantRoleTask(this, converter, entry, consumer);

        TaskRunner.startThread(backgroundTask, window, finisher);
    }

    /**
     * Checks first that the role's database exists, and throws RuntimeException if it does not. A
     * failed createRole throws a checked Exception carrying the reply JSON. On success the same
     * entry that was passed in is returned.
     */
    public RoleEntry createRole(final Connection3 targetConnection,
                                final RoleEntry roleEntry)
    throws Exception
    {
        // a role can only be added to a database that already exists
        if (!targetConnection.getDatabaseNames().contains(roleEntry.getDatabase()))
        {
            throw new RuntimeException("Role \"" + roleEntry.getName() +
                    "\" cannot be assigned, " +
                    "since it belongs to the database \"" +
                    roleEntry.getDatabase() +
                    "\", which does not exist on the target server.");
        }
        else
        {
            final MongoDatabase selectedDb = targetConnection.getDatabase(roleEntry.getDatabase());

            Document command = DocumentConverter.toDocument(toCreateRoleCommand(roleEntry));
            final Document rawResult = selectedDb.runCommand(command, ReadPreference.primary());
            if (!MongoResult.isOk(rawResult))
            {
                throw new Exception(rawResult.toJson());
            }

            return roleEntry;
        }
    }

    /**
     * Write a script that, if executed, would create the role.
     *
     * @param databaseName the name of the database to switch to before creating the role
     * @param role         the role to create
     * @return the string that can be edited and executed on the shell
     */
    public String buildCreateRoleScript(final String databaseName, final RoleEntry role)
    {
        final StringBuilder returnValue = new StringBuilder();

        returnValue.append("use ").append(databaseName).append('\n');

        returnValue.append(wrapRunCommand(toCreateRoleCommand(role)));

        return returnValue.toString();
    }

    DocumentField2 toUpdateRoleCommand(final RoleEntry role)
    {
        final DocumentField2 command = new DocumentField2();
        command.add(new DocumentField("updateRole", FieldType.STRING, role.getName()));

        addRoleFields(command, role);

        return command;
    }

    /**
     * @param targetConnection the connection to use for talking to the server
     * @param entry            Role to be updated. It must exist.
     * @param consumer         called with the result when the task has finished
     * @param window           the window passed on to the task runner
     */
    public void updateRoleAsync(final Connection3 targetConnection,
                                final RoleEntry entry,
                                final Consumer consumer,
                                final BiConsumer converter,
                                final AppWindow window)
    {
        UpdateRoleTask backgroundTask = new UpdateRoleTask(this, targetConnection, entry);
        RevokeRoleCallbackTask finisher = new RevokeRoleCallbackTask(this, converter, entry, consumer);

        TaskRunner.startThread(backgroundTask, window, finisher);
    }

    /**
     * Write a script that, if executed, would update the role.
     *
     * @param databaseName the name of the database to switch to before updating the role
     * @param role         the role to update
     * @return the string that can be edited and executed on the shell
     */
    public String buildUpdateRoleScript(final String databaseName, final RoleEntry role)
    {
        final StringBuilder returnValue = new StringBuilder();

        returnValue.append("use ").append(databaseName).append('\n');
        returnValue.append(wrapRunCommand(toUpdateRoleCommand(role)));

        return returnValue.toString();
    }

    private ObjectField toResourceDocument(final ResourceTarget resource)
    {
        final ObjectField value = new ObjectField("resource");

        if (resource.isCluster())
        {
            value.add(new DocumentField("cluster", FieldType.BOOLEAN, true));
        }
        else if (resource.isAnyResource())
        {
            value.add(new DocumentField("anyResource", FieldType.BOOLEAN, true));
        }
        else
        {
            value.add(new DocumentField("db", FieldType.STRING, resource.getDatabase()));
            value.add(new DocumentField("collection", FieldType.STRING, resource.getCollection()));
        }

        return value;
    }

    /**
     * Array elements are named by their index ("0", "1", …), which is how elements of a BSON array
     * are keyed.
     */
    private ArrayField toActionsArray(final List actions)
    {
        final ArrayField actionsField = new ArrayField("actions");

        for (int a = 0; a < actions.size(); a++)
        {
            final PrivilegeAction action = (PrivilegeAction) actions.get(a);

            actionsField.add(new DocumentField(Integer.toString(a), FieldType.STRING, action.getName()));
        }

        return actionsField;
    }

    /**
     * Only direct privileges and direct child roles are written. Inherited ones, held in
     * getOtherActions and getChildrenCopy, are left out.
     */
    private void addRoleFields(final DocumentField2 command, final RoleEntry role)
    {
        command.add(toPrivilegesArray(role.getActions()));
        command.add(toRolesArray(role.getChildren()));
    }

    private ArrayField toPrivilegesArray(final List roles)
    {
        final ArrayField rolesField = new ArrayField("privileges");

        roles.forEach(
                rp -> rolesField.add(toPrivilegeDocument((Privilege) rp))
        );

        return rolesField;
    }

    private ObjectField toPrivilegeDocument(final Privilege privilege)
    {
        // Array elements get an empty name here, because their position in the array is what
        // identifies them.
        final ObjectField value = new ObjectField("");
        value.add(toResourceDocument(privilege.getResource()));
        value.add(toActionsArray(privilege.getActions()));

        return value;
    }

    private ArrayField toRolesArray(final List roles)
    {
        final ArrayField rolesField = new ArrayField("roles");

        for (final RoleEntry r : (List<RoleEntry>) roles)
        {
            final ObjectField value = new ObjectField("");
            value.add(new DocumentField("role", FieldType.STRING, r.getName()));
            value.add(new DocumentField("db", FieldType.STRING, r.getDatabase()));

            rolesField.add(value);
        }

        return rolesField;
    }

    /**
     * Drops the given roles in a background task.
     *
     * @param targetConnection the connection to use for talking to the server
     * @param roleName         the roles to be dropped
     * @param consumer         called with the result when the task has finished
     * @param converter        the callback handed to the completion step
     * @param window           the window passed on to the task runner
     */
    public void dropRolesAsync(final Connection3 targetConnection,
                               final List roleName,
                               final Consumer<List<RoleEntry>> consumer,
                               final ScanCallback<List<RoleEntry>, RoleEntry, Throwable> converter,
                               final AppWindow window)
    {
        final ArrayList roles = new ArrayList();
        final RoleEntry[] currentRole = {null};

        DropRolesTask backgroundTask = new DropRolesTask(this, roleName, targetConnection, currentRole, roles);
        RoleActionTask finisher = new RoleActionTask(this, converter, roles, currentRole, consumer);

        TaskRunner.startThread(backgroundTask, window, finisher);
    }

    /**
     * Sends dropRole to the role's own database. Any reply that is not ok throws
     * IllegalArgumentException carrying the reply JSON.
     */
    public void dropRole(final Connection3 targetConnection,
                         final RoleEntry scheduledRole)
    {
        final MongoDatabase selectedDb = targetConnection.getDatabase(scheduledRole.getDatabase());

        final Document command = new Document("dropRole", scheduledRole.getName());

        Document rawResult = selectedDb.runCommand(command, ReadPreference.primary());

        if (!MongoResult.isOk(rawResult))
        {
            throw new IllegalArgumentException(rawResult.toJson());
        }
    }

    /**
     * Parses shell-style JSON text into a field tree. The instance parser is shared, so concurrent
     * calls use the same object.
     */
    public DocumentField2 parseJson(String text)
    throws ParseException2
    {
        return jsonConverter.parseSimple(text, true);
    }
}
