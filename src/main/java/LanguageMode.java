/**
 * Fixes the language mode to English; Chinese is the other defined value.
 */
class LanguageMode
{
	static final int engMode=1;
	static final int chsMode=0;
	static final int languageMode=engMode;	
}
