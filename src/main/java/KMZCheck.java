//KMZ export
class KMZCheck extends ExtensionCheck
{
	KMZCheck()
	{
		super(".kmz","KMZ files (*.kmz)");
	}
}
