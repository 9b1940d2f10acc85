/*
 * Builds the main window of a desktop track-log tool. Track files are loaded into a list, and the
 * chosen track is shown in a table beside a summary pane. Photos and voice files can be attached
 * to it, its rows can be searched, and it can be exported to files ending in .kml, .kmz, .gpx,
 * .nmea or .log. Settings come from a slot file in the system temp directory when the constructor
 * runs, and the window-closing handler writes them back. actionPerformed turns a click into a job
 * code in the volatile field action and starts a new Thread on this Runnable; run acts on that
 * code and resets it to 0, so action is both the job selector and the busy flag. read_array and
 * the list model dl hold every loaded track in the same order, and read_csv is the one currently
 * shown, which every export and add job works on.
 */
import com.pagosoft.plaf.PgsLookAndFeel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.TextField;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * One instance is its own listener for the buttons, the track list, the table and the table
 * viewport, and also its own Runnable. Background jobs are therefore started as new Thread(this)
 * and share all of its fields. The text listener and the enter, exit and click mouse methods have
 * empty bodies.
 */
class Windows extends JFrame implements ActionListener,TextListener,Runnable,MouseListener,ChangeListener
{
	/**
	 * Shared chooser for importing tracks, picking photo or voice files and choosing export
	 * targets. Each handler removes the filters it does not want and adds its own before showing
	 * the chooser, so the filters on screen depend on which handler ran last. The export handlers
	 * pick the job from the filter still selected when the dialog closes.
	 */
	JFileChooser chooser;
	/**
	 * Used only by the add-folder button. It accepts both files and directories, so whole folders
	 * of photos and voice files can be passed to the add job.
	 */
	JFileChooser filechooser;
	/**
	 * The filter objects live as long as the window because handlers add and remove the same
	 * instances and compare them with the chooser's current filter through equals.
	 */
	FileFilter  rcheck,acheck,wcheck,kmzcheck,gpxcheck,rmccheck,logcheck,voicecheck,jpgAddwavcheck;
	File chooser_file=null;
	File Directorie_file=null;
	/**
	 * The batch for the next background job. The load jobs and the add-folder job read it in run,
	 * and windowClosing saves the parent folder of its first entry as the next starting folder.
	 * Handlers fill it before they set action, so the worker finds the new batch.
	 */
	File[] chooser_array;
	JButton load,add,timeZone_Button,save,special,adjustment,button_set,set_ok,set_exit,manual,image_del,open_list,del_list,link_list
	,find,reportOut,add_Directorie;
	/**
	 * Track currently shown in the table. It is null before the first load and again after the
	 * list is emptied, which is why the add, export, search and report paths test it first.
	 */
	Read_csv read_csv;
	Write_kml write_kml;
	Write_kmz write_kmz;
	JPanel panel3,panel3S,panel3SC,panel_setC,panel_setC2,panel_setS,panel_find,panel_addCSV;
	String[] s;
	/**
	 * Set to 1 while an export started from the special button is pending; run then writes only
	 * check, voice and photo points and sets it back to 0 after configuring the writer.
	 */
	int isSpecial=0;
	JScrollPane scroll,scroll_up;
	JCheckBox tcheck,ccheck,vcheck,pcheck,scheck;
	JTable mytable;
	JProgressBar jpb,loadJPB;
	JDialog popSet,popFind;
	JSplitPane splitframe,leftframe;
	JList list;
	JTextArea list_inf;
	DefaultListModel dl;
	/**
	 * Read_csv objects in the same order as the names in dl, so a JList index also indexes this
	 * vector. addList and the delete handler change both while holding dl's lock.
	 */
	Vector read_array;
	/**
	 * Job code for run: 0 idle, 1 load tracks, 3 KML, 4 KMZ, 5 add photos and voice from a batch
	 * of files or folders, 6 add from files picked in chooser, 7 .nmea, 8 GPX, 9 log. It is
	 * volatile because the worker thread resets it to 0 while handlers on the Swing thread test it
	 * to refuse a second job.
	 */
	volatile int action=0;
	JPopupMenu pop;
	JMenuItem del;
	/**
	 * Track colour picker shown in the options dialog. The config file stores its selected index,
	 * and its RGB value is turned into setcolor.
	 */
	ColorItem colorchooser;
	int colorIndex=0;
	//上半部分参数
	JCheckBox iscut_set,iscut_time,isspeedcheck;
	TextField cut_set,cut_time,speedcheck,ptime,
  	pathname,pathwidth,find_index,find_date,find_time,find_wei,find_jing;
	JButton index_ok,dt_ok,ll_ok,find_exit;
	JTextArea pathdescribe;
	JLabel ct_hint;
	//参数
	int highSpeedMode=0;
	int heightOutMode=0;	//是否输出3维,0为否,1为是
	String cs="20";	//按距离间隔输出(米)
	String ct="0";//按时间间隔输出(秒)
	String sc="120";//临界超速速度
	String pt="5";//匹配图片的时间值
	String pathw="2.0";//轨迹线宽度
	String pathn="";//轨迹名
	String pathd="";//轨迹描述
	String cs_default="20";//按距离间隔输出(米)
	/**
	 * "0" is written into whichever interval field is inactive, so after the cut-mode sync only
	 * one of distance and time holds a nonzero interval.
	 */
	String cs_default2="0";//按距离间隔输出(米)
	String ct_default="5";//按时间间隔输出(秒)
	String ct_default2="0";//按时间间隔输出(秒)
	String sc_default="120";//临界超速速度
	String pt_default="5";//匹配图片的时间值
	String pathw_default="2.0";//轨迹线宽度
	/**
	 * Track colour handed to the writers, with the red and blue bytes of colorchooser.getRGB()
	 * swapped. The starting value 0xff00ff00 is green either way.
	 */
	int setcolor=0xff00ff00;
	int color_buf=ColorItem.colorInt[0];
	String cs_buf=cs;
	String ct_buf=ct;
	String sc_buf=sc;
	String pt_buf=pt;
	String pw_buf=pathw;
	/**
	 * Name of the slot file under java.io.tmpdir that the constructor reads and windowClosing
	 * rewrites.
	 */
	String out_name="GEINIT.cog";
	ButtonGroup speedmode_chooser;
	JRadioButton carSpeed_mode,planeSpeed_mode;
	ButtonGroup heightOutMode_chooser;
	JRadioButton heightOutMode_true,heightOutMode_false;
	ButtonGroup imageOutMode_chooser;
	JRadioButton imageOutMode_640,imageOutMode_320;
	ButtonGroup juLiUnite_chooser;
	JRadioButton juLi_GongLi,juLi_mile;
	
	ButtonGroup linkOut_chooser;
	JRadioButton LinkOut_ok,LinkOut_no;
	ButtonGroup gpsPhoto_chooser;
	JRadioButton gpsPhoto_ok,gpsPhoto_no;
	ButtonGroup photoToKmz_chooser;
	JRadioButton photoToKmz_ok,photoToKmz_no;
	ButtonGroup isOutHMax_chooser;
	JRadioButton isOutHMax_ok,isOutHMax_no;
	ButtonGroup isOutSMax_chooser;
	JRadioButton isOutSMax_ok,isOutSMax_no;
	ButtonGroup isOutTimeLine_chooser;
	JRadioButton isOutTimeLine_ok,isOutTimeLine_no;
	ButtonGroup PPointRange_chooser;
	JRadioButton PPointRange_0,PPointRange_1,PPointRange_2;
	
	
	//上次对话框路径
	String filePathDefault="";
	String DirectoriePathDefault="";
	//时区选择
	String[] timeZoneItems;
	String[] timeZoneItemsMinutes;
	JComboBox timeZonechoose,timeZonechoose2;
	JDialog popTimeZoneSet;
	JButton timeZone_setOk;
	/**
	 * Index into timeZoneItems, -1 until set. The constructor replaces any value outside 0 to 23
	 * with one derived from the system offset. It is handed to Read_csv at load time, so a change
	 * applies only to later imports.
	 */
	int timeZoneIndex = -1;
	/**
	 * Index into timeZoneItemsMinutes, 0 to 3, giving the extra quarter hours of the offset.
	 */
	int timeZoneIndexMin=0;
	//其他格式导出
	JDialog outFormSel;
	JButton kmzFormOut,gpxFormOut,rmcFormOut,logFormOut;
	
	//时间偏差
	ButtonGroup photoOfferTime_chooser;
	JRadioButton photoOfferTime_add,photoOfferTime_sub;
	JTextField timeOfferMin_text,timeOfferSec_text;
	int timeOfferFlag=1;//时间偏移修正方式
	int timeOfferMin=0;//时间偏移修正时间 min
	int timeOfferSec=0;//时间偏移修正时间 sec
	int addFlag=0;//已经添加图片标志
	
	//报告
	JFileChooser reportFileChooser;
	/**
	 * Number of load jobs still running. The shared loading bar is removed only when the last one
	 * finishes and the count falls to zero.
	 */
	volatile int loadCount=0;
	
	//输出配置
	JButton config_out;
	OutConfig diaConfig_out;
	
	//裁剪参数模式
	ButtonGroup cutOut_ButtonGroup;
	/**
	 * 0 when the distance interval field is the active one, 1 when the time interval field is;
	 * windowClosing stores it in slot 12.
	 */
	int cutOut_Mode=0;
	
	//导出KMZ图片大小
	int imageOutSize_Mode=1;
	
	//导出互联文件
	int isLinkOut=0;
	
	//是否添加GPSinfo到照片最终判断
	int isGpsPhoto=1;
	
	//照片打入KMZ
	int isPhotoToKmz=1;
	
	//是否打点到最大海拔点
	int isOutHMax=0;
	
	//是否打点到最大速度点
	int isOutSMax=1;
	
	//是否输出时间线
	int isOutTimeLine=0;
	
	//设置中切换
	CardLayout setCard;
	JPanel setCardPanel;
	JButton setBaseCard,setAdvancedCard;
	JLabel speedCheckJLabel;
	//Icon
	Icon mesIcon;
	AbstractButton[] skinButton;
	JLabel[] skinChar;
	/**
	 * skin_num is the slot count, and the bytes after it are slot indexes shared by skinChar,
	 * skinButton and loadIcon; indexes 0 to 21 cover the 22 slots.
	 */
	byte skin_num=22;
	byte skin_del=0;
	byte skin_link=1;
	byte skin_tcheck=2;
	byte skin_ccheck=3;
	byte skin_vcheck=4;
	byte skin_pcheck=5;
	byte skin_scheck=6;
	byte skin_car=7;
	byte skin_plane=8;
	byte skin_find=9;
	byte skin_adjustment=10;
	byte skin_load=11;
	byte skin_add=12;
	byte skin_time=13;
	byte skin_save=14;
	byte skin_out=15;
	byte skin_config=16;
	byte skin_report=17;
	byte skin_kmzOut=18;
	byte skin_rmcOut=19;
	byte skin_gpxOut=20;
	byte skin_logOut=21;
	
	/**
	 * Per slot, 1 when the enabled-state icon image was found and applied to the button, else 0.
	 * Only flagged slots look up their other state images.
	 */
	byte[] loadIcon;
	/**
	 * Fallback separator. The constructor swaps in the platform line separator, and PressedOne
	 * joins the summary lines with it.
	 */
	String newLine="\n";
	// 构造函数Windows
	Windows(String framename)
	{		
		//同步启动界面
		JWindow beginWindow=new JWindow();
		// The splash window is shown before the rest of the constructor runs and is hidden just
		// before the main frame appears, so it covers the whole setup.
		Dimension begDimension = beginWindow.getToolkit().getScreenSize();
		BegPanel img = new BegPanel(beginWindow);
		beginWindow.setBackground(new Color(255,255,255,0));
		beginWindow.getContentPane().setBackground(new Color(255,255,255,0));
		beginWindow.getContentPane().add(img);
		// Centres the 640 by 392 splash: on a 1920 by 1080 screen the corner lands at 1920/2-320 =
		// 640 and 1080/2-196 = 344.
		beginWindow.setBounds(begDimension.width/2-320,begDimension.height/2-196,640,392);
		beginWindow.validate();		
		beginWindow.setVisible(true);
		
		
		try{
			// The look and feel is installed before any component is built, so every component
			// created below uses it. If installing fails, the error is printed and the default
			// look stays. The English default locale is set here for the same reason.
			UIManager.setLookAndFeel(new PgsLookAndFeel());
			//显示语言
			Locale.setDefault(Locale.ENGLISH);
			JComponent.setDefaultLocale(Locale.ENGLISH);
		}
		catch (Exception ee){
			ee.printStackTrace(System.err);
		}
		//设置使用系统时区
		TimeZone.setDefault(null);
		
		//时区选择
		timeZoneItems=new String[]{"GMT-11","GMT-10","GMT-09","GMT-08","GMT-07","GMT-06","GMT-05","GMT-04",
		 "GMT-03","GMT-02","GMT-01","GMT+00","GMT+01","GMT+02","GMT+03","GMT+04","GMT+05","GMT+06",
		 "GMT+07","GMT+08","GMT+09","GMT+10","GMT+11","GMT+12"};
		timeZoneItemsMinutes=new String[]{":00",":15",":30",":45"};
		
		setTitle(framename);
		colorchooser=new ColorItem();
		//icon
		try{
			// When the resource is missing, mesIcon stays null, and each message box below then
			// uses the overload without an icon.
			URL imgURL=getClass().getClassLoader().getResource("icon/V-900icon");
			if(imgURL!=null){
				mesIcon=new ImageIcon(imgURL);
			}
			else{
				mesIcon=null;
			}
		}
		catch(Exception e){}
		// Built before the config is read because slot 22 sets its isTwo_B flag.
		diaConfig_out=new OutConfig(this,true);		
		try{
			newLine=System.getProperty("line.separator");//获得当前行末字符
		}
		catch(Exception e){	}
	
         //导入初始化参数
         String[] init_ge=new ConfigIn_GE(new File(System.getProperty("java.io.tmpdir"),out_name)).getResult();
	   // init_ge holds the slot strings from the config file. Each slot is parsed in its own try,
	   // so a missing or malformed slot leaves only that field at its default. The slot numbers
	   // must match those written in windowClosing.
	   try{
         	if(init_ge[0]!=null)
         	{highSpeedMode=Integer.parseInt(init_ge[0]);}
         	// Any value other than 0 or 1 falls back to car mode.
         	if(highSpeedMode!=0&&highSpeedMode!=1){highSpeedMode=0;}
         }
         catch(Exception e){}
         try{
         	// Slot 1 is kept only when it parses as a non-negative whole number; a decimal such as
         	// "2.5" throws and leaves the default.
         	if(init_ge[1]!=null&&Integer.parseInt(init_ge[1])>=0)
         	{ct=init_ge[1];}
         }
         catch(Exception read_wrong){System.out.println("wrong");}
         try{
         	if(init_ge[2]!=null&&Double.valueOf(init_ge[2])>=0)
         	{cs=init_ge[2];}
         }
         catch(Exception e){}
         try{
         	if(init_ge[3]!=null&&Integer.parseInt(init_ge[3])>=0)
         	{pt=init_ge[3];}
         }
         catch(Exception e){}
         try{
		// A null or non-numeric slot 4 makes parseInt throw, so sc keeps "120".
		int speedCTemp=Integer.parseInt(init_ge[4]);
         	if(init_ge[4]!=null&&speedCTemp>=0)
         	{sc=init_ge[4];}
         }
         catch(Exception e){}         
         try{
         	// The width must be strictly positive; "0" keeps "2.0".
         	if(init_ge[5]!=null&&Double.valueOf(init_ge[5])>0)
         	{pathw=init_ge[5];}
         }
         catch(Exception e){}
         try{
         	if(init_ge[6]!=null){
	         	// The stored index is applied to the picker, and setcolor is derived by swapping
	         	// red and blue. For example, 0xFF112233 keeps alpha FF and green 22, moves blue 33
	         	// up to the red position and red 11 down, giving 0xFF332211. The catch repeats the
	         	// same steps with index 0, so a bad index still yields a colour.
	         	colorIndex=Integer.parseInt(init_ge[6]);
			colorchooser.initColor(colorIndex);
			color_buf=colorchooser.getRGB();
			int colorbuf1=color_buf&0x000000ff;
			int colorbuf2=color_buf&0x00ff0000;
			int colorbuf3=color_buf&0xff00ff00;
			setcolor=colorbuf3|colorbuf1<<16|colorbuf2>>16;
		}
         }
         catch(Exception read_wrong){
		colorIndex=0;
		colorchooser.initColor(colorIndex);
		color_buf=colorchooser.getRGB();
		int colorbuf1=color_buf&0x000000ff;
		int colorbuf2=color_buf&0x00ff0000;
		int colorbuf3=color_buf&0xff00ff00;
		setcolor=colorbuf3|colorbuf1<<16|colorbuf2>>16;
         }
         try{
		if(init_ge[7]!=null)
		{filePathDefault=init_ge[7];}
	}	
	catch(Exception e){}
	
	try{
		if(init_ge[8]!=null)
		{timeZoneIndex=Integer.parseInt(init_ge[8]);}
	}
	catch(Exception e){}
	
	try{
		// The minutes index is kept in slot 20, apart from the hour index in slot 8.
		if(init_ge[20]!=null)
		{timeZoneIndexMin=Integer.parseInt(init_ge[20]);}
	}catch(Exception e){}
	
	try{
			if(init_ge[9]!=null)
		{DirectoriePathDefault=init_ge[9];}
	}
	catch(Exception e){}
	
	try{
         	if(init_ge[10]!=null)
         	{heightOutMode=Integer.parseInt(init_ge[10]);}
         	if(heightOutMode!=0&&heightOutMode!=1){heightOutMode=0;}
         }
         catch(Exception read_wrong){heightOutMode=0;}
         
	
	try{
		long photoOffer_readBuf=0; 
		// Slot 11 is one signed count of seconds. For -125 the flag becomes -1, the minutes 125/60
		// = 2 and the seconds 125%60 = 5.
		if(init_ge[11]!=null)
		{
			photoOffer_readBuf=Long.parseLong(init_ge[11]);
			if(photoOffer_readBuf<0){timeOfferFlag=-1;photoOffer_readBuf=0-photoOffer_readBuf;}
			else{timeOfferFlag=+1;}
			timeOfferMin=(int) (photoOffer_readBuf/60);
			timeOfferSec=(int) (photoOffer_readBuf%60);
		}	
	}
	catch(Exception e){}
	
	try{
         	if(init_ge[12]!=null)
         	{cutOut_Mode=Integer.parseInt(init_ge[12]);}
         	// Only 0 and 1 are valid; any other value or a parse failure selects the distance
         	// interval.
         	if(cutOut_Mode!=0&&cutOut_Mode!=1){cutOut_Mode=0;}
         }
         catch(Exception read_wrong){cutOut_Mode=0;}
         
         try{
         	if(init_ge[13]!=null)
         	{imageOutSize_Mode=Integer.parseInt(init_ge[13]);}
         	// Invalid values fall back to 1, the 320*240 size.
         	if(imageOutSize_Mode!=0&&imageOutSize_Mode!=1){imageOutSize_Mode=1;}
         }
         catch(Exception read_wrong){imageOutSize_Mode=1;}
         
         //单位
	 try{
         	if(init_ge[14]!=null)
         	{KLT_Unit.juLi=Integer.parseInt(init_ge[14]);}
         	// KLT_Unit.juLi is static and shared. Any value other than KLT_Unit.mile, including a
         	// parse failure, becomes KLT_Unit.gongLi.
         	if(KLT_Unit.juLi!=KLT_Unit.mile){KLT_Unit.juLi=KLT_Unit.gongLi;}
         }
         catch(Exception read_wrong){KLT_Unit.juLi=KLT_Unit.gongLi;}
         //是否连接并更新
         try{
         	if(init_ge[15]!=null)
         	{isLinkOut=Integer.parseInt(init_ge[15]);}
         	// Any nonzero value, and also a parse failure, turns link output on.
         	if(isLinkOut!=0){isLinkOut=1;}
         }
         catch(Exception read_wrong){isLinkOut=1;}
         //是否加GPS
         try{
         	if(init_ge[16]!=null)
         	{isGpsPhoto=Integer.parseInt(init_ge[16]);}
         	if(isGpsPhoto!=0){isGpsPhoto=1;}
         }
         catch(Exception read_wrong){isGpsPhoto=1;}
         //图片内嵌KMZ
         try{
         	if(init_ge[17]!=null)
         	{isPhotoToKmz=Integer.parseInt(init_ge[17]);}
         	// Only 1 turns embedding on; every other value and a parse failure turn it off, the
         	// reverse of the rule for the link and GPS flags above.
         	if(isPhotoToKmz!=1){isPhotoToKmz=0;}
         }
         catch(Exception read_wrong){isPhotoToKmz=0;}
         
          //isOutHMax
         try{
         	if(init_ge[18]!=null)
         	{isOutHMax=Integer.parseInt(init_ge[18]);}
         	if(isOutHMax!=1){isOutHMax=0;}
         }
         catch(Exception read_wrong){isOutHMax=0;}
         
         //isOutSMax
         try{
         	if(init_ge[19]!=null)
         	{isOutSMax=Integer.parseInt(init_ge[19]);}
         	if(isOutSMax!=1){isOutSMax=0;}
         }
         catch(Exception read_wrong){isOutSMax=0;}
         
         //isOutTimeLine
         try{
		// Slot 23 is read out of order. A failure here keeps 0.
		if(init_ge[23]!=null)
		{isOutTimeLine=Integer.parseInt(init_ge[23]);}
		if(isOutTimeLine!=1){isOutTimeLine=0;}
	 }
	 catch(Exception e){}
	 try{
		// Stored unchecked in the static field. The radio button sync below maps any value other
		// than the da and xiao constants to zhong.
		if(init_ge[21]!=null)
		{KLT_Unit.uniteDFlag=Integer.parseInt(init_ge[21]);}
	}catch(Exception e){}
	
	try{
		if(init_ge[22]!=null){
			// Only "1" enables the option. isTwo_B_Change is called after the flag is set so the
			// dialog reflects it.
			if(Integer.parseInt(init_ge[22])==1){
				diaConfig_out.isTwo_B=true;
			}
			else{
				diaConfig_out.isTwo_B=false;
			}
			diaConfig_out.isTwo_B_Change();
		}
	}catch(Exception e){}
	
	
	// Fallback from the system zone. getRawOffset is in milliseconds, so 28800000 / 3600000 = 8,
	// and 8+11 = 19 selects "GMT+08". Integer division drops half hours, so an offset of 5.5 hours
	// gives 5 and index 16; the minutes index is not derived.
	if(timeZoneIndex<0||timeZoneIndex>23){
		timeZoneIndex=TimeZone.getDefault().getRawOffset()/3600000+11;
	}
	// Keeps the minutes index inside the four-entry list.
	if(timeZoneIndexMin<0||timeZoneIndexMin>timeZoneItemsMinutes.length-1){
		timeZoneIndexMin=0;
	}
         
	cs_buf=cs;
	ct_buf=ct;
	sc_buf=sc;
	pt_buf=pt;
	pw_buf=pathw;
		
	// Must run before the layout code, which adds skinChar labels under the buttons.
	initSkinChar();
	
	//report输出路径
	reportFileChooser=new JFileChooser();
	// Directory mode is the default; the report handler switches to file mode when only one track
	// is selected.
	reportFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	speedmode_chooser=new ButtonGroup();		
	carSpeed_mode=new JRadioButton("Car mode");
	carSpeed_mode.setToolTipText("Suitable for car track log or walking log");
	planeSpeed_mode=new JRadioButton("Fly mode");
	planeSpeed_mode.setToolTipText("Suitable for aircraft log");
	speedmode_chooser.add(carSpeed_mode);
	speedmode_chooser.add(planeSpeed_mode);
	// Each radio pair is set from its loaded field, so the options dialog opens showing the stored
	// values.
	if(highSpeedMode==0){carSpeed_mode.setSelected(true);}
	else{planeSpeed_mode.setSelected(true);}
	heightOutMode_chooser=new ButtonGroup();
	heightOutMode_true=new JRadioButton("3D");
	heightOutMode_false=new JRadioButton("2D");
	heightOutMode_chooser.add(heightOutMode_true);
	heightOutMode_chooser.add(heightOutMode_false);
	if(heightOutMode==1){heightOutMode_true.setSelected(true);}
	else{heightOutMode_false.setSelected(true);}
	imageOutMode_chooser=new ButtonGroup();
	imageOutMode_640=new JRadioButton("640*480");
	imageOutMode_320=new JRadioButton("320*240");
	imageOutMode_chooser.add(imageOutMode_320);
	imageOutMode_chooser.add(imageOutMode_640);
	if(imageOutSize_Mode==1){imageOutMode_320.setSelected(true);}
	else{imageOutMode_640.setSelected(true);}
	juLiUnite_chooser=new ButtonGroup();
	juLi_GongLi=new JRadioButton("Metric");
	juLi_mile=new JRadioButton("Imperial");
	juLiUnite_chooser.add(juLi_GongLi);
	juLiUnite_chooser.add(juLi_mile);
	if(KLT_Unit.juLi==KLT_Unit.gongLi){juLi_GongLi.setSelected(true);}
	else{juLi_mile.setSelected(true);}
	linkOut_chooser=new ButtonGroup();
	LinkOut_ok=new JRadioButton("Yes");
	LinkOut_no=new JRadioButton("No");
	linkOut_chooser.add(LinkOut_ok);
	linkOut_chooser.add(LinkOut_no);
	if(isLinkOut==1){LinkOut_ok.setSelected(true);}
	else{LinkOut_no.setSelected(true);}
	gpsPhoto_chooser=new ButtonGroup();
	gpsPhoto_ok=new JRadioButton("Yes");
	gpsPhoto_no=new JRadioButton("No");
	gpsPhoto_chooser.add(gpsPhoto_ok);
	gpsPhoto_chooser.add(gpsPhoto_no);
	if(isGpsPhoto==1){gpsPhoto_ok.setSelected(true);}
	else{gpsPhoto_no.setSelected(true);}
	photoToKmz_chooser=new ButtonGroup();
	photoToKmz_ok=new JRadioButton("Yes");
	photoToKmz_no=new JRadioButton("No");
	photoToKmz_chooser.add(photoToKmz_ok);
	photoToKmz_chooser.add(photoToKmz_no);
	if(isPhotoToKmz==1){photoToKmz_ok.setSelected(true);}
	else{photoToKmz_no.setSelected(true);}
	isOutHMax_chooser=new ButtonGroup();
	isOutHMax_ok=new JRadioButton("Yes");
	isOutHMax_no=new JRadioButton("No");
	isOutHMax_chooser.add(isOutHMax_ok);
	isOutHMax_chooser.add(isOutHMax_no);
	if(isOutHMax==1){isOutHMax_ok.setSelected(true);}
	else{isOutHMax_no.setSelected(true);}
	isOutSMax_chooser=new ButtonGroup();
	isOutSMax_ok=new JRadioButton("Yes");
	isOutSMax_no=new JRadioButton("No");
	isOutSMax_chooser.add(isOutSMax_ok);
	isOutSMax_chooser.add(isOutSMax_no);
	if(isOutSMax==1){isOutSMax_ok.setSelected(true);}
	else{isOutSMax_no.setSelected(true);}
	isOutTimeLine_chooser=new ButtonGroup();
	isOutTimeLine_ok=new JRadioButton("Yes");
	isOutTimeLine_no=new JRadioButton("No");
	isOutTimeLine_chooser.add(isOutTimeLine_ok);
	isOutTimeLine_chooser.add(isOutTimeLine_no);
	if(isOutTimeLine==1){isOutTimeLine_ok.setSelected(true);}
	else{isOutTimeLine_no.setSelected(true);}
	PPointRange_chooser=new ButtonGroup();
	PPointRange_0=new JRadioButton("Small");
	PPointRange_1=new JRadioButton("Medium");
	PPointRange_2=new JRadioButton("Wild");
	
	PPointRange_chooser.add(PPointRange_2);
	PPointRange_chooser.add(PPointRange_1);
	PPointRange_chooser.add(PPointRange_0);
	
	// The three range buttons map to KLT_Unit.uniteDFlag. An unknown stored value is rewritten to
	// the middle setting here, so the flag is valid from startup on.
	if(KLT_Unit.uniteDFlag==KLT_Unit.uniteDFlag_da){PPointRange_2.setSelected(true);}
	else if(KLT_Unit.uniteDFlag==KLT_Unit.uniteDFlag_xiao){PPointRange_0.setSelected(true);}
	else{KLT_Unit.uniteDFlag=KLT_Unit.uniteDFlag_zhong;PPointRange_1.setSelected(true);}
	
	photoOfferTime_chooser=new ButtonGroup();
	photoOfferTime_add=new JRadioButton("Speed up");
	photoOfferTime_sub=new JRadioButton("Slow down ");
	photoOfferTime_chooser.add(photoOfferTime_add);
	photoOfferTime_chooser.add(photoOfferTime_sub);
	if(timeOfferFlag==1){photoOfferTime_add.setSelected(true);}
	else{photoOfferTime_sub.setSelected(true);}
	
	timeOfferMin_text=new JTextField(4);
	timeOfferMin_text.setDocument(new NumDocument(0,999));
	timeOfferSec_text=new JTextField(2);
	timeOfferSec_text.setDocument(new NumDocument(0,59));
		
	
	
	// Opens in the folder saved from the last session. The accept-all filter is removed so only
	// the filters that handlers add can be picked.
	chooser=new JFileChooser(filePathDefault);
	chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
	
	filechooser=new JFileChooser(DirectoriePathDefault);
	filechooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
	filechooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
	
	
	colorchooser.setColor(colorIndex);
		
	JPanel con=new JPanel();
	con.setLayout(new BorderLayout());
	getContentPane().add(con,BorderLayout.CENTER);
	
	jpb=new JProgressBar();
	loadJPB=new JProgressBar();
	panel_setC=new JPanel();
	panel_setC2=new JPanel();
	panel_setS=new JPanel();
	dl=new DefaultListModel();
	read_array=new Vector();
	list=new JList(dl);
	list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	// The same drop handler class is set on the content panel and the list here, and later on the
	// table and the summary pane, so files can be dropped on most of the window.
	con.setTransferHandler(new FileTransferHandler());
	list.setTransferHandler(new FileTransferHandler());
	
	// Context menu for the list with one delete item; mouseReleased shows it at the click point.
	pop=new JPopupMenu();
	pop.setVisible(false);
	pop.setInvoker(list);
	del=new JMenuItem("删除");
	pop.add(del);
	reportOut=new JButton("生成报告");
	reportOut.setFont(new Font(null,Font.PLAIN,10));
	reportOut.setToolTipText("Report");
	
	del_list=new JButton("Delete");
	del_list.setFont(new Font(null,Font.PLAIN,10));
	del_list.setToolTipText("Delete track files");
	link_list=new JButton("Link");
	link_list.setFont(new Font(null,Font.PLAIN,10));
	link_list.setToolTipText("Link selected track files");
	
	open_list=new JButton("Admit");//准许
	open_list.setFont(new Font(null,Font.PLAIN,10));
	open_list.setToolTipText("将列表中选中的第一个文件导入操作区");
	tcheck=new JCheckBox("Trackpoint",true);
	tcheck.setToolTipText("Way point");
	ccheck=new JCheckBox("Checkpoint",true);
	ccheck.setToolTipText("Check point");
	vcheck=new JCheckBox("Voicepoint",true);
	vcheck.setToolTipText("Voice point");
	pcheck=new JCheckBox("Photopoint",true);
	pcheck.setToolTipText("Photo point");
	scheck=new JCheckBox("Speedpoint",true);
	scheck.setToolTipText("Over-speed point");
	panel_addCSV=new JPanel();
	
	
	
	scroll_up=new JScrollPane(list);
	list_inf=new JTextArea(10,10);
	list_inf.setEditable(false);
	list_inf.setBackground(Color.LIGHT_GRAY);
	// Left side of the window. The top holds the track list, a panel where the loading bar is
	// added during loads, the delete, link and report buttons, and the five point-type checkboxes.
	// The bottom holds the read-only summary text.
	leftframe=new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				    new JPanel(){{setLayout(new BorderLayout());add(new JPanel(){{setLayout(new BorderLayout());add(scroll_up,BorderLayout.CENTER);add(panel_addCSV,BorderLayout.SOUTH);}},BorderLayout.CENTER);
				    add(new JPanel(){{setLayout(new GridLayout(2,1));
				    add(new JPanel(){{del_list.setMinimumSize(new Dimension(90,0));link_list.setMinimumSize(new Dimension(90,0));
				    reportOut.setMinimumSize(new Dimension(90,0));
				    	// GridLayout with a nonzero row count works out its own column count, so
				    	// the three buttons share one row although two columns are given.
				    	setLayout(new GridLayout(1,2));add(del_list);
				    	add(link_list);add(reportOut);
				    }});
				    add(new JPanel(){{setLayout(new GridLayout(1,5));add(tcheck);add(ccheck);add(vcheck);add(pcheck);add(scheck);
				    }});
				    }},BorderLayout.SOUTH);
				    }},
				    new JScrollPane(list_inf));
    	leftframe.setDividerLocation(300);
    	leftframe.setDividerSize(5);
    	 
    	// Column headers for the empty placeholder table. The delete handler builds the same 16
    	// names when the list becomes empty.
    	s=new String[16];
	s[0]="INDEX";
	s[1]="TAG";
	s[2]="DATE";
	s[3]="TIME";
	s[4]="LATITUDE N/S";
	s[5]="LONGITUDE E/W";
	s[6]="ALTITUDE";
	s[7]="SPEED";
	s[8]="HEADING";
	s[9]="FIX MODE";
	s[10]="VALID";
	s[11]="PDOP";
	s[12]="HDOP";
	s[13]="VDOP";
	s[14]="VOX";
	s[15]="IMAGE";
    	
    	// A blank 50 by 16 table is shown until PressedOne installs a model built from the track's
    	// rows.
    	mytable=new JTable(new String[50][16],s);
    	
    	mytable.setRowHeight(30);
    	mytable.getTableHeader().setReorderingAllowed(false);
    	mytable.setRowSelectionAllowed(true);
    	mytable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    	mytable.setRowHeight(30);
    	mytable.getTableHeader().setReorderingAllowed(false);
    	mytable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);//控制列表选择一行或多行或者一列或者一个单元格的方法	
    	scroll=new JScrollPane(mytable);
    	// With automatic resize off, the columns keep their own widths, so a horizontal scroll bar
    	// is needed for wide tracks.
    	scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    	adjustment=new JButton("Adjust table");//调整表格
    	adjustment.setFont(new Font(null,Font.PLAIN,10));
		adjustment.setToolTipText("Adjust table");
    	find=new JButton("Search");//查找
    	find.setFont(new Font(null,Font.PLAIN,10));
    	find.setToolTipText("Search data");
    	// Right side of the window: the table sits above a row with the car and fly mode buttons
    	// and the search and adjust buttons, and under them are the skinChar labels for the same
    	// four slots.
    	splitframe=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,leftframe,
    		new JPanel(){{setLayout(new BorderLayout());add(scroll,BorderLayout.CENTER);
			add(new JPanel(){{setLayout(new BorderLayout());add(new JPanel(){{setLayout(new GridLayout(1,4));add(carSpeed_mode);add(planeSpeed_mode);add(find);add(adjustment);
			}},BorderLayout.CENTER);add(new JPanel(){{setLayout(new GridLayout(1,4));add(skinChar[skin_car]);add(skinChar[skin_plane]);add(skinChar[skin_find]);add(skinChar[skin_adjustment]);}},BorderLayout.SOUTH);
			}},BorderLayout.SOUTH);
    	}});
    	splitframe.setDividerSize(5);
    	
        panel3=new JPanel();
       	panel3S=new JPanel();
    	panel3SC=new JPanel();
    	button_set=new JButton("Options");
    	button_set.setToolTipText("Software options");
    	set_ok=new JButton("OK");
    	set_exit=new JButton("EXIT");
    	load=new JButton("Import ");
    	load.setToolTipText("Import track files");
    	add=new JButton("Add Photo & Voice");
    	add.setToolTipText("Add Photo & Voice to currently track");
    	timeZone_Button=new JButton("TimeZone");
    	timeZone_Button.setToolTipText("Setting your time zone");
    	save=new JButton("Export");
    	save.setToolTipText("Export track files");
    	special=new JButton("SPECIAL");
    	special.setToolTipText("输出特殊点");
    	manual=new JButton("Manually add Photo");
    	manual.setToolTipText("手动添加图片文件");
    	image_del=new JButton("Delete image");
    	image_del.setToolTipText("删除已链接的图片文件");
    	add_Directorie=new JButton("Add Photo & Voice");
    	add_Directorie.setToolTipText("Add Photo & Voice to current track");
    	config_out=new JButton("Device Settings");
    	config_out.setToolTipText("Configuring your device");
    	
    	
    	// Track-dependent buttons stay disabled until PressedOne or open_list makes a track
    	// current.
    	add.setEnabled(false);
    	add_Directorie.setEnabled(false);
    	save.setEnabled(false);
    	special.setEnabled(false);
    	manual.setEnabled(false);
    	image_del.setEnabled(false);
    	
  	rcheck=new ReadCheck();
  	acheck=new AddImageCheck();
  	wcheck=new WriteCheck();  	
  	kmzcheck=new KMZCheck();
  	  gpxcheck=new GpxCheck();
  	rmccheck=new RmcCheck();
  	 logcheck=new LogCheck();
  	 voicecheck=new AddVoiceCheck();
  	 jpgAddwavcheck=new addCheck_JpgAddWav();
    	con.add(panel3,BorderLayout.CENTER);//North is space
    	con.add(new JPanel(),BorderLayout.NORTH);
    	panel3.setLayout(new BorderLayout());

    	panel3.add(splitframe,BorderLayout.CENTER);
    	panel3.add(panel3S,BorderLayout.SOUTH);
    	
    	
    	panel3S.setLayout(new BorderLayout());
    	
    	panel3SC.setLayout(new BorderLayout());
    	panel3SC.add(new JPanel(){{setLayout(new GridLayout(1,6));
    	add(load);
    	add(add_Directorie);//添加目录
    	add(save);//保存
    	add(timeZone_Button);//时区调整
    	 add(config_out);
    	add(button_set);
    	}},BorderLayout.CENTER);
    	panel3SC.add(new JPanel(){{setLayout(new GridLayout(1,6));
    	add(skinChar[skin_load]);
    	add(skinChar[skin_add]);
    	add(skinChar[skin_save]);
    	add(skinChar[skin_time]);
    	add(skinChar[skin_out]);
    	add(skinChar[skin_config]);
    	}},BorderLayout.SOUTH);
    	panel3S.add(panel3SC,BorderLayout.CENTER);
    	panel3S.add(jpb,BorderLayout.SOUTH);
  	
  	
  	// Putting both checkboxes in one ButtonGroup makes them act like radio buttons: selecting one
  	// clears the other.
  	cutOut_ButtonGroup=new ButtonGroup();
  	iscut_set=new JCheckBox("",true);
  	iscut_time=new JCheckBox("",true);
  	cutOut_ButtonGroup.add(iscut_set);
  	cutOut_ButtonGroup.add(iscut_time);
  	isspeedcheck=new JCheckBox("",true);
  	// AWT text fields filled with the loaded values; set_ok reads them back and validates them.
  	cut_set=new TextField(cs,9);
  	cut_time=new TextField(ct,9);
  	ct_hint=new JLabel("Export every Second(s) :");
  	speedcheck=new TextField(sc,9);
  	ptime=new TextField(pt,9);
  	pathname=new TextField(pathn,9);
  	pathwidth=new TextField(pathw,9);
  	pathdescribe=new JTextArea(5,15);
  	
  	
  	timeZonechoose=new JComboBox(timeZoneItems);
  	timeZonechoose.setEnabled(true);
  	timeZonechoose.setEditable(false);
  	timeZonechoose2=new JComboBox(timeZoneItemsMinutes);
  	timeZonechoose2.setEnabled(true);
  	timeZonechoose2.setEditable(false);
  	timeZone_setOk=new JButton("OK");
  	// The time zone dialog places its controls at absolute positions in a null-layout panel, so
  	// its size is set when the button opens it.
  	popTimeZoneSet=new JDialog(this,"Time Zone");
  	JPanel timeSetPanel=new JPanel();
  	timeSetPanel.setLayout(null);
  	timeSetPanel.add(new JLabel("Time zone") {{setBounds(10,0,100,50);}});
  	timeZonechoose.setBounds(110,10,100,30);
  	timeSetPanel.add(timeZonechoose);
  	timeZonechoose2.setBounds(230,10,70,30);
  	timeSetPanel.add(timeZonechoose2);
  	
  	timeSetPanel.add(new JLabel("Camera time error calibration") {{setBounds(10,50,170,50);}});
  	timeSetPanel.add(photoOfferTime_add);
  	photoOfferTime_add.setBounds(180,50,80,50);
  	timeSetPanel.add(photoOfferTime_sub);
  	photoOfferTime_sub.setBounds(260,50,90,50);
  	timeSetPanel.add(timeOfferMin_text);
  	timeOfferMin_text.setBounds(160,110,40,30);
  	timeSetPanel.add(new JLabel("Minutes") {{setBounds(205,100,50,50);}});
  	timeSetPanel.add(timeOfferSec_text);
  	timeOfferSec_text.setBounds(255,110,30,30);
  	timeSetPanel.add(new JLabel("Seconds") {{setBounds(290,100,50,50);}});
  	
	
  	popTimeZoneSet.getContentPane().add(timeSetPanel, BorderLayout.CENTER);
  	popTimeZoneSet.getContentPane().add(timeZone_setOk, BorderLayout.SOUTH);

  	
  	// Syncs the two interval fields with cutOut_Mode. The inactive value itself is set to "0", so
  	// in mode 0 a loaded time interval of 5 becomes "0" and only the distance interval reaches the
  	// writers.
  	if(cutOut_Mode==0)
  	{
  		cut_set.setEditable(true);
  		cut_set.setText(cs);
  		cut_time.setEditable(false);
  		ct=ct_default2;
  		cut_time.setText(ct);
  		iscut_set.setSelected(true);
  		iscut_time.setSelected(false);
  	}
  	else
  	{
  		cut_set.setEditable(false);
  		cs=cs_default2;
  		cut_set.setText(cs);
  		cut_time.setEditable(true);
  		cut_time.setText(ct);
  		cutOut_Mode=1;
  		iscut_set.setSelected(false);
  		iscut_time.setSelected(true);
  	}
  	
  	popSet=new JDialog(this,"Options");
  	popSet.setSize(430,445);
  	setBaseCard=new JButton("轨迹输出");
  	setAdvancedCard=new JButton(" 高级 ");
  
  	GridBagLayout  gridBag = new GridBagLayout();     
   	GridBagConstraints  gridCon = new GridBagConstraints();  
   	
   	setCard = new CardLayout();
   	setCardPanel=new JPanel();
   	setCardPanel.setLayout(setCard);
   	JTabbedPane tabbedPane = new JTabbedPane();
   	tabbedPane.add("General",panel_setC);
   	tabbedPane.add("Advanced",panel_setC2);
   	popSet.getContentPane().add(tabbedPane, BorderLayout.CENTER);
   	
   	popSet.getContentPane().add(panel_setS,BorderLayout.SOUTH);
   	panel_setC.setLayout(gridBag);
   	
   	// General tab grid, starting at row 1. Each row puts a label spanning columns 0 and 1 and a
   	// field spanning columns 2 and 3, and gridy is advanced between rows.
   	gridCon.fill = GridBagConstraints.NONE;								//组件填充，不填充
      int popInsideWidth=2;
   	gridCon.weightx = 1;					//水平方向所占份额是1
   	gridCon.anchor=GridBagConstraints.WEST;
   	gridCon.gridy = 1;      				//折行（第2行），
   	
   	gridCon.gridx = 0;      				//确定组件的显示位置
   	gridCon.gridheight = 1;					//占据空间，default=1
   	gridCon.fill=GridBagConstraints.NONE;
   	gridCon.gridwidth=popInsideWidth;
   	gridCon.insets=new Insets(2,10,2,2);//上左下右
   	panel_setC.add(new JPanel(){{add(iscut_set);add(new JLabel("Export every Meter(s) :"));}},gridCon);					//显示该组件
   	
   	gridCon.fill=GridBagConstraints.BOTH;
   	gridCon.insets=new Insets(2,2,2,10);
   	gridCon.gridx+=popInsideWidth;
   	gridCon.gridwidth=popInsideWidth;
   	gridCon.gridheight = 1;
   	panel_setC.add(cut_set,gridCon);
   	
   	gridCon.anchor=GridBagConstraints.WEST;
   	gridCon.gridy++;
   	gridCon.gridx = 0;
   	gridCon.gridwidth=popInsideWidth;
   	gridCon.gridheight=1;
   	gridCon.fill=GridBagConstraints.NONE;
   	gridCon.insets=new Insets(2,10,2,2);
   	panel_setC.add(new JPanel(){{add(iscut_time);add(ct_hint);}},gridCon);
   	
   	gridCon.fill=GridBagConstraints.BOTH;
   	gridCon.insets=new Insets(2,2,2,10);
   	gridCon.gridx+=popInsideWidth;
   	gridCon.gridwidth=popInsideWidth;
   	gridCon.gridheight = 1;
   	panel_setC.add(cut_time,gridCon);
   	
   	
   	gridCon.anchor=GridBagConstraints.WEST;
   	gridCon.gridy++;
   	gridCon.gridx = 0;
   	gridCon.gridwidth=popInsideWidth;
   	gridCon.gridheight=1;
   	gridCon.fill=GridBagConstraints.NONE;
   	gridCon.insets=new Insets(2,10,2,2);
   	
   	panel_setC.add(new JLabel("  Auto matching of photo point(second):"),gridCon);
   	
   	
   	gridCon.fill=GridBagConstraints.BOTH;
   	gridCon.insets=new Insets(2,2,2,10);
   	gridCon.gridx+=popInsideWidth;
   	gridCon.gridwidth=popInsideWidth;
   	gridCon.gridheight = 1;
   	panel_setC.add(ptime,gridCon);
   	
   	
   	gridCon.anchor=GridBagConstraints.WEST;
   	gridCon.gridy++;
   	gridCon.gridx = 0;
   	gridCon.gridwidth=popInsideWidth;
   	gridCon.gridheight=1;
	gridCon.fill=GridBagConstraints.NONE;
   	gridCon.insets=new Insets(2,10,2,2);
   	speedCheckJLabel=new JLabel();
   	if(KLT_Unit.juLi==KLT_Unit.mile){
   		speedCheckJLabel.setText("Over-speed tag (mi/h) :");
   		panel_setC.add(new JPanel(){{add(isspeedcheck);add(speedCheckJLabel);}},gridCon);
   	}
   	else{
   		speedCheckJLabel.setText("Over-speed tag (km/h) :");
   		panel_setC.add(new JPanel(){{add(isspeedcheck);add(speedCheckJLabel);}},gridCon);
   	}
   	
   	gridCon.fill=GridBagConstraints.BOTH;
   	gridCon.insets=new Insets(2,2,2,10);
   	gridCon.gridx+=popInsideWidth;
   	gridCon.gridwidth=popInsideWidth;
   	gridCon.gridheight = 1;
   	panel_setC.add(speedcheck,gridCon);
 	   	
   	gridCon.anchor=GridBagConstraints.WEST;
   	gridCon.gridy++;
   	gridCon.gridx = 0;
   	gridCon.gridwidth=popInsideWidth;
   	gridCon.gridheight=1;
   	gridCon.fill=GridBagConstraints.NONE;
   	gridCon.insets=new Insets(2,10,2,2);
   	
   	panel_setC.add(new JLabel(" Name:"),gridCon);
   	
   	gridCon.fill=GridBagConstraints.BOTH;
   	gridCon.insets=new Insets(2,2,2,10);
   	gridCon.gridx+=popInsideWidth;
   	gridCon.gridwidth=popInsideWidth;
   	gridCon.gridheight = 1;
   	panel_setC.add(pathname,gridCon);
   	
   	gridCon.anchor=GridBagConstraints.WEST;
   	gridCon.gridy++;
   	gridCon.gridx = 0;
   	gridCon.gridwidth=popInsideWidth;
   	gridCon.gridheight=1;
   	gridCon.fill=GridBagConstraints.NONE;
   	gridCon.insets=new Insets(2,10,2,2);
   	panel_setC.add(new JLabel(" Track width(pixels):"),gridCon);
   	
   	gridCon.fill=GridBagConstraints.BOTH;
   	gridCon.insets=new Insets(2,2,2,10);
   	gridCon.gridx+=popInsideWidth;
   	gridCon.gridwidth=popInsideWidth;
   	gridCon.gridheight = 1;
   	panel_setC.add(pathwidth,gridCon);
   	
   	
   	gridCon.anchor=GridBagConstraints.WEST;
   	gridCon.gridy++;
   	gridCon.gridx = 0;
   	gridCon.gridwidth=popInsideWidth;
   	gridCon.gridheight=1;
   	gridCon.fill=GridBagConstraints.NONE;
   	gridCon.insets=new Insets(2,10,2,2);
   	panel_setC.add(new JLabel(" Track color:"),gridCon);
   	
   	gridCon.fill=GridBagConstraints.BOTH;
   	gridCon.insets=new Insets(2,2,2,10);
   	gridCon.gridx+=popInsideWidth;
   	gridCon.gridwidth=popInsideWidth;
   	gridCon.gridheight = 1;
   	panel_setC.add(colorchooser,gridCon);
   	
   	gridCon.anchor=GridBagConstraints.WEST;
   	gridCon.gridy++;
   	gridCon.gridx = 0;
   	gridCon.gridwidth=popInsideWidth/2;
   	gridCon.gridheight=1;
   	gridCon.fill=GridBagConstraints.NONE;
   	gridCon.insets=new Insets(2,10,2,2);
   	panel_setC.add(new JLabel(" Description:"),gridCon);
   	
   	// Empty one-cell labels in columns 0 to 3 give GridBagLayout four single columns to size. The
   	// row is then stepped back so the description area starts at column 1 beside its label,
   	// spanning 2+1 = 3 columns and 6 rows.
   	gridCon.gridy++;
   	gridCon.gridx=0;
   	gridCon.gridwidth=1;
   	panel_setC.add(new JLabel(""),gridCon);
   	gridCon.gridx=1;
   	panel_setC.add(new JLabel(""),gridCon);
   	gridCon.gridx=2;
   	panel_setC.add(new JLabel(""),gridCon);
   	gridCon.gridx=3;
   	panel_setC.add(new JLabel(""),gridCon);
   	
   	gridCon.gridy--;
   	gridCon.fill=GridBagConstraints.BOTH;
   	gridCon.insets=new Insets(2,2,2,10);
   	gridCon.gridx=1;
   	gridCon.gridwidth=popInsideWidth+popInsideWidth/2;
   	gridCon.gridheight = 6;
   	panel_setC.add(new JScrollPane(pathdescribe),gridCon);
   	
   	gridCon.gridy++;
   	gridCon.gridx=0;
   	gridCon.gridwidth=1;
   	panel_setC.add(new JLabel(""),gridCon);
   	gridCon.gridx=1;
   	panel_setC.add(new JLabel(""),gridCon);
   	gridCon.gridx=2;
   	panel_setC.add(new JLabel(""),gridCon);
   	gridCon.gridx=3;
   	panel_setC.add(new JLabel(""),gridCon);
   	
   	
   	// Advanced tab grid. Each label spans two columns and each radio button takes one, so the
   	// pairs sit in columns 2 and 3; the range row's label takes one column, so its three buttons
   	// fill columns 1 to 3.
   	GridBagLayout  gridBag2 = new GridBagLayout();     
   	GridBagConstraints  gridCon2 = new GridBagConstraints();  
   	panel_setC2.setLayout(gridBag2);   	
   	gridCon2.fill = GridBagConstraints.NONE;								//组件填充，不填充
    popInsideWidth=2;
    gridCon2.gridy=0;
   	gridCon.weightx = 1;
   	gridCon2.anchor=GridBagConstraints.WEST;
   	
   	gridCon2.gridx = 0;      				//确定组件的显示位置
   	gridCon2.gridwidth=popInsideWidth;
   	gridCon2.gridheight = 1;					//占据空间，default=1
   	
	gridCon2.fill=GridBagConstraints.NONE;
   	
   	gridCon2.insets=new Insets(2,10,2,2);//上左下右
   	panel_setC2.add(new JLabel(" Unit :"),gridCon2);
   	gridCon2.fill=GridBagConstraints.BOTH;
   	gridCon2.insets=new Insets(2,2,2,10);
   	gridCon2.gridx+=gridCon2.gridwidth;
   	gridCon2.gridwidth=popInsideWidth/2;
   	gridCon2.gridheight = 1;
   	panel_setC2.add(juLi_GongLi,gridCon2);
   	
   	gridCon2.fill=GridBagConstraints.BOTH;
   	gridCon2.insets=new Insets(2,2,2,10);
   	gridCon2.gridx+=gridCon2.gridwidth;
   	gridCon2.gridwidth=popInsideWidth/2;
   	gridCon2.gridheight = 1;
   	panel_setC2.add(juLi_mile,gridCon2);
   	
   	gridCon2.anchor=GridBagConstraints.WEST;
   	gridCon2.gridy++;
   	gridCon2.gridx = 0;
   	gridCon2.gridwidth=popInsideWidth;
   	gridCon2.gridheight=1;
   	gridCon2.fill=GridBagConstraints.NONE;
   	gridCon2.insets=new Insets(2,10,2,2);
   	panel_setC2.add(new JLabel(" Link and create a new track file :"),gridCon2);
   	
   	gridCon2.fill=GridBagConstraints.BOTH;
   	gridCon2.insets=new Insets(2,2,2,10);
   	gridCon2.gridx+=gridCon2.gridwidth;
   	gridCon2.gridwidth=popInsideWidth/2;
   	gridCon2.gridheight = 1;
   	panel_setC2.add(LinkOut_ok,gridCon2);
   	
   	gridCon2.fill=GridBagConstraints.BOTH;
   	gridCon2.insets=new Insets(2,2,2,10);
   	gridCon2.gridx+=gridCon2.gridwidth;
   	gridCon2.gridwidth=popInsideWidth/2;
   	gridCon2.gridheight = 1;
   	panel_setC2.add(LinkOut_no,gridCon2);
   	
   	gridCon2.anchor=GridBagConstraints.WEST;
   	gridCon2.gridy++;
   	gridCon2.gridx = 0;
   	gridCon2.gridwidth=popInsideWidth;
   	gridCon2.gridheight=1;
   	gridCon2.fill=GridBagConstraints.NONE;
   	gridCon2.insets=new Insets(2,10,2,2);
   	panel_setC2.add(new JLabel(" Add GPS info to photos and create new files:"),gridCon2);
   	
   	gridCon2.fill=GridBagConstraints.BOTH;
   	gridCon2.insets=new Insets(2,2,2,10);
   	gridCon2.gridx+=gridCon2.gridwidth;
   	gridCon2.gridwidth=popInsideWidth/2;
   	gridCon2.gridheight = 1;
   	panel_setC2.add(gpsPhoto_ok,gridCon2);
   	
   	gridCon2.fill=GridBagConstraints.BOTH;
   	gridCon2.insets=new Insets(2,2,2,10);
   	gridCon2.gridx+=gridCon2.gridwidth;
   	gridCon2.gridwidth=popInsideWidth/2;
   	gridCon2.gridheight = 1;
   	panel_setC2.add(gpsPhoto_no,gridCon2);
   	
   	gridCon2.anchor=GridBagConstraints.WEST;
   	gridCon2.gridy++;
   	gridCon2.gridx = 0;
   	gridCon2.gridwidth=popInsideWidth;
   	gridCon2.gridheight=1;
   	gridCon2.fill=GridBagConstraints.NONE;
   	gridCon2.insets=new Insets(2,10,2,2);
   	panel_setC2.add(new JLabel(" Built-in photos with KMZ files :"),gridCon2);
   	
   	gridCon2.fill=GridBagConstraints.BOTH;
   	gridCon2.insets=new Insets(2,2,2,10);
   	gridCon2.gridx+=gridCon2.gridwidth;
   	gridCon2.gridwidth=popInsideWidth/2;
   	gridCon2.gridheight = 1;
   	panel_setC2.add(photoToKmz_ok,gridCon2);
   	
   	gridCon2.fill=GridBagConstraints.BOTH;
   	gridCon2.insets=new Insets(2,2,2,10);
   	gridCon2.gridx+=gridCon2.gridwidth;
   	gridCon2.gridwidth=popInsideWidth/2;
   	gridCon2.gridheight = 1;
   	panel_setC2.add(photoToKmz_no,gridCon2);
   	
   	gridCon2.anchor=GridBagConstraints.WEST;
   	gridCon2.gridy++;
   	gridCon2.gridx = 0;
   	gridCon2.gridwidth=popInsideWidth;
   	gridCon2.gridheight=1;
   	gridCon2.fill=GridBagConstraints.NONE;
   	gridCon2.insets=new Insets(2,10,2,2);
   	panel_setC2.add(new JLabel(" Size of built-in photos :"),gridCon2);
   	
   	gridCon2.fill=GridBagConstraints.BOTH;
   	gridCon2.insets=new Insets(2,2,2,10);
   	gridCon2.gridx+=gridCon2.gridwidth;
   	gridCon2.gridwidth=popInsideWidth/2;
   	gridCon2.gridheight = 1;
   	panel_setC2.add(imageOutMode_320,gridCon2);
   	
   	gridCon2.fill=GridBagConstraints.BOTH;
   	gridCon2.insets=new Insets(2,2,2,10);
   	gridCon2.gridx+=gridCon2.gridwidth;
   	gridCon2.gridwidth=popInsideWidth/2;
   	gridCon2.gridheight = 1;
   	panel_setC2.add(imageOutMode_640,gridCon2);
   	
   	
   	gridCon2.anchor=GridBagConstraints.WEST;
   	gridCon2.gridy++;
   	gridCon2.gridx = 0;
   	gridCon2.gridwidth=popInsideWidth;
   	gridCon2.gridheight=1;
   	gridCon2.fill=GridBagConstraints.NONE;
   	gridCon2.insets=new Insets(2,10,2,2);
   	panel_setC2.add(new JLabel(" Tag the max altitude point :"),gridCon2);
   	
   	gridCon2.fill=GridBagConstraints.BOTH;
   	gridCon2.insets=new Insets(2,2,2,10);
   	gridCon2.gridx+=gridCon2.gridwidth;
   	gridCon2.gridwidth=popInsideWidth/2;
   	gridCon2.gridheight = 1;
   	panel_setC2.add(isOutHMax_ok,gridCon2);
   	
   	gridCon2.fill=GridBagConstraints.BOTH;
   	gridCon2.insets=new Insets(2,2,2,10);
   	gridCon2.gridx+=gridCon2.gridwidth;
   	gridCon2.gridwidth=popInsideWidth/2;
   	gridCon2.gridheight = 1;
   	panel_setC2.add(isOutHMax_no,gridCon2);
   	
   	gridCon2.anchor=GridBagConstraints.WEST;
   	gridCon2.gridy++;
   	gridCon2.gridx = 0;
   	gridCon2.gridwidth=popInsideWidth;
   	gridCon2.gridheight=1;
   	gridCon2.fill=GridBagConstraints.NONE;
   	gridCon2.insets=new Insets(2,10,2,2);
   	panel_setC2.add(new JLabel(" Tag the max speed point :"),gridCon2);
   	
   	gridCon2.fill=GridBagConstraints.BOTH;
   	gridCon2.insets=new Insets(2,2,2,10);
   	gridCon2.gridx+=gridCon2.gridwidth;
   	gridCon2.gridwidth=popInsideWidth/2;
   	gridCon2.gridheight = 1;
   	panel_setC2.add(isOutSMax_ok,gridCon2);
   	
   	gridCon2.fill=GridBagConstraints.BOTH;
   	gridCon2.insets=new Insets(2,2,2,10);
   	gridCon2.gridx+=gridCon2.gridwidth;
   	gridCon2.gridwidth=popInsideWidth/2;
   	gridCon2.gridheight = 1;
   	panel_setC2.add(isOutSMax_no,gridCon2);
   	
   	gridCon2.anchor=GridBagConstraints.WEST;
   	gridCon2.gridy++;
   	gridCon2.gridx = 0;
   	gridCon2.gridwidth=popInsideWidth;
   	gridCon2.gridheight=1;
   	gridCon2.fill=GridBagConstraints.NONE;
   	gridCon2.insets=new Insets(2,10,2,2);
   	panel_setC2.add(new JLabel(" 2D/3D Track :"),gridCon2);
   	
   	gridCon2.fill=GridBagConstraints.BOTH;
   	gridCon2.insets=new Insets(2,2,2,10);
   	gridCon2.gridx+=gridCon2.gridwidth;
   	gridCon2.gridwidth=popInsideWidth/2;
   	gridCon2.gridheight = 1;
   	panel_setC2.add(heightOutMode_true,gridCon2);
   	
   	gridCon2.fill=GridBagConstraints.BOTH;
   	gridCon2.insets=new Insets(2,2,2,10);
   	gridCon2.gridx+=gridCon2.gridwidth;
   	gridCon2.gridwidth=popInsideWidth/2;
   	gridCon2.gridheight = 1;
   	panel_setC2.add(heightOutMode_false,gridCon2);
   	
   	gridCon2.anchor=GridBagConstraints.WEST;
   	gridCon2.fill=GridBagConstraints.BOTH;
   	gridCon2.gridy++;
   	gridCon2.gridx = 0;
   	gridCon2.gridwidth=1;
   	gridCon2.gridheight=1;
   	gridCon2.insets=new Insets(2,10,2,2);
   	panel_setC2.add(new JLabel(" Range of parking point :            "),gridCon2);
   	
   	gridCon2.insets=new Insets(2,2,2,10);
   	gridCon2.gridx+=gridCon2.gridwidth;
   	gridCon2.gridwidth=popInsideWidth/2;
   	gridCon2.gridheight = 1;
   	panel_setC2.add(PPointRange_2,gridCon2);
   	
   	gridCon2.fill=GridBagConstraints.BOTH;
   	gridCon2.insets=new Insets(2,2,2,10);
   	gridCon2.gridx+=gridCon2.gridwidth;
   	gridCon2.gridwidth=popInsideWidth/2;
   	gridCon2.gridheight = 1;
   	panel_setC2.add(PPointRange_1,gridCon2);
   	
   	gridCon2.fill=GridBagConstraints.BOTH;
   	gridCon2.insets=new Insets(2,2,2,10);
   	gridCon2.gridx+=gridCon2.gridwidth;
   	gridCon2.gridwidth=popInsideWidth/2;
   	gridCon2.gridheight = 1;
   	panel_setC2.add(PPointRange_0,gridCon2);
   	
   	
   	gridCon2.anchor=GridBagConstraints.WEST;
   	gridCon2.gridy++;
   	gridCon2.gridx = 0;
   	gridCon2.gridwidth=popInsideWidth;
   	gridCon2.gridheight=1;
   	gridCon2.fill=GridBagConstraints.NONE;
   	gridCon2.insets=new Insets(2,10,2,2);
   	panel_setC2.add(new JLabel(" Viewing Timelines :      "),gridCon2);
   	
   	gridCon2.fill=GridBagConstraints.BOTH;
   	gridCon2.insets=new Insets(2,2,2,10);
   	gridCon2.gridx+=gridCon2.gridwidth;
   	gridCon2.gridwidth=popInsideWidth/2;
   	gridCon2.gridheight = 1;
   	panel_setC2.add(isOutTimeLine_ok,gridCon2);
   	
   	gridCon2.fill=GridBagConstraints.BOTH;
   	gridCon2.insets=new Insets(2,2,2,10);
   	gridCon2.gridx+=gridCon2.gridwidth;
   	gridCon2.gridwidth=popInsideWidth/2;
   	gridCon2.gridheight = 1;
   	panel_setC2.add(isOutTimeLine_no,gridCon2);
   	
   	
   	
   	// OK applies the dialog and EXIT discards it.
   	panel_setS.add(set_ok);
   	panel_setS.add(set_exit);
   	
   	
   	
   	
	// Non-modal search dialog with three rows, each with its own Search button: row number, date
	// and time, and latitude and longitude.
	popFind=new JDialog(this,"Search");
	panel_find=new JPanel();

	popFind.getContentPane().add(panel_find,BorderLayout.CENTER);
  	find_index=new TextField("",9);
   find_date=new TextField("",9);
   find_time=new TextField("",9);
   find_wei=new TextField("",9);
   find_jing=new TextField("",9);
   index_ok=new JButton("Search");
   dt_ok=new JButton("Search");
   ll_ok=new JButton("Search");
   find_exit=new JButton("EXIT");
   
   panel_find.add(new JPanel(){{setLayout(new GridLayout(3,5));
   add(new JLabel(" Index :"));
   add(new JPanel(){{add(find_index);}});
   add(new JLabel(""));
   add(new JLabel(""));
   add(new JPanel(){{add(index_ok);}});
   add(new JLabel(" Date :"));
   add(new JPanel(){{add(find_date);}});
   add(new JLabel(" Time :"){{setHorizontalAlignment(JLabel.CENTER);}});
   add(new JPanel(){{add(find_time);}});
   add(new JPanel(){{add(dt_ok);}});
   add(new JLabel(" Latitude :"));
   add(new JPanel(){{add(find_wei);}});
   add(new JLabel(" Longitude :"){{setHorizontalAlignment(JLabel.CENTER);}});
   add(new JPanel(){{add(find_jing);}});
   add(new JPanel(){{add(ll_ok);}});
   }});
   
   popFind.getContentPane().add(new JPanel(){{add(find_exit);}},BorderLayout.SOUTH);
   
   // Centres the 800 by 575 frame on the screen.
   setBounds(getToolkit().getScreenSize().width/2-400,
	  getToolkit().getScreenSize().height/2-300,800,575);
   setResizable(true);
   // On close, every setting is packed into the slot array in the same slot order the constructor
   // reads. The array is written to the temp-directory file and the JVM is ended.
   addWindowListener(new WindowAdapter(){
   	public void windowClosing(WindowEvent e){
   		// Reverses the split done at load: flag -1, 2 minutes and 5 seconds give -1*(2*60+5) =
   		// -125.
   		long photoOffer_buf=timeOfferFlag*(timeOfferMin*60+timeOfferSec);
   		if(Directorie_file!=null)
   		{DirectoriePathDefault=Directorie_file.toString();}
   		String[] outCon=new String[ConfigIn_GE.slot_num];
   		outCon[0]=String.valueOf(highSpeedMode);
   		outCon[1]=String.valueOf(ct);
   		outCon[2]=String.valueOf(cs);
   		outCon[3]=String.valueOf(pt);
   		outCon[4]=String.valueOf(sc);
   		outCon[5]=String.valueOf(pathw);
   		outCon[6]=String.valueOf(colorIndex);
   		
   		// The folder of the first file of the last batch becomes the next starting folder. When no
   		// batch was chosen, the argument-list ConfigOut_GE constructor is called for the same file
   		// before the full slot array is written below.
   		if(chooser_array!=null)
		{
			File outFile=chooser_array[0].getParentFile();
			if(outFile!=null){outCon[7]=String.valueOf(outFile);}
			else{outCon[7]=String.valueOf(filePathDefault);}
		}
		else
		{
			new ConfigOut_GE(new File(System.getProperty("java.io.tmpdir"),out_name),
			highSpeedMode,ct,cs,pt,sc,pathw,colorIndex,filePathDefault,timeZoneIndex,DirectoriePathDefault,heightOutMode
			,photoOffer_buf,cutOut_Mode,imageOutSize_Mode,timeZoneIndexMin);
		}
		outCon[8]=String.valueOf(timeZoneIndex);
		outCon[9]=String.valueOf(DirectoriePathDefault);
        outCon[10]=String.valueOf(heightOutMode);
        outCon[11]=String.valueOf(photoOffer_buf);
   		outCon[12]=String.valueOf(cutOut_Mode);
   		outCon[13]=String.valueOf(imageOutSize_Mode);
		outCon[14]=String.valueOf(KLT_Unit.juLi);
		outCon[15]=String.valueOf(isLinkOut);
		outCon[16]=String.valueOf(isGpsPhoto);
		outCon[17]=String.valueOf(isPhotoToKmz);
		outCon[18]=String.valueOf(isOutHMax);
		outCon[19]=String.valueOf(isOutSMax);
		outCon[20]=String.valueOf(timeZoneIndexMin);
		// The modulo keeps the stored range index within 0 to 2.
		outCon[21]=String.valueOf(KLT_Unit.uniteDFlag%KLT_Unit.uniteDFlag_NumMax);
	   	if(diaConfig_out.isTwo_B){outCon[22]="1";}
	           else{outCon[22]="0";}
	   	outCon[23]=String.valueOf(isOutTimeLine);
		new ConfigOut_GE(new File(System.getProperty("java.io.tmpdir"),out_name),outCon);

		// Exits the process, so running worker threads do not keep it alive after the window is
		// closed.
		System.exit(0);
		}
   	});
   // Modal, so the setVisible(true) call in the options handler blocks until OK or EXIT hides the
   // dialog.
   popSet.setModal(true);
   popSet.setResizable(false);
   popSet.setVisible(false);
   popFind.setModal(false);
   popFind.setResizable(false);
   popFind.setVisible(false);

   //导出格式选择窗口
   outFormSel=new JDialog(this,"Please select a file format");
   outFormSel.setSize(580,170);
   kmzFormOut=new JButton("kmz");
   rmcFormOut=new JButton("rmc");
   logFormOut=new JButton("log");
   gpxFormOut=new JButton("gpx");
   
   outFormSel.setLayout(null);
   outFormSel.getContentPane().add(kmzFormOut);
   outFormSel.getContentPane().add(gpxFormOut);
   outFormSel.getContentPane().add(rmcFormOut);
   outFormSel.getContentPane().add(logFormOut);
   
   kmzFormOut.setBounds(52,30,72,100);
   gpxFormOut.setBounds(176,30,72,100);
   rmcFormOut.setBounds(300,30,72,100);
   logFormOut.setBounds(430,30,72,100);
   
   outFormSel.setModal(false);
   outFormSel.setResizable(false);
   outFormSel.setVisible(false);  
   //动作监听
	list.addMouseListener(this);
	iscut_set.addActionListener(this);
	iscut_time.addActionListener(this);
	isspeedcheck.addActionListener(this);
	add_Directorie.addActionListener(this);
	  find_exit.addActionListener(this);
	  ll_ok.addActionListener(this);
	  dt_ok.addActionListener(this);
	  index_ok.addActionListener(this);
	find.addActionListener(this);
	del.addActionListener(this);
	open_list.addActionListener(this);
	del_list.addActionListener(this);
	link_list.addActionListener(this);
	image_del.addActionListener(this);
	adjustment.addActionListener(this);
	manual.addActionListener(this);
	button_set.addActionListener(this);
	set_ok.addActionListener(this);
	set_exit.addActionListener(this);
	timeZone_setOk.addActionListener(this);
	setBaseCard.addActionListener(this);
   	setAdvancedCard.addActionListener(this);
   	load.addActionListener(this);
   	add.addActionListener(this);
   	timeZone_Button.addActionListener(this);
   	config_out.addActionListener(this);
   	save.addActionListener(this);
   	kmzFormOut.addActionListener(this);
   	gpxFormOut.addActionListener(this);
   	rmcFormOut.addActionListener(this);
   	logFormOut.addActionListener(this);
   	special.addActionListener(this);
   	carSpeed_mode.addActionListener(this);
   	planeSpeed_mode.addActionListener(this);
   	heightOutMode_true.addActionListener(this);
   	heightOutMode_false.addActionListener(this);
   	imageOutMode_320.addActionListener(this);
   	imageOutMode_640.addActionListener(this);
   	reportOut.addActionListener(this);
   	mytable.addMouseListener(this);
   	scroll.getViewport().addChangeListener(this);
   	mytable.setTransferHandler(new FileTransferHandler());
 	list_inf.setTransferHandler(new FileTransferHandler());
	// Runs after every button exists, because initSkinButton stores references to them, the format
	// buttons included.
	initIcon();
   
   
   try{
   // The constructor sleeps two seconds, clears img.exit, sleeps one more second and then hides
   // the splash. All of this happens on the thread that calls the constructor.
   Thread.sleep(2000);
   }
   catch(Exception e){}
   img.exit=false;
   try{
   Thread.sleep(1000);
   }
   catch(Exception e){}
   beginWindow.setVisible(false);
   validate();
   setVisible(true);
   // Columns get equal widths only after the frame is visible, when the viewport has a real size.
   // An extent of 768 pixels over 16 columns gives 48 pixels each.
   int tablecount=mytable.getColumnCount();
	int tablecolumnwidth=scroll.getViewport().getExtentSize().width/tablecount;
	for (int i=0;i<tablecount;i++)
	{
	TableColumn mycolumn=mytable.getColumnModel().getColumn(i);
	mycolumn.setPreferredWidth(tablecolumnwidth);
	}
}
	/**
	 * Shares the visible width equally among the columns only when their total is narrower than
	 * the view, so columns widened past the view are left alone.
	 */
	public void stateChanged(ChangeEvent e){
		if(mytable.getColumnModel().getTotalColumnWidth()<scroll.getViewport().getExtentSize().width)
		{
			int tablecount=mytable.getColumnCount();
			int tablecolumnwidth=scroll.getViewport().getExtentSize().width/tablecount;
			for (int i=0;i<tablecount;i++)
			{
				TableColumn mycolumn=mytable.getColumnModel().getColumn(i);
				mycolumn.setPreferredWidth(tablecolumnwidth);
			}
		}
	}
	
	/**
	 * Locking on dl adds a name and its track together, so list indexes and read_array indexes
	 * stay in step when a load runs beside a delete.
	 */
	public void addList(Read_csv r,String s){
		synchronized(dl){
			read_array.addElement(r);
			dl.addElement(s);
		}
	}
	
	/**
	 * Runs on a worker thread and does the job named by action. Each branch sets action back to 0
	 * when done, which lets handlers start the next job.
	 */
	public void run()
	{
		if(action==1){	
				// Concurrent loads share one bar. It is added only when not already running, and
				// loadCount tracks how many loads are using it.
				if(!loadJPB.isIndeterminate()){panel_addCSV.add(loadJPB);loadJPB.setStringPainted(true);loadJPB.setIndeterminate(true);loadJPB.setString("Adding,please wait");leftframe.repaint();}
				loadCount++;
				
				try{
				File[] f=chooser_array;
				// Each file is read with the speed mode and time zone in effect now. A result
				// whose can field is not positive is dropped without a message.
				for(int i=0;i<f.length;i++){
				Read_csv rbuf=new Read_csv(f[i],highSpeedMode,timeZoneIndex,timeZoneIndexMin);
				if(rbuf.can>0){
					addList(rbuf,f[i].getName());
				}
				}
				// The last list entry is shown and selected after the load, which is the newest
				// file when any were added.
				read_array.trimToSize();
				int indexR=read_array.size()-1;
				PressedOne(indexR);
				list.setSelectedIndex(indexR);
				
				action=0;
				loadCount--;
				if(loadCount<=0){loadCount=0;panel_addCSV.remove(loadJPB);loadJPB.setIndeterminate(false);loadJPB.setStringPainted(false);loadJPB.setValue(loadJPB.getMaximum());panel_addCSV.repaint();}
				}
				catch(Exception loadErr){action=0;
					// A failed load does the same cleanup, so action returns to 0 and the bar is
					// removed when no other load is running.
					loadCount--;if(loadCount<=0){loadCount=0;panel_addCSV.remove(loadJPB);loadJPB.setIndeterminate(false);loadJPB.setStringPainted(false);loadJPB.setValue(loadJPB.getMaximum());panel_addCSV.repaint();}
					}
		}
        else if(action==3){
        try{
       	 jpb.setIndeterminate(true);
       	 // A name that wcheck rejects gets ".kml" appended, so "trip" is written as "trip.kml".
       	 // When the writer reports that it could not create the file, its createErr text is shown
       	 // instead.
       	 if(!wcheck.accept(chooser_file)){
       	 	 write_kml=new Write_kml(read_csv.s_head,read_csv.cnvTable,new File(chooser_file.toString()+".kml"),read_csv.index);
       	 }
       	 else{
	       	 write_kml=new Write_kml(read_csv.s_head,read_csv.cnvTable,chooser_file,read_csv.index);
                }
		if(write_kml.isCreate){
		// Special export keeps only check, voice and photo points. scheck is not set in this
		// branch, so it keeps whatever value the writer starts with.
		if(isSpecial==1){
		write_kml.tcheck=false;
		write_kml.vcheck=true;
		write_kml.ccheck=true;
		write_kml.pcheck=true;
		} else {
		write_kml.tcheck=tcheck.isSelected();
		write_kml.vcheck=vcheck.isSelected();
		write_kml.ccheck=ccheck.isSelected();
		write_kml.pcheck=pcheck.isSelected();
		write_kml.scheck=scheck.isSelected();
		}
		isSpecial=0;
		// Options are parsed here, so a non-numeric interval, speed or width skips the setters
		// after it in this block. The colour, height and over-speed setters below still run.
		try{
			write_kml.setCut(Double.valueOf(cs));
			write_kml.setCut_time(Integer.parseInt(ct));
			if(!isspeedcheck.isSelected())
			{write_kml.scheck=false;}else{write_kml.setSpeedcheck(Integer.parseInt(sc));}
			write_kml.setPath(Double.valueOf(pathw),pathn,pathd);
			
		}
		catch(Exception e){}
		write_kml.setColor(setcolor);
		write_kml.setHeightOut(heightOutMode);
		write_kml.setOverSpeedFlag(read_csv.getIsOverSpeedFlag());
		write_kml.MakeKML();
		
		jpb.setValue(jpb.getMaximum());
		jpb.setIndeterminate(false);
		}
		else{jpb.setIndeterminate(false);jpb.setValue(jpb.getMinimum());
			String mes2="MESSAGE";
			if(mesIcon!=null)
    			{JOptionPane.showMessageDialog(this,write_kml.createErr,mes2,JOptionPane.ERROR_MESSAGE,mesIcon);}else{JOptionPane.showMessageDialog(this,write_kml.createErr,mes2,JOptionPane.ERROR_MESSAGE);}
		}
		}catch(Exception e){}
		action=0;}
		else if(action==4){
		try{
		boolean imageFlag=false;
		// A value of 1 from the options means photos are embedded in the KMZ at the size chosen by
		// imageOutSize_Mode.
		if(isPhotoToKmz==1){imageFlag=true;}
		else{imageFlag=false;}
       	 jpb.setIndeterminate(true);
       	 if(!kmzcheck.accept(chooser_file)){
       	 	 write_kmz=new Write_kmz(read_csv.s_head,read_csv.cnvTable,new File(chooser_file.toString()+".kmz"),read_csv.index);
       	 }
       	 else{
	       	 write_kmz=new Write_kmz(read_csv.s_head,read_csv.cnvTable,chooser_file,read_csv.index);
                }
		if(write_kmz.isCreate){
		write_kmz.setImageOut(imageFlag,imageOutSize_Mode);
		if(isSpecial==1){
		write_kmz.tcheck=false;
		write_kmz.vcheck=true;
		write_kmz.ccheck=true;
		write_kmz.pcheck=true;
		} else {
		write_kmz.tcheck=tcheck.isSelected();
		write_kmz.vcheck=vcheck.isSelected();
		write_kmz.ccheck=ccheck.isSelected();
		write_kmz.pcheck=pcheck.isSelected();
		write_kmz.scheck=scheck.isSelected();
		}
		// Maximum altitude and speed are truncated to whole numbers before the writer gets them,
		// together with the two tag flags.
		write_kmz.setMax((int)read_csv.heightMax,(int)read_csv.speedMax,isOutHMax,isOutSMax);
		write_kmz.setTimeLineOut(isOutTimeLine);
		isSpecial=0;
		try{
			write_kmz.setCut(Double.valueOf(cs));
			write_kmz.setCut_time(Integer.parseInt(ct));
			
			if(!isspeedcheck.isSelected())
			{write_kmz.scheck=false;}
			else
			{
				try{
					int speedCTemp=Integer.parseInt(sc);
					// The threshold is stored in the unit shown to the user and is converted for
					// the writer when miles are in use: 75 mi/h * 1.609344 = 120.7, passed as 120.
					if(KLT_Unit.juLi==KLT_Unit.mile){
			 			//英里每小时转换为公里每小时
			 			speedCTemp=(int) (speedCTemp*1.609344);
			 			write_kmz.setSpeedcheck(speedCTemp);
			 		}
			 		else{
			 			write_kmz.setSpeedcheck(speedCTemp);
			 		}
				}
				catch(Exception e){
					write_kmz.setSpeedcheck(Integer.parseInt(sc));
				}
			}
			write_kmz.setPath(Double.valueOf(pathw),pathn,pathd);
			
		}
		catch(Exception e){}
		write_kmz.setColor(setcolor);
		write_kmz.setHeightOut(heightOutMode);
		write_kmz.setOverSpeedFlag(read_csv.getIsOverSpeedFlag());
		write_kmz.MakeKMZ();
		
		jpb.setValue(jpb.getMaximum());
		jpb.setIndeterminate(false);
		}
		else{jpb.setIndeterminate(false);jpb.setValue(jpb.getMinimum());
			if(mesIcon!=null)
    			{JOptionPane.showMessageDialog(this,write_kmz.createErr,"",JOptionPane.ERROR_MESSAGE,mesIcon);}else{JOptionPane.showMessageDialog(this,write_kmz.createErr,"",JOptionPane.ERROR_MESSAGE);}
		}
		}catch(Exception ee){action=0;}
		action=0;}
		if(action==7){
		try{
       	 jpb.setIndeterminate(true);
       	 if(!rmccheck.accept(chooser_file)){
       	 	 write_kmz=new Write_kmz(read_csv.s_head,read_csv.cnvTable,new File(chooser_file.toString()+".nmea"),read_csv.index,true);
       	 }
       	 else{
	       	 write_kmz=new Write_kmz(read_csv.s_head,read_csv.cnvTable,chooser_file,read_csv.index,true);
                }
		if(write_kmz.isCreate){
        	// The .nmea export clears isUTCTime_OutRmc. The log export below sets it to 1 and
        	// passes the track's time zone, then clears it after writing.
        	write_kmz.isUTCTime_OutRmc=0;
		write_kmz.outRmc(write_kmz.file);
		jpb.setValue(jpb.getMaximum());
		jpb.setIndeterminate(false);
		}
		else{jpb.setIndeterminate(false);jpb.setValue(jpb.getMinimum());
			if(mesIcon!=null)
    			{JOptionPane.showMessageDialog(this,write_kmz.createErr,"",JOptionPane.ERROR_MESSAGE,mesIcon);}else{JOptionPane.showMessageDialog(this,write_kmz.createErr,"",JOptionPane.ERROR_MESSAGE);}
		}
		}catch(Exception ee){action=0;}
		action=0;}else if(action==9){
		 try{
       	 jpb.setIndeterminate(true);
       	 if(!logcheck.accept(chooser_file)){
       	 	 write_kmz=new Write_kmz(read_csv.s_head,read_csv.cnvTable,new File(chooser_file.toString()+".log"),read_csv.index,true);
       	 }
       	 else{
	       	 write_kmz=new Write_kmz(read_csv.s_head,read_csv.cnvTable,chooser_file,read_csv.index,true);
                }
		if(write_kmz.isCreate){
        	 write_kmz.isUTCTime_OutRmc=1;
        	 write_kmz.OutRmcTimeZoneBuf=read_csv.timeZone;
		 write_kmz.outRmc(write_kmz.file);
		 write_kmz.isUTCTime_OutRmc=0;
		jpb.setValue(jpb.getMaximum());
		jpb.setIndeterminate(false);
		}
		else{jpb.setIndeterminate(false);jpb.setValue(jpb.getMinimum());
			if(mesIcon!=null)
    			{JOptionPane.showMessageDialog(this,write_kmz.createErr,"",JOptionPane.ERROR_MESSAGE,mesIcon);}else{JOptionPane.showMessageDialog(this,write_kmz.createErr,"",JOptionPane.ERROR_MESSAGE);}
		}
		}catch(Exception ee){action=0;}
		action=0;} else if(action==8){
		try{
       	 jpb.setIndeterminate(true);
       	 if(!gpxcheck.accept(chooser_file)){
       	 	 write_kmz=new Write_kmz(read_csv.s_head,read_csv.cnvTable,new File(chooser_file.toString()+".gpx"),read_csv.index,true);
       	 }
       	 else{
	       	 write_kmz=new Write_kmz(read_csv.s_head,read_csv.cnvTable,chooser_file,read_csv.index,true);
                }
		if(write_kmz.isCreate){
		// GPX output takes the track name and description from the options before writing.
		write_kmz.setPath(Double.valueOf(pathw),pathn,pathd);
        	 write_kmz.outGPX(write_kmz.file);
		jpb.setValue(jpb.getMaximum());
		jpb.setIndeterminate(false);
		}
		else{jpb.setIndeterminate(false);jpb.setValue(jpb.getMinimum());
			if(mesIcon!=null)
    			{JOptionPane.showMessageDialog(this,write_kmz.createErr,"",JOptionPane.ERROR_MESSAGE,mesIcon);}else{JOptionPane.showMessageDialog(this,write_kmz.createErr,"",JOptionPane.ERROR_MESSAGE);}
		}
		}catch(Exception ee){action=0;}
		action=0;}else if ((action==5)||(action==6)){
		// One-element arrays act as counters passed by reference to the progress dialog and the
		// add calls; exifNum[0] is read back for the result text.
		int photo_result=0,voice_result=0;
		int[] photoNum=new int[1],voiceNum=new int[1];
		int[] exifNum=new int[1];
		boolean gpsFlag=false;
		if(isGpsPhoto==1){gpsFlag=true;}
		else{gpsFlag=false;}
		photoNum[0]=0;
		voiceNum[0]=0;
		exifNum[0]=0;
		read_csv.setAddFlag(true);
		AddPhotoDialog ad=new AddPhotoDialog(this,photoNum,voiceNum,exifNum,gpsFlag);
		ad.start();
		// The camera offset from the time zone dialog is handed to the track before the add calls
		// run.
		read_csv.setPhotoOfferTime(timeOfferFlag,timeOfferMin,timeOfferSec);
		// Action 5 passes the batch from chooser_array with mode 2, for folders or dropped files.
		// Action 6 passes the chooser's own selection with mode 0.
		if(action==5){photo_result=read_csv.addImageDirectorie(chooser_array,mytable.getModel(),2,photoNum,exifNum,gpsFlag);voice_result=read_csv.addVoiceDirectorie(chooser_array,2,voiceNum);}
		else if(action==6){photo_result=read_csv.addImageDirectorie(chooser.getSelectedFiles(),mytable.getModel(),0,photoNum,exifNum,gpsFlag);voice_result=read_csv.addVoiceDirectorie(chooser.getSelectedFiles(),0,voiceNum);}
		
		addFlag=1;
		// Once adding returns, the dialog is hidden, made non-modal and shown again, and ad.exit
		// is set. join then waits for the dialog's thread before the result box appears.
		ad.dia.setVisible(false);
		ad.dia.setModal(false);
		ad.dia.setVisible(true);
		ad.exit=1;
		try{ad.join();}catch(Exception e){}
		String mes,title;
		if(gpsFlag){
			mes="Photo added："+photo_result+"\n"+"Voice added："+voice_result+"\n"+"GPS info added："+exifNum[0]+"\n";
		}
		else{
			mes="Photo added："+photo_result+"\n"+"Voice added："+voice_result+"\n";
		}
		title="Result";
		action=0;
		if(mesIcon==null){JOptionPane.showMessageDialog(null, mes);}
       		else{JOptionPane.showMessageDialog(null, mes, title, JOptionPane.INFORMATION_MESSAGE, mesIcon);}
		}
	}
	/**
	 * Shows the track at the given list index. It builds the summary text in metric or imperial
	 * units, makes the track read_csv, installs a table model from its rows and enables the track
	 * buttons. An index of -1, meaning no selection, does nothing.
	 */
	public void PressedOne(int index)
		{
		 if(index>-1)
		 {
		 	Read_csv inf_buf=(Read_csv)read_array.elementAt(index);
		 	String overSpeedInf=null;
		 	if(inf_buf.getIsOverSpeedFlag())
		 	{
		 		overSpeedInf="Spy track";
		 	}
		 	else
		 	{overSpeedInf="Normal track";}
		 	// Imperial figures are converted from the stored metric ones: 100 km/h * 0.62137 shows
		 	// 62.1 mi/h, and 1000 m * 3.28084 shows 3280 feet after truncation.
		 	if(KLT_Unit.juLi==KLT_Unit.gongLi)
		 	{
		 		String textShow_MaxSpeed="Max speed: "+new DecimalFormat("#0.0").format(inf_buf.speedMax)+"km/h\n";
				list_inf.setText("Name: "+inf_buf.file.getName()+newLine+"Qty of track point: "+
				inf_buf.cnvTable.length+newLine+
				"Time Album: "+KLT_Unit.versionStr+newLine+
				 "Qty of check point: "+inf_buf.cNum+newLine+
				  "Qty of voice point: "+inf_buf.vNum+newLine+
				   "Qty of photo point: "+inf_buf.pNum+newLine+
				    "Start: "+inf_buf.beginTime+newLine+
				     "End: "+inf_buf.endTime+newLine+
				      "Total time: "+inf_buf.cdate+" days "+inf_buf.chour+" hours "+inf_buf.cminute+
				      " minutes "+inf_buf.csecond+" seconds "+newLine+
				        "Distance: "+new DecimalFormat("#0.00").format(inf_buf.distance)+"km"+newLine+
				          "Average speed: "+new DecimalFormat("#0.0").format(inf_buf.speedAverage)+"km/h"+newLine+
				        textShow_MaxSpeed+
				        "Max altitude: "+(int)inf_buf.heightMax+"m"+newLine+
				        "Time zone: "+inf_buf.timeZone+newLine+
				        "Type: "+overSpeedInf);
		 	}
		 	else
		 	{
		 		//公里换算为英里,米换算为英尺
		 		String textShow_MaxSpeed="Max speed: "+new DecimalFormat("#0.0").format(inf_buf.speedMax*0.62137)+"mi/h\n";
		 		list_inf.setText("Name: "+inf_buf.file.getName()+newLine+"Qty of track point: "+
				inf_buf.cnvTable.length+newLine+
				"Time Album: "+KLT_Unit.versionStr+newLine+
				 "Qty of check point: "+inf_buf.cNum+newLine+
				  "Qty of voice point: "+inf_buf.vNum+newLine+
				   "Qty of photo point: "+inf_buf.pNum+newLine+
				    "Start: "+inf_buf.beginTime+newLine+
				     "End: "+inf_buf.endTime+newLine+
				      "Total time: "+inf_buf.cdate+" days "+inf_buf.chour+" hours "+inf_buf.cminute+
				      " minutes "+inf_buf.csecond+" seconds "+newLine+
				        "Distance: "+new DecimalFormat("#0.00").format(inf_buf.distance*0.62137)+"mi"+newLine+
				          "Average speed: "+new DecimalFormat("#0.0").format(inf_buf.speedAverage*0.62137)+"mi/h"+newLine+
				        textShow_MaxSpeed+
				        "Max altitude: "+(int)(inf_buf.heightMax*3.28084)+"feet"+newLine+
				        "Time zone: "+inf_buf.timeZone+newLine+
				        "Type: "+overSpeedInf);
		 	}
		 
			read_csv=(Read_csv) read_array.elementAt(index);
			mytable.setModel(new DefaultTableModel(read_csv.cnvTable,read_csv.s_head));
			mytable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			pathn=read_csv.file.getName();
			// The export description defaults to this summary text until it is edited in the
			// options dialog, and the name defaults to the file name.
			pathd=list_inf.getText();
			add.setEnabled(true);
			save.setEnabled(true);
			special.setEnabled(true);
			manual.setEnabled(true);
			image_del.setEnabled(true);
			add_Directorie.setEnabled(true);
		}
	}
		/**
		 * A press on the list makes the selected entry current; presses on the table are ignored
		 * here.
		 */
		public void mousePressed(MouseEvent e){
		if(e.getSource()==list){
		int index=list.getSelectedIndex();
		PressedOne(index);}
		// Some platforms, Linux among them, report the popup trigger on press.
		mouseReleased(e);
		}
		public void mouseReleased(MouseEvent e){
		// The menu opens when the press or the release is the platform's popup trigger.
		if ((e.getSource() == list) && e.isPopupTrigger())
            		pop.show(list, e.getX(), e.getY());
		}
		public void mouseEntered(MouseEvent e){
		}
		public void mouseExited(MouseEvent e){
		}
		public void mouseClicked(MouseEvent e){
		}
	 @Override  
      public void paint(Graphics g)  
      {                     
           super.paint(g);  
      }
        
      /**
       * Returns showOpenDialog's result, which is APPROVE_OPTION when the user confirms.
       */
      int openJFileChooser(){
        	int p=this.filechooser.showOpenDialog(this);
       		return p;
        }
	public void actionPerformed(ActionEvent e){
		// This test stands alone, so the chain of else-if tests below starts again with the load
		// button.
		if(e.getSource()==config_out){
			diaConfig_out.updateTag();
			diaConfig_out.setVisible(true);
		}
		if(e.getSource()==load){
		// Leaves only the track filter in the chooser and allows several files.
		this.chooser.setMultiSelectionEnabled(true);
		this.chooser.removeChoosableFileFilter(wcheck);
		this.chooser.removeChoosableFileFilter(acheck);
		this.chooser.removeChoosableFileFilter(kmzcheck);
		this.chooser.removeChoosableFileFilter(gpxcheck);
		this.chooser.removeChoosableFileFilter(rmccheck);
		this.chooser.removeChoosableFileFilter(logcheck);
		this.chooser.removeChoosableFileFilter(voicecheck);
		this.chooser.removeChoosableFileFilter(jpgAddwavcheck);
		this.chooser.addChoosableFileFilter(rcheck);
		chooser.setSelectedFile(new File(""));
		int p=chooser.showOpenDialog(this);
		// A directory selection is ignored. action<2 allows a load while idle or while another
		// load runs, but not during export or add jobs. If any file fails the filter or cannot be
		// read, the whole batch is dropped without a message.
		if(p==JFileChooser.APPROVE_OPTION&&!chooser.getSelectedFile().isDirectory()){
		
		try{
		  if(action<2){
		  chooser_array=chooser.getSelectedFiles();
		 	 for(int i=0;i<chooser_array.length;i++)
        			if(!rcheck.accept(chooser_array[i])||!chooser_array[i].canRead()){return;}
		 action=1;
		 // Load threads get ThreadErr_GELoad as their handler for uncaught exceptions.
		 new Thread(this){
		 	{setUncaughtExceptionHandler(new ThreadErr_GELoad(Windows.this));}
		 	}.start();
		 chooser_file=chooser_array[0];}
		 }
		 catch(Exception eeeee){}
		 
		}
		}
		else if(e.getSource()==add){
		// Needs a current track. The chooser offers photo, voice and combined filters and opens on
		// the combined one.
		if(read_csv!=null)
		{this.chooser.setMultiSelectionEnabled(true);
		this.chooser.removeChoosableFileFilter(wcheck);
		this.chooser.removeChoosableFileFilter(rcheck);
		this.chooser.removeChoosableFileFilter(kmzcheck);
		this.chooser.removeChoosableFileFilter(gpxcheck);
		this.chooser.removeChoosableFileFilter(rmccheck);
		this.chooser.removeChoosableFileFilter(logcheck);
		this.chooser.addChoosableFileFilter(acheck);
		this.chooser.addChoosableFileFilter(voicecheck);
		this.chooser.addChoosableFileFilter(jpgAddwavcheck);
		chooser.setFileFilter(jpgAddwavcheck);
		chooser.setSelectedFile(new File(""));

		int p=chooser.showOpenDialog(this);
		if(p==JFileChooser.APPROVE_OPTION&&!chooser.getSelectedFile().isDirectory()){
		try{
		try{
		// The matching time pt is parsed into the track before the files are added; a bad value
		// only prints a message.
		read_csv.setImagetime(Integer.parseInt(pt));
		}catch(Exception eee){System.out.println("addwrong"+eee);}
		  chooser_array=chooser.getSelectedFiles();
		 	 for(int i=0;i<chooser_array.length;i++)
        			if(!jpgAddwavcheck.accept(chooser_array[i])||!chooser_array[i].canRead()){return;}
		 chooser_file=chooser.getSelectedFiles()[0];
		  repaint();
		 // The add job starts only when no other job is running. It runs as action 6, which reads
		 // the chooser's selection in run.
		 if (action==0){
		 addFlag=0;
		 action=6;
		 new Thread(this).start();}
		 }
		 catch(Exception eeeee){}
		}
		}
		}
		else if(e.getSource()==manual){
		if(read_csv!=null)
		{
		// Without a selected row the photos go to row 0, which is also selected so the user sees
		// where they went. The files are attached at once on the Swing thread, not in a worker.
		int table_index=mytable.getSelectedRow();
		if(table_index<0){table_index=0;mytable.setRowSelectionInterval(0,0);}
		this.chooser.setMultiSelectionEnabled(true);
		this.chooser.removeChoosableFileFilter(wcheck);
		this.chooser.removeChoosableFileFilter(rcheck);
		this.chooser.removeChoosableFileFilter(kmzcheck);
		this.chooser.removeChoosableFileFilter(gpxcheck);
		this.chooser.removeChoosableFileFilter(rmccheck);
		this.chooser.removeChoosableFileFilter(logcheck);
		this.chooser.removeChoosableFileFilter(voicecheck);
		this.chooser.removeChoosableFileFilter(jpgAddwavcheck);
		this.chooser.addChoosableFileFilter(acheck);
		 chooser.setSelectedFile(new File(""));
		int p=chooser.showOpenDialog(this);
		if(p==JFileChooser.APPROVE_OPTION&&!chooser.getSelectedFile().isDirectory()){
		
		 chooser_array=chooser.getSelectedFiles();
		 	 for(int i=0;i<chooser_array.length;i++)
        			if(!acheck.accept(chooser_array[i])||!chooser_array[i].canRead()){return;}
		 chooser_file=chooser.getSelectedFiles()[0];
		 read_csv.addImage(table_index,chooser.getSelectedFiles(),mytable.getModel());
		 }		 
		 }
		 }
		else if(e.getSource()==image_del){
		if(read_csv!=null){			
		// Deleting a photo needs a selected row; nothing happens otherwise.
		int table_index=mytable.getSelectedRow();
		if(table_index<0){return;}
		read_csv.delImage(table_index,mytable.getModel());
		}
		}
		else if(e.getSource()==add_Directorie){
		// Refused while any job runs, since the add job it starts shares chooser_array and action.
		if(action!=0){return;}
		if(read_csv!=null)
		{
		 this.filechooser.setMultiSelectionEnabled(true);
		filechooser.removeChoosableFileFilter(filechooser.getAcceptAllFileFilter());
		filechooser.setFileFilter(jpgAddwavcheck);
		filechooser.setSelectedFile(new File(""));
		int p=openJFileChooser();
		if(p==JFileChooser.APPROVE_OPTION){
		Directorie_file=filechooser.getSelectedFile();
			try{
			read_csv.setImagetime(Integer.parseInt(pt));
			}catch(Exception eee){System.out.println("addwrong"+eee);}
			repaint();
			if (action==0){
			addFlag=0;
			action=5;
			chooser_array=filechooser.getSelectedFiles();
			new Thread(this){
		 	{setUncaughtExceptionHandler(new ThreadErr_GEAdd(Windows.this));}
		 	}.start();}
		}
		}
		}
		
		else if(e.getSource()==save){
		if(read_csv!=null){
		// Toggles the format dialog near the screen centre, so a second click hides it.
		outFormSel.setLocation(getToolkit().getScreenSize().width/2-150,
      					getToolkit().getScreenSize().height/2-85);
      		outFormSel.setVisible(!outFormSel.isVisible());
		}
		}
		else if(e.getSource()==kmzFormOut){
		if(read_csv!=null){
		outFormSel.setVisible(false);
		// No export starts while an add job is running, since both work on the current track.
		if((action==5)||(action==6)){return;}
		jpb.setValue(jpb.getMinimum());
		this.chooser.setMultiSelectionEnabled(false);
		this.chooser.removeChoosableFileFilter(rcheck);
		this.chooser.removeChoosableFileFilter(acheck);
		this.chooser.removeChoosableFileFilter(voicecheck);
		this.chooser.removeChoosableFileFilter(jpgAddwavcheck);
		this.chooser.removeChoosableFileFilter(gpxcheck);
		this.chooser.removeChoosableFileFilter(rmccheck);
		this.chooser.removeChoosableFileFilter(logcheck);
		this.chooser.addChoosableFileFilter(kmzcheck);
		chooser.setFileFilter(kmzcheck);
		// The suggested name drops a four-character extension, so "TRIP01.CSV" becomes "TRIP01". A
		// name without a dot in that spot, or the bare ".CSV", is kept whole.
		String writeName=read_csv.file.getName();
		if((writeName.length()-4)>0&&writeName.charAt(writeName.length()-4)=='.')
		{writeName=writeName.substring(0,writeName.length()-4);}
		chooser.setSelectedFile(new File(writeName));
		int p=chooser.showSaveDialog(this);
		if(p==JFileChooser.APPROVE_OPTION&&!chooser.getSelectedFile().isDirectory()){
		isSpecial=0;
		repaint();
		 chooser_file=chooser.getSelectedFile();
		 chooser_array=new File[1];
		 chooser_array[0]=chooser_file;
		 // The job is picked from the filter in effect when the dialog closes. The KMZ filter is
		 // selected before showing, so action 4 is the usual result.
		 if(chooser.getFileFilter().equals(wcheck)){
		 action=3;
		 new Thread(this).start();}
		 else if(chooser.getFileFilter().equals(kmzcheck)){
		 action=4;
		 new Thread(this){{setUncaughtExceptionHandler(new ThreadErr_GEAdd(Windows.this));}}.start();
		 }
		 else if(chooser.getFileFilter().equals(rmccheck)){
		 action=7;
		 new Thread(this){{setUncaughtExceptionHandler(new ThreadErr_GEAdd(Windows.this));}}.start();
		 }
		 
		}
		// Cancelling reopens the format selector.
		if(p==JFileChooser.CANCEL_OPTION){outFormSel.setVisible(true);}
		}
		}
		
		else if(e.getSource()==rmcFormOut){
		// Same steps as the KMZ export, narrowed to the .nmea filter, which leads to action 7.
		if(read_csv!=null){
		outFormSel.setVisible(false);
		if((action==5)||(action==6)){return;}
		jpb.setValue(jpb.getMinimum());
		this.chooser.setMultiSelectionEnabled(false);
		this.chooser.removeChoosableFileFilter(rcheck);
		this.chooser.removeChoosableFileFilter(acheck);
		this.chooser.removeChoosableFileFilter(voicecheck);
		this.chooser.removeChoosableFileFilter(jpgAddwavcheck);
		this.chooser.removeChoosableFileFilter(kmzcheck);
		this.chooser.removeChoosableFileFilter(gpxcheck);
		this.chooser.removeChoosableFileFilter(logcheck);
		this.chooser.addChoosableFileFilter(rmccheck);
		chooser.setFileFilter(rmccheck);
		String writeName=read_csv.file.getName();
		if((writeName.length()-4)>0&&writeName.charAt(writeName.length()-4)=='.')
		{writeName=writeName.substring(0,writeName.length()-4);}
		chooser.setSelectedFile(new File(writeName));
		int p=chooser.showSaveDialog(this);
		if(p==JFileChooser.APPROVE_OPTION&&!chooser.getSelectedFile().isDirectory()){
		isSpecial=0;
		repaint();
		 chooser_file=chooser.getSelectedFile();
		 chooser_array=new File[1];
		 chooser_array[0]=chooser_file;
		 if(chooser.getFileFilter().equals(wcheck)){
		 action=3;
		 new Thread(this).start();}
		 else if(chooser.getFileFilter().equals(kmzcheck)){
		 action=4;
		 new Thread(this){{setUncaughtExceptionHandler(new ThreadErr_GEAdd(Windows.this));}}.start();
		 }
		 else if(chooser.getFileFilter().equals(rmccheck)){
		 action=7;
		 new Thread(this){{setUncaughtExceptionHandler(new ThreadErr_GEAdd(Windows.this));}}.start();
		 }
		 
		}
		if(p==JFileChooser.CANCEL_OPTION){outFormSel.setVisible(true);}
		}
		}
		
		
		else if(e.getSource()==logFormOut){
		if(read_csv!=null){
		outFormSel.setVisible(false);
		if((action==5)||(action==6)){return;}
		jpb.setValue(jpb.getMinimum());
		this.chooser.setMultiSelectionEnabled(false);
		this.chooser.removeChoosableFileFilter(rcheck);
		this.chooser.removeChoosableFileFilter(acheck);
		this.chooser.removeChoosableFileFilter(voicecheck);
		this.chooser.removeChoosableFileFilter(jpgAddwavcheck);
		this.chooser.removeChoosableFileFilter(kmzcheck);
		this.chooser.removeChoosableFileFilter(gpxcheck);
		this.chooser.removeChoosableFileFilter(rmccheck);
		this.chooser.addChoosableFileFilter(logcheck);
		chooser.setFileFilter(logcheck);
		String writeName=read_csv.file.getName();
		if((writeName.length()-4)>0&&writeName.charAt(writeName.length()-4)=='.')
		{writeName=writeName.substring(0,writeName.length()-4);}
		chooser.setSelectedFile(new File(writeName));
		int p=chooser.showSaveDialog(this);
		if(p==JFileChooser.APPROVE_OPTION&&!chooser.getSelectedFile().isDirectory()){
		isSpecial=0;
		repaint();
		 chooser_file=chooser.getSelectedFile();
		 chooser_array=new File[1];
		 chooser_array[0]=chooser_file;
		 if(chooser.getFileFilter().equals(wcheck)){
		 action=3;
		 new Thread(this).start();}
		 else if(chooser.getFileFilter().equals(kmzcheck)){
		 action=4;
		 new Thread(this){{setUncaughtExceptionHandler(new ThreadErr_GEAdd(Windows.this));}}.start();
		 }
		 else if(chooser.getFileFilter().equals(rmccheck)){
		 action=7;
		 new Thread(this){{setUncaughtExceptionHandler(new ThreadErr_GEAdd(Windows.this));}}.start();
		 }
		 else if(chooser.getFileFilter().equals(logcheck)){
		 // The log filter, the only one added in this handler, leads to action 9.
		 action=9;
		 new Thread(this){{setUncaughtExceptionHandler(new ThreadErr_GEAdd(Windows.this));}}.start();
		 }
		}
		if(p==JFileChooser.CANCEL_OPTION){outFormSel.setVisible(true);}
		}
		}
		
		else if(e.getSource()==gpxFormOut){
		if(read_csv!=null){
		outFormSel.setVisible(false);
		if((action==5)||(action==6)){return;}
		jpb.setValue(jpb.getMinimum());
		this.chooser.setMultiSelectionEnabled(false);
		this.chooser.removeChoosableFileFilter(rcheck);
		this.chooser.removeChoosableFileFilter(acheck);
		this.chooser.removeChoosableFileFilter(voicecheck);
		this.chooser.removeChoosableFileFilter(jpgAddwavcheck);
		this.chooser.removeChoosableFileFilter(kmzcheck);
		this.chooser.removeChoosableFileFilter(rmccheck);
		this.chooser.removeChoosableFileFilter(logcheck);
		this.chooser.addChoosableFileFilter(gpxcheck);
		chooser.setFileFilter(gpxcheck);
		String writeName=read_csv.file.getName();
		if((writeName.length()-4)>0&&writeName.charAt(writeName.length()-4)=='.')
		{writeName=writeName.substring(0,writeName.length()-4);}
		chooser.setSelectedFile(new File(writeName));
		int p=chooser.showSaveDialog(this);
		if(p==JFileChooser.APPROVE_OPTION&&!chooser.getSelectedFile().isDirectory()){
		isSpecial=0;
		repaint();
		 chooser_file=chooser.getSelectedFile();
		 chooser_array=new File[1];
		 chooser_array[0]=chooser_file;
		 // Only the GPX filter starts a job here, as action 8.
		 if(chooser.getFileFilter().equals(gpxcheck)){
		 action=8;
		 new Thread(this){
		 	{setUncaughtExceptionHandler(new ThreadErr_GEAdd(Windows.this));}
		 	}.start();
		 }
		 
		}
		if(p==JFileChooser.CANCEL_OPTION){outFormSel.setVisible(true);}
		}
		}
		else if(e.getSource()==special){
		// Special export offers the KML, KMZ and .nmea filters. isSpecial makes run keep only
		// check, voice and photo points, and only the KML and KMZ filters start a job.
		if(read_csv!=null){

		jpb.setValue(jpb.getMinimum());

		this.chooser.setMultiSelectionEnabled(false);
		this.chooser.removeChoosableFileFilter(rcheck);
		this.chooser.removeChoosableFileFilter(acheck);
		this.chooser.removeChoosableFileFilter(voicecheck);
		this.chooser.removeChoosableFileFilter(jpgAddwavcheck);
		this.chooser.addChoosableFileFilter(wcheck);
		this.chooser.addChoosableFileFilter(kmzcheck);
		this.chooser.addChoosableFileFilter(rmccheck);
		String writeName=read_csv.file.getName();
		if((writeName.length()-4)>0&&writeName.charAt(writeName.length()-4)=='.')
		{writeName=writeName.substring(0,writeName.length()-4);}
		chooser.setSelectedFile(new File(writeName));
		int p=chooser.showSaveDialog(this);
		if(p==JFileChooser.APPROVE_OPTION&&!chooser.getSelectedFile().isDirectory()){
		isSpecial=1;
		repaint();
		 chooser_file=chooser.getSelectedFile();
		 if(chooser.getFileFilter().equals(wcheck)){
		 
		 action=3;
		 new Thread(this).start();
		 }
		 else if(chooser.getFileFilter().equals(kmzcheck)){
	 	 action=4;
	 	 new Thread(this).start();
		 }
		 
		}
		}
		}
		
		
		
		else if(e.getSource()==timeZone_Button){
                  // The dialog is filled from the current fields each time it opens, so edits not
                  // confirmed with OK are dropped.
                  popTimeZoneSet.setLocation(getToolkit().getScreenSize().width/2-50,
	  getToolkit().getScreenSize().height/2-50);
	  popTimeZoneSet.setSize(400,228);
	  popTimeZoneSet.setResizable(false);
	  timeZonechoose.setSelectedIndex(timeZoneIndex);
	  timeZonechoose2.setSelectedIndex(timeZoneIndexMin);
	  if(timeOfferFlag==1){photoOfferTime_add.setSelected(true);}
	  else{photoOfferTime_sub.setSelected(true);}
	  timeOfferMin_text.setText(String.valueOf(timeOfferMin));
	  timeOfferSec_text.setText(String.valueOf(timeOfferSec));
	  popTimeZoneSet.setVisible(true);
                }
                else if(e.getSource()==timeZone_setOk){
                	// Stores the chosen indexes and offset. Text that is not a number leaves the
                	// old minutes or seconds. The new zone applies to tracks loaded afterwards.
                	timeZoneIndex=timeZonechoose.getSelectedIndex();
                	timeZoneIndexMin=timeZonechoose2.getSelectedIndex();
                	if(photoOfferTime_add.isSelected()){timeOfferFlag=1;}
                	else{timeOfferFlag=-1;}
                	try{
                	timeOfferMin=Integer.parseInt(timeOfferMin_text.getText());
                	}
                	catch(Exception e1){}
                	try{
                	timeOfferSec=Integer.parseInt(timeOfferSec_text.getText());
                	}
                	catch(Exception e1){}
                	popTimeZoneSet.setVisible(false);
                	
                }
                else if(e.getSource()==button_set){
                  // Every control in the options dialog is reset from its field before the dialog
                  // shows, which also discards text left by an earlier EXIT.
                  popSet.setLocation(getToolkit().getScreenSize().width/2-175,getToolkit().getScreenSize().height/2-175);
                  if(cutOut_Mode==0)
  	{
  		cut_set.setEditable(true);
  		cut_set.setText(cs);
  		cut_time.setEditable(false);
  		ct=ct_default2;
  		cut_time.setText(ct);
  		iscut_set.setSelected(true);
  		iscut_time.setSelected(false);
  	}
  	else
  	{
  		cut_set.setEditable(false);
  		cs=cs_default2;
  		cut_set.setText(cs);
  		cut_time.setEditable(true);
  		cut_time.setText(ct);
  		cutOut_Mode=1;
  		iscut_set.setSelected(false);
  		iscut_time.setSelected(true);
  	}
  	
  	if(heightOutMode==1)
	{heightOutMode_true.setSelected(true);}
	else{heightOutMode_false.setSelected(true);}
	
	if(imageOutSize_Mode==1)
	{imageOutMode_320.setSelected(true);}
	else{imageOutMode_640.setSelected(true);}
	
	if(KLT_Unit.juLi==KLT_Unit.gongLi){juLi_GongLi.setSelected(true);}
	else{juLi_mile.setSelected(true);}
  	
  	if(isLinkOut==1){LinkOut_ok.setSelected(true);}
	else{LinkOut_no.setSelected(true);}
	
	if(isGpsPhoto==1){gpsPhoto_ok.setSelected(true);}
	else{gpsPhoto_no.setSelected(true);}
	
	if(isPhotoToKmz==1){photoToKmz_ok.setSelected(true);}
	else{photoToKmz_no.setSelected(true);}
	
	if(isOutHMax==1){isOutHMax_ok.setSelected(true);}
	else{isOutHMax_no.setSelected(true);}
	
	if(isOutSMax==1){isOutSMax_ok.setSelected(true);}
	else{isOutSMax_no.setSelected(true);}
	
	if(isOutTimeLine==1){isOutTimeLine_ok.setSelected(true);}
	else{isOutTimeLine_no.setSelected(true);}
	if(KLT_Unit.uniteDFlag==KLT_Unit.uniteDFlag_da){PPointRange_2.setSelected(true);}
	else if(KLT_Unit.uniteDFlag==KLT_Unit.uniteDFlag_xiao){PPointRange_0.setSelected(true);}
	else{KLT_Unit.uniteDFlag=KLT_Unit.uniteDFlag_zhong;PPointRange_1.setSelected(true);}

		cut_set.setText(cs);
		cut_time.setText(ct);
		speedcheck.setText(sc);
		ptime.setText(pt);
		pathdescribe.setText(pathd);
		pathname.setText(pathn);
		pathwidth.setText(pathw);
		popSet.setVisible(true);
		}
		else if (e.getSource()==reportOut){
		// Several selected tracks get one directory for all reports. A single track gets a file
		// chooser with "_Report" added to its name minus the extension, so "/data/TRIP01.CSV"
		// suggests "/data/TRIP01_Report". With nothing selected the dialog still opens, but no
		// report is made.
		int[] index=list.getSelectedIndices();
		if(index.length>1){reportFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);}
		else if(index.length==1){
		reportFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		String writeName=((Read_csv)read_array.elementAt(index[0])).file.toString();
		if((writeName.length()-4)>0&&writeName.charAt(writeName.length()-4)=='.')
		{writeName=writeName.substring(0,writeName.length()-4);}
		
		reportFileChooser.setSelectedFile(new File(writeName+"_Report"));
		}
		int p=reportFileChooser.showSaveDialog(this);
			if(p==JFileChooser.APPROVE_OPTION&&index.length>0)
			{
				Read_csv[] reportCsv=new Read_csv[index.length];
				for(int i=0;i<index.length;i++)
				{
					reportCsv[i]=(Read_csv)read_array.elementAt(index[i]);
				}
				if(index.length>1){makeReport(reportCsv,reportFileChooser.getSelectedFile(),true);}
				else{makeReport(reportCsv,reportFileChooser.getSelectedFile(),false);}
			}
		
		
		}
		
		else if(e.getSource()==set_ok){
                		// OK applies each radio pair by reading its "no" button, or for the range,
                		// its large and small buttons.
                		if(LinkOut_no.isSelected()){isLinkOut=0;}
		else{isLinkOut=1;}
		
		if(gpsPhoto_no.isSelected()){isGpsPhoto=0;}
		else{isGpsPhoto=1;}
		
		if(photoToKmz_no.isSelected()){isPhotoToKmz=0;}
		else{isPhotoToKmz=1;}
		
		if(isOutHMax_no.isSelected()){isOutHMax=0;}
		else{isOutHMax=1;}
		
		if(isOutSMax_no.isSelected()){isOutSMax=0;}
		else{isOutSMax=1;}
		
		if(isOutTimeLine_no.isSelected()){isOutTimeLine=0;}
		else{isOutTimeLine=1;}
		
		if(PPointRange_2.isSelected()){KLT_Unit.uniteDFlag=KLT_Unit.uniteDFlag_da;}
		else if(PPointRange_0.isSelected()){KLT_Unit.uniteDFlag=KLT_Unit.uniteDFlag_xiao;}
		else{KLT_Unit.uniteDFlag=KLT_Unit.uniteDFlag_zhong;}
		
		
                // An unselected distance checkbox means the time interval is active.
                if(!iscut_set.isSelected())
		{cutOut_Mode=1;}
		else{cutOut_Mode=0;}
                // Each numeric field is kept only when it parses; bad text is replaced by the last
                // good value. setCaretPosition(20) puts the caret at the end of shorter text.
                try{double cs_i=Double.valueOf(cut_set.getText()).doubleValue();cs=cut_set.getText();}
                catch(Exception ee){cut_set.setText(cs);cut_set.setCaretPosition(20);}
                try{int ct_i=Integer.parseInt(cut_time.getText());ct=cut_time.getText();}
                catch(Exception ee){cut_time.setText(ct);cut_time.setCaretPosition(20);}
                try{int sc_i=Integer.parseInt(speedcheck.getText());sc=speedcheck.getText();}
                catch(Exception ee){speedcheck.setText(sc);speedcheck.setCaretPosition(20);}
                
         	// Switching units converts the stored threshold, rounded by the "#0" pattern: 120 km/h
         	// * 0.62137 = 74.56 gives "75", and back again 75 * 1.609344 = 120.7 gives "121". No
         	// conversion happens when the unit is unchanged.
         	if(juLi_mile.isSelected()){
         		
         		if(KLT_Unit.juLi==KLT_Unit.gongLi)
         		{
         			//公里每小时转换为英里每小时
         			try{
         			
         			int speedCTemp=Integer.parseInt(sc);
         			sc=new DecimalFormat("#0").format(speedCTemp*0.62137);
         			}
         			catch(Exception e1){
         			
         			}
         		}
         		KLT_Unit.juLi=KLT_Unit.mile;speedCheckJLabel.setText("Over-speed tag (mi/h) :");
         		
			}
			else{
				if(KLT_Unit.juLi==KLT_Unit.mile)
         			{
         				//英里每小时转换为公里每小时
         				try{
         					int speedCTemp=Integer.parseInt(sc);
         					sc=new DecimalFormat("#0").format(speedCTemp*1.609344);
         				}
         				catch(Exception e1){}
				}
				speedCheckJLabel.setText("Over-speed tag (km/h) :");
				KLT_Unit.juLi=KLT_Unit.gongLi;
			}
                
                // Matching time and track width follow the same parse-or-restore rule.
                try{int pt_i=Integer.parseInt(ptime.getText());pt=ptime.getText();}
                catch(Exception ee){ptime.setText(pt);ptime.setCaretPosition(20);}
                try{double pw_i=Double.valueOf(pathwidth.getText()).doubleValue();pathw=pathwidth.getText();}
                catch(Exception ee){pathwidth.setText(pathw);pathwidth.setCaretPosition(20);}
                pathn=pathname.getText();
		pathd=pathdescribe.getText();
		// Reads the picker again and swaps red and blue into setcolor, as at startup.
		setcolor=colorchooser.getRGB();
		color_buf=colorchooser.getRGB();
		colorIndex=colorchooser.getSelectedIndex();
		int colorbuf1=setcolor&0x000000ff;
		int colorbuf2=setcolor&0x00ff0000;
		int colorbuf3=setcolor&0xff00ff00;
		setcolor=colorbuf3|colorbuf1<<16|colorbuf2>>16;
		popSet.setVisible(false);
		
		}
		else if(e.getSource()==set_exit){
		// EXIT restores the radio buttons and colour picker from the fields, dropping choices not
		// applied with OK. The text fields are reset the next time the dialog opens.
		if(heightOutMode==1)
		{heightOutMode_true.setSelected(true);}
		else{heightOutMode_false.setSelected(true);}
		
		if(imageOutSize_Mode==1)
		{imageOutMode_320.setSelected(true);}
		else{imageOutMode_640.setSelected(true);}
		
		if(KLT_Unit.juLi==KLT_Unit.gongLi){juLi_GongLi.setSelected(true);}
		else{juLi_mile.setSelected(true);}
		
		if(isLinkOut==1){LinkOut_ok.setSelected(true);}
		else{LinkOut_no.setSelected(true);}
		
		if(isGpsPhoto==1){gpsPhoto_ok.setSelected(true);}
		else{gpsPhoto_no.setSelected(true);}
	
		if(isPhotoToKmz==1){photoToKmz_ok.setSelected(true);}
		else{photoToKmz_no.setSelected(true);}
		
		if(isOutHMax==1){isOutHMax_ok.setSelected(true);}
		else{isOutHMax_no.setSelected(true);}
		
		if(isOutSMax==1){isOutSMax_ok.setSelected(true);}
		else{isOutSMax_no.setSelected(true);}
		
		if(isOutTimeLine==1){isOutTimeLine_ok.setSelected(true);}
		else{isOutTimeLine_no.setSelected(true);}
		if(KLT_Unit.uniteDFlag==KLT_Unit.uniteDFlag_da){PPointRange_2.setSelected(true);}
		else	if(KLT_Unit.uniteDFlag==KLT_Unit.uniteDFlag_xiao){PPointRange_0.setSelected(true);}
		else{KLT_Unit.uniteDFlag=KLT_Unit.uniteDFlag_zhong;PPointRange_1.setSelected(true);}
		
		colorchooser.setColor(colorIndex);
		popSet.setVisible(false);
		}
		else if((e.getSource()==del_list)||(e.getSource()==del)){
		// Removes the selected entries one at a time. Each pass rereads the first selected index,
		// because each removal shifts the indexes after it.
		int index=list.getSelectedIndex();
		if(index>=0){
			int[] index_array=list.getSelectedIndices();
			synchronized(dl){
			for(int i=0;i<index_array.length;i++)
				{
					index=list.getSelectedIndex();
					if(index>=0){
							read_array.remove(index);
							dl.remove(index);
					}
				}}
		}
			
		// Afterwards the last remaining track is shown. If none remain, read_csv is cleared and
		// the blank 50-row table and empty summary come back.
		read_array.trimToSize();
		int indexR=read_array.size()-1;
		if(indexR>-1){
		PressedOne(indexR);
		list.setSelectedIndex(indexR);
		}
		else{
		read_csv=null;
		String[] sHead=new String[16];
		sHead[0]="INDEX";
		sHead[1]="TAG";
		sHead[2]="DATE";
		sHead[3]="TIME";
		sHead[4]="LATITUDE N/S";
		sHead[5]="LONGITUDE E/W";
		sHead[6]="ALTITUDE";
		sHead[7]="SPEED";
		sHead[8]="HEADING";
		sHead[9]="FIX MODE";
		sHead[10]="VALID";
		sHead[11]="PDOP";
		sHead[12]="HDOP";
		sHead[13]="VDOP";
		sHead[14]="VOX";
		sHead[15]="IMAGE";
		mytable.setModel(new DefaultTableModel(new String[50][16],sHead));
		mytable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		list_inf.setText("");
		}
		}
		else if(e.getSource()==link_list){
		// Linking needs at least two selected tracks. Their indexes are sorted by the date of each
		// track's first row, then its time, compared as whole numbers, so the earliest track comes
		// first.
		int[] index=list.getSelectedIndices();
			if(index.length>1){
				//按起始日期和时间排序
				for(int i=0;i<index.length-1;i++)
				{
					for(int j=i+1;j<index.length;j++)
					{
						Read_csv r1=(Read_csv)read_array.elementAt(index[i]);
						Read_csv r2=(Read_csv)read_array.elementAt(index[j]);
						if(Integer.parseInt(r1.cnvTable[0][r1.index[Read_csv.IN_DATE]])>Integer.parseInt(r2.cnvTable[0][r2.index[Read_csv.IN_DATE]]))
						{
							int temp=index[i];
							index[i]=index[j];
							index[j]=temp;
						}
						else if(Integer.parseInt(r1.cnvTable[0][r1.index[Read_csv.IN_DATE]])==Integer.parseInt(r2.cnvTable[0][r2.index[Read_csv.IN_DATE]])
						 && Integer.parseInt(r1.cnvTable[0][r1.index[Read_csv.IN_TIME]])>Integer.parseInt(r2.cnvTable[0][r2.index[Read_csv.IN_TIME]]))
						{
							int temp=index[i];
							index[i]=index[j];
							index[j]=temp;
						}
					}					
				}
				// The merged column map keeps column i when any source track has it (index value
				// above -1) and marks it -1 otherwise. The index and image columns are always
				// kept.
				Read_csv r3=new Read_csv();
				for(int i=0;i<Read_csv.line_num;i++)
				{		r3.index[i]=-1;
					for(int j=0;j<index.length;j++)
					{
						if(((Read_csv)read_array.elementAt(index[j])).index[i]>-1)
						{
							r3.index[i]=i;
							break;
						}	
					}				
				}
				r3.index[Read_csv.IN_INDEX]=Read_csv.IN_INDEX;
				r3.index[Read_csv.IN_IMAGE]=Read_csv.IN_IMAGE;
				Vector array_buf=new Vector();
				long count_index=0;
				// Rows are joined in sorted track order and renumbered 1 to N across all of them,
				// so tracks of 3 and 2 rows give 1 to 5. All other columns are copied by position
				// from column 1 upward.
				for(int count=0;count<index.length;count++)
				{
					Read_csv r1=(Read_csv)read_array.elementAt(index[count]);
					String[][] buf=r1.cnvTable;
					for(int i=0;i<buf.length;i++){
						String[] buf_line=new String[Read_csv.line_num];
						count_index++;
						buf_line[Read_csv.IN_INDEX]=String.valueOf(count_index);
						for(int j=1;j<buf_line.length;j++){
							
							buf_line[j]=buf[i][j];
						}
						array_buf.addElement(buf_line);
					}
				}
				array_buf.trimToSize();
				r3.cnvTable=new String[array_buf.size()][];
				for(int i=0;i<r3.cnvTable.length;i++)
				{r3.cnvTable[i]=(String[]) array_buf.elementAt(i);}
				// Start and end come from the first row of the earliest track and the last row of
				// the latest, and getCtime gets the same four values.
				r3.beginTime=((Read_csv)read_array.elementAt(index[0])).beginTime;
				r3.endTime=((Read_csv)read_array.elementAt(index[index.length-1])).endTime;
				Read_csv r1=(Read_csv)read_array.elementAt(index[0]);
				Read_csv r2=(Read_csv)read_array.elementAt(index[index.length-1]);
				r3.timeZone=r1.timeZone;
				r3.getCtime(r1.cnvTable[0][r1.index[Read_csv.IN_DATE]],
				r2.cnvTable[r2.cnvTable.length-1][r2.index[Read_csv.IN_DATE]],
				r1.cnvTable[0][r1.index[Read_csv.IN_TIME]],
				r2.cnvTable[r2.cnvTable.length-1][r2.index[Read_csv.IN_TIME]]);
				
				// Point counts and distance are summed, and maxima are taken across the linked
				// tracks.
				for(int i=0;i<index.length;i++)
				{r3.cNum+=((Read_csv)read_array.elementAt(index[i])).cNum;
				r3.vNum+=((Read_csv)read_array.elementAt(index[i])).vNum;
				r3.pNum+=((Read_csv)read_array.elementAt(index[i])).pNum;}
				
				for(int i=0;i<index.length;i++)
				{if(r3.speedMax<((Read_csv)read_array.elementAt(index[i])).speedMax)
				{r3.speedMax=((Read_csv)read_array.elementAt(index[i])).speedMax;}}
				
				for(int i=0;i<index.length;i++)
				{if(r3.heightMax<((Read_csv)read_array.elementAt(index[i])).heightMax)
				{r3.heightMax=((Read_csv)read_array.elementAt(index[i])).heightMax;}}
				
				// The average speed is weighted by row count: 40 km/h over 100 rows and 60 km/h
				// over 300 rows give (4000+18000)/400 = 55.
				for(int i=0;i<index.length;i++)
				{r3.speedAverage+=((Read_csv)read_array.elementAt(index[i])).speedAverage
				*((Read_csv)read_array.elementAt(index[i])).cnvTable.length;}
				r3.speedAverage=r3.speedAverage/r3.cnvTable.length;
				
				for(int i=0;i<index.length;i++)
				{r3.distance+=((Read_csv)read_array.elementAt(index[i])).distance;}
				// The new entry is named from its start and end times, with spaces turned into "_"
				// and colons into "-", so the name holds no colons.
				String sname=r3.beginTime+"--"+r3.endTime;
				sname=sname.replace(' ','_');
				sname=sname.replace(':','-');
				r3.file=new File(r1.file.getParent(),sname);
				addList(r3,sname);
				// With link output on, a "link" folder is made beside the first track. The merged
				// rows are written there as a .CSV file, and the entry's file is moved into that
				// folder.
				if(isLinkOut==1){
				File dLink=new File(r1.file.getParent(),"link");
				if(!dLink.exists()){dLink.mkdir();}
				r3.file=new File(dLink,sname);
				r3.outCSV(new File(dLink,sname+".CSV"));
				}
			}
		}
		else if(e.getSource()==open_list){
		// Makes the selected entry current like PressedOne, but without rebuilding the summary
		// text, and also rechecks all five point-type boxes.
		int index=list.getSelectedIndex();
		if(index>-1){
		
		read_csv=(Read_csv) read_array.elementAt(index);
		mytable.setModel(new DefaultTableModel(read_csv.cnvTable,read_csv.s_head));
		mytable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		pathn=read_csv.file.getName();
		pathd=list_inf.getText();
		add.setEnabled(true);
		save.setEnabled(true);
		special.setEnabled(true);
		manual.setEnabled(true);
		image_del.setEnabled(true);
		add_Directorie.setEnabled(true);
		tcheck.setSelected(true);
		ccheck.setSelected(true);
		vcheck.setSelected(true);
		pcheck.setSelected(true);
		scheck.setSelected(true);
		}
		}
		else if(e.getSource()==adjustment){
		  // Gives every column an equal share of the visible width, even when the columns are
		  // wider than the view.
		  int tablecount=mytable.getColumnCount();
		  int tablecolumnwidth=scroll.getViewport().getExtentSize().width/tablecount;
		  for (int i=0;i<tablecount;i++)
		  {
		    TableColumn mycolumn=mytable.getColumnModel().getColumn(i);
		    mycolumn.setPreferredWidth(tablecolumnwidth);
		  }
		  return;
   	
		}
		else if(e.getSource()==find){
		popFind.setLocation(getToolkit().getScreenSize().width/2-245,
		getToolkit().getScreenSize().height/2-89);
		popFind.setSize(490,178);
		popFind.setVisible(true);
		}
		else if(e.getSource()==index_ok){
			// The index field is 1-based: 11 selects row 10 and scrolls to 10*30 = 300 pixels,
			// using the 30-pixel row height. A non-number returns silently, and an out-of-range
			// number shows a message.
			int find_buf=0;
			try{
			find_buf=Integer.parseInt(find_index.getText());
			}
			catch(Exception ee){repaint();return;}
			if(((find_buf-1)>=0)&&((find_buf-1)<mytable.getRowCount())){
			mytable.setRowSelectionInterval(find_buf-1,find_buf-1);
			try{
			scroll.getVerticalScrollBar().setValue((find_buf-1)*mytable.getRowHeight());}
			catch(Exception e1){}
			repaint();
			}
			else{
			if(mesIcon==null){JOptionPane.showMessageDialog(this,"没有符合的数据");}else{JOptionPane.showMessageDialog(this,"没有符合的数据","提示",JOptionPane.INFORMATION_MESSAGE,mesIcon);}
			}
			
			
			}
		else if(e.getSource()==dt_ok){
			repaint();
			// Searches from the row after the selected one, wrapping round with the modulo, and
			// stops when it is back at the start row, which is tested last.
			int find_buf1=-1,find_buf2=-1,count_buf,count;
			String date_temp,time_temp;
			if(mytable.getSelectedRow()>-1){count_buf=mytable.getSelectedRow();}
			else{count_buf=0;}
			if(read_csv==null){return;}
			// With a single-row track the next row is row 0 again, so the loop is skipped and only
			// the final check runs.
			count=(count_buf+1)%read_csv.cnvTable.length;
			//不足6位时补0
			try{
			// Short date or time text is padded with zeros on the right to six digits, so "12"
			// becomes "120000". Text that is not a number leaves that criterion at -1, meaning
			// unused.
			if(Integer.parseInt(find_date.getText())>-1)
			{
			date_temp=find_date.getText();
			while(((date_temp).length()<6)&&((date_temp).length()>0))
			{date_temp=date_temp+"0";}
			find_date.setText(date_temp);
			}
			find_buf1=Integer.parseInt(find_date.getText());
			}
			catch(Exception e1){}
			
			try{
			if(Integer.parseInt(find_time.getText())>-1)
			{
			time_temp=find_time.getText();
			while(((time_temp).length()<6)&&((time_temp).length()>0))
			{time_temp=time_temp+"0";}
			find_time.setText(time_temp);
			}
			find_buf2=Integer.parseInt(find_time.getText());
			}
			catch(Exception e1){}
			// Rows are matched on both values, on the date only, or on the time only, depending on
			// which fields parsed. Rows whose cells do not parse are skipped by the catch.
			if((find_buf1>-1)&&(find_buf2>-1))
			{
				while (count!=count_buf)
				{
					try{
					if(Integer.parseInt(read_csv.cnvTable[count][Read_csv.IN_DATE])==find_buf1&&
					Integer.parseInt(read_csv.cnvTable[count][Read_csv.IN_TIME])==find_buf2)
					{
					mytable.setRowSelectionInterval(count,count);
					try{
					scroll.getVerticalScrollBar().setValue(count*mytable.getRowHeight());
					}
					catch(Exception e1){}
					break;					
					}
					}
					catch(Exception e1)
					{
						
					}
					count=(count+1)%read_csv.cnvTable.length;
				}
			}
			else if((find_buf1>-1))
			{
				while (count!=count_buf)
				{
					try{
					if(Integer.parseInt(read_csv.cnvTable[count][Read_csv.IN_DATE])==find_buf1)
					{
					mytable.setRowSelectionInterval(count,count);
					try{
					scroll.getVerticalScrollBar().setValue(count*mytable.getRowHeight());
					}
					catch(Exception e1){}
					break;					
					}
					}
					catch(Exception e1)
					{
						
					}
					count=(count+1)%read_csv.cnvTable.length;
				}
			}
			else if((find_buf2>-1))
			{
				while (count!=count_buf)
				{
					try{
					if(Integer.parseInt(read_csv.cnvTable[count][Read_csv.IN_TIME])==find_buf2)
					{
					mytable.setRowSelectionInterval(count,count);
					try{
					scroll.getVerticalScrollBar().setValue(count*mytable.getRowHeight());
					}
					catch(Exception e1){}
					break;					
					}
					}
					catch(Exception e1)
					{
						
					}
					count=(count+1)%read_csv.cnvTable.length;
				}
			}
			//循环一周后再检查起始行
			boolean findOver=false;
			// count equals the start row only when the loop ran all the way round without a match;
			// an earlier break skips this block. The start row is then tested, and if it does not
			// match a message is shown and the start row is reselected.
			if(count==count_buf)
			{
				try{
				if((find_buf1>-1)&&(find_buf2>-1))
				{
					if(Integer.parseInt(read_csv.cnvTable[count][Read_csv.IN_DATE])==find_buf1&&
					Integer.parseInt(read_csv.cnvTable[count][Read_csv.IN_TIME])==find_buf2)
					{
					findOver=true;
					}
				}
				else if(find_buf1>-1)
				{
					if(Integer.parseInt(read_csv.cnvTable[count][Read_csv.IN_DATE])==find_buf1)
					{
					findOver=true;
					}
				}
				else if((find_buf2>-1))
				{
					if(Integer.parseInt(read_csv.cnvTable[count][Read_csv.IN_TIME])==find_buf2)
					{
					findOver=true;
					}
				}
					if(findOver==true)
					{
					mytable.setRowSelectionInterval(count,count);
					try{
					scroll.getVerticalScrollBar().setValue(count*mytable.getRowHeight());
					}
					catch(Exception e1){}					
					}
					else{
						if(mesIcon==null){JOptionPane.showMessageDialog(this,"没有符合的数据");}
						else{JOptionPane.showMessageDialog(this,"没有符合的数据","提示",JOptionPane.INFORMATION_MESSAGE,mesIcon);}
						mytable.setRowSelectionInterval(count_buf,count_buf);
					try{
					scroll.getVerticalScrollBar().setValue(count_buf*mytable.getRowHeight());
					}
					catch(Exception e1){}
					}
				}
				catch(Exception e1)
				{
					
				}
				
				
			}
			
			
			}
		else if(e.getSource()==ll_ok){
			repaint();
			int count_buf,count;
			// -400 marks a coordinate that was not given, and -401 one whose letter was not
			// recognised; both fail the >-400 tests below.
			double find_bufd1=-400,find_bufd2=-400;
			char head1='S',head2='W';
			if(mytable.getSelectedRow()>-1){count_buf=mytable.getSelectedRow();}
			else{count_buf=0;}
			if(read_csv==null){return;}
			count=(count_buf+1)%read_csv.cnvTable.length;
			// A plain signed number is accepted, negative meaning south or west, so "-33.5"
			// searches for 33.5 with 'S'. Otherwise trailing spaces are trimmed and a final N/S or
			// E/W letter in either case gives the hemisphere, as in "33.5 s".
			try{
			
			find_bufd1=Double.valueOf(find_wei.getText());
			if(find_bufd1<0){find_bufd1=0-find_bufd1;head1='S';}
			else{head1='N';}
			}
			catch(Exception ee){
			//按末尾的N/S字母解析纬度
			StringBuffer s_buf=new StringBuffer(find_wei.getText());
			if(s_buf.length()>0){
			while(s_buf.charAt(s_buf.length()-1)==' ')
			{
			s_buf=s_buf.deleteCharAt(s_buf.length()-1);
			}
			
			if((s_buf.charAt(s_buf.length()-1)=='S')||(s_buf.charAt(s_buf.length()-1)=='s')){
			head1='S';}
			else if((s_buf.charAt(s_buf.length()-1)=='N')||(s_buf.charAt(s_buf.length()-1)=='n')){		
				head1='N';}
			else{head1=' ';}
			s_buf=s_buf.deleteCharAt(s_buf.length()-1);
			if(head1!=' ')
			{
			find_bufd1=Double.valueOf(s_buf.toString());
			}
			else{find_bufd1=-401;}
			
			}
			
			}
			try{
			find_bufd2=Double.valueOf(find_jing.getText());
			if(find_bufd2<0){find_bufd2=0-find_bufd2;head2='W';}
			else{head2='E';}
			}
			catch(Exception ee){
			//按末尾的E/W字母解析经度
			StringBuffer s_buf=new StringBuffer(find_jing.getText());
			if(s_buf.length()>0){
			while(s_buf.charAt(s_buf.length()-1)==' ')
			{
			s_buf=s_buf.deleteCharAt(s_buf.length()-1);
			}
			
			if((s_buf.charAt(s_buf.length()-1)=='W')||(s_buf.charAt(s_buf.length()-1)=='w')){
			head2='W';}
			else if((s_buf.charAt(s_buf.length()-1)=='E')||(s_buf.charAt(s_buf.length()-1)=='e')){		
				head2='E';}
			else{head2=' ';}
			s_buf=s_buf.deleteCharAt(s_buf.length()-1);
			if(head2!=' ')
			{find_bufd2=Double.valueOf(s_buf.toString());}
			else{find_bufd2=-401;}
			}
			}
			// A cell matches when its number, read without the last character, lies above the
			// search value minus 0.0000005 and at or below it plus 0.0000005, and its last
			// character equals the hemisphere letter.
			if((find_bufd1>-400)&&(find_bufd2>-400))
			{
				while (count!=count_buf)
				{
					try{
					if((Double.valueOf(read_csv.cnvTable[count][Read_csv.IN_LATITUDE].substring(0,read_csv.cnvTable[count][Read_csv.IN_LATITUDE].length()-1))+0.0000005>find_bufd1)&&
					(Double.valueOf(read_csv.cnvTable[count][Read_csv.IN_LATITUDE].substring(0,read_csv.cnvTable[count][Read_csv.IN_LATITUDE].length()-1))-0.0000005<=find_bufd1)&&
					(read_csv.cnvTable[count][Read_csv.IN_LATITUDE].charAt(read_csv.cnvTable[count][Read_csv.IN_LATITUDE].length()-1)==head1)&&
					(Double.valueOf(read_csv.cnvTable[count][Read_csv.IN_LONGITUDE].substring(0,read_csv.cnvTable[count][Read_csv.IN_LONGITUDE].length()-1))+0.0000005>find_bufd2)&&
					(Double.valueOf(read_csv.cnvTable[count][Read_csv.IN_LONGITUDE].substring(0,read_csv.cnvTable[count][Read_csv.IN_LONGITUDE].length()-1))-0.0000005<=find_bufd2)&&
					(read_csv.cnvTable[count][Read_csv.IN_LONGITUDE].charAt(read_csv.cnvTable[count][Read_csv.IN_LONGITUDE].length()-1)==head2))
					{
					mytable.setRowSelectionInterval(count,count);
					try{
					scroll.getVerticalScrollBar().setValue(count*mytable.getRowHeight());
					}
					catch(Exception e1){}
					break;					
					}
					}
					catch(Exception e1)
					{
						
					}
					count=(count+1)%read_csv.cnvTable.length;
				}
			}
			else if((find_bufd1>-400))
			{
				while (count!=count_buf)
				{
					try{
					if((Double.valueOf(read_csv.cnvTable[count][Read_csv.IN_LATITUDE].substring(0,read_csv.cnvTable[count][Read_csv.IN_LATITUDE].length()-1))+0.0000005>find_bufd1)&&
					(Double.valueOf(read_csv.cnvTable[count][Read_csv.IN_LATITUDE].substring(0,read_csv.cnvTable[count][Read_csv.IN_LATITUDE].length()-1))-0.0000005<=find_bufd1)&&
					(read_csv.cnvTable[count][Read_csv.IN_LATITUDE].charAt(read_csv.cnvTable[count][Read_csv.IN_LATITUDE].length()-1)==head1))
					{
					mytable.setRowSelectionInterval(count,count);
					try{
					scroll.getVerticalScrollBar().setValue(count*mytable.getRowHeight());
					}
					catch(Exception e1){}
					break;					
					}
					}
					catch(Exception e1)
					{
						
					}
					count=(count+1)%read_csv.cnvTable.length;
				}
			}
			else if((find_bufd2>-400))
			{
				while (count!=count_buf)
				{
					try{
					if((Double.valueOf(read_csv.cnvTable[count][Read_csv.IN_LONGITUDE].substring(0,read_csv.cnvTable[count][Read_csv.IN_LONGITUDE].length()-1))+0.0000005>find_bufd2)&&
					(Double.valueOf(read_csv.cnvTable[count][Read_csv.IN_LONGITUDE].substring(0,read_csv.cnvTable[count][Read_csv.IN_LONGITUDE].length()-1))-0.0000005<=find_bufd2)&&
					(read_csv.cnvTable[count][Read_csv.IN_LONGITUDE].charAt(read_csv.cnvTable[count][Read_csv.IN_LONGITUDE].length()-1)==head2))
					{
					mytable.setRowSelectionInterval(count,count);
					try{
					scroll.getVerticalScrollBar().setValue(count*mytable.getRowHeight());
					}
					catch(Exception e1){}
					break;					
					}
					}
					catch(Exception e1)
					{
						
					}
					count=(count+1)%read_csv.cnvTable.length;
				}
			}
			//循环一周后再检查起始行
			boolean findOver=false;
			// Same wrap-round ending as the date and time search: the start row is tested only
			// after a full loop.
			if(count==count_buf)
			{
				try{
				if((find_bufd1>-400)&&(find_bufd2>-400))
				{
					if((Double.valueOf(read_csv.cnvTable[count][Read_csv.IN_LATITUDE].substring(0,read_csv.cnvTable[count][Read_csv.IN_LATITUDE].length()-1))+0.0000005>find_bufd1)&&
					(Double.valueOf(read_csv.cnvTable[count][Read_csv.IN_LATITUDE].substring(0,read_csv.cnvTable[count][Read_csv.IN_LATITUDE].length()-1))-0.0000005<=find_bufd1)&&
					(read_csv.cnvTable[count][Read_csv.IN_LATITUDE].charAt(read_csv.cnvTable[count][Read_csv.IN_LATITUDE].length()-1)==head1)&&
					(Double.valueOf(read_csv.cnvTable[count][Read_csv.IN_LONGITUDE].substring(0,read_csv.cnvTable[count][Read_csv.IN_LONGITUDE].length()-1))+0.0000005>find_bufd2)&&
					(Double.valueOf(read_csv.cnvTable[count][Read_csv.IN_LONGITUDE].substring(0,read_csv.cnvTable[count][Read_csv.IN_LONGITUDE].length()-1))-0.0000005<=find_bufd2)&&
					(read_csv.cnvTable[count][Read_csv.IN_LONGITUDE].charAt(read_csv.cnvTable[count][Read_csv.IN_LONGITUDE].length()-1)==head2))
					{
					findOver=true;
					}
				}
				else if(find_bufd1>-400)
				{
					if((Double.valueOf(read_csv.cnvTable[count][Read_csv.IN_LATITUDE].substring(0,read_csv.cnvTable[count][Read_csv.IN_LATITUDE].length()-1))+0.0000005>find_bufd1)&&
					(Double.valueOf(read_csv.cnvTable[count][Read_csv.IN_LATITUDE].substring(0,read_csv.cnvTable[count][Read_csv.IN_LATITUDE].length()-1))-0.0000005<=find_bufd1)&&
					(read_csv.cnvTable[count][Read_csv.IN_LATITUDE].charAt(read_csv.cnvTable[count][Read_csv.IN_LATITUDE].length()-1)==head1))
					{
					findOver=true;
					}
				}
				else if((find_bufd2>-400))
				{
					if((Double.valueOf(read_csv.cnvTable[count][Read_csv.IN_LONGITUDE].substring(0,read_csv.cnvTable[count][Read_csv.IN_LONGITUDE].length()-1))+0.0000005>find_bufd2)&&
				(Double.valueOf(read_csv.cnvTable[count][Read_csv.IN_LONGITUDE].substring(0,read_csv.cnvTable[count][Read_csv.IN_LONGITUDE].length()-1))-0.0000005<=find_bufd2)&&
				(read_csv.cnvTable[count][Read_csv.IN_LONGITUDE].charAt(read_csv.cnvTable[count][Read_csv.IN_LONGITUDE].length()-1)==head2))
					{
					findOver=true;
					}
				}
					if(findOver==true)
					{
					mytable.setRowSelectionInterval(count,count);
					try{
					scroll.getVerticalScrollBar().setValue(count*mytable.getRowHeight());
					}
					catch(Exception e1){}					
					}
					else{
						if(mesIcon==null){JOptionPane.showMessageDialog(this,"没有符合的数据");}
						else{JOptionPane.showMessageDialog(this,"没有符合的数据","提示",JOptionPane.INFORMATION_MESSAGE,mesIcon);}
						mytable.setRowSelectionInterval(count_buf,count_buf);
					try{
					scroll.getVerticalScrollBar().setValue(count_buf*mytable.getRowHeight());
					}
					catch(Exception e1){}
					}
				}
				catch(Exception e1)
				{
					
				}
				
				
			}
			
			
			}	
		else if(e.getSource()==find_exit){
			popFind.setVisible(false);
			repaint();
			}
		else if((e.getSource()==iscut_set)||(e.getSource()==iscut_time)){
			// Switching modes fills in default intervals: time mode shows distance "0" and time
			// "5", and distance mode shows distance "20" and time "0". cs, ct and cutOut_Mode
			// change only on OK.
			if(iscut_set.isSelected()==false){
				cut_set.setEditable(false);
				cut_set.setText(cs_default2);
				cut_time.setEditable(true);
				cut_time.setText(ct_default);
			}
			else{
				cut_set.setEditable(true);
				cut_set.setText(cs_default);
				cut_time.setEditable(false);
				cut_time.setText(ct_default2);
			}
			}
		else if(e.getSource()==isspeedcheck){
			// Turning the speed check off sets sc back to "120" at once, not on OK. While the box
			// stays off, run sets the writer's scheck to false.
			if(isspeedcheck.isSelected()==false){
				speedcheck.setEditable(false);
				sc=sc_default;
				speedcheck.setText(sc);
			}
			else{
				speedcheck.setEditable(true);
			}
			}
			else if(e.getSource()==carSpeed_mode){
			// Speed mode is applied immediately and used by the next load.
			highSpeedMode=0;
			}
			else if(e.getSource()==planeSpeed_mode){
			highSpeedMode=1;
			}
			else if(e.getSource()==heightOutMode_false){
			heightOutMode=0;
			}
			else if(e.getSource()==heightOutMode_true){
			heightOutMode=1;}
			
			else if(e.getSource()==imageOutMode_640){
			imageOutSize_Mode=0;
				}
			else if(e.getSource()==imageOutMode_320){
			imageOutSize_Mode=1;
			}
			else if(e.getSource()==setBaseCard){
                        setCard.show(setCardPanel,"1");
                        }
                        else if(e.getSource()==setAdvancedCard){
                        setCard.show(setCardPanel,"2");
                        }

        }
    /**
     * 0 when no report thread is running and 1 while one is; makeReport returns without acting
     * when it is 1.
     */
    int reportOutFlag=0;
    /**
     * The local thread class reads dir and isMore from the enclosing call and writes reports one
     * track at a time. The first exception is printed and ends the loop.
     */
    void makeReport(Read_csv[] reportCsv,File dir,boolean isMore){
    	if(reportOutFlag!=0){return;}
    	class ReportThread extends Thread{
    		Read_csv[] reportCsv;
    		ReportThread(Read_csv[] reportCsv){
    			this.reportCsv=reportCsv;
    		}
    		public void run(){
		    	reportOutFlag=1;
		    	for(int i=0;i<reportCsv.length;i++)
		    	{
		    			try{
		    			reportCsv[i].reportMake(dir,isMore);}
		    			catch(Exception eeeee){eeeee.printStackTrace();reportOutFlag=0;break;}
		    	}
		    	reportOutFlag=0;
		    }
    	}
    	
    	ReportThread reportThread=new ReportThread(reportCsv);
    	reportThread.start();
    }

public void textValueChanged(TextEvent e)
{
}

/**
 * Sets the frame icon from "icon/skin_frameIcon" on the class path when present; otherwise the
 * default icon stays.
 */
void setFrameIcon_this()
{
	String endsWith="";//.gif,jpg...
	String beginsWith="icon/";
	String name="skin_frameIcon";
	URL imgURL=getClass().getClassLoader().getResource(beginsWith+name+endsWith);
	if(imgURL!=null)
	{
		setIconImage(this.getToolkit().createImage(imgURL));
	}
}
/**
 * Fills skinChar only from skin_car (index 7) to the end. Each slot gets an image label from
 * "icon/char/" plus its name when found, else a text label. Slots 0 to 6 stay null, and only slots
 * 7 to 16 are placed in the layout.
 */
void initSkinChar()
{
	String endsWith="";//.gif,jpg...
	String beginsWith="icon/char/";
	int beg=skin_car;
	skinChar=new JLabel[skin_num];
	String[] labelString={"","","","","","","","行车模式","飞行模式","查找轨迹","调整表格","导入轨迹","添加照片和语音","调整时区","生成轨迹","接收机设置","软件设置","","","","",""};
	String[] filename={"skin_del","skin_link","skin_tcheck",
	"skin_ccheck","skin_vcheck","skin_pcheck","skin_pcheck",
	"skin_car","skin_plane","skin_find","skin_adjustment",
	"skin_load","skin_add","skin_time","skin_save","skin_out",
	"skin_config","","","","","",};
	for(int i=beg;i<skin_num;i++)
	{
		URL imgURL = null;
		ImageIcon icon=null;
		try{
			imgURL=getClass().getClassLoader().getResource(beginsWith+filename[i]+endsWith);
			if(imgURL==null)
			{
				skinChar[i]=new JLabel(labelString[i]);
				skinChar[i].setHorizontalAlignment(JButton.CENTER);
			}
			else
			{
				icon=new ImageIcon(imgURL);
				skinChar[i]=new JLabel(icon);
				skinChar[i].setHorizontalAlignment(JButton.CENTER);
			}
		}
		catch(Exception e){}
	}
}
/**
 * Maps each slot constant to the button it skins; with num equal to skin_num, all 22 slots are
 * filled.
 */
void initSkinButton(int num)
{
	skinButton=new AbstractButton[num];
	skinButton[skin_del]=del_list;
	skinButton[skin_link]=link_list;
	skinButton[skin_tcheck]=tcheck;
	skinButton[skin_ccheck]=ccheck;
	skinButton[skin_vcheck]=vcheck;
	skinButton[skin_pcheck]=pcheck;
	skinButton[skin_scheck]=scheck;
	skinButton[skin_car]=carSpeed_mode;
	skinButton[skin_plane]=planeSpeed_mode;
	skinButton[skin_find]=find;
	skinButton[skin_adjustment]=adjustment;
	skinButton[skin_load]=load;
	skinButton[skin_add]=add_Directorie;
	skinButton[skin_time]=timeZone_Button;
	skinButton[skin_save]=save;
	skinButton[skin_out]=config_out;
	skinButton[skin_config]=button_set;
	skinButton[skin_report]=reportOut;
	skinButton[skin_kmzOut]=kmzFormOut;
	skinButton[skin_rmcOut]=rmcFormOut;
	skinButton[skin_gpxOut]=gpxFormOut;
	skinButton[skin_logOut]=logFormOut;
}
/**
 * For every slot, loads the "En" image. On success the button shows only that image, with border,
 * fill and focus painting off. The "Dis", "Sel", "Ro" and "Pr" images are then tried for the
 * disabled, selected, rollover and pressed states.
 */
void initIcon()
{
	String disable="Dis";
	String enable="En";
	String pressed="Pr";
	String rollover="Ro";
	String select="Sel";
	String endsWith="";//.gif,jpg...
	String beginsWith="icon/";
	String[] filename={"skin_del","skin_link","skin_tcheck",
	"skin_ccheck","skin_vcheck","skin_pcheck","skin_scheck",
	"skin_car","skin_plane","skin_find","skin_adjustment",
	"skin_load","skin_add","skin_time","skin_save","skin_out",
	"skin_config","skin_report","skin_kmzOut","skin_rmcOut",
	"skin_gpxOut","skin_logOut",};
	setFrameIcon_this();
	loadIcon=new byte[skin_num];
	initSkinButton(skin_num);
	for(int i=0;i<skin_num;i++)
	{
		loadIcon[i]=0;
		URL imgURL = null;
		ImageIcon icon=null;
		try{
			imgURL=getClass().getClassLoader().getResource(beginsWith+filename[i]+enable+endsWith);
			if(imgURL==null)
			{
				loadIcon[i]=0;
			}
			// When the resource is missing, the ImageIcon constructor throws on the null URL, and
			// the catch leaves loadIcon at 0 so the button keeps its text.
			icon=new ImageIcon(imgURL);
			loadIcon[i]=1;
			if(skinButton[i]!=null)
			{
				skinButton[i].setBorderPainted(false);
				skinButton[i].setContentAreaFilled(false);
				skinButton[i].setFocusPainted(false);
				skinButton[i].setIcon(icon);
				skinButton[i].setHorizontalAlignment(JButton.CENTER);
				skinButton[i].setVerticalAlignment(JButton.CENTER);
				skinButton[i].setText("");
			}
		}
		catch(Exception w){loadIcon[i]=0;}
		if(loadIcon[i]!=0)
		{
			try{
			imgURL=getClass().getClassLoader().getResource(beginsWith+filename[i]+disable+endsWith);
			icon=new ImageIcon(imgURL);
			if(skinButton[i]!=null){skinButton[i].setDisabledIcon(icon);}
			}
			catch(Exception e){}
			try{
			imgURL=getClass().getClassLoader().getResource(beginsWith+filename[i]+select+endsWith);
			icon=new ImageIcon(imgURL);
			if(skinButton[i]!=null){skinButton[i].setSelectedIcon(icon);}
			}
			catch(Exception e){}
			try{
			imgURL=getClass().getClassLoader().getResource(beginsWith+filename[i]+rollover+endsWith);
			icon=new ImageIcon(imgURL);
			if(skinButton[i]!=null){
			skinButton[i].setRolloverEnabled(true);
			skinButton[i].setRolloverIcon(icon);
			skinButton[i].setRolloverSelectedIcon(icon);
			}
			}
			catch(Exception e){}
			try{
			imgURL=getClass().getClassLoader().getResource(beginsWith+filename[i]+pressed+endsWith);
			icon=new ImageIcon(imgURL);
			if(skinButton[i]!=null){skinButton[i].setPressedIcon(icon);}
			}
			catch(Exception e){}
		}
	}
}
	
	/**
	 * Builds and shows the window on the main thread; the title includes KLT_Unit.versionStr.
	 */
	public static void main(String args[]){
                new Windows("Time Album for Example GPS "+KLT_Unit.versionStr);
        }
        /**
         * Drop support: accepts lists of files and routes them to the load or add jobs.
         */
        class FileTransferHandler extends TransferHandler{
	    public FileTransferHandler(){
	    }
	    public boolean importData(JComponent c, Transferable t){
	    	try{
				// javaFileListFlavor yields a List of File. Any failure, including another data
				// type, returns false, so the drop is refused.
				List files = (List)t.getTransferData(DataFlavor.javaFileListFlavor);
	        	addFilesToFilePathList(files);
	        	return true;
	    	}
	    	catch(Exception e){
	    		return false;
	   	}
	    }
	 	public boolean canImport(JComponent c, DataFlavor[] flavors){
	        	// Drops are refused while an export or add job runs (action above 2) but accepted
	        	// while idle or loading.
	        	if(action>2){return false;}
	        	for(int i = 0; i < flavors.length; i++){
	            	if(DataFlavor.javaFileListFlavor.equals(flavors[i])){
	                		return true;
	            	}
	        	}
	        	return false;
	    	}
	   /**
	    * Makes two passes over the same drop. The first keeps readable non-directory files that
	    * pass the track filter and starts a load. The second takes every dropped entry and starts
	    * an add job when idle with a current track. Because a load sets action to 1 first, the add
	    * job starts only if no load was started or that load has already finished.
	    */
	   private void addFilesToFilePathList(List files){
	    	File[] file;
    		file = null;
    		Vector file_array=new Vector();
    		Iterator iter= files.iterator();
    		while(iter.hasNext()){
    			try{
    			File f=(File)iter.next();
    			if(f.isDirectory()||!rcheck.accept(f)||!f.canRead()){;}
    			else{
    			file_array.addElement(f);
    			}
    			}
    			catch(Exception e){System.out.println(e);}
    		}
    		file_array.trimToSize();
    		file=new File[file_array.size()];
    		for(int i=0;i<file.length;i++){file[i]=(File)file_array.elementAt(i);}
    		//拖入的轨迹文件导入列表
    		if(file.length>0)
    		{
    			
    			try{
    			// A load is not started while action is 3, the KML export.
    			if(action!=3)
    			{
					chooser_array=file;
					action=1;
					new Thread(Windows.this){
		 			{setUncaughtExceptionHandler(new ThreadErr_GELoad(Windows.this));}
		 			}.start();
			}
			}catch(Exception ee){System.out.println(ee);}
    		}
    		//拖入的照片和语音添加到当前轨迹
    		file_array=null;
    		iter= files.iterator();
    		file_array=new Vector();
    		while(iter.hasNext()){
    			try{
    			file_array.addElement((File)iter.next());
    			}
    			catch(Exception e){System.out.println(e);}
    		}
    		file_array.trimToSize();
    		file=new File[file_array.size()];
    		for(int i=0;i<file.length;i++){file[i]=(File)file_array.elementAt(i);}
    		if(file.length>0)
    		{
    			
    			try{
    			// Dropped folders and files are passed to the add job as action 5, the same path
    			// the add-folder button uses.
    			if((action==0)&&(read_csv!=null))
    			{
    				chooser_array=file;
				addFlag=0;
				action=5;
				new Thread(Windows.this){
		 			{setUncaughtExceptionHandler(new ThreadErr_GEAdd(Windows.this));}
		 		}.start();
    			}
			}catch(Exception ee){System.out.println(ee);}
    		}
	
    	}	    	
	}
}
