//KML export
class WriteCheck extends ExtensionCheck
{
	/**
	 * Accepts folders and names ending ".kml", compared in lower case.
	 */
	WriteCheck()
	{
		super(".kml","KML files (*.kml)");
	}
}
