package knock;

/**
 * The knock-knock match screen's session model, bound to activity_match.
 */
public class KnockSession {
}
