//track files, for Import and dropped files
class ReadCheck extends ExtensionCheck
{
	ReadCheck()
	{
		super(".csv","Track files (*.csv)");
	}
}
