// Stand-in for the PLM database client (matrix.db): the signed-in user's session. Its user owns what is created.
package matrix.db;

public class Context implements AutoCloseable
{
    private final String _user;

    public Context(String user)
    {
        _user = user;
    }

    public String getUser()
    {
        return _user;
    }

    @Override
    public void close()
    {
        // the in-memory database holds no connection to release
    }
}
