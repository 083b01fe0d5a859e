// Stand-in for the PLM database client (matrix.db): the business object rows of a query.
package matrix.db;

public class QueryIterator extends SelectIterator<BusinessObjectWithSelect>
{
    QueryIterator(java.util.List<BusinessObjectWithSelect> rows)
    {
        super(rows);
    }
}
