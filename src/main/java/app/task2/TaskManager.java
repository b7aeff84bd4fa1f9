/*
 * Keeps the in-memory set of tasks and folders and mirrors it to disk. Each non-folder task is
 * saved as a zip file named by its id under the home "tasks" directory, with one "3t.task" entry
 * of XStream XML, while all folders go together into one JSON settings file. loadTasks rebuilds
 * the task list, the id index and the path cache from those files. The create, rename, move,
 * duplicate and delete methods change a task and then go through persistTask or deleteTask, which
 * update all three collections and the files before running the window's refresh hooks. Nesting is
 * by parent id, and the order among siblings comes from each task's position.
 */
package app.task2;

import com.google.common.collect.Lists;
import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipError;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabManager;
import app.task.ui.TaskSaveDialog;
import app.task.ui.TaskType;
import app.utils.AppPaths;
import app.utils.JsonFileStore;
import app.utils.ListUtil;
import app.utils.NameValidator;
import app.utils.XStreamFactory;
import t3.utils.gui.dialogs.MessageDialogs;

public class TaskManager {

   /**
    * Created on the first getInstance call and reused afterwards.
    */
   private static TaskManager instance;

   private final Path tasksPath = Paths.get(AppPaths.getHomeAppDir().toString(), "tasks");

   /**
    * Tasks in the order they were loaded or added; getTasks hands out this list itself, so callers
    * see later changes.
    */
   private final List<Task> tasks = new ArrayList<>();
   /**
    * Lookup by task id, kept in step with the list by addTask and removeTask.
    */
   private final HashMap<UUID, Task> tasksByUuid = new HashMap<>();
   /**
    * Full display paths keyed by the task's source job id from resolveSourceUuid, not by task id;
    * types without such an id get no entry.
    */
   private final HashMap<UUID, String> pathsByUuid = new HashMap<>();

   private TaskManager() {
   }

   public static TaskManager getInstance() {
      if (instance == null) {
         instance = new TaskManager();
      }

      return instance;
   }

   private void addTask(Task task) {

      this.tasks.add(task);
      this.tasksByUuid.put(task.getId(), task);

      this.cachePath(task);
   }

   private void removeTask(Task task) {
      this.tasks.remove(task);
      this.tasksByUuid.remove(task.getId());

      uncachePath(task);
   }

   /**
    * The loop repeats only after a blank name, once the error is shown. Otherwise the first pass
    * where open() returns 0 either saves and returns the task, or hands an exception to
    * onErrorCallback and returns null. Any other open() result returns null.
    */
   public Task createTaskWithDialog(Shell shell, BiFunction<String, Boolean, Task> createFunction, TaskType type, boolean schedulingMode, String tag, Consumer<Task> onCreateCallback, Consumer<Exception> onErrorCallback) {

      TaskSaveDialog taskSaveDialog = new TaskSaveDialog(shell, type, tag);

      while (taskSaveDialog.open() == 0) {
         String taskName = taskSaveDialog.getName();
         UUID targetFolderId = taskSaveDialog.getTargetId();

         // The task is built before the name is checked, so createFunction also runs for a blank
         // name.
         Task task = createFunction.apply(taskName, schedulingMode);

         boolean isValid = true;

         if (StringUtils.isBlank(taskName)) {
            isValid = false;

            MessageDialogs.showError(AppWindow.getShell(), "Invalid task name", "The task name can't be empty.");
         }

         if (!isValid) {
            continue;
         }

         try {
            // An existing task with the same name and type in the target folder is deleted first,
            // so saving here overwrites it.
            Task existingTask = findMatchingTask(targetFolderId, taskName, type, null);

            if (existingTask != null) {
               deleteTask(existingTask);
            }

            task.setParentId(targetFolderId);
            // This places the task after its last sibling: with siblings at positions 1, 2 and 5
            // it gets 6, and in an empty folder it gets 1.
            task.setPosition(getMaxPosition(targetFolderId) + 1);

            InputDialogs.refreshFolder(targetFolderId);

            // Passing true also rewrites the folders file.
            persistTask(task, true);

            onCreateCallback.accept(task);

            return task;
         } catch (Exception e) {
            Logger.error(e);
            onErrorCallback.accept(e);
         }

         break;
      }

      return null;
   }

   /**
    * The first zip entry must be "3t.task". Input that is not a zip, or an empty one, gives a null
    * entry and a NullPointerException, which is reported as an unrecognized format. Any failure,
    * or Task.fromMap returning null, yields a FailedLoadTask carrying the file path, which lets
    * deleteTask later remove the file.
    */
   public Task loadTask(InputStream inputStream, Path taskPath) {
      String taskName = "";

      XStream xstream = XStreamFactory.createXStream();

      try {
         ZipInputStream zis = new ZipInputStream(inputStream);
         ZipEntry zipEntry = zis.getNextEntry();

         if (!zipEntry.getName().equals("3t.task")) {
            throw new IllegalStateException();
         }

         Map map = (Map) xstream.fromXML(zis);
         Task task = Task.fromMap(map);

         if (task != null) {
            return task;
         }

         // The name is only read once the map has parsed and fromMap gave null; on earlier
         // failures it stays empty.
         taskName = (String) map.get("name");
      } catch (ZipException | ZipError | NullPointerException | IllegalStateException e) {
         MessageDialogs.showError(AppWindow.getShell(), "Loading task", "Unrecognized file format", e);
         Logger.error(e, "Failed to load task (unrecognized file format)");
      } catch (Exception e) {
         MessageDialogs.showError(AppWindow.getShell(), "Loading task", "Unable to load file '" + taskPath + "'", e);
         Logger.error(e, "Failed to load task (unable to load file)");
      }

      return new FailedLoadTask(taskName, taskPath);
   }

   public void loadTasks() {

      // All three collections are cleared, so tasks held only in memory are dropped on reload.
      this.tasks.clear();
      this.tasksByUuid.clear();
      this.pathsByUuid.clear();

      // A missing directory returns before folders are loaded or the refresh hooks run.
      if (Files.notExists(this.tasksPath.toAbsolutePath())) {
         Logger.info("Tasks file does not exist: " + this.tasksPath);
         return;
      }

      // Folders are added before task files, so getTaskFullPath can find each task's parent
      // folders when addTask caches its path.
      this.loadFolders().forEach(this::addTask);

      // Files.walk also descends into subdirectories, so every regular file anywhere below the
      // tasks directory is read as a task.
      try (Stream<Path> pathStream = Files.walk(Paths.get(this.tasksPath.toString()))) {
         pathStream.filter((Predicate<Path>) Files::isRegularFile)
               .forEach(tasksPath -> {
                  Task task = null;

                  // skip macOS folder metadata files
                  if (!tasksPath.endsWith(".DS_Store")) {
                     try (InputStream is = new BufferedInputStream(new FileInputStream(tasksPath.toString()))) {
                        task = loadTask(is, tasksPath);
                     } catch (Exception e) {
                        MessageDialogs.showError(AppWindow.getShell(), "Loading task", "Unable to load file '" + tasksPath + "'", e);
                        Logger.error(e, "Failed to load task (unable to load file)");
                     }
                  }

                  // The task is only null for a skipped metadata file or a file that could not be
                  // opened, since loadTask itself always returns a task.
                  if (task != null) {
                     this.addTask(task);
                  }
               });

      } catch (IOException e) {
         Logger.error(e, "Failed to load tasks from " + this.tasksPath);
      }

      AppWindow.getInstance().runRefreshHooks();
   }

   public List<Task> getTasks() {
      return this.tasks;
   }

   @Nullable
   public Task getTaskByUuid(@Nullable UUID uuid) {
      return this.tasksByUuid.getOrDefault(uuid, null);
   }

   /**
    * A null parent gives top-level tasks. Unlike getChildren, this does not check that the parent
    * is a folder, and it returns a new list sorted by ascending position.
    */
   public List<Task> getTasksInFolder(UUID parentId) {

      return Lists.newArrayList(this.tasks
            .stream()
            .filter(task -> Objects.equals(task.getParentId(), parentId))
            .sorted(Comparator.comparing(Task::getPosition))
            .toList());
   }

   public void saveTask(@Nonnull Task task) throws IOException {
      persistTask(task, false);
   }

   public void persistTask(@Nonnull Task task, boolean persistFolders) throws IOException {

      // The directory is created on demand for the first save.
      if (!Files.exists(this.tasksPath)) {
         Files.createDirectories(this.tasksPath);
      }

      if (!this.tasks.contains(task)) {
         this.addTask(task);
      }

      // The path is cached again even for known tasks, since the name or parent may have changed
      // since the last save.
      this.cachePath(task);

      if (persistFolders) {
         this.saveFolders();
      }

      // A folder is written only into the shared folders file; any other task gets its own zip
      // file.
      if (task.isFolder()) {
         this.saveFolders();
      } else {
         // The file is named by the task id, so saving again overwrites the earlier file.
         try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(Paths.get(this.tasksPath.toString(), task.getId().toString()))))) {
            XStream xstream = XStreamFactory.createXStream();

            zos.putNextEntry(new ZipEntry("3t.task"));

            xstream.toXML(task.toMap(), zos);
         }
      }

      AppWindow.getInstance().runRefreshHooks();
   }

   public String getTaskPath(UUID uuid) {

      // The key is a source job id as produced by resolveSourceUuid; ids with no cached path give
      // "Unsaved Task".
      String result = "Unsaved Task";

      if (this.pathsByUuid.containsKey(uuid) && null != this.pathsByUuid.get(uuid)) {
         result = this.pathsByUuid.get(uuid);
      }

      return result;
   }

   private void cachePath(Task task) {

      UUID uuid = this.resolveSourceUuid(task);

      if (null != uuid) {
         this.pathsByUuid.put(uuid, this.getTaskFullPath(task, true));
      }
   }

   private void uncachePath(Task task) {

      UUID uuid = this.resolveSourceUuid(task);

      if (null != uuid && this.pathsByUuid.containsKey(uuid)) {
         this.pathsByUuid.remove(uuid);
      }
   }

   /**
    * Any exception, such as a failed cast or a null job, is swallowed and gives null; types not
    * listed, folders among them, also give null and are left out of the path cache.
    */
   UUID resolveSourceUuid(Task task) {

      UUID uuid = null;

      try {
         switch (task.getTaskType()) {
            case EXPORT:
               uuid = ((ExportTask) task).getExportJob().getJobId();
               break;
            case RESCHEMA:
               uuid = ((ReschemaTask) task).getReschema().getId();
               break;
            case MIGRATION_TO_SQL:
               uuid = ((MigrationToSqlTask) task).getMigrationJob().getId();
               break;
            case MIGRATION_FROM_SQL:
               uuid = ((MigrationFromSqlTask) task).getMigrationJob().getId();
               break;
            case DATA_MASKING:
               uuid = ((DataMaskingTask) task).getJob().getId();
               break;
            case JSON_IMPORT:
               uuid = ((JsonImportTask) task).getImportJob().getJobId();
               break;
            case CSV_IMPORT:
               uuid = ((CsvImportTask) task).getImportJob().getJobId();
               break;
            case SQL_IMPORT:
               uuid = ((SqlImportTask) task).getImportJob().getJobId();
               break;
            case COLLECTION_IMPORT:
               uuid = ((CollectionImportJob) task).getImportJob().getJobId();
               break;
            case BSON_FOLDER_IMPORT:
               uuid = ((BsonFolderImportTask) task).getImportJob().getJobId();
               break;
            case BSON_ARCHIVE_IMPORT:
               uuid = ((BsonArchiveImportTask) task).getJob().getJobId();
               break;
            case INTELLISHELL_SCRIPT:
               uuid = ((IntelliShellScriptTask) task).getJob().getJobId();
               break;
            default:
               break;
         }
      } catch (Exception ignored) {
      }

      return uuid;
   }

   public Task getOrFindTask(UUID taskUuid, String taskName) {
      Task task = getTaskByUuid(taskUuid);

      if (task != null) {
         return task;
      }

      // The name search only sees top-level items, because findMatchingTask with a null parent
      // lists getChildren(null).
      return findTaskByName(taskName);
   }

   /**
    * Do not use; look tasks up by id instead
    */
   @Deprecated
   @Nullable
   public Task findTaskByName(String name) {
      // A null or empty name returns null without searching.
      if (name == null || name.isEmpty()) {
         return null;
      }

      return findMatchingTask(null, name, null, null);
   }

   /**
    * Returns a task that matches the supplied name, type and parent id.
    *
    * @param parentId   The parent id
    * @param taskName   The task name
    * @param taskType   The task type. Will use any type if not provided
    * @param excludedId The task id that should be ignored
    * @return A matching task, or null if no task was found that matched the parameters
    */
   @Nullable
   public Task findMatchingTask(@Nullable UUID parentId, @Nonnull String taskName, @Nullable TaskType taskType, @Nullable UUID excludedId) {
      // Returns the first match in list order. A parent id that is unknown or not a folder yields
      // no children and so null. A null excludedId excludes nothing, because equals(null) is false
      // for each id. A null taskType accepts a same-named task of any type.
      for (Task task : getChildren(parentId)) {
         if (task.getName().equals(taskName) && !task.getId().equals(excludedId)) {
            if (taskType != null && taskType.equals(task.getTaskType())) {
               return task;
            } else if (taskType == null) {
               return task;
            }
         }
      }

      return null;
   }

   /**
    * Checks if a task that matches the supplied name, type and parent id exists
    *
    * @param parentId   The parent id
    * @param taskName   The task name
    * @param taskType   The task type. The type must always be provided
    * @param excludedId The task id that should be ignored
    * @return True if a matching task was found, false otherwise
    */
   public boolean hasMatchingTask(@Nullable UUID parentId, @Nonnull String taskName, @Nonnull TaskType taskType, @Nullable UUID excludedId) {
      return findMatchingTask(parentId, taskName, taskType, excludedId) != null;
   }

   public Task duplicateTask(Task existingTask) throws IOException {

      // Folders are rejected because copyTask would not bring their descendants along.
      if (existingTask.isFolder()) {
         throw new IOException("Duplicating a folder it's unsupported.");
      }

      Task duplicateTask = existingTask.copyTask();

      // Only the names of siblings in the same parent are collected, so the same name may still
      // exist in other folders.
      List<String> allNames = this.getTasks().stream()
            .filter(task -> Objects.equals(task.getParentId(), existingTask.getParentId()))
            .map(Task::getName)
            .toList();

      duplicateTask.setName(ListUtil.uniqueName(duplicateTask.getName(), allNames));
      // The copy starts without a schedule; its position comes from copyTask.
      duplicateTask.setSchedule(null);
      duplicateTask.setParentId(existingTask.getParentId());

      InputDialogs.refreshFolder(duplicateTask.getParentId());

      persistTask(duplicateTask, true);

      return duplicateTask;
   }

   public void deleteTask(@Nonnull Task task) throws IOException {

      List<Task> allTasks = new ArrayList<>();
      allTasks.add(task);

      // For a folder, the list holds the folder first and then all its descendants, depth first.
      if (task.isFolder()) {
         allTasks.addAll(getAllDescendants(task.getId()));
      }

      for (Task currentTask : allTasks) {
         Path pathToDelete;

         // A task that failed to load keeps the path it was read from, which need not be its id
         // under the tasks directory.
         if (currentTask instanceof FailedLoadTask) {
            pathToDelete = ((FailedLoadTask) currentTask).getPath();
         } else {
            pathToDelete = Paths.get(this.tasksPath.toString(), currentTask.getId().toString());
         }

         try {

            // Folders have no file of their own, so they are only dropped from memory and from the
            // folders file. A non-folder whose file no longer exists is left in memory.
            if (currentTask.isFolder()) {
               this.removeTask(currentTask);
            } else if (Files.exists(pathToDelete)) {
               Files.delete(pathToDelete);

               this.removeTask(currentTask);

               OpenTabManager.getInstance().refresh(currentTask);
            }

            // The folders file is rewritten after each item, so a later IOException leaves earlier
            // removals saved; the exception stops the loop and is rethrown.
            saveFolders();

         } catch (IOException e) {
            Logger.error(e, "Failed to delete task: " + e.getMessage());
            throw e;
         }
      }

      AppWindow.getInstance().runRefreshHooks();
   }

   /**
    * Each child is listed before its own descendants. For example, folder A with folder B holding
    * u, and task t after B, gives [B, u, t].
    */
   public List<Task> getAllDescendants(@Nonnull UUID uuid) {

      List<Task> tasks = new ArrayList<>();

      for (Task task : getChildren(uuid)) {

         tasks.add(task);

         if (!task.isFolder()) {
            continue;
         }

         tasks.addAll(getAllDescendants(task.getId()));
      }

      return tasks;
   }

   /**
    * Keeps only tasks with no ancestor in the same list. For example, selecting folder F and task
    * T inside F returns just F, so an operation on F is not repeated for T.
    */
   public List<Task> removeNestedTasks(List<Task> taskList) {

      List<Task> finalList = new ArrayList<>();

      for (Task task : taskList) {
         Task parentTask;

         UUID parentId = task.getParentId();

         boolean hasParentInList = false;

         // Walks up the parent chain until a listed ancestor is found or the top level, a null
         // parent id, is reached.
         while (parentId != null && !hasParentInList) {
            parentTask = this.getTaskByUuid(parentId);

            if (taskList.contains(parentTask)) {
               hasParentInList = true;
            } else {
               parentId = parentTask.getParentId();
            }
         }

         if (!hasParentInList) {
            finalList.add(task);
         }
      }

      return finalList;
   }

   public List<Task> getAncestorsByUuid(@Nonnull UUID uuid, boolean includeSelf) {
      return getAncestors(getTaskByUuid(uuid), includeSelf);
   }

   /**
    * With includeSelf the task comes first; the loop then appends its parent, grandparent and so
    * on, ending with the top-level folder.
    */
   public List<Task> getAncestors(@Nonnull Task task, boolean includeSelf) {

      List<Task> tasks = new ArrayList<>();

      if (includeSelf) {
         tasks.add(task);
      }

      while (task != null && task.hasFolder()) {
         task = getTaskByUuid(task.getParentId());
         tasks.add(task);
      }

      return tasks;
   }

   /**
    * Builds the path by putting each parent's name in front. A task "T" in folder "B" inside "A"
    * gives "T", then "B/T", then "A/B/T". Without includeSelf it gives "B/" and then "A/B/",
    * keeping the trailing slash.
    */
   public String getTaskFullPath(@Nonnull Task task, boolean includeSelf) {

      String path = "";

      if (includeSelf) {
         path = task.getName();
      }

      while (task != null && task.hasFolder()) {
         task = getTaskByUuid(task.getParentId());

         path = String.join("/", task.getName(), path);
      }

      return path;
   }

   public void renameTask(Task task, String name) throws IOException {
      // On a validation error the first message is thrown and nothing is changed.
      List<String> errors = NameValidator.validateItemName(task, name);

      if (!errors.isEmpty()) {
         throw new IOException(errors.get(0));
      }

      task.setName(name);
      task.setLastModified(Instant.now());

      try {
         InputDialogs.refreshFolder(task.getParentId());
         // The name is already set here, so the cached paths of descendants are rebuilt with it;
         // persistTask then caches the task's own path again.
         refreshPaths(task.getId());
         persistTask(task, true);
         OpenTabManager.getInstance().refresh(task);
      } catch (IOException e) {
         Logger.error(e, "Failed to rename " + (task.isFolder() ? "folder" : "task") + ": " + e.getMessage());

         throw e;
      }
   }

   /**
    * Only the position changes, so saveTask does not rewrite the folders file unless the task is
    * itself a folder. Sibling positions are not renumbered.
    */
   public void repositionTask(Task task, int position) throws IOException {
      task.setPosition(position);

      try {
         saveTask(task);
      } catch (IOException e) {
         Logger.error(e, "Failed to reposition task: " + e.getMessage());

         throw e;
      }
   }

   public UUID createFolder(@Nullable UUID parentId, @Nonnull String name) throws IOException {

      List<String> errors = NameValidator.validateFolderName(parentId, name);

      if (!errors.isEmpty()) {
         throw new IOException(errors.get(0));
      }

      FolderTreeNode newFolder = new FolderTreeNode(name);
      newFolder.setParentId(parentId);

      // Only nested folders get the next position; a top-level folder keeps the position
      // FolderTreeNode gives it.
      if (parentId != null) {
         int nextPosition = getMaxPosition(parentId) + 1;
         newFolder.setPosition(nextPosition);
      }

      try {
         // saveTask on a folder writes the folders file instead of a zip.
         saveTask(newFolder);

         InputDialogs.refreshFolder(parentId);
      } catch (IOException e) {
         Logger.error(e, "Failed to create folder: " + e.getMessage());

         throw e;
      }

      return newFolder.getId();
   }

   public void moveTask(@Nullable UUID newParentId, @Nonnull Task task, int newPosition) throws IOException {
      // An unknown target folder is rejected before the task is changed at all.
      if (newParentId != null && this.getTaskByUuid(newParentId) == null) {
         throw new IOException("The new set folder has not been found. The task will not be saved to avoid corruption.");
      }

      UUID oldParentId = task.getParentId();

      // A position of -1 means append after the last child of the new parent.
      if (newPosition == -1) {
         newPosition = getMaxPosition(newParentId) + 1;
      }

      task.setPosition(newPosition);
      task.setParentId(newParentId);

      try {
         // The folder views are refreshed only when the parent changes; a reorder within the same
         // folder skips this.
         if (isMovingFolder(newParentId, oldParentId)) {
            InputDialogs.refreshFolder(oldParentId, newParentId);
         }

         persistTask(task, true);
         OpenTabManager.getInstance().refresh(task);
      } catch (IOException e) {
         Logger.error(e, "Failed to set a folder for the task: " + e.getMessage());

         throw e;
      }
   }

   private boolean isMovingFolder(UUID newParentId, UUID oldParentId) {
      return !Objects.equals(oldParentId, newParentId);
   }

   /**
    * Gives 0 when the folder has no children or none with a positive position, so the next item
    * gets position 1. Each call scans the whole task list.
    */
   public int getMaxPosition(@Nullable UUID parentId) {
      int max = 0;

      for (Task task : tasks) {
         if (Objects.equals(parentId, task.getParentId()) && task.getPosition() > max) {
            max = task.getPosition();
         }
      }

      return max;
   }

   public List<Task> getChildren(@Nullable UUID parentId) {
      List<Task> tasks = new ArrayList<>();

      Task parentTask = this.getTaskByUuid(parentId);

      // A non-null id that is unknown or not a folder gives an empty list; a null id lists the
      // top-level items in list order.
      if (parentId != null && (parentTask == null || !parentTask.isFolder())) {
         return tasks;
      }

      for (Task task : this.tasks) {
         if (Objects.equals(task.getParentId(), parentId)) {
            tasks.add(task);
         }
      }

      return tasks;
   }

   private Path getFoldersFilePath() {
      // Folders are kept in the roaming app directory, apart from the tasks directory.
      return AppPaths.getAppRoamingFile("task-folders.settings");
   }

   /**
    * Writes the full set of folders each time, so one call reflects all folder changes made so
    * far.
    */
   private void saveFolders() {
      Map<String, Object> foldersMap = new HashMap<>();

      List<Object> foldersList = new ArrayList<>();

      for (Task task : this.tasks) {
         if (!task.isFolder()) {
            continue;
         }

         foldersList.add(task.toMap());
      }

      foldersMap.put("folders", foldersList);

      JsonFileStore.getInstance().save(getFoldersFilePath(), foldersMap);
   }

   private List<Task> loadFolders() {
      Map<String, Object> data = JsonFileStore.getInstance().load(getFoldersFilePath());

      ArrayList<Task> result = new ArrayList<>();

      // No stored data gives an empty list, so loading starts with no folders.
      if (data == null) {
         return result;
      }

      List<Object> list = (List) data.get("folders");

      return list
            .stream()
            .map(obj -> Task.fromMap((Map) obj))
            .collect(Collectors.toList());
   }

   public void fixDuplicateScriptIds() {
      // gives every script whose id is already taken a new id
      HashSet<UUID> ids = new HashSet<>();

      // The stream is gathered into a list first, so the map is not walked while saveTask runs.
      // HashMap order is unspecified, so which of two scripts sharing an id keeps it is arbitrary.
      tasksByUuid.values()
            .stream()
            .filter(task -> task instanceof IntelliShellScriptTask)
            .map(task -> (IntelliShellScriptTask) task)
            .toList()
            .forEach(task -> {
               // HashSet.add returns false for an id already seen, which marks the second and
               // later holders as duplicates.
               if (!ids.add(task.getJob().getJobId())) {
                  task.getJob().regenerateId();

                  try {
                     saveTask(task);

                     // The key is the task id, which regenerating the job id does not change, so
                     // the same entry is stored again.
                     tasksByUuid.put(task.getId(), task);
                  } catch (IOException e) {
                     // A failed save is only logged, and the regenerated id stays on the in-memory
                     // job.
                     Logger.error(e, "Failed to update duplicate intellishell script task ids: " + e.getMessage());
                  }
               }
            });
   }

   /**
    * Rebuilds the cached paths of every non-folder item below the given id. FolderTreeNode
    * children are walked into rather than cached, and an id with no children ends the recursion.
    */
   public void refreshPaths(@Nonnull UUID uuid) {

      List<Task> children = this.getChildren(uuid);

      if (CollectionUtils.isEmpty(children)) {
         return;
      }

      children.forEach(task -> {
         if (task instanceof FolderTreeNode) {
            this.refreshPaths(task.getId());
         } else {
            this.cachePath(task);
         }
      });
   }
}
