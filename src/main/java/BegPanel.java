import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.JWindow;

/**
 * Content of the 640x392 splash window: a plain placeholder that draws the program's name and
 * version, as no splash image is shipped.
 */
class BegPanel extends JPanel
{
	/**
	 * True while the splash shows. Windows clears it before it hides the splash.
	 */
	boolean exit=true;
	BegPanel(JWindow owner)
	{
		setBackground(Color.WHITE);
	}
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		g.setColor(Color.DARK_GRAY);
		g.drawRect(0,0,getWidth()-1,getHeight()-1);
		g.setFont(new Font(Font.SANS_SERIF,Font.BOLD,36));
		g.drawString("Time Album",60,170);
		g.setFont(new Font(Font.SANS_SERIF,Font.PLAIN,20));
		g.drawString("for Example GPS "+KLT_Unit.versionStr,60,210);
	}
}
