import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text of a number field: digits only, and never a value above max. Values under min are still
 * typed on the way to a larger one ("1" before "18"), so the callers clamp to min themselves.
 */
class NumDocument extends PlainDocument
{
	int max;
	NumDocument(int min,int max)
	{
		this.max=max;
	}
	public void insertString(int offs,String str,AttributeSet a)throws BadLocationException
	{
		if(str==null)
			return;
		String s=getText(0,getLength());
		s=s.substring(0,offs)+str+s.substring(offs);
		if(!s.matches("[0-9]+")||s.length()>String.valueOf(max).length()||Integer.parseInt(s)>max)
			return;
		super.insertString(offs,str,a);
	}
}
