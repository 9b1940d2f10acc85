import java.text.DecimalFormat;

//number format of the report's percentages, e.g. "#00.00"
class KLT_Format extends DecimalFormat
{
	KLT_Format(String pattern)
	{
		super(pattern);
	}
}
