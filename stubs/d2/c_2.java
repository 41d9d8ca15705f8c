package d2;

/** Stand-in for Kotlin's int range; i is the empty range. */
public final class c_2 extends a_2 {
    public static final c_2 i = new c_2(1, 0, 1);

    public c_2(int first, int last, int step) {
        super(first, last, step);
    }
}
