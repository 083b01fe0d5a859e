// Stand-in for the PLM database client (matrix.util): the list type its selects answer with.
package matrix.util;

import java.util.ArrayList;

public class List<E> extends ArrayList<E>
{
}
