// Stand-in for the PLM database client (matrix.db): an attribute and its value.
package matrix.db;

public class Attribute
{
    private final AttributeType _type;
    private final String _value;

    public Attribute(AttributeType type, String value)
    {
        _type = type;
        _value = value;
    }

    public String getName()
    {
        return _type.getName();
    }

    public String getValue()
    {
        return _value;
    }
}
