//handles uncaught exceptions of an add-photo or export thread
class ThreadErr_GEAdd implements Thread.UncaughtExceptionHandler
{
	Windows win;
	ThreadErr_GEAdd(Windows win)
	{
		this.win=win;
	}
	public void uncaughtException(Thread t,Throwable e)
	{
		e.printStackTrace();
		// Puts the window back to idle so it takes the next action.
		win.action=0;
		win.jpb.setIndeterminate(false);
	}
}
