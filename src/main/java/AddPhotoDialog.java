/*
 * Shows a non-modal progress dialog, centred over the main window, while photos, voice files and
 * optionally GPS info are added elsewhere. The caller passes one-element int arrays whose first
 * slot is read as a live counter, and run(), on this thread, rewrites the text twice a second
 * until the volatile exit flag turns nonzero. It then fills the bar, shows the final counts for
 * 1.5 seconds, hides the dialog and clears the window's add flags. The EXIT button and the close
 * box only hide the dialog and clear read_csv's add flag.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

class AddPhotoDialog extends Thread implements ActionListener
{
	Windows win;
	int end=0;
	volatile JDialog dia;
	JProgressBar addJPB;
	JTextArea add_inf;
	JButton exitButton;
	int diaW,diaH;
	volatile int exit=0;
	/**
	 * Only index 0 of each array is read, so the caller's later writes to it show up in the
	 * dialog's text.
	 */
	int[] photoNum;int[] voiceNum;int[] exifNum;
	boolean gpsFlag;
	AddPhotoDialog(Windows win,int[] photoNum,int[] voiceNum,int[] exifNum,boolean gpsFlag)
	{
		this.exit=0;
		this.win=win;
		this.photoNum=photoNum;this.voiceNum=voiceNum;this.exifNum=exifNum;
		this.gpsFlag=gpsFlag;
		// Photo and voice counts restart at zero for each dialog; the GPS count is left as passed
		// in.
		photoNum[0]=0;
		voiceNum[0]=0;
		exitButton=new JButton("EXIT");
		dia=new JDialog(win,false);
		dia.setVisible(false);
		addJPB=new JProgressBar(0);
		add_inf=new JTextArea(10,10);
		add_inf.setEditable(false);
		add_inf.setBackground(Color.LIGHT_GRAY);
		dia.getContentPane().add(add_inf,BorderLayout.CENTER);
		dia.getContentPane().add(addJPB,BorderLayout.SOUTH);
		dia.getContentPane().add(new JPanel(){
			{
				setLayout(new BorderLayout());
				add(exitButton,BorderLayout.CENTER);
				add(addJPB,BorderLayout.SOUTH);
			}
		},BorderLayout.SOUTH);
		
		// The dialog is 40% of the window each way, e.g. a 1000x600 window gives 400x240, placed
		// so both centres match.
		diaW=(int)(win.getWidth()*0.4);
		diaH=(int)(win.getHeight()*0.4);
		dia.setSize(diaW,diaH);
		dia.setLocation(win.getLocation().x+win.getWidth()/2-diaW/2,
						win.getLocation().y+win.getHeight()/2-diaH/2);
		dia.validate();
		exitButton.addActionListener(this);
		dia.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e)
			{
				dia.setVisible(false);
				win.read_csv.setAddFlag(false);
			}
		});
		// Closing goes through the listener above, which hides the dialog and clears the add flag.
		dia.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	}
	//handles the exit button
	public void actionPerformed(ActionEvent e)
	{
		dia.setVisible(false);
		win.read_csv.setAddFlag(false);
	}
	public void run()
	{
		win.repaint();
		add_inf.setText("");
		addJPB.setIndeterminate(true);
		class DiaRun extends Thread
		{
			JDialog ad;
			DiaRun(JDialog ad){dia=ad;}
			public void run()
			{
				dia.setVisible(true);
			}
		}
		// The dialog is made visible from its own thread so this thread goes straight into the
		// polling loop.
		DiaRun diaRun=new DiaRun(dia);
		diaRun.start();
		// The loop ends only when exit becomes nonzero, which nothing in this class sets.
		while(exit==0)
		{
			if(gpsFlag)
				add_inf.setText("Photo added:"+photoNum[0]+"\n"+"Voice added:"+voiceNum[0]+"\n"+"GPS info added:"+exifNum[0]+"\n");
			else
				add_inf.setText("Photo added:"+photoNum[0]+"\n"+"Voice added:"+voiceNum[0]+"\n");
			try{Thread.sleep(500);}catch(Exception e){}
		}
		addJPB.setIndeterminate(false);
		addJPB.setValue(addJPB.getMaximum());
		if(gpsFlag)
			add_inf.setText("Photo added:"+photoNum[0]+"\n"+"Voice added:"+voiceNum[0]+"\n"+"GPS info added:"+exifNum[0]+"\n");
		else 
			add_inf.setText("Photo added:"+photoNum[0]+"\n"+"Voice added:"+voiceNum[0]+"\n");
		// Keeps the final counts readable for 1.5 seconds before hiding.
		try{Thread.sleep(1500);}catch(Exception e){}
		
		dia.setVisible(false);
		dia.setModal(false);
		
		dia.setVisible(false);
		win.read_csv.setAddFlag(false);
		win.addFlag=0;
	}
}
