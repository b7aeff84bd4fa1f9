/*
 * Edits a task that restores a mongodump folder: the user picks a source folder, validateDirectory
 * checks and scans it into bsonFiles, the ImportCollectionsPanel shows what was found, and
 * rebuildUnits turns the checked sources and selected options into BsonImportUnits kept both in
 * units and in importJob. Every change to the folder, the tree, the restore-users option or the
 * target connection ends in rebuildUnits. suppressDirty is raised around programmatic updates, and
 * dirty is reset at the end of construction. buildTabState writes the tab's state, and the
 * package-private constructor reads it back. Running builds a task from a copy of importJob and
 * hands it to AppWindow.runImportJob.
 */
package app.utils.export.jsonimport;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabManager;
import app.task2.BsonFolderImportTask;
import app.task2.Task;
import app.task2.TaskManager;
import app.task.ui.ConfirmDialogs;
import app.task.ui.JobMode;
import app.task.ui.TaskEditorController;
import app.task.ui.TaskOptionsBuilder;
import app.task.ui.TaskPanelBuilder;
import app.task.ui.TaskType;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FileLocation;
import app.utils.NameValidator;
import app.utils.connman.Connection3;
import app.utils.export.DumpFolderScanner;
import app.utils.export.DumpUnit;
import app.utils.export.FileContentSource;
import app.utils.export.ImportJob;
import app.utils.export.ImportSpec;
import t3.utils.export.formatoptions.ExportOptions;
import t3.utils.export.formatoptions.SourceTargetDescriptor;
import t3.utils.export.importunit.BsonImportUnit;
import t3.utils.export.importunit.ImportTarget;
import t3.utils.export.importunit.ImportUnit;
import app.utils.gui.TextFieldHolder;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.widgets.DirectoryChooser;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.dock.tabs.TabHolder;
import t3.utils.dock.tabs.TabItem2;

public final class BsonFolderImportTab extends AbstractImportTab {

	private TextFieldHolder sourceFolderField;
	/**
	 * Filled only by validateDirectory, which clears it on every call, so it is empty after any
	 * failed validation; isOplogAllowed reads it.
	 */
	final List<DumpUnit> bsonFiles = new ArrayList<DumpUnit>();
	/**
	 * True when every scanned dump unit is compressed; set by validateDirectory only after the
	 * mixed-compression check passes, and returned by isGzipEnabled.
	 */
	private boolean compressed;
	private ImportCollectionsPanel sourceTree;
	/**
	 * Current units; rebuildUnits and restoreUnits replace the whole list and then mirror it into
	 * importJob.
	 */
	private List<BsonImportUnit> units;
	private ImportJob importJob;


	private static final String TYPE_NAME = "BsonFolderImportTab";


	/**
	 * Factory that passes true for ConListen, so a job with a preset target reconnects
	 * asynchronously, and then activates the tab.
	 */
	public static BsonFolderImportTab create( Composite root, TabItem2 item, ImportJob importJob, BsonFolderImportTask task, String importTitle )
	{
		BsonFolderImportTab tab = new BsonFolderImportTab( root, item, importJob, task, importTitle, true );
		tab.activate();
		return tab;
	}


	private BsonFolderImportTab( Composite parent,
								  TabItem2 item,
								  ImportJob importJob,
								  BsonFolderImportTask task,
								  String importTitle,
								  boolean ConListen )
	{
		super( parent, null );
		this.suppressDirty = true;

		this.tabItem = new TabHolder( item );
		
	    this.importJob = new ImportJob(new ArrayList<ImportUnit>());
		this.units = new ArrayList<>();

		
		if (importJob == null)
			this.importJob = new ImportJob(Collections.emptyList());
		else {
			this.importJob = importJob;
			// Only BsonImportUnit entries are taken, as copies, into units; other unit types stay
			// only in the caller's importJob until rebuildUnits replaces its units.
			for (ImportUnit importUnit : this.importJob.getImportUnits())
				if (importUnit instanceof BsonImportUnit)
					this.units.add((BsonImportUnit) importUnit.copy());
		
		}

		// importTitle holds the source folder path: it is validated as a directory and stored as
		// the task's source folder.
		this.importTitle = importTitle;
		buildLayout( task );

		// The first unit's target connection is reconnected only when ConListen is true; the
		// restoring constructor passes false and uses withConnectionNamed instead.
		if (!this.importJob.getImportUnits().isEmpty() && getFirstSourceItem().getTarget() != null) {
			UUID preselConnectionId = getFirstSourceItem().getTarget().getConnectionId();
			if( ConListen && preselConnectionId != null )
				resolveAsync( preselConnectionId, selected -> {
					suppressDirty = true;
					setTargetConnection( (Connection3) selected );
					rebuildUnits();
					suppressDirty = false;
				}, "target" );
		}
		// buildLayout calls applySelectedPath, which marks the tab dirty, so dirty is cleared once
		// the layout is built.
		this.dirty = false;
		this.suppressDirty = false;
	}

	/**
	 * Restores a saved tab; the state's sourceFolder reaches the main constructor as importTitle,
	 * and its taskId and taskName locate the task.
	 */
	BsonFolderImportTab( ImportTabBase state, KeyValues initVal )
	{
		this( (Composite) initVal.get( "parent" ),
		      (TabItem2) initVal.get( "tabItem" ),
			  null,
		      (BsonFolderImportTask) TaskManager.getInstance()
		                                        .getOrFindTask( (UUID) state.get( "taskId" ), (String) state.get( "taskName" ) ),
		      (String) state.get( "sourceFolder" ), false);
		// The delegated constructor ends by clearing suppressDirty, so it is raised again while
		// the state is applied.
		this.suppressDirty = true;
		
		// Keeps the saved job id so the job stays the same across restores, and gives a new random
		// id when none was saved.
		if (state.get("importJobId") != null) {
			this.importJob.setJobId((UUID) state.get("importJobId"));
		} else {
			this.importJob.setJobId(UUID.randomUUID());
		}
		
		// restoreUnits reloads the tree before restorePath writes the saved folder into the field
		// and into importTitle.
		restoreUnits( state );
		captureControls();
		restorePath( state );
		
		Task task = TaskManager.getInstance().getOrFindTask( (UUID) state.get( "taskId" ), (String) state.get( "taskName" ) );
		if( task != null ) {
			// only register import folder tab if it's saved
			OpenTabManager.getInstance().registerTab(this, task.getLocalId() );
		}
	
		
		// The state must hold unsavedChanges as a Boolean, because it is unboxed into dirty.
		this.dirty = (Boolean) state.get( "unsavedChanges" );
		// update tab title to reflect restored dirty flag
		tabItem.getTabItem().setText( titleOrDefault( (String) state.get("taskName") ) + (dirty ? "*" : ""));

		// Reconnecting rebuilds the units with suppressDirty raised, so the restored dirty flag
		// and the title suffix stay as saved.
		withConnectionNamed( state,
		               (Consumer<Connection3>) selected -> {
							suppressDirty = true;
							setTargetConnection( selected );
							rebuildUnits();
							suppressDirty = false;
					   },
		               "target" );
		this.suppressDirty = false;
	}


	/**
	 * Falls back to a fixed title for a null or whitespace name; for example "  " gives "BSON
	 * Folder Import".
	 */
	private static String titleOrDefault( String taskName )
	{
		return StringUtils.isBlank( taskName ) ? "BSON Folder Import" : taskName;
	}


	/**
	 * Order matters: helpSite must exist before the task panel uses it, and the options, including
	 * restoreUsersOption, must exist before a listener is added and the source tree is built.
	 */
	private void buildLayout( BsonFolderImportTask task )
	{
		setLayout( GridLayoutBuilder.withoutSpacing().build() );
		setLayoutData( LayoutDataBuilder.createDefault().grab( true, true ).build() );

		UUID taskId = (task != null) ? task.getLocalId() : null;
		String taskName = (task != null) ? task.getName() : null;
		UUID parentId = (task != null) ? task.getFolderId() : null;

		helpSite = new TaskOptionsBuilder()
				.setTaskId( taskId )
				.setTaskName( taskName )
				.setParentId( parentId )
				.setTaskType( TaskType.BSON_FOLDER_IMPORT )
				.setProblemsSupplier( this::getTargetProblems )
				.setShell( getShell() )
				.setTaskFactory( this::createTask )
				.setResultHandler( task1 -> {
					TabItem2 tabItemView = tabItem.getTabItem();
					if( ! SwtUtils.isWidgetDisposedOrNull( tabItemView ) )
						tabItemView.setText( task1.getName() );
					this.dirty = false;
					OpenTabManager.getInstance().registerTab( this, task1.getLocalId() );
					saveOwnState();
				} )
				.setRunHandler( () -> {

					// Runs only if the user confirms the number of units and the mongodump folder
					// import feature is available.
					int numSources = units.size();
					if( ! ConfirmDialogs.confirmImport( getShell(), numSources, JobMode.JOB_EXECUTION ) )
						return;

					if( ! AppInfo.requireFeature( getShell(), AppFeature.IMPORT_FROM_MONGODUMP_FOLDER ) )
						return;

					// A disconnected target is reconnected first and the units are rebuilt before
					// the job runs; a null connection skips this and runs straight away.
					if( getConnection() != null && ! getConnection().isConnected() )
						resolveAsync( getConnectionId(),
									   selected -> {
										   suppressDirty = true;
										   setTargetConnection( (Connection3) selected );
										   rebuildUnits();
										   suppressDirty = false;
										   tryClose(helpSite.getTaskName());
									   },
									   "target" );
					else
						tryClose(helpSite.getTaskName());
				} )
				.setConfirmSupplier( () -> dirty )
				.setCloseHandler( this::close )
				.setTabHolder( tabItem )
				.build();

		Composite topPanel = new Composite( this, SWT.NONE );
		topPanel.setLayoutData( LayoutDataBuilder.createDefault().grab( true, false ).build() );
		topPanel.setLayout( GridLayoutBuilder.withPlatformSpacing().marginSize( 8, 5 ).build() );
		
		sessionTarget = new TaskPanelBuilder().hideCancel().build( topPanel, 0, helpSite );
		sessionTarget.setActionsEnabled( true );

        SwtUtils.createSeparator( this );
        
		// the options first: the panel builds a button for each
		addDefaultOptions();
		buildOptionsPanel( this );
		
		SwtUtils.createSeparator( this );

		ScrolledComposite scrollComposite = new ScrolledComposite( this, SWT.V_SCROLL );
		scrollComposite.setLayoutData( LayoutDataBuilder.createDefault().alignment( GridData.FILL, GridData.FILL )
		                                                .grab( true, true ).build() );
		scrollComposite.setExpandVertical( true );
		scrollComposite.setExpandHorizontal( false );
		
		Composite rightPanel = new Composite( scrollComposite, SWT.NONE );
		rightPanel.setLayoutData( LayoutDataBuilder.createDefault().grab( true, true ).build() );
		rightPanel.setLayout( GridLayoutBuilder.withoutSpacing().build() );
		

		// Toggling the option rebuilds units because usesSingleUnit depends on it.
		restoreUsersOption.addSelectionListener( new RebuildUnitsListener( this ) );

		buildSourceTree( rightPanel );
		
		
	
		// On first build, importTitle is the folder passed to the constructor, and keepChecked
		// true keeps existing checks when the tree reloads.
		applySelectedPath( importTitle, true );
		// The tree listener is added after the first reload, so that reload does not trigger
		// rebuildUnits.
		sourceTree.addListener( namespaceTree -> rebuildUnits() );

		// The content is set before its size is computed, and the minimum size lets the vertical
		// scroll bar cover the whole panel.
		scrollComposite.setContent( rightPanel );
		scrollComposite.setExpandHorizontal( true );
		scrollComposite.setExpandVertical( true );
		scrollComposite.setMinSize( rightPanel.computeSize( SWT.DEFAULT, SWT.DEFAULT ) );

		tabItem.getTabItem().setText( titleOrDefault( helpSite.getTaskName() ) );
	}

	/**
	 * Runs the import job of a freshly created task whose job id is not regenerated.
	 */
	private void tryClose(String taskName) {
		AppWindow.getInstance().runImportJob( createTask( taskName, false).getImportJob(), false );
	}

	/**
	 * Two equal-width columns: the source folder row first, then the options added by
	 * addDefaultOptions.
	 */
	private void buildOptionsPanel( Composite parent )
	{
		Composite optionsPanel = new Composite( parent, SWT.NONE );
		optionsPanel.setLayout( GridLayoutBuilder.withPlatformSpacing().spacing( 10, 5 ).marginSize( 8, 8 ).columns( 2 ).equalWidthColumns( true ).build() );
		optionsPanel.setLayoutData( LayoutDataBuilder.createDefault().grab( true, false ).build() );
		buildSourceRow( optionsPanel );
		buildOptionsPanel( optionsPanel, 0, 0 );
	}

	
	@Override
	protected List<String> getTargetProblems() {
		List<String> problems = super.getTargetProblems();
		
		if (getConnectionId() == null)
			problems.add("No target connection selected");

		if (toolVersion == null)
			problems.add("No 'mongorestore' executable present");

		if (isGzipEnabled() && toolVersion != null && !toolVersion.supportsFlag( "--gzip" ))
			problems.add("The selected archive file is compressed but your mongodump executable does not support  compression (the --gzip flag)");

		String sourceFolderProblems = validateDirectory( importTitle );
		if( ! sourceFolderProblems.isEmpty() )
			problems.add( sourceFolderProblems );
		
		String sourceTreeProblems = sourceTree.validationMessage();
		if( ! sourceTreeProblems.isEmpty() )
			problems.add( sourceTreeProblems );

		return problems;
	}
	
	/**
	 * Names that fail NameValidator, or fail to parse, resolve to the empty path; valid ones are
	 * resolved against the home directory.
	 */
	private Path sourcePath() {
		if( NameValidator.isValidPath( importTitle ) )
			return PathUtils.resolveAgainstHome( PathUtils.parsePath( importTitle ).orElse( Paths.get( "" ) ) );
		else
			return Paths.get( "" );
	}
	
	@Override
	protected boolean isGzipEnabled() { return compressed; }

	@Override
	public List<BsonImportUnit> getSourceItems() { return units; }

	/**
	 * All checked sources with restore-users off give one unit over the whole folder with main,
	 * restore and extra arguments. Any other case gives one unit per selected tree node, with only
	 * main arguments plus --db or --collection, and restore arguments only where the unit's BSON
	 * flag is set. Each unit targets the current connection id, with the other target fields left
	 * null.
	 */
	final void rebuildUnits() {
		
		if( usesSingleUnit() ) {
			ExportOptions formatOptions = new ExportOptions( getSelectedMainArgs() );
			formatOptions.addOptions( getSelectedRestoreArgs() );
			formatOptions.addOptions( getSelectedExtraArgs() );
			
			BsonImportUnit newUnit = newImportUnit( sourcePath(), formatOptions, sourceTree.selectedCollections().collect( Collectors.toList() ) );
			newUnit.setTarget(new ImportTarget(getConnectionId(),
            null, 
            null,   
            null  
			));
			List<BsonImportUnit> units = Collections.singletonList( newUnit );
			this.units = units;
			this.importJob.setImportUnits(Collections.singletonList(newUnit));
		} 
		
		else {
			List<BsonImportUnit> newUnits = new ArrayList<>();
			sourceTree.selectedSources().forEach(node -> {
				// Each node gets its own ExportOptions over a fresh list of the main arguments, so
				// the --db and --collection flags added in toImportUnit stay with that node's
				// unit.
				ExportOptions formatOptions = new ExportOptions(new ArrayList<>(getSelectedMainArgs()));
				BsonImportUnit newUnit = toImportUnit(formatOptions, node);
				newUnit.setTarget(new ImportTarget(getConnectionId(),
		            null, 
		            null,   
		            null  
				));
				// The restore arguments go into the same formatOptions object that was passed to
				// the new unit.
				if( newUnit.isBsonFlagSet() )
					formatOptions.addOptions( getSelectedRestoreArgs() );
				newUnits.add(newUnit);
			});
			this.units = newUnits;
			// importJob gets its own list, so later changes to the units list do not change the
			// job's list.
			this.importJob.setImportUnits(new ArrayList<>(this.units));
		}

		markDirty();
	}
	
	/**
	 * Keys are source namespaces, in the order of units and then descriptors; a repeated namespace
	 * replaces the earlier descriptor but keeps its first position.
	 */
	final Map<Object, SourceTargetDescriptor> mapFormatOptions() { 
		Map<Object, SourceTargetDescriptor> map = new LinkedHashMap<>();
		for( BsonImportUnit unit : units )
			for (SourceTargetDescriptor ns : unit.getSourceTargetDescriptors())
				map.put(ns.getSourceNamespace(), ns);
		return map;
	}
	
	/// Source
	protected String chooseDirectory() {
		DirectoryChooser chooser = new DirectoryChooser( getShell(), "Select mongodump folder" );
		return chooser.open();
	}
	
	/**
	 * Returns "" when the folder is valid, otherwise one message. bsonFiles is cleared first, so
	 * any failure leaves it empty. Input is resolved the same way as sourcePath(). Example:
	 * "  " trims to "" and gives "Please select a directory".
	 */
	final String validateDirectory( String directory ) {
		bsonFiles.clear();

		directory = Strings.nullToEmpty( directory ).trim();

		if( directory.isEmpty() )
			return "Please select a directory";

		try {
			// parsePath falls back to Paths.get, which can throw InvalidPathException; that is
			// caught below, and the path is made absolute and normalized before the checks.
			Path dumpDir = PathUtils.resolveAgainstHome( PathUtils.parsePath( directory ).orElse( Paths.get( directory ) ) ).toAbsolutePath().normalize();
			File dumpDirFile = dumpDir.toFile();

			// Checks run in order: exists, readable, then is a directory, so only the first
			// failure is reported.
			if( ! dumpDirFile.exists() )
				return "Directory does not exist: " + dumpDir;

			if( ! dumpDirFile.canRead() )
				return "You don't have read permission for " + dumpDir;

			if( ! dumpDirFile.isDirectory() )
				return "The selected path already exists and is not a directory.";

			bsonFiles.addAll( DumpFolderScanner.scanPath( dumpDir.toString() ) );
		}
		catch( IOException | InvalidPathException iox ) {
			return "Error reading directory: " + iox.getMessage();
		}

		if( bsonFiles.isEmpty() )
			return "The selected folder does not seem to contain any mongodump exported data." + "\n\n" +
			       "mongodump folders have the following structure:" + "\n\n" +
			       "|___ mongodump_root_folder" + "\n" +
			       "       |" + "\n" +
			       "       |___ first_database" + "\n" +
			       "       |      |___ one_collection.bson" + "\n" +
			       "       |      |___ one_collection.metadata.json" + "\n" +
			       "       |" + "\n" +
			       "       |___ second_database (optional)" + "\n" +
			       "       |      |___ another_collection.bson" + "\n" +
			       "       |      |___ another_collection.metadata.json" + "\n" +
			       "       |" + "\n" +
			       "       |___ oplog.bson (optional)" + "\n" +
			       "" + "\n" +
			       "Please select a mongodump root folder.";

		// Collects the distinct compression flags; for example [true, false, true] gives [true,
		// false], size 2, and is rejected. An empty list cannot occur because an empty scan
		// returned earlier.
		List<Boolean> compressedSlices = bsonFiles.stream()
		                                          .map( DumpUnit::isCompressed )
		                                          .distinct()
		                                          .collect( Collectors.toList() );
		if( compressedSlices.size() != 1 )
			return "The selected directory contains both compressed and uncompressed data.";

		compressed = compressedSlices.get( 0 );

		// When toolVersion is null, the --gzip support check is skipped.
		if( compressed && toolVersion != null && ! toolVersion.supportsFlag( "--gzip" ) )
			return "The selected directory has compressed data but your mongorestore executable does not support compression (the --gzip flag)";

		return "";
	}
	
	/**
	 * Valid means validateDirectory returned an empty message; the call still clears and refills
	 * bsonFiles and may set compressed.
	 */
	private boolean isValidDirectory( String directory ) {
		return Strings.isNullOrEmpty( validateDirectory( directory ) );
	}
	
	
	@Override
	protected boolean isArchiveMode() {
		return sourceTree.selectedDatabases().count() > 0;
	}

	@Override
	protected boolean isOplogAllowed() {
		// Oplog restore needs an oplog file in the dump and a fully checked tree.
		return bsonFiles.stream().anyMatch( DumpUnit::isOplog ) && sourceTree.allSelected(); 
	}

	
	/// NamespaceTree
	private boolean usesSingleUnit() {
		// A single unit is used only when restore-users is off and every tree item is checked.
		return ! restoreUsersOption.isChecked() && sourceTree.allSelected();
	}
	
	/**
	 * A group node gives --db with its name and namespaces from all its children. A collection
	 * node gives --db with its parent's name, --collection with its own name, and one namespace;
	 * for example orders under sales gives --db sales --collection orders. Any other node type
	 * throws.
	 */
	private BsonImportUnit toImportUnit( ExportOptions formatOptions, ImportNode sourceTreeNode ) {
		Path path = sourceTreeNode.getSource();
		List<SourceTargetDescriptor> namespaces;
		
		if( sourceTreeNode instanceof GroupNode ) {
			String database = sourceTreeNode.getName();
			namespaces = ( (List<CollectionTreeNode>) ( (GroupNode) sourceTreeNode ).getChildren() ).stream().map( CollectionTreeNode::toNamespace )
			                                           .collect( Collectors.toList() );
			formatOptions.addOption( new FileLocation( "--db", database ) );
		} 
		else if( sourceTreeNode instanceof CollectionTreeNode ) {
			String database = sourceTreeNode.getParent().getName();
			String collection = sourceTreeNode.getName();
			namespaces = Collections.singletonList( ((CollectionTreeNode) sourceTreeNode).toNamespace() );
			formatOptions.addOption( new FileLocation( "--db", database ) );
			formatOptions.addOption( new FileLocation( "--collection", collection ) );
		} 
		else
			throw new IllegalArgumentException( "treeNode" );
		
		return new BsonImportUnit( path, formatOptions, namespaces );
	}
	
	/// Tab                      

	private void applySelectedPath( String directory, boolean keepChecked ) {
		// An invalid folder leaves importTitle unchanged and reloads the tree only if it still has
		// selected items; a valid one updates importTitle, reloads the tree and marks the tab
		// dirty.
		if( ! isValidDirectory( directory ) ) {
			if( SwtUtils.isWidgetAlive( sourceTree ) && sourceTree.selectedItems.size() > 0 )
				sourceTree.reload( keepChecked ); 

			return;
		}

		this.importTitle = directory;
		
		if( SwtUtils.isWidgetAlive( sourceTree ) )
			sourceTree.reload( keepChecked );
		
		markDirty();
	}
	
	
	@Override
	protected void setTargetConnection( Connection3 connection ) 
	{		
		// The connection is stored first and the tool version refreshed, and then the units are
		// rebuilt so their targets carry the new connection id.
		super.setTargetConnection( connection );
		reloadToolVersion();
		rebuildUnits();
	}

	/**
	 * An empty or missing job is replaced, and rebuildUnits fills it from the current selection.
	 * The task receives a copy of the job, with a new id when regenerateIds is true, and the
	 * current folder.
	 */
	private BsonFolderImportTask createTask(String taskName, boolean regenerateIds) {
		// if we don't have a job yet, build it
		if( importJob == null || importJob.getImportUnits().isEmpty() )
		{
			importJob = new ImportJob(Collections.emptyList());
			rebuildUnits();
		}
		
		if(regenerateIds)
			importJob.regenerateJobId();
		BsonFolderImportTask task = new BsonFolderImportTask( taskName, importJob.copy() );
		task.setSourceFolder( importTitle );
		return task;
	}

	private BsonImportUnit newImportUnit( Path path, ExportOptions formatOptions, List<CollectionTreeNode> treeNodes ) {
		List<SourceTargetDescriptor> namespaces = new ArrayList<>();
		
		for( CollectionTreeNode treeNode : treeNodes )
			namespaces.add( treeNode.toNamespace() );
		
		return new BsonImportUnit( path, formatOptions, namespaces );
	}

	private void buildSourceTree( Composite parent )
	{
		Composite sourceTreeGroup = new Composite( parent, SWT.NONE );
		sourceTreeGroup.setLayout( GridLayoutBuilder.withPlatformSpacing().marginSize( 8, 8 ).build() );
		sourceTreeGroup.setLayoutData( LayoutDataBuilder.createDefault().grab( true, true ).build() );
		
		this.sourceTree = new ImportCollectionsPanel( this, sourceTreeGroup, "Import sources" );

		GridData layoutData = LayoutDataBuilder.create()
		                                       .alignment( GridData.FILL, SWT.TOP )
		                                       .grab( true, false ).build();
		// The tree has a fixed height of 240 and does not grab vertical space.
		layoutData.heightHint = 240;
		this.sourceTree.setLayoutData( layoutData );
		
		SwtUtils.createSeparator( sourceTreeGroup );

		Composite targetGroup = buildTargetSection( sourceTreeGroup );
		targetGroup.setLayoutData( LayoutDataBuilder.createDefault().grab( true, false ).build() );
	}

	
	private void buildSourceRow( Composite parent )
	{
		Composite sourceRow = new Composite( parent, SWT.NONE );
		sourceRow.setLayout( GridLayoutBuilder.withPlatformSpacing().spacing( 5, 5 ).build() );
		sourceRow.setLayoutData( LayoutDataBuilder.createDefault().grab( true, false ).build() );

		Label outputLabel = new Label( sourceRow, SWT.NONE );
		outputLabel.setText( "Source folder" );
		outputLabel.setFont( JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		// On commit the folder is applied first; current units then get --gzip when the dump is
		// compressed and the new source path, and the units are rebuilt before the option states
		// are refreshed.
		sourceFolderField = TextFieldHolder.create( sourceRow, value -> {
			applySelectedPath( value, false );
			
			for( BsonImportUnit unit : getSourceItems() ) {
				ExportOptions formatOptions = unit.getFormatOptions();
				
				if(isGzipEnabled()) formatOptions.addOption(new FileLocation("--gzip"));
				unit.setSource(FileContentSource.fromPath(sourcePath()));
				
			}
			rebuildUnits();
			refreshOptionStates();
			markDirty();
		}, (Supplier<String>) this::chooseDirectory ).readOnly( false ).withTooltip( true ).withCommitOnKey( false ).withCommitOnFocus( false ).build();
		sourceFolderField.setLayoutData( LayoutDataBuilder.createDefault().grab( true, false ).span( 2, 1 ).build() );
		sourceFolderField.setValue( importTitle );
		sourceFolderField.setBrowseText( "Select folder" );
		
		// importTitle follows every edit, even ones not yet committed through the callback.
		sourceFolderField.addModifyListener( value -> importTitle = value );
	}

	@Override
	public TaskEditorController getModel() {
		return this.helpSite;
	}

	/**
	 * taskName and taskId are written only when set; importJobId, unsavedChanges and sourceFolder
	 * are always written, matching what the restoring constructor reads.
	 */
	public ImportTabBase buildTabState()
	{
		ImportTabBase result = new ImportTabBase();

		restoreControls( result );
		savePath( result );
		writeUnits( result );

		if( helpSite.getTaskName() != null )
			result.put2( "taskName", helpSite.getTaskName() );
		if (helpSite.getTaskId() != null)
			result.put2( "taskId", helpSite.getTaskId() );
		result.put2( "importJobId", importJob.getJobId() );
		result.put2( "unsavedChanges", this.dirty );
		result.put2( "sourceFolder", importTitle );

		addConnectionInfo( result );

		return result;
	}


	private void writeUnits( ImportTabBase result )
	{
		// With no units, no "unit" key is written, so restoreUnits returns early on restore.
		if( units == null || units.isEmpty() )
			return;

		List<Map<String, Object>> unitInfo = new ArrayList<>();

		for( BsonImportUnit unit : units )
			unitInfo.add( unit.toMap() );

		result.put2( "unit", unitInfo );
	}

	private void restoreUnits( ImportTabBase initState )
	{
		// Entries that cannot be read are logged and skipped, so the restored list may be shorter;
		// the tree reloads afterwards, keeping its checks.
		List<Map<String, Object>> unitInfo = (List<Map<String, Object>>) initState.get( "unit" );

		if( unitInfo == null )
			return;

		List<BsonImportUnit> units = new ArrayList<>();

		for( Map<String, Object> unitProps : unitInfo )
		{
			BsonImportUnit unitState;
			
			try {
				unitState = (BsonImportUnit) ImportUnit.create( "BSONImportUnit", unitProps );
			}
			catch( IllegalStateException x ) {
				Logger.error( x, "Cannot read Task Unit from map!" );
				continue;
			}

			units.add( unitState );
		}
		this.units  = units;
		this.importJob.setImportUnits(new ArrayList<>(this.units));
		sourceTree.reload( true );
	}

	private void savePath(ImportTabBase dialogState) {
		// Reads the field rather than trusting importTitle, and stores "" for a null path.
		this.importTitle = sourceFolderField.getValue();
		dialogState.put2( "selectedPath", Strings.nullToEmpty( importTitle ) );	
		
	}

	
	private void restorePath(ImportTabBase dialogState) {
		// A missing selectedPath key yields null for both the field and importTitle.
		String selectedPath = (String) dialogState.get( "selectedPath" );
		sourceFolderField.setValue( selectedPath );
		this.importTitle = selectedPath;		
	}

	@Override
	public AppState captureState()
	{
		return buildTabState();
	}
}
