/*
 * Writes a GPS track table, one String row per point, as a zipped KML document, or instead as NMEA
 * RMC sentences or a GPX track. The setters store filters, limits, colours and switches in fields
 * that MakeKMZ reads. MakeKMZ walks the rows once to write placemarks, calling unitePoint to fold
 * runs of nearby rows into one placemark and imageEntryOut to embed photos. It then walks them
 * again to draw the path line through every row not marked as left out. The first constructor
 * opens the archive that MakeKMZ writes into; outRmc and outGPX close that archive and open their
 * own text writer. MakeKMZ changes the caller's table in place: it retags voice rows, marks
 * left-out rows in column 0 and finally renumbers column 0.
 */
import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifDirectory;

import java.awt.Component;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;


class Write_kmz {
	/**
	 * Logical column numbers. Most code maps them through index to the real column, where -1 means
	 * the column is absent. outRmc, outGPX and the final renumbering in MakeKMZ use them directly
	 * as column numbers.
	 */
	static final int IN_INDEX = 0;
	static final int IN_TAG = 1;
	static final int IN_DATE = 2;
	static final int IN_TIME = 3;
	static final int IN_LATITUDE = 4;
	static final int IN_LONGITUDE = 5;
	static final int IN_HEIGHT = 6;
	static final int IN_SPEED = 7;
	static final int IN_HEADING = 8;
	static final int IN_Fix = 9;
	static final int IN_VALID = 10;
	static final int IN_PDOP = 11;
	static final int IN_HDOP = 12;
	static final int IN_VDOP = 13;
	static final int IN_VOX = 14;
	static final int IN_IMAGE = 15;
	static final int line_num = 16;

	/**
	 * The archive opened by the first constructor. It stays null after the second constructor,
	 * which is why outRmc and outGPX close it inside a try that ignores failure.
	 */
	ZipOutputStream buf_w;
	/**
	 * Only its length is used: rows shorter than it are left out of both the placemarks and the
	 * path line.
	 */
	String[] file_head;
	/**
	 * The caller's table, changed in place by MakeKMZ.
	 */
	String pointTable[][];
	File file;
	/**
	 * Minimum distance in km from the last written placemark that a row needs in order to be kept;
	 * 0 keeps all.
	 */
	double distance_cut = 0.0;
	double pathwidth = 1.0;
	/**
	 * Maps each IN_* constant to a real column of pointTable, with -1 for a missing column.
	 */
	int[] index;
	/**
	 * KML color text, in the aabbggrr order that KML uses; the default is opaque black.
	 */
	String setcolor = "ff000000";
	String pathname = "";
	String pathdescription = "";
	/**
	 * Whether T, C and V rows and photo rows get placemarks. scheck also lets fast T rows through
	 * when tcheck is off, and picks the SPEED style for them.
	 */
	boolean tcheck = true;
	boolean ccheck = true;
	boolean vcheck = true;
	boolean pcheck = true;
	boolean scheck = true;
	/**
	 * Threshold compared with the speed column after parsing it as an integer.
	 */
	int speedcheck = 120;
	/**
	 * Minimum time in milliseconds between written placemarks; 0 disables the time test.
	 */
	int cut_time = 0;
	double earth;
	/**
	 * true once the constructor has finished; otherwise createErr holds the exception text.
	 */
	boolean isCreate = false;
	String createErr;
	/**
	 * Name of the KML entry inside the archive.
	 */
	String kmlZipEntryName;
	boolean isheight = false;
	/**
	 * imageOutModal true embeds photos in the archive and links them relatively; sizeMode 1 halves
	 * the displayed size.
	 */
	boolean imageOutModal = false;
	int imageOutSizeMode = 1;

	/**
	 * When set, MakeKMZ writes every row it can read: no altitude mode, no distance or time cut
	 * and no merging.
	 */
	private boolean isOverSpeed;

	Write_kmz(String[] head, String v[][], File f, int[] file_index) {
		file_head = head;
		pointTable = v;
		file = f;
		index = file_index;
		isOverSpeed = false;
		try {
			// Opening the stream here creates or truncates the output file at once, before MakeKMZ
			// runs.
			buf_w = new ZipOutputStream(new FileOutputStream(file));
			StringBuffer s = new StringBuffer(file.getName());
			// The last character of the file name becomes l, so track.kmz names the inner entry
			// track.kml.
			s.setCharAt(s.length() - 1, 'l');
			kmlZipEntryName = s.toString();
			isCreate = true;
		} catch (Exception e) {
			isCreate = false;
			createErr = e.toString();
		}
	}

	/**
	 * Keeps the table but opens no archive, for outRmc and outGPX; buf_w stays null.
	 */
	Write_kmz(String[] head, String v[][], File f, int[] file_index,
			boolean isRmc) {
		file_head = head;
		pointTable = v;
		file = f;
		index = file_index;
		isOverSpeed = false;
		try {
			// Its only effect is to throw when file is null, which leaves isCreate false.
			StringBuffer s = new StringBuffer(file.getName());
			isCreate = true;
		} catch (Exception e) {
			isCreate = false;
			createErr = e.toString();
		}
	}

	/**
	 * Only 1 turns on absolute altitude and the 2D-fix filter; every other value turns it off.
	 */
	void setHeightOut(int mode) {
		isheight = false;
		if (mode == 0)
			isheight = false;
		if (mode == 1)
			isheight = true;
	}

	void setCut(double d) {
		if (Double.isNaN(d)) {
			distance_cut = 0.0;
			return;
		}
		// Metres to km, the unit of the distances MakeKMZ computes, e.g. 250 gives 0.25. NaN and
		// negative values disable the cut.
		d /= 1000.0;
		if (d >= 0.0)
			distance_cut = d;
		else
			distance_cut = 0.0;
	}

	/**
	 * Seconds to milliseconds, e.g. 30 gives 30000; zero or negative disables the time test.
	 */
	void setCut_time(int c) {
		if (c > 0)
			cut_time = c * 1000;
		else
			cut_time = 0;
	}

	/**
	 * Zero or negative becomes 0, so every parsed speed counts as fast.
	 */
	void setSpeedcheck(int c) {
		if (c > 0)
			speedcheck = c;
		else
			speedcheck = 0;
	}

	void setImageOut(boolean modal, int sizeMode) {
		imageOutModal = modal;
		imageOutSizeMode = sizeMode;
	}

	/**
	 * The int becomes hex without padding, e.g. 0xFF0000FF, a negative int, gives ff0000ff.
	 */
	void setColor(int c) {
		setcolor = Integer.toHexString(c);
	}

	/**
	 * The name and description are escaped for the KML and GPX text they go into.
	 */
	void setPath(double d, String n, String ds) {
		// Written unchanged as the LineStyle width.
		pathwidth = d;
		pathname = xmlText(n);
		pathdescription = xmlText(ds);
	}

	/**
	 * Text with &, < and > as entities, for an XML element: "A & B" gives "A &amp; B". Write_kml
	 * uses it too.
	 */
	static String xmlText(String s) {
		// & is replaced first, so the ampersands of the entities added for < and > are not escaped
		// a second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	void setOverSpeedFlag(boolean flag) {
		isOverSpeed = flag;
	}

	/**
	 * A row at or above an enabled limit is always kept, named MaxHeight or MaxSpeed, and drawn
	 * with the highlight style.
	 */
	int kmzHeightMax = 0;
	int kmzSpeedMax = 0;
	boolean kmzIsOutHMax = false;
	boolean kmzIsOutSMax = false;
	boolean kmzisOutTimeLine = false;

	/**
	 * Only 1 writes a TimeStamp per placemark.
	 */
	void setTimeLineOut(int isOutTimeLine) {
		if (isOutTimeLine == 1) {
			kmzisOutTimeLine = true;
		} else {
			kmzisOutTimeLine = false;
		}
	}

	void setMax(int heightMax, int SpeedMax, int isOutHMax, int isOutSMax) {
		kmzHeightMax = heightMax;
		kmzSpeedMax = SpeedMax;
		if (isOutHMax == 1) {
			kmzIsOutHMax = true;
		} else {
			kmzIsOutHMax = false;
		}
		if (isOutSMax == 1) {
			kmzIsOutSMax = true;
		} else {
			kmzIsOutSMax = false;
		}
		// A limit of 0 or below would match every row, since an unreadable speed counts as 0, so
		// the speed mark is turned off.
		if (kmzSpeedMax <= 0) {
			kmzIsOutSMax = false;
		}
	}


	/**
	 * Needs the first constructor's open archive, and closes it on return. Runs under the object
	 * lock, so two calls on one object cannot interleave their writes to buf_w.
	 */
	synchronized void MakeKMZ() {
		System.out.println(cut_time);
		int p_size = pointTable.length;
		int count = 0;
		// count2 is 1 plus the rows already written or merged into placemarks, so count2 > 1 means
		// a previous placemark exists to measure from.
		int count2 = 1;
		// Running path length in km, summed over the legs between written placemarks.
		double distance = 0;
		// Starts at distance_cut, like timebuf at cut_time, so a row read before any placemark
		// passes the distance and time tests.
		double d_buf = distance_cut;
		// Slot 0 holds the current row and slot 1 the last written placemark; the date and time
		// pairs below work the same way.
		double[] latitude = new double[2];
		double[] longitude = new double[2];
		latitude[0] = 0.0;
		latitude[1] = 0.0;
		longitude[0] = 0.0;
		longitude[1] = 0.0;
		int[] cdate_buf = new int[2];
		int[] ctime_buf = new int[2];
		cdate_buf[0] = 0;
		cdate_buf[1] = 0;
		ctime_buf[0] = 0;
		ctime_buf[1] = 0;
		long timebuf = cut_time;
		// Both the merge distance and the merge time are picked with uniteDFlag, wrapped by
		// uniteDFlag_NumMax.
		uniteD = KLT_Unit.uniteDistance[KLT_Unit.uniteDFlag % KLT_Unit.uniteDFlag_NumMax];
		uniteT = KLT_Unit.uniteTime[KLT_Unit.uniteDFlag % KLT_Unit.uniteDFlag_NumMax];
		// Filled by imageEntryOut with the photo files; they are copied into the archive after the
		// KML entry.
		Vector image_array = new Vector();

		double tempHOut = 0;
		double tempSOut = 0;
		int uniteFlag = 0;
		// marker placed in column 0 of rows left out of the track line
		String nop = "NOP";

		// Column 0 carries the NOP mark, the same column that is renumbered at the end.
		int nopIndex = 0;

		String endsWith = "";

		// Parallel arrays: pointIconName[i] is the class-path resource, pointIconOutName[i] its
		// entry name under icon/ in the archive, and the pointIcon_* bytes index both.
		String[] pointIconName = { "point_beg", "point_end", "point_unite",
				"point_c", "point_t", "point_v", "point_p", "point_speed" };

		String[] pointIconOutName = { "beg", "end", "unite", "c", "t", "v",
				"p", "speed" };

		final byte pointIcon_num = 8;

		final byte pointIcon_beg = 0;
		final byte pointIcon_end = 1;
		final byte pointIcon_unite = 2;
		final byte pointIcon_c = 3;
		final byte pointIcon_t = 4;
		final byte pointIcon_v = 5;
		final byte pointIcon_p = 6;
		final byte pointIcon_s = 7;

		boolean[] pointIconFlag = new boolean[pointIcon_num];

		// Each icon found on the class path is copied into the archive. Its flag turns true only
		// after a full copy, and each style below uses the local icon when its flag is set and a
		// public icon URL otherwise.
		for (int i = 0; i < pointIcon_num; i++) {
			try {
				pointIconFlag[i] = false;
				URL imgURL = getClass().getClassLoader().getResource(
						new StringBuilder("icon/point/").append(
								pointIconName[i]).append(endsWith).toString());
				if (imgURL != null) {
					buf_w
							.putNextEntry(new ZipEntry(new StringBuilder(
									"icon/").append(pointIconOutName[i]).append(
									endsWith).toString()));
					InputStream fi = imgURL.openStream();
					DataInputStream in = new DataInputStream(fi);
					// Copies in 100-byte chunks, writing only the bytes read.
					byte[] b = new byte[100];
					int readB_length = 0;
					try {
						while ((readB_length = in.read(b)) != -1) {
							buf_w.write(b, 0, readB_length);
							buf_w.flush();
						}
						pointIconFlag[i] = true;
						fi.close();
						in.close();
						buf_w.flush();
					} catch (Exception ee) {
						fi.close();
						in.close();
						buf_w.flush();
					}
				}
			} catch (Exception errThis) {
				pointIconFlag[i] = false;
				errThis.printStackTrace();
			}
		}

		// Rows over the speed limit are written without absolute altitude.
		if (isOverSpeed) {
			isheight = false;
		}

		try {
			// putNextEntry closes the last icon entry, so the KML text goes into its own entry.
			buf_w.putNextEntry(new ZipEntry(kmlZipEntryName));
			String s = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<kml xmlns=\"http://earth.google.com/kml/2.1\">\n";
			buf_w.write(s.getBytes("UTF-8"));
			s = "<Document>\n";
			buf_w.write(s.getBytes("UTF-8"));
			// The overlay points at logo.png, which is added as an entry after the KML only if
			// that resource exists.
			s = "<ScreenOverlay>\n"
					+ "<name>Acme Tracker</name>\n"
					+ "<description><![CDATA[<p><a href=\"http://www.tracker.example\">Acme Tracker</a></p>]]></description>"
					+ "<Icon>\n"
					+ "<href>logo.png</href>\n"
					+ "</Icon>\n"
					+ "<overlayXY x=\"0\" y=\"0\" xunits=\"fraction\" yunits=\"fraction\"/>\n"
					+ "<screenXY x=\"0\" y=\"0\" xunits=\"fraction\" yunits=\"fraction\"/>\n"
					+ "<size x=\"0.25\" y=\"0\" xunits=\"fraction\" yunits=\"fraction\"/>\n"
					+ "</ScreenOverlay>\n";
			buf_w.write(s.getBytes("UTF-8"));

			// Each marker kind gets two styles and a StyleMap. Style 1 hides the label for the
			// normal view. Style 2 shows it, mostly with a 1.6 icon scale, for the highlight view.
			// Placemarks use the map id, or style 2 directly when over a limit.
			if (pointIconFlag[pointIcon_t]) {
				s = (new StringBuilder("<Style id=\"T1\">\n").append(
						"<IconStyle>\n").append("<scale>0.6</scale>\n")
						.append("<Icon>\n").append("<href>icon/").append(
								pointIconOutName[pointIcon_t]).append(endsWith)
						.append("</href>\n").append("</Icon>\n").append(
								"</IconStyle>\n").append(
								"<LabelStyle><scale>0</scale></LabelStyle>\n")
						.append("</Style>\n").toString());
				buf_w.write(s.getBytes("UTF-8"));

				s = (new StringBuilder("<Style id=\"T2\">\n").append(
						"<IconStyle>\n").append("<Icon>\n").append("<href>icon/")
						.append(pointIconOutName[pointIcon_t]).append(endsWith)
						.append("</href>\n").append("</Icon>\n").append(
								"</IconStyle>\n").append(
								"<LabelStyle><scale>1</scale></LabelStyle>\n")
						.append("</Style>\n").toString());
				buf_w.write(s.getBytes("UTF-8"));

				s = "<StyleMap id=\"T\">\n"
						+ "<Pair><key>normal</key>\n"
						+ "<styleUrl>#T1</styleUrl>\n"
						+ "</Pair>\n"
						+ "<Pair><key>highlight</key>\n"
						+ "<styleUrl>#T2</styleUrl>\n"
						+ "</Pair>\n"
						+ "</StyleMap>\n";
				buf_w.write(s.getBytes("UTF-8"));

			} else {
				s = "<Style id=\"T1\">\n"
						+ "<IconStyle>\n"
						+ "<scale>0.6</scale>\n"
						+ "<Icon>\n"
						+ "<href>http://maps.google.com/mapfiles/kml/shapes/placemark_circle.png</href>\n"
						+ "</Icon>\n"
						+ "</IconStyle>\n"
						+ "<LabelStyle><scale>0</scale></LabelStyle>\n"
						+ "</Style>\n";
				buf_w.write(s.getBytes("UTF-8"));

				s = "<Style id=\"T2\">\n"
						+ "<IconStyle>\n"
						+ "<Icon>\n"
						+ "<href>http://maps.google.com/mapfiles/kml/shapes/placemark_circle.png</href>\n"
						+ "</Icon>\n"
						+ "</IconStyle>\n"
						+ "<LabelStyle><scale>1</scale></LabelStyle>\n"
						+ "</Style>\n";
				buf_w.write(s.getBytes("UTF-8"));

				s = "<StyleMap id=\"T\">\n"
						+ "<Pair><key>normal</key>\n"
						+ "<styleUrl>#T1</styleUrl>\n"
						+ "</Pair>\n"
						+ "<Pair><key>highlight</key>\n"
						+ "<styleUrl>#T2</styleUrl>\n"
						+ "</Pair>\n"
						+ "</StyleMap>\n";
				buf_w.write(s.getBytes("UTF-8"));
			}

			// C is used for rows tagged C.
			if (pointIconFlag[pointIcon_c]) {
				s = (new StringBuilder("<Style id=\"C1\">\n").append(
						"<IconStyle>\n").append("<Icon>\n").append("<href>icon/")
						.append(pointIconOutName[pointIcon_c]).append(endsWith)
						.append("</href>\n").append("</Icon>\n").append(
								"</IconStyle>\n").append(
								"<LabelStyle><scale>0</scale></LabelStyle>\n")
						.append("</Style>\n").toString());
				buf_w.write(s.getBytes("UTF-8"));

				s = (new StringBuilder("<Style id=\"C2\">\n").append(
						"<IconStyle>\n").append("<scale>1.6</scale>\n").append(
						"<Icon>\n").append("<href>icon/").append(
						pointIconOutName[pointIcon_c]).append(endsWith).append(
						"</href>\n").append("</Icon>\n").append(
						"</IconStyle>\n").append(
						"<LabelStyle><scale>1</scale></LabelStyle>\n").append(
						"</Style>\n").toString());
				buf_w.write(s.getBytes("UTF-8"));

				s = "<StyleMap id=\"C\">\n"
						+ "<Pair><key>normal</key>\n"
						+ "<styleUrl>#C1</styleUrl>\n"
						+ "</Pair>\n"
						+ "<Pair><key>highlight</key>\n"
						+ "<styleUrl>#C2</styleUrl>\n"
						+ "</Pair>\n"
						+ "</StyleMap>\n";
				buf_w.write(s.getBytes("UTF-8"));

			} else {
				s = "<Style id=\"C1\">\n"
						+ "<IconStyle>\n"
						+ "<Icon>\n"
						+ "<href>http://maps.google.com/mapfiles/kml/shapes/police.png</href>\n"
						+ "</Icon>\n"
						+ "</IconStyle>\n"
						+ "<LabelStyle><scale>0</scale></LabelStyle>\n"
						+ "</Style>\n";
				buf_w.write(s.getBytes("UTF-8"));

				s = "<Style id=\"C2\">\n"
						+ "<IconStyle>\n"
						+ "<scale>1.6</scale>\n"
						+ "<Icon>\n"
						+ "<href>http://maps.google.com/mapfiles/kml/shapes/police.png</href>\n"
						+ "</Icon>\n"
						+ "</IconStyle>\n"
						+ "<LabelStyle><scale>1</scale></LabelStyle>\n"
						+ "</Style>\n";
				buf_w.write(s.getBytes("UTF-8"));

				s = "<StyleMap id=\"C\">\n"
						+ "<Pair><key>normal</key>\n"
						+ "<styleUrl>#C1</styleUrl>\n"
						+ "</Pair>\n"
						+ "<Pair><key>highlight</key>\n"
						+ "<styleUrl>#C2</styleUrl>\n"
						+ "</Pair>\n"
						+ "</StyleMap>\n";
				buf_w.write(s.getBytes("UTF-8"));
			}

			// V is used for rows tagged V whose voice file exists.
			if (pointIconFlag[pointIcon_v]) {
				s = (new StringBuilder("<Style id=\"V1\">\n").append(
						"<IconStyle>\n").append("<Icon>\n").append("<href>icon/")
						.append(pointIconOutName[pointIcon_v]).append(endsWith)
						.append("</href>\n").append("</Icon>\n").append(
								"</IconStyle>\n").append(
								"<LabelStyle><scale>0</scale></LabelStyle>\n")
						.append("</Style>\n").toString());
				buf_w.write(s.getBytes("UTF-8"));

				s = (new StringBuilder("<Style id=\"V2\">\n").append(
						"<IconStyle>\n").append("<scale>1.6</scale>\n").append(
						"<Icon>\n").append("<href>icon/").append(
						pointIconOutName[pointIcon_v]).append(endsWith).append(
						"</href>\n").append("</Icon>\n").append(
						"</IconStyle>\n").append(
						"<LabelStyle><scale>1</scale></LabelStyle>\n").append(
						"</Style>\n").toString());
				buf_w.write(s.getBytes("UTF-8"));

				s = "<StyleMap id=\"V\">\n"
						+ "<Pair><key>normal</key>\n"
						+ "<styleUrl>#V1</styleUrl>\n"
						+ "</Pair>\n"
						+ "<Pair><key>highlight</key>\n"
						+ "<styleUrl>#V2</styleUrl>\n"
						+ "</Pair>\n"
						+ "</StyleMap>\n";
				buf_w.write(s.getBytes("UTF-8"));

			} else {
				s = "<Style id=\"V1\">\n"
						+ "<IconStyle>\n"
						+ "<Icon>\n"
						+ "<href>http://maps.google.com/mapfiles/kml/paddle/V.png</href>\n"
						+ "</Icon>\n"
						+ "</IconStyle>\n"
						+ "<LabelStyle><scale>0</scale></LabelStyle>\n"
						+ "</Style>\n";
				buf_w.write(s.getBytes("UTF-8"));

				s = "<Style id=\"V2\">\n"
						+ "<IconStyle>\n"
						+ "<scale>1.6</scale>\n"
						+ "<Icon>\n"
						+ "<href>http://maps.google.com/mapfiles/kml/paddle/V.png</href>\n"
						+ "</Icon>\n"
						+ "</IconStyle>\n"
						+ "<LabelStyle><scale>1</scale></LabelStyle>\n"
						+ "</Style>\n";
				buf_w.write(s.getBytes("UTF-8"));

				s = "<StyleMap id=\"V\">\n"
						+ "<Pair><key>normal</key>\n"
						+ "<styleUrl>#V1</styleUrl>\n"
						+ "</Pair>\n"
						+ "<Pair><key>highlight</key>\n"
						+ "<styleUrl>#V2</styleUrl>\n"
						+ "</Pair>\n"
						+ "</StyleMap>\n";
				buf_w.write(s.getBytes("UTF-8"));
			}

			// S is used for the first placemark written.
			if (pointIconFlag[pointIcon_beg]) {
				s = (new StringBuilder("<Style id=\"S1\">\n").append(
						"<IconStyle>\n").append("<Icon>\n").append("<href>icon/")
						.append(pointIconOutName[pointIcon_beg]).append(endsWith)
						.append("</href>\n").append("</Icon>\n").append(
								"</IconStyle>\n").append(
								"<LabelStyle><scale>0</scale></LabelStyle>\n")
						.append("</Style>\n").toString());
				buf_w.write(s.getBytes("UTF-8"));

				s = (new StringBuilder("<Style id=\"S2\">\n").append(
						"<IconStyle>\n").append("<scale>1.6</scale>\n").append(
						"<Icon>\n").append("<href>icon/").append(
						pointIconOutName[pointIcon_beg]).append(endsWith)
						.append("</href>\n").append("</Icon>\n").append(
								"</IconStyle>\n").append(
								"<LabelStyle><scale>1</scale></LabelStyle>\n")
						.append("</Style>\n").toString());
				buf_w.write(s.getBytes("UTF-8"));

				s = "<StyleMap id=\"S\">\n"
						+ "<Pair><key>normal</key>\n"
						+ "<styleUrl>#S1</styleUrl>\n"
						+ "</Pair>\n"
						+ "<Pair><key>highlight</key>\n"
						+ "<styleUrl>#S2</styleUrl>\n"
						+ "</Pair>\n"
						+ "</StyleMap>\n";
				buf_w.write(s.getBytes("UTF-8"));
			} else {
				s = "<Style id=\"S1\">\n"
						+ "<IconStyle>\n"
						+ "<Icon>\n"
						+ "<href>http://maps.google.com/mapfiles/kml/paddle/S.png</href>\n"
						+ "</Icon>\n"
						+ "</IconStyle>\n"
						+ "<LabelStyle><scale>0</scale></LabelStyle>\n"
						+ "</Style>\n";
				buf_w.write(s.getBytes("UTF-8"));

				s = "<Style id=\"S2\">\n"
						+ "<IconStyle>\n"
						+ "<scale>1.6</scale>\n"
						+ "<Icon>\n"
						+ "<href>http://maps.google.com/mapfiles/kml/paddle/S.png</href>\n"
						+ "</Icon>\n"
						+ "</IconStyle>\n"
						+ "<LabelStyle><scale>1</scale></LabelStyle>\n"
						+ "</Style>\n";
				buf_w.write(s.getBytes("UTF-8"));

				s = "<StyleMap id=\"S\">\n"
						+ "<Pair><key>normal</key>\n"
						+ "<styleUrl>#S1</styleUrl>\n"
						+ "</Pair>\n"
						+ "<Pair><key>highlight</key>\n"
						+ "<styleUrl>#S2</styleUrl>\n"
						+ "</Pair>\n"
						+ "</StyleMap>\n";
				buf_w.write(s.getBytes("UTF-8"));
			}

			// E is used for the last row of the table.
			if (pointIconFlag[pointIcon_end]) {
				s = (new StringBuilder("<Style id=\"E1\">\n").append(
						"<IconStyle>\n").append("<Icon>\n").append("<href>icon/")
						.append(pointIconOutName[pointIcon_end]).append(
								endsWith).append("</href>\n").append("</Icon>\n")
						.append("</IconStyle>\n").append(
								"<LabelStyle><scale>0</scale></LabelStyle>\n")
						.append("</Style>\n").toString());
				buf_w.write(s.getBytes("UTF-8"));

				s = (new StringBuilder("<Style id=\"E2\">\n").append(
						"<IconStyle>\n").append("<scale>1.6</scale>\n").append(
						"<Icon>\n").append("<href>icon/").append(
						pointIconOutName[pointIcon_end]).append(endsWith)
						.append("</href>\n").append("</Icon>\n").append(
								"</IconStyle>\n").append(
								"<LabelStyle><scale>1</scale></LabelStyle>\n")
						.append("</Style>\n").toString());
				buf_w.write(s.getBytes("UTF-8"));

				s = "<StyleMap id=\"E\">\n"
						+ "<Pair><key>normal</key>\n"
						+ "<styleUrl>#E1</styleUrl>\n"
						+ "</Pair>\n"
						+ "<Pair><key>highlight</key>\n"
						+ "<styleUrl>#E2</styleUrl>\n"
						+ "</Pair>\n"
						+ "</StyleMap>\n";
				buf_w.write(s.getBytes("UTF-8"));
			} else {
				s = "<Style id=\"E1\">\n"
						+ "<IconStyle>\n"
						+ "<Icon>\n"
						+ "<href>http://maps.google.com/mapfiles/kml/paddle/E.png</href>\n"
						+ "</Icon>\n"
						+ "</IconStyle>\n"
						+ "<LabelStyle><scale>0</scale></LabelStyle>\n"
						+ "</Style>\n";
				buf_w.write(s.getBytes("UTF-8"));

				s = "<Style id=\"E2\">\n"
						+ "<IconStyle>\n"
						+ "<scale>1.6</scale>\n"
						+ "<Icon>\n"
						+ "<href>http://maps.google.com/mapfiles/kml/paddle/E.png</href>\n"
						+ "</Icon>\n"
						+ "</IconStyle>\n"
						+ "<LabelStyle><scale>1</scale></LabelStyle>\n"
						+ "</Style>\n";
				buf_w.write(s.getBytes("UTF-8"));

				s = "<StyleMap id=\"E\">\n"
						+ "<Pair><key>normal</key>\n"
						+ "<styleUrl>#E1</styleUrl>\n"
						+ "</Pair>\n"
						+ "<Pair><key>highlight</key>\n"
						+ "<styleUrl>#E2</styleUrl>\n"
						+ "</Pair>\n"
						+ "</StyleMap>\n";
				buf_w.write(s.getBytes("UTF-8"));
			}
			// PHOTO is used for every row with an image.
			if (pointIconFlag[pointIcon_p]) {
				s = (new StringBuilder("<Style id=\"PHOTO1\">\n").append(
						"<IconStyle>\n").append("<Icon>\n").append("<href>icon/")
						.append(pointIconOutName[pointIcon_p]).append(endsWith)
						.append("</href>\n").append("</Icon>\n").append(
								"</IconStyle>\n").append(
								"<LabelStyle><scale>0</scale></LabelStyle>\n")
						.append("</Style>\n").toString());
				buf_w.write(s.getBytes("UTF-8"));

				s = (new StringBuilder("<Style id=\"PHOTO2\">\n").append(
						"<IconStyle>\n").append("<scale>1.6</scale>\n").append(
						"<Icon>\n").append("<href>icon/").append(
						pointIconOutName[pointIcon_p]).append(endsWith).append(
						"</href>\n").append("</Icon>\n").append(
						"</IconStyle>\n").append(
						"<LabelStyle><scale>1</scale></LabelStyle>\n").append(
						"</Style>\n").toString());
				buf_w.write(s.getBytes("UTF-8"));

				s = "<StyleMap id=\"PHOTO\">\n"
						+ "<Pair><key>normal</key>\n"
						+ "<styleUrl>#PHOTO1</styleUrl>\n"
						+ "</Pair>\n"
						+ "<Pair><key>highlight</key>\n"
						+ "<styleUrl>#PHOTO2</styleUrl>\n"
						+ "</Pair>\n"
						+ "</StyleMap>\n";
				buf_w.write(s.getBytes("UTF-8"));
			} else {
				s = "<Style id=\"PHOTO1\">\n"
						+ "<IconStyle>\n"
						+ "<Icon>\n"
						+ "<href>http://maps.google.com/mapfiles/kml/shapes/camera.png</href>\n"
						+ "</Icon>\n"
						+ "</IconStyle>\n"
						+ "<LabelStyle><scale>0</scale></LabelStyle>\n"
						+ "</Style>\n";
				buf_w.write(s.getBytes("UTF-8"));

				s = "<Style id=\"PHOTO2\">\n"
						+ "<IconStyle>\n"
						+ "<scale>1.6</scale>\n"
						+ "<Icon>\n"
						+ "<href>http://maps.google.com/mapfiles/kml/shapes/camera.png</href>\n"
						+ "</Icon>\n"
						+ "</IconStyle>\n"
						+ "<LabelStyle><scale>1</scale></LabelStyle>\n"
						+ "</Style>\n";
				buf_w.write(s.getBytes("UTF-8"));

				s = "<StyleMap id=\"PHOTO\">\n"
						+ "<Pair><key>normal</key>\n"
						+ "<styleUrl>#PHOTO1</styleUrl>\n"
						+ "</Pair>\n"
						+ "<Pair><key>highlight</key>\n"
						+ "<styleUrl>#PHOTO2</styleUrl>\n"
						+ "</Pair>\n"
						+ "</StyleMap>\n";
				buf_w.write(s.getBytes("UTF-8"));
			}

			{
				// SPEED is used for rows whose speed reaches speedcheck while scheck is on.
				if (pointIconFlag[pointIcon_s]) {
					s = (new StringBuilder("<Style id=\"SPEED1\">\n").append(
							"<IconStyle>\n").append("<Icon>\n").append(
							"<href>icon/")
							.append(pointIconOutName[pointIcon_s]).append(
									endsWith)
							.append("</href>\n")
							.append("</Icon>\n")
							.append("</IconStyle>\n")
							.append("<LabelStyle><scale>0</scale></LabelStyle>\n")
							.append("</Style>\n").toString());
					buf_w.write(s.getBytes("UTF-8"));

					s = (new StringBuilder("<Style id=\"SPEED2\">\n").append(
							"<IconStyle>\n").append("<scale>1.6</scale>\n")
							.append("<Icon>\n")
							.append("<href>icon/")
							.append(pointIconOutName[pointIcon_s]).append(
									endsWith)
							.append("</href>\n")
							.append("</Icon>\n")
							.append("</IconStyle>\n")
							.append("<LabelStyle><scale>1</scale></LabelStyle>\n")
							.append("</Style>\n").toString());
					buf_w.write(s.getBytes("UTF-8"));

					s = "<StyleMap id=\"SPEED\">\n"
							+ "<Pair><key>normal</key>\n"
							+ "<styleUrl>#SPEED1</styleUrl>\n"
							+ "</Pair>\n"
							+ "<Pair><key>highlight</key>\n"
							+ "<styleUrl>#SPEED2</styleUrl>\n"
							+ "</Pair>\n"
							+ "</StyleMap>\n";
					buf_w.write(s.getBytes("UTF-8"));

				} else {
					s = "<Style id=\"SPEED1\">\n"
							+ "<IconStyle>\n"
							+ "<Icon>\n"
							+ "<href>http://maps.google.com/mapfiles/kml/shapes/airports.png</href>\n"
							+ "</Icon>\n"
							+ "</IconStyle>\n"
							+ "<LabelStyle><scale>0</scale></LabelStyle>\n"
							+ "</Style>\n";
					buf_w.write(s.getBytes("UTF-8"));
					s = "<Style id=\"SPEED2\">\n"
							+ "<IconStyle>\n"
							+ "<scale>1.6</scale>\n"
							+ "<Icon>\n"
							+ "<href>http://maps.google.com/mapfiles/kml/shapes/airports.png</href>\n"
							+ "</Icon>\n"
							+ "</IconStyle>\n"
							+ "<LabelStyle><scale>1</scale></LabelStyle>\n"
							+ "</Style>\n";
					buf_w.write(s.getBytes("UTF-8"));
					s = "<StyleMap id=\"SPEED\">\n"
							+ "<Pair><key>normal</key>\n"
							+ "<styleUrl>#SPEED1</styleUrl>\n"
							+ "</Pair>\n"
							+ "<Pair><key>highlight</key>\n"
							+ "<styleUrl>#SPEED2</styleUrl>\n"
							+ "</Pair>\n"
							+ "</StyleMap>\n";
					buf_w.write(s.getBytes("UTF-8"));
				}
			}

			// UNITE is used for a placemark that stands for a merged group; its public fallback
			// icon is scaled to 0.1 in the normal view.
			if (pointIconFlag[pointIcon_unite]) {
				s = (new StringBuilder("<Style id=\"UNITE1\">\n").append(
						"<IconStyle>\n").append("<Icon>\n").append("<href>icon/")
						.append(pointIconOutName[pointIcon_unite]).append(
								endsWith).append("</href>\n").append("</Icon>\n")
						.append("</IconStyle>\n").append(
								"<LabelStyle><scale>0</scale></LabelStyle>\n")
						.append("</Style>\n").toString());
				buf_w.write(s.getBytes("UTF-8"));

				s = (new StringBuilder("<Style id=\"UNITE2\">\n").append(
						"<IconStyle>\n").append("<scale>1.6</scale>\n").append(
						"<Icon>\n").append("<href>icon/").append(
						pointIconOutName[pointIcon_unite]).append(endsWith)
						.append("</href>\n").append("</Icon>\n").append(
								"</IconStyle>\n").append(
								"<LabelStyle><scale>1</scale></LabelStyle>\n")
						.append("</Style>\n").toString());
				buf_w.write(s.getBytes("UTF-8"));

				s = "<StyleMap id=\"UNITE\">\n"
						+ "<Pair><key>normal</key>\n"
						+ "<styleUrl>#UNITE1</styleUrl>\n"
						+ "</Pair>\n"
						+ "<Pair><key>highlight</key>\n"
						+ "<styleUrl>#UNITE2</styleUrl>\n"
						+ "</Pair>\n"
						+ "</StyleMap>\n";
				buf_w.write(s.getBytes("UTF-8"));

			} else {
				s = "<Style id=\"UNITE1\">\n"
						+ "<IconStyle>\n"
						+ "<scale>0.1</scale>"
						+ "<Icon>\n"
						+ "<href>http://maps.google.com/mapfiles/kml/shapes/parking_lot.png</href>\n"
						+ "</Icon>\n"
						+ "</IconStyle>\n"
						+ "<LabelStyle><scale>0</scale></LabelStyle>\n"
						+ "</Style>\n";
				buf_w.write(s.getBytes("UTF-8"));
				s = "<Style id=\"UNITE2\">\n"
						+ "<IconStyle>\n"
						+ "<scale>1.6</scale>\n"
						+ "<Icon>\n"
						+ "<href>http://maps.google.com/mapfiles/kml/shapes/parking_lot.png</href>\n"
						+ "</Icon>\n"
						+ "</IconStyle>\n"
						+ "<LabelStyle><scale>1</scale></LabelStyle>\n"
						+ "</Style>\n";
				buf_w.write(s.getBytes("UTF-8"));

				s = "<StyleMap id=\"UNITE\">\n"
						+ "<Pair><key>normal</key>\n"
						+ "<styleUrl>#UNITE1</styleUrl>\n"
						+ "</Pair>\n"
						+ "<Pair><key>highlight</key>\n"
						+ "<styleUrl>#UNITE2</styleUrl>\n"
						+ "</Pair>\n"
						+ "</StyleMap>\n";
				buf_w.write(s.getBytes("UTF-8"));
			}

			s = "<Folder>\n"
					+ "<name>Point Set</name>\n"
					+ "<open>0</open>\n";
			buf_w.write(s.getBytes("UTF-8"));
			buf_w.flush();

			// First pass: one placemark per kept row or merged group. Rows are skipped with
			// continue, or advanced past a group at the end of the loop.
			while (count < p_size) {
				uniteFlag = 0;
				// Short rows cannot hold every column. They are marked and left out of both
				// passes.
				if (pointTable[count].length < file_head.length) {
					pointTable[count][nopIndex] = nop;
					count++;
					continue;
				}
				// With altitude output, rows with a 2D fix after the first are marked and left out
				// of both passes.
				if (isheight && count != 0
						&& pointTable[count][IN_Fix].equals("2D")) {
					pointTable[count][nopIndex] = nop;
					count++;
					continue;
				}
				try {
					// A V row whose voice file does not exist, or that has no voice field, is
					// retagged T in the caller's table. Any failure here also forces T, including
					// an index of -1 for the voice column.
					if (pointTable[count][index[IN_VOX]] != null) {
						File voiceOutBuf = new File(
								pointTable[count][index[IN_VOX]]);
						if (!(voiceOutBuf.exists() && voiceOutBuf.isFile())) {
							if (pointTable[count][index[IN_TAG]].equals("V")) {
								pointTable[count][index[IN_TAG]] = "T";
							}
						}
					} else if (pointTable[count][index[IN_TAG]].equals("V")) {
						pointTable[count][index[IN_TAG]] = "T";
					}
				} catch (Exception xx) {
					pointTable[count][index[IN_TAG]] = "T";
				}

				// The first and last rows bypass the tag filter.
				if (count == 0 || count == p_size - 1) {
					if (!pcheck) {
					}
				} else {
					// With an image column, rows without an image ("no") are filtered by tag and
					// rows with one by pcheck. A T row with tcheck off is still kept when scheck
					// is on and its speed reaches speedcheck; with 120, a T row at 130 stays and
					// one at 90, or with an unreadable speed, goes.
					if (index[IN_IMAGE] > -1) {
						if (pointTable[count][index[IN_IMAGE]].equals("no")) {
							if (index[IN_TAG] > -1) {
								if (pointTable[count][index[IN_TAG]]
										.equals("T")) {
									if (!tcheck) {
										if (scheck) {
											try {
												if (Integer
														.parseInt(pointTable[count][index[IN_SPEED]]) < speedcheck) {
													// Rows skipped by this filter get no NOP mark, so
													// the path line still passes through them.
													count++;
													continue;
												}
											} catch (Exception SpeedErr) {
												count++;
												continue;
											}
										} else {
											count++;
											continue;
										}
									}
								} else if (pointTable[count][index[IN_TAG]]
										.equals("C")) {
									if (!ccheck) {
										count++;
										continue;
									}
								} else if (pointTable[count][index[IN_TAG]]
										.equals("V")) {
									if (!vcheck) {
										count++;
										continue;
									}
								}
							}
						} else {
							if (!pcheck) {
								count++;
								continue;
							}
						}
					} else {
						// Without an image column only the tag flags apply, with no speed
						// exception.
						if (index[IN_TAG] > -1) {
							if (pointTable[count][index[IN_TAG]].equals("T")) {
								if (!tcheck) {
									count++;
									continue;
								}
							} else if (pointTable[count][index[IN_TAG]]
									.equals("C")) {
								if (!ccheck) {
									count++;
									continue;
								}
							} else if (pointTable[count][index[IN_TAG]]
									.equals("V")) {
								if (!vcheck) {
									count++;
									continue;
								}
							}
						}
					}
				}
				// Slot 1 takes slot 0 only once a placemark exists. Skipped rows put slot 0 back
				// from slot 1, so after the shift slot 1 still holds the last written placemark.
				if (count2 > 1) {
					cdate_buf[1] = cdate_buf[0];
					ctime_buf[1] = ctime_buf[0];
				}
				try {
					int bd = cdate_buf[1];
					int ed = 0;
					int bt = ctime_buf[1];
					int et = 0;
					if (index[IN_DATE] > -1) {
						// The date is read as yymmdd and the time as hhmmss.
						ed = Integer.parseInt(pointTable[count][index[IN_DATE]]);
						cdate_buf[0] = ed;
					}
					if (index[IN_TIME] > -1) {
						et = Integer.parseInt(pointTable[count][index[IN_TIME]]);
						ctime_buf[0] = et;
					}
					if (count2 > 1) {
						GregorianCalendar c1 = new GregorianCalendar();
						GregorianCalendar c2 = new GregorianCalendar();
						c1.clear();
						c2.clear();
						// The month is zero-based in GregorianCalendar, hence the -1, and the year
						// is 2000 plus the first two digits. A time of 123045 gives 12:30:45.
						// timebuf becomes the milliseconds since the last placemark, negative if
						// this row is earlier.
						c1.set(bd % 1000000 / 10000 + 2000, bd % 10000 / 100 - 1,
								bd % 100, bt % 1000000 / 10000, bt % 10000 / 100,
								bt % 100);
						c2.set(ed % 1000000 / 10000 + 2000, ed % 10000 / 100 - 1,
								ed % 100, et % 1000000 / 10000, et % 10000 / 100,
								et % 100);
						timebuf = c2.getTimeInMillis() - c1.getTimeInMillis();
					}
				} catch (Exception ee) {
					// An unreadable date or time keeps the previous values, and timebuf keeps its
					// value from the last row that parsed.
					cdate_buf[0] = cdate_buf[1];
					ctime_buf[0] = ctime_buf[1];
				}
				if (count2 > 1) {
					latitude[1] = latitude[0];
					longitude[1] = longitude[0];
				}
				try {
					// The last character is the hemisphere: W/w or S/s negate the number before
					// it, e.g. 121.5E gives 121.5 and 33.2S gives -33.2.
					if (pointTable[count][index[IN_LONGITUDE]]
							.charAt((pointTable[count][index[IN_LONGITUDE]])
									.length() - 1) != 'W'
							&& pointTable[count][index[IN_LONGITUDE]]
									.charAt((pointTable[count][index[IN_LONGITUDE]])
											.length() - 1) != 'w') {
						longitude[0] = Double
								.valueOf(pointTable[count][index[IN_LONGITUDE]]
										.substring(
												0,
												pointTable[count][index[IN_LONGITUDE]]
														.length() - 1));
					} else {
						longitude[0] = (Double
								.valueOf(pointTable[count][index[IN_LONGITUDE]]
										.substring(
												0,
												pointTable[count][index[IN_LONGITUDE]]
														.length() - 1)) * (-1));
					}
					if (pointTable[count][index[IN_LATITUDE]]
							.charAt((pointTable[count][index[IN_LATITUDE]])
									.length() - 1) != 'S'
							&& pointTable[count][index[IN_LATITUDE]]
									.charAt((pointTable[count][index[IN_LATITUDE]])
											.length() - 1) != 's') {
						latitude[0] = Double.valueOf(pointTable[count][index[IN_LATITUDE]]
								.substring(0,
										pointTable[count][index[IN_LATITUDE]]
												.length() - 1));
					} else {
						latitude[0] = (Double
								.valueOf(pointTable[count][index[IN_LATITUDE]]
										.substring(
												0,
												pointTable[count][index[IN_LATITUDE]]
														.length() - 1)) * (-1));
					}
					if (count2 > 1) {
						// great-circle distance in km to the previous point
						d_buf = 6378.137 * Math.acos(Math.sin(latitude[0] / 180
								* Math.PI)
								* Math.sin(latitude[1] / 180 * Math.PI)
								+ Math.cos(latitude[0] / 180 * Math.PI)
								* Math.cos(latitude[1] / 180 * Math.PI)
								* Math.cos((longitude[1] - longitude[0]) / 180
										* Math.PI));
					}
					// acos of a sum rounded just above 1, as for two identical points, is NaN; it
					// counts as 0 km.
					if (Double.isNaN(d_buf))
						d_buf = 0.0;
				} catch (Exception cutwrong) {
					// A row whose coordinates do not parse is skipped without a mark, and the
					// previous point stays in slot 0 for the next measurement.
					latitude[0] = latitude[1];
					longitude[0] = longitude[1];
					count++;
					continue;
				}

				// Height and speed are parsed as integers; an unreadable value, or a decimal such
				// as 12.5, counts as 0.
				tempHOut = 0;
				try {
					tempHOut = Integer.parseInt(pointTable[count][index[IN_HEIGHT]]);
				} catch (Exception e) {
				}
				tempSOut = 0;
				try {
					tempSOut = Integer.parseInt(pointTable[count][index[IN_SPEED]]);
				} catch (Exception e) {
				}
				if (!isOverSpeed) {
					// A row is kept if it reaches an enabled limit, moved at least distance_cut
					// with a time gap of at least cut_time either way, has an image, is first or
					// last, or is tagged V or C. With 0.05 km and 10000 ms, a row 0.03 km from the
					// last placemark is dropped; one 0.08 km and 15 s away is kept.
					if (!((kmzIsOutHMax && tempHOut >= kmzHeightMax)
							|| (kmzIsOutSMax && tempSOut >= kmzSpeedMax)
							|| (d_buf >= distance_cut
									&& (timebuf >= cut_time || timebuf <= -1 * cut_time))
							|| !pointTable[count][index[IN_IMAGE]].equals("no")
							|| count == p_size - 1
							|| count == 0
							|| pointTable[count][index[IN_TAG]].equals("V")
							|| pointTable[count][index[IN_TAG]].equals("C")))
					{
						// Restoring both slots makes the next row measure from the last written
						// placemark, not from this dropped row.
						latitude[0] = latitude[1];
						longitude[0] = longitude[1];
						cdate_buf[0] = cdate_buf[1];
						ctime_buf[0] = ctime_buf[1];
						count++;
						continue;
					}
				}

				// uniteFlag is the number of following rows folded into this placemark.
				if (!isOverSpeed)
					uniteFlag = unitePoint(longitude[0], latitude[0], count);
				else
					uniteFlag = 0;
				
				if (!isOverSpeed) {
					// Merged rows are marked NOP, so the path line goes from this point straight
					// to the row after the group. A limit reached anywhere in the group applies to
					// this placemark.
					if (uniteFlag > 0)
					{
						if (uniteHMaxFlag)
							tempHOut = kmzHeightMax;
						if (uniteSMaxFlag)
							tempSOut = kmzSpeedMax;
						for (int uniteI = 1; uniteI <= uniteFlag; uniteI++) {
							pointTable[count + uniteI][nopIndex] = nop;
						}
					}
				}

				String now_time = "";
				s = "<Placemark>\n";
				buf_w.write(s.getBytes("UTF-8"));
				if (index[IN_TIME] > -1) {
					// hhmmss becomes hh:mm:ss, e.g. 123045 gives 12:30:45. A merged group is named
					// by its first and last times.
					now_time = new StringBuilder().append(
							pointTable[count][index[IN_TIME]].substring(0, 2))
							.append(":").append(
									pointTable[count][index[IN_TIME]].substring(
											2, 4)).append(":").append(
									pointTable[count][index[IN_TIME]]
											.charAt(4)).append(
									pointTable[count][index[IN_TIME]].charAt(5))
							.toString();
					s = new StringBuilder("<name>Time ").append(now_time).toString();
					if (uniteFlag > 0) {
						now_time = new StringBuilder()
								.append(
										pointTable[count + uniteFlag][index[IN_TIME]]
												.substring(0, 2)).append(":")
								.append(
										pointTable[count + uniteFlag][index[IN_TIME]]
												.substring(2, 4)).append(":")
								.append(
										pointTable[count + uniteFlag][index[IN_TIME]]
												.charAt(4)).append(
										pointTable[count + uniteFlag][index[IN_TIME]]
												.charAt(5)).toString();
						s = new StringBuilder().append(s).append(" to ").append(
								now_time).toString();
					}
					s = new StringBuilder().append(s).append("</name>\n").toString();
					// A limit overrides the time name. The name element is written only when a
					// time column exists.
					if (kmzIsOutHMax && tempHOut >= kmzHeightMax) {
						s = "<name>MaxHeight</name>\n";
					} else if (kmzIsOutSMax && tempSOut >= kmzSpeedMax) {
						s = "<name>MaxSpeed</name>\n";
					}

					buf_w.write(s.getBytes("UTF-8"));
				}

				// Photo rows get PHOTO. Otherwise the choice is: S for the first placemark, E for
				// the last row, V when the voice file exists, SPEED for fast rows, UNITE for
				// merged groups, and the row's tag for everything else.
				if (pointTable[count][index[IN_IMAGE]].equals("no")) {
					// count2 == 1 marks the first placemark written, which is row 1 or later when
					// row 0 was short or unreadable.
					if (count2 == 1)
						s = "<styleUrl>#S</styleUrl>";
					else if (count == p_size - 1)
						s = "<styleUrl>#E</styleUrl>";
					else {

						boolean isVPoint = false;
						if (pointTable[count][index[IN_TAG]].equals("V")) {
							File voiceOutBuf = new File(
									pointTable[count][index[IN_VOX]]);
							if (voiceOutBuf.exists() && voiceOutBuf.isFile()) {
								isVPoint = true;
								s = new StringBuilder("<styleUrl>#").append(
										pointTable[count][index[IN_TAG]])
										.append("</styleUrl>").toString();
							} else
								isVPoint = false;
						}

						// When scheck is off, every row takes the tag style. A merged group shows
						// UNITE unless its speed reaches speedcheck.
						if (index[IN_SPEED] > -1 && !isVPoint) {
							try {
								if (Integer
										.parseInt(pointTable[count][index[IN_SPEED]]) < speedcheck
										|| (!scheck))
								{
									s = new StringBuilder("<styleUrl>#").append(
											pointTable[count][index[IN_TAG]])
											.append("</styleUrl>").toString();
									if (uniteFlag > 0) {
										s = "<styleUrl>#UNITE</styleUrl>";
									}
								} else
									s = "<styleUrl>#SPEED</styleUrl>";
							} catch (Exception x) {
								s = new StringBuilder("<styleUrl>#").append(
										pointTable[count][index[IN_TAG]])
										.append("</styleUrl>").toString();
								if (uniteFlag > 0) {
									s = "<styleUrl>#UNITE</styleUrl>";
								}
							}
						} else {
							// This branch covers a missing speed column or a V row with its voice
							// file, and falls back to T for a V row without one.
							s = new StringBuilder().append("<styleUrl>#")
									.append(pointTable[count][index[IN_TAG]])
									.append("</styleUrl>").toString();
							File voiceOutBuf = new File(
									pointTable[count][index[IN_VOX]]);
							if (!(voiceOutBuf.exists() && voiceOutBuf.isFile())) {
								if (pointTable[count][index[IN_TAG]].equals("V")) {
									s = "<styleUrl>#T</styleUrl>";
								}
							}
							if (uniteFlag > 0) {
								s = "<styleUrl>#UNITE</styleUrl>";
							}
						}
					}
				}
				else {
					s = "<styleUrl>#PHOTO</styleUrl>";
				}
				if ((kmzIsOutHMax && tempHOut >= kmzHeightMax)
						|| (kmzIsOutSMax && tempSOut >= kmzSpeedMax)) {
					// Points straight at the highlight style, e.g. #S</styleUrl> becomes
					// #S2</styleUrl>, so the marker is shown larger with its label.
					s = s.replaceAll("</styleUrl>", "2</styleUrl>");
				}
				s = new StringBuilder(s).append("\n").toString();
				buf_w.write(s.getBytes("UTF-8"));
				s = "<Point>\n";
				buf_w.write(s.getBytes("UTF-8"));

				if (isheight) {
					s = "<altitudeMode>absolute</altitudeMode>\n<coordinates>";
				} else {
					s = "<coordinates>";
				}
				buf_w.write(s.getBytes("UTF-8"));

				// Coordinates are copied from the text, not from the parsed doubles, so the KML
				// keeps the input's digits; only a leading minus is added for W or S.
				if (pointTable[count][index[IN_LONGITUDE]]
						.charAt((pointTable[count][index[IN_LONGITUDE]])
								.length() - 1) != 'W'
						&& pointTable[count][index[IN_LONGITUDE]]
								.charAt((pointTable[count][index[IN_LONGITUDE]])
										.length() - 1) != 'w') {
					s = new StringBuilder().append(pointTable[count][index[IN_LONGITUDE]]
							.substring(0,
									pointTable[count][index[IN_LONGITUDE]]
											.length() - 1))
							.append(",").toString();
				} else {
					s = new StringBuilder().append("-").append(
							pointTable[count][index[IN_LONGITUDE]].substring(0,
									pointTable[count][index[IN_LONGITUDE]]
											.length() - 1)).append(",")
							.toString();
				}
				buf_w.write(s.getBytes("UTF-8"));
				if (pointTable[count][index[IN_LATITUDE]]
						.charAt((pointTable[count][index[IN_LATITUDE]])
								.length() - 1) != 'S'
						&& pointTable[count][index[IN_LATITUDE]]
								.charAt((pointTable[count][index[IN_LATITUDE]])
										.length() - 1) != 's') {
					s = new StringBuilder().append(pointTable[count][index[IN_LATITUDE]]
							.substring(0,
									pointTable[count][index[IN_LATITUDE]]
											.length() - 1))
							.append(",").toString();
				} else {
					s = new StringBuilder().append("-").append(
							pointTable[count][index[IN_LATITUDE]].substring(0,
									pointTable[count][index[IN_LATITUDE]]
											.length() - 1)).append(",")
							.toString();
				}
				buf_w.write(s.getBytes("UTF-8"));
				try {
					// A merged group that reached the height limit is drawn at kmzHeightMax; a
					// missing height column gives 0.
					s = pointTable[count][index[IN_HEIGHT]];
					if (uniteFlag > 0 && uniteHMaxFlag)
						s = String.valueOf(kmzHeightMax);
				} catch (Exception hwrong) {
					s = "0";
				}
				buf_w.write(s.getBytes("UTF-8"));
				s = "</coordinates>\n</Point>\n";
				buf_w.write(s.getBytes("UTF-8"));

				String now_date = "";
				// yymmdd becomes yy-mm-dd; the TimeStamp adds the 20 in front.
				if (index[IN_DATE] > -1)
					now_date = new StringBuilder().append(
							pointTable[count][index[IN_DATE]].substring(0, 2))
							.append("-").append(
									pointTable[count][index[IN_DATE]].substring(
											2, 4)).append("-").append(
									pointTable[count][index[IN_DATE]]
											.charAt(4)).append(
									pointTable[count][index[IN_DATE]].charAt(5))
							.toString();

				// The stamp is 20yy-mm-ddThh:mm:ssZ, with the table time marked as UTC. For a
				// merged group now_time holds the group's last time here, so the stamp is the end
				// of the group.
				if (kmzisOutTimeLine) {
					s = "<TimeStamp>\n<when>";
					buf_w.write(s.getBytes("UTF-8"));
					if (index[IN_DATE] > -1) {
						s = new StringBuilder("20").append(now_date).toString();
						buf_w.write(s.getBytes("UTF-8"));
						if (index[IN_TIME] > -1) {
							s = new StringBuilder("T").append(now_time).append(
									"Z").toString();
							buf_w.write(s.getBytes("UTF-8"));
						}
					}
					s = "</when>\n</TimeStamp>\n";
					buf_w.write(s.getBytes("UTF-8"));
				}
				s = "<description>\n<![CDATA[";
				buf_w.write(s.getBytes("UTF-8"));
				if (index[IN_TIME] > -1) {
					// Rebuilt from this row, since the name block may have left the group's end
					// time in now_time.
					now_time = new StringBuilder().append(
							pointTable[count][index[IN_TIME]].substring(0, 2))
							.append(":").append(
									pointTable[count][index[IN_TIME]].substring(
											2, 4)).append(":").append(
									pointTable[count][index[IN_TIME]]
											.charAt(4)).append(
									pointTable[count][index[IN_TIME]].charAt(5))
							.toString();
					s = new StringBuilder("Time: ").append(now_time).toString();
					if (uniteFlag > 0) {
						now_time = new StringBuilder()
								.append(
										pointTable[count + uniteFlag][index[IN_TIME]]
												.substring(0, 2)).append(":")
								.append(
										pointTable[count + uniteFlag][index[IN_TIME]]
												.substring(2, 4)).append(":")
								.append(
										pointTable[count + uniteFlag][index[IN_TIME]]
												.charAt(4)).append(
										pointTable[count + uniteFlag][index[IN_TIME]]
												.charAt(5)).toString();
						s = new StringBuilder().append(s).append(" to ").append(
								now_time).toString();
					}
					s = new StringBuilder(s).append("<br />").toString();
					buf_w.write(s.getBytes("UTF-8"));
				}
				if (index[IN_INDEX] > -1) {
					s = new StringBuilder().append("Index: ").append(
							pointTable[count][index[IN_INDEX]]).append("<br />")
							.toString();
					buf_w.write(s.getBytes("UTF-8"));
				}

				if (index[IN_DATE] > -1) {
					s = new StringBuilder("Date: ").append(now_date).append(
							" <br />  ").toString();
					buf_w.write(s.getBytes("UTF-8"));
				}
				s = new StringBuilder().append("Latitude: ").append(
						pointTable[count][index[IN_LATITUDE]].substring(0,
								pointTable[count][index[IN_LATITUDE]].length() - 1))
						.append(" ").append(
								pointTable[count][index[IN_LATITUDE]]
										.charAt(pointTable[count][index[IN_LATITUDE]]
												.length() - 1)).append("<br />")
						.toString();
				buf_w.write(s.getBytes("UTF-8"));
				s = new StringBuilder().append("Longitude: ").append(
						pointTable[count][index[IN_LONGITUDE]].substring(0,
								pointTable[count][index[IN_LONGITUDE]].length() - 1))
						.append(" ").append(
								pointTable[count][index[IN_LONGITUDE]]
										.charAt(pointTable[count][index[IN_LONGITUDE]]
												.length() - 1)).append("<br />")
						.toString();
				buf_w.write(s.getBytes("UTF-8"));
				if (index[IN_HEIGHT] > -1) {
					// KLT_Unit.gongLi selects metric output. Other values convert at 3.28084
					// ft per metre and 0.62137 mi per km, truncated to whole numbers, e.g. 100 m
					// gives 328 feet.
					if (KLT_Unit.juLi == KLT_Unit.gongLi) {
						// The altitude and speed shown are the parsed integers, or the limits when
						// a merged group reached them.
						s = new StringBuilder("Altitude: ").append((int) tempHOut)
								.append("m<br />").toString();
						buf_w.write(s.getBytes("UTF-8"));
					} else {
						s = new StringBuilder("Altitude: ").append((int) (tempHOut * 3.28084))
								.append("feet<br />").toString();
						buf_w.write(s.getBytes("UTF-8"));
					}
				}
				if (index[IN_SPEED] > -1) {
					// Speed uses the same switch at 0.62137 mi per km, e.g. 100 km/h gives 62
					// mi/h.
					if (KLT_Unit.juLi == KLT_Unit.gongLi) {
						s = new StringBuilder("Speed: ").append((int) tempSOut)
								.append("km/h<br />").toString();
						buf_w.write(s.getBytes("UTF-8"));
					} else {
						s = new StringBuilder("Speed: ").append((int) (tempSOut * 0.62137))
								.append("mi/h<br />").toString();
						buf_w.write(s.getBytes("UTF-8"));
					}
				}
				if (index[IN_HEADING] > -1) {
					s = new StringBuilder("Heading: ").append(
							pointTable[count][index[IN_HEADING]]).append(
							"\u00B0<br />").toString();
					buf_w.write(s.getBytes("UTF-8"));
				}

				// d_buf is the leg from the last placemark, so a merged group adds only the leg to
				// its first row, not the steps inside the group.
				if (count2 > 1) {
					distance += d_buf;
				}
				if (KLT_Unit.juLi == KLT_Unit.gongLi) {
					// Two decimals, e.g. 1.236 km is shown as 1.24.
					s = new StringBuilder("Distance: ").append(new DecimalFormat("#0.00").format(distance))
							.append("km<br />").toString();
				} else {
					s = new StringBuilder("Distance: ").append(new DecimalFormat("#0.00").format(
							distance * 0.62137)).append("mi<br />").toString();
				}
				buf_w.write(s.getBytes("UTF-8"));
				// Each quality field is written only when its column exists and holds text.
				if ((index[IN_Fix] > -1)
						&& !"".equals(pointTable[count][index[IN_Fix]])
						&& pointTable[count][index[IN_Fix]] != null) {
					s = new StringBuilder("FIX MODE: ").append(
							pointTable[count][index[IN_Fix]]).append("<br />")
							.toString();
					buf_w.write(s.getBytes("UTF-8"));
				}
				if ((index[IN_VALID] > -1)
						&& !"".equals(pointTable[count][index[IN_VALID]])
						&& pointTable[count][index[IN_VALID]] != null) {
					s = new StringBuilder("VALID: ").append(
							pointTable[count][index[IN_VALID]]).append("<br />")
							.toString();
					buf_w.write(s.getBytes("UTF-8"));
				}
				if ((index[IN_PDOP] > -1)
						&& !"".equals(pointTable[count][index[IN_PDOP]])
						&& pointTable[count][index[IN_PDOP]] != null) {
					// PDOP and HDOP are followed by spaces and VDOP by a line break, so the three
					// share one line.
					s = new StringBuilder("PDOP: ").append(
							pointTable[count][index[IN_PDOP]]).append("   ")
							.toString();
					buf_w.write(s.getBytes("UTF-8"));
				}
				if ((index[IN_HDOP] > -1)
						&& !"".equals(pointTable[count][index[IN_HDOP]])
						&& pointTable[count][index[IN_HDOP]] != null) {
					s = new StringBuilder("HDOP: ").append(
							pointTable[count][index[IN_HDOP]]).append("   ")
							.toString();
					buf_w.write(s.getBytes("UTF-8"));
				}
				if ((index[IN_VDOP] > -1)
						&& !"".equals(pointTable[count][index[IN_VDOP]])
						&& pointTable[count][index[IN_VDOP]] != null) {
					s = new StringBuilder("VDOP: ").append(
							pointTable[count][index[IN_VDOP]]).append("<br />")
							.toString();
					buf_w.write(s.getBytes("UTF-8"));
				}

				// Voice files are linked only from V rows.
				if (pointTable[count][index[IN_TAG]].equals("V")
						&& index[IN_VOX] > -1) {
					try {
						File voiceOutBuf = new File(
								pointTable[count][index[IN_VOX]]);
						if (voiceOutBuf.exists() && voiceOutBuf.isFile()) {
							try {
								FileInputStream fi = new FileInputStream(
										voiceOutBuf);
								DataInputStream in = new DataInputStream(fi);
								// The copy goes into a VOICE folder beside the output file, which
								// is created when missing.
								File tempTestVoiceOut = new File(file.getParentFile(),
										"VOICE");
								tempTestVoiceOut.mkdirs();

								// The voice file is copied into a VOICE folder beside the output
								// file, and the link points at the copy, joined with the system's
								// separator. If opening or copying fails, the link points at the
								// original path.
								s = (new StringBuilder().append("Voice: <a href=\"file:///").append(
										tempTestVoiceOut.toString()).append(
										File.separator).append(voiceOutBuf.getName()).append(
										"\">Click here to play</a><br />"))
										.toString();

								// Opening the copy can fail after the link text is built; the
								// catch then links the original path.
								DataOutputStream voiceOut_w = new DataOutputStream(
										new FileOutputStream(new File(
												tempTestVoiceOut,
												voiceOutBuf.getName())));
								byte[] bb = new byte[100];
								int vReadB_length = 0;
								try {
									while ((vReadB_length = in.read(bb)) != -1) {
										voiceOut_w.write(bb, 0, vReadB_length);
										voiceOut_w.flush();
									}
									fi.close();
									in.close();
									voiceOut_w.flush();
									voiceOut_w.close();
								} catch (Exception ee) {
									fi.close();
									in.close();
									voiceOut_w.flush();
									voiceOut_w.close();
								}

							} catch (Exception voiceErr) {
								s = new StringBuilder().append("Voice: <a href=\"file:///").append(
										pointTable[count][index[IN_VOX]]).append(
										"\">Click here to play</a><br />").toString();
							}
						} else {
							s = new StringBuilder().append("Voice: <a href=\"file:///")
									.append(pointTable[count][index[IN_VOX]])
									.append("\">Click here to play</a><br />")
									.toString();
						}
						// The link is written only after the copy has finished or failed.
						buf_w.write(s.getBytes("UTF-8"));
					} catch (Exception v_wrong) {
						s = new StringBuilder().append("Voice: <a href=\"file:///").append(
								pointTable[count][index[IN_VOX]]).append(
								"\">Click here to play</a><br />").toString();
						buf_w.write(s.getBytes("UTF-8"));
					}
				}

				// Photo markup is written inside the description's CDATA block.
				if (index[IN_IMAGE] > -1
						&& !pointTable[count][index[IN_IMAGE]].equals("no")) {
					imageEntryOut(imageOutModal, imageOutSizeMode,
							pointTable[count][index[IN_IMAGE]], image_array,
							buf_w);
				}
				s = "]]>\n</description>";
				buf_w.write(s.getBytes("UTF-8"));

				s = "</Placemark>\n";
				buf_w.write(s.getBytes("UTF-8"));

				// Steps past this row and any rows merged into it; count2 moves by the same
				// amount.
				count += (uniteFlag + 1);
				count2 += (uniteFlag + 1);
				buf_w.flush();
			}

			buf_w.flush();
			s = "</Folder>\n";
			buf_w.write(s.getBytes("UTF-8"));

			// Second pass: one LineString through every row not marked NOP, including rows the
			// first pass filtered out.
			count = 0;
			count2 = 1;
			s = new StringBuilder("<Placemark><name>").append(pathname).append(
					"</name>\n").append("<description>").append(
					pathdescription).append("</description>\n").append(
					"<Style>\n").append("<LineStyle><color>")
					.append(setcolor).append("</color><width>").append(
							pathwidth).append("</width></LineStyle>\n").append(
							"</Style>\n").append("<LineString>\n").append(
							"<tessellate>1</tessellate>\n").toString();
			buf_w.write(s.getBytes("UTF-8"));

			if (isheight) {
				s = "<altitudeMode>absolute</altitudeMode>\n<coordinates>\n";
			} else {
				s = "<coordinates>\n";
			}
			buf_w.write(s.getBytes("UTF-8"));

			buf_w.flush();
			while (count < p_size) {
				// == matches the exact marker object stored in this method.
				if (pointTable[count][nopIndex] == nop) {
					count++;
					continue;
				}
				if (pointTable[count][index[IN_LONGITUDE]]
						.charAt((pointTable[count][index[IN_LONGITUDE]])
								.length() - 1) != 'W'
						&& pointTable[count][index[IN_LONGITUDE]]
								.charAt((pointTable[count][index[IN_LONGITUDE]])
										.length() - 1) != 'w') {
					s = new StringBuilder().append(pointTable[count][index[IN_LONGITUDE]]
							.substring(0,
									pointTable[count][index[IN_LONGITUDE]]
											.length() - 1))
							.append(",").toString();
				} else {
					s = new StringBuilder().append("-").append(
							pointTable[count][index[IN_LONGITUDE]].substring(0,
									pointTable[count][index[IN_LONGITUDE]]
											.length() - 1)).append(",")
							.toString();
				}
				buf_w.write(s.getBytes("UTF-8"));
				if (pointTable[count][index[IN_LATITUDE]]
						.charAt((pointTable[count][index[IN_LATITUDE]])
								.length() - 1) != 'S'
						&& pointTable[count][index[IN_LATITUDE]]
								.charAt((pointTable[count][index[IN_LATITUDE]])
										.length() - 1) != 's') {
					s = new StringBuilder().append(pointTable[count][index[IN_LATITUDE]]
							.substring(0,
									pointTable[count][index[IN_LATITUDE]]
											.length() - 1))
							.append(",").toString();
				} else {
					s = new StringBuilder().append("-").append(
							pointTable[count][index[IN_LATITUDE]].substring(0,
									pointTable[count][index[IN_LATITUDE]]
											.length() - 1)).append(",")
							.toString();
				}
				buf_w.write(s.getBytes("UTF-8"));
				try {
					// Each row's height text is used as written; a missing height column gives 0.
					s = new StringBuilder().append(pointTable[count][index[IN_HEIGHT]])
							.append("  \n").toString();
				} catch (Exception hwrong) {
					s = "0  \n";
				}
				buf_w.write(s.getBytes("UTF-8"));
				count++;
				count2++;
				buf_w.flush();
			}
			s = "</coordinates>\n</LineString>\n</Placemark>\n";
			buf_w.write(s.getBytes("UTF-8"));


			s = "</Document>\n</kml>";
			buf_w.write(s.getBytes("UTF-8"));
			buf_w.flush();

			// putNextEntry closes the KML entry first, so the logo gets its own entry.
			URL imgURL = getClass().getClassLoader().getResource("logo.png");
			if (imgURL != null) {
				buf_w.putNextEntry(new ZipEntry("logo.png"));
				InputStream fi = imgURL.openStream();
				DataInputStream in = new DataInputStream(fi);
				byte[] b = new byte[100];
				int readB_length = 0;
				try {
					while ((readB_length = in.read(b)) != -1) {
						buf_w.write(b, 0, readB_length);
						buf_w.flush();
					}
					fi.close();
					in.close();
					buf_w.flush();
				} catch (Exception ee) {
					fi.close();
					in.close();
					buf_w.flush();
				}
			}

			// Only when embedding, each collected photo is copied to Image/<name>, the path the
			// img links use.
			if (imageOutModal) {
				image_array.trimToSize();
				int imageArray_length = image_array.size();
				File image_name;
				int image_count = 0;
				while (image_count < imageArray_length) {
					try {
						image_name = (File) image_array.elementAt(image_count);
						if (image_name.exists() && image_name.isFile())
						{
							// image_count moves before any call that can throw, so the empty catch
							// cannot stop the loop on one element. A second photo with the same
							// file name makes putNextEntry throw, so only the first is stored.
							++image_count;
							ZipEntry entryNew = new ZipEntry(
									new StringBuilder("Image/").append(
											image_name.getName()).toString());
							buf_w.putNextEntry(entryNew);
							FileInputStream fi = new FileInputStream(image_name);
							DataInputStream in = new DataInputStream(fi);
							byte[] bb = new byte[100];
							int vReadB_length = 0;
							try {
								while ((vReadB_length = in.read(bb)) != -1) {
									buf_w.write(bb, 0, vReadB_length);
									buf_w.flush();
								}
								fi.close();
								in.close();
								buf_w.flush();
							} catch (Exception ee) {
								fi.close();
								in.close();
								buf_w.flush();
							}
						} else
							++image_count;
					} catch (Exception e) {
					}
				}
			}

			buf_w.flush();
			buf_w.close();

		}
		catch (Exception e) {
			// Any failure ends the whole output, writing nothing after the failing step.
			System.out.println(e);
			e.printStackTrace();
			// The archive is closed also after a failure, so the file is not left open.
			try {
				buf_w.close();
			} catch (Exception closeErr) {
			}
		}
		// Column 0 becomes each row's position, which also clears the NOP marks; this runs after a
		// failure too.
		for (int i = 0; i < p_size; i++) {
			pointTable[i][IN_INDEX] = String.valueOf(i);
		}
	}

	/**
	 * Defaults, replaced at the start of MakeKMZ: the merge radius in km and the minimum span of a
	 * group in milliseconds.
	 */
	double uniteD = 0.025;

	int uniteT = 60000;

	/**
	 * Set by unitePoint when any row it looked at reached an enabled limit; MakeKMZ reads them
	 * right after the call.
	 */
	boolean uniteHMaxFlag = false;

	boolean uniteSMaxFlag = false;

	/**
	 * Returns how many rows after count fold into its placemark. The group runs while each next
	 * row lies within uniteD km of the starting point jing, wei, and is kept only if it spans at
	 * least uniteT ms.
	 */
	int unitePoint(double jing, double wei, int count) {
		uniteHMaxFlag = false;
		uniteSMaxFlag = false;
		int uniteCount = 0;
		double tempHOut = 0;
		double tempSOut = 0;
		// Rows that MakeKMZ always keeps on their own never start a group.
		if (pointTable[count][index[IN_IMAGE]].equals("no") == false
				|| count == pointTable.length - 1
				|| count == 0
				|| pointTable[count][index[IN_TAG]].equals("V")
				|| pointTable[count][index[IN_TAG]].equals("C"))
		{
			return 0;
		}

		// Stops before the last row, so that row always keeps its own placemark.
		while (!(count + uniteCount + 1 >= pointTable.length - 1
		)) {
			try {
				double jing2, wei2;

				if (pointTable[count + uniteCount + 1][index[IN_LONGITUDE]]
						.charAt((pointTable[count + uniteCount + 1][index[IN_LONGITUDE]])
								.length() - 1)
						!= 'W'
						&& pointTable[count + uniteCount + 1][index[IN_LONGITUDE]]
								.charAt((pointTable[count + uniteCount + 1][index[IN_LONGITUDE]])
										.length() - 1) != 'w') {
					jing2 = Double
							.valueOf(pointTable[count + uniteCount + 1][index[IN_LONGITUDE]]
									.substring(
											0,
											pointTable[count + uniteCount + 1][index[IN_LONGITUDE]]
													.length() - 1));
				} else {
					jing2 = Double
							.valueOf(pointTable[count + uniteCount + 1][index[IN_LONGITUDE]]
									.substring(
											0,
											pointTable[count + uniteCount + 1][index[IN_LONGITUDE]]
													.length() - 1))
							* (-1);
				}
				if (pointTable[count + uniteCount + 1][index[IN_LATITUDE]]
						.charAt((pointTable[count + uniteCount + 1][index[IN_LATITUDE]])
								.length() - 1)
						!= 'S'
						&& pointTable[count + uniteCount + 1][index[IN_LATITUDE]]
								.charAt((pointTable[count + uniteCount + 1][index[IN_LATITUDE]])
										.length() - 1) != 's') {
					wei2 = Double
							.valueOf(pointTable[count + uniteCount + 1][index[IN_LATITUDE]]
									.substring(
											0,
											pointTable[count + uniteCount + 1][index[IN_LATITUDE]]
													.length() - 1));
				} else {
					wei2 = Double
							.valueOf(pointTable[count + uniteCount + 1][index[IN_LATITUDE]]
									.substring(
											0,
											pointTable[count + uniteCount + 1][index[IN_LATITUDE]]
													.length() - 1))
							* (-1);
				}
				// great-circle distance in km from the first point of the group
				double d_buf = 6378.137 * Math.acos(Math.sin(wei2 / 180
						* Math.PI)
						* Math.sin(wei / 180 * Math.PI)
						+ Math.cos(wei2 / 180 * Math.PI)
						* Math.cos(wei / 180 * Math.PI)
						* Math.cos((jing - jing2) / 180 * Math.PI));

				if (Double.isNaN(d_buf) == true)
					d_buf = 0.0;

				tempHOut = 0;
				try {
					tempHOut = Integer.parseInt(pointTable[count + uniteCount
							+ 1][index[IN_HEIGHT]]);
				} catch (Exception e) {
				}
				tempSOut = 0;
				try {
					tempSOut = Integer.parseInt(pointTable[count + uniteCount
							+ 1][index[IN_SPEED]]);
				} catch (Exception e) {
				}
				// The flags are set before the break test, so the row that ends the group can also
				// raise them.
				if (kmzIsOutHMax && tempHOut >= kmzHeightMax)
					uniteHMaxFlag = true;
				if (kmzIsOutSMax && tempSOut >= kmzSpeedMax)
					uniteSMaxFlag = true;
				// Each row is measured from the group's first point, not from the previous row.
				// With a uniteD of 0.025, a row 30 m away ends the group, as does a photo, the
				// last row or a V or C tag.
				if (d_buf > uniteD
						|| !pointTable[count + uniteCount + 1][index[IN_IMAGE]]
								.equals("no")
						|| (count + uniteCount + 1 == pointTable.length - 1)
						|| (count == 0)
						|| pointTable[count + uniteCount + 1][index[IN_TAG]]
								.equals("V")
						|| pointTable[count + uniteCount + 1][index[IN_TAG]]
								.equals("C"))
				{
					break;
				} else
					++uniteCount;
			} catch (Exception wrong) {
				break;
			}
		}

		// With no time column, bt stays 0 and et stays uniteT + 1, which the calendar reads as
		// hhmmss. A uniteT of 60000 gives 06:00:01, six hours, so the time test passes.
		int bd = 0, ed = 0, bt = 0, et = uniteT + 1;
		long timebuf = 0;
		// With no merged row, timebuf stays 0 and 0 is returned.
		if (uniteCount > 0) {
			try {
				if (index[IN_DATE] > -1) {
					bd = Integer.parseInt(pointTable[count][index[IN_DATE]]);
					ed = Integer
							.parseInt(pointTable[count + uniteCount][index[IN_DATE]]);
				}
				if (index[IN_TIME] > -1) {
					bt = Integer.parseInt(pointTable[count][index[IN_TIME]]);
					et = Integer
							.parseInt(pointTable[count + uniteCount][index[IN_TIME]]);
				}
				GregorianCalendar c1 = new GregorianCalendar();
				GregorianCalendar c2 = new GregorianCalendar();
				c1.clear();
				c2.clear();
				c1.set(bd % 1000000 / 10000 + 2000, bd % 10000 / 100 - 1,
						bd % 100, bt % 1000000 / 10000, bt % 10000 / 100,
						bt % 100);
				c2.set(ed % 1000000 / 10000 + 2000, ed % 10000 / 100 - 1,
						ed % 100, et % 1000000 / 10000, et % 10000 / 100,
						et % 100);
				// The span runs from the group's first row to its last merged row.
				timebuf = c2.getTimeInMillis() - c1.getTimeInMillis();
			} catch (Exception ee) {
				// An unreadable date or time counts as long enough.
				timebuf = uniteT + 1;
			}
		}
		// A uniteT of 60000 needs at least one minute between the first and last row. A shorter
		// group clears the limit flags and merges nothing.
		if (timebuf >= uniteT) {
			return uniteCount;
		} else {
			uniteHMaxFlag = false;
			uniteSMaxFlag = false;
			return 0;
		}
	}

	/**
	 * For each photo path in fileInf, writes an HTML snippet to out and adds the file to
	 * imageArray.
	 */
	void imageEntryOut(boolean mode, int modeSize, String fileInf,
			Vector imageArray, OutputStream out) {
		int length = fileInf.length();
		String imageString;
		int sitBeg = 1;
		int sizeMode = 1;
		int width;
		int height;
		Image image;
		Component c = new Label();
		MediaTracker mtk = new MediaTracker(c);
		// Size mode 1 halves the width and height below; any other value keeps them.
		if (modeSize == 1)
			sizeMode = 2;
		// Paths sit in quotes, each ended by a quote and a semicolon. The next path starts three
		// characters later, after the quote, the semicolon and the next quote. "a.jpg";"b.jpg";
		// gives a.jpg, then b.jpg. A path not followed by a quote and a semicolon is not written.
		for (int i = 0; i < length - 1; i++) {
			if (fileInf.charAt(i) == '"' && fileInf.charAt(i + 1) == ';') {
				imageString = fileInf.substring(sitBeg, i);
				sitBeg = i + 3;
				i++;
				try {
					File imageFile = new File(imageString);
					try {
						// The size comes from the EXIF width and height tags when the JPEG has
						// them.
						Metadata metadata = JpegMetadataReader
								.readMetadata(imageFile);
						Directory exif = metadata
								.getDirectory(ExifDirectory.class);
						width = exif.getInt(ExifDirectory.TAG_EXIF_IMAGE_WIDTH);
						height = exif
								.getInt(ExifDirectory.TAG_EXIF_IMAGE_HEIGHT);
					} catch (Exception imageErr) {
						// Otherwise the image is loaded and waited on for up to one second. A size
						// not yet known reads as -1.
						image = Toolkit.getDefaultToolkit().createImage(
								imageString);
						mtk.addImage(image, 0);
						try {
							mtk.waitForID(0, 1000);
						} catch (Exception e) {
						}
						width = image.getWidth(null);
						height = image.getHeight(null);
						image = null;
					}
					System.gc();
					// Wide photos are scaled to 640 wide and tall ones to 480 wide, keeping the
					// ratio: 4000x3000 gives 640x480 and 3000x4000 gives 480x640. An unknown size
					// gives 640x480.
					if (width > 480) {
						if (height > width) {
							height = (int) (480 * (((float) height) / width));
							width = 480;
						} else {
							height = (int) (640 * (((float) height) / width));
							width = 640;
						}
					} else if (width == -1) {
						width = 640;
						height = 480;
					}
					// With size mode 1, 640x480 becomes 320x240.
					width /= sizeMode;
					height /= sizeMode;
					imageArray.addElement(new File(imageString));
					if (mode) {
						// The link names the file as it is, like the copied entry, so P1.JPG
						// links Image/P1.JPG.
						imageString = imageFile.getName();
						imageString = new StringBuilder()
								.append("<img src=\"Image/").append(imageString)
								.append("\"width=\"").append(width).append(
										"\" height= \"").append(height).append(
										"\"></a><br/>\n").toString();
					} else {
						imageString = imageFile.getPath();
						imageString = new StringBuilder()
								.append("Image:<a href=\"file:///").append(
										imageString).append("\"><br />\n")
								.append("<img src=\"file:///").append(
										imageString).append("\"width=\"").append(
										width).append("\" height= \"").append(
										height).append("\"></a><br />\n")
								.toString();
					}
					out.write(imageString.getBytes("UTF-8"));
				} catch (Exception e) {
					;
				}
			}
		}
	}

	/**
	 * When nonzero, the next outRmc reads table times as local to the zone named in
	 * OutRmcTimeZoneBuf and converts them to UTC. outRmc resets it to 0 when it ends, also when
	 * the file cannot be opened.
	 */
	int isUTCTime_OutRmc = 0;
	String OutRmcTimeZoneBuf = "UTC";

	/**
	 * Writes one $GPRMC sentence per readable row to outFile, reading columns by their IN_*
	 * numbers directly rather than through index.
	 */
	void outRmc(File outFile) throws Exception {
		int count = 0;
		int p_size = pointTable.length;
		String newLine = "\n";
		try {
			// Closes the archive first; with the second constructor it is null and the exception
			// is ignored.
			buf_w.close();
		} catch (Exception e) {
		}

		try {
			newLine = System.getProperty("line.separator");
		} catch (Exception e) {
		}

		BufferedWriter buf_w;
		try {
			// US-ASCII matches the byte encoding the checksum is computed on.
			buf_w = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(outFile), "US-ASCII"));
		} catch (Exception err) {
			isUTCTime_OutRmc = 0;
			return;
		}
		String sOut;
		int res = 0;
		int time = 0, date = 0;
		String timeString = "";
		String dateString = "";
		while (count < p_size) {
			try {
				sOut = "GPRMC,";
				if (isUTCTime_OutRmc != 0) {
					time = Integer.parseInt(pointTable[count][IN_TIME]);
					date = Integer.parseInt(pointTable[count][IN_DATE]);
					GregorianCalendar gc = new GregorianCalendar(TimeZone
							.getTimeZone(OutRmcTimeZoneBuf));
					gc.clear();
					gc
							.set(date % 1000000 / 10000 + 2000,
									date % 10000 / 100 - 1, date % 100, time
											% 1000000 / 10000,
									time % 10000 / 100, time % 100);
					// getTimeInMillis fixes the instant in the source zone before the zone
					// changes, so the fields read next are in UTC. In GMT+08:00, 083000 becomes
					// 003000, and the date moves back a day when the shift crosses midnight.
					gc.getTimeInMillis();
					gc.setTimeZone(TimeZone.getTimeZone("UTC"));
					time = gc.get(gc.HOUR_OF_DAY) * 10000 + gc.get(gc.MINUTE)
							* 100 + gc.get(gc.SECOND);
					date = (gc.get(gc.YEAR) - 2000) * 10000
							+ (gc.get(gc.MONTH) + 1) * 100
							+ gc.get(gc.DAY_OF_MONTH);

					timeString = String.valueOf(time);
					dateString = String.valueOf(date);
					StringBuffer date_time_buf = new StringBuffer(dateString);
					// Left-pads to six digits, e.g. time 3000 becomes 003000.
					while (date_time_buf.length() < 6)
						date_time_buf = date_time_buf.insert(0, '0');
					dateString = date_time_buf.toString();
					date_time_buf = new StringBuffer(timeString);
					while (date_time_buf.length() < 6)
						date_time_buf = date_time_buf.insert(0, '0');
					timeString = date_time_buf.toString();
					sOut = new StringBuilder(sOut).append(timeString).append(
							".000,").toString();
				} else {
					sOut = new StringBuilder(sOut).append(
							pointTable[count][IN_TIME]).append(".000,").toString();
				}
				// A is the status field, written for every row.
				sOut = new StringBuilder(sOut).append("A,").toString();

				String tempS = pointTable[count][IN_LATITUDE];
				tempS = tempS.substring(0, tempS.length() - 1);
				BigDecimal tempDouble;
				try {
					tempDouble = new BigDecimal(tempS);
				} catch (Exception makeErr) {
					count++;
					continue;
				}
				// decimal degrees to degrees and minutes
				int one = tempDouble.intValue();
				// The fraction times 60 gives minutes, e.g. 25.5 gives 25 degrees and 30.0
				// minutes, written 2530.0000.
				tempDouble = tempDouble.subtract(new BigDecimal(one));

				tempDouble = tempDouble.multiply(new BigDecimal(60));
				float two = tempDouble.floatValue();
				
				tempS = new StringBuilder(new DecimalFormat("#00").format(one))
						.append(new DecimalFormat("#00.0000").format(two))
						.toString();
				
				sOut = new StringBuilder(sOut).append(tempS).append(",")
						.toString();
				sOut = new StringBuilder(sOut).append(
						pointTable[count][IN_LATITUDE].charAt(pointTable[count][IN_LATITUDE]
										.length() - 1)).append(",")
						.toString();

				tempS = pointTable[count][IN_LONGITUDE];
				tempS = tempS.substring(0, tempS.length() - 1);
				try {
					tempDouble = new BigDecimal(tempS);
				} catch (Exception makeErr) {
					count++;
					continue;
				}
				// Longitude uses three degree digits, e.g. 121.25 gives 12115.0000.
				one = tempDouble.intValue();
				
				tempDouble = tempDouble.subtract(new BigDecimal(one));
				
				tempDouble = tempDouble.multiply(new BigDecimal(60));
				two = tempDouble.floatValue();
				
				tempS = new StringBuilder(new DecimalFormat("#000").format(one))
						.append(new DecimalFormat("#00.0000").format(two))
						.toString();

				sOut = new StringBuilder(sOut).append(tempS).append(",")
						.toString();

				sOut = new StringBuilder(sOut).append(
						pointTable[count][IN_LONGITUDE].charAt(pointTable[count][IN_LONGITUDE]
										.length() - 1)).append(",")
						.toString();
				// Speed and heading are copied as written in the table, or 0 when null.
				tempS = pointTable[count][IN_SPEED];
				if (tempS != null) {
					sOut = new StringBuilder(sOut).append(tempS).append(",")
							.toString();
				} else {
					sOut = new StringBuilder(sOut).append("0,").toString();
				}
				tempS = pointTable[count][IN_HEADING];
				if (tempS != null) {
					sOut = new StringBuilder(sOut).append(tempS).append(",")
							.toString();
				} else {
					sOut = new StringBuilder(sOut).append("0,").toString();
				}

				char[] dateBuf;
				// The table's yymmdd is written in ddmmyy order; a date that is not six characters
				// long gives 000000.
				if (isUTCTime_OutRmc == 0)
					dateBuf = pointTable[count][IN_DATE].toCharArray();
				else
					dateBuf = dateString.toCharArray();
				if (dateBuf.length != 6)
					sOut = new StringBuilder(sOut).append("000000,").toString();
				else
					sOut = new StringBuilder(sOut).append(
							String.valueOf(dateBuf[4])).append(
							String.valueOf(dateBuf[5])).append(
							String.valueOf(dateBuf[2])).append(
							String.valueOf(dateBuf[3])).append(
							String.valueOf(dateBuf[0])).append(
							String.valueOf(dateBuf[1])).append(",").toString();

				// Two empty fields follow the date.
				sOut = new StringBuilder(sOut).append(",").toString();
				sOut = new StringBuilder(sOut).append(",").toString();

				// NMEA checksum: XOR of all characters between '$' and '*'
				byte[] sOutB = sOut.getBytes("US-ASCII");
				res = 0;
				// sOut has no $ yet, so XOR over all of it covers just the part between $ and *.
				for (int i = 0; i < sOutB.length; i++) {
					res ^= sOutB[i];
				}
				// %02X writes two uppercase hex digits, e.g. 5 gives 05.
				sOut = new StringBuilder(String.valueOf('$')).append(sOut)
						.append('*').append(String.format("%02X", res)).append(
								newLine).toString();
				buf_w.write(sOut, 0, sOut.length());
				count++;
			} catch (Exception err) {
				// A row that throws is skipped, and nothing of it is written, since the line is
				// built before the write.
				count++;
			}
		}
		buf_w.flush();
		buf_w.close();
		isUTCTime_OutRmc = 0;
	}

	/**
	 * Writes the table as one GPX 1.1 track segment to outFile. Latitude, longitude and height are
	 * read by their IN_* numbers, and date and time through index.
	 */
	void outGPX(File outFile) throws Exception {
		int count = 0;
		int p_size = pointTable.length;
		String newLine = "\n";

		try {
			// Closes the archive first; with the second constructor it is null and the exception
			// is ignored.
			buf_w.close();
		} catch (Exception e) {
		}

		try {
			newLine = System.getProperty("line.separator");
		} catch (Exception e) {
		}

		BufferedWriter buf_w;
		try {
			buf_w = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(outFile), "UTF-8"));
		} catch (Exception err) {
			return;
		}

		String now_date = "";
		String now_time = "";
		String jing = "";
		String wei = "";
		String sOut = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append(newLine).append("<gpx").append(newLine).append(
						"version=\"1.1\"").append(newLine).append(
						"creator=\"Time Album - http://tracker.example/\"").append(
						newLine).append(
						"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
				.append(newLine).append(
						"xmlns=\"http://www.topografix.com/GPX/1/1\"").append(
						newLine).append(
						"xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">")
				.append(newLine).append("<trk>").append(newLine).toString();

		buf_w.write(sOut, 0, sOut.length());

		// pathname and pathdescription were already escaped by setPath.
		sOut = new StringBuilder("<name>Track ").append(pathname).append(
				"</name>").append(newLine).toString();
		buf_w.write(sOut, 0, sOut.length());

		sOut = new StringBuilder("<desc>").append(newLine).append(
				pathdescription).append(newLine).append("</desc>").append(
				newLine).toString();
		buf_w.write(sOut, 0, sOut.length());

		sOut = new StringBuilder("<trkseg>").append(newLine).toString();
		buf_w.write(sOut, 0, sOut.length());

		while (count < p_size) {
			try {

				// Any suffix other than N makes the latitude negative, and any other than E the
				// longitude, e.g. 33.2S gives -33.2.
				wei = pointTable[count][IN_LATITUDE].substring(0,
						pointTable[count][IN_LATITUDE].length() - 1);

				if (pointTable[count][IN_LATITUDE]
						.charAt((pointTable[count][IN_LATITUDE])
								.length() - 1) != 'N')
					wei = new StringBuilder("-").append(wei).toString();

				jing = pointTable[count][IN_LONGITUDE].substring(0,
						pointTable[count][IN_LONGITUDE].length() - 1);
				if (pointTable[count][IN_LONGITUDE]
						.charAt((pointTable[count][IN_LONGITUDE])
								.length() - 1) != 'E')
					jing = new StringBuilder("-").append(jing).toString();
				
				sOut = new StringBuilder("<trkpt lat=\"").append(wei).append(
						"\"  ").append("lon=").append("\"").append(jing)
						.append("\">").append(newLine).toString();
				buf_w.write(sOut, 0, sOut.length());

				// The height text is written as the elevation unchanged.
				sOut = new StringBuilder("<ele>").append(
						pointTable[count][IN_HEIGHT]).append("</ele>")
						.append(newLine).toString();
				buf_w.write(sOut, 0, sOut.length());

				if (index[IN_DATE] > -1) {
					// yymmdd becomes 20yy-mm-dd, as in the KML TimeStamp.
					now_date = new StringBuilder("20").append(
							pointTable[count][index[IN_DATE]].substring(0, 2))
							.append("-").append(
									pointTable[count][index[IN_DATE]].substring(
											2, 4)).append("-").append(
									pointTable[count][index[IN_DATE]]
											.charAt(4)).append(
									pointTable[count][index[IN_DATE]].charAt(5))
							.toString();
				}
				if (index[IN_TIME] > -1)
					now_time = new StringBuilder().append(
							pointTable[count][index[IN_TIME]].substring(0, 2))
							.append(":").append(
									pointTable[count][index[IN_TIME]].substring(
											2, 4)).append(":").append(
									pointTable[count][index[IN_TIME]]
											.charAt(4)).append(
									pointTable[count][index[IN_TIME]].charAt(5))
							.toString();

				// now_date and now_time keep the previous row's text when a column is missing, or
				// stay empty if no row set them.
				sOut = new StringBuilder("<time>").append(now_date).append("T")
						.append(now_time).append("Z").append("</time>").append(
								newLine).toString();
				buf_w.write(sOut, 0, sOut.length());

				sOut = new StringBuilder("</trkpt>").append(newLine).toString();
				buf_w.write(sOut, 0, sOut.length());

				count++;
			} catch (Exception err) {
				count++;
			}
		}

		sOut = new StringBuilder("</trkseg>").append(newLine).append("</trk>")
				.append(newLine).append("</gpx>").append(newLine).toString();
		buf_w.write(sOut, 0, sOut.length());

		buf_w.flush();
		buf_w.close();
	}

}
