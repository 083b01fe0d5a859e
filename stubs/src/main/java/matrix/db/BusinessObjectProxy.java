// Stand-in for the PLM database client (matrix.db): a file of a business object, to be checked out.
package matrix.db;

public class BusinessObjectProxy
{
    private final String _oid;
    private final String _format;
    private final String _fileName;

    // the two flags are the checkout options, which the stand-in does not use
    public BusinessObjectProxy(String oid, String format, String fileName, boolean lock, boolean append)
    {
        _oid = oid;
        _format = format;
        _fileName = fileName;
    }

    public String getOID()
    {
        return _oid;
    }

    public String getFormat()
    {
        return _format;
    }

    public String getFileName()
    {
        return _fileName;
    }

    /** The store that holds that file, or null when the object has no such file. */
    public String getStore()
    {
        return Database.get().getFileStore(_oid, _format, _fileName);
    }
}
