import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Reads the settings file GEINIT.cog: line i is slot i. A slot stays null when the file, or its
 * line, is missing or empty, and the program then keeps its default there.
 */
class ConfigIn_GE
{
	static final int slot_num=24;
	String[] result=new String[slot_num];
	ConfigIn_GE(File f)
	{
		try
		{
			BufferedReader buf=new BufferedReader(new InputStreamReader(new FileInputStream(f),"UTF-8"));
			String s;
			for(int i=0;i<slot_num&&(s=buf.readLine())!=null;i++)
			{
				if(s.length()>0)
					result[i]=s;
			}
			buf.close();
		}
		catch(Exception e){}
	}
	String[] getResult()
	{
		return result;
	}
}
