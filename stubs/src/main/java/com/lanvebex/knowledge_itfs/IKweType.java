// Stand-in for the platform's type dictionary (com.lanvebex.knowledge_itfs): a type, with its ancestors.
package com.lanvebex.knowledge_itfs;

public interface IKweType
{
    /** True for the type itself and its ancestors, false for null. */
    boolean isaKindOf(IKweType type);
}
