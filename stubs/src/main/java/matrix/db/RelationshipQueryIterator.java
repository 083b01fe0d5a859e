// Stand-in for the PLM database client (matrix.db): the relationship rows of a query.
package matrix.db;

public class RelationshipQueryIterator extends SelectIterator<RelationshipWithSelect>
{
    RelationshipQueryIterator(java.util.List<RelationshipWithSelect> rows)
    {
        super(rows);
    }
}
