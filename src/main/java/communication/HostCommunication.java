/*
 * Fetches the clip list from the clip server and turns it into AudioClip objects. getClips opens
 * the URL, reads the whole body into one string, parses it with Gson as a collection of
 * ClipRecord, and converts each record with MP3Clip.createFromRecord. The class is a single
 * eagerly created instance reached through get(). A failed connection, a JsonParseException or a
 * body that parses to null each yield an empty list rather than an exception.
 */
package communication;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import objects.AudioClip;
import objects.MP3Clip;

public class HostCommunication {
	private HostCommunication(){}
	private static HostCommunication hs = new HostCommunication();
	public static HostCommunication get(){
		return hs;
	}
	
	
	public List<AudioClip> getClips(){
		List<AudioClip> res = new ArrayList<AudioClip>();
	
		StringBuilder sb = new StringBuilder();
		try{
	    URL url = new URL("http://clipserver.example/getClips");
	    BufferedReader in = new BufferedReader(
	    new InputStreamReader(url.openStream()));

	    String inputLine;
	    // readLine drops line breaks, so lines are joined with no separator; JSON whitespace
	    // between tokens may be lost, which does not change how Gson parses it.
	    while ((inputLine = in.readLine()) != null)
	        sb.append(inputLine);
	    in.close();
	    
		}catch(Exception e){
			// A failed fetch gives no clips, not a part of the answer to parse.
			e.printStackTrace();
			return res;
		}
		String json = sb.toString();
		
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic element type at runtime, which a
		// plain class literal would lose to erasure.
		Type collectionType = new TypeToken<Collection<ClipRecord>>(){}.getType();
		List<ClipRecord> cl = null;
		try{
			cl = gson.fromJson(json, collectionType);
		}catch(JsonParseException e){
			e.printStackTrace();
		}
		
		// an empty response, or one that broke off, yields no list
		if (cl == null) {
			return res;
		}
		for(ClipRecord cr: cl){
			// Records keep the server's order, and each becomes one clip.
			res.add(MP3Clip.createFromRecord(cr));
		}
		
	    
		return res;
	}
	
	
	
}
