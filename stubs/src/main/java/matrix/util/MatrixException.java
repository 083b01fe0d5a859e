// Stand-in for the PLM database client (matrix.util): the error that every database call may throw.
package matrix.util;

public class MatrixException extends Exception
{
    public MatrixException(String message)
    {
        super(message);
    }
}
