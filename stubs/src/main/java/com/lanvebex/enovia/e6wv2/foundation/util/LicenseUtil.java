// Stand-in for the PLM platform's licence server. It always refuses: no licence can be reserved here.
package com.lanvebex.enovia.e6wv2.foundation.util;

import matrix.db.Context;
import matrix.util.MatrixException;

public final class LicenseUtil
{
    private LicenseUtil() {}

    public static void checkLicenseReserved(Context context, String product) throws MatrixException
    {
        throw new MatrixException("No licence of " + product + " can be reserved for " + context.getUser());
    }
}
