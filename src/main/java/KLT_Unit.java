/**
 * Shared static settings: the distance unit (default miles, read by OutConfig), a flag from 0 to 2
 * beside two three-entry tables, and a version string.
 */
class KLT_Unit
{
	static final int gongLi=1;
	static final int mile=2;
	static int juLi=mile;
	
	static final int isV=0;
	static final int uniteDFlag_xiao=0;static final int uniteDFlag_zhong=1;static final int uniteDFlag_da=2;static final int uniteDFlag_NumMax=3;
	static final double[] uniteDistance={0.01,0.02,0.025};
	static final int[] uniteTime={120000,180000,300000};
	static int uniteDFlag=uniteDFlag_zhong;
	
	
	static String versionStr="V1.9.5";
}
