import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * The "Track color" chooser of the options. Each entry is an ARGB value of colorInt and shows as
 * a swatch of its colour.
 */
class ColorItem extends JComboBox
{
	/**
	 * Entry 0 is the default green track.
	 */
	static int[] colorInt={0xff00ff00,0xffff0000,0xff0000ff,0xffffff00,0xffff00ff,0xff00ffff,0xffffffff,0xff000000};
	ColorItem()
	{
		for(int i=0;i<colorInt.length;i++)
			addItem(colorInt[i]);
		setRenderer(new DefaultListCellRenderer(){
			public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus)
			{
				super.getListCellRendererComponent(list,"",index,isSelected,cellHasFocus);
				Color c=new Color((Integer)value,true);
				setIcon(new Icon(){
					public void paintIcon(Component comp,Graphics g,int x,int y)
					{
						g.setColor(c);
						g.fillRect(x,y,80,12);
						g.setColor(Color.GRAY);
						g.drawRect(x,y,80,12);
					}
					public int getIconWidth(){return 81;}
					public int getIconHeight(){return 13;}
				});
				return this;
			}
		});
	}
	/**
	 * Selects entry index at start; an index outside colorInt throws.
	 */
	void initColor(int index)
	{
		setColor(index);
	}
	/**
	 * Selects entry index; an index outside colorInt throws.
	 */
	void setColor(int index)
	{
		setSelectedIndex(index);
	}
	/**
	 * The selected entry's ARGB value.
	 */
	int getRGB()
	{
		return colorInt[getSelectedIndex()];
	}
}
