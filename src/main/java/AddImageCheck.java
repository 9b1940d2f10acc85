//photos, in the chooser and in folder walks
class AddImageCheck extends ExtensionCheck
{
	AddImageCheck()
	{
		super(".jpg","Jpg files (*.jpg)");
	}
}
