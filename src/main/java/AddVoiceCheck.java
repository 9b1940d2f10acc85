//voice files, in the chooser and in folder walks
class AddVoiceCheck extends ExtensionCheck
{
	AddVoiceCheck()
	{
		super(".wav","Wav files (*.wav)");
	}
}
