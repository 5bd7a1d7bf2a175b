/*
 * Pulls the user's Hummingbird library into the local H2 store and pushes local changes back to
 * it. fetchUserList gets a token from getAuthToken, requests the library once per status, parses
 * each JSON array and writes progress, status and score for every entry whose slug maps to a local
 * ID. sync posts one add, update or delete request per change map, then calls fetchUserList so the
 * local data is rebuilt from the remote state. ProgressView updates are posted with
 * Platform.runLater because the network calls block the calling thread and the view belongs to
 * JavaFX.
 */
package Backend.Manager.Components;

import Frontend.Components.ProgressView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import javafx.application.Platform;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.simple.parser.JSONParser;

/**
 * Hummingbird management
 */
public enum  HBManager {
    /**
     * Single enum constant, so the shared client and parser exist once for the whole program.
     */
    INSTANCE;
    /**
     * Shared by sync and getAuthToken.
     */
    private final HttpClient httpClient = HttpClientBuilder.create().build();

    /**
     * The base URL can be overridden with the "hb.url" system property; the trailing slash lets
     * every request append a bare path such as "users/authenticate".
     */
    private final String HB_API_URL = System.getProperty("hb.url", "https://hummingbirdv1.p.mashape.com") + "/";
    /**
     * json-simple parses arrays into ArrayList and objects into HashMap subclasses, and whole
     * numbers into Long, which is what the casts in fetchUserList rely on.
     */
    private final JSONParser jp = new JSONParser();

    /**
     * Fetch the user's anime list from Hummingbird
     */
    public void fetchUserList() {
        String username = "";
        String authToken = "";
        // These five names are both the query values sent to the server and the "status" strings
        // matched in the switch below.
        String[] statusList = {"currently-watching","plan-to-watch","completed","on-hold","dropped"};

        try {
            // The username is lowercased here and in getAuthToken, so both requests use the same
            // form.
            username = H2Manager.INSTANCE.getSetting("hb_username").toLowerCase();
            System.out.println(username);
            // If authentication fails the token may be an empty string; the list requests are
            // still sent with it.
            authToken = getAuthToken();

            //Run on JavaFX thread
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    ProgressView.INSTANCE.setProgress(-1,1);
                }
            });

            // One GET per status; every entry is stored through the same path regardless of which
            // list it came from.
            for(String s: statusList) {
                //Run on JavaFX thread
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        ProgressView.INSTANCE.setText("Fetching list: "+s);
                    }
                });

                StringBuilder response = new StringBuilder();
                // Username, status and token are concatenated into the URL as they are.
                String HB_LIST_URL = HB_API_URL + "users/"+username+"/library?status="+s+"&auth_token="+authToken;
                HttpGet httpGet = new HttpGet(HB_LIST_URL);
                httpGet.addHeader("X-Mashape-Authorization", "YOUR_MASHAPE_KEY");
                HttpResponse httpResponse = HttpClientBuilder.create().build().execute(httpGet);
                HttpEntity httpEntity = httpResponse.getEntity();
                // The body is read as UTF-8 and its lines are joined with no separator, which JSON
                // tolerates.
                BufferedReader in = new BufferedReader(new InputStreamReader(httpEntity.getContent(),"UTF8"));
                String line;
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }

                System.out.println(response.toString());

                //Split up the retrieved list and store into database
                ArrayList<HashMap> userList = (ArrayList<HashMap>) jp.parse(response.toString());
                H2Manager.INSTANCE.getUserAnimeList();

                for (HashMap hm : userList) {
                    // A missing "episodes_watched" throws here, and because the try encloses both
                    // loops, that ends the fetch for all remaining entries and statuses.
                    int progress = ((Long) hm.get("episodes_watched")).intValue();
                    String hbStatus = (String) hm.get("status");

                    // An unrecognised status string keeps the default of 1; the numbers 1 to 5 are
                    // the local codes that sync converts back.
                    int status = 1; //watching
                    switch (hbStatus) {
                        case "currently-watching":
                            status = 1;
                            break;
                        case "plan-to-watch":
                            status = 3;
                            break;
                        case "completed":
                            status = 2;
                            break;
                        case "on-hold":
                            status = 4;
                            break;
                        case "dropped":
                            status = 5;
                            break;
                    }

                    // The local score is an integer on a doubled scale of the remote rating.
                    int score = 0; //Apparently 0 == no score
                    if (((HashMap) hm.get("rating")).get("value") != null) {
                        // The rating arrives as a decimal string and is doubled then rounded, e.g.
                        // "3.5" gives 7 and "4.25" gives 8.5, which Math.round turns into 9; sync
                        // halves it again.
                        score = (int) Math.round(Double.valueOf((String) ((HashMap) hm.get("rating")).get("value")) * 2); //Multiply by 2
                        System.out.println("SCORE: " + score);
                    }
                    System.out.println(((HashMap) hm.get("anime")).get("slug"));
                    // Translates the remote slug into the local ID; -1 means the title is not in
                    // the local database, so the entry is skipped.
                    int zenbuID = H2Manager.INSTANCE.hbID2ZenbuIDAnime((String) ((HashMap) hm.get("anime")).get("slug"));

                    if(zenbuID==-1)
                        continue;

                    // Adds the entry first, then overwrites its progress, status and score with
                    // the remote values.
                    H2Manager.INSTANCE.addAnime(zenbuID);
                    H2Manager.INSTANCE.setAnimeProgress(zenbuID, progress);
                    H2Manager.INSTANCE.setAnimeStatus(zenbuID, status);
                    H2Manager.INSTANCE.setAnimeScore(zenbuID, score);
                }
            }
        } catch (Exception e) {
            // Any failure abandons the rest of the fetch and only prints the stack trace.
            e.printStackTrace();
        }
    }


    /**
     * Sync with Hummingbird
     * @param syncList List of anime to sync
     */
    public void sync(ArrayList<HashMap> syncList) {
        // One token is fetched up front and reused for every request in the loop.
        String authToken = getAuthToken();
        System.out.println("HB: Syncing");
        //Run on JavaFX thread
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                ProgressView.INSTANCE.setText("Sending changes to Hummingbird");
            }
        });

        // Each map carries "action" and an Integer "zenbuID"; update maps may also hold "status",
        // "score" and "progress".
        for (int i = 0; i < syncList.size(); i++) {
            String hbID = "";
            String action = "";
            ArrayList<NameValuePair> postParams = new ArrayList<>();
            HttpPost post = null;

            //Get action
            HashMap hm = syncList.get(i);
            action = (String) hm.get("action");

            // Converts the local ID into the Hummingbird ID used in the request path.
            hbID = H2Manager.INSTANCE.getHBIDAnime((Integer) hm.get("zenbuID"));
            // Copied into effectively final locals so the Runnable can capture them; the bar is
            // reported as i of size, so the last report is size-1 of size.
            int current = i;
            int total = syncList.size();

            //Run on JavaFX thread
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    ProgressView.INSTANCE.setProgress(current,total);
                }
            });

            //Process each entry individually
            switch (action) {
                // An add always sends the status "currently-watching", whatever the entry holds.
                case "add":
                    post = new HttpPost(HB_API_URL+"libraries/"+hbID);

                    //Send HTTP_POST request containing the data to be synced
                    postParams.add(new BasicNameValuePair("auth_token",authToken));
                    postParams.add(new BasicNameValuePair("status","currently-watching"));

                    break;
                case "update":
                    post = new HttpPost(HB_API_URL+"libraries/"+hbID);

                    //Send HTTP_POST request containing the data to be synced
                    postParams.add(new BasicNameValuePair("anime_id",hbID));
                    postParams.add(new BasicNameValuePair("auth_token",authToken));
                    String status=null;
                    // A missing status selects 0, which matches no case and leaves status null;
                    // that null is never sent because the same key check guards the parameter
                    // below.
                    switch(hm.containsKey("status") ? (Integer)hm.get("status") : 0) {
                        case 1:
                            status="currently-watching";
                            break;
                        case 2:
                            status="completed";
                            break;
                        case 3:
                            status="plan-to-watch";
                            break;
                        case 4:
                            status="on-hold";
                            break;
                        case 5:
                            status="dropped";
                            break;
                    }
                    //Send only the fields the entry holds
                    if (hm.containsKey("status"))
                        postParams.add(new BasicNameValuePair("status",status));
                    // The doubled local score is halved back to the remote scale, e.g. 7 becomes
                    // "3.5".
                    if (hm.containsKey("score"))
                        postParams.add(new BasicNameValuePair("rating",String.valueOf(((Integer)hm.get("score")).intValue()/2.0))); //Divide by 2
                    if (hm.containsKey("progress"))
                        postParams.add(new BasicNameValuePair("episodes_watched",String.valueOf(hm.get("progress"))));

                    break;
                // Removal uses its own "/remove" path with only the token as a parameter.
                case "delete":
                    post = new HttpPost(HB_API_URL+"libraries/"+hbID+"/remove");

                    //Send HTTP_POST request containing the data to be synced
                    postParams.add(new BasicNameValuePair("auth_token",authToken));
                    break;
            }

            //Execute the post
            try {
                // An action other than the three above leaves post null, so this throws inside the
                // try and the entry is skipped after a stack trace.
                post.setEntity(new UrlEncodedFormEntity(postParams));
                post.addHeader("X-Mashape-Authorization","YOUR_MASHAPE_KEY");
                // Consuming the entity closes its stream so the shared client can reuse the
                // connection; the response body itself is discarded.
                EntityUtils.consume(httpClient.execute(post).getEntity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //Run on JavaFX thread
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                ProgressView.INSTANCE.setProgress(-1,1);
                ProgressView.INSTANCE.setText("Waiting for Hummingbird");
            }
        });

        // Re-reads the remote library so the local store matches what the server now holds.
        fetchUserList();
    }


    /**
     * Authenticate with the server
     * @return Needed authToken
     */
    public String getAuthToken() {
        // Credentials come from the H2 settings, the username lowercased as in fetchUserList.
        String username = H2Manager.INSTANCE.getSetting("hb_username").toLowerCase();
        String password = H2Manager.INSTANCE.getSetting("hb_password");
        HttpPost httpPost = new HttpPost(HB_API_URL+"users/authenticate");
        HttpResponse httpResponse=null;

        StringBuilder response = new StringBuilder();

        ArrayList<NameValuePair> postParams = new ArrayList<>();

        //Send request along with mashape token
        httpPost.addHeader("X-Mashape-Authorization","YOUR_MASHAPE_KEY");

        postParams.add(new BasicNameValuePair("username", username));
        postParams.add(new BasicNameValuePair("password", password));

        //Execute the post
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(postParams));
            // Uses the shared client; the form carries the username and password.
            httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            BufferedReader in = new BufferedReader(new InputStreamReader(httpEntity.getContent(),"UTF8"));
            String line;
            while ((line = in.readLine()) != null) {
                response.append(line);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The server answers with a JSON string, so stripping the quotes leaves the bare token;
        // after a failure this returns whatever was read, possibly an empty string.
        return response.toString().replaceAll("\"","");

    }
}
