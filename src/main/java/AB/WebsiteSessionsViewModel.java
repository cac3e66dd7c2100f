package AB;

/** The website sessions screen's state: its saved state and the session it loaded. */
public final class WebsiteSessionsViewModel {
    public final Yq1 savedState = new Yq1();
    public String session;

    /** Keeps session as the screen's state; no line shows more. */
    public void loadSession(String session) {
        this.session = session;
    }
}
