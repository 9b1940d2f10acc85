/*
 * Tests the helper classes on their own, without opening the window. It checks each ExtensionCheck
 * subclass against its extension, checks that NumDocument refuses non-digits and values over its
 * maximum, and checks that settings survive a write by ConfigOut_GE and a read by ConfigIn_GE.
 * Each test works in a fresh temporary folder.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules of the classes the window is built from: file filters, number fields, the settings file. */
public class HelpersTest
{
	/**
	 * JUnit creates a new folder before each test and deletes it afterwards; the settings file and
	 * the folder check use it.
	 */
	@Rule
	public TemporaryFolder tmp=new TemporaryFolder();

	@Test
	public void filtersTakeTheirExtensionInAnyCaseAndFolders()throws Exception
	{
		// This array and extensions below are paired by index, so reordering only one of them
		// breaks the test.
		FileFilter[] filters={new ReadCheck(),new WriteCheck(),new KMZCheck(),new GpxCheck(),new RmcCheck(),
			new LogCheck(),new AddImageCheck(),new AddVoiceCheck(),new TxtCheck()};
		String[] extensions={".csv",".kml",".kmz",".gpx",".nmea",".log",".jpg",".wav",".txt"};
		for(int i=0;i<filters.length;i++)
		{
			String e=extensions[i];
			assertTrue(e,filters[i].accept(new File("trip"+e)));
			// "TRIP.CSV" passes because accept lowercases the name with the English locale before
			// it compares.
			assertTrue(e,filters[i].accept(new File("TRIP"+e.toUpperCase())));
			// The extension has to end the name, so "trip.csv.bak" is refused.
			assertFalse(e,filters[i].accept(new File("trip"+e+".bak")));
			// The dot belongs to the extension, so "tripcsv" is refused.
			assertFalse(e,filters[i].accept(new File("trip"+e.substring(1))));
			// The temporary root is a real directory, and isDirectory accepts it whatever its
			// name.
			assertTrue(e,filters[i].accept(tmp.getRoot()));
		}
		assertFalse("a .jpeg is no .jpg",new AddImageCheck().accept(new File("p.jpeg")));
	}

	/** Types text at offset and returns the field's text. */
	static String type(NumDocument d,int offset,String text)throws Exception
	{
		// Calls insertString directly, as typing does; a refused insert returns and leaves the
		// text unchanged.
		d.insertString(offset,text,null);
		return d.getText(0,d.getLength());
	}

	@Test
	public void numberFieldsTakeDigitsUpToTheirMaximum()throws Exception
	{
		NumDocument seconds=new NumDocument(0,59);
		type(seconds,0,"5");
		// "5" and then "9" at offset 1 build "59", which equals max and is kept.
		assertEquals("59",type(seconds,1,"9"));
		// "591" has three digits, more than the two digits of "59", so the length test refuses it
		// before it is parsed.
		assertEquals("591 is over 59","59",type(seconds,2,"1"));
		assertEquals("letters are refused","59",type(seconds,1,"x"));
		assertEquals("so is a sign","59",type(seconds,0,"-"));

		NumDocument speed=new NumDocument(30,300);
		// min is not checked, so "1" is accepted although it is below 30.
		assertEquals("1 is typed on the way to 18","1",type(speed,0,"1"));
		// Inserting at offset 0 puts the digit in front, giving "21".
		assertEquals("21",type(speed,0,"2"));
		assertEquals("218",type(speed,2,"8"));
		// "2518" has four digits against the three of "300". The length test refuses it, and it
		// also keeps parseInt from overflowing on a long run of digits.
		assertEquals("2518 is over 300","218",type(speed,1,"5"));

		JTextField timer=new JTextField();
		timer.setDocument(new NumDocument(1,100));
		timer.setText("45");
		// setText removes the old text and then inserts, so "0" replaces "45" even though it is
		// below min 1.
		timer.setText("0");
		assertEquals("setText replaces the value","0",timer.getText());
		timer.setText("450");
		// The removal has already happened when "450" is refused for exceeding 100, so the field
		// is left empty.
		assertEquals("",timer.getText());
	}

	@Test
	public void settingsSlotsRoundTrip()throws Exception
	{
		File f=new File(tmp.getRoot(),"GEINIT.cog");
		// The constructor catches the missing file's exception, so all 24 slots stay null.
		assertArrayEquals("no file: all defaults",new String[24],new ConfigIn_GE(f).getResult());

		String[] all=new String[24];
		for(int i=0;i<24;i++)
			all[i]="v"+i;
		// A non-ASCII path shows that both the writer and the reader use UTF-8.
		all[7]="/轨迹/trips";
		// An empty slot is written as an empty line and read back as null.
		all[9]="";
		new ConfigOut_GE(f,all);
		String[] read=new ConfigIn_GE(f).getResult();
		assertEquals("/轨迹/trips",read[7]);
		assertNull("an empty line is no value",read[9]);
		assertEquals("v23",read[23]);

		// The arguments go to slots 0 to 13 and 20. For example colorIndex 3 lands in slot 6,
		// -125L in slot 11 and timeZoneIndexMin 2 in slot 20.
		new ConfigOut_GE(f,1,"0","20","5","120","2.0",3,"/home/trips",19,"/home/photos",0,-125L,1,0,2);
		read=new ConfigIn_GE(f).getResult();
		assertEquals("1",read[0]);
		assertEquals("3",read[6]);
		assertEquals("/home/trips",read[7]);
		assertEquals("-125",read[11]);
		assertEquals("0",read[13]);
		assertEquals("2",read[20]);
		// The long form passes null for slot 14, so the "v14" already in the file is written back.
		assertEquals("the long form keeps the other slots","v14",read[14]);

		String[] later=new String[24];
		later[0]="0";
		// ConfigOut_GE reads the old file before its writer truncates it, so every null slot here
		// is filled from the values already saved.
		new ConfigOut_GE(f,later);
		read=new ConfigIn_GE(f).getResult();
		assertEquals("0",read[0]);
		assertEquals("a null slot keeps the file's value","/home/trips",read[7]);
		assertEquals("v23",read[23]);
	}
}
