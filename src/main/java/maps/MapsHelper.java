package maps;

import android.content.Context;

/**
 * Prepares the map library before any map is shown.
 */
public interface MapsHelper {

    void init(Context context);
}
