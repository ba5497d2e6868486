/*
 * Turns JSON into Java objects with Jackson's ObjectMapper: one method reads a single object from
 * a stream, and two read a List<T> from a stream or a string. Each call builds its own
 * ObjectMapper, so no mapper state is shared between calls.
 */
package es.lantemex.es.apps.drcuaicap.webservice;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

public abstract class JSONMapper {

	public static<T> T getObjectFromInputStream(InputStream in,Class<T> object)  throws JsonParseException, IOException {
		ObjectMapper objectMapper=null;
		JsonFactory jsonFactory =null;
		JsonParser jp=null;

			objectMapper = new ObjectMapper();
			jsonFactory = new JsonFactory();
			// The stream is only read here and never closed by this method.
			jp = jsonFactory.createJsonParser(in);
			return objectMapper.readValue(jp,object);
	}

	public static<T> List<T> getObjectsFromInputStream(InputStream inputStream,Class<T> object) throws JsonParseException, IOException {
		ObjectMapper objectMapper=null;
		JsonFactory jsonFactory =null;
		JsonParser jp=null;

			objectMapper = new ObjectMapper();
			jsonFactory = new JsonFactory();
			jp = jsonFactory.createJsonParser(inputStream);
			// Building the List<T> type passes the element class to Jackson, so elements become T
			// rather than generic maps.
			return objectMapper.readValue(jp,objectMapper.getTypeFactory().constructCollectionType(List.class, object));
	
	}
	
	public static<T> List<T> getObjectsFromString(String json,Class<T> object) throws JsonParseException, IOException {
		ObjectMapper objectMapper=null;

			objectMapper = new ObjectMapper();
			
			
			// The same list mapping applied to an in-memory string; a JSON "[]" yields an empty
			// list.
			return objectMapper.readValue(json,objectMapper.getTypeFactory().constructCollectionType(List.class, object));
	
	}
}
