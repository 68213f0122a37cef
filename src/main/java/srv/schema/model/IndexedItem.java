package srv.schema.model;

/** An item the server keeps in order: its place among its siblings. */
public interface IndexedItem {

    int getIndex();
}
