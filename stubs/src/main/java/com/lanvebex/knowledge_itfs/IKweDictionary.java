// Stand-in for the platform's type dictionary (com.lanvebex.knowledge_itfs).
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;

public interface IKweDictionary
{
    /** The type of that name, or null for a type the dictionary does not know. */
    IKweType findType(Context context, String name);
}
