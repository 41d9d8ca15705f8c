package t0;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

/** Stand-in name for Play services' ApiException. */
public class d_2 extends ApiException {
    public d_2(Status status) {
        super(status);
    }
}
