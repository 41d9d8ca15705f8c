package P0;

import com.google.android.gms.tasks.TaskCompletionSource;

/** Stand-in name for Play services' TaskCompletionSource; b fails its task. */
public class e_2 extends TaskCompletionSource<Object> {
    public void b(Exception exception) {
        trySetException(exception);
    }
}
