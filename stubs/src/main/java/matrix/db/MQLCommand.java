// Stand-in for the PLM database client (matrix.db): the MQL command line. It answers the one command the
// project sends, the value of a program's property, from the programs in programs.properties.
package matrix.db;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.util.MatrixException;

public class MQLCommand
{
    private static final String PRINT_PROGRAM_PROPERTY = "print program $1 select $2 dump $3";
    private static final Pattern PROPERTY_VALUE = Pattern.compile("property\\[(.+)\\]\\.value");
    private static final Properties PROGRAMS = new Properties();

    static {
        try (InputStream in = MQLCommand.class.getResourceAsStream("programs.properties")) {
            PROGRAMS.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String exec(Context context, String command, String[] args) throws MatrixException
    {
        Matcher property = PROPERTY_VALUE.matcher(args.length == 3 ? args[1] : "");
        if (!PRINT_PROGRAM_PROPERTY.equals(command) || !property.matches()) {
            throw new MatrixException("Command not supported: " + command);
        }
        String value = PROGRAMS.getProperty(args[0] + "/" + property.group(1));
        if (value == null) {
            throw new MatrixException("Program '" + args[0] + "' has no property '" + property.group(1) + "'");
        }
        return value;
    }
}
