package J;

import androidx.core.provider.FontsContractCompat;

/** Stand-in name for AndroidX's font request callback. */
public class b_2 extends FontsContractCompat.FontRequestCallback {
}
