package AB;

public final class Results {

    private Results() {
    }

    public static Object failure(Throwable exception) {
        NullChecks.checkParameterNotNull(exception, "exception");
        return new ResultFailure(exception);
    }
}
