// Stand-in for the PLM database client (matrix.db): a relationship row of a query.
package matrix.db;

import java.util.Map;

import matrix.util.StringList;

public class RelationshipWithSelect extends WithSelect
{
    RelationshipWithSelect(Map<String, StringList> data)
    {
        super(data);
    }
}
