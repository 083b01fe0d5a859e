// Stand-in for the PLM database client (matrix.db): a query of relationships by physical id.
package matrix.db;

import matrix.util.MatrixException;

public class RelationshipQueryParams extends SelectParams<RelationshipQueryParams>
{
    public static RelationshipQueryParams getParams()
    {
        return new RelationshipQueryParams();
    }

    public RelationshipQueryIterator exec(Context context) throws MatrixException
    {
        return new RelationshipQueryIterator(select(true).stream().map(RelationshipWithSelect::new).toList());
    }
}
