/*
 * Builds a fired alert from a raw blob: the parent constructor reads the settings, then the
 * quotes.hist.0 and quotes.last.0 parameters are Base64-decoded into candle history and the latest
 * candles. Both are merged into one list, which getChart returns.
 */
package p.alerts.client_api;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import p.alerts.client_api.util.Base64;
import p.ptchart_api.data.CandleHist;
import p.ptchart_api.workers.Assets;

public class QuotesFireAlert extends QuoteAlert {
	
	protected ArrayList<CandleHist> candles;
	
	public QuotesFireAlert(byte[] bm)throws Exception{
		super(bm);			
		
		String last = data.getParameter("quotes.last.0");
		
		byte[] bmquotes = Base64.getDecoder().decode(last);			
		String[] sm = decompoziteGetLastCandleReq(bmquotes);
		
		CandleHist[] ch = CandleHist.factory(sm);
						
		String hist = data.getParameter("quotes.hist.0");
		byte[] bmhist = Base64.getDecoder().decode(hist);			
		ArrayList<String> list = Assets.dcmprsS(new ByteArrayInputStream(bmhist));
						
		candles = CandleHist.factory(list);
		
		// The latest candles are appended after the history, so the list ends with them.
		for(CandleHist c:ch){
			candles.add(c);
		}
	}
	
	
	public ArrayList<CandleHist> getChart(){
		return candles;
	}
	
	
	/**
	 * Example: "a,b,c,d,e,f,g,h" gives output[1] = "a,b,c,d,e,f,g" and output[0] = "h"; with no
	 * comma the loop leaves lastPos at 0 and the whole text becomes the single element.
	 */
	private String[] decompoziteGetLastCandleReq(byte[] bb){
		if((bb.length==0)||(bb[0]=='f')){//empty or 'f' reply: no candles
			return new String[0];
		}
		
		String text = new String(bb);
		
		// text up to the seventh comma goes second, the rest first
		int lastPos = 0;
        for(int i = 0;i<7; i++){      	
        	lastPos = text.indexOf(",", lastPos);
        	lastPos++;
        }
			
        String[] output;
        if(lastPos == 0){
        	output = new String[1];
        	output[0] = text;        	
        }else{
			output = new String[2];
			output[1] = new String(bb,0,lastPos-1);
			output[0] = new String(bb,lastPos, text.length()-lastPos);	         	
        }              
		
		return output;
	}
}
