package decode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * The zxing hints every QR scan of the app uses: QR codes only, UTF-8 text, the harder search.
 */
public final class QrDecodeConfig {

    public static final QrDecodeConfig instance = new QrDecodeConfig();

    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    private QrDecodeConfig() {
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    public Map<DecodeHintType, Object> getHints() {
        return hints;
    }
}
