/*
 * Lists the date-parsing hints a caller can choose, with NONE meaning no hint.
 */
package app.utils.export;

public enum DateParseHint {
    NONE, DATE_ISO, DATE_LOCALE, DATE_MDY, DATE_DMY, DATE_YMD, DATE_MYD,
    DATE_DYM, DATE_YDM
}
