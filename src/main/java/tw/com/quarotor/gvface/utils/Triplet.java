package tw.com.quarotor.gvface.utils;

/**
 * Three values carried together, like android.util.Pair with a third one. first and third are read
 * directly as fields; all three through the getters.
 */
public class Triplet<A, B, C> {
    public final A first;
    private final B second;
    public final C third;

    public Triplet(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    public C getThird() {
        return third;
    }
}
