/*
 * Turns a table of GPS track rows into a KML document: a folder of point placemarks, one for each
 * kept row, followed by a single path through the same rows. The constructor opens the output
 * file, and the setters adjust the filters and the path styling before MakeKML writes everything
 * in two passes over pointTable. The first pass marks each row it leaves out by putting the NOP
 * marker into column 0. The second pass draws only the unmarked rows, so both passes must run in
 * that order on the same table. unitePoint is called from the first pass to fold a run of nearby
 * rows into one placemark, and at the end column 0 of every row is overwritten with the row's
 * position.
 */
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.GregorianCalendar;

class Write_kml {
	/**
	 * These are positions in index, one for each logical field: index[IN_x] gives the row column
	 * holding that field, or -1 when the file has no such column. IN_INDEX and IN_Fix are also
	 * used directly as column numbers in a few places.
	 */
	final static int IN_INDEX = 0;
	final static int IN_TAG = 1;
	final static int IN_DATE = 2;
	final static int IN_TIME = 3;
	final static int IN_LATITUDE = 4;
	final static int IN_LONGITUDE = 5;
	final static int IN_HEIGHT = 6;
	final static int IN_SPEED = 7;
	final static int IN_HEADING = 8;
	final static int IN_Fix = 9;
	final static int IN_VALID = 10;
	final static int IN_PDOP = 11;
	final static int IN_HDOP = 12;
	final static int IN_VDOP = 13;
	final static int IN_VOX = 14;
	final static int IN_IMAGE = 15;
	final static int line_num = 16;

	/**
	 * Opened by the constructor. MakeKML writes the whole document through it and closes it at the
	 * end, and also closes it after an error.
	 */
	BufferedWriter buf_w;
	/**
	 * Only its length is used: a row with fewer columns than file_head is left out.
	 */
	String file_head[];
	/**
	 * One String row per track point. The table is read and also changed by MakeKML: column 0 gets
	 * the NOP marker for dropped rows, and the image column of the first and last rows may be set
	 * to "no".
	 */
	String pointTable[][];
	File file;
	/**
	 * Minimum spacing in km between written points; setCut fills it from metres.
	 */
	double distance_cut = 0;
	double pathwidth = 2;
	int index[];
	/**
	 * Path colour as a hex string, written as it is into the KML color element.
	 */
	String setcolor = "ff000000";
	String pathname = "";
	String pathdescription = "";
	/**
	 * When one of these three flags is false, middle rows with the matching tag (T, C or V) are
	 * left out. The first and last rows are kept whatever their tag.
	 */
	boolean tcheck = true;
	boolean ccheck = true;
	boolean vcheck = true;
	/**
	 * When false, middle photo rows are left out, and the first and last rows are drawn as plain
	 * points.
	 */
	boolean pcheck = true;
	boolean scheck = true;
	/**
	 * A point whose speed is at or above this value gets the SPEED style while scheck is true. The
	 * value is in the raw units of the speed column.
	 */
	int speedcheck = 120;
	/**
	 * Minimum time gap in milliseconds between written points; setCut_time fills it from seconds.
	 */
	int cut_time = 0;
	/**
	 * Set by the constructor. It is true only when the output file could be opened.
	 */
	boolean isCreate = false;
	String createErr;
	/**
	 * When true, points and path are written with absolute altitude, and middle rows with a 2D fix
	 * are dropped.
	 */
	boolean isheight = false;
	/**
	 * Set through setOverSpeedFlag. While it is true, MakeKML skips the spacing filter and merging
	 * and writes no altitude.
	 */
	private boolean isOverSpeed;

	/**
	 * Keeps the table and the column map as given and opens f at once as UTF-8 text. If opening
	 * fails, isCreate stays false and createErr keeps the exception text. MakeKML writes through
	 * buf_w, so it needs isCreate to be true.
	 */
	Write_kml(String head[], String v[][], File f, int file_index[]) {
		file_head = head;
		pointTable = v;
		file = f;
		index = file_index;
		isOverSpeed = false;

		try {
			buf_w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			isCreate = true;
		} catch (Exception e) {
			isCreate = false;
			createErr = e.toString();
		}
	}

	/**
	 * Only mode 1 turns altitude output on; 0 and every other value turn it off. MakeKML turns it
	 * off again when the over-speed flag is set.
	 */
	void setHeightOut(int mode) {
		isheight = false;
		if (mode == 0) {
			isheight = false;
		}
		if (mode == 1) {
			isheight = true;
		}
	}

	/**
	 * Takes metres and stores km, so 50 becomes 0.05. NaN and negative values store 0. That turns
	 * the distance filter off, since no distance is below 0.
	 */
	void setCut(double d) {
		if (Double.isNaN(d)) {
			distance_cut = 0;
			return;
		}
		d /= 1000;
		if (d >= 0) {
			distance_cut = d;
		} else {
			distance_cut = 0;
		}
	}

	/**
	 * Takes seconds and stores milliseconds, so 30 becomes 30000. Zero or a negative value stores
	 * 0. The gap must then lie strictly between 0 and 0, so no point is dropped for time.
	 */
	void setCut_time(int c) {
		if (c > 0) {
			cut_time = c * 1000;
		} else
			cut_time = 0;
	}

	/**
	 * A non-positive value stores 0, so every speed that parses as 0 or more gets the SPEED style
	 * while scheck is true.
	 */
	void setSpeedcheck(int c) {
		if (c > 0) {
			speedcheck = c;
		} else
			speedcheck = 0;
	}

	/**
	 * The colour goes in as its hex digits with no padding: 0xff0000ff gives "ff0000ff", while 255
	 * gives just "ff".
	 */
	void setColor(int c) {
		setcolor = Integer.toHexString(c);
	}

	/**
	 * The name and description are escaped for the KML text they go into: "A & B" is written
	 * "A &amp; B".
	 */
	void setPath(double d, String name, String description) {
		pathwidth = d;
		pathname = Write_kmz.xmlText(name);
		pathdescription = Write_kmz.xmlText(description);
	}
	
	/**
	 * When set, MakeKML writes every row that passes the tag and photo filters. It skips the
	 * spacing filter and merging, and it turns altitude output off.
	 */
	void setOverSpeedFlag(boolean flag)
	{
		this.isOverSpeed = flag;
	}
	
	/**
	 * Writes the whole document in this order: the XML header, shared styles, a folder of point
	 * placemarks, the path and the closing tags. It then copies the logo image into the working
	 * directory if it is missing there. count walks the rows. count2 starts at 1 and moves on only
	 * when a placemark is written, so count2 > 1 means a placemark is already out. An exception is
	 * printed, the writer is closed, and the rows are renumbered in either case.
	 */
	synchronized void MakeKML() {
		System.out.println(cut_time);
		int p_size = pointTable.length;
		int count = 0;
		int count2 = 1;
		double distance = 0;
		// Starts at distance_cut so the first point written passes the distance test, even when
		// row 0 was left out and there is no previous point to measure from.
		double d_buf = distance_cut;
		// Index 0 holds the current row's values and index 1 those of the last written point; the
		// distance and time gaps are measured between the two.
		double latitude[] = new double[2];
		double longitude[] = new double[2];
		latitude[0] = 0;
		latitude[1] = 0;
		longitude[0] = 0;
		longitude[1] = 0;
		int cdate_buf[] = new int[2];
		int ctime_buf[] = new int[2];
		cdate_buf[0] = 0;
		cdate_buf[1] = 0;
		ctime_buf[0] = 0;
		ctime_buf[1] = 0;
		// Starts at cut_time so the first written point passes the time test, which drops a row
		// only when its gap is strictly below cut_time.
		long timebuf = cut_time;
		String now_time;
		String now_date;
		int uniteFlag = 0;
		// Marker put into column 0 of each left-out row. The path pass compares by reference
		// against this same constant.
		final String nop = "NOP";
		final int nopIndex = 0;
		double tempOut = 0;
		
		// Over-speed output is drawn without altitude.
		if (this.isOverSpeed){
			this.isheight = false;
		}

		try {

			String s = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<kml xmlns=\"http://earth.google.com/kml/2.1\">\n";
			buf_w.write(s, 0, s.length());
			s = "<Document>\n";
			buf_w.write(s, 0, s.length());
			// The overlay image points at logo.png in the working directory, which the copy step
			// near the end makes sure exists.
			s = "<ScreenOverlay>\n" + "<name>Wayfarer</name>\n"
					+ "<description><![CDATA[<p><a href=\"http://www.wayfarer.example\">Wayfarer</a></p>]]></description>"
					+ "<Icon>\n" + "<href>" + System.getProperty("user.dir") + File.separator + "logo.png"
					+ "</href>\n" + "</Icon>\n"
					+ "<overlayXY x=\"0\" y=\"1\" xunits=\"fraction\" yunits=\"fraction\"/>\n"
					+ "<screenXY x=\"0\" y=\"1\" xunits=\"fraction\" yunits=\"fraction\"/>\n"
					+ "<size x=\"0.25\" y=\"0\" xunits=\"fraction\" yunits=\"fraction\"/>\n"
					+ "</ScreenOverlay>\n";
			buf_w.write(s, 0, s.length());
			// Each marker kind gets a normal style with its label hidden and a highlight style
			// with its label shown and a larger icon, joined by a StyleMap. Placemarks refer to
			// the map ids T, C, V, S, E, PHOTO, SPEED and UNITE.
			s = "<Style id=\"T1\">\n" + "<IconStyle>\n" + "<scale>0.6</scale>\n" + "<Icon>\n"
					+ "<href>http://maps.google.com/mapfiles/kml/shapes/placemark_circle.png</href>\n" + "</Icon>\n"
					+ "</IconStyle>\n" + "<LabelStyle><scale>0</scale></LabelStyle>\n" + "</Style>\n";
			buf_w.write(s, 0, s.length());

			s = "<Style id=\"T2\">\n" + "<IconStyle>\n" + "<Icon>\n"
					+ "<href>http://maps.google.com/mapfiles/kml/shapes/placemark_circle.png</href>\n" + "</Icon>\n"
					+ "</IconStyle>\n" + "<LabelStyle><scale>1</scale></LabelStyle>\n" + "</Style>\n";
			buf_w.write(s, 0, s.length());

			s = "<StyleMap id=\"T\">\n" + "<Pair><key>normal</key>\n" + "<styleUrl>#T1</styleUrl>\n" + "</Pair>\n"
					+ "<Pair><key>highlight</key>\n" + "<styleUrl>#T2</styleUrl>\n" + "</Pair>\n" + "</StyleMap>\n";
			buf_w.write(s, 0, s.length());

			s = "<Style id=\"C1\">\n" + "<IconStyle>\n" + "<Icon>\n"
					+ "<href>http://maps.google.com/mapfiles/kml/shapes/police.png</href>\n" + "</Icon>\n"
					+ "</IconStyle>\n" + "<LabelStyle><scale>0</scale></LabelStyle>\n" + "</Style>\n";
			buf_w.write(s, 0, s.length());

			s = "<Style id=\"C2\">\n" + "<IconStyle>\n" + "<scale>2</scale>\n" + "<Icon>\n"
					+ "<href>http://maps.google.com/mapfiles/kml/shapes/police.png</href>\n" + "</Icon>\n"
					+ "</IconStyle>\n" + "<LabelStyle><scale>1</scale></LabelStyle>\n" + "</Style>\n";
			buf_w.write(s, 0, s.length());

			s = "<StyleMap id=\"C\">\n" + "<Pair><key>normal</key>\n" + "<styleUrl>#C1</styleUrl>\n" + "</Pair>\n"
					+ "<Pair><key>highlight</key>\n" + "<styleUrl>#C2</styleUrl>\n" + "</Pair>\n" + "</StyleMap>\n";
			buf_w.write(s, 0, s.length());

			s = "<Style id=\"V1\">\n" + "<IconStyle>\n" + "<Icon>\n"
					+ "<href>http://maps.google.com/mapfiles/kml/paddle/V.png</href>\n" + "</Icon>\n" + "</IconStyle>\n"
					+ "<LabelStyle><scale>0</scale></LabelStyle>\n" + "</Style>\n";
			buf_w.write(s, 0, s.length());

			s = "<Style id=\"V2\">\n" + "<IconStyle>\n" + "<scale>1.6</scale>\n" + "<Icon>\n"
					+ "<href>http://maps.google.com/mapfiles/kml/paddle/V.png</href>\n" + "</Icon>\n" + "</IconStyle>\n"
					+ "<LabelStyle><scale>1</scale></LabelStyle>\n" + "</Style>\n";
			buf_w.write(s, 0, s.length());

			s = "<StyleMap id=\"V\">\n" + "<Pair><key>normal</key>\n" + "<styleUrl>#V1</styleUrl>\n" + "</Pair>\n"
					+ "<Pair><key>highlight</key>\n" + "<styleUrl>#V2</styleUrl>\n" + "</Pair>\n" + "</StyleMap>\n";
			buf_w.write(s, 0, s.length());

			s = "<Style id=\"S1\">\n" + "<IconStyle>\n" + "<Icon>\n"
					+ "<href>http://maps.google.com/mapfiles/kml/paddle/S.png</href>\n" + "</Icon>\n" + "</IconStyle>\n"
					+ "<LabelStyle><scale>0</scale></LabelStyle>\n" + "</Style>\n";
			buf_w.write(s, 0, s.length());

			s = "<Style id=\"S2\">\n" + "<IconStyle>\n" + "<scale>1.6</scale>\n" + "<Icon>\n"
					+ "<href>http://maps.google.com/mapfiles/kml/paddle/S.png</href>\n" + "</Icon>\n" + "</IconStyle>\n"
					+ "<LabelStyle><scale>1</scale></LabelStyle>\n" + "</Style>\n";
			buf_w.write(s, 0, s.length());

			s = "<StyleMap id=\"S\">\n" + "<Pair><key>normal</key>\n" + "<styleUrl>#S1</styleUrl>\n" + "</Pair>\n"
					+ "<Pair><key>highlight</key>\n" + "<styleUrl>#S2</styleUrl>\n" + "</Pair>\n" + "</StyleMap>\n";
			buf_w.write(s, 0, s.length());

			s = "<Style id=\"E1\">\n" + "<IconStyle>\n" + "<Icon>\n"
					+ "<href>http://maps.google.com/mapfiles/kml/paddle/E.png</href>\n" + "</Icon>\n" + "</IconStyle>\n"
					+ "<LabelStyle><scale>0</scale></LabelStyle>\n" + "</Style>\n";
			buf_w.write(s, 0, s.length());

			s = "<Style id=\"E2\">\n" + "<IconStyle>\n" + "<scale>1.6</scale>\n" + "<Icon>\n"
					+ "<href>http://maps.google.com/mapfiles/kml/paddle/E.png</href>\n" + "</Icon>\n" + "</IconStyle>\n"
					+ "<LabelStyle><scale>1</scale></LabelStyle>\n" + "</Style>\n";
			buf_w.write(s, 0, s.length());

			s = "<StyleMap id=\"E\">\n" + "<Pair><key>normal</key>\n" + "<styleUrl>#E1</styleUrl>\n" + "</Pair>\n"
					+ "<Pair><key>highlight</key>\n" + "<styleUrl>#E2</styleUrl>\n" + "</Pair>\n" + "</StyleMap>\n";
			buf_w.write(s, 0, s.length());
			
			s = "<Style id=\"PHOTO1\">\n" + "<IconStyle>\n" + "<Icon>\n"
					+ "<href>http://maps.google.com/mapfiles/kml/shapes/camera.png</href>\n" + "</Icon>\n" + "</IconStyle>\n"
					+ "<LabelStyle><scale>0</scale></LabelStyle>\n" + "</Style>\n";
			buf_w.write(s, 0, s.length());

			s = "<Style id=\"PHOTO2\">\n" + "<IconStyle>\n" + "<scale>1.6</scale>\n" + "<Icon>\n"
					+ "<href>http://maps.google.com/mapfiles/kml/shapes/camera.png</href>\n" + "</Icon>\n" + "</IconStyle>\n"
					+ "<LabelStyle><scale>1</scale></LabelStyle>\n" + "</Style>\n";
			buf_w.write(s, 0, s.length());

			s = "<StyleMap id=\"PHOTO\">\n" + "<Pair><key>normal</key>\n" + "<styleUrl>#PHOTO1</styleUrl>\n" + "</Pair>\n"
					+ "<Pair><key>highlight</key>\n" + "<styleUrl>#PHOTO2</styleUrl>\n" + "</Pair>\n" + "</StyleMap>\n";
			buf_w.write(s, 0, s.length());

			s = "<Style id=\"SPEED1\">\n" + "<IconStyle>\n" + "<Icon>\n"
					+ "<href>http://maps.google.com/mapfiles/kml/shapes/airports.png</href>\n" + "</Icon>\n"
					+ "</IconStyle>\n" + "<LabelStyle><scale>0</scale></LabelStyle>\n" + "</Style>\n";
			buf_w.write(s, 0, s.length());

			s = "<Style id=\"SPEED2\">\n" + "<IconStyle>\n" + "<scale>1.6</scale>\n" + "<Icon>\n"
					+ "<href>http://maps.google.com/mapfiles/kml/shapes/airports.png</href>\n" + "</Icon>\n"
					+ "</IconStyle>\n" + "<LabelStyle><scale>1</scale></LabelStyle>\n" + "</Style>\n";
			buf_w.write(s, 0, s.length());

			s = "<StyleMap id=\"SPEED\">\n" + "<Pair><key>normal</key>\n" + "<styleUrl>#SPEED1</styleUrl>\n"
					+ "</Pair>\n" + "<Pair><key>highlight</key>\n" + "<styleUrl>#SPEED2</styleUrl>\n" + "</Pair>\n"
					+ "</StyleMap>\n";
			buf_w.write(s, 0, s.length());

			s = "<Style id=\"UNITE1\">\n" + "<IconStyle>\n" + "<Icon>\n"
					+ "<href>http://maps.google.com/mapfiles/kml/shapes/parking_lot.png</href>\n" + "</Icon>\n"
					+ "</IconStyle>\n" + "<LabelStyle><scale>0</scale></LabelStyle>\n" + "</Style>\n";
			buf_w.write(s, 0, s.length());

			s = "<Style id=\"UNITE2\">\n" + "<IconStyle>\n" + "<scale>1.6</scale>\n" + "<Icon>\n"
					+ "<href>http://maps.google.com/mapfiles/kml/shapes/parking_lot.png</href>\n" + "</Icon>\n"
					+ "</IconStyle>\n" + "<LabelStyle><scale>1</scale></LabelStyle>\n" + "</Style>\n";
			buf_w.write(s, 0, s.length());

			s = "<StyleMap id=\"UNITE\">\n" + "<Pair><key>normal</key>\n" + "<styleUrl>#UNITE1</styleUrl>\n"
					+ "</Pair>\n" + "<Pair><key>highlight</key>\n" + "<styleUrl>#UNITE2</styleUrl>\n" + "</Pair>\n"
					+ "</StyleMap>\n";
			buf_w.write(s, 0, s.length());


			// Point placemarks go into a folder that starts closed.
			s = "<Folder>\n" + "<name>Point Set</name>\n" + "<open>0</open>\n";
			buf_w.write(s, 0, s.length());
			buf_w.flush();

			// Points skipped here are marked with nop so the path below leaves them out
			while (count < p_size) {

				// Reset for each row, so only a row that starts a merge carries a count.
				uniteFlag = 0;
				if (pointTable[count].length < file_head.length) {
					pointTable[count][nopIndex] = nop;
					count++;
					continue;
				}

				// When altitude is drawn, rows with a 2D fix are dropped, except the first row.
				// This reads column IN_Fix directly, not through index.
				if (isheight && (count != 0)) {
					if (pointTable[count][IN_Fix].equals("2D")) {
						pointTable[count][nopIndex] = nop;
						count++;
						continue;
					}
				}

				// These filters apply to middle rows only; the first and last rows are never
				// dropped here. A row whose image is "no" is filtered by its tag. Any other image
				// value marks a photo row, which is dropped only when pcheck is false.
				if ((count != 0) && (count != p_size - 1)) {
					if (index[IN_IMAGE] > -1) {
						if (pointTable[count][index[IN_IMAGE]].equals("no")) {
							if (index[IN_TAG] > -1) {
								if (pointTable[count][index[IN_TAG]].equals("T")) {
									if (tcheck == false) {
										pointTable[count][nopIndex] = nop;
										count++;
										continue;
									}
								}
								if (pointTable[count][index[IN_TAG]].equals("C")) {
									if (ccheck == false) {
										pointTable[count][nopIndex] = nop;
										count++;
										continue;
									}
								}
								if (pointTable[count][index[IN_TAG]].equals("V")) {
									if (vcheck == false) {
										pointTable[count][nopIndex] = nop;
										count++;
										continue;
									}
								}
							}
						} else if (pcheck == false) {
							pointTable[count][nopIndex] = nop;
							count++;
							continue;
						}
					} else if (index[IN_TAG] > -1) {
						if (pointTable[count][index[IN_TAG]].equals("T")) {
							if (tcheck == false) {
								pointTable[count][nopIndex] = nop;
								count++;
								continue;
							}
						}
						if (pointTable[count][index[IN_TAG]].equals("C")) {
							if (ccheck == false) {
								pointTable[count][nopIndex] = nop;
								count++;
								continue;
							}
						}
						if (pointTable[count][index[IN_TAG]].equals("V")) {
							if (vcheck == false) {
								pointTable[count][nopIndex] = nop;
								count++;
								continue;
							}
						}
					}

				} else {
					// For the first and last rows with photos hidden, the image is reset to "no"
					// so they are drawn as ordinary start or end points. With no image column,
					// index[IN_IMAGE] is -1, so the write throws and the error is ignored.
					if (pcheck == false) {
						try {
							pointTable[count][index[IN_IMAGE]] = "no";
						} catch (Exception e) {
						}
					}
				}

				// Moves the stored date and time into slot 1 once a point has been written. A
				// dropped row restores slot 0, so slot 1 always holds the last written point.
				if (count2 > 1) {
					cdate_buf[1] = cdate_buf[0];
					ctime_buf[1] = ctime_buf[0];
				}

				try {
					int bd;
					int ed = 0;
					int bt;
					int et = 0;

					bd = cdate_buf[1];
					bt = ctime_buf[1];

					// Dates are YYMMDD and times HHMMSS integers: time 123456 gives hour 12,
					// minute 34 and second 56. The year is the first two digits plus 2000, and the
					// month is made zero-based for GregorianCalendar.
					if (index[IN_DATE] > -1) {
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
						c1.set(bd % 1000000 / 10000 + 2000,
								bd % 10000 / 100 - 1, bd % 100, bt % 1000000 / 10000, bt % 10000 / 100, bt % 100);
						c2.set(ed % 1000000 / 10000 + 2000,
								ed % 10000 / 100 - 1, ed % 100, et % 1000000 / 10000, et % 10000 / 100, et % 100);
						// timebuf is the gap in milliseconds from the last written point to this
						// row.
						timebuf = c2.getTimeInMillis() - c1.getTimeInMillis();
					}
				} catch (Exception ee) {
					// If a date or time does not parse, slot 0 is restored and timebuf keeps its
					// value from the row before.
					cdate_buf[0] = cdate_buf[1];
					ctime_buf[0] = ctime_buf[1];
				}

				if (count2 > 1) {
					latitude[1] = latitude[0];
					longitude[1] = longitude[0];
				}
				// Coordinates end with a hemisphere letter: "121.5E" parses as 121.5 and "33.9W"
				// as -33.9. A value that fails to parse drops the row.
				try {
					if ((pointTable[count][index[IN_LONGITUDE]]
							.charAt(pointTable[count][index[IN_LONGITUDE]].length() - 1) == 'W')
							|| (pointTable[count][index[IN_LONGITUDE]]
									.charAt(pointTable[count][index[IN_LONGITUDE]].length() - 1) == 'w')) {
						longitude[0] = (Double.valueOf(pointTable[count][index[IN_LONGITUDE]].substring(0,
								pointTable[count][index[IN_LONGITUDE]].length() - 1))) * (-1);
					} else
						longitude[0] = Double.valueOf(pointTable[count][index[IN_LONGITUDE]].substring(0,
								pointTable[count][index[IN_LONGITUDE]].length() - 1));

					if ((pointTable[count][index[IN_LATITUDE]]
							.charAt(pointTable[count][index[IN_LATITUDE]].length() - 1) == 'S')
							|| (pointTable[count][index[IN_LATITUDE]]
									.charAt(pointTable[count][index[IN_LATITUDE]].length() - 1) == 's')) {
						latitude[0] = (Double.valueOf(pointTable[count][index[IN_LATITUDE]].substring(0,
								pointTable[count][index[IN_LATITUDE]].length() - 1))) * (-1);
					} else
						latitude[0] = Double.valueOf(pointTable[count][index[IN_LATITUDE]].substring(0,
								pointTable[count][index[IN_LATITUDE]].length() - 1));

					// Example: two points 0.001 degree of latitude apart on one meridian give
					// about 6378.137 × 0.0000175 ≈ 0.111 km.
					if (count2 > 1) {
						// great-circle distance to the previous point, in km
						d_buf = 6378.137
								* Math.acos(Math.sin(latitude[0] / 180 * Math.PI) * Math.sin(latitude[1] / 180 * Math.PI)
										+ Math.cos(latitude[0] / 180 * Math.PI) * Math.cos(latitude[1] / 180 * Math.PI)
												* Math.cos((longitude[1] - longitude[0]) / 180 * Math.PI));
						// For identical points, rounding can push the acos argument just above 1
						// and give NaN; that is counted as 0.
						if (Double.isNaN(d_buf))
							d_buf = 0;
					}

					if (Double.isNaN(d_buf))
						d_buf = 0;
				} catch (Exception cutwrong) {
					// A bad coordinate restores the previous values in both buffers and drops the
					// row, so the last written point stays the reference.
					latitude[0] = latitude[1];
					longitude[0] = longitude[1];
					cdate_buf[0] = cdate_buf[1];
					ctime_buf[0] = ctime_buf[1];
					pointTable[count][nopIndex] = nop;
					count++;
					continue;
				}


				// This is the spacing filter, and it is off in over-speed mode. A non-photo row is
				// dropped when it lies closer than distance_cut km to the last written point, or
				// when its time gap is strictly within ±cut_time. The first and last rows and rows
				// tagged V or C are kept. For example, with cut_time 30000, a row 12 s after the
				// previous written point is dropped.
				if (!this.isOverSpeed
						&& ((d_buf < distance_cut)
								|| ((timebuf < cut_time) && (timebuf > (-1 * cut_time)) && true))
						&& (pointTable[count][index[IN_IMAGE]].equals("no"))) {
					if ((count != p_size - 1) && (count != 0)
							&& (!pointTable[count][index[IN_TAG]].equals("V"))
							&& (!pointTable[count][index[IN_TAG]].equals("C")))
					{

						// Dropping restores slot 0, so the next row is measured from the last
						// written point again.
						latitude[0] = latitude[1];
						longitude[0] = longitude[1];
						cdate_buf[0] = cdate_buf[1];
						ctime_buf[0] = ctime_buf[1];
						pointTable[count][nopIndex] = nop;
						count++;
						continue;
					}
				}
				if (!this.isOverSpeed) {
					// Returns how many of the following rows fold into this placemark, or 0.
					uniteFlag = unitePoint(longitude[0], latitude[0], count);
				} else {
					uniteFlag = 0;
				}
				// The merged rows are marked so the path skips them as well. The loop then jumps
				// past them at its end.
				if (!this.isOverSpeed && uniteFlag > 0) {
					for (int uniteI = 1; uniteI <= uniteFlag; uniteI++) {
						pointTable[count + uniteI][nopIndex] = nop;
					}
				}

				now_time = "";
				if (index[IN_TIME] > -1) {
					// Formats HHMMSS as HH:MM:SS, so 123456 becomes 12:34:56.
					now_time = pointTable[count][index[IN_TIME]].substring(0, 2) + ":"
							+ pointTable[count][index[IN_TIME]].substring(2, 4) + ":"
							+ pointTable[count][index[IN_TIME]].charAt(4) + pointTable[count][index[IN_TIME]].charAt(5);

					s = "<Placemark>\n";
					buf_w.write(s, 0, s.length());

					s = "<name>Time " + now_time;
					// A merged point is named by the span from its first to its last row. now_time
					// keeps that end time until the description recomputes it, so the TimeStamp
					// pairs this row's date with the last merged row's time.
					if (uniteFlag > 0) {
						now_time = pointTable[count + uniteFlag][index[IN_TIME]].substring(0, 2) + ":"
								+ pointTable[count + uniteFlag][index[IN_TIME]].substring(2, 4) + ":"
								+ pointTable[count + uniteFlag][index[IN_TIME]].charAt(4)
								+ pointTable[count + uniteFlag][index[IN_TIME]].charAt(5);
						s += " to " + now_time;
					}
					s += "</name>\n";
					buf_w.write(s, 0, s.length());
				}

				// The first matching style wins. A photo row gets PHOTO. Otherwise the first
				// written point gets S, the last row E, and a speed at or above speedcheck (with
				// scheck) SPEED. Any other row gets the map named by its tag, replaced by UNITE
				// for a merged point. A speed that does not parse falls back to the tag style.
				if (pointTable[count][index[IN_IMAGE]].equals("no")) {
					if (count2 == 1) {
						s = "<styleUrl>#S</styleUrl>\n";
					} else if (count == p_size - 1) {
						s = "<styleUrl>#E</styleUrl>\n";
					} else if (index[IN_SPEED] > -1) {
						try {
							if ((Integer.parseInt(pointTable[count][index[IN_SPEED]]) >= speedcheck) && (scheck)) {
								s = "<styleUrl>#SPEED</styleUrl>\n";
							} else {
								s = "<styleUrl>#" + pointTable[count][index[IN_TAG]] + "</styleUrl>\n";
								if (uniteFlag > 0) {
									s = "<styleUrl>#UNITE</styleUrl>\n";
								}
							}
						} catch (Exception x) {
							s = "<styleUrl>#" + pointTable[count][index[IN_TAG]] + "</styleUrl>\n";
							if (uniteFlag > 0) {
								s = "<styleUrl>#UNITE</styleUrl>\n";
							}
						}
					} else {
						s = "<styleUrl>#" + pointTable[count][index[IN_TAG]] + "</styleUrl>\n";
						if (uniteFlag > 0) {
							s = "<styleUrl>#UNITE</styleUrl>\n";
						}
					}

				}

				else {
					s = "<styleUrl>#PHOTO</styleUrl>\n";
				}
				buf_w.write(s, 0, s.length());
				s = "<Point>\n";
				buf_w.write(s, 0, s.length());
				// Absolute mode places the point at the height value instead of on the ground.
				if (isheight)
					s = "<altitudeMode>absolute</altitudeMode>\n" + "<coordinates>";
				else
					s = "<coordinates>";
				buf_w.write(s, 0, s.length());

				// KML coordinates are longitude, latitude, height. The hemisphere letter is
				// stripped and W or S becomes a leading minus, so "33.9S" is written "-33.9".
				if ((pointTable[count][index[IN_LONGITUDE]]
						.charAt(pointTable[count][index[IN_LONGITUDE]].length() - 1) != 'W')
						&& (pointTable[count][index[IN_LONGITUDE]]
								.charAt(pointTable[count][index[IN_LONGITUDE]].length() - 1) != 'w')) {
					s = pointTable[count][index[IN_LONGITUDE]].substring(0,
							pointTable[count][index[IN_LONGITUDE]].length() - 1) + ",";
				} else
					s = "-" + pointTable[count][index[IN_LONGITUDE]].substring(0,
							pointTable[count][index[IN_LONGITUDE]].length() - 1) + ",";
				buf_w.write(s, 0, s.length());

				if ((pointTable[count][index[IN_LATITUDE]]
						.charAt(pointTable[count][index[IN_LATITUDE]].length() - 1) != 'S')
						&& (pointTable[count][index[IN_LATITUDE]]
								.charAt(pointTable[count][index[IN_LATITUDE]].length() - 1) != 's')) {
					s = pointTable[count][index[IN_LATITUDE]].substring(0,
							pointTable[count][index[IN_LATITUDE]].length() - 1) + ",";
				} else
					s = "-" + pointTable[count][index[IN_LATITUDE]].substring(0,
							pointTable[count][index[IN_LATITUDE]].length() - 1) + ",";
				buf_w.write(s, 0, s.length());

				try {
					// With no height column, index[IN_HEIGHT] is -1, so the lookup throws and
					// height 0 is written.
					s = pointTable[count][index[IN_HEIGHT]];
				} catch (Exception hwrong) {
					s = "0";
				}
				buf_w.write(s, 0, s.length());

				s = "</coordinates>\n" + "</Point>\n";
				buf_w.write(s, 0, s.length());

				now_date = "";
				// The timestamp is 20YY-MM-DD, plus THH:MM:SSZ when the time column exists.
				// Without a date column, the when element is left empty.
				s = "<TimeStamp>\n" + "<when>";
				buf_w.write(s, 0, s.length());
				if (index[IN_DATE] > -1) {
					now_date = pointTable[count][index[IN_DATE]].substring(0, 2) + "-"
							+ pointTable[count][index[IN_DATE]].substring(2, 4) + "-"
							+ pointTable[count][index[IN_DATE]].charAt(4) + pointTable[count][index[IN_DATE]].charAt(5);
					if (index[IN_DATE] > -1) {
						s = "20" + now_date;
						buf_w.write(s, 0, s.length());
						if (index[IN_TIME] > -1) {
							s = "T" + now_time + "Z";
							buf_w.write(s, 0, s.length());
						}
					}
				}
				s = "</when>\n" + "</TimeStamp>\n";
				buf_w.write(s, 0, s.length());

				s = "<description>\n" + "<![CDATA[";
				buf_w.write(s, 0, s.length());

				if (index[IN_TIME] > -1) {
					now_time = pointTable[count][index[IN_TIME]].substring(0, 2) + ":"
							+ pointTable[count][index[IN_TIME]].substring(2, 4) + ":"
							+ pointTable[count][index[IN_TIME]].charAt(4) + pointTable[count][index[IN_TIME]].charAt(5);
					s = "Time: " + now_time;
					if (uniteFlag > 0) {
						now_time = pointTable[count + uniteFlag][index[IN_TIME]].substring(0, 2) + ":"
								+ pointTable[count + uniteFlag][index[IN_TIME]].substring(2, 4) + ":"
								+ pointTable[count + uniteFlag][index[IN_TIME]].charAt(4)
								+ pointTable[count + uniteFlag][index[IN_TIME]].charAt(5);
						s += " to " + now_time;
					}
					s += "<br />";
					buf_w.write(s, 0, s.length());
				}
				if (index[IN_INDEX] > -1) {
					s = "Index: " + pointTable[count][index[IN_INDEX]] + "<br />";
					buf_w.write(s, 0, s.length());
				}

				if (index[IN_DATE] > -1) {
					s = "Date: " + now_date + " <br />  ";
					buf_w.write(s, 0, s.length());
				}

				// Shows the number and the hemisphere letter apart, e.g. "121.5 E".
				s = "Latitude: "
						+ pointTable[count][index[IN_LATITUDE]].substring(0,
								pointTable[count][index[IN_LATITUDE]].length() - 1)
						+ " " + pointTable[count][index[IN_LATITUDE]]
								.charAt(pointTable[count][index[IN_LATITUDE]].length() - 1)
						+ "<br />";
				buf_w.write(s, 0, s.length());

				s = "Longitude: "
						+ pointTable[count][index[IN_LONGITUDE]].substring(0,
								pointTable[count][index[IN_LONGITUDE]].length() - 1)
						+ " " + pointTable[count][index[IN_LONGITUDE]]
								.charAt(pointTable[count][index[IN_LONGITUDE]].length() - 1)
						+ "<br />";
				buf_w.write(s, 0, s.length());

				if (index[IN_HEIGHT] > -1) {
					// With KLT_Unit.gongLi the raw value is shown in metres. Otherwise it is
					// converted to feet, so 100 becomes 328, and a value that is not an integer
					// shows as 0 feet.
					if(KLT_Unit.juLi==KLT_Unit.gongLi){
						s = "Altitude: " + pointTable[count][index[IN_HEIGHT]] + "m<br />";
					}
					else
					{
						tempOut = 0;
						try {
							tempOut = Integer.parseInt(pointTable[count][index[IN_HEIGHT]]);
						} catch (Exception ex) {
						}
						s = "Altitude: " + (int) (tempOut * 3.28084) + "feet<br />";
					}
					
					buf_w.write(s, 0, s.length());
				}

				// Outside gongLi mode, the speed is converted to mi/h and cut to an integer, so
				// 100 becomes 62. A value that is not an integer shows as 0.
				if (index[IN_SPEED] > -1) {
					if (KLT_Unit.juLi == KLT_Unit.gongLi) {
						s = "Speed: " + pointTable[count][index[IN_SPEED]] + "km/h<br />";
					} else {
						tempOut = 0;
						try {
							tempOut = Integer.parseInt(pointTable[count][index[IN_SPEED]]);
						} catch (Exception ex) {
						}
						s = "Speed: " + (int) (tempOut * 0.62137) + "mi/h<br />";
					}
					buf_w.write(s, 0, s.length());
				}

				if (index[IN_HEADING] > -1) {
					s = "Heading: " + pointTable[count][index[IN_HEADING]] + "\u00b0<br />";
					buf_w.write(s, 0, s.length());
				}

				// distance adds the step to each written point after the first, measured from the
				// previous written point; merged rows add nothing. It is shown with two decimals,
				// so 1.234 km reads 1.23km, or 0.77mi.
				if (count2 > 1)
					distance += d_buf;
				if (KLT_Unit.juLi == KLT_Unit.gongLi) {
					s = "Distance: " + new DecimalFormat("#0.00").format(distance) + "km<br />";
					buf_w.write(s, 0, s.length());
				} else {
					s = "Distance: " + new DecimalFormat("#0.00").format(distance * 0.62137) + "mi<br />";
					buf_w.write(s, 0, s.length());
				}

				// Empty fields are skipped.
				if (index[IN_Fix] > -1) {
					if (!"".equals(pointTable[count][index[IN_Fix]])) {
						s = "FIX MODE: " + pointTable[count][index[IN_Fix]] + "<br />";
						buf_w.write(s, 0, s.length());
					}
				}

				if (index[IN_VALID] > -1) {
					if (!"".equals(pointTable[count][index[IN_VALID]])) {
						s = "VALID: " + pointTable[count][index[IN_VALID]] + "<br />";
						buf_w.write(s, 0, s.length());
					}
				}

				// The three DOP values share one line separated by spaces. Only VDOP ends it with
				// a line break.
				if (index[IN_PDOP] > -1) {
					if (!"".equals(pointTable[count][index[IN_PDOP]]) && pointTable[count][index[IN_PDOP]] != null) {
						s = "PDOP: " + pointTable[count][index[IN_PDOP]] + "   ";
						buf_w.write(s, 0, s.length());
					}
				}

				if (index[IN_HDOP] > -1) {
					if (!"".equals(pointTable[count][index[IN_HDOP]]) && pointTable[count][index[IN_HDOP]] != null) {
						s = "HDOP: " + pointTable[count][index[IN_HDOP]] + "   ";
						buf_w.write(s, 0, s.length());
					}
				}
				if (index[IN_VDOP] > -1) {
					if (!"".equals(pointTable[count][index[IN_VDOP]]) && pointTable[count][index[IN_VDOP]] != null) {
						s = "VDOP: " + pointTable[count][index[IN_VDOP]] + "<br />";
						buf_w.write(s, 0, s.length());
					}
				}

				// Only rows tagged V get a link, and it points to the file path in the voice
				// column.
				if ((pointTable[count][index[IN_TAG]].equals("V")) && (index[IN_VOX] > -1)) {
					s = "Voice: <a href=\"file:///" + pointTable[count][index[IN_VOX]]
							+ "\">Click here to play</a><br />";
					buf_w.write(s, 0, s.length());
				}

				if ((index[IN_IMAGE] > -1) && (!pointTable[count][index[IN_IMAGE]].equals("no"))) {
					// The image column of a photo row is written raw inside CDATA, so it can carry
					// HTML.
					s = pointTable[count][index[IN_IMAGE]];
					buf_w.write(s, 0, s.length());
				}

				s = "]]>\n" + "</description>";
				buf_w.write(s, 0, s.length());

				s = "</Placemark>\n";
				buf_w.write(s, 0, s.length());

				// Steps past this row and every row merged into it.
				count += (uniteFlag + 1);
				count2 += (uniteFlag + 1);
				buf_w.flush();
			}

			buf_w.flush();
			s = "</Folder>\n";
			buf_w.write(s, 0, s.length());

			// Second pass, which draws the path.
			count = 0;
			count2 = 1;


			// The name and description were escaped in setPath. The colour and width go in as they
			// are stored.
			s = "<Placemark><name>" + pathname + "</name>\n" + "<description>" + pathdescription + "</description>\n"
					+ "<Style>\n" + "<LineStyle><color>" + setcolor + "</color><width>" + pathwidth + "</width>"
								+ "</LineStyle>\n" + "</Style>\n" + "<LineString>\n"
									+ "<tessellate>1</tessellate>\n";
			buf_w.write(s, 0, s.length());

			if (isheight) {
				s = "<altitudeMode>absolute</altitudeMode>\n" + "<coordinates>\n";
			}
			else {
				s = "<coordinates>\n";
			}
			buf_w.write(s, 0, s.length());
			buf_w.flush();
			while (count < p_size) {

				// The reference compare works because every marker was set from the same nop
				// constant. Rows with any other text in column 0 are drawn.
				if (pointTable[count][nopIndex] == nop) {
					count++;
					continue;
				}

				if ((pointTable[count][index[IN_LONGITUDE]]
						.charAt(pointTable[count][index[IN_LONGITUDE]].length() - 1) != 'W')
						&& (pointTable[count][index[IN_LONGITUDE]]
								.charAt(pointTable[count][index[IN_LONGITUDE]].length() - 1) != 'w')) {
					s = pointTable[count][index[IN_LONGITUDE]].substring(0,
							pointTable[count][index[IN_LONGITUDE]].length() - 1) + ",";
				} else
					s = "-" + pointTable[count][index[IN_LONGITUDE]].substring(0,
							pointTable[count][index[IN_LONGITUDE]].length() - 1) + ",";
				buf_w.write(s, 0, s.length());

				if ((pointTable[count][index[IN_LATITUDE]]
						.charAt(pointTable[count][index[IN_LATITUDE]].length() - 1) != 'S')
						&& (pointTable[count][index[IN_LATITUDE]]
								.charAt(pointTable[count][index[IN_LATITUDE]].length() - 1) != 's')) {

					s = pointTable[count][index[IN_LATITUDE]].substring(0,
							pointTable[count][index[IN_LATITUDE]].length() - 1) + ",";
				} else
					s = "-" + pointTable[count][index[IN_LATITUDE]].substring(0,
							pointTable[count][index[IN_LATITUDE]].length() - 1) + ",";
				buf_w.write(s, 0, s.length());

				try {
					// One coordinate tuple per line. A missing height column gives 0, as in the
					// point pass.
					s = pointTable[count][index[IN_HEIGHT]] + "  \n";
				} catch (Exception hwrong) {
					s = "0  " + "\n";
				}
				buf_w.write(s, 0, s.length());

				count++;
				count2++;
				buf_w.flush();
			}
			s = "</coordinates>\n" + "</LineString>\n" + "</Placemark>\n";
			buf_w.write(s, 0, s.length());

			s = "</Document>\n" + "</kml>";
			buf_w.write(s, 0, s.length());
			buf_w.flush();

			// logo.png is resolved against the working directory, the same place the overlay's
			// href names. It is copied from the classpath resource in chunks of up to 100 bytes,
			// and only when the file is absent. If the resource is missing too, nothing is copied.
			File logo_file = new File("logo.png");
			boolean txtExists = logo_file.exists();
			if (txtExists == false) {
				URL imgURL = getClass().getClassLoader().getResource("logo.png");
				if (imgURL != null) {
					InputStream fi = imgURL.openStream();

					DataInputStream in = new DataInputStream(fi);
					DataOutputStream logo_w = new DataOutputStream(new FileOutputStream(new File("logo.png")));

					byte b[] = new byte[100];
					int readB_length = 0;
					try {
						do {
							readB_length = in.read(b);
							if (readB_length == -1)
								break;
							logo_w.write(b, 0, readB_length);
							logo_w.flush();
						} while (true);

						fi.close();
						in.close();
						logo_w.flush();
						logo_w.close();
					} catch (Exception ee) {
						fi.close();
						in.close();
						logo_w.flush();
						logo_w.close();
					}

				}
			}

			buf_w.flush();

			buf_w.close();

		} catch (Exception e) {
			// After any failure in either pass the output file may hold only part of the document.
			System.out.println(e);
			// The file is closed also after a failure, so it is not left open.
			try {
				buf_w.close();
			} catch (Exception closeErr) {
			}
		}
		// Runs after success or failure alike. Column 0 of every row becomes its row number as
		// text, which also removes the NOP markers.
		for (int i = 0; i < p_size; i++) {
			pointTable[i][IN_INDEX] = String.valueOf(i);
		}
	}

	/**
	 * Merge radius in km, so 0.025 is 25 m.
	 */
	double uniteD = 0.025;
	/**
	 * Minimum time span of a merged run in milliseconds, here 60 s.
	 */
	int uniteT = 60 * 1000;

	// Returns how many following points lie within uniteD km of this one and can be merged into it
	int unitePoint(double jing, double wei, int count) {

		int uniteCount = 0;
		// Only a non-photo middle row that is not tagged V or C can start a merge; every other
		// case returns 0.
		if (pointTable[count][index[IN_IMAGE]].equals("no")) {

			if ((count != pointTable.length - 1) && (count != 0)
					&& (!pointTable[count][index[IN_TAG]].equals("V"))
					&& (!pointTable[count][index[IN_TAG]].equals("C")))
			{

				// Scans forward while each next row lies within uniteD of this row, not of the row
				// before it. The row must also not be a photo or tagged V or C. The loop bound
				// stops before the last row, and a row that fails to parse ends the scan.
				while ((count + uniteCount + 1) < (pointTable.length - 1)) {
					try {
						double jing2;
						if ((pointTable[count + uniteCount + 1][index[IN_LONGITUDE]]
								.charAt(pointTable[count + uniteCount + 1][index[IN_LONGITUDE]].length() - 1) != 'W')
								&& (pointTable[count + uniteCount + 1][index[IN_LONGITUDE]]
										.charAt(pointTable[count + uniteCount + 1][index[IN_LONGITUDE]].length()
												- 1) != 'w')) {
							jing2 = Double.valueOf(pointTable[count + uniteCount + 1][index[IN_LONGITUDE]].substring(0,
									pointTable[count + uniteCount + 1][index[IN_LONGITUDE]].length() - 1));
						} else
							jing2 = (Double.valueOf(pointTable[count + uniteCount + 1][index[IN_LONGITUDE]].substring(
									0, pointTable[count + uniteCount + 1][index[IN_LONGITUDE]].length() - 1))) * (-1);

						double wei2;
						if ((pointTable[count + uniteCount + 1][index[IN_LATITUDE]]
								.charAt(pointTable[count + uniteCount + 1][index[IN_LATITUDE]].length() - 1) != 'S')
								&& (pointTable[count + uniteCount + 1][index[IN_LATITUDE]]
										.charAt(pointTable[count + uniteCount + 1][index[IN_LATITUDE]].length()
												- 1) != 's')) {
							wei2 = Double.valueOf(pointTable[count + uniteCount + 1][index[IN_LATITUDE]].substring(0,
									pointTable[count + uniteCount + 1][index[IN_LATITUDE]].length() - 1));

						} else
							wei2 = (Double.valueOf(pointTable[count + uniteCount + 1][index[IN_LATITUDE]].substring(0,
									pointTable[count + uniteCount + 1][index[IN_LATITUDE]].length() - 1))) * (-1);

						double d_buf;

						d_buf = 6378.137 * Math.acos(Math.sin(wei2 / 180 * Math.PI) * Math.sin(wei / 180 * Math.PI)
								+ Math.cos(wei2 / 180 * Math.PI) * Math.cos(wei / 180 * Math.PI)
										* Math.cos((jing - jing2) / 180 * Math.PI));
						if (Double.isNaN(d_buf))
							d_buf = 0;
						// Example: a row 0.0002 degree of latitude away lies about 0.022 km off,
						// which is within 0.025, so it joins the run.
						if ((d_buf <= uniteD)

							&& (pointTable[count + uniteCount + 1][index[IN_IMAGE]].equals("no")))

						{

							if ((count + uniteCount + 1 != pointTable.length - 1) && (count != 0)
									&& (!pointTable[count + uniteCount + 1][index[IN_TAG]].equals("V"))
									&& (!pointTable[count + uniteCount + 1][index[IN_TAG]].equals("C")))
							{
								uniteCount++;
							} else
								break;
						} else
							break;

					} catch (Exception wrong) {
						break;
					}

				}
				int bd = 0;
				int ed = 0;
				int bt = 0;
				// et starts at uniteT + 1 so the span check still passes without date or time
				// columns. With bd, ed and bt at 0, et 60001 reads as 06:00:01, and the span is
				// 21,601,000 ms.
				int et = uniteT + 1;

				long timebuf = 0;

				if (uniteCount > 0) {
					try {
						if (index[IN_DATE] > -1) {
							bd = Integer.parseInt(pointTable[count][index[IN_DATE]]);
							ed = Integer.parseInt(pointTable[count + uniteCount][index[IN_DATE]]);
						}
						if (index[IN_TIME] > -1) {
							bt = Integer.parseInt(pointTable[count][index[IN_TIME]]);
							et = Integer.parseInt(pointTable[count + uniteCount][index[IN_TIME]]);
						}

						GregorianCalendar c1 = new GregorianCalendar();
						GregorianCalendar c2 = new GregorianCalendar();
						c1.clear();
						c2.clear();
						c1.set(bd % 1000000 / 10000 + 2000, bd % 10000 / 100 - 1, bd % 100, bt % 1000000 / 10000,
								bt % 10000 / 100, bt % 100);
						c2.set(ed % 1000000 / 10000 + 2000, ed % 10000 / 100 - 1, ed % 100, et % 1000000 / 10000,
								et % 10000 / 100, et % 100);
						// Span from this row to the last merged row.
						timebuf = c2.getTimeInMillis() - c1.getTimeInMillis();
					} catch (Exception ee) {

						// A date or time that does not parse counts as a span long enough, so the
						// merge goes ahead.
						timebuf = uniteT + 1;
					}
				}
				// A run spanning less than uniteT, such as four rows over 40 s, is not merged, and
				// each of its rows is then handled on its own by MakeKML.
				if ((timebuf >= uniteT))
					return uniteCount;
				else
					return 0;

			} else
				return 0;
		} else {
			return 0;
		}
	}
}
