import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * Writes the settings file GEINIT.cog, one slot a line, in the order ConfigIn_GE reads them back.
 * A null slot keeps what the file already holds there.
 */
class ConfigOut_GE
{
	ConfigOut_GE(File f,String[] outCon)
	{
		String[] old=new ConfigIn_GE(f).getResult();
		try
		{
			BufferedWriter buf_w=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f),"UTF-8"));
			for(int i=0;i<outCon.length;i++)
			{
				String s=outCon[i];
				if(s==null&&i<old.length)
					s=old[i];
				if(s==null)
					s="";
				buf_w.write(s);
				buf_w.newLine();
			}
			buf_w.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Writes the values into the slots that Windows reads them from, 0 to 13 and 20; the other
	 * slots keep what the file holds.
	 */
	ConfigOut_GE(File f,int highSpeedMode,String ct,String cs,String pt,String sc,String pathw,int colorIndex,
		String filePathDefault,int timeZoneIndex,String DirectoriePathDefault,int heightOutMode,
		long photoOffer_buf,int cutOut_Mode,int imageOutSize_Mode,int timeZoneIndexMin)
	{
		this(f,new String[]{String.valueOf(highSpeedMode),ct,cs,pt,sc,pathw,String.valueOf(colorIndex),
			filePathDefault,String.valueOf(timeZoneIndex),DirectoriePathDefault,String.valueOf(heightOutMode),
			String.valueOf(photoOffer_buf),String.valueOf(cutOut_Mode),String.valueOf(imageOutSize_Mode),
			null,null,null,null,null,null,String.valueOf(timeZoneIndexMin),null,null,null});
	}
}
