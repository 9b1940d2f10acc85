import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.common.RationalNumber;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.apache.commons.imaging.formats.tiff.constants.GpsTagConstants;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputDirectory;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;

/**
 * Writes dst, a copy of the JPEG src carrying the GPS tags of one track row and all of src's
 * other EXIF. The row's values are taken as the table holds them: "22.503052N", "113.936188E"
 * and the altitude in metres.
 */
class SetGpsInfo implements Runnable
{
	String src,dst,latitude,longitude,height;
	private boolean successOver=false;
	void setInfo(String src,String dst,String latitude,String longitude,String height)
	{
		this.src=src;
		this.dst=dst;
		this.latitude=latitude;
		this.longitude=longitude;
		this.height=height;
		successOver=false;
	}
	boolean isSuccessOver()
	{
		return successOver;
	}
	/**
	 * "22.503052N" gives 22.503052; the letter S or W makes it negative.
	 */
	double toDegrees(String s)
	{
		char head=Character.toUpperCase(s.charAt(s.length()-1));
		double d=Double.parseDouble(s.substring(0,s.length()-1));
		if(head=='S'||head=='W')
			return -d;
		return d;
	}
	public void run()
	{
		successOver=false;
		File srcFile=new File(src);
		try
		{
			TiffOutputSet outputSet=null;
			Object metadata=Imaging.getMetadata(srcFile);
			if(metadata instanceof JpegImageMetadata)
			{
				TiffImageMetadata exif=((JpegImageMetadata)metadata).getExif();
				if(exif!=null)
					outputSet=exif.getOutputSet();
			}
			if(outputSet==null)
				outputSet=new TiffOutputSet();
			outputSet.setGpsInDegrees(toDegrees(longitude),toDegrees(latitude));
			double h=Double.parseDouble(height);
			TiffOutputDirectory gps=outputSet.getOrCreateGpsDirectory();
			gps.removeField(GpsTagConstants.GPS_TAG_GPS_ALTITUDE_REF);
			gps.add(GpsTagConstants.GPS_TAG_GPS_ALTITUDE_REF,(byte)(h<0?1:0));
			gps.removeField(GpsTagConstants.GPS_TAG_GPS_ALTITUDE);
			gps.add(GpsTagConstants.GPS_TAG_GPS_ALTITUDE,RationalNumber.valueOf(Math.abs(h)));
			OutputStream os=new BufferedOutputStream(new FileOutputStream(dst));
			try
			{
				new ExifRewriter().updateExifMetadataLossless(srcFile,os,outputSet);
			}
			finally
			{
				os.close();
			}
			successOver=true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			new File(dst).delete();
		}
	}
}
