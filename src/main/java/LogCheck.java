//log export
class LogCheck extends ExtensionCheck
{
	LogCheck()
	{
		super(".log","Log files (*.log)");
	}
}
