/*
 * Builds the service URLs and remote calls behind the client's account actions, and leaves the
 * concrete operations (login, register, call, recharge and so on) plus the base URL and domain to
 * a subclass. Most URL getters first read the active account from the local database and use a
 * stored override when it is set, otherwise they append a fixed path to getMainUrl(). Remote
 * results come from doGet, doPost or the native post in doPostCheck. Every text response is passed
 * through parseHtml so callers receive only the page body.
 */
package talvimex.sip.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jc.sanqitongsip.R;

import talvimex.sip.db.DBAdapter;
import talvimex.sip.models.AccountInfo;
import talvimex.sip.ui.MyApplication;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public abstract class AbstractCallBack {

	
	protected INativeInterface iNative;
	
	///是否使用默认的接口
	protected final static boolean useLocal = true;
	
	
	/**
	 * Shared singleton, filled lazily by getInstance.
	 */
	protected static AbstractCallBack instance = null;

	protected Context context;
	/**
	 * Captures the application context for the database and string resources, and creates the
	 * native helper that the update, logo and signed-post paths use.
	 */
	protected AbstractCallBack() {
		context = MyApplication.getContext();
		 iNative = new INativeInterface();
	}

	
	/**
	 * The first call creates a MyCallBack and stores it, and every later call returns that same
	 * object, so all callers share one implementation.
	 */
	public static AbstractCallBack getInstance(){
	if (instance == null) {
		instance = new MyCallBack();
	}
	
	return instance;
}	
public abstract String getMainUrl();
public abstract String getDomain();
	
	
	//初始化
    public abstract boolean init();
    
    
    //登录
    public abstract String login(String callerId , String callerPwd);
    
    
    //注册
    public abstract String register(String callerId , String pwd, String recommander , String unionInfo );
    
    //查询帐户余额
    public abstract String getBalance(String callerId );
    public abstract String getLocal(String phoneNumber );
    //找回密码
    public abstract String getPassword(String callerId );
    //拨打电话
    public abstract String call(String callerId , String phoneNumber );
    //充值
    public abstract String recharge(String callerId , String cardNum , String cardPwd , String type , String amount );
    //仅查询余额
    public abstract String getBalanceOnly(String callerId );
    
    //本地数据库中的当前帐户,没有时返回空帐户
    public AccountInfo getAccount() {
    	// Opens and closes a new database connection on every call, so each URL getter below costs
    	// one database read.
    	DBAdapter db = new DBAdapter(context);
    	db.open();
    	AccountInfo info = db.getActiveAccount();
    	db.close();
    	// Callers never receive null: with no active account they get a fresh AccountInfo, and its
    	// empty override fields send the getters to their default paths.
    	if (info == null)
    	{
    		info = new AccountInfo();
    	}
    	return info;
    }
    
    //资费信息接口 
    public String getZifeiUrl() 
    {
    	AccountInfo info = getAccount();
    	if (!StringTools.isNull(info.getZifeiParam()))
    	{
    		return info.getZifeiParam();
    	}
    	else
    	{
    		return getMainUrl()+"/webapi/zifei.jsp";
    	}
    }
    
	//助手接口
    public String getHelpUrl() 
    {
    	AccountInfo info = getAccount();
    	if (!StringTools.isNull(info.getHelpParam()))
    	{
    		return info.getHelpParam();
    	}
    	else
    	{
    		return getMainUrl()+"/webapi/help.jsp";
    	}
    }
    
    //新闻接口
    public String getNewsUrl() 
    {
    	AccountInfo info = getAccount();
    	if (!StringTools.isNull(info.getNewsParam()))
    	{
    		return info.getNewsParam();
    	}
    	else
    	{
    		return getMainUrl()+"/webapi/news.jsp";
    	}
    }
    
    
    
    //充值 接口
    public String getAlipayUrl(String account,String amount) 
    {
    	// Account and amount are concatenated straight into the subject and total_fee query
    	// parameters, and the payment options are fixed.
    	return getMainUrl()+"/alipay/alipayto.jsp?subject="+account+"&total_fee="+amount+"&pay_bank=directPay&alibody=note";
    }
    
	//关于接口
    public String getAboutUrl() 
    {
    	AccountInfo info = getAccount();
    	if (!StringTools.isNull(info.getAboutParam()))
    	{
    		return info.getAboutParam();
    	}
    	else
    	{
    		return getMainUrl()+"/webapi/about.jsp";
    	}
    }
    
    //获取通话清单
    public String getCalllogsUrl( ) {
    	// The user id comes from the stored phone number in preferences, not from the active
    	// database account.
    	return getMainUrl()+"/webapi/listcdr.jsp?userid="+CallBackPreferencesWrapper.getInstance().getPhoneNumber();
    }
    
    public String getHuadangUrl( ) {
    	return getMainUrl()+"/webapi/huadan.html";
    }
	
	
	//邀请信息
    public String getInvite(String number ) {
    	String invite = getMainUrl()+"/webapi/usermanager.jsp?userid="+number+"&operatype=3";
		// Fetches the page as gb2312 and keeps only the body text.
		String result = parseHtml(doGet(invite,"gb2312"));
		return result;
    }

    //获取更新提示
    public String getUpdate() {
    	
    	AccountInfo info = getAccount();
    	if (!StringTools.isNull(info.getUpdateParam()))
    	{
    		return info.getUpdateParam();
    	}
    	else
    	{
    		// Without a stored update value, asks the native helper, passing the base URL and the
    		// MD5 of the certificate info.
    		return iNative.getUpdate(getMainUrl() ,MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));
    	}
    }
    
    //打开时显示的图片
    public String getLogoStart() {
    	
    	AccountInfo info = getAccount();
    	// Here the override is the account's stored main URL, and logo.xml is appended in both
    	// branches; the fallback base comes from the native helper, keyed by the certificate MD5,
    	// rather than from getMainUrl().
    	if (!StringTools.isNull(info.getMainUrl()))
    	{
    		return info.getMainUrl()+"/webapi/logo.xml";
    	}
    	else
    	{
    		return iNative.getUrl(MD5.getMD5Str(MyApplication.getInstance().getCertInfo()))+"/webapi/logo.xml";
    	}
    }
    
    
    
    //修改密码
    public abstract String changePassword(String callId, String oldPwd, String newPwd) ;
    
    
    
   /*******************************************************************************************
     * doPostCheck
    ******************************************************************************************/
	public String doPostCheck(String type,String parm) {
		
		long time = System.currentTimeMillis();
		
		String p = "android";
		String v = MyApplication.getInstance().getVersionName();
		String md5 = MD5.getMD5Str(MyApplication.getInstance().getCertInfo());
		
		
		// Joins the fields with semicolons, for example
		// type=login;<parm>;date=<millis>;p=android;v=<versionName>;md5=<certMd5>, where parm is
		// inserted as given and may hold several key=value pairs.
		String post =  String.format("type=%s;%s;date=%s;p=%s;v=%s;md5=%s", type,parm,time+"",p,v,md5);
		try {
			
			post = DES3.encode(post);//加密
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}  
		
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("params", post);
		
		String url = context.getString(R.string.post_url);

		// The native post takes the form data as a bracketed "[name,value]" pair ending in ";;",
		// and it is keyed by the same certificate MD5 that goes into the payload.
		String data = "[params,"+post+"];;";
		String key = MD5.getMD5Str(MyApplication.getInstance().getCertInfo());
		return parseHtml(iNative.doNativePost(url, data, key));
	
	}
	
	
	protected String doGet(String url ){
	 return	doGet(url   ,"gb2312") ;
	}
	/**
	 * Returns null on any status other than 200 or on any exception. On 200 it returns the lines
	 * joined with no separators, so line breaks from the server are lost.
	 */
	protected String doGet(String url ,String encode){

		HttpClient httpClient = null;
		HttpGet getRequest = null;
		
		String strResult = null;
		BufferedReader rd = null ;
		try {
			httpClient = new DefaultHttpClient();// 生成一个浏览器对象实例 
			getRequest = new HttpGet(url);// 生成一个GET请求实例 
			getRequest.setHeader("Cache-Control", "no-cache");
			HttpResponse httpResponse = httpClient.execute(getRequest);// 为GET请求实例创建返回实体
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {// 状态码为200,处理返回的流信息 
				rd = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(),encode));
				
				strResult = "";
				String read = null;
				while ((read =rd.readLine())!=null)
					strResult += read;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rd!=null)
					rd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Aborting the request and shutting down the connection manager in finally releases
			// the connection whether the read succeeded or failed.
			if (getRequest!=null)
				getRequest.abort();// 终止此请求的执行
			httpClient.getConnectionManager().shutdown();
		}

		return strResult;
	}
		
    
    /**
     * Sends every map entry as a UTF-8 form field. The result is the whole response text on status
     * 200, and null on any other status or on an IOException.
     */
    protected String doPost(String url,HashMap<String, String> params) { 

            // 创建HttpPost对象 
            HttpPost httppost = new HttpPost(url); 

            // 创建名/值组列表 
            List<NameValuePair> parameters = new ArrayList<NameValuePair>(); 

            // 创建自定义函数传递名/值组参数呼叫服务器页面 
            for (String key : params.keySet()) {
            	parameters.add(new BasicNameValuePair(key, params.get(key)));
			}
            
            HttpResponse httpResponse;
            String strResult = null;  
            HttpClient httpClient = new DefaultHttpClient();
            try { 
                    // 对提交的数据进行编码 
                    httppost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8")); 
                   
                    // 创建服务器的响应对象实例 
                    httpResponse = httpClient.execute(httppost);

                    // 获取返回状态码,如果成功200，则为成功 
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 

                            strResult = EntityUtils.toString(httpResponse.getEntity()); 

                    } else { 
                            // 如网络错误等其他原因 
                            strResult = null; 
                    } 
            } catch (IOException e) { 
                    e.printStackTrace(); 
            } finally { 
            	httppost.abort();
            	httpClient.getConnectionManager().shutdown();
            } 
            return strResult; 
    } 
    
    
    
    //取出<body>与</body>之间的内容
	public String parseHtml(String s){
		// Null or empty input is returned unchanged.
		if (s==null || s.length()<1)
			return s;
		s = s.trim();
		String t = "<body>";
		// Cuts from just after the first "<body>", then ends at the first "</body>" in what
		// remains. For example, "<html><body>hi</body></html>" becomes "hi"; if a tag is missing,
		// that side is left untrimmed.
		if (s.indexOf(t)>=0){
			s = s.substring( s.indexOf(t) + t.length() );  
		}
		 t = "</body>";
		if (s.indexOf(t)>=0){
			s = s.substring( 0    ,s.indexOf(t) );  
		}
		return s;
	}
}
