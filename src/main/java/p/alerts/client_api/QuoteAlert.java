/*
 * Holds one price alert's settings as string key/value pairs in a ConfigData, with typed getters
 * and setters that convert to and from those strings. An alert is built empty, from individual
 * settings, or by parsing a cp1251 text blob. The id, creation time and last event time are also
 * kept in fields. Getters fall back to defaults when a key is missing or cannot be parsed.
 * checkForCorrectInitialization verifies that required keys exist, and compareTo orders alerts by
 * creation time.
 */
package p.alerts.client_api;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Date;

import p.alerts.client_api.util.ConfigData;

public class QuoteAlert implements Comparable<QuoteAlert> {
	
	/**
	 * The id is held both here and under the "id" key. setAlertID writes both, the byte
	 * constructor reads it from the map, and the other two constructors leave it null.
	 */
	protected String id;
	/**
	 * Cached creation time in milliseconds and the only value compareTo reads; each constructor
	 * fills it in line with the "creation_date" key.
	 */
	protected long createDate;
	protected ConfigData data;
	/**
	 * The no-arg and byte constructors default this to the epoch, Date(0), when there is no
	 * last_event_date key, while the settings constructor leaves it null.
	 */
	protected Date last_event_date;
	
	
	/**
	 * Stored in the map by its enum name; get_COMPARE_TYPE falls back to GREATER for any name it
	 * cannot match.
	 */
	public enum COMPARE_TYPE{
		GREATER,
		LESSER,
		GREATER_EQUALS,
		LESSER_EQUALS,
		
		
	}
	
	public QuoteAlert(){
		data = new ConfigData();		
		createDate = System.currentTimeMillis();
		data.setParameter("creation_date",createDate+"");

		last_event_date = new Date(0);
		
	}
	
	/**
	 * The bytes are read as cp1251. createDate is taken from creation_date, so compareTo orders
	 * such alerts by it.
	 */
	public QuoteAlert(byte bmRawAlert[])throws Exception{
		BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bmRawAlert),"cp1251"));
		data = new ConfigData(br);
		
		this.id = data.getParameter("id");
		// If creation_date is missing or not a number, getCreationDate returns the current time,
		// so such an alert sorts as if it had just been created.
		createDate = getCreationDate().getTime();
		
		// A non-numeric last_event_date makes Long.parseLong throw, and the constructor fails with
		// that exception.
		String par = data.getParameter("last_event_date");
		if(par!=null){
			last_event_date = new Date(Long.parseLong(par));			
		}else{
			last_event_date = new Date(0);
		}
	}
	
	public void disableAlert(boolean b){
		data.setParameter("isDisabled", ""+b);
	}
	
	public boolean getDisabledAlert(){
		// Only "true", in any letter case, counts as disabled; a missing key reads as enabled.
		return "true".equalsIgnoreCase(data.getParameter("isDisabled"));
	}
		

	/**
	 * Unlike the setters, a null ct or color throws NullPointerException here, because toString
	 * and getRGB are called on them directly.
	 */
	public QuoteAlert(final String name,
					  final String note,
					  final String sheet,
					  final String field,
					  final String period,
					  final double value,
					  final COMPARE_TYPE ct,
					  final Color color,
					  final String email,
					  final String smsNumber,
					  final String sound,
					  final boolean popupWindow,					  
					  final boolean remove_alert_after_fire_up,
					  final boolean keep_fireup_alert_history,
					  final boolean isDisabled){
		data = new ConfigData();
		
		data.setParameter("name",name);
		data.setParameter("note",note);
		data.setParameter("sheet",sheet);
		data.setParameter("field",field);
		data.setParameter("period",period);
		data.setParameter("value",Double.toString(value));
		data.setParameter("compare_type", ct.toString());
		data.setParameter("color", color.getRGB()+"");
		data.setParameter("email", email);
		data.setParameter("phone", smsNumber);
		data.setParameter("sound", sound);
		data.setParameter("pop_up",popupWindow+"");		
		data.setParameter("remove_after_fire_up", remove_alert_after_fire_up+"");
		data.setParameter("keep_history", keep_fireup_alert_history+"");
		
		createDate = System.currentTimeMillis();
		data.setParameter("creation_date",createDate+"");
		data.setParameter("isDisabled", ""+isDisabled);

		
	}

	public void setAlertID(String id){
		this.id = id;
		data.setParameter("id", id);
	}
	
	public String getAlertID(){
		return id;
	}
	
	public void setName(String name){
		data.setParameter("name",name);
	}
	
	public String getName(){
		return data.getParameter("name");
	}

	public void setInstr(String note){
		data.setParameter("note",note);
	}
	
	public String getInstr(){
		return data.getParameter("note");
	}
	
	public void setSheet(String sheet){
		data.setParameter("sheet",sheet);
	}
	
	public String getSheet(){
		return data.getParameter("sheet");
	}

	public void setField(String field){
		data.setParameter("field",field);
	}
	
	public String getField(){
		return data.getParameter("field");
	}	

	public void setPeriod(String period){
		data.setParameter("period",period);
	}
	
	public String getPeriod(){
		return data.getParameter("period");
	}		

	public void setValue(double d){
		data.setParameter("value",Double.toString(d));
	}
	
	/**
	 * Returns 0 when the key is missing or not a number, because the parse exception is swallowed.
	 */
	public double getValue(){
		double val=0;
		try{
			String par = data.getParameter("value");
			val = Double.parseDouble(par);
		}catch(Exception e){}			
		return val;
	}

	public void set_COMPARE_TYPE(COMPARE_TYPE t){
		if(t == null){
			data.setParameter("compare_type", COMPARE_TYPE.GREATER+"");
		}else{
			data.setParameter("compare_type", t.toString());
		}
	}
	
	/**
	 * valueOf throws for a missing or unknown name, for example "EQUALS", and the catch keeps
	 * GREATER.
	 */
	public COMPARE_TYPE get_COMPARE_TYPE(){
		COMPARE_TYPE type = COMPARE_TYPE.GREATER;
		try{
			 type = COMPARE_TYPE.valueOf(data.getParameter("compare_type"));
		}catch(Exception e){}			
		
		return type;
	}
	
	/**
	 * "0" marks no color; opaque black stores -16777216 from getRGB, so it is not confused with
	 * that marker.
	 */
	public void setColor(Color c){
		if(c == null){
			data.setParameter("color", "0");
		}else{
			data.setParameter("color", c.getRGB()+"");
		}
	}
	
	/**
	 * Returns red when the key is missing (the null par throws) or cannot be parsed, and null for
	 * "0". new Color(int) ignores the alpha bits, so a translucent color comes back opaque.
	 */
	public Color getColor(){
		Color c=Color.red;
		try{
			String par = data.getParameter("color");
			if(par.equalsIgnoreCase("0")){
				c = null;
			}else{
				c = new Color(Integer.parseInt(par));
			}
		}catch(Exception e){}
		
		return c;
	}
	
	public void setEmail(String name){
		if(name == null){
			data.setParameter("email", "");
		}else{
			data.setParameter("email", name);
		}
	}
	
	/**
	 * Email and phone never read back as null: a null that was written and a missing key both give
	 * "".
	 */
	public String getEmail(){
		String par = data.getParameter("email");
		if(par == null){
			return "";
		}
		return par;
	}
	
	public void setPhone(String name){
		if(name == null){
			data.setParameter("phone", "");
		}else{
			data.setParameter("phone", name);
		}
	}
	
	public String getPhone(){
		String par = data.getParameter("phone");
		if(par == null){
			return "";
		}
		return par;
	}

	public void setSoundSetup(String sound){
		if(sound == null){
			data.setParameter("sound", "none");
		}else{
			data.setParameter("sound", sound);
		}
	}
	
	/**
	 * Maps "none", in any case, back to null as the inverse of setSoundSetup; a missing key also
	 * gives null.
	 */
	public String getSoundSetup(){
		String par = data.getParameter("sound");
		if((par != null)&&(par.equalsIgnoreCase("none"))){
			par = null;
		}
		return par;
	}
	

	
	public void setPopupWindow(boolean b){
		data.setParameter("pop_up", b+"");
	}
	
	/**
	 * This getter and the two flag getters below treat only "true", ignoring case, as set; a
	 * missing key reads as false.
	 */
	public boolean getPopupWindow(){
		String ret = data.getParameter("pop_up");
		if(( ret!= null) && 
		   (ret.equalsIgnoreCase("true"))		   )
		{
			return true;
		}
		return false;
	}
	
	public void setKeepHistory(boolean b){
		data.setParameter("keep_history", b+"");
	}	
	
	public boolean getKeepHistory(){
		String ret = data.getParameter("keep_history");
		if(( ret!= null) && 
		   (ret.equalsIgnoreCase("true"))		   )
		{
			return true;
		}
		return false;
	}
	
	public void setRemoveAfterFireUp(boolean b){
		data.setParameter("remove_after_fire_up", b+"");
	}	
	
	public boolean getRemoveAfterFireUp(){
		String ret = data.getParameter("remove_after_fire_up");
		if(( ret!= null) && 
		   (ret.equalsIgnoreCase("true"))		   )
		{
			return true;
		}
		return false;
	}	
	
	/**
	 * Falls back to the current time on a missing or bad value, so repeated calls may return
	 * different dates.
	 */
	public Date getCreationDate(){
		try{
			String par = data.getParameter("creation_date");			
			return new Date(Long.parseLong(par));			
		}catch(Exception e){}
		return new Date();
	}
	
	
	@Override
	public String toString(){
		return data.toString();
	}
	
	/**
	 * Orders by creation time, oldest first; comparing instead of subtracting the longs means
	 * large differences cannot overflow an int.
	 */
	public int compareTo(QuoteAlert another){
		  return (createDate<another.createDate ? -1 : (createDate==another.createDate ? 0 : 1));
	}
	
	public Date getLastFireEventDate(){
		return last_event_date;
	}
	
	/**
	 * Prints a short code for each missing key, then throws once if any was missing; period,
	 * compare_type and id are not checked.
	 */
	public void checkForCorrectInitialization()throws NotFullyInitilazedException{
		
		String name  		= data.getParameter("name");
		String note  		= data.getParameter("note");
		String sheet 		= data.getParameter("sheet");
		String email  		= data.getParameter("email");
		String phone 		= data.getParameter("phone");
		String field  		= data.getParameter("field");
	
		String sound		= data.getParameter("sound");
		String color		= data.getParameter("color");
		String popUp 		= data.getParameter("pop_up");
		String value 		= data.getParameter("value");
		String isDisabled 	=data.getParameter("isDisabled");
		String removeAfterFireUp 		= data.getParameter("remove_after_fire_up");
		String keepHistory 				= data.getParameter("keep_history");
		String creationDate 			= data.getParameter("creation_date");
		
		if(name==null){System.out.println("a1");};
		if (note==null){System.out.println("a2");};
		if (sheet==null){System.out.println("a3");};
		if (email==null){System.out.println("a4");};
		if (phone==null){System.out.println("a5");};
		if (field==null){System.out.println("a6");};
		if (sound==null){System.out.println("a7");};
		if (color==null){System.out.println("a8");};
		if (popUp==null){System.out.println("a9");};
		if (value==null){System.out.println("a10");};
		if (isDisabled==null){System.out.println("a11");};
		if (removeAfterFireUp==null){System.out.println("a14");};
		if (keepHistory==null){System.out.println("a15");};
		if (creationDate==null){System.out.println("a16");};


		if ((name == null)||
			(note == null)||
			(sheet == null)||
			(email == null)||
			(phone == null)||
			(field == null)||
			(sound == null)||
			(color == null)||
			(popUp == null)||
			(value == null)||
			(isDisabled == null)||
			(removeAfterFireUp == null)||
			(keepHistory == null)||
			(creationDate == null)){
			throw new NotFullyInitilazedException("QuoteAlert:\""+name+"\" Some parameters are missing!");
		}
	}
	
	/**
	 * A missing or unknown STATUS value yields NOT_IDENTIFIED rather than an exception.
	 */
	public AlertsSMSandMailAPI.ALERT_STATUS getAlertStatus(){
		try{
			return AlertsSMSandMailAPI.ALERT_STATUS.valueOf(data.getParameter("STATUS"));
		}catch(Exception e){}
		return AlertsSMSandMailAPI.ALERT_STATUS.NOT_IDENTIFIED;
	}
	
	public String getAlertStatusString(){
		return data.getParameter("STATUS_TEXT");
	}
}
