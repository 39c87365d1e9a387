/*
 * Accepts a file when its name ends with the given suffix, compared case-sensitively; the
 * directory is ignored.
 */
import java.io.File;
import java.io.FilenameFilter;

class ExtensionFilter
    implements FilenameFilter
{

    String extension;

    ExtensionFilter(String s)
    {
        extension = new String(s);
    }

    public boolean accept(File file, String s)
    {
        if(s.endsWith(extension))
            return true;
        else
            return false;
    }
}
