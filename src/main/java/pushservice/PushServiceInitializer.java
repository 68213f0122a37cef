package pushservice;

/**
 * Starts the vendor push channel the server picked (tab 5 or 6). Vendor push services are not
 * rebuilt here (stand-in): creating it sets nothing up.
 */
public class PushServiceInitializer {
}
