/*
 * Dialog for device settings: a tracking mode, an over-speed value that a check box can switch
 * off, and a timer. The speed field shows mi/h or km/h by KLT_Unit.juLi, but twoResult holds km/h;
 * OK converts, clamps and stores all three results, then asks for a directory and writes
 * CONFIG.txt through OutToFile. EXIT restores the controls from the stored results, discarding
 * edits. updateTag must be called after the unit changes so the range label and the field's
 * document match it.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/*used by "device settings"*/
class OutConfig extends JDialog implements ActionListener
{
	Windows owner;
	JLabel label_one;
	JLabel label_two;
	JLabel label_three;
	JLabel label_two2;
	JComboBox one;
	JTextField two;JTextField three;
	JButton ok;
	JButton exit;
	JFileChooser chooser;
	JCheckBox isTwo;
	/**
	 * Check box state as of the last OK; EXIT and isTwo_B_Change put the box back to it.
	 */
	boolean isTwo_B=false;
	String[] oneItem;
	String outName="CONFIG.txt";
	Icon icon;
	/**
	 * Last accepted values: mode index, speed in km/h with 0 meaning off, and timer.
	 */
	int oneResult=0;int twoResult=0;int threeResult=1;
	/**
	 * Speed limits in km/h; the mi/h limits below are close to them, as 18 and 186 mi/h are about
	 * 29 and 299 km/h.
	 */
	int twoMin=30;int twoMax=300;
	int threeMin=1;int threeMax=100;
	int twoMin_Mi=18;int twoMax_Mi=186;
	
	/**
	 * One document per unit, built with the mi/h and km/h ranges; the field changes unit by
	 * swapping between them.
	 */
	NumDocument twoND1;
	NumDocument twoND2;
	
	OutConfig(Windows owner,boolean modal)
	{
		
		this.owner=owner;
		this.setTitle("Device Settings");
		label_one=new JLabel(" Tracking modes:");
		label_one.setHorizontalAlignment(JLabel.CENTER);
		label_two=new JLabel("Over-speed tag");
		label_two.setHorizontalAlignment(JLabel.CENTER);
		if(KLT_Unit.juLi==KLT_Unit.mile)
			label_two2=new JLabel("18-186 (mi/h)");
		else
			label_two2=new JLabel("30-300 (km/h)");
		label_two2.setHorizontalAlignment(JLabel.CENTER);
		label_three=new JLabel("Spy mode timer");
		label_three.setHorizontalAlignment(JLabel.CENTER);
		JLabel label_three2=new JLabel("10-100(minute):");
		label_three2.setHorizontalAlignment(JLabel.CENTER);
		oneItem=new String[]{
			"Standard mode",
			"Professional mode"
		};
		one=new JComboBox(oneItem);
		two=new JTextField(6);
		twoND1=new NumDocument(twoMin_Mi,twoMax_Mi);
		twoND2=new NumDocument(twoMin,twoMax);
		if(KLT_Unit.juLi==KLT_Unit.mile)
			two.setDocument(twoND1);
		else
			two.setDocument(twoND2);
		two.setText("0");
		isTwo=new JCheckBox("",true);
		three=new JTextField(6);
		three.setDocument(new NumDocument(threeMin,threeMax));
		ok=new JButton("OK");
		exit=new JButton("EXIT");
		JPanel panelThis=new JPanel();
		getContentPane().add(panelThis,BorderLayout.CENTER);
		panelThis.setLayout(new GridLayout(4,2));
		panelThis.add(label_one);
		panelThis.add(new JPanel(){
			{
				add(one);
			}
		});
		panelThis.add(new JPanel(){
			{
				setLayout(new GridLayout(2,1));
				add(new JPanel(){
					{
						add(isTwo);
						add(label_two);
					}
				});
				add(label_two2);
			}
		});
		panelThis.add(new JPanel(){
			{
				add(two);
			}
		});
		panelThis.add(new JPanel(){
			{
				setLayout(new GridLayout(2,1));
				add(label_three);
				add(label_three2);
			}
		});
		panelThis.add(new JPanel(){
			{
				add(three);
			}
		});
		panelThis.add(new JPanel(){
			{
				add(ok);
			}
		});		
		panelThis.add(new JPanel(){
			{
				add(exit);
			}
		});		
		chooser=new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		try
		{
			// The icon is optional; when the resource is missing the messages below are shown
			// without it.
			URL imgURL=getClass().getClassLoader().getResource("icon/V-900icon");
			if(imgURL!=null)
				icon=new ImageIcon(imgURL);
			else
				icon=null;
		}catch(Exception e){}
		
		// A fixed 326x200 window centred on the screen.
		setBounds(getToolkit().getScreenSize().width/2-163,getToolkit().getScreenSize().height/2-100,326,200);
		this.setResizable(false);
		validate();
		isTwo.addActionListener(this);
		ok.addActionListener(this);
		exit.addActionListener(this);
	}
	public void updateTag()
	{
		if(KLT_Unit.juLi==KLT_Unit.mile)
			label_two2.setText("18-186 (mi/h)");
		else
			label_two2.setText("30-300 (km/h)");
		
		if(KLT_Unit.juLi==KLT_Unit.mile)
			two.setDocument(twoND1);
		else
			two.setDocument(twoND2);
	}
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource()==isTwo)
		{
			if(isTwo.isSelected()==true)
			{
				two.setEditable(true);
			}
			else
			{
				// Unticking disables the field and records 0, meaning no over-speed tag.
				two.setEditable(false);
				two.setText("0");
				twoResult=0;
			}
		}
		else if(e.getSource()==ok)
		{
			this.setVisible(false);
			isTwo_B=isTwo.isSelected();
			// An index outside the combo's items keeps the previous mode.
			if(one.getSelectedIndex()>=0&&one.getSelectedIndex()<oneItem.length)
				oneResult=one.getSelectedIndex();
			try
			{
				// Example in mile mode: 60 mi/h is 96.56 km/h, truncated to 96, and the 0.56
				// remainder rounds it up to 97.
				twoResult=Integer.parseInt(two.getText());
				if(KLT_Unit.juLi==KLT_Unit.mile)
				{
					double twoResult_Buf=twoResult*1.609344;
					twoResult=(int)(twoResult_Buf);
					if(twoResult_Buf-twoResult>=0.5)
						++twoResult;
				}
				// Nonzero values below 30 km/h rise to 30 and values above 300 drop to 300; e.g.
				// 18 mi/h gives 29, then 30. Zero passes through as off.
				if(twoResult<twoMin&&twoResult!=0)
					twoResult=twoMin;
				if(twoResult>twoMax)
				{
					twoResult=twoMax;
				}	
				// If parsing fails, twoResult and owner.sc keep their previous values. owner.sc is
				// in the unit the Options show, like the field.
				if(twoResult!=0)
					owner.sc=twoShown();
			}catch(Exception e1){}
			// An unticked box saves 0 whatever the field held.
			if(isTwo.isSelected()==false)
				twoResult=0;
			
			try
			{
				// The timer is clamped to 1..100; text that does not parse keeps the previous
				// value.
				threeResult=Integer.parseInt(three.getText());
				if(threeResult<threeMin)
					threeResult=threeMin;
				if(threeResult>threeMax)
					threeResult=threeMax;
			
			}catch(Exception e1){}
			// The fields are rewritten with the clamped values, so the user sees what is saved.
			two.setText(twoShown());
			three.setText(String.valueOf(threeResult));
			if(icon!=null)
				JOptionPane.showMessageDialog(null,"Please keep this configuration file stored in memory cards under the root directory","MESSAGE",JOptionPane.INFORMATION_MESSAGE,icon);
			else
				JOptionPane.showMessageDialog(null,"Please keep this configuration file stored in memory cards under the root directory");
			try
			{
				// Pre-fills the chooser with CONFIG.txt in the last chosen directory; with no
				// earlier selection getSelectedFile() is null, and the exception is ignored.
				chooser.setSelectedFile(new File(chooser.getSelectedFile().getPath()+File.separator+outName));
				
			}catch(Exception e1){}
			int result=chooser.showOpenDialog(null);
			if(result==JFileChooser.APPROVE_OPTION)
			{
				// The file is always named CONFIG.txt inside the chosen directory. A file that
				// cannot be written is reported in place of the success message.
				try
				{
					new OutToFile(new File(chooser.getSelectedFile().getPath()+File.separator+outName),oneResult,twoResult,threeResult);
				}catch(Exception e1)
				{
					JOptionPane.showMessageDialog(null,e1.toString(),"MESSAGE",JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				this.setVisible(false);
				if(icon!=null)
					JOptionPane.showMessageDialog(null,"successfully generated ","MESSAGE",JOptionPane.INFORMATION_MESSAGE,icon);
				else
					JOptionPane.showMessageDialog(null,"successfully generated ");
			}				
		}
		else if(e.getSource()==exit)
		{
			this.setVisible(false);
			// Cancelling rebuilds the check box, combo and fields from the last OK, throwing away
			// edits.
			isTwo.setSelected(isTwo_B);
			if(isTwo.isSelected()==true)
			{
				two.setEditable(true);
			}
			else
			{
				two.setEditable(false);
				two.setText("0");
				twoResult=0;
			}		
			one.setSelectedIndex(oneResult);
			this.two.setText(twoShown());
			this.three.setText(String.valueOf(threeResult));
		}
		else if(e.getSource()==isTwo)
		{
			if(isTwo.isSelected()==false)
			{
				two.setEditable(false);
				twoResult=0;
				two.setText("0");
			}
		}
	}
	/**
	 * twoResult is kept in km/h. In mile mode it is shown in mi/h, rounded: 97 is shown as 60, which
	 * OK saves as 97 again.
	 */
	String twoShown()
	{
		if(KLT_Unit.juLi==KLT_Unit.mile)
			return String.valueOf(Math.round(twoResult/1.609344));
		return String.valueOf(twoResult);
	}
	/**
	 * Puts the check box and speed field back to the state saved at the last OK.
	 */
	void isTwo_B_Change()
	{
		isTwo.setSelected(isTwo_B);
		if(isTwo.isSelected()==true)
		{
			two.setEditable(true);
		}
		else
		{
			two.setEditable(false);
			two.setText("0");
			twoResult=0;
		}
	}
}
