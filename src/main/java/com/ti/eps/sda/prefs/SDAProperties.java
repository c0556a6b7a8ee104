package com.ti.eps.sda.prefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.StringTokenizer;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * It is a workround to store the Properties values using UTF-8 encoding.
 * It will load the comments for each property in the file and save it 
 * again just in case we need to add or edit the comments.
 * The URLEncoder and URLDecoder is used to encode and decode the properties 
 * value when loading, getting and setting the properties.
 */
@SuppressWarnings("serial")
public class SDAProperties extends Properties{
	static final long serialVersionUID = 831374;
	private static final Logger LOG = Logger.getLogger( SDAProperties.class.getName() ) ;
	private HashMap<String, String> paths = null; 
	public static final String ENCODING_UTF = "UTF-8";
	protected Map<String, String> keyAndComments = null;
	protected Map<String, String> externalKeysAndComments = null;
	private Queue<String> externalComments = null;
	private int commentCounter = 0;
	
	/**
	 * Default constructor
	 * @param keyAndComments the comments to write for each known key
	 */
	public SDAProperties(Map<String, String> keyAndComments){
		this.paths = new HashMap<String, String>();
		this.externalKeysAndComments = new HashMap<String, String>();
		this.externalComments = new LinkedBlockingDeque<String>();
		this.keyAndComments = keyAndComments;
	}

	/**
	 * It loads the properties using UTF-8 decoding, keeping the comments
	 * that do not belong to the SDAProperties file.
	 */
	@Override
	public void load(InputStream inputStream) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, ENCODING_UTF));
		String line = null;
		String scapedLine = null;
		while ((line = reader.readLine()) != null) {
			if(isLineAComment(line)){
				commentCounter++;
				/**
				 * It marks the external comment counter only if the comment is not from
				 * the SDAProperties file.
				 * This will allow to know how many external comments has a property and
				 * in which place are located.
				 */
				if(!isCommentFromSDAProperties(line)){
					externalComments.add(line);
				}
				continue;
			}
			if(islineEmpty(line)){
				continue;
			}
			StringTokenizer keysAndValues = new StringTokenizer(line, "=");
			String key = keysAndValues.nextToken().trim();
			String value = "";
			storeExternalComments(key);
			if(keysAndValues.hasMoreElements()){
				value = line.substring(line.indexOf('=') + 1).trim();
				try {
					String decodedValue = decodeString(value);
					if(!decodedValue.equals("") || decodedValue.length()>1){
						value = decodedValue;
					}
				} catch (Exception e) {
					LOG.log( Level.FINEST, "Property is not encoded an has special characters" ) ;
				}
				
			}
			scapedLine = encodeString(value);
			put(key, scapedLine);
		}
	}
	
	/**
	 * It saves the comments of the property. If there is more than one comment
	 * it will create a single comment and add it to the <b>ExternalKeysAndComment</b>
	 * @param key, the property used to store the comment associated to it.
	 */
	private void storeExternalComments(String key) {
		/**
		 * There is an external comment only if the size is bigger
		 * than zero and also if the comment is not from the 
		 * SDAProperties file
		 */
		if(!externalComments.isEmpty()){
			if(commentCounter> 1){
				StringBuffer buffer = new StringBuffer();
				while (!externalComments.isEmpty()){
					buffer.append(externalComments.remove());
					if(externalComments.size() >= 1){
						buffer.append("\n");
					}
				}
				externalKeysAndComments.put(key, buffer.toString());
			}else{
				externalKeysAndComments.put(key, externalComments.remove());
			}
		}
		commentCounter = 0;
	}
	
	/**
	 * It will test if the external comment belongs to the SDAProperties
	 * file.
	 * <br><b>
	 * Note: if the comment has more than one line it will check it 
	 * with the first and second lines</b>.
	 * @param line to search.
	 * @returns true if the comment is from the SDAProperties.
	 * @returns false if the comment is not from the SDAProperties.
	 */
	private boolean isCommentFromSDAProperties(String line) {
		for( Map.Entry<String, String> entry : keyAndComments.entrySet()){
			String sdaComment = entry.getValue();
			String sdaCommentSecondLine = null;
			if(sdaComment.contains("\n")){
				String[] comments = sdaComment.split("\n");
				sdaComment = comments[0];
				sdaCommentSecondLine = comments[1];
				if(line.equals(sdaCommentSecondLine)){
					return true;
				}
			}
			if(line.equals(sdaComment)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Check if a line is a comment.
	 * @param line
	 * @return true if the line is a comment
	 */
	private boolean isLineAComment(String line) {
		line = line.trim();
		if(line.startsWith("#")){
			return true;
		}
		return false;
	}
	
	/**
	 * Check if the line is empty before reading it.
	 * @param line
	 * @return true if the line is empty
	 * @return false if the line is not empty
	 */
	private boolean islineEmpty(String line) {
		if(line.trim().length() > 0){
			return false;
		}
		return true;
	}
	
	/**
	 * It will encode the setting.properties values, so it won't be any 
	 * exception for special characters when reading the file by Properties
	 * class. The encoding is repeated to avoid errors when encoding 
	 * special characters like "+", "%".
	 * @param value
	 * @return value, the value encoded.
	 */
	private String encodeString(String value) {
		String encodedString = null;
		StringBuffer buffer = new StringBuffer();
		try{
			int valueLenght = value.length();
			for(int start = 0; start < valueLenght; start++){
				char currentChar = value.charAt(start);
				/**
				 * to avoid encoding twice %25 and get %2525
				 */
				if( currentChar == '%'){
					buffer.append("%25");
				/**
				 * to avoid encoding twice %2B and get %252B
				 */
				}else if( currentChar == '+'){
					buffer.append("%2B");
				}else{
					buffer.append(currentChar);
				}
			}
			encodedString = URLEncoder.encode(buffer.toString(), ENCODING_UTF);
		} catch ( UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodedString;
	}
	
	/**
	 * It will delete sequence characters used to encode special 
	 * characters.
	 * @param value
	 * @return the value delete sequence characters used to encode special 
	 * characters.
	 */
	private String sanitizeString(String value) {
		String result = value;
		result = value.replaceAll("%25", "%");
		result = result.replaceAll("%2B", "+");
		
		return result;
	}

	/**
	 * It will write the property file in UTF-8 and write the comments
	 * again if there are some comments related to the same properties.
	 */
	@Override
	public void store(OutputStream out, String comment) throws IOException {
		OutputStreamWriter destination = new OutputStreamWriter(out, ENCODING_UTF);

		StringBuffer fileContents = createFileContents();
		destination.write(fileContents.toString());
		destination.flush();
		destination.close();
	}
	
	/**
	 * It will set the comments added in the <b>keyAndComment</b> and 
	 * the keys and values of properties.
	 * @return the contents of the file
	 */
	private StringBuffer createFileContents(){
		StringBuffer fileContents = new StringBuffer();
		Iterator<Map.Entry<Object, Object>>iterator = entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<Object, Object> pairs = iterator.next();
			/**
			 * There is a comment for the 'key' searched
			 */
			String comment = keyAndComments.get(pairs.getKey());
			if(comment != null) {
				fileContents.append(comment);
				fileContents.append("\n");
			}else{
				/**
				 * There is no comment for this key
				 * Get the comment from the external comments
				 */
				comment = externalKeysAndComments.get(pairs.getKey());
				if(comment != null){
					fileContents.append(comment);
					fileContents.append("\n");
				}
			}
			fileContents.append(pairs.getKey() + "=" + pairs.getValue());
			fileContents.append("\n");
			fileContents.append("\n");
		}
		return fileContents;
	}

	/**
	 * Gets the property and decode them before returning them.
	 * @param key to get the property
	 * @return the property with the key given
	 */
	@Override
	public String getProperty(String key) {
		try{
			String property = super.getProperty(key);
			if(property == null){
				return null;
			}
			property = decodeString(property);
			return property;
		}catch( Exception e){
			return "";
		}
	}

	/**
	 * Decodes the string 
	 * @param value
	 * @return the string decoded.
	 */
	private String decodeString(String value) {
		try {
			String decodeValue = URLDecoder.decode(value, ENCODING_UTF);
			/**
			 * If the decoded value contains a \u0003 character, the raw value
			 * is used instead.
			 */
			if(decodeValue.contains("\u0003")){
				return sanitizeString(value);
			}
			return sanitizeString(decodeValue);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
	
	/**
	 * It will search the value in the undecode <b>Properties</b> and
	 * then get the property. 
	 * @param key to search the property.
	 * @return the property if already exists or if no exception is throw
	 * @return an empty string if an exception was throw or the property
	 * does not exists.
	 */
	public String getUndecodedProperty(String key){
		try{
			String property = super.getProperty(key);
			property = sanitizeString(property);
			return property;
		}catch( Exception e){
			return "";
		}
	}
}
