// Stand-in for the PLM database client (matrix.db): a business object named by its physical id.
package matrix.db;

import matrix.util.MatrixException;

public class BusinessObject
{
    private final String _id;

    public BusinessObject(String id)
    {
        _id = id;
    }

    public boolean exists(Context context) throws MatrixException
    {
        return Database.get().exists(_id);
    }
}
