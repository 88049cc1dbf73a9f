/*
 * Lists the three page modes; it carries no fields or behavior.
 */
package app.ui;

public enum PageMode {
    HOME,
    WEB,
    SETTINGS,
}
