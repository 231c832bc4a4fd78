/*
 * Holds the game's shared global state as static fields. These are fixed tuning constants
 * (timings, state ids, key codes, file names), screen and grid sizes that can be reassigned at run
 * time, and references to images, Frame animations, the typeface and a Random used by every class.
 * Image and Frame fields start null and are usable only after other code assigns them. Logo, for
 * example, reads SC_WIDTH, SC_HEIGHT, typeFace and MAIN_MENU from here.
 */
package com.android.Bejeweled;

import android.graphics.Typeface;

import com.milerix.android.framework.Image;

import java.util.Random;

/**
 * Every member is static, so the class is used through its name and its state is shared by all
 * code in the app.
 */
public class Fstatic {
	/*本游戏最大闪烁宝石和时间宝石长期存在屏幕时间*/
	public static final int GEM_KEEP_LIGHT = 300;
	/*宝石闪烁时间包括闪烁和长期存在时间总和*/
	public static final int GEM_TO_LIGHT = 1020;
	/*设置系统最大的可用内存*/
	public static final float TARGET_HEAP_UTILIZATION = 0.75f;
	/*本程序最大的封面循环次数*/
	public static final  int 	gframe_Maxtime = 20000;
	/*本程序宝石块位置更新时需要的宝石块总数*/
	public static int EACH_ELEMENT = 0;
	/*游戏限制的背景音乐名称*/
	public static String BG_SOUND_NAME = null;
	
	/*选择游戏界面*/
	public static final int MAIN_MENU = 1;
	/*游戏主界面*/
	public static final int GAME_MAIN = 2;
	/*游戏LOGO界面*/
	public static final int GAME_LOGO = 3;
	
	/*按键码*/
	public static final int KEY_UP = 19;
	/**
	 * The values 19 to 23 match Android's KeyEvent directional-pad codes, from KEYCODE_DPAD_UP
	 * (19) through KEYCODE_DPAD_CENTER (23).
	 */
	public static final int KEY_DOWN = 20;
	public static final int KEY_LEFT = 21;
	public static final int KEY_RIGHT = 22;
	public static final int KEY_OK = 23;
	public static final int KEY_LEFTSOFTKEY = -6;
	/**
	 * The two soft-key codes are negative, so they cannot collide with the positive directional
	 * codes above.
	 */
	public static final int KEY_RIGHTSOFTKEY = -7;
	
    /*定义宝石在等级提升级别时,打开的全部宝石数图标框背景的透明度*/
    public static final int BG_ALPHA_VAL = 255;
	
	/*本程序所设置的游戏像素最大建议密度*/
	public static int SC_DENSITY = 240;
	/*游电宝石的显示的最大行列*/
	public static int JEWEL_FRAMEGEM_SIZE_X = 0,JEWEL_FRAMEGEM_SIZE_Y=0;
	/*游电宝石的显示的类型*/
	public static int JEWEL_FRAMEGEM_COUNT = 6;
	/**
	 * This one is final, while JEWEL_FRAMEGEM_COUNT above also starts at 6 but can be reassigned.
	 */
	public static final int  POS_TYPE_NUM = 6;
	
	/*屏幕宽度*/
	public static int SC_WIDTH = 800;
	/*屏幕高度*/
	public static int SC_HEIGHT = 480;
	/*本程序最大的Image数组个数*/
	public static final int 	PROPS_IMAGE_NUMBER = 2;
	/*设置游戏显示是X坐标轴的比例*/
	public static final double MY_VIEW_SCAL_RATION=1.25;
	public static final double OTHER_VIEW_SCALE_RATION = 0.45;
	public static final int body_w = 7, body_h = 7;
	
	
 // 帧率
 public static final int FPSLimiter = 30;
 
 //定义宝石消除时的图片色块间隔
 public static final int CUSHION_GAP = 20;
 //定义宝石消除时 拆分色块时变换时间值
 public static final int CUSHION_TIME = 100;               
 //定义宝石滑下时的时间
 public static final int DOWN_TIME = 70;        
 //定义宝石升起时的时间
 public static final int UPSPRING_TIME = 400;                              
 //定义一次性消除前拆分文字圆动画持续时间
 public static final int CIRCLE_TIME = 500;                               
 //定义宝石升起时的像素速度
 public static final int UPSPRING_SPEED = 9;                              
 //定义宝石交换的时间
 public static final int EXCHANGE_TIME = 200;                            
 //定义宝石匹配的时间(闪动时间)
 public static final int FIT_TIME = 180;

	


	//顶部Image
	public static Image bj_big = null;
	//背景图片
	public static Image backgroundImage=null;
	//游戏背景
	public static Image gamebj=null;
	
	public static Image index=null;
	
	/**
	 * Array fields such as this one stay null until filled, so their length cannot be read before
	 * then.
	 */
	public static Image[] game_combo=null;
	
	
	public static Image addscoreImage=null;
	//主角
	public static Image[] zd=null;
	//等级提升时的TAB图片
	public static Image levelbarfullImage=null;
	//等级文字图标
	public static Image levelupImage=null;
	//叠加消失的宝石放大后的图片
	public static Image disappear=null;
	//绿色的宝石背景
	public static Image[] gembackImage_green=null;
	//蓝色的宝石背景
	public static Image[] gembackImage_blue=null;	
	//存储火焰背景的数组
	public static Image[] gembackImage_red=null;	
	//白色的宝石背景
	public static Image[] gembackImage_white=null;
	//值秘密的两个星星
	public static Image disappear_star=null;
	//数字1的图片
	public static Image[] oneImage=null;
	//游戏内标题
	public static Image twoImage=null;
	//消除色块的数字图片
	public static Image threeImage =null;
	//最重要的宝石类(必须的)
	public static Image[][] jewel=null;
	//记录玩家火焰宝石和干将莫邪的个数
	public static Image[] props=null;
	
	//暂停图片
	public static Image pauseImage=null,pausebgImage=null;
	//存储暂停菜单的图片
	public static Image[] pauseItems=null;
	//存储暂停菜单的选中图片
	public static Image[] pauseItems1=null;
	//声音开关图片
	public static Image soundoffImage=null, soundoff1Image=null;
	public static Image soundeffectoffImage=null, soundeffectoff1Image=null;
	//提示时的宝石闪烁图片
	public static Image ImageBlink=null;

	/**
	 * A single generator serves all callers; because it is built with the no-argument constructor,
	 * it yields a different sequence each run.
	 */
	public static Random random=new Random();
	//游戏内全屏炸弹炸开时的破碎图片
	public static Image[] fiveBomb=null;
	//分数背景
	public static Image ScorebgImage=null;
	//时间背景
	public static Image timeImage=null;
	public static Image timeImage_kuang=null;
  public static Image zhuziImage = null, levelbarImage = null, levelbarfillImage = null;;
  public static Image levelnumImage = null, levelwordImage = null;
  public static Image dragonfillImage = null; 
  public static Image[] energyFillImage = null; 
  public static Image energyUseImage = null; 
  public static Image[] energyFireballImage = null;  // 火球能量值 图片
  public static Image energyFireballImage1 = null;  // 装备隔层对象
  public static Image timeRecoverImage = null;   // 问号图片
  //等级完成图片
  public static Image levelclearImage = null;
  //连线得分以及同时消除的个数的图片
  public static Image comboNumImage = null;
  //时间走完的顶戴图片
  public static Image timeupImage = null;
  //技能图片数组
  public static Image[] jnImages = null;
  /**
   * These stay 0 until assigned, so any size computed from them before then also comes out as 0.
   */
  public static int imageWidth=0,imageHeight=0, small_ImageWidth =0, small_ImageHeight =0;
  /**
   * The value is in milliseconds: 120000 ms is 120 s, the two minutes the trailing comment names.
   */
  public static long SINGLEUSER_GAME_TOTAL_TIME = 120000L; // 游戏时间为两分钟
  public static int TOOL_LARGER_GAP = 5000;
  /**
   * Each Frame keeps its own curFrm and tick, so calling updateframe on one of these shared
   * instances advances the animation everywhere it is painted. Frame's sheet constructor reads
   * img.getWidth(), so building one from an Image field that is still null throws
   * NullPointerException.
   */
  public static Frame jnFrame = null, zhuzibackFrame = null, ldFrame = null, backFrame = null, lvFrame = null;
  public static Image zhuzi_anxiaImage = null, zhuzi2Image = null;
  public static Image[] ldFrameImages = null, lvImages = null;
  public static Image initspegemLight = null,initspegemBomb = null;
  public static Image timenumImage = null, lvnumImage = null, lvwordImage = null;
  
  /**
   * These are bare file names with no directory part.
   */
  public static final String COUNT_FILE_NAME = "count.data";
  
  public static final String FIRST_FILE_NAME = "first.data";
  
  public static final String RANK_FILE_NAME = "rank.data";
  
  public static final String USERINFO_FILE_NAME = "userinfo.data";
  
  public static Image boxScoreWordImage = null, boxScoreItemBgImage = null, boxScoreLightImage = null;
  public static Image boxScoreItemsImage = null, boxScoreNumImage = null, boxScoreDefenWordImage = null;
  public static Image boxScoreRankButton= null, boxScoreRestartButton = null; 
  public static Image boxScoreRankButton1= null, boxScoreRestartButton1 = null;
  public static Image newrecordImage = null,newrecord1Image = null;
  public static Image rankWordImage = null, backButtonImage = null, backButton1Image = null;
  public static Image rankSideImage = null, rankSelectImage = null;
  public static Image rankScoreImage = null, rankScore1Image = null;
  public static Image rankPlaceNumImage = null;
  public static Image gainScoreImage = null;
  
  // 单机的模式
  public static final int SINGLE_MODEL = 0; 
  // 局域网的模型
  public static final int RALLERA_MODEL = 1;
  // 因特网的模式
  public static final int INTERNET_MODEL = 2;
  
  public static final String RALLERA_FILE_NAME = "rallera.data";
  
  /**
   * Unlike the final limits here, this one is not final, so it can be changed at run time.
   */
  public static int ALLJONY_MAX_SCORE = 30000;
  
  /**
   * Stays null until assigned; Logo.init passes it to TextImage.CreateTextImage as it stands.
   */
  public static Typeface typeFace = null;
  
// 宝石消除动画的帧数
  public static final int JEWEL_DISAPPEAR_FRAME_COUNT = 6;
	
  /**
   * Like every Image field here, these start null and must be assigned before they are drawn.
   */
  public static Image otherplayerBjImage = null;
  public static Image alljoynplayer123Image = null;
  public static Image alljoynamountImage = null;
  public static Image ralleraLightBjImage = null;
  public static Image ralleraMypercentImage = null;
  public static Image ralleraMyScoreRateImage = null;
  public static Image ralleraMy5LevelImage = null;
  public static Image ralleraDibanImage = null;
  public static Image ralleraWinDibanImage = null;
  public static Image ralleraFailDibanImage = null;
  public static Image ralleraJSAmountBlueImage = null;
  public static Image ralleraJSAmountOrangeImage = null;
  public static Image ralleraJSAmountGrayImage = null;
  public static Image ralleraJSWinImage = null;
  public static Image ralleraJSTiao1Image = null;
  public static Image ralleraJSTiao2Image = null;
  public static Image ralleraJSComboNumImage = null;
  public static Image ralleraJSPercentImage = null;
  public static Image ralleraContinue1Image = null,ralleraContinue2Image = null;
  public static Image ralleraExit1Image = null,ralleraExit2Image = null;
  public static Image ralleraYouWinImage = null,ralleraYouLoseImage = null;
  /**
   * RalleRa object paths must begin with '/', as this one does.
   */
  public static String game_rallera_busobject_path = "/gemalljoynmethodobject";
  
  
  
}
