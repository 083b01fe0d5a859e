// Stand-in for the PLM database client (matrix.db): a business object row of a query.
package matrix.db;

import java.util.Map;

import matrix.util.StringList;

public class BusinessObjectWithSelect extends WithSelect
{
    BusinessObjectWithSelect(Map<String, StringList> data)
    {
        super(data);
    }
}
