/*
 * Models one level of a drill-down table over documents: a level holds a source (a document
 * container, an array or a field), an optional parent level, its path, view settings and a
 * RowOrdering that turns its rows into sorted columns. Root levels come from forDocument or
 * forArray, and deeper levels from applyPath and the descend methods. Each child records a replay
 * function that can rebuild the same step on another parent. A change of settings builds a new
 * level through withSettings, and syncPosition carries the selected column across. The selected
 * position is kept both in the model and in the settings, and forDocumentAt and forArrayAt replay
 * an existing chain onto fresh data.
 */
package app.utils.docsview.tableview;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import app.utils.docsview.ViewLevelPath;
import app.utils.docsview.DocsTableViewState;
import app.utils.docsview.PathElement;
import app.utils.docsview.ColumnFlags;
import app.utils.document.ArrayField;
import app.utils.document.ContainerNode;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.DocumentKind;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;
import app.utils.gui.StyledCellValue;
import t3.utils.uuid.BsonUtils;

public final class DrillDownLevel{
    /**
     * Maps each cell's field to the cell, in display order; findColumn looks fields up here.
     */
    private final ImmutableMap<DocumentField, TableCell> columnsByKey;
    private final ImmutableList<Column> columns;
    /**
     * Owns the row order and the current selection; setPosition changes it in place.
     */
    private final RowOrdering model;
    private final Object source;
    /**
     * Empty only for a root level; getRoot, getBreadcrumbs and replayChain walk the chain of
     * parents.
     */
    private final Optional<DrillDownLevel> parent;
    private final PathElement pathElement;
    private final FieldType fieldType;
    private final String label;
    private final boolean expanded;
    /**
     * Set only for "$" element levels built by applyPath, to the element type they show.
     */
    private final FieldType arrayType;
    /**
     * Rebuilds this level's step on a given parent; replayChain uses it to repeat a drill-down on
     * new data.
     */
    private final Function<DrillDownLevel, DrillDownLevel> replayAction;
    private final ViewLevelPath path;
    private final TableViewSettings settings;
    private final BsonUtils valueReader=new BsonUtils();

    private DrillDownLevel(TableViewSettings settings,Object source,DrillDownLevel parent,Collection<TableCell> items,PathElement pathElement, FieldType fieldType, String label, boolean expanded, FieldType arrayType, Function<DrillDownLevel, DrillDownLevel> replayAction){
        // Root levels have nothing to replay, while every child must be rebuildable by
        // replayChain.
        if((parent==null)!=(replayAction==null)){
            throw new IllegalArgumentException("A replay action can be not null exactly iff the parent is not null.");
        }
        this.settings=settings;
        this.source=source;
        this.parent=Optional.ofNullable(parent);
        this.pathElement=pathElement;
        this.fieldType=fieldType;
        this.label=label;
        this.expanded=expanded;
        this.arrayType=arrayType;
        this.replayAction=replayAction;
        // A level without a path element inherits its parent's path when it shows the same source,
        // as a "$" element level does. Otherwise it starts a new root path, as a level over a
        // descended array or object does. A level with a path element extends the parent's path,
        // so it needs a parent.
        if(this.getPathElement()==null){
            if(parent!=null&&parent.source==this.getSourceValue()){
                this.path=parent.getPath();
            }else{
                this.path=ViewLevelPath.getRoot();
            }
        }else{
            this.path=ViewLevelPath.childTyped(
                    parent.getPath(),
                    this.getPathElement().getName(),
                    this.getPathElement().getFieldType().orElse(null)
            );
        }

        Preconditions.checkNotNull(getSourceValue());
        Preconditions.checkNotNull(getSettings().getSortColumn());
        Preconditions.checkNotNull(getSettings().getSortOrder());

        // Falls back to createPosition when the settings hold no position; the default is computed
        // even when it is not used.
        RowOrdering rowOrdering=new RowOrdering(this,items,getSettings().getRowOrdering().orElse(this.createPosition()));
        ColumnBuilder.install(rowOrdering);
        ColumnSorter.sortBy(rowOrdering,settings.getSortKey());

        // Columns and the key map are read only after install and sort, so they follow the current
        // sort key.
        this.columns=ImmutableList.copyOf(rowOrdering.getFilteredRows());
        this.columnsByKey=ImmutableMap.copyOf(rowOrdering.getDisplayOrder().stream().collect(columnMapCollector()));
        this.model=rowOrdering;
    }
    /**
     * Keeps insertion order through LinkedHashMap; two cells with the same field throw
     * IllegalStateException instead of one replacing the other.
     */
    private static Collector<TableCell, ?, Map<DocumentField, TableCell>> columnMapCollector(){
        return Collectors.toMap(TableCell::getField,cell->cell,(cell1,cell2)->{
            throw new IllegalStateException(String.format("Duplicate key %s",cell1));
        },LinkedHashMap::new);
    }

    /**
     * Returns the array that the column's value comes from for the first selected cell. Failing
     * that, it returns this level's own source when that is an array and the level is not a "$"
     * level over element arrays, and otherwise null. An empty selection or a null column skips the
     * first step.
     */
    public ArrayField findValue(Column column,List<TableCell> selected){
        TableCell focused=selected.stream().findFirst().orElse(null);
        if(focused!=null){
            ArrayField val=Optional.ofNullable(column).flatMap(col->col.getSourceValue(focused)).orElse(null);
            if(val!=null){
                return val;
            }
        }

        if(getArrayType().map(x->x!=FieldType.ARRAY).orElse(true)){
            Object value=getSource();
            if(value instanceof ArrayField){
                return (ArrayField) value;
            }
        }

        return null;
    }

    /**
     * A missing or NULL-typed field can be edited only when adding values is allowed and the column
     * has a most common type. An existing field needs edit access and a compatible name and type.
     */
    public boolean canEdit(Column column,TableCell cell){
        if(cell==null){
            return false;
        }

        DocumentField field=column.getMatchingColumn(cell).orElse(null);

        ColumnFlags columnFlags=accessFor(column,Lists.newArrayList(cell));
        BsonUtils bsonUtils=new BsonUtils();

        if(field==null||field.getType()==FieldType.NULL){

            FieldType type=column.getMostCommonType();
            if(!columnFlags.hasAddNewValue()){
                return false;
            }else if(type==null){
                return false;
            }else{
                return bsonUtils.isCompatible("",type);
            }
        }else{
            if(!columnFlags.hasEditValue()){
                return false;
            }
            return bsonUtils.isCompatible(field.getName(),field.getType());
        }
    }

    /**
     * Flags depend on this level, the column, the given cells, the view state in the settings and
     * the array that findValue finds for those cells.
     */
    public ColumnFlags accessFor(Column column,List<TableCell> columnCells){
        return new ColumnFlagConfigurer().createColumnFlags(this,column,columnCells,settings.getState(),findValue(column,columnCells));
    }

    @Override
    public String toString(){
        // Shows the breadcrumb path and the root level's source, whatever level this is.
        final StringBuilder sb=new StringBuilder("T3DataSource{");
        sb.append("path=").append(getPathText());
        sb.append(", ").append("source=").append(getRoot().getSourceValue());
        sb.append('}');
        return sb.toString();
    }

    /**
     * Finds the cell that a field belongs to at this level. The loop climbs from the field to the
     * node directly under this level's source. For example, with an array source A and a field
     * A[2].x, it stops with presCurrent at A[2], which is then looked up. If the source is not an
     * ancestor, presCurrent ends at the topmost ancestor. Only a field without a parent falls back
     * to comparing values read with BsonUtils, and the first equal cell is returned.
     */
    public TableCell findColumn(DocumentField field){
        if(field==null){
            return null;
        }

        DocumentField current=field;
        DocumentField presCurrent=null;
        while(current!=null&&current!=source){
            presCurrent=current;
            current=current.getParent();
        }

        // If presCurrent has no cell, the key current is tried, which is the source itself or
        // null.
        TableCell pres_column=columnsByKey.getOrDefault(presCurrent,columnsByKey.getOrDefault(current,null));
        if(pres_column!=null){
            return pres_column;
        }

        if(field.getParent()==null){
            return columnsByKey.values().stream().filter(column->Objects.equals(
                    column.getField().visitDocument(valueReader),
                    field.visitDocument(valueReader)
            )).findFirst().orElse(null);
        }

        return null;
    }

    /**
     * Follows parent links up to the level with no parent; a root returns itself.
     */
    public DrillDownLevel getRoot(){
        DrillDownLevel root=this;
        DrillDownLevel current=this;
        while(current!=null){
            root=current;
            current=current.getParent().orElse(null);
        }
        return root;
    }

    public Object getSource(){
        return source;
    }

    /**
     * Picks the column whose name equals the sort key in the settings.
     */
    public Optional<Column> findSelectedColumn(){
        return columns.stream().filter(col->Objects.equals(col.getName(),settings.getSortKey())).findFirst();
    }
    public DataSourceSelection getPosition(){
        return model.toRowOrdering();
    }

    public boolean hasParent(){
        return getParent().isPresent();
    }

    /**
     * A level that shares its parent's source, such as a "$" element level or a level reached by a
     * path, shows values computed from the parent's rows.
     */
    public boolean isComputedView(){
        return parent.isPresent()&&parent.get().source==source;
    }

    /**
     * The root level over the documents of a collection.
     */
    public boolean isCollectionColumn(){
        return !hasParent()&&source instanceof ContainerNode;
    }

    public boolean isEditable(){
        return !settings.isReadOnly();
    }


    /**
     * Only OBJECT and ARRAY fields count as containers; null is not one.
     */
    public boolean isContainer(DocumentField item){
        if(item==null){
            return false;
        }
        switch(item.getType()){
            case OBJECT:
            case ARRAY:
                return true;
            default:
                return false;
        }
    }
    /**
     * Applies the position to the model and copies the model's resulting ordering into the
     * settings. A level that the constructor later rebuilds from these settings therefore starts
     * at the same place.
     */
    public void setPosition(DataSourceSelection newPosition){
        Preconditions.checkNotNull(newPosition);
        model.applyRowOrdering(newPosition);

        settings.setRowOrdering(model.getRowOrdering());
    }


    public DrillDownLevel descend(Column forColumn,FieldType ofType){
        return childOf(this,forColumn,ofType);
    }

    @Deprecated
    DrillDownLevel descendPath(ViewLevelPath path){
        return applyPath(this,path);
    }

    /**
     * Descends with the field's own cell and with the column whose matching field for that cell is
     * this very field object.
     */
    public DrillDownLevel descendTo(DocumentField item){
        TableCell column=this.findColumn(item);
        return descendColumn(this,column,getColumns().stream().filter(col->col.getMatchingColumn(column).orElse(null)==item).findFirst().orElse(null));
    }

    public Optional<DrillDownLevel> getParent(){
        return parent;
    }

    public ImmutableCollection<Column> getColumns(){
        return columns;
    }

    public ImmutableCollection<TableCell> getMappedColumns(){
        return columnsByKey.values();
    }


    public Optional<Column> findColumnNamed(String columnName){
        return columns.stream().filter(col->col.getName().equals(columnName)).findFirst();
    }

    public Object getSourceValue(){
        return source;
    }

    public PathElement getPathElement(){
        return pathElement;
    }

    public FieldType getFieldType(){
        return fieldType;
    }

    public String getLabel(){
        return label;
    }

    public boolean isExpanded(){
        return expanded;
    }

    public Optional<FieldType> getArrayType(){
        return Optional.ofNullable(arrayType);
    }

    public Function<DrillDownLevel, DrillDownLevel> getReplayAction(){
        return replayAction;
    }

    /**
     * Rebuilds the level from the same settings and original rows, keeping the selected column.
     */
    public DrillDownLevel refresh(){
        return withSettings(settings);
    }


    /**
     * Creates a new level with the same source, parent, rows and replay action but with other
     * settings. The constructor sorts the rows again, and syncPosition moves the old selected
     * column over.
     */
    public DrillDownLevel withSettings(TableViewSettings settings){
        DrillDownLevel newNode=new DrillDownLevel(settings,source,parent.orElse(null),model.getOriginalRows(),pathElement,fieldType,label,expanded,arrayType,replayAction);
        syncPosition(newNode);
        return newNode;
    }


    /**
     * Copies this level's selected column to the child by matching sort type and path, falling
     * back to the same index clamped to the child's last column. For example, old index 3 with no
     * match and 2 child columns gives min(1, 3) = 1. A negative index leaves the child as it is.
     * Any exception is ignored and the child keeps its position; only the column index is changed.
     */
    public void syncPosition(DrillDownLevel child){
        try{

            DataSourceSelection exactPosition=getPosition();
            int newColumnIndex=exactPosition.getColumnIndex();
            if(newColumnIndex>=0){
                Column oldColumn=this.columns.get(newColumnIndex);

                if(oldColumn!=null){
                    int oldIndex=newColumnIndex;

                    int currentIndex=Iterables.indexOf(
                            child.columns,
                            axis->axis.getSortType().equals(oldColumn.getSortType())&&axis.getPath().equals(oldColumn.getPath())
                    );
                    if(currentIndex<0){
                        currentIndex=oldIndex;
                    }
                    currentIndex=Math.min(child.columns.size()-1,currentIndex);

                    newColumnIndex=currentIndex;

                }


                child.setPosition(child.getPosition().withColumnIndex(newColumnIndex));
            }
        }catch(Exception noErr){
        }

    }

    /**
     * Casts the column to FieldColumn, cuts its path at the parent's path length, types the result
     * with the given type and then builds the levels for it.
     */
    public static DrillDownLevel childOf(DrillDownLevel parent,Column column,FieldType type){
        return applyPath(parent,ViewLevelPath.subPath(((FieldColumn) column).path,parent.getPath().size()).withType(type));
    }


    /**
     * Clears the sort key name; only the sort column type and the order are set.
     */
    public DrillDownLevel sortedBy(SortColumn by,SortOrder order){
        return withSettings(settings.withSort(by,null,order));
    }

    /**
     * Sorts by the named column's sort type, then moves the cursor to that column in the new
     * level, since its index may change with the new order. The name must match a column.
     */
    public DrillDownLevel sortedByName(String by,SortOrder order){
        Column column=this.columns.stream().filter(column1->Objects.equals(column1.getName(),by)).findFirst().orElse(null);
        DrillDownLevel newSource=withSettings(settings.withSort(column.getSortType(),by,order));
        newSource.findColumnNamed(by).ifPresent((Column colz)->{
            DataSourceSelection exactPosition=newSource.getPosition();
            exactPosition=exactPosition.withColumnIndex(Iterables.indexOf(newSource.getColumns(),x->x==colz));
            newSource.setPosition(exactPosition);
        });
        return newSource;
    }

    public DrillDownLevel withViewState(DocsTableViewState viewState){
        return withSettings(this.settings.withState(viewState));
    }

    public DrillDownLevel withSelection(HashSet selection){
        return withSettings(this.settings.withSelected(selection));
    }





    /**
     * Builds the labels for a column header path: this level's breadcrumbs followed by one label
     * per column path element. For a computed column outside an _id path, the first element is
     * replaced by a document id element, named "_id" at the root and "{Document id}" below it, or
     * added if the path is empty; all elements are then shown.
     */
    public List buildFieldList(Column column){
        List<StyledCellValue> pathElems=new ArrayList<>();
        if(column!=null){
            AtomicBoolean isReadOnly=new AtomicBoolean(true);
            List<PathElement> rightElements;
            int left=0;
            if(column.isComputed()&&!this.isIdPath()){
                pathElems.addAll(getBreadcrumbs());
                rightElements=column.getPath().getElements();


                PathElement docIdElement=new PathElement(this.getRoot()==this?"_id":"{Document id}",null);
                if(rightElements.isEmpty()){
                    rightElements.add(docIdElement);
                }else{
                    rightElements.set(0,docIdElement);
                }
            }else{
                // Counts this level and the consecutive ancestors that share its source, so left
                // is at least 1. For example, if this level and its parent share the source but
                // the grandparent does not, left is 2 and labels start at path element 1.
                for(DrillDownLevel current=this;current!=null;current=current.getParent().orElse(null)){
                    if(current.source!=source){
                        break;
                    }
                    left++;
                }
                pathElems.addAll(getBreadcrumbs());
                rightElements=column.getPath().getElements();
            }

            for(int i=Math.max(0,left-1);i<rightElements.size();i++){
                PathElement elem=rightElements.get(i);

                pathElems.add(new PathElementLabel(this,elem));

                isReadOnly.set(false);
            }
        }else{
            pathElems.addAll(getBreadcrumbs());
        }

        return pathElems;
    }

    /**
     * One header label per level, from the root down to this one; inserting at index 0 while
     * climbing puts the root first.
     */
    public List getBreadcrumbs(){
        List<StyledCellValue> breadcrumbs=new ArrayList<>();
        DrillDownLevel current=this;
        while(current!=null){
            breadcrumbs.add(0,new ColumnHeaderLabel(this,current));
            current=current.getParent().orElse(null);
        }
        return breadcrumbs;
    }

    /**
     * Joins breadcrumb texts with ">" after each one and writes "null" for a missing text. Levels
     * labeled "coll" and "tags (array)" give "coll>tags (array)>".
     */
    public String getPathText(){
        StringBuilder path=new StringBuilder();
        List<StyledCellValue> breadcrumbs=getBreadcrumbs();

        for(StyledCellValue breadcrumb:breadcrumbs){
            if(breadcrumb.getText()!=null){
                path.append(breadcrumb.getText());
            }else{
                path.append("null");
            }
            path.append(">");
        }
        return path.toString();
    }




    /**
     * Builds the levels that reach the given path from the source level. An empty path with the
     * same effective type returns the source level itself.
     */
    private static DrillDownLevel applyPath(DrillDownLevel source,ViewLevelPath path){
        DrillDownLevel current=source;

        if(path.isEmpty()&&path.getEffectiveType()==source.getPath().getEffectiveType()){
            return source;
        }


        // A path with a parent yields one computed level per element, chained so that each becomes
        // the parent of the next. All of them share the start level's source and rows. Each one
        // starts at its parent's selected rows, with the default sort and no selection.
        if(path.hasParent()){
            AtomicReference<DrillDownLevel> column=new AtomicReference<>(current);

            // One level per path element, each replayable on its own
            path.getElements().forEach(pathElement->{
                // Replays only this element, as a one-element path from the root, on whatever
                // parent it is given.
                Function<DrillDownLevel, DrillDownLevel> replay=
                        parent->applyPath(
                                parent,
                                ViewLevelPath.childTyped(
                                        ViewLevelPath.getRoot(),
                                        pathElement.getName(),
                                        pathElement.getFieldType().orElse(null)
                                )
                        );
                DrillDownLevel componentNode=new DrillDownLevel(column.get().settings.withDefaultSort().withoutSelection(),
                        current.source,column.get(),source.getMappedColumns(),
                        pathElement,pathElement.getFieldType().orElse(null),pathElement.getName(),
                        false,null,replay);

                componentNode.setPosition(componentNode.getLinkedPosition());
                column.set(componentNode);
            });

            return column.get();
        }else{
            // Replays the whole path on the new parent.
            Function<DrillDownLevel, DrillDownLevel> replay=
                    parent->applyPath(parent,path);
            // An ARRAY or OBJECT root type adds one "$" level over the element arrays or objects
            // of the current rows. It has no path element, so it inherits the parent's path. Any
            // other type returns the source level unchanged.
            switch(path.getRootType()){

                case ARRAY:
                case OBJECT:{
                    DrillDownLevel componentNode2=new DrillDownLevel(
                            current.settings.withDefaultSort().withoutSelection(),
                            current.source,current,
                            source.getMappedColumns(),
                            null,path.getRootType(),
                            path.getRootType()==FieldType.OBJECT?"element objects (\"$\")":"element arrays (\"$\")",
                            false,
                            path.getRootType(),
                            replay
                    );

                    componentNode2.setPosition(componentNode2.getLinkedPosition());
                    return componentNode2;
                }
                default:
                    return current;
            }
        }
    }


    /**
     * A child starts with the same row indices selected as its parent and with the default column;
     * a root gets the plain default.
     */
    private DataSourceSelection getLinkedPosition(){

        if(!getParent().isPresent()){
            return createPosition();
        }


        DrillDownLevel parent=getParent().get();
        DataSourceSelection destPos=parent.getPosition();



        return createPosition().withRowIndices(destPos.getRowIndices());
    }




    /**
     * The default position selects row 0. The column is 2 for array sources when hidden columns
     * are excluded, and 1 otherwise. Once columns exist, the first data column that is not
     * computed takes precedence.
     */
    private DataSourceSelection createPosition(){

        int columnIndex=isArrayValue()&&!getSettings().isIncludeHidden()?2:1;
        // Columns are still null while the constructor builds the first position
        if(columns!=null){
            columnIndex=columns.stream().filter(
                    c->c.getSortType().isDataColumn()&&!c.isComputed())
                    .findFirst().map(v->columns.indexOf(v)).orElse(columnIndex);
        }

        if(isArrayValue()){


            return new DataSourceSelection(Lists.newArrayList(0),columnIndex);
        }else{
            return new DataSourceSelection(Lists.newArrayList(0),columnIndex);
        }
    }


    public boolean isArrayValue(){
        return source instanceof ArrayField;
    }

    /**
     * True if this level or any ancestor has a source that is not a ContainerNode.
     */
    public boolean hasNonDocumentLevel(){
        DrillDownLevel current=this;
        while(current!=null){
            if(!(current.source instanceof ContainerNode)){
                return true;
            }
            current=current.getParent().orElse(null);
        }
        return false;
    }



    /**
     * Descends from a cell and a column. If the column has no field for that row, the level is
     * returned unchanged. Otherwise the levels between this level's source and the field are built
     * first through applyPath.
     */
    private static DrillDownLevel descendColumn(DrillDownLevel source,TableCell row,Column column){
        DocumentField current=column.getMatchingColumn(row).orElse(null);
        if(current==null){
            return source;
        }

        ViewLevelPath columnPath=column.getPath();

        DrillDownLevel current_col=source;

        Optional<ViewLevelPath> path=pathBetween(current_col.getSourceValue(),current);
        if(path.isPresent()){


            ViewLevelPath localPath=path.get();
            // For an array source the path is cut by one element, and otherwise by this level's
            // path length.
            if(current_col.isArrayValue()){
                localPath=ViewLevelPath.subPath(localPath,1);
            }else{
                localPath=ViewLevelPath.subPath(localPath,current_col.getPath().size());
            }
            current_col=applyPath(source,localPath);
        }


        // Array element rows are found again by index. Other rows are found by value when the
        // value picks exactly one row, and otherwise by the field object itself. The choice sets
        // what the replay action searches for later.
        if(row instanceof ArrayElementRow){
            ArrayElementRow elementRow=(ArrayElementRow) row;
            int index=elementRow.getIndex();
            return descendByIndex(current_col,index,columnPath);
        }else{
            Object a=current.visitDocument(new BsonUtils());
            AtomicInteger matchCount=new AtomicInteger();
            // The map step only counts cells whose BsonUtils value equals the field's value; the
            // collected set is not used, and null values never count.
            current_col.getMappedColumns().parallelStream().map(val->{
                Object b=val.getField().visitDocument(new BsonUtils());
                if(null==b||null==a){

                }else
                if(b.equals(a)){
                    matchCount.incrementAndGet();
                }

                return matchCount;
            }).collect(Collectors.toSet());
            // Descend by value only when it identifies exactly one row
            if(null==a||matchCount.intValue()!=1){
                return descendNode(current_col,current);
            }else{
                return descendByValue(current_col,a,columnPath);
            }
        }
    }

    /**
     * Finds the first mapped cell with an equal value, then the field for the path in that row.
     * The replay repeats the search by value, so a rebuilt level finds the row again even if the
     * order has changed.
     */
    private static DrillDownLevel descendByValue(DrillDownLevel source,Object value,ViewLevelPath path){
        Function<DrillDownLevel, DrillDownLevel> replay=l->descendByValue(l,value,path);
        DocumentField node=source.getMappedColumns().parallelStream()
                .filter(val->Objects.equals(val.getField().visitDocument(new BsonUtils()),value))
                .findFirst()
                .map(row->findNode(source,row,path))
                .orElse(null);
        return descendWith(source,node,replay);


    }

    /**
     * Works like descendByValue but matches array element rows by index; no match returns the
     * source level.
     */
    private static DrillDownLevel descendByIndex(DrillDownLevel source,int index,ViewLevelPath path){
        Function<DrillDownLevel, DrillDownLevel> replay=l->descendByIndex(l,index,path);
        DocumentField node=source.getMappedColumns().parallelStream()
                .filter(ArrayElementRow.class::isInstance)
                .map(ArrayElementRow.class::cast)
                .filter(row->Objects.equals(index,row.getIndex()))
                .findFirst()
                .map(row->findNode(source,row,path))
                .orElse(null);
        return descendWith(source,node,replay);
    }

    /**
     * Uses the first data column whose path has the same names as the given path and returns its
     * field in the row, or null.
     */
    private static DocumentField findNode(DrillDownLevel source,TableCell row,ViewLevelPath path){
        return source.getColumns().stream()
                .filter(column->{
                    if(column.getSortType().isDataColumn()){
                        return column.getPath().sameNames(path);
                    }else{
                        return false;
                    }
                })
                .findFirst()
                .flatMap(col->col.getMatchingColumn(row))
                .orElse(null);
    }

    /**
     * The replay reuses the same field object on the new parent.
     */
    private static DrillDownLevel descendNode(DrillDownLevel source,DocumentField node){
        Function<DrillDownLevel, DrillDownLevel> replay=l->descendNode(l,node);
        return descendWith(source,node,replay);
    }

    /**
     * Builds the child level for a field. A null field returns the source level, and so does a
     * field that is neither an array nor an object.
     */
    private static DrillDownLevel descendWith(DrillDownLevel source,final DocumentField current,Function<DrillDownLevel, DrillDownLevel> replay){
        if(current==null){
            return source;
        }
        DrillDownLevel current_col=source;
        // The label prefix is "{selected doc} " while every level up to the root is a document
        // container, and empty otherwise. Under an array level it becomes "{element name} " from
        // the first path element. For example, descending into a "tags" array from a collection
        // root gives "{selected doc} tags (array)".
        String prefix=current_col.hasNonDocumentLevel()?"":"{selected doc} ";
        Optional<ViewLevelPath> path=pathBetween(source.getSourceValue(),current);
        if(path.isPresent()){
            ViewLevelPath localPath=path.get();
            if(current_col.isArrayValue()){
                if(!localPath.isEmpty()){


                    prefix="{element "+localPath.getElement(0).getName()+"} ";
                }
            }
        }

        // An array field becomes an expanded level with one row per element; "element " is added
        // to the prefix when the array sits inside another array.
        if(current instanceof ArrayField){
            if(current.getParent() instanceof ArrayField){


                prefix=prefix+"element ";
            }
            ArrayField array=(ArrayField) current;
            DrillDownLevel elCol=new DrillDownLevel(
                    current_col.settings.withDefaultSort().withoutSelection(),
                    current,current_col,
                    buildColumns(array),
                    null,
                    FieldType.ARRAY,
                    prefix+current.getName()+" (array)",
                    true,
                    null,
                    replay
            );
            elCol.setPosition(elCol.createPosition());
            return elCol;
        }else if(current instanceof ObjectField){
            if(current.getParent() instanceof ArrayField){


                prefix=prefix+"element ";
            }

            // An object field becomes a level with the object as its single row.
            ImmutableList<TableCell> obj=ImmutableList.of(new TableCell(current));
            DrillDownLevel elCol=new DrillDownLevel(
                    current_col.settings.withDefaultSort().withoutSelection(),
                    current,current_col,
                    obj,
                    null,
                    FieldType.OBJECT,
                    prefix+current.getName(),
                    false,
                    null,
                    replay
            );
            elCol.setPosition(elCol.createPosition());
            return elCol;
        }

        return current_col;
    }

    /**
     * Builds the path from a source to a field out of the field's path nodes. The search runs from
     * the end, so the nearest occurrence of the source wins, and the path begins at the node after
     * it. The last node is not included.
     */
    private static Optional<ViewLevelPath> pathBetween(Object source,DocumentField current){
        List<DocumentField> nodes=current.getPathNodes();

        // Find the source among the field's ancestors; the path starts just below it
        int i=nodes.size()-1;
        for(;i>=0;i--){
            if(nodes.get(i)==source){
                i++;
                break;
            }
        }

        // When the source is not among the nodes, a container that neither is nor holds the
        // field's document gives no path; otherwise the path is built from the first node.
        if(i<0){


            if(source!=current.getDocument()&&source instanceof ContainerNode){
                if(!((ContainerNode) source).getDocuments().contains(current.getDocument())){
                    return Optional.empty();
                }
            }
            i=0;
        }

        ViewLevelPath path=ViewLevelPath.getRoot();
        while(i<nodes.size()-1){
            path=ViewLevelPath.childTyped(path,nodes.get(i).getName(),nodes.get(i).getType());
            i++;
        }
        return Optional.ofNullable(path);
    }

    /**
     * Root level over a container, with one row per document and default settings, labeled with
     * the container name.
     */
    public static DrillDownLevel forDocument(ContainerNode model){
        return new DrillDownLevel(new TableViewSettings(),model,null,ImmutableList.copyOf(model.getDocuments().stream().map(k->new TableCell(k)).collect(Collectors.toList())),null,FieldType.DOCUMENT,model.getName(),false,null,null);
    }
    /**
     * Builds a fresh root over the container. If a level is given, it repeats that level's
     * drill-down chain on the root, then copies that level's position and selected column.
     */
    public static DrillDownLevel forDocumentAt(ContainerNode model,DrillDownLevel root){
        DrillDownLevel column=forDocument(model);
        if(root!=null){
            column=column.replayChain(root);

            column.setPosition(root.getPosition());
            root.syncPosition(column);
        }
        return column;
    }

    /**
     * Repeats the chain from newRoot's top ancestor down to newRoot on this level. Each step
     * applies that level's replay action, if it has one, then rebuilds with that level's settings,
     * so sort, selection and stored position carry over.
     */
    private DrillDownLevel replayChain(DrillDownLevel newRoot){
        List<DrillDownLevel> baseChain=new ArrayList<>();
        DrillDownLevel current=newRoot;
        while(null!=current){
            baseChain.add(0,current);
            current=current.getParent().orElse(null);
        }

        DrillDownLevel source=this;

        for(DrillDownLevel node:baseChain){
            DrillDownLevel priorState=source;
            if(node.getReplayAction()!=null){
                source=node.getReplayAction().apply(source);
            }

            source=source.withSettings(node.settings);
            if(priorState==source){


                break;
            }
        }

        return source;
    }


    public static DrillDownLevel forSource(DocumentKind source){
        return forSourceAt(source,null);
    }
    /**
     * Root level over an array's elements, one row per element, with hidden columns included.
     */
    public static DrillDownLevel forArray(ArrayField ds){
        return new DrillDownLevel(new TableViewSettings().withIncludeHidden(true),
                ds,null,
                buildColumns(ds),null,
                FieldType.ARRAY,"Array",true,null,null);
    }
    /**
     * Shows the element template array of the source.
     */
    public static DrillDownLevel forSourceAt(DocumentKind ds,DrillDownLevel root){
        return DrillDownLevel.forArrayAt(ds.getElementTemplate(),root);
    }


    public static DrillDownLevel forArrayAt(ArrayField ds,DrillDownLevel root){
        DrillDownLevel column=DrillDownLevel.forArray(ds);
        if(root!=null){
            column=column.replayChain(root);
        }
        return column;
    }

    /**
     * Each element gets a row carrying its index, which descendByIndex matches later.
     */
    private static ImmutableList<TableCell> buildColumns(ArrayField ds){
        List<TableCell> elementColumns=new ArrayList<>();
        List<DocumentField> elements=ds.getElements();
        for(int i=0;i<elements.size();i++){
            elementColumns.add(new ArrayElementRow(elements.get(i),i));
        }

        return ImmutableList.copyOf(elementColumns);
    }

    /**
     * Wraps the fields in a new empty container so they can be shown as a document root.
     */
    public static DrillDownLevel fromCollection(Collection<DocumentField2> dist){
        ContainerNode model=ContainerNode.empty();
        dist.forEach(model::addDocument);
        return DrillDownLevel.forDocument(model);
    }

    public ViewLevelPath getPath(){
        return path;
    }

    /**
     * True if the level just below the root, on the way up from here, has the path element "_id".
     * For example, a root, then an "_id" level, then any deeper levels gives true.
     */
    public boolean isIdPath(){
        DrillDownLevel root=this;
        DrillDownLevel current=this;
        while(current!=null){
            root=current;
            current=current.getParent().orElse(null);
            if(root.getParent().isPresent()&&!root.getParent().get().getParent().isPresent()){

                if(root.getPathElement()!=null){
                    if(Objects.equals(root.getPathElement().getName(),"_id")){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the whole chain over the root's source data. A container root goes through
     * forDocumentAt, and any other root source is taken as an array. The new level gets this
     * level's selected column.
     */
    public DrillDownLevel expandToSource(){
        DrillDownLevel root=this.getRoot();
        DrillDownLevel newNode;
        if(root.getSourceValue() instanceof ContainerNode){
            newNode=forDocumentAt(((ContainerNode) root.getSourceValue()),this);
        }else{
            newNode=forArrayAt((ArrayField) root.getSourceValue(),this);
        }
        this.syncPosition(newNode);
        return newNode;
    }

    public TableViewSettings getSettings(){
        return settings;
    }
}
