// Stand-in for the PLM database client (matrix.db): the name of an attribute.
package matrix.db;

public class AttributeType
{
    private final String _name;

    public AttributeType(String name)
    {
        _name = name;
    }

    public String getName()
    {
        return _name;
    }
}
