package P0;

import com.google.android.gms.tasks.Task;

/** Stand-in name for Play services' Task. */
public abstract class k_2<T> extends Task<T> {
}
