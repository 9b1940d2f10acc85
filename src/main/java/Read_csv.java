/*
 * Loads a GPS track log in CSV form into a table of 16-slot string rows, then derives statistics
 * and a text report from it and links photos and voice files to its rows. The constructor finds
 * the header, maps its columns to slots through index, reads data in batches of up to 100 lines
 * via readLineBuf, drops implausible points, converts each UTC date and time into the chosen GMT
 * offset and sums distance and speed figures into fields. Afterwards cnvTable holds the rows and
 * index maps each present slot to itself. reportMake, addImage, addVoice, outCSV and getInterval
 * all read those two, so they need the file constructor to have run first. reportMake merges
 * stationary runs into stops through unitePointAddToArray and writes counters held in shared
 * category arrays, which it clears on each call.
 */
import java.awt.Component;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.table.TableModel;

class Read_csv{
	/**
	 * Slot numbers of the normalized row: every row in cnvTable is a String[line_num] laid out in
	 * this order, and index is addressed by the same numbers. line_num (16) is the slot count, not
	 * a slot.
	 */
	static final int
		IN_INDEX 		= 0,
		IN_TAG      	= 1,
		IN_DATE     	= 2,
		IN_TIME     	= 3,
		IN_LATITUDE 	= 4,
		IN_LONGITUDE 	= 5,
		IN_HEIGHT   	= 6,
		IN_SPEED    	= 7,
		IN_HEADING  	= 8,
		IN_Fix   	= 9,
		IN_VALID    	= 10,
		IN_PDOP     	= 11,
		IN_HDOP     	= 12,
		IN_VDOP     	= 13,
		IN_VOX     	= 14,
		IN_IMAGE   	= 15,
		line_num		= 16;
	
	/**
	 * Offsets offered for display. The constructor picks one by timeZoneIndex modulo 24 and
	 * appends a minutes suffix by timeZoneIndexMin modulo 4, so indices 19 and 2 give "GMT+08:30",
	 * a custom ID form that TimeZone.getTimeZone accepts.
	 */
	static final String[] timeZoneItems = {
	   	"GMT-11", "GMT-10", "GMT-09", "GMT-08", "GMT-07",
	   	"GMT-06", "GMT-05", "GMT-04", "GMT-03", "GMT-02",
		"GMT-01", "GMT+00", "GMT+01", "GMT+02", "GMT+03",
		"GMT+04", "GMT+05", "GMT+06", "GMT+07", "GMT+08",
		"GMT+09", "GMT+10", "GMT+11", "GMT+12"};
					
	static final String[] timeZoneItemsMinutes = {
	   	":00", ":15", ":30", ":45"};
						  																																																																																																																																					
	/**
	 * Track file and its reader. The constructor opens the reader and readLineBuf pulls batches
	 * from it, closing it at end of input; the constructor closes it again when reading ends.
	 */
	File file;
	BufferedReader buf;
	private boolean isOverSpeed = false;
	/**
	 * Set to 1 by the default constructor, and by the file constructor only when at least one row
	 * was kept.
	 */
	int can = 0;
	/**
	 * Photo-to-row matching tolerance in seconds, used by addImage; setImagetime stores the
	 * absolute value.
	 */
	int imagetime = 5;

	/**
	 * Result table. After the file constructor each row holds line_num strings in slot order, and
	 * IMAGE is "no" until a photo is attached. Stays null when the file cannot be opened or has no
	 * recognizable header.
	 */
	String[][] cnvTable = null;
	/**
	 * While reading, the file's header fields with ",IMAGE" appended. After reading it is replaced
	 * by the 16 display names, so its length equals line_num.
	 */
	String[] s_head;

	/**
	 * For each slot, the column of the raw line that holds it, or -1 when the file lacks it. The
	 * constructor ends by remapping every present slot to its own number, so later code can index
	 * rows either way.
	 */
	int[] index;
	/**
	 * Total span from first to last row, split into days, hours, minutes and seconds by the
	 * constructor or getCtime.
	 */
	int cdate = 0;
	int chour = 0;
	int cminute = 0;
	int csecond = 0;
	/**
	 * First and last row as "20yy-mm-dd hh:mm:ss", built from the padded DATE and TIME strings.
	 */
	String beginTime = "";
	String endTime = "";
	/**
	 * Counts of rows with an attached photo, and of rows tagged V and tagged C.
	 */
	int pNum = 0;
	int vNum = 0;
	int cNum = 0;
	double speedMax = 0;
	/**
	 * First the sum of the speed column; after reading it is overwritten by distance over total
	 * time in km/h when the span is nonzero.
	 */
	double speedAverage = 0;
	double heightMax = 0;
	/**
	 * Kilometres summed over kept points, one step between each kept row and the previous kept
	 * one.
	 */
	double distance = 0;
	int interval = 1;//间隔(秒)	
	String timeZone = "UTC";
	int addProgress = -1;
	/**
	 * Milliseconds added to each photo's EXIF time before matching; set by setPhotoOfferTime.
	 */
	long photoOfferTime = 0;
	int headFlag = -1;
	/**
	 * Altitude of the first kept row. If the second row differs from it by more than
	 * heightFirstToSecond metres, the first row takes the second row's altitude.
	 */
	int heightFirst = 0;
	int height_buf = 0;
	int heightFirstToSecond = 30;
	int heightFirstFlag = 0;
	int height_Lastbuf = 0;
	/**
	 * A slow row (speed below heightCut_speed) with a 3D fix is dropped when its altitude is more
	 * than heightCut metres from its batch average. Batches are heightCut_ReadNum lines, and
	 * heightCut_Average holds the current batch's integer mean.
	 */
	int heightCut = 100;
	int heightCut_speed = 150;
	int heightCut_ReadNum = 100;
	int heightCut_Average = 0;
	double pdopCut = 10;
	/**
	 * Rows whose PDOP text is longer than 4 characters are dropped, so "2.10" passes and "12.34"
	 * does not.
	 */
	double pdopLengthCut = 4;
	/**
	 * Rows with a heading of 360 or more are dropped.
	 */
	int headingCut = 360;
	int headingCut_buf = 0;
	
	
	/**
	 * Upper speed in m/s implied between two rows, about 299 km/h. The constructor raises it to
	 * 416 (about 1498 km/h) when highSpeedMode is 1.
	 */
	int highSpeedCut = 83;
	/**
	 * Name of the subfolder that receives GPS-tagged photo copies; directory scans skip folders of
	 * this name.
	 */
	String gpsExif = "GPSed";
	/**
	 * Return codes of readLineBuf; readLineOver means end of file was reached during the batch.
	 */
	final int readLineOver = 0;
	final int readLineContinue = 1;
	
	int readIsOver = readLineContinue;
	
	/**
	 * Builds an empty reader: cnvTable stays null and the header holds the 16 display names.
	 */
	Read_csv(){
		super();
		can = 1;
		cnvTable = null;
		
		s_head = new String[]{
			"INDEX",
			"TAG",
			"DATE", 
			"TIME",
			"LATITUDE N/S",
			"LONGITUDE E/W",
			"ALTITUDE", 
			"SPEED",
			"HEADING",
			"FIX MODE",
			"VALID",
			"PDOP",
			"HDOP",
			"VDOP",
			"VOX",
			"IMAGE"};

		index = new int[line_num];
		interval = 1;
	}

	/**
	 * count is both the state of the reading loop and the number the next kept row gets: 0 while
	 * looking for the header, 1 before the first data row, then one more per kept row. Each batch
	 * from readLineBuf goes through the filters below, and each kept row is copied into slot order
	 * and appended to table.
	 */
	Read_csv(File readfile, int highSpeedMode, int timeZoneIndex, int timeZoneIndexMin){
		int count = 0;
		Vector table = new Vector();
		Vector table_heightCutbuf = new Vector();
		
		int speedbuf = 0;
		double d_buf = 0;
		
		// Index 0 holds the current row's value and index 1 the previous kept row's. Filters that
		// drop a row copy 1 back into 0, so the next row is compared with the last kept one.
		double[] latitude = new double[2];
		double[] longitude = new double[2];
		
		int readIsOver = readLineContinue;
		
		isOverSpeed = false;
		latitude[0] = 0;latitude[1] = 0;
		longitude[0] = 0;longitude[1] = 0;
		
		int[] cdate_buf = new int[2];
		int[] ctime_buf = new int[2];
		
		cdate_buf[0] = 0;cdate_buf[1] = 0;
		ctime_buf[0] = 0;ctime_buf[1] = 0;
		
		if(highSpeedMode == 1){
			highSpeedCut = 416;
		}
		timeZone = timeZoneItems[timeZoneIndex%timeZoneItems.length] 
		           + timeZoneItemsMinutes[timeZoneIndexMin%timeZoneItemsMinutes.length];
		
		// If the file cannot be opened, construction ends with cnvTable null.
		try{
			file = readfile;
			buf = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
		}catch(Exception e){
			return;
		}		
		// An exception escaping the inner loop is printed, and the inner loop is re-entered with
		// the same count and reader. The break after the inner loop ends this outer loop once the
		// inner one finishes.
		while(true){
			try{
				while(true){					
				// Lines that split into 8 or fewer fields are passed over, and so is a wider line
				// that neither setIndex nor makeIndex accepts. If the file ends first, the
				// constructor returns with cnvTable null.
				if(count == 0){//读表头
					String s = null;
					s = buf.readLine();					
					if(s != null){
//------------"\0"转化为" "
					byte [] 
					   b_s = s.getBytes();				   
					// The bytes come from the platform default charset and go back through it, and
					// only single zero bytes are replaced.
					for(int iii = 0; iii < b_s.length; iii++){
						if(b_s[iii] == 0){
						   char ccc = 0x0020;
						   b_s[iii] = (byte)ccc;
						}						   	
					}
					s = new String(b_s);			   	
					// This field count excludes the IMAGE column added below, so a header needs at
					// least 9 fields.
					if(s.split(" *, *").length > 8){
						StringBuffer sbuf = new StringBuffer(s);
//----------空串 修正-----------------
						while(sbuf.charAt(sbuf.length()-1) == ' ' || 
							sbuf.charAt(sbuf.length()-1) == ','){
							sbuf.deleteCharAt(sbuf.length()-1);
						}
						s = sbuf.toString();
						s += (",IMAGE");
						s_head = s.split(" *, *");
						// Name matching is tried first, then a guess from the field count; either
						// success moves count to 1.
						if(setIndex()){
							count++;//如果识别表头
						}else if(makeIndex()){
							count++;
						}
					}
					}else{
						try{buf.close();}catch(Exception closeErr){}
						return;
					}
				}else{//读正文					
					try{
						// A read failure ends reading but keeps the points gathered so far; the
						// reader is closed below.
						readIsOver = readLineBuf(table_heightCutbuf);
					}catch(Exception eeeee){
					break;
					}
					// doIsOverSpeed runs while no row has been kept yet, normally on the first
					// batch only. Its flag then holds for the rest of the file and turns off the
					// PDOP, heading, speed and altitude filters.
					if(count == 1){
						doIsOverSpeed(table_heightCutbuf);
					}
					
					
					for(int countReadLineBuf = 0, readLineBuf_length = table_heightCutbuf.size();
						countReadLineBuf < readLineBuf_length;
					    countReadLineBuf++){
						
						String[] s_array = (String[])table_heightCutbuf.elementAt(countReadLineBuf);
//------------------ 点剔除
						if(!isOverSpeed){
//							-------------------------PDOP------------------
					if(index[IN_PDOP] > -1){
						try{
							if(s_array[index[IN_PDOP]].length() > pdopLengthCut){
								 continue;
							}
						}catch(Exception e){
						}
					}
//							-------------------------HEADING------------------
					if(index[IN_HEADING] > -1){
						try{
							headingCut_buf = Integer.parseInt(s_array[index[IN_HEADING]]);
							if(headingCut_buf >= headingCut){
								 continue;
							}
						}catch(Exception e){
						}
					}
						}
						// count above 1 means a kept row exists, so the current coordinates become
						// the previous ones.
						if(count > 1){
							latitude[1] = latitude[0];
							longitude[1] = longitude[0];
						}
						try{
//**经度算入
							if(s_array[index[IN_LONGITUDE]].charAt(s_array[index[IN_LONGITUDE]].length()-1) == 'W' ||
								s_array[index[IN_LONGITUDE]].charAt(s_array[index[IN_LONGITUDE]].length()-1) == 'w'){
								longitude[0] = Double.valueOf(
									s_array[index[IN_LONGITUDE]].substring(0, s_array[index[IN_LONGITUDE]].length()-1))*(-1);
							}else{
								longitude[0] = Double.valueOf(
									s_array[index[IN_LONGITUDE]].substring(0, s_array[index[IN_LONGITUDE]].length()-1));
							}
//**纬度算入
							if(s_array[index[IN_LATITUDE]].charAt(s_array[index[IN_LATITUDE]].length()-1) == 'S' ||
							   s_array[index[IN_LATITUDE]].charAt(s_array[index[IN_LATITUDE]].length()-1) == 's'){
								latitude[0] = Double.valueOf(
									s_array[index[IN_LATITUDE]].substring(0, s_array[index[IN_LATITUDE]].length()-1))*(-1);
							}else{			
								latitude[0] = Double.valueOf(
									s_array[index[IN_LATITUDE]].substring(0, s_array[index[IN_LATITUDE]].length()-1));
							}
//**距离计算
							if(count > 1){
								d_buf = 6378.137*Math.acos(
									Math.sin(latitude[0]/180*Math.PI)*Math.sin(latitude[1]/180*Math.PI) + 
									Math.cos(latitude[0]/180*Math.PI)*Math.cos(latitude[1]/180*Math.PI)*Math.cos(
									(longitude[1] - longitude[0])/180*Math.PI));
								if(d_buf<0){
									d_buf*=-1;
								}
								if(Double.isNaN(d_buf)){
									d_buf = 0;
								}
							}
//**时间算入
							if(count > 1){
								// Current values shift to previous before parsing, so bd and bt
								// below are the last kept row's date and time.
								cdate_buf[1] = cdate_buf[0];
								ctime_buf[1] = ctime_buf[0];
							}
							int bd = cdate_buf[1];
							int ed = 0;
							int bt = ctime_buf[1];
							int et = 0;
							// A missing DATE or TIME column leaves ed or et at 0 for every row.
							if(index[IN_DATE] > -1){
								ed = Integer.parseInt(s_array[ index[IN_DATE]]);
								cdate_buf[0] = ed;
							}
							if(index[IN_TIME] > -1){
								et = Integer.parseInt(s_array[ index[IN_TIME]]);
								ctime_buf[0] = et;
							}
							
							GregorianCalendar c2 = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
							c2.clear();
							// DATE is yymmdd and TIME is hhmmss as integers, read as UTC. et 93005
							// gives 09:30:05; (ed%10000)/100 gives the month, and minus 1 makes it
							// zero-based for Calendar.
							c2.set(2000 + (ed%1000000)/10000,(ed%10000)/100 - 1, ed%100,(et%1000000)/10000,(et%10000)/100,et%100);
							long timeC2 = c2.getTimeInMillis();
							if(count > 1){
								GregorianCalendar c1 = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
								c1.clear();
								c1.set(2000 + (bd%1000000)/10000,(bd%10000)/100 - 1, bd%100,(bt%1000000)/10000,(bt%10000)/100,bt%100);
								// Absolute gap in milliseconds. An equal timestamp, when there is
								// a TIME column, drops the row and restores the previous values.
								// Without a TIME column every gap is 0 and rows are kept.
								long timebuf = timeC2 - c1.getTimeInMillis();
								if(timebuf < 0){
									timebuf *= -1;
								}else if(timebuf == 0){
									 cdate_buf[0] = cdate_buf[1];
									 ctime_buf[0] = ctime_buf[1];
									 latitude[0] = latitude[1];
									 longitude[0] = longitude[1];
									 if(index[IN_TIME] > -1){
										 continue;
									 }
								}
								
								// drop points implying a speed (m/s) above the cut
								if(index[IN_TIME] > -1){
									if(!isOverSpeed){
									// Implied speed in m/s is km*1000 divided by seconds. 0.5 km
									// in 5 s gives 100, above the default 83, so the row is
									// dropped and the next row is measured from the last kept one.
									int speed_s = (int)(d_buf*1000/(timebuf/1000.0));
																	
										if(speed_s > highSpeedCut){
											cdate_buf[0] = cdate_buf[1];
											ctime_buf[0] = ctime_buf[1];
											latitude[0] = latitude[1];
											longitude[0] = longitude[1];
											continue;
										}
									}								
								}
							}
							// The instant stays the same while its fields are re-read in the
							// chosen offset: UTC 23:30:00 under GMT+08 becomes 07:30:00, and the
							// date moves to the next day. The values are repacked as yymmdd and
							// hhmmss integers without leading zeros.
							c2.setTimeZone(TimeZone.getTimeZone(timeZone));
							timeC2 = (c2.get(c2.YEAR) - 2000)*10000 
										+ (c2.get(c2.MONTH) + 1)*100 
										+ c2.get(c2.DATE);
							if(index[IN_DATE] > -1){
								s_array[ index[IN_DATE]] = String.valueOf(timeC2);
							}
							timeC2 = c2.get(c2.HOUR_OF_DAY)*10000
								 	+ c2.get(c2.MINUTE)*100
								 	+ c2.get(c2.SECOND);
							if(index[IN_TIME] > -1){
								s_array[ index[IN_TIME]] = String.valueOf(timeC2);
							}							
							// Distance is added only once the row has passed the time-based
							// checks.
							distance += d_buf;
						}catch(Exception dwrong){							
							latitude[0] = latitude[1];
							longitude[0] = longitude[1];
							System.out.println("wrong");
							dwrong.printStackTrace();
							
							continue;
						}
//******高度处理
						if(index[IN_HEIGHT] > -1){	
							
							if(index[IN_SPEED] > -1){
								try{
									speedbuf = Integer.parseInt(
										s_array[index[IN_SPEED]]);
								}catch(Exception ee){
									speedbuf = 0;
								}
							}else{
								speedbuf = 0;
							}
							
							try{		
								height_buf = Integer.parseInt(s_array[index[IN_HEIGHT]]);								
								if(count == 1){
									heightFirst = height_buf;
								}
								// Example: with a batch average of 50 m and heightCut 100, a slow
								// 3D row at 200 m lies outside -50..150 and is dropped. A FIX MODE
								// value other than "3D" keeps the row. An absent FIX MODE column
								// makes the lookup throw, and the catch keeps the row without
								// updating heightMax.
								if((count > 1) && (speedbuf < heightCut_speed) && (!isOverSpeed)){
									if((heightCut_Average - heightCut) > height_buf 
										|| (heightCut_Average + heightCut) < height_buf){
										if(index[IN_HEIGHT] == -1 || 
											s_array[index[IN_Fix]].equals("3D")){
											continue;
										}										
									}
								}
								// On the second kept row, if the first row's altitude is more than
								// 30 m away (500 against 120, say), the stored first row gets 120
								// and heightMax restarts from it. Rows in table are already in
								// slot order, so IN_HEIGHT addresses them directly.
								if(count == 2){
									if(heightFirst - heightFirstToSecond > height_buf || 
										heightFirst + heightFirstToSecond < height_buf){
										
										String[] firstLine_buf = (String[])table.elementAt(0);
										firstLine_buf[IN_HEIGHT] = String.valueOf(height_buf);
										heightMax = height_buf;
									}
									height_Lastbuf = height_buf;
								}												
								if(height_buf > heightMax){
									heightMax = height_buf;
								}
							}catch(Exception eee){									
							}							
							
						}
						// Tag counts; rows without a TAG column count as neither.
						if(index[IN_TAG] > -1){
							if(s_array[index[IN_TAG]].equals("C")){
								cNum += 1;
							}
							if(s_array[index[IN_TAG]].equals("V")){
								vNum += 1;
							}		
						}
						// speedAverage only collects a sum here; the constructor replaces it after
						// reading.
						if(index[IN_SPEED] > -1){
							try{
								speedbuf = Integer.parseInt(
									s_array[index[IN_SPEED]]);
								speedAverage += speedbuf;
								if(speedbuf > speedMax){
									speedMax = speedbuf;
								}
							}catch(Exception ee){								
							}
						}					

						// Copies the row into slot order; slots the file lacks become empty
						// strings.
						String[] add_buf = (new String[line_num]);
						for(int i = 0; i < line_num; i++){
							if(index[i] > -1){
								add_buf[i] = s_array[ index[i]];
							}else{
								add_buf[i] = "";
							}
						}
						// INDEX is renumbered from count, so kept rows run 1, 2, 3 and so on,
						// whatever the file's own numbering.
						add_buf[IN_INDEX] = String.valueOf(count);
						if(index[IN_TAG] < 0){
							add_buf[IN_TAG] = "T";
						}
	//****日期、时间左补零到6位
						StringBuffer date_time_buf = new StringBuffer(add_buf[IN_DATE]);
						while(date_time_buf.length() < 6){
							date_time_buf = date_time_buf.insert(0, '0');
						}
						add_buf[IN_DATE] = date_time_buf.toString();
						date_time_buf = new StringBuffer(add_buf[IN_TIME]);
						while(date_time_buf.length() < 6){
							date_time_buf = date_time_buf.insert(0, '0');
						}
						add_buf[IN_TIME] = date_time_buf.toString();
						
						table.addElement(add_buf);
						count++;
						add_buf = null;
//-------------计数器达到上限
						if(count > 1000000){
							table.trimToSize();
							buf.close();
							break;
						}
					}
					// End of file was reached inside readLineBuf, so the batch just handled was
					// the last.
					if(readIsOver == readLineOver){
						break;
					}
				}
				}
				break;
			}catch(Exception e){
				e.printStackTrace(System.err);
			}
		}
		// Closing here covers every way reading can end; closing an already closed BufferedReader
		// has no effect.
		try{buf.close();}catch(Exception closeErr){}
		
//*****从vector构造数组		
		cnvTable = new String[table.size()][];
		for(int i = 0; i < cnvTable.length; i++){
			cnvTable[i] = (String[])table.elementAt(i);
		}
		
		// Moves each voice tag one row earlier when it directly follows a T row: T, V("12")
		// becomes V("12"), T(""). Because the walk goes forward, T, V, V becomes V, V, T.
		for(int i = 1; i < cnvTable.length; i++){
			if(cnvTable[i][IN_TAG].equals("V") && cnvTable[i-1][IN_TAG].equals("T")){
				cnvTable[i-1][IN_TAG] = "V";
				cnvTable[i][IN_TAG] = "T";
				cnvTable[i-1][IN_VOX] = cnvTable[i][IN_VOX];
				cnvTable[i][IN_VOX] = "";
			}
		}
		
		// Rows are now in slot order, so each present slot points at itself and absent slots stay
		// -1. INDEX is always present because every row was given one.
		for(int i = 0; i < line_num; i++){
			if(index[i] > -1){
				index[i] = i;
			}
		}
		index[IN_INDEX] = IN_INDEX;
		// Display names. Their length equals line_num, and reportMake skips rows shorter than
		// this.
		s_head = new String[]{
				"INDEX",
				"TAG",
				"DATE", 
				"TIME",
				"LATITUDE N/S",
				"LONGITUDE E/W",
				"ALTITUDE", 
				"SPEED",
				"HEADING",
				"FIX MODE",
				"VALID",
				"PDOP",
				"HDOP",
				"VDOP",     	
				"VOX",
				"IMAGE"};
				
		if(cnvTable.length > 0){
			can = 1;
		}
		int bd = 0;
		int ed = 0;
		int bt = 0;
		int et = 0;		
		
		// An empty table, or a DATE or TIME field that does not parse, ends the constructor here.
		// Duration, average speed and interval then keep their earlier values.
		if(index[IN_DATE] > -1){
			try{
				beginTime = "20" + cnvTable[0][index[IN_DATE]].substring(0,2) 
						    + "-" + cnvTable[0][index[IN_DATE]].substring(2,4)
							+ "-" + cnvTable[0][index[IN_DATE]].charAt(4) 
							+ cnvTable[0][index[IN_DATE]].charAt(5) + " ";
				endTime = "20" + cnvTable[cnvTable.length-1][index[IN_DATE]].substring(0,2)
						  + "-" + cnvTable[cnvTable.length-1][index[IN_DATE]].substring(2,4)
						  + "-" + cnvTable[cnvTable.length-1][index[IN_DATE]].charAt(4) 
						  + cnvTable[cnvTable.length-1][index[IN_DATE]].charAt(5) + " ";
				bd = Integer.parseInt(cnvTable[0][index[IN_DATE]]);
				ed = Integer.parseInt(cnvTable[cnvTable.length-1][index[IN_DATE]]);
			}catch(Exception eeee){
				return;
			}
		}
		if(index[IN_TIME] > -1){
			try{
				beginTime += (cnvTable[0][index[IN_TIME]].substring(0,2) 
							   + ":" + cnvTable[0][index[IN_TIME]].substring(2,4)
							   + ":" + cnvTable[0][index[IN_TIME]].charAt(4) 
							   + cnvTable[0][index[IN_TIME]].charAt(5));
				endTime += (cnvTable[cnvTable.length-1][index[IN_TIME]].substring(0,2)
							 + ":" + cnvTable[cnvTable.length-1][index[IN_TIME]].substring(2,4)
							 + ":" + cnvTable[cnvTable.length-1][index[IN_TIME]].charAt(4)
							 + cnvTable[cnvTable.length-1][index[IN_TIME]].charAt(5));
				bt = Integer.parseInt(cnvTable[0][index[IN_TIME]]);
				et = Integer.parseInt(cnvTable[cnvTable.length-1][index[IN_TIME]]);
			}catch(Exception eeee){
				return;
			}
		}
		
		// Total span in the default zone; 90061000 ms splits into 1 day, 1 hour, 1 minute and 1
		// second.
		GregorianCalendar c1 = new GregorianCalendar();
		GregorianCalendar c2  = new GregorianCalendar();
		c1.clear();
		c2.clear();
		c1.set(2000 + (bd%1000000)/10000,(bd%10000)/100 - 1, bd%100,(bt%1000000)/10000,(bt%10000)/100,bt%100);
		c2.set(2000 + (ed%1000000)/10000,(ed%10000)/100  -1,ed%100, (et%1000000)/10000,(et%10000)/100,et%100);
		long timebuf = c2.getTimeInMillis() - c1.getTimeInMillis();
		cdate = (int)(timebuf/(86400*1000));
		chour = (int)((timebuf%(86400*1000))/(3600*1000));
		cminute = (int)((timebuf%(86400*1000))%(3600*1000)/(60*1000));
		csecond = (int)((timebuf%(86400*1000))%(3600*1000)%(60*1000)/1000);
		
		
		// km/h from total distance and whole seconds: 10 km over 1800 s gives 20.
		if(timebuf != 0 ){
			speedAverage = ((distance*3600)/(timebuf/1000)); 
		}
		interval = getInterval();

	}

	/**
	 * Fills the vector with up to heightCut_ReadNum rows from the shared reader and sets
	 * heightCut_Average to their integer mean altitude. Lines with fewer than 2 fields are passed
	 * over, shorter lines are padded with null to the header length, and the last header position
	 * is set to "no" for IMAGE. When there is an altitude column, a line whose altitude does not
	 * parse is passed over. At end of file it closes the reader and returns readLineOver; read
	 * errors throw to the caller.
	 */
	int readLineBuf(Vector table_heightCutbuf)throws Exception{
		String s = null;
		int returnTemp = readLineContinue;
		heightCut_Average = 0;
		table_heightCutbuf.removeAllElements();
		for(int count = 0; count < heightCut_ReadNum; count++){
			s = null;
			s = buf.readLine();
			if(s != null){
//------------"\0"转化为" "
				byte [] b_s = s.getBytes();				   
				for(int iii = 0; iii < b_s.length; iii++){
					if(b_s[iii] == 0){
						char ccc = 0x0020;
						b_s[iii] = (byte)ccc;
					}						   	
				}
				s = new String(b_s);			   	
				s += ", ";
				String[] s_array = s.split(" *, *");
				if(s_array.length < s_head.length){
					if(s_array.length < 2){
						continue;
					}
					s_array = s_array2Full(s_array, s_head.length);
				}	
				s_array[s_head.length-1] = "no";
				if(index[IN_HEIGHT] > -1){
					try{
						heightCut_Average += Integer.parseInt(s_array[index[IN_HEIGHT]]);
					}catch(Exception e){
						continue;
					}
				}
				table_heightCutbuf.addElement(s_array);
			}else{
				returnTemp = readLineOver;
				buf.close();
				break;
			}
		}
		table_heightCutbuf.trimToSize();
		try{
			// An empty batch divides by zero, and the catch then sets the mean to 0.
			heightCut_Average = heightCut_Average/table_heightCutbuf.size();
		}catch(Exception e){
			heightCut_Average = 0;
		}
		return returnTemp;
	}
	
	
	/**
	 * Samples the pairs at rows 7-8, 15-16, 23-24 and so on of the batch, which is 12 pairs in a
	 * full batch of 100. Each gap is in milliseconds, so 60*100 is 6000 ms. Without a DATE or TIME
	 * column the flag stays false.
	 */
	void doIsOverSpeed(Vector table_heightCutbuf){
		int lengthAdd = 8;
		int count = 7;
		long time = 0, timeLast = 0;
		isOverSpeed = false;
		if(index[IN_DATE] < 0 || index[IN_TIME]  < 0){
			return;
		}
		while((count + 1) < table_heightCutbuf.size()){
			String begDate, endDate, begTime, endTime;
			String[] s_array = (String[])table_heightCutbuf.elementAt(count);
			begDate = s_array[index[IN_DATE]];
			begTime = s_array[index[IN_TIME]];
			
			s_array = (String[])table_heightCutbuf.elementAt(count + 1);
			endDate = s_array[index[IN_DATE]];			
			endTime = s_array[index[IN_TIME]];
			time = compareTwoTime(begDate, endDate, begTime, endTime);
			if(time >= 60*100){// >= 6s
				if(timeLast >= 60*100){// two sampled gaps in a row >= 6s
					isOverSpeed = true;
					break;
				}else{
					timeLast = time;
				}
			}else{
				timeLast = 0;
			}
			count += lengthAdd;
		}
		
	}
	
	/**
	 * Milliseconds from begin to end in the default zone, negative when end is earlier. Returns 0
	 * when a present column's values do not parse; a column absent from index contributes 0 to
	 * both sides.
	 */
	long compareTwoTime(String begDate, String endDate, 
								String begTime, String endTime){
	
		long timebuf = 0;
		int bd = 0;
		int ed = 0;
		int bt = 0;
		int et = 0;
				
		if(index[IN_DATE] > -1){
			try{
				bd = Integer.parseInt(begDate);
				ed = Integer.parseInt(endDate);
			}catch(Exception eeee){
				return timebuf;
			}
		}
		if(index[IN_TIME] > -1){
			try{
				bt = Integer.parseInt(begTime);
				et = Integer.parseInt(endTime);
			}catch(Exception eeee){
				return timebuf;
			}
		}
	
		GregorianCalendar c1 = new GregorianCalendar();
		GregorianCalendar c2  = new GregorianCalendar();
		c1.clear();
		c2.clear();
		c1.set(2000 + (bd%1000000)/10000,(bd%10000)/100 - 1, bd%100,(bt%1000000)/10000,(bt%10000)/100,bt%100);
		c2.set(2000 + (ed%1000000)/10000,(ed%10000)/100  -1,ed%100, (et%1000000)/10000,(et%10000)/100,et%100);
		timebuf = c2.getTimeInMillis() - c1.getTimeInMillis();
		
		return timebuf;
	}
	
	
	
	boolean getIsOverSpeedFlag(){
		return isOverSpeed;
	}

	/**
	 * One merged stop. bToE is "hh:mm:ss to hh:mm:ss", jingDu and weiDu are the formatted
	 * coordinates of the stop's first row, and timeBuf is its length in milliseconds.
	 */
	class StopTimeClass{
		String bToE;
		String jingDu;
		String weiDu;
		long timeBuf;		
	}
	
	/**
	 * Speed bins compared against the integer SPEED value: below 10, 64, 112 and 128, with a fifth
	 * counter for 128 and above. A speed of 70 lands in counter 2.
	 */
	final int[] speedCategory = {10, 64, 112, 128};
	int[] speedCategoryCount = new int[speedCategory.length + 1];
	/**
	 * Hour bins: counter i takes hours above hourCategory[i] up to hourCategory[i+1], and the last
	 * counter takes every other hour. Hour 7 goes to counter 1, and hours 23 and 1 go to counter
	 * 5.
	 */
	final int[] hourCategory = {2,6,10,14,18,22};
	int[] hourCategoryCount = new int[hourCategory.length];
	/**
	 * Steps counted per weekday, Monday first.
	 */
	int[] dayOfWeek = new int[7];
	/**
	 * Thresholds for one-second speed changes. A rise above 24 counts in speedChange[3], a rise of
	 * 17 to 24 in [2], a fall above 24 in [1], and a fall of 17 to 24 in [0]. Changes of 16 or
	 * less are not counted.
	 */
	int[] speedChangeCategory = {24, 16};
	int[] speedChange = new int[4];
	/**
	 * Stops found by unitePointAddToArray; cleared at the start of each reportMake.
	 */
	Vector stopTime = new Vector();
	
	/**
	 * Walks cnvTable once, filling the category counters, the moving time and the stop list, and
	 * then writes the report. With isMore, the file goes into or beside parent, named after the
	 * track plus ".txt". Otherwise parent itself is written, with ".txt" appended unless TxtCheck
	 * accepts it.
	 */
	void reportMake(File parent, boolean isMore)throws Exception{
		int count = 0, count2 = 1, p_size = cnvTable.length;
		String[][] pointTable = cnvTable;
		int uniteFlag = 0;
		
		
		byte[] cutFlag = new byte[p_size];
		long MoveTimeAll = 0;
		long StopTimeAll = 0;
		int dayBuf = 0;
		double d_buf = 0;
		double[] latitude = new double[2];
		double[] longitude = new double[2];
		
		latitude[0] = 0;latitude[1] = 0;
		longitude[0] = 0;longitude[1] = 0;	
		int[] cdate_buf = new int[2];
		int[] ctime_buf = new int[2];
		
		cdate_buf[0] = 0;cdate_buf[1] = 0;
		ctime_buf[0] = 0;ctime_buf[1] = 0;
		
		long timebuf = 1;		
		int speedbuf = 0;
		long speedChangeTimeCount = 0;
		int speedChangeLast = 0;

		// The stop radius and the minimum stop time are taken from KLT_Unit tables, replacing the
		// field defaults declared further down.
		uniteD = KLT_Unit.uniteDistance[KLT_Unit.uniteDFlag%KLT_Unit.uniteDFlag_NumMax];
		uniteT = KLT_Unit.uniteTime[KLT_Unit.uniteDFlag%KLT_Unit.uniteDFlag_NumMax];
				
		// The counters are fields, so each call clears them first; otherwise a second report would
		// add onto the first one's counts.
		stopTime.removeAllElements();
		
		for(int i = 0; i < p_size; i++){
			cutFlag[i] = 0;
		}
		for(int i = 0; i < speedCategoryCount.length; i++){
			speedCategoryCount[i] = 0;
		}
		for(int i = 0; i < hourCategoryCount.length; i++){
			hourCategoryCount[i] = 0;
		}
		for(int i = 0; i < dayOfWeek.length; i++){
			dayOfWeek[i] = 0;
		}
		for(int i = 0; i < speedChange.length; i++){
			speedChange[i] = 0;
		}
		// count indexes cnvTable. count2 is 1 for the first row handled and serves only to tell
		// the first step from later ones. Both jump past rows merged into a stop.
		while(count < p_size){
uniteFlag = 0;
			// Rows shorter than the 16 display names are skipped; rows built by the constructor
			// always have 16 entries.
			if(pointTable[count].length < s_head.length){
				cutFlag[count] = 1;
				count++;
				continue;
			}
			if(count2 > 1){
				cdate_buf[1] = cdate_buf[0];
				ctime_buf[1] = ctime_buf[0];
			}
			try{
				int bd = cdate_buf[1];
				int ed = 0;
				int bt = ctime_buf[1];
				int et = 0;

				if(index[IN_DATE] > -1){
					ed = Integer.parseInt(
					   	 pointTable[count][index[IN_DATE]]);
					 cdate_buf[0] = ed;
				}
				if(index[IN_TIME] > -1){
					 et = Integer.parseInt(
					 	 pointTable[count][index[IN_TIME]]); 
					 ctime_buf[0] = et;
				}
				if(count2 > 1){
					// Stored times are already in timeZone, so reading them in that zone gives the
					// real gap. Each step after the first adds one to the weekday of its later
					// row.
					GregorianCalendar c1 = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
					GregorianCalendar c2 = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
					c1.clear();
					c2.clear();
					c1.set(2000 + (bd%1000000)/10000,(bd%10000)/100 - 1, bd%100,(bt%1000000)/10000,(bt%10000)/100,bt%100);
					c2.set(2000 + (ed%1000000)/10000,(ed%10000)/100  -1,ed%100, (et%1000000)/10000,(et%10000)/100,et%100);
					timebuf = c2.getTimeInMillis() - c1.getTimeInMillis();
					dayBuf = c2.get(GregorianCalendar.DAY_OF_WEEK);
					// dayOfWeek runs Monday (0) to Sunday (6).
					switch(dayBuf){
					   	case GregorianCalendar.SUNDAY: dayOfWeek[6]+=1; break;
					   	case GregorianCalendar.MONDAY: dayOfWeek[0]+=1; break;
						case GregorianCalendar.TUESDAY: dayOfWeek[1]+=1; break;
						case GregorianCalendar.WEDNESDAY: dayOfWeek[2]+=1; break;
						case GregorianCalendar.THURSDAY: dayOfWeek[3]+=1; break;
						case GregorianCalendar.FRIDAY: dayOfWeek[4]+=1; break;
						case GregorianCalendar.SATURDAY: dayOfWeek[5]+=1; break;
						default:
					}
				}else{
					timebuf = 0;
				}
			}catch(Exception ee){
				cdate_buf[0] = cdate_buf[1];
				ctime_buf[0] = ctime_buf[1];
				count++;
				ee.printStackTrace();
				break;
			}
			if(count2 > 1){
				latitude[1] = latitude[0];
				longitude[1] = longitude[0];
			}
			try{
				if(pointTable[count][index[IN_LONGITUDE]].charAt(pointTable[count][index[IN_LONGITUDE]].length()-1) == 'W' ||
					pointTable[count][index[IN_LONGITUDE]].charAt(pointTable[count][index[IN_LONGITUDE]].length()-1) == 'w'){
					longitude[0] = Double.valueOf(
						pointTable[count][index[IN_LONGITUDE]].substring(0, pointTable[count][index[IN_LONGITUDE]].length()-1))*(-1);
				}else{
					longitude[0] = Double.valueOf(
						pointTable[count][index[IN_LONGITUDE]].substring(0, pointTable[count][index[IN_LONGITUDE]].length()-1));
				}

				if(pointTable[count][index[IN_LATITUDE]].charAt(pointTable[count][index[IN_LATITUDE]].length()-1) == 'S' ||
				   pointTable[count][index[IN_LATITUDE]].charAt(pointTable[count][index[IN_LATITUDE]].length()-1) == 's'){
					latitude[0] = Double.valueOf(
						pointTable[count][index[IN_LATITUDE]].substring(0, pointTable[count][index[IN_LATITUDE]].length()-1))*(-1);
				}else{			
					latitude[0] = Double.valueOf(
						pointTable[count][index[IN_LATITUDE]].substring(0, pointTable[count][index[IN_LATITUDE]].length()-1));
				}
					
				if(count2 > 1){
					d_buf = 6378.137*Math.acos(
						Math.sin(latitude[0]/180*Math.PI)*Math.sin(latitude[1]/180*Math.PI) + 
						Math.cos(latitude[0]/180*Math.PI)*Math.cos(latitude[1]/180*Math.PI)*Math.cos(
						(longitude[1] - longitude[0])/180*Math.PI));
					if(Double.isNaN(d_buf)){
						d_buf = 0;
					}
				
				}
				if(Double.isNaN(d_buf)){
					d_buf = 0;
				}
			}catch(Exception cutwrong){
				latitude[0] = latitude[1];
				longitude[0] = longitude[1];
				count++;
				continue;
			}
			
			// Step times are summed as moving time; stop spans stay out of it because of the date
			// and time resync after a merge.
			MoveTimeAll += timebuf;
							
			speedbuf = 0;
			if(index[IN_SPEED] > -1){
				try{
					speedbuf = Integer.parseInt(pointTable[count][index[IN_SPEED]]);
					for(int i = 0; i < speedCategoryCount.length; i++){
						if(i < speedCategory.length){
							if(speedbuf < speedCategory[i]){
								speedCategoryCount[i]++;
								break;
							}
						}else{
							speedCategoryCount[i]++;
						}
					}
				}catch(Exception e){}
			}
			// The hour comes from the first two characters of the padded TIME.
			if(index[IN_TIME] > -1){
				try{
					int hourbuf = Integer.parseInt(pointTable[count][index[IN_TIME]].substring(0,2));
					for(int i = 0; i < hourCategoryCount.length; i++){
						if(i < hourCategory.length - 1){
							if(hourbuf > hourCategory[i] && hourbuf <= hourCategory[i+1]){
								hourCategoryCount[i]++;
								break;
							}
						}else{
							hourCategoryCount[i]++;
						}
					}
				}catch(Exception e){}
			}
			// speed change is only counted across a step of about one second
			speedChangeTimeCount += timebuf;
			// speedChangeTimeCount gathers step times until it reaches one second. At 1000-1999 ms
			// the change is this speed minus the last counted speed, so 40 then 60 gives +20, a
			// rise of 17 to 24. From 2000 ms up, the baseline restarts without counting; under
			// 1000 ms nothing is counted yet.
			if((speedChangeTimeCount/1000) == 1){
				speedbuf = speedbuf - speedChangeLast;
				speedChangeLast = speedbuf + speedChangeLast;
				speedChangeTimeCount = 0;
			}else if(speedChangeTimeCount > 1000){
				speedChangeTimeCount = 0;
				speedChangeLast = speedbuf;
				speedbuf = 0;
			}else{
				speedbuf = 0;
			}
			// The first row only sets the baseline speed.
			if(count2 == 1){
				speedChangeTimeCount = 0;
				speedChangeLast = speedbuf;
				speedbuf = 0;
			}
			if(speedbuf != 0){
				if(speedbuf > 0){
					for(int i = 0; i < speedChangeCategory.length; i++){
						if(speedbuf > speedChangeCategory[i]){
							speedChange[speedChange.length - 1 - i]++;
							break;
						}
					}
				}else if(speedbuf < 0){
					speedbuf = (-1)*speedbuf;
					for(int i = 0; i < speedChangeCategory.length; i++){
						if(speedbuf > speedChangeCategory[i]){
							speedChange[1 - i]++;
							break;
						}
					}
				}
			}					

			// No stops are merged when doIsOverSpeed flagged the track.
			if(!isOverSpeed)
				uniteFlag = unitePointAddToArray(
					longitude[0], latitude[0], cdate_buf[0], ctime_buf[0], count);
			else uniteFlag = 0;

				if(!isOverSpeed && uniteFlag > 0){
					for(int uniteI = 1; uniteI <= uniteFlag; uniteI++){  
						cutFlag[count] = 1;						
					}
					// The next gap starts at the stop's last row, so the stop is not counted as
					// moving time too.
					try{
						if(index[IN_DATE] > -1){
							cdate_buf[0] = Integer.parseInt(pointTable[count + uniteFlag][index[IN_DATE]]);
						}
						if(index[IN_TIME] > -1){
							ctime_buf[0] = Integer.parseInt(pointTable[count + uniteFlag][index[IN_TIME]]);
						}
					}catch(Exception e){}
				}
			// Skips the rows merged into a stop, so here they add no step time and no speed or
			// hour counts.
			count += uniteFlag + 1;
			count2 += uniteFlag + 1;
		}

		String newLine = "\n";
		try{
			newLine = System.getProperty("line.separator");
		}catch(Exception e){}
		BufferedWriter buf_w = null;
		
		StopTimeAll = 0;
		// A report that cannot be written throws to the caller, and the writer is closed either way.
		try{
			// A directory as parent receives the report inside it; a file as parent places the
			// report beside it, in its parent directory.
			if(isMore){
				if(parent.isDirectory()){
					buf_w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
		     			new File(parent, (file.getName() + ".txt"))), "UTF-8"));
									
				}else{
					buf_w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
		     			new File(parent.getParentFile(), (file.getName() + ".txt"))), "UTF-8"));			
				}
//***********only 1 out file****************
			}else if(!(new TxtCheck()).accept(parent)){
				buf_w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
			     new File(parent.toString() + ".txt")), "UTF-8"));
			}else{
				buf_w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(parent), "UTF-8"));
						
			}
			String sOut = file.getName() + newLine 
					+ "--------------------------------------------------------------" + newLine;

			buf_w.write(sOut, 0, sOut.length());
			String textShow_MaxSpeed;
			String overSpeedInf = null;

			if(getIsOverSpeedFlag()){
				overSpeedInf = "Spy track";				
			}else{
				overSpeedInf = "Normal track";
			}
			// When KLT_Unit.juLi equals KLT_Unit.gongLi, figures print in km and m. Otherwise km
			// are multiplied by 0.62137 for miles and metres by 3.28084 for feet.
			if(KLT_Unit.juLi == KLT_Unit.gongLi){
				textShow_MaxSpeed = "Max speed: " + (new DecimalFormat("#0.0")).format(speedMax) 
								+ "km/h" + newLine;
				sOut = "Name: " + file.getName() + newLine
					+ "Qty of track point: " + cnvTable.length + newLine
					+ "Time Album: " + KLT_Unit.versionStr + newLine
					+ "Qty of check point: " + cNum + newLine
					+ "Qty of voice point: " + vNum + newLine
					+ "Qty of photo point: " + pNum + newLine
					+ "Start: " + beginTime + newLine
					+ "End: "   + endTime + newLine
					+ "Total time: " + cdate + " days "
					+ chour + " hours " + cminute + " minutes " + csecond + " seconds "
					+ newLine
	
					+ "Distance: " 
					+ (new DecimalFormat("#0.00")).format(this.distance) + "km" + newLine
					+ "Average speed: " 
					+ (new DecimalFormat("#0.0")).format(speedAverage) + "km/h" + newLine
					+ textShow_MaxSpeed
					+ "Max altitude: " + (int)heightMax + "m" + newLine
					+ "Time zone: " + timeZone + newLine
					+ "Type: " + overSpeedInf;
					
			}else{
				textShow_MaxSpeed = "Max speed: " + (new DecimalFormat("#0.0")).format(speedMax*0.62137) 
								+ "mi/h" + newLine;
				sOut = "Name: " + file.getName() + newLine
					+ "Qty of track point: " + cnvTable.length + newLine
					+ "Time Album: " + KLT_Unit.versionStr + newLine
					+ "Qty of check point: " + cNum + newLine
					+ "Qty of voice point: " + vNum + newLine
					+ "Qty of photo point: " + pNum + newLine
					+ "Start: " + beginTime + newLine
					+ "End: "   + endTime + newLine
					+ "Total time: " + cdate + " days "
					+ chour + " hours " + cminute + " minutes " + csecond + " seconds "
					+ newLine
	
					+ "Distance: " 
					+ (new DecimalFormat("#0.00")).format(this.distance*0.62137) + "mi" + newLine
					+ "Average speed: " 
					+ (new DecimalFormat("#0.0")).format(speedAverage*0.62137) + "mi/h" + newLine
					+ textShow_MaxSpeed
					+ "Max altitude: " + (int)(heightMax*3.28084) + "feet" + newLine
					+ "Time zone: " + timeZone + newLine
					+ "Type: " + overSpeedInf;
			}
			sOut += (newLine + "--------------------------------------------------------------" + newLine);
			buf_w.write(sOut, 0, sOut.length());

			stopTime.trimToSize();
			int tempStopCount = 0;
			int tempStopLabelLength = 0;
			int stopLDate = 0;
			int stopLHour = 0;
			int stopLMinute = 0;
			int stopLSecond = 0;
			// Stop durations are split the same way as the total span, and stops come out in the
			// order the walk found them.
			for(int i = 0; i < stopTime.size(); i++){
				tempStopCount = i + 1;
				sOut = "Stop (" + tempStopCount +"):";
				tempStopLabelLength = sOut.length();
				StopTimeClass tempStop = (StopTimeClass)stopTime.elementAt(i);
				buf_w.write(sOut, 0, sOut.length());				
				stopLDate = (int)(tempStop.timeBuf/(86400*1000));
				stopLHour = (int)((tempStop.timeBuf%(86400*1000))/(3600*1000));
				stopLMinute = (int)((tempStop.timeBuf%(86400*1000))%(3600*1000)/(60*1000));
				stopLSecond = (int)((tempStop.timeBuf%(86400*1000))%(3600*1000)%(60*1000)/1000);				
				sOut = " for " + stopLDate + " days " + stopLHour + " hours "
						+ stopLMinute + " minutes " + stopLSecond + " seconds "
						+ "at " + tempStop.weiDu + ", " + tempStop.jingDu + newLine;				
				// Indents the time range under the text that follows the label: "Stop (1):" is 9
				// characters, so 9 + (9 - 8) = 10 spaces.
				sOut += "         " ;
				tempStopLabelLength -= 8;
				for(;tempStopLabelLength > 0; tempStopLabelLength--){
					sOut += " ";
				}
				sOut += (tempStop.bToE + newLine + newLine);
				buf_w.write(sOut, 0, sOut.length());
				StopTimeAll += tempStop.timeBuf;
			}
			if(stopTime.size() > 0){
				sOut = "End";
				sOut += (newLine + "--------------------------------------------------------------" + newLine);
				buf_w.write(sOut, 0, sOut.length());
			}
			sOut = "Total moving time: "+
				(MoveTimeAll/(86400*1000)) + " days " +((MoveTimeAll%(86400*1000))/(3600*1000)) + " hours "+
				((MoveTimeAll%(86400*1000))%(3600*1000)/(60*1000)) + " minutes " + 
				(((MoveTimeAll%(86400*1000))%(3600*1000)%(60*1000))/1000) + " second " + newLine;
			buf_w.write(sOut, 0, sOut.length());
			sOut = "Total stop time: "+
				(StopTimeAll/(86400*1000)) + " days " +((StopTimeAll%(86400*1000))/(3600*1000)) + " hours "+
				((StopTimeAll%(86400*1000))%(3600*1000)/(60*1000)) + " minutes " +
				(((StopTimeAll%(86400*1000))%(3600*1000)%(60*1000))/1000) + " second " + newLine;
			sOut += ("--------------------------------------------------------------" + newLine);
			buf_w.write(sOut, 0, sOut.length());
			
			// Percentages of all speed samples. A zero total becomes 1, so every line prints 0
			// instead of dividing by zero.
			int totalTemp = 0;
			for(int i = 0; i < speedCategoryCount.length; i++){
				totalTemp += speedCategoryCount[i];
			}
			KLT_Format kltFormat = new KLT_Format("#00.00");
			if(totalTemp == 0){
				totalTemp = 1;
			}
			sOut = "Speed Category           Definition                 Distance %" + newLine;
			sOut += ("--------------------------------------------------------------" + newLine);
			buf_w.write(sOut, 0, sOut.length());
			// The km bounds in these labels are the speedCategory thresholds 10, 64, 112 and 128.
			sOut = "Congestion        0mi[  0km] ---> 6mi[ 10km]            "
					+ kltFormat.format(speedCategoryCount[0]*100.0/totalTemp)
					+ newLine;
			buf_w.write(sOut, 0, sOut.length());
			sOut = "Slow              6mi[ 10km] --->40mi[ 64km]            "
					+ kltFormat.format(speedCategoryCount[1]*100.0/totalTemp)
					+ newLine;
			buf_w.write(sOut, 0, sOut.length());
			sOut = "Medium           40mi[ 64km] --->70mi[112km]            "
					+ kltFormat.format(speedCategoryCount[2]*100.0/totalTemp)
					+ newLine;
			buf_w.write(sOut, 0, sOut.length());
			sOut = "Fast             70mi[112km] --->80mi[128km]            "
					+ kltFormat.format(speedCategoryCount[3]*100.0/totalTemp)
					+ newLine;
			buf_w.write(sOut, 0, sOut.length());
			sOut = "Excessive        80mi[128km] +                          "
					+ kltFormat.format(speedCategoryCount[4]*100.0/totalTemp)
					+ newLine;
			sOut += ("--------------------------------------------------------------" + newLine);
			buf_w.write(sOut, 0, sOut.length());

			totalTemp = 0;
			
			for(int i = 0; i < hourCategoryCount.length; i++){
				totalTemp += hourCategoryCount[i];
			}
			if(totalTemp == 0){
				totalTemp = 1;
			}
			sOut = "Time Category            Definition                 Distance %" + newLine;
			sOut += ("--------------------------------------------------------------" + newLine);
			buf_w.write(sOut, 0, sOut.length());
			// The lines follow the hourCategory counters in order; the Night line prints the last,
			// catch-all counter.
			sOut = "Early Morning           2 am --- 6 am                   "
					+ kltFormat.format(hourCategoryCount[0]*100.0/totalTemp)
					+ newLine;
			buf_w.write(sOut, 0, sOut.length());
			sOut = "Morning                 6 am ---10 am                   "
					+ kltFormat.format(hourCategoryCount[1]*100.0/totalTemp)
					+ newLine;
			buf_w.write(sOut, 0, sOut.length());
			sOut = "Noon                   10 am --- 2 pm                   "
					+ kltFormat.format(hourCategoryCount[2]*100.0/totalTemp)
					+ newLine;
			buf_w.write(sOut, 0, sOut.length());
			sOut = "Afternoon               2 pm --- 6 pm                   "
					+ kltFormat.format(hourCategoryCount[3]*100.0/totalTemp)
					+ newLine;
			buf_w.write(sOut, 0, sOut.length());
			sOut = "Evening                 6 pm ---10 pm                   "
					+ kltFormat.format(hourCategoryCount[4]*100.0/totalTemp)
					+ newLine;
			buf_w.write(sOut, 0, sOut.length());
			sOut = "Night                  10 pm --- 2 am                   "
					+ kltFormat.format(hourCategoryCount[5]*100.0/totalTemp)
					+ newLine;
			sOut += ("--------------------------------------------------------------" + newLine);
			buf_w.write(sOut, 0, sOut.length());

			totalTemp = 0;
			
			for(int i = 0; i < dayOfWeek.length; i++){
				totalTemp += dayOfWeek[i];
			}
			if(totalTemp == 0){
				totalTemp = 1;
			}
			sOut = "Weekday Category                                    Distance %" + newLine;
			sOut += ("--------------------------------------------------------------" + newLine);
			buf_w.write(sOut, 0, sOut.length());
			sOut = "Monday                                                  "
					+ kltFormat.format(dayOfWeek[0]*100.0/totalTemp) + newLine;
			buf_w.write(sOut, 0, sOut.length());
			sOut = "Tuesday                                                 "
					+ kltFormat.format(dayOfWeek[1]*100.0/totalTemp) + newLine;
			buf_w.write(sOut, 0, sOut.length());
			sOut = "Wednesday                                               "
					+ kltFormat.format(dayOfWeek[2]*100.0/totalTemp) + newLine;
			buf_w.write(sOut, 0, sOut.length());
			sOut = "Thursday                                                "
					+ kltFormat.format(dayOfWeek[3]*100.0/totalTemp) + newLine;
			buf_w.write(sOut, 0, sOut.length());
			sOut = "Friday                                                  "
					+ kltFormat.format(dayOfWeek[4]*100.0/totalTemp) + newLine;
			buf_w.write(sOut, 0, sOut.length());
			sOut = "Saturday                                                "
					+ kltFormat.format(dayOfWeek[5]*100.0/totalTemp) + newLine;
			buf_w.write(sOut, 0, sOut.length());
			sOut = "Sunday                                                  "
					+ kltFormat.format(dayOfWeek[6]*100.0/totalTemp) + newLine;
			sOut += ("--------------------------------------------------------------" + newLine);
			buf_w.write(sOut, 0, sOut.length());
	
			totalTemp = 0;
			
			for(int i = 0; i < speedChange.length; i++){
				totalTemp += speedChange[i];
			}
			if(totalTemp == 0){
				totalTemp = 1;
			}
			sOut = "Driving Category                                         Times" + newLine;
			sOut += ("--------------------------------------------------------------" + newLine);
			buf_w.write(sOut, 0, sOut.length());
			// speedChange[0] and [1] hold falls of 17 to 24 and above 24; [2] and [3] hold rises
			// of the same sizes.
			sOut = "Hard Braking         (1sec change <  10mi[16km]/h)        "
					+ (new DecimalFormat("#0")).format(speedChange[0])
					+ newLine;
			buf_w.write(sOut, 0, sOut.length());
			sOut = "Extreme Braking      (1sec change <  15mi[24km]/h)        "
					+ (new DecimalFormat("#0")).format(speedChange[1])
					+ newLine;
			buf_w.write(sOut, 0, sOut.length());
			sOut = "Hard Acceleration    (1sec change >  10mi[16km]/h)        "
					+ (new DecimalFormat("#0")).format(speedChange[2])
					+ newLine;
			buf_w.write(sOut, 0, sOut.length());
			sOut = "Extreme Acceleration (1sec change >  15mi[24km]/h)        "
					+ (new DecimalFormat("#0")).format(speedChange[3])
					+ newLine;
			sOut += ("--------------------------------------------------------------" + newLine);
			buf_w.write(sOut, 0, sOut.length());
			buf_w.flush();
			
			// This average is the constructor's distance over the whole span, printed only when
			// some moving time was counted.
			if(MoveTimeAll != 0){
				sOut = "Average Speed (Driving Time)                           ";
				if(KLT_Unit.juLi == KLT_Unit.gongLi){
					sOut += ((new DecimalFormat("#0.0")).format(speedAverage) 
								+ "KPH" + newLine);
				}else{
					sOut += ((new DecimalFormat("#0.0")).format(speedAverage*0.62137) 
						+ "mi/h" + newLine);
				}
				buf_w.write(sOut, 0, sOut.length());
			}
			buf_w.flush();
		}finally{
			if(buf_w != null){
				buf_w.close();
			}
		}
		
				
	}
		
	/**
	 * Defaults for stop detection: a 0.025 km (25 m) radius and a 60 s minimum. reportMake
	 * replaces both before use.
	 */
	double uniteD = 0.025;
	int uniteT = 60*1000;
	// merges following points within uniteD km into one stop; returns the number merged
	int unitePointAddToArray(double jing, double wei, int dateLast, 
								int timelast, int count){
		int uniteCount = 0;
		String[][] pointTable = cnvTable;
		
		long timebuf = 0;
		int[] cdate_buf = new int[2];
		int[] ctime_buf = new int[2];
		
		cdate_buf[0] = dateLast;
		ctime_buf[0] = timelast;		
		int dayBuf = 0;
		

		// The anchor row must have no photo, must be neither the first nor the last row, and must
		// not be tagged V or C. The run grows while the next row is within uniteD of the anchor's
		// coordinates jing and wei (not of the previous row), meets the same conditions and comes
		// before the last row.
		if(pointTable[count][index[IN_IMAGE]].equals("no")
			&& (count != (pointTable.length - 1))
			&& (count != 0) 
			&& !pointTable[count][index[IN_TAG]].equals("V")
			&& !pointTable[count][index[IN_TAG]].equals("C")){				
			while((count + uniteCount + 1) < pointTable.length - 1){
				try{


					int speedbuf = 0;
					if(index[IN_SPEED] > -1){
						try{
							speedbuf = Integer.parseInt(pointTable[count][index[IN_SPEED]]);
							for(int i = 0; i < speedCategoryCount.length; i++){
								if(i < speedCategory.length){
									if(speedbuf < speedCategory[i]){
										speedCategoryCount[i]++;
										break;
									}
								}else{
									speedCategoryCount[i]++;
								}
							}
						}catch(Exception e){}
					}
					if(index[IN_TIME] > -1){
						try{
							int hourbuf = Integer.parseInt(pointTable[count][index[IN_TIME]].substring(0,2));
							for(int i = 0; i < hourCategoryCount.length; i++){
								if(i < hourCategory.length - 1){
									if(hourbuf > hourCategory[i] && hourbuf <= hourCategory[i+1]){
										hourCategoryCount[i]++;
										break;
									}
								}else{
									hourCategoryCount[i]++;
								}
							}
						}catch(Exception e){}
					}



					double jing2 = 0;
					if(pointTable[count + uniteCount + 1][index[IN_LONGITUDE]].charAt(pointTable[count + uniteCount + 1][index[IN_LONGITUDE]].length()-1) == 'W' ||
						pointTable[count + uniteCount + 1][index[IN_LONGITUDE]].charAt(pointTable[count + uniteCount + 1][index[IN_LONGITUDE]].length()-1) == 'w'){
						jing2 = Double.valueOf(
							pointTable[count + uniteCount + 1][index[IN_LONGITUDE]].substring(0, pointTable[count + uniteCount + 1][index[IN_LONGITUDE]].length()-1))*(-1);
					}else{
						jing2 = Double.valueOf(pointTable[count + uniteCount + 1][index[IN_LONGITUDE]].substring(0, pointTable[count + uniteCount + 1][index[IN_LONGITUDE]].length()-1));
					}
					double wei2 = 0;
					if(pointTable[count + uniteCount + 1][index[IN_LATITUDE]].charAt(pointTable[count + uniteCount + 1][index[IN_LATITUDE]].length()-1) == 'S' ||
					   pointTable[count + uniteCount + 1][index[IN_LATITUDE]].charAt(pointTable[count + uniteCount + 1][index[IN_LATITUDE]].length()-1) == 's'){
						wei2 = Double.valueOf(
							pointTable[count + uniteCount + 1][index[IN_LATITUDE]].substring(0, pointTable[count + uniteCount + 1][index[IN_LATITUDE]].length()-1))*(-1);
					}else{			
						wei2 = Double.valueOf(
							pointTable[count + uniteCount + 1][index[IN_LATITUDE]].substring(0, pointTable[count + uniteCount + 1][index[IN_LATITUDE]].length()-1));
					}
				

					double d_buf = 0;
					d_buf = 6378.137*Math.acos(
						Math.sin(wei2/180*Math.PI)*Math.sin(wei/180*Math.PI) + 
						Math.cos(wei2/180*Math.PI)*Math.cos(wei/180*Math.PI)*Math.cos(
						(jing - jing2)/180*Math.PI));
					if(Double.isNaN(d_buf)){
						d_buf = 0;
					}
					
					if(d_buf <= uniteD && pointTable[count + uniteCount + 1][index[IN_IMAGE]].equals("no")
						&& ((count + uniteCount + 1) != (pointTable.length - 1))
						&& (count != 0) 
						&& !pointTable[count + uniteCount + 1][index[IN_TAG]].equals("V")
						&& !pointTable[count + uniteCount + 1][index[IN_TAG]].equals("C")){
						uniteCount++;
					}else{
						break;
					}
				}catch(Exception wrong){
					break;
				}
			}

			int bd = 0;
			int ed = 0;
			int bt = 0;
			int et = uniteT + 1;
			// The span runs from the anchor to the last merged row, in timeZone, and the weekday
			// of the last merged row is also counted. A parse failure sets the span just above
			// uniteT, so the run still counts as a stop.
			if(uniteCount > 0){
				try{
					if(index[IN_DATE] > -1){
						bd = Integer.parseInt(pointTable[count][index[IN_DATE]]);
						ed = Integer.parseInt(pointTable[count + uniteCount][index[IN_DATE]]);
					}
					if(index[IN_TIME] > -1){
						bt = Integer.parseInt(pointTable[count][index[IN_TIME]]);
						et = Integer.parseInt(pointTable[count + uniteCount][index[IN_TIME]]); 
					}
					GregorianCalendar c1 = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
					GregorianCalendar c2 = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
					c1.clear();
					c2.clear();
					c1.set(2000 + (bd%1000000)/10000,(bd%10000)/100 - 1, bd%100,(bt%1000000)/10000,(bt%10000)/100,bt%100);
					c2.set(2000 + (ed%1000000)/10000,(ed%10000)/100  -1,ed%100, (et%1000000)/10000,(et%10000)/100,et%100);
					timebuf = c2.getTimeInMillis() - c1.getTimeInMillis();
					dayBuf = c2.get(GregorianCalendar.DAY_OF_WEEK);
					switch(dayBuf){
					   	case GregorianCalendar.SUNDAY: dayOfWeek[6]+=1; break;
					   	case GregorianCalendar.MONDAY: dayOfWeek[0]+=1; break;
						case GregorianCalendar.TUESDAY: dayOfWeek[1]+=1; break;
						case GregorianCalendar.WEDNESDAY: dayOfWeek[2]+=1; break;
						case GregorianCalendar.THURSDAY: dayOfWeek[3]+=1; break;
						case GregorianCalendar.FRIDAY: dayOfWeek[4]+=1; break;
						case GregorianCalendar.SATURDAY: dayOfWeek[5]+=1; break;
						default:
					}
				}catch(Exception ee){
					timebuf = uniteT + 1;
				}
			}
			int tempL = 0;
			// A span below uniteT returns 0, and with no rows merged the span stays 0. A stop
			// entry is listed only when there is a DATE column, but the merged count is returned
			// either way.
			if(timebuf >= uniteT){
				if(index[IN_DATE] > -1){
					String now_time = pointTable[count][index[IN_TIME]].substring(0,2) +
									":" + pointTable[count][index[IN_TIME]].substring(2,4) +
									":" + pointTable[count][index[IN_TIME]].charAt(4) +
									pointTable[count][index[IN_TIME]].charAt(5);
					now_time += " to ";
					now_time += (pointTable[count + uniteCount][index[IN_TIME]].substring(0,2)
								+ ":" + pointTable[count + uniteCount][index[IN_TIME]].substring(2,4)
								+ ":" + pointTable[count + uniteCount][index[IN_TIME]].charAt(4) +
								pointTable[count + uniteCount][index[IN_TIME]].charAt(5));
					StopTimeClass temp = new StopTimeClass();
					temp.bToE = now_time;
					temp.timeBuf = timebuf;
					String jingDu;
					// Each coordinate gets a hemisphere letter and 8 decimals with trailing zeros
					// cut. 121.5 gives "E 121.5", while 121.0 gives "E 121." because trimming
					// stops at the point.
					if(jing < 0){
						jing = 0 - jing;
						jingDu = "W " + (new DecimalFormat("#0.00000000")).format(jing);
					}else{
						jingDu = "E " + (new DecimalFormat("#0.00000000")).format(jing);
					}
					StringBuffer tempStr = new StringBuffer(jingDu);
					for(tempL = tempStr.length() -1; tempL >= 0; tempL--){
						if(tempStr.charAt(tempL) != '0'){
							break;
						}
						tempStr.deleteCharAt(tempL);
					}
					jingDu = tempStr.substring(0); 
					String weiDu;
					if(wei < 0){
						wei = 0 - wei;
						weiDu = "S " + (new DecimalFormat("#0.00000000")).format(wei);
					}else{
						weiDu = "N " + (new DecimalFormat("#0.00000000")).format(wei);
					}
					tempStr = new StringBuffer(weiDu);
					for(tempL = tempStr.length() -1; tempL >= 0; tempL--){
						if(tempStr.charAt(tempL) != '0'){
							break;
						}
						tempStr.deleteCharAt(tempL);
					}
					weiDu = tempStr.substring(0);
					temp.weiDu = weiDu;
					temp.jingDu = jingDu;
					stopTime.addElement(temp);
				}
				return uniteCount;
			}else{			
				return 0;
			}										
		}
		
			return 0;
		
	}
	
	/**
	 * Both scan loops test this before each entry, so clearing it through setAddFlag stops a scan
	 * between files.
	 */
	private boolean addFlag = false;
	
	void setAddFlag(boolean t_f){
		addFlag = t_f;
	}
	
	boolean getAddFlag(){
		return addFlag;
	}
	
	/**
	 * Adds photos from a list of files and folders. depth above 0 allows that many more levels, -1
	 * is unlimited, and 0 does not descend. num[0] collects the total across the recursion. A null
	 * list, which File.listFiles returns for an unreadable folder, makes the length check throw,
	 * and 0 is returned.
	 */
	int addImageDirectorie(File[] imageFile, TableModel tm, int depth, int[] num, int[] numExif, boolean gpsOut){
		int file_count = 0, result = 0;
		int result_num = 0;
		try{
			if(imageFile.length < 1){
				return 0;
			}
		}catch(Exception e){
			return 0;
		}
			
		while(file_count < imageFile.length && addFlag){
			if(imageFile[file_count].isFile()){
				result_num = addImage(new File[]{imageFile[file_count]},tm,numExif,gpsOut);
				result += result_num;
				num[0] += result_num;
			}else if(imageFile[file_count].isDirectory()){
				// Skips the subfolder of GPS-tagged copies so they are not matched again.
				if(imageFile[file_count].getName().equals(gpsExif)){
					file_count++;
					continue;
				}
				if(depth > 0){
					result += addImageDirectorie(
						imageFile[file_count].listFiles(new AddImageCheck()), tm, depth - 1,num,numExif,gpsOut);
				}else if(depth == -1){
					result += addImageDirectorie(
						imageFile[file_count].listFiles(new AddImageCheck()), tm, depth,num,numExif,gpsOut);
				}
			}
			file_count++;
		}
		return result;
	}

	/**
	 * Matches each photo's EXIF date and time to the nearest row within imagetime seconds and
	 * records it in that row's IMAGE slot and in the table model. Returns the number of new
	 * attachments. A photo without a parseable EXIF time, or one that raises any error, is
	 * skipped.
	 */
	int addImage( File[] imageFile, TableModel tm, int[] numExif, boolean gpsOut){
		int addcount = 0;
		SetGpsInfo makeGpsExif = new SetGpsInfo();
		
		String[] info;
		int imd,imt = 0;		
		int count_buf = -1;
		int tabd, tabt = 0;
		GregorianCalendar c1 = new GregorianCalendar();
		GregorianCalendar c2 = new GregorianCalendar();
		c1.clear();
		c2.clear();
		long photoTime = 0;
		long time_temp = 0, temp_buf = 0;
		
//***********************matching tolerance (seconds)
		if(imagetime >= 0){
			temp_buf = imagetime;
		}else{
			temp_buf = (-1)*imagetime;
		}
		int result = 0;
		while(addcount < imageFile.length){
			try{
				info = new Read_JPGEXIF(imageFile[addcount]).dateandtime; 
				if(info[0] != null){

					try{
						imd = Integer.parseInt(info[0]);
						imt = Integer.parseInt(info[1]);
					}catch(Exception ee){//"no" image info
						addcount++;
						continue;
					}
					c1.set(
					(2000 + (imd%1000000)/10000),(imd%10000)/100 - 1, imd%100,(imt%1000000)/10000,(imt%10000)/100,imt%100);
					// EXIF values are parsed with the same yymmdd/hhmmss arithmetic as the rows
					// and then shifted by photoOfferTime.
					photoTime = c1.getTimeInMillis() + photoOfferTime;
					// nearest track point within the tolerance
					count_buf = -1;
					for(int i = 0; i < cnvTable.length; i++){
						try{
							tabd = Integer.parseInt(cnvTable[i][index[IN_DATE]]);
							tabt = Integer.parseInt(cnvTable[i][index[IN_TIME]]);
						}catch(Exception ee){
							continue;
						}
						c2.set(2000 + (tabd%1000000)/10000,
						(tabd%10000)/100 - 1, tabd%100,(tabt%1000000)/10000,(tabt%10000)/100,tabt%100);	
						time_temp = (c2.getTimeInMillis() - photoTime)/1000;
						// The window narrows to each hit's distance, so the last hit is the
						// closest. With tolerance 5 and rows 3 s before and 2 s after the photo,
						// the first sets the window to 3 and the second wins at 2. An exact match
						// stops the scan.
						if((temp_buf*(-1)) <= time_temp && time_temp < temp_buf){
							count_buf = i;
							if(time_temp > 0){
								temp_buf = time_temp;
							}else{
								temp_buf = 0 - time_temp;
							}
							if(temp_buf == 0){
								break;
							}
						}
					}
					if(count_buf > -1){
						System.gc();
						// With gpsOut, setInfo receives the source path, the path of a copy in the
						// gpsExif subfolder, and the row's latitude, longitude and altitude; this
						// is skipped when the copy already exists. The thread is joined at once,
						// so it finishes before the next photo. numExif[0] counts when
						// isSuccessOver returns true.
						if(gpsOut){
							if(!(new File(imageFile[addcount].getParent() + File.separatorChar
										+ gpsExif + File.separatorChar + 
										imageFile[addcount].getName())).exists()){
								try{
									(new File(imageFile[addcount].getParent() + File.separatorChar
										+ gpsExif)).mkdirs();
									makeGpsExif.setInfo(imageFile[addcount].toString(), imageFile[addcount].getParent() + File.separatorChar
										+ gpsExif + File.separatorChar + imageFile[addcount].getName(),
										cnvTable[count_buf][index[IN_LATITUDE]].trim(),
										cnvTable[count_buf][index[IN_LONGITUDE]].trim(),
										cnvTable[count_buf][index[IN_HEIGHT]].trim());
									Thread makeExif = new Thread(makeGpsExif);
									makeExif.start();
									makeExif.join();
								}catch(Exception exifErr){
									exifErr.printStackTrace();
								}

								if(makeGpsExif.isSuccessOver()){
									numExif[0]++;
								}
								System.gc();

							}
						}
						// IMAGE holds "no" or a list of quoted paths, each ending with ";". A path
						// already in the list is not added again, and the table model shows the
						// file names joined by commas.
						if(cnvTable[count_buf][index[IN_IMAGE]].equals("no")){
							pNum++;
							result++;
							tm.setValueAt(imageFile[addcount].getName(), count_buf,index[IN_IMAGE]);
							cnvTable[count_buf][index[IN_IMAGE]] = "\"" + imageFile[addcount].toString() + "\";";
						}else if(cnvTable[count_buf][index[IN_IMAGE]].indexOf((imageFile[addcount].toString())) == -1){
							pNum++;
							result++;
							tm.setValueAt((String)tm.getValueAt(count_buf,index[IN_IMAGE])+"," + imageFile[addcount].getName(), count_buf, index[IN_IMAGE]);
							cnvTable[count_buf][index[IN_IMAGE]] += ("\"" + imageFile[addcount].toString() + "\";"); 
						}
						
						// Restores the full tolerance for the next photo.
						count_buf = -1;
						if(imagetime >= 0){
							temp_buf = imagetime;
						}else{
							temp_buf = (-1)*imagetime;
						}
						
					}
				}
				addcount++;
				info[0] = null;
			}catch(Exception e){
				addcount++;
			}	
		}		
		return result;
	}
		
	/**
	 * Same walk as addImageDirectorie, but for voice files and without a skipped folder.
	 */
	int addVoiceDirectorie( File[] voice, int depth, int[] num){
		int file_count = 0, result = 0,  result_num = 0;
		try{
			if(voice.length < 1){
				return 0;
			}
		}catch(Exception e){
			return 0;
		}
			
		while(file_count < voice.length && addFlag){
			if(voice[file_count].isFile() ){
				result_num = addVoice(voice[file_count]);
				result += result_num;
				num[0] += result_num;
			}else if(voice[file_count].isDirectory()){
				if(depth > 0){
					result += addVoiceDirectorie(
						voice[file_count].listFiles(new AddVoiceCheck()), depth - 1,num);
				}else if(depth == -1){
					result += addVoiceDirectorie(
						voice[file_count].listFiles(new AddVoiceCheck()), depth,num);
				}
			}
			file_count++;
		}
		return result;
	}

	/**
	 * Links a voice file to every V row whose VOX number matches the file name, replacing the VOX
	 * value with the file path. Without TAG and VOX columns it returns 0.
	 */
	int addVoice(File voice){
		int result = 0;
		String name;
		StringBuffer name_buf;
		if(index[IN_TAG] < 0 || index[IN_VOX] < 0){
			return 0;
		}
		
		if(voice.isDirectory()){
			return 0;
		}
		name = voice.getName();
		// Drops a 4-character extension and leading zeros, keeping at least one character:
		// "00012.wav" gives "12", which VOX "012" matches.
		name = name.substring(0, name.length() - 4);
		name_buf = new StringBuffer(name);
		while(name_buf.charAt(0) == '0' && name_buf.length() > 1){
			name_buf.deleteCharAt(0);
		}
		name = name_buf.substring(0);

		// A V row with an empty or missing VOX field has no number to match and is passed over.
		for(int i = 0; i < cnvTable.length; i++){
			if(cnvTable[i][index[IN_TAG]].equals("V") && cnvTable[i][index[IN_VOX]] != null
				&& cnvTable[i][index[IN_VOX]].length() > 0){
				name_buf = new StringBuffer(cnvTable[i][index[IN_VOX]]);
				while(name_buf.charAt(0) == '0' && name_buf.length() > 1){
					name_buf.deleteCharAt(0);
				}
				if(name_buf.substring(0).equals(name)){
					cnvTable[i][index[IN_VOX]] = voice.toString();
					result++;
				}
			}
		}
		return result;
	}

	/**
	 * Returns the absolute seconds between rows 0 and 1 once a randomly chosen neighbouring pair
	 * agrees. It returns 1 when rows 0 and 1 don't parse, or when three sampled pairs fail to
	 * parse, fall past the last row or disagree.
	 */
	int getInterval(){
			int interval = 1;
		int bd = 0;
		int ed = 0;
		int bt = 0;
		int et = 0;
				
		try{
			bd = Integer.parseInt(cnvTable[0][index[IN_DATE]]);
			ed = Integer.parseInt(cnvTable[1][index[IN_DATE]]);
		}catch(Exception eeee){
			return interval;
		}
		
		try{
			bt = Integer.parseInt(cnvTable[0][index[IN_TIME]]);
			et = Integer.parseInt(cnvTable[1][index[IN_TIME]]);
		}catch(Exception eeee){
			return interval;
		}
		
		GregorianCalendar c1 = new GregorianCalendar();
		GregorianCalendar c2  = new GregorianCalendar();
		c1.clear();
		c2.clear();
		c1.set(2000 + (bd%1000000)/10000,(bd%10000)/100 - 1, bd%100,(bt%1000000)/10000,(bt%10000)/100,bt%100);
		c2.set(2000 + (ed%1000000)/10000,(ed%10000)/100  -1,ed%100, (et%1000000)/10000,(et%10000)/100,et%100);
		long timebuf = c2.getTimeInMillis() - c1.getTimeInMillis();
		
		// Seconds between the first two rows: TIME values 120000 and 120005 give 5, and equal
		// times leave 1.
		if(timebuf != 0 ){
			interval = (int) (timebuf/1000);
		}
		if(interval < 0){
			interval = (0 - interval);
		}
		// confirm the interval against randomly chosen neighbouring points
		int buf = -1;
		int count = 0;
		// Three tries in all. A random index on the last row has no neighbour, and that counts as
		// a failed try.
		int countMax = 3;
		int index_buf = 0;
		while(count < countMax){
			index_buf = (int)(Math.random()*cnvTable.length);
			try{
				bd = Integer.parseInt(cnvTable[index_buf][index[IN_DATE]]);
				ed = Integer.parseInt(cnvTable[index_buf + 1][index[IN_DATE]]);
			}catch(Exception eeee){
				count++;
				continue;
			}
			try{
				bt = Integer.parseInt(cnvTable[index_buf][index[IN_TIME]]);
				et = Integer.parseInt(cnvTable[index_buf + 1][index[IN_TIME]]);
			}catch(Exception eeee){
				count++;
				continue;
			}
			try{
				c1 = new GregorianCalendar();
				c2  = new GregorianCalendar();
				c1.clear();
				c2.clear();
				c1.set(2000 + (bd%1000000)/10000,(bd%10000)/100 - 1, bd%100,(bt%1000000)/10000,(bt%10000)/100,bt%100);
				c2.set(2000 + (ed%1000000)/10000,(ed%10000)/100  -1,ed%100, (et%1000000)/10000,(et%10000)/100,et%100);
				timebuf = c2.getTimeInMillis() - c1.getTimeInMillis();
		
				if(timebuf != 0 ){
					buf = (int)(timebuf/1000);
				}
				if(buf < 0){
					buf = (0 - buf);
				}
				if(interval != buf){
					count++;
					continue;
				}
				return interval;
			}catch(Exception eeee){
				count++;
			}
		}
	
		return 1;
	}

		/**
		 * Writes a comma-separated copy headed by the 15 names up to VOX, so the IMAGE slot is
		 * never written. Each row ends after its 15th field or its last one, whichever comes
		 * first, with "\n" as the line end. Errors are printed.
		 */
		void outCSV(File outFile){
		// The writer is closed also when a write fails.
		try(BufferedWriter buf_w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFile), "UTF-8"))){
			String sOut;
			System.out.println("out Link");
			String[] s_head = {
				"INDEX",
				"TAG",
				"DATE", 
				"TIME",
				"LATITUDE N/S",
				"LONGITUDE E/W",
				"ALTITUDE", 
				"SPEED",
				"HEADING",
				"FIX MODE",
		    	"VALID",
				"PDOP",
				"HDOP",
		    	"VDOP",     
				"VOX"};
					
			for(int i = 0; i < s_head.length; i++){
				if(i != (s_head.length - 1)){
					sOut = s_head[i] + ",";
				}else{
					sOut = s_head[i] + "\n";
				}
				buf_w.write(sOut,0,sOut.length());
			}
			buf_w.flush();
			for(int i = 0; i < cnvTable.length; i++){
				for(int j = 0; j < s_head.length && j < cnvTable[i].length; j++){
					if(j != (s_head.length - 1) && j != (cnvTable[i].length - 1)){
						sOut = cnvTable[i][j];
						if(sOut == null){
							sOut = "\n";
							buf_w.write(sOut,0,sOut.length());
							continue;
						}
						sOut += ",";
					}else{
						sOut = cnvTable[i][j];
						if(sOut == null){
							sOut = "\n";
							buf_w.write(sOut,0,sOut.length());
							continue;
						}
						sOut += "\n";
					}
					buf_w.write(sOut,0,sOut.length());
				}
			}
			buf_w.flush();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Maps slots by exact header names, listing "HEIGHT" where the display names say "ALTITUDE".
	 * IMAGE is preset to the last field, the one the constructor appended. Each column fills the
	 * first unset slot with its name, so a repeated name keeps its first column. Succeeds only
	 * when INDEX through HEADING are all found; on failure index keeps the partial matches for
	 * makeIndex.
	 */
	boolean setIndex(){
		String[] s = {
			"INDEX",
			"TAG",
			"DATE", 
			"TIME",
			"LATITUDE N/S",
			"LONGITUDE E/W",
			"HEIGHT", 
			"SPEED",
			"HEADING",
			"FIX MODE",
			"VALID",
			"PDOP",
			"HDOP",
			"VDOP",     
			"VOX",
			"IMAGE"};
		index = new int[line_num];
		headFlag = 0;
		for(int i = 0; i < line_num; i++){
			index[i] = -1;
		}
		index[IN_IMAGE] = s_head.length - 1;
			
		for(int i = 0; i < s_head.length; i++){
			for(int j = 0; j < line_num; j++){
				if(index[j] == -1 && s_head[i].equals(s[j])){
					index[j] = i;
					break;
				}
			}
		}
	
		
		for(int i = 0; i <= IN_HEADING; i++){
			if(index[i] < 0){
				return false;
			}
		}		
		return true;
	}
	
	//********s.length < length -> pad with null
	String[] s_array2Full(String[] s, int length){
		if(s.length >= length){
			return s;
		}else{
			String[] s_temp = new String[length];
			for(int i = 0; i < s.length; i++){
				s_temp[i] = s[i];
			}
			for(int j = s.length; j < length; j++){
				s_temp[j] = null;				
			}
			return s_temp;
		}
	}
	
	//******读取时长	
	void getCtime(String s1, String s2, String s3, String s4){
		int bd = 0;
		int ed = 0;
		int bt = 0;
		int et = 0;		
		
		if(index[IN_DATE] > -1){
			try{
				bd = Integer.parseInt(s1);
				ed = Integer.parseInt(s2);
			}catch(Exception eeee){
				return;
			}
		}
		if(index[IN_TIME] > -1){
			try{
				bt = Integer.parseInt(s3);
				et = Integer.parseInt(s4);
			}catch(Exception eeee){
				return;
			}
		}
	
		GregorianCalendar c1 = new GregorianCalendar();
		GregorianCalendar c2  = new GregorianCalendar();
		c1.clear();
		c2.clear();
		c1.set(2000 + (bd%1000000)/10000,(bd%10000)/100 - 1, bd%100,(bt%1000000)/10000,(bt%10000)/100,bt%100);
		c2.set(2000 + (ed%1000000)/10000,(ed%10000)/100  -1,ed%100, (et%1000000)/10000,(et%10000)/100,et%100);
		long timebuf = c2.getTimeInMillis() - c1.getTimeInMillis();
		cdate = (int)(timebuf/(86400*1000));
		chour = (int)((timebuf%(86400*1000))/(3600*1000));
		cminute = (int)((timebuf%(86400*1000))%(3600*1000)/(60*1000));
		csecond = (int)((timebuf%(86400*1000))%(3600*1000)%(60*1000)/1000);
	}
	
	/**
	 * Falls back on column order when names do not match. With 10 fields, slots INDEX to HEADING
	 * take columns 0-8, VOX takes column 9 and IMAGE 10 in a new 11-name header; 11 fields do the
	 * same in place, with IMAGE already at 10 from setIndex. 15 or 16 fields map every slot to its
	 * own column. Any other count returns false, and slots not set here keep what setIndex left.
	 */
	boolean makeIndex(){
		if(s_head.length != 10 && s_head.length != 11
			 && s_head.length != line_num  && s_head.length != (line_num - 1)){
			return false;
		}
		String[] s = {
			"INDEX",
			"TAG",
			"DATE", 
			"TIME",
			"LATITUDE N/S",
			"LONGITUDE E/W",
			"HEIGHT", 
			"SPEED",
			"HEADING",
			"FIX MODE",
			"VALID",
			"PDOP",
			"HDOP",
			"VDOP",     
			"VOX",
			"IMAGE"};
		
		if(s_head.length == 10){
			s_head = new String[11];//.length always 11
			for(int i = 0; i <= IN_HEADING; i++){
				index[i] = i;
				s_head[i] = s[i];
			}
			s_head[s_head.length-2] = s[IN_VOX];
			index[IN_VOX]= s_head.length - 2;
			s_head[s_head.length - 1] = s[IN_IMAGE];
			index[IN_IMAGE] = s_head.length - 1;
			
			return true;
		}else if(s_head.length == 11){
			for(int i = 0; i <= IN_HEADING; i++){
				index[i] = i;
				s_head[i] = s[i];
			}
			s_head[s_head.length-2] = s[IN_VOX];
			index[IN_VOX] = s_head.length - 2;
			s_head[s_head.length - 1] = s[IN_IMAGE];
			
			return true;
		}else if(s_head.length == (line_num - 1)){
			for(int i = 0; i < index.length; i++){
				index[i] = i;
			}
			s_head = s;
			return true;
		}else if(s_head.length == line_num){
			for(int i = 0; i < index.length; i++){
				index[i] = i;
			}
			s_head = s;
			return true;
		}
		return true;
	}	
	
	/**
	 * Stores the absolute value, so -7 becomes 7.
	 */
	void setImagetime(int t){
		if(t >= 0){
			imagetime = t;
		}else{
			imagetime = (0 - t);
		}
	}
	
	/**
	 * The sign comes from flag: positive adds, zero or negative subtracts. Flag 0 with 2 min 30 s
	 * gives -150000 ms.
	 */
	void setPhotoOfferTime(int flag, int min, int sec){
		if(flag <= 0){
			flag = -1;
		}else{
			flag = 1;		
		}
		photoOfferTime = (flag * (min*60 + sec))*1000;
	}

	
	/**
	 * Attaches photos to a given row as an HTML link and img snippet sized for display, waiting up
	 * to 1 s for each image to load. Wider than 480 px, a portrait image scales to 480 wide and a
	 * landscape one to 640 wide: 3000x2000 gives 640x426 and 2000x3000 gives 480x720. A width of
	 * -1, meaning not yet known, gives 640x480.
	 */
	void addImage(int table_index,File[] imageFile, TableModel tm){
		Component c = new Label();
		MediaTracker mtk = new MediaTracker(c);
	
		for(int count = 0; count < imageFile.length; count++){
			Image image = Toolkit.getDefaultToolkit().createImage(imageFile[count].toString());
			mtk.addImage(image,0);
			try{
				mtk.waitForID(0,1000);
			}catch(Exception e){}
			int width = image.getWidth(null);
			int height = image.getHeight(null);	
			image = null;
			System.gc();
			if(width > 480){
				if(height > width){
					height = (int)(480*(((float)(height))/width));
					width = 480;
				}else{
					height = (int)(640*(((float)(height))/width));
					width = 640;
				}
			}else if(width == -1){
				width = 640;
				height = 480;
			}
			if(cnvTable[table_index][index[IN_IMAGE]].equals("no")){
				pNum++;
				tm.setValueAt(imageFile[count].getName(), table_index, index[IN_IMAGE]);
				cnvTable[table_index][index[IN_IMAGE]] = 
					"Image:" + "<a href=\"" + imageFile[count].toString() + "\"" + "><br />" + "\n" +
					"<img src=\"" + imageFile[count].toString() + "\"" +
					"width=\"" + width + "\" height= \"" + height + "\"" + 
					"></a><br />" + "\n";
			}else if(cnvTable[table_index][index[IN_IMAGE]].indexOf((imageFile[count].toString())) == -1){
				pNum++;
				tm.setValueAt((String)tm.getValueAt(table_index,index[IN_IMAGE])+"," + imageFile[count].getName(), table_index, index[IN_IMAGE]);
				cnvTable[table_index][index[IN_IMAGE]] += (
					"Image:" + "<a href=\"" + imageFile[count].toString() + "\"" + "><br />" + "\n" +
					"<img src=\"" + imageFile[count].toString() + "\"" +
					"width=\"" + width + "\" height= \"" + height + "\"" + 
					"></a><br />" + "\n");
			}		
		}	
	}

	/**
	 * Resets the row's photo to "no" in both cnvTable and the table model; pNum drops by one when
	 * the row had any photo.
	 */
	void delImage(int table_index, TableModel tm){
		if(!cnvTable[table_index][index[IN_IMAGE]].equals("no")){
			pNum--;
		}
		tm.setValueAt("no", table_index, index[index[IN_IMAGE]]);
		cnvTable[table_index][index[IN_IMAGE]] = "no";
	}
}
