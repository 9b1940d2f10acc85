import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.exif.ExifDirectory;

import java.io.File;

/**
 * Reads a photo's EXIF DateTimeOriginal: dateandtime[0] is its date as yymmdd and dateandtime[1]
 * its time as hhmmss, so "2009:05:23 13:45:10" gives "090523" and "134510". dateandtime[0] stays
 * null when the photo has no such date.
 */
class Read_JPGEXIF
{
	String[] dateandtime=new String[2];
	Read_JPGEXIF(File photo)
	{
		try
		{
			Directory exif=JpegMetadataReader.readMetadata(photo).getDirectory(ExifDirectory.class);
			String s=exif.getString(ExifDirectory.TAG_DATETIME_ORIGINAL).trim();
			// "yyyy:MM:dd HH:mm:ss"
			dateandtime[1]=s.substring(11,13)+s.substring(14,16)+s.substring(17,19);
			dateandtime[0]=s.substring(2,4)+s.substring(5,7)+s.substring(8,10);
		}
		catch(Exception e)
		{
			dateandtime[0]=null;
		}
	}
}
