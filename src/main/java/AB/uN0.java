package AB;

public final class uN0 {
}
