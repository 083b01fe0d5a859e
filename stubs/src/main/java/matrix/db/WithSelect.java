// Stand-in for the PLM database client (matrix.db): one row of a query, its select keys and their values.
package matrix.db;

import java.util.Map;

import matrix.util.StringList;

public abstract class WithSelect
{
    private final Map<String, StringList> _data;

    WithSelect(Map<String, StringList> data)
    {
        _data = data;
    }

    public StringList getSelectKeys()
    {
        StringList keys = new StringList();
        keys.addAll(_data.keySet());
        return keys;
    }

    public String getSelectData(String key)
    {
        StringList values = _data.get(key);
        return values == null ? null : values.get(0);
    }

    public StringList getSelectDataList(String key)
    {
        StringList values = new StringList();
        if (_data.containsKey(key)) {
            values.addAll(_data.get(key));
        }
        return values;
    }
}
