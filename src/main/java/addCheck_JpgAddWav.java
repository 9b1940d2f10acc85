/*
 * File chooser filter that passes directories and files ending in .wav or .jpg in any letter case;
 * empty names are rejected.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

class addCheck_JpgAddWav extends FileFilter
{
	public boolean accept(File f)
	{
		String s=f.getName();
		int l=s.length();
		if(l<1)
			return false;
		// Directories pass so the user can browse into them.
		if(f.isDirectory())
			return true;
		//too short to carry a ".wav" or ".jpg" extension
		if(l<4)
			return false;
		else if(((s.charAt(l-1)=='v'||s.charAt(l-1)=='V')
			&&(s.charAt(l-2)=='a'||s.charAt(l-2)=='A')
			&&(s.charAt(l-3)=='w'||s.charAt(l-3)=='W')
			&&s.charAt(l-4)=='.'))
		{
			// Matched from the end of the name, e.g. "a.WaV" passes.
			return true;
		}
		else if(((s.charAt(l-1)=='g'||s.charAt(l-1)=='G')
			&&(s.charAt(l-2)=='p'||s.charAt(l-2)=='P')
			&&(s.charAt(l-3)=='j'||s.charAt(l-3)=='J')
			&&s.charAt(l-4)=='.'))
		{
			return true;
		}
		return false;
	}
	public String getDescription()
	{
		return "Jpg files & wav files";
	}
}
