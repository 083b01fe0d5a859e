// Stand-in for the PLM database client (matrix.db): the attributes given to a new object or relationship.
package matrix.db;

import java.util.ArrayList;

public class AttributeList extends ArrayList<Attribute>
{
    public AttributeList()
    {
        super();
    }

    public AttributeList(int initialCapacity)
    {
        super(initialCapacity);
    }
}
