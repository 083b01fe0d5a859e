// Stand-in for the platform's type dictionary (com.lanvebex.knowledge_itfs): the types and their parents
// come from the plain list types.properties beside this class.
package com.lanvebex.knowledge_itfs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public final class KweInterfacesServices
{
    private record KweType(String name, KweType parent) implements IKweType
    {
        @Override
        public boolean isaKindOf(IKweType type)
        {
            return type != null && (type.equals(this) || (parent != null && parent.isaKindOf(type)));
        }
    }

    private static final Properties TYPES = new Properties();

    static {
        try (InputStream in = KweInterfacesServices.class.getResourceAsStream("types.properties")) {
            TYPES.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static KweType findType(String name)
    {
        String parent = TYPES.getProperty(name);
        if (parent == null) {
            return null;
        }
        return new KweType(name, parent.isEmpty() ? null : findType(parent));
    }

    public static IKweDictionary getKweDictionary()
    {
        return (context, name) -> name == null ? null : findType(name);
    }

    private KweInterfacesServices() {}
}
