package AB;

public final class ContentRepository {
}
