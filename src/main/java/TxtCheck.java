//reports
class TxtCheck extends ExtensionCheck
{
	/**
	 * Accepts folders and names ending ".txt", where reports are written.
	 */
	TxtCheck()
	{
		super(".txt","Text files (*.txt)");
	}
}
