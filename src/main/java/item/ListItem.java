package item;

/**
 * Marks a model that is shown as one row of a list (a bank, a business entry ...).
 */
public interface ListItem {
}
