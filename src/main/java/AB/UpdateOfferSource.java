package AB;

/** Where an update offer is read from. */
public enum UpdateOfferSource {
    REMOTE_CONFIG
}
