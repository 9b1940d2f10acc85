//GPX export
class GpxCheck extends ExtensionCheck
{
	GpxCheck()
	{
		super(".gpx","GPX files (*.gpx)");
	}
}
