// Stand-in for the PLM database client (matrix.db): the ids and selects of a query.
package matrix.db;

import java.util.Map;

import matrix.util.StringList;

public abstract class SelectParams<P extends SelectParams<P>>
{
    private StringList _ids = new StringList();
    private StringList _selects = new StringList();

    @SuppressWarnings("unchecked")
    public P setIds(StringList ids)
    {
        _ids = ids;
        return (P) this;
    }

    @SuppressWarnings("unchecked")
    public P setSelectStatements(StringList selects)
    {
        _selects = selects;
        return (P) this;
    }

    java.util.List<Map<String, StringList>> select(boolean relationships)
    {
        return Database.get().select(_ids, _selects, relationships);
    }
}
