/*
 * Mirrors a user's anime list between the Herro API and the local H2 store. fetchUserList
 * downloads the list for the "herro_username" setting and writes each entry's progress, score and
 * status into H2Manager without converting the values. sync sends one add, update or delete form
 * post per change map, authenticated with HTTP Basic credentials built from the username and
 * password settings, and then calls fetchUserList to reload the list. sendHTTPGet is a separate
 * helper that returns a response body as a string. Each instance owns its own client and parser.
 */
package Backend.Manager.Components;

import Frontend.Components.ProgressView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import javafx.application.Platform;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.parser.JSONParser;

/**
 * Herro management
 */
public class HerroManager {
    /**
     * The base URL can be overridden with the "herro.url" system property; the endpoint fields
     * below are built from it when an instance is created, so the property must be set before
     * that.
     */
    private final String API_URL = System.getProperty("herro.url", "http://api.herro.co"); //Base API URL
    private final String USER_AGENT = "Zenbu Alpha"; //User agent

    private final String HERRO_ANIME_QUERY = API_URL + "/anime/";
    private final String HERRO_ADD_ANIME = API_URL + "/list/anime/add";
    private final String HERRO_DELETE_ANIME = API_URL + "/list/anime/delete";
    private final String HERRO_UPDATE_ANIME = API_URL + "/list/anime/update";

    private final String ANN_ANIME_QUERY = "http://cdn.animenewsnetwork.com/encyclopedia/api.xml?title=~"; //For searching titles in ANN
    private final String USER_LIST = "/list/anime/";
    private String[] HERRO_LIST = null;

    private JSONParser jp = new JSONParser();
    private HttpClient httpClient = HttpClientBuilder.create().build();

    /**
     * Builds a new client per call, reads the body as UTF-8 with lines joined without separators,
     * and lets any IOException reach the caller.
     */
    public String sendHTTPGet(String apiURL) throws IOException {
        HttpClient httpclient = HttpClientBuilder.create().build();
        HttpGet httpget = new HttpGet(apiURL);
        HttpResponse response = httpclient.execute(httpget);
        HttpEntity entity = response.getEntity();
        BufferedReader in = new BufferedReader(new InputStreamReader(entity.getContent(),"UTF8"));

        String line;
        StringBuilder jsonresponse = new StringBuilder();

        while ((line = in.readLine()) != null) {
            jsonresponse.append(line);
        }
        in.close();

        return jsonresponse.toString();
    }

    /**
     * Fetch the user's anime list from Herro.
     */
    public void fetchUserList() {
        String username = "";
        StringBuilder response = new StringBuilder();

        try {
            // The username is used as stored, with no case change.
            username = H2Manager.INSTANCE.getSetting("herro_username");
            HttpGet httpGet = new HttpGet(API_URL+USER_LIST+username);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            BufferedReader in = new BufferedReader(new InputStreamReader(httpEntity.getContent(),"UTF8"));
            String line;
            while ((line = in.readLine()) != null) {
                response.append(line);
            }

            //Split up the retrieved list and store into database
            ArrayList<HashMap> userList = (ArrayList<HashMap>) jp.parse(response.toString());
            for (HashMap hm : userList) {
                // Maps Herro's "_id" to a local ID; the result goes straight into addAnime and the
                // setters.
                int zenbuID = H2Manager.INSTANCE.herroID2ZenbuIDAnime((String) hm.get("_id"));
                // The three numbers are read as Long, as json-simple parses them, and stored
                // without conversion.
                int progress = ((Long) hm.get("list_progress")).intValue();
                int status = ((Long) hm.get("lists_status")).intValue();
                int score = ((Long) hm.get("lists_score")).intValue();

                H2Manager.INSTANCE.addAnime(zenbuID);
                H2Manager.INSTANCE.setAnimeProgress(zenbuID,progress);
                H2Manager.INSTANCE.setAnimeScore(zenbuID,score);
                H2Manager.INSTANCE.setAnimeStatus(zenbuID,status);
            }
        } catch (Exception e) {
            // Any failure, including a missing field, abandons the remaining entries.
            e.printStackTrace();
        }
    }

    /**
     * Sync with Herro
     * @param syncList List of anime to sync
     */
    public void sync(ArrayList<HashMap> syncList) {
        //Run on JavaFX thread
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                ProgressView.INSTANCE.setText("Sending changes to Herro");
            }
        });

        // A client separate from the field client is used for the sync requests.
        HttpClient httpclient = HttpClientBuilder.create().build();
        String auth = "";
        String username = "";
        String authToken = "";

        try {
            username = H2Manager.INSTANCE.getSetting("herro_username");
            authToken = H2Manager.INSTANCE.getSetting("herro_password");
            // Basic auth header value: the Base64 of "username:password", encoded with the
            // platform's default charset.
            auth = Base64.encodeBase64String((username+":"+authToken).getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }

        for(int i=0; i<syncList.size(); i++) {
            String herroID = "";
            ArrayList<NameValuePair> postParams = new ArrayList<>();
            HttpPost post = null;
            // Progress is reported as i+1 of size+1, so three entries report 1/4, 2/4 and 3/4,
            // leaving the last step unfilled.
            int current = i+1;
            int total = syncList.size()+1;
            //Run on JavaFX thread
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    ProgressView.INSTANCE.setProgress(current,total);
                }
            });

            postParams.clear();
            HashMap entry = syncList.get(i);
            // action must be "add", "update" or "delete": any other value leaves post null, and
            // the header call after the switch, which sits outside a try, throws out of sync
            // before fetchUserList runs.
            String action = (String) entry.get("action");

            try {
                // If the lookup fails, herroID stays empty and the request is still sent with an
                // empty "_id".
                herroID = H2Manager.INSTANCE.getHerroIDAnime((Integer) entry.get("zenbuID"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            //Process each entry individually
            switch(action) {
                // An add sends all three fields; a missing key becomes the text "null" through
                // String.valueOf.
                case "add":
                    post = new HttpPost(HERRO_ADD_ANIME);

                    //Send HTTP_POST request containing the data to be synced
                    postParams.add(new BasicNameValuePair("_id",herroID));
                    postParams.add(new BasicNameValuePair("status", String.valueOf(entry.get("status"))));
                    postParams.add(new BasicNameValuePair("progress", String.valueOf(entry.get("progress"))));
                    postParams.add(new BasicNameValuePair("score", String.valueOf(entry.get("score"))));
                    break;
                // An update sends only the fields present in the entry, so unchanged values are
                // left alone on the server.
                case "update":
                    post = new HttpPost(HERRO_UPDATE_ANIME);

                    //Send HTTP_POST request containing the data to be synced
                    postParams.add(new BasicNameValuePair("_id",herroID));
                    if (entry.containsKey("status"))
                        postParams.add(new BasicNameValuePair("status", String.valueOf(entry.get("status"))));
                    if (entry.containsKey("progress"))
                        postParams.add(new BasicNameValuePair("progress", String.valueOf(entry.get("progress"))));
                    if (entry.containsKey("score"))
                        postParams.add(new BasicNameValuePair("score", String.valueOf(entry.get("score"))));

                    break;
                case "delete":
                    post = new HttpPost(HERRO_DELETE_ANIME);

                    //Send HTTP_POST request containing the data to be synced
                    postParams.add(new BasicNameValuePair("_id",herroID));
                    break;

            }
            //Headers: use Basic auth
            post.setHeader("Authorization","Basic "+auth);
            //end headers

            //Execute and get the response.
            try {
                post.setEntity(new UrlEncodedFormEntity(postParams));
                // The response is read with the default charset and echoed to standard output; it
                // is not otherwise checked.
                HttpResponse response = httpclient.execute(post);

                BufferedReader rd = new BufferedReader(
                        new InputStreamReader(response.getEntity().getContent()));

                String line = "";
                while ((line = rd.readLine()) != null)
                {
                    System.out.println(line);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reloads the list so the local store reflects the server after the changes.
        fetchUserList();

    }
}
