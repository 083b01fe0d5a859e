// Stand-in for the PLM database client (matrix.db): the rows that a query answers.
package matrix.db;

import java.util.Iterator;

public abstract class SelectIterator<T> implements Iterable<T>, AutoCloseable
{
    private final java.util.List<T> _rows;

    SelectIterator(java.util.List<T> rows)
    {
        _rows = rows;
    }

    @Override
    public Iterator<T> iterator()
    {
        return _rows.iterator();
    }

    @Override
    public void close()
    {
        // the rows are read at once: there is no cursor to release
    }
}
