import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * Shared by the file filters: accepts directories, so a chooser can navigate and a folder walk can
 * descend, and files whose name ends with the extension, ignoring case.
 */
class ExtensionCheck extends FileFilter implements java.io.FileFilter
{
	String extension;
	String description;
	ExtensionCheck(String extension,String description)
	{
		this.extension=extension;
		this.description=description;
	}
	public boolean accept(File f)
	{
		if(f.isDirectory())
			return true;
		return f.getName().toLowerCase(Locale.ENGLISH).endsWith(extension);
	}
	public String getDescription()
	{
		return description;
	}
}
