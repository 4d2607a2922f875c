/*
 * Keeps every setting of a news alert as a text key/value pair in a ConfigData, and the typed
 * getters and setters convert to and from that text, falling back to defaults when a key is
 * missing or does not parse. There are three ways to build one: the no-argument constructor sets
 * only the creation date; the full constructor writes each of the 18 keys that
 * checkForCorrectInitialization requires; and the byte-array constructor parses server text read
 * as cp1251 and copies the id, creation time and last event time into fields. toString serialises
 * the key/value data. compareTo orders alerts by creation time.
 */
package p.alerts.client_api;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Date;

import p.alerts.client_api.util.ConfigData;
import p.alerts.client_api.util.PTNewsSubscription;

/**
 * NewsAlert class - This class contains NewsAlert data and methods used to 
 * check alert creation parameters and to parse downloaded (from server) alert. 
 */
public class NewsAlert implements Comparable<NewsAlert>
{
	protected String id;
	/**
	 * Single store for all settings; getters read from here on every call, so a setter's change is
	 * visible at once and is included in toString.
	 */
	protected ConfigData data;
	/**
	 * Kept as a field, not only as the creation_date key, because compareTo reads it directly.
	 */
	protected long createDate;
	/**
	 * Epoch zero, new Date(0), is the value used when no last_event_date is known.
	 */
	protected Date last_event_date;

	public static enum SEARCH_NEWS_TYPE {EVERYWERE,HEADLINES,IMPORTANT_ONLY};
	public static enum NEWS_WORDS_EXPRESSION {AND,OR,NOT};
	
	/**
	 * Constructor, initialize default values 
	 */
	public NewsAlert()
	{
		data = new ConfigData();
		
		createDate = System.currentTimeMillis();
		// Only creation_date is set here, so an alert built this way fails
		// checkForCorrectInitialization until the other 17 required keys are set through the
		// setters.
		data.setParameter("creation_date", createDate + "");
		
		last_event_date = new Date(0);
	}
	
	public NewsAlert( byte bmRawAlert[]) throws Exception
	{
		// Bytes are decoded as cp1251 before ConfigData parses them line by line.
		BufferedReader br = new BufferedReader( new InputStreamReader(new ByteArrayInputStream( bmRawAlert),"cp1251") );
		data = new ConfigData(br);

		// The id key is copied into the field because getAlertID reads the field, not data.
		// createDate is taken from creation_date, so compareTo orders downloaded alerts by it.
		id = data.getParameter("id");
		// If creation_date is missing or not a number, getCreationDate returns the current time,
		// so such an alert sorts as if it were created now.
		createDate = getCreationDate().getTime();
		String par = data.getParameter("last_event_date");
		if (par != null) {
			// A value that is not a number makes parseLong throw, and the exception leaves the
			// constructor.
			last_event_date = new Date( Long.parseLong(par));
		} else last_event_date = new Date(0); 
	}
	
	/**
	 * Disable/Enable alert
	 * @param b
	 */
	public void disableAlert(boolean b)
	{
		data.setParameter("isDisabled", ""+b);
	}

	/**
	 * Read disabled/enabled flag
	 * @return true if disabled
	 */
	public boolean getDisabledAlert() 
	{
		// Missing key or any text other than "true" (case ignored) reads as enabled, that is,
		// false.
		return "true".equalsIgnoreCase( data.getParameter("isDisabled"));
	}

	public NewsAlert(String name, boolean use_important_only, SEARCH_NEWS_TYPE type,
			String email, String smsNumber,
			String newsBasesForSearch,
			String sound,
			Color color,
			boolean popupWindow,
			String searchWords[], NEWS_WORDS_EXPRESSION searchType,
			String excludeWords[],NEWS_WORDS_EXPRESSION excludeType,
			int close_alert_after_firups,
			boolean keep_fireup_alert_history,
			boolean isDisabled,
			boolean remove_after_fire_up
			)
	{
		// type, color, searchType and excludeType must be non-null, because toString or getRGB is
		// called on each of them.
		data = new ConfigData();
				
		data.setParameter("name", name);
		data.setParameter("use_imp_only", use_important_only+"");
		data.setParameter("seartch_type", type.toString());
		data.setParameter("email", email);
		data.setParameter("phone", smsNumber);
		data.setParameter("ptnews_bases", newsBasesForSearch);
		data.setParameter("sound", sound);
		data.setParameter("color", color.getRGB()+"");
		data.setParameter("pop_up", popupWindow+"");
		
		if (searchWords == null || searchWords.length == 0) {
			// An empty or null list still writes search_word.0 as "", because
			// checkForCorrectInitialization requires that key to exist.
			data.setParameter("search_word."+0,"");
		} else for (int i=0;i<searchWords.length;i++) {
			data.setParameter("search_word."+i, searchWords[i]);
		}
		
		data.setParameter("search_words_expression", searchType.toString());
		
		if (excludeWords == null || excludeWords.length == 0) {
			// Same reason as for search words: exclude_word.0 must exist even when nothing is
			// excluded.
			data.setParameter("exclude_word."+0,"");
		} else for (int i=0;i<excludeWords.length;i++) {
			data.setParameter("exclude_word."+i, excludeWords[i]);
		}
		
		data.setParameter("exclude_words_expression", excludeType.toString());
		
		data.setParameter("close_after", close_alert_after_firups+"");
		data.setParameter("keep_history", keep_fireup_alert_history+"");
		
		createDate = System.currentTimeMillis();
		data.setParameter("creation_date", createDate + "" );

		data.setParameter("isDisabled", ""+isDisabled);
		
		data.setParameter("remove_after_fire_up", remove_after_fire_up+""); 
	}
	

	/**
	 * Set friendly name for this search alert
	 * @param name
	 */
	public void setName(String name)
	{
		data.setParameter("name", name);
	}
	
	/**
	 * Read NewsAlert name
	 * @return string with name
	 */
	public String getName() { return data.getParameter("name");	}

	public void setUseImportantOnly(boolean b) 
	{
		data.setParameter("use_imp_only", b+"");
	}
	
	public boolean getUseImportantOnly() 
	{
		try {
			// Boolean.parseBoolean returns false for a missing key, so an unset value reads as
			// false.
			return Boolean.parseBoolean( data.getParameter("use_imp_only") );
		} catch (Exception e) { 
			return false; 
		}
	}
	
	/**
	 * Set type which will be used during search
	 * @param t
	 */
	public void set_SEARCH_NEWS_TYPE(SEARCH_NEWS_TYPE t)
	{
		if (t == null) {
			// A null type is stored as EVERYWERE, the same value get_SEARCH_NEWS_TYPE falls back
			// to.
			data.setParameter("seartch_type", SEARCH_NEWS_TYPE.EVERYWERE+"");
		} else {
			data.setParameter("seartch_type", t.toString());
		}		
	}
	
	/**
	 * Get type which is used during search
	 * @return
	 */
	public SEARCH_NEWS_TYPE get_SEARCH_NEWS_TYPE() 
	{ 
		try {
			return SEARCH_NEWS_TYPE.valueOf(data.getParameter("seartch_type"));
		} catch (Exception e) {
			// A missing key makes valueOf throw, and so does text that is not a constant name; in
			// both cases the result is EVERYWERE.
			return SEARCH_NEWS_TYPE.EVERYWERE;
		}
	}

	/**
	 * Set email, null is stored as ""
	 * @param name
	 */
	public void setEmail(String name)
	{
		if ( name == null) {
			// Storing "" instead of null keeps the email key present for
			// checkForCorrectInitialization.
			data.setParameter("email", "");
		} else data.setParameter("email", name);
	}
	
	/**
	 * Read Email on which notifications should be sent
	 * @return string with email
	 */
	public String getEmail() 
	{ 
		String par = data.getParameter("email");
		if ( par == null) {
			return "";
		} else return par;
	}
	
	/**
	 * Set phone, null is stored as ""
	 * @param name
	 */
	public void setPhone(String name)
	{
		if ( name == null) {
			data.setParameter("phone", "");
		} else data.setParameter("phone", name);
	}
	
	/**
	 * Read phone on which alerts should be sent
	 * @return
	 */
	public String getPhone() 
	{ 
		String par = data.getParameter("phone");
		if ( par == null) {
			return "";
		} else return par;
	}
	
	public void setPTNewsBases(String ptnews_bases)
	{
		data.setParameter("ptnews_bases", ptnews_bases);
	}
	
	public String getPTNewsBases()
	{
		return data.getParameter("ptnews_bases");
	}
	
	public void setSoundSetup(String sound)
	{
		if ( sound == null)
		{
			// null is stored as the text "none", and getSoundSetup turns "none" back into null, so
			// a null setting survives the round trip.
			data.setParameter("sound","none");
		} else data.setParameter("sound", sound);
	}
	
	public String getSoundSetup() 
	{
		String par = data.getParameter("sound");
		if (par != null && par.equalsIgnoreCase("none")) return null;
		return par;
	}
	
	public void setColor(Color c)
	{
		if ( c == null) {
			// null is stored as "0", which getColor maps back to null.
			data.setParameter("color","0");
		} else data.setParameter("color",c.getRGB()+"");
	}
	
	public Color getColor()
	{
		try {
			String par = data.getParameter("color");
			// A missing key makes par null, so this call throws, and the catch returns Color.red
			// rather than null.
			if (par.equalsIgnoreCase("0")) return null;

			return new Color( Integer.parseInt(par));
		} catch (Exception e) {
			return Color.red;	
		}		
	}
		
	public void setPopupWindow( boolean b )
	{
		data.setParameter("pop_up", b+"");
	}
	
	public boolean getPopupWindow()
	{
		String ret = data.getParameter( "pop_up" );
		if (ret != null && ret.equalsIgnoreCase("true")) {
			return true;
		} else return false;
	}
		
	/**
	 * Array of search words with indexes between 0 and N.
	 * @param index Integer
	 * @param sw Search word (could be a word or sentence)
	 */
	public void setSearchWord(int index, String sw)
	{
		// Indices are not checked against each other; gaps are allowed, and getSearchWord returns
		// "" for any index that was never set.
		data.setParameter("search_word."+index, sw);
	}
	
	/**
	 * Array of search words with indexes between 0 and N.
	 * @param index Integer
	 * @return String with search word (could be a word or sentence).
	 */
	public String getSearchWord(int index)
	{
		String ret = data.getParameter("search_word."+index);
		// A missing index and a stored empty word both come back as "", so callers cannot tell
		// them apart.
		if ( ret == null) return "";
		return ret;
	}	
	
	public void setSearchWordsExpression(NEWS_WORDS_EXPRESSION t)
	{
		data.setParameter("search_words_expression", t.toString());
	}
	
	public NEWS_WORDS_EXPRESSION getSearchWordsType() 
	{ 
		try {
			return NEWS_WORDS_EXPRESSION.valueOf( data.getParameter("search_words_expression"));
		} catch (Exception e) {
			// With no expression set, or with text that is not a constant name, the result is NOT.
			return NEWS_WORDS_EXPRESSION.NOT;
		}
	}
	
	public void setExcludeWord(int index, String sw)
	{
		data.setParameter("exclude_word."+index, sw);		
	}
	
	public String getExcludeWord(int index)
	{
		String ret = data.getParameter("exclude_word."+index);
		if ( ret == null) return "";
		return ret;		
	}
	
	public void setExcludeWordsExpression(NEWS_WORDS_EXPRESSION t)
	{
		data.setParameter("exclude_words_expression", t.toString());
	}
	
	public NEWS_WORDS_EXPRESSION getExcludeWordsExpression()
	{
		try {
			return NEWS_WORDS_EXPRESSION.valueOf( data.getParameter("exclude_words_expression"));
		} catch (Exception e) {
			// Same fallback as getSearchWordsType: a missing or unknown value reads as NOT.
			return NEWS_WORDS_EXPRESSION.NOT;
		}
	}

	public void setKeepHistory(boolean b)
	{
		data.setParameter("keep_history", b+"");
	}
	
	public boolean getKeepHistory() 
	{ 
		String ret = data.getParameter( "keep_history" );
		if (ret != null && ret.equalsIgnoreCase("true")) {
			return true;
		} else return false;
	}
	
	public void setCloseAlertAfterFireups(int b) 
	{
		data.setParameter("close_after", b+"");
	}
	
	public int getCloseAlertAfterFireups()
	{
		try {
			String ret = data.getParameter( "close_after" );
			return Integer.parseInt(ret);
		}catch (Exception e) {    
			// A missing or non-numeric close_after value reads as 1.
			return 1;	// default 
		}
	}
	
	public Date getCreationDate()
	{
		try {
			String par = data.getParameter("creation_date");
			return new Date( Long.parseLong(par) );
		} catch (Exception e) {
			// Falls back to the current time, which is why alerts with no creation_date sort as
			// the newest.
			return new Date();
		}
	}
	
	/**
	 * Alert ID
	 * @param id
	 */
	public void setAlertID(String id) 
	{
		this.id = id;
		// The field and the id key are kept in step, so getAlertID and the serialised text agree.
		data.setParameter("id", id);
	}
	
	/**
	 * Read server ID (unique id in server database) of this alert  
	 * @return
	 */
	public String getAlertID() { return id; }
	
	/**
	 * Alert serialization
	 */
	@Override
	public String toString() { return data.toString();	}
	
	/**
	 * Check if alert parameters are configured correctly
	 * @throws NotFullyInitilazedException
	 */
	public void checkForCorrectInitialization() throws NotFullyInitilazedException
	{
		// All 18 keys are read first so that each missing one can be reported before the single
		// combined test below.
		String name = data.getParameter("name");
		String useImpOnly = data.getParameter("use_imp_only");
		String searchType = data.getParameter("seartch_type");
		String email = data.getParameter("email");
		String phone = data.getParameter("phone");
		String newsBases = data.getParameter("ptnews_bases");
		String sound = data.getParameter("sound");
		String color = data.getParameter("color");
		String popUp = data.getParameter("pop_up");
		String searchWord0 = data.getParameter("search_word.0");
		String searchWordsExpression = data.getParameter("search_words_expression");
		String excludeWord0 = data.getParameter("exclude_word.0");
		String excludeWordsExpression =data.getParameter("exclude_words_expression");
		String closeAfter = data.getParameter("close_after");
		String keepHistory = data.getParameter("keep_history");
		String creationDate = data.getParameter("creation_date");
		String isDisabled = data.getParameter("isDisabled");
		String removeAfterFireUp = data.getParameter("remove_after_fire_up");
		
		// Each missing key prints its own short marker, from a1 for name to a18 for
		// remove_after_fire_up, in the order of the reads above.
		if (name == null ) System.out.println("a1");	
		if (useImpOnly == null) System.out.println("a2");
		if (searchType == null) System.out.println("a3");
		if (email == null) System.out.println("a4");
		if (phone == null) System.out.println("a5");
		if (newsBases == null) System.out.println("a6");
		if (sound == null) System.out.println("a7");
		if (color == null) System.out.println("a8");
		if (popUp == null) System.out.println("a9");
		if (searchWord0 == null) System.out.println("a10");
		if (searchWordsExpression == null) System.out.println("a11");
		if (excludeWord0 == null) System.out.println("a12");
		if (excludeWordsExpression ==null) System.out.println("a13");
		if (closeAfter == null) System.out.println("a14");
		if (keepHistory == null) System.out.println("a15");
		if (creationDate == null) System.out.println("a16");
		if (isDisabled == null) System.out.println("a17");
		if (removeAfterFireUp == null) System.out.println("a18");
		
		if ((name == null) || (useImpOnly == null) || (searchType == null) || (email == null) ||
				(phone == null) ||
				(newsBases == null) ||
				(sound == null) ||
				(color == null) ||
				(popUp == null) ||
				(searchWord0 == null) ||
				(searchWordsExpression == null) ||
				(excludeWord0 == null) ||
				(excludeWordsExpression ==null) ||
				(closeAfter == null) ||
				(keepHistory == null) ||
				(creationDate == null) ||
				(isDisabled == null) ||
				(removeAfterFireUp == null))
		{
			// The message names the alert; if name itself is missing, it shows the text null.
			throw new NotFullyInitilazedException("NewsAlert:\"" + name + "\" Some parameters are missing!");
		} else {  
			// check ptnews bases
			try {
				// The object is built only to test that ptnews_bases parses; it is discarded, and
				// any exception becomes a NotFullyInitilazedException.
				new PTNewsSubscription(newsBases);
			} catch (Exception e) {
				throw new NotFullyInitilazedException("NewsAlert:\"" + name + "\" newsDatabases parameter is badly configured!");
			}
		}
	
	}
	
    public int compareTo(NewsAlert another) 
    {
        // Orders by creation time ascending: an alert created at 1000 ms compares as -1 against
        // one created at 2000 ms, and equal times give 0.
        return (createDate < another.createDate ? -1 : (createDate == another.createDate ? 0 : 1));
   }

	public Date getLastFireEventDate() {
		return last_event_date;
	}
	
	
	public void setRemoveAfterFireUp( boolean b )
	{
		data.setParameter("remove_after_fire_up", b+"");
	}
	
	public boolean getRemoveAfterFireUp() 
	{ 
		String ret = data.getParameter( "remove_after_fire_up");
		if (ret != null && ret.equalsIgnoreCase("true")) {
			return true;
		} else return false;
	}

	public AlertsSMSandMailAPI.ALERT_STATUS getAlertStatus() 
	{
		try {
			// No method in this class writes STATUS, so a value appears only in parsed server
			// data; a missing key or unknown text gives NOT_IDENTIFIED.
			return AlertsSMSandMailAPI.ALERT_STATUS.valueOf( data.getParameter("STATUS") );
		} catch (Exception e) {
			return AlertsSMSandMailAPI.ALERT_STATUS.NOT_IDENTIFIED;	
		}		
	}
	
	/**
	 * 
	 * @return Text string which describes alert status
	 */
	public String getAlertStatusString() 
	{
		// Returns null when STATUS_TEXT is absent, with no empty-string fallback.
		return  data.getParameter("STATUS_TEXT");
	}
}
