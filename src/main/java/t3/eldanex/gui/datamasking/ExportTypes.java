/*
 * Checks an object's exact runtime class against one shared ExportTypeSet, so subclasses of the
 * listed sources do not match and a null argument throws at getClass.
 */
package t3.eldanex.gui.datamasking;

import java.util.Set;

    public class ExportTypes {

        private static final Set EXPORT_TYPES = new ExportTypeSet();

        public static boolean isExportType(Object object) {
            Class<?> type = object.getClass();
            return EXPORT_TYPES.contains(type);
        }

        private ExportTypes(){
            //not used
        }
    }
