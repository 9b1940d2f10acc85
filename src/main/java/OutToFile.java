/*
 * Writes the three device settings as one line of ASCII digits, e.g. mode 1, speed 97 and timer 30
 * give "1,097,030,", then a notes block repeating each value with its label. On the first line a
 * value out of range (mode 0 to 1, speed 1 to 300, timer 1 to 100) is written as zeros. Lines end
 * with the platform line separator. The constructor does all the work and throws on any failure.
 */
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

class OutToFile
{
	OutToFile(File f,int one,int two,int three)throws Exception
	{
		File file=f;
		DataOutputStream buf_w;
		try
		{
			buf_w=new DataOutputStream(new FileOutputStream(file));
		}
		catch(Exception ee)
		{
			// If the file cannot be opened, nothing is written and the caller gets the error.
			throw ee;
		}
		try
		{
			int out=0;
			int comma=',';
			// 0x30 is the ASCII code of '0', so adding a digit 0 to 9 gives its character.
			int ascii0=0x30;
			
			byte[] newLine=System.getProperty("line.separator").getBytes();
			
			if(one<0||one>1)
				out=ascii0;
			else
				out=ascii0+one;
			buf_w.write(out);
			out=comma;
			buf_w.write(out);
			buf_w.flush();
			
			//three digits each
			if(two<=0||two>300)
			{
				out=ascii0;
				buf_w.write(out);
				out=ascii0;
				buf_w.write(out);
				out=ascii0;
				buf_w.write(out);				
			}
			else
			{
				// Three digits with leading zeros: 97 is written as '0', '9', '7'.
				out=ascii0+two/100;
				buf_w.write(out);
				out=ascii0+two%100/10;
				buf_w.write(out);
				out=ascii0+two%10;
				buf_w.write(out);
			}
			out=comma;
			buf_w.write(out);
			buf_w.flush();
			
			if(three<=0||three>100)
			{
				out=ascii0;
				buf_w.write(out);
				out=ascii0;
				buf_w.write(out);
				out=ascii0;
				buf_w.write(out);
			}
			else
			{
				out=ascii0+three/100;
				buf_w.write(out);
				out=ascii0+three%100/10;
				buf_w.write(out);
				out=ascii0+three%10;
				buf_w.write(out);
			}
			out=comma;
			buf_w.write(out);
			buf_w.flush();
			
			buf_w.write(newLine,0,newLine.length);
			
			String s="notes:";
			byte[] sByte=s.getBytes();
			buf_w.write(sByte,0,sByte.length);
			buf_w.write(newLine,0,newLine.length);
			
			if(one==1)
				s="1 Professional mode";
			else
				s="0 Standard mode";
			sByte=s.getBytes();
			buf_w.write(sByte,0,sByte.length);
			buf_w.write(newLine,0,newLine.length);
			
			// The notes lines skip the range checks and print the digits of the value as given.
			s=String.valueOf(two/100)+String.valueOf(two%100/10)+String.valueOf(two%10)+" Over-speed tag ";
			sByte=s.getBytes();
			buf_w.write(sByte,0,sByte.length);
			buf_w.write(newLine,0,newLine.length);
			
			s=String.valueOf(three/100)+String.valueOf(three%100/10)+String.valueOf(three%10)+" Spy mode timer";
			sByte=s.getBytes();
			buf_w.write(sByte,0,sByte.length);
			buf_w.write(newLine,0,newLine.length);
			
			
			buf_w.flush();
			buf_w.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// A write that fails midway is closed and leaves no partial file, and the caller gets
			// the error.
			buf_w.close();
			file.delete();
			throw e;
		}
		
		
	}
}
