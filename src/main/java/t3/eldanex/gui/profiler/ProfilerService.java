/*
 * Runs the MongoDB profile command on one database to read or change profiling, derives profiler
 * permission flags from the connection's role, and starts background cursor loads of profiler
 * result pages. Command failures are mapped to ProfilerException reasons, so the UI can tell an
 * unsupported server from a missing permission. Each page load submits a cursor to a shared pool,
 * registers it with TaskRegistry under a new DocsViewEvent and hands it to WorkerProgressMonitor,
 * with results reported through a QueryProfilerCallback.
 */
package t3.eldanex.gui.profiler;

import com.mongodb.BasicDBObjectBuilder;
import com.mongodb.MongoCommandException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection3;
import app.utils.cursor.BatchCursor;
import app.utils.cursor.CursorListener;
import app.utils.cursor.LimitedCursor;
import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.DocsViewListener;
import app.utils.docsview.WorkerProgressMonitor;
import t3.utils.role.PrivilegeAction;
import t3.utils.role.Privilege;
import t3.utils.role.RoleEntry;
import app.utils.tasks.TaskRegistry;
import app.utils.tasks.ThreadPools;
import t3.eldanex.gui.profiler.flags.ProfilerFlags;
import t3.eldanex.gui.profiler.flags.QueryProfilerHelper;
import t3.eldanex.gui.profiler.model.ProfilerException;
import t3.eldanex.gui.profiler.model.ProfilerFilter;
import t3.eldanex.gui.profiler.model.ProfilerMessage;
import t3.utils.mapping.aggregate.CollectionInfo;

public class ProfilerService {
  public ProfilerFilter getProfilingStatus(Connection3 connection, String databaseName) {
    if (null == connection) {
      throw new IllegalArgumentException("Connection cannot be null or blank");
    }

    if(StringUtils.isBlank(databaseName)) {
      throw new IllegalArgumentException("Database name cannot be null or blank");
    }

    var mongoDb = connection.getDatabase(databaseName);

    try {
      // A profile value of -1 asks the server for the current profiling settings without changing
      // them.
      var profilingStatusCmd = (Bson) BasicDBObjectBuilder.start().add("profile", -1).get();
      Document document = mongoDb.runCommand(profilingStatusCmd);
      if (null != document) {
        // A null reply falls through to UNABLE_TO_GET_PROFILING_STATUS, as does any command error
        // not matched below.
        return QueryProfilerHelper.parseProfilingStatus(document);
      } 
    } catch(MongoCommandException e) {
      // Order matters: the specific server messages are tested before the generic check, so an
      // error 8000 whose message contains CMD_NOT_ALLOWED reports UNSUPPORTED, while any other
      // 8000 reports NO_PERMISSION.
      if (e.getErrorCode() == 8000 && (e.getErrorMessage().contains("CMD_NOT_ALLOWED") || e.getErrorMessage().contains("CMD_NOT_ALLOWED: profile"))) {
        throw new ProfilerException(ProfilerMessage.UNSUPPORTED);
      } 

      if (e.getErrorCode() == 115 && e.getErrorCodeName().contains("CommandNotSupported")) {
        throw new ProfilerException(ProfilerMessage.UNSUPPORTED);
      }

      if (e.getErrorCode() == 303 && (e.getMessage().contains("Profile") || e.getMessage().contains("slow query logger"))) {
        throw new ProfilerException(ProfilerMessage.UNSUPPORTED);
      }

      if (e.getErrorCode() == 13 || e.getErrorCode() == 8000) {
        throw new ProfilerException(ProfilerMessage.NO_PERMISSION);
      }
    }

    throw new ProfilerException(ProfilerMessage.UNABLE_TO_GET_PROFILING_STATUS);
  }

  public ProfilerFilter setProfiling(Connection3 connection, String databaseName, Document query, boolean status) throws ProfilerException {
    if (null == connection) {
      throw new IllegalArgumentException("Connection cannot be null or blank");
    }

    if (StringUtils.isBlank(databaseName)) {
      throw new IllegalArgumentException("Database name cannot be null or blank");
    }

    var mongoDb = connection.getDatabase(databaseName);

    try {
      // Level 1 turns profiling on with the given filter document and level 0 turns it off; on
      // success the settings are read back through getProfilingStatus.
      var profilingCmd = (Bson) BasicDBObjectBuilder.start().add("profile", status? 1 : 0).add("filter", query).get();
      var document = mongoDb.runCommand(profilingCmd);

      if (null != document) {
        return getProfilingStatus(connection, databaseName);
      }
    } catch(MongoCommandException e) {
      if (e.getErrorCode() == 8000 && (e.getErrorMessage().contains("CMD_NOT_ALLOWED") || e.getErrorMessage().contains("CMD_NOT_ALLOWED: profile"))) {
        throw new ProfilerException(ProfilerMessage.UNSUPPORTED);
      } 

      if (e.getErrorCode() == 115 && e.getErrorCodeName().contains("CommandNotSupported")) {
        throw new ProfilerException(ProfilerMessage.UNSUPPORTED);
      }

      if (e.getErrorCode() == 303 && (e.getMessage().contains("Profile") || e.getMessage().contains("slow query logger"))) {
        throw new ProfilerException(ProfilerMessage.UNSUPPORTED);
      }

      if (e.getErrorCode() == 13 || e.getErrorCode() == 8000) {
        throw new ProfilerException(ProfilerMessage.NO_PERMISSION);
      }
    } catch(Exception e) {
      throw new IllegalArgumentException(e);
    }

    throw new ProfilerException(ProfilerMessage.UNABLE_TO_SET_PROFILING_STATUS);
  }

  /**
   * Builds a bit set of ProfilerFlags for databaseName. A connection without role data gets
   * ALL_FLAG. Otherwise each privilege whose resource database equals databaseName or is empty can
   * add WRITE_FLAG for find on system.profile, COMMAND_FLAG for enableProfiler, and ALL_FLAG for
   * anyAction on system.profile or an empty collection name. READ_FLAG is used only when no flag
   * was set. For example, a single find privilege on shop.system.profile, checked for shop, yields
   * just WRITE_FLAG.
   */
  public byte computePermissions(Connection3 connection, String databaseName) {
    byte permissions = 0;

    List<Privilege> actions = new ArrayList<>();

    if (null != connection.getRole()) {
      for (RoleEntry roles: connection.getRole().getPrivileges()) {
        actions.addAll(roles.getOtherActions());
      }
    } else {
      permissions |= ProfilerFlags.ALL_FLAG;
    }

    for (Privilege p: actions) {
      var actionDb = p.getResource().getDatabase();
      boolean isProfile = "system.profile".equals(p.getResource().getCollection());
      var isPermittedDb = databaseName.equals(actionDb) || "".equals(actionDb);

      if (p.getActions().contains(new PrivilegeAction("find")) && isProfile && isPermittedDb) {
        permissions |= ProfilerFlags.WRITE_FLAG;
      }

      if (p.getActions().contains(new PrivilegeAction("enableProfiler")) && isPermittedDb) {
        permissions |= ProfilerFlags.COMMAND_FLAG;
      }

      if (isPermittedDb && (isProfile || "".equals(p.getResource().getCollection())) && p.getActions().contains(new PrivilegeAction("anyAction"))) {
        permissions |= ProfilerFlags.ALL_FLAG;
      }
    }

    if (permissions == 0) {
      permissions |= ProfilerFlags.READ_FLAG;
    }

    return permissions;
  }

  /**
   * Returns the OFF message when there is no status or profiling isn't permitted, and null
   * otherwise.
   */
  public StyledString describeStatus(ProfilerFilter filter) {
    if (null == filter || !filter.getPermitted()) {
      return ProfilerMessage.OFF.getStyledFullMessage();
    }

    return null;
  }

  public void startPagedLoad(Connection3 connection, CollectionInfo collectionInfo, int limit, int skip, DocsViewListener listener) {
    // The page size is raised to at least 1, e.g. a limit of 0 or -5 becomes 1 before it reaches
    // BatchCursor.
    var paginationLimit = Math.max(limit, 1);
    var paginationSkip = skip;

    DocsViewEvent event = new DocsViewEvent(collectionInfo);
    var cursorListener = createListener(listener, event);
    var cursor = new BatchCursor(connection, collectionInfo, 0, paginationLimit, paginationSkip, cursorListener);
    // The event becomes the listener's active operation before the cursor starts running on the
    // pool.
    listener.setActiveOperation(event);
    var future = ThreadPools.cachedPool.submit(cursor);
    TaskRegistry.register(event, future, cursor);
    WorkerProgressMonitor.monitor(listener, cursor, future, event);
  }
  
  public DocsViewEvent fetchNextPage(Connection3 connection, CollectionInfo collectionInfo, int skip, int limit, int count, DocsViewListener listener) {
    // Without collection info no cursor is started and null is returned. Unlike startPagedLoad,
    // the listener's active operation is not changed, and the new event is returned for the caller
    // to track.
    if (null == collectionInfo) {
      return null;
    }
    
    Logger.debug(String.format("retrieving next page (%d , %d)", skip, count));
  
    DocsViewEvent event = new DocsViewEvent(collectionInfo);
    var cursorListener = createListener(listener, event);
    var cursor = new LimitedCursor(connection, collectionInfo, skip, limit, count, cursorListener);
  
    var future = ThreadPools.cachedPool.submit(cursor);
    TaskRegistry.register(event, future, cursor);
    WorkerProgressMonitor.monitor(listener, cursor, future, event);
    return event;
  }

  private CursorListener createListener(DocsViewListener listener, DocsViewEvent event) {
    return new QueryProfilerCallback(this, listener, event);
  }
}
