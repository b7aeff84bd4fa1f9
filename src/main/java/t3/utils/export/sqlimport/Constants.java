/*
 * Holds no members, and the private constructor prevents instances.
 */
package t3.utils.export.sqlimport;

class Constants {

    private Constants() {
    }

}
