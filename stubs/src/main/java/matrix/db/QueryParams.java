// Stand-in for the PLM database client (matrix.db): a query of business objects by physical id.
package matrix.db;

import matrix.util.MatrixException;

public class QueryParams extends SelectParams<QueryParams>
{
    public static QueryParams getParams()
    {
        return new QueryParams();
    }

    public QueryIterator exec(Context context) throws MatrixException
    {
        return new QueryIterator(select(false).stream().map(BusinessObjectWithSelect::new).toList());
    }
}
