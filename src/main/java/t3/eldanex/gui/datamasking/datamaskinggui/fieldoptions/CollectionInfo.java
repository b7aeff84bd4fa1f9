/*
 * Immutable value built through of that identifies a connection, optionally narrowed to a section
 * and then a field. On each call, the display methods resolve the uuid through the AppWindow
 * singleton's connection manager. They join the connection name, section and field with " > ",
 * stopping at the first null part. equals and hashCode cover the same three values, so instances
 * work as map keys and set members.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import java.util.Objects;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.Connection4;

    public class CollectionInfo {
        private final UUID uuid;
        private final String sectionName;
        private final String fieldName;

        public static CollectionInfo of(UUID uuid, String sectionName, String fieldName) {
            return new CollectionInfo(uuid, sectionName, fieldName);
        }

        private CollectionInfo(UUID uuid, String sectionName, String fieldName) {
            this.uuid = uuid;
            this.sectionName = sectionName;
            this.fieldName = fieldName;
        }

        public UUID getUuid() {
            return this.uuid;
        }

        public String getPrimaryName() {
            return this.sectionName;
        }

        public String getSecondaryName() {
            return this.fieldName;
        }

        /**
         * Example: connection "local", section "db", field "users" gives "local > db > users".
         * With a null section the field is ignored and only "local" is returned. An unknown uuid
         * gives an empty string, not null.
         */
        public String getDisplayName(){
            StringBuilder sb = new StringBuilder();
            AppWindow app = AppWindow.getInstance();
            Connection4 connection = app.getConnectionManager().getConnectionManager().findConnection2(uuid);
            if(connection != null) {
                sb.append(connection.getName());
                String separator = " > ";
                if(sectionName == null) {
                    return sb.toString();

                } else {
                    sb.append(separator).append(sectionName);

                    if(fieldName == null) {
                        return sb.toString();
                    } else {
                        sb.append(separator).append(fieldName);
                        return sb.toString();
                    }
                }
            }
            return "";
        }

        /**
         * Same path as getDisplayName, but the section and field parts are styled through
         * Connection2. Returns an empty StyledString for an unknown uuid.
         */
        public StyledString getStyledDisplayName() {
            // Mirrors getDisplayName branch for branch; only the connection name is appended
            // without a styler.
            StyledString sb = new StyledString();
            AppWindow app = AppWindow.getInstance();
            Connection4 connection = app.getConnectionManager().getConnectionManager().findConnection2(uuid);
            if(connection != null) {
                sb.append(connection.getName());
                String separator = " > ";
                if(sectionName == null) {
                    return sb;

                } else {
                    sb.append(separator).append(Connection2.styledValue(connection, sectionName));

                    if(fieldName == null) {
                        return sb;
                    } else {
                        sb.append(separator).append(Connection2.styledLookup(connection, sectionName, fieldName));
                        return sb;
                    }
                }
            }
            return new StyledString("");

        }


        @Override
        public boolean equals(Object other){
            if (!(other instanceof CollectionInfo)) {
                return false;
            }
            CollectionInfo that = (CollectionInfo) other;
            // The uuid is compared with equals on this side, so it must be non-null here. Section
            // and field may be null, and a null matches only another null.
            return this.uuid.equals(that.uuid) && Objects.equals(this.sectionName, that.sectionName)
                    && Objects.equals(this.fieldName, that.fieldName);
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares, so equal instances always hash
            // alike.
            return Objects.hash(this.uuid, this.sectionName, this.fieldName);
        }

    }
