// Stand-in for the platform's type dictionary (com.lanvebex.knowledge_itfs): an object of the database, wrapped.
package com.lanvebex.knowledge_itfs;

public interface IKweInstance
{
    String getPhysicalId();
}
