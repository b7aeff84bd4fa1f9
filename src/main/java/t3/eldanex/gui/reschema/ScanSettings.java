/*
 * Holds a scan mode and a document count, defaulting to QUICK with 200, and converts to and from a
 * map that stores scanMode by enum name and numDocsToScan as an integer.
 */
package t3.eldanex.gui.reschema;

import java.util.HashMap;
import java.util.Map;

public class ScanSettings {
    private ScanMode scanMode;
    private int numDocsToScan;

    public ScanSettings() {
        this.scanMode = ScanMode.QUICK;
        this.numDocsToScan = 200;
    }

    private ScanSettings(ScanMode scanMode, int numDocsToScan) {
        this.scanMode = scanMode;
        this.numDocsToScan = numDocsToScan;
    }

    public ScanMode getScanMode() {
        return scanMode;
    }

    public int getNumDocsToScan() {
        return numDocsToScan;
    }

    public void setScanMode(ScanMode scanMode) {
        this.scanMode = scanMode;
    }

    public void setNumDocsToScan(int numDocsToScan) {
        this.numDocsToScan = numDocsToScan;
    }

    public Map toMap() {
        final Map map = new HashMap();
        map.put("scanMode", scanMode.name());
        map.put("numDocsToScan", numDocsToScan);

        return map;
    }

    public static ScanSettings fromMap(Map map) {
        // valueOf throws on an unknown name, and on a missing key because the name is then null.
        // numDocsToScan must be stored as an Integer: a missing value fails when unboxing, and any
        // other number type fails the cast.
        final ScanMode scanMode = ScanMode.valueOf((String) map.get("scanMode"));
        final int numDocsToScan = (int) map.get("numDocsToScan");

        return new ScanSettings(scanMode, numDocsToScan);
    }
}
