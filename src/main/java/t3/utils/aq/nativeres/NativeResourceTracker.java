/*
 * Tracks native SWT resources allocated on a Display created with allocation tracking on, and
 * reports those missing from a baseline. snapshotBaseline records the tracked objects as known.
 * updateLeaks then keeps every other tracked object together with its allocation trace. refresh
 * logs a per-class summary and the hot spots, which are traces shared by two or more objects, as
 * indented call trees. Each list is replaced as a whole, and traces stay index-aligned with
 * objects. showDialog and closeDialog manage one monitor window.
 */
package t3.utils.aq.nativeres;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

public class NativeResourceTracker
{
    private       NativeResourceMonitor dialog;
    
    private final Display               display;
    /**
     * updateLeaks compares against these objects by identity, not by equals.
     */
    private       List                  baselineObjects;
    private       List                  traces;
    private       List                  objects;
    
    public NativeResourceTracker()
    {
        // Tracking must be requested before the Display is built; otherwise snapshotBaseline and
        // updateLeaks log an error and abort.
        DeviceData data = new DeviceData();
        data.tracking = true;
        this.display = new Display(data);
        
        // The baseline starts empty, so until snapshotBaseline runs the lists hold everything
        // tracked so far.
        captureInitialState();
    }
    
    public Display getDisplay()
    {
        return this.display;
    }
    
    public List getBaselineObjects()
    {
        return this.baselineObjects;
    }
    
    public List getTraces()
    {
        return this.traces;
    }
    
    public List getObjects()
    {
        return this.objects;
    }
    
    /**
     * Makes the currently tracked objects the baseline and empties the other two lists, so later
     * updates report only newer allocations. On null device data, or with tracking off, nothing
     * changes.
     */
    public void snapshotBaseline()
    {
        DeviceData deviceData = this.display.getDeviceData();

        if(deviceData == null)
        {
            Logger.error("Display device data is 'null'. Aborting.");
            return;
        }

        if(!deviceData.tracking)
        {
            Logger.error("Display device is not tracking allocations. Aborting.");
            return;
        }            
        
        this.baselineObjects = Arrays.asList(deviceData.objects);
        this.traces          = Collections.emptyList();
        this.objects         = Collections.emptyList();
    }
    
    /**
     * Captures the initial state of the resource leak detection.
     */
    public void captureInitialState()
    {
        // Reads the calling thread's display, which in the constructor is the one just created on
        // that thread.
        DeviceData deviceData = Display.getCurrent().getDeviceData();
        this.baselineObjects = Collections.emptyList();
        this.traces          = Arrays.asList(deviceData.errors);
        this.objects         = Arrays.asList(deviceData.objects);
    }
    
    public void updateLeaks()
    {
        if(this.display.isDisposed())
        {
            Logger.error("Display has been disposed. Aborting.");
            return;
        }
        
        DeviceData deviceData = this.display.getDeviceData();

        if(deviceData == null)
        {
            Logger.error("Display device data is 'null'. Aborting.");
            return;
        }

        if(!deviceData.tracking)
        {
            Logger.error("Display device is not tracking allocations. Aborting.");
            return;
        }            
        
        // Identity matters where equals compares values, as for colors: a new color with the same
        // RGB as a baseline color must still count as new.
        Set  known  = Collections.newSetFromMap(new IdentityHashMap<>());
        known.addAll(this.baselineObjects);
        
        List traces = new LinkedList();
        List objects = new LinkedList();
        
        Object[] allObjects = deviceData.objects;
        
        // Objects and errors share the index i, so the two arrays must be parallel. For example,
        // with five objects of which the first three are in the baseline, objects 3 and 4 and
        // errors 3 and 4 are kept.
        for(int i = 0; i < allObjects.length; i++)
        {
            Object object = allObjects[i];
            if(!known.contains(object))
            {
                objects.add(object);
                traces.add(deviceData.errors[i]);
            }
        }

        this.traces  = traces;
        this.objects = objects;
    }
    
    public void refresh()
    {
        updateLeaks();
        
        logSummary();
        logHotSpots();
    }
    
    public void logSummary()
    {
        if(this.objects.isEmpty())
            Logger.info("There are no addtional native SWT resource allocations.");
        else 
            Logger.warn("There are " + this.objects.size() + " additional native SWT resource allocations:\n" + summarizeClasses(this.objects));
    }

    public void logHotSpots()
    {
        // The iteration order of this map is unspecified, so hot-spot numbers can change between
        // runs.
        Map<String, List<Error>> uniqueTraces = groupByTrace(this.traces);
        int              spotCount    = 0;
        List<Throwable>  leaks        = new LinkedList<>();
        
        for(String trace : uniqueTraces.keySet())
        {
            List<Error> leaksForTrace = uniqueTraces.get(trace);
            
            if(leaksForTrace.size() < 2)
                continue;
            
            spotCount++;
            
            // Only hot-spot Errors feed the trees below, so allocations with a unique trace never
            // appear in them.
            leaks.addAll(leaksForTrace);
            Logger.error("Resource allocation hot spot (" + spotCount + ") leaked " + leaksForTrace.size() + " native SWT resources:\n" + trace);
        }
        
        if(!leaks.isEmpty())
        {
            CallNode tree;
            
            // stack traces list the allocation call first, so the root-first tree needs them reversed
            tree = buildTraceTree(leaks, true);
            Logger.error("Allocation traces, root first:\n" + formatTree(tree));
            
            // Without reversal, the first level under the root holds the innermost frames, with
            // their callers nested below them.
            tree = buildTraceTree(leaks, false);
            Logger.error("Allocation traces, allocation calls first:\n" + formatTree(tree));
        }
    }

    /**
     * Strips a leading "java.lang.Error" from the printed trace and trims it, so Errors with the
     * same frames give equal text that can serve as a grouping key.
     */
    public static String formatStackTrace(Error error)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream           ps   = new PrintStream(baos);
        String                txt;
        String                cls;
        
        error.printStackTrace(ps);
        cls = "java.lang.Error";
        txt = baos.toString();
        
        if(txt.startsWith(cls))
            txt = txt.substring(cls.length());
        
        return txt.trim();
    }
    
    public static String summarizeClasses(List objects)
    {
        // Produces one line per runtime class, sorted by canonical name. For example, three Color
        // objects and one Font give "org.eclipse.swt.graphics.Color: 3" followed by
        // "org.eclipse.swt.graphics.Font: 1"; empty input gives no lines.
        Map<Class, List> groups  = (Map<Class, List>)objects.stream().collect(Collectors.groupingBy((o) -> o.getClass()));
        List<Class>      classes = new ArrayList(groups.keySet());
        
        classes.sort(Comparator.comparing(Class::getCanonicalName));
        
        StringBuilder sb = new StringBuilder();

        for(Class cls : classes)
        {
            if(sb.length() > 0)
                sb.append("\n");
            
            sb.append(cls.getCanonicalName()).append(": ").append(groups.get(cls).size());
        }
        
        return sb.toString();
    }
    
    public static Map<String , List<Error>> groupByTrace(List objects)
    {
        // Listing the same Error instance twice would make toMap throw IllegalStateException for
        // the duplicate key.
        Map<Error , String>       traces  = (Map<Error , String>      )objects.stream().collect(Collectors.toMap(Function.identity(), NativeResourceTracker::formatStackTrace));
        Map<String,  List<Error>> results = (Map<String,  List<Error>>)objects.stream().collect(Collectors.groupingBy(traces::get));
        
        HashMap<String,  List<Error>> uniques = new HashMap<>(results);
        
        // Drops traces seen only once. For example, traces A, A, B yield a single entry mapping A
        // to its two Errors.
        return uniques.entrySet().
                       stream().
                       filter((e) -> e.getValue().size() > 1).
                       collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * The root count is the number of Errors, and every other node counts the traces that pass
     * through it; frames merge when equals holds. For example, root-first traces [main, run,
     * alloc] and [main, run, draw] give main(2), run(2), then alloc(1) and draw(1).
     */
    @SuppressWarnings("unchecked")
    public static CallNode buildTraceTree(List objects, boolean childrenFirst)
    {
        CallNode root = new CallNode(objects.size());
        
        for (Error e : (List<Error>)objects)
        {
            StackTraceElement[] frames = e.getStackTrace();
            List                list   = new ArrayList(Arrays.asList(frames));
            
            if(childrenFirst)
                Collections.reverse(list);
            
            CallNode current = root;
            
            for(Iterator i = list.iterator(); i.hasNext();)
            {
                StackTraceElement frame = (StackTraceElement)i.next();
                // A new child starts at 0 and is incremented at once, so each node gains exactly
                // one per trace through it; the LinkedHashMap keeps children in first-seen order.
                current = (CallNode)current.getChildren().computeIfAbsent(frame, (f) -> new CallNode(frame, 0));
                current.increment();
            }
        }
        
        return root;
    }
    
    public void showDialog(Shell shell, Set textToExpandAll)
    {
        // Only the first call creates the window and uses textToExpandAll; later calls just
        // activate the existing window.
        if(this.dialog == null)
        {
            this.dialog = new NativeResourceMonitor(shell, this, textToExpandAll);
            this.dialog.getShell().setVisible(true);
        }
        
        this.dialog.getShell().setActive();
    }
    
    public void closeDialog()
    {
        if(this.dialog != null)
        {
            Shell shell = this.dialog.getShell();
            
            if(!shell.isDisposed())
            {
                shell.close();
                shell.dispose();
            }
            
            // The reference is cleared even if the shell was already disposed, so the next
            // showDialog builds a fresh window.
            this.dialog = null;
        }
    }

    /**
     * Formats the given call tree.
     */
    private static String formatTree(CallNode root)
    {
        StringBuilder sb = new StringBuilder();
        // The shared set holds the depths that still need a vertical bar, and it changes
        // throughout the recursion.
        appendTree(root, sb, 0, new HashSet());

        return sb.toString();
    }
    
    /**
     * Appends the given call tree to the given text.
     */
    private static void appendTree(CallNode node, StringBuilder sb, int level, Set parentLevels)
    {
        // Writes one prefix column for each depth from 1 to level: "+- " at the node's own depth,
        // a bar where that depth still has siblings to come, and blanks otherwise.
        for(int i = 1; i <= level; i++)
        {
            if(i == level)
            {
                if(node != null)
                    sb.append("+- ");
            }
            else if(parentLevels.contains(i))
                sb.append("|  ");
            else
                sb.append("  ");
        }

        if(node == null)
        {
            sb.append("\n");
            return;
        }
        
        if(node.getFrame() != null)
            sb.append(node.getFrame().toString());

        sb.append(" (");
        sb.append(node.getCount());
        sb.append(")");
        sb.append("\n");

        int level2 = level + 1;

        // A leaf at a depth absent from parentLevels was its parent's last child, so a spacer line
        // closes the branch. For example, a root with leaves A and B prints " (2)", "+- A (1)",
        // "+- B (1)", then a blank line.
        if(node.getChildren().isEmpty())
        {
            if(!parentLevels.contains(level))
                appendTree(null, sb, level2, parentLevels);

            return;
        }

        List<CallNode>  children  = new ArrayList(node.getChildren().values());
        
        children.sort(Comparator.comparing((n) -> n.getFrame().toString()));

        for (Iterator<CallNode> it = children.iterator(); it.hasNext();)
        {
            CallNode child = it.next();

            // The depth is marked before each child and cleared before the last one, so the last
            // child's descendants draw no bar there.
            parentLevels.add(level2);

            if (!it.hasNext())
                parentLevels.remove(level2);

            appendTree(child, sb, level2, parentLevels);
        }
    }
}
