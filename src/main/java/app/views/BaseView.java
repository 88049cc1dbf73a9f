package app.views;

/**
 * The common base of the ui3 placeholders. Nothing in the code calls a member of it or tells
 * which library class it was: they use only its no-argument constructor.
 */
public class BaseView {
}
