import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Which points Write_kmz writes as placemarks: the distance and time cuts and the tag filters. */
public class WriteKmzTest
{
	@Rule
	public TemporaryFolder tmp=new TemporaryFolder();

	@Before
	public void units()
	{
		KLT_Unit.juLi=KLT_Unit.gongLi;
		KLT_Unit.uniteDFlag=KLT_Unit.uniteDFlag_zhong;
	}

	/**
	 * Writes the 12-row track (50 m and 5 s a row, 30+i km/h, row 3 a check point) with the
	 * settings given and returns the times of the placemarks, the style after each.
	 */
	String placemarks(Consumer<Write_kmz> settings)throws Exception
	{
		Read_csv r=new Read_csv(Data.track(tmp.getRoot(),"t.csv","090523054500",12,"3:C"),0,11,0);
		File kmz=tmp.newFile();
		Write_kmz w=new Write_kmz(r.s_head,r.cnvTable,kmz,r.index);
		settings.accept(w);
		w.MakeKMZ();
		String kml=Data.entry(kmz,kmz.getName().substring(0,kmz.getName().length()-1)+"l");
		StringBuilder s=new StringBuilder();
		for(String p:kml.split("<Placemark>\n<name>Time 05:"))
			if(p.startsWith("4"))
				s.append(p,0,5).append(p.substring(p.indexOf("#")+1,p.indexOf("</styleUrl>"))).append(' ');
		return s.toString().trim();
	}

	@Test
	public void distanceCutKeepsPointsFarEnoughFromTheLastOne()throws Exception
	{
		// rows 1 and 2 are 50 and 100 m from row 0; the check point is always kept
		assertEquals("45:00S 45:15C 45:30T 45:45T 45:55E",placemarks(w->w.setCut(120)));
	}

	@Test
	public void timeCutKeepsPointsLongEnoughAfterTheLastOne()throws Exception
	{
		assertEquals("45:00S 45:10T 45:15C 45:25T 45:35T 45:45T 45:55E",placemarks(w->{
			w.setCut(0);
			w.setCut_time(8);
		}));
	}

	@Test
	public void tagFiltersLeaveOutUncheckedPointsButNotFastOnes()throws Exception
	{
		assertEquals("45:00S 45:55E",placemarks(w->{
			w.setCut(0);
			w.tcheck=false;
			w.ccheck=false;
			w.scheck=false;
		}));
		assertEquals("40 km/h and more stays","45:00S 45:50SPEED 45:55E",placemarks(w->{
			w.setCut(0);
			w.tcheck=false;
			w.ccheck=false;
			w.setSpeedcheck(40);
		}));
	}
}
