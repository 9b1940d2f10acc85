//handles uncaught exceptions of a csv loading thread
class ThreadErr_GELoad implements Thread.UncaughtExceptionHandler
{
	Windows win;
	ThreadErr_GELoad(Windows win)
	{
		this.win=win;
	}
	/**
	 * Each failed loading thread gives back its load count and resets the action.
	 */
	public void uncaughtException(Thread t,Throwable e)
	{
		e.printStackTrace();
		System.gc();
		win.action=0;
		win.loadCount--;
		if(win.loadCount<=0)
		{
			// Clamped at zero so extra failures cannot leave a negative count; the bar is then
			// removed and left full.
			win.loadCount=0;
			win.panel_addCSV.remove(win.loadJPB);
			win.loadJPB.setIndeterminate(false);
			win.loadJPB.setStringPainted(false);
			win.loadJPB.setValue(win.loadJPB.getMaximum());
			win.panel_addCSV.repaint();
		}
	}
}
