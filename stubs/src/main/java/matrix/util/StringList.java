// Stand-in for the PLM database client (matrix.util): a list of strings, as ids, selects and their values.
package matrix.util;

public class StringList extends List<String>
{
    public static StringList create(String... values)
    {
        StringList list = new StringList();
        for (String value : values) {
            list.add(value);
        }
        return list;
    }
}
