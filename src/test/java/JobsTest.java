/*
 * Runs each job of the program end to end through its Swing window. Each test writes fixtures with
 * Data into a temporary folder, starts Windows through Gui.start with a settings array, then
 * clicks buttons and answers dialogs through Gui. Finally it checks the window's fields, table
 * cells, messages and written files. Track rows are in UTC, and the table shows them in the chosen
 * zone: with the default GMT+08:00, 05:45:00 appears as 134500. Every window is disposed after
 * each test, and the closing test runs in a JVM of its own because closing the window exits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.apache.commons.imaging.formats.tiff.constants.GpsTagConstants;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** One test a job of the program, run through its window as a user runs it. */
public class JobsTest
{
	/**
	 * Gui.start points java.io.tmpdir at this folder, so the settings file and the program's own
	 * outputs, such as link/ and VOICE/, land there.
	 */
	@Rule
	public TemporaryFolder tmp=new TemporaryFolder();

	@After
	public void close()
	{
		// Disposes every window, the splash and any dialogs included, so the next test's dialog
		// search cannot find one left open.
		Gui.closeAll();
	}

	File a,b;

	/** Track A: 12 rows from 05:45:00 UTC, row 3 a check point, row 6 voice 3; track B: 8 rows from 06:10:00 UTC, row 4 voice 7. */
	void tracks()throws Exception
	{
		// A runs from 05:45:00 to 05:45:55 and B from 06:10:00 to 06:10:35, each row 5 s after the
		// one before.
		a=Data.track(tmp.getRoot(),"tA.csv","090523054500",12,"3:C","6:V:VOX00003");
		b=Data.track(tmp.getRoot(),"tB.csv","090523061000",8,"4:V:VOX00007");
	}

	/** Presses the mouse on row i of the track list, with the left or the popup button. */
	void press(Windows win,int i,boolean popup)throws Exception
	{
		// Dispatched on the event thread. The point is 5 px inside the row's top-left corner, and
		// the popup flag with button 3 makes the press a right-click.
		SwingUtilities.invokeAndWait(()->{
			Point p=win.list.indexToLocation(i);
			win.list.dispatchEvent(new MouseEvent(win.list,MouseEvent.MOUSE_PRESSED,System.currentTimeMillis(),
				popup?InputEvent.BUTTON3_DOWN_MASK:InputEvent.BUTTON1_DOWN_MASK,p.x+5,p.y+5,1,popup,
				popup?MouseEvent.BUTTON3:MouseEvent.BUTTON1));
		});
	}

	String cell(Windows win,int row,int column)
	{
		// String.valueOf turns an empty cell into "null" instead of throwing.
		return String.valueOf(win.mytable.getValueAt(row,column));
	}

	@Test
	public void startShowsTheWindowWithTheSavedSettings()throws Exception
	{
		String[] s=Gui.settings();
		// Slots 0, 2, 5, 6 and 10 hold the long form's high-speed mode, cs, path width, colour
		// index and altitude mode; slots 17 and 23 are checked through photoToKmz_no and
		// isOutTimeLine_ok below.
		s[0]="1";
		s[2]="50";
		s[5]="3.5";
		s[6]="2";
		s[10]="7";
		s[17]="0";
		s[23]="1";
		Windows win=Gui.start(tmp.getRoot(),s);
		assertTrue(win.isShowing());
		assertEquals("Time Album for Example GPS V1.9.5",win.getTitle());
		for(Window w:Window.getWindows())
			if(w instanceof JWindow)
				assertFalse("the splash is hidden",w.isShowing());
		assertTrue(win.planeSpeed_mode.isSelected());
		assertEquals("50",win.cut_set.getText());
		assertEquals("3.5",win.pathw);
		assertEquals(2,win.colorchooser.getSelectedIndex());
		// Entry 2 is the ARGB value 0xff0000ff. setcolor holds it with the red and blue bytes
		// swapped, the order KML colours use.
		assertEquals("blue in KML's ABGR order",0xffff0000,win.setcolor);
		assertEquals(19,win.timeZoneIndex);
		assertTrue(win.juLi_GongLi.isSelected());
		assertTrue(win.photoToKmz_no.isSelected());
		assertTrue(win.isOutTimeLine_ok.isSelected());
		assertTrue("7 is no altitude mode: 2D",win.heightOutMode_false.isSelected());
	}

	@Test
	public void importListsTheTracksAndShowsTheLast()throws Exception
	{
		tracks();
		// Header and row have only five columns; the assertion below shows the file is left out of
		// the list.
		File tooFewColumns=Data.file(tmp.getRoot(),"short.csv","INDEX,TAG,DATE,TIME,LAT","1,T,090523,054500,22.5N");
		Windows win=Gui.start(tmp.getRoot(),Gui.settings());
		Gui.load(win,a,tooFewColumns,b);
		assertEquals("[tA.csv, tB.csv]",win.dl.toString());
		String info=win.list_inf.getText();
		assertTrue(info,info.contains("Name: tB.csv"));
		assertTrue(info,info.contains("Qty of track point: 8"));
		assertTrue(info,info.contains("Qty of voice point: 1"));
		assertTrue(info,info.contains("Time zone: GMT+08:00"));
		assertEquals(8,win.mytable.getRowCount());
		// The table shows the last track loaded: B's first row, 06:10:00 UTC, reads 14:10:00 at
		// GMT+08:00.
		assertEquals("141000",cell(win,0,3));

		File c=Data.track(tmp.getRoot(),"tC.csv","090524000000",3);
		File note=Data.file(tmp.getRoot(),"note.txt","not a track");
		Transferable dropped=new Transferable(){
			public DataFlavor[] getTransferDataFlavors()
			{
				return new DataFlavor[]{DataFlavor.javaFileListFlavor};
			}
			public boolean isDataFlavorSupported(DataFlavor f)
			{
				return DataFlavor.javaFileListFlavor.equals(f);
			}
			public Object getTransferData(DataFlavor f)
			{
				return Arrays.asList(c,note);
			}
		};
		// Calls the list's transfer handler as a drop would; the .txt file is not listed, as the
		// size check below shows.
		assertTrue(win.list.getTransferHandler().importData(win.list,dropped));
		// The load runs off the event thread, so the test waits for both the third entry and
		// action going back to 0.
		Gui.until(()->win.dl.size()==3&&win.action==0);
		assertEquals("tC.csv",win.dl.get(2));
		assertEquals("240524 00:00 UTC is 08:00 at GMT+08","080000",cell(win,0,3));
	}

	@Test
	public void browseShowsDeletesAndAdjusts()throws Exception
	{
		tracks();
		Windows win=Gui.start(tmp.getRoot(),Gui.settings());
		Gui.load(win,a,b);
		// A left press on row 0 shows tA, whose fourth row carries the C mark.
		press(win,0,false);
		assertTrue(win.list_inf.getText().contains("Name: tA.csv"));
		assertEquals(12,win.mytable.getRowCount());
		assertEquals("C",cell(win,3,1));

		// The right press opens the menu. Its delete leaves only tB, so the entry removed is tA,
		// the one the left press selected.
		press(win,1,true);
		assertTrue("the right-click menu",win.pop.isVisible());
		Gui.click(win.del);
		assertEquals("[tB.csv]",win.dl.toString());
		assertTrue(win.list_inf.getText().contains("Name: tB.csv"));

		// With nothing selected, the list delete changes nothing.
		SwingUtilities.invokeAndWait(()->win.list.clearSelection());
		Gui.click(win.del_list);
		assertEquals("nothing selected, nothing deleted","[tB.csv]",win.dl.toString());
		SwingUtilities.invokeAndWait(()->win.list.setSelectedIndex(0));
		Gui.click(win.del_list);
		assertEquals(0,win.dl.size());
		assertEquals("",win.list_inf.getText());
		// Once the list is empty, the information text is cleared and the table shows 50 rows.
		assertEquals(50,win.mytable.getRowCount());

		SwingUtilities.invokeAndWait(()->win.mytable.getColumnModel().getColumn(0).setPreferredWidth(300));
		Gui.click(win.adjustment);
		// Adjust gives each of the 16 columns a sixteenth of the viewport width, rounded down by
		// integer division, which undoes the 300 px set above.
		int width=win.scroll.getViewport().getExtentSize().width/16;
		assertEquals(width,win.mytable.getColumnModel().getColumn(0).getPreferredWidth());
		assertEquals(width,win.mytable.getColumnModel().getColumn(15).getPreferredWidth());
	}

	@Test
	public void linkMergesTheSelectedTracksInTimeOrder()throws Exception
	{
		tracks();
		String[] s=Gui.settings();
		// Slot 20 is the minute part of the zone: 2 adds 30 minutes, so the zone reads GMT+08:30.
		s[15]="1";
		s[20]="2";
		Windows win=Gui.start(tmp.getRoot(),s);
		// B is loaded before A, so the list order is not the time order; the link puts A first
		// anyway.
		Gui.load(win,b,a);
		SwingUtilities.invokeAndWait(()->win.list.setSelectedIndex(0));
		Gui.click(win.link_list);
		// Selecting a single track links nothing and leaves the list as it was.
		assertEquals("one track is not linked",2,win.dl.size());

		SwingUtilities.invokeAndWait(()->win.list.setSelectedIndices(new int[]{0,1}));
		Gui.click(win.link_list);
		// The name runs from A's first row, 05:45:00 UTC plus 8:30 = 14:15:00, to B's last row,
		// 06:10:35 plus 8:30 = 14:40:35.
		String name="2009-05-23_14-15-00--2009-05-23_14-40-35";
		assertEquals(name,win.dl.get(2));
		press(win,2,false);
		// 12 rows from A plus 8 from B.
		assertEquals(20,win.mytable.getRowCount());
		assertEquals("141500",cell(win,0,3));
		// Row 12 is B's first point, renumbered 13, at 06:10:00 plus 8:30 = 14:40:00.
		assertEquals("13",cell(win,12,0));
		assertEquals("144000",cell(win,12,3));
		String info=win.list_inf.getText();
		assertTrue(info,info.contains("Qty of check point: 1"));
		assertTrue(info,info.contains("Qty of voice point: 2"));
		assertTrue(info,info.contains("Time zone: GMT+08:30"));
		// 14:15:00 to 14:40:35 is 25 minutes 35 seconds.
		assertTrue(info,info.contains("Total time: 0 days 0 hours 25 minutes 35 seconds"));

		List<String> csv=Arrays.asList(Data.text(new File(tmp.getRoot(),"link/"+name+".CSV")).split("\n"));
		// A header plus 20 rows; split drops the empty piece after the final newline.
		assertEquals(21,csv.size());
		assertTrue(csv.get(0).startsWith("INDEX,TAG,DATE,TIME,"));
		// The CSV keeps the local times. B's row 7 has latitude 22.5+0.00045*7 = 22.503150 and
		// altitude 48+7 = 55.
		assertTrue(csv.get(20),csv.get(20).startsWith("20,T,090523,144035,22.503150N,113.900000E,55,"));
	}

	@Test
	public void reportWritesOneFileOrOnePerTrack()throws Exception
	{
		tracks();
		Windows win=Gui.start(tmp.getRoot(),Gui.settings());
		Gui.load(win,a,b);
		SwingUtilities.invokeAndWait(()->win.list.clearSelection());
		// The chooser still opens and is answered, since Gui.click would fail otherwise, but no
		// file is written.
		Gui.click(win.reportOut,Gui.choose(new File(tmp.getRoot(),"none")));
		assertFalse("no track selected, no report",new File(tmp.getRoot(),"none.txt").exists());

		SwingUtilities.invokeAndWait(()->win.list.setSelectedIndex(0));
		File one=new File(tmp.getRoot(),"rep.txt");
		// With one track selected, the typed name gets ".txt" appended.
		Gui.click(win.reportOut,Gui.choose(new File(tmp.getRoot(),"rep")));
		// The report is written off the event thread; reportOutFlag going back to 0 marks the end.
		Gui.until(()->one.exists()&&win.reportOutFlag==0);
		String report=Data.text(one);
		assertTrue(report,report.startsWith("tA.csv"));
		assertTrue(report,report.contains("Qty of track point: 12"));
		assertTrue(report,report.contains("Qty of check point: 1"));
		// A's speeds are 30 to 41 km/h, all inside the Slow band, and its local times around 13:45
		// all fall between 10 am and 2 pm.
		assertTrue(report,report.contains("Slow              6mi[ 10km] --->40mi[ 64km]            100.00"));
		assertTrue(report,report.contains("Noon                   10 am --- 2 pm                   100.00"));
		assertTrue(report,report.contains("Saturday                                                100.00"));

		File folder=tmp.newFolder("reports");
		SwingUtilities.invokeAndWait(()->win.list.setSelectedIndices(new int[]{0,1}));
		// With several tracks selected, a folder is chosen and each track gets its own report,
		// named after the track plus ".txt".
		Gui.click(win.reportOut,Gui.choose(folder));
		File ra=new File(folder,"tA.csv.txt"),rb=new File(folder,"tB.csv.txt");
		Gui.until(()->ra.exists()&&rb.exists()&&win.reportOutFlag==0);
		assertTrue(Data.text(rb).contains("Qty of track point: 8"));
	}

	@Test
	public void searchSelectsTheMatchingRow()throws Exception
	{
		tracks();
		Windows win=Gui.start(tmp.getRoot(),Gui.settings());
		Gui.load(win,a);
		Gui.click(win.find);
		assertTrue(win.popFind.isVisible());
		win.find_index.setText("5");
		// The index field counts from 1, so index 5 selects table row 4.
		Gui.click(win.index_ok);
		assertEquals(4,win.mytable.getSelectedRow());
		win.find_date.setText("090523");
		// A's row 6 is 05:45:30 UTC, shown as 134530 locally.
		win.find_time.setText("134530");
		Gui.click(win.dt_ok);
		assertEquals(6,win.mytable.getSelectedRow());
		// 22.5018 is row 4's latitude, 22.5+0.00045*4.
		win.find_wei.setText("22.5018");
		win.find_jing.setText("113.9E");
		Gui.click(win.ll_ok);
		assertEquals(4,win.mytable.getSelectedRow());

		win.find_date.setText("");
		win.find_time.setText("235959");
		// No row has 235959, so a message opens, and the selection stays on row 4.
		Gui.click(win.dt_ok,Gui.answer());
		assertEquals(Arrays.asList("没有符合的数据"),Gui.said);
		assertEquals(4,win.mytable.getSelectedRow());
		win.find_index.setText("");
		Gui.click(win.index_ok);
		// Were a dialog to open here, the click would block and the wait in Gui.click would fail.
		assertEquals("an empty field finds nothing and says nothing",1,Gui.said.size());
		assertEquals(4,win.mytable.getSelectedRow());
	}

	@Test
	public void photosAndVoiceAreMatchedAndTagged()throws Exception
	{
		tracks();
		String[] s=Gui.settings();
		// Slots 3, 11 and 13 are the long form's pt, photo time offset and image size mode; an
		// offset of -60 moves photo times back one minute.
		s[3]="5";
		s[11]="-60";
		s[13]="1";
		s[16]="1";
		s[17]="1";
		Windows win=Gui.start(tmp.getRoot(),s);
		// row 10, moved up to 9, is a voice point with no voice number
		a=Data.track(tmp.getRoot(),"tA.csv","090523054500",12,"3:C","6:V:VOX00003","10:V");
		Gui.load(win,a);
		File media=tmp.newFolder("media");
		File day2=new File(media,"day2");
		day2.mkdir();
		// The camera is 60 s ahead: 13:46:21 is 13:45:21, one second after row 4.
		File p1=Data.photo(media,"p1.jpg","2009:05:23 13:46:21");
		// The folder walk descends into day2, and the filter ignores case. 13:46:42 minus 60 s is
		// 13:45:42, 2 s after row 8.
		Data.photo(day2,"p2.JPG","2009:05:23 13:46:42");
		// Without EXIF the photo has no time, so no GPS-tagged copy is made.
		Data.photo(media,"p3.jpg",null);
		// 17:59:00 after the offset, long after the track's last row at 13:45:55.
		Data.photo(media,"p4.jpg","2009:05:23 18:00:00");
		// Named after row 6's voice number; four bytes are enough for it to be added, as the count
		// below shows.
		File voice=Data.file(media,"VOX00003.WAV","RIFF");
		Gui.click(win.add_Directorie,Gui.choose(media),Gui.answer());
		// p1 and p2 are added, p3 and p4 are not, and each added photo gets a GPS copy.
		assertEquals(Arrays.asList("Photo added：2\nVoice added：1\nGPS info added：2\n"),Gui.said);
		assertEquals("p1.jpg",cell(win,4,15));
		assertEquals("p2.JPG",cell(win,8,15));
		// Column 15 names the matched photo, and the moved-up voice point has none.
		assertEquals("no",cell(win,9,15));
		assertEquals("the voice point, moved one row up",voice.toString(),win.read_csv.cnvTable[5][14]);

		// The tagged copy goes into a GPSed folder beside the photo. It carries row 4's position
		// and altitude 48+4 = 52, and it keeps the original capture time.
		TiffImageMetadata exif=((JpegImageMetadata)Imaging.getMetadata(new File(media,"GPSed/p1.jpg"))).getExif();
		assertEquals(22.5018,exif.getGpsInfo().getLatitudeAsDegreesNorth(),1e-6);
		assertEquals(113.9,exif.getGpsInfo().getLongitudeAsDegreesEast(),1e-6);
		assertEquals(52,exif.findField(GpsTagConstants.GPS_TAG_GPS_ALTITUDE).getDoubleValue(),1e-6);
		assertEquals("2009:05:23 13:46:21",exif.findField(org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL).getStringValue());
		assertTrue(new File(day2,"GPSed/p2.JPG").exists());
		assertFalse(new File(media,"GPSed/p3.jpg").exists());

		File kmz=new File(tmp.getRoot(),"photos.kmz");
		Gui.click(win.kmzFormOut,Gui.choose(new File(tmp.getRoot(),"photos")));
		Gui.until(()->win.action==0);
		assertTrue(Data.entries(kmz).toString(),Data.entries(kmz).containsAll(Arrays.asList("Image/p1.jpg","Image/p2.JPG")));
		// The 64x48 photo is drawn at half size, 32x24.
		assertTrue("320*240 halves the photo",Data.entry(kmz,"photos.kml").contains("<img src=\"Image/p1.jpg\"width=\"32\" height= \"24\""));
		assertTrue("the link keeps the file's own extension",Data.entry(kmz,"photos.kml").contains("<img src=\"Image/p2.JPG\""));
		// The voice file is copied into VOICE under the temporary folder, and the KML link names
		// that copy.
		assertTrue("the voice link names the copy",Data.entry(kmz,"photos.kml").contains(new File(tmp.getRoot(),"VOICE/VOX00003.WAV")+"\">"));
		// The source photo is left in place.
		assertTrue(p1.exists());
	}

	/** Export, the format's button, then the save chooser with the name typed. */
	void export(Windows win,javax.swing.JButton format,File name,Gui.Step... then)throws Exception
	{
		// Export shows the format panel; the format button then opens the save chooser, followed
		// by any steps passed in then.
		Gui.click(win.save);
		assertTrue(win.outFormSel.isVisible());
		Gui.Step[] steps=new Gui.Step[then.length+1];
		steps[0]=Gui.choose(name);
		System.arraycopy(then,0,steps,1,then.length);
		Gui.click(format,steps);
		Gui.until(()->win.action==0);
	}

	@Test
	public void exportWritesKmzGpxRmcAndLog()throws Exception
	{
		tracks();
		String[] s=Gui.settings();
		// Colour entry 1, ARGB 0xffff0000 (red), becomes ff0000ff in KML's byte order.
		s[6]="1";
		Windows win=Gui.start(tmp.getRoot(),s);
		File root=tmp.getRoot();
		// The ampersand checks that the track name is escaped in the XML.
		File named=new File(root,"Tom & Jerry.csv");
		assertTrue(a.renameTo(named));
		Gui.load(win,named);
		export(win,win.kmzFormOut,new File(root,"trip"));
		String kml=Data.entry(new File(root,"trip.kmz"),"trip.kml");
		assertTrue(kml,kml.contains("<Placemark><name>Tom &amp; Jerry.csv</name>"));
		assertTrue("red in KML's ABGR order",kml.contains("<color>ff0000ff</color>"));
		assertTrue(Data.count(kml,"<styleUrl>#T</styleUrl>")>0);
		assertEquals(1,Data.count(kml,"<styleUrl>#C</styleUrl>"));
		assertEquals(1,Data.count(kml,"<styleUrl>#S</styleUrl>"));
		// Speed is 30+i, so the last row, at 41 km/h, is the fastest.
		assertEquals("the last row is the fastest",1,Data.count(kml,"<name>MaxSpeed</name>\n<styleUrl>#E2</styleUrl>"));

		// Unchecking tcheck drops the T placemarks but keeps the check point.
		win.tcheck.setSelected(false);
		// A name already ending in ".kmz" is not given a second extension.
		export(win,win.kmzFormOut,new File(root,"trip2.kmz"));
		kml=Data.entry(new File(root,"trip2.kmz"),"trip2.kml");
		assertEquals("Trackpoint unchecked",0,Data.count(kml,"<styleUrl>#T</styleUrl>"));
		assertEquals(1,Data.count(kml,"<styleUrl>#C</styleUrl>"));

		export(win,win.gpxFormOut,new File(root,"trip"));
		String gpx=Data.text(new File(root,"trip.gpx"));
		assertTrue(gpx,gpx.contains("<name>Track Tom &amp; Jerry.csv</name>"));
		assertEquals(12,Data.count(gpx,"<trkpt "));
		// Row 4's latitude, printed with six decimals.
		assertTrue(gpx,gpx.contains("<trkpt lat=\"22.501800\"  lon=\"113.900000\">"));

		export(win,win.rmcFormOut,new File(root,"trip"));
		String[] rmc=Data.text(new File(root,"trip.nmea")).split("\r?\n");
		assertEquals(12,rmc.length);
		// In NMEA's ddmm.mmmm form, 22.5 degrees is 2230.0000 and 113.9 degrees is 11354.0000; the
		// time is local, and the date reads ddmmyy.
		assertTrue(rmc[0],rmc[0].startsWith("$GPRMC,134500.000,A,2230.0000,N,11354.0000,E,30,0,230509,"));
		for(String line:rmc)
		{
			int sum=0;
			// The NMEA checksum is the XOR of every character between '$' and '*', written as two
			// hex digits.
			for(char c:line.substring(1,line.indexOf('*')).toCharArray())
				sum^=c;
			assertEquals(line,sum,Integer.parseInt(line.substring(line.indexOf('*')+1),16));
			assertTrue("two upper-case hex digits: "+line,line.matches(".*\\*[0-9A-F]{2}"));
		}

		export(win,win.logFormOut,new File(root,"trip"));
		String log=Data.text(new File(root,"trip.log"));
		// The log uses 054500, the UTC time, while the NMEA export above used the local 134500.
		assertTrue("log times are UTC",log.startsWith("$GPRMC,054500.000,A,"));

		// Saving into a folder that does not exist shows a message naming the exception and
		// creates no folder.
		export(win,win.kmzFormOut,new File(root,"missing/trip"),Gui.answer());
		assertTrue(Gui.said.toString(),Gui.said.get(0).contains("FileNotFoundException"));
		assertFalse(new File(root,"missing").exists());
	}

	@Test
	public void timeZoneAppliesToTheNextImport()throws Exception
	{
		tracks();
		Windows win=Gui.start(tmp.getRoot(),Gui.settings());
		Gui.click(win.timeZone_Button);
		assertTrue(win.popTimeZoneSet.isVisible());
		assertEquals(19,win.timeZonechoose.getSelectedIndex());
		SwingUtilities.invokeAndWait(()->{
			// Zone index 20 with minute index 1 gives GMT+09:15 from the next import on.
			win.timeZonechoose.setSelectedIndex(20);
			win.timeZonechoose2.setSelectedIndex(1);
			win.photoOfferTime_sub.setSelected(true);
			win.timeOfferMin_text.setText("2");
			win.timeOfferSec_text.setText("75");
		});
		// setText clears the field before 75 is refused, so the field is left empty.
		assertEquals("seconds stop at 59","",win.timeOfferSec_text.getText());
		Gui.click(win.timeZone_setOk);
		assertFalse(win.popTimeZoneSet.isVisible());
		// Subtract sets the flag to -1, and the empty seconds field is taken as 0.
		assertEquals(-1,win.timeOfferFlag);
		assertEquals(2,win.timeOfferMin);
		assertEquals(0,win.timeOfferSec);
		Gui.load(win,a);
		assertTrue(win.list_inf.getText().contains("Time zone: GMT+09:15"));
		// 05:45:00 UTC plus 9:15 is 15:00:00.
		assertEquals("150000",cell(win,0,3));
	}

	@Test
	public void deviceSettingsWriteConfigTxt()throws Exception
	{
		Windows win=Gui.start(tmp.getRoot(),Gui.settings());
		Gui.click(win.config_out);
		OutConfig c=win.diaConfig_out;
		assertTrue(c.isVisible());
		SwingUtilities.invokeAndWait(()->{
			c.one.setSelectedIndex(1);
			c.two.setText("20");
			// 450 is over the timer's maximum of 100.
			c.three.setText("450");
		});
		assertEquals("the timer stops at 100","",c.three.getText());
		SwingUtilities.invokeAndWait(()->c.three.setText("45"));
		File card=tmp.newFolder("card");
		// OK shows a message, then the folder chooser, then the result message; CONFIG.txt is
		// written in the chosen folder.
		Gui.click(c.ok,Gui.answer(),Gui.choose(card),Gui.answer());
		String config=Data.text(new File(card,"CONFIG.txt"));
		// Speed and timer are written as three zero-padded digits.
		assertTrue("20 km/h is raised to 30: "+config,config.startsWith("1,030,045,"));
		assertTrue(config,config.contains("1 Professional mode"));
		assertEquals("successfully generated ",Gui.said.get(1));

		Gui.click(win.button_set,Gui.dialog("Options",()->{
			win.juLi_mile.setSelected(true);
			win.set_ok.doClick(0);
		}));
		// With miles selected, 60 mi/h is 96.56 km/h, saved rounded as 097.
		Gui.click(win.config_out);
		SwingUtilities.invokeAndWait(()->c.two.setText("60"));
		// Two saves in a row check that the value is not converted again on each one.
		for(int i=0;i<2;i++)
		{
			Gui.click(c.ok,Gui.answer(),Gui.choose(card),Gui.answer());
			assertTrue("60 mi/h is saved as 97 km/h each time",Data.text(new File(card,"CONFIG.txt")).startsWith("1,097,045,"));
			assertEquals("the field stays in mi/h","60",c.two.getText());
			Gui.click(win.config_out);
		}
		// The over-speed field in Options takes the same 60, in mi/h.
		assertEquals("the Options' over-speed value is in mi/h","60",win.sc);
	}

	@Test
	public void optionsApplyOnOkAndAreRestoredOnExit()throws Exception
	{
		Windows win=Gui.start(tmp.getRoot(),Gui.settings());
		Gui.click(win.button_set,Gui.dialog("Options",()->{
			win.juLi_mile.setSelected(true);
			win.cut_set.setText("35");
			win.pathwidth.setText("4");
			win.colorchooser.setSelectedIndex(3);
			win.LinkOut_ok.setSelected(true);
			win.gpsPhoto_no.setSelected(true);
			win.PPointRange_2.setSelected(true);
			win.set_ok.doClick(0);
		}));
		// KLT_Unit.juLi is a static field, so the unit holds for the whole JVM and not only for
		// this window.
		assertEquals(KLT_Unit.mile,KLT_Unit.juLi);
		// The default 120 km/h is 74.56 mi/h, shown as 75.
		assertEquals("120 km/h in mi/h","75",win.sc);
		assertEquals("Over-speed tag (mi/h) :",win.speedCheckJLabel.getText());
		assertEquals("35",win.cs);
		assertEquals("4",win.pathw);
		assertEquals(3,win.colorIndex);
		// Entry 3, ARGB 0xffffff00, becomes 0xff00ffff with red and blue swapped.
		assertEquals("yellow in KML's ABGR order",0xff00ffff,win.setcolor);
		assertEquals(1,win.isLinkOut);
		assertEquals(0,win.isGpsPhoto);
		assertEquals(2,KLT_Unit.uniteDFlag);

		Gui.click(win.button_set,Gui.dialog("Options",()->{
			win.juLi_GongLi.setSelected(true);
			win.colorchooser.setSelectedIndex(0);
			// Cancel discards the choices: miles and colour 3 stay.
			win.set_exit.doClick(0);
		}));
		assertTrue(win.juLi_mile.isSelected());
		assertEquals(3,win.colorchooser.getSelectedIndex());

		Gui.click(win.button_set,Gui.dialog("Options",()->{
			win.juLi_GongLi.setSelected(true);
			// A path width that is not a number is not taken; both the value and the field go back
			// to "4".
			win.pathwidth.setText("wide");
			win.set_ok.doClick(0);
		}));
		assertEquals(KLT_Unit.gongLi,KLT_Unit.juLi);
		// The conversion starts from 75 mi/h, not from the earlier 120: 75 mi/h is 120.7 km/h,
		// shown as 121.
		assertEquals("75 mi/h in km/h","121",win.sc);
		assertEquals("4",win.pathw);
		assertEquals("4",win.pathwidth.getText());
	}

	/** Runs ClosingRun in a JVM of its own, with home as its temp folder. */
	void runAndClose(File home,String... args)throws Exception
	{
		// The same Java and classpath, with java.io.tmpdir set to home so the child reads and
		// writes home's settings file.
		List<String> command=new java.util.ArrayList<String>(Arrays.asList(
			System.getProperty("java.home")+"/bin/java","-Djava.io.tmpdir="+home,
			"-cp",System.getProperty("java.class.path"),"ClosingRun"));
		command.addAll(Arrays.asList(args));
		Process p=new ProcessBuilder(command).inheritIO().start();
		// ClosingRun exits with 1 if it is still running 30 s after the close, so an exit value of
		// 0 means closing saved the settings and exited.
		assertTrue(p.waitFor(90,java.util.concurrent.TimeUnit.SECONDS));
		assertEquals(0,p.exitValue());
	}

	@Test
	public void closingSavesTheSettingsForTheNextStart()throws Exception
	{
		File trips=tmp.newFolder("trips");
		File track=Data.track(trips,"t.csv","090523054500",3);
		File home=tmp.newFolder("home");
		Gui.writeSettings(home,Gui.settings());
		// The first run imports a track and changes the settings. The second changes nothing, so
		// the settings must survive a plain open and close.
		runAndClose(home,track.getPath());
		runAndClose(home);
		// null slots leave home's saved file in place for this start to read.
		Windows win=Gui.start(home,null);
		// The file chooser opens in the folder of the last import.
		assertEquals("the folder of the last import",trips.getCanonicalFile(),win.chooser.getCurrentDirectory().getCanonicalFile());
		assertEquals(KLT_Unit.mile,KLT_Unit.juLi);
		assertEquals(1,win.cutOut_Mode);
		assertEquals("5",win.ct);
		assertEquals("3",win.pathw);
		assertEquals(4,win.colorIndex);
		assertEquals(1,win.isOutHMax);
		// The zone, minute index, subtract flag and 2 min 5 s offset are the values ClosingRun
		// set.
		assertEquals(5,win.timeZoneIndex);
		assertEquals(3,win.timeZoneIndexMin);
		assertEquals(-1,win.timeOfferFlag);
		assertEquals(2,win.timeOfferMin);
		assertEquals(5,win.timeOfferSec);
	}
}
