/*
 * Loads small CSV tracks written into a temporary folder and checks what Read_csv makes of them:
 * which columns it finds, which rows it drops, how it shifts times to the chosen zone, and the
 * totals and stop report it derives. Each test writes lines through Data or row(), then passes the
 * file to Read_csv with a high-speed mode, a zone index and a minute offset. The asserts then read
 * the converted table cnvTable, the column map index and the total fields. The distance unit
 * settings in KLT_Unit are static, so units() resets them before every test to keep the expected
 * numbers fixed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules Read_csv loads a track by: its header, the points it drops, time zones, totals, stops. */
public class ReadCsvTest
{
	@Rule
	public TemporaryFolder tmp=new TemporaryFolder();

	@Before
	public void units()
	{
		// Static fields outlive a test, so a unit set by an earlier test would otherwise change
		// the distances and speeds asserted here.
		KLT_Unit.juLi=KLT_Unit.gongLi;
		KLT_Unit.uniteDFlag=KLT_Unit.uniteDFlag_zhong;
	}

	/** A row of the named 15-column layout on 2009-05-23 (UTC). */
	static String row(int n,String tag,String time,double lat,int altitude,int speed,String heading,String pdop)
	{
		// Locale.ROOT keeps the decimal point a dot whatever the default locale. The trailing
		// comma makes the fifteenth field empty. PDOP and heading are strings so tests can pass
		// values such as "12.34" or "360".
		return String.format(Locale.ROOT,"%d,%s,090523,%s,%.6fN,113.900000E,%d,%d,%s,3D,SPS,%s,0.9,0.8,",
			n,tag,time,lat,altitude,speed,heading,pdop);
	}

	/**
	 * The arguments after the file are passed straight to the Read_csv constructor: high-speed
	 * mode, zone index and minute offset.
	 */
	Read_csv load(String name,int highSpeedMode,int zone,int minutes,String... lines)throws Exception
	{
		return new Read_csv(Data.file(tmp.getRoot(),name,lines),highSpeedMode,zone,minutes);
	}

	/**
	 * Joins one column of every kept row with single spaces, so a dropped row shows up as a
	 * missing value in the string.
	 */
	static String column(Read_csv r,int column)
	{
		StringBuilder s=new StringBuilder();
		for(String[] line:r.cnvTable)
			s.append(line[column]).append(' ');
		return s.toString().trim();
	}

	@Test
	public void headersAreRecognisedByNameOrByPosition()throws Exception
	{
		Read_csv named=load("named.csv",0,11,0,
			"INDEX,DATE,TIME,TAG,LATITUDE N/S,LONGITUDE E/W,HEIGHT,SPEED,HEADING",
			"1,090523,054500,C,22.5N,113.9E,48,30,90");
		assertEquals(1,named.can);
		assertEquals("C",named.cnvTable[0][Read_csv.IN_TAG]);
		assertEquals("054500",named.cnvTable[0][Read_csv.IN_TIME]);
		// A column absent from the header is marked -1 in index.
		assertEquals("no VOX column",-1,named.index[Read_csv.IN_VOX]);

		Read_csv positional=load("altitude.csv",0,11,0,
			"INDEX,TAG,DATE,TIME,LATITUDE N/S,LONGITUDE E/W,ALTITUDE,SPEED,HEADING,FIX MODE,VALID,PDOP,HDOP,VDOP,VOX",
			"1,V,090523,054500,22.5N,113.9E,48,30,90,3D,SPS,1.2,0.9,0.8,VOX00001");
		assertEquals("48",positional.cnvTable[0][Read_csv.IN_HEIGHT]);
		assertEquals("VOX00001",positional.cnvTable[0][Read_csv.IN_VOX]);

		Read_csv tenColumns=load("ten.csv",0,11,0,
			"No,Tag,Date,Time,Lat,Lon,Alt,Spd,Hdg,Voice",
			"1,T,090523,054500,22.5N,113.9E,48,30,90,",
			"2,V,090523,054505,22.50045N,113.9E,48,30,90,VOX00003");
		assertEquals("VOX00003",tenColumns.cnvTable[0][Read_csv.IN_VOX]);
		File voice=Data.file(tmp.getRoot(),"VOX00003.WAV","RIFF");
		// addVoice returns 1 here and puts the WAV file's path in the VOX cell of the row that
		// named VOX00003.
		assertEquals(1,tenColumns.addVoice(voice));
		assertEquals(voice.toString(),tenColumns.cnvTable[0][Read_csv.IN_VOX]);

		Read_csv eightColumns=load("eight.csv",0,11,0,
			"INDEX,TAG,DATE,TIME,LATITUDE N/S,LONGITUDE E/W,HEIGHT,SPEED",
			"1,T,090523,054500,22.5N,113.9E,48,30");
		// A header of only eight columns is not taken as a track: can stays 0 and no table is
		// built.
		assertEquals("not a track",0,eightColumns.can);
		assertNull(eightColumns.cnvTable);
	}

	@Test
	public void implausiblePointsAreDropped()throws Exception
	{
		String[] lines={Data.HEAD,
			row(1,"T","054500",22.5,48,30,"0","1.2"),
			row(2,"T","054505",22.50045,48,30,"0","12.34"),
			row(3,"T","054510",22.5009,48,30,"360","1.2"),
			row(4,"T","054515",22.5009,48,30,"0","1.2"),
			row(5,"T","054515",22.50135,48,30,"0","1.2"),
			row(6,"T","054520",22.5109,48,30,"0","1.2"),
			row(7,"T","054525",22.50135,48,30,"0","1.2")};
		Read_csv car=load("car.csv",0,11,0,lines);
		// 2: PDOP too long, 3: heading 360, 5: the time of 4 again, 6: 1.1 km in 5 s
		assertEquals("054500 054515 054525",column(car,Read_csv.IN_TIME));
		// Indexes are renumbered 1 to 3 after the drops, not kept from the file.
		assertEquals("1 2 3",column(car,Read_csv.IN_INDEX));
		Read_csv fly=load("fly.csv",1,11,0,lines);
		// With mode 1 the 1.1 km jump of row 6 is kept and only rows 2, 3 and 5 are dropped.
		assertEquals("fly mode takes 222 m/s","054500 054515 054520 054525",column(fly,Read_csv.IN_TIME));

		List<String> high=new ArrayList<String>();
		high.add(Data.HEAD);
		for(int i=0;i<30;i++)
			high.add(row(i+1,"T",String.format("0545%02d",i),22.5+0.00001*i,i==10?400:50+i,30,"0","1.2"));
		Read_csv altitude=load("altitude.csv",0,11,0,high.toArray(new String[0]));
		assertEquals(29,altitude.cnvTable.length);
		assertFalse(column(altitude,Read_csv.IN_HEIGHT).contains("400"));
		// Only the spike is dropped, so the highest kept altitude is that of the last row, 50+29 =
		// 79.
		assertEquals(79,(int)altitude.heightMax);

		List<String> spy=new ArrayList<String>();
		spy.add(Data.HEAD);
		for(int i=0;i<20;i++)
			spy.add(row(i+1,"T",String.format("05%02d00",i),22.5+0.001*i,50,30,i==12?"360":"0","1.2"));
		Read_csv spyTrack=load("spy.csv",0,11,0,spy.toArray(new String[0]));
		assertTrue("rows a minute apart: a spy track",spyTrack.getIsOverSpeedFlag());
		assertEquals("a spy track drops nothing",20,spyTrack.cnvTable.length);
	}

	@Test
	public void timesAreConvertedToTheChosenZone()throws Exception
	{
		String[] lines={Data.HEAD,row(1,"T","235000",22.5,48,30,"0","1.2"),row(2,"T","235005",22.50045,48,30,"0","1.2")};
		Read_csv east=load("east.csv",0,19,0,lines);
		assertEquals("GMT+08:00",east.timeZone);
		assertEquals("090524 075000",east.cnvTable[0][Read_csv.IN_DATE]+" "+east.cnvTable[0][Read_csv.IN_TIME]);
		assertEquals("2009-05-24 07:50:00",east.beginTime);
		Read_csv west=load("west.csv",0,8,2,lines);
		assertEquals("GMT-03:30",west.timeZone);
		assertEquals("090523 202000",west.cnvTable[0][Read_csv.IN_DATE]+" "+west.cnvTable[0][Read_csv.IN_TIME]);
		assertEquals("2009-05-23 20:20:05",west.endTime);
	}

	@Test
	public void totalsOfATrack()throws Exception
	{
		// Twelve rows from 05:45:00 UTC, five seconds apart. Row 3 is a check point, and rows 6
		// and 8 are voice points. Zone 19 shifts times by eight hours.
		Read_csv r=new Read_csv(Data.track(tmp.getRoot(),"t.csv","090523054500",12,"3:C","6:V:VOX00003","8:V:VOX00004"),0,19,0);
		assertEquals(12,r.cnvTable.length);
		assertEquals(1,r.cNum);
		assertEquals(2,r.vNum);
		assertEquals(41,(int)r.speedMax);
		assertEquals(59,(int)r.heightMax);
		assertEquals("11 steps of 0.00045 degrees",11*0.0500941,r.distance,1e-4);
		// 11 gaps of 5 s give 55 s, and speedAverage is km per hour: distance times 3600 over
		// those seconds.
		assertEquals(55,r.csecond);
		assertEquals(r.distance*3600/55,r.speedAverage,1e-9);
		assertEquals("2009-05-23 13:45:55",r.endTime);
		assertEquals(5,r.interval);
		assertEquals("the voice tag moves up onto the T row before it","V",r.cnvTable[5][Read_csv.IN_TAG]);
		assertEquals("VOX00003",r.cnvTable[5][Read_csv.IN_VOX]);
		assertEquals("T",r.cnvTable[6][Read_csv.IN_TAG]);

		Read_csv firstOff=load("first.csv",0,11,0,Data.HEAD,
			row(1,"T","054500",22.5,200,30,"0","1.2"),
			row(2,"T","054505",22.50045,50,30,"0","1.2"),
			row(3,"T","054510",22.5009,51,30,"0","1.2"));
		// Row 1's 200 m lies far from row 2's 50 m, so it is replaced by 50, and heightMax counts
		// only 50 and 51.
		assertEquals("a first altitude far from the second takes the second's","50",firstOff.cnvTable[0][Read_csv.IN_HEIGHT]);
		assertEquals(51,(int)firstOff.heightMax);
	}

	@Test
	public void reportListsTheStops()throws Exception
	{
		List<String> lines=new ArrayList<String>();
		lines.add(Data.HEAD);
		// moving, then standing from row 10 to row 50 (200 s), then moving on
		for(int i=0;i<60;i++)
		{
			// Latitude rises 0.00045 degrees a row up to row index 10. It holds at 22.5045 through
			// index 50 with speed 0, then climbs on from index 51.
			double lat=22.5+0.00045*(i<10?i:i<=50?10:i-40);
			lines.add(row(i+1,"T",LocalTime.of(5,45).plusSeconds(5*i).format(DateTimeFormatter.ofPattern("HHmmss")),lat,50,i<10||i>50?70:0,"0","1.2"));
		}
		Read_csv r=load("stop.csv",0,11,0,lines.toArray(new String[0]));
		assertEquals(60,r.cnvTable.length);
		File report=new File(tmp.getRoot(),"stop.txt");
		// The report is written beside the base name as stop.txt, which the next line reads.
		r.reportMake(new File(tmp.getRoot(),"stop"),false);
		String text=Data.text(report);
		assertTrue(text,text.contains("Stop (1): for 0 days 0 hours 3 minutes 20 seconds at N 22.5045, E 113.9"));
		// The stop runs from index 10 at 50 s to index 50 at 250 s: 200 s, or 3 minutes 20
		// seconds.
		assertTrue(text,text.contains("05:45:50 to 05:49:10"));
		assertFalse(text,text.contains("Stop (2)"));
		assertTrue(text,text.contains("Total stop time: 0 days 0 hours 3 minutes 20 second"));
		assertTrue("295 s less the stop: "+text,text.contains("Total moving time: 0 days 0 hours 1 minutes 35 second"));
	}
}
