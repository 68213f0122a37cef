package common;

/**
 * Marks a Gson model that travels as the extra data of a request or response.
 */
public interface ExtraData {
}
