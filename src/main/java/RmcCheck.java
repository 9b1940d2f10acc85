//rmc export
class RmcCheck extends ExtensionCheck
{
	/**
	 * Accepts folders and names ending ".nmea", the RMC sentence export.
	 */
	RmcCheck()
	{
		super(".nmea","NMEA files (*.nmea)");
	}
}
