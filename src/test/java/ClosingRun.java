import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Run by JobsTest in a JVM of its own, since closing the window exits: starts the program and,
 * given a track, imports it and changes options and time zone as a user does; then closes the
 * window, which saves the settings and exits.
 */
public class ClosingRun
{
	public static void main(String[] args)throws Exception
	{
		Windows win=new Windows("Time Album for Example GPS "+KLT_Unit.versionStr);
		if(args.length>0)
		{
			Gui.load(win,new File(args[0]));
			Gui.click(win.button_set,Gui.dialog("Options",()->{
				win.juLi_mile.setSelected(true);
				win.iscut_time.doClick(0);
				win.pathwidth.setText("3");
				win.colorchooser.setSelectedIndex(4);
				win.isOutHMax_ok.setSelected(true);
				win.set_ok.doClick(0);
			}));
			Gui.click(win.timeZone_Button);
			SwingUtilities.invokeAndWait(()->{
				win.timeZonechoose.setSelectedIndex(5);
				win.timeZonechoose2.setSelectedIndex(3);
				win.photoOfferTime_sub.setSelected(true);
				win.timeOfferMin_text.setText("2");
				win.timeOfferSec_text.setText("5");
			});
			Gui.click(win.timeZone_setOk);
		}
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(win,WindowEvent.WINDOW_CLOSING));
		Thread.sleep(30000);
		System.exit(1);
	}
}
