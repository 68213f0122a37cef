package maps;

/**
 * Gives the screens their map views; one implementation per map library.
 */
public interface MapsProvider {
}
