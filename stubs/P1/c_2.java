package P1;

import java.util.ArrayList;

/** Stand-in for Kotlin's list builder: g size, h read-only, i the empty list. */
public final class c_2 extends ArrayList<Object> {
    public static final c_2 i = new c_2(0);
    public int g;
    public boolean h;

    static {
        i.h = true;
    }

    public c_2(int capacity) {
        super(capacity);
    }

    /** Throws once the list is read-only. */
    public void k() {
        if (h) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public boolean add(Object element) {
        k();
        g++;
        return super.add(element);
    }
}
