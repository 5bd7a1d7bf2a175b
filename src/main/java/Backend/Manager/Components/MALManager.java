/*
 * Keeps a MyAnimeList account and the local H2 store in step over HTTP. fetchUserList downloads
 * the user's whole list as XML and writes each anime's progress, status and score into H2Manager,
 * translating MyAnimeList status codes into local ones. sync takes a list of pending changes,
 * translates local status codes back, posts one XML entry per change with Basic authentication
 * while reporting progress to ProgressView, and then calls fetchUserList so the local rows reflect
 * what the server now holds. Any failure is printed and swallowed, so callers get no error signal.
 */
package Backend.Manager.Components;

import Frontend.Components.ProgressView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import javafx.application.Platform;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.parser.JSONParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public enum MALManager {
	INSTANCE;

	private final String API_URL = System.getProperty("mal.url", "https://myanimelist.net") + "/api/";
	/**
	 * The username goes between the two parts, so a username of "bob" gives
	 * ".../malappinfo.php?u=bob&status=all".
	 */
	private final String USER_LIST_URL_A = System.getProperty("mal.url", "http://myanimelist.net") + "/malappinfo.php?u=";
	private final String USER_LIST_URL_B = "&status=all";
	private final String QUERY_ANIME = "anime/";
	private final String ANIME_LIST = "animelist/";
	private final String ADD = "add/";
	private final String UPDATE = "update/";
	private final String DELETE = "delete/";

	private RequestConfig.Builder requestBuilder = RequestConfig.custom();
	private HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
	/**
	 * sendGet uses this shared client, while fetchUserList and sync each build a fresh client for
	 * every request.
	 */
	private HttpClient httpClient = HttpClientBuilder.create().build();

	private JSONParser jp = new JSONParser();

	/**
	 * Reads the whole body with readLine and appends the lines with no separators, so line breaks
	 * are dropped. On any exception it returns whatever was read before the failure, which may be
	 * an empty string.
	 */
	private String sendGet(HttpGet get) {
		HttpResponse httpResponse = null;
		StringBuilder response = new StringBuilder();

		try {
			httpResponse = httpClient.execute(get);
			HttpEntity httpEntity = httpResponse.getEntity();
			BufferedReader in = new BufferedReader(new InputStreamReader(httpEntity.getContent(), "UTF8"));
			String line;
			while ((line = in.readLine()) != null) {
				response.append(line);
                }
                in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response.toString();
	}

	/**
	 * Needs the mal_username setting. One malformed entry, such as a missing tag or non-numeric
	 * text, throws out of the loop, so the remaining entries are not imported.
	 */
	public void fetchUserList() {
		StringBuilder response = new StringBuilder();

		try {
			String username = H2Manager.INSTANCE.getSetting("mal_username");
			HttpGet httpGet = new HttpGet(USER_LIST_URL_A + username + USER_LIST_URL_B);
			httpGet.addHeader("User-Agent", "api-zenbu-YOUR_API_KEY");
			HttpEntity httpEntity = HttpClientBuilder.create().build().execute(httpGet).getEntity();
			BufferedReader in = new BufferedReader(new InputStreamReader(httpEntity.getContent(), "UTF8"));
			String line;
			while ((line = in.readLine()) != null) {
				response.append(line);
			}
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Keep the remote XML from pulling in external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			// The lines were joined without newlines, then re-encoded as UTF-8 bytes so the DOM
			// parser can read them from memory.
			Document doc = dbf.newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(response.toString().getBytes("utf-8"))));
			
			NodeList list = doc.getElementsByTagName("anime");
			
			for (int i = 0; i < list.getLength(); i++) {
				Node n = list.item(i);
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					Element e = (Element) n;
					
					// item(0) takes the first matching descendant. If the tag is missing it
					// returns null, and the resulting exception stops the import at this entry.
					int id = Integer.parseInt(e.getElementsByTagName("series_animedb_id").item(0).getTextContent());
					int progress = Integer.parseInt(e.getElementsByTagName("my_watched_episodes").item(0).getTextContent());
					int status = Integer.parseInt(e.getElementsByTagName("my_status").item(0).getTextContent());
					// Adjust status type
					switch (status) {
						// MyAnimeList 3 becomes local 4, 4 becomes 5 and 6 becomes 3; other codes
						// such as 1 and 2 pass through unchanged. This is the inverse of the
						// mapping in sync.
						case 3: status = 4; break;
						case 4: status = 5; break;
						case 6: status = 3; break;
					}
					int score = Integer.parseInt(e.getElementsByTagName("my_score").item(0).getTextContent());
					
					System.out.println("MALID: " + id);
					
					// Converts the MyAnimeList id to the local id, then calls addAnime before the
					// three setters that write to that id.
					int zenbuID = H2Manager.INSTANCE.malID2ZenbuIDAnime(id);
					H2Manager.INSTANCE.addAnime(zenbuID);
					H2Manager.INSTANCE.setAnimeProgress(zenbuID, progress);
					H2Manager.INSTANCE.setAnimeStatus(zenbuID, status);
					H2Manager.INSTANCE.setAnimeScore(zenbuID, score);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each map needs an "action" and an Integer "zenbuID". An "add" entry must also carry
	 * progress, status and score, because unboxing a missing value throws and skips that entry. An
	 * unknown action leaves httpPost null, so that entry fails at addHeader and is skipped.
	 */
	public void sync(ArrayList<HashMap> syncList) {
		String username = null;
		String password = null;
		String auth = null;
		int counter = 0;
		int total = syncList.size();
		
		System.out.println("MAL syncing.");
		
		
		// ProgressView updates are posted to the JavaFX application thread through runLater.
		Platform.runLater(new Runnable() { public void run() {ProgressView.INSTANCE.setText("Sending changes to MyAnimeList");}});

		try {
			username = H2Manager.INSTANCE.getSetting("mal_username");
			password = H2Manager.INSTANCE.getSetting("mal_password");
			// Builds the HTTP Basic credential by Base64-encoding "user:pass". getBytes uses the
			// platform charset. If reading the settings fails, auth stays null and every request
			// sends "Basic null".
			auth = Base64.encodeBase64String((username + ":" + password).getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (HashMap hm : syncList) {
		    HttpPost httpPost = null;
		    int progress = 0, status = 0, score = 0;
		    counter++;
		    // The anonymous Runnable can capture only an effectively final local, so the changing
		    // counter is copied here. With three entries it reports 1/3, 2/3 and 3/3.
		    final int current = counter;
		    Platform.runLater(new Runnable() { public void run() {ProgressView.INSTANCE.setProgress(current, total);}});
		    String action = (String) hm.get("action");
		    try {
		    	int malID = H2Manager.INSTANCE.getMALIDAnime((Integer) hm.get("zenbuID"));
			    switch (action) {
			        case "add": {
			        	httpPost = new HttpPost(API_URL + ANIME_LIST + ADD + malID + ".xml");
			        	progress = (Integer) hm.get("progress");
						status = (Integer) hm.get("status");
						// adjust status
						switch (status) {
							// Local 3 becomes MyAnimeList 6, 4 becomes 3 and 5 becomes 4. For
							// example, local 5 is sent as 4, and fetchUserList maps it back to 5.
							case 3: status = 6; break;
							case 4: status = 3; break;
							case 5: status = 4; break;
						}
						score = (Integer) hm.get("score");
			        	break;
			        }
			        case "update": {
			        	httpPost = new HttpPost(API_URL + ANIME_LIST + UPDATE + malID + ".xml");
						// An update sends only the fields present in the map; the others keep
						// their zero defaults and are left blank in the XML.
						if (hm.containsKey("progress")) progress = (Integer) hm.get("progress");
				        if (hm.containsKey("status")) {
				        	status = (Integer) hm.get("status");
				        	// adjust status
						    switch (status) {
						    	case 3: status = 6; break;
						    	case 4: status = 3; break;
						    	case 5: status = 4; break;
						    }
				        }
				        if (hm.containsKey("score")) score = (Integer) hm.get("score");
			        	break;
			        }
			        case "delete": {
			        	httpPost = new HttpPost(API_URL + ANIME_LIST + DELETE + malID + ".xml");
			        	break;
			        }
			    }
		    	// Whether each value is written depends only on the map's keys, not on the action.
		    	// A missing key produces an empty element, as do all the fixed trailing fields.
		    	String post = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		    	+ "<entry>\n"
		    	+ "	<episode>" + (hm.containsKey("progress") ? progress : "") + "</episode>\n"
		    	+ "	<status>" + (hm.containsKey("status") ? status : "") + "</status>\n"
		    	+ "	<score>" + (hm.containsKey("score") ? score : "") + "</score>\n"
		    	+ "	<downloaded_episodes></downloaded_episodes>\n"
		    	+ "	<storage_type></storage_type>\n"
		    	+ "	<storage_value></storage_value>\n"
		    	+ "	<times_rewatched></times_rewatched>\n"
		    	+ "	<rewatch_value></rewatch_value>\n"
		    	+ "	<date_start></date_start>\n"
		    	+ "	<date_finish></date_finish>\n"
		    	+ "	<priority></priority>\n"
		    	+ "	<enable_discussion></enable_discussion>\n"
		    	+ "	<enable_rewatching></enable_rewatching>\n"
		    	+ "	<comments></comments>\n"
		    	+ "	<fansub_group></fansub_group>\n"
		    	+ "	<tags></tags>\n"
		    	+ "</entry>";

		    	ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		    	// The whole XML document travels as one URL-encoded form field named "data".
		    	postParams.add(new BasicNameValuePair("data", post));
			    httpPost.addHeader("User-Agent", "api-zenbu-YOUR_API_KEY");
			    httpPost.addHeader("Authorization", "Basic " + auth);
			    httpPost.setEntity(new UrlEncodedFormEntity(postParams));
			    
			    System.out.println("EXECUTED1");
			    // The response body is only printed; nothing checks the status code.
			    HttpEntity he = HttpClientBuilder.create().build().execute(httpPost).getEntity();
			    System.out.println("EXECUTED2");
			    BufferedReader in = new BufferedReader(new InputStreamReader(he.getContent(), "UTF8"));
			    String line;
			    while ((line = in.readLine()) != null) {
			      System.out.println(line);
			    }
			    System.out.println("EXECUTED3");
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
		}
		
		// Runs even if some posts failed, so the local store is rebuilt from whatever the server
		// accepted.
		fetchUserList();
	}
}
