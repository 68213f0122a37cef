package alignment;

/**
 * Places a QR code's modules inside a larger bitmap.
 */
public final class QrAlignment {

    private QrAlignment() {
    }

    /**
     * The padding before the first module on one axis: the room left over once {@code modules}
     * modules of {@code moduleSize} pixels fill {@code size} pixels, divided by {@code parts}
     * (2 centres the code).
     */
    public static int align(int modules, int moduleSize, int size, int parts) {
        return (size - modules * moduleSize) / parts;
    }
}
