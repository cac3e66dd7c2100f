package AB;

public final class KN0 {
}
