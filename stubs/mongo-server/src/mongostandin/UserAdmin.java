// Stand-in's users and roles (part of StandInBackend): kept per database in memory, with MongoDB's built-in roles;
// answers usersInfo, createUser, updateUser, dropUser, grantRolesToUser, rolesInfo, createRole, updateRole, dropRole.
package mongostandin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;

class UserAdmin {

	private static final List<String> READ = List.of("changeStream", "collStats", "dbHash", "dbStats", "find", "killCursors", "listCollections", "listIndexes");
	private static final List<String> WRITE = List.of("convertToCapped", "createCollection", "createIndex", "dropCollection", "dropIndex", "insert", "remove", "renameCollectionSameDB", "update");
	private static final List<String> DB_ADMIN = List.of("bypassDocumentValidation", "collMod", "collStats", "compact", "convertToCapped", "createCollection", "createIndex", "dbStats", "dropCollection", "dropDatabase", "dropIndex", "enableProfiler", "listCollections", "listIndexes", "planCacheRead", "reIndex", "renameCollectionSameDB", "validate");
	private static final List<String> USER_ADMIN = List.of("changeCustomData", "changePassword", "createRole", "createUser", "dropRole", "dropUser", "grantRole", "revokeRole", "setAuthenticationRestriction", "viewRole", "viewUser");
	private static final List<String> CLUSTER_MONITOR = List.of("connPoolStats", "getCmdLineOpts", "getLog", "getParameter", "hostInfo", "inprog", "listDatabases", "listSessions", "netstat", "replSetGetStatus", "serverStatus", "top");
	private static final List<String> CLUSTER_MANAGER = List.of("addShard", "appendOplogNote", "listShards", "removeShard", "replSetConfigure", "replSetGetConfig", "replSetStateChange", "resync");
	private static final List<String> HOST_MANAGER = List.of("applicationMessage", "closeAllDatabases", "cpuProfiler", "flushRouterConfig", "fsync", "invalidateUserCache", "killAnyCursor", "killAnySession", "killop", "logRotate", "setParameter", "shutdown", "touch", "unlock");

	/** database → user name → {user, db, customData, roles} */
	private final Map<String, Map<String, Document>> users = new ConcurrentHashMap<>();
	/** database → role name → {role, db, privileges, roles} (user-defined roles only) */
	private final Map<String, Map<String, Document>> roles = new ConcurrentHashMap<>();

	/**
	 * Credentials are not kept here. createUser and updateUser ignore pwd, and usersInfo ignores
	 * showCredentials and never returns credentials. MongoDB, by contrast, stores SCRAM
	 * credentials for each user and returns them on request.
	 */
	Document handle(String db, String command, Document query) {
		return switch (command) {
			case "usersInfo" -> usersInfo(db, query);
			case "createUser" -> putUser(db, query, true);
			case "updateUser" -> putUser(db, query, false);
			case "dropUser" -> {
				if (users(db).remove((String) query.get("dropUser")) == null) {
					throw new MongoServerError(11, "UserNotFound", "Could not find user \"" + query.get("dropUser") + "\" for db \"" + db + "\"");
				}
				yield ok();
			}
			case "grantRolesToUser" -> {
				Document user = user(db, (String) query.get("grantRolesToUser"));
				Set<Document> granted = new LinkedHashSet<>(roleRefs(db, user.get("roles")));
				granted.addAll(checkedRoleRefs(db, query.get("roles")));
				user.put("roles", new ArrayList<>(granted));
				yield ok();
			}
			case "rolesInfo" -> rolesInfo(db, query);
			case "createRole" -> putRole(db, query, true);
			case "updateRole" -> putRole(db, query, false);
			case "dropRole" -> dropRole(db, (String) query.get("dropRole"));
			default -> null;
		};
	}

	private Map<String, Document> users(String db) {
		return users.computeIfAbsent(db, _ -> new LinkedHashMap<>());
	}

	private Map<String, Document> roles(String db) {
		return roles.computeIfAbsent(db, _ -> new LinkedHashMap<>());
	}

	private Document user(String db, String name) {
		Document user = users(db).get(name);
		if (user == null) {
			throw new MongoServerError(11, "UserNotFound", "Could not find user \"" + name + "\" for db \"" + db + "\"");
		}
		return user;
	}

	private Document putUser(String db, Document query, boolean create) {
		String name = (String) query.get(create ? "createUser" : "updateUser");
		Document user;
		if (create) {
			if (users(db).containsKey(name)) {
				throw new MongoServerError(51003, "Location51003", "User \"" + name + "@" + db + "\" already exists");
			}
			if (!query.containsKey("roles")) {
				throw new MongoServerError(9, "FailedToParse", "\"createUser\" command requires a \"roles\" array");
			}
			user = new Document("_id", db + "." + name).append("user", name).append("db", db);
		} else {
			user = user(db, name).clone();
		}
		if (query.containsKey("customData")) {
			user.put("customData", query.get("customData"));
		}
		if (query.containsKey("roles")) {
			user.put("roles", checkedRoleRefs(db, query.get("roles")));
		}
		// Every user always gets both mechanisms, and a mechanisms field in the command is
		// ignored. MongoDB instead limits the user to the mechanisms that field names.
		user.put("mechanisms", List.of("SCRAM-SHA-1", "SCRAM-SHA-256"));
		users(db).put(name, user);
		return ok();
	}

	private Document usersInfo(String db, Document query) {
		boolean showPrivileges = Boolean.TRUE.equals(query.get("showPrivileges"));
		List<Document> found = new ArrayList<>();
		Object which = query.get("usersInfo");
		if (which instanceof Number) {
			users(db).values().forEach(found::add);
		} else {
			for (Object ref : which instanceof List<?> list ? list : List.of(which)) {
				String name = ref instanceof Document d ? (String) d.get("user") : (String) ref;
				String userDb = ref instanceof Document d ? (String) d.get("db") : db;
				Document user = users(userDb).get(name);
				if (user != null) {
					found.add(user);
				}
			}
		}
		List<Document> reply = new ArrayList<>();
		for (Document user : found) {
			Document out = user.clone();
			if (showPrivileges) {
				@SuppressWarnings("unchecked")
				List<Document> direct = (List<Document>) user.get("roles");
				Set<Document> inherited = inheritedRoles(direct, true);
				out.append("inheritedRoles", new ArrayList<>(inherited))
						.append("inheritedPrivileges", privilegesOf(inherited))
						.append("inheritedAuthenticationRestrictions", List.of());
			}
			reply.add(out);
		}
		return new Document("users", reply).append("ok", 1.0);
	}

	private Document rolesInfo(String db, Document query) {
		boolean showPrivileges = Boolean.TRUE.equals(query.get("showPrivileges"));
		Object which = query.get("rolesInfo");
		List<Document> refs = new ArrayList<>();
		if (which instanceof Number) {
			if (Boolean.TRUE.equals(query.get("showBuiltinRoles"))) {
				builtinRoleNames(db).forEach(name -> refs.add(ref(name, db)));
			}
			roles(db).keySet().forEach(name -> refs.add(ref(name, db)));
		} else {
			refs.addAll(roleRefs(db, which instanceof List<?> ? which : List.of(which)));
		}
		List<Document> reply = new ArrayList<>();
		for (Document ref : refs) {
			Document definition = definition(ref);
			if (definition == null) {
				continue;
			}
			@SuppressWarnings("unchecked")
			List<Document> children = (List<Document>) definition.get("roles");
			Set<Document> inherited = inheritedRoles(children, true);
			Document role = new Document("role", ref.get("role")).append("db", ref.get("db"))
					.append("isBuiltin", definition.containsKey("isBuiltin"))
					.append("roles", children).append("inheritedRoles", new ArrayList<>(inherited));
			if (showPrivileges) {
				inherited.add(ref);
				role.append("privileges", definition.get("privileges")).append("inheritedPrivileges", privilegesOf(inherited));
			}
			reply.add(role);
		}
		return new Document("roles", reply).append("ok", 1.0);
	}

	private Document putRole(String db, Document query, boolean create) {
		String name = (String) query.get(create ? "createRole" : "updateRole");
		if (builtin(name, db) != null) {
			throw new MongoServerError(2, "BadValue", "Cannot " + (create ? "create" : "update") + " builtin role: " + name + "@" + db);
		}
		Document role;
		if (create) {
			if (roles(db).containsKey(name)) {
				throw new MongoServerError(51002, "Location51002", "Role \"" + name + "@" + db + "\" already exists");
			}
			// A missing privileges or roles field becomes an empty list here. MongoDB's createRole
			// requires both arrays.
			role = new Document("_id", db + "." + name).append("role", name).append("db", db)
					.append("privileges", List.of()).append("roles", new ArrayList<>());
		} else {
			role = roles(db).get(name);
			if (role == null) {
				throw new MongoServerError(31, "RoleNotFound", "Role " + name + "@" + db + " not found");
			}
			role = role.clone();
		}
		if (query.containsKey("privileges")) {
			role.put("privileges", query.get("privileges"));
		}
		if (query.containsKey("roles")) {
			List<Document> children = checkedRoleRefs(db, query.get("roles"));
			if (inheritedRoles(children, true).contains(ref(name, db))) {
				throw new MongoServerError(17, "InvalidRoleModification", "Granting roles to " + name + "@" + db + " would introduce a cycle in the role graph");
			}
			role.put("roles", children);
		}
		roles(db).put(name, role);
		return ok();
	}

	/** Drops the role and takes it out of every user and role that was granted it, as MongoDB does. */
	@SuppressWarnings("unchecked")
	private Document dropRole(String db, String name) {
		if (roles(db).remove(name) == null) {
			throw new MongoServerError(31, "RoleNotFound", "Role " + name + "@" + db + " not found");
		}
		Document dropped = ref(name, db);
		for (Map<String, Map<String, Document>> holders : List.of(users, roles)) {
			holders.values().forEach(byName -> byName.values().forEach(holder -> ((List<Document>) holder.get("roles")).removeIf(dropped::equals)));
		}
		return ok();
	}

	private List<Document> checkedRoleRefs(String db, Object roleList) {
		List<Document> refs = roleRefs(db, roleList);
		for (Document ref : refs) {
			if (definition(ref) == null) {
				throw new MongoServerError(31, "RoleNotFound", "Could not find role: " + ref.get("role") + "@" + ref.get("db"));
			}
		}
		return refs;
	}

	/** A roles array as {role, db} documents: a plain name stands for a role of the command's database. */
	private static List<Document> roleRefs(String db, Object roleList) {
		List<Document> refs = new ArrayList<>();
		for (Object r : roleList == null ? List.of() : (List<?>) roleList) {
			refs.add(r instanceof Document d ? ref((String) d.get("role"), (String) d.get("db")) : ref((String) r, db));
		}
		return refs;
	}

	private static Document ref(String role, String db) {
		return new Document("role", role).append("db", db);
	}

	/** Every role reachable from the given ones (themselves included when withSelf). */
	@SuppressWarnings("unchecked")
	private Set<Document> inheritedRoles(List<Document> start, boolean withSelf) {
		Set<Document> seen = new LinkedHashSet<>();
		List<Document> todo = new ArrayList<>(start == null ? List.of() : start);
		while (!todo.isEmpty()) {
			Document ref = todo.removeFirst();
			if (seen.add(ref)) {
				Document definition = definition(ref);
				if (definition != null) {
					todo.addAll((List<Document>) definition.get("roles"));
				}
			}
		}
		return seen;
	}

	@SuppressWarnings("unchecked")
	private List<Document> privilegesOf(Set<Document> roleRefs) {
		Map<Document, Set<String>> byResource = new LinkedHashMap<>();
		for (Document ref : roleRefs) {
			Document definition = definition(ref);
			for (Document privilege : definition == null ? List.<Document>of() : (List<Document>) definition.get("privileges")) {
				byResource.computeIfAbsent((Document) privilege.get("resource"), _ -> new LinkedHashSet<>())
						.addAll((List<String>) privilege.get("actions"));
			}
		}
		List<Document> privileges = new ArrayList<>();
		byResource.forEach((resource, actions) -> privileges.add(new Document("resource", resource).append("actions", new ArrayList<>(actions))));
		return privileges;
	}

	private Document definition(Document ref) {
		String name = (String) ref.get("role");
		String db = (String) ref.get("db");
		Document builtin = builtin(name, db);
		return builtin != null ? builtin : roles(db).get(name);
	}

	private static List<String> builtinRoleNames(String db) {
		List<String> names = new ArrayList<>(List.of("dbAdmin", "dbOwner", "enableSharding", "read", "readWrite", "userAdmin"));
		if (db.equals("admin")) {
			names.addAll(List.of("backup", "clusterAdmin", "clusterManager", "clusterMonitor", "dbAdminAnyDatabase", "hostManager",
					"readAnyDatabase", "readWriteAnyDatabase", "restore", "root", "userAdminAnyDatabase"));
		}
		return names;
	}

	/** MongoDB's built-in role of that name on that database, or null. */
	private static Document builtin(String name, String db) {
		if (!builtinRoleNames(db).contains(name)) {
			return null;
		}
		Document onDb = new Document("db", db).append("collection", "");
		Document anyDb = new Document("db", "").append("collection", "");
		Document cluster = new Document("cluster", true);
		List<Document> privileges = new ArrayList<>();
		List<Document> children = new ArrayList<>();
		switch (name) {
			case "read" -> privileges.add(privilege(onDb, READ));
			case "readWrite" -> privileges.add(privilege(onDb, union(READ, WRITE)));
			case "dbAdmin" -> privileges.add(privilege(onDb, DB_ADMIN));
			case "userAdmin" -> privileges.add(privilege(onDb, USER_ADMIN));
			case "enableSharding" -> privileges.add(privilege(onDb, List.of("enableSharding")));
			case "dbOwner" -> children.addAll(List.of(ref("readWrite", db), ref("dbAdmin", db), ref("userAdmin", db)));
			case "readAnyDatabase" -> privileges.addAll(List.of(privilege(anyDb, READ), privilege(cluster, List.of("listDatabases"))));
			case "readWriteAnyDatabase" -> privileges.addAll(List.of(privilege(anyDb, union(READ, WRITE)), privilege(cluster, List.of("listDatabases"))));
			case "dbAdminAnyDatabase" -> privileges.addAll(List.of(privilege(anyDb, DB_ADMIN), privilege(cluster, List.of("listDatabases"))));
			case "userAdminAnyDatabase" -> privileges.addAll(List.of(privilege(anyDb, USER_ADMIN), privilege(cluster, List.of("listDatabases"))));
			case "clusterMonitor" -> privileges.add(privilege(cluster, CLUSTER_MONITOR));
			case "clusterManager" -> privileges.add(privilege(cluster, CLUSTER_MANAGER));
			case "hostManager" -> privileges.add(privilege(cluster, HOST_MANAGER));
			case "clusterAdmin" -> children.addAll(List.of(ref("clusterManager", db), ref("clusterMonitor", db), ref("hostManager", db)));
			case "backup" -> privileges.addAll(List.of(privilege(anyDb, List.of("find", "listCollections", "listIndexes")), privilege(cluster, List.of("listDatabases", "appendOplogNote", "serverStatus"))));
			case "restore" -> privileges.add(privilege(anyDb, union(WRITE, List.of("bypassDocumentValidation", "collMod", "listCollections"))));
			case "root" -> {
				children.addAll(List.of(ref("readWriteAnyDatabase", db), ref("dbAdminAnyDatabase", db), ref("userAdminAnyDatabase", db),
						ref("clusterAdmin", db), ref("restore", db), ref("backup", db)));
				privileges.add(privilege(new Document("anyResource", true), List.of("validate")));
			}
			default -> { }
		}
		return new Document("role", name).append("db", db).append("isBuiltin", true).append("privileges", privileges).append("roles", children);
	}

	private static Document privilege(Document resource, List<String> actions) {
		return new Document("resource", resource).append("actions", actions);
	}

	private static List<String> union(List<String> a, List<String> b) {
		Set<String> all = new java.util.TreeSet<>(a);
		all.addAll(b);
		return new ArrayList<>(all);
	}

	private static Document ok() {
		return new Document("ok", 1.0);
	}
}
