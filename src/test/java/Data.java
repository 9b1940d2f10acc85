/*
 * Builds the input files the tests feed to the window: CSV tracks in the device's fifteen-column
 * layout, small JPEGs with or without an EXIF capture time, and plain text files. It also reads
 * results back, as whole text files, as entry names or single entries of a KMZ archive, and as a
 * count of a substring. Every file is written and read as UTF-8 in the folder the caller passes,
 * so each test keeps its fixtures in its own temporary folder.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;

/** Track files, photos and voice files made for the tests. */
class Data
{
	/**
	 * Track rows fill these fifteen columns in this order, so INDEX comes first and VOX last.
	 */
	static final String HEAD="INDEX,TAG,DATE,TIME,LATITUDE N/S,LONGITUDE E/W,HEIGHT,SPEED,HEADING,FIX MODE,VALID,PDOP,HDOP,VDOP,VOX";

	static File file(File dir,String name,String... lines)throws Exception
	{
		File f=new File(dir,name);
		// Lines are joined with "\n" and one more is appended, so the file ends with a newline; no
		// lines at all gives a file holding a single newline.
		Files.write(f.toPath(),(String.join("\n",lines)+"\n").getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/**
	 * n rows 5 s apart from yymmdd hhmmss (UTC), heading north 50 m a row, row i at 30+i km/h and
	 * altitude 48+i. A mark "6:V:VOX00003" tags row 6 V with that voice number, "3:C" tags row 3 C.
	 */
	static File track(File dir,String name,String start,int n,String... marks)throws Exception
	{
		DateTimeFormatter in=DateTimeFormatter.ofPattern("yyMMddHHmmss");
		LocalDateTime t=LocalDateTime.parse(start,in);
		List<String> lines=new ArrayList<String>();
		lines.add(HEAD);
		for(int i=0;i<n;i++)
		{
			String tag="T",vox="";
			// Rows are counted from 0, so "3:C" tags the fourth row, whose INDEX column reads 4.
			// When two marks name the same row the later one wins, and a mark with no third part
			// leaves VOX empty.
			for(String m:marks)
			{
				String[] p=m.split(":");
				if(Integer.parseInt(p[0])==i)
				{
					tag=p[1];
					vox=p.length>2?p[2]:"";
				}
			}
			// Start "090523054500" with i=6 gives 05:45:30, i.e. "090523054530", which is split
			// into the date "090523" and the time "054530".
			String when=t.plusSeconds(5*i).format(in);
			// Locale.ROOT keeps a dot as the decimal mark. Latitude grows 0.00045 degrees a row,
			// so i=4 writes 22.501800N; the next two numbers are the altitude 48+i, then the speed
			// 30+i.
			lines.add(String.format(java.util.Locale.ROOT,"%d,%s,%s,%s,%.6fN,113.900000E,%d,%d,0,3D,SPS,1.2,0.9,0.8,%s",
				i+1,tag,when.substring(0,6),when.substring(6),22.5+0.00045*i,48+i,30+i,vox));
		}
		return file(dir,name,lines.toArray(new String[0]));
	}

	/** A small JPEG whose EXIF DateTimeOriginal is "yyyy:MM:dd HH:mm:ss", or no EXIF for null. */
	static File photo(File dir,String name,String dateTimeOriginal)throws Exception
	{
		ByteArrayOutputStream jpg=new ByteArrayOutputStream();
		// A black 64x48 image encoded by ImageIO; its bytes are written as they are, or passed
		// through ExifRewriter to add the capture time.
		ImageIO.write(new BufferedImage(64,48,BufferedImage.TYPE_INT_RGB),"jpg",jpg);
		File f=new File(dir,name);
		OutputStream out=new FileOutputStream(f);
		if(dateTimeOriginal==null)
			out.write(jpg.toByteArray());
		else
		{
			TiffOutputSet exif=new TiffOutputSet();
			exif.getOrCreateExifDirectory().add(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL,dateTimeOriginal);
			new ExifRewriter().updateExifMetadataLossless(jpg.toByteArray(),out,exif);
		}
		out.close();
		return f;
	}

	static String text(File f)throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()),StandardCharsets.UTF_8);
	}

	/** The archive's entry names. */
	static List<String> entries(File kmz)throws Exception
	{
		List<String> names=new ArrayList<String>();
		ZipFile z=new ZipFile(kmz);
		for(ZipEntry e:java.util.Collections.list(z.entries()))
			names.add(e.getName());
		z.close();
		return names;
	}

	static String entry(File kmz,String name)throws Exception
	{
		ZipFile z=new ZipFile(kmz);
		// The buffer takes the entry's recorded uncompressed size and readFully fills it
		// completely before the bytes are decoded.
		byte[] b=new byte[(int)z.getEntry(name).getSize()];
		new java.io.DataInputStream(z.getInputStream(z.getEntry(name))).readFully(b);
		z.close();
		return new String(b,StandardCharsets.UTF_8);
	}

	static int count(String s,String part)
	{
		// Pattern.quote makes part match literally, and the limit -1 keeps trailing empty pieces,
		// so pieces minus one is the number of occurrences. For example "a#b#" split on "#" gives
		// three pieces, so the count is 2.
		return s.split(java.util.regex.Pattern.quote(part),-1).length-1;
	}
}
