import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the program's window with a settings file of the test's own and answers its modal
 * dialogs the way a user does: file choosers get their files and are approved, messages are
 * read and closed.
 */
class Gui
{
	/** Texts of the messages answered so far. */
	static final List<String> said=new Vector<String>();

	/** Settings slots every test starts from: metric, GMT+08:00, medium parking range. */
	static String[] settings()
	{
		String[] s=new String[24];
		s[8]="19";
		s[14]="1";
		s[20]="0";
		s[21]="1";
		return s;
	}

	static void writeSettings(File tmp,String[] slots)throws Exception
	{
		Writer w=new OutputStreamWriter(new FileOutputStream(new File(tmp,"GEINIT.cog")),"UTF-8");
		for(String s:slots)
			w.write((s==null?"":s)+"\n");
		w.close();
	}

	/** Starts the program as main does, with tmp as its temp folder. */
	static Windows start(File tmp,String[] slots)throws Exception
	{
		System.setProperty("java.io.tmpdir",tmp.getPath());
		if(slots!=null)
			writeSettings(tmp,slots);
		said.clear();
		return new Windows("Time Album for Example GPS "+KLT_Unit.versionStr);
	}

	static void closeAll()
	{
		for(Window w:Window.getWindows())
			w.dispose();
	}

	/** Answers the next dialog in which find sees its pane. */
	static class Step
	{
		Function<Window,Container> find;
		Consumer<Container> act;
		Step(Function<Window,Container> find,Consumer<Container> act)
		{
			this.find=find;
			this.act=act;
		}
	}

	static Step choose(File... files)
	{
		return new Step(w->find(w,JFileChooser.class),c->{
			JFileChooser ch=(JFileChooser)c;
			if(ch.isMultiSelectionEnabled())
				ch.setSelectedFiles(files);
			else
				ch.setSelectedFile(files[0]);
			ch.approveSelection();
		});
	}

	static Step answer()
	{
		return new Step(w->find(w,JOptionPane.class),c->{
			JOptionPane p=(JOptionPane)c;
			said.add(String.valueOf(p.getMessage()));
			p.setValue(JOptionPane.OK_OPTION);
		});
	}

	/** Works in the dialog of that title, e.g. sets its fields and clicks its OK button. */
	static Step dialog(String title,Runnable work)
	{
		return new Step(w->title.equals(((Dialog)w).getTitle())?(Container)w:null,c->work.run());
	}

	static Container find(Container c,Class<? extends Container> type)
	{
		if(type.isInstance(c))
			return c;
		for(Component k:c.getComponents())
		{
			Container f=k instanceof Container?find((Container)k,type):null;
			if(f!=null)
				return f;
		}
		return null;
	}

	static Container waitFor(Step step)throws Exception
	{
		long end=System.currentTimeMillis()+20000;
		while(System.currentTimeMillis()<end)
		{
			for(Window w:Window.getWindows())
			{
				Container c=w instanceof Dialog&&w.isShowing()?step.find.apply(w):null;
				if(c!=null)
					return c;
			}
			Thread.sleep(50);
		}
		fail("the expected dialog did not open");
		return null;
	}

	/** Clicks the button on the event thread and takes the dialogs it opens in turn. */
	static void click(AbstractButton b,Step... steps)throws Exception
	{
		CountDownLatch done=new CountDownLatch(1);
		SwingUtilities.invokeLater(()->{
			try
			{
				b.doClick(0);
			}
			finally
			{
				done.countDown();
			}
		});
		for(Step s:steps)
		{
			Container c=waitFor(s);
			SwingUtilities.invokeAndWait(()->s.act.accept(c));
		}
		assertTrue("the click did not return",done.await(30,TimeUnit.SECONDS));
		SwingUtilities.invokeAndWait(()->{});
	}

	static void until(BooleanSupplier done)throws Exception
	{
		long end=System.currentTimeMillis()+30000;
		while(!done.getAsBoolean())
		{
			if(System.currentTimeMillis()>end)
				fail("timed out");
			Thread.sleep(50);
		}
	}

	/** Imports the tracks through the Import button and waits for the load. */
	static void load(Windows win,File... tracks)throws Exception
	{
		click(win.load,choose(tracks));
		until(()->win.action==0);
		SwingUtilities.invokeAndWait(()->{});
	}
}
