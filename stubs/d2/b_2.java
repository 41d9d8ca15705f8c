package d2;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Stand-in for Kotlin's progression iterator: f step, g last, h has next, i next. */
public final class b_2 implements Iterator<Integer> {
    public final int f;
    public final int g;
    public boolean h;
    public int i;

    public b_2(int first, int last, int step) {
        this.f = step;
        this.g = last;
        this.h = step > 0 ? first <= last : first >= last;
        this.i = h ? first : last;
    }

    @Override
    public boolean hasNext() {
        return h;
    }

    @Override
    public Integer next() {
        int value = i;
        if (value == g) {
            if (!h) {
                throw new NoSuchElementException();
            }
            h = false;
        } else {
            i += f;
        }
        return value;
    }
}
